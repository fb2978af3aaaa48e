package atg.remote.assetmanager.editor.model;

/**
 * The state of a single reference; the value is the asset URI.
 */
public class ReferencePropertyState extends PropertyState {

  /**
   * Every field here is a string and null until set. This display name is separate from the one in
   * the descriptor held by the superclass.
   */
  private String mDisplayName;
  private String mId;
  private String mIcon;
  /**
   * Kept as a string, not a date, so its format is whatever the setter was given; nothing here
   * parses or checks it.
   */
  private String mLastModifiedDate;
  private String mItemTypeDisplayName;
  private String mMediaImagePath;

  /** Returns the display name. */
  public String getDisplayName() {
    return mDisplayName;
  }

  /** Sets the display name. */
  public void setDisplayName(String pDisplayName) {
    mDisplayName = pDisplayName;
  }

  /** Returns the id. */
  public String getId() {
    return mId;
  }

  /** Sets the id. */
  public void setId(String pId) {
    mId = pId;
  }

  /** Returns the icon. */
  public String getIcon() {
    return mIcon;
  }

  /** Sets the icon. */
  public void setIcon(String pIcon) {
    mIcon = pIcon;
  }

  /** Returns the last modified date. */
  public String getLastModifiedDate() {
    return mLastModifiedDate;
  }

  /** Sets the last modified date. */
  public void setLastModifiedDate(String pLastModifiedDate) {
    mLastModifiedDate = pLastModifiedDate;
  }

  /** Returns the item type display name. */
  public String getItemTypeDisplayName() {
    return mItemTypeDisplayName;
  }

  /** Sets the item type display name. */
  public void setItemTypeDisplayName(String pItemTypeDisplayName) {
    mItemTypeDisplayName = pItemTypeDisplayName;
  }

  /** Returns the media image path. */
  public String getMediaImagePath() {
    return mMediaImagePath;
  }

  /** Sets the media image path. */
  public void setMediaImagePath(String pMediaImagePath) {
    mMediaImagePath = pMediaImagePath;
  }
}
