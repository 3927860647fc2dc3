/*
 * Static helpers that open HTTP or file connections through Connection, send url-encoded or
 * multipart forms, and read answers as bytes, text or a file on disk. Every URL is resolved
 * against the shared static baseUrl, and every connect uses the shared static timeout. open
 * follows redirects by closing each Connection and reopening at the location it reports, and it
 * passes each URL through the ServiceLocator transformer. A Connection is used in one order:
 * create it (openPost, openMultipart, or openConnection plus sendProperties), write the form with
 * writeForm or writeMultipart, then read it with readBytes, readText or downloadToFile and close
 * it. The fetch methods follow the same order and call connect(timeout) between writing and
 * reading. downloadFile keeps a local copy of a remote resource and registers it with the
 * transformer, and the later methods give the same operations further names and add URL checks.
 */
package elrono.net;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Properties;

import javax.crypto.NoSuchPaddingException;

import elrono.progress.AuthCallback;
import elrono.events.ErrorEvent;
import elrono.events.ErrorListener;
import elrono.progress.ProgressListener;
import elrono.resources.ServiceLocator;

/**
 * Methods for dealing with download/upload sessions.
 *
 */
public class Strings {
   private static boolean debug = false;
   /**
    * Context for every new URL(baseUrl, spec) in this class. Relative specs resolve against it and
    * absolute ones ignore it. While it is null, a relative spec fails with MalformedURLException,
    * which isLocal(String) turns into false.
    */
   private static URL baseUrl = null;
   /**
    * Milliseconds passed to every Connection.connect call made by the open and fetch methods.
    * setTimeout and setTransferTimeout replace it for all later calls in the process.
    */
   private static int timeout = 30000;
   
   /**
    * Open a connection, following specified redirection rules. Pass
    * "&post=true" to do a post.
 * @throws URISyntaxException 
 * @throws FtpException 
    */
   public static Connection open(String url) throws IOException, URISyntaxException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, FtpException {
      // Offset 0 means no startOffset parameter is added to the URL.
      return open(url, 0);
   }
   
   /**
    * Open a connection at the specified startOffset, following specified
    * redirection rules. Pass "&post=true" to do a post.
 * @throws URISyntaxException 
 * @throws FtpException 
    */
   public static Connection open(String url, long startOffset) throws IOException, URISyntaxException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, FtpException {
      Connection s  = null;
      boolean post;
      String loc, qryStr;
      int idx;
      
      loc = url;
      post = false;
      qryStr = "";
      
      // Each pass builds and connects one Connection. A redirect closes it and loops with the
      // reported location, so the loop only ends with s connected to a location that did not
      // redirect.
      while (loc != null) {
         // A '&post=true' marker turns the query into the POST body: 'svc?a=1&post=true' gives loc
         // 'svc' and qryStr 'a=1&post=true', with the marker still in it. post is never reset for
         // later redirects, so the same body is posted again unless the URL is local.
         if (loc.indexOf("&post=true") != -1) {
            post = true;
            idx = loc.indexOf('?');
            if (idx != -1) {
               qryStr = loc.substring(idx+1);
               loc = loc.substring(0, idx);
            }
         }
         // This runs after the query is split off, so the offset travels in the URL even for
         // posts: 'data.bin' at offset 100 becomes 'data.bin?startOffset=100'. Local URLs never
         // get it, and it is appended again to each redirect location.
         if (!isLocal(loc) && startOffset > 0) {
            if (loc.indexOf("?") != -1)
               loc += "&startOffset=" + startOffset;
            else
               loc += "?startOffset=" + startOffset;
         }
         URL u = new URL(baseUrl, loc);
         
         // Allow the transformer to map this URL
         if (ServiceLocator.getTransformer() != null)
        	 u = ServiceLocator.getTransformer().transform(u, null, 999);
         
         // The check comes after the transformer. A URL mapped to a local file, such as one
         // registered by downloadFile, is therefore read and not posted to.
         if (isLocal(u))
            post = false;
         s = new Connection(u);
         // The body is written and its writer closed before connect is called below, so the form
         // goes with the request that connect makes.
         if (post) {
            s.beginPost();
            OutputStreamWriter w = new OutputStreamWriter(s.getOutputStream());
            w.write(qryStr);
            w.flush();
            w.close();
         }
         s.connect(timeout);
         URL redirect = s.getRedirectUrl();
         if (redirect != null) {
            s.close();
            s = null;
            loc = redirect.toString();
         } else {
            loc = null;
         }
      }
      
      // s is never null here: the loop exits only after a connect without a redirect, and any
      // failure throws instead.
      return s;
   }
   
