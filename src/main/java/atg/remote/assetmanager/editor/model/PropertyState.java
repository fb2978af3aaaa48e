package atg.remote.assetmanager.editor.model;

/**
 * The state of one property of the asset: its value and descriptor.
 */
public class PropertyState {

  /**
   * Untyped: a reference state keeps the asset URI here and a collection state keeps its first
   * page.
   */
  private Object mValue;
  private PropertyDescriptorState mDescriptor;

  /** Returns the value. */
  public Object getValue() {
    return mValue;
  }

  /** Sets the value. */
  public void setValue(Object pValue) {
    mValue = pValue;
  }

  /** Returns the descriptor. */
  public PropertyDescriptorState getDescriptor() {
    return mDescriptor;
  }

  /** Sets the descriptor. */
  public void setDescriptor(PropertyDescriptorState pDescriptor) {
    mDescriptor = pDescriptor;
  }
}
