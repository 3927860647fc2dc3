/*
 * Holds the program-wide toolkit settings in one lazily created instance that callers reach
 * through getInstance or get. Each value is a plain field whose default is set when the instance
 * is built, and setters store values as given, without checks. Many getters are aliases over the
 * same field, so one setter changes every alias at once. Folder lookups fall back from the storage
 * folder to the temp folder, SOP class acceptance is kept as a set of exclusions, and each
 * pre-decode flag is read back through inverted defer and use answers.
 */
package elrono;

import java.util.HashSet;
import java.util.Set;

import elrono.model.SplitSettings;

/**
 * The toolkit's settings, one instance for the program: the local application entity (AE title,
 * implementation class UID and version name, UID root), the folders, the transfer syntaxes that
 * are accepted, association limits, series split settings and the decoding options.
 * The viewer fills them in at start from its own settings and start arguments.
 */
public class AppSettings
{
  /**
   * Null until the first getInstance call creates the single shared object.
   */
  private static AppSettings instance;

  // Application entity
  private String aeTitle = "VIEWER";
  /**
   * Read by getUidRoot, getUidPrefix and getSrTemplatePrefix alike, so setUidRoot changes the root
   * of every UID those callers build.
   */
  private String uidRoot = "2.25";
  /**
   * Returned by getImplementationClassUid, getImplementationUid and getInstanceCreatorUid, so one
   * setter changes all three.
   */
  private String implementationClassUid = "2.25.1";
  /**
   * Also returned as getImplementationVersion and getApplicationId.
   */
  private String implementationVersionName = "ELRONO";
  /**
   * The class has a getter but no setter for this value, so it keeps its default for the life of
   * the instance.
   */
  private String applicationContextName = "1.2.840.10008.3.1.1.1";
  private int maxAssociations = 10;
  /**
   * Milliseconds, so the default of 30000 is 30 seconds.
   */
  private long artimTimeout = 30000L;

  // Folders
  private String storageDirectory = null;
  /**
   * Read at each getStorageDirectory call while no storage folder is set, so moving the temp
   * folder also moves storage in that case.
   */
  private String tempDirectory = System.getProperty("java.io.tmpdir");
  private String userDirectory = System.getProperty("user.home");

  // Matching, naming and ordering
  private int patientsMatchingPolicy = 0;
  /**
   * These three modes default to 0 and are stored as given; their meaning lies with the code that
   * reads them.
   */
  private int fileNamingMode = 0;
  private int stackingMode = 0;
  private int orderingMode = 0;
  private boolean defaultSyntaxForUnSequences = false;
  private boolean cp246Enabled = false;

  // Accepted transfer syntaxes and SOP classes
  private boolean implicitVrLittleEndianEnabled = true;
  /**
   * Every transfer syntax listed here is accepted by default except JPIP.
   */
  private boolean explicitVrLittleEndianEnabled = true;
  private boolean explicitVrBigEndianEnabled = true;
  private boolean jpegLossyEnabled = true;
  private boolean jpegLosslessEnabled = true;
  private boolean jpegLsEnabled = true;
  private boolean jpeg2000Enabled = true;
  private boolean jpipEnabled = false;
  private boolean mpeg2MainEnabled = true;
  private boolean mpeg2HighEnabled = true;
  private boolean mpeg4AvcEnabled = true;
  private boolean mpeg4BdEnabled = true;
  private boolean rleEnabled = true;
  /**
   * Keeps only the SOP classes turned off, so any UID never passed to setSopClassEnabled counts as
   * enabled; the set is final and changed in place.
   */
  private final Set<String> disabledSopClasses = new HashSet<String>();

  // Decoding: a syntax that is pre-decoded is decoded while loading, otherwise on first display
  private boolean preDecodeJpeg = false;
  /**
   * All pre-decode flags start false, so every defer method, and every use method built on it,
   * answers true until a flag is set.
   */
  private boolean preDecodeJpegLossless = false;
  private boolean preDecodeJpegLs = false;
  private boolean preDecodeJpeg2000 = false;
  private boolean preDecodeDeflate = false;
  private boolean preDecodeRle = false;
  /**
   * Caching of decoded frames is off for every syntax by default.
   */
  private boolean cacheDecodedJpeg = false;
  private boolean cacheDecodedJpegLossless = false;
  private boolean cacheDecodedJpegLs = false;
  private boolean cacheDecodedJpeg2000 = false;
  private boolean cacheDecodedDeflate = false;
  private boolean cacheDecodedRle = false;
  /**
   * Sized once when the instance is built, e.g. 8 on a machine with 8 available processors; later
   * processor changes are not followed.
   */
  private int decoderThreads = Runtime.getRuntime().availableProcessors();

