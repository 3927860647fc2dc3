/*
 * Wraps one download or upload over whichever transport the URL selects: a URLConnection for HTTP
 * and other handlers, a local File, or an FtpClient. The constructor only picks the transport.
 * connect, setTimeout or the first read opens it and leaves a FileStream in input, decoded for
 * gzip or deflate and optionally decrypted. An upload must call beginPost or beginMultipart, write
 * its fields and files, and finish the form before connecting, because connecting reads the
 * response. Type and length found while connecting are kept for the getters, and close releases
 * both streams and any FTP session.
 */
package elrono.net;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

import elrono.io.Crypto;
import elrono.fileio.FileStream;
import elrono.resources.ServiceLocator;

/**
 * A client session for downloading or uploading content via an HTTP GET or POST,
 * a local file or FTP. The client caller can get and post content as strings
 * (or bytes), form data, or files.
 */
public class Connection {
   /**
    * Replaced when the bracketed text is rewritten or when the server sends the content to a local
    * file.
    */
   private URL url = null;
   private URLConnection connection = null;
   private FtpClient ftpClient = null;
   private File localFile = null;
   private FileStream input = null;
   private OutputStream output = null;
   private String contentType = "";
   /**
    * 999999999 marks an unknown length once connected.
    */
   private int contentLength = 0;
   private String contentEncoding = "";
   /**
    * Shared by all instances; only used for multipart boundaries.
    */
   private static Random random = new Random();
   private String boundary = "";
   /**
    * Set at the start of connect, before any transport opens, so a connect that throws is not
    * tried again by read.
    */
   private boolean connected = false;
   
   /**
    * Create a new session using the given URL. The connection is not
    * yet opened or written to.
    */
   public Connection(URL url) throws IOException, URISyntaxException {      
      String urlStr = url.toString();
      // The bracketed text, plain or percent-encoded, is replaced by 00000 and the URL rebuilt;
      // otherwise the given URL is kept as is.
      if (urlStr.contains("[completare con numero seriale dell'applicazione che genera i CD/DVD]") ||
            urlStr.contains("[completare%20con%20numero%20seriale%20dell%27applicazione%20che%20genera%20i%20CD/DVD]")) {
         urlStr = urlStr.replace("[completare con numero seriale dell'applicazione che genera i CD/DVD]", "00000");
         urlStr = urlStr.replace("[completare%20con%20numero%20seriale%20dell%27applicazione%20che%20genera%20i%20CD/DVD]", "00000");
         this.url = new URL(urlStr);
      } else {
         this.url = url;
      }
      // Exactly one of ftpClient, localFile and connection is set here, and connect dispatches on
      // which.
      if (this.url.getProtocol().equalsIgnoreCase("FTP")) {
         ftpClient = new FtpClient();
      } else if (this.url.getProtocol().equalsIgnoreCase("FILE")) {
         localFile = new File(url.toURI());
      } else {
         // openConnection does not contact the server; the request is only sent when connectHttp
         // asks for the input stream.
         connection = this.url.openConnection();
         connection.setUseCaches(false);
         // Both encodings offered here are undone in connectHttp.
         connection.setRequestProperty("Accept-Encoding", "gzip, deflate");
      }
   }
   
   /**
    * Read up to the size of the buffer from the input stream.
    * @param buf The buffer to read into.
    * @return The number of bytes read, 0 if none, or -1 on EOF.
    */
   public int read(byte[] buf) throws IOException {
      // The first read connects lazily with a 30 second timeout; after closeInput, connected stays
      // true and input is null, so reads return -1.
      if (input == null && !connected)
         connectForReading();
      if (input != null)
         return input.read(buf);
      else
         return -1;
   }
   
   /**
    * Write a single character to the stream.
    */
   protected void write(char c) throws IOException {
      // OutputStream.write(int) keeps only the low 8 bits, so this suits ASCII characters like the
      // quote.
      if (output != null)
         output.write(c);
   }
   
   /**
    * Write a string to the output stream.
    */
   protected void write(String value) throws IOException {
      // Strings go out as UTF-8, so a field value may take more bytes than characters.
      if (output != null)
         output.write(value.getBytes("UTF-8"));
   }
   
   /**
    * Write a newline to the output stream.
    */
   protected void writeCrlf() throws IOException {
      // Multipart headers and delimiters use CRLF line ends.
      write("\r\n");
   }
   
   /**
    * Write a string followed by a newline to the output stream.
    */
   protected void writeLine(String value) throws IOException {
      write(value);
      writeCrlf();
   }
   
   /**
    * Get a random string.
    */
   protected String randomString() {
      // Base 36 of a signed long, so it may start with a minus sign.
      return Long.toString(random.nextLong(), 36);
   }
   