   /**
    * Create a connection for posting. You should then pass the
    * returned Connection to one of the write methods, then pass
    * it to one of the read methods.
    */
   public static Connection openPost(String url) throws IOException, URISyntaxException {
      // This only resolves the URL and switches the connection to post mode; nothing is sent until
      // the form is written. No transformer, redirect handling or startOffset is applied as in
      // open.
      URL u = new URL(baseUrl, url);
      Connection s = new Connection(u);
      s.beginPost();
      return s;
   }

   /**
    * Create a multi-part form for posting. You should then pass the
    * returned Connection to one of the write methods, then pass
    * it to one of the read methods.
    */
   public static Connection openMultipart(String url) throws IOException, URISyntaxException {
      // Like openPost, but the body is built part by part by writeMultipart through addField and
      // addFile.
      URL u = new URL(baseUrl, url);
      Connection s = new Connection(u);
      s.beginMultipart();
      return s;
   }
   
   /**
    * Write the post form data. The form names are the keys, the form data are
    * the values.
    */
   public static void writeForm(Connection session, Properties form) throws IOException {
      String pp, key, value, enc;
      
      // Builds a url-encoded body: each key and value is encoded as UTF-8 and pairs are joined by
      // '&', so {name='a b', id='7'} gives 'name=a+b&id=7'. Pair order follows the Properties hash
      // order, not insertion order, and an empty form writes an empty body.
      pp = "";
      Enumeration keys = form.keys();
      while (keys.hasMoreElements()) {
         key = (String)keys.nextElement();
         value = form.getProperty(key);
         if (pp.length() > 0)
            pp = pp + "&";
         enc = URLEncoder.encode(key, "UTF-8");
         value = URLEncoder.encode(value, "UTF-8");
         pp = pp + enc + "=" + value;
      }
      // Closing the writer and then calling closeOutput ends the request body, so the whole form
      // must come in this one call.
      OutputStreamWriter w = new OutputStreamWriter(session.getOutputStream());
      w.write(pp);
      w.flush();
      w.close();
      session.closeOutput();
   }

   /**
    * Write a multi-part form. The field names are the keys, the
    * field data values are the values.
    */
   public static void writeMultipart(Connection session, Properties form) throws IOException {
      String key, value;
      
      // Keys choose the part kind. 'file.deflate.scan' adds the file at the path in the value as
      // part 'scan' with the flag true, 'file.scan' adds it with false, and any other key becomes
      // a plain text field.
      Enumeration keys = form.keys();
      while (keys.hasMoreElements()) {
         key = (String)keys.nextElement();
         value = form.getProperty(key);
         // The longer 'file.deflate.' prefix must be tested first, because such keys also start
         // with 'file.'.
         if (key.startsWith("file.deflate.")) {
            key = key.substring("file.deflate.".length());
            session.addFile(key, new File(value), true);
         } else if (key.startsWith("file.")) {
            key = key.substring("file.".length());
            session.addFile(key, new File(value), false);
         } else {
            session.addField(key, value);         
         }
      }
      // finishMultipart and closeOutput run after the last part, so every field and file must be
      // in this one Properties object.
      session.finishMultipart();
      session.closeOutput();
   }
   
