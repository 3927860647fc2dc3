/*
 * Declares how URLs of remote DICOM objects are mapped to local copies. transform is the one
 * resolving call, and mapUrl, registerFile, prepare and setPriority change what it returns. The
 * default methods are aliases: each resolving name delegates to transform, each URL mapping name
 * to mapUrl, and each UID path name to registerFile. An implementation therefore writes only the
 * abstract methods.
 */
package elrono.net;

import java.net.URL;

/**
 * Maps the URLs of remote DICOM objects to the local files that hold copies of them. A copy is
 * known by the URL it came from and by the SOP instance UID (with a count telling variants of one
 * instance apart; 999 asks for any variant).
 */
public interface Transformer2
{
  /** Count that matches any variant of an instance. */
  int ANY = 999;

  /**
   * The URL to read the object from: the local copy registered for the instance, else the copy
   * mapped for the URL, else the URL itself. url or sopInstanceUid may be null.
   */
  URL transform(URL url, String sopInstanceUid, int count);

  /** Records that the object at remote is held at local. */
  void mapUrl(URL remote, URL local);

  /** Records that the instance (variant count) is held in the file at path. */
  void registerFile(String sopInstanceUid, int count, String path);

  /** True when a local copy of the instance is registered and its file exists. */
  boolean isCached(String sopInstanceUid, int count);

  /** Forgets the copy mapped for the URL, so that it is read from its source again. */
  void prepare(URL url);

  /** Forgets the files registered for the instance (variant count, or all for 999). */
  void setPriority(String sopInstanceUid, int count);

  /**
   * Overriding only this alias would leave transform and the other three resolving aliases
   * unchanged.
   */
  default URL resolve(URL url, String sopInstanceUid, int count)
  {
    return transform(url, sopInstanceUid, count);
  }

  default URL resolveUrl(URL url, String sopInstanceUid, int count)
  {
    return transform(url, sopInstanceUid, count);
  }

  default URL getCacheUrl(URL url, String sopInstanceUid, int count)
  {
    return transform(url, sopInstanceUid, count);
  }

  default URL fetch(URL url, String sopInstanceUid, int count)
  {
    return transform(url, sopInstanceUid, count);
  }

  default void addMapping(URL remote, URL local)
  {
    mapUrl(remote, local);
  }

  default void updateUrl(URL remote, URL local)
  {
    mapUrl(remote, local);
  }

  /**
   * Overloaded with the register below by argument types: URLs go to mapUrl, and a UID with count
   * and path goes to registerFile.
   */
  default void register(URL remote, URL local)
  {
    mapUrl(remote, local);
  }

  default void register(String sopInstanceUid, int count, String path)
  {
    registerFile(sopInstanceUid, count, path);
  }

  default void mapFile(String sopInstanceUid, int count, String path)
  {
    registerFile(sopInstanceUid, count, path);
  }

  default void setLocalPath(String sopInstanceUid, int count, String path)
  {
    registerFile(sopInstanceUid, count, path);
  }
}
