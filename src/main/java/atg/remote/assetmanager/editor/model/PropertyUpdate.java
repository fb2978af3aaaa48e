package atg.remote.assetmanager.editor.model;

/**
 * An update of one property, sent by the editor's client.
 */
public class PropertyUpdate {

  private String mPropertyName;
  /**
   * Untyped and may be null; stored as given.
   */
  private Object mPropertyValue;
  /**
   * Append and prepend are separate flags, both false until set; nothing here stops both being
   * true, so callers decide which wins.
   */
  private boolean mAppend;
  private boolean mPrepend;

  /** Returns the property name. */
  public String getPropertyName() {
    return mPropertyName;
  }

  /** Sets the property name. */
  public void setPropertyName(String pPropertyName) {
    mPropertyName = pPropertyName;
  }

  /** Returns the property value. */
  public Object getPropertyValue() {
    return mPropertyValue;
  }

  /** Sets the property value. */
  public void setPropertyValue(Object pPropertyValue) {
    mPropertyValue = pPropertyValue;
  }

  /** Returns whether the value is appended to the current one. */
  public boolean getAppend() {
    return mAppend;
  }

  /** Sets whether the value is appended to the current one. */
  public void setAppend(boolean pAppend) {
    mAppend = pAppend;
  }

  /** Returns whether the value is prepended to the current one. */
  public boolean getPrepend() {
    return mPrepend;
  }

  /** Sets whether the value is prepended to the current one. */
  public void setPrepend(boolean pPrepend) {
    mPrepend = pPrepend;
  }
}