   /**
    * Read the contents into a byte array.
    */
   public static byte[] readBytes(Connection session) throws IOException {
      // Copies 128 KiB chunks into memory until read returns zero or less, so the whole answer is
      // held in memory. An empty answer gives an empty array, and the connection stays open for
      // the caller to close.
      final int BUFSZ = 1024*128;
      ByteArrayOutputStream bo;
      byte[] buf;
      int amt, total;
      
      bo = new ByteArrayOutputStream();
      buf = new byte[BUFSZ];
      total = 0;
      amt = 0;
      while ((amt = session.read(buf) ) > 0) {
         bo.write(buf, 0, amt);
      }
      bo.close();
      return bo.toByteArray();
   }
   
   /**
    * Read the contents into a string, and close the input stream.
    */
   public static String readText(Connection session) throws IOException {
      // Decodes as UTF-8 line by line and appends '\n' after every line. '\r\n' endings therefore
      // become '\n' and a final newline is always added: 'a\r\nb' yields 'a\nb\n'. Closing the
      // reader also closes the connection's input stream.
      BufferedReader rr = new BufferedReader(new InputStreamReader(
            session.getInputStream(), "UTF-8"));
      StringBuffer sb = new StringBuffer("");
      String ss = "";
      while ((ss = rr.readLine()) != null) {
         sb.append(ss);
         sb.append("\n");
      }
      rr.close();
      return sb.toString();
   }
   
   /**
    * Download the input stream to a file. Updates the progress listener
    * with the current download progress, scaled between currPct and tot.
    * Returns true on success.
 * @throws IOException 
    */
   public static boolean downloadToFile(Connection session, String path, 
         ProgressListener pl, int currPct, int tot, String msg, AuthCallback auth) throws IOException {
      File f;
      BufferedOutputStream bo;
      final int BUFSZ = 1024*128;
      byte[] buf;
      int amt, pct, pctApply, total;
      boolean success; 
      
      // An existing file at path is deleted before anything is read, and missing parent folders
      // are created. A failed download therefore never leaves the old contents in place.
      success = true;
      f = new File(path);
      if (f.exists()) {
         f.delete();
      }
      if (f.getParent() != null) {
         File dir = new File(f.getParent());
         if (!dir.exists())
            dir.mkdirs();
      }
      bo = null;
      buf = new byte[BUFSZ];
      // createNewFile gives false only when a file exists at path again, and then the method
      // returns false without reading.
      if (f.createNewFile()) {
         bo = new BufferedOutputStream(new FileOutputStream(f));
         try {
            total = pct = 0;
            while ((amt = session.read(buf) ) > 0) {
               bo.write(buf, 0, amt);
               total += amt;
               if (pl != null) {
                  // Progress is scaled into currPct..tot by the share of the content length
                  // received. With currPct 20, tot 80, length 1000 and 250 bytes read, this gives
                  // 20 + 0.25 * 60 = 35. When the length is not positive or equals 999999999, the
                  // listener gets 999999999 unchanged.
                  pctApply = 999999999;
                  if (session.getContentLength() != 999999999 && session.getContentLength() > 0) {
                     double downStep = (double)total / (double)session.getContentLength();
                     double lifeStep = tot - currPct;
                     pctApply = (int)(currPct + downStep * lifeStep);
                  }
                  pl.progressChanged(session, pctApply, msg);
               }
               // Cancellation is checked once per chunk. Breaking out still reports tot below and
               // then deletes the file.
               if (auth != null && auth.isCancelled()) {
                  break;
               }
            }
         } catch (Exception e) {
            // A failure during the copy sets success to false, so the finally block deletes the
            // partial file before the exception reaches the caller.
            success = false;
            throw e;
         } finally {
            if (bo != null)
               bo.close();
            if (f != null && f.exists() && !success)
               f.delete();
         }
         // Reached both on a normal end and on cancel, so the listener sees tot either way.
         if (pl != null)
            pl.progressChanged(session, tot, msg);
         if (auth != null && auth.isCancelled()) {
            success = false;
            f.delete();
         }
      } else {
         success = false;
      }
      return success;
   }
   
