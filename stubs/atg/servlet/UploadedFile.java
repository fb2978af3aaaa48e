// Stand-in for atg.servlet.UploadedFile, the platform's uploaded file; not the real one.
package atg.servlet;

import java.io.IOException;

/**
 * A file received in a multipart request.
 */
public class UploadedFile {

  private final String mFilename;
  private final String mContentType;
  private final int mFileSize;
  private final byte[] mBytes;

  /**
   * Creates an uploaded file from its name, content type, size and contents.
   */
  public UploadedFile(String pFilename, String pContentType, int pFileSize, byte[] pBytes) {
    mFilename = pFilename;
    mContentType = pContentType;
    mFileSize = pFileSize;
    mBytes = pBytes;
  }

  /**
   * Returns the file's contents.
   */
  public byte[] toByteArray() throws IOException {
    if (mBytes == null || mBytes.length != mFileSize)
      throw new IOException("incomplete upload of " + mFilename + " (" + mContentType + ")");
    return mBytes;
  }
}