   /**
    * Write the boundary marker.
    */
   private void writeBoundaryMarker() throws IOException {
      write("--");
      // boundary is empty until beginMultipart sets it.
      write(this.boundary);
   }
   
   /**
    * Write the form-data part of the form/multipart header.
    */
   private void writeFormDisposition(String name) throws IOException {
      writeCrlf();
      write("Content-Disposition: form-data; name=\"");
      write(name);
      write('"');
   }
   
   /**
    * Add a simple field to a multipart form.
    */
   public void addField(String name, String value) throws IOException {
      // Without beginPost or beginMultipart the part is silently dropped.
      if (output == null)
         return;
      // Example with boundary B, name n and value v: --B CRLF, Content-Disposition: form-data;
      // name="n" CRLF, CRLF, v CRLF.
      writeBoundaryMarker();
      writeFormDisposition(name);
      writeCrlf();
      writeCrlf();
      writeLine(value);
   }
   
   /**
    * Add an input stream to a multipart form.
    */
   public void addStream(String name, String filename, InputStream fstream, boolean compress) throws IOException {
      if (output == null)
         return;
      writeBoundaryMarker();
      writeFormDisposition(name);
      write("; filename=\"");
      write(filename);
      write('"');
      writeCrlf();
      write("Content-Type: ");
      // The type is guessed from the file name's extension, falling back to
      // application/octet-stream.
      String type = URLConnection.guessContentTypeFromName(filename);
      if (type == null)
         type = "application/octet-stream";
      writeLine(type);
      writeCrlf();
      // With compress set the body is deflated, but the part's Content-Type still names the
      // original type.
      copy(fstream, output, compress);
      writeCrlf();
   }

   /**
    * Add a file to a multipart form.
    */
   public void addFile(String name, File file, boolean compress) throws IOException {
      if (output == null)
         return;
      FileInputStream fstream = new FileInputStream(file);
      // The whole path, not just its last name, is sent as filename.
      addStream(name, file.getPath(), fstream, compress);
      fstream.close();
   }

   /**
    * Ends the multipart form.
    */
   public void finishMultipart() throws IOException {
      // Writes the closing delimiter --B-- CRLF; no further part may follow.
      writeBoundaryMarker();
      writeLine("--");
   }
   
   /**
    * Transfer data from one stream to another. The input stream
    * is locked until the transfer is completed.
    * @param sin The source stream.
    * @param sout The destination stream.
    */
   private static void copy(InputStream sin, OutputStream sout, boolean compress) throws IOException {
      // 128 KiB per read.
      final int BUFSZ = 1024*128;
      byte[] buf = new byte[BUFSZ];
      int amt = 0;
      int total = 0;
      OutputStream o = sout;
      if (compress)
         o = new DeflaterOutputStream(sout);
      // Locks the source, so other threads synchronising on it wait until the whole stream is
      // copied.
      synchronized (sin) {
         // Loops until read returns -1; a read of 0 bytes just loops again.
         while ((amt = sin.read(buf, 0, buf.length)) >= 0) {
            o.write(buf, 0, amt);
            // Each chunk is flushed, pushing it through the deflater as well.
            o.flush();
            total += amt;
         }
      }
      // finish writes the deflate trailer without closing sout, which stays open for later parts.
      if (o instanceof DeflaterOutputStream)
         ((DeflaterOutputStream)o).finish();
      o.flush();
      o = null;
   }
   
   /**
    * Close the output stream (if open).
    */
   public void closeOutput() throws IOException {
      if (output != null) {
         output.close();
         output = null;
      }
   }

   /**
    * Close the input stream (if open).
    */
   public void closeInput() throws IOException {
         if (input != null) {
            input.close();
            input = null;
         }
         // Closing input also logs out of and disconnects any FTP session; the client is dropped
         // only when both calls succeed.
         if (ftpClient != null) {
            try {
               ftpClient.logout();
               ftpClient.disconnect();
               ftpClient = null;
            } catch (Exception e) {
               // Errors while closing the FTP connection are ignored.
            }
         }
   }

   /**
    * Close the streams (if open).
    */
   public void close() throws IOException {
      // Output first, then input, as the input side also ends FTP.
      closeOutput();
      closeInput();
   }
   
   /**
    * Connect.
 * @throws URISyntaxException 
 * @throws FtpException 
    */
   public void connect(int timeout) throws IOException, URISyntaxException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, FtpException {
      connected = true;
      if (connection != null)
         connectHttp(timeout);
      else if (localFile != null)
         openLocal();
      else if (ftpClient != null)
         openFtp();
   }
   
