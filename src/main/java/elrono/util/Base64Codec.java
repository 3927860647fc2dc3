/*
 * Converts between bytes and Base64 text, passing null through unchanged in both directions.
 */
package elrono.util;

import java.util.Base64;

/**
 * Base64 text of binary data (keys, initialization vectors, encrypted values).
 */
public final class Base64Codec
{
  private Base64Codec()
  {
  }

  public static String encode(byte[] data)
  {
    return data == null ? null : Base64.getEncoder().encodeToString(data);
  }

  /** Decodes Base64 text; line breaks are ignored. */
  public static byte[] decode(String text)
  {
    // The MIME decoder skips every character outside the Base64 alphabet, not only line breaks.
    return text == null ? null : Base64.getMimeDecoder().decode(text);
  }
}
