package atg.remote.assetmanager.editor.service;

import atg.servlet.UploadedFile;

/**
 * The file uploaded for a binary property.
 */
public class FileUploadPropertyServiceInfo {

  /**
   * Null until a file is set; callers must check before reading it.
   */
  private UploadedFile mUploadedFile;

  /** Returns the uploaded file, or null. */
  public UploadedFile getUploadedFile() {
    return mUploadedFile;
  }

  /** Sets the uploaded file. */
  public void setUploadedFile(UploadedFile pUploadedFile) {
    mUploadedFile = pUploadedFile;
  }
}
