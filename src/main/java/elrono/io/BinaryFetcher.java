package elrono.io;

import java.net.URL;

/**
 * Implementations return binary data for a study and series from a URL. fetchFallback takes the
 * same arguments as fetch.
 */
public interface BinaryFetcher
{

  /**
   * Fetches binary data for the given identifiers from the URL provided.
   * @param studyUID
   * @param seriesUID *
   * @param url
   * @return The fetched data as a byte array.
   */
  public byte[] fetch(String studyUID, String seriesUID, URL url);

  /**
   * Fetches binary data for the given identifiers from the URL provided.
   * @param studyUID
   * @param seriesUID
   * @param url
   * @return The fetched data as a byte array.
   */
  public byte[] fetchFallback(String studyUID, String seriesUID, URL url);

}
