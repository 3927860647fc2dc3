/*
 * Exports DICOM data as one job: a caller configures it through setters, then starts it with
 * startExport or runs it directly, and run() resets the per-run counters and picks a path by
 * format. The DCM path makes two passes over the queued data sets. The first counts, downloads
 * into the cache and anonymizes; the second writes presentation states, key-object documents and
 * the objects themselves. A shared deque is then drained by up to five uploader threads. The image
 * and AVI paths render each source, or take pre-rendered screenshots, write them with Image I/O
 * through JAI, and post them as multipart uploads carrying the DICOM identifiers. All paths share
 * exportedCount for file numbering, the sticky succeeded flag, the running loop guard, and one
 * activeConnection swapped under connectionLock.
 */
package imageviewer.export;

import com.github.jaiimageio.jpeg2000.J2KImageWriteParam;

import imageviewer.DemoLicense;
import imageviewer.display.ImagePanel;
import imageviewer.dropbox.DropboxClient;
import imageviewer.dropbox.ShareSettings;
import imageviewer.render.LoggerHolder;
import imageviewer.settings.UserSettings;
import imageviewer.hanging.AnonymizationSettings;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingDeque;

import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.FileImageOutputStream;
import javax.media.jai.JAI;

import elrono.DataSetLoader;
import elrono.dataset.DataSet;
import elrono.dataset.DataSetList;
import elrono.dicom.UidValue;
import elrono.exception.LoadException;
import elrono.exception.ValidationException;
import elrono.fileio.FileAcceptor;
import elrono.fileio.FileUtil;
import elrono.model.DicomImage;
import elrono.model.ImageWithOverlay;
import elrono.model.Series;
import elrono.model.Study;
import elrono.cadmarker.HangingProtocolFrame;
import elrono.net.DefaultTransformer;
import elrono.net.Connection;
import elrono.net.Strings;
import elrono.net.UrlParams;
import elrono.model2.ImageReference;
import elrono.model2.PresentationState2;
import elrono.model2.ReferencedSeries;
import elrono.dicom2.ExportContext;
import elrono.report.KeyObjectDocument;
import elrono.resources.ServiceLocator;
import elrono.progress.AuthCallback;
import elrono.progress.ProgressListener;
import elrono.util.NumberFormatter;
import elrono.util.StringReplacer;
import elrono.util.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Runs one export on its own thread. It exports DICOM objects, settings and key images (format
 * "DCM"), or rendered JPEG, PNG, J2K or AVI files, to disk, to the server or to the shared-study
 * queue. Counters and flags are reset in run(), so one instance can run again. Progress and stage
 * names reach listeners through the notify methods.
 */
public class FileExporter implements Runnable, AuthCallback {

  /**
   * Base name for saved files. Each export method strips its own matching extension, then adds an
   * underscore, the four-digit item number and its own suffix.
   */
  private String filePath = "";
  /**
   * One string serves two purposes: run() picks the export path with it, and the image methods
   * pass it on to select the writer.
   */
  private String format = "JPEG";
  /**
   * When set, every upload names its file part with the deflate key and sends Content-Encoding
   * deflate; otherwise the encoding header is sent empty.
   */
  private boolean compressed = false;

  /**
   * Destinations are independent flags, so one item can be saved, uploaded and, in the DCM path,
   * queued for sharing in the same run. shareStudies is read only by the DCM path.
   */
  private boolean saveToFiles = false;
  private boolean sendToServer = false;
  private boolean shareStudies = false;

  /**
   * Counts the items exported in this run. It also numbers the output files (count + 1, padded to
   * four digits), so an item that is not counted shifts the numbers that follow.
   */
  private int exportedCount = 0;
  /**
   * Frames written across all AVI sequences of the run; it drives the AVI progress values.
   */
  private int seriesFrame = 0;

  /**
   * Sum of the sizes of saved files, uploads the server accepted and files queued for sharing;
   * reset at the start of run().
   */
  private long bytesWritten = 0L;

  /**
   * Read only in the J2K branch of writeImageFile.
   */
  private boolean lossless = false;

  private int quality = 75;
  /**
   * Quality in 0..1 for the image writers. A value of 1.0 gives J2K the full bit rate.
   */
  private float compressionQuality = 0.5F;
  /**
   * Passed unchanged to the AVI writer of every sequence.
   */
  private int frameRate = 1;
  /**
   * When set, image and AVI frames are rendered from this rectangle, and processSettings saves it
   * as each image's displayed area.
   */
  private Rectangle region = null;

  /**
   * Set only by the counting pass of exportAllFiles. IsLastOfOp is sent as true when exportedCount
   * equals totalCount - 1.
   */
  private int totalCount = 0;

  /**
   * anonymize turns anonymization on for every destination. anonymizer holds the options, and
   * exportAllFiles creates it with defaults when it is still null.
   */
  private boolean anonymize = false;
  private AnonymizationSettings anonymizer = null;

  /**
   * Select which kinds of object the DCM path exports: the DICOM objects, one presentation state
   * built from the current settings, and one key-object document per marked image.
   */
  private boolean uploadDicom = false;
  private boolean exportSettings = false;
  private boolean exportKeyImages = false;

  /**
   * Sticky result. It is cleared on failure or cancellation and combined with &=, so once false it
   * stays false until run() resets it.
   */
  boolean succeeded = true;
  /**
   * Loop guard for the export passes. It is cleared to skip the remaining items after a failure.
   */
  private boolean running = true;
  /**
   * Stays empty unless a share run with a secondary record tree completes; it then holds the
   * shared link to the tree file.
   */
  private String shareKey = "";
  /**
   * Sent as DestinationAETitle with every DICOM, settings and key-image upload.
   */
  private String destinationAeTitle = "";

  /**
   * Supplies the loaded studies in which processSettings and processKeyImages look up each data
   * set.
   */
  protected DataSetLoader parent = null;
  protected Thread thread = null;
  /**
   * Set by cancel() and checked after each item, so the item in progress completes first.
   */
  protected boolean cancelled = false;

  /**
   * Sent as ExportOpID with every upload and used in the shared folder name, so all objects of one
   * run are grouped under it.
   */
  protected String operationId = "";

  /**
   * Created in exportAllFiles when anonymize is set. Every anonymizing path below requires it to
   * be non-null.
   */
  protected Anonymizer seriesAnonymizer = null;
  /**
   * Record trees updated for each written object. Settings and key-image exports update both;
   * exportDataSet updates only secondaryAttachment, which the share step also writes out as XML.
   */
  protected ExportContext attachment;
  protected ExportContext secondaryAttachment;
  /**
   * A client set here is used as is; exportAllFiles creates one only when sharing is on and none
   * was set.
   */
  protected DropboxClient shareUploader = null;
  /**
   * Data sets queued for shared-study upload. They are filled during export and handed to the
   * uploader threads.
   */
  protected final LinkedBlockingDeque pendingDataSets = new LinkedBlockingDeque();
  protected final ArrayList exportQueue = new ArrayList();
  protected int progressCount = 0;
  protected final Object lock = new Object();
  /**
   * Five slots: at most five uploader threads run at once, and fewer when fewer data sets are
   * queued.
   */
  protected Thread[] uploaderThreads = new Thread[5];
  /**
   * Working directory for temporary files: rendered images, AVI files when only uploading, DICOM
   * files built for upload or sharing, anonymized copies, downloads and the tree XML.
   */
  protected String outputDirectory;
  /**
   * The token and the session id go into every upload request.
   */
  protected String authenticationToken;
  protected String cliSessionId;
  /**
   * DICOM objects, settings and key images post to dicomUploadUrl; rendered images and AVI files
   * post to nonDicomUploadUrl.
   */
  protected String dicomUploadUrl;
  protected String nonDicomUploadUrl;
  /**
   * 30 seconds unless set. It is applied to each upload connection after the request is sent.
   */
  protected int timeoutMillis = 30000;
  /**
   * Guards assignment and closing of activeConnection in the upload paths.
   */
  protected final Object connectionLock = new Object();
  /**
   * Holds the open transfer while one is running, and null otherwise. Each upload or download
   * opens it, reads the reply and closes it before returning normally.
   */
  protected Connection activeConnection = null;
  /**
   * Stage names double as error messages: failures append a localized message, and getCurrentStage
   * returns the latest one.
   */
  protected ArrayList stageNames = new ArrayList();
  /**
   * Per-run maps keyed by source series UID. exportAllFiles clears them, so UIDs and numbers are
   * not carried from one run to the next.
   */
  protected HashMap seriesTokens = new HashMap();
  protected HashMap settingsIds = new HashMap();
  protected HashMap settingsCounters = new HashMap();
  protected HashMap keyImageTokens = new HashMap();
  protected HashMap keyImageIds = new HashMap();
  protected HashMap keyImageCounters = new HashMap();
  /**
   * Objects for the DCM path. addDataSets appends to it and nothing here clears it, so its entries
   * remain for later runs of the same instance.
   */
  protected DataSetList dataSets = new DataSetList();
  /**
   * imageSources holds images rendered at export time, and seriesSources holds pre-rendered images
   * paired with their source. The image formats export one list or the other.
   */
  protected ArrayList imageSources = new ArrayList();
  protected ArrayList seriesSources = new ArrayList();
  /**
   * The stage in progress. Every progress event carries it, and the finally blocks close it with
   * notifyStage.
   */
  protected String stageName = "";
  /**
   * Asked before an existing file is replaced; null means replace without asking.
   */
  protected FileAcceptor overwriteConfirmer = null;
  protected int progressMax = 0;
  protected int progressValue = 0;
  protected final ArrayList progressListeners = new ArrayList();

  public FileExporter(String parDirectory) {
    outputDirectory = parDirectory;
  }

  /**
   * Holds a single confirmer, so a later call replaces the earlier one.
   */
  public void addExportListener(FileAcceptor parAcceptor) {
    overwriteConfirmer = parAcceptor;
  }

  /**
   * Synchronized on the list, because the notify methods read it from the export thread while
   * listeners may be added from other threads.
   */
  public void addProgressListener(ProgressListener parListener) {
    synchronized(progressListeners) {
      progressListeners.add(parListener);
    }
  }

  /**
   * Listeners are fetched one index at a time under the list's lock and called outside it, so a
   * listener may add listeners while being called. One added during the loop is called too. The
   * loop ends at the first index past the current size.
   */
  public void notifyProgressStart(int parMax, String parStage) {
    // Max and value are stored before any listener runs, and the value restarts at 0 for each new
    // stage.
    progressMax = parMax;
    progressValue = 0;
    boolean flag = true;
    for(int i1 = 0; flag; i1++) {
      ProgressListener progresslistener = null;
      synchronized(progressListeners) {
        if(i1 < progressListeners.size())
          progresslistener = (ProgressListener)progressListeners.get(i1);
        else
          flag = false;
      }
      if(progresslistener != null)
        progresslistener.progressStarted(this, parMax, parStage);
    }

  }

  /**
   * Uses the same one-index-at-a-time locking as notifyProgressStart. The value lies in 0..max set
   * there, in steps of 100 per item.
   */
  public void notifyProgress(int parValue, String parStage) {
    progressValue = parValue;
    boolean flag = true;
    for(int i1 = 0; flag; i1++) {
      ProgressListener progresslistener = null;
      synchronized(progressListeners) {
        if(i1 < progressListeners.size())
          progresslistener = (ProgressListener)progressListeners.get(i1);
        else
          flag = false;
      }
      if(progresslistener != null)
        progresslistener.progressChanged(this, parValue, parStage);
    }

  }

  /**
   * Reports the end of a stage through progressFinished. Callers use it in finally blocks, so
   * every started stage is closed even on failure.
   */
  public void notifyStage(String parStage) {
    boolean flag = true;
    for(int i1 = 0; flag; i1++) {
      ProgressListener progresslistener = null;
      synchronized(progressListeners) {
        if(i1 < progressListeners.size())
          progresslistener = (ProgressListener)progressListeners.get(i1);
        else
          flag = false;
      }
      if(progresslistener != null)
        progresslistener.progressFinished(this, parStage);
    }

  }

  /**
   * Appends to the queued list, so successive calls add up until the run.
   */
  public void addDataSets(DataSetList parDataSets) {
    dataSets.addAllFrom(parDataSets);
  }

  public void addImageSource(DicomImage parImage) {
    imageSources.add(parImage);
  }

  /**
   * Screenshots go to seriesSources, which the image formats use only when imageSources is empty.
   */
  public void addScreenshot(ImageWithOverlay parImage) {
    seriesSources.add(parImage);
  }

  protected void clearStages() {
    stageNames.clear();
  }

  protected void addStage(String parStageName) {
    stageNames.add(parStageName);
  }

  /**
   * The latest stage name, or "" when none has been added.
   */
  public String getCurrentStage() {
    String s = "";
    if(!stageNames.isEmpty())
      s = (String)stageNames.get(stageNames.size() - 1);
    return s;
  }

  public int getStageCount() {
    return stageNames.size();
  }

  public int getExportedCount() {
    return exportedCount;
  }

  public long getBytesWritten() {
    return bytesWritten;
  }

  public String getShareKey() {
    return shareKey;
  }

  public ExportContext getSecondaryAttachment() {
    return secondaryAttachment;
  }

  public String getOperationId() {
    return operationId;
  }

  /**
   * Sets the record tree that only settings and key-image exports update.
   */
  public void setCache(ExportContext parContext) {
    attachment = parContext;
  }

  public void setSecondaryAttachment(ExportContext parContext) {
    secondaryAttachment = parContext;
  }

