package atg.remote.assetmanager.editor.service;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects what the editor shows after an operation: errors, information messages, and the
 * properties changed (for the revision history). The host reads the lists.
 */
public class AssetService {

  /** A message, with the property it is about (or null) and that property's display name. */
  public record Message(String propertyName, String displayName, String text) { }

  /** A property changed on an asset. */
  public record PropertyChange(String assetURI, String propertyName) { }

  /**
   * The three lists are final and created with the object, so they are never null; nothing here
   * clears them, so entries pile up for as long as the instance lives.
   */
  private final List<Message> mErrors = new ArrayList<Message>();
  private final List<Message> mInformationMessages = new ArrayList<Message>();
  private final List<PropertyChange> mPropertyChanges = new ArrayList<PropertyChange>();

  /** Adds an error about the asset. */
  public void addError(String pMessage) {
    addError(null, null, pMessage);
  }

  /** Adds an error about a property. */
  public void addError(String pPropertyName, String pMessage) {
    addError(pPropertyName, null, pMessage);
  }

  /** Adds an error about a property, with its display name. */
  public void addError(String pPropertyName, String pDisplayName, String pMessage) {
    // The two shorter overloads pass null for the missing property and display name, so a null
    // property name means the error is about the asset.
    mErrors.add(new Message(pPropertyName, pDisplayName, pMessage));
  }

  /** Adds an information message about a property, or about the asset when it is null. */
  public void addInformationMessage(String pPropertyName, String pMessage) {
    mInformationMessages.add(new Message(pPropertyName, null, pMessage));
  }

  /** Records that a property of an asset changed; a null property stands for the asset. */
  public void addPropertyChanged(String pAssetURI, String pPropertyName) {
    mPropertyChanges.add(new PropertyChange(pAssetURI, pPropertyName));
  }

  /** Returns the errors. */
  public List<Message> getErrors() {
    // Returns the live list, not a copy.
    return mErrors;
  }

  /** Returns the information messages. */
  public List<Message> getInformationMessages() {
    return mInformationMessages;
  }

  /** Returns the changed properties. */
  public List<PropertyChange> getPropertyChanges() {
    return mPropertyChanges;
  }
}