  /**
   * One final object shared by all three split-settings getters, so a change made through any of
   * them shows through the others.
   */
  private final SplitSettings splitSettings = new SplitSettings();

  /**
   * Synchronized so that concurrent first calls cannot create two instances; every later call
   * returns the same object.
   */
  public static synchronized AppSettings getInstance()
  {
    if (instance == null)
      instance = new AppSettings();
    return instance;
  }

  /**
   * Shorter alias that goes through the same synchronized creation.
   */
  public static AppSettings get()
  {
    return getInstance();
  }

  // ------------------------------------------------------------------ application entity

  public String getAeTitle()
  {
    return aeTitle;
  }

  public void setAeTitle(String aeTitle)
  {
    this.aeTitle = aeTitle;
  }

  /**
   * Same field as getAeTitle; setAeTitle changes both.
   */
  public String getLocalAeTitle()
  {
    return aeTitle;
  }

  public String getUidRoot()
  {
    return uidRoot;
  }

  public void setUidRoot(String uidRoot)
  {
    this.uidRoot = uidRoot;
  }

  /** The root under which this program makes its UIDs. */
  public String getUidPrefix()
  {
    return uidRoot;
  }

  /** Templates of structured reports get UIDs under the program's root. */
  public String getSrTemplatePrefix()
  {
    return uidRoot;
  }

  public String getImplementationClassUid()
  {
    return implementationClassUid;
  }

  public void setImplementationClassUid(String uid)
  {
    this.implementationClassUid = uid;
  }

  public String getImplementationUid()
  {
    return implementationClassUid;
  }

  /** Instance Creator UID of the objects this program makes. */
  public String getInstanceCreatorUid()
  {
    return implementationClassUid;
  }

  public String getImplementationVersionName()
  {
    return implementationVersionName;
  }

  public void setImplementationVersionName(String name)
  {
    this.implementationVersionName = name;
  }

  public String getImplementationVersion()
  {
    return implementationVersionName;
  }

  /** The name this program writes as the creator of its objects. */
  public String getApplicationId()
  {
    return implementationVersionName;
  }

  public String getApplicationContextName()
  {
    return applicationContextName;
  }

  public int getMaxAssociations()
  {
    return maxAssociations;
  }

  public void setMaxAssociations(int maxAssociations)
  {
    this.maxAssociations = maxAssociations;
  }

  /** Milliseconds the association timers wait. */
  public long getArtimTimeout()
  {
    return artimTimeout;
  }

  public void setArtimTimeout(long artimTimeout)
  {
    this.artimTimeout = artimTimeout;
  }

  // ------------------------------------------------------------------ folders

  public void setStorageDirectory(String dir)
  {
    this.storageDirectory = dir;
  }

  public String getStorageDirectory()
  {
    // An unset (null) storage folder answers with the temp folder, e.g. the java.io.tmpdir value
    // until setStorageDirectory is called with a non-null path.
    return storageDirectory != null ? storageDirectory : tempDirectory;
  }

  /** Files the toolkit writes out go to the storage folder. */
  public String getOutputDir()
  {
    // Both output getters follow the same fallback as getStorageDirectory.
    return getStorageDirectory();
  }

  public String getOutputDirectory()
  {
    return getStorageDirectory();
  }

  public String getTempDirectory()
  {
    return tempDirectory;
  }

  public void setTempDirectory(String dir)
  {
    this.tempDirectory = dir;
  }

  public String getUserDirectory()
  {
    return userDirectory;
  }

  public void setUserDirectory(String dir)
  {
    this.userDirectory = dir;
  }

  // ------------------------------------------------------------------ matching, naming, ordering

  /** How a patient is matched to another (0 default, 1 to 6 the stricter policies). */
  public int getPatientMatchMode()
  {
    return patientsMatchingPolicy;
  }

  /**
   * Alias of getPatientMatchMode; both read the value stored by setPatientsMatchingPolicy.
   */
  public int getMatchLevel()
  {
    return patientsMatchingPolicy;
  }

  public void setPatientsMatchingPolicy(int policy)
  {
    this.patientsMatchingPolicy = policy;
  }

  public int getFileNamingMode()
  {
    return fileNamingMode;
  }