  public void setClient(DataSetLoader parParent) {
    parent = parParent;
  }

  public void setAuthenticationToken(String s) {
    authenticationToken = s;
  }

  public void setCliSessionId(String parSessionId) {
    cliSessionId = parSessionId;
  }

  public void setDicomUploadUrl(String parUrl) {
    dicomUploadUrl = parUrl;
  }

  public void setNonDicomUploadUrl(String parUrl) {
    nonDicomUploadUrl = parUrl;
  }

  public void setTransferTimeout(int parTimeoutMillis) {
    timeoutMillis = parTimeoutMillis;
  }

  public void setOperationId(String parId) {
    operationId = parId;
  }

  /**
   * Priority 5 is Thread.NORM_PRIORITY.
   */
  public Thread startExport() {
    // Each call creates and starts a new thread on this same instance and overwrites thread; run()
    // resets the per-run state when it starts.
    thread = new Thread(this, "FileExporter");
    thread.setPriority(5);
    thread.start();
    return thread;
  }

  public Thread getThread() {
    return thread;
  }

  public void setAnonymizer(AnonymizationSettings parAnonymizer) {
    anonymizer = parAnonymizer;
  }

  public void setCompressed(boolean parCompressed) {
    compressed = parCompressed;
  }

  public void setFilePath(String parFilePath) {
    filePath = parFilePath;
  }

  public void setFormat(String parFormat) {
    format = parFormat;
  }

  /**
   * Affects only J2K output, where it chooses between the lossless and lossy settings.
   */
  public void setLossless2(boolean parLossless) {
    lossless = parLossless;
  }

  public void setAnonymize(boolean parAnonymize) {
    anonymize = parAnonymize;
  }

  public void setQuality(int parQuality) {
    quality = parQuality;
  }

  /**
   * Used as the JPEG and PNG compression quality, to scale the lossy J2K rate, and for the AVI
   * writer of every sequence.
   */
  public void setCompressionQuality(float parCompression) {
    compressionQuality = parCompression;
  }

  public void setFrameRate(int parFrameRate) {
    frameRate = parFrameRate;
  }

  public void setRegion(Rectangle parRegion) {
    region = parRegion;
  }

  /**
   * Read only by the DCM path; the image and AVI formats ignore these flags.
   */
  public void setUploadOptions(boolean parDicom, boolean parSettings, boolean parKeyImages) {
    uploadDicom = parDicom;
    exportSettings = parSettings;
    exportKeyImages = parKeyImages;
  }

  /**
   * The image and AVI formats read only the first two flags.
   */
  public void setSaveOptions(boolean parToFiles, boolean parToServer, boolean parShareStudies) {
    saveToFiles = parToFiles;
    sendToServer = parToServer;
    shareStudies = parShareStudies;
  }

  public void setDestinationAeTitle(String parAeTitle) {
    destinationAeTitle = parAeTitle;
  }

  public void setCloudClient(DropboxClient parUploader) {
    shareUploader = parUploader;
  }

  public boolean isSucceeded() {
    return succeeded;
  }

  @Override
  public void run() {
    succeeded = true;
    running = true;
    // Records the running thread, so cancel() interrupts the right one even when run() is called
    // directly rather than through startExport().
    thread = Thread.currentThread();
    // Because cancelled is cleared here, a cancel() call only takes effect once the run has
    // started.
    cancelled = false;
    exportedCount = 0;
    seriesFrame = 0;
    bytesWritten = 0L;
    // Error messages from an earlier run are dropped, so getCurrentStage and getStageCount
    // describe this run only.
    clearStages();

    try {
      // A null or empty id gets a fresh one made of the serial key, a dash and a unique id.
      if(operationId == null || operationId.length() == 0) {
        String s = DemoLicense.getSerialKey();
        operationId = s + "-" + StringReplacer.uniqueId();
      }
      // The format match ignores case. An unknown format exports nothing and leaves succeeded
      // true.
      if(format.equalsIgnoreCase("DCM"))
        exportAllFiles();
      else
      if(format.equalsIgnoreCase("JPEG"))
        exportJpegFiles();
      else
      if(format.equalsIgnoreCase("PNG"))
        exportPngFiles();
      else
      if(format.equalsIgnoreCase("J2K"))
        exportJ2kFiles();
      else
      if(format.equalsIgnoreCase("AVI"))
        exportAviFiles();
    }
    catch(Exception e) {
      // Exceptions that escape an export are only printed. succeeded holds whatever the export
      // methods recorded.
      e.printStackTrace();
    }
    LoggerHolder.getInstance().getLogger().log("FileExporter.run().GC() - START");
    // Reached after every export, failed or not, because exceptions are caught above.
    System.gc();
    LoggerHolder.getInstance().getLogger().log("FileExporter.run().GC() - END");
  }

  /**
   * Renders the frame with the overlay text found for its data set, clipped to region, and passes
   * the image to parWriter.
   */
  public void writeAviFrame(DicomImage parImage, ch.randelshofer.media.avi.a parWriter)
    throws IOException {
    HangingProtocolFrame hangingprotocolframe = UserSettings.getInstance().getOverlayTexts().findOverlayText(parImage.getDataSet());
    java.awt.image.BufferedImage bufferedimage = parImage.renderToRectangle(ImagePanel.getSharedHelper(), hangingprotocolframe, region);
    parWriter.a(bufferedimage);
  }

  public void writeSeriesImage(String parFormat, DicomImage parImage, String parFileName, int parDpi, float parQuality)
    throws IOException {
    // The overlay frame is looked up again for every image, from that image's own data set.
    HangingProtocolFrame hangingprotocolframe = UserSettings.getInstance().getOverlayTexts().findOverlayText(parImage.getDataSet());
    java.awt.image.BufferedImage bufferedimage = parImage.renderToRectangle(ImagePanel.getSharedHelper(), hangingprotocolframe, region);
    writeImageFile(parFormat, bufferedimage, parFileName, parDpi, parQuality);
  }

  /**
   * Writes parImage as JPEG, JPEG-LOSSLESS, J2K or PNG. An existing file is replaced only when
   * overwriteConfirmer is null or accepts it; otherwise nothing is written and no error is raised.
   */
  public void writeImageFile(String parFormat, BufferedImage parImage, String parFileName, int parDpi, float parQuality)
    throws IOException {
    // obj is the writer, obj1 its write param and obj2 the image metadata; obj2 is filled only in
    // the JPEG and PNG branches.
    ImageWriter obj = null;
    ImageWriteParam obj1 = null;
    IIOMetadata obj2 = null;
    File file = new File(parFileName);
    // Bits per pixel, assuming 8 bits per band: 3 bands give 24, 1 band gives 8. It is the base
    // for the J2K encoding rate below.
    int i = 8 * parImage.getSampleModel().getNumBands();
    if(file.exists()) {
      if(overwriteConfirmer == null || overwriteConfirmer.accept(this, file)) {
        file.delete();
        file.createNewFile();
      } else {
        return;
      }
    }
    FileImageOutputStream stream = new FileImageOutputStream(file);
    // Mode 2 is ImageWriteParam.MODE_EXPLICIT. setCompressionType and setCompressionQuality only
    // work in that mode.
    if(parFormat.equalsIgnoreCase("JPEG-LOSSLESS")) {
      // Takes the first registered JPEG-LOSSLESS writer; when none is registered, next() throws
      // NoSuchElementException.
      Iterator iterator = ImageIO.getImageWritersByFormatName("JPEG-LOSSLESS");
      obj = (ImageWriter)iterator.next();
      obj1 = ((ImageWriter) (obj)).getDefaultWriteParam();
      ((ImageWriteParam) (obj1)).setCompressionMode(2);
      ((ImageWriteParam) (obj1)).setCompressionType("JPEG-LOSSLESS");
    } else
    if(parFormat.equalsIgnoreCase("JPEG")) {
      // Prefers the JDK's built-in JPEG writer, matched by class name in toString(), when several
      // are registered; otherwise it takes the first JPEG writer. With no writer at all, next()
      // throws NoSuchElementException.
      Iterator iterator1 = ImageIO.getImageWritersByFormatName("JPEG");
      do {
        if(!iterator1.hasNext())
          break;
        obj = (ImageWriter)iterator1.next();
        // The class name is matched inside toString(), which for a writer that does not override
        // it begins with the class name.
        if(((ImageWriter) (obj)).toString().indexOf("com.sun.imageio.plugins.jpeg.JPEGImageWriter") != -1)
          break;
        obj = null;
      } while(true);
      if(obj == null)
        obj = (ImageWriter)ImageIO.getImageWritersByFormatName("JPEG").next();
      obj1 = ((ImageWriter) (obj)).getDefaultWriteParam();
      ((ImageWriteParam) (obj1)).setCompressionMode(2);
      ((ImageWriteParam) (obj1)).setCompressionType("JPEG");
      ((ImageWriteParam) (obj1)).setCompressionQuality(parQuality);
      // JFIF density metadata carries the dpi into the file.
      obj2 = addJpegDensity(parImage, ((ImageWriter) (obj)), ((ImageWriteParam) (obj1)), parDpi);
    } else
    if(parFormat.equalsIgnoreCase("J2K")) {
      // Uses the same preference scheme for the J2K writer. The casts below need that writer's
      // param to be a J2KImageWriteParam.
      Iterator iterator2 = ImageIO.getImageWritersByFormatName("JPEG2000");
      do {
        if(!iterator2.hasNext())
          break;
        obj = (ImageWriter)iterator2.next();
        if(((ImageWriter) (obj)).toString().indexOf("com.sun.media.imageioimpl.plugins.jpeg2000.J2KImageWriter") != -1)
          break;
        obj = null;
      } while(true);
      if(obj == null)
        obj = (ImageWriter)ImageIO.getImageWritersByFormatName("JPEG2000").next();
      obj1 = ((ImageWriter) (obj)).getDefaultWriteParam();
      // Lossless output uses the reversible 5/3 wavelet. Lossy output uses the 9/7 filter with a
      // rate scaled by quality.
      if(lossless) {
        ((J2KImageWriteParam)obj1).setLossless(true);
        ((J2KImageWriteParam)obj1).setFilter("w5x3");
      } else {
        ((J2KImageWriteParam)obj1).setLossless(false);
        ((J2KImageWriteParam)obj1).setFilter("w9x7");
        // The rate is in bits per pixel. Quality 1 keeps the full depth; otherwise rate = bits ×
        // (0.01 + 0.2 × quality). For 24 bits at quality 0.5 that is 0.24 + 2.4 = 2.64 bits per
        // pixel; at quality 0 it is 0.24.
        if(parQuality == 1D) {
          ((J2KImageWriteParam)obj1).setEncodingRate(i);
        } else {
          ((J2KImageWriteParam)obj1).setEncodingRate(i * 0.01D + (double)i * parQuality * 0.2D);
        }
      }
    } else
    if(parFormat.equalsIgnoreCase("PNG")) {
      // Prefers the CLib PNG writer when present, else the first PNG writer.
      Iterator iterator3 = ImageIO.getImageWritersByFormatName("PNG");
      do {
        if(!iterator3.hasNext())
          break;
        obj = (ImageWriter)iterator3.next();
        if(((ImageWriter) (obj)).toString().indexOf("CLibPNGImageWriter") != -1)
          break;
        obj = null;
      } while(true);
      if(obj == null)
        obj = (ImageWriter)ImageIO.getImageWritersByFormatName("PNG").next();
      obj1 = ((ImageWriter) (obj)).getDefaultWriteParam();
      // Some PNG writers reject explicit compression settings. The throw is caught and the
      // writer's default is kept.
      try {
        ((ImageWriteParam) (obj1)).setCompressionMode(2);
        ((ImageWriteParam) (obj1)).setCompressionQuality(parQuality);
      }
      catch(Throwable throwable) {
        System.out.println("PNG encoder does not support setting of compression level. Using default.");
      }
      // PNG density goes into a pHYs chunk in pixels per meter.
      obj2 = addPngDensity(parImage, ((ImageWriter) (obj)), ((ImageWriteParam) (obj1)), parDpi);
    }
    // The ImageWrite operation takes its parameters by position: output, format, four flags (use
    // properties, transcode, verify output, allow pixel replacement), type specifier, stream
    // metadata, image metadata, thumbnails, listeners, locale, write param and writer. Adding or
    // dropping one slot shifts every later value into the wrong parameter.
    ParameterBlock parameterblock = new ParameterBlock();
    // The image is the operation's only source.
    parameterblock.addSource(parImage);
    parameterblock.add(stream);
    // A null format leaves the choice to the writer passed in the last slot.
    parameterblock.add(null);
    parameterblock.add(Boolean.FALSE);
    parameterblock.add(Boolean.FALSE);
    parameterblock.add(Boolean.FALSE);
    parameterblock.add(Boolean.FALSE);
    parameterblock.add(null);
    parameterblock.add(null);
    // Image metadata slot: the JPEG or PNG density tree, or null for the other formats.
    parameterblock.add(obj2);
    parameterblock.add(null);
    parameterblock.add(null);
    parameterblock.add(null);
    // The last two slots hand over the prepared write param and the chosen writer, so the
    // operation uses exactly these.
    parameterblock.add(obj1);
    parameterblock.add(obj);
    JAI.create("ImageWrite", parameterblock);
    // The stream is closed after the operation returns and before the writer is disposed.
    stream.close();
    // Removing the parameters drops the block's references to the stream, param, metadata and
    // writer.
    parameterblock.removeParameters();
    parameterblock = null;
    // Each call obtains its own writer, so it is disposed here and never reused.
    obj.dispose();
    obj = null;
  }

