/*
 * Passes every read straight through to the wrapped stream and adds only getWrappedStream, so the
 * stream underneath can still be reached later.
 */
package elrono.fileio;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * An input stream that wraps another and gives access to it, so that a decoding stream can be
 * put around the stream it was made from.
 */
public class FileStream extends FilterInputStream
{
  public FileStream(InputStream in)
  {
    super(in);
  }

  /** The stream this one reads from. */
  public InputStream getWrappedStream()
  {
    return in;
  }
}