   /**
    * Downloads the specified URL to the specified path.
    */
   public static boolean downloadFile(String url, String path, ProgressListener pl, int currPct, int tot, String msg, AuthCallback authCancel, ErrorListener ee) {
      Connection f;
      boolean success;
      
      f = null;
      
      try {
         // Exceptions from opening or copying are caught below. Callers learn of failure only from
         // the false result and from ee.
         f = open(url);
         File dest = new File(path);
         success = downloadToFile(f, path, pl, currPct, tot, msg, authCancel);
         // After a successful remote download, the transformer gets a mapping from the final URL
         // to the local file, so later open calls can be mapped to that copy. Local sources are
         // never mapped.
         if (success && !isLocal(f.getUrl())
        		 && ServiceLocator.getTransformer() != null)
        	 ServiceLocator.getTransformer().addMapping(f.getUrl(), dest.toURI().toURL());
      } catch (FileNotFoundException e) {
         // A FileNotFoundException gives an ErrorEvent with code 2 whose text is the exception
         // message plus the localized resource text. Any other exception gives code 2 with the
         // resource text only.
         success = false;
         e.printStackTrace();
         if (ee != null)
            ee.onError(new ErrorEvent(2,
                  e.getMessage() + ": " +
                        ServiceLocator.getResources().getString("err.dlg.fileNotFoundExc.msg")));
      } catch (Exception e) {
         success = false;
         e.printStackTrace();
         if (ee != null)
            ee.onError(new ErrorEvent(2,
                  ServiceLocator.getResources().getString("err.dlg.unableToDownloadFileExc.msg")));
      } finally {
         // Closing is attempted even after a failure, and any error from close is ignored.
         if (f != null) try {
            f.close();
            f = null;
         } catch (Exception e) {
         }
      }
      // A cancel reported by authCancel forces false, even after a successful download or a
      // reported error.
      if (authCancel != null && authCancel.isCancelled())
         return false;
      return success;
   }
   
   /**
    * A convenience function for getting the text of the specified URL. The
    * URL is opened, read into a string, and closed.
    */
   public static String getText(String url) {
      Connection session;
      String data;
      
      try {
         // Any failure is printed and becomes an empty string, so callers cannot tell an error
         // from an empty answer.
         session = open(url);
         data = readText(session);
         session.close();
         return data;
      } catch (Exception e) {
    	  e.printStackTrace();
         return "";
      }
   }

   /**
    * A convenience function for getting the bytes of the specified URL. The
    * URL is opened, read into a byte array, and closed.
    */
   public static byte[] getBytes(String url) {
      Connection session;
      byte[] data;
      
      try {
         // Same pattern as getText: any failure gives an empty array.
         session = open(url);
         data = readBytes(session);
         session.close();
         return data;
      } catch (Exception e) {
    	  e.printStackTrace();
         return new byte[0];
      }
   }
   
   /**
    * A convenience function for getting the resulting text of the specified
    * URL, using form parameters specified in a properties object. The
    * URL is opened, the post is written, the result is read into a string,
    * and the connection is closed.
 * @throws FtpException 
    */
   public static String fetchText(String url, Properties m) throws IOException, URISyntaxException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, FtpException {
      Connection s = null;
      String loc;
      
      loc = url;
      // Unlike open, each redirect builds a fresh post and writes the whole form again to the new
      // location, because each Connection's body is finished before connect. No transformer or
      // startOffset is applied.
      while (loc != null) {
         s = openPost(loc);
         writeForm(s, m);
         s.connect(timeout);
         URL redirect = s.getRedirectUrl();
         if (redirect != null) {
            s.close();
            s = null;
            loc = redirect.toString();
         } else {
            loc = null;
         }
      }
      // s is non-null here because the loop exits only after a connection without a redirect.
      String ss = readText(s);
      s.close();
      return ss;
   }
   
