/*
 * Checked exception for FTP failures, carrying a message and optionally the underlying cause.
 */
package elrono.net;

/**
 * A failed FTP operation.
 */
public class FtpException extends Exception
{
  public FtpException(String message)
  {
    super(message);
  }

  public FtpException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