  public void setFileNamingMode(int mode)
  {
    this.fileNamingMode = mode;
  }

  public int getStackingMode()
  {
    return stackingMode;
  }

  public void setStackingMode(int mode)
  {
    this.stackingMode = mode;
  }

  public int getOrderingMode()
  {
    return orderingMode;
  }

  public void setOrderingMode(int mode)
  {
    this.orderingMode = mode;
  }

  public boolean useDefaultSyntaxForUnSequences()
  {
    return defaultSyntaxForUnSequences;
  }

  public void setUseDefaultSyntaxForUnSequences(boolean value)
  {
    this.defaultSyntaxForUnSequences = value;
  }

  public boolean isCp246Enabled()
  {
    return cp246Enabled;
  }

  public void setCp246Enabled(boolean enabled)
  {
    this.cp246Enabled = enabled;
  }

  // ------------------------------------------------------------------ series split settings

  public SplitSettings getSplitSettings()
  {
    // All three getters return this same instance, never a copy.
    return splitSettings;
  }

  public SplitSettings getSeriesSplitSettings()
  {
    return splitSettings;
  }

  public SplitSettings getViewSettings()
  {
    return splitSettings;
  }

  // ------------------------------------------------------------------ accepted syntaxes

  public boolean isSopClassEnabled(String sopClassUid)
  {
    // Acceptance is the absence of the UID from the exclusion set, so an unknown UID is enabled.
    return !disabledSopClasses.contains(sopClassUid);
  }

  public void setSopClassEnabled(String sopClassUid, boolean enabled)
  {
    // Set semantics make repeated calls harmless: disabling twice stores the UID once, and
    // enabling a UID that was never disabled changes nothing.
    if (enabled)
      disabledSopClasses.remove(sopClassUid);
    else
      disabledSopClasses.add(sopClassUid);
  }

  public boolean isImplicitVrLittleEndianEnabled()
  {
    return implicitVrLittleEndianEnabled;
  }

  public void setImplicitVrLittleEndianEnabled(boolean value)
  {
    implicitVrLittleEndianEnabled = value;
  }

  public boolean isExplicitVrLittleEndianEnabled()
  {
    return explicitVrLittleEndianEnabled;
  }

  public void setExplicitVrLittleEndianEnabled(boolean value)
  {
    explicitVrLittleEndianEnabled = value;
  }

  public boolean isExplicitVrBigEndianEnabled()
  {
    return explicitVrBigEndianEnabled;
  }

  public void setExplicitVrBigEndianEnabled(boolean value)
  {
    explicitVrBigEndianEnabled = value;
  }

  public boolean isJpegLossyEnabled()
  {
    return jpegLossyEnabled;
  }

  public void setJpegLossyEnabled(boolean value)
  {
    jpegLossyEnabled = value;
  }

  public boolean isJpegLosslessEnabled()
  {
    return jpegLosslessEnabled;
  }

  public void setJpegLosslessEnabled(boolean value)
  {
    jpegLosslessEnabled = value;
  }

  public boolean isJpegLsEnabled()
  {
    return jpegLsEnabled;
  }

  public void setJpegLsEnabled(boolean value)
  {
    jpegLsEnabled = value;
  }

  public boolean isJpeg2000Enabled()
  {
    return jpeg2000Enabled;
  }

  public void setJpeg2000Enabled(boolean value)
  {
    jpeg2000Enabled = value;
  }

  public boolean isJpipEnabled()
  {
    return jpipEnabled;
  }

  public void setJpipEnabled(boolean value)
  {
    jpipEnabled = value;
  }

  public boolean isMpeg2MainEnabled()
  {
    return mpeg2MainEnabled;
  }

  public void setMpeg2MainEnabled(boolean value)
  {
    mpeg2MainEnabled = value;
  }

  public boolean isMpeg2HighEnabled()
  {
    return mpeg2HighEnabled;
  }

  public void setMpeg2HighEnabled(boolean value)
  {
    mpeg2HighEnabled = value;
  }

  public boolean isMpeg4AvcEnabled()
  {
    return mpeg4AvcEnabled;
  }

  public void setMpeg4AvcEnabled(boolean value)
  {
    mpeg4AvcEnabled = value;
  }

  public boolean isMpeg4BdEnabled()
  {
    return mpeg4BdEnabled;
  }

  public void setMpeg4BdEnabled(boolean value)
  {
    mpeg4BdEnabled = value;
  }