   /**
    * A convenience function for getting the resulting bytes of the specified
    * URL, using form parameters specified in a properties object. The
    * URL is opened, the post is written, the result is read into a byte array,
    * and the connection is closed.
 * @throws FtpException 
    */
   public static byte[] fetchBytes(String url, Properties m) throws IOException, URISyntaxException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, FtpException {
      Connection s = null;
      String loc;
      
      loc = url;
      // Same redirect loop as fetchText; only the reading differs.
      while (loc != null) {
         s = openPost(loc);
         writeForm(s, m);
         s.connect(timeout);
         URL redirect = s.getRedirectUrl();
         if (redirect != null) {
            s.close();
            s = null;
            loc = redirect.toString();
         } else {
            loc = null;
         }
      }
      byte[] ss = readBytes(s);
      s.close();
      return ss;
   }
   
   /**
    * A convenience function for getting text from a multi-part form.
 * @throws FtpException 
    */
   public static String fetchMultipartText(String url, Properties form) throws IOException, URISyntaxException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, FtpException {
      Connection s = null;
      String loc;
      
      loc = url;
      // Each redirect adds every field and file of the form again for the new location.
      while (loc != null) {
         s = openMultipart(loc);
         writeMultipart(s, form);
         s.connect(timeout);
         URL redirect = s.getRedirectUrl();
         if (redirect != null) {
            s.close();
            s = null;
            loc = redirect.toString();
         } else {
            loc = null;
         }
      }
      String ss = readText(s);
      s.close();
      return ss;
   }
   
   /**
    * Get the base URL.
    */
   public static URL getBaseUrl() {
      return baseUrl;
   }
   
   /**
    * Set the base URL.
    */
   public static void setBaseUrl(URL url) {
      // Affects every later URL resolution in this class, isLocal(String) included. It is one
      // static value shared by all callers.
      baseUrl = url;
   }
   
   /**
    * Set the default timeout (in milliseconds).
    */
   public static void setTimeout(int ms) {
      timeout = ms;
   }
   
   /**
    * Check if the specified URL is on the local file system. 
    */
   public static boolean isLocal(String url) {
      try {
         // Any failure to build the URL, such as a relative spec while baseUrl is null, counts as
         // not local.
         return isLocal(new URL(baseUrl, url));
      } catch (Exception e) {
         return false;
      }
   }
   
   /**
    * Check if the specified URL is on the local file system. 
    */
   public static boolean isLocal(URL url) {
      // Only the 'file' protocol counts, in any letter case; null is not local.
      if (url != null && url.getProtocol().equalsIgnoreCase("file"))
         return true;
      else
         return false;
   }
   // ------------------------------------------------------------------
   // The names under which the callers use the methods above.
   // ------------------------------------------------------------------

   /**
    * The base URL relative URLs are resolved against (the code base of the program).
    */
   public static URL getCodeBase() {
      return baseUrl;
   }

   /**
    * Set the default timeout (in milliseconds) of connections and transfers.
    */
   public static void setTransferTimeout(int ms) {
      setTimeout(ms);
   }

   /**
    * Open a connection at the specified startOffset (see open).
    */
   public static Connection openAt(String url, long startOffset) throws IOException, URISyntaxException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, FtpException {
      return open(url, startOffset);
   }

   /**
    * Open a connection for downloading (see open).
    */
   public static Connection openDownload(String url) throws IOException, URISyntaxException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, FtpException {
      return open(url);
   }

   /**
    * Create a connection that is not yet opened: form fields can still be sent with
    * sendProperties, and it connects on setTimeout or on the first read.
    */
   public static Connection openConnection(String url) throws IOException, URISyntaxException {
      // No beginPost call happens here; sendProperties makes that call before writing the form.
      // open's redirect loop, transformer and startOffset are not applied.
      return new Connection(new URL(baseUrl, url));
   }

