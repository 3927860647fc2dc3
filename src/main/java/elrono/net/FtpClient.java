/*
 * Keeps an FTP host and sign-in, and opens files as ftp: URLs built from them, leaving the
 * transfer to the Java runtime's URL handler. connect must come before retrieveFile. logout
 * forgets the credentials, so later retrievals go without user info. disconnect forgets the host,
 * so retrieveFile throws again.
 */
package elrono.net;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Reads files from an FTP server through the Java runtime's ftp: URL handler.
 */
public class FtpClient
{
  private String host = null;
  private String user = null;
  private String password = null;

  /**
   * Keeps the server and the sign-in for the following retrievals.
   */
  public void connect(String host, String user, String password) throws FtpException
  {
    if (host == null || host.isEmpty())
      throw new FtpException("No FTP host");
    this.host = host;
    this.user = user;
    this.password = password;
  }

  /**
   * Opens the file at the path on the server for reading (binary).
   */
  public InputStream retrieveFile(String path) throws IOException, FtpException
  {
    if (host == null)
      throw new FtpException("Not connected");
    String userInfo = "";
    if (user != null)
      userInfo = URLEncoder.encode(user, "UTF-8")
          + (password != null ? ":" + URLEncoder.encode(password, "UTF-8") : "") + "@";
    String p = path.replace('\\', '/');
    if (!p.startsWith("/"))
      p = "/" + p;
    URL url = new URL("ftp://" + userInfo + host + p + ";type=i");
    return url.openStream();
  }

  public void logout()
  {
    user = null;
    password = null;
  }

  public void disconnect()
  {
    host = null;
  }
}
