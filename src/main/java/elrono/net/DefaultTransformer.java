/*
 * Resolves where to read a DICOM object from: first a local file for its SOP instance UID, then a
 * URL mapping, then the URL it was given. Two maps hold the registrations. files maps "UID#count"
 * keys to paths, and urls maps a remote URL's text to a local URL. A registered path or a mapped
 * file URL is used only while its file still exists. When no registered file is found, findFile
 * checks the buildFilePath name in the cache folder, so copies stored under that name need no
 * registerFile call. The maps and the cache folder are guarded by this object's monitor.
 */
package elrono.net;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import elrono.AppSettings;

/**
 * The transformer the toolkit uses: copies of remote objects live in a cache folder, named after
 * their SOP instance UID ("UID.dcm", or "UID_N.dcm" for variant N other than 1). Besides the
 * registered copies, a file that already lies in the cache folder under an instance's name counts
 * as its copy, so a cache filled in an earlier run is used again.
 */
public class DefaultTransformer implements Transformer2
{
  /**
   * Starts as the application's temp directory; setCacheFolder replaces it and ignores null.
   */
  private String cacheFolder = AppSettings.getInstance().getTempDirectory();
  private final Map<String, URL> urls = new HashMap<String, URL>();
  /**
   * Keys come from key(), so all variants of one instance share the "UID#" prefix that findFile
   * and setPriority scan for.
   */
  private final Map<String, String> files = new HashMap<String, String>();

  /**
   * The path of the file that holds variant count of the instance in the folder.
   * @param withExtension whether the name ends in ".dcm"
   */
  public static String buildFilePath(String folder, String sopInstanceUid, int count, boolean withExtension)
  {
    StringBuilder sb = new StringBuilder();
    if (folder != null && folder.length() > 0)
    {
      sb.append(folder);
      // A '/' is added unless the folder already ends in one or in the platform separator; a null
      // or empty folder gives a bare file name. Example: folder "/tmp", UID "1.2", count 3 with
      // extension gives "/tmp/1.2_3.dcm", and count 1 gives "/tmp/1.2.dcm".
      if (!folder.endsWith("/") && !folder.endsWith(File.separator))
        sb.append('/');
    }
    sb.append(sopInstanceUid);
    if (count != 1)
      sb.append('_').append(count);
    if (withExtension)
      sb.append(".dcm");
    return sb.toString();
  }

  public synchronized void setCacheFolder(String folder)
  {
    if (folder != null)
      this.cacheFolder = folder;
  }

  public synchronized String getCacheFolder()
  {
    return cacheFolder;
  }

  /** The path in the cache folder for variant count of the instance. */
  public String cacheFileName(String sopInstanceUid, int count, boolean withExtension)
  {
    return buildFilePath(getCacheFolder(), sopInstanceUid, count, withExtension);
  }

  public String getCacheFilePath(String sopInstanceUid, int count, boolean withExtension)
  {
    return cacheFileName(sopInstanceUid, count, withExtension);
  }

  private static String key(String sopInstanceUid, int count)
  {
    // Because '#' follows the UID, a prefix scan for "1.2#" does not match keys of UID "1.23".
    return sopInstanceUid + "#" + count;
  }

  /** The existing local file of the instance, or null. */
  private synchronized File findFile(String sopInstanceUid, int count)
  {
    if (sopInstanceUid == null || sopInstanceUid.isEmpty())
      return null;
    String path = null;
    // For ANY, variant 1 is preferred; failing that, the first matching key in HashMap iteration
    // order wins, and that order is not fixed.
    if (count == ANY)
    {
      path = files.get(key(sopInstanceUid, 1));
      if (path == null)
        for (Map.Entry<String, String> e : files.entrySet())
          if (e.getKey().startsWith(sopInstanceUid + "#"))
          {
            path = e.getValue();
            break;
          }
    }
    else
      path = files.get(key(sopInstanceUid, count));
    // A registered path whose file is gone is ignored, and the standard cache name is tried next;
    // ANY maps to variant 1 there.
    if (path != null && new File(path).isFile())
      return new File(path);
    File cached = new File(cacheFileName(sopInstanceUid, count == ANY ? 1 : count, true));
    return cached.isFile() ? cached : null;
  }

  public URL transform(URL url, String sopInstanceUid, int count)
  {
    File f = findFile(sopInstanceUid, count);
    if (f != null)
    {
      // A file that cannot become a URL counts as not found, and resolution goes on with the URL
      // mapping.
      try
      {
        return f.toURI().toURL();
      }
      catch (MalformedURLException e)
      {
        // falls through to the URL mapping
      }
    }
    if (url != null)
    {
      URL mapped;
      // Only the map lookup holds the lock; the file check after it runs outside it.
      synchronized (this)
      {
        mapped = urls.get(url.toString());
      }
      if (mapped != null)
      {
        // Mappings that are not file URLs are returned unchecked; a file mapping whose file is
        // gone falls back to the given URL.
        if (!"file".equalsIgnoreCase(mapped.getProtocol()) || new File(mapped.getPath()).isFile())
          return mapped;
      }
    }
    // Null when url was null and no local file was found.
    return url;
  }

  public synchronized void mapUrl(URL remote, URL local)
  {
    if (remote != null && local != null)
      urls.put(remote.toString(), local);
  }

  public synchronized void registerFile(String sopInstanceUid, int count, String path)
  {
    if (sopInstanceUid != null && path != null)
      files.put(key(sopInstanceUid, count), path);
  }

  public boolean isCached(String sopInstanceUid, int count)
  {
    return findFile(sopInstanceUid, count) != null;
  }

  public synchronized void prepare(URL url)
  {
    if (url != null)
      urls.remove(url.toString());
  }

  public synchronized void setPriority(String sopInstanceUid, int count)
  {
    if (sopInstanceUid == null)
      return;
    // A specific count removes just that key, and ANY removes every variant by prefix. Files under
    // the standard cache name stay on disk, so isCached can still report them afterwards.
    if (count != ANY)
    {
      files.remove(key(sopInstanceUid, count));
      return;
    }
    for (Iterator<String> it = files.keySet().iterator(); it.hasNext();)
      if (it.next().startsWith(sopInstanceUid + "#"))
        it.remove();
  }
}