   /**
    * Create a multi-part form for uploading (see openMultipart).
    */
   public static Connection openUploadConnection(String url) throws IOException, URISyntaxException {
      return openMultipart(url);
   }

   public static Connection openMultipartConnection(String url) throws IOException, URISyntaxException {
      return openMultipart(url);
   }

   /**
    * Write a multi-part form (see writeMultipart).
    */
   public static void sendMultipart(Connection session, Properties form) throws IOException {
      writeMultipart(session, form);
   }

   /**
    * Send the properties as the form of a post on a connection made by openConnection.
    */
   public static void sendProperties(Connection session, Properties form) throws IOException {
      // beginPost comes before writeForm so the connection is in post mode before the body is
      // written. Connections from openPost are already in post mode, so writeForm alone serves
      // those.
      session.beginPost();
      writeForm(session, form);
   }

   /**
    * Same as sendProperties, including its beginPost call.
    */
   public static void applyParams(Connection session, Properties form) throws IOException {
      sendProperties(session, form);
   }

   /**
    * Read the response into a byte array (see readBytes).
    */
   public static byte[] readResponse(Connection session) throws IOException {
      return readBytes(session);
   }

   public static byte[] readResponseBytes(Connection session) throws IOException {
      return readBytes(session);
   }

   /**
    * Read the response into a string (see readText).
    */
   public static String readResponseString(Connection session) throws IOException {
      return readText(session);
   }

   /**
    * Post the form and return the response bytes (see fetchBytes).
    */
   public static byte[] post(String url, Properties form) throws IOException, URISyntaxException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, FtpException {
      return fetchBytes(url, form);
   }

   /**
    * postRequest, postActionRequest, postBytes, fetchResponse and downloadBytes are all
    * fetchBytes. Each sends the form url-encoded and returns the raw answer bytes.
    */
   public static byte[] postRequest(String url, Properties form) throws IOException, URISyntaxException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, FtpException {
      return fetchBytes(url, form);
   }

   public static byte[] postActionRequest(String url, Properties form) throws IOException, URISyntaxException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, FtpException {
      return fetchBytes(url, form);
   }

   public static byte[] postBytes(String url, Properties form) throws IOException, URISyntaxException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, FtpException {
      return fetchBytes(url, form);
   }

   public static byte[] fetchResponse(String url, Properties form) throws IOException, URISyntaxException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, FtpException {
      return fetchBytes(url, form);
   }

   public static byte[] downloadBytes(String url, Properties form) throws IOException, URISyntaxException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, FtpException {
      return fetchBytes(url, form);
   }

   /**
    * Post the form as a multi-part form, so "file." fields upload their files, and return the
    * response text (see fetchMultipartText).
    */
   public static String postText(String url, Properties form) throws IOException, URISyntaxException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, FtpException {
      // Unlike postWillLoadRequest and postProperties, which send the form url-encoded through
      // fetchText, this method sends it as multipart.
      return fetchMultipartText(url, form);
   }

   public static String postWillLoadRequest(String url, Properties form) throws IOException, URISyntaxException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, FtpException {
      return fetchText(url, form);
   }

   public static String postProperties(String url, Properties form) throws IOException, URISyntaxException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, FtpException {
      return fetchText(url, form);
   }

   /**
    * The bytes of the URL, empty on failure (see getBytes).
    */
   public static byte[] readBytes(String url) {
      // This overloads readBytes(Connection) by argument type. This version opens the URL itself
      // and returns an empty array on failure, while the Connection version throws.
      return getBytes(url);
   }

   /**
    * The text of the URL, "" on failure (see getText).
    */
   public static String fetchReportText(String url) {
      return getText(url);
   }

   /**
    * The bytes of the URL, empty on failure (see getBytes).
    */
   public static byte[] fetchUrl(String url) {
      return getBytes(url);
   }