  public boolean isRleEnabled()
  {
    return rleEnabled;
  }

  public void setRleEnabled(boolean value)
  {
    rleEnabled = value;
  }

  // ------------------------------------------------------------------ decoding

  public void setPreDecodeJpeg(boolean value)
  {
    preDecodeJpeg = value;
  }

  public void setPreDecodeJpegLossless(boolean value)
  {
    preDecodeJpegLossless = value;
  }

  public void setPreDecodeJpegLs(boolean value)
  {
    preDecodeJpegLs = value;
  }

  public void setPreDecodeJpeg2000(boolean value)
  {
    preDecodeJpeg2000 = value;
  }

  public void setPreDecodeDeflate(boolean value)
  {
    preDecodeDeflate = value;
  }

  public void setPreDecodeRle(boolean value)
  {
    preDecodeRle = value;
  }

  public void setCacheDecodedJpeg(boolean value)
  {
    cacheDecodedJpeg = value;
  }

  public void setCacheDecodedJpegLossless(boolean value)
  {
    cacheDecodedJpegLossless = value;
  }

  public void setCacheDecodedJpegLs(boolean value)
  {
    cacheDecodedJpegLs = value;
  }

  public void setCacheDecodedJpeg2000(boolean value)
  {
    cacheDecodedJpeg2000 = value;
  }

  public void setCacheDecodedDeflate(boolean value)
  {
    cacheDecodedDeflate = value;
  }

  public void setCacheDecodedRle(boolean value)
  {
    cacheDecodedRle = value;
  }

  public int getDecoderThreads()
  {
    return decoderThreads;
  }

  public void setDecoderThreads(int count)
  {
    decoderThreads = count;
  }

  /** Whether decoded frames of these syntaxes are kept for reuse. */
  public boolean isCacheJpeg()
  {
    return cacheDecodedJpeg;
  }

  /**
   * JPEG baseline and extended share the single cacheDecodedJpeg flag with isCacheJpeg, so
   * setCacheDecodedJpeg switches all three together.
   */
  public boolean isCacheJpegBaseline()
  {
    return cacheDecodedJpeg;
  }

  public boolean isCacheJpegExtended()
  {
    return cacheDecodedJpeg;
  }

  public boolean isCacheJpegLossless()
  {
    return cacheDecodedJpegLossless;
  }

  public boolean isCacheJpegLs()
  {
    return cacheDecodedJpegLs;
  }

  public boolean isCacheJpeg2000()
  {
    return cacheDecodedJpeg2000;
  }

  public boolean isCacheDeflate()
  {
    return cacheDecodedDeflate;
  }

  public boolean isCacheRle()
  {
    return cacheDecodedRle;
  }

  /** Whether decoding of these syntaxes waits until a frame is shown (not pre-decoded). */
  public boolean deferJpeg()
  {
    // Inverts the pre-decode flag, e.g. setPreDecodeJpeg(true) makes deferJpeg, deferJpegBaseline
    // and deferJpegExtended answer false.
    return !preDecodeJpeg;
  }

  public boolean deferJpegBaseline()
  {
    return !preDecodeJpeg;
  }

  public boolean deferJpegExtended()
  {
    return !preDecodeJpeg;
  }

  public boolean deferJpegLossless()
  {
    return !preDecodeJpegLossless;
  }

  public boolean deferJpegLs()
  {
    return !preDecodeJpegLs;
  }

  public boolean deferJpeg2000()
  {
    return !preDecodeJpeg2000;
  }

  public boolean deferDeflate()
  {
    return !preDecodeDeflate;
  }

  public boolean deferRle()
  {
    return !preDecodeRle;
  }

  /** Whether the pixel data of these syntaxes is read frame by frame as it is needed. */
  public boolean useJpeg()
  {
    // Each use method answers the same as its defer counterpart, so pre-decoding a syntax also
    // turns off frame-by-frame reading for it.
    return deferJpeg();
  }

  public boolean useJpegBaseline()
  {
    return deferJpegBaseline();
  }

  public boolean useJpegExtended()
  {
    return deferJpegExtended();
  }

  public boolean useJpegLossless()
  {
    return deferJpegLossless();
  }

  public boolean useJpeg2000()
  {
    return deferJpeg2000();
  }

  public boolean useRle()
  {
    return deferRle();
  }

  /** Video is always read as it is played. */
  public boolean useMpeg()
  {
    // Fixed at true; no flag in this class changes it.
    return true;
  }
}
