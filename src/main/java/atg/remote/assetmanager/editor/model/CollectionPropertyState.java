package atg.remote.assetmanager.editor.model;

/**
 * The state of a collection property; the value is its first page.
 */
public class CollectionPropertyState extends PropertyState {

  /**
   * Zero until set; the size is kept apart from the value, which holds only the first page.
   */
  private int mSize;

  /** Returns the size. */
  public int getSize() {
    return mSize;
  }

  /** Sets the size. */
  public void setSize(int pSize) {
    mSize = pSize;
  }
}
