/*
 * Static lookup between transfer syntax UIDs and integer modes, plus predicates on a mode. The
 * static block fills two maps through add, one per direction, and every predicate works on the
 * mode. The String overloads convert with toMode first, so an unrecognized UID is treated as mode
 * 65535.
 */
package elrono.syntax;

import java.util.HashMap;
import java.util.Map;

/**
 * The DICOM transfer syntaxes the toolkit knows, and the mapping between their UIDs and the
 * toolkit's transfer syntax modes (the int that a DataSet keeps).
 *
 * Modes: 0 implicit VR little endian, 1 explicit VR little endian, 2 explicit VR big endian,
 * 171 deflated explicit VR little endian, 5 RLE lossless, and for the compressed syntaxes
 * 1.2.840.10008.1.2.4.N the number N (50 JPEG baseline ... 103 MPEG-4 BD). 65535 is unknown.
 *
 * Compression types (getCompressionType): 0 native pixel data, 1 JPEG (also JPEG-LS and JPEG 2000), 2 RLE, 3 video (MPEG),
 * 6 JPIP.
 */
public final class TransferSyntax
{
  public static final int IMPLICIT_LITTLE_ENDIAN = 0;
  public static final int EXPLICIT_LITTLE_ENDIAN = 1;
  public static final int EXPLICIT_BIG_ENDIAN = 2;
  public static final int RLE = 5;
  public static final int DEFLATED = 171;
  public static final int UNKNOWN = 65535;

  public static final int COMPRESSION_NONE = 0;
  public static final int COMPRESSION_JPEG = 1;
  public static final int COMPRESSION_RLE = 2;
  public static final int COMPRESSION_VIDEO = 3;
  public static final int COMPRESSION_JPEG_LS = 4;
  public static final int COMPRESSION_JPEG_2000 = 5;
  public static final int COMPRESSION_JPIP = 6;

  private static final String JPEG_PREFIX = "1.2.840.10008.1.2.4.";

  /**
   * UID to mode, and mode to UID; each mode is added once, so the two maps stay inverse to each
   * other.
   */
  private static final Map<String, Integer> modes = new HashMap<String, Integer>();
  private static final Map<Integer, String> uids = new HashMap<Integer, String>();

  static
  {
    add("1.2.840.10008.1.2", IMPLICIT_LITTLE_ENDIAN);
    add("1.2.840.10008.1.2.1", EXPLICIT_LITTLE_ENDIAN);
    add("1.2.840.10008.1.2.2", EXPLICIT_BIG_ENDIAN);
    add("1.2.840.10008.1.2.1.99", DEFLATED);
    add("1.2.840.10008.1.2.5", RLE);
    // Each number N maps 1.2.840.10008.1.2.4.N to mode N, for example 1.2.840.10008.1.2.4.70 to
    // 70.
    int[] compressed = { 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 70,
                         80, 81, 90, 91, 92, 93, 94, 95, 100, 101, 102, 103 };
    for (int n : compressed)
      add(JPEG_PREFIX + n, n);
  }

  private static void add(String uid, int mode)
  {
    modes.put(uid, Integer.valueOf(mode));
    uids.put(Integer.valueOf(mode), uid);
  }

  private TransferSyntax()
  {
  }

  // ------------------------------------------------------------------ UID <-> mode

  /**
   * The mode of a transfer syntax UID (blanks and a trailing NUL are ignored); 65535 if unknown.
   */
  public static int toMode(String uid)
  {
    if (uid == null)
      return UNKNOWN;
    // A NUL becomes a blank so trim removes it: 1.2.840.10008.1.2.1 followed by a NUL gives 1. An
    // unlisted UID gives 65535.
    Integer m = modes.get(uid.replace('\0', ' ').trim());
    return m != null ? m.intValue() : UNKNOWN;
  }

  public static int idOf(String uid)
  {
    return toMode(uid);
  }

  /**
   * The UID of a mode; null for an unknown mode.
   */
  public static String toUid(int mode)
  {
    // Example: toUid(2) gives 1.2.840.10008.1.2.2, while toUid(3) and toUid(65535) give null
    // because neither mode is in the map.
    return uids.get(Integer.valueOf(mode));
  }

  /**
   * uidFor, getUid, uidOf and uidForMode all delegate to toUid and behave identically.
   */
  public static String uidFor(int mode)
  {
    return toUid(mode);
  }

  public static String getUid(int mode)
  {
    return toUid(mode);
  }

  public static String uidOf(int mode)
  {
    return toUid(mode);
  }

  public static String uidForMode(int mode)
  {
    return toUid(mode);
  }

  // ------------------------------------------------------------------ properties of a mode

  public static boolean isLittleEndian(int mode)
  {
    // Every mode but 2 counts as little endian, including 65535 and unlisted modes.
    return mode != EXPLICIT_BIG_ENDIAN;
  }

  public static boolean isExplicitVr(int mode)
  {
    // Every mode but 0 counts as explicit VR, so 65535 also gives true.
    return mode != IMPLICIT_LITTLE_ENDIAN;
  }

