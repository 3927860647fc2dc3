package elrono.dataset;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import elrono.AppSettings;
import elrono.cache.SpillableBuffer;
import elrono.callback.ReadCallback;
import elrono.dicom.AeTitleElement;
import elrono.dicom.AttributeTagElement;
import elrono.dicom.DataElement;
import elrono.dicom.DataElementFactory;
import elrono.dicom.DateFormatter;
import elrono.dicom.DecimalStringElement;
import elrono.dicom.DicomShortElement;
import elrono.dicom.IntegerStringElement;
import elrono.dicom.OtherByteValue;
import elrono.dicom.OtherWordElement;
import elrono.dicom.PersonNameElement;
import elrono.dicom.SequenceElement;
import elrono.dicom.SequenceItem;
import elrono.dicom.ShortStringElement;
import elrono.dicom.TimeFormatter;
import elrono.dicom.ULDataElement;
import elrono.dicom.UidValue;
import elrono.dicom.UnsignedShortElement;
import elrono.dicom2.EncapsulatedDocumentRecord;
import elrono.dicom2.ExportContext;
import elrono.dicom2.ImageNode;
import elrono.dicom2.KeyObjectDocumentNode;
import elrono.dicom2.PatientNode;
import elrono.dicom2.PresentationState;
import elrono.dicom2.Record;
import elrono.dicom2.RtDose;
import elrono.dicom2.RtPlan;
import elrono.dicom2.RtStructureSet;
import elrono.dicom2.RtTreatRecord;
import elrono.dicom2.Series;
import elrono.dicom2.SrDocument;
import elrono.dicom2.Study;
import elrono.dictionary.VrTable;
import elrono.exception.LoadException;
import elrono.exception.ValidationException;
import elrono.fileio.RecordingInputStream;
import elrono.model.DicomImage;
import elrono.model.SeriesCollection;
import elrono.image.decode.PixelDataDecoder2;
import elrono.syntax.TransferSyntax;
import elrono.util.NumberFormatter;
import elrono.util.StringUtil;

/**
 * One parsed DICOM object. The raw Comparable orders data sets by patient, study, series and
 * instance (see compareTo), and equals compares SOP instance UIDs only.
 */
public class DataSet implements Comparable {
    /**
     * Change counter set from outside; setRevision fires notifyChanged only when the new value
     * differs, so setting the same number twice notifies once.
     */
    private int revision = 0;

    /**
     * Mode value that is only stored and returned through setReadMode and getReadMode in this
     * class.
     */
    private int readMode = 0;
    /**
     * Starts at 1. parseStream sets it back to 1 at the first element past group 0009 when the SOP
     * class is not in the image storage list, and needsVendorFix reports true only while it is 0.
     */
    private int streamState = 1;
    // Load level reached; waiting threads are woken when it changes
    private int loadLevel = 0;
    // Progress made loading
    private int loadProgress = 0;
    // Progress made parsing
    private int parseProgress = 0;
    // Object used for synchronization
    private final Object lock = new Object();
    // Current offset to read from the input stream
    private long readOffset = 0;
    // Lock to work on the data-set file
    private final Object fileLock = new Object();
    // The Java file representing this data-set
    private File file = null;
    // Path of the file the input stream is recorded to
    private String password = "";
    // The file path, if known
    private String filePath = "";
    // The file label, if needed
    private String fileLabel = "";
    // The file URL, if any (useful for jars, FTP, etc.)
    private String fileUrl = "";
    // Bytes passed to feedBytes() are collected here
    private SpillableBuffer byteFeeder = null;
    // The stream the data set is read from
    private RecordingInputStream inputStream = null;
    /**
     * Pixel decoder attached by other code through setDataSetHandler or setDecoder; this class
     * only stores it and hands it back.
     */
    private PixelDataDecoder2 dataSetHandler = null;
    /**
     * Monitor handed out by getRenderLock and getLock so that callers can serialise rendering work
     * on this data set; no method here synchronises on it.
     */
    private final Object renderLock = new Object();
    // String identifying the character-set used for the strings in this DICOM
    // object
    private String specificCharacterSet = "ISO_IR 100";
    // Transfer syntax mode (see TransferSyntax); 65535 until known
    private int transferSyntaxMode = 65535;
    /**
     * UID text of the transfer syntax, taken from element 0002,0010 during the parse or set by the
     * VR guess; needsVendorFix compares the private vendor UID against it.
     */
    private String transferSyntaxUid = "";
    /**
     * Once true, parseStream neither defaults the mode to 1 nor detects it again. reset clears it,
     * and setTransferSyntaxMode sets it so that a mode chosen by the caller survives the parse.
     */
    private boolean transferSyntaxSet = false;
    // Set when the stream has no more elements
    private boolean complete = false;
    // Set while a load is in progress
    private boolean reading = false;
    // The pending element that was left un-read from the stream
    private DataElement pendingElement = null;
    // SOP class UID, often found in the meta information
    private boolean mediaStorageSopClassUidSet = false;
    /**
     * Cached SOP class UID. Like the other cached strings below, its getter reads the element
     * again while the string is empty or its flag is false, so an empty cached value is never
     * trusted.
     */
    private String mediaStorageSopClassUid = "";
    // Instance UID
    private boolean sopInstanceUidSet = false;
    private String sopInstanceUid = "";
    // Number of frames, see getFrameCount()
    private boolean frameCountSet = false;
    /**
     * -1 means no frame count has been resolved yet; resolveFrameCount replaces it from element
     * 0028,0008 or from a pixel-size estimate.
     */
    private int frameCount = -1;
    // Instance number, it's sequential within the series
    private boolean instanceNumberSet = false;
    private String instanceNumber = "";
    // Series instance UID, this determines the series this object belongs to
    private boolean seriesInstanceUidSet = false;
    private String seriesInstanceUid = "";
    private boolean modalitySet = false;
    private String modality = "";
    private boolean seriesNumberSet = false;
    private String seriesNumber = "";
    private boolean seriesDescriptionSet = false;
    private String seriesDescription = "";
    // Study instance, determines the study this series belongs to
    private boolean studyInstanceUidSet = false;
    private String studyInstanceUid = "";
    private boolean studyDateSet = false;
    private String studyDate = "";
    private boolean studyTimeSet = false;
    private String studyTime = "";
    private boolean studyDescriptionSet = false;
    private String studyDescription = "";
    private boolean studyIdSet = false;
    private String studyId = "";
    private boolean accessionNumberSet = false;
    private String accessionNumber = "";
    private boolean referringPhysicianSet = false;
    private String referringPhysician = "";
    /**
     * Free string kept for callers through getAlternateValue and setAlternateValue; nothing in the
     * parse fills it.
     */
    private String alternateValue = "";
    /**
     * Second free string, with the same plain accessors as alternateValue.
     */
    private String alternateValue2 = "";
    // Patient's ID, usually assigned by the Hospital/Health-care centre
    private boolean patientIdSet = false;
    private String patientId = "";
    private boolean patientIdIssuerSet = false;
    private String patientIdIssuer = "";
    private boolean patientNameSet = false;
    private String patientName = "";
    private boolean patientSexSet = false;
    private String patientSex = "";
    private boolean patientBirthDateSet = false;
    private String patientBirthDate = "";
    /**
     * Opaque object attached by callers; the data set never reads it.
     */
    private Object userObject = null;
    // All data elements, in insertion order
    private Vector elements = new Vector();
    // Data elements indexed by tag
    private Hashtable elementsByTag = new Hashtable(30);
    // Sequence items indexed by offset
    private Hashtable elementsByOffset = new Hashtable(30);
    // Directory record built for this data set
    private Record documentRoot = null;
    // Images attached to this data set
    private Vector sequenceItems = new Vector();
    /**
     * Holds WeakReference wrappers rather than the listeners, so a listener that nobody else
     * references can be collected; cleared references are pruned when the list is walked.
     */
    private final ArrayList listeners = new ArrayList();

    /**
     * Maps view code values, as returned by getViewCodeValue, to short view labels for
     * getViewPositionNameFromCode. A LinkedHashMap keeps the insertion order below when the map is
     * iterated.
     */
    public static final LinkedHashMap viewPositionNames;
    static {
        // Filled once, when the class is loaded; the map is public and mutable, so any caller can
        // add entries.
        viewPositionNames = new LinkedHashMap();
        viewPositionNames.put("R-10224", "ML");
        viewPositionNames.put("R-10226", "MLO");
        viewPositionNames.put("R-10228", "LM");
        viewPositionNames.put("R-10230", "LMO");
        viewPositionNames.put("R-10242", "CC");
        viewPositionNames.put("R-10244", "FB");
        viewPositionNames.put("R-102D0", "SIO");
        viewPositionNames.put("R-40AAA", "ISO");
        viewPositionNames.put("R-1024A", "XCCL");
        viewPositionNames.put("R-1024B", "XCCM");
    }

    /**
     * Leaves path, URL, stream and byte feeder empty. openStream then opens nothing until one of
     * them is set or bytes are fed.
     */
    public DataSet() {
    }

    /**
     * Stores the string as a URL when url is true, otherwise as a local path, then resolves the
     * File right away. No listener can be registered yet, so the change notification from
     * resolveFile reaches nobody.
     */
    public DataSet(String filePath, boolean url) {
        if (url) {
            // Only one of fileUrl and filePath is set here; openStream prefers filePath whenever
            // it is non-empty.
            fileUrl = filePath;
        } else {
            this.filePath = filePath;
        }

        // Attempt to intuitively resolve our file pointer and path
        resolveFile();
    }

    /**
     * Wraps a stream that is already open, so openStream is not needed before parsing. The URL
     * only feeds resolveFile, which can map a file: URL to a local File.
     */
    public DataSet(String url, RecordingInputStream recorder, long length) {
        inputStream = recorder;
        fileUrl = url;
        resolveFile();
    }