   /**
    * Requests the URL and drops the answer; a service that is called regularly to keep a session
    * alive. Failures are ignored.
    */
   public static void pingService(String url) {
      // The answer is fully read into memory and then dropped.
      getBytes(url);
   }

   /**
    * Download the URL to the path (see downloadFile).
    */
   public static boolean download(String url, String path, ProgressListener pl, int currPct, int tot, String msg, AuthCallback authCancel, ErrorListener ee) {
      return downloadFile(url, path, pl, currPct, tot, msg, authCancel, ee);
   }

   /**
    * Identical to download.
    */
   public static boolean downloadReport(String url, String path, ProgressListener pl, int currPct, int tot, String msg, AuthCallback authCancel, ErrorListener ee) {
      return downloadFile(url, path, pl, currPct, tot, msg, authCancel, ee);
   }

   /**
    * Download an open connection to a file (see downloadToFile).
    */
   public static boolean transferToFile(Connection session, String path,
         ProgressListener pl, int currPct, int tot, String msg, AuthCallback auth) throws IOException {
      return downloadToFile(session, path, pl, currPct, tot, msg, auth);
   }

   /**
    * True for null or blank text.
    */
   public static boolean isEmpty(String s) {
      // trim strips every character up to and including the space character, so ' \t\n' counts as
      // empty.
      return s == null || s.trim().length() == 0;
   }

   /**
    * isLocalUrl and isLocalPath both equal isLocal(String): true for any resolved 'file' URL,
    * whether or not the file exists.
    */
   public static boolean isLocalUrl(String url) {
      return isLocal(url);
   }

   public static boolean isLocalPath(String url) {
      return isLocal(url);
   }

   /**
    * True when the URL names a file on the local file system that exists.
    */
   public static boolean isLocalFile(URL url) {
      // Non-file URLs return false without touching the disk.
      if (!isLocal(url))
         return false;
      try {
         // toURI fails on unescaped characters, such as the space in 'file:/tmp/a b.dcm', and new
         // File(URI) rejects a URI with a host part. The fallback then uses the raw path '/tmp/a
         // b.dcm'. isFile is false for directories and for missing files.
         return new File(url.toURI()).isFile();
      } catch (Exception e) {
         return new File(url.getPath()).isFile();
      }
   }

   /**
    * True when the object can be read without downloading it: a local file that exists.
    */
   public static boolean isAvailable(URL url) {
      return isLocalFile(url);
   }

   /**
    * isAvailable and isCached both reduce to isLocalFile; only the local disk is checked.
    */
   public static boolean isCached(URL url) {
      return isLocalFile(url);
   }

   /**
    * True when the URL points at a single DICOM object rather than at an archive, a DICOMDIR or
    * a document: its name ends in .dcm, .dic or .dicom, it has no extension, or the query asks
    * for application/dicom content.
    */
   public static boolean isDicomURL(URL url) {
      if (url == null)
         return false;
      String query = url.getQuery();
      // The query test runs first and is a case-insensitive substring match, so
      // 'x.pdf?type=Application/DICOM' is true despite its extension.
      if (query != null && query.toLowerCase().contains("application/dicom"))
         return true;
      String path = url.getPath();
      // Only the last path segment counts, lowercased. '/s/IMG001' has no dot and is true,
      // '/s/DICOMDIR' and a path ending in '/' are false, '/s/x.DCM' is true by its extension and
      // '/s/report.pdf' is false. A URL with an empty path gives an empty name and false.
      String name = path.substring(path.lastIndexOf('/') + 1).toLowerCase();
      if (name.equals("dicomdir") || name.length() == 0)
         return false;
      int dot = name.lastIndexOf('.');
      if (dot < 0)
         return true;
      String ext = name.substring(dot + 1);
      return ext.equals("dcm") || ext.equals("dic") || ext.equals("dicom");
   }
}