  /**
   * Renders parImage with its overlay frame, writes it to a uniquely named file in outputDirectory
   * and posts it with its DICOM identifiers as a multipart upload. Any failure, including a
   * rejected reply, is rethrown unchanged to the caller's loop.
   */
  public void sendSeriesImage(String parFormat, DicomImage parImage, int parDpi, float parQuality, boolean lastOfOp) {
    try {
      String s = "";
      String s1 = "";
      // Only JPEG, PNG and J2K get an extension and a MIME type; any other format leaves both
      // empty.
      if(parFormat.equalsIgnoreCase("JPEG")) {
        s = "jpg";
        s1 = "image/jpeg";
      } else
      if(parFormat.equalsIgnoreCase("PNG")) {
        s = "png";
        s1 = "image/png";
      } else
      if(parFormat.equalsIgnoreCase("J2K")) {
        s = "j2k";
        s1 = "image/jpeg2000";
      }
      // For a format other than JPEG, PNG or J2K, the name ends in a bare dot. The unique id keeps
      // successive images from overwriting each other's temporary file.
      String s2 = outputDirectory + "/ExpImage_" + StringReplacer.uniqueId() + "." + s;
      writeSeriesImage(parFormat, parImage, s2, parDpi, parQuality);
      DataSet dataset = parImage.getDataSet();
      Properties properties = new Properties();
      // Properties rejects null values with NullPointerException. The token, the session id and
      // every data set field used here must therefore be non-null, and their setters must run
      // before any upload.
      properties.setProperty("AuthenticationToken", authenticationToken);
      properties.setProperty("CliSessID", cliSessionId);
      properties.setProperty("ExportOpID", operationId);
      // The caller sets IsLastOfOp for the last source image of its list.
      properties.setProperty("IsLastOfOp", "" + lastOfOp);
      properties.setProperty("MimeType", s1);
      properties.setProperty("OperationName", "ExportImage");
      properties.setProperty("CallingAETitle", dataset.getCallingAeTitle());
      properties.setProperty("CalledAETitle", dataset.getCalledAeTitle());
      properties.setProperty("PatientID", dataset.getPatientId());
      properties.setProperty("IssuerOfPatientID", dataset.getIssuerOfPatientId());
      properties.setProperty("PatientName", dataset.getPatientName());
      properties.setProperty("PatientBirthdate", dataset.getPatientBirthDate());
      properties.setProperty("PatientSex", dataset.getPatientSex());
      properties.setProperty("StudyInstanceUID", dataset.getStudyInstanceUid());
      properties.setProperty("StudyID", dataset.getStudyId());
      properties.setProperty("StudyDate", dataset.getStudyDate());
      properties.setProperty("StudyTime", dataset.getStudyTime());
      properties.setProperty("StudyDescription", dataset.getStudyDescription());
      properties.setProperty("AccessionNumber", dataset.getAccessionNumber());
      properties.setProperty("ReferringPhysicianName", dataset.getReferringPhysicianName());
      properties.setProperty("InstitutionName", dataset.getInstitutionName());
      properties.setProperty("SeriesInstanceUID", dataset.getSeriesInstanceUid());
      properties.setProperty("SeriesNumber", dataset.getSeriesNumber());
      properties.setProperty("SeriesDescription", dataset.getSeriesDescription());
      properties.setProperty("Modality", dataset.getModality());
      properties.setProperty("BodyPartExamined", dataset.getBodyPartExamined());
      properties.setProperty("SOPInstanceUID", dataset.getSopInstanceUid());
      properties.setProperty("SOPClassUID", dataset.getSopClassUid());
      properties.setProperty("InstanceNumber", "" + dataset.getInstanceNumber());
      // The stack index is zero-based and the server gets a one-based frame number, so index 0 is
      // sent as "1".
      properties.setProperty("FrameNumber", "" + (parImage.getStackIndex() + 1));
      // The key name of the file part shows whether the part is deflated, and Content-Encoding
      // matches it.
      if(compressed) {
        properties.setProperty("Content-Encoding", "deflate");
        properties.setProperty("file.deflate.UploadedNonDICOMFile", s2);
      } else {
        properties.setProperty("Content-Encoding", "");
        properties.setProperty("file.UploadedNonDICOMFile", s2);
      }
      // Each upload opens a fresh connection, and activeConnection is null again once the reply
      // has been read and the connection closed.
      synchronized(connectionLock) {
        activeConnection = Strings.openUploadConnection(nonDicomUploadUrl);
      }
      Strings.sendMultipart(activeConnection, properties);
      synchronized(connectionLock) {
        // The timeout is set after the request is sent and before the reply is read.
        activeConnection.setTimeout(timeoutMillis);
      }
      // The whole reply is read into memory before the connection is closed.
      byte abyte0[] = Strings.readResponseBytes(activeConnection);
      synchronized(connectionLock) {
        activeConnection.close();
        activeConnection = null;
      }
      // Non-DICOM uploads answer with XML, which isStoreSuccessful checks.
      boolean flag = isStoreSuccessful(abyte0);
      if(!flag) {
        // The stage list carries the error text for the user, so it is added before the throw.
        addStage(ServiceLocator.getResources().getString("err.dlg.saveImageToServerNonDcmFormatErr.msg"));
        throw new Exception("Unable to export image to server in " + parFormat + " format");
      }
    }
    catch(Throwable throwable) {
      // Checked exceptions arrive at the caller unwrapped, although this method declares none.
      throw rethrow(throwable);
    }
  }

