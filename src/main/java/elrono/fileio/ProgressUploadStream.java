/*
 * Counts the bytes that pass through both read methods and, through advance, sends the listener a
 * new value each time the whole percent changes. The count keeps growing even when reporting is
 * switched off.
 */
package elrono.fileio;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import elrono.progress.ProgressListener;

/**
 * Reads a file that is being uploaded and tells a listener how far it got. The value reported is
 * fileNumber * 100 plus the percent of this file read, so that a bar with totalFiles * 100 steps
 * covers all files of an upload.
 */
public class ProgressUploadStream extends FilterInputStream
{
  private final long size;
  private final ProgressListener listener;
  private final int fileNumber;
  private final int totalFiles;
  private long bytesUploaded = 0;
  private int lastPercent = -1;

  public ProgressUploadStream(InputStream in, long size, ProgressListener listener, int fileNumber, int totalFiles)
  {
    super(in);
    this.size = size;
    this.listener = listener;
    this.fileNumber = fileNumber;
    this.totalFiles = totalFiles;
  }

  /** Bytes read so far. */
  public long getBytesUploaded()
  {
    return bytesUploaded;
  }

  /** True once the whole file was read. */
  public boolean isDone()
  {
    return bytesUploaded >= size;
  }

  public int read() throws IOException
  {
    int b = super.read();
    // End of stream (-1) is not counted, and neither is a read that returns zero bytes.
    if (b >= 0)
      advance(1);
    return b;
  }

  public int read(byte[] buf, int off, int len) throws IOException
  {
    int n = super.read(buf, off, len);
    if (n > 0)
      advance(n);
    return n;
  }

  private void advance(long n)
  {
    bytesUploaded += n;
    // Nothing is reported without a listener, for a size of zero or less, or when the file number
    // lies outside 0 to totalFiles - 1.
    if (listener == null || size <= 0 || fileNumber < 0 || fileNumber >= totalFiles)
      return;
    // For file 2 of 5 with 300 of 1200 bytes read, this gives 25, reported as 225; the cap keeps a
    // file longer than size at 100.
    int percent = (int) Math.min(100L, bytesUploaded * 100L / size);
    // Only changes are sent, so many small reads within one percent lead to a single call.
    if (percent != lastPercent)
    {
      lastPercent = percent;
      listener.progressChanged(this, fileNumber * 100 + percent, "");
    }
  }
}
