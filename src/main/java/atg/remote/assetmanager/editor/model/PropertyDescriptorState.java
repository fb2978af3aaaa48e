package atg.remote.assetmanager.editor.model;

import java.util.Map;

/**
 * The state of a property's descriptor, sent to the editor's client.
 */
public class PropertyDescriptorState {

  private String mPropertyName;
  private String mDisplayName;
  /**
   * Holds the property's class name as a string, not a Class; null until set.
   */
  private String mType;
  private boolean mRequired;
  private boolean mNonVersionedToVersionedReference;
  /**
   * Locked and read-only are separate flags, one for security and one for attributes or view; a
   * caller needing "not editable" must test both.
   */
  private boolean mLocked;
  private boolean mReadOnly;
  /**
   * Raw Map, null until set; it is stored and returned as given, so changes made through the
   * getter show in this state.
   */
  private Map mAttributes;
  /**
   * Every boolean here is false until set, so an unset descriptor reads as not required, editable,
   * not derived, not overridden and not unique.
   */
  private boolean mDerived;
  private boolean mOverridden;
  private boolean mUnique;
  private String mModuleName;
  private String mViewClass;
  /**
   * Null until set, like every string field here.
   */
  private String mContextHelpString;

  /** Returns the property name. */
  public String getPropertyName() {
    return mPropertyName;
  }

  /** Sets the property name. */
  public void setPropertyName(String pPropertyName) {
    mPropertyName = pPropertyName;
  }

  /** Returns the display name. */
  public String getDisplayName() {
    return mDisplayName;
  }

  /** Sets the display name. */
  public void setDisplayName(String pDisplayName) {
    mDisplayName = pDisplayName;
  }

  /** Returns the the property's class name. */
  public String getType() {
    return mType;
  }

  /** Sets the the property's class name. */
  public void setType(String pType) {
    mType = pType;
  }

  /** Returns the required. */
  public boolean getRequired() {
    return mRequired;
  }

  /** Sets the required. */
  public void setRequired(boolean pRequired) {
    mRequired = pRequired;
  }

  /** Returns the non versioned to versioned reference. */
  public boolean getNonVersionedToVersionedReference() {
    return mNonVersionedToVersionedReference;
  }

  /** Sets the non versioned to versioned reference. */
  public void setNonVersionedToVersionedReference(boolean pNonVersionedToVersionedReference) {
    mNonVersionedToVersionedReference = pNonVersionedToVersionedReference;
  }

  /** Returns the read-only by security. */
  public boolean getLocked() {
    return mLocked;
  }

  /** Sets the read-only by security. */
  public void setLocked(boolean pLocked) {
    mLocked = pLocked;
  }

  /** Returns the read-only by attributes or view. */
  public boolean getReadOnly() {
    return mReadOnly;
  }

  /** Sets the read-only by attributes or view. */
  public void setReadOnly(boolean pReadOnly) {
    mReadOnly = pReadOnly;
  }

  /** Returns the the view's attributes. */
  public Map getAttributes() {
    return mAttributes;
  }

  /** Sets the the view's attributes. */
  public void setAttributes(Map pAttributes) {
    mAttributes = pAttributes;
  }

  /** Returns the derived. */
  public boolean getDerived() {
    return mDerived;
  }

  /** Sets the derived. */
  public void setDerived(boolean pDerived) {
    mDerived = pDerived;
  }

  /** Returns the overridden. */
  public boolean getOverridden() {
    return mOverridden;
  }

  /** Sets the overridden. */
  public void setOverridden(boolean pOverridden) {
    mOverridden = pOverridden;
  }

  /** Returns the unique. */
  public boolean getUnique() {
    return mUnique;
  }

  /** Sets the unique. */
  public void setUnique(boolean pUnique) {
    mUnique = pUnique;
  }

  /** Returns the module name. */
  public String getModuleName() {
    return mModuleName;
  }

  /** Sets the module name. */
  public void setModuleName(String pModuleName) {
    mModuleName = pModuleName;
  }

  /** Returns the view class. */
  public String getViewClass() {
    return mViewClass;
  }

  /** Sets the view class. */
  public void setViewClass(String pViewClass) {
    mViewClass = pViewClass;
  }

  /** Returns the context help string. */
  public String getContextHelpString() {
    return mContextHelpString;
  }

  /** Sets the context help string. */
  public void setContextHelpString(String pContextHelpString) {
    mContextHelpString = pContextHelpString;
  }
}