   /**
    * Connect with the given read timeout, unless already connected (the form of a post must be
    * written before this).
    */
   public void setTimeout(int timeout) throws IOException, URISyntaxException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, FtpException {
      // Once connected, only an HTTP-style connection's read timeout changes; for file and FTP the
      // value is ignored.
      if (!connected)
         connect(timeout);
      else if (connection != null)
         connection.setReadTimeout(timeout);
   }

   /**
    * Connect a connection that was created but not yet connected when it is first read.
    */
   private void connectForReading() throws IOException {
      try {
         // Read timeout of 30000 ms.
         connect(30000);
      } catch (IOException e) {
         throw e;
      } catch (Exception e) {
         // Crypto, URI and FTP exceptions are wrapped so read keeps its IOException signature.
         throw new IOException(e.getMessage(), e);
      }
   }

   /**
    * Connect using HTTP.
 * @throws InvalidAlgorithmParameterException 
 * @throws InvalidKeyException 
 * @throws NoSuchAlgorithmException 
 * @throws NoSuchPaddingException 
    */
   private void connectHttp(int timeout) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
      if (connection == null)
         return;
      connection.setReadTimeout(timeout);
      // getInputStream sends the request, including any body already written to output, and waits
      // for the response.
      InputStream in = connection.getInputStream();
      this.input = new elrono.fileio.FileStream(in);
      contentEncoding = "";
      contentType = "";
      // Reset before the headers are read; the length keeps the unknown marker unless a positive
      // Content-Length or an Original-Content-Length arrives.
      contentLength = 999999999;
      
      // If the server points at a local file, read that file instead
      String localPath = connection.getHeaderField("LocalFilePath");
      // The HTTP stream is closed, and url changes too, so getUrl reports the file afterwards.
      if (localPath != null) {
         try {
            this.input.close();
            in.close();
         } catch (Throwable t) {
            // Close failures are only printed; the switch to the file goes on.
            t.printStackTrace();
         }
         connection = null;
         this.localFile = new File(localPath);
         url = this.localFile.toURI().toURL();
         openLocal();
         return;
      }
      
      // Get important headers
      if (connection.getContentType() != null)
         contentType = connection.getContentType().trim();
      if (connection.getContentLength() > 0)
         contentLength = connection.getContentLength();
      if (connection.getContentEncoding() != null) {
         // Only deflate and gzip are undone; any other encoding reaches the reader still encoded.
         contentEncoding = connection.getContentEncoding();
         
         // Handle content length for encoded headers: we now have the original
         // content length in an alternative header
         String orgContentLength = connection.getHeaderField("Original-Content-Length");
         if (orgContentLength != null) {
            try {
               contentLength = Integer.parseInt(orgContentLength);
            } catch (Exception e) {
               // A non-numeric value is printed and the previous length kept.
               e.printStackTrace();
            }
         }
         
         // Wrap the stream to handle decoding
         if (contentEncoding.equalsIgnoreCase("deflate"))
            this.input = new elrono.fileio.FileStream(new InflaterInputStream(
            		this.input.getWrappedStream()));
         else
            if (contentEncoding.equalsIgnoreCase("gzip"))
               this.input = new elrono.fileio.FileStream(new GZIPInputStream(
            		   this.input.getWrappedStream()));
      }
      
