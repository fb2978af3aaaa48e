// Stand-in for atg.web.viewmapping.MappedPropertyView, the platform's property view; not the real one.
package atg.web.viewmapping;

import java.util.HashMap;
import java.util.Map;

/**
 * How one property is shown: the view component, the web application it comes from, its
 * attributes and the attributes of its component.
 */
public class MappedPropertyView {

  private final MappedItemView mView;
  private final String mViewComponent;
  private final String mContextRoot;
  private final String mUri;
  private final Map<String, Object> mAttributes = new HashMap<String, Object>();
  private final Map<String, Object> mComponentAttributes = new HashMap<String, Object>();
  private boolean mReadOnly;

  /**
   * Creates the view of a property in the given item view and adds it there.
   */
  public MappedPropertyView(MappedItemView pView, String pPropertyName, String pViewComponent,
    String pContextRoot, String pUri) {
    mView = pView;
    mViewComponent = pViewComponent;
    mContextRoot = pContextRoot;
    mUri = pUri;
    pView.getPropertyViews().put(pPropertyName, this);
  }

  /** Returns the view's attributes. */
  public Map<String, Object> getAttributes() {
    return mAttributes;
  }

  /** Returns the attributes of the view component. */
  public Map<String, Object> getComponentAttributes() {
    return mComponentAttributes;
  }

  /** Returns whether the view shows the property read-only. */
  public boolean isReadOnly() {
    return mReadOnly;
  }

  /** Sets whether the view shows the property read-only. */
  public void setReadOnly(boolean pReadOnly) {
    mReadOnly = pReadOnly;
  }

  /** Returns the context root of the view's web application. */
  public String getContextRoot() {
    return mContextRoot;
  }

  /** Returns the view's URI in its web application. */
  public String getUri() {
    return mUri;
  }

  /** Returns the Nucleus path of the view component. */
  public String getViewComponent() {
    return mViewComponent;
  }

  /** Returns the item view this view belongs to. */
  public MappedItemView getView() {
    return mView;
  }
}