    /**
     * Copies the live listeners into a new list under the list lock and drops entries whose
     * referent was collected. It returns null, not an empty list, when none remain, which is why
     * the notify loops test arr for null.
     */
    protected ArrayList copyListeners() {
        ArrayList result = null;
        synchronized(listeners) {
            if(!listeners.isEmpty()) {
                Iterator it = listeners.iterator();
                while(it.hasNext()) {
                    WeakReference ref = (WeakReference)it.next();
                    DataSetListener l = (DataSetListener)ref.get();
                    if(l==null) {
                        // Iterator.remove is the only safe way to drop an entry while iterating an
                        // ArrayList; calling listeners.remove here would throw
                        // ConcurrentModificationException.
                        it.remove();
                    } else {
                        if(result==null) {
                            result = new ArrayList();
                        }
                        result.add(l);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Adding the same listener twice registers it twice and it is then notified twice. Because
     * only a weak reference is kept, the caller must hold the listener strongly for it to keep
     * receiving events.
     */
    public void addListener(DataSetListener listener) {
        synchronized(listeners) {
            listeners.add(new WeakReference(listener));
        }
    }

    /**
     * Removes the first entry whose listener equals the argument and stops there. Any cleared
     * entries met before it are pruned on the way, and a second registration of the same listener
     * stays in the list.
     */
    public void removeListener(DataSetListener listener) {
        synchronized(listeners) {
            if(!listeners.isEmpty()) {
                Iterator it = listeners.iterator();
                while(it.hasNext()) {
                    WeakReference ref = (WeakReference)it.next();
                    DataSetListener l = (DataSetListener)ref.get();
                    if(l==null) {
                        it.remove();
                    } else if(l.equals(listener)) {
                        it.remove();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Iterates a snapshot taken by copyListeners, so a callback may add or remove listeners
     * without breaking the loop. Callbacks run on the calling thread with no lock held.
     */
    public void notifyChanged() {
        ArrayList arr = copyListeners();
        for(int i=0; arr!=null && i<arr.size(); i++) {
            DataSetListener listener = (DataSetListener)arr.get(i);
            listener.onChanged(this);
        }
    }

    /**
     * Called from setFile and resolveFile while they hold fileLock, so onExported runs inside that
     * lock and a listener that waits on another thread touching fileLock could block.
     */
    public void notifyFileChanged(File newFile) {
        ArrayList arr = copyListeners();
        for(int i=0; arr!=null && i<arr.size(); i++) {
            DataSetListener listener = (DataSetListener)arr.get(i);
            listener.onExported(this, newFile);
        }
    }

    /**
     * Exposes the monitor that guards file, so callers can pair their own file work with setFile
     * and resolveFile.
     */
    public Object getFileLock() {
        return fileLock;
    }

    public File getFile() {
        return file;
    }

    /**
     * Fires onExported only when the new File differs from the current one according to
     * StringUtil.areEqual; setting the same File again is silent.
     */
    public void setFile(File f) {
        synchronized(fileLock) {
            if(!StringUtil.areEqual(file, f)) {
                file = f;
                notifyFileChanged(file);
            }
        }
    }

    /**
     * Picks the File in priority order: filePath if that file exists, then a file: URL from
     * fileUrl if that file exists, then the recording path held in password even when nothing is
     * there yet. Listeners are notified only when the outcome differs from the previous File.
     */
    private void resolveFile() {
        synchronized(fileLock) {
            File old = file;
            // The previous File is kept in old and file is cleared, so each call resolves from
            // scratch and a path that no longer exists does not survive.
            file = null;

            // The underlying file's URL
            URL fileURL = null;

            // Try to resolve our URL into a pointer
            if ((fileUrl != null) && (fileUrl.length() > 0)) {
                try {
                    // A malformed fileUrl is printed and skipped; the method then falls through to
                    // filePath and the recording path.
                    fileURL = new URL(fileUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                    fileURL = null;
                }
            }

            // Default the file pointer, if we didn't already set it
            if ((file == null) && (filePath != null) && (filePath.length() > 0)) {
                file = new File(filePath);
                if (!file.exists()) {
                    // The file path is no longer valid
                    file = null;
                }
            }

            // Set the file path to the URL, if there is one
            if ((file == null) && (fileURL != null)
                && (fileURL.getProtocol().equalsIgnoreCase("file"))) {
                try {
                    // Only file: URLs can map to a local File; http and other protocols leave file
                    // null at this step.
                    file = new File(fileURL.toURI());
                    if (!file.exists()) {
                        file = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Fall back to the recording path (if any)
            if ((file == null) && (password != null) && (password.length() > 0)) {
                // The recording target is accepted without an exists check, because bytes are
                // written there while the stream is read and the file may not exist yet.
                file = new File(password);
            }

            // Comparing with the File held before the call avoids notifying when the resolution
            // gives the same result, such as on a repeated setFilePath with an unchanged path.
            if(!StringUtil.areEqual(file, old)) {
                notifyFileChanged(file);
            }
        }
    }

    /**
     * Orders by formatted patient name ignoring case, then issuer, patient ID and study UID.
     * Different studies sort by date and time, latest first. Within one study, structured reports
     * are ranked by verification, completion and content date, then series are ordered by number,
     * then instances by number, and finally by SOP instance UID.
     */
    public int compareTo(Object obj) {
        // Avoid exceptions
        if (!(obj instanceof DataSet)) {
            // A non-DataSet argument always sorts after this object, so the result is not
            // symmetric for mixed types.
            return -1;
        }

        // The second operand
        DataSet ds2 = (DataSet) obj;

        // General purpose result vars
        int result = 0;
        int t1 = 0;
        int t2 = 0;

        // Compare patient's names
        String name1 = PersonNameElement.formatName(getPatientName());
        String name2 = PersonNameElement.formatName(ds2.getPatientName());
        // The names are formatted first so that stored formatting variants of the same name
        // compare alike, and the comparison ignores case.
        result = name1.compareToIgnoreCase(name2);
        if (result != 0) {
            return result;
        }

        // Compare patient's ID Issuers
        result = getPatientIdIssuer().compareTo(ds2.getPatientIdIssuer());
        if (result != 0) {
            return result;
        }

        // Compare patient's ID
        result = getPatientId().compareTo(ds2.getPatientId());
        if (result != 0) {
            return result;
        }

        // Compare study instances
        result = getStudyInstanceUid().compareTo(ds2.getStudyInstanceUid());
        if (result != 0) {
            // Study dates, latest first
            name1 = DateFormatter.format(getStudyDate()) + "-" + TimeFormatter.format(getStudyTime());
            name2 = DateFormatter.format(ds2.getStudyDate()) + "-"
                + TimeFormatter.format(ds2.getStudyTime());

            // Negating the comparison puts the larger date-time key first, giving the latest study
            // first.
            int dateResult = -name1.compareTo(name2);
            if (dateResult != 0) {
                return dateResult;
            }

            // With equal date-time keys, different studies still need a stable order, so the study
            // UID comparison decides.
            return result;
        }

        // Verified structured reports go before the others
        if (isStructuredReport()) {
            name1 = getVerificationFlag();
            name2 = ds2.getVerificationFlag();
            int rank1 = 0;
            // Ranks the pair: -1 when only this report is VERIFIED and 1 when only the other one
            // is. Two verified or two unverified reports fall through to the completion check.
            if ((name1.equalsIgnoreCase("VERIFIED")) && (!name2.equalsIgnoreCase("VERIFIED"))) {
                rank1 = -1;
            } else if ((name2.equalsIgnoreCase("VERIFIED"))
                && (!name1.equalsIgnoreCase("VERIFIED"))) {
                rank1 = 1;
            }
            if (rank1 != 0) {
                return rank1;
            }

            // We also want to put complete reports ahead
            name1 = getCompletionFlag();
            name2 = ds2.getCompletionFlag();
            rank1 = 0;
            if ((name1.equalsIgnoreCase("COMPLETE")) && (!name2.equalsIgnoreCase("COMPLETE"))) {
                rank1 = -1;
            } else if ((name2.equalsIgnoreCase("COMPLETE"))
                && (!name1.equalsIgnoreCase("COMPLETE"))) {
                rank1 = 1;
            }
            if (rank1 != 0) {
                return rank1;
            }

            // Latest content dates first
            name1 = getContentDate() + getContentTime();
            name2 = ds2.getContentDate() + ds2.getContentTime();
            // Content date and time are concatenated without formatting and compared negated, so
            // "2021010108" sorts before "2020123123".
            result = -name1.compareTo(name2);
            if (result != 0) {
                return result;
            }
        }

        // Compare series instances
        result = getSeriesInstanceUid().compareTo(ds2.getSeriesInstanceUid());
        if (result != 0) {
            // Series number first
            t1 = getSeriesNumberValue();
            t2 = ds2.getSeriesNumberValue();
            // Series number order replaces the UID order whenever the numbers differ. For example
            // series 3 against series 10 returns -1 even though the UID strings may compare the
            // other way.
            if (t1 > t2) {
                result = 1;
            } else if (t1 < t2) {
                result = -1;
            }
            if (result != 0) {
                return result;
            }

            // Equal series numbers leave result holding the nonzero series UID comparison, so
            // different series never compare equal.
            return result;
        }

        // Sort images in proper order
        t1 = getInstanceNumberValue();
        t2 = ds2.getInstanceNumberValue();
        // Instance numbers come from getInstanceNumberValue, which gives 0 for a missing or
        // non-numeric value, so such instances sort first.
        if (t1 > t2) {
            result = 1;
        } else if (t1 < t2) {
            result = -1;
        }

        // Structured reports of the same series are sorted the other way round
        if (isStructuredReport()) {
            // Only this object's type is checked. For two reports of one series, instance 2
            // against instance 5 gives 1 instead of -1, which puts higher numbers first.
            result = -result;
        }
        if (result != 0) {
            return result;
        }

        // Compare SOP instances
        return getSopInstanceUid().compareTo(ds2.getSopInstanceUid());
    }

    /**
     * Equality rests on the SOP instance UID alone. Two data sets whose UIDs both resolve to the
     * empty string are therefore equal.
     */
    public boolean equals(Object obj) {
        // Avoid exceptions
        if (!(obj instanceof DataSet)) {
            // A null argument fails instanceof and gives false without an exception.
            return false;
        }

        // The second operand
        DataSet ds2 = (DataSet) obj;

        // Check the SOP Instance UID
        return getSopInstanceUid().equals(ds2.getSopInstanceUid());
    }

    // Appends a few more bytes to the feeder; feedAndLoad() offers one-call
    // functionality; use this one if you're expecting multiple calls
    public int feedBytes(byte[] buff, int offset) {
        // Avoid exceptions
        if (buff == null) {
            // A null buffer is rejected before a feeder is created, so no SpillableBuffer is
            // allocated for it.
            return -1;
        }

        // Ensure we've got a byte feeder
        if (byteFeeder == null) {
            // The feeder is created lazily and kept across calls, so successive calls append to
            // the same buffer in order.
            byteFeeder = new SpillableBuffer();
        }

        // Append the data to the feeder
        try {
            // Copies buff from offset to the end. The buffer itself decides whether it stays in
            // memory or spills to a temporary file, which openStream checks later.
            byteFeeder.append(buff, offset);
        } catch (Exception e) {
            // Any append failure is reported as -1 without rethrowing; bytes appended by earlier
            // calls stay in the feeder.
            return -1;
        }

        // The count is the bytes taken from offset onwards. A 1000-byte buffer fed from offset 200
        // returns 800.
        return (buff.length - offset);
    }

    // Feeds the bytes and reads the data set from them; returns -1 on failure,
    // otherwise the number of bytes fed
    public int feedAndLoad(byte[] buff, int offset) {
        // Feed the bytes in memory
        int imageMoreInformationFlag = feedBytes(buff, offset);

        // Close the byte feeder to output
        byteFeeder.closeStream();

        // The feeder is closed before this check, so a failed feed still ends the feeder and no
        // further bytes can be appended to it.
        if (imageMoreInformationFlag == -1) {
            return -1;
        }

        // openStream only falls back to the feeder when both filePath and fileUrl are empty, so a
        // data set that already has a path reads that file instead of the fed bytes.
        try {
            // Open the new stream
            openStream();

            // Read the file - from the stream
            readFile(false, 3);

            // Close the file
            closeInput();
        } catch (Exception e) {
            return -1;
        }

        // On success this is the byte count returned by feedBytes, not the number of bytes parsed.
        return imageMoreInformationFlag;
    }

    /**
     * Opens inputStream from the first source available, in this order: filePath, then fileUrl,
     * then a feeder holding bytes. With none of them it returns without error and leaves
     * inputStream unchanged.
     */
    public void openStream() throws LoadException {
        try {
            if ((filePath != null) && (filePath.length() > 0)) {
                File currentFile = new File(filePath);
                // fileUrl is rewritten to the file: URL of the path, so later code such as
                // createImageRecord and flushNetworkStream sees a URL that matches the open file.
                fileUrl = currentFile.toURI().toURL().toString();
                inputStream = new RecordingInputStream(new FileInputStream(currentFile));
            } else if ((fileUrl != null) && (fileUrl.length() > 0)) {
                URL url = new URL(fileUrl);
                InputStream fileStream = null;
                if (!url.getProtocol().equalsIgnoreCase("FTP")) {
                    URLConnection connection = url.openConnection();
                    // Caching is turned off so that each open reads the resource again rather than
                    // a cached copy.
                    connection.setUseCaches(false);
                    fileStream = connection.getInputStream();
                    if (connection.getContentEncoding() != null) {
                        String compression = connection.getContentEncoding();
                        // Wrap content-encoded streams with the matching
                        // decompressor
                        if (compression.equalsIgnoreCase("deflate")) {
                            // Content-Encoding values are compared ignoring case; an encoding
                            // other than deflate or gzip leaves the stream as received.
                            fileStream = new InflaterInputStream(fileStream);
                        } else if (compression.equalsIgnoreCase("gzip")) {
                            fileStream = new GZIPInputStream(fileStream);
                        }
                    }
                }
                inputStream = new RecordingInputStream(fileStream);
            } else if ((byteFeeder != null) && (byteFeeder.getLength() > 0)) {
                // A feeder still held in memory is read straight from memory. One that spilled to
                // disk is read from its temporary file, and that file then becomes the data set's
                // path and URL.
                if (byteFeeder.isInMemory()) {
                    inputStream = new RecordingInputStream(byteFeeder.toInputStream());
                } else {
                    filePath = byteFeeder.getTempFile().getAbsolutePath();
                    fileUrl = byteFeeder.getTempFile().toURI().toURL().toString();
                    // Resolving here makes getFile report the temporary file and notifies
                    // listeners of the new File.
                    resolveFile();
                    inputStream = new RecordingInputStream(new FileInputStream(byteFeeder.getTempFile()));
                }
            }
        } catch (Exception e) {
            // Every failure, including an unreachable URL or a missing file, is rethrown as
            // LoadException with the original class name prepended to its message.
            throw new LoadException(e.getClass().getName() + ": " + e.getMessage());
        }
    }

    // Records the bytes read from the input stream to the given file path
    public void setPassword(String tempOutFile) throws LoadException {
        try {
            // Needs inputStream already open, through openStream, setInputStream or the stream
            // constructor. Otherwise the NullPointerException is rethrown as a LoadException and
            // password keeps its old value.
            inputStream.setRecording(true);
            inputStream.setFilePath(tempOutFile);
            // The recording path is stored before resolveFile, which falls back to it when neither
            // filePath nor a file: URL gives an existing file.
            password = tempOutFile;
            resolveFile();
        } catch (Exception e) {
            throw new LoadException(e.getClass().getName() + ": " + e.getMessage());
        }
    }

    /**
     * Closes only the recording side of the stream and ignores errors; inputStream itself stays
     * open and assigned.
     */
    public void closeQuietly() {
        if (inputStream != null) {
            try {
                inputStream.closeRecordStream();
            } catch (Exception ex) {
                // Do nothing
            }
        }
    }

    /**
     * Replaces the stream without closing the previous one; any pending element or read offset
     * from an earlier parse is left as it is.
     */
    public void setInputStream(RecordingInputStream newStream) {
        inputStream = newStream;
    }

    public RecordingInputStream getInputStream() {
        return inputStream;
    }

    /**
     * Appends at the end without sorting and without calling setDataSet. A second element with a
     * tag already present lands in the list, but getElement keeps returning the first one.
     */
    public void addElement(DataElement dataElement) {
        elements.addElement(dataElement);
        // Only the first element with a given tag goes into the element hash
        if (!elementsByTag.containsKey(dataElement.getTag())) {
            elementsByTag.put(dataElement.getTag(), dataElement);
        }
    }

    /**
     * Keeps the list sorted by comparing tag strings ignoring case. For example "0002,0010" goes
     * before an existing "0008,0005", since '2' sorts before '8' at the fourth character.
     */
    public void insertElement(DataElement dataElement) {
        boolean isInserted = false;

        // Insert alphabetically in the appropriate position
        for (int i = 0; i < elements.size(); i++) {
            DataElement compare = (DataElement) elements.elementAt(i);

            // A strict less-than places a new element after any existing element with an equal
            // tag, so duplicates keep their arrival order.
            if (dataElement.getTag().compareToIgnoreCase(compare.getTag()) < 0) {
                // We've got to insert at the appropriate
                dataElement.setDataSet(this);
                // setDataSet is called on both paths so the inserted element knows its owner,
                // which addElement does not do.
                elements.insertElementAt(dataElement, i);
                isInserted = true;
                break;
            }
        }

        if (!isInserted) {
            // We've either come to the end of the list without finding a
            // position for the current element or the structure is
            // completely empty
            dataElement.setDataSet(this);
            elements.addElement(dataElement);
        }

        // Only the first element with a given tag goes into the element hash
        if (!elementsByTag.containsKey(dataElement.getTag())) {
            elementsByTag.put(dataElement.getTag(), dataElement);
        }
    }

    /**
     * Appends the image without a duplicate check; setImage adds one only when it is not already
     * present.
     */
    public void addSequenceItem(DicomImage item) {
        sequenceItems.addElement(item);
    }

    /**
     * True when some attached image has image type 0 and position 0 in its series; an empty list
     * gives false.
     */
    public boolean hasTopLevelItem() {
        if (sequenceItems != null) {
            for (int i = 0; i < sequenceItems.size(); i++) {
                DicomImage item = (DicomImage) sequenceItems.elementAt(i);
                // Both values must be 0; an image at position 0 with another type does not count.
                if ((item.getImageType() == 0) && (item.getPositionInSeries() == 0)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * After a successful close the reference is cleared, so a second call does nothing. If close
     * throws, the error is ignored and inputStream keeps the old reference.
     */
    public void closeInput() {
        try {
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
        } catch (Exception ex) {
            // Do nothing
        }
    }

    /**
     * Returns the record last passed to setDocumentRoot, or null before one is set;
     * buildRecordTree does not store its result here.
     */
    public Record getDocumentRoot() {
        return documentRoot;
    }

    /**
     * True when the study record above this data set's document record has its dictated status
     * set. False when the record, its series or its study is missing.
     */
    public boolean isDictated() {
        Record rec = getDocumentRoot();
        // The parent must be a Series, and the study is then looked up as that series' parent
        // record.
        if (rec != null && rec.getParent() instanceof elrono.dicom2.Series) {
            Record study = rec.getParent().getParent();
            if (study instanceof Study) {
                return ((Study) study).getStatusDictated();
            }
        }
        return false;
    }

    /**
     * Stores the record that the is* checks fall back to when the SOP class UID is empty.
     */
    public void setDocumentRoot(Record root) {
        documentRoot = root;
    }

    /**
     * Same object that getDecoder returns.
     */
    public PixelDataDecoder2 getDataSetHandler() {
        return dataSetHandler;
    }

    public Object getRenderLock() {
        return renderLock;
    }

    /**
     * Holds the levels written by parseStream (6 to 10) or the value 3 from finishLoad, whichever
     * was set last through its own rule.
     */
    public int getLoadLevel() {
        return loadLevel;
    }

    /**
     * Progress values are kept within 0 to 100 by their setters.
     */
    public int getLoadProgress() {
        return loadProgress;
    }

    public int getParseProgress() {
        return parseProgress;
    }

    /**
     * Any thread waiting on the private monitor is woken so it can read the new loadLevel;
     * parseStream calls this each time it raises the level.
     */
    public void wakeWaiters() {
        // Wake up all threads working on this data set, so they can see if
        // we're done
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /**
     * Replaces the decoder without releasing the previous one.
     */
    public void setDataSetHandler(PixelDataDecoder2 newHandler) {
        dataSetHandler = newHandler;
    }

    /**
     * Level 3 is sticky for this setter only; parseStream writes the field directly and can still
     * move it from 3 to 6 or above.
     */
    public void setLoadLevel(int level) {
        // Once level 3 is reached it no longer changes
        if (loadLevel != 3) {
            // For example setLoadLevel(9) after finishLoad has set 3 is ignored, while before
            // finishLoad it changes the level.
            loadLevel = level;
        }
    }

    /**
     * Values outside 0 to 100 are dropped silently and the last valid value stays.
     */
    public void setLoadProgress(int progress) {
        // Value must be reasonable
        if ((progress >= 0) && (progress <= 100)) {
            loadProgress = progress;
        }
    }

    /**
     * Same 0 to 100 rule as the load progress; a value such as 150 is ignored.
     */
    public void setParseProgress(int progress) {
        // Value must be reasonable
        if ((progress >= 0) && (progress <= 100)) {
            parseProgress = progress;
        }
    }

    /**
     * Walks the elements in list order and, for every group that begins with a group-length
     * element "gggg,0000", sums getTotalLength of the following elements in that group, then
     * stores the sum in that element. It depends on the list being grouped and sorted, as
     * insertElement keeps it.
     */
    public void updateGroupLengths() {
        // "ZZZZ" marks that no group is open. Tags start with hex digits, so no real tag begins
        // with it.
        String currentGroup = "ZZZZ";
        String tempTag;
        long currentGroupLength = 0;

        for (int i = 0; i < elements.size(); i++) {
            DataElement dataElement = (DataElement) elements.elementAt(i);

            tempTag = dataElement.getTag();

            // Leaving the current group: store its length
            if (!currentGroup.equals("ZZZZ") && !tempTag.startsWith(currentGroup)) {
                // A group-length element of another type fails the ULDataElement cast here; the
                // exception is swallowed and the next group is still handled.
                try {
                    String cglInner = currentGroup + ",0000";
                    ULDataElement groupLengthElement = (ULDataElement) getElement(cglInner);
                    if (groupLengthElement != null) {
                        groupLengthElement.setValues(new long[] { currentGroupLength });
                    }
                } catch (Exception ex) {
                    // Do nothing
                }

                // Start next computation
                currentGroup = "ZZZZ";
                currentGroupLength = 0;
            }

            // Start a new group
            if (tempTag.endsWith(",0000")) {
                // The first four characters of the tag form the group prefix; the ",0000" element
                // itself is not added to its own sum.
                currentGroup = tempTag.substring(0, 4);
                currentGroupLength = 0;
            } else if (tempTag.startsWith(currentGroup)) {
                // Increase the length of the current group length ...
                currentGroupLength += dataElement.getTotalLength();
            }
        }

        // Store the length of the last group
        if (!currentGroup.equals("ZZZZ")) {
            // The last group is stored after the loop, because no later element exists to close
            // it. Unlike the loop, this step has no try, so a wrong element type here throws.
            ULDataElement groupLengthElement = (ULDataElement) getElement(currentGroup + ",0000");
            if (groupLengthElement != null) {
                groupLengthElement.setValues(new long[] { currentGroupLength });
            }
        }
    }

    /**
     * Calls computeLength on every top-level sequence whose length is not the all-ones 32-bit
     * value 4294967295; sequences carrying that value keep it. Nested sequences are reached only
     * if computeLength walks them.
     */
    public void finalizeUndefinedLengths() {
        // Resolve the lengths of sequences with a defined length
        for (int i = 0; i < elements.size(); i++) {
            DataElement dataElement = (DataElement) elements.elementAt(i);
            if (dataElement instanceof SequenceElement) {
                SequenceElement seq = (SequenceElement) dataElement;
                // 4294967295 equals 0xFFFFFFFF, the largest unsigned 32-bit length.
                if (seq.getLength() != 4294967295L) {
                    seq.computeLength();
                }
            }
        }
    }

    public Object getUserObject() {
        return userObject;
    }

    public long getReadOffset() {
        return readOffset;
    }

    public int getRevision() {
        return revision;
    }

    public int getReadMode() {
        return readMode;
    }

    public int getStreamState() {
        return streamState;
    }

    /**
     * Quick form: parses element 0028,0008 if present, otherwise gives 1 or an earlier cached
     * count, with no pixel-size estimate.
     */
    public int getFrameCount() {
        return resolveFrameCount(false);
    }

    // Function to get the frame count; if allowCompute is set to false, we're
    // asking for a quickie: our answer is based on the presence of the frame
    // count element, if not we assume a single frame; otherwise we
    // compute/estimate a value from the pixel data size
    public int resolveFrameCount(boolean allowCompute) {
        // Re-resolves while the count is negative or not flagged. A value from setFrameCount
        // clears the flag, so the element, when present, overrides it on the next call.
        if ((frameCount < 0) || !frameCountSet) {
            DataElement dataElement = getElement("0028,0008");
            if (dataElement != null) {
                // Perform the single frame check / frame count lookup
                String strValue = dataElement.getValue();
                try {
                    // trim() accepts padded values such as "12 ", and the flag then stops further
                    // lookups.
                    frameCount = Integer.parseInt(strValue.trim());
                    frameCountSet = true;
                } catch (Exception ex) {
                    // Frame count can't be interpreted, default to 1
                    frameCount = 1;

                    // Compute the frame count estimation
                    if (allowCompute) {
                        // With a non-numeric 0028,0008 value the fallback is 1, or the pixel
                        // estimate when allowed. The flag stays false, so the next call parses the
                        // same value again.
                        frameCount = computeFrameCountFromPixels();
                    }
                }
            } else {
                // We don't have a frame count, default to 1
                if (allowCompute) {
                    // The estimate is returned without being cached, so every call with
                    // allowCompute true and no frame-count element recomputes it.
                    return computeFrameCountFromPixels();
                } else if (frameCount <= 0) {
                    // With no element and no positive count set earlier, a single frame is
                    // assumed; a positive count from setFrameCount is returned as it is.
                    return 1;
                }
            }
        }

        return frameCount;
    }

    /**
     * Estimates frames by dividing the pixel data length by the size of one frame. It does so only
     * for pixel data whose compression type is 0 and whose length is non-zero; otherwise it gives
     * 1.
     */
    private int computeFrameCountFromPixels() {
        int result = 1;
        DataElement pixelElement = getElement("7FE0,0010");

        // We don't handle encapsulated pixel-data here
        if ((TransferSyntax.getCompressionType(getTransferSyntaxMode()) == 0)
            && (pixelElement != null) && (pixelElement.getLength() > 0)) {
            // Try to divide the sizes and see what we get ...
            int imageColumns = getColumns();
            // Missing rows or columns come back as 0, and the size check below then keeps the
            // result at 1.
            int imageRows = getRows();
            int bytesPerPixel = 1;
            double samplesPerPixel = getSamplesPerPixel();

            if (getPhotometricInterpretation().equals("YBR_FULL_422")
                || getPhotometricInterpretation().equals("YBR_PARTIAL_422")) {
                // Subsampled colour formats store fewer bytes per pixel: 2 samples per pixel for
                // the 422 forms and 1.5 for 420.
                samplesPerPixel = 2;
            } else if (getPhotometricInterpretation().equals("YBR_PARTIAL_420")) {
                samplesPerPixel = 1.5;
            }

            if (getBitsStored() > 8) {
                // More than 8 bits stored means 2 bytes per sample; 8 or fewer, and a missing
                // element that reads as 0, mean 1 byte.
                bytesPerPixel = 2;
            }

            // Compute the likely number of frames
            if ((imageColumns > 1) && (imageRows > 1)) {
                // Integer truncation of the quotient. For example 512 by 512, 1 sample, 12 bits
                // stored and a length of 2621440 give 2621440 / (512*512*1*2) = 5 frames.
                result = (int) (pixelElement.getLength()
                    / (imageColumns * imageRows * samplesPerPixel * bytesPerPixel));
            }
        }

        // It should at the very least be 1 frame
        if (result < 1) {
            // A pixel element shorter than one frame divides to 0, so the count is raised to the
            // minimum of 1.
            result = 1;
        }

        return result;
    }

    /**
     * Reads the first value of element 0028,0010; 0 when the element is absent. An element stored
     * with another element class fails the cast here.
     */
    public int getRows() {
        // Return the rows tag
        DataElement dataElement = getElement("0028,0010");
        if (dataElement != null) {
            // Only the first value is used, even when the element holds several.
            return ((UnsignedShortElement) dataElement).getValues()[0];
        }

        // The tag isn't available
        return 0;
    }

    /**
     * Same rule as getRows for element 0028,0011.
     */
    public int getColumns() {
        // Return the columns tag
        DataElement dataElement = getElement("0028,0011");
        if (dataElement != null) {
            return ((UnsignedShortElement) dataElement).getValues()[0];
        }

        // The tag isn't available
        return 0;
    }

    /**
     * Unlike getRows, a present but empty element also gives 0 rather than reading a value that is
     * not there.
     */
    public int getBitsAllocated() {
        // Return the bits-allocated tag
        DataElement dataElement = getElement("0028,0100");
        if ((dataElement != null) && (dataElement.getLength() > 0)) {
            return ((UnsignedShortElement) dataElement).getValues()[0];
        }

        // The tag isn't available
        return 0;
    }

    /**
     * Used by computeFrameCountFromPixels and getBitDepth; 0 means the element is absent or empty.
     */
    public int getBitsStored() {
        // Return the bits stored tag
        DataElement dataElement = getElement("0028,0101");
        if ((dataElement != null) && (dataElement.getLength() > 0)) {
            return ((UnsignedShortElement) dataElement).getValues()[0];
        }

        // The tag isn't available
        return 0;
    }

    /**
     * Reads 0028,0102 under the same absent-or-empty rule as the other bit getters.
     */
    public int getHighBit() {
        // Return the high-bit tag
        DataElement dataElement = getElement("0028,0102");
        if ((dataElement != null) && (dataElement.getLength() > 0)) {
            return ((UnsignedShortElement) dataElement).getValues()[0];
        }

        // The tag isn't available
        return 0;
    }

    /**
     * Accepts the value as unsigned (US) or signed (SS) short. Integer.MIN_VALUE marks absent,
     * empty or of another class, so that a real minimum of 0 or a negative minimum stays
     * distinguishable.
     */
    public int getSmallestPixelValue() {
        // Return the smallest pixel-value tag
        DataElement dataElement = getElement("0028,0106");
        if ((dataElement != null) && (dataElement.getLength() > 0)) {
            if (dataElement instanceof UnsignedShortElement) {
                if ((((UnsignedShortElement) dataElement).getValues() != null)
                    && (((UnsignedShortElement) dataElement).getValues().length > 0)) {
                    return ((UnsignedShortElement) dataElement).getValues()[0];
                }
            } else if (dataElement instanceof DicomShortElement) {
                if ((((DicomShortElement) dataElement).getValues() != null)
                    && (((DicomShortElement) dataElement).getValues().length > 0)) {
                    return ((DicomShortElement) dataElement).getValues()[0];
                }
            }
        }

        // The tag isn't available
        return Integer.MIN_VALUE;
    }

    /**
     * Same US or SS handling and Integer.MIN_VALUE sentinel as getSmallestPixelValue, for element
     * 0028,0107.
     */
    public int getLargestPixelValue() {
        // Return the largest pixel-value tag
        DataElement dataElement = getElement("0028,0107");
        if ((dataElement != null) && (dataElement.getLength() > 0)) {
            if (dataElement instanceof UnsignedShortElement) {
                if ((((UnsignedShortElement) dataElement).getValues() != null)
                    && (((UnsignedShortElement) dataElement).getValues().length > 0)) {
                    return ((UnsignedShortElement) dataElement).getValues()[0];
                }
            } else if (dataElement instanceof DicomShortElement) {
                if ((((DicomShortElement) dataElement).getValues() != null)
                    && (((DicomShortElement) dataElement).getValues().length > 0)) {
                    return ((DicomShortElement) dataElement).getValues()[0];
                }
            }
        }

        // The tag isn't available
        return Integer.MIN_VALUE;
    }

    /**
     * Defaults to 1 when 0028,0002 is absent, so images without it are treated as single-sample.
     */
    public int getSamplesPerPixel() {
        // Return the samples-per-pixel element
        DataElement dataElement = getElement("0028,0002");
        if (dataElement != null) {
            return ((UnsignedShortElement) dataElement).getValues()[0];
        }

        // The tag isn't available
        return 1;
    }

    /**
     * Returns the raw value, including any padding the element keeps; computeFrameCountFromPixels
     * compares it by exact equality.
     */
    public String getPhotometricInterpretation() {
        // Return the photometric-interpretation tag
        DataElement dataElement = getElement("0028,0004");
        if (dataElement != null) {
            return dataElement.getValue();
        }

        // The file lacks the attribute
        return "";
    }

    /**
     * Defaults to 0 when 0028,0006 is absent.
     */
    public int getPlanarConfiguration() {
        // Return the planar-configuration tag
        DataElement dataElement = getElement("0028,0006");
        if (dataElement != null) {
            return ((UnsignedShortElement) dataElement).getValues()[0];
        }

        return 0;
    }

    /**
     * 0 when 0028,0103 is absent, which the existing comment treats as unsigned.
     */
    public int getPixelRepresentation() {
        // Return the pixel-representation tag
        DataElement dataElement = getElement("0028,0103");
        if (dataElement != null) {
            return ((UnsignedShortElement) dataElement).getValues()[0];
        }

        // The value defaults to unsigned representation
        return 0;
    }

    /**
     * Parses the whole string value; a multi-valued or non-numeric value fails the parse and gives
     * 0, the same as absent.
     */
    public double getDistanceSourceToDetector() {
        double result = 0;

        DataElement dataElement = getElement("0018,1110");
        if ((dataElement != null) && (dataElement.getLength() > 0)) {
            try {
                result = Double.parseDouble(dataElement.getValue());
            } catch (Exception ex) {
                result = 0;
            }
        }

        return result;
    }

    /**
     * Same parse-or-0 rule as getDistanceSourceToDetector.
     */
    public double getDistanceSourceToPatient() {
        double result = 0;

        DataElement dataElement = getElement("0018,1111");
        if ((dataElement != null) && (dataElement.getLength() > 0)) {
            try {
                result = Double.parseDouble(dataElement.getValue());
            } catch (Exception ex) {
                result = 0;
            }
        }

        return result;
    }

    /**
     * Same parse-or-0 rule for 0018,1114.
     */
    public double getMagnificationFactor() {
        double result = 0;

        DataElement dataElement = getElement("0018,1114");
        if ((dataElement != null) && (dataElement.getLength() > 0)) {
            try {
                result = Double.parseDouble(dataElement.getValue());
            } catch (Exception ex) {
                result = 0;
            }
        }

        return result;
    }

    /**
     * Looks for 0028,1050 at top level. Failing that, it looks in item 0 of 0028,9132 inside item
     * 0 of the shared groups, then in the same place inside item frameIndex of the per-frame
     * groups. Only the first value is parsed, and 0.0 stands for not found or not numeric.
     */
    public double getWindowCenter(int frameIndex) {
        double result = 0.0;
        DataElement element = getElement("0028,1050");

        // A top-level value applies to every frame, so the functional groups are searched only
        // when it is absent.
        if (element == null) {
            // Shared functional groups
            SequenceElement frameContent = (SequenceElement) getElement("5200,9229");
            if ((frameContent != null) && (frameContent.getItemCount() > 0)) {
                SequenceItem firstFrame = frameContent.getItem(0);
                SequenceElement windowContent = (SequenceElement) firstFrame.getElement("0028,9132");
                // Only item 0 of the window sequence is consulted even if it holds several items.
                if ((windowContent != null) && (windowContent.getItemCount() >= 1)) {
                    element = windowContent.getItem(0).getElement("0028,1050");
                }
            }

            // Per-frame functional groups
            if (element == null) {
                SequenceElement perFrameContent = (SequenceElement) getElement("5200,9230");
                // A frameIndex at or past the item count skips the per-frame lookup instead of
                // throwing; a negative index is not guarded here.
                if ((perFrameContent != null) && (frameIndex < perFrameContent.getItemCount())) {
                    SequenceItem perFrame = perFrameContent.getItem(frameIndex);
                    SequenceElement windowContent = (SequenceElement) perFrame.getElement("0028,9132");
                    if ((windowContent != null) && (windowContent.getItemCount() >= 1)) {
                        element = windowContent.getItem(0).getElement("0028,1050");
                    }
                }
            }
        }
        if ((element != null) && (element.getLength() > 0)) {
            try {
                // getValueAt(0) takes the first of multiple values. For example "40\400" gives
                // 40.0.
                result = Double.parseDouble(((DecimalStringElement) element).getValueAt(0));
            } catch (Exception ex) {
                result = 0;
            }
        }

        return result;
    }

    /**
     * Same three-step lookup as getWindowCenter for 0028,1051, the width value.
     */
    public double getWindowWidth(int frameIndex) {
        double result = 0.0;
        DataElement element = getElement("0028,1051");

        if (element == null) {
            // Shared functional groups
            SequenceElement frameContent = (SequenceElement) getElement("5200,9229");
            if ((frameContent != null) && (frameContent.getItemCount() > 0)) {
                SequenceItem firstFrame = frameContent.getItem(0);
                SequenceElement windowContent = (SequenceElement) firstFrame.getElement("0028,9132");
                if ((windowContent != null) && (windowContent.getItemCount() >= 1)) {
                    element = windowContent.getItem(0).getElement("0028,1051");
                }
            }

            // Per-frame functional groups
            if (element == null) {
                SequenceElement perFrameContent = (SequenceElement) getElement("5200,9230");
                if ((perFrameContent != null) && (frameIndex < perFrameContent.getItemCount())) {
                    SequenceItem perFrame = perFrameContent.getItem(frameIndex);
                    SequenceElement windowContent = (SequenceElement) perFrame.getElement("0028,9132");
                    if ((windowContent != null) && (windowContent.getItemCount() >= 1)) {
                        element = windowContent.getItem(0).getElement("0028,1051");
                    }
                }
            }
        }
        if ((element != null) && (element.getLength() > 0)) {
            try {
                result = Double.parseDouble(((DecimalStringElement) element).getValueAt(0));
            } catch (Exception ex) {
                result = 0;
            }
        }
        return result;
    }

    /**
     * Same three-step lookup for 0028,1056. The value is returned whole, without splitting
     * multiple values, and "" means not found or empty.
     */
    public String getWindowCenterExplanation(int frameIndex) {
        DataElement element = getElement("0028,1056");
        String result = "";

        if (element == null) {
            // Shared functional groups
            SequenceElement frameContent = (SequenceElement) getElement("5200,9229");
            if ((frameContent != null) && (frameContent.getItemCount() > 0)) {
                SequenceItem firstFrame = frameContent.getItem(0);
                SequenceElement windowContent = (SequenceElement) firstFrame.getElement("0028,9132");
                if ((windowContent != null) && (windowContent.getItemCount() >= 1)) {
                    element = windowContent.getItem(0).getElement("0028,1056");
                }
            }

            // Per-frame functional groups
            if (element == null) {
                SequenceElement perFrameContent = (SequenceElement) getElement("5200,9230");
                if ((perFrameContent != null) && (frameIndex < perFrameContent.getItemCount())) {
                    SequenceItem perFrame = perFrameContent.getItem(frameIndex);
                    SequenceElement windowContent = (SequenceElement) perFrame.getElement("0028,9132");
                    if ((windowContent != null) && (windowContent.getItemCount() >= 1)) {
                        element = windowContent.getItem(0).getElement("0028,1056");
                    }
                }
            }
        }
        if ((element != null) && (element.getLength() > 0)) {
            result = element.getValue();
        }

        return result;
    }

    /**
     * Same three-step lookup, but through 0028,9145 for 0028,1052. A missing or unparsable
     * intercept gives 0.0, so stored pixel values then pass through unshifted.
     */
    public double getRescaleIntercept(int frameIndex) {
        DataElement element = getElement("0028,1052");
        double result = 0.0;

        if (element == null) {
            // Shared functional groups
            SequenceElement frameContent = (SequenceElement) getElement("5200,9229");
            if ((frameContent != null) && (frameContent.getItemCount() > 0)) {
                SequenceItem firstFrame = frameContent.getItem(0);
                SequenceElement rescaleContent = (SequenceElement) firstFrame.getElement(
                    "0028,9145");
                if ((rescaleContent != null) && (rescaleContent.getItemCount() >= 1)) {
                    element = rescaleContent.getItem(0).getElement("0028,1052");
                }
            }

            // Per-frame functional groups
            if (element == null) {
                SequenceElement perFrameContent = (SequenceElement) getElement("5200,9230");
                if ((perFrameContent != null) && (frameIndex < perFrameContent.getItemCount())) {
                    SequenceItem perFrame = perFrameContent.getItem(frameIndex);
                    SequenceElement rescaleContent = (SequenceElement) perFrame.getElement(
                        "0028,9145");
                    if ((rescaleContent != null) && (rescaleContent.getItemCount() >= 1)) {
                        element = rescaleContent.getItem(0).getElement("0028,1052");
                    }
                }
            }
        }
        if ((element != null) && (element.getLength() > 0)) {
            try {
                result = Double.parseDouble(((DecimalStringElement) element).getValueAt(0));
            } catch (Exception ex) {
                result = 0;
            }
        }

        return result;
    }

    /**
     * Looks up 0028,1053 like the intercept. The default and the parse-failure value are both 1.0,
     * so a missing slope leaves values unscaled.
     */
    public double getRescaleSlope(int frameIndex) {
        DataElement element = getElement("0028,1053");
        double result = 1.0;

        if (element == null) {
            // Shared functional groups
            SequenceElement frameContent = (SequenceElement) getElement("5200,9229");
            if ((frameContent != null) && (frameContent.getItemCount() > 0)) {
                SequenceItem firstFrame = frameContent.getItem(0);
                SequenceElement rescaleContent = (SequenceElement) firstFrame.getElement(
                    "0028,9145");
                if ((rescaleContent != null) && (rescaleContent.getItemCount() >= 1)) {
                    element = rescaleContent.getItem(0).getElement("0028,1053");
                }
            }

            // Per-frame functional groups
            if (element == null) {
                SequenceElement perFrameContent = (SequenceElement) getElement("5200,9230");
                if ((perFrameContent != null) && (frameIndex < perFrameContent.getItemCount())) {
                    SequenceItem perFrame = perFrameContent.getItem(frameIndex);
                    SequenceElement rescaleContent = (SequenceElement) perFrame.getElement(
                        "0028,9145");
                    if ((rescaleContent != null) && (rescaleContent.getItemCount() >= 1)) {
                        element = rescaleContent.getItem(0).getElement("0028,1053");
                    }
                }
            }
        }
        if ((element != null) && (element.getLength() > 0)) {
            try {
                result = Double.parseDouble(((DecimalStringElement) element).getValueAt(0));
            } catch (Exception ex) {
                result = 1;
            }
        }

        return result;
    }

    /**
     * Same lookup through 0028,9145 for 0028,1054. An element that is present but empty returns
     * its value as it stands, because no length check is made here.
     */
    public String getRescaleType(int frameIndex) {
        DataElement element = getElement("0028,1054");

        if (element == null) {
            // Shared functional groups
            SequenceElement frameContent = (SequenceElement) getElement("5200,9229");
            if ((frameContent != null) && (frameContent.getItemCount() > 0)) {
                SequenceItem firstFrame = frameContent.getItem(0);
                SequenceElement rescaleContent = (SequenceElement) firstFrame.getElement(
                    "0028,9145");
                if ((rescaleContent != null) && (rescaleContent.getItemCount() >= 1)) {
                    element = rescaleContent.getItem(0).getElement("0028,1054");
                }
            }

            // Per-frame functional groups
            if (element == null) {
                SequenceElement perFrameContent = (SequenceElement) getElement("5200,9230");
                if ((perFrameContent != null) && (frameIndex < perFrameContent.getItemCount())) {
                    SequenceItem perFrame = perFrameContent.getItem(frameIndex);
                    SequenceElement rescaleContent = (SequenceElement) perFrame.getElement(
                        "0028,9145");
                    if ((rescaleContent != null) && (rescaleContent.getItemCount() >= 1)) {
                        element = rescaleContent.getItem(0).getElement("0028,1054");
                    }
                }
            }
        }
        if (element != null) {
            return element.getValue();
        }

        return "";
    }

    /**
     * Same three-step lookup through 0020,9113 for 0020,0032, returning the whole multi-valued
     * string, typically three numbers separated by backslashes.
     */
    public String getImagePosition(int frameIndex) {
        DecimalStringElement element = (DecimalStringElement) getElement("0020,0032");
        String result = "";

        if (element == null) {
            // Shared functional groups
            SequenceElement frameContent = (SequenceElement) getElement("5200,9229");
            if ((frameContent != null) && (frameContent.getItemCount() > 0)) {
                SequenceItem firstFrame = frameContent.getItem(0);
                SequenceElement positionContent = (SequenceElement) firstFrame.getElement(
                    "0020,9113");
                if ((positionContent != null) && (positionContent.getItemCount() >= 1)) {
                    element = (DecimalStringElement) positionContent.getItem(0).getElement("0020,0032");
                }
            }

            // Per-frame functional groups
            if (element == null) {
                SequenceElement perFrameContent = (SequenceElement) getElement("5200,9230");
                if ((perFrameContent != null) && (frameIndex < perFrameContent.getItemCount())) {
                    SequenceItem perFrame = perFrameContent.getItem(frameIndex);
                    SequenceElement positionContent = (SequenceElement) perFrame.getElement(
                        "0020,9113");
                    if ((positionContent != null) && (positionContent.getItemCount() >= 1)) {
                        element = (DecimalStringElement) positionContent.getItem(0).getElement("0020,0032");
                    }
                }
            }
        }
        if (element != null) {
            result = element.getValue();
        }

        return result;
    }

    public String getImageOrientation(int frameIndex) {
        // The cast to DecimalStringElement means an element of another class at 0020,0037 throws
        // here rather than returning "".
        DecimalStringElement element = (DecimalStringElement) getElement("0020,0037");
        String result = "";

        if (element == null) {
            // Shared functional groups
            SequenceElement frameContent = (SequenceElement) getElement("5200,9229");
            if ((frameContent != null) && (frameContent.getItemCount() > 0)) {
                SequenceItem firstFrame = frameContent.getItem(0);
                SequenceElement orientationContent = (SequenceElement) firstFrame.getElement(
                    "0020,9116");
                if ((orientationContent != null) && (orientationContent.getItemCount() >= 1)) {
                    element = (DecimalStringElement) orientationContent.getItem(0).getElement(
                        "0020,0037");
                }
            }

            // Per-frame functional groups
            if (element == null) {
                SequenceElement perFrameContent = (SequenceElement) getElement("5200,9230");
                if ((perFrameContent != null) && (frameIndex < perFrameContent.getItemCount())) {
                    SequenceItem perFrame = perFrameContent.getItem(frameIndex);
                    SequenceElement orientationContent = (SequenceElement) perFrame.getElement(
                        "0020,9116");
                    if ((orientationContent != null) && (orientationContent.getItemCount() >= 1)) {
                        element = (DecimalStringElement) orientationContent.getItem(0).getElement(
                            "0020,0037");
                    }
                }
            }
        }
        if (element != null) {
            result = element.getValue();
        }

        return result;
    }

    /**
     * Looks up 0018,0050 at top level, then through 0028,9110 in the functional groups, and parses
     * the first value; 0.0 means not found.
     */
    public double getSliceThickness(int frameIndex) {
        DecimalStringElement element = (DecimalStringElement) getElement("0018,0050");
        double result = 0.0;

        if (element == null) {
            // Shared functional groups
            SequenceElement frameContent = (SequenceElement) getElement("5200,9229");
            if ((frameContent != null) && (frameContent.getItemCount() > 0)) {
                SequenceItem firstFrame = frameContent.getItem(0);
                SequenceElement geometryContent = (SequenceElement) firstFrame.getElement(
                    "0028,9110");
                if ((geometryContent != null) && (geometryContent.getItemCount() >= 1)) {
                    element = (DecimalStringElement) geometryContent.getItem(0).getElement("0018,0050");
                }
            }

            // Per-frame functional groups
            if (element == null) {
                SequenceElement perFrameContent = (SequenceElement) getElement("5200,9230");
                if ((perFrameContent != null) && (frameIndex < perFrameContent.getItemCount())) {
                    SequenceItem perFrame = perFrameContent.getItem(frameIndex);
                    SequenceElement geometryContent = (SequenceElement) perFrame.getElement(
                        "0028,9110");
                    if ((geometryContent != null) && (geometryContent.getItemCount() >= 1)) {
                        element = (DecimalStringElement) geometryContent.getItem(0).getElement(
                            "0018,0050");
                    }
                }
            }
        }
        if ((element != null) && (element.getLength() > 0)) {
            try {
                result = Double.parseDouble(element.getValueAt(0));
            } catch (Exception ex) {
                result = 0;
            }
        }

        return result;
    }

    /**
     * Reads only the top-level 0020,1041; frameIndex does not take part in the lookup.
     * Double.MAX_VALUE marks not found or unparsable, so callers can tell it apart from a real
     * location of 0.
     */
    public double getSliceLocation(int frameIndex) {
        DecimalStringElement element = (DecimalStringElement) getElement("0020,1041");
        double result = Double.MAX_VALUE;

        if ((element != null) && (element.getLength() > 0)) {
            try {
                result = Double.parseDouble(element.getValueAt(0));
            } catch (Exception ex) {
                result = Double.MAX_VALUE;
            }
        }

        return result;
    }

    /**
     * The top-level tag is 0018,0081, but inside 0018,9114 the nested tag read is 0018,9082, so
     * the two steps look up different elements.
     */
    public double getEchoTime(int frameIndex) {
        DataElement element = getElement("0018,0081");
        double result = 0.0;

        if (element == null) {
            // Shared functional groups
            SequenceElement frameContent = (SequenceElement) getElement("5200,9229");
            if ((frameContent != null) && (frameContent.getItemCount() > 0)) {
                SequenceItem firstFrame = frameContent.getItem(0);
                SequenceElement echoContent = (SequenceElement) firstFrame.getElement("0018,9114");
                if ((echoContent != null) && (echoContent.getItemCount() >= 1)) {
                    element = echoContent.getItem(0).getElement("0018,9082");
                }
            }

            // Per-frame functional groups
            if (element == null) {
                SequenceElement perFrameContent = (SequenceElement) getElement("5200,9230");
                if ((perFrameContent != null) && (frameIndex < perFrameContent.getItemCount())) {
                    SequenceItem perFrame = perFrameContent.getItem(frameIndex);
                    SequenceElement echoContent = (SequenceElement) perFrame.getElement(
                        "0018,9114");
                    if ((echoContent != null) && (echoContent.getItemCount() >= 1)) {
                        element = echoContent.getItem(0).getElement("0018,9082");
                    }
                }
            }
        }
        if ((element != null) && (element.getLength() > 0)) {
            try {
                result = Double.parseDouble(element.getValue());
            } catch (Exception ex) {
                result = 0;
            }
        }

        return result;
    }

    /**
     * Same lookup pattern as the echo time, for 0018,0080 and through 0018,9112.
     */
    public double getRepetitionTime(int frameIndex) {
        DataElement element = getElement("0018,0080");
        double result = 0.0;

        if (element == null) {
            // Shared functional groups
            SequenceElement frameContent = (SequenceElement) getElement("5200,9229");
            if ((frameContent != null) && (frameContent.getItemCount() > 0)) {
                SequenceItem firstFrame = frameContent.getItem(0);
                SequenceElement repetitionContent = (SequenceElement) firstFrame.getElement(
                    "0018,9112");
                if ((repetitionContent != null) && (repetitionContent.getItemCount() >= 1)) {
                    element = repetitionContent.getItem(0).getElement("0018,0080");
                }
            }

            // Per-frame functional groups
            if (element == null) {
                SequenceElement perFrameContent = (SequenceElement) getElement("5200,9230");
                if ((perFrameContent != null) && (frameIndex < perFrameContent.getItemCount())) {
                    SequenceItem perFrame = perFrameContent.getItem(frameIndex);
                    SequenceElement repetitionContent = (SequenceElement) perFrame.getElement(
                        "0018,9112");
                    if ((repetitionContent != null) && (repetitionContent.getItemCount() >= 1)) {
                        element = repetitionContent.getItem(0).getElement("0018,0080");
                    }
                }
            }
        }
        if ((element != null) && (element.getLength() > 0)) {
            try {
                result = Double.parseDouble(element.getValue());
            } catch (Exception ex) {
                result = 0;
            }
        }

        return result;
    }

    /**
     * Looks at top level, then in item 0 of the private 2005,140F sequence inside per-frame item
     * frameIndex; no shared-group step exists. -1 marks not found or not an integer.
     */
    public int getTemporalPositionIndex(int frameIndex) {
        DataElement element = getElement("0020,0100");
        SequenceElement perFrameContent;
        SequenceElement timingContent;
        int result = -1;

        if (element == null) {
            // Per-frame temporal position
            perFrameContent = (SequenceElement) getElement("5200,9230");
            if ((perFrameContent != null) && (frameIndex < perFrameContent.getItemCount())) {
                SequenceItem perFrame = perFrameContent.getItem(frameIndex);
                timingContent = (SequenceElement) perFrame.getElement("2005,140F");
                if ((timingContent != null) && (timingContent.getItemCount() >= 1)) {
                    SequenceItem theItem = timingContent.getItem(0);
                    if (theItem != null) {
                        element = theItem.getElement("0020,0100");
                    }
                }
            }
        }
        if ((element != null) && (element.getLength() > 0)) {
            try {
                // Integer.parseInt does not trim, so a value padded with a space fails and gives
                // -1.
                result = Integer.parseInt(element.getValue());
            } catch (Exception ex) {
                result = -1;
            }
        }

        return result;
    }

    /**
     * Searches in this order: item 0 of a top-level 0018,9117, the shared groups, the per-frame
     * item frameIndex, and finally a bare top-level 0018,9087. Double.MIN_VALUE, the smallest
     * positive double, marks not found so that a real b-value of 0 stays distinguishable.
     */
    public double getDiffusionBValue(int frameIndex) {
        DataElement element = null;
        SequenceElement intermediate = null;
        double result = Double.MIN_VALUE;
        SequenceElement frameContent;
        SequenceItem theItem;
        SequenceElement outerOwner;

        // 0018,9117 is sequence MRDiffusionSequence; First try an inner
        // 0018,9087 value
        intermediate = (SequenceElement) getElement("0018,9117");
        if ((intermediate != null) && (intermediate.getItemCount() > 0)) {
            theItem = intermediate.getItem(0);
            if (theItem != null) {
                // 0018,9087 is DiffusionBValue [s/mm²]
                element = theItem.getElement("0018,9087");
            }
        }
        if (element == null) {
            // Shared functional groups
            frameContent = (SequenceElement) getElement("5200,9229");
            if ((frameContent != null) && (frameContent.getItemCount() > 0)) {
                outerOwner = (SequenceElement) frameContent.getItem(0).getElement("0018,9117");
                if ((outerOwner != null) && (outerOwner.getItemCount() >= 1)) {
                    theItem = outerOwner.getItem(0);
                    if (theItem != null) {
                        element = theItem.getElement("0018,9087");
                    }
                }
            }
            // Per-frame functional groups
            if (element == null) {
                SequenceElement perFrameContent = (SequenceElement) getElement("5200,9230");
                if ((perFrameContent != null) && (frameIndex < perFrameContent.getItemCount())) {
                    outerOwner = (SequenceElement) perFrameContent.getItem(frameIndex).getElement(
                        "0018,9117");
                    if ((outerOwner != null) && (outerOwner.getItemCount() >= 1)) {
                        theItem = outerOwner.getItem(0);
                        if (theItem != null) {
                            element = theItem.getElement("0018,9087");
                        }
                    }
                }
            }
        }
        // The bare top-level element is tried last, so a value nested in a sequence takes
        // precedence over it.
        if (element == null) {
            // 0018,9087 is DiffusionBValue [s/mm²]
            element = getElement("0018,9087");
        }
        if ((element != null) && (element.getLength() > 0)) {
            try {
                result = Double.parseDouble(element.getValue());
            } catch (Exception ex) {
                result = Double.MIN_VALUE;
            }
        }

        return result;
    }

    /**
     * Same three-step lookup through 0018,9119 for 0018,0083; 0.0 stands for not found.
     */
    public double getInversionTime(int frameIndex) {
        DataElement element = getElement("0018,0083");
        double result = 0.0;

        if (element == null) {
            // Shared functional groups
            SequenceElement frameContent = (SequenceElement) getElement("5200,9229");
            if ((frameContent != null) && (frameContent.getItemCount() > 0)) {
                SequenceItem firstFrame = frameContent.getItem(0);
                SequenceElement inversionContent = (SequenceElement) firstFrame.getElement(
                    "0018,9119");
                if ((inversionContent != null) && (inversionContent.getItemCount() >= 1)) {
                    element = inversionContent.getItem(0).getElement("0018,0083");
                }
            }

            // Per-frame functional groups
            if (element == null) {
                SequenceElement perFrameContent = (SequenceElement) getElement("5200,9230");
                if ((perFrameContent != null) && (frameIndex < perFrameContent.getItemCount())) {
                    SequenceItem perFrame = perFrameContent.getItem(frameIndex);
                    SequenceElement inversionContent = (SequenceElement) perFrame.getElement(
                        "0018,9119");
                    if ((inversionContent != null) && (inversionContent.getItemCount() >= 1)) {
                        element = inversionContent.getItem(0).getElement("0018,0083");
                    }
                }
            }
        }
        if ((element != null) && (element.getLength() > 0)) {
            try {
                result = Double.parseDouble(element.getValue());
            } catch (Exception ex) {
                result = 0;
            }
        }

        return result;
    }

    /**
     * Returns the element's array as given by getValues, or null when 0018,1310 is absent; callers
     * must check for null before indexing.
     */
    public int[] getAcquisitionMatrix() {
        // Get acquisition matrix (no per-frame variation supported)
        UnsignedShortElement element = (UnsignedShortElement) getElement("0018,1310");
        int[] result = null;

        if (element != null) {
            result = element.getValues();
        }

        return result;
    }

    /**
     * Same three-step lookup through 0018,9325 for 0018,0060, parsing the first value; 0.0 means
     * not found.
     */
    public double getKvp(int frameIndex) {
        DecimalStringElement element = (DecimalStringElement) getElement("0018,0060");
        SequenceElement frameContent;
        SequenceItem frameInfo;
        double result = 0.0;

        if (element == null) {
            // Shared functional groups
            frameContent = (SequenceElement) getElement("5200,9229");
            if ((frameContent != null) && (frameContent.getItemCount() > 0)) {
                frameInfo = frameContent.getItem(0);
                SequenceElement frameVoiContent = (SequenceElement) frameInfo.getElement("0018,9325");
                if ((frameVoiContent != null) && (frameVoiContent.getItemCount() >= 1)) {
                    element = (DecimalStringElement) frameVoiContent.getItem(0).getElement("0018,0060");
                }
            }
            // Per-frame functional groups
            if (element == null) {
                SequenceElement perFrameContent = (SequenceElement) getElement("5200,9230");
                if ((perFrameContent != null) && (frameIndex < perFrameContent.getItemCount())) {
                    frameInfo = perFrameContent.getItem(frameIndex);
                    SequenceElement frameTypeInfo = (SequenceElement) frameInfo.getElement("0018,9325");
                    if ((frameTypeInfo != null) && (frameTypeInfo.getItemCount() >= 1)) {
                        element = (DecimalStringElement) frameTypeInfo.getItem(0).getElement("0018,0060");
                    }
                }
            }
        }
        if ((element != null) && (element.getLength() > 0)) {
            try {
                result = Double.parseDouble(element.getValueAt(0));
            } catch (Exception ex) {
                result = 0;
            }
        }

        return result;
    }

    /**
     * The top-level tag is 0018,1151, but the functional groups are searched through 0018,9321 for
     * 0018,9330.
     */
    public double getXrayTubeCurrent(int frameIndex) {
        DataElement element = getElement("0018,1151");
        SequenceElement frameContent;
        double result = 0.0;

        if (element == null) {
            // Shared functional groups
            frameContent = (SequenceElement) getElement("5200,9229");
            if ((frameContent != null) && (frameContent.getItemCount() > 0)) {
                SequenceElement xrayFrameInfo = (SequenceElement) frameContent.getItem(0).getElement(
                    "0018,9321");
                if ((xrayFrameInfo != null) && (xrayFrameInfo.getItemCount() >= 1)) {
                    element = xrayFrameInfo.getItem(0).getElement("0018,9330");
                }
            }
            // Per-frame functional groups
            if (element == null) {
                SequenceElement perFrameContent = (SequenceElement) getElement("5200,9230");
                if ((perFrameContent != null) && (frameIndex < perFrameContent.getItemCount())) {
                    SequenceItem perFrame = perFrameContent.getItem(frameIndex);
                    SequenceElement frameTypeInfo = (SequenceElement) perFrame.getElement("0018,9321");
                    if ((frameTypeInfo != null) && (frameTypeInfo.getItemCount() >= 1)) {
                        element = frameTypeInfo.getItem(0).getElement("0018,9330");
                    }
                }
            }
        }
        if ((element != null) && (element.getLength() > 0)) {
            try {
                result = Double.parseDouble(element.getValue());
            } catch (Exception ex) {
                result = 0;
            }
        }

        return result;
    }

    /**
     * Top-level 0018,1152, or 0018,9332 inside 0018,9321 of the functional groups.
     */
    public double getExposure(int frameIndex) {
        DataElement element = getElement("0018,1152");
        SequenceElement frameContent;
        double result = 0.0;

        if (element == null) {
            // Shared functional groups
            frameContent = (SequenceElement) getElement("5200,9229");
            if ((frameContent != null) && (frameContent.getItemCount() > 0)) {
                SequenceElement xrayFrameInfo = (SequenceElement) frameContent.getItem(0).getElement(
                    "0018,9321");
                if ((xrayFrameInfo != null) && (xrayFrameInfo.getItemCount() >= 1)) {
                    element = xrayFrameInfo.getItem(0).getElement("0018,9332");
                }
            }
            // Per-frame functional groups
            if (element == null) {
                SequenceElement perFrameContent = (SequenceElement) getElement("5200,9230");
                if ((perFrameContent != null) && (frameIndex < perFrameContent.getItemCount())) {
                    SequenceItem perFrame = perFrameContent.getItem(frameIndex);
                    SequenceElement frameTypeInfo = (SequenceElement) perFrame.getElement("0018,9321");
                    if ((frameTypeInfo != null) && (frameTypeInfo.getItemCount() >= 1)) {
                        element = frameTypeInfo.getItem(0).getElement("0018,9332");
                    }
                }
            }
        }
        if ((element != null) && (element.getLength() > 0)) {
            try {
                result = Double.parseDouble(element.getValue());
            } catch (Exception ex) {
                result = 0;
            }
        }

        return result;
    }

    /**
     * Top-level 0018,1150, or 0018,9328 inside 0018,9321 of the functional groups.
     */
    public double getExposureTime(int frameIndex) {
        DataElement element = getElement("0018,1150");
        SequenceElement frameContent;
        double result = 0.0;

        if (element == null) {
            // Shared functional groups
            frameContent = (SequenceElement) getElement("5200,9229");
            if ((frameContent != null) && (frameContent.getItemCount() > 0)) {
                SequenceElement xrayFrameInfo = (SequenceElement) frameContent.getItem(0).getElement(
                    "0018,9321");
                if ((xrayFrameInfo != null) && (xrayFrameInfo.getItemCount() >= 1)) {
                    element = xrayFrameInfo.getItem(0).getElement("0018,9328");
                }
            }
            // Per-frame functional groups
            if (element == null) {
                SequenceElement perFrameContent = (SequenceElement) getElement("5200,9230");
                if ((perFrameContent != null) && (frameIndex < perFrameContent.getItemCount())) {
                    SequenceItem perFrame = perFrameContent.getItem(frameIndex);
                    SequenceElement frameTypeInfo = (SequenceElement) perFrame.getElement("0018,9321");
                    if ((frameTypeInfo != null) && (frameTypeInfo.getItemCount() >= 1)) {
                        element = frameTypeInfo.getItem(0).getElement("0018,9328");
                    }
                }
            }
        }
        if ((element != null) && (element.getLength() > 0)) {
            try {
                result = Double.parseDouble(element.getValue());
            } catch (Exception ex) {
                result = 0;
            }
        }

        return result;
    }

    /**
     * No length check here: an empty 0018,11A0 fails the parse and gives 0, the same as absent.
     */
    public double getBodyPartThickness() {
        DataElement element = getElement("0018,11A0");
        double result = 0.0;

        if (element != null) {
            try {
                result = Double.parseDouble(element.getValue());
            } catch (Exception ex) {
                result = 0;
            }
        }

        return result;
    }

    /**
     * Reads only the first item of 0054,0016 at top level; doses in later items are not added up.
     */
    public double getRadionuclideTotalDose() {
        double result = 0.0;

        // Radiopharmaceutical information sequence
        SequenceElement element = (SequenceElement) getElement("0054,0016");
        if ((element != null) && (element.getItemCount() > 0)) {
            // Get the first item
            SequenceItem firstItem = element.getItem(0);
            if (firstItem != null) {
                // Get the dose element
                DataElement doseElement = firstItem.getElement("0018,1074");
                if (doseElement != null) {
                    // Parse the dose ...
                    try {
                        result = Double.parseDouble(doseElement.getValue());
                    } catch (Exception ex) {
                        result = 0;
                    }
                }
            }
        }

        return result;
    }

    /**
     * First item of 0054,0016 only, parsing 0018,1075 into a double; 0.0 means not found.
     */
    public double getRadionuclideHalfLife() {
        double result = 0.0;

        // Radiopharmaceutical information sequence
        SequenceElement element = (SequenceElement) getElement("0054,0016");
        if ((element != null) && (element.getItemCount() > 0)) {
            // Get the first item
            SequenceItem firstItem = element.getItem(0);
            if (firstItem != null) {
                // Get the half-life element
                DataElement halfLifeElement = firstItem.getElement("0018,1075");
                if (halfLifeElement != null) {
                    // Parse the half-life ...
                    try {
                        result = Double.parseDouble(halfLifeElement.getValue());
                    } catch (Exception ex) {
                        result = 0;
                    }
                }
            }
        }

        return result;
    }

    /**
     * The item is checked here, but the value itself comes from the path
     * "0054,0016/0/0054,0300/0/0008,0104", which findElementByPath walks from the top level again.
     */
    public String getRadionuclide() {
        String result = "";

        // Radiopharmaceutical information sequence
        SequenceElement element = (SequenceElement) getElement("0054,0016");
        if ((element != null) && (element.getItemCount() > 0)) {
            // Get the first item
            SequenceItem firstItem = element.getItem(0);
            if (firstItem != null) {
                DataElement codeSequenceEl = findElementByPath("0054,0016/0/0054,0300/0/0008,0104");
                if (codeSequenceEl != null) {
                    return codeSequenceEl.getValue();
                }
            }
        }

        return result;
    }

    /**
     * Returns the raw value of 0018,1078 from the first item, or "".
     */
    public String getRadiopharmaceuticalDateTime() {
        String result = "";

        // Radiopharmaceutical information sequence
        SequenceElement element = (SequenceElement) getElement("0054,0016");
        if ((element != null) && (element.getItemCount() > 0)) {
            // Get the first item
            SequenceItem firstItem = element.getItem(0);
            if (firstItem != null) {
                DataElement dateTimeEl = firstItem.getElement("0018,1078");
                if (dateTimeEl != null) {
                    return dateTimeEl.getValue();
                }
            }
        }

        return result;
    }

    /**
     * Returns the raw value of 0054,1102, or "" when absent.
     */
    public String getDecayCorrection() {
        DataElement dataElement = getElement("0054,1102");

        if (dataElement != null) {
            return dataElement.getValue();
        }

        return "";
    }

    /**
     * Same parse-or-0 rule with no length check as getBodyPartThickness, for 0018,11A2.
     */
    public double getCompressionThickness() {
        DataElement element = getElement("0018,11A2");
        double result = 0.0;

        if (element != null) {
            try {
                result = Double.parseDouble(element.getValue());
            } catch (Exception ex) {
                result = 0;
            }
        }

        return result;
    }

    /**
     * Parse-or-0 rule for 0040,0316.
     */
    public double getRadiationDose() {
        DataElement element = getElement("0040,0316");
        double result = 0.0;

        if (element != null) {
            try {
                result = Double.parseDouble(element.getValue());
            } catch (Exception ex) {
                result = 0;
            }
        }

        return result;
    }

    /**
     * Returns the raw value of 0028,7FE0, or "" when absent.
     */
    public String getPixelDataValue() {
        DataElement dataElement = getElement("0028,7FE0");
        if (dataElement != null) {
            return dataElement.getValue();
        }

        // The tag isn't available
        return "";
    }

    /**
     * Tries 0002,0002 first and falls back to 0008,0016, caching the first non-empty value. When
     * both are missing the cache stays empty and every call looks them up again.
     */
    public String getMediaStorageSopClassUid() {
        // We first attempt to retrieve the value from the media storage SOP
        // class UID tag, then we re-attempt by finding the
        // SOP class UID tag
        if ((mediaStorageSopClassUid.length() == 0) || !mediaStorageSopClassUidSet) {
            DataElement dataElement = getElement("0002,0002");
            if ((dataElement != null) && (dataElement.getLength() > 0)) {
                // A non-empty meta value wins even when 0008,0016 says otherwise, because the
                // fallback is reached only when 0002,0002 is missing or empty.
                mediaStorageSopClassUid = dataElement.getValue();
                mediaStorageSopClassUidSet = true;
            } else {
                dataElement = getElement("0008,0016");
                if ((dataElement != null) && (dataElement.getLength() > 0)) {
                    mediaStorageSopClassUid = dataElement.getValue();
                    mediaStorageSopClassUidSet = true;
                }
            }
        }
        return mediaStorageSopClassUid;
    }

    /**
     * Same two-step lookup as the SOP class, using 0002,0003 and then 0008,0018; equals and
     * compareTo both rely on this value.
     */
    public String getSopInstanceUid() {
        // We first attempt to retrieve the value from the media storage SOP
        // instance UID tag, then we re-attempt by finding the
        // SOP instance UID tag
        if ((sopInstanceUid.length() == 0) || !sopInstanceUidSet) {
            DataElement dataElement = getElement("0002,0003");
            if ((dataElement != null) && (dataElement.getLength() > 0)) {
                sopInstanceUid = dataElement.getValue();
                sopInstanceUidSet = true;
            } else {
                dataElement = getElement("0008,0018");
                if ((dataElement != null) && (dataElement.getLength() > 0)) {
                    sopInstanceUid = dataElement.getValue();
                    sopInstanceUidSet = true;
                }
            }
        }
        return sopInstanceUid;
    }

    /**
     * Caches the value of 0020,000D even when it is empty. The cache check still sees an empty
     * string and reads the element again on the next call.
     */
    public String getStudyInstanceUid() {
        // Get the study instance UID, very much like the SOP instance UID
        if ((studyInstanceUid.length() == 0) || !studyInstanceUidSet) {
            DataElement dataElement = getElement("0020,000D");
            if (dataElement != null) {
                studyInstanceUid = dataElement.getValue();
                studyInstanceUidSet = true;
            }
        }
        return studyInstanceUid;
    }

    /**
     * Same caching as the study UID, for 0020,000E.
     */
    public String getSeriesInstanceUid() {
        // Get the series instance UID, very much like the study instance UID
        if ((seriesInstanceUid.length() == 0) || !seriesInstanceUidSet) {
            DataElement dataElement = getElement("0020,000E");
            if (dataElement != null) {
                seriesInstanceUid = dataElement.getValue();
                seriesInstanceUidSet = true;
            }
        }
        return seriesInstanceUid;
    }

    /**
     * parseStream resets this to "ISO_IR 100" at the start of every parse and replaces it when
     * element 0008,0005 is read.
     */
    public String getSpecificCharacterSet() {
        return specificCharacterSet;
    }

    /**
     * Follows the frame increment pointer. When it names 0018,1063 that single value is parsed;
     * when it names 0018,1065 the second entry of the time vector is used. Any other target gives
     * 0.0.
     */
    public double getFrameTime() {
        // The frame increment pointer names the element holding the timing
        DataElement dataElement = getElement("0028,0009");
        double result = 0.0;

        if ((dataElement != null) && (dataElement instanceof AttributeTagElement)) {
            // Get the value of the tag
            String resultTag = (((AttributeTagElement) dataElement).getValueAt(0));

            // The pointer value must match the tag string exactly, so its letter case matters.
            if (resultTag.equals("0018,1063")) {
                // It's good, get the frame time
                dataElement = getElement("0018,1063");

                // Acquire the value if available
                if (dataElement != null) {
                    try {
                        result = Double.parseDouble(dataElement.getValue());
                    } catch (Exception ex) {
                        result = 0;
                    }
                }
            } else if (resultTag.equals("0018,1065")) {
                // We've got a frame time vector
                DecimalStringElement intervalTag = (DecimalStringElement) getElement(
                    "0018,1065");
                if (intervalTag != null) {
                    // Get the vector values
                    double[] temp = intervalTag.getDoubleValues();

                    // Index 1 is used because the first vector entry is taken to be the time
                    // before the first frame. For example "0\40\40" gives 40.0, and a vector with
                    // one entry gives 0.0.
                    if (temp.length >= 2) {
                        // At least 2 values in the frame vector, get the second
                        result = temp[1];
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns the raw value of 0020,0052, or "".
     */
    public String getFrameOfReferenceUid() {
        String result = "";

        DataElement dataElement = getElement("0020,0052");
        if (dataElement != null) {
            result = dataElement.getValue();
        }

        return result;
    }

    /**
     * A frameIndex of 0 or more first tries 0008,0008 inside item 0 of the private 2005,140F
     * sequence of that per-frame item. A negative index, as createImageRecord passes, goes
     * straight to the top-level 0008,0008.
     */
    public String getImageType(int frameIndex) {
        String result = "";
        DataElement element = null;

        if (frameIndex >= 0) {
            // Per-frame private image type
            SequenceElement perFrameContent = (SequenceElement) getElement("5200,9230");
            if ((perFrameContent != null) && (frameIndex < perFrameContent.getItemCount())) {
                SequenceElement privateContent = (SequenceElement) perFrameContent.getItem(frameIndex)
                    .getElement("2005,140F");
                if ((privateContent != null) && (privateContent.getItemCount() >= 1)) {
                    SequenceItem theItem = privateContent.getItem(0);
                    if (theItem != null) {
                        element = theItem.getElement("0008,0008");
                    }
                }
            }
        }
        if (element == null) {
            element = getElement("0008,0008");
        }
        if (element != null) {
            result = element.getValue();
        }

        return result;
    }

    /**
     * The cast to IntegerStringElement means an element of another class at 0020,0013 throws here.
     * A value from setInstanceNumber is replaced by the element on the next call when the element
     * is present.
     */
    public String getInstanceNumber() {
        // Cached after the first lookup
        if ((instanceNumber.length() == 0) || !instanceNumberSet) {
            // The position info
            DataElement posNumTag = getElement("0020,0013");

            if (posNumTag != null) {
                instanceNumber = ((IntegerStringElement) posNumTag).getValue();
                instanceNumberSet = true;
            }
        }
        return instanceNumber;
    }

    /**
     * Trims and parses the instance number. A missing value gives 0 quietly, while a non-numeric
     * one gives 0 and prints the stack trace.
     */
    public int getInstanceNumberValue() {
        int result = 0;

        String temp = getInstanceNumber().trim();

        if (temp.length() > 0) {
            try {
                result = Integer.parseInt(temp);
            } catch (Exception ex) {
                result = 0;
                ex.printStackTrace();
            }
        }

        return result;
    }

    // Builds a file name from the patient fields selected by the naming mode
    public String buildFileName() {
        // Each call reads the naming mode from the settings again. Mode 1 gives issuer_ID_name, 2
        // issuer_ID_birthdate, 3 issuer_ID_name_birthdate_sex, 4 the ID alone, 5 ID_name and 6
        // ID_birthdate; any other mode gives issuer_ID.
        if (AppSettings.getInstance().getFileNamingMode() == 1) {
            // Values are joined as they stand, so an empty issuer still leaves its underscore, for
            // example "_12345_NAME".
            return getPatientIdIssuer() + "_" + getPatientId() + "_"
                + PersonNameElement.formatName(getPatientName());
        } else if (AppSettings.getInstance().getFileNamingMode() == 2) {
            return getPatientIdIssuer() + "_" + getPatientId() + "_"
                + DateFormatter.format(getPatientBirthDate());
        } else if (AppSettings.getInstance().getFileNamingMode() == 3) {
            return getPatientIdIssuer() + "_" + getPatientId() + "_"
                + PersonNameElement.formatName(getPatientName()) + "_"
                + DateFormatter.format(getPatientBirthDate()) + "_"
                + getPatientSex();
        } else if (AppSettings.getInstance().getFileNamingMode() == 4) {
            return getPatientId();
        } else if (AppSettings.getInstance().getFileNamingMode() == 5) {
            return getPatientId() + "_" + PersonNameElement.formatName(getPatientName());
        } else if (AppSettings.getInstance().getFileNamingMode() == 6) {
            return getPatientId() + "_" + DateFormatter.format(getPatientBirthDate());
        } else {
            // Default naming
            return getPatientIdIssuer() + "_" + getPatientId();
        }
    }

    /**
     * A name from setPatientName lasts until the next call finds 0010,0010, because the setter
     * clears the flag; without the element the set value is kept.
     */
    public String getPatientName() {
        // Cached after the first lookup
        if ((patientName.length() == 0) || !patientNameSet) {
            // The patient's name retrieval
            DataElement nameTag = getElement("0010,0010");

            if (nameTag != null) {
                patientName = nameTag.getValue();
                patientNameSet = true;
            }
        }
        return patientName;
    }

    /**
     * Same rule as the name: the element value replaces a set ID whenever 0010,0020 is present.
     */
    public String getPatientId() {
        // Cached after the first lookup
        if ((patientId.length() == 0) || !patientIdSet) {
            DataElement dataElement = getElement("0010,0020");

            if (dataElement != null) {
                patientId = dataElement.getValue();
                patientIdSet = true;
            }
        }
        return patientId;
    }

    /**
     * Same caching rule for 0010,0021; compareTo and buildFileName both use it.
     */
    public String getPatientIdIssuer() {
        // Cached after the first lookup
        if ((patientIdIssuer.length() == 0) || !patientIdIssuerSet) {
            DataElement dataElement = getElement("0010,0021");

            if (dataElement != null) {
                patientIdIssuer = dataElement.getValue();
                patientIdIssuerSet = true;
            }
        }
        return patientIdIssuer;
    }

    /**
     * Same caching rule for 0010,0030; buildFileName passes the raw value through DateFormatter.
     */
    public String getPatientBirthDate() {
        // Cached after the first lookup
        if ((patientBirthDate.length() == 0) || !patientBirthDateSet) {
            // The patient's birth date retrieval
            DataElement birthDateTag = getElement("0010,0030");

            if (birthDateTag != null) {
                patientBirthDate = birthDateTag.getValue();
                patientBirthDateSet = true;
            }
        }
        return patientBirthDate;
    }

    /**
     * Same caching rule for 0010,0040.
     */
    public String getPatientSex() {
        // Cached after the first lookup
        if ((patientSex.length() == 0) || !patientSexSet) {
            // The patient's sex retrieval
            DataElement sexTag = getElement("0010,0040");

            if (sexTag != null) {
                patientSex = sexTag.getValue();
                patientSexSet = true;
            }
        }
        return patientSex;
    }

    /**
     * The value is trimmed, unlike most string getters here.
     */
    public String getPatientAge() {
        DataElement dataElement = getElement("0010,1010");

        if (dataElement != null) {
            return dataElement.getValue().trim();
        }

        return "";
    }

    /**
     * Parse-or-0 rule with no length check, for 0010,1030.
     */
    public double getPatientWeight() {
        double result = 0;
        DataElement dataElement = getElement("0010,1030");

        if (dataElement != null) {
            try {
                result = Double.parseDouble(dataElement.getValue());
            } catch (Exception ex) {
                result = 0;
            }
        }

        return result;
    }

    /**
     * Raw value of 0008,0080, or "".
     */
    public String getInstitutionName() {
        String result = "";
        DataElement dataElement = getElement("0008,0080");

        if (dataElement != null) {
            result = dataElement.getValue();
        }

        return result;
    }

    /**
     * Same caching rule for 0008,1030; createStudyRecord uses it as the study record's
     * description.
     */
    public String getStudyDescription() {
        // Cache the study description
        if ((studyDescription.length() == 0) || !studyDescriptionSet) {
            // The study description
            DataElement descTag = getElement("0008,1030");

            if (descTag != null) {
                studyDescription = descTag.getValue();
                studyDescriptionSet = true;
            }
        }
        return studyDescription;
    }

    /**
     * Same caching rule for 0008,0020; compareTo formats it to order studies.
     */
    public String getStudyDate() {
        // Cached after the first lookup
        if ((studyDate.length() == 0) || !studyDateSet) {
            DataElement dateTag = getElement("0008,0020");

            // Does it exist?
            if (dateTag != null) {
                studyDate = dateTag.getValue();
                studyDateSet = true;
            }
        }
        return studyDate;
    }

    /**
     * Same caching rule for 0008,0030.
     */
    public String getStudyTime() {
        // Cached after the first lookup
        if ((studyTime.length() == 0) || !studyTimeSet) {
            DataElement timeTag = getElement("0008,0030");

            // Does it exist?
            if (timeTag != null) {
                studyTime = timeTag.getValue();
                studyTimeSet = true;
            }
        }
        return studyTime;
    }

    /**
     * Same caching rule for 0020,0010.
     */
    public String getStudyId() {
        // Cached after the first lookup
        if ((studyId.length() == 0) || !studyIdSet) {
            DataElement idTag = getElement("0020,0010");

            // Does it exist?
            if (idTag != null) {
                studyId = idTag.getValue();
                studyIdSet = true;
            }
        }
        return studyId;
    }

    /**
     * Same caching rule for 0008,0050.
     */
    public String getAccessionNumber() {
        // Cached after the first lookup
        if ((accessionNumber.length() == 0) || !accessionNumberSet) {
            DataElement accessionTag = getElement("0008,0050");

            // Does it exist?
            if (accessionTag != null) {
                accessionNumber = accessionTag.getValue();
                accessionNumberSet = true;
            }
        }
        return accessionNumber;
    }

    /**
     * Same caching rule for 0008,0090.
     */
    public String getReferringPhysician() {
        // Cached after the first lookup
        if ((referringPhysician.length() == 0) || !referringPhysicianSet) {
            DataElement physicianTag = getElement("0008,0090");

            // Does it exist?
            if (physicianTag != null) {
                referringPhysician = physicianTag.getValue();
                referringPhysicianSet = true;
            }
        }
        return referringPhysician;
    }

    /**
     * Returns only what setAlternateValue stored, "" by default.
     */
    public String getAlternateValue() {
        return alternateValue;
    }

    public String getAlternateValue2() {
        return alternateValue2;
    }

    /**
     * Raw value of 0018,0015, or "".
     */
    public String getBodyPartExamined() {
        String result = "";
        DataElement dataElement = getElement("0018,0015");

        if (dataElement != null) {
            result = dataElement.getValue();
        }

        return result;
    }

    /**
     * Series-level laterality 0020,0060; getFallbackLabel uses it.
     */
    public String getLaterality() {
        String result = "";
        DataElement dataElement = getElement("0020,0060");

        if (dataElement != null) {
            result = dataElement.getValue();
        }

        return result;
    }

    /**
     * Image-level laterality 0020,0062; getPrimaryLabel uses it.
     */
    public String getImageLaterality() {
        String result = "";
        DataElement dataElement = getElement("0020,0062");

        if (dataElement != null) {
            result = dataElement.getValue();
        }

        return result;
    }

    /**
     * Reads 0020,9072 from item 0 of 0020,9071 in the shared groups, then, while the result is
     * still empty, from the per-frame item frameIndex. An empty value found in the shared groups
     * therefore still lets the per-frame value replace it.
     */
    public String getViewPosition(int frameIndex) {
        String result = "";
        SequenceElement frameContent;
        SequenceElement vocContent;
        SequenceItem firstFrame;

        // 5200,9229 is sequence Shared Functional Groups Sequence
        frameContent = (SequenceElement) getElement("5200,9229");
        if ((frameContent != null) && (frameContent.getItemCount() > 0)) {
            firstFrame = frameContent.getItem(0);
            if (firstFrame != null) {
                vocContent = (SequenceElement) firstFrame.getElement("0020,9071");
                if ((vocContent != null) && (vocContent.getItemCount() > 0)) {
                    SequenceItem vocItem = vocContent.getItem(0);
                    if (vocItem != null) {
                        DataElement dataElement = vocItem.getElement("0020,9072");
                        if (dataElement != null) {
                            result = dataElement.getValue();
                        }
                    }
                }
            }
        }
        // Per-frame functional groups
        if (result.isEmpty()) {
            SequenceElement perFrameContent = (SequenceElement) getElement("5200,9230");
            // The bound check differs from the other per-frame getters, and getItem itself decides
            // what an index equal to the item count returns; the following null check covers an
            // item that is null.
            if ((perFrameContent != null) && (perFrameContent.getItemCount() >= frameIndex)) {
                firstFrame = perFrameContent.getItem(frameIndex);
                if (firstFrame != null) {
                    vocContent = (SequenceElement) firstFrame.getElement("0020,9071");
                    if ((vocContent != null) && (vocContent.getItemCount() > 0)) {
                        SequenceItem vocItem = vocContent.getItem(0);
                        if (vocItem != null) {
                            DataElement dataElement = vocItem.getElement("0020,9072");
                            if (dataElement != null) {
                                result = dataElement.getValue();
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Raw value of 0018,5101; getViewPosition, getLabelQualifier and this method return the same
     * value.
     */
    public String getViewPositionName() {
        String result = "";
        DataElement dataElement = getElement("0018,5101");

        if (dataElement != null) {
            result = dataElement.getValue();
        }

        return result;
    }

    /**
     * Code value 0008,0100 of the first item of 0054,0220, or "" when the sequence is missing or
     * empty.
     */
    public String getViewCodeValue() {
        DataElement codelessData = null;
        String result = "";

        // The sequence elements
        SequenceElement viewSequence = null;

        // Attempt to retrieve the view-code sequence
        viewSequence = (SequenceElement) getElement("0054,0220");

        // Does the sequence exist?
        if ((viewSequence != null) && (viewSequence.getItemCount() > 0)) {
            // Get the code value of the first item
            codelessData = viewSequence.getItem(0).getElement("0008,0100");

            // The null check guards an item without a code value; an empty sequence never reaches
            // this step.
            if (codelessData != null) {
                result = codelessData.getValue();
            }
        }

        return result;
    }

    /**
     * Looks the view code up in viewPositionNames; an empty code or one not in the map gives "".
     */
    public String getViewPositionNameFromCode() {
        String result = "";
        String theKey = getViewCodeValue();

        if ((theKey != null) && (theKey.length() > 0)) {
            result = (String) viewPositionNames.get(theKey);
            if (result == null) {
                result = "";
            }
        }

        return result;
    }

    /**
     * Same caching rule for 0008,0060; createSeriesRecord passes it to the series record.
     */
    public String getModality() {
        // Always cache the modality type
        if ((modality.length() == 0) || !modalitySet) {
            DataElement dataElement = getElement("0008,0060");

            if (dataElement != null) {
                modality = dataElement.getValue();
                modalitySet = true;
            }
        }
        return modality;
    }

    /**
     * Raw value of 0008,0070, or "".
     */
    public String getManufacturer() {
        String result = "";
        DataElement dataElement = getElement("0008,0070");

        if (dataElement != null) {
            result = dataElement.getValue();
        }

        return result;
    }

    /**
     * Raw value of 0008,1090, or "".
     */
    public String getManufacturerModelName() {
        String result = "";
        DataElement dataElement = getElement("0008,1090");

        if (dataElement != null) {
            result = dataElement.getValue();
        }

        return result;
    }

    /**
     * Raw value of 0008,0021; buildSummaryString falls back to it after the acquisition and
     * content dates.
     */
    public String getSeriesDate() {
        String result = "";
        DataElement dataElement = getElement("0008,0021");

        if (dataElement != null) {
            result = dataElement.getValue();
        }

        return result;
    }

    /**
     * Raw value of 0008,0031; buildSummaryStringAlt uses it the same way.
     */
    public String getSeriesTime() {
        String result = "";
        DataElement dataElement = getElement("0008,0031");

        if (dataElement != null) {
            result = dataElement.getValue();
        }

        return result;
    }

    /**
     * Returns the first date that formats to a non-empty string, in order acquisition, content,
     * series, study, and tags it with its source. For example, with no acquisition date but a
     * content date it gives the formatted content date plus " (cnt)".
     */
    public String buildSummaryString() {
        String result = "";

        // Acquisition?
        result = DateFormatter.format(getAcquisitionDate());
        if (result.length() > 0) {
            return result + " (acq)";
        }

        // Content image?
        result = DateFormatter.format(getContentDate());
        if (result.length() > 0) {
            return result + " (cnt)";
        }

        // Series?
        result = DateFormatter.format(getSeriesDate());
        if (result.length() > 0) {
            return result + " (se)";
        }

        // Study?
        result = DateFormatter.format(getStudyDate());
        if (result.length() > 0) {
            return result + " (st)";
        }

        return "";
    }

    /**
     * Same fallback order as buildSummaryString, applied to the times through TimeFormatter.
     */
    public String buildSummaryStringAlt() {
        String result = "";

        // Acquisition?
        result = TimeFormatter.format(getAcquisitionTime());
        if (result.length() > 0) {
            return result + " (acq)";
        }

        // Content image?
        result = TimeFormatter.format(getContentTime());
        if (result.length() > 0) {
            return result + " (cnt)";
        }

        // Series?
        result = TimeFormatter.format(getSeriesTime());
        if (result.length() > 0) {
            return result + " (se)";
        }

        // Study?
        result = TimeFormatter.format(getStudyTime());
        if (result.length() > 0) {
            return result + " (st)";
        }

        return "";
    }

    /**
     * Raw value of 0008,0022, or "".
     */
    public String getAcquisitionDate() {
        String result = "";
        DataElement dataElement = getElement("0008,0022");

        if (dataElement != null) {
            result = dataElement.getValue();
        }

        return result;
    }

    /**
     * Raw value of 0008,0032, or "".
     */
    public String getAcquisitionTime() {
        String result = "";
        DataElement dataElement = getElement("0008,0032");

        if (dataElement != null) {
            result = dataElement.getValue();
        }

        return result;
    }

    /**
     * Raw value of 0008,0023; compareTo joins it with the content time to rank reports.
     */
    public String getContentDate() {
        String result = "";
        DataElement dataElement = getElement("0008,0023");

        if (dataElement != null) {
            result = dataElement.getValue();
        }

        return result;
    }

    /**
     * Raw value of 0008,0033, or "".
     */
    public String getContentTime() {
        String result = "";
        DataElement dataElement = getElement("0008,0033");

        if (dataElement != null) {
            result = dataElement.getValue();
        }

        return result;
    }

    /**
     * Same caching rule for 0020,0011.
     */
    public String getSeriesNumber() {
        // Cached after the first lookup
        if ((seriesNumber.length() == 0) || !seriesNumberSet) {
            DataElement dataElement = getElement("0020,0011");

            if (dataElement != null) {
                seriesNumber = dataElement.getValue();
                seriesNumberSet = true;
            }
        }
        return seriesNumber;
    }

    /**
     * Parses without trimming, so a padded value such as "3 " fails, prints a stack trace and
     * gives 0. A missing number fails the same way.
     */
    public int getSeriesNumberValue() {
        String seriesNumStr = "";

        seriesNumStr = getSeriesNumber();

        // Try to interpret the value as an integer
        int result = 0;
        try {
            result = Integer.parseInt(seriesNumStr);
        } catch (Exception e) {
            // Do nothing
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Same caching rule for 0008,103E.
     */
    public String getSeriesDescription() {
        // Always cache the series description
        if ((seriesDescription.length() == 0) || !seriesDescriptionSet) {
            DataElement dataElement = getElement("0008,103E");

            if (dataElement != null) {
                seriesDescription = dataElement.getValue();
                seriesDescriptionSet = true;
            }
        }
        return seriesDescription;
    }

    /**
     * Raw value of 0008,2120, or "".
     */
    public String getStageName() {
        String result = "";
        DataElement dataElement = getElement("0008,2120");

        if (dataElement != null) {
            result = dataElement.getValue();
        }

        return result;
    }

    /**
     * Raw value of 0008,2127, or "".
     */
    public String getViewName() {
        String result = "";
        DataElement dataElement = getElement("0008,2127");

        if (dataElement != null) {
            result = dataElement.getValue();
        }

        return result;
    }

    /**
     * Raw value of 0040,A491; compareTo compares it ignoring case with COMPLETE.
     */
    public String getCompletionFlag() {
        DataElement dataElement = getElement("0040,A491");
        if (dataElement != null) {
            return dataElement.getValue();
        }

        return "";
    }

    /**
     * Raw value of 0040,A493; compareTo compares it ignoring case with VERIFIED.
     */
    public String getVerificationFlag() {
        DataElement dataElement = getElement("0040,A493");
        if (dataElement != null) {
            return dataElement.getValue();
        }

        return "";
    }

    /**
     * Path the stream is recorded to, as set by setPassword; resolveFile uses it as the last
     * fallback File.
     */
    public String getPassword() {
        return password;
    }

    /**
     * Re-resolves the File at once, so listeners hear about a change before this returns.
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
        resolveFile();
    }

    /**
     * Can differ from the value passed in: openStream and saveFile both rewrite it.
     */
    public String getFileUrl() {
        return fileUrl;
    }

    /**
     * Resolving runs at once; a URL that is not file: still leaves filePath and the recording path
     * as fallbacks.
     */
    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
        resolveFile();
    }

    /**
     * Set by parseStream when the stream reports itself finished past group 0002; loadFile and
     * reset clear it.
     */
    public boolean isComplete() {
        return complete;
    }

    /**
     * True from loadFile until parseStream returns. parseStream uses it to keep readOffset and
     * skip the preamble when resuming.
     */
    public boolean isReading() {
        return reading;
    }

    /**
     * Classifies only by the SOP class UID and has no document-root fallback, unlike most of the
     * checks below.
     */
    public boolean isDicomDir() {
        return isDicomDirSopClass(getMediaStorageSopClassUid());
    }

    /**
     * A non-empty SOP class UID decides alone, even when the document root's series says
     * otherwise. The series check is reached only when the UID is empty.
     */
    public boolean isPresentationState() {
        // Use the SOP class UID when it is defined
        if (getMediaStorageSopClassUid().length() > 0) {
            return isPresentationStateSop(getMediaStorageSopClassUid());
        }
        // Otherwise check the series of the document root, if any
        if (documentRoot != null) {
            // The cast assumes the parent of the document root is a Series record; any other
            // record type there throws.
            Series theSeries = (Series) documentRoot.getParent();
            if ((theSeries != null) && (theSeries.isPresentation())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same two-step rule as isPresentationState, with the series' isSrDocument flag as the
     * fallback.
     */
    public boolean isStructuredReport() {
        // Use the SOP class UID when it is defined
        if (getMediaStorageSopClassUid().length() > 0) {
            return isStructuredReportSop(getMediaStorageSopClassUid());
        }
        // Otherwise check the series of the document root, if any
        if (documentRoot != null) {
            Series theSeries = (Series) documentRoot.getParent();
            if ((theSeries != null) && (theSeries.isSrDocument())) {
                return true;
            }
        }
        return false;
    }

    /**
     * SOP class check only, with no document-root fallback.
     */
    public boolean isEncapsulatedPdf() {
        return isEncapsulatedPdfSop(getMediaStorageSopClassUid());
    }

    /**
     * Checks the SOP class with isRtBeamsRecordSop, with isRtDose of the parent series as the
     * fallback.
     */
    public boolean isRtBeamsRecord() {
        // Use the SOP class UID when it is defined
        if (getMediaStorageSopClassUid().length() > 0) {
            return isRtBeamsRecordSop(getMediaStorageSopClassUid());
        }
        // Otherwise check the series of the document root, if any
        if (documentRoot != null) {
            Series theSeries = (Series) documentRoot.getParent();
            if ((theSeries != null) && (theSeries.isRtDose())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks the SOP class with isRtIonRecordSop, with isRtStructureSet of the parent series as
     * the fallback.
     */
    public boolean isRtIonRecord() {
        // Use the SOP class UID when it is defined
        if (getMediaStorageSopClassUid().length() > 0) {
            return isRtIonRecordSop(getMediaStorageSopClassUid());
        }
        // Otherwise check the series of the document root, if any
        if (documentRoot != null) {
            Series theSeries = (Series) documentRoot.getParent();
            if ((theSeries != null) && (theSeries.isRtStructureSet())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks the SOP class with isRtTreatmentRecordSop, with isRtPlan of the parent series as the
     * fallback.
     */
    public boolean isRtTreatmentRecord() {
        // Use the SOP class UID when it is defined
        if (getMediaStorageSopClassUid().length() > 0) {
            return isRtTreatmentRecordSop(getMediaStorageSopClassUid());
        }
        // Otherwise check the series of the document root, if any
        if (documentRoot != null) {
            Series theSeries = (Series) documentRoot.getParent();
            if ((theSeries != null) && (theSeries.isRtPlan())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks the SOP class with isRtStructureRecordSop, with isRtTreatRecord of the parent series
     * as the fallback.
     */
    public boolean isRtStructureRecord() {
        // Use the SOP class UID when it is defined
        if (getMediaStorageSopClassUid().length() > 0) {
            return isRtStructureRecordSop(getMediaStorageSopClassUid());
        }
        // Otherwise check the series of the document root, if any
        if (documentRoot != null) {
            Series theSeries = (Series) documentRoot.getParent();
            if ((theSeries != null) && (theSeries.isRtTreatRecord())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same two-step rule, with isKeyObjectDoc of the parent series as the fallback.
     */
    public boolean isKeyObjectSelection() {
        // Use the SOP class UID when it is defined
        if (getMediaStorageSopClassUid().length() > 0) {
            return isKeyObjectSelectionSop(getMediaStorageSopClassUid());
        }
        // Otherwise check the series of the document root, if any
        if (documentRoot != null) {
            Series theSeries = (Series) documentRoot.getParent();
            if ((theSeries != null) && (theSeries.isKeyObjectDoc())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Exact, case-sensitive match against a single UID.
     */
    public boolean isSpecialSop() {
        return isSpecialSopClass(getMediaStorageSopClassUid());
    }

    /**
     * Drives streamState in parseStream and the isImage and isPlaceholder checks.
     */
    public boolean isImageStorage() {
        return isImageStorageSop(getMediaStorageSopClassUid());
    }

    /**
     * A present element of length 0 counts as no pixel data, the same as a missing one.
     */
    public boolean hasPixelData() {
        DataElement dataElement = getElement("7FE0,0010");
        if ((dataElement != null) && (dataElement.getLength() != 0)) {
            return true;
        }

        return false;
    }

    /**
     * Matches one UID ignoring case. A null argument throws, because the method is called on the
     * argument itself.
     */
    public static boolean isDicomDirSopClass(String sopClassUid) {
        if (sopClassUid.equalsIgnoreCase("1.2.840.10008.1.3.10")) {
            return true;
        }

        return false;
    }

    /**
     * True for any of the four listed UIDs, compared ignoring case.
     */
    public static boolean isPresentationStateSop(String sopClassUid) {
        if (sopClassUid.equalsIgnoreCase("1.2.840.10008.5.1.4.1.1.11.1")
            || sopClassUid.equalsIgnoreCase("1.2.840.10008.5.1.4.1.1.11.2")
            || sopClassUid.equalsIgnoreCase("1.2.840.10008.5.1.4.1.1.11.3")
            || sopClassUid.equalsIgnoreCase("1.2.840.10008.5.1.4.1.1.11.4")) {
            return true;
        }

        return false;
    }

    /**
     * True for any of the six listed UIDs, compared ignoring case; compareTo relies on this check
     * through isStructuredReport.
     */
    public static boolean isStructuredReportSop(String sopClassUid) {
        if (sopClassUid.equalsIgnoreCase("1.2.840.10008.5.1.4.1.1.88.11")
            || sopClassUid.equalsIgnoreCase("1.2.840.10008.5.1.4.1.1.88.22")
            || sopClassUid.equalsIgnoreCase("1.2.840.10008.5.1.4.1.1.88.33")
            || sopClassUid.equalsIgnoreCase("1.2.840.10008.5.1.4.1.1.88.50")
            || sopClassUid.equalsIgnoreCase("1.2.840.10008.5.1.4.1.1.88.65")
            || sopClassUid.equalsIgnoreCase("1.2.840.10008.5.1.4.1.1.88.67")) {
            return true;
        }

        return false;
    }

    /**
     * One UID, compared ignoring case; isEncapsulatedDocument gives the same answer.
     */
    public static boolean isEncapsulatedPdfSop(String sopClassUid) {
        if (sopClassUid.equalsIgnoreCase("1.2.840.10008.5.1.4.1.1.104.1")) {
            return true;
        }

        return false;
    }

    // SOP class tests under the names of the directory record kinds

    public static boolean isPresentationState(String sopClassUid) {
        return isPresentationStateSop(sopClassUid);
    }

    public static boolean isStructuredReport(String sopClassUid) {
        return isStructuredReportSop(sopClassUid);
    }

    public static boolean isEncapsulatedDocument(String sopClassUid) {
        return isEncapsulatedPdfSop(sopClassUid);
    }

    public static boolean isRtDose(String sopClassUid) {
        return isRtBeamsRecordSop(sopClassUid);
    }

    public static boolean isRtStructureSet(String sopClassUid) {
        return isRtIonRecordSop(sopClassUid);
    }

    public static boolean isRtPlan(String sopClassUid) {
        return isRtTreatmentRecordSop(sopClassUid);
    }

    public static boolean isRtTreatmentRecord(String sopClassUid) {
        return isRtStructureRecordSop(sopClassUid);
    }

    public static boolean isKeyObjectSelection(String sopClassUid) {
        return isKeyObjectSelectionSop(sopClassUid);
    }

    public static boolean isKeyObjectDocument(String sopClassUid) {
        return isKeyObjectSelectionSop(sopClassUid);
    }

    /**
     * One UID, compared ignoring case; isRtDose and the instance method isRtBeamsRecord both use
     * it.
     */
    public static boolean isRtBeamsRecordSop(String sopClassUid) {
        if (sopClassUid.equalsIgnoreCase("1.2.840.10008.5.1.4.1.1.481.2")) {
            return true;
        }

        return false;
    }

    /**
     * One UID, compared ignoring case; isRtStructureSet and isRtIonRecord both use it.
     */
    public static boolean isRtIonRecordSop(String sopClassUid) {
        if (sopClassUid.equalsIgnoreCase("1.2.840.10008.5.1.4.1.1.481.3")) {
            return true;
        }

        return false;
    }

    /**
     * One UID, compared ignoring case; isRtPlan and isRtTreatmentRecord both use it.
     */
    public static boolean isRtTreatmentRecordSop(String sopClassUid) {
        if (sopClassUid.equalsIgnoreCase("1.2.840.10008.5.1.4.1.1.481.5")) {
            return true;
        }

        return false;
    }

    /**
     * True for any of the three listed UIDs, compared ignoring case; isRtTreatmentRecord and
     * isRtStructureRecord both use it.
     */
    public static boolean isRtStructureRecordSop(String sopClassUid) {
        if (sopClassUid.equalsIgnoreCase("1.2.840.10008.5.1.4.1.1.481.7")
            || sopClassUid.equalsIgnoreCase("1.2.840.10008.5.1.4.1.1.481.4")
            || sopClassUid.equalsIgnoreCase("1.2.840.10008.5.1.4.1.1.481.6")) {
            return true;
        }

        return false;
    }

    /**
     * One UID, compared ignoring case; three public names forward to it.
     */
    public static boolean isKeyObjectSelectionSop(String sopClassUid) {
        if (sopClassUid.equalsIgnoreCase("1.2.840.10008.5.1.4.1.1.88.59")) {
            return true;
        }

        return false;
    }

    /**
     * Case-sensitive, unlike the checks above. The UID it matches is also on the image storage
     * list, so such objects are both special and image storage.
     */
    public static boolean isSpecialSopClass(String sopClassUid) {
        if (sopClassUid.equals("1.2.840.10008.5.1.4.1.1.13.1.3")) {
            return true;
        }

        return false;
    }

    // SOP classes handled as image storage
    public static boolean isImageStorageSop(String sopClassUid) {
        // Plain equals, so the UID must match exactly, with no trimming or case folding; a UID
        // with trailing padding does not count as image storage.
        if (sopClassUid.equals("1.2.840.10008.5.1.4.1.1.1")
            || sopClassUid.equals("1.2.840.10008.5.1.4.1.1.2")
            || sopClassUid.equals("1.2.840.10008.5.1.4.1.1.2.1")
            || sopClassUid.equals("1.2.840.10008.5.1.4.1.1.1.3")
            || sopClassUid.equals("1.2.840.10008.5.1.4.1.1.1.3.1")
            || sopClassUid.equals("1.2.840.10008.5.1.4.1.1.1.1")
            || sopClassUid.equals("1.2.840.10008.5.1.4.1.1.1.1.1")
            || sopClassUid.equals("1.2.840.10008.5.1.4.1.1.1.2")
            || sopClassUid.equals("1.2.840.10008.5.1.4.1.1.1.2.1")
            || sopClassUid.equals("1.2.840.10008.5.1.4.1.1.4")
            || sopClassUid.equals("1.2.840.10008.5.1.4.1.1.4.1")
            || sopClassUid.equals("1.2.840.10008.5.1.4.1.1.4.2")
            || sopClassUid.equals("1.2.840.10008.5.1.4.1.1.20")
            || sopClassUid.equals("1.2.840.10008.5.1.4.1.1.77.1.1")
            || sopClassUid.equals("1.2.840.10008.5.1.4.1.1.77.1.1.1")
            || sopClassUid.equals("1.2.840.10008.5.1.4.1.1.77.1.2")
            || sopClassUid.equals("1.2.840.10008.5.1.4.1.1.77.1.2.1")
            || sopClassUid.equals("1.2.840.10008.5.1.4.1.1.77.1.3")
            || sopClassUid.equals("1.2.840.10008.5.1.4.1.1.77.1.4")
            || sopClassUid.equals("1.2.840.10008.5.1.4.1.1.77.1.4.1")
            || sopClassUid.equals("1.2.840.10008.5.1.4.1.1.77.1.5.1")
            || sopClassUid.equals("1.2.840.10008.5.1.4.1.1.77.1.5.2")
            || sopClassUid.equals("1.2.840.10008.5.1.4.1.1.128")
            || sopClassUid.equals("1.2.840.10008.5.1.4.1.1.481.1")
            || sopClassUid.equals("1.2.840.10008.5.1.4.1.1.7")
            || sopClassUid.equals("1.2.840.10008.5.1.4.1.1.7.1")
            || sopClassUid.equals("1.2.840.10008.5.1.4.1.1.7.2")
            || sopClassUid.equals("1.2.840.10008.5.1.4.1.1.7.3")
            || sopClassUid.equals("1.2.840.10008.5.1.4.1.1.7.4")
            || sopClassUid.equals("1.2.840.10008.5.1.4.1.1.6.1")
            || sopClassUid.equals("1.2.840.10008.5.1.4.1.1.3.1")
            || sopClassUid.equals("1.2.840.10008.5.1.4.1.1.12.1")
            || sopClassUid.equals("1.2.840.10008.5.1.4.1.1.12.1.1")
            || sopClassUid.equals("1.2.840.10008.5.1.4.1.1.12.2")
            || sopClassUid.equals("1.2.840.10008.5.1.4.1.1.12.2.1")
            || sopClassUid.equals("1.2.840.10008.5.1.4.1.1.13.1.3")) {
            return true;
        }

        return false;
    }

    /**
     * Items are keyed by their stream offset boxed as a Long, so getItemByOffset must be given the
     * same long value; a second put at the same offset replaces the first item.
     */
    public void putItemByOffset(long offset, SequenceItem theItem) {
        Long key = new Long(offset);
        elementsByOffset.put(key, theItem);
    }

    /**
     * Copies patient fields through the cached getters, so values from setters stand only where no
     * element overrides them.
     */
    public PatientNode createPatientRecord(ExportContext context) {
        PatientNode newNode = new PatientNode(getPatientName(), getPatientId(), context);
        newNode.setIssuerId(getPatientIdIssuer());
        newNode.setBirthDate(getPatientBirthDate());
        newNode.setPatientSex(getPatientSex());
        newNode.setSpecificCharacterSet(getSpecificCharacterSet());
        return newNode;
    }

    /**
     * The study description and UID go to the constructor; date, time, accession number and
     * referring physician are set afterwards.
     */
    public Study createStudyRecord(ExportContext context) {
        Study newNode = new Study(getStudyDescription(), getStudyInstanceUid(), context);
        newNode.setStudyDate(getStudyDate());
        newNode.setStudyTime(getStudyTime());
        newNode.setAccessionNumber(getAccessionNumber());
        newNode.setReferringPhysicianName(getReferringPhysician());
        newNode.setSpecificCharacterSet(getSpecificCharacterSet());
        return newNode;
    }

    /**
     * The series record takes modality, number, UID and description from the cached getters.
     */
    public Series createSeriesRecord(ExportContext context) {
        Series newNode = new Series(getModality(), getSeriesNumber(),
            getSeriesInstanceUid(), getSeriesDescription(), context);
        newNode.setSpecificCharacterSet(getSpecificCharacterSet());
        return newNode;
    }

    /**
     * Picks one record type from the first check that matches, in this order: presentation state,
     * encapsulated PDF, structured report, then the four RT checks, then key object; anything else
     * becomes an ImageNode. Each record also gets the SOP UIDs, the transfer syntax UID of the
     * current mode and fileUrl.
     */
    public Record createImageRecord(ExportContext context) {
        // The image record
        Record record = null;

        // Pick the record type from the SOP class
        if (isPresentationState()) {
            PresentationState pres = new PresentationState(getInstanceNumber(), context);
            pres.readFromDataSet(this);

            // Set the SOP instance UID
            pres.setSopClassUid(getMediaStorageSopClassUid());
            pres.setSopInstanceUid(getSopInstanceUid());
            // The UID comes from transferSyntaxMode, not from the transferSyntaxUid field, so a
            // mode changed with setTransferSyntaxMode is what gets recorded.
            pres.setTransferSyntaxUid(TransferSyntax.toUid(transferSyntaxMode));
            pres.setUrl(fileUrl);

            // Set the record
            record = pres;
        } else if (isEncapsulatedPdf()) {
            EncapsulatedDocumentRecord pdf = new EncapsulatedDocumentRecord(
                getInstanceNumber(), context);
            pdf.readDataSet(this);

            // Set the SOP instance UID
            pdf.setSopClassUid(getMediaStorageSopClassUid());
            pdf.setSopInstanceUid(getSopInstanceUid());
            pdf.setTransferSyntaxUid(TransferSyntax.toUid(transferSyntaxMode));
            pdf.setUrl(fileUrl);

            // Set the record
            record = pdf;
        } else if (isStructuredReport()) {
            SrDocument sr = new SrDocument(getInstanceNumber(), context);
            sr.readFields(this);

            // Set the SOP instance UID
            sr.setSopClassUid(getMediaStorageSopClassUid());
            sr.setSopInstanceUid(getSopInstanceUid());
            sr.setTransferSyntaxUid(TransferSyntax.toUid(transferSyntaxMode));
            sr.setUrl(fileUrl);

            // Set the record
            record = sr;
        } else if (isRtBeamsRecord()) {
            RtDose rtDose = new RtDose(getInstanceNumber(), context);
            rtDose.readFromDataSet(this);

            // Set the SOP instance UID
            rtDose.setSopClassUid(getMediaStorageSopClassUid());
            rtDose.setSopInstanceUid(getSopInstanceUid());
            rtDose.setTransferSyntaxUid(TransferSyntax.toUid(transferSyntaxMode));
            rtDose.setUrl(fileUrl);

            // Set the record
            record = rtDose;
        } else if (isRtIonRecord()) {
            RtStructureSet rtPlan = new RtStructureSet(getInstanceNumber(), context);
            rtPlan.readFields(this);

            // Set the SOP instance UID
            rtPlan.setSopClassUid(getMediaStorageSopClassUid());
            rtPlan.setSopInstanceUid(getSopInstanceUid());
            rtPlan.setTransferSyntaxUid(TransferSyntax.toUid(transferSyntaxMode));
            rtPlan.setUrl(fileUrl);

            // Set the record
            record = rtPlan;
        } else if (isRtTreatmentRecord()) {
            RtPlan rtTreatPlan = new RtPlan(getInstanceNumber(), context);
            rtTreatPlan.readFromDataSet(this);

            // Set the SOP instance UID
            rtTreatPlan.setSopClassUid(getMediaStorageSopClassUid());
            rtTreatPlan.setSopInstanceUid(getSopInstanceUid());
            rtTreatPlan.setTransferSyntaxUid(TransferSyntax.toUid(transferSyntaxMode));
            rtTreatPlan.setUrl(fileUrl);

            // Set the record
            record = rtTreatPlan;
        } else if (isRtStructureRecord()) {
            RtTreatRecord rtTreatRecord = new RtTreatRecord(getInstanceNumber(), context);
            rtTreatRecord.readFields(this);

            // Set the SOP instance UID
            rtTreatRecord.setSopClassUid(getMediaStorageSopClassUid());
            rtTreatRecord.setSopInstanceUid(getSopInstanceUid());
            rtTreatRecord.setTransferSyntaxUid(TransferSyntax.toUid(transferSyntaxMode));
            rtTreatRecord.setUrl(fileUrl);

            // Set the record
            record = rtTreatRecord;
        } else if (isKeyObjectSelection()) {
            KeyObjectDocumentNode kos = new KeyObjectDocumentNode(getInstanceNumber(), context);
            kos.readFromDataSet(this);

            // Set the SOP instance UID
            kos.setSopClassUid(getMediaStorageSopClassUid());
            kos.setSopInstanceUid(getSopInstanceUid());
            kos.setTransferSyntaxUid(TransferSyntax.toUid(transferSyntaxMode));
            kos.setUrl(fileUrl);

            // Set the record
            record = kos;
        } else {
            ImageNode image = new ImageNode(getInstanceNumber(), context);
            // -1 skips the per-frame private lookup in getImageType and takes the top-level image
            // type.
            image.setImageType(getImageType(-1));
            // Uses the quick frame count, so an image without 0028,0008 records 1 frame even when
            // its pixel data holds more.
            image.setNumberOfFrames(getFrameCount());

            // Set the SOP instance UID
            image.setSopClassUid(getMediaStorageSopClassUid());
            image.setSopInstanceUid(getSopInstanceUid());
            image.setTransferSyntaxUid(TransferSyntax.toUid(transferSyntaxMode));
            image.setUrl(fileUrl);

            // Set the record
            record = image;
        }

        // Set after the branch so every record type gets the character set from this data set.
        record.setSpecificCharacterSet(getSpecificCharacterSet());

        return record;
    }

    /**
     * Builds the patient, study, series and instance records, then links them through the context.
     * Because addEntry and addChild return the record to use, two data sets of one patient share
     * one patient record, and the same holds for study and series.
     */
    public Record buildRecordTree(ExportContext context) {
        // The data-set record
        Record result = null;

        // Build the base records
        PatientNode patientRecord = createPatientRecord(context);
        // The three container records are marked selected before being offered to the context.
        patientRecord.setSelected(true);
        Study studyRecord = createStudyRecord(context);
        studyRecord.setSelected(true);
        Series seriesRecord = createSeriesRecord(context);
        seriesRecord.setSelected(true);
        Record imageRecord = createImageRecord(context);

        // Put the records in the context (this prevents duplicating the
        // records)
        patientRecord = (PatientNode) context.addEntry(patientRecord);
        // The returned records, which may be records the context already held, replace the fresh
        // ones, so each child is attached under the kept parent rather than a discarded copy.
        studyRecord = (Study) patientRecord.addChild(studyRecord);
        seriesRecord = (Series) studyRecord.addChild(seriesRecord);
        imageRecord = seriesRecord.addChild(imageRecord);

        // Get the imaging record
        result = imageRecord;

        return result;
    }

    /**
     * Raises the load level to 3 through the setter, which then keeps it there, and closes the
     * stream. inputStream is not cleared, so closeInput afterwards closes it again.
     */
    public void finishLoad() {
        try {
            // Update the data-set state
            setLoadLevel(3);

            if (inputStream != null) {
                inputStream.close();
            }
        } catch (Exception ex) {
            // Errors from close are printed and not rethrown, so finishLoad never fails.
            ex.printStackTrace();
        }
    }

    /**
     * Calls finish on the stream only when fileUrl names a protocol other than file; a stream with
     * an empty fileUrl is left alone.
     */
    public void flushNetworkStream() {
        // Only for streams that don't come from a local file
        try {
            if ((inputStream != null) && (fileUrl != null) && (fileUrl.length() > 0)) {
                URL url = new URL(fileUrl);
                if (!url.getProtocol().equalsIgnoreCase("file")) {
                    inputStream.finish();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Marks the data set as not complete and as reading before parsing. The reading flag makes
     * parseStream keep readOffset and skip the preamble step.
     */
    public void loadFile(int loadLevel, String modality, SeriesCollection collection,
        ReadCallback callback, boolean onDemand) throws LoadException {
        // Reset the loaded DataSet
        setComplete(false);
        // Set the reading state
        setReading(true);
        // The preamble is never parsed on this path, so the stream must already be past it or must
        // not have one.
        readFileWithCallback(false, loadLevel, modality, collection, callback, onDemand);
    }

    /**
     * Parses with no callback and no collection, in the on-demand-off mode, so pixel data is read
     * as far as wantedLevel asks.
     */
    public void readFile(boolean parsePreamble, int wantedLevel) throws LoadException {
        // Call the general function
        parseStream(parsePreamble, wantedLevel, "", null, null, false, false);
    }

    /**
     * Passes requirePreamble false, so a stream without "DICM" is parsed from its first byte.
     */
    public void readFileWithCallback(boolean parsePreamble, int wantedLevel,
        String modality, SeriesCollection collection, ReadCallback callback, boolean onDemand)
        throws LoadException {
        // Call the general function
        parseStream(parsePreamble, wantedLevel, modality, collection, callback, onDemand,
            false);
    }

    /**
     * Reads elements one tag at a time into the element list until the wanted level is reached,
     * the stream ends or signals completion, or a pixel-data read is left pending. Levels up to 2
     * stop before later groups, level 3 reads everything, and level 4 and above read pixel data
     * through its element's own reader. The stopping point is recorded by raising loadLevel and
     * waking waiters.
     */
    public void parseStream(boolean parsePreamble, int wantedLevel, String modality,
        SeriesCollection collection, ReadCallback callback, boolean onDemand,
        boolean requirePreamble) throws LoadException {
        // The DICOM file buffer and some other pointers
        byte[] buff = new byte[132];
        // Tag of the last element read. seekPastTag needs it to find a tag that sorts after it
        // when a VR is unreadable.
        String previousTag = "";
        // Set once the first element past groups 0000-0009 has been seen
        boolean groupChecked = false;

        // Default the transfer syntax if it's still unknown
        if (!transferSyntaxSet) {
            // Defaulting to mode 1 lets the group 0002 meta elements be read before the actual
            // syntax is known.
            transferSyntaxMode = 1;
        }

        // We need to reset the character set
        specificCharacterSet = "ISO_IR 100";
        // We need to reset the SOP class UID
        mediaStorageSopClassUid = "";
        // Cleared so that the values read during this parse replace anything cached from an
        // earlier parse or set by a caller.
        mediaStorageSopClassUidSet = false;
        // We need to reset the SOP instance UID
        sopInstanceUid = "";
        // Cleared the same way as the SOP class, so a stale instance UID cannot satisfy the level
        // checks below.
        sopInstanceUidSet = false;

        if (!isReading()) {
            // A fresh parse counts offsets from the stream start. A resumed parse keeps counting,
            // so element offsets stay absolute.
            readOffset = 0;
        }

        // Group and element numbers of the last tag read
        int cgl = 0;
        // Group and element numbers of the tag just read. A call that resumes a pending element
        // leaves them at 0 for that element, so the tag-number checks after reading it do not
        // match.
        int el = 0;

        try {
            // Read the preamble, unless we're resuming a load
            if (!isReading() && parsePreamble) {
                // A short read means the stream holds fewer than 132 bytes, and the check below
                // rejects it.
                long preambleLength = inputStream.read(buff, 0, 132);
                readOffset += preambleLength;

                // We need at least the preamble
                if (preambleLength != 132) {
                    // Thrown inside the try, so the catch rewraps it with the LoadException class
                    // name prefixed to the message.
                    throw new LoadException(
                        "Unable to read the whole DICOM file preamble");
                }

                // The preamble validity check
                if ((buff[128] != 'D') || (buff[129] != 'I')
                    || (buff[130] != 'C') || (buff[131] != 'M')) {
                    // Without "DICM" at bytes 128 to 131 the stream is rejected only when a
                    // preamble is required; otherwise it is treated as a bare data set.
                    if (requirePreamble) {
                        throw new LoadException(
                            "DICOM preamble not present: not a Part-10 compliant DICOM file");
                    }
                    // Not a preamble: push the bytes back
                    inputStream.setBuffer(buff);
                    // The 132 bytes are pushed back into the stream, so they are parsed again as
                    // elements, and the offset restarts at 0 to match.
                    readOffset = 0;
                }
            }

            // Continue with the pending element, or read the next tag
            while ((pendingElement != null) || (inputStream.read(buff, 0, 4) == 4)) {
                // Offset of the current element
                long oldReadOffset = readOffset;
                // Offset of the first tag byte, recorded before the header bytes are counted, so
                // setOffset points at the start of the element.
                String tag;
                DataElement currentElement;

                // A new tag is read only when nothing is pending; a pending element reuses its own
                // tag and skips the header parsing.
                if (pendingElement == null) {
                    // get the group number
                    if (TransferSyntax.isLittleEndian(transferSyntaxMode)) {
                        // Little endian puts the low byte first. For example bytes 0x28 0x00 give
                        // group 0x0028, and masking with 0xFF keeps a negative byte such as 0xE0
                        // from sign-extending.
                        cgl = (buff[1] << 8) & 0x0000FF00 | buff[0] & 0xFF;
                    } else {
                        cgl = (buff[0] << 8) & 0x0000FF00 | buff[1] & 0xFF;
                    }

                    // get the element number
                    if (TransferSyntax.isLittleEndian(transferSyntaxMode)) {
                        el = (buff[3] << 8) & 0x0000FF00 | buff[2] & 0xFF;
                    } else {
                        el = (buff[2] << 8) & 0x0000FF00 | buff[3] & 0xFF;
                    }
                    // Only the 4 tag bytes are counted here; VR and length bytes are added where
                    // they are read.
                    readOffset += 4;

                    // Build the tag
                    tag = NumberFormatter.toHex(cgl, 4) + ","
                        + NumberFormatter.toHex(el, 4);

                    // Group 0002 is always read in mode 1, whatever syntax the data set body uses.
                    if (cgl == 2) {
                        // File meta information is explicit VR little endian
                        transferSyntaxMode = 1;
                    } else if (!transferSyntaxSet) {
                        // Determine the transfer syntax of the data set
                        DataElement tempElement = getElement("0002,0010");

                        // The first tag outside group 0002 settles the syntax from the stored
                        // 0002,0010 value, when that value is present and not blank.
                        if ((tempElement != null) && (tempElement.getValue() != null)
                            && !(tempElement.getValue().trim()).isEmpty()) {
                            transferSyntaxUid = tempElement.getValue();
                            transferSyntaxMode = TransferSyntax.toMode(transferSyntaxUid);
                        } else {
                            // Guess it: do the next two bytes form a VR?
                            inputStream.read(buff, 0, 2);
                            // With no meta information, two letters that form a valid VR after the
                            // tag mean the VR is written explicitly, which selects mode 1;
                            // otherwise mode 0 is chosen.
                            if (DataElementFactory.isValidVr("" + (char) buff[0]
                                + (char) buff[1])) {
                                transferSyntaxMode = 1;
                                transferSyntaxUid = "1.2.840.10008.1.2.1";
                            } else {
                                transferSyntaxMode = 0;
                                transferSyntaxUid = "1.2.840.10008.1.2";
                            }

                            // Return to previous point
                            if (inputStream.hasBufferedBytes(2)) {
                                // The two probe bytes are given back so the VR or length read that
                                // follows sees them again: by rewinding the buffer when they came
                                // from it, or by appending them otherwise.
                                inputStream.advanceBuffer(-2);
                            } else {
                                inputStream.appendToBuffer(buff, 2);
                            }
                        }

                        // Swap the bytes of the tag read before the syntax was known
                        if (transferSyntaxMode == 2) {
                            // The tag was assembled in mode-1 byte order before the syntax was
                            // known; mode 2 needs the other order, so the two bytes of each number
                            // are swapped. For example group 0x0800 becomes 0x0008.
                            cgl = ((((byte) (cgl & 0xFF)) << 8) & 0x0000FF00)
                                | (((byte) ((cgl >> 8) & 0xFF)) & 0xFF);
                            el = ((((byte) (el & 0xFF)) << 8) & 0x0000FF00)
                                | (((byte) ((el >> 8) & 0xFF)) & 0xFF);
                            tag = NumberFormatter.toHex(cgl, 4) + ","
                                + NumberFormatter.toHex(el, 4);
                        }

                        // Detection runs once per data set; later tags and later parses use the
                        // mode chosen here until reset.
                        transferSyntaxSet = true;
                    }

                    // At the first element past group 0009, flag non-image objects
                    if (!groupChecked && (cgl > 0x9)) {
                        // Checked once, at the first element past group 0009, when the SOP class
                        // from the meta or identification groups is already known.
                        if (!isImageStorage()) {
                            streamState = 1;
                        }
                        groupChecked = true;
                    }

                    // Stop once the wanted level has been read
                    if (wantedLevel <= 1) {
                        // Level 0 or 1 reads up to group 0070 for most objects, but up to group
                        // 300A for the four RT kinds, whose key content lies in that group range.
                        if (!isRtBeamsRecord() && !isRtIonRecord()
                            && !isRtTreatmentRecord() && !isRtStructureRecord()) {
                            if (cgl > 0x0070) {
                                // Stopping without an instance UID is an error, since equals,
                                // compareTo and the directory records depend on it.
                                if (getSopInstanceUid().length() == 0) {
                                    throw new LoadException(
                                        "File does not contain a valid SOP Instance UID data element");
                                }
                                // The level only rises; an earlier, higher level is kept.
                                if (loadLevel < 7) {
                                    loadLevel = 7;
                                    wakeWaiters();
                                }
                                // The tag just read stays consumed; it is neither stored nor
                                // pushed back.
                                break;
                            }
                        } else if (cgl > 0x300A) {
                            // Same instance UID requirement for the RT kinds, which stop past
                            // group 300A.
                            if (getSopInstanceUid().length() == 0) {
                                throw new LoadException(
                                    "File does not contain a valid SOP Instance UID data element");
                            }
                            if (loadLevel < 7) {
                                loadLevel = 7;
                                wakeWaiters();
                            }
                            break;
                        }
                    }
                    // Level 2 reads all groups up to 5200, including the functional group
                    // sequences, and stops at the next higher group.
                    if ((wantedLevel <= 2) && (cgl > 0x5200)) {
                        if (getSopInstanceUid().length() == 0) {
                            throw new LoadException(
                                "File does not contain a valid SOP Instance UID data element");
                        }
                        if (loadLevel < 8) {
                            loadLevel = 8;
                            wakeWaiters();
                        }
                        break;
                    }

                    // VR letters from the stream, or the dictionary VR in implicit mode.
                    String vr;
                    // Value length in bytes, kept as a long so that a 32-bit length above 2^31
                    // stays positive.
                    long valueLength;

                    // Check if the VR is written in the stream
                    if (TransferSyntax.isExplicitVr(transferSyntaxMode)) {
                        // Read the element's value representation
                        inputStream.read(buff, 0, 2);
                        // The two VR letters, read when the syntax writes the VR explicitly.
                        readOffset += 2;

                        // Get the vr value as a string
                        vr = "" + (char) buff[0] + (char) buff[1];

                        // An invalid VR: resynchronize on the next tag
                        if ((!DataElementFactory.isValidVr(vr))
                            && (seekPastTag(previousTag))) {
                            // When a later tag is found, the loop restarts from it. When none is
                            // found, parsing continues with the invalid VR string and whatever
                            // bytes follow.
                            continue;
                        }

                        // OB, OW, SQ, UN, UT and the later OD, OF, OL, OV, SV, UC, UR, UV use the
                        // long header form: two reserved bytes, then a four-byte length. All other
                        // VRs carry a two-byte length right after the VR.
                        if (!DataElement.isLongFormVr(vr)) {
                            // Short form: 2-byte length
                            inputStream.read(buff, 0, 2);
                            // Short form: the 16-bit length directly follows the VR.
                            readOffset += 2;

                            if (TransferSyntax.isLittleEndian(transferSyntaxMode)) {
                                // For example length bytes 0x0A 0x00 give 10 in little endian.
                                valueLength = ((buff[1] << 8) & 0xff00L)
                                    | (buff[0] & 0x00ffL);
                            } else {
                                valueLength = ((buff[0] << 8) & 0xff00L)
                                    | (buff[1] & 0x00ffL);
                            }
                        } else {
                            // Long form: 2 reserved bytes and a 4-byte length
                            inputStream.read(buff, 0, 6);
                            // The 2 reserved bytes are read together with the length, so the
                            // length sits at buff[2] to buff[5].
                            readOffset += 6;

                            if (TransferSyntax.isLittleEndian(transferSyntaxMode)) {
                                // For example bytes 0x10 0x00 0x00 0x00 after the reserved pair
                                // give 16, and 0xFF four times gives 4294967295.
                                valueLength = ((buff[5] << 24) & 0xff000000L)
                                    | ((buff[4] << 16) & 0x00ff0000L)
                                    | ((buff[3] << 8) & 0x0000ff00L)
                                    | (buff[2] & 0x000000ffL);
                            } else {
                                valueLength = ((buff[2] << 24) & 0xff000000L)
                                    | ((buff[3] << 16) & 0x00ff0000L)
                                    | ((buff[4] << 8) & 0x0000ff00L)
                                    | (buff[5] & 0x000000ffL);
                            }
                        }
                    } else {
                        // Get the VR from the dictionary
                        vr = VrTable.getVr(tag);

                        // Read the 4-byte length
                        inputStream.read(buff, 0, 4);
                        // Implicit mode has no VR bytes, only a 4-byte length directly after the
                        // tag.
                        readOffset += 4;

                        if (TransferSyntax.isLittleEndian(transferSyntaxMode)) {
                            // Same byte order rule as the explicit long form, starting at buff[0].
                            valueLength = ((buff[3] << 24) & 0xff000000L)
                                | ((buff[2] << 16) & 0x00ff0000L)
                                | ((buff[1] << 8) & 0x0000ff00L) | (buff[0] & 0x000000ffL);
                        } else {
                            valueLength = ((buff[0] << 24) & 0xff000000L)
                                | ((buff[1] << 16) & 0x00ff0000L)
                                | ((buff[2] << 8) & 0x0000ff00L) | (buff[3] & 0x000000ffL);
                        }
                    }

                    // Retrieve the data-element
                    currentElement = DataElementFactory.create(vr);
                    // A VR the factory cannot build is skipped by reading its value bytes one at a
                    // time; the element is not stored.
                    if (currentElement == null) {
                        // Unknown VR: skip the value
                        int skipCounter;
                        // The loop also stops at end of stream, so a truncated value ends early
                        // without an exception.
                        for (skipCounter = 0; (skipCounter < valueLength)
                            && (inputStream.read() != -1); skipCounter++) {
                        }

                        // Advance the readOffset
                        readOffset += (long) skipCounter;

                        // The skipped element does not update previousTag, so a later resync still
                        // starts from the last stored element.
                        continue;
                    }

                    // Top-level elements get nesting level 0; nested levels are set by whatever
                    // reads the sequence items.
                    currentElement.setNestingLevel(0);
                    currentElement.setDataSet(this);
                    // The current character set is given before the value is read, so every
                    // element after 0008,0005 decodes with the new set.
                    currentElement.setCharacterSet(specificCharacterSet);
                    currentElement.setTransferSyntaxMode(transferSyntaxMode);
                    currentElement.setTag(tag);
                    currentElement.setOffset(oldReadOffset);
                    // The length comes from the header, before the value is read; for pixel data
                    // read in parts it is the total announced length.
                    currentElement.setLength(valueLength);

                    // Add the current element to the dataset
                    addElement(currentElement);
                } else {
                    // Continue with the pending element
                    currentElement = pendingElement;

                    // A resumed pixel element has its end flag cleared and lazy or deferred
                    // loading switched on before it reads further.
                    if (currentElement instanceof OtherByteValue) {
                        ((OtherByteValue) currentElement).setEndReached(false);
                        ((OtherByteValue) currentElement).setLazy(true);
                    } else if (currentElement instanceof OtherWordElement) {
                        ((OtherWordElement) currentElement).setStreamEnded(false);
                        ((OtherWordElement) currentElement).setDeferredLoad(true);
                    }

                    // Get the tag value
                    tag = currentElement.getTag();

                    // Erase the pending marker
                    pendingElement = null;
                }

                // Pixel data gets special handling from level 4 on
                if ((wantedLevel >= 4) && tag.equals("7FE0,0010")) {
                    // From level 4 on, pixel data goes through its element's own reader with the
                    // modality, collection, callback and on-demand flag; level 4 passes true as
                    // the third argument and higher levels pass false.
                    if (currentElement instanceof OtherByteValue) {
                        if (wantedLevel == 4) {
                            ((OtherByteValue) currentElement).readValue(inputStream,
                                true, true, modality, collection, callback, onDemand);
                        } else {
                            ((OtherByteValue) currentElement).readValue(inputStream,
                                true, false, modality, collection, callback, onDemand);
                        }

                        // Keep it pending if it isn't finished
                        if (((OtherByteValue) currentElement).getEndReached()) {
                            // When the element reports its end flag after reading, it is kept
                            // pending, and the next call resumes it before reading any new tag.
                            pendingElement = currentElement;
                        }
                    } else if (currentElement instanceof OtherWordElement) {
                        if (wantedLevel == 4) {
                            ((OtherWordElement) currentElement).readValue(inputStream,
                                true, true, modality, collection, callback, onDemand);
                        } else {
                            ((OtherWordElement) currentElement).readValue(inputStream,
                                true, false, modality, collection, callback, onDemand);
                        }

                        // Keep it pending if it isn't finished
                        if (((OtherWordElement) currentElement).getStreamEnded()) {
                            pendingElement = currentElement;
                        }
                    } else {
                        // Pixel data of another element class falls back to the plain reader.
                        currentElement.readFrom(inputStream);
                    }
                } else {
                    currentElement.readFrom(inputStream);
                }

                // Stored only once an element was read, so a skipped unknown VR does not change
                // the resync point.
                previousTag = tag;

                // We need to increase the byte-counter on readOffset
                readOffset += currentElement.getBytesRead();

                // 0008,0005 replaces the character set for all elements read after it in this
                // parse.
                if ((cgl == 0x8) && (el == 0x5)) {
                    // We've found our character-set
                    specificCharacterSet = currentElement.getValue();
                } else if (((cgl == 0x2) && (el == 0x2))
                    || ((cgl == 0x8) && (el == 0x16))) {
                    // We've found our SOP class UID
                    mediaStorageSopClassUid = currentElement.getValue();
                    // The meta and identification groups both feed the cache, so whichever comes
                    // later in the stream wins.
                    mediaStorageSopClassUidSet = true;
                } else if (((cgl == 0x2) && (el == 0x3))
                    || ((cgl == 0x8) && (el == 0x18))) {
                    // We've found our SOP instance UID
                    sopInstanceUid = currentElement.getValue();
                    // Same cache update for the instance UID, from 0002,0003 or 0008,0018.
                    sopInstanceUidSet = true;

                    // Level 0 stops right after the instance UID, the least needed to identify the
                    // object.
                    if (wantedLevel == 0) {
                        if (loadLevel < 6) {
                            loadLevel = 6;
                            wakeWaiters();
                        }
                        // Breaking here also skips the completion check below, so complete stays
                        // false.
                        break;
                    }
                } else if ((cgl == 0x7FE0) && (el == 0x10)
                    && (wantedLevel == 4)) {
                    // At level 4 the parse stops after the pixel data element, leaving any
                    // trailing elements unread.
                    break;
                }

                // Check if we've finished with the stream
                if ((cgl > 2) && (inputStream.isFinished())) {
                    // Only a finished stream past group 0002 marks completion, so a stream that
                    // ends inside the meta group is not reported complete.
                    setComplete(true);
                    break;
                }
            }

            // Update the load state as needed
            if (!isComplete() && (wantedLevel >= 3) && (loadLevel < 9)) {
                // Loads that stopped before the end of the stream record level 9 for wanted level
                // 3 or more, and level 10 when 4 or more.
                loadLevel = 9;
                wakeWaiters();
            }
            if (!isComplete() && (wantedLevel >= 4) && (loadLevel < 10)) {
                loadLevel = 10;
                wakeWaiters();
            }

            // The callback fires only when the stream was not complete, including the early stops
            // above.
            if (!isComplete() && (callback != null)) {
                callback.onDataSetLoaded(this);
            }

        } catch (Exception ex) {
            // Every failure, including a LoadException thrown above, reaches the caller as a new
            // LoadException whose message starts with the original class name.
            ex.printStackTrace();
            throw new LoadException(ex.getClass().getName() + ": " + ex.getMessage());
        } finally {
            // Reading is cleared however the parse ends, so the next call starts as a fresh load
            // unless loadFile sets the flag again.
            setReading(false);
        }
    }

    // Saves the data set with a preamble to the given path and returns the
    // number of bytes written
    public long saveFile(String filePath) throws ValidationException {
        // Deletes any existing file, creates missing parent directories, then writes preamble and
        // elements. The file is replaced even when the new write fails part way.
        try {
            // Delete the file, if present
            File theFile = new File(filePath);
            if (theFile.exists()) {
                // The result of delete is not checked; the FileOutputStream below truncates an
                // existing file anyway.
                theFile.delete();
            }

            // Ensure the parent directories all exist
            File dir = theFile.getParentFile();
            if ((dir != null) && !dir.exists()) {
                // mkdirs creates the whole missing chain; its result is not checked, and a failure
                // surfaces when the stream is opened.
                dir.mkdirs();
            }

            // Get the file stream
            OutputStream outputFile = new BufferedOutputStream(
                new FileOutputStream(filePath));

            // Save the file to the stream
            long result = writeTo(outputFile, true);

            // Close the stream
            outputFile.close();

            // Update the file value, we now know where the file is
            if (fileUrl.length() == 0) {
                // The data set adopts the saved file as its location only when it had no URL yet;
                // otherwise it keeps pointing at its source.
                fileUrl = theFile.toURI().toURL().toString();
                resolveFile();
            }

            // We did it
            return result;
        } catch (Throwable ex) {
            // Any Throwable, including Errors, comes back as a ValidationException carrying only
            // the message, so a null message stays null.
            throw new ValidationException(ex.getMessage());
        }
    }

    // Saves the DICOM image to the specified conduit and returns the number
    // of bytes written
    public long writeTo(OutputStream conduit, boolean writePreamble)
        throws ValidationException {
        // The number of written bytes so far
        long numBytes = 0L;

        // Writes a 128-byte zero preamble and "DICM" when asked, then each top-level element in
        // list order, returning the byte count. For example a preamble plus elements reporting 200
        // and 300 bytes gives 632.
        try {
            // Write the preamble
            if (writePreamble) {
                // Write the leading zeros
                byte[] zeros = new byte[128];
                // Java zeroes new arrays already; the loop makes the zero preamble explicit.
                for (int i = 0; i < zeros.length; i++) {
                    zeros[i] = 0;
                }
                conduit.write(zeros);
                numBytes += 128;

                // Write 'DICM'
                conduit.write((byte) 'D');
                conduit.write((byte) 'I');
                conduit.write((byte) 'C');
                conduit.write((byte) 'M');
                numBytes += 4;
            }

            // Write all the data elements
            for (int i = 0; i < elements.size(); i++) {
                DataElement current = (DataElement) elements.elementAt(i);
                // Elements are written in list order, so addElement calls made out of tag order
                // are written out of order.
                numBytes += current.writeTo(conduit);
            }

        } catch (ValidationException ve) {
            // A ValidationException from an element is rethrown as it is, so its details survive;
            // other failures are wrapped.
            throw ve;
        } catch (Throwable ex) {
            throw new ValidationException(ex.getMessage());
        }

        return numBytes;
    }

    // Creates or updates the group 0002 file meta information elements; the
    // group length element shares the array that accumulates their lengths;
    // always returns 0
    public int writeFileMetaInformation(AppSettings appSet,
        String sopClassUid, String sopInstanceUid, int syntaxMode) {
        // The group length value
        long[] cgl = new long[1];

        // Creates any missing group 0002 element with insertElement, so it lands in sorted
        // position, and fills each one in mode 1. The sum of their lengths goes into cgl[0].
        ULDataElement cglTag = null;
        UidValue mediaStorageSopClassTag = null;
        UidValue mediaStorageSopInstanceTag = null;
        UidValue transferSyntaxUidTag = null;
        UidValue implClassUidTag = null;
        ShortStringElement implVersionNameTag = null;
        AeTitleElement sourceAeTitleTag = null;

        // General purpose variables
        DataElement tempDE = null;

        // The group length element
        cglTag = (ULDataElement) getElement("0002,0000");
        // An existing group-length element is reused; a new one is created and inserted in tag
        // order.
        if (cglTag == null) {
            cglTag = new ULDataElement();
            cglTag.setTag("0002,0000");

            // Add the element to the dataset
            insertElement((DataElement) cglTag);
        }

        // Meta information is written in mode 1, whatever the data set body uses.
        cglTag.setTransferSyntaxMode(1);
        cglTag.setValues(cgl);

        // Reset the current group length
        cgl[0] = 0;

        byte[] versionBytes = null;
        // File meta information version - OB type
        OtherByteValue formatGroupVersionTag = null;
        tempDE = getElement("0002,0001");
        if (tempDE == null) {
            formatGroupVersionTag = new OtherByteValue();
            formatGroupVersionTag.setTag("0002,0001");
            // Add the element to the dataset
            insertElement((DataElement) formatGroupVersionTag);
        } else {
            formatGroupVersionTag = (OtherByteValue) tempDE;
        }
        // The version value is the two bytes 0 and 1.
        versionBytes = new byte[2];
        versionBytes[0] = 0;
        versionBytes[1] = 1;
        formatGroupVersionTag.setTransferSyntaxMode(1);
        formatGroupVersionTag.setBytes(versionBytes, false);

        // Add its length to the group length
        cgl[0] += formatGroupVersionTag.getTotalLength();

        // Media storage SOP class UID
        tempDE = getElement("0002,0002");
        if (tempDE == null) {
            mediaStorageSopClassTag = new UidValue();
            mediaStorageSopClassTag.setTag("0002,0002");
            // Add the element to the dataset
            insertElement((DataElement) mediaStorageSopClassTag);
        } else {
            mediaStorageSopClassTag = (UidValue) tempDE;
        }

        mediaStorageSopClassTag.setTransferSyntaxMode(1);
        mediaStorageSopClassTag.setCharacterSet(getSpecificCharacterSet());
        // The given UID is passed through isValid; getTotalLength is read after that call, so the
        // group length counts the element's length at that point.
        mediaStorageSopClassTag.isValid(sopClassUid);
        cgl[0] += mediaStorageSopClassTag.getTotalLength();

        // Media storage SOP instance UID
        tempDE = getElement("0002,0003");
        if (tempDE == null) {
            mediaStorageSopInstanceTag = new UidValue();
            mediaStorageSopInstanceTag.setTag("0002,0003");
            // Add the element to the dataset
            insertElement((DataElement) mediaStorageSopInstanceTag);
        } else {
            mediaStorageSopInstanceTag = (UidValue) tempDE;
        }
        mediaStorageSopInstanceTag.setTransferSyntaxMode(1);
        mediaStorageSopInstanceTag.setCharacterSet(getSpecificCharacterSet());
        // Same step for the instance UID passed in by the caller.
        mediaStorageSopInstanceTag.isValid(sopInstanceUid);
        cgl[0] += mediaStorageSopInstanceTag.getTotalLength();

        // Transfer syntax UID
        tempDE = getElement("0002,0010");
        if (tempDE == null) {
            transferSyntaxUidTag = new UidValue();
            transferSyntaxUidTag.setTag("0002,0010");
            // Add the element to the dataset
            insertElement((DataElement) transferSyntaxUidTag);
        } else {
            transferSyntaxUidTag = (UidValue) tempDE;
        }
        transferSyntaxUidTag.setTransferSyntaxMode(1);
        transferSyntaxUidTag.setCharacterSet(getSpecificCharacterSet());
        // The UID comes from the mode argument, which can differ from the mode this data set was
        // read with.
        transferSyntaxUidTag.isValid(TransferSyntax.toUid(syntaxMode));
        cgl[0] += transferSyntaxUidTag.getTotalLength();

        // Implementation class UID
        tempDE = getElement("0002,0012");
        if (tempDE == null) {
            implClassUidTag = new UidValue();
            implClassUidTag.setTag("0002,0012");
            // Add the element to the dataset
            insertElement((DataElement) implClassUidTag);
        } else {
            implClassUidTag = (UidValue) tempDE;
        }
        implClassUidTag.setTransferSyntaxMode(1);
        implClassUidTag.setCharacterSet(getSpecificCharacterSet());
        // The implementation class UID comes from the settings object passed in.
        implClassUidTag.isValid(appSet.getImplementationClassUid());
        cgl[0] += implClassUidTag.getTotalLength();

        // Implementation version name
        tempDE = getElement("0002,0013");
        if (tempDE == null) {
            implVersionNameTag = new ShortStringElement();
            implVersionNameTag.setTag("0002,0013");
            // Add the element to the dataset
            insertElement((DataElement) implVersionNameTag);
        } else {
            implVersionNameTag = (ShortStringElement) tempDE;
        }
        implVersionNameTag.setTransferSyntaxMode(1);
        implVersionNameTag.setCharacterSet(getSpecificCharacterSet());
        // Set as text, unlike the UID elements above.
        implVersionNameTag.setText(appSet.getImplementationVersionName());
        cgl[0] += implVersionNameTag.getTotalLength();

        // Source AE title
        tempDE = getElement("0002,0016");
        if (tempDE == null) {
            sourceAeTitleTag = new AeTitleElement();
            sourceAeTitleTag.setTag("0002,0016");
            // Add the element to the dataset
            insertElement((DataElement) sourceAeTitleTag);
        } else {
            sourceAeTitleTag = (AeTitleElement) tempDE;
        }
        sourceAeTitleTag.setTransferSyntaxMode(1);
        // The title comes from the settings; no character set is assigned to this element.
        sourceAeTitleTag.setTitle(appSet.getAeTitle());
        cgl[0] += sourceAeTitleTag.getTotalLength();

        // Always 0; the accumulated length lives in the group-length element.
        return 0;
    }

    /**
     * Drops every top-level element whose tag starts with "0002" from both the list and the index.
     */
    public void removeMetaInformation() {
        DataElement currentElement;
        for (Iterator it = elements.iterator(); it.hasNext();) {
            currentElement = (DataElement) it.next();
            // Remove group 0002 elements from both the list and the index
            if (currentElement.getTag().startsWith("0002")) {
                // Iterator.remove keeps the walk valid while removing from the Vector.
                it.remove();
                elementsByTag.remove(currentElement.getTag());
            }
        }
    }

    /**
     * Returns the first top-level element stored with this exact tag string; tags inside sequences
     * are not searched, and a tag in another letter case does not match.
     */
    public DataElement getElement(String tag) {
        return (DataElement) elementsByTag.get(tag);
    }

    // Finds an element by a path of tags and item indexes separated by '/'
    public DataElement findElementByPath(String path) {
        // Walks a path of tags and item indexes separated by '/', such as
        // "0054,0016/0/0054,0300/0/0008,0104". It returns null when a tag is missing, a step that
        // needs a sequence is not one, an index is out of range or not a number, or the path ends
        // on an index.
        DataElement result = null;
        SequenceItem currentItem = null;
        String[] pieces = path.split("/");
        int i = 0;
        SequenceElement seq;
        for (i = 0; i < pieces.length; i++) {
            if ((result == null) && (currentItem == null)) {
                // The first piece is always looked up at top level; a missing top-level tag ends
                // the walk at once with null.
                result = getElement(pieces[i]);
                if (result == null) {
                    return result;
                }
                continue;
            }
            if (result != null) {
                if (!(result instanceof SequenceElement)) {
                    result = null;
                    break;
                } else {
                    try {
                        // A piece after a sequence must be an item index. For "0054,0016/0" the
                        // walk picks item 0, then the loop ends with result null, so a path ending
                        // on an index gives null.
                        int index = Integer.parseInt(pieces[i]);
                        seq = (SequenceElement) result;
                        // An index at or past the item count stops with null; a negative index
                        // reaches getItem.
                        if (index < seq.getItemCount()) {
                            currentItem = seq.getItem(index);
                            result = null;
                            continue;
                        } else {
                            result = null;
                            break;
                        }
                    } catch (Throwable ex) {
                        // A non-numeric index prints the parse error and yields null.
                        ex.printStackTrace();
                        result = null;
                        break;
                    }
                }
            }
            if (currentItem == null) {
                result = null;
                break;
            } else {
                // The piece after an index is looked up only inside that item, not at top level.
                result = currentItem.getElement(pieces[i]);
                currentItem = null;
                if (result == null) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns the live Vector, so callers' changes affect this data set.
     */
    public Vector getSequenceItems() {
        return sequenceItems;
    }

    /**
     * An index at or past the size gives null instead of throwing; a negative index reaches
     * Vector.get and throws.
     */
    public DicomImage getSequenceItem(int index) {
        if (index < sequenceItems.size()) {
            return (DicomImage) sequenceItems.get(index);
        }

        return null;
    }

    /**
     * True as soon as one attached image reports isModified; an empty list gives false.
     */
    public boolean hasFlaggedItems() {
        DicomImage theItem;

        for (int i = 0; i < sequenceItems.size(); i++) {
            theItem = (DicomImage) sequenceItems.elementAt(i);

            if (theItem.isModified()) {
                return true;
            }
        }

        return false;
    }

    /**
     * True as soon as one attached image reports a display mode.
     */
    public boolean hasOtherFlaggedItems() {
        DicomImage theItem;

        for (int i = 0; i < sequenceItems.size(); i++) {
            theItem = (DicomImage) sequenceItems.elementAt(i);

            if (theItem.hasDisplayMode()) {
                return true;
            }
        }

        return false;
    }

    // Scans the stream byte by byte for a tag that sorts after newTag;
    // when found, pushes it back so the next read returns it
    protected boolean seekPastTag(String newTag) {
        // Scans the stream one byte at a time for a 4-byte window that reads as a tag sorting
        // after newTag. It pushes that window back so the next read returns it, and adds the bytes
        // dropped before it to readOffset.
        if (inputStream == null) {
            return false;
        }

        // Number of bytes skipped
        long j = 0;

        int cgl = -1;
        int el = 0;
        int[] nextTagBlock = new int[4];
        String foundTag = "";

        try {
            // Each pass reads a fresh 4-byte window; the bytes pushed back at the end of a pass
            // form three quarters of the next window, so the window moves one byte per pass.
            while ((cgl = inputStream.read()) != -1) {
                nextTagBlock[0] = cgl;
                nextTagBlock[1] = inputStream.read();
                // End of stream inside a window ends the search with false; the bytes read are not
                // pushed back.
                if ((nextTagBlock[0] == -1) || (nextTagBlock[1] == -1)) {
                    return false;
                }

                // Compute the group number
                if (TransferSyntax.isLittleEndian(transferSyntaxMode)) {
                    // Group and element are assembled in the current byte order, the same way
                    // parseStream builds tags.
                    cgl = ((nextTagBlock[1] << 8) & 0x0000FF00)
                        | (nextTagBlock[0] & 0xFF);
                } else {
                    cgl = ((nextTagBlock[0] << 8) & 0x0000FF00)
                        | (nextTagBlock[1] & 0xFF);
                }

                nextTagBlock[2] = inputStream.read();
                nextTagBlock[3] = inputStream.read();
                if ((nextTagBlock[2] == -1) || (nextTagBlock[3] == -1)) {
                    return false;
                }

                // Compute the element number
                if (TransferSyntax.isLittleEndian(transferSyntaxMode)) {
                    el = ((nextTagBlock[3] << 8) & 0x0000FF00)
                        | (nextTagBlock[2] & 0xFF);
                } else {
                    el = ((nextTagBlock[2] << 8) & 0x0000FF00)
                        | (nextTagBlock[3] & 0xFF);
                }

                // The found tag is compared as a string, so "0010,0030" sorts after "0010,0020"
                // and is accepted.
                foundTag = NumberFormatter.toHex(cgl, 4) + ","
                    + NumberFormatter.toHex(el, 4) + "";

                // A window with element 0 or a tag the dictionary calls UN is never accepted. The
                // string comparison with "UN" is by reference.
                if ((el == 0) || (VrTable.getVr(foundTag) == "UN")) {
                    // Not a candidate: push back the last three bytes and
                    // continue at the next byte
                    byte[] newBuff = new byte[3];
                    newBuff[0] = (byte) nextTagBlock[1];
                    newBuff[1] = (byte) nextTagBlock[2];
                    newBuff[2] = (byte) nextTagBlock[3];
                    // The last three bytes go back into the stream buffer, so only the first byte
                    // of the window is dropped.
                    inputStream.setBuffer(newBuff);
                    // Counts dropped bytes, so readOffset stays aligned with the stream once a tag
                    // is found.
                    j++;
                } else if (foundTag.compareTo(newTag) > 0) {
                    // Found a tag after newTag: push back all four bytes
                    byte[] newBuff = new byte[4];
                    newBuff[0] = (byte) nextTagBlock[0];
                    newBuff[1] = (byte) nextTagBlock[1];
                    newBuff[2] = (byte) nextTagBlock[2];
                    newBuff[3] = (byte) nextTagBlock[3];
                    // All four bytes are pushed back, so the main loop reads them again as its
                    // next tag.
                    inputStream.setBuffer(newBuff);

                    // Advance the readOffset
                    readOffset += j;

                    // True tells parseStream to restart its loop from the pushed-back tag.
                    return true;
                } else {
                    // Push back the last three bytes and continue at the
                    // next byte
                    byte[] newBuff = new byte[3];
                    newBuff[0] = (byte) nextTagBlock[1];
                    newBuff[1] = (byte) nextTagBlock[2];
                    newBuff[2] = (byte) nextTagBlock[3];
                    inputStream.setBuffer(newBuff);
                    j++;
                }
            }
        } catch (IOException ex) {
            // A read error is printed, and the method reports that nothing was found.
            ex.printStackTrace();
        }

        // Nothing found
        return false;
    }

    //
    // Clears out all buffered data
    //
    public void clearAll() {
        // Clear vectors and hashes
        elements.clear();
        // The index is cleared with the list so getElement cannot return removed elements. Cached
        // identifiers and attached images are kept.
        elementsByTag.clear();
        elementsByOffset.clear();
    }

    /**
     * Removes only the first list entry with exactly this tag, then the index entry. A second
     * element with the same tag stays in the list but can no longer be found through getElement.
     */
    public void removeElement(String tag) {
        for (int i = 0; i < elements.size(); i++) {
            if (((DataElement) elements.elementAt(i)).getTag().equals(tag)) {
                // Found it, it's time to remove it
                elements.removeElementAt(i);
                break;
            }
        }

        // Removes the element from the hash of elements
        elementsByTag.remove(tag);
    }

    /**
     * Returns a new Vector holding every element, nested ones included, in the order
     * flattenElements visits them.
     */
    public Vector getAllElements() {
        Vector result = new Vector();
        flattenElements(elements, result);
        return result;
    }

    /**
     * Depth-first, parent first: each element is added, and if its VR is "SQ" the elements of
     * every item follow before the next sibling.
     */
    public static void flattenElements(Vector src, Vector dest) {
        // The current element
        DataElement theElement;

        // The sequence items
        Vector sequenceItems;
        SequenceItem currentItem;

        // Enumerate the current dataset
        Enumeration enu = src.elements();
        while (enu.hasMoreElements()) {
            // Get the current element
            theElement = (DataElement) enu.nextElement();

            // Add the current element to the list
            dest.addElement(theElement);

            // Does the element hold a child data-set?
            if (theElement.getVr().equals("SQ")) {
                // Enumerate the sequence items
                sequenceItems = ((SequenceElement) theElement).getItems();
                for (int i = 0; i < sequenceItems.size(); i++) {
                    // Get the sequence item
                    currentItem = (SequenceItem) sequenceItems.elementAt(i);

                    // Enumerate the child elements
                    flattenElements(currentItem.getElements(), dest);
                }
            }
        }
    }

    /**
     * Looks up an item stored by putItemByOffset under the same offset; unknown offsets give null.
     */
    public SequenceItem getItemByOffset(long offset) {
        // Build the key
        Long key = new Long(offset);
        return (SequenceItem) elementsByOffset.get(key);
    }

    /**
     * 65535 until a parse or a setter has chosen a mode.
     */
    public int getTransferSyntaxMode() {
        return transferSyntaxMode;
    }

    /**
     * Empty when the mode was set by setTransferSyntaxMode without a parse.
     */
    public String getTransferSyntaxUid() {
        return transferSyntaxUid;
    }

    // Returns the transfer syntax UID stored in the private 0009 group, if
    // its creator matches
    public String getVendorTransferSyntaxUid() {
        // Reads 0009,FF00 only when the private creator 0009,00FF equals a fixed creator string,
        // compared ignoring case; otherwise it returns "".
        DataElement tempDE;
        String companyName, compressedBufferId = "";

        tempDE = getElement("0009,00FF");
        if (tempDE != null) {
            companyName = tempDE.getValue();
            if (companyName.equalsIgnoreCase("NeoLogica srl")) {
                tempDE = getElement("0009,FF00");
                compressedBufferId = tempDE.getValue();
            }
        }

        return compressedBufferId;
    }

    /**
     * True only when all four hold: streamState is 0, the current mode is uncompressed, the
     * private UID is not empty, and it differs from the UID in use.
     */
    public boolean needsVendorFix() {
        // True when the private transfer syntax UID differs from the one in use
        String compressedBufferId = getVendorTransferSyntaxUid();
        if ((streamState == 0)
            && TransferSyntax.isUncompressed(getTransferSyntaxMode())
            && !compressedBufferId.isEmpty()
            && !compressedBufferId.equals(transferSyntaxUid)) {
            return true;
        }

        return false;
    }

    // Setter functions
    public void setUserObject(Object value) {
        // Stored as given and never read by this class.
        this.userObject = value;
    }

    /**
     * Notifies only on a real change, so repeated calls with the same value are quiet.
     */
    public void setRevision(int value) {
        if (revision != value) {
            revision = value;
            notifyChanged();
        }
    }

    /**
     * No validation; any value is stored.
     */
    public void setReadMode(int value) {
        readMode = value;
    }

    /**
     * needsVendorFix needs 0, and parseStream can set it to 1 during a later parse.
     */
    public void setStreamState(int value) {
        streamState = value;
    }

    /**
     * Also sets the flag, so a following parse keeps this mode instead of detecting one.
     */
    public void setTransferSyntaxMode(int value) {
        transferSyntaxMode = value;
        transferSyntaxSet = true;
    }

    /**
     * The next parseStream resets it to "ISO_IR 100" before reading elements.
     */
    public void setSpecificCharacterSet(String value) {
        specificCharacterSet = value;
    }

    /**
     * The stored value lasts until the next getter call finds 0002,0002 or 0008,0016, because the
     * flag is cleared.
     */
    public void setSopClassUid(String value) {
        mediaStorageSopClassUid = value;

        // Ensure the flag is reset in order to re-compute the SOP class UID
        mediaStorageSopClassUidSet = false;
    }

    /**
     * Like setSopClassUid, an element in the data set overrides the value on the next getter call.
     */
    public void setSopInstanceUid(String value) {
        sopInstanceUid = value;

        // Ensure the flag is reset in order to re-compute the SOP instance UID
        sopInstanceUidSet = false;
    }

    /**
     * The element 0020,0013, when present, overrides the value on the next getInstanceNumber call.
     */
    public void setInstanceNumber(String value) {
        instanceNumber = value;

        // Ensure the flag is reset in order to re-compute the instance number
        instanceNumberSet = false;
    }

    /**
     * A positive value is returned by getFrameCount while 0028,0008 is absent; otherwise the
     * element wins.
     */
    public void setFrameCount(int value) {
        frameCount = value;

        // Ensure the flag is reset in order to re-compute the frame count
        frameCountSet = false;
    }

    public void setSeriesInstanceUid(String value) {
        // Sets the series instance UID
        seriesInstanceUid = value;

        // Ensure the flag is reset in order to re-compute the series instance UID
        seriesInstanceUidSet = false;
    }

    public void setModality(String value) {
        // Sets the modality string
        modality = value;

        // Ensure the flag is reset in order to re-compute the modality
        modalitySet = false;
    }

    public void setSeriesNumber(String value) {
        // Sets the series number
        seriesNumber = value;

        // Ensure the flag is reset in order to re-compute the series number
        seriesNumberSet = false;
    }

    public void setSeriesDescription(String value) {
        // Sets the series description
        seriesDescription = value;

        // Ensure the flag is reset in order to re-compute the series description
        seriesDescriptionSet = false;
    }

    /**
     * Study and series setters follow the same rule: the element, when present, replaces the value
     * on the next getter call.
     */
    public void setStudyInstanceUid(String value) {
        // Sets the study instance UID
        studyInstanceUid = value;

        // Ensure the flag is reset in order to re-compute the study instance UID
        studyInstanceUidSet = false;
    }

    public void setStudyDate(String value) {
        // Sets the study date
        studyDate = value;

        // Ensure the flag is reset in order to re-compute the study date
        studyDateSet = false;
    }

    public void setStudyTime(String value) {
        // Sets the study time
        studyTime = value;

        // Ensure the flag is reset in order to re-compute the study time
        studyTimeSet = false;
    }

    public void setStudyDescription(String value) {
        // Sets the study description
        studyDescription = value;

        // Ensure the flag is reset in order to re-compute the study description
        studyDescriptionSet = false;
    }

    public void setStudyId(String value) {
        // Sets the study ID
        studyId = value;

        // Ensure the flag is reset in order to re-compute the study ID
        studyIdSet = false;
    }

    public void setAccessionNumber(String value) {
        // Sets the accession number
        accessionNumber = value;

        // Ensure the flag is reset in order to re-compute the accesion number
        accessionNumberSet = false;
    }

    public void setReferringPhysician(String value) {
        // Sets the referring physician
        referringPhysician = value;

        // Ensure the flag is reset in order to re-compute the referring physician
        referringPhysicianSet = false;
    }

    public void setAlternateValue(String value) {
        alternateValue = value;
    }

    public void setAlternateValue2(String value) {
        alternateValue2 = value;
    }

    /**
     * Patient setters follow the same rule, so they change the reported value only for data sets
     * without that element.
     */
    public void setPatientId(String value) {
        patientId = value;

        // Ensure the flag is reset in order to re-compute the patient ID
        patientIdSet = false;
    }

    public void setPatientIdIssuer(String value) {
        patientIdIssuer = value;

        // Ensure the flag is reset in order to re-compute the patient ID Issuer
        patientIdIssuerSet = false;
    }

    public void setPatientName(String value) {
        patientName = value;

        // Ensure the flag is reset in order to re-compute the patient name
        patientNameSet = false;
    }

    public void setPatientBirthDate(String value) {
        patientBirthDate = value;

        // Ensure the flag is reset in order to re-compute the patient's birth date
        patientBirthDateSet = false;
    }

    public void setPatientSex(String value) {
        patientSex = value;

        // Ensure the flag is reset in order to re-compute the patient's sex
        patientSexSet = false;
    }

    /**
     * Protected so that only this class, its subclasses and its package can mark a load as
     * complete.
     */
    protected void setComplete(boolean value) {
        complete = value;
    }

    /**
     * Protected like setComplete; loadFile and parseStream use it to mark a load in progress.
     */
    protected void setReading(boolean value) {
        reading = value;
    }

    // ------------------------------------------------------------------
    // Members under the names their callers use
    // ------------------------------------------------------------------

    public String getSopClassUid() {
        // Same value as getMediaStorageSopClassUid, including its fallback to 0008,0016.
        return getMediaStorageSopClassUid();
    }

    /**
     * Same value and caching as getSopInstanceUid.
     */
    public String getSOPInstanceUID() {
        return getSopInstanceUid();
    }

    public String getStudyUid() {
        return getStudyInstanceUid();
    }

    public String getSeriesUid() {
        return getSeriesInstanceUid();
    }

    public String getReferringPhysicianName() {
        return getReferringPhysician();
    }

    public String getIssuerOfPatientId() {
        return getPatientIdIssuer();
    }

    public String getSpecificCharset() {
        return getSpecificCharacterSet();
    }

    /**
     * Returns the integer mode, not the UID string.
     */
    public int getTransferSyntax() {
        return getTransferSyntaxMode();
    }

    public void setTransferSyntax(int value) {
        // Also marks the syntax as set, so the next parse does not detect it again.
        setTransferSyntaxMode(value);
    }

    public int getNumberOfFrames() {
        // Quick count only, with no pixel-size estimate.
        return getFrameCount();
    }

    public int getBitDepth() {
        // Bits stored, not bits allocated.
        return getBitsStored();
    }

    public DataElement findElement(String path) {
        // Same path rules as findElementByPath, so a path ending on an index gives null.
        return findElementByPath(path);
    }

    public void putElement(DataElement dataElement) {
        // Goes through insertElement, so the element lands in sorted position and gets this data
        // set as owner.
        insertElement(dataElement);
    }

    /** The top-level elements in list order. */
    public Vector getElements() {
        // Returns the live Vector, so changes affect the data set, while the tag index is not
        // updated by them.
        return elements;
    }

    public Vector getImages() {
        return getSequenceItems();
    }

    /**
     * Sets the image of its frame. A frame that the reading of the pixel data already gave an
     * image keeps that image, which holds the frame's pixel data.
     */
    public void setImage(DicomImage image) {
        // contains uses the images' equals, so an equal image that is already present is not added
        // twice.
        if (!sequenceItems.contains(image)) {
            addSequenceItem(image);
        }
    }

    public boolean hasSettings() {
        return hasFlaggedItems();
    }

    public boolean hasKeyImages() {
        return hasOtherFlaggedItems();
    }

    public Object getLock() {
        return getRenderLock();
    }

    public PixelDataDecoder2 getDecoder() {
        return getDataSetHandler();
    }

    public void setDecoder(PixelDataDecoder2 decoder) {
        setDataSetHandler(decoder);
    }

    /** Name of the file, else the path or URL it is read from. */
    public String getFileName() {
        // A resolved File gives only its name, while the fallbacks give the full path or URL, so
        // the form of the result depends on how the source was given.
        if (file != null) {
            return file.getName();
        }
        return ((filePath != null) && (filePath.length() > 0)) ? filePath : fileUrl;
    }

    public void setFileName(String fileName) {
        // Takes a path and resolves the File again, the same as setFilePath.
        setFilePath(fileName);
    }

    public String getUrlPath() {
        return getFileUrl();
    }

    // Frame and view labels (frame laterality, image laterality, laterality; view position)

    /** View position (0018,5101) of the image. */
    public String getViewPosition() {
        // Returns 0018,5101; the overload with a frame index reads the functional groups instead.
        return getViewPositionName();
    }

    public String getFrameLaterality(int frameIndex) {
        // Frame laterality and frame label both return the per-frame view value from
        // getViewPosition(int).
        return getViewPosition(frameIndex);
    }

    public String getFrameLabel(int frameIndex) {
        return getViewPosition(frameIndex);
    }

    public String getPrimaryLabel() {
        // Image laterality serves as the primary label, with series laterality as the fallback in
        // getFallbackLabel.
        return getImageLaterality();
    }

    public String getFallbackLabel() {
        return getLaterality();
    }

    public String getLabelQualifier() {
        return getViewPositionName();
    }

    public String getAlternateLabelQualifier() {
        // Label built from the view code through viewPositionNames.
        return getViewPositionNameFromCode();
    }

    public String getViewCode() {
        return getViewCodeValue();
    }

    public String getInfoText() {
        // Date summary with its source marker; getExtraInfoText gives the time summary.
        return buildSummaryString();
    }

    public String getExtraInfoText() {
        return buildSummaryStringAlt();
    }

    public String getRadiopharmaceuticalStartDateTime() {
        return getRadiopharmaceuticalDateTime();
    }

    /** 0018,1072 of the first item of 0054,0016, else "". */
    public String getRadiopharmaceuticalStartTime() {
        // Walks the first item of 0054,0016 through the same path rules as findElementByPath; any
        // missing step gives "".
        DataElement element = findElementByPath("0054,0016/0/0018,1072");
        return (element == null) ? "" : element.getValue();
    }

    /**
     * Top-level lookup that turns a missing element into "" instead of null.
     */
    private String getTopLevelValue(String tag) {
        DataElement element = getElement(tag);
        return (element == null) ? "" : element.getValue();
    }

    /** Source AE title of the file meta information (0002,0016). */
    public String getCallingAeTitle() {
        // Reads from the meta group, so it gives "" after removeMetaInformation.
        return getTopLevelValue("0002,0016");
    }

    /** Receiving AE title of the file meta information (0002,0018). */
    public String getCalledAeTitle() {
        // Same meta-group source as getCallingAeTitle.
        return getTopLevelValue("0002,0018");
    }

    public String getRetrieveAeTitle() {
        // Top-level 0008,0054, or "".
        return getTopLevelValue("0008,0054");
    }

    public String getRetrieveLocation() {
        // Top-level 0040,E011, or "".
        return getTopLevelValue("0040,E011");
    }

    // Kinds of object, as the loader sorts them

    public boolean isImage() {
        // Same as isImageStorage; isNonImageObject is its negation, so every data set is exactly
        // one of the two.
        return isImageStorage();
    }

    public boolean isNonImageObject() {
        return !isImageStorage();
    }

    /** An image without pixel data. */
    public boolean isPlaceholder() {
        // Image storage class with no pixel data element, or one of length 0.
        return isImageStorage() && !hasPixelData();
    }

    /** An image with pixel data in a transfer syntax the toolkit knows. */
    public boolean isSupportedImage() {
        // Also requires that TransferSyntax maps the current mode to a UID; a mode it cannot map
        // makes the image unsupported.
        return isImageStorage() && hasPixelData()
            && (TransferSyntax.toUid(getTransferSyntaxMode()) != null);
    }

    /** An image whose pixel data has not been read yet. */
    public boolean isDeferredImage() {
        // Pixel data not yet indexed and the stream not complete, as after a parse that stopped at
        // level 2 or below.
        return isImageStorage() && (getElement("7FE0,0010") == null) && !isComplete();
    }

    /** A document whose encapsulated document has not been read yet. */
    public boolean isDeferredDocument() {
        // Same idea for encapsulated PDFs, using 0042,0011 as the content element.
        return isEncapsulatedPdf() && (getElement("0042,0011") == null) && !isComplete();
    }

    public boolean isDocument() {
        return isEncapsulatedPdf();
    }

    public boolean isKeyObject() {
        return isKeyObjectSelection();
    }

    public boolean isKeyObjectDocument() {
        return isKeyObjectSelection();
    }

    /** Waveform storage SOP classes (1.2.840.10008.5.1.4.1.1.9.*). */
    public boolean isWaveform() {
        // Prefix test on the SOP class UID; the trailing dot keeps a UID such as one ending in
        // ".90" from matching.
        return getMediaStorageSopClassUid().startsWith("1.2.840.10008.5.1.4.1.1.9.");
    }

    public Record resolveDocumentRoot(ExportContext context) {
        // Builds a fresh record tree through the context and does not store it as the document
        // root.
        return buildRecordTree(context);
    }

    public void cancelDecoding() {
        // Cancels by closing the input stream, so a read in progress on another thread fails with
        // an error from the stream.
        closeInput();
    }

    // Re-reading a data set for export

    /** Drops the elements and the stream state and opens the stream again. */
    public void resetData() throws LoadException {
        // Order matters: the elements and the parse state are dropped before openStream, so the
        // next parse starts from offset 0 with the syntax detected again.
        clearAll();
        reset();
        openStream();
    }

    public void finishReading() {
        // Same as finishLoad: level 3 and the stream closed.
        finishLoad();
    }

    public void updateFromData() {
        // Only notifies listeners; the revision is not changed.
        notifyChanged();
    }

    public void releaseData() {
        // Clears the elements but keeps the cached identifiers and the stream.
        clearAll();
    }

    public void resetOffsets() {
        // Despite its name, recomputes the lengths of sequences through finalizeUndefinedLengths.
        finalizeUndefinedLengths();
    }

    public void resetLengths() {
        // Recomputes the group-length elements through updateGroupLengths.
        updateGroupLengths();
    }

    /**
     * Clears the parse state so the next parse starts over. Elements, cached identifiers, the
     * stream and the attached images are kept.
     */
    public void reset() {
        // Destroy the cached data
        readOffset = 0;
        loadLevel = 0;
        specificCharacterSet = "ISO_IR 100";
        // 65535 is the initial not-yet-known mode, the same as the field's start value.
        transferSyntaxMode = 65535;
        transferSyntaxUid = "";
        transferSyntaxSet = false;
        complete = false;
        reading = false;
        pendingElement = null;
    }

    public String dumpElements() {
        // One line group per top-level element, separated by CRLF; each element writes itself at
        // indent 0.
        StringBuilder result = new StringBuilder();

        for (int counter = 0; counter < elements.size(); counter++) {
            // Separate the data elements with a carriage return
            if (counter > 0) {
                result.append("\r\n");
            }

            // Get the element and dump it
            DataElement theElement = (DataElement) elements.get(counter);
            theElement.appendTo(result, 0);
        }

        return result.toString();
    }

    /**
     * Only delegates to Object.finalize; no resources are released here.
     */
    protected void finalize() throws Throwable {
        super.finalize();
    }

    // For debugging *ONLY*
    public static void main(String[] args) {
        // Debug entry point: opens a fixed local file, parses it with its preamble to level 3,
        // closes it and prints one nested value.
        try {
            String filePath = "C:\\Projects\\TestData\\StructuredReports\\TestReport.dcm";
            DataSet dataSet = new DataSet(filePath, false);

            dataSet.openStream();
            dataSet.readFile(true, 3);
            dataSet.closeInput();

            // Walks first item, then first item, of two nested sequences down to a code meaning,
            // printing "NULL" when any step is missing.
            DataElement testDE = dataSet.findElementByPath("0040,A730/0/0040,A043/0/0008,0104");
            if (testDE != null) {
                System.out.println("testDE value: " + testDE.getValue());
            } else {
                System.out.println("testDE is NULL");
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }
}