      // Handle decryption
      String decryptWith = UrlParams.getParam("nldecryptwith", connection.getURL(), null);
      // Decryption happens only when the URL carries a non-empty nldecryptwith parameter and a
      // non-empty nlloadopid, and it wraps the stream after decompression.
      if (decryptWith != null && decryptWith.length() > 0) {
    	  String loadOpId = UrlParams.getParam("nlloadopid", connection.getURL(), "");
    	  // The same bracketed text as in the constructor is replaced by 00000 in the load id.
    	  loadOpId = loadOpId.replace("[completare con numero seriale dell'applicazione che genera i CD/DVD]", "00000");
    	  loadOpId = loadOpId.replace("[completare%20con%20numero%20seriale%20dell%27applicazione%20che%20genera%20i%20CD/DVD]", "00000");
    	  if (loadOpId == null || loadOpId.length() <= 0)
    		  ;
    	  else {
    		  byte[] keyBytes = null;
    		  byte[] ivBytes = null;
    		  // Without an image fetcher the stream is left as it is, undecrypted.
    		  if (ServiceLocator.getImageFetcher() != null) {
    			  keyBytes = ServiceLocator.getImageFetcher().fetch(loadOpId, decryptWith, connection.getURL());
    			  ivBytes = ServiceLocator.getImageFetcher().fetchFallback(loadOpId, decryptWith, connection.getURL());
    			  // fetch supplies the key and fetchFallback the value passed as IV to
    			  // Crypto.wrapInputStream for decryption.
    			  this.input = new elrono.fileio.FileStream(Crypto.wrapInputStream(
    					  this.input, Cipher.DECRYPT_MODE, keyBytes, ivBytes));
    		  }
    	  }
      }
   }

   /**
    * Start a local connection.
    */
   private void openLocal() throws FileNotFoundException {
      if (localFile == null)
         return;
      FileInputStream fileIn = new FileInputStream(localFile);
      this.input = new elrono.fileio.FileStream(fileIn);
      contentEncoding = "";
      contentType = "";
      // The file's size becomes the content length.
      contentLength = (int)localFile.length();
   }

   /**
    * Start a FTP connection.
    */
   private void openFtp() throws IOException, URISyntaxException, FtpException {
      if (ftpClient == null)
         return;
      contentEncoding = "";
      contentType = "";
      contentLength = 999999999;
      // User info user:pass is split on colons; a missing part keeps the anonymous default, and
      // text after a second colon is dropped.
      String userInfo = url.getUserInfo() != null ? url.getUserInfo() : "";
      StringTokenizer tk = new StringTokenizer(userInfo, ":");
      String user = "anonymous";
      String pass = "anonymous@anonymous.com";
      if (tk.hasMoreTokens())
         user = tk.nextToken();
      if (tk.hasMoreTokens())
         pass = tk.nextToken();
      ftpClient.connect(url.getHost(), user, pass);
      // Only the URL path is retrieved; query and port are not passed to the client.
      input = new elrono.fileio.FileStream(ftpClient.retrieveFile(url.getPath()));
   }
   
   /**
    * Begin sending a post request.
    */
   public void beginPost() throws IOException {
      // connection is null for file and FTP URLs, so this serves only the others, and it must come
      // before connect.
      connection.setDoInput(true);
      connection.setDoOutput(true);
      connection.setUseCaches(false);
      // The body is written by the caller as is; nothing here encodes it.
      connection.setRequestProperty("Content-Type", 
            "application/x-www-form-urlencoded");
      output = connection.getOutputStream();      
   }
   
   /**
    * Begin sending a multi-part post request.
    */
   public void beginMultipart() throws IOException {
      connection.setDoInput(true);
      connection.setDoOutput(true);
      connection.setUseCaches(false);
      // Twenty-seven dashes followed by three random base 36 numbers.
      boundary = "---------------------------" + randomString() + randomString() + randomString();
      connection.setRequestProperty("Content-Type", 
            "multipart/form-data; boundary=" + boundary);
      output = connection.getOutputStream();
   }
   
   /**
    * If a redirect was detected, return the redirect URL.
    */
   public URL getRedirectUrl() {
      int code;
      String loc;
      
      // Only an HttpURLConnection can report a redirect.
      if (connection == null || !(connection instanceof HttpURLConnection))
         return null;
      try {
         // getResponseCode connects if needed and can throw; any failure gives null.
         code = ((HttpURLConnection)connection).getResponseCode();
         if (code < 300 || code > 399)
            return null;
         loc = connection.getHeaderField("Location");
         if (loc == null)
            return null;
         // A relative Location is resolved against the connection's current URL.
         return new URL(connection.getURL(), loc);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }
   
   /**
    * Get the URL used to create the connection. This may not be the same
    * URL specified in the session constructor if it was rewritten or the
    * server pointed at a local file.
    */
   public URL getUrl() {
      return this.url;
   }
   
   /**
    * Get the URL connection.
    */
   public URLConnection getConnection() {
      return this.connection;
   }
   
   /**
    * Get the input stream.
    */
   public InputStream getInputStream() {
      return this.input;
   }
   
   /**
    * Get the output stream.
    */
   public OutputStream getOutputStream() {
      return this.output;
   }
   
   /**
    * Get the content type.
    */
   public String getContentType() {
      return this.contentType;
   }
   
   /**
    * Get the content length, or 999999999 if not known.
    */
   public int getContentLength() {
      return this.contentLength;
   }

   /**
    * The URL of the connection (see getUrl).
    */
   public URL getURL() {
      return getUrl();
   }

   /**
    * The input stream (see getInputStream).
    */
   public InputStream getStream() {
      return getInputStream();
   }

   /**
    * The URL connection, whose headers describe the file; null for a local or FTP file.
    */
   public URLConnection getFileInfo() {
      return getConnection();
   }

   /**
    * The size of the content, or 999999999 if not known (see getContentLength).
    */
   public int getTotalSize() {
      return getContentLength();
   }

   /**
    * Returns the content length, as getContentLength does, not the number of bytes read so far.
    */
   public int getProgress() {
      return getContentLength();
   }

   /**
    * Connect with the given read timeout (see setTimeout).
    */
   public void setTimeoutMs(int timeout) throws IOException, URISyntaxException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, FtpException {
      setTimeout(timeout);
   }
}