  /**
   * Posts an AVI file that is already written. Identifiers come from the first frame's data set.
   * SOP instance UID, instance number and frame number are sent as ranges from the first to the
   * last frame.
   */
  public void sendAviSeries(String fileName, DicomImage firstFrame, DicomImage lastFrame, boolean lastOfOp) {
    try {
      String s = "avi";
      String s1 = "video/avi";
      // Unlike sendSeriesImage, this request carries no IssuerOfPatientID and no InstitutionName.
      DataSet dataset = firstFrame.getDataSet();
      DataSet dataset1 = lastFrame.getDataSet();
      String s2 = dataset.getSopInstanceUid();
      String s3 = dataset1.getSopInstanceUid();
      // Instance numbers are compared as strings, so "7" and "07" count as different and give the
      // range "7-07".
      String s5 = dataset.getInstanceNumber();
      String s7 = dataset1.getInstanceNumber();
      // Stack indexes become one-based frame numbers: indexes 0 and 39 give "1" and "40".
      String s9 = "" + (firstFrame.getStackIndex() + 1);
      String s10 = "" + (lastFrame.getStackIndex() + 1);
      String s13 = "";
      String s14 = "";
      String s15 = "";
      // A range collapses when both ends match: frames 1 and 40 give "1-40", and a single frame
      // gives "1".
      if(!s2.equals(s3)) {
        s13 = s2 + "-" + s3;
      } else {
        s13 = s2;
      }
      if(!s5.equals(s7)) {
        s14 = s5 + "-" + s7;
      } else {
        s14 = s5;
      }
      if(!s9.equals(s10)) {
        s15 = s9 + "-" + s10;
      } else {
        s15 = s9;
      }
      Properties properties = new Properties();
      properties.setProperty("AuthenticationToken", authenticationToken);
      properties.setProperty("CliSessID", cliSessionId);
      properties.setProperty("ExportOpID", operationId);
      properties.setProperty("IsLastOfOp", "" + lastOfOp);
      properties.setProperty("MimeType", s1);
      properties.setProperty("OperationName", "ExportImage");
      properties.setProperty("CallingAETitle", dataset.getCallingAeTitle());
      properties.setProperty("CalledAETitle", dataset.getCalledAeTitle());
      properties.setProperty("PatientID", dataset.getPatientId());
      properties.setProperty("PatientName", dataset.getPatientName());
      properties.setProperty("PatientBirthdate", dataset.getPatientBirthDate());
      properties.setProperty("PatientSex", dataset.getPatientSex());
      properties.setProperty("StudyInstanceUID", dataset.getStudyInstanceUid());
      properties.setProperty("StudyID", dataset.getStudyId());
      properties.setProperty("StudyDate", dataset.getStudyDate());
      properties.setProperty("StudyTime", dataset.getStudyTime());
      properties.setProperty("StudyDescription", dataset.getStudyDescription());
      properties.setProperty("AccessionNumber", dataset.getAccessionNumber());
      properties.setProperty("ReferringPhysicianName", dataset.getReferringPhysicianName());
      properties.setProperty("SeriesInstanceUID", dataset.getSeriesInstanceUid());
      properties.setProperty("SeriesNumber", dataset.getSeriesNumber());
      properties.setProperty("SeriesDescription", dataset.getSeriesDescription());
      properties.setProperty("Modality", dataset.getModality());
      properties.setProperty("BodyPartExamined", dataset.getBodyPartExamined());
      properties.setProperty("SOPClassUID", dataset.getSopClassUid());
      properties.setProperty("SOPInstanceUID", s13);
      properties.setProperty("InstanceNumber", "" + s14);
      properties.setProperty("FrameNumber", s15);
      // fileName is the AVI that exportAviSequence has just finished writing, either the numbered
      // file or the temporary one.
      if(compressed) {
        properties.setProperty("Content-Encoding", "deflate");
        properties.setProperty("file.deflate.UploadedNonDICOMFile", fileName);
      } else {
        properties.setProperty("Content-Encoding", "");
        properties.setProperty("file.UploadedNonDICOMFile", fileName);
      }
      synchronized(connectionLock) {
        activeConnection = Strings.openUploadConnection(nonDicomUploadUrl);
      }
      Strings.sendMultipart(activeConnection, properties);
      synchronized(connectionLock) {
        activeConnection.setTimeout(timeoutMillis);
      }
      byte abyte0[] = Strings.readResponseBytes(activeConnection);
      synchronized(connectionLock) {
        activeConnection.close();
        activeConnection = null;
      }
      boolean flag = isStoreSuccessful(abyte0);
      if(!flag) {
        addStage(ServiceLocator.getResources().getString("err.dlg.saveImageToServerNonDcmFormatErr.msg"));
        throw new Exception("Unable to export image to server in AVI format");
      }
    }
    catch(Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  /**
   * Works like sendSeriesImage, but the image is already rendered. parDicom supplies the
   * identifiers and the frame number.
   */
  public void sendRenderedImage(String parFormat, BufferedImage parImage, DicomImage parDicom, int parDpi, float parQuality, boolean lastOfOp) {
    try {
      String s = "";
      String s1 = "";
      if(parFormat.equalsIgnoreCase("JPEG")) {
        s = "jpg";
        s1 = "image/jpeg";
      } else
      if(parFormat.equalsIgnoreCase("PNG")) {
        s = "png";
        s1 = "image/png";
      } else
      if(parFormat.equalsIgnoreCase("J2K")) {
        s = "j2k";
        s1 = "image/jpeg2000";
      }
      String s2 = outputDirectory + "/ExpImage_" + StringReplacer.uniqueId() + "." + s;
      // Nothing is rendered here: the image is written as given, and region is not applied.
      writeImageFile(parFormat, parImage, s2, parDpi, parQuality);
      // parDicom supplies only the identifiers and the stack index; its pixels are not read.
      DataSet dataset = parDicom.getDataSet();
      Properties properties = new Properties();
      // Like the AVI upload, this request sends no IssuerOfPatientID and no InstitutionName.
      properties.setProperty("AuthenticationToken", authenticationToken);
      properties.setProperty("CliSessID", cliSessionId);
      properties.setProperty("ExportOpID", operationId);
      properties.setProperty("IsLastOfOp", "" + lastOfOp);
      properties.setProperty("MimeType", s1);
      properties.setProperty("OperationName", "ExportImage");
      properties.setProperty("CallingAETitle", dataset.getCallingAeTitle());
      properties.setProperty("CalledAETitle", dataset.getCalledAeTitle());
      properties.setProperty("PatientID", dataset.getPatientId());
      properties.setProperty("PatientName", dataset.getPatientName());
      properties.setProperty("PatientBirthdate", dataset.getPatientBirthDate());
      properties.setProperty("PatientSex", dataset.getPatientSex());
      properties.setProperty("StudyInstanceUID", dataset.getStudyInstanceUid());
      properties.setProperty("StudyID", dataset.getStudyId());
      properties.setProperty("StudyDate", dataset.getStudyDate());
      properties.setProperty("StudyTime", dataset.getStudyTime());
      properties.setProperty("StudyDescription", dataset.getStudyDescription());
      properties.setProperty("AccessionNumber", dataset.getAccessionNumber());
      properties.setProperty("ReferringPhysicianName", dataset.getReferringPhysicianName());
      properties.setProperty("SeriesInstanceUID", dataset.getSeriesInstanceUid());
      properties.setProperty("SeriesNumber", dataset.getSeriesNumber());
      properties.setProperty("SeriesDescription", dataset.getSeriesDescription());
      properties.setProperty("Modality", dataset.getModality());
      properties.setProperty("BodyPartExamined", dataset.getBodyPartExamined());
      properties.setProperty("SOPInstanceUID", dataset.getSopInstanceUid());
      properties.setProperty("SOPClassUID", dataset.getSopClassUid());
      properties.setProperty("InstanceNumber", "" + dataset.getInstanceNumber());
      properties.setProperty("FrameNumber", "" + (parDicom.getStackIndex() + 1));
      if(compressed) {
        properties.setProperty("Content-Encoding", "deflate");
        properties.setProperty("file.deflate.UploadedNonDICOMFile", s2);
      } else {
        properties.setProperty("Content-Encoding", "");
        properties.setProperty("file.UploadedNonDICOMFile", s2);
      }
      synchronized(connectionLock) {
        activeConnection = Strings.openUploadConnection(nonDicomUploadUrl);
      }
      Strings.sendMultipart(activeConnection, properties);
      synchronized(connectionLock) {
        activeConnection.setTimeout(timeoutMillis);
      }
      byte abyte0[] = Strings.readResponseBytes(activeConnection);
      synchronized(connectionLock) {
        activeConnection.close();
        activeConnection = null;
      }
      boolean flag = isStoreSuccessful(abyte0);
      if(!flag) {
        addStage(ServiceLocator.getResources().getString("err.dlg.saveImageToServerNonDcmFormatErr.msg"));
        throw new Exception("Unable to export image to server in " + parFormat + " format");
      }
    }
    catch(Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  /**
   * True only when the reply parses as XML with exactly one StoreNonDICOMFileResponse element
   * whose ExportResult is SUCCESS, in any case. No element, several elements or unparseable bytes
   * give false.
   */
  private boolean isStoreSuccessful(byte receivedData[]) {
    boolean flag = false;
    try {
      ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(receivedData);
      // A reply that is not well-formed XML throws here and lands in the catch, which gives false.
      Document document = XmlUtil.getDocumentBuilder().parse(bytearrayinputstream);
      NodeList nodelist = document.getElementsByTagName("StoreNonDICOMFileResponse");
      if(nodelist.getLength() == 1) {
        String s;
        String s1;
        String s2;
        Node node = nodelist.item(0);
        // A missing ExportResult reads as the default "", which is not SUCCESS, so the result is
        // false.
        s = XmlUtil.getChildText(node, "ExportResult", "");
        s1 = "";
        s2 = "";
        if(s.equalsIgnoreCase("SUCCESS"))
          return true;
        s1 = XmlUtil.getChildText(node, "ErrorCode", "");
        s2 = XmlUtil.getChildText(node, "ErrorDetails", "");
        return false;
      }
    }
    catch(Throwable throwable) {
      throwable.printStackTrace();
      flag = false;
    }
    return flag;
  }

  /**
   * Returns the attribute node whose name equals parName exactly. Returns null when parNode is
   * null or has no such attribute.
   */
  static Node findAttribute(Node parNode, String parName) {
    if(parNode == null)
      return null;
    NamedNodeMap namednodemap = parNode.getAttributes();
    for(int i1 = 0; i1 < namednodemap.getLength(); i1++) {
      Node node = namednodemap.item(i1);
      // Names are compared exactly, including case and any namespace prefix.
      if(node.getNodeName().equals(parName))
        return node;
    }
    return null;
  }

  /**
   * Sets JFIF density in the writer's default metadata for this image type. Only the first
   * JPEGvariety node is examined. Without an app0JFIF child the defaults stay.
   */
  private IIOMetadata addJpegDensity(RenderedImage parImage, ImageWriter parWriter, ImageWriteParam parParam, int parDpi) {
    // The metadata is made for this image's color and sample model and for the chosen param, so
    // the tree matches what the writer will encode.
    ImageTypeSpecifier imagetypespecifier = new ImageTypeSpecifier(parImage.getColorModel(), parImage.getSampleModel());
    IIOMetadata iiometadata = parWriter.getDefaultImageMetadata(imagetypespecifier, parParam);
    // Native metadata format of the JDK JPEG writer; its tree holds the JFIF marker segment under
    // JPEGvariety.
    String s = "javax_imageio_jpeg_image_1.0";
    Node node = iiometadata.getAsTree(s);
    NodeList nodelist = node.getChildNodes();
    for(int i1 = 0; i1 < nodelist.getLength(); i1++) {
      Node node2 = nodelist.item(i1);
      if(!node2.getNodeName().equals("JPEGvariety"))
        continue;
      NodeList nodelist1 = node2.getChildNodes();
      for(int j1 = 0; j1 < nodelist1.getLength(); j1++) {
        Node node3 = nodelist1.item(j1);
        if(!node3.getNodeName().equals("app0JFIF"))
          continue;
        nodelist1.item(j1).getAttributes();
        Node node5 = findAttribute(nodelist1.item(j1), "resUnits");
        Node node6 = findAttribute(nodelist1.item(j1), "Xdensity");
        Node node7 = findAttribute(nodelist1.item(j1), "Ydensity");
        // resUnits 1 = dots per inch
        node5.setNodeValue("1");
        // X and Y get the same value, so pixels stay square: 300 dpi writes Xdensity 300 and
        // Ydensity 300.
        node6.setNodeValue(String.valueOf(parDpi));
        node7.setNodeValue(String.valueOf(parDpi));
      }

      break;
    }

    try {
      // Merges the edited tree back. An invalid tree is printed, and the metadata is returned
      // anyway.
      iiometadata.setFromTree(s, node);
    }
    catch(IIOInvalidTreeException iioinvalidtreeexception) {
      iioinvalidtreeexception.printStackTrace();
    }
    return iiometadata;
  }

  /**
   * Writes dpi as PNG pixel dimensions. It reuses an existing pHYs node or appends a new one, so
   * the metadata always carries a density.
   */
  private IIOMetadata addPngDensity(RenderedImage parImage, ImageWriter parWriter, ImageWriteParam parParam, int parDpi) {
    boolean flag = false;
    ImageTypeSpecifier imagetypespecifier = new ImageTypeSpecifier(parImage.getColorModel(), parImage.getSampleModel());
    IIOMetadata iiometadata = parWriter.getDefaultImageMetadata(imagetypespecifier, parParam);
    // Name of the standard native PNG metadata format; the pHYs chunk is a direct child of its
    // root.
    String s = "javax_imageio_png_1.0";
    Node node = iiometadata.getAsTree(s);
    NodeList nodelist = node.getChildNodes();
    for(int i1 = 0; i1 < nodelist.getLength(); i1++) {
      Node node2 = nodelist.item(i1);
      if(!node2.getNodeName().equals("pHYs"))
        continue;
      Node node4 = findAttribute(node2, "unitSpecifier");
      Node node5 = findAttribute(node2, "pixelsPerUnitXAxis");
      Node node6 = findAttribute(node2, "pixelsPerUnitYAxis");
      // flag records that an existing pHYs node was edited, so the branch below does not append a
      // second one.
      flag = true;
      // dots per inch to pixels per meter
      int j1 = (int)(parDpi * 39.37008F + 0.5F);
      node4.setNodeValue("meter");
      node5.setNodeValue(String.valueOf(j1));
      node6.setNodeValue(String.valueOf(j1));
      break;
    }

    if(!flag) {
      IIOMetadataNode iiometadatanode1 = new IIOMetadataNode("pHYs");
      // Same conversion, rounded by adding 0.5 and truncating: 72 dpi gives 2834.65 + 0.5,
      // truncated to 2835; 300 dpi gives 11811.
      int k1 = (int)(parDpi * 39.37008F + 0.5F);
      iiometadatanode1.setAttribute("unitSpecifier", "meter");
      iiometadatanode1.setAttribute("pixelsPerUnitXAxis", String.valueOf(k1));
      iiometadatanode1.setAttribute("pixelsPerUnitYAxis", String.valueOf(k1));
      // The new chunk is appended after the root's existing children.
      node.appendChild(iiometadatanode1);
    }
    try {
      iiometadata.setFromTree(s, node);
    }
    catch(IIOInvalidTreeException iioinvalidtreeexception) {
      iioinvalidtreeexception.printStackTrace();
    }
    return iiometadata;
  }

  /**
   * Writes one presentation state built from user settings to each enabled destination: a numbered
   * .pre file, a DICOM upload and the share queue. Returns false on an upload or share failure. A
   * declined overwrite skips the file and still returns true.
   */
  private boolean exportSettingsSeries(PresentationState2 parPreState)
    throws ValidationException {
    // The destinations run in order: file, then server, then share. A server failure returns
    // before the share step, so that item is never queued.
    if(saveToFiles) {
      String s = filePath;
      String s1 = s;
      String s2 = ".pre";
      // A .dcm, .pre or .ki suffix, in any case, is stripped before the number is added.
      // "study.DCM" with exportedCount 0 gives "study_0001.pre"; "study.txt" gives
      // "study.txt_0001.pre".
      if(s.toLowerCase().endsWith(".dcm"))
        s1 = s.substring(0, s.length() - 4);
      else
      if(s.toLowerCase().endsWith(".pre"))
        s1 = s.substring(0, s.length() - 4);
      else
      if(s.toLowerCase().endsWith(".ki"))
        s1 = s.substring(0, s.length() - 3);
      String s3 = s1 + "_" + NumberFormatter.zeroPad(exportedCount + 1, 4) + s2;
      // Each destination builds and anonymizes its own data set.
      DataSet dataset = parPreState.buildDataSet(1);
      if(anonymize)
        seriesAnonymizer.anonymize(dataset);
      File file = new File(s3);
      if(file.exists()) {
        // A null confirmer means overwriting without asking.
        if(overwriteConfirmer != null && overwriteConfirmer.accept(this, file) || overwriteConfirmer == null) {
          file.delete();
          file = null;
          // saveFile returns the bytes written, which are added to the total. The record trees are
          // updated only when the file was actually written.
          bytesWritten += dataset.saveFile(s3);
          if(attachment != null)
            dataset.buildRecordTree(attachment);
          if(secondaryAttachment != null)
            dataset.buildRecordTree(secondaryAttachment);
        }
      } else {
        bytesWritten += dataset.saveFile(s3);
        if(attachment != null)
          dataset.buildRecordTree(attachment);
        if(secondaryAttachment != null)
          dataset.buildRecordTree(secondaryAttachment);
      }
    }
    if(sendToServer)
      try {
        DataSet dataset1 = parPreState.buildDataSet(1);
        if(anonymize)
          seriesAnonymizer.anonymize(dataset1);
        // The upload sends a file, so the object is first saved to a uniquely named temporary .dcm
        // in outputDirectory.
        String s4 = outputDirectory + "/DcmFile_" + StringReplacer.uniqueId() + ".dcm";
        File file1 = new File(s4);
        dataset1.saveFile(s4);
        String s6 = "";
        // Referenced instances go out as one comma-separated list of SOP instance UIDs, such as
        // "1.2.3,1.2.4".
        Vector vector = parPreState.getReferencedSeries();
        for(int k1 = 0; k1 < vector.size(); k1++) {
          java.util.Vector vector2 = ((ReferencedSeries)vector.elementAt(k1)).getReferencedImages();
          for(int l1 = 0; l1 < vector2.size(); l1++) {
            ImageReference imagereference = (ImageReference)vector2.elementAt(l1);
            if(s6.length() > 0)
              s6 = s6 + ",";
            s6 = s6 + imagereference.getSopInstanceUid();
          }

        }

        boolean flag = false;
        // Marks the final object of the job. This depends on totalCount having been filled by the
        // counting pass.
        if(exportedCount == totalCount - 1)
          flag = true;
        Properties properties = new Properties();
        properties.setProperty("AuthenticationToken", authenticationToken);
        properties.setProperty("CliSessID", cliSessionId);
        properties.setProperty("ExportOpID", operationId);
        properties.setProperty("IsLastOfOp", "" + flag);
        properties.setProperty("DestinationAETitle", destinationAeTitle);
        properties.setProperty("CallingAETitle", dataset1.getCallingAeTitle());
        properties.setProperty("CalledAETitle", dataset1.getCalledAeTitle());
        properties.setProperty("PatientID", dataset1.getPatientId());
        properties.setProperty("IssuerOfPatientID", dataset1.getIssuerOfPatientId());
        properties.setProperty("PatientName", dataset1.getPatientName());
        properties.setProperty("PatientBirthdate", dataset1.getPatientBirthDate());
        properties.setProperty("PatientSex", dataset1.getPatientSex());
        properties.setProperty("StudyInstanceUID", dataset1.getStudyInstanceUid());
        properties.setProperty("StudyID", dataset1.getStudyId());
        properties.setProperty("StudyDate", dataset1.getStudyDate());
        properties.setProperty("StudyTime", dataset1.getStudyTime());
        properties.setProperty("StudyDescription", dataset1.getStudyDescription());
        properties.setProperty("AccessionNumber", dataset1.getAccessionNumber());
        properties.setProperty("ReferringPhysicianName", dataset1.getReferringPhysicianName());
        properties.setProperty("InstitutionName", dataset1.getInstitutionName());
        properties.setProperty("SeriesInstanceUID", dataset1.getSeriesInstanceUid());
        properties.setProperty("SeriesNumber", dataset1.getSeriesNumber());
        properties.setProperty("SeriesDescription", dataset1.getSeriesDescription());
        properties.setProperty("Modality", dataset1.getModality());
        properties.setProperty("BodyPartExamined", dataset1.getBodyPartExamined());
        properties.setProperty("SOPInstanceUID", dataset1.getSopInstanceUid());
        properties.setProperty("SOPClassUID", dataset1.getSopClassUid());
        properties.setProperty("InstanceNumber", "" + dataset1.getInstanceNumber());
        properties.setProperty("ReferencedSOPInstances", s6);
        // Fixed to false here, where exportDataSet asks the data set through hasPixelData.
        properties.setProperty("ContainsPixelData", "false");
        if(compressed) {
          properties.setProperty("Content-Encoding", "deflate");
          properties.setProperty("file.deflate.UploadedDICOMFile", file1.getAbsolutePath());
        } else {
          properties.setProperty("Content-Encoding", "");
          properties.setProperty("file.UploadedDICOMFile", file1.getAbsolutePath());
        }
        synchronized(connectionLock) {
          activeConnection = Strings.openUploadConnection(dicomUploadUrl);
        }
        Strings.sendMultipart(activeConnection, properties);
        synchronized(connectionLock) {
          activeConnection.setTimeout(timeoutMillis);
        }
        String s8 = Strings.readResponseString(activeConnection).trim();
        synchronized(connectionLock) {
          activeConnection.close();
          activeConnection = null;
        }
        // DICOM uploads answer with plain text. Only "SUCCESS", in any case and after trimming,
        // counts as success.
        if(!s8.equalsIgnoreCase("SUCCESS")) {
          addStage(ServiceLocator.getResources().getString("err.dlg.saveDcmFileToServerErr.msg"));
          return false;
        }
        // Bytes are counted only after the server accepts the file.
        bytesWritten += file1.length();
        // buildRecordTree runs again for the uploaded copy, so with saving also on it runs twice
        // for each object.
        if(attachment != null)
          dataset1.buildRecordTree(attachment);
        if(secondaryAttachment != null)
          dataset1.buildRecordTree(secondaryAttachment);
      }
      catch(Throwable throwable) {
        throwable.printStackTrace();
        try {
          // Errors from close are ignored; the connection may already be closed or null.
          activeConnection.close();
        }
        catch(Throwable throwable1) { }
        activeConnection = null;
        // The message is added after the trace is printed, so getCurrentStage then reports the
        // server error.
        addStage(ServiceLocator.getResources().getString("err.dlg.saveDcmFileToServerErr.msg"));
        return false;
      }
    if(shareStudies)
      try {
        DataSet dataset2 = parPreState.buildDataSet(1);
        if(anonymize)
          seriesAnonymizer.anonymize(dataset2);
        String s5 = outputDirectory + "/DcmFile_" + StringReplacer.uniqueId() + ".dcm";
        File file2 = new File(s5);
        dataset2.saveFile(s5);
        // Queued for the uploader threads started after the export pass. The size of the saved
        // file is counted now.
        pendingDataSets.addLast(dataset2);
        bytesWritten += file2.length();
      }
      catch(Throwable throwable2) {
        throwable2.printStackTrace();
        try {
          activeConnection.close();
        }
        catch(Throwable throwable3) { }
        activeConnection = null;
        addStage(ServiceLocator.getResources().getString("err.dlg.saveDcmFileToServerErr.msg"));
        return false;
      }
    // Also true when no destination flag is set.
    return true;
  }

  /**
   * Sends one key-object document to the same three destinations as exportSettingsSeries. Files
   * get the .ki suffix, and the upload carries no list of referenced instances.
   */
  private boolean exportKeyImageSeries(KeyObjectDocument parDocument)
    throws ValidationException {
    if(saveToFiles) {
      String s = filePath;
      String s1 = s;
      String s2 = ".ki";
      if(s.toLowerCase().endsWith(".dcm"))
        s1 = s.substring(0, s.length() - 4);
      else
      if(s.toLowerCase().endsWith(".pre"))
        s1 = s.substring(0, s.length() - 4);
      else
      if(s.toLowerCase().endsWith(".ki"))
        s1 = s.substring(0, s.length() - 3);
      // exportedCount numbers settings, key-image and DICOM files alike, so the names interleave:
      // a settings file _0001.pre, then its key images _0002.ki and _0003.ki.
      String s3 = s1 + "_" + NumberFormatter.zeroPad(exportedCount + 1, 4) + s2;
      DataSet dataset = parDocument.buildDataSet(1);
      if(anonymize)
        seriesAnonymizer.anonymize(dataset);
      File file = new File(s3);
      if(file.exists()) {
        if(overwriteConfirmer != null && overwriteConfirmer.accept(this, file) || overwriteConfirmer == null) {
          file.delete();
          file = null;
          bytesWritten += dataset.saveFile(s3);
          if(attachment != null)
            dataset.buildRecordTree(attachment);
          if(secondaryAttachment != null)
            dataset.buildRecordTree(secondaryAttachment);
        }
      } else {
        bytesWritten += dataset.saveFile(s3);
        if(attachment != null)
          dataset.buildRecordTree(attachment);
        if(secondaryAttachment != null)
          dataset.buildRecordTree(secondaryAttachment);
      }
    }
    if(sendToServer)
      try {
        DataSet dataset1 = parDocument.buildDataSet(1);
        if(anonymize)
          seriesAnonymizer.anonymize(dataset1);
        String s4 = outputDirectory + "/DcmFile_" + StringReplacer.uniqueId() + ".dcm";
        File file1 = new File(s4);
        dataset1.saveFile(s4);
        // IsLastOfOp uses the same totalCount test as the settings and DICOM uploads.
        boolean flag = false;
        if(exportedCount == totalCount - 1)
          flag = true;
        Properties properties = new Properties();
        properties.setProperty("AuthenticationToken", authenticationToken);
        properties.setProperty("CliSessID", cliSessionId);
        properties.setProperty("ExportOpID", operationId);
        properties.setProperty("IsLastOfOp", "" + flag);
        properties.setProperty("DestinationAETitle", destinationAeTitle);
        properties.setProperty("CallingAETitle", dataset1.getCallingAeTitle());
        properties.setProperty("CalledAETitle", dataset1.getCalledAeTitle());
        properties.setProperty("PatientID", dataset1.getPatientId());
        properties.setProperty("IssuerOfPatientID", dataset1.getIssuerOfPatientId());
        properties.setProperty("PatientName", dataset1.getPatientName());
        properties.setProperty("PatientBirthdate", dataset1.getPatientBirthDate());
        properties.setProperty("PatientSex", dataset1.getPatientSex());
        properties.setProperty("StudyInstanceUID", dataset1.getStudyInstanceUid());
        properties.setProperty("StudyID", dataset1.getStudyId());
        properties.setProperty("StudyDate", dataset1.getStudyDate());
        properties.setProperty("StudyTime", dataset1.getStudyTime());
        properties.setProperty("StudyDescription", dataset1.getStudyDescription());
        properties.setProperty("AccessionNumber", dataset1.getAccessionNumber());
        properties.setProperty("ReferringPhysicianName", dataset1.getReferringPhysicianName());
        properties.setProperty("InstitutionName", dataset1.getInstitutionName());
        properties.setProperty("SeriesInstanceUID", dataset1.getSeriesInstanceUid());
        properties.setProperty("SeriesNumber", "" + dataset1.getSeriesNumber());
        properties.setProperty("SeriesDescription", dataset1.getSeriesDescription());
        properties.setProperty("Modality", dataset1.getModality());
        properties.setProperty("BodyPartExamined", dataset1.getBodyPartExamined());
        properties.setProperty("SOPInstanceUID", dataset1.getSopInstanceUid());
        properties.setProperty("SOPClassUID", dataset1.getSopClassUid());
        properties.setProperty("InstanceNumber", "" + dataset1.getInstanceNumber());
        // ContainsPixelData is fixed to false, as it is for settings.
        properties.setProperty("ContainsPixelData", "false");
        if(compressed) {
          properties.setProperty("Content-Encoding", "deflate");
          properties.setProperty("file.deflate.UploadedDICOMFile", file1.getAbsolutePath());
        } else {
          properties.setProperty("Content-Encoding", "");
          properties.setProperty("file.UploadedDICOMFile", file1.getAbsolutePath());
        }
        synchronized(connectionLock) {
          activeConnection = Strings.openUploadConnection(dicomUploadUrl);
        }
        Strings.sendMultipart(activeConnection, properties);
        synchronized(connectionLock) {
          activeConnection.setTimeout(timeoutMillis);
        }
        String s6 = Strings.readResponseString(activeConnection).trim();
        synchronized(connectionLock) {
          activeConnection.close();
          activeConnection = null;
        }
        if(!s6.equalsIgnoreCase("SUCCESS")) {
          addStage(ServiceLocator.getResources().getString("err.dlg.saveDcmFileToServerErr.msg"));
          return false;
        }
        bytesWritten += file1.length();
        if(attachment != null)
          dataset1.buildRecordTree(attachment);
        if(secondaryAttachment != null)
          dataset1.buildRecordTree(secondaryAttachment);
      }
      catch(Throwable throwable) {
        throwable.printStackTrace();
        try {
          activeConnection.close();
        }
        catch(Throwable throwable1) { }
        activeConnection = null;
        addStage(ServiceLocator.getResources().getString("err.dlg.saveDcmFileToServerErr.msg"));
        return false;
      }
    if(shareStudies)
      try {
        DataSet dataset2 = parDocument.buildDataSet(1);
        if(anonymize)
          seriesAnonymizer.anonymize(dataset2);
        String s5 = outputDirectory + "/DcmFile_" + StringReplacer.uniqueId() + ".dcm";
        File file2 = new File(s5);
        dataset2.saveFile(s5);
        pendingDataSets.addLast(dataset2);
        bytesWritten += file2.length();
      }
      catch(Throwable throwable2) {
        throwable2.printStackTrace();
        try {
          activeConnection.close();
        }
        catch(Throwable throwable3) { }
        activeConnection = null;
        addStage(ServiceLocator.getResources().getString("err.dlg.saveDcmFileToServerErr.msg"));
        return false;
      }
    return true;
  }

  /**
   * Points the data set at its cached local file, rereads it, anonymizes it, updates the data set
   * from the loaded data and then releases that data. It runs in the preprocessing pass, before
   * any export.
   */
  public void anonymizeDataSet(DataSet parDataSet)
    throws MalformedURLException, URISyntaxException, LoadException {
    // The object is found by resolving its URL path against the code base and mapping that URL to
    // its cache location.
    URL url = new URL(Strings.getCodeBase(), parDataSet.getUrlPath());
    URL url1 = ServiceLocator.getTransformer().getCacheUrl(url, parDataSet.getSopInstanceUid(), 999);
    File file1 = new File(url1.toURI());
    parDataSet.setFilePath(file1.getAbsolutePath());
    // Earlier data is cleared, so the read starts from the file on disk.
    parDataSet.resetData();
    parDataSet.readFile(true, 3);
    parDataSet.finishReading();
    seriesAnonymizer.anonymize(parDataSet);
    parDataSet.updateFromData();
    parDataSet.releaseData();
  }

  /**
   * Exports one DICOM object from the local cache, so the object must already be cached. Returns
   * false when a copy or an upload fails.
   */
  private boolean exportDataSet(DataSet parDataSet)
    throws MalformedURLException, URISyntaxException, LoadException, ValidationException {
    URL url = new URL(Strings.getCodeBase(), parDataSet.getUrlPath());
    URL url1 = ServiceLocator.getTransformer().getCacheUrl(url, parDataSet.getSopInstanceUid(), 999);
    File file = new File(url1.toURI());
    // Every later read in this method comes from the cached copy set here.
    parDataSet.setFilePath(file.getAbsolutePath());
    if(saveToFiles) {
      String s1 = filePath;
      String s2 = s1;
      String s3 = ".dcm";
      if(s1.toLowerCase().endsWith(".dcm"))
        s2 = s1.substring(0, s1.length() - 4);
      else
      if(s1.toLowerCase().endsWith(".pre"))
        s2 = s1.substring(0, s1.length() - 4);
      else
      if(s1.toLowerCase().endsWith(".ki"))
        s2 = s1.substring(0, s1.length() - 3);
      // The suffix follows the object type: presentation states get .pre, key-object documents get
      // .ki, and everything else gets .dcm.
      if(parDataSet.isPresentationState())
        s3 = ".pre";
      else
      if(parDataSet.isKeyObjectDocument())
        s3 = ".ki";
      // Example: filePath "out/exp.dcm" with exportedCount 2 and a key-object document gives
      // "out/exp_0003.ki".
      String s4 = s2 + "_" + NumberFormatter.zeroPad(exportedCount + 1, 4) + s3;
      if(anonymize) {
        // The anonymized object is read in full, changed in memory and saved from there instead of
        // copied.
        parDataSet.resetData();
        parDataSet.readFile(true, 3);
        parDataSet.finishReading();
        seriesAnonymizer.anonymize(parDataSet);
        File file2 = new File(s4);
        boolean flag1 = false;
        if(file2.exists()) {
          if(overwriteConfirmer != null && overwriteConfirmer.accept(this, file2) || overwriteConfirmer == null) {
            file2.delete();
            flag1 = true;
            file2 = null;
          }
        } else {
          flag1 = true;
        }
        if(flag1) {
          bytesWritten += parDataSet.saveFile(s4);
          // For DICOM objects only secondaryAttachment is updated; attachment is left alone.
          if(secondaryAttachment != null)
            parDataSet.buildRecordTree(secondaryAttachment);
        }
      } else {
        // The read depth depends on whether a secondary record tree must be built. The saved file
        // itself is a byte copy of the cached file.
        parDataSet.resetData();
        if(secondaryAttachment != null) {
          parDataSet.readFile(true, 1);
        } else {
          parDataSet.readFile(true, 0);
        }
        parDataSet.finishReading();
        File file3 = new File(s4);
        boolean flag4 = false;
        if(file3.exists()) {
          if(overwriteConfirmer != null && overwriteConfirmer.accept(this, file3) || overwriteConfirmer == null) {
            file3.delete();
            flag4 = true;
            file3 = null;
          }
        } else {
          flag4 = true;
        }
        if(flag4) {
          File file4 = new File(s4);
          // A failed copy ends this object with false and adds no stage message.
          if(!FileUtil.copyFile(file, file4))
            return false;
          bytesWritten += file4.length();
          if(secondaryAttachment != null)
            parDataSet.buildRecordTree(secondaryAttachment);
        }
      }
    }
    if(sendToServer)
      try {
        // The upload reads the cached file afresh and anonymizes it again, whether or not the save
        // step ran.
        if(anonymize) {
          parDataSet.resetData();
          parDataSet.readFile(true, 3);
          parDataSet.finishReading();
          seriesAnonymizer.anonymize(parDataSet);
        } else {
          parDataSet.resetData();
          parDataSet.readFile(true, 1);
          parDataSet.finishReading();
        }
        // With totalCount from the counting pass, the object exported when exportedCount equals
        // totalCount - 1 is flagged: with totalCount 4, that is the fourth object.
        boolean flag7 = false;
        if(exportedCount == totalCount - 1)
          flag7 = true;
        Properties properties = new Properties();
        properties.setProperty("AuthenticationToken", authenticationToken);
        properties.setProperty("CliSessID", cliSessionId);
        properties.setProperty("ExportOpID", operationId);
        properties.setProperty("IsLastOfOp", "" + flag7);
        properties.setProperty("DestinationAETitle", destinationAeTitle);
        properties.setProperty("CallingAETitle", parDataSet.getCallingAeTitle());
        properties.setProperty("CalledAETitle", parDataSet.getCalledAeTitle());
        properties.setProperty("PatientID", parDataSet.getPatientId());
        properties.setProperty("IssuerOfPatientID", parDataSet.getIssuerOfPatientId());
        properties.setProperty("PatientName", parDataSet.getPatientName());
        properties.setProperty("PatientBirthdate", parDataSet.getPatientBirthDate());
        properties.setProperty("PatientSex", parDataSet.getPatientSex());
        properties.setProperty("StudyInstanceUID", parDataSet.getStudyInstanceUid());
        properties.setProperty("StudyID", parDataSet.getStudyId());
        properties.setProperty("StudyDate", parDataSet.getStudyDate());
        properties.setProperty("StudyTime", parDataSet.getStudyTime());
        properties.setProperty("StudyDescription", parDataSet.getStudyDescription());
        properties.setProperty("AccessionNumber", parDataSet.getAccessionNumber());
        properties.setProperty("ReferringPhysicianName", parDataSet.getReferringPhysicianName());
        properties.setProperty("InstitutionName", parDataSet.getInstitutionName());
        properties.setProperty("SeriesInstanceUID", parDataSet.getSeriesInstanceUid());
        properties.setProperty("SeriesNumber", parDataSet.getSeriesNumber());
        properties.setProperty("SeriesDescription", parDataSet.getSeriesDescription());
        properties.setProperty("Modality", parDataSet.getModality());
        properties.setProperty("BodyPartExamined", parDataSet.getBodyPartExamined());
        properties.setProperty("SOPInstanceUID", parDataSet.getSopInstanceUid());
        properties.setProperty("SOPClassUID", parDataSet.getSopClassUid());
        properties.setProperty("InstanceNumber", "" + parDataSet.getInstanceNumber());
        // Sent from the data set itself, unlike settings and key images, which always send false.
        properties.setProperty("ContainsPixelData", "" + parDataSet.hasPixelData());
        // Uploads either the cached file as is or a temporary anonymized copy, which is deleted
        // after the reply.
        Object obj = file;
        if(anonymize) {
          String s5 = outputDirectory + "/TmpAnonDS_" + StringReplacer.uniqueId() + ".dcm";
          parDataSet.saveFile(s5);
          File file6 = new File(s5);
          obj = file6;
        }
        if(compressed) {
          properties.setProperty("Content-Encoding", "deflate");
          properties.setProperty("file.deflate.UploadedDICOMFile", ((File) (obj)).getAbsolutePath());
        } else {
          properties.setProperty("Content-Encoding", "");
          properties.setProperty("file.UploadedDICOMFile", ((File) (obj)).getAbsolutePath());
        }
        synchronized(connectionLock) {
          activeConnection = Strings.openUploadConnection(dicomUploadUrl);
        }
        Strings.sendMultipart(activeConnection, properties);
        synchronized(connectionLock) {
          activeConnection.setTimeout(timeoutMillis);
        }
        String s6 = Strings.readResponseString(activeConnection);
        synchronized(connectionLock) {
          activeConnection.close();
          activeConnection = null;
        }
        // The length is read before the temporary copy is deleted, so the byte count is still
        // right.
        long l1 = ((File) (obj)).length();
        // Only the temporary anonymized copy is deleted; the cached file stays in place.
        if(anonymize)
          ((File) (obj)).delete();
        if(!s6.trim().equalsIgnoreCase("SUCCESS")) {
          addStage(ServiceLocator.getResources().getString("err.dlg.saveDcmFileToServerErr.msg"));
          return false;
        }
        bytesWritten += l1;
        if(secondaryAttachment != null)
          parDataSet.buildRecordTree(secondaryAttachment);
      }
      catch(Throwable throwable) {
        throwable.printStackTrace();
        try {
          activeConnection.close();
        }
        catch(Throwable throwable1) { }
        activeConnection = null;
        addStage(ServiceLocator.getResources().getString("err.dlg.saveDcmFileToServerErr.msg"));
        return false;
      }
    if(shareStudies) {
      String s7 = "/SharedStudies/ShareOp_" + operationId + "/" + NumberFormatter.zeroPad(exportedCount, 8);
      if(parDataSet.isPresentationState())
        s7 = s7 + ".pre";
      else
      if(parDataSet.isKeyObjectDocument())
        s7 = s7 + ".ki";
      else
        s7 = s7 + ".dcm";
      File file7 = null;
      Object obj1 = file;
      // With anonymization, the share step saves its own temporary copy and measures that;
      // otherwise the cached file is measured.
      if(anonymize) {
        parDataSet.resetData();
        parDataSet.readFile(true, 3);
        parDataSet.finishReading();
        seriesAnonymizer.anonymize(parDataSet);
        String s8 = outputDirectory + "/TmpAnonDS_" + StringReplacer.uniqueId() + ".dcm";
        parDataSet.saveFile(s8);
        file7 = new File(s8);
        obj1 = file7;
      } else {
        parDataSet.resetData();
        parDataSet.readFile(true, 1);
        parDataSet.finishReading();
      }
      // When anonymized, the size counted is that of the temporary copy.
      pendingDataSets.addLast(parDataSet);
      bytesWritten += ((File) (obj1)).length();
    }
    return true;
  }

  /**
   * Downloads one object into a temporary file, moves it to the cache location and registers it
   * under its SOP instance UID. If the rename fails, the temporary file is registered instead. Any
   * failure adds a stage message and returns false.
   */
  private boolean downloadDataSet(DataSet parDataSet, ProgressListener parListener) {
    try {
      URL url = new URL(Strings.getCodeBase(), parDataSet.getUrlPath());
      URL url1 = ServiceLocator.getTransformer().getCacheUrl(url, parDataSet.getSopInstanceUid(), 1);
      // The download lands in this temporary file first, so a failed download is never moved to
      // the cache path.
      String s = outputDirectory + "/DcmFile_" + StringReplacer.uniqueId() + ".dcm";
      synchronized(connectionLock) {
        // A plain connection is opened for the download, under the same lock as the uploads.
        activeConnection = Strings.openConnection(url1.toString());
      }
      // Progress runs from 0 to 100 through parListener. This job is passed as the callback for
      // authentication and cancellation.
      boolean successful = Strings.downloadToFile(activeConnection, s, parListener, 0, 100,
                                    ServiceLocator.getResources().getString("burnMediaProgrFrame.downloadProgressLabel"),
                                    this);
      if(successful) {
        DefaultTransformer defaulttransformer = (DefaultTransformer)ServiceLocator.getTransformer();
        String s1 = defaulttransformer.getCacheFilePath(parDataSet.getSopInstanceUid(), 1, true);
        File file = new File(s);
        File file1 = new File(s1);
        File file2 = file;
        // renameTo is platform-dependent and can fail, for example across file systems.
        if(file.renameTo(file1))
          file2 = file1;
        ServiceLocator.getTransformer().mapUrl(url1, file2.toURI().toURL());
        ServiceLocator.getTransformer().registerFile(parDataSet.getSopInstanceUid(), 1, file2.getAbsolutePath());
      }
      // Reached both on success and on a plain false, so the connection is closed in both cases.
      synchronized(connectionLock) {
        activeConnection.close();
        activeConnection = null;
      }
      // A false from downloadToFile returns here without adding a stage message; only an exception
      // adds one.
      return successful;
    }
    catch(Throwable throwable) {
      throwable.printStackTrace();
      try {
        activeConnection.close();
      }
      catch(Throwable throwable1) { }
      activeConnection = null;
      addStage(ServiceLocator.getResources().getString("err.dlg.unableToDownloadFileExc.msg"));
      return false;
    }
  }

  // ###-- AuthCallback implementation --###

  @Override
  public void cancel() {
    // The flag is set before the interrupts: the loops check isCancelled after each item, and an
    // interrupt wakes threads blocked in sleep, join or wait. Errors while interrupting are
    // ignored.
    cancelled = true;
    try {
      Thread thread1 = getThread();
      if(thread1 != null && thread1.isAlive())
        thread1.interrupt();
      if(uploaderThreads != null) {
        for(int i1 = 0; i1 < uploaderThreads.length; i1++)
          if(uploaderThreads[i1] != null)
            uploaderThreads[i1].interrupt();

      }
    }
    catch(Throwable throwable) { }
  }

  @Override
  public boolean isCancelled() {
    return cancelled;
  }

  /**
   * One new UID per source series for the run, so all settings objects from that series share one
   * output series.
   */
  protected String getSeriesToken(String parSeriesUid) {
    String s = (String)seriesTokens.get(parSeriesUid);
    if(s == null) {
      // The UID is generated once per source series; later calls for the same series return the
      // stored value.
      s = UidValue.generateUid();
      seriesTokens.put(parSeriesUid, s);
    }
    return s;
  }

  protected String getSettingsId(String parSeriesUid) {
    Integer integer = (Integer)settingsIds.get(parSeriesUid);
    if(integer == null) {
      // Settings series numbers start at 10000000 and grow by one for each new source series: the
      // first series gets 10000000, the third 10000002. Key images count from 20000000, so the two
      // ranges stay apart below ten million series.
      int i1 = 10000000 + settingsIds.keySet().size();
      integer = new Integer(i1);
      settingsIds.put(parSeriesUid, integer);
    }
    return integer.toString();
  }

  /**
   * Instance numbers count from 1 for each source series: "1", "2", "3" and so on.
   */
  protected String nextSettingsNumber(String parSeriesUid) {
    Integer integer = (Integer)settingsCounters.get(parSeriesUid);
    if(integer == null) {
      Integer integer1 = new Integer(1);
      settingsCounters.put(parSeriesUid, integer1);
      integer = integer1;
    } else {
      int i1 = integer.intValue();
      i1++;
      Integer integer2 = new Integer(i1);
      settingsCounters.put(parSeriesUid, integer2);
      integer = integer2;
    }
    return integer.toString();
  }

  /**
   * Works like getSeriesToken but is kept apart, so key-image objects form their own series.
   */
  protected String getKeyImageToken(String parSeriesUid) {
    String s = (String)keyImageTokens.get(parSeriesUid);
    if(s == null) {
      s = UidValue.generateUid();
      keyImageTokens.put(parSeriesUid, s);
    }
    return s;
  }

  /**
   * Same scheme as getSettingsId, counted from 20000000: the first source series gets 20000000 and
   * the second 20000001.
   */
  protected String getKeyImageId(String parSeriesUid) {
    Integer integer = (Integer)keyImageIds.get(parSeriesUid);
    if(integer == null) {
      int i1 = 20000000 + keyImageIds.keySet().size();
      integer = new Integer(i1);
      keyImageIds.put(parSeriesUid, integer);
    }
    return integer.toString();
  }

  /**
   * Counts from 1 per source series, separately from the settings counters, so one series can hold
   * settings instance 1 and key-image instance 1.
   */
  protected String nextKeyImageNumber(String parSeriesUid) {
    Integer integer = (Integer)keyImageCounters.get(parSeriesUid);
    if(integer == null) {
      Integer integer1 = new Integer(1);
      keyImageCounters.put(parSeriesUid, integer1);
      integer = integer1;
    } else {
      int i1 = integer.intValue();
      i1++;
      Integer integer2 = new Integer(i1);
      keyImageCounters.put(parSeriesUid, integer2);
      integer = integer2;
    }
    return integer.toString();
  }

  /**
   * Works in two passes over dataSets, then an optional upload phase. The first pass counts
   * objects into totalCount, downloads missing ones and anonymizes. The second exports settings,
   * key images and DICOM objects, in that order, and stops at the first failure. Data sets queued
   * for sharing are then uploaded by up to five threads.
   */
  protected void exportAllFiles() {
    // The maps are cleared so UIDs, series numbers and instance numbers restart with each run.
    totalCount = 0;
    seriesTokens.clear();
    settingsIds.clear();
    settingsCounters.clear();
    keyImageTokens.clear();
    keyImageIds.clear();
    keyImageCounters.clear();
    // A new Anonymizer is built on each run, while anonymizer, once created, is kept for later
    // runs.
    if(anonymize) {
      if(anonymizer == null)
        anonymizer = new AnonymizationSettings();
      seriesAnonymizer = new Anonymizer(anonymizer);
    }
    if(shareStudies && shareUploader == null)
      shareUploader = new DropboxClient(new ShareSettings());
    stageName = "";
    try {
      // The "Global" stage wraps all others and is always closed in the outer finally.
      notifyProgressStart(0, "Global");
      try {
        stageName = "PreProcessingFiles";
        // Progress runs from 0 to size × 100, 100 per data set. With 4 data sets the maximum is
        // 400, and the second item reports 200 when done.
        notifyProgressStart(dataSets.size() * 100, stageName);
        // running is reset in run(), not here, so this method relies on being called from run().
        for(int i1 = 0; i1 < dataSets.size() && running; i1++) {
          DataSet dataset = dataSets.get(i1);
          // first pass only counts the objects to export
          processSettings(dataset, true);
          processKeyImages(dataset, true);
          processDicom(dataset, true);
          // Each item gets its own listener, built with its index and passed to the download.
          ExportJobProgressListener exportjobprogresslistener = new ExportJobProgressListener(this, i1);
          // A failed download clears running, which stops both passes.
          if(!downloadIfMissing(dataset, exportjobprogresslistener)) {
            running = false;
            break;
          }
          // Anonymization errors are only printed here; the object is still exported.
          if(anonymize)
            try {
              anonymizeDataSet(dataset);
            }
            catch(Throwable throwable) {
              throwable.printStackTrace();
            }
          notifyProgress((i1 + 1) * 100, stageName);
        }

      }
      finally {
        notifyStage(stageName);
      }
      try {
        stageName = "ExportingFiles";
        // The export stage uses the same scale of 100 per data set as preprocessing.
        notifyProgressStart(dataSets.size() * 100, stageName);
        // The anonymizer options are reread before exporting.
        if(seriesAnonymizer != null)
          seriesAnonymizer.refreshOptions();
        // The loop stops at the first object whose settings, key-image or DICOM export fails, and
        // no progress is reported for that object.
        for(int j1 = 0; j1 < dataSets.size() && running; j1++) {
          DataSet dataset1 = dataSets.get(j1);
          boolean flag1 = processSettings(dataset1, false);
          if(!flag1) {
            running = false;
            break;
          }
          flag1 = processKeyImages(dataset1, false);
          if(!flag1) {
            running = false;
            break;
          }
          flag1 = processDicom(dataset1, false);
          if(!flag1) {
            running = false;
            break;
          }
          notifyProgress((j1 + 1) * 100, stageName);
        }

      }
      finally {
        notifyStage(stageName);
      }
      // The queue is read even after a failed export pass, so items queued before the failure are
      // still uploaded.
      int k1 = pendingDataSets.size();
      if(k1 > 0)
        try {
          stageName = "UploadingFilesToDbx";
          notifyProgressStart(k1 * 100, stageName);
          // All uploader threads run this one task instance.
          SharedStudyUploadTask sharedstudyuploadtask = new SharedStudyUploadTask(this);
          // Starts min(queued, 5) threads, all sharing one task. For example, 2 queued data sets
          // start 2 threads and 12 start 5. The threads start 150 ms apart.
          for(int i2 = 0; i2 < uploaderThreads.length && i2 < k1; i2++) {
            uploaderThreads[i2] = new Thread(sharedstudyuploadtask, "DbxUploader_" + (i2 + 1));
            uploaderThreads[i2].setPriority(5);
            uploaderThreads[i2].start();
            // cancel() interrupts this thread, so this sleep or the joins below can throw
            // InterruptedException. The outer catch then marks the run failed, and the finally
            // blocks still close both stages.
            Thread.sleep(150L);
          }

          // Waits for every slot that holds a thread. A slot left from an earlier run holds a
          // finished thread, and its join returns at once.
          for(int j2 = 0; j2 < uploaderThreads.length; j2++)
            if(uploaderThreads[j2] != null)
              uploaderThreads[j2].join();

          // With a secondary record tree, the tree is written as XML and uploaded next to the
          // shared files, and a shared link to it becomes shareKey. When authorized, decryption
          // and operation parameters are added to the link.
          if(shareStudies && secondaryAttachment != null) {
            Document document = XmlUtil.newDocument();
            // The tree XML is written only after every uploader thread has joined.
            secondaryAttachment.writeTo(document);
            String s = outputDirectory + "/initialTree_" + StringReplacer.uniqueId() + ".xml";
            File file = new File(s);
            XmlUtil.writeToFile(document, file);
            String s1 = "/SharedStudies/ShareOp_" + operationId + "/initialTree.xml";
            shareUploader.uploadFile(file, s1, null, 100, 100);
            shareKey = shareUploader.createSharedLink(s1);
            if(shareUploader.getSettings().isAuthorized()) {
              shareKey = UrlParams.addParam(shareKey, "nldecryptwith", "aes128");
              shareKey = UrlParams.addParam(shareKey, "nlloadopid", operationId);
            }
            shareUploader.uploadCryptoInfo("/SharedStudies/ShareOp_" + operationId + "/CriptoKeys_DoNotShare.txt");
          }
        }
        finally {
          notifyStage(stageName);
        }
    }
    catch(Throwable throwable1) {
      throwable1.printStackTrace();
      // Any throwable, including one thrown by a listener, fails the run; notifyStage for Global
      // still follows.
      succeeded = false;
    }
    finally {
      notifyStage("Global");
    }
  }

  /**
   * With parCount set, this only adds to totalCount. Otherwise it builds and exports one
   * presentation state for the data set. The instance held by the parent's study is preferred over
   * parDataSet, so parent must be set. Returns false on failure or cancellation.
   */
  protected boolean processSettings(DataSet parDataSet, boolean parCount)
    throws ValidationException {
    DataSet dataset = parDataSet;
    // The study is looked up by study UID, then the instance by SOP instance UID. If either is
    // missing, parDataSet is used as given.
    Study study = parent.getPixelHandler().findSeriesByKey(parDataSet.getStudyInstanceUid());
    if(study != null) {
      DataSet dataset1 = study.findDataSet(parDataSet.getSopInstanceUid());
      if(dataset1 != null)
        dataset = dataset1;
    }
    // Data sets without settings produce nothing and return true without being counted.
    if(exportSettings && dataset.hasSettings()) {
      if(parCount) {
        // One per data set, matching the single object exported below.
        totalCount++;
      } else {
        PresentationState2 presentationstate2 = new PresentationState2();
        presentationstate2.loadFrom(dataset);
        // Settings from one source series share its new UID and series number, while instance
        // numbers rise. Two data sets from series A get 10000000 with instances 1 and 2; a data
        // set from series B gets 10000001 with instance 1.
        presentationstate2.setSeriesInstanceUid(getSeriesToken(dataset.getSeriesInstanceUid()));
        presentationstate2.setSeriesDescription("Settings for series " + dataset.getSeriesNumber());
        presentationstate2.setSeriesNumber(getSettingsId(dataset.getSeriesInstanceUid()));
        presentationstate2.setInstanceNumber(nextSettingsNumber(dataset.getSeriesInstanceUid()));
        presentationstate2.setContentLabel("PS SETTINGS");
        presentationstate2.setContentCreator("ImageViewer^User");
        // Each image adds its overlays to the same presentation state.
        for(int i1 = 0; i1 < dataset.getImages().size(); i1++) {
          DicomImage dicomimage = (DicomImage)dataset.getImages().elementAt(i1);
          // The visible part of the selected panel, when set, is saved as the displayed area.
          java.awt.Rectangle area = dicomimage.getDisplayedArea();
          if(region != null)
            dicomimage.setDisplayedArea(region);
          dicomimage.renderOverlays(presentationstate2);
          // The saved area is put back after each image, so the export leaves the view unchanged.
          dicomimage.setDisplayedArea(area);
        }

        boolean flag = exportSettingsSeries(presentationstate2);
        succeeded &= flag;
        if(!succeeded)
          return false;
        // Checked after the write, so a cancelled item is already written but is not counted.
        if(isCancelled()) {
          succeeded = false;
          return false;
        }
        // Counted only after a write that succeeded and was not cancelled.
        exportedCount++;
      }
    }
    return true;
  }

  /**
   * Builds one key-object document per key image. It returns succeeded, so an earlier failure also
   * reports false.
   */
  protected boolean processKeyImages(DataSet parDataSet, boolean parCount)
    throws ValidationException {
    DataSet dataset = parDataSet;
    Study study = parent.getPixelHandler().findSeriesByKey(parDataSet.getStudyInstanceUid());
    if(study != null) {
      DataSet dataset1 = study.findDataSet(parDataSet.getSopInstanceUid());
      if(dataset1 != null)
        dataset = dataset1;
    }
    if(exportKeyImages && dataset.hasKeyImages()) {
      for(int i1 = 0; i1 < dataset.getImages().size(); i1++) {
        DicomImage dicomimage = (DicomImage)dataset.getImages().elementAt(i1);
        // Only images with a display mode become key images, each in its own document.
        if(!dicomimage.hasDisplayMode())
          continue;
        if(parCount) {
          // The counting pass adds one per such image, matching the one document each gets.
          totalCount++;
          continue;
        }
        KeyObjectDocument keyobjectdocument = new KeyObjectDocument();
        // Each document loads from the whole data set, then takes this one image with its display
        // mode and order.
        keyobjectdocument.loadFrom(dataset);
        keyobjectdocument.setSeriesInstanceUid(getKeyImageToken(dataset.getSeriesInstanceUid()));
        keyobjectdocument.setSeriesNumber(getKeyImageId(dataset.getSeriesInstanceUid()));
        keyobjectdocument.setSeriesDescription("Key Images for series " + dataset.getSeriesNumber());
        keyobjectdocument.setInstanceNumber(nextKeyImageNumber(dataset.getSeriesInstanceUid()));
        keyobjectdocument.setDisplayMode(dicomimage.getDisplayMode());
        keyobjectdocument.setDisplayOrder(dicomimage.getDisplayOrder());
        keyobjectdocument.addImage(dicomimage);
        boolean flag = exportKeyImageSeries(keyobjectdocument);
        succeeded &= flag;
        // break skips exportedCount, and the sticky flag becomes the return value.
        if(!succeeded)
          break;
        if(isCancelled()) {
          succeeded = false;
          break;
        }
        exportedCount++;
      }

    }
    return succeeded;
  }

  /**
   * Downloads only when the cached URL is not available. A failed download clears succeeded.
   */
  protected boolean downloadIfMissing(DataSet parDataSet, ProgressListener parListener)
    throws MalformedURLException {
    URL url = new URL(Strings.getCodeBase(), parDataSet.getUrlPath());
    URL url1 = ServiceLocator.getTransformer().getCacheUrl(url, parDataSet.getSopInstanceUid(), 999);
    boolean flag = Strings.isAvailable(url1);
    if(!flag) {
      boolean flag1 = downloadDataSet(parDataSet, parListener);
      succeeded &= flag1;
      if(!succeeded)
        return false;
    }
    return true;
  }

  /**
   * A failed export still advances exportedCount. The sticky succeeded flag then stops the
   * caller's loop.
   */
  protected boolean processDicom(DataSet parDataSet, boolean parCount)
    throws MalformedURLException, URISyntaxException, LoadException, ValidationException {
    // With uploadDicom off, nothing happens and the current sticky flag is returned.
    if(uploadDicom)
      if(parCount) {
        totalCount++;
      } else {
        boolean flag = exportDataSet(parDataSet);
        succeeded &= flag;
        if(isCancelled()) {
          succeeded = false;
          return false;
        }
        exportedCount++;
      }
    return succeeded;
  }

  /**
   * Exports imageSources when there are any, otherwise seriesSources; never both. Exceptions mark
   * the run as failed, and the stage is always closed.
   */
  protected void exportJpegFiles() {
    try {
      stageName = "ExportingFiles";
      // With both lists empty, no progress start is sent, but the finally still sends notifyStage.
      if(!imageSources.isEmpty()) {
        notifyProgressStart(imageSources.size() * 100, stageName);
        exportJpegSources();
      } else
      if(!seriesSources.isEmpty()) {
        notifyProgressStart(seriesSources.size() * 100, stageName);
        exportJpegSeries();
      }
    }
    catch(Exception exception) {
      succeeded = false;
      exception.printStackTrace();
    }
    finally {
      notifyStage(stageName);
    }
  }

  /**
   * For each source image, writes a file and/or uploads it. Any exception stops the loop through
   * running. Cancellation is checked after the item.
   */
  protected void exportJpegSources() {
    // The index and running both bound the loop. An exception clears running, so no item after a
    // failure is attempted.
    for(int i1 = 0; i1 < imageSources.size() && running; i1++)
      try {
        if(saveToFiles) {
          String s = filePath;
          String s1 = s;
          String s2 = ".jpg";
          // Only a .jpg suffix, in any case, is stripped. "scan.jpg" gives "scan_0001.jpg", while
          // "scan.jpeg" gives "scan.jpeg_0001.jpg".
          if(s.toLowerCase().endsWith(".jpg"))
            s1 = s.substring(0, s.length() - 4);
          String s3 = s1 + "_" + NumberFormatter.zeroPad(exportedCount + 1, 4) + s2;
          DicomImage dicomimage = (DicomImage)imageSources.get(i1);
          writeSeriesImage(format, dicomimage, s3, quality, compressionQuality);
        }
        // The upload renders the image again through writeSeriesImage instead of sending the saved
        // file.
        if(sendToServer)
          sendSeriesImage(format, (DicomImage)imageSources.get(i1), quality, compressionQuality, i1 == imageSources.size() - 1);
        if(isCancelled()) {
          succeeded = false;
          running = false;
          return;
        }
        // Reached only when the item finished without an exception or a cancellation.
        exportedCount++;
      }
      catch(Exception exception) {
        succeeded = false;
        running = false;
        exception.printStackTrace();
      }
      finally {
        // Runs in finally, so progress is reported for failed items too. The value is the item's
        // starting point, i × 100.
        notifyProgress(i1 * 100, stageName);
      }

  }

  /**
   * Same flow as exportJpegSources for pre-rendered screenshots: each ImageWithOverlay supplies
   * the pixels to write and, for uploads, the image whose data set gives the identifiers.
   */
  protected void exportJpegSeries() {
    for(int i1 = 0; i1 < seriesSources.size() && running; i1++)
      try {
        if(saveToFiles) {
          String s = filePath;
          String s1 = s;
          String s2 = ".jpg";
          if(s.toLowerCase().endsWith(".jpg"))
            s1 = s.substring(0, s.length() - 4);
          String s3 = s1 + "_" + NumberFormatter.zeroPad(exportedCount + 1, 4) + s2;
          BufferedImage bufferedimage = ((ImageWithOverlay)seriesSources.get(i1)).getImage();
          // The image is written as captured, and region is not applied.
          writeImageFile(format, bufferedimage, s3, quality, compressionQuality);
        }
        if(sendToServer) {
          // Only the final series image is flagged as the last of the operation.
          boolean flag = i1 == seriesSources.size() - 1;
          sendRenderedImage(format, ((ImageWithOverlay)seriesSources.get(i1)).getImage(), ((ImageWithOverlay)seriesSources.get(i1)).getOverlay(), quality, compressionQuality, flag);
        }
        if(isCancelled()) {
          succeeded = false;
          running = false;
          return;
        }
        exportedCount++;
      }
      catch(Exception exception) {
        succeeded = false;
        running = false;
        exception.printStackTrace();
      }
      finally {
        notifyProgress(i1 * 100, stageName);
      }

  }

  /**
   * Same dispatch as exportJpegFiles, ending in the PNG loops.
   */
  protected void exportPngFiles() {
    try {
      stageName = "ExportingFiles";
      if(!imageSources.isEmpty()) {
        notifyProgressStart(imageSources.size() * 100, stageName);
        exportPngSources();
      } else
      if(!seriesSources.isEmpty()) {
        notifyProgressStart(seriesSources.size() * 100, stageName);
        exportPngSeries();
      }
    }
    catch(Exception exception) {
      succeeded = false;
      exception.printStackTrace();
    }
    finally {
      notifyStage(stageName);
    }
  }

  /**
   * Same flow as exportJpegSources, with .png files.
   */
  protected void exportPngSources() {
    for(int i1 = 0; i1 < imageSources.size() && running; i1++)
      try {
        if(saveToFiles) {
          String s = filePath;
          String s1 = s;
          String s2 = ".png";
          // Only .png is stripped, in any case: "a.PNG" gives "a_0001.png", while "a.jpg" gives
          // "a.jpg_0001.png".
          if(s.toLowerCase().endsWith(".png"))
            s1 = s.substring(0, s.length() - 4);
          String s3 = s1 + "_" + NumberFormatter.zeroPad(exportedCount + 1, 4) + s2;
          DicomImage dicomimage = (DicomImage)imageSources.get(i1);
          writeSeriesImage(format, dicomimage, s3, quality, compressionQuality);
        }
        if(sendToServer)
          sendSeriesImage(format, (DicomImage)imageSources.get(i1), quality, compressionQuality, i1 == imageSources.size() - 1);
        if(isCancelled()) {
          succeeded = false;
          running = false;
          return;
        }
        exportedCount++;
      }
      catch(Exception exception) {
        succeeded = false;
        running = false;
        exception.printStackTrace();
      }
      finally {
        notifyProgress(i1 * 100, stageName);
      }

  }

  /**
   * Same flow as exportJpegSeries, with .png files.
   */
  protected void exportPngSeries() {
    for(int i1 = 0; i1 < seriesSources.size() && running; i1++)
      try {
        if(saveToFiles) {
          String s = filePath;
          String s1 = s;
          String s2 = ".png";
          if(s.toLowerCase().endsWith(".png"))
            s1 = s.substring(0, s.length() - 4);
          String s3 = s1 + "_" + NumberFormatter.zeroPad(exportedCount + 1, 4) + s2;
          BufferedImage bufferedimage = ((ImageWithOverlay)seriesSources.get(i1)).getImage();
          writeImageFile(format, bufferedimage, s3, quality, compressionQuality);
        }
        if(sendToServer) {
          boolean flag = i1 == seriesSources.size() - 1;
          sendRenderedImage(format, ((ImageWithOverlay)seriesSources.get(i1)).getImage(), ((ImageWithOverlay)seriesSources.get(i1)).getOverlay(), quality, compressionQuality, flag);
        }
        if(isCancelled()) {
          succeeded = false;
          running = false;
          return;
        }
        exportedCount++;
      }
      catch(Exception exception) {
        succeeded = false;
        running = false;
        exception.printStackTrace();
      }
      finally {
        notifyProgress(i1 * 100, stageName);
      }

  }

  /**
   * Same dispatch as exportJpegFiles, ending in the J2K loops; the lossless flag decides the
   * encoding.
   */
  protected void exportJ2kFiles() {
    try {
      stageName = "ExportingFiles";
      if(!imageSources.isEmpty()) {
        notifyProgressStart(imageSources.size() * 100, stageName);
        exportJ2kSources();
      } else
      if(!seriesSources.isEmpty()) {
        notifyProgressStart(seriesSources.size() * 100, stageName);
        exportJ2kSeries();
      }
    }
    catch(Exception exception) {
      succeeded = false;
      exception.printStackTrace();
    }
    finally {
      notifyStage(stageName);
    }
  }

  /**
   * Same flow as exportJpegSources, with .j2k files.
   */
  protected void exportJ2kSources() {
    for(int i1 = 0; i1 < imageSources.size() && running; i1++)
      try {
        if(saveToFiles) {
          String s = filePath;
          String s1 = s;
          String s2 = ".j2k";
          // Only .j2k is stripped: "x.j2k" gives "x_0001.j2k", while "x.jp2" gives
          // "x.jp2_0001.j2k".
          if(s.toLowerCase().endsWith(".j2k"))
            s1 = s.substring(0, s.length() - 4);
          String s3 = s1 + "_" + NumberFormatter.zeroPad(exportedCount + 1, 4) + s2;
          DicomImage dicomimage = (DicomImage)imageSources.get(i1);
          writeSeriesImage(format, dicomimage, s3, quality, compressionQuality);
        }
        if(sendToServer)
          sendSeriesImage(format, (DicomImage)imageSources.get(i1), quality, compressionQuality, i1 == imageSources.size() - 1);
        if(isCancelled()) {
          succeeded = false;
          running = false;
          return;
        }
        exportedCount++;
      }
      catch(Exception exception) {
        succeeded = false;
        running = false;
        exception.printStackTrace();
      }
      finally {
        notifyProgress(i1 * 100, stageName);
      }

  }

  /**
   * Same flow as exportJpegSeries, with .j2k files.
   */
  protected void exportJ2kSeries() {
    for(int i1 = 0; i1 < seriesSources.size() && running; i1++)
      try {
        if(saveToFiles) {
          String s = filePath;
          String s1 = s;
          String s2 = ".j2k";
          if(s.toLowerCase().endsWith(".j2k"))
            s1 = s.substring(0, s.length() - 4);
          String s3 = s1 + "_" + NumberFormatter.zeroPad(exportedCount + 1, 4) + s2;
          BufferedImage bufferedimage = ((ImageWithOverlay)seriesSources.get(i1)).getImage();
          writeImageFile(format, bufferedimage, s3, quality, compressionQuality);
        }
        if(sendToServer) {
          boolean flag = i1 == seriesSources.size() - 1;
          sendRenderedImage(format, ((ImageWithOverlay)seriesSources.get(i1)).getImage(), ((ImageWithOverlay)seriesSources.get(i1)).getOverlay(), quality, compressionQuality, flag);
        }
        if(isCancelled()) {
          succeeded = false;
          running = false;
          return;
        }
        exportedCount++;
      }
      catch(Exception exception) {
        succeeded = false;
        running = false;
        exception.printStackTrace();
      }
      finally {
        notifyProgress(i1 * 100, stageName);
      }

  }

  /**
   * Writes one AVI per source image's stack. The progress maximum is the total frame count × 100,
   * doubled when uploading without saving, because each frame then counts once for writing and
   * once for upload.
   */
  protected void exportAviFiles() {
    try {
      stageName = "ExportingFiles";
      if(!imageSources.isEmpty()) {
        int i1 = 0;
        ArrayList arraylist = new ArrayList();
        // With stacks of 10 and 30 frames the maximum is 4000 when saving, or 8000 when only
        // uploading.
        for(int j1 = 0; j1 < imageSources.size(); j1++) {
          // Stacks are gathered first, so the total frame count is known before progress starts.
          arraylist.add(((DicomImage)imageSources.get(j1)).getImageStack());
          i1 += ((DicomImage)imageSources.get(j1)).getImageStack().getImageCount();
        }

        if(saveToFiles)
          notifyProgressStart(i1 * 100, stageName);
        else
        if(sendToServer)
          notifyProgressStart(i1 * 100 * 2, stageName);
        for(int k1 = 0; k1 < arraylist.size() && running; k1++) {
          boolean flag = exportAviSequence((Series)arraylist.get(k1));
          // A failed sequence ends the export, and later stacks are skipped.
          if(!flag) {
            running = false;
            return;
          }
        }

      }
    }
    catch(Exception exception) {
      succeeded = false;
      exception.printStackTrace();
    }
    finally {
      notifyStage(stageName);
    }
  }

  /**
   * Writes one stack as an AVI, to a numbered file or, when only uploading, to a temporary file,
   * and uploads it if sendToServer is set. Returns the sticky succeeded flag.
   */
  protected boolean exportAviSequence(Series parSequence) {
    try {
      String s = filePath;
      // Frames written by earlier sequences; this is the progress base when uploading.
      int i1 = seriesFrame;
      // When both saving and sending, the saved file itself is uploaded.
      if(saveToFiles) {
        String s1 = s;
        String s2 = ".avi";
        if(s.toLowerCase().endsWith(".avi"))
          s1 = s.substring(0, s.length() - 4);
        // Example: "clip.AVI" with exportedCount 0 gives "clip_0001.avi".
        s = s1 + "_" + NumberFormatter.zeroPad(exportedCount + 1, 4) + s2;
      } else
      if(sendToServer)
        s = outputDirectory + "/ExpSeries_" + StringReplacer.uniqueId() + ".avi";
      File file = new File(s);
      ch.randelshofer.media.avi.a mediaplugin = new ch.randelshofer.media.avi.a(file, ch.randelshofer.media.avi.i.JPG, 24);
      mediaplugin.a(compressionQuality);
      mediaplugin.a(1);
      mediaplugin.b(frameRate);
      DicomImage dicomimage = null;
      DicomImage dicomimage1 = null;
      for(int j1 = 0; j1 < parSequence.getImageCount(); j1++) {
        DicomImage dicomimage2 = parSequence.getImage(j1);
        // The first and last frames supply the identifier ranges for the upload.
        if(j1 == 0)
          dicomimage = dicomimage2;
        if(j1 == parSequence.getImageCount() - 1)
          dicomimage1 = dicomimage2;
        writeAviFrame(dicomimage2, mediaplugin);
        // seriesFrame keeps counting across sequences: with 10 frames written earlier, the third
        // frame here reports 1300 when saving.
        seriesFrame++;
        // When only uploading, writing fills the first half of this sequence's doubled share: 10
        // earlier frames and j1 = 3 give 2000 + 300 = 2300.
        if(saveToFiles)
          notifyProgress(seriesFrame * 100, stageName);
        else
        if(sendToServer)
          notifyProgress(i1 * 100 * 2 + j1 * 100, stageName);
      }

      mediaplugin.a();
      // Cancellation is checked both before and after the upload, so a cancelled sequence is never
      // counted.
      if(isCancelled()) {
        succeeded = false;
        return false;
      }
      if(sendToServer) {
        // The last stack is found by exportedCount reaching the number of source images minus one,
        // which holds because each completed sequence adds one.
        sendAviSeries(s, dicomimage, dicomimage1, exportedCount == imageSources.size() - 1);
        // After the upload the whole sequence counts twice: 10 earlier frames plus 5 frames here
        // give 2000 + 1000 = 3000.
        notifyProgress(i1 * 100 * 2 + parSequence.getImageCount() * 100 * 2, stageName);
      }
      if(isCancelled()) {
        succeeded = false;
        return false;
      }
      exportedCount++;
    }
    catch(Exception exception) {
      succeeded = false;
      exception.printStackTrace();
    }
    finally {
      notifyProgress(seriesFrame * 100, stageName);
    }
    return succeeded;
  }

  // Rethrows checked exceptions without declaring them.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // At the call sites T is inferred as RuntimeException, so the cast is unchecked and the
    // original throwable goes out unchanged and unwrapped. The return type only lets callers write
    // "throw rethrow(t)" so the compiler sees the branch end.
    throw (T) thrown;
  }

}