  public static int getCompressionType(int mode)
  {
    // The checks run in this order, and any mode not matched falls to none, which includes 0 to 2,
    // 171 and 65535. Examples: 5 gives 2, 57 gives 1, 94 gives 6, 102 gives 3.
    if (mode == RLE)
      return COMPRESSION_RLE;
    if (isJpegFamily(mode))
      return COMPRESSION_JPEG;
    // JPEG-LS and JPEG 2000 are decoded by the JPEG decoder, which PixelDataDecoder2.createDecoder
    // picks for type 1.
    if (mode == 80 || mode == 81)
      return COMPRESSION_JPEG;
    if (mode >= 90 && mode <= 93)
      return COMPRESSION_JPEG;
    if (mode == 94 || mode == 95)
      return COMPRESSION_JPIP;
    if (mode >= 100 && mode <= 103)
      return COMPRESSION_VIDEO;
    return COMPRESSION_NONE;
  }

  private static boolean isJpegFamily(int mode)
  {
    // Modes 50 to 66 and 70; 67 to 69 are not in the table and give false.
    return (mode >= 50 && mode <= 66) || mode == 70;
  }

  public static boolean isJpeg(int mode)
  {
    return isJpegFamily(mode);
  }

  /** JPEG baseline (process 1). */
  public static boolean isJpegBaseline(int mode)
  {
    return mode == 50;
  }

  /** The lossy JPEG processes other than baseline. */
  public static boolean isJpegExtended(int mode)
  {
    // Example: 51 is true, 50 is false, and 57 is false because it is not lossy.
    return isJpegLossy(mode) && mode != 50;
  }

  public static boolean isJpegLossy(int mode)
  {
    // 57 and 58 fall in the gap between the two ranges, and 65, 66 and 70 lie above the second;
    // those are exactly the isJpegLossless modes.
    return (mode >= 50 && mode <= 56) || (mode >= 59 && mode <= 64);
  }

  public static boolean isJpegLossless(int mode)
  {
    return mode == 57 || mode == 58 || mode == 65 || mode == 66 || mode == 70;
  }

  public static boolean isJpegLs(int mode)
  {
    return mode == 80 || mode == 81;
  }

  public static boolean isJpeg2000(int mode)
  {
    return mode >= 90 && mode <= 93;
  }

  public static boolean isRle(int mode)
  {
    return mode == RLE;
  }

  public static boolean isMpeg(int mode)
  {
    return mode >= 100 && mode <= 103;
  }

  public static boolean isVideo(int mode)
  {
    return isMpeg(mode);
  }

  /** Pixel data held in fragments (any compressed syntax). */
  public static boolean isEncapsulated(int mode)
  {
    // True for every mode getCompressionType does not map to 0, so 171 is not encapsulated while
    // 94 is.
    return getCompressionType(mode) != COMPRESSION_NONE;
  }

  public static boolean isCompressed(int mode)
  {
    return isEncapsulated(mode);
  }

  public static boolean isUncompressed(int mode)
  {
    return !isEncapsulated(mode);
  }

  /** Syntaxes whose compression loses information. */
  public static boolean isLossy(int mode)
  {
    // Example: 81 is lossy while 80 is not; 91 and 93 are, 90 and 92 are not; 57 is not.
    return isJpegLossy(mode) || mode == 81 || mode == 91 || mode == 93 || isMpeg(mode);
  }

  /** Only video syntaxes carry the movement of a multi-frame object themselves. */
  public static boolean supportsMovement(int mode)
  {
    return isVideo(mode);
  }

  /**
   * True when rows, columns and the pixel layout can't be taken from the data set: for an
   * unknown syntax and for video, whose frames come from the stream.
   */
  public static boolean hasUndefinedLayout(int mode)
  {
    // A mode missing from the uids map, such as 3 or 65535, or a video mode 100 to 103 gives true.
    return !uids.containsKey(Integer.valueOf(mode)) || isVideo(mode);
  }

  // ------------------------------------------------------------------ the same by UID

  public static boolean isLittleEndian(String uid)
  {
    // The String overloads add nothing beyond toMode: an unknown UID becomes 65535, so
    // isLittleEndian, isExplicitVr and isUncompressed return true and isCompressed returns false
    // for it.
    return isLittleEndian(toMode(uid));
  }

  public static boolean isExplicitVr(String uid)
  {
    return isExplicitVr(toMode(uid));
  }

  public static int getCompressionType(String uid)
  {
    return getCompressionType(toMode(uid));
  }

  public static boolean isJpeg(String uid)
  {
    return isJpeg(toMode(uid));
  }

  public static boolean isJpegBaseline(String uid)
  {
    return isJpegBaseline(toMode(uid));
  }

  public static boolean isJpegExtended(String uid)
  {
    return isJpegExtended(toMode(uid));
  }

  public static boolean isJpegLossy(String uid)
  {
    return isJpegLossy(toMode(uid));
  }

  public static boolean isJpegLossless(String uid)
  {
    return isJpegLossless(toMode(uid));
  }

  public static boolean isJpegLs(String uid)
  {
    return isJpegLs(toMode(uid));
  }

  public static boolean isJpeg2000(String uid)
  {
    return isJpeg2000(toMode(uid));
  }

  public static boolean isRle(String uid)
  {
    return isRle(toMode(uid));
  }

  public static boolean isMpeg(String uid)
  {
    return isMpeg(toMode(uid));
  }

  public static boolean isVideo(String uid)
  {
    return isVideo(toMode(uid));
  }

  public static boolean isEncapsulated(String uid)
  {
    return isEncapsulated(toMode(uid));
  }

  public static boolean isCompressed(String uid)
  {
    return isCompressed(toMode(uid));
  }

  public static boolean isUncompressed(String uid)
  {
    return isUncompressed(toMode(uid));
  }

  public static boolean isLossy(String uid)
  {
    return isLossy(toMode(uid));
  }
}
