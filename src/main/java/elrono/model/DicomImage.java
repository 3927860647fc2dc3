package elrono.model;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

import elrono.AppSettings;
import elrono.util.NumberFormatter;
import elrono.util.StringUtil;
import elrono.cache.BufferPool;
import elrono.dataset.DataSet;
import elrono.dicom.DataElement;
import elrono.dicom.DateFormatter;
import elrono.dicom.DicomDates;
import elrono.dicom.DicomShortElement;
import elrono.dicom.OtherWordElement;
import elrono.dicom.PersonNameElement;
import elrono.dicom.SequenceElement;
import elrono.dicom.SequenceItem;
import elrono.dicom.UnsignedShortElement;
import elrono.dicom2.Record;
import elrono.exception.LoadException;
import elrono.jai.RenderedOpCleaner;
import elrono.cadmarker.Annotation2;
import elrono.cadmarker.CadMarker;
import elrono.cadmarker.HangingProtocolFrame;
import elrono.cadmarker.OverlayPainter;
import elrono.model.annotation.PresentationOverlay;
import elrono.cadmarker.TextLine;
import elrono.cadmarker.TextLineResolver;
import elrono.image.decode.PixelDataDecoder2;
import elrono.image.filter.ConvolutionFilter;
import elrono.image.filter.ImageTransformer;
import elrono.model.transform.LutProcessor;
import elrono.model2.ImageDisplay;
import elrono.model2.ImageReference;
import elrono.model2.PresentationState;
import elrono.model2.PresentationState2;
import elrono.model2.ReferencedSeries;
import elrono.overlay.OverlayFilter;
import elrono.overlay.OverlayFilterBinding;
import elrono.overlay.PresentationStateList;
import elrono.report.ConceptCodeItem;
import elrono.report.ContentNodeRegistry;
import elrono.report.Feature;
import elrono.report.Finding;
import elrono.report.KeyObjectDocument;
import elrono.report.KeyObjectRegistry;
import elrono.resources.ServiceLocator;
import elrono.syntax.TransferSyntax;

/**
 * A single image (frame) that is part of an instance (dataset), together with
 * the settings for its visualization like window/level, LUTs and annotations.
 */
public class DicomImage implements Transferable, Comparable, TextLineResolver {
    /**
     * Guards instanceCounter so every DicomImage gets a distinct, increasing instanceNumber even
     * when images are built on several threads at once.
     */
    private static final Object INSTANCE_LOCK = new Object();
    private static long instanceCounter = 0;
    //
    // Other fields
    protected SeriesCollection renderer = null;
    //
    // Member variables.
    protected ChunkedBuffer pixelData = null; // embedded DICOM pixel data
    /**
     * Zero means the image has no type yet: getRenderedImage then hands creation to the reader
     * instead of returning renderedImage.
     */
    private int imageType = 0;
    /**
     * load() never leaves this null; a LazyRenderedImage stands in when the loader set nothing.
     * Chains of RenderedOp end in that lazy image, which getBaseImage looks for.
     */
    private RenderedImage renderedImage = null;
    private DataSet dataSet = null; // link to the DICOM instance (dataset)
    private Series imageStack = null; // link to the image stack this image belongs to
    /**
     * When set, its rescale values and VOI LUT take precedence over those of the dataset in
     * computeWindow8Bit, computeWindow16Bit and computeLut.
     */
    private PresentationState2 voiLut = null;
    private long instanceNumber;
    //
    // Display attributes.
    private int displayBits = 8; // nr of BITS in which the image will be displayed
    private int positionInSeries = 0; // image position (index) inside the image stack
    private int stackIndex = 0; // frame index inside the instance
    private Vector annotations = null; // display overlays (e.g shutters, measurements)
    private Vector presentationStates = null;
    private boolean modified = false; // to indicate image was modified since loading
    private boolean enhanced = false; // to indicate the image was enhanced since loading
    private boolean cadMarked = false; // to indicate the image is referenced by a CAD marker
    private String label = ""; // label currently not read in this class
    private String subtitle = ""; // subtitle to display on screen
    private ArrayList graphicObjects = null; // CadMarker objects
    private int huSlope = 0;
    private int huIntercept = 0;
    private int defaultWidth = 0;
    private int defaultCenter = 0;
    /**
     * panX and panY are also read as a window width/center pair: getRenderedImage compares the
     * window against them, and setVoiLutAndRefresh and resolveText use them as the window.
     */
    private int panX = 0;
    private int panY = 0;
    private int windowWidth = 0;
    private int windowCenter = 0;
    private boolean flipped = false;
    /**
     * Part of the display image that a presentation state shows: read with one until a tile
     * zooms to it, or handed on by the exporter while one is saved. Null for the whole image.
     */
    private Rectangle displayedArea = null;
    /**
     * These start at opposite extremes until a computeWindow method stores the rescaled range.
     */
    private double minValue = Double.MAX_VALUE;
    private double maxValue = -Double.MAX_VALUE;
    private double valueRange = 0.0; // read from the base image by getValueRange
    /**
     * offset and scale map a rescaled value v to display units as v * scale + offset; formatValue
     * and resolveText undo this with (d - offset) / scale.
     */
    private double offset = 0.0;
    private double scale = 1.0;
    private double rescaleSlope = 1.0;
    private double rescaleIntercept = 0.0;
    private String units = "";
    private double zoomFactor = 1.0;
    private double shiftValue = 0.0;
    private double lutStep = 0.0;
    private double lutOffset = 0.0;
    private int lutStart = 0;
    private int lutCount = 0;
    private int lutBits = 8;
    /**
     * Null means no LUT table; lutStep and lutOffset then hold a window width and center instead
     * of the table's range.
     */
    private int[] lutData = null;
    private int lutFirstIndex = 0;
    private int lutMaxIndex = 0;
    private String lutLabel = ""; // stores optional label for LUT
    private RenderedOp shiftOp = null;
    private RenderedOp windowOp = null;
    private RenderedOp rotateOp = null;
    private RenderedOp flipOp = null;
    private int interpolation = 2;
    private boolean selected = false;
    private ImageExporter colorPalette = null;
    private int displayMode = 0;
    private int displayOrder = 0;
    /**
     * The calibration getters load this on first use, for the stack index current at that moment,
     * and keep it afterwards; a later setStackIndex does not reload it.
     */
    private PixelSpacingInfo calibration = null;
    //
    private double probeValueX = -1.0;
    private double probeValueY = -1.0;
    //
    private final ArrayList listeners = new ArrayList();

    /**
     * Constructor with link to the parent instance (dataset).
     *
     * @param dataSet The parent instance (dataset).
     */
    public DicomImage(DataSet dataSet) {
        this.dataSet = dataSet;
        // The counter is static, so the lock is a static object too; locking this instance would
        // let two constructors read the same counter value.
        synchronized (INSTANCE_LOCK) {
            this.instanceNumber = instanceCounter;
            instanceCounter++;
        }
    }

    /**
     * Load the image after creation (if possible).
     */
    public void load() {
        //
        // Monochrome images get their window computed for 8 or 16 bit
        if (dataSet.getPhotometricInterpretation().startsWith("MONOCHROME")) {
            // Only monochrome images get a window here. Other images keep their current scale and
            // offset, which are 1 and 0 on a new image.
            if (dataSet.getBitsStored() <= 8) {
                this.computeWindow8Bit();
            } else {
                this.computeWindow16Bit();
            }
        }
        // A loader failure is only printed. load() still completes and installs the lazy image
        // below, so a caller cannot tell from load() whether the frame was prepared.
        try {
            getImageLoader().prepareFrame(this);
        } catch (Exception ex1) {
            ex1.printStackTrace();
        }
        // prepareFrame may already have set the rendered image; the lazy wrapper is installed only
        // when it did not.
        if (renderedImage == null) {
            renderedImage = new LazyRenderedImage(this);
        }
    } // end load()

    /**
     * Method for the Transferable interface.
     *
     * @param flavor DataFlavor object (from getTransferDataFlavors)
     * @return Transfer data object
     * @throws UnsupportedFlavorException
     */
    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        // The match uses the runtime class of this object, not DicomImage.class; the transfer
        // hands out this same object, not a copy.
        if (flavor.getRepresentationClass() != null && flavor.getRepresentationClass().equals(getClass())) {
            //
            // Pass along a reference to ourself
            return (this);
        } else {
            throw (new UnsupportedFlavorException(flavor));
        }
    } // end getTransferData()

    /**
     * Method for the Transferable interface.
     *
     * @return Transfer data flavor (array of objects)
     */
    @Override
    public DataFlavor[] getTransferDataFlavors() {
        DataFlavor[] flavors = null;
        DataFlavor localFlavor = null;
        // createFlavor returns null when the flavor cannot be built; in that case no flavors are
        // offered, rather than an array holding null.
        localFlavor = createFlavor();
        if (localFlavor != null) {
            flavors = new DataFlavor[1];
            flavors[0] = localFlavor;
        } else {
            flavors = new DataFlavor[0];
        }
        return (flavors);
    } // end getTransferDataFlavors()

    /**
     * Method for the Transferable interface.
     *
     * @param flavor Data flavor object to check
     * @return True on match, False on non-match
     */
    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        if (flavor.getRepresentationClass() != null && flavor.getRepresentationClass().equals(getClass())) {
            return (true);
        } else {
            return (false);
        }
    } // end isDataFlavorSupported

    /**
     * Method to create a data flavor for the Transferable interface.
     *
     * @return Newly created DataFlavor object or NULL
     */
    public static DataFlavor createFlavor() {
        DataFlavor localFlavor = null;
        try {
            // The jvm-local object reference MIME type passes the object reference within the same
            // JVM, without serialization.
            String mimeType = "application/x-java-jvm-local-objectref;class=" + DicomImage.class.getName();
            localFlavor = new DataFlavor(mimeType);
        } //
        catch (Exception ex1) {
            ex1.printStackTrace();
        }
        return (localFlavor);
    } // end createFlavor()

    /**
     * Method for the Comparable interface: compares by data set first and
     * then by stack index.
     *
     * @param o Object to compare against
     * @return Int that reflects the comparison result
     */
    @Override
    public int compareTo(Object o) {
        // A non-DicomImage, or an image on either side without a dataset, always compares as less
        // (-1), whichever side calls. Otherwise images are ordered by dataset, then by stack
        // index.
        if (!(o instanceof DicomImage)) {
            return (-1);
        }
        DicomImage pStrComp = (DicomImage) o;
        int rsltInt = 0;
        if (this.dataSet == null || pStrComp.getDataSet() == null) {
            return (-1);
        }
        rsltInt = this.dataSet.compareTo(pStrComp.getDataSet());
        if (rsltInt != 0) {
            return (rsltInt);
        }
        if (this.getStackIndex() < pStrComp.getStackIndex()) {
            return (-1);
        } else if (this.getStackIndex() > pStrComp.getStackIndex()) {
            return (1);
        } else {
            return (0);
        }
    } // end compareTo()

    /**
     * Hash code built from the stack index, instance number and SOP instance UID.
     *
     * @return The hashcode value for the compared fields.
     */
    @Override
    public int hashCode() {
        // Builds the same key string as equals, so both methods must change together for equal
        // images to hash alike. Example: stack index 2, instance number 5 and UID "1.2.3" give
        // "2-5-1.2.3". Requires a dataset to be set.
        return ((this.getStackIndex() + "-" + this.dataSet.getInstanceNumber() + "-" + this.dataSet.getSopInstanceUid()).hashCode());
    } // end hashCode()

    /**
     * Equality by stack index, instance number and SOP instance UID.
     *
     * @param obj Either the DicomImage to compare against or NULL
     * @return True if we're equal False otherwise
     */
    @Override
    public boolean equals(Object obj) {
        // Two DicomImage objects for the same frame of the same instance are equal even though
        // their instanceNumber fields differ.
        if (!(obj instanceof DicomImage)) {
            return (false);
        }
        DicomImage dIm = (DicomImage) obj;
        // An image without a dataset equals nothing, not even itself.
        if (this.dataSet == null || dIm.getDataSet() == null) {
            return (false);
        }
        String thisUid = this.getStackIndex() + "-" + this.dataSet.getInstanceNumber() + "-" + this.dataSet.getSopInstanceUid();
        String pUid = dIm.getStackIndex() + "-" + dIm.getDataSet().getInstanceNumber() + "-" + dIm.getDataSet().getSopInstanceUid();
        return (thisUid.equals(pUid));
    } // end equals()

    /**
     * Get all listeners still alive. Cleared WeakReferences are removed
     * from the listeners list on the way.
     *
     * @return ArrayList of active OverlayVisitor objects or NULL.
     */
    protected ArrayList getListeners() {
        // Returns null, never an empty list, when no live visitor remains, so every caller checks
        // for null. The copy lets callers notify visitors outside the lock, so a visitor can add
        // or remove listeners while it is being notified.
        ArrayList clnList = null;
        //
        synchronized (listeners) {
            if (listeners.isEmpty() == false) {
                Iterator iter = listeners.iterator();
                while (iter.hasNext()) {
                    WeakReference wkRef = (WeakReference) iter.next();
                    OverlayVisitor nextVis = (OverlayVisitor) wkRef.get();
                    // A cleared reference means the visitor was garbage collected; reading the
                    // list prunes it as a side effect.
                    if (nextVis != null) {
                        if (clnList == null) {
                            clnList = new ArrayList();
                        }
                        clnList.add(nextVis);
                    } //
                    else {
                        // Remove wkRef from the listeners list
                        iter.remove();
                    }
                }
            }
        } // end synchronized-block
        return (clnList);
    } // end getListeners()

    /**
     * Add a visitor to the listeners' list.
     *
     * @param pVisitor Visitor to add
     */
    public void addListener(OverlayVisitor pVisitor) {
        synchronized (listeners) {
            // Duplicates are not checked. A visitor added twice receives each event twice, and
            // removeListener drops only the first match.
            listeners.add(new WeakReference(pVisitor));
        }
    } // end addListener()

    /**
     * Remove a visitor from the listeners' list.
     *
     * @param pVisitor Visitor.
     */
    public void removeListener(OverlayVisitor pVisitor) {
        synchronized (listeners) {
            if (listeners.isEmpty() == false) {
                Iterator iter = listeners.iterator();
                while (iter.hasNext()) {
                    WeakReference wkRef = (WeakReference) iter.next();
                    OverlayVisitor nextVis = (OverlayVisitor) wkRef.get();
                    if (nextVis != null) {
                        // The match uses equals on the visitor, not identity.
                        if (nextVis.equals(pVisitor)) {
                            iter.remove();
                            break;
                        }
                    } //
                    else {
                        // Remove wkRef from the listeners list
                        iter.remove();
                    }
                }
            }
        }
    } // end removeListener()

    /**
     * Signal the loaded state of the image frame.
     */
    public void fireLoaded() {
        // Each fire method notifies a snapshot of the listeners, on the calling thread and in
        // registration order, and calls one fixed visitor method: loaded goes to drawTopLeft,
        // window to drawBottomLeft, pan to drawTopRight, and so on. A visitor learns of the event
        // only through the method called, so changing a pairing changes which reaction an event
        // triggers.
        ArrayList clnList = getListeners();
        for (int i = 0; (clnList != null) && (i < clnList.size()); i++) {
            OverlayVisitor nextLstn = (OverlayVisitor) clnList.get(i);
            nextLstn.drawTopLeft(this);
        }
    } // end fireLoaded()

    /**
     * Signal a value window change for the image frame.
     */
    public void fireWindowChanged() {
        ArrayList clnList = getListeners();
        for (int i = 0; (clnList != null) && (i < clnList.size()); i++) {
            OverlayVisitor nextLstn = (OverlayVisitor) clnList.get(i);
            nextLstn.drawBottomLeft(this);
        }
    } // end fireWindowChanged()

    /**
     * Signal a pan change for the image frame.
     */
    public void firePanChanged() {
        ArrayList clnList = getListeners();
        for (int i = 0; (clnList != null) && (i < clnList.size()); i++) {
            OverlayVisitor nextLstn = (OverlayVisitor) clnList.get(i);
            nextLstn.drawTopRight(this);
        }
    } // end firePanChanged()

    /**
     * Signal a zoom change for the image frame.
     */
    public void fireZoomChanged() {
        ArrayList clnList = getListeners();
        for (int i = 0; (clnList != null) && (i < clnList.size()); i++) {
            OverlayVisitor nextLstn = (OverlayVisitor) clnList.get(i);
            nextLstn.drawBottomRight(this);
        }
    } // end fireZoomChanged()

    /**
     * Signal a change of transforms for the image frame.
     */
    public void fireDisplayChanged() {
        ArrayList clnList = getListeners();
        for (int i = 0; (clnList != null) && (i < clnList.size()); i++) {
            OverlayVisitor nextLstn = (OverlayVisitor) clnList.get(i);
            nextLstn.drawCenter(this);
        }
    } // end fireDisplayChanged()

    /**
     * Signal a rotation change for the image frame.
     */
    public void fireRotationChanged() {
        ArrayList clnList = getListeners();
        for (int i = 0; (clnList != null) && (i < clnList.size()); i++) {
            OverlayVisitor nextLstn = (OverlayVisitor) clnList.get(i);
            nextLstn.drawPatientInfo(this);
        }
    } // end fireRotationChanged()

    /**
     * Signal a flip change for the image frame.
     */
    public void fireFlipChanged() {
        ArrayList clnList = getListeners();
        for (int i = 0; (clnList != null) && (i < clnList.size()); i++) {
            OverlayVisitor nextLstn = (OverlayVisitor) clnList.get(i);
            nextLstn.drawStudyInfo(this);
        }
    } // end fireFlipChanged()

    /**
     * Signal a slice change for the image frame.
     */
    public void fireSliceChanged() {
        ArrayList clnList = getListeners();
        for (int i = 0; (clnList != null) && (i < clnList.size()); i++) {
            OverlayVisitor nextLstn = (OverlayVisitor) clnList.get(i);
            nextLstn.drawSeriesInfo(this);
        }
    } // end fireSliceChanged()

    /**
     * Signal a LUT change for the image frame.
     */
    public void fireLutChanged() {
        ArrayList clnList = getListeners();
        for (int i = 0; (clnList != null) && (i < clnList.size()); i++) {
            OverlayVisitor nextLstn = (OverlayVisitor) clnList.get(i);
            nextLstn.drawImageInfo(this);
        }
    } // end fireLutChanged()

    /**
     * Signal a selection state change for the image frame.
     */
    public void fireSelectionChanged() {
        ArrayList clnList = getListeners();
        for (int i = 0; (clnList != null) && (i < clnList.size()); i++) {
            OverlayVisitor nextLstn = (OverlayVisitor) clnList.get(i);
            nextLstn.drawWindowInfo(this);
        }
    } // end fireSelectionChanged()

    /**
     * Signal an overlay change for the image frame.
     */
    public void fireOverlaysChanged() {
        ArrayList clnList = getListeners();
        for (int i = 0; (clnList != null) && (i < clnList.size()); i++) {
            OverlayVisitor nextLstn = (OverlayVisitor) clnList.get(i);
            nextLstn.drawZoomInfo(this);
        }
    } // end fireOverlaysChanged()

    /**
     * Signal a display mode change for the image frame.
     */
    public void fireModeChanged() {
        ArrayList clnList = getListeners();
        for (int i = 0; (clnList != null) && (i < clnList.size()); i++) {
            OverlayVisitor nextLstn = (OverlayVisitor) clnList.get(i);
            nextLstn.drawAnnotations(this);
        }
    } // end fireModeChanged()

    /**
     * Signal a probe override change for the image frame.
     */
    public void fireProbeChanged() {
        ArrayList clnList = getListeners();
        for (int i = 0; (clnList != null) && (i < clnList.size()); i++) {
            OverlayVisitor nextLstn = (OverlayVisitor) clnList.get(i);
            nextLstn.drawScale(this);
        }
    } // end fireProbeChanged()

    /**
     * Signal replacement of the rendered image.
     *
     * @param oldImg former rendered image.
     * @param newImg new rendered image.
     */
    public void fireImageReplaced(RenderedImage oldImg, RenderedImage newImg) {
        // Either image may be null, because setRenderedImage also reports a change from or to
        // null.
        ArrayList clnList = getListeners();
        for (int i = 0; (clnList != null) && (i < clnList.size()); i++) {
            OverlayVisitor nextLstn = (OverlayVisitor) clnList.get(i);
            nextLstn.blendImages(oldImg, newImg);
        }
    } // end fireImageReplaced()

    /**
     * Compute scale, offset and value range of 8 bit images. Falls back to the
     * 16 bit computation when the rescaled range leaves -128..255.
     */
    public void computeWindow8Bit() {
        // A set window is first taken back to rescaled values with the current scale and offset;
        // then scale and offset are rebuilt from 1 and 0 and do not depend on an earlier call.
        double min = -255., max = 255.;
        double sWidth = 0;
        double sCenter = 0;
        // A window width of 0 means no window is set. Only a non-zero window is carried over and
        // re-expressed in the new scale and offset at the end.
        if (windowWidth != 0) {
            sWidth = windowWidth / scale;
            sCenter = (windowCenter - offset) / scale;
        }
        //
        // Reset scale and offset
        offset = 0.;
        scale = 1.;
        // Integer.MIN_VALUE below marks the smallest/largest pair as unusable, so the range check
        // further down skips it.
        int smlValue = dataSet.getSmallestPixelValue();
        int lrgValue = dataSet.getLargestPixelValue();
        //
        // Ignore an inconsistent smallest/largest pair
        if (smlValue > lrgValue) {
            smlValue = Integer.MIN_VALUE;
            lrgValue = Integer.MIN_VALUE;
        }
        // Pixel representation 1 is signed, giving a stored 8 bit range of -128..127; otherwise
        // the range is 0..255.
        if (dataSet.getPixelRepresentation() == 1) {
            min = -128.;
            max = 127.;
        } else {
            min = 0.;
            max = 255.;
        }
        rescaleSlope = 1.0;
        rescaleIntercept = 0.0;
        units = "";
        // The presentation state's rescale takes precedence over the per-frame rescale of the
        // dataset. Both are read again on every call.
        if (voiLut != null) {
            rescaleSlope = voiLut.getRescaleSlope();
            rescaleIntercept = voiLut.getRescaleIntercept();
            units = voiLut.getRescaleType();
        } else {
            rescaleSlope = dataSet.getRescaleSlope(getStackIndex());
            rescaleIntercept = dataSet.getRescaleIntercept(getStackIndex());
            units = dataSet.getRescaleType(getStackIndex());
        }
        // Example: unsigned pixels with slope 1 and intercept 0 give 0..255; signed pixels give
        // -128..127.
        minValue = min * rescaleSlope + rescaleIntercept;
        maxValue = max * rescaleSlope + rescaleIntercept;
        // A negative slope reverses the range. The swap keeps minValue <= maxValue, which the
        // offset formula below needs.
        if (minValue > maxValue) {
            double t1 = minValue;
            minValue = maxValue;
            maxValue = t1;
        }
        // Example: intercept -1024 with slope 1 gives minValue -1024, below -128, so the 16 bit
        // computation takes over and sets every field itself.
        if ((minValue < -128) || (maxValue > 255)) {
            computeWindow16Bit();
        } //
        else {
            double range = maxValue - minValue;
            // A small slope squeezes the range, so it is stretched to about 250 display steps.
            // Example: slope 0.01 on 0..255 gives a range of 2.55 and a scale of 250 / 2.55 ≈
            // 98.04.
            if (Math.abs(rescaleSlope) < 0.1 && range < 255) {
                scale = 250. / (range);
            }
            // P3 centers the scaled range in 0..255 and is never negative. Example: slope 0.01
            // gives P3 = (255 - 250) / 2 = 2.5, so 0..2.55 maps to 2.5..252.5. Signed -128..127
            // gives P3 = 0 and offset 128, which maps -128 to 0.
            double P3 = (255 - (maxValue * scale - minValue * scale)) / 2;
            P3 = Math.max(P3, 0);
            offset = -minValue * scale + P3;
            //
            // Use the smallest/largest pixel values when they fall outside the range
            if (smlValue != Integer.MIN_VALUE && lrgValue != Integer.MIN_VALUE) {
                double minVal = smlValue * rescaleSlope + rescaleIntercept;
                double maxVal = lrgValue * rescaleSlope + rescaleIntercept;
                if (minVal > maxVal) {
                    double dummy = minVal;
                    minVal = maxVal;
                    maxVal = dummy;
                }
                if ((minVal * scale + offset < 0) || (maxVal * scale + offset > 255)) {
                    minValue = minVal;
                    maxValue = maxVal;
                    // Unlike P3, P4 can be negative when the real extremes span more than 255
                    // display steps.
                    double P4 = (255 - (maxValue * scale - minValue * scale)) / 2;
                    offset = -minValue * scale + P4;
                }
            }
        }
        // Re-expresses the carried window in the new scale and offset, rounded to the nearest
        // integer.
        if (sWidth != 0.) {
            windowWidth = (int) Math.round(sWidth * scale);
            windowCenter = (int) Math.round(sCenter * scale + offset);
        }
    } // end computeWindow8Bit()

    /**
     * Compute scale, offset and value range of images with more than 8 bits.
     */
    public void computeWindow16Bit() {
        // Same reset as in the 8 bit computation, so the results depend only on the dataset and
        // the presentation state.
        double min = -65535., max = 65535.;
        double sWidth = 0;
        double sCenter = 0;
        if (windowWidth != 0) {
            sWidth = windowWidth / scale;
            sCenter = (windowCenter - offset) / scale;
        }
        //
        // Set scale and offset to 1.0 and 0.0 respectively
        offset = 0.;
        scale = 1.;
        // Bits Stored sets the raw range: 12 bits unsigned gives 0..4095, and 12 bits signed gives
        // -2048..2047.
        int bits = dataSet.getBitsStored();
        int smlValue = dataSet.getSmallestPixelValue();
        int lrgValue = dataSet.getLargestPixelValue();
        if (smlValue > lrgValue) {
            //
            // Ignore an inconsistent smallest/largest pair
            smlValue = Integer.MIN_VALUE;
            lrgValue = Integer.MIN_VALUE;
        }
        if (dataSet.getPixelRepresentation() == 1) { // signed
            min = (int) -(Math.pow(2, bits - 1));
            max = (int) ((Math.pow(2, bits - 1)) - 1);
        } //
        else { // unsigned
            min = 0.;
            max = (int) ((Math.pow(2, bits)) - 1);
        }
        rescaleSlope = 1.0;
        rescaleIntercept = 0.0;
        units = "";
        if (voiLut != null) {
            rescaleSlope = voiLut.getRescaleSlope();
            rescaleIntercept = voiLut.getRescaleIntercept();
            units = voiLut.getRescaleType();
        } else {
            rescaleSlope = dataSet.getRescaleSlope(getStackIndex());
            rescaleIntercept = dataSet.getRescaleIntercept(getStackIndex());
            units = dataSet.getRescaleType(getStackIndex());
        }
        minValue = min * rescaleSlope + rescaleIntercept;
        maxValue = max * rescaleSlope + rescaleIntercept;
        if (minValue > maxValue) {
            double t1 = minValue;
            minValue = maxValue;
            maxValue = t1;
        }
        double range = maxValue - minValue;
        // Two cases rescale to 64000 display steps: a tiny slope on a range under 128, and a slope
        // above 1 on a range over 65535. Example: 16 bits unsigned with slope 2 gives a range of
        // 131070 and a scale of about 0.4883.
        if (Math.abs(rescaleSlope) < 0.1 && range < 128) {
            scale = 64000. / (range);
        }
        if (Math.abs(rescaleSlope) > 1.0 && range > 65535) {
            scale = 64000. / (range);
        }
        // p3 centers the scaled range in 0..65535. Example: 12 bits unsigned, slope 1, intercept
        // -1024 give a range of -1024..3071; p3 = (65535 - 4095) / 2 = 30720 and offset = 1024 +
        // 30720 = 31744, so -1024 maps to 30720 and 3071 to 34815.
        double p3 = (65535 - (maxValue * scale - minValue * scale)) / 2;
        p3 = Math.max(p3, 0);
        offset = -minValue * scale + p3;
        //
        // Use the smallest/largest pixel values when they fall outside the range
        if (smlValue != Integer.MIN_VALUE && lrgValue != Integer.MIN_VALUE) {
            double minVal = smlValue * rescaleSlope + rescaleIntercept;
            double maxVal = lrgValue * rescaleSlope + rescaleIntercept;
            if (minVal > maxVal) {
                double dummy = minVal;
                minVal = maxVal;
                maxVal = dummy;
            }
            // The range widens to the real pixel extremes only when they would leave 0..65535
            // under the current scale and offset.
            if ((minVal * scale + offset < 0) || (maxVal * scale + offset > 65535)) {
                minValue = minVal;
                maxValue = maxVal;
                p3 = (65535 - (maxValue * scale - minValue * scale)) / 2;
                offset = -minValue * scale + p3;
            }
        }
        //
        // Rescale a previously set window
        if (sWidth != 0) {
            // Rounded to the nearest integer; a window of width 0 stays unset.
            windowWidth = (int) Math.round(sWidth * scale);
            windowCenter = (int) Math.round(sCenter * scale + offset);
        }
    } // end computeWindow16Bit()

    /**
     * Determine the VOI LUT or window from the presentation state or the
     * embedded VOI LUT sequence and set the default window.
     */
    public void computeLut() {
        // Reads scale and offset, so a computeWindow method must run first. load() does that only
        // for monochrome images.
        int wnWidth = 0, wnCenter = 0;
        int[] lut = null;
        int length = 0, bits = 8, startAt = 0;
        dataSet.getBitsStored();
        // These are the dataset's window values for this frame; below they win whenever no LUT
        // table is found.
        double winCenter = dataSet.getWindowCenter(getStackIndex());
        double winWidth = dataSet.getWindowWidth(getStackIndex());
        //
        // Embedded VOI LUT sequence
        SequenceElement seq = (SequenceElement) dataSet.getElement("0028,3010");
        if (seq != null && seq.getItems().size() > 0) {
            SequenceItem item = seq.getItem(0);
            // 0028,3002 is the LUT Descriptor, exactly three 16-bit values (6 bytes). Any other
            // length leaves the defaults 0, 0 and 8.
            DataElement tmpElem = item.getElement("0028,3002");
            if (tmpElem != null && tmpElem.getLength() == 6) {
                if (tmpElem.getVr().equalsIgnoreCase("SS")) {
                    // With VR SS the first and third values are masked so they read as unsigned,
                    // while the second keeps its sign. Example: a first value stored as -32768
                    // reads as 32768.
                    startAt = ((DicomShortElement) tmpElem).getValues()[0] & 0xFFFF;
                    length = ((DicomShortElement) tmpElem).getValues()[1];
                    bits = ((DicomShortElement) tmpElem).getValues()[2] & 0xFFFF;
                } else {
                    startAt = ((UnsignedShortElement) tmpElem).getValues()[0];
                    length = ((UnsignedShortElement) tmpElem).getValues()[1];
                    bits = ((UnsignedShortElement) tmpElem).getValues()[2];
                }
                if (startAt == 0) {
                    // 0 stands for 65536 entries
                    startAt = 65536;
                }
            }
            // 0028,3006 is the LUT Data. US values are used directly, SS values are widened with
            // their sign, and OW is read as ints; any other VR leaves no table.
            tmpElem = item.getElement("0028,3006");
            if (tmpElem != null && tmpElem.getLength() != 0) {
                if (tmpElem.getVr().equalsIgnoreCase("US")) {
                    lut = ((UnsignedShortElement) tmpElem).getValues();
                } else if (tmpElem.getVr().equalsIgnoreCase("SS")) {
                    short[] arrValue = ((DicomShortElement) tmpElem).getValues();
                    lut = new int[arrValue.length];
                    for (int j = 0; j < arrValue.length; j++) {
                        lut[j] = arrValue[j];
                    }
                } else if (tmpElem.getVr().equalsIgnoreCase("OW")) {
                    lut = ((OtherWordElement) tmpElem).getIntValues();
                }
            }
        }
        // A presentation state replaces the embedded values completely. Frame numbers there are
        // 1-based, hence stack index + 1. When the state holds no display for this frame, the LUT
        // fields keep whatever they held before this call.
        if (voiLut != null) {
            ImageDisplay iDisp = voiLut.findVoiLut(dataSet.getSopInstanceUid(), getStackIndex() + 1);
            if (iDisp != null) {
                lutData = iDisp.getLutData();
                lutStart = iDisp.getLutEntryCount();
                lutCount = iDisp.getLutFirstValue();
                lutBits = iDisp.getLutBits();
                // With a table, the default window spans 2^bits and is centered in the middle.
                // Example: 12 bits gives a step of 4096 and an offset of 2048.
                if (lutData != null) {
                    lutStep = Math.pow(2.0, (double) lutBits);
                    lutOffset = lutStep / 2.0;
                } else {
                    lutStep = iDisp.getWindowWidth();
                    lutOffset = iDisp.getWindowCenter();
                }
            }
        } else {
            // Without a presentation state the embedded sequence decides, and without a table the
            // dataset's window is used.
            lutData = lut;
            lutStart = startAt;
            lutCount = length;
            lutBits = bits;
            if (lutData != null) {
                lutStep = Math.pow(2.0, (double) lutBits);
                lutOffset = lutStep / 2.0;
            } else {
                lutStep = winWidth;
                lutOffset = winCenter;
            }
        }
        // With no table, a non-zero dataset window wins even over a window from the presentation
        // state. It is stored as the default window in display units. Example: W 400 and C 40 with
        // scale 1 and offset 31744 give a default width of 400 and center of 31784.
        if (winWidth != 0 && lutData == null) {
            wnWidth = (int) (winWidth * scale);
            wnCenter = (int) (winCenter * scale + offset);
            setRotationOffset(wnWidth, wnCenter);
        } //
        else if (lutStep != 0) {
            wnWidth = (int) (lutStep * scale);
            wnCenter = (int) (lutOffset * scale + offset);
            setRotationOffset(wnWidth, wnCenter);
        } //
        else {
            // With neither a window nor a step the default width becomes 0, which getRenderedImage
            // treats as no window.
            setRotationOffset((int) (lutStep * scale), (int) (lutOffset * scale + offset));
        }
    } // end computeLut()

    /**
     * Method to return the internal image type (0 until set).
     *
     * @return int image type
     */
    public int getImageType() {
        return (this.imageType);
    }

    /**
     * Method to return the locally buffered raw DICOM bytes.
     *
     * @return byte[] raw bytes or NULL in case no pixelData buffer is set.
     */
    public byte[] getRawBytes() {
        Object monitor = null;
        // The dataset's file lock serializes access to pixelData with every other method that
        // locks the same file lock.
        if (dataSet != null) {
            monitor = dataSet.getFileLock();
        } //
        else {
            monitor = new Object();
        }
        synchronized (monitor) {
            byte[] byteArray = null;
            // Null when no pixel data buffer is set.
            if (pixelData != null) {
                byteArray = pixelData.toByteArray();
            }
            return (byteArray);
        }
    } // end getRawBytes()

    /**
     * Copy the bytes in the locally buffered pixelData into the given array.
     *
     * @param outArr byte[] target byte array.
     * @return int number of bytes (0 no data).
     */
    public int readRawBytes(byte[] outArr) {
        Object monitor = null;
        if (dataSet != null) {
            monitor = dataSet.getFileLock();
        } //
        else {
            monitor = new Object();
        }
        synchronized (monitor) {
            int nrBytes = 0;
            if (pixelData != null) {
                // Returns 0 when no buffer is set.
                nrBytes = pixelData.fillBuffer(outArr);
            }
            return (nrBytes);
        }
    } // end readRawBytes()

    /**
     * Write the raw buffer data to an output stream.
     *
     * @param outStream OutputStream target data stream.
     * @return int number of bytes written
     * @throws IOException
     */
    public int writeRawBytes(OutputStream outStream) throws IOException {
        Object monitor = null;
        if (dataSet != null) {
            monitor = dataSet.getFileLock();
        } //
        else {
            monitor = new Object();
        }
        synchronized (monitor) {
            int nrBytes = 0;
            if (pixelData != null) {
                // Returns 0 when no buffer is set; nothing is written then.
                nrBytes = pixelData.writeTo(outStream);
            }
            return (nrBytes);
        }
    } // end writeRawBytes

    /**
     * Convert the raw DICOM bytes into shorts, taking into account the byte
     * order of the transfer syntax.
     *
     * @return short[] Array of image (frame) pixel data or NULL.
     */
    public short[] getPixelsAsShort() {
        Object monitor = null;
        if (dataSet != null) {
            monitor = dataSet.getFileLock();
        } //
        else {
            monitor = new Object();
        }
        // getRawBytes locks the same monitor again. Java monitors are reentrant, so this does not
        // block.
        synchronized (monitor) {
            int srcPos = 0;
            int trgPos = 0;
            //
            // The image might not yet been loaded
            byte[] rawBytes = this.getRawBytes();
            if (rawBytes == null) {
                return (null);
            }
            // An odd trailing byte is dropped. Example: 7 bytes give 3 shorts.
            int nrShorts = (rawBytes.length / 2);
            short[] joinArr = null;
            //
            // Check out the pixel operations buffer pool
            BufferPool pixelOps = ServiceLocator.getPixelOps();
            if (pixelOps != null) {
                joinArr = pixelOps.obtainShorts(nrShorts);
            } //
            else {
                joinArr = new short[nrShorts];
            }
            if (TransferSyntax.isLittleEndian(dataSet.getTransferSyntaxMode())) {
                //
                // Low order byte first
                while (trgPos < nrShorts) {
                    // Masking with 0x00FF stops sign extension of the low byte, and the shifted
                    // high byte is masked to 0xFF00. Example: bytes 0x34, 0x12 give 0x1234.
                    int tmpLow8 = rawBytes[srcPos] & 0x00FF;
                    int tmpHi8 = rawBytes[srcPos + 1] << 8;
                    joinArr[trgPos++] = (short) ((tmpHi8 & 0xFF00) | tmpLow8);
                    srcPos += 2;
                }
            } else {
                //
                // High order byte first
                while (trgPos < nrShorts) {
                    // Big endian reverses the pair: bytes 0x12, 0x34 give 0x1234.
                    int tmpLow8 = rawBytes[srcPos + 1] & 0x00FF;
                    int tmpHi8 = rawBytes[srcPos] << 8;
                    joinArr[trgPos++] = (short) ((tmpHi8 & 0xFF00) | tmpLow8);
                    srcPos += 2;
                }
            }
            //
            // Return the byte copy to the pool
            if (pixelData != null && !pixelData.hasFlaggedChunk()) {
                if (pixelOps != null) {
                    pixelOps.recycleBytes(rawBytes);
                }
            }
            return (joinArr);
        }
    } // end getPixelsAsShort()

    /**
     * Get-method for the pixelData attribute.
     *
     * @return ChunkedBuffer
     */
    public ChunkedBuffer getPixelData() {
        Object monitor = null;
        if (dataSet != null) {
            monitor = dataSet.getFileLock();
        } else {
            monitor = new Object();
        }
        // Only reading the reference is locked; the caller uses the returned buffer without this
        // lock.
        synchronized (monitor) {
            return (pixelData);
        }
    } // end getPixelData()

    /**
     * Method to retrieve the overlay text with patient and series information.
     *
     * @return HTML overlay text
     */
    public String getOverlayText() {
        // "?" stands in for the image count when the image belongs to no series; the position is
        // shown 1-based.
        String nrImages = "?";
        if (this.getImageStack() != null) {
            nrImages = "" + this.getImageStack().getImageCount();
        }
        String nameText = PersonNameElement.formatName(dataSet.getPatientName());
        String dispText = "<html>" + nameText + "<br/>" + "# " + dataSet.getSeriesNumber() + ", " + dataSet.getModality() + "<br/>" + dataSet.getSeriesDescription() + "<br/>";
        dispText += (this.getPositionInSeries() + 1) + " / " + nrImages + "</html>";
        return (dispText);
    } // end getOverlayText()

    /**
     * Fetch the image a number of steps before the current one, clamped to the
     * first image. Returns NULL when already at the first image.
     *
     * @param step number of positions to go back
     * @return DicomImage the previous image
     */
    public DicomImage getPreviousImage(int step) {
        Series series = this.getImageStack();
        //
        // Might not be connected to a series object
        if (series == null) {
            return (null);
        }
        // At the first image this returns null, not the image itself. That null ends the backward
        // walks in copyAnnotationToSeries, setSelectedSeries and removeShuttersInSeries.
        if (this.getPositionInSeries() == 0) {
            return (null);
        }
        // Example: position 3 with step 5 clamps to position 0.
        int prevPos = this.getPositionInSeries() - step;
        if (prevPos < 0) {
            prevPos = 0;
        }
        DicomImage nxtImg = series.getImage(prevPos);
        return (nxtImg);
    } // end getPreviousImage()

    /**
     * Fetch the image a number of steps after the current one, clamped to the
     * last image. Returns NULL when already at the last image.
     *
     * @param step number of positions to go forward
     * @return DicomImage the next image
     */
    public DicomImage getNextImage(int step) {
        Series series = this.getImageStack();
        //
        // Might not be connected to a series object
        if (series == null) {
            return (null);
        }
        // At the last image this returns null, which ends the forward walks the same way.
        if (this.getPositionInSeries() == series.getImageCount() - 1) {
            return (null);
        }
        int nextPos = this.getPositionInSeries() + step;
        // Example: position 8 of 10 images with step 5 clamps to position 9.
        if (nextPos > series.getImageCount() - 1) {
            nextPos = series.getImageCount() - 1;
        }
        DicomImage nxtImg = series.getImage(nextPos);
        return (nxtImg);
    } // end getNextImage()

    /**
     * Get the pixel data decoder of the instance, cached or newly created.
     *
     * @return PixelDataDecoder2 the loader of the underlying instance.
     * @throws LoadException when no decoder matches the instance
     */
    public PixelDataDecoder2 getImageLoader() throws LoadException {
        PixelDataDecoder2 pdecLoader = null;
        // The decoder is cached on the dataset and created under its render lock, so all frames of
        // one instance share one decoder and concurrent callers create it only once.
        synchronized (dataSet.getRenderLock()) {
            pdecLoader = dataSet.getDataSetHandler();
            if (pdecLoader == null) {
                pdecLoader = PixelDataDecoder2.createDecoder(this.dataSet);
                if (pdecLoader == null) {
                    throw (new LoadException("The DICOM file contains an unsupported type of image"));
                }
                // The decoder is linked and cached before it is returned. A null decoder is never
                // cached, so the next call tries again.
                pdecLoader.setDataSet(this.dataSet);
                dataSet.setDataSetHandler(pdecLoader);
            }
        } // end synchronized-block
        return (pdecLoader);
    } // end getImageLoader()

    /**
     * Let the lazy base image reload its cached data.
     */
    public void releaseCache() {
        RenderedImage baseImg = this.getBaseImage();
        // Only a lazy base image is reloaded; any other base image is left as it is.
        if (baseImg != null && baseImg instanceof LazyRenderedImage) {
            ((LazyRenderedImage) baseImg).loadImage();
        }
    } // end releaseCache()

    /**
     * Fetch the base image by walking down the sources of the RenderedOp
     * chain until a LazyRenderedImage or a non-RenderedOp is reached.
     *
     * @return RenderedImage or NULL
     */
    public RenderedImage getBaseImage() {
        if (this.renderedImage == null) {
            return (null); // Initialization phase
        }
        RenderedImage baseImg = this.renderedImage;
        // Follows source 0 only. The walk stops at the first LazyRenderedImage or at the first
        // image that is not a RenderedOp, so the result need not be a LazyRenderedImage.
        while (!(baseImg instanceof LazyRenderedImage) && baseImg instanceof RenderedOp) {
            baseImg = (RenderedImage) ((RenderedOp) baseImg).getSourceObject(0);
        }
        return (baseImg);
    } // end getBaseImage()

    /**
     * Method to retrieve the buffered byte array of the base image.
     *
     * @return byte[] the buffered byte array or NULL
     */
    public byte[] getCachedBytes() {
        RenderedImage baseImg = this.getBaseImage();
        if (baseImg == null) {
            return (null);
        }
        byte[] disArr = null;
        // Null when the base image is not a LazyRenderedImage.
        if (baseImg instanceof LazyRenderedImage) {
            LazyRenderedImage wrapImg = (LazyRenderedImage) baseImg;
            disArr = wrapImg.getByteData();
        }
        return (disArr);
    } // end getCachedBytes()

    /**
     * Method to retrieve the buffered short array of the base image.
     *
     * @return short[] the buffered short array or NULL
     */
    public short[] getCachedShorts() {
        RenderedImage baseImg = this.getBaseImage();
        if (baseImg == null) {
            return (null);
        }
        short[] disArr = null;
        if (baseImg instanceof LazyRenderedImage) {
            LazyRenderedImage wrapImg = (LazyRenderedImage) baseImg;
            disArr = wrapImg.getShortData();
        }
        return (disArr);
    } // end getCachedShorts()

    /**
     * Method to retrieve the buffered int array of the base image.
     *
     * @return int[] the buffered int array or NULL
     */
    public int[] getCachedInts() {
        RenderedImage baseImg = this.getBaseImage();
        if (baseImg == null) {
            return (null);
        }
        int[] disArr = null;
        if (baseImg instanceof LazyRenderedImage) {
            LazyRenderedImage wrapImg = (LazyRenderedImage) baseImg;
            disArr = wrapImg.getIntData();
        }
        return (disArr);
    } // end getCachedInts()

    /**
     * Method to retrieve the rendered image, optionally applying the modality
     * LUT and the current window first.
     *
     * @param applyVlut apply modality LUT and window
     * @return RenderedImage
     */
    public synchronized RenderedImage getRenderedImage(boolean applyVlut) {
        // The method is synchronized on this image, so concurrent renders of one frame apply the
        // modality and window steps one at a time. While the image has no type, the reader creates
        // a new image on every call.
        if (this.imageType == 0) {
            return (ServiceLocator.getDicomReader().getEmptyImage(this));
        } //
        else {
            if (applyVlut) {
                // A null shiftOp is taken to mean the modality LUT is not yet applied. A failure
                // is printed, and the image is returned without that step.
                if (shiftOp == null) {
                    try {
                        this.getImageLoader().applyModalityAndLut(this);
                    } catch (Exception ex1) {
                        ex1.printStackTrace();
                    }
                }
                if (windowWidth != 0) {
                    // The window is applied again only when it differs from the panX/panY pair.
                    // setVoiLutAndRefresh makes both pairs equal, so such a window is not applied
                    // a second time here.
                    if (windowWidth != panX || windowCenter != panY) {
                        LutProcessor lutProc = new LutProcessor(this);
                        lutProc.setNotifying(false);
                        lutProc.applyWindow(windowWidth, windowCenter);
                    }
                }
            }
            return (renderedImage);
        }
    } // end getRenderedImage()

    /**
     * @return the rendered image with modality LUT and window applied
     */
    public RenderedImage getDisplayImage() {
        return (this.getRenderedImage(true));
    } // end getDisplayImage()

    /**
     * Returns the display image scaled by the provided factor.
     *
     * @param pScale     scale factor
     * @param complexity interpolation complexity
     * @return BufferedImage scaled image
     */
    public BufferedImage getScaledImage(float pScale, int complexity) {
        PlanarImage scaledImg = null;
        // A factor of exactly 1 skips scaling and reuses the display image. A display image that
        // is neither a BufferedImage nor a PlanarImage then yields null.
        if (pScale != 1.) {
            scaledImg = ImageTransformer.scaleImage(this.getDisplayImage(), pScale, complexity, false);
        }
        BufferedImage buffImg = null;
        if (scaledImg != null) {
            buffImg = scaledImg.getAsBufferedImage();
        } //
        else if (this.getDisplayImage() instanceof BufferedImage) {
            // Each getDisplayImage call runs the synchronized render path again.
            buffImg = (BufferedImage) this.getDisplayImage();
        } //
        else if (this.getDisplayImage() instanceof PlanarImage) {
            buffImg = ((PlanarImage) this.getDisplayImage()).getAsBufferedImage();
        }
        return (buffImg);
    } // end getScaledImage()

    /**
     * Render the display image (optionally cropped to a rectangle) with its
     * overlays. When an overlay painter is given, images smaller than 512
     * pixels are scaled up.
     *
     * @param pOverOper OverlayPainter to paint the overlays or NULL
     * @param hProt     HangingProtocolFrame for this series.
     * @param pTarget   Rectangle to be rendered - NULL for the complete surface
     * @return BufferedImage rendered image
     */
    public BufferedImage renderToRectangle(OverlayPainter pOverOper, HangingProtocolFrame hProt, Rectangle pTarget) {
        RenderedImage orgImg = this.getDisplayImage();
        BufferedImage cropImg = null;
        // The crop is drawn shifted by the rectangle's origin. Parts of the rectangle outside the
        // image stay black, since a new TYPE_3BYTE_BGR image starts all zero.
        if (pTarget != null) {
            cropImg = new BufferedImage(pTarget.width, pTarget.height, BufferedImage.TYPE_3BYTE_BGR);
            //
            // Now create the graphics handle and render the surface
            Graphics2D entrGra = cropImg.createGraphics();
            entrGra.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            entrGra.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            entrGra.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            entrGra.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
            entrGra.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
            entrGra.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_NORMALIZE);
            entrGra.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            entrGra.drawRenderedImage(orgImg, AffineTransform.getTranslateInstance(-pTarget.x, -pTarget.y));
            entrGra.dispose();
            orgImg = cropImg;
        }
        //
        // Scale small images up when overlays are painted
        double scaleFactor = 1.0;
        // Applies only with an overlay painter. The factor is the larger of the two ratios, so the
        // shorter side reaches 512. Example: 256 x 400 gives 2.0 and 1.28, so the factor is 2.0
        // and the output is 512 x 800.
        if (pOverOper != null && (orgImg.getWidth() < 512 || orgImg.getHeight() < 512)) {
            double pScaleX = 512.0 / (double) orgImg.getWidth();
            double pScaleY = 512.0 / (double) orgImg.getHeight();
            scaleFactor = Math.max(pScaleX, pScaleY);
        }
        Graphics2D entrGra = null;
        // A new surface is needed when scaling up or when no crop was made; otherwise the crop
        // surface is drawn onto itself at factor 1.
        if (scaleFactor > 1.0 || cropImg == null) {
            //
            // Create a bufferedImage to render this surface
            cropImg = new BufferedImage((int) (orgImg.getWidth() * scaleFactor + 0.5), (int) (orgImg.getHeight() * scaleFactor + 0.5), BufferedImage.TYPE_3BYTE_BGR);
        }
        //
        // Now create the graphics handle and render the surface
        entrGra = cropImg.createGraphics();
        entrGra.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        entrGra.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        entrGra.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        entrGra.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
        entrGra.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
        entrGra.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_NORMALIZE);
        entrGra.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        entrGra.drawRenderedImage(orgImg, AffineTransform.getScaleInstance(scaleFactor, scaleFactor));
        //
        // Also render the overlays
        if (pOverOper != null) {
            // The overlays are painted after the image on the same graphics, so they sit on top;
            // the clip covers the whole output surface.
            Rectangle2D.Double pclpBnds = new Rectangle2D.Double(0, 0, cropImg.getWidth(), cropImg.getHeight());
            pOverOper.paint(entrGra, this, hProt, this, pclpBnds, pclpBnds, null, scaleFactor, false);
        }
        entrGra.dispose();
        return (cropImg);
    } // end renderToRectangle()

    /**
     * Render the display image with its overlays at the given scale factor.
     *
     * @param pOverOper OverlayPainter to paint the overlays or NULL
     * @param hProt     HangingProtocolFrame for this series.
     * @param pScaleFac scale factor
     * @return BufferedImage rendered image.
     */
    public BufferedImage renderScaled(OverlayPainter pOverOper, HangingProtocolFrame hProt, float pScaleFac) {
        RenderedImage orgImg = this.getDisplayImage();
        Graphics2D entrGra = null;
        BufferedImage cropImg = null;
        double scaleFactor = pScaleFac;
        // cropImg is always null here, so a new surface is always created, also for factors below
        // 1. Example: factor 0.5 on 512 x 512 gives 256 x 256.
        if (scaleFactor > 1 || cropImg == null) {
            //
            // Create a bufferedImage to render this surface
            cropImg = new BufferedImage((int) (orgImg.getWidth() * scaleFactor + 0.5), (int) (orgImg.getHeight() * scaleFactor + 0.5), BufferedImage.TYPE_3BYTE_BGR);
        }
        //
        // Now create the graphics handle and render the surface
        entrGra = cropImg.createGraphics();
        entrGra.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        entrGra.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        entrGra.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        entrGra.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
        entrGra.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
        entrGra.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_NORMALIZE);
        entrGra.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        entrGra.drawRenderedImage(orgImg, AffineTransform.getScaleInstance(scaleFactor, scaleFactor));
        //
        // Also render the overlays
        if (pOverOper != null) {
            Rectangle2D.Double pclpBnds = new Rectangle2D.Double(0, 0, cropImg.getWidth(), cropImg.getHeight());
            pOverOper.paint(entrGra, this, hProt, this, pclpBnds, pclpBnds, new Rectangle2D.Double(0.0, 0.0, 100.0, 100.0), scaleFactor, false);
        }
        entrGra.dispose();
        return (cropImg);
    } // end renderScaled()

    /**
     * @return double smallest rescaled value
     */
    public double getMinValue() {
        return (this.minValue);
    } // end getMinValue()

    /**
     * @return double largest rescaled value
     */
    public double getMaxValue() {
        return (this.maxValue);
    } // end getMaxValue()

    /**
     * @return the span of display values the image data holds, from its lowest to its highest
     *         sample, e.g. for scaling window drags; 256 while the image has no pixels
     */
    public double getValueRange() {
        if (valueRange == 0) {
            RenderedImage baseImg = this.getBaseImage();
            if (baseImg == null) {
                return (256.0);
            }
            Raster data = baseImg.getData();
            int[] samples = data.getSamples(data.getMinX(), data.getMinY(), data.getWidth(), data.getHeight(), 0, (int[]) null);
            int min = Integer.MAX_VALUE;
            int max = Integer.MIN_VALUE;
            for (int i = 0; i < samples.length; i++) {
                min = Math.min(min, samples[i]);
                max = Math.max(max, samples[i]);
            }
            // the samples of the base image do not change, so the span is read once
            valueRange = Math.max(max - min, 1);
        }
        return (valueRange);
    } // end getValueRange()

    /**
     * @return double current display offset
     */
    public double getOffset() {
        return (this.offset);
    } // end getOffset()

    /**
     * @return double current display scale
     */
    public double getScale() {
        return (this.scale);
    } // end getScale()

    /**
     * @return double rescale slope
     */
    public double getRescaleSlope() {
        return (this.rescaleSlope);
    } // end getRescaleSlope()

    /**
     * @return double rescale intercept
     */
    public double getRescaleIntercept() {
        return (this.rescaleIntercept);
    } // end getRescaleIntercept()

    /**
     * @return Name of the pixel units (rescale type)
     */
    public String getUnits() {
        return (this.units);
    } // end getUnits()

    /**
     * @return Rectangle part of the display image to show, or null for the whole image
     */
    public Rectangle getDisplayedArea() {
        return (this.displayedArea);
    } // end getDisplayedArea()

    /**
     * Setter method for the displayed area.
     *
     * @param pArea part of the display image to show, or null for the whole image
     */
    public void setDisplayedArea(Rectangle pArea) {
        this.displayedArea = pArea;
    } // end setDisplayedArea()

    /**
     * @return Double current zoom-factor
     */
    public double getZoomFactor() {
        return (this.zoomFactor);
    } // end getZoomFactor()

    /**
     * @return double current shift value
     */
    public double getShiftValue() {
        return (this.shiftValue);
    } // end getShiftValue()

    /**
     * @return double LUT step (window width when no LUT data)
     */
    public double getLutStep() {
        return (this.lutStep);
    } // end getLutStep()

    /**
     * @return double LUT offset (window center when no LUT data)
     */
    public double getLutOffset() {
        return (this.lutOffset);
    } // end getLutOffset()

    /**
     * @return int[] LUT table (or NULL)
     */
    public int[] getLutData() {
        return (this.lutData);
    } // end getLutData()

    /**
     * @return int lut count value
     */
    public int getLutCount() {
        return (this.lutCount);
    } // end getLutCount()

    /**
     * @return int number of bits of the LUT entries
     */
    public int getLutBits() {
        return (this.lutBits);
    } // end getLutBits()

    /**
     * @return int lut start value
     */
    public int getLutStart() {
        return (this.lutStart);
    } // end getLutStart()

    /**
     * @return int the lutFirstIndex member variable
     */
    public int getLutFirstIndex() {
        return (this.lutFirstIndex);
    } // end getLutFirstIndex()

    /**
     * @return int the lutMaxIndex member variable
     */
    public int getLutMaxIndex() {
        return (this.lutMaxIndex);
    } // end getLutMaxIndex()

    /**
     * @return String the LUT label
     */
    public String getLutLabel() {
        return (this.lutLabel);
    } // end getLutLabel()

    /**
     * @return PresentationState2 used for the VOI LUT or NULL
     */
    public PresentationState2 getVoiLut() {
        return (voiLut);
    } // end getVoiLut()

    /**
     * @return DataSet the DICOM instance of this image
     */
    public DataSet getDataSet() {
        return (dataSet);
    } // end getDataSet()

    /**
     * @return Record root node of the data set or NULL
     */
    public Record getImageInfo() {
        Record rootNode = null;
        if (dataSet != null) {
            rootNode = dataSet.getDocumentRoot();
        }
        return (rootNode);
    } // end getImageInfo()

    /**
     * Return the number of bits in which the image will be displayed.
     *
     * @return int
     */
    public int getDisplayBits() {
        return (this.displayBits);
    } // end getDisplayBits()

    /**
     * @return Position of the image in the current Series
     */
    public int getPositionInSeries() {
        return (this.positionInSeries);
    } // end getPositionInSeries()

    /**
     * @return Position of the image in the current Series (as getPositionInSeries)
     */
    public int getIndex() {
        return (this.positionInSeries);
    }

    /**
     * @return int frame index inside the instance (as getStackIndex)
     */
    public int getFrameIndex() {
        return (this.stackIndex);
    }

    /**
     * @return int frame index inside the instance
     */
    public int getStackIndex() {
        return (this.stackIndex);
    } // end getStackIndex()

    /**
     * Return the last selected annotation.
     *
     * @return Annotation2 the last selected annotation or NULL if absent.
     */
    public Annotation2 getActiveShutter() {
        if (this.annotations != null) {
            // Scans from the end, so when several annotations are selected, the last one in the
            // list wins.
            for (int i = (annotations.size() - 1); i >= 0; i--) {
                Annotation2 nextAnn = (Annotation2) annotations.elementAt(i);
                if (nextAnn.isSelected()) {
                    return (nextAnn);
                }
            }
        }
        return (null);
    } // end getActiveShutter()

    /**
     * @return Vector visual annotation objects or NULL
     */
    public Vector getAnnotations() {
        return (annotations);
    } // end getAnnotations()

    /**
     * @return Vector with PresentationOverlay objects or NULL
     */
    public Vector getPresentationStates() {
        return (presentationStates);
    } // end getPresentationStates()

    /**
     * @return ArrayList with CadMarker objects or NULL
     */
    public ArrayList getContours() {
        return (graphicObjects);
    } // end getContours()

    /**
     * @return boolean true if the image is referenced by a CAD marker
     */
    public boolean isCadMarked() {
        return (cadMarked);
    } // end isCadMarked()

    /**
     * @return String subtitle
     */
    public String getSubtitle() {
        return (subtitle);
    } // end getSubtitle()

    /**
     * @return Series the image stack this image belongs to
     */
    public Series getImageStack() {
        return (imageStack);
    } // end getImageStack()

    /**
     * @return true when the study of this image is locked, so tools other than stack selection
     *         leave it alone
     */
    public boolean isLocked() {
        return ((imageStack != null) && (imageStack.getStudy() != null) && imageStack.getStudy().isLocked());
    } // end isLocked()

    /**
     * @return True if the Image has been modified, False otherwise.
     */
    public boolean isModified() {
        return (this.modified);
    } // end isModified()

    /**
     * @return boolean True in case the image has been enhanced
     */
    public boolean isEnhanced() {
        return (this.enhanced);
    } // end isEnhanced()

    /**
     * @return int Hounsfield slope (0 when not set)
     */
    public int getHuSlope() {
        return (this.huSlope);
    } // end getHuSlope()

    /**
     * @return int Hounsfield intercept (0 when not set)
     */
    public int getHuIntercept() {
        return (this.huIntercept);
    } // end getHuIntercept()

    /**
     * @return int default window width
     */
    public int getDefaultWidth() {
        return (this.defaultWidth);
    } // end getDefaultWidth()

    /**
     * @return int default window center
     */
    public int getDefaultCenter() {
        return (this.defaultCenter);
    } // end getDefaultCenter()

    /**
     * @return int current pan value on X-axis
     */
    public int getPanX() {
        return (this.panX);
    } // end getPanX()

    /**
     * @return int current pan value on Y-axis
     */
    public int getPanY() {
        return (this.panY);
    } // end getPanY()

    /**
     * @return int The current windowWidth
     */
    public int getWindowWidth() {
        return (this.windowWidth);
    } // end getWindowWidth()

    /**
     * @return int The current windowCenter
     */
    public int getWindowCenter() {
        return (this.windowCenter);
    } // end getWindowCenter()

    /**
     * @return True if the Image is flipped
     */
    public boolean isFlipped() {
        return (this.flipped);
    } // end isFlipped()

    /**
     * @return RenderedOp shift operation
     */
    public RenderedOp getShiftOp() {
        return (this.shiftOp);
    } // end getShiftOp()

    /**
     * @return RenderedOp window operation
     */
    public RenderedOp getWindowOp() {
        return (this.windowOp);
    } // end getWindowOp()

    /**
     * @return RenderedOp rotate operation
     */
    public RenderedOp getRotateOp() {
        return (this.rotateOp);
    } // end getRotateOp()

    /**
     * @return RenderedOp flip operation
     */
    public RenderedOp getFlipOp() {
        return (this.flipOp);
    } // end getFlipOp()

    /**
     * @return int interpolation schema used for rendering
     */
    public int getInterpolation() {
        return (this.interpolation);
    } // end getInterpolation()

    /**
     * Method to return the disk image path for this image frame. The folder
     * is created when it does not exist.
     *
     * @return the path and file name for the disk buffered image.
     */
    public String getDiskImagePath() {
        String fileId = dataSet.getSopInstanceUid() + "_" + this.getStackIndex() + "_" + instanceNumber;
        String userPath = AppSettings.getInstance().getUserDirectory() + "/DiskImages";
        File folder = new File(userPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        String fullPath = userPath + "/" + fileId + ".raw";
        return (fullPath);
    } // end getDiskImagePath()

    /**
     * @return boolean (initially false)
     */
    public boolean isSelected() {
        return (selected);
    } // end isSelected()

    /**
     * @return Reference to the ColorPalette or NULL.
     */
    public ImageExporter getColorPalette() {
        return (colorPalette);
    } // end getColorPalette()

    /**
     * @return The current display mode (0 none, 113000 key image "Of Interest").
     */
    public int getDisplayMode() {
        return (displayMode);
    } // end getDisplayMode()

    /**
     * @return int Display order of the image
     */
    public int getDisplayOrder() {
        return (displayOrder);
    } // end getDisplayOrder()

    /**
     * @return boolean True in case a display mode other than 0 is set
     */
    public boolean hasDisplayMode() {
        return (displayMode != 0);
    } // end hasDisplayMode()

    /**
     * Determine whether a calibration is in place. The calibration object is
     * loaded lazily.
     *
     * @return boolean true in case condition holds
     */
    public boolean hasCalibration() {
        if (calibration == null) {
            calibration = PixelSpacingInfo.load(dataSet, this.stackIndex);
        }
        return (this.calibration.isPrimarySpacing());
    } // end hasCalibration()

    /**
     * @return The calibration scale factor.
     */
    public double getCalibrationFactor() {
        if (calibration == null) {
            calibration = PixelSpacingInfo.load(dataSet, this.stackIndex);
        }
        return (calibration.getScaleFactor());
    } // end getCalibrationFactor()

    /**
     * @return boolean true when film-like (imager) sizes apply
     */
    public boolean isFilmLike() {
        if (calibration == null) {
            calibration = PixelSpacingInfo.load(dataSet, this.stackIndex);
        }
        return (calibration.isImagerSpacing());
    } // end isFilmLike()

    /**
     * @return boolean true when a probe override is set.
     */
    public boolean hasProbeOverride() {
        if (probeValueX < 0) {
            return (false);
        } //
        else {
            return (true);
        }
    } // end hasProbeOverride()

    /**
     * Method to retrieve whether the transfer syntax of this image is lossy.
     *
     * @return boolean
     */
    public boolean isLossy() {
        if (dataSet != null && TransferSyntax.isLossy(dataSet.getTransferSyntaxMode())) {
            return (true);
        } //
        else {
            return (false);
        }
    } // end isLossy()

    /**
     * Horizontal calibrated value at the given pixel, or the override value.
     *
     * @param pvtX horizontal pixel position
     * @param pvtY vertical pixel position
     * @return double horizontal value
     */
    public double getProbeX(int pvtX, int pvtY) {
        if (this.hasProbeOverride()) {
            return (probeValueY);
        }
        if (calibration == null) {
            calibration = PixelSpacingInfo.load(dataSet, this.stackIndex);
        }
        double realDeltaX = calibration.getRegionDeltaX(pvtX, pvtY);
        return (realDeltaX);
    } // end getProbeX()

    /**
     * Vertical calibrated value at the given pixel, or the override value.
     *
     * @param pvtX horizontal pixel position
     * @param pvtY vertical pixel position
     * @return double vertical value
     */
    public double getProbeY(int pvtX, int pvtY) {
        if (this.hasProbeOverride()) {
            return (probeValueX);
        }
        if (calibration == null) {
            calibration = PixelSpacingInfo.load(dataSet, this.stackIndex);
        }
        double realDeltaY = calibration.getRegionDeltaY(pvtX, pvtY);
        return (realDeltaY);
    } // end getProbeY()

    /**
     * Method to read the Patient Orientation (0020,0020) element. When it
     * was not found an empty String will be returned.
     *
     * @return String
     */
    public String getOrientation() {
        DataElement delOri = dataSet.getElement("0020,0020");
        String orntImg = "";
        if (delOri != null) {
            orntImg = delOri.getStringValue();
        }
        return (orntImg);
    } // end getOrientation()

    /**
     * Format a display value as the original pixel value, with " HU" when
     * Hounsfield slope and intercept are set.
     *
     * @param intnVal display value
     * @return String
     */
    public String formatValue(double intnVal) {
        String fmtVal = "-";
        // This is -Double.MAX_VALUE, the value getSuv returns when no SUV applies; it formats as
        // "-".
        if (intnVal == -1.7976931348623157E308) {
            return (fmtVal);
        }
        // Undoes the display mapping. Example: with scale 1 and offset 31744, 31784 maps back to
        // 40.
        double mapVal = (intnVal - this.getOffset()) / this.getScale();
        int mapInt = 0;
        // Rounds half away from zero: 2.5 gives 3 and -2.5 gives -3.
        if (mapVal >= 0) {
            mapInt = (int) (mapVal + 0.5);
        } //
        else {
            mapInt = (int) (mapVal - 0.5);
        }
        // A non-unity scale shows two decimals of the unrounded value, since the mapped value need
        // not be whole.
        if (this.getScale() != 1) {
            fmtVal = NumberFormatter.format(mapVal, 2);
        } else {
            fmtVal = "" + mapInt;
        }
        // Both Hounsfield values must be non-zero for the suffix, so a zero intercept alone
        // suppresses it.
        if (this.getHuSlope() != 0 && this.getHuIntercept() != 0) {
            fmtVal += " HU";
        }
        return (fmtVal);
    } // end formatValue()

    /**
     * Compute the body weight SUV for a value of a PT image.
     *
     * @param basicVal value to convert
     * @return double SUVbw value or -Double.MAX_VALUE when not applicable
     */
    public double getSuv(double basicVal) {
        double rsltSuv = -Double.MAX_VALUE;
        //
        // Check if the Instance is Modality="PT"
        DataSet srcIns = this.getDataSet();
        String dsnMod = srcIns.getModality();
        // Only PT instances get a value. Every other modality gets -Double.MAX_VALUE, which
        // formatValue shows as "-".
        if (dsnMod.equals("PT") == false) {
            return (rsltSuv);
        }
        double sampAct = srcIns.getRadionuclideTotalDose();
        if (srcIns.getMediaStorageSopClassUid().equals("1.2.840.10008.5.1.4.1.1.130")) {
            sampAct = sampAct * 1E6;
        }
        double halflTm = srcIns.getRadionuclideHalfLife();
        // A zero dose or half-life would divide by zero in the formula below, so either one ends
        // the method with no value.
        if ((sampAct == 0.) || (halflTm == 0.)) {
            return (rsltSuv);
        }
        //
        // Start timestamp: radiopharmaceutical start date/time, or the series
        // date combined with the radiopharmaceutical start time
        String absTimestr = srcIns.getRadiopharmaceuticalStartDateTime();
        String sysTimestr = "";
        // Without a start date/time, the series date is joined with the start time, and an empty
        // series date falls back to 19000101. The result needs at least 14 characters
        // (yyyyMMddHHmmss). Example: "19000101" + "093000" gives "19000101093000".
        if (absTimestr.isEmpty()) {
            sysTimestr = srcIns.getRadiopharmaceuticalStartTime();
            if (sysTimestr.isEmpty()) {
                return (rsltSuv);
            }
            absTimestr = srcIns.getSeriesDate().trim();
            if (absTimestr.isEmpty()) {
                absTimestr = "19000101";
            }
            absTimestr = absTimestr + sysTimestr;
            if (absTimestr.length() < 14) {
                return (rsltSuv);
            }
        }
        absTimestr = DicomDates.formatDateTime(absTimestr);
        //
        // Series timestamp reference
        sysTimestr = srcIns.getSeriesDate().trim();
        if (sysTimestr.isEmpty()) {
            sysTimestr = "19000101";
        }
        // The series time is appended the same way, and a result shorter than 14 characters ends
        // the method with no value.
        sysTimestr += srcIns.getSeriesTime();
        if (sysTimestr.length() < 14) {
            return (rsltSuv);
        }
        sysTimestr = DicomDates.formatDateTime(sysTimestr);
        Date dateStp = null;
        Date dateSys = null;
        try {
            // The pattern must match the text DicomDates.formatDateTime produces; a parse failure
            // ends the method with no value.
            SimpleDateFormat simeFmt = new SimpleDateFormat("yyyy.MM.dd, HH:mm:ss");
            dateStp = simeFmt.parse(absTimestr);
            dateSys = simeFmt.parse(sysTimestr);
        } catch (Exception excp) {
            excp.printStackTrace();
            return (rsltSuv);
        }
        //
        // Seconds between both timestamps
        double dateDff = 0.;
        // Seconds from the radiopharmaceutical start to the series time; positive when the series
        // is later.
        dateDff = (dateSys.getTime() - dateStp.getTime()) / 1000.0;
        double roteCor = 1.;
        //
        // Decay correction
        String decyFct = srcIns.getDecayCorrection();
        if (decyFct.equalsIgnoreCase("START")) {
            // START corrects the decay back to the start time with the factor 2^(-dt / T).
            // Example: dt 3600 s and T 6586 s give about 0.685.
            roteCor = Math.pow(2, -dateDff / halflTm);
        } //
        else if (decyFct.equalsIgnoreCase("ADMIN")) {
            roteCor = 1.0;
        } //
        else {
            return (rsltSuv);
        } // other methods do not define SUV
        // SUV = value / (dose * factor) * weight in grams. Example: value 5000, dose 3.7e8, factor
        // 0.685 and weight 70 kg give 5000 / 2.53e8 * 70000 ≈ 1.38.
        double unitCor = roteCor * sampAct;
        double rsltFct = srcIns.getPatientWeight() * 1000.0;
        rsltSuv = (basicVal / unitCor) * rsltFct;
        return (rsltSuv);
    } // end getSuv()

    /**
     * @return double - X position
     */
    public double getOriginX() {
        if (calibration == null) {
            calibration = PixelSpacingInfo.load(dataSet, this.stackIndex);
        }
        return (calibration.getPosX());
    } // end getOriginX()

    /**
     * @return double - Y position
     */
    public double getOriginY() {
        if (calibration == null) {
            calibration = PixelSpacingInfo.load(dataSet, this.stackIndex);
        }
        return (calibration.getPosY());
    } // end getOriginY()

    /**
     * @return double - Z position
     */
    public double getOriginZ() {
        if (calibration == null) {
            calibration = PixelSpacingInfo.load(dataSet, this.stackIndex);
        }
        return (calibration.getPosZ());
    } // end getOriginZ()

    /**
     * @return double - row orientation X
     */
    public double getPixelSpacingX() {
        if (calibration == null) {
            calibration = PixelSpacingInfo.load(dataSet, this.stackIndex);
        }
        return (calibration.getOrientRowX());
    } // end getPixelSpacingX()

    /**
     * @return double - row orientation Y
     */
    public double getPixelSpacingY() {
        if (calibration == null) {
            calibration = PixelSpacingInfo.load(dataSet, this.stackIndex);
        }
        return (calibration.getOrientRowY());
    } // end getPixelSpacingY()

    /**
     * @return double - row orientation Z
     */
    public double getSliceThickness() {
        if (calibration == null) {
            calibration = PixelSpacingInfo.load(dataSet, this.stackIndex);
        }
        return (calibration.getOrientRowZ());
    } // end getSliceThickness()

    /**
     * @return double - column orientation X
     */
    public double getDirectionX() {
        if (calibration == null) {
            calibration = PixelSpacingInfo.load(dataSet, this.stackIndex);
        }
        return (calibration.getOrientColX());
    } // end getDirectionX()

    /**
     * @return double - column orientation Y
     */
    public double getDirectionY() {
        if (calibration == null) {
            calibration = PixelSpacingInfo.load(dataSet, this.stackIndex);
        }
        return (calibration.getOrientColY());
    } // end getDirectionY()

    /**
     * @return double - column orientation Z
     */
    public double getDirectionZ() {
        if (calibration == null) {
            calibration = PixelSpacingInfo.load(dataSet, this.stackIndex);
        }
        return (calibration.getOrientColZ());
    } // end getDirectionZ()

    /**
     * Whether any component of the row or column orientation is undefined (Double.MAX_VALUE).
     *
     * @return boolean
     */
    public boolean hasUndefinedOrientation() {
        return getPixelSpacingX() == Double.MAX_VALUE || getPixelSpacingY() == Double.MAX_VALUE
                || getSliceThickness() == Double.MAX_VALUE || getDirectionX() == Double.MAX_VALUE
                || getDirectionY() == Double.MAX_VALUE || getDirectionZ() == Double.MAX_VALUE;
    } // end hasUndefinedOrientation()

    /**
     * Check whether the Z component is the largest of the three direction
     * values (all of them defined).
     *
     * @return boolean
     */
    public boolean isAxisAligned() {
        double absDirX = Math.abs(this.getDirectionX());
        double absDirY = Math.abs(this.getDirectionY());
        double absDirZ = Math.abs(this.getDirectionZ());
        double blipDir = Double.MAX_VALUE;
        boolean isAxialImage = false;
        // Double.MAX_VALUE marks an undefined component, and any undefined component gives false.
        if ((absDirX < blipDir) && (absDirY < blipDir) && (absDirZ < blipDir)) {
            double maxDelta = Math.max(Math.max(absDirX, absDirY), absDirZ);
            // Ties count as aligned: when all three components are equal, including all zero, Z
            // still counts as the largest.
            if (maxDelta == absDirZ) {
                isAxialImage = true;
            }
        }
        return (isAxialImage);
    } // end isAxisAligned()

    /**
     * @return double - slice location
     */
    public double getSliceLocation() {
        if (calibration == null) {
            calibration = PixelSpacingInfo.load(dataSet, this.stackIndex);
        }
        return (calibration.getSliceThickness());
    } // end getSliceLocation()

    private PixelSpacingInfo calibration() {
        if (calibration == null) {
            calibration = PixelSpacingInfo.load(dataSet, this.stackIndex);
        }
        return (calibration);
    }

    /**
     * Image position (patient) of the first pixel: the names the 3D views use for getOriginX/Y/Z.
     */
    public double getPositionX() {
        return (this.getOriginX());
    }

    public double getPositionY() {
        return (this.getOriginY());
    }

    public double getPositionZ() {
        return (this.getOriginZ());
    }

    /**
     * Direction cosines of the image rows (Image Orientation, first triplet).
     */
    public double getRowDirectionX() {
        return (calibration().getOrientRowX());
    }

    public double getRowDirectionY() {
        return (calibration().getOrientRowY());
    }

    public double getRowDirectionZ() {
        return (calibration().getOrientRowZ());
    }

    /**
     * Direction cosines of the image columns (Image Orientation, second triplet).
     */
    public double getColumnDirectionX() {
        return (calibration().getOrientColX());
    }

    public double getColumnDirectionY() {
        return (calibration().getOrientColY());
    }

    public double getColumnDirectionZ() {
        return (calibration().getOrientColZ());
    }

    public double getRowCosineX() {
        return (this.getRowDirectionX());
    }

    public double getRowCosineY() {
        return (this.getRowDirectionY());
    }

    public double getRowCosineZ() {
        return (this.getRowDirectionZ());
    }

    public double getColumnCosineX() {
        return (this.getColumnDirectionX());
    }

    public double getColumnCosineY() {
        return (this.getColumnDirectionY());
    }

    public double getColumnCosineZ() {
        return (this.getColumnDirectionZ());
    }

    /**
     * Spacing between rows at the pixel (x, y) in mm: the pixel spacing, else that of the
     * ultrasound region holding the pixel, else 0.
     */
    public double getRowSpacing(int xCrd, int yCrd) {
        return (calibration().getRegionDeltaY(xCrd, yCrd));
    }

    /**
     * Spacing between columns at the pixel (x, y) in mm, as getRowSpacing.
     */
    public double getColumnSpacing(int xCrd, int yCrd) {
        return (calibration().getRegionDeltaX(xCrd, yCrd));
    }

    /**
     * Method to retrieve the simplified list of transform operations
     * ("R_90", "R_180", "R_270", "F_H").
     *
     * @return Vector transform operations
     */
    public java.util.Vector getTransformOps() {
        // A fresh ImageTransformer reads the current transforms on each call. mapToDisplay,
        // mapToImage and renderOverlays ignore entries other than R_90, R_180, R_270 and F_H.
        ImageTransformer iTrns = new ImageTransformer(this);
        return (iTrns.simplifyTransforms(iTrns.listTransposes(0)));
    } // end getTransformOps()

    /**
     * Map an image coordinate to the display image by applying the
     * transform operations in reverse order.
     *
     * @param xCrd column position on the X-axis
     * @param yCrd row position on the Y-axis
     * @return Point with the remapped coordinates or NULL when outside.
     */
    public Point mapToDisplay(int xCrd, int yCrd) {
        Point dspPnt = null;
        int nWth = this.getDisplayImage().getWidth();
        int nHgh = this.getDisplayImage().getHeight();
        int wrkCrdX = xCrd;
        int wrkCrdY = yCrd;
        int nWrkX = xCrd;
        int nWrkY = yCrd;
        // The point is checked against the display image size; a point outside gives null.
        if ((xCrd < nWth && xCrd >= 0) && (yCrd < nHgh) && (yCrd >= 0)) {
            java.util.Vector matOper = this.getTransformOps();
            // Operations are undone last to first, each by its inverse, so the result is in the
            // frame before the transforms. A 90 or 270 step swaps width and height for the steps
            // after it.
            for (int i = matOper.size() - 1; i >= 0; i--) {
                String nOper = (String) matOper.elementAt(i);
                if (nOper.equalsIgnoreCase("F_H")) {
                    nWrkX = nWth - 1 - wrkCrdX;
                    nWrkY = wrkCrdY;
                    wrkCrdX = nWrkX;
                    wrkCrdY = nWrkY;
                } //
                else if (nOper.equalsIgnoreCase("R_90")) {
                    // Inverse of the R_90 step in mapToImage. Example: a 512 x 256 image rotated
                    // to 256 x 512 takes display point (235, 10) to (10, 255 - 235) = (10, 20).
                    nWrkX = wrkCrdY;
                    nWrkY = nWth - 1 - wrkCrdX;
                    int tmpVal = nWth;
                    nWth = nHgh;
                    nHgh = tmpVal;
                    wrkCrdX = nWrkX;
                    wrkCrdY = nWrkY;
                } //
                else if (nOper.equalsIgnoreCase("R_180")) {
                    nWrkX = nWth - 1 - wrkCrdX;
                    nWrkY = nHgh - 1 - wrkCrdY;
                    int tmpWth = nWth;
                    int tmpHgh = nHgh;
                    nWth = tmpWth;
                    nHgh = tmpHgh;
                    wrkCrdX = nWrkX;
                    wrkCrdY = nWrkY;
                } //
                else if (nOper.equalsIgnoreCase("R_270")) {
                    nWrkX = nHgh - 1 - wrkCrdY;
                    nWrkY = wrkCrdX;
                    int tmpVal = nWth;
                    nWth = nHgh;
                    nHgh = tmpVal;
                    wrkCrdX = nWrkX;
                    wrkCrdY = nWrkY;
                }
            }
            dspPnt = new Point(nWrkX, nWrkY);
        }
        return (dspPnt);
    } // end mapToDisplay()

    /**
     * Map a display coordinate onto the image by applying the transform
     * operations in order.
     *
     * @param xCrd column position on the X-axis
     * @param yCrd row position on the Y-axis
     * @return Point with the remapped coordinates or NULL when outside.
     */
    public Point mapToImage(int xCrd, int yCrd) {
        Point imgPnt = null;
        int nWth = this.getDataSet().getColumns();
        int nHgh = this.getDataSet().getRows();
        int wrkCrdX = xCrd;
        int wrkCrdY = yCrd;
        int nWrkX = xCrd;
        int nWrkY = yCrd;
        // The point is checked against the dataset's columns and rows, the size before any
        // transform.
        if ((xCrd < nWth && xCrd >= 0) && (yCrd < nHgh) && (yCrd >= 0)) {
            java.util.Vector matOper = this.getTransformOps();
            for (int i = 0; i < matOper.size(); i++) {
                String nOper = (String) matOper.elementAt(i);
                if (nOper.equalsIgnoreCase("F_H")) {
                    nWrkX = nWth - 1 - wrkCrdX;
                    nWrkY = wrkCrdY;
                    wrkCrdX = nWrkX;
                    wrkCrdY = nWrkY;
                } //
                else if (nOper.equalsIgnoreCase("R_90")) {
                    // Example: in a 512 x 256 image, (10, 20) goes to (256 - 1 - 20, 10) = (235,
                    // 10), and the size becomes 256 x 512 for any step after it.
                    nWrkX = nHgh - 1 - wrkCrdY;
                    nWrkY = wrkCrdX;
                    int tmpVal = nWth;
                    nWth = nHgh;
                    nHgh = tmpVal;
                    wrkCrdX = nWrkX;
                    wrkCrdY = nWrkY;
                } //
                else if (nOper.equalsIgnoreCase("R_180")) {
                    nWrkX = nWth - 1 - wrkCrdX;
                    nWrkY = nHgh - 1 - wrkCrdY;
                    int tmpWth = nWth;
                    int tmpHgh = nHgh;
                    nWth = tmpWth;
                    nHgh = tmpHgh;
                    wrkCrdX = nWrkX;
                    wrkCrdY = nWrkY;
                } //
                else if (nOper.equalsIgnoreCase("R_270")) {
                    nWrkX = wrkCrdY;
                    nWrkY = nWth - 1 - wrkCrdX;
                    int tmpVal = nWth;
                    nWth = nHgh;
                    nHgh = tmpVal;
                    wrkCrdX = nWrkX;
                    wrkCrdY = nWrkY;
                }
            }
            imgPnt = new Point(nWrkX, nWrkY);
        }
        return (imgPnt);
    } // end mapToImage()

    /**
     * Setter method for the image type; fires a loaded event on change.
     *
     * @param pType int type of the image frame.
     */
    public void setImageType(int pType) {
        if (imageType != pType) {
            imageType = pType;
            fireLoaded();
        }
    } // end setImageType()

    /**
     * Setter method for the offset.
     *
     * @param pOff double
     */
    public void setOffset(double pOff) {
        offset = pOff;
    } // end setOffset()

    /**
     * Setter method for the scale.
     *
     * @param pScl double
     */
    public void setScale(double pScl) {
        scale = pScl;
    } // end setScale()

    /**
     * Setter method for the pixelData; the buffer is linked to this image.
     *
     * @param pnBuffer pixelData to set.
     */
    public void setPixelData(ChunkedBuffer pnBuffer) {
        Object monitor = null;
        if (dataSet != null) {
            monitor = dataSet.getFileLock();
        } //
        else {
            monitor = new Object();
        }
        synchronized (monitor) {
            // The buffer is linked back to this image before pixelData exposes it, both under the
            // dataset's file lock like every other pixelData access. pnBuffer must not be null.
            pnBuffer.setSeries(this);
            pixelData = pnBuffer;
        }
    } // end setPixelData()

    /**
     * Setter method for the member variable lutCount.
     *
     * @param pLuwCnt int new lutCount value.
     */
    public void setLutCount(int pLuwCnt) {
        lutCount = pLuwCnt;
    } // end setLutCount()

    /**
     * Setter method for the member variable lutBits.
     *
     * @param pLotBts int new lutBits value.
     */
    public void setLutBits(int pLotBts) {
        lutBits = pLotBts;
    } // end setLutBits()

    /**
     * Setter method for the shiftValue.
     *
     * @param pShftVl new shift value
     */
    public void setShiftValue(double pShftVl) {
        shiftValue = pShftVl;
    } // end setShiftValue()

    /**
     * Setter method for the zoomFactor.
     *
     * @param pNwZmm new zoom factor
     */
    public void setZoomFactor(double pNwZmm) {
        zoomFactor = pNwZmm;
    } // end setZoomFactor()

    /**
     * Setter method for the lutStart member variable.
     *
     * @param pnStrt new lutStart value
     */
    public void setLutOffset(int pnStrt) {
        lutStart = pnStrt;
    } // end setLutOffset()

    /**
     * Setter method for the lutFirstIndex member variable.
     *
     * @param pnStrt new lutFirstIndex value
     */
    public void setLutStart(int pnStrt) {
        lutFirstIndex = pnStrt;
    } // end setLutStart()

    /**
     * Setter method for the lutMaxIndex member variable.
     *
     * @param pnMax new lutMaxIndex value
     */
    public void setLutMaxIndex(int pnMax) {
        lutMaxIndex = pnMax;
    } // end setLutMaxIndex()

    /**
     * Setter method for the lutLabel member variable.
     *
     * @param pNwLbl A new label for this LUT
     */
    public void setLutLabel(String pNwLbl) {
        lutLabel = pNwLbl;
    } // end setLutLabel()

    /**
     * Setter method for the renderer.
     *
     * @param pRenderer SeriesCollection to use
     */
    public void setRenderer(SeriesCollection pRenderer) {
        renderer = pRenderer;
    } // end setRenderer()

    /**
     * Set the rendered image; fires an image replaced event on change.
     *
     * @param pnImage The new rendered image
     */
    public void setRenderedImage(RenderedImage pnImage) {
        // Compared with equals in both directions so that a change from or to null also counts;
        // setting an equal image fires nothing.
        if (((pnImage != null) && !pnImage.equals(renderedImage)) || ((renderedImage != null) && !renderedImage.equals(pnImage))) {
            RenderedImage oldImage = renderedImage;
            renderedImage = pnImage;
            fireImageReplaced(oldImage, renderedImage);
        }
    } // end setRenderedImage()

    /**
     * Setter method for the dataSet member variable.
     *
     * @param pDataSet The new DataSet for this DicomImage.
     */
    public void setDataSet(DataSet pDataSet) {
        dataSet = pDataSet;
    } // end setDataSet()

    /**
     * Setter method for the VOI LUT presentation state to be used.
     *
     * @param pVoiLut Potential reference to a VOI LUT object.
     */
    public void setVoiLut(PresentationState2 pVoiLut) {
        // Nothing is recomputed here; the new state takes effect on the next computeWindow or
        // computeLut call.
        voiLut = pVoiLut;
    } // end setVoiLut()

    /**
     * Reset the image state and apply the presentation state again, if any.
     */
    public void reloadLut() {
        if (this.voiLut != null) {
            // The reset comes first, so the presentation state is applied to a clean image rather
            // than on top of earlier changes.
            resetState();
            ServiceLocator.getDicomReader().applySettings(this, this.voiLut);
        }
    } // end reloadLut()

    /**
     * Apply an overlay filter to this image.
     *
     * @param pOverly overlay filter or NULL
     */
    public void addOverlayFilter(OverlayFilter pOverly) {
        if (pOverly != null) {
            ServiceLocator.getDicomReader().applyFilter(this, pOverly);
        }
    } // end addOverlayFilter()

    /**
     * Apply all overlay filters of the list that belong to the study of this image.
     *
     * @param pOverly list of overlay filters
     */
    public void addPresentationStateList(PresentationStateList pOverly) {
        if (pOverly != null && !pOverly.isEmpty()) {
            // Only filters of this image's study are applied, in the order the list returns them.
            ArrayList subMatches = pOverly.getFiltersForStudy(this.getDataSet().getStudyInstanceUid());
            for (int i = 0; i < subMatches.size(); i++) {
                OverlayFilter pOvrFilt = (OverlayFilter) subMatches.get(i);
                ServiceLocator.getDicomReader().applyFilter(this, pOvrFilt);
            }
        }
    } // end addPresentationStateList()

    /**
     * Apply a key object document to this image.
     *
     * @param pOverly key object document or NULL
     */
    public void addKeyObjectDocument(KeyObjectDocument pOverly) {
        if (pOverly != null) {
            ServiceLocator.getDicomReader().applyElement(this, pOverly);
        }
    } // end addKeyObjectDocument()

    /**
     * Apply the key object document that the registry finds for this image.
     *
     * @param pOverly key object registry or NULL
     */
    public void addKeyObjectRegistry(KeyObjectRegistry pOverly) {
        if (pOverly != null) {
            KeyObjectDocument keyVers = pOverly.findLatest(this);
            ServiceLocator.getDicomReader().applyElement(this, keyVers);
        }
    } // end addKeyObjectRegistry()

    /**
     * Add CAD markers for the findings and features that the registry
     * matches with this image.
     *
     * @param pOverly content node registry or NULL
     */
    public void addContentNodes(ContentNodeRegistry pOverly) {
        if (pOverly != null) {
            ArrayList subMatches = pOverly.collectMatchingEntries(this);
            for (int i = 0; i < subMatches.size(); i++) {
                // Findings get marker type 0 and features type 1; addGraphicObject drops a marker
                // whose content item is already present.
                CadMarker pClone_GradientMarker = new CadMarker(this, 0);
                pClone_GradientMarker.setFinding((Finding) subMatches.get(i));
                this.addGraphicObject(pClone_GradientMarker);
            }
            subMatches = pOverly.collectMatchingReferences(this);
            for (int i = 0; i < subMatches.size(); i++) {
                CadMarker pClone_GradientMarker = new CadMarker(this, 1);
                pClone_GradientMarker.setFeature((Feature) subMatches.get(i));
                this.addGraphicObject(pClone_GradientMarker);
            }
        }
    } // end addContentNodes()

    /**
     * Setter method for the number of display bits.
     *
     * @param pIndex number of display bits
     */
    public void setPositionInSeries(int pIndex) {
        this.displayBits = pIndex;
    } // end setPositionInSeries()

    /**
     * Setter method for the position in the series.
     *
     * @param pIndex position of the image in the series.
     */
    public void setIndexInSeries(int pIndex) {
        this.positionInSeries = pIndex;
    } // end setIndexInSeries()

    /**
     * Setter method for the frame index inside the instance.
     *
     * @param pIndex frame index.
     */
    public void setStackIndex(int pIndex) {
        this.stackIndex = pIndex;
    } // end setStackIndex()

    /**
     * Add an annotation. Shutters are inserted at the front, others appended.
     *
     * @param pNewAnnot A new annotation.
     */
    public void addAnnotation(Annotation2 pNewAnnot) {
        if (annotations == null) {
            annotations = new java.util.Vector();
        }
        // Shutters go to the front, so they end up in reverse order of addition. removeShutters
        // relies on all shutters forming an unbroken block at the start of the list.
        if (pNewAnnot.getType().equalsIgnoreCase("SHUTTER")) {
            annotations.insertElementAt(pNewAnnot, 0);
        } //
        else {
            annotations.addElement(pNewAnnot);
        }
        // The annotation must also implement OverlayVisitor; it is registered as a listener
        // through a weak reference.
        this.addListener((OverlayVisitor) pNewAnnot);
        this.fireOverlaysChanged();
    } // end addAnnotation()

    /**
     * Method to remove the specified Annotation object from the list.
     *
     * @param pOldAnnot Annotation to remove
     */
    public void removeAnnotation(Annotation2 pOldAnnot) {
        if (annotations == null) {
            return;
        }
        // Vector.remove drops only the first equal element.
        annotations.remove(pOldAnnot);
        this.fireOverlaysChanged();
    } // end removeAnnotation()

    /**
     * Add the annotation and a copy of it to every other image of the series.
     *
     * @param pNewAnnot Annotation2 to clone
     */
    public void copyAnnotationToSeries(Annotation2 pNewAnnot) {
        // The original goes to this image. Every other image of the series gets its own deselected
        // clone bound to that image.
        this.addAnnotation(pNewAnnot);
        try {
            DicomImage nextImg = this.getPreviousImage(1);
            while (nextImg != null) {
                Annotation2 pClone_Annotation2 = (Annotation2) pNewAnnot.clone();
                pClone_Annotation2.setSelected(false);
                pClone_Annotation2.setImage(nextImg);
                // recalculate is called after setImage, so it sees the target image.
                pClone_Annotation2.recalculate();
                nextImg.addAnnotation(pClone_Annotation2);
                //
                // Shift backwards
                nextImg = nextImg.getPreviousImage(1);
            }
            nextImg = this.getNextImage(1);
            while (nextImg != null) {
                Annotation2 pClone_Annotation2 = (Annotation2) pNewAnnot.clone();
                pClone_Annotation2.setSelected(false);
                pClone_Annotation2.setImage(nextImg);
                pClone_Annotation2.recalculate();
                nextImg.addAnnotation(pClone_Annotation2);
                //
                // Shift forwards.
                nextImg = nextImg.getNextImage(1);
            }
        } catch (Exception ex1) {
            // An exception stops the copying; images already handled keep their clone.
            ex1.printStackTrace();
        }
    } // end copyAnnotationToSeries()

    /**
     * Method to deselect all annotations.
     */
    public void clearAnnotationSelection() {
        if (annotations != null) {
            for (int i = 0; i < annotations.size(); i++) {
                Annotation2 nextAnn = (Annotation2) annotations.elementAt(i);
                nextAnn.setSelected(false);
            }
        }
    } // end clearAnnotationSelection()

    /**
     * Add a presentation overlay unless one with the same filter name and
     * layer is already present.
     *
     * @param pNewPst New PresentationOverlay.
     */
    public void addPresentationState(PresentationOverlay pNewPst) {
        if (presentationStates == null) {
            presentationStates = new java.util.Vector();
        }
        OverlayFilterBinding filterBind = pNewPst.getSource().getBinding();
        OverlayFilter pOrgFilt = filterBind.getFilter();
        int pSrcLayer = filterBind.getLayerIndex();
        String dsName1 = pOrgFilt.getName();
        for (int i = 0; i < presentationStates.size(); i++) {
            PresentationOverlay presOver = (PresentationOverlay) presentationStates.get(i);
            OverlayFilterBinding curFilBin = presOver.getSource().getBinding();
            OverlayFilter curFilt = curFilBin.getFilter();
            int pOvpId = curFilBin.getLayerIndex();
            String dsName2 = curFilt.getName();
            // An overlay with the same filter name and layer index is ignored silently, with no
            // event fired.
            if ((dsName1.equals(dsName2)) && (pSrcLayer == pOvpId)) {
                return;
            }
        }
        presentationStates.addElement(pNewPst);
        this.fireOverlaysChanged();
    } // end addPresentationState()

    /**
     * Add a CAD marker unless a marker with the same content item is
     * already present.
     *
     * @param pNewCnt New graphical object
     */
    public void addGraphicObject(CadMarker pNewCnt) {
        if (graphicObjects == null) {
            graphicObjects = new ArrayList();
        }
        ConceptCodeItem newCnc = pNewCnt.getContentItem();
        for (int i = 0; i < graphicObjects.size(); i++) {
            // Duplicates are matched by content item. A duplicate is dropped without being
            // registered as a listener and without an event.
            boolean bolFound = StringUtil.areEqual(((CadMarker) graphicObjects.get(i)).getContentItem(), newCnc);
            if (bolFound) {
                return;
            }
        }
        graphicObjects.add(pNewCnt);
        this.addListener((OverlayVisitor) pNewCnt);
        this.fireOverlaysChanged();
    } // end addGraphicObject()

    /**
     * Add all PresentationOverlay objects of the list.
     *
     * @param pntColl list of PresentationOverlay objects
     */
    public void addGraphicObjects(ArrayList pntColl) {
        for (int i = 0; i < pntColl.size(); i++) {
            // Every element must be a PresentationOverlay, or the cast fails.
            this.addPresentationState((PresentationOverlay) pntColl.get(i));
        }
    } // end addGraphicObjects()

    /**
     * Setter method for the cadMarked attribute; fires an overlay change.
     *
     * @param pCadMrk Is the image referenced by a CAD marker
     */
    public void setCadMarked(boolean pCadMrk) {
        if (this.cadMarked != pCadMrk) {
            this.cadMarked = pCadMrk;
            this.fireOverlaysChanged();
        }
    } // end setCadMarked()

    /**
     * Setter method for the label.
     *
     * @param pLabel the label to set.
     */
    public void setLabel(String pLabel) {
        this.label = pLabel;
    } // end setLabel()

    /**
     * Setter method for the subtitle.
     *
     * @param pSubLbl subtitle.
     */
    public void setSubtitle(String pSubLbl) {
        this.subtitle = pSubLbl;
    } // end setSubtitle()

    /**
     * Setter method for the Series that this image belongs to.
     *
     * @param pSeries The new image stack.
     */
    public void setSeries(Series pSeries) {
        imageStack = pSeries;
    } // end setSeries()

    /**
     * Method to set the modified status.
     *
     * @param pMode The new value for the modified status.
     */
    public void setModified(boolean pMode) {
        this.modified = pMode;
    } // end setModified()

    /**
     * Method to set the enhanced status.
     *
     * @param pMode The new value for the enhanced status.
     */
    public void setEnhanced(boolean pMode) {
        this.enhanced = pMode;
    } // end setEnhanced()

    /**
     * Set the modified status of this image and of all other images in the series.
     *
     * @param modified boolean new status.
     */
    public void setSelectedSeries(boolean modified) {
        this.setModified(modified);
        // Walks backwards and then forwards from this image with step 1; each walk ends at the
        // null returned at the series end.
        DicomImage nextFrm = this.getPreviousImage(1);
        while (nextFrm != null) {
            nextFrm.setModified(modified);
            //
            // Shift backwards
            nextFrm = nextFrm.getPreviousImage(1);
        }
        nextFrm = this.getNextImage(1);
        while (nextFrm != null) {
            nextFrm.setModified(modified);
            //
            // Shift forwards
            nextFrm = nextFrm.getNextImage(1);
        }
    } // end setSelectedSeries()

    /**
     * Setter method for the huSlope and huIntercept member variables.
     *
     * @param pHuSlp int Slope for Hounsfield evaluation
     * @param pHuItc int Intercept for Hounsfield evaluation
     */
    public void setViewOffset(int pHuSlp, int pHuItc) {
        this.huSlope = pHuSlp;
        this.huIntercept = pHuItc;
    } // end setViewOffset()

    /**
     * Setter method for the defaultWidth and defaultCenter member variables.
     *
     * @param pdefWth int Default width
     * @param pdefCnt int Default center
     */
    public void setRotationOffset(int pdefWth, int pdefCnt) {
        this.defaultWidth = pdefWth;
        this.defaultCenter = pdefCnt;
    } // end setRotationOffset()

    /**
     * Setter method for panX and panY; fires a pan change.
     *
     * @param pPanX int pan value on X-axis
     * @param pPanY int pan value on Y-axis
     */
    public void setPan(int pPanX, int pPanY) {
        if ((this.panX != pPanX) || (this.panY != pPanY)) {
            this.panX = pPanX;
            this.panY = pPanY;
            this.firePanChanged();
        }
    } // end setPan()

    /**
     * Setter method for the WindowWidth and WindowCenter value pair; fires
     * a window change.
     *
     * @param pWndWdt WindowWidth.
     * @param pWndCnt WindowCenter.
     */
    public void setWindow(int pWndWdt, int pWndCnt) {
        // Setting the same pair fires nothing. A width of 0 is stored like any other value and
        // means no window in getRenderedImage.
        if ((this.windowWidth != pWndWdt) || (this.windowCenter != pWndCnt)) {
            this.windowWidth = pWndWdt;
            this.windowCenter = pWndCnt;
            this.fireWindowChanged();
        }

    } // end setWindow()

    /**
     * Setter of the member variable flipped.
     *
     * @param pFlipped True if the Image should be flipped
     */
    public void setFlipped(boolean pFlipped) {
        flipped = pFlipped;
    } // end setFlipped()

    /**
     * @param pShftOp RenderedOp shift operation
     */
    public void setShiftOp(RenderedOp pShftOp) {
        shiftOp = pShftOp;
    } // end setShiftOp()

    /**
     * @param pWndwOp RenderedOp window operation
     */
    public void setWindowOp(RenderedOp pWndwOp) {
        windowOp = pWndwOp;
    } // end setWindowOp()

    /**
     * @param pRotOp RenderedOp rotate operation
     */
    public void setRotateOp(RenderedOp pRotOp) {
        rotateOp = pRotOp;
    } // end setRotateOp()

    /**
     * @param pFlipOp RenderedOp flip operation
     */
    public void setFlipOp(RenderedOp pFlipOp) {
        flipOp = pFlipOp;
    } // end setFlipOp()

    /**
     * @param pLevel interpolation schema used for rendering
     */
    public void setInterpolation(int pLevel) {
        this.interpolation = pLevel;
    } // end setInterpolation()

    /**
     * @param selected new selection state
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    } // end setSelected()

    /**
     * @param pColPal new color palette
     */
    public void setColorPalette(ImageExporter pColPal) {
        colorPalette = pColPal;
    } // end setColorPalette()

    /**
     * Setter method for the display mode; fires a mode change.
     *
     * @param pDsMode Display mode (0 none, 113000 key image "Of Interest").
     */
    public void setDisplayMode(int pDsMode) {
        if (pDsMode != displayMode) {
            displayMode = pDsMode;
            this.fireModeChanged();
        }
    } // end setDisplayMode()

    /**
     * @param pDoIdx Display order index.
     */
    public void setDisplayOrder(int pDoIdx) {
        displayOrder = pDoIdx;
    } // end setDisplayOrder()

    /**
     * Switch between the key image (113000) and the plain (0) display mode.
     *
     * @param normal true to mark the image as a key image
     */
    public void setInvertedDisplay(boolean normal) {
        if (normal) {
            this.setDisplayMode(113000);
        } //
        else {
            this.setDisplayMode(0);
        }
    } // end setInvertedDisplay()

    /**
     * Reset the probe override; fires a probe change when it was set.
     */
    public void clearProbeOverride() {
        // Fires only when an override was actually set.
        if ((probeValueX != -1) || (probeValueY != -1)) {
            probeValueX = -1;
            probeValueY = -1;
            this.fireProbeChanged();
        }
    } // end clearProbeOverride()

    /**
     * Set the probe override values; fires a probe change.
     *
     * @param pPntVl1 first override value
     * @param pPntVl2 second override value
     */
    public void setProbeOverride(double pPntVl1, double pPntVl2) {
        // A negative first value leaves hasProbeOverride false, even though the values are stored
        // and the event fires.
        if ((probeValueX != pPntVl1) || (probeValueY != pPntVl2)) {
            probeValueX = pPntVl1;
            probeValueY = pPntVl2;
            this.fireProbeChanged();
        }
    } // end setProbeOverride()

    /**
     * Release or clear the lazy base image and dispose the RenderedOp chain.
     *
     * @param pCompressed true to release resources, false to clear the cache.
     */
    public void setCompressedFrames(boolean pCompressed) {
        RenderedImage baseImg = this.getBaseImage();
        // Without a lazy base image nothing is released and the RenderedOp chain is left alone.
        if (baseImg instanceof LazyRenderedImage == false) {
            return;
        }
        LazyRenderedImage lrimImg = (LazyRenderedImage) baseImg;
        if (pCompressed) {
            lrimImg.releaseResources();
        } //
        else {
            lrimImg.clearCache();
        }
        //
        // Dispose the JAI rendered image structure
        Object nxtImg = renderedImage;
        // Walks from the top of the chain down source 0 and disposes every RenderedOp level it
        // meets.
        while ((nxtImg != null) && (nxtImg instanceof RenderedOp)) {
            RenderedOp rndOpr = (RenderedOp) nxtImg;
            RenderedOpCleaner.dispose(rndOpr);
            //
            // Descend to the previous level
            if (rndOpr.getNumSources() > 0) {
                nxtImg = rndOpr.getSourceObject(0);
            } //
            else {
                nxtImg = null;
            }
        } // end loop
    } // end setCompressedFrames()

    /**
     * Reset window, transforms, filters, LUT, shutters, measurements and other
     * overlays, and the modified/enhanced state.
     */
    public void resetState() {
        // The window is reset first, to the defaults that computeLut stored. Each removal step
        // below fires its own overlay event.
        this.setWindow(this.getDefaultWidth(), this.getDefaultCenter());
        //
        // the transform settings
        ImageTransformer pSingleAlter = new ImageTransformer(this);
        pSingleAlter.removeTransposes();
        //
        // and the filter
        ConvolutionFilter cfltSystem = new ConvolutionFilter(this);
        cfltSystem.resetOperations();
        //
        // and the LUT on this Image
        LutProcessor noOper = new LutProcessor(this);
        noOper.resetLut();
        noOper.resetWindow();
        //
        // and the overlays
        this.removeShutters();
        this.removeMeasurements();
        this.removeNonShutterOverlays();
        //
        // and the Image state
        this.setModified(false);
        this.setEnhanced(false);
    } // end resetState()

    /**
     * Remove all selected annotations.
     */
    public void removeAnnotationsOfDisplay() {
        if (annotations == null) {
            return;
        }
        boolean pRemoved = true;
        for (int i = 0; i < annotations.size() && pRemoved; i++) {
            Annotation2 nextAnn = (Annotation2) annotations.elementAt(i);
            if (nextAnn.isSelected()) {
                // i-- makes the loop check the element that shifted into slot i.
                annotations.removeElementAt(i);
                i--;
            }
        }
        // Fires even when nothing was removed.
        this.fireOverlaysChanged();
    } // end removeAnnotationsOfDisplay()

    /**
     * Remove all measurement annotations (type starting with "MEAS_").
     */
    public void removeMeasurements() {
        if (annotations == null) {
            return;
        }
        boolean pRemoved = true;
        for (int i = 0; i < annotations.size() && pRemoved; i++) {
            Annotation2 nextAnn = (Annotation2) annotations.elementAt(i);
            // The prefix match is case-sensitive.
            if (nextAnn.getType().startsWith("MEAS_")) {
                annotations.removeElementAt(i);
                i--;
            }
        }
        this.fireOverlaysChanged();
    } // end removeMeasurements()

    /**
     * Remove all annotations that are neither measurements nor shutters.
     */
    public void removeNonShutterOverlays() {
        if (annotations == null) {
            return;
        }
        boolean pRemoved = true;
        for (int i = 0; i < annotations.size() && pRemoved; i++) {
            Annotation2 nextAnn = (Annotation2) annotations.elementAt(i);
            // Keeps measurements and annotations whose type is exactly "SHUTTER"; the comparison
            // is case-sensitive.
            if (!nextAnn.getType().startsWith("MEAS_") && !nextAnn.getType().equals("SHUTTER")) {
                annotations.removeElementAt(i);
                i--;
            }
        }
        this.fireOverlaysChanged();
    } // end removeNonShutterOverlays()

    /**
     * Remove the shutters at the front of the annotations list.
     */
    public void removeShutters() {
        if (annotations == null) {
            return;
        }
        boolean breakShut = true;
        // Stops at the first non-shutter, so only the leading block of shutters is removed;
        // addAnnotation keeps shutters there.
        while (breakShut && (annotations.size() > 0)) {
            Annotation2 nextAnn = (Annotation2) annotations.elementAt(0);
            if (nextAnn.getType().equalsIgnoreCase("SHUTTER")) {
                annotations.removeElementAt(0);
            } //
            else {
                breakShut = false;
            }
        }
        this.fireOverlaysChanged();
    } // end removeShutters()

    /**
     * Remove the shutters from this image and all other images in the series.
     */
    public void removeShuttersInSeries() {
        this.removeShutters();
        // Same walk as setSelectedSeries: backwards, then forwards, each ending at the null
        // returned at the series end.
        DicomImage nextFrm = this.getPreviousImage(1);
        while (nextFrm != null) {
            nextFrm.removeShutters();
            //
            // Shift backwards
            nextFrm = nextFrm.getPreviousImage(1);
        }
        nextFrm = this.getNextImage(1);
        while (nextFrm != null) {
            nextFrm.removeShutters();
            //
            // Shift forwards
            nextFrm = nextFrm.getNextImage(1);
        }
    } // end removeShuttersInSeries()

    /**
     * Take the VOI LUT or window from the presentation state and apply it.
     *
     * @param pStore presentation state or NULL
     */
    public void setVoiLutAndRefresh(PresentationState2 pStore) {
        if (pStore != null) {
            //
            // First reset the LUT settings
            lutData = null;
            lutStart = 0;
            lutCount = 0;
            lutBits = 8;
            lutStep = 0;
            lutOffset = 0;
            //
            ImageDisplay iDisp = pStore.findVoiLut(this.getDataSet().getSopInstanceUid(), this.getStackIndex() + 1);
            if (iDisp != null) {
                lutData = iDisp.getLutData();
                lutStart = iDisp.getLutEntryCount();
                lutCount = iDisp.getLutFirstValue();
                lutBits = iDisp.getLutBits();
                if (lutData != null) {
                    lutStep = Math.pow(2.0, (double) lutBits);
                    lutOffset = lutStep / 2.0;
                } //
                else {
                    lutStep = iDisp.getWindowWidth();
                    lutOffset = iDisp.getWindowCenter();
                }
            }
            LutProcessor lutPrc = new LutProcessor(this);
            if (lutData != null) {
                // The pan pair is read only after applyLut. Both pairs end up equal, so
                // getRenderedImage does not apply this window again.
                lutPrc.setLut(lutData, lutCount, lutBits, this.getDataSet());
                lutPrc.applyLut();
                //
                // Use the pan values as default and current window
                int pWinWdt = this.getPanX();
                int pWinCnt = this.getPanY();
                this.setRotationOffset(pWinWdt, pWinCnt);
                this.setWindow(pWinWdt, pWinCnt);
            } //
            else if (lutStep != 0) {
                // Without a table, the state's window is converted to display units and the
                // default window is left as it is. Example: width 400 and center 40 with scale 1
                // and offset 31744 give 400 and 31784.
                int shftWdt = (int) (lutStep * scale);
                int shftCnt = (int) (lutOffset * scale + offset);
                this.setWindow(shftWdt, shftCnt);
            }
        }
    } // end setVoiLutAndRefresh()

    /**
     * Apply the LUT of the presentation state, if it has one.
     *
     * @param pStore presentation state or NULL
     */
    public void applyOverlays(PresentationState2 pStore) {
        if (pStore != null && pStore.getLutData() != null) {
            LutProcessor renderer = new LutProcessor(this);
            renderer.applyPresentationLut(pStore.getLutData(), pStore.getLutBitsPerEntry());
        }
    } // end applyOverlays()

    /**
     * Apply the rotation and flip of the presentation state to its display
     * areas and to this image.
     *
     * @param pStore presentation state or NULL
     */
    public void applyRotationOverlays(PresentationState2 pStore) {
        if (pStore != null && (pStore.getImageRotation() != 0 || pStore.isFlipped())) {
            RenderedImage pGood = this.getDisplayImage();
            int ppStrIdx = this.getStackIndex() + 1;
            Vector imgArea = pStore.findDisplayAreas(this.dataSet.getSopInstanceUid(), ppStrIdx);
            for (int i = 0; i < imgArea.size(); i++) {
                PresentationState pAreaState = (PresentationState) imgArea.elementAt(i);
                // The display areas are transformed before the image is rotated, using the display
                // image read above.
                pAreaState.applyTransform(pStore.getImageRotation(), pStore.isFlipped(), pGood);
            }
            ImageTransformer pSingleAlter = new ImageTransformer(this);
            // Rotations are built from 90 degree steps, so other angles change the display areas
            // but not the image. The flip comes after the rotation; reversing that order gives a
            // different result for 90 and 270.
            if (pStore.getImageRotation() == 90) {
                pSingleAlter.rotate90();
            } //
            else if (pStore.getImageRotation() == 180) {
                pSingleAlter.rotate90();
                pSingleAlter.rotate90();
            } //
            else if (pStore.getImageRotation() == 270) {
                pSingleAlter.rotate90();
                pSingleAlter.rotate90();
                pSingleAlter.rotate90();
            }
            if (pStore.isFlipped()) {
                pSingleAlter.flipHorizontal();
            }
        }
    } // end applyRotationOverlays()

    /**
     * Take the displayed area of the presentation state for this frame; an area covering the
     * whole display image leaves none. Called before applyRotationOverlays.
     *
     * @param pStore presentation state or NULL
     */
    public void applyDisplayedArea(PresentationState2 pStore) {
        RenderedImage pGood = this.getDisplayImage();
        Vector imgArea = (pStore != null && pGood != null)
                ? pStore.findDisplayAreas(this.dataSet.getSopInstanceUid(), this.getStackIndex() + 1) : new Vector();
        if (imgArea.size() > 0) {
            PresentationState pAreaState = (PresentationState) imgArea.elementAt(0);
            int x0 = Math.round(Math.min(pAreaState.mapX(0f), pAreaState.mapX(1f))) - 1;
            int y0 = Math.round(Math.min(pAreaState.mapY(0f), pAreaState.mapY(1f))) - 1;
            Rectangle pArea = new Rectangle(x0, y0, Math.round(Math.abs(pAreaState.mapX(1f) - pAreaState.mapX(0f))) + 1,
                    Math.round(Math.abs(pAreaState.mapY(1f) - pAreaState.mapY(0f))) + 1);
            // The corners are read before applyRotationOverlays moves them, as renderOverlays wrote
            // them: on the display image after the state's rotation, so a quarter turn swaps its sides.
            this.displayedArea = (pArea.contains(0, 0, pGood.getWidth(), pGood.getHeight())
                    || pArea.contains(0, 0, pGood.getHeight(), pGood.getWidth())) ? null : pArea;
        }
    } // end applyDisplayedArea()

    /**
     * Store the current viewing settings of this image in the presentation state.
     *
     * @param pStore presentation state to fill.
     */
    public void renderOverlays(PresentationState2 pStore) {
        DataSet pDataSet = this.getDataSet();
        if (pDataSet == null) {
            return;
        }
        RenderedImage pGood = this.getDisplayImage();
        if (pGood == null) {
            return;
        }
        //
        // Construct the referenced series
        ReferencedSeries refSeries = new ReferencedSeries(pStore);
        refSeries.setSeriesInstanceUid(pDataSet.getSeriesInstanceUid());
        //
        // Construct the image reference
        ImageReference subRef = new ImageReference(pStore);
        subRef.setSopClassUid(pDataSet.getMediaStorageSopClassUid());
        subRef.setSopInstanceUid(pDataSet.getSopInstanceUid());
        // Frame numbers are 1-based.
        subRef.addFrameNumber(this.getStackIndex() + 1);
        //
        // Display area covering the whole image
        PresentationState pAreaState = new PresentationState(pStore);
        pAreaState.setFromImage(pDataSet, this);
        pAreaState.mergeReference(subRef);
        // Display area corners are 1-based pixel positions, so (1, 1) to (width, height) covers
        // the whole display image, the area when no displayed area is set.
        Rectangle pArea = (displayedArea != null) ? displayedArea : new Rectangle(0, 0, pGood.getWidth(), pGood.getHeight());
        pAreaState.setTopLeft(pArea.x + 1, pArea.y + 1);
        pAreaState.setBottomRight(pArea.x + pArea.width, pArea.y + pArea.height);
        pStore.addDisplayArea(pAreaState);
        //
        // Rotation and flip state
        java.util.Vector poppEnds = this.getTransformOps();
        // Both values are reset first; when several rotation entries appear, the last one wins.
        pStore.setImageRotation(0);
        pStore.setFlipped(false);
        for (int i = 0; i < poppEnds.size(); i++) {
            String nOper = (String) poppEnds.elementAt(i);
            if (nOper.equalsIgnoreCase("R_90")) {
                pStore.setImageRotation(90);
            } //
            else if (nOper.equalsIgnoreCase("R_180")) {
                pStore.setImageRotation(180);
            } //
            else if (nOper.equalsIgnoreCase("R_270")) {
                pStore.setImageRotation(270);
            } //
            else if (nOper.equalsIgnoreCase("F_H")) {
                pStore.setFlipped(true);
            }
        }
        //
        // LUT settings
        LutProcessor wndProc = new LutProcessor(this);
        // 0028,0004 is Photometric Interpretation. Without the element inVal stays empty, so no
        // modality LUT is exported and the flag passed below is false.
        DataElement dicoElem = pDataSet.getElement("0028,0004");
        String inVal = "";
        if (dicoElem != null) {
            inVal = dicoElem.getStringValue();
            if (inVal.startsWith("MONOCHROME")) {
                wndProc.exportModalityLut(0, pStore, subRef, pDataSet);
            }
        }
        wndProc.exportPresentationLut(0, pStore, inVal.equalsIgnoreCase("MONOCHROME1"));
        wndProc.exportVoiLut(0, pStore);
        //
        // Annotations
        Vector iterVect = this.getAnnotations();
        if (iterVect != null) {
            for (int i = 0; i < iterVect.size(); i++) {
                Annotation2 nextAnn = (Annotation2) iterVect.elementAt(i);
                nextAnn.exportTo(pStore);
            }
        }
        pStore.addReferencedSeries(refSeries).addReferencedImage((ImageReference) subRef.clone());
    } // end renderOverlays()

    /**
     * Method for the TextLineResolver interface.
     *
     * @param pTextLine TextLine to resolve.
     * @return String text to paint for the specified TextLine or NULL
     */
    @Override
    public String resolveText(TextLine pTextLine) {
        String tmpVal = null;
        // Each id selects one overlay text, and null means nothing is painted. Most ids return
        // null when the value is missing or not positive.
        switch (pTextLine.getId()) {
            case 1000: {
                //
                // Value of the element named by the details
                if (this.dataSet != null) {
                    String pId = pTextLine.getDetails();
                    // The details hold an element tag in the "gggg,eeee" form used with getElement
                    // elsewhere in this class.
                    DataElement dicoElem = this.dataSet.getElement(pId);
                    if (dicoElem != null) {
                        tmpVal = dicoElem.getDisplayValue();
                    }
                }
                break;
            }
            case 1100: {
                //
                // Calibration label
                if (this.hasProbeOverride()) {
                    tmpVal = ServiceLocator.getResources().getString("textOverlay.calibrSizesLabel");
                } //
                else if (this.hasCalibration()) {
                    String txtVal = NumberFormatter.format(this.getCalibrationFactor(), 2);
                    tmpVal = ServiceLocator.getResources().getString("textOverlay.dicomCalibrSizesLabel") + " (1:" + txtVal + ")";
                } //
                else if (this.isFilmLike()) {
                    tmpVal = ServiceLocator.getResources().getString("textOverlay.filmLikeSizesLabel");
                }
                break;
            }
            case 1101: {
                if (this.isEnhanced() == true) {
                    tmpVal = "ENH";
                }
                break;
            }
            case 1102: {
                if (this.isModified() == true) {
                    tmpVal = "MOD";
                }
                break;
            }
            case 1103: {
                if (isLossy() == true) {
                    tmpVal = "LOSSY";
                }
                break;
            }
            case 1200: {
                if (this.dataSet != null) {
                    tmpVal = this.dataSet.getInfoText();
                }
                break;
            }
            case 1201: {
                if (this.dataSet != null) {
                    tmpVal = this.dataSet.getExtraInfoText();
                }
                break;
            }
            case 1202: {
                //
                // Label with a qualifier in parentheses; nothing without qualifier
                String frmLabel = this.dataSet.getFrameLabel(this.getStackIndex());
                if (frmLabel.isEmpty()) {
                    frmLabel = this.dataSet.getPrimaryLabel();
                }
                if (frmLabel.isEmpty()) {
                    frmLabel = this.dataSet.getFallbackLabel();
                }
                String qualifier = this.dataSet.getLabelQualifier();
                if (qualifier != null && qualifier.length() > 0) {
                    tmpVal = frmLabel + " (" + qualifier + ")";
                    break;
                }
                String altQualifier = this.dataSet.getAlternateLabelQualifier();
                if (altQualifier != null && altQualifier.length() > 0) {
                    tmpVal = frmLabel + " (" + altQualifier + ")";
                }
                break;
            }
            case 1203: {
                tmpVal = "";
                Series series = this.getImageStack();
                if (series != null) {
                    tmpVal = "Img #: " + (this.getPositionInSeries() + 1) + "/" + series.getImageCount();
                }
                break;
            }
            case 1204: {
                //
                // Window width and level
                this.getDisplayImage();
                int pWin = 0, pCnt = 0;
                if (this.getWindowWidth() != 0) {
                    pWin = this.getWindowWidth();
                    pCnt = this.getWindowCenter();
                } //
                else {
                    // With no window set, the pan pair is shown as the window.
                    pWin = this.getPanX();
                    pCnt = this.getPanY();
                }
                double pWidth = 0;
                double pCenter = 0;
                // With a window operation the values are shown as stored; otherwise they are
                // converted back from display units. Example: width 400 and center 31784 with
                // scale 1 and offset 31744 show "W: 400, L: 40".
                if (this.getWindowOp() != null) {
                    pWidth = pWin;
                    pCenter = pCnt;
                } //
                else {
                    pWidth = pWin / this.scale;
                    pCenter = (pCnt - this.offset) / this.scale;
                }
                if ((this.scale != 1.0) && (this.getWindowOp() == null)) {
                    String disWidth = NumberFormatter.format(pWidth, 2);
                    String disCenter = NumberFormatter.format(pCenter, 2);
                    if (this.getHuSlope() != 0 && this.getHuIntercept() != 0) {
                        tmpVal = "W: " + disWidth + "HU, L: " + disCenter + "HU";
                    } //
                    else {
                        tmpVal = "W: " + disWidth + ", L: " + disCenter;
                    }
                    break;
                }
                int pIntWidth = 0, pIntCenter = 0;
                // Rounds half away from zero, like formatValue.
                if (pWidth >= 0) {
                    pIntWidth = (int) (pWidth + 0.5);
                } //
                else {
                    pIntWidth = (int) (pWidth - 0.5);
                }
                if (pCenter >= 0) {
                    pIntCenter = (int) (pCenter + 0.5);
                } //
                else {
                    pIntCenter = (int) (pCenter - 0.5);
                }
                if (this.getHuSlope() != 0 && this.getHuIntercept() != 0) {
                    tmpVal = "W: " + pIntWidth + "HU, L: " + pIntCenter + "HU";
                } //
                else {
                    tmpVal = "W: " + pIntWidth + ", L: " + pIntCenter;
                }
                break;
            }
            case 1205: {
                //
                // Patient age, or computed from the birth date
                String pAge = this.dataSet.getPatientAge();
                // A stored age wins. Otherwise the age is computed from the birth date and the
                // first non-empty of the acquisition, content, series and study dates.
                if (pAge.isEmpty() == false) {
                    tmpVal = pAge;
                } //
                else {
                    tmpVal = "";
                    if (this.dataSet != null) {
                        String dateBirth = "";
                        String dateAcqu = "";
                        String deduPadd = "";
                        dateBirth = DateFormatter.formatDate(this.dataSet.getPatientBirthDate());
                        dateAcqu = DateFormatter.formatDate(this.dataSet.getAcquisitionDate());
                        if (dateAcqu.length() > 0) {
                            deduPadd = dateAcqu;
                        }
                        if (deduPadd.isEmpty()) {
                            dateAcqu = DateFormatter.formatDate(this.dataSet.getContentDate());
                            if (dateAcqu.length() > 0) {
                                deduPadd = dateAcqu;
                            }
                        }
                        if (deduPadd.isEmpty()) {
                            dateAcqu = DateFormatter.formatDate(this.dataSet.getSeriesDate());
                            if (dateAcqu.length() > 0) {
                                deduPadd = dateAcqu;
                            }
                        }
                        if (deduPadd.isEmpty()) {
                            dateAcqu = DateFormatter.formatDate(this.dataSet.getStudyDate());
                            if (dateAcqu.length() > 0) {
                                deduPadd = dateAcqu;
                            }
                        }
                        //
                        // Determine the number of days between the two dates.
                        if ((dateBirth.isEmpty() == false) && (deduPadd.isEmpty() == false)) {
                            try {
                                SimpleDateFormat simeFmt = new SimpleDateFormat("yyyy.MM.dd");
                                Date oldDat = simeFmt.parse(dateBirth);
                                Date nwDate = simeFmt.parse(deduPadd);
                                long timeDff = nwDate.getTime() - oldDat.getTime();
                                long dFact = TimeUnit.DAYS.convert(timeDff, TimeUnit.MILLISECONDS);
                                // Under 31 days the age is in days, under 1095 days (3 years) in
                                // months of 30.416 days, otherwise in years of 365 days. Example:
                                // 400 days gives 13M, and 1200 days gives 3Y.
                                if (dFact < 31) {
                                    tmpVal = dFact + "D"; // Days
                                } //
                                else if (dFact < 1095) {
                                    tmpVal = ((int) (dFact / 30.416)) + "M"; // Months
                                } //
                                else {
                                    tmpVal = ((int) (dFact / 365.)) + "Y"; // Years
                                }
                            } catch (Exception ex1) {
                                ex1.printStackTrace();
                                tmpVal = "";
                            }
                        }
                    }
                }
                break;
            }
            case 1300: {
                double kVal = this.dataSet.getKvp(this.getStackIndex());
                if (kVal > 0) {
                    tmpVal = NumberFormatter.format(kVal, 2) + " KV";
                }
                break;
            }
            case 1301: {
                double mAVal = this.dataSet.getXrayTubeCurrent(this.getStackIndex());
                if (mAVal > 0) {
                    tmpVal = NumberFormatter.format(mAVal, 2) + " mA";
                }
                break;
            }
            case 1302: {
                double msVal = this.dataSet.getExposureTime(this.getStackIndex());
                if (msVal > 0) {
                    tmpVal = NumberFormatter.format(msVal, 2) + " ms";
                }
                break;
            }
            case 1303: {
                double mAsVal = this.dataSet.getExposure(this.getStackIndex());
                if (mAsVal > 0) {
                    // Truncated, not rounded: 12.9 gives "12 mAs".
                    tmpVal = ((int) mAsVal) + " mAs";
                }
                break;
            }
            case 1304: {
                double slVal = this.dataSet.getSliceLocation(this.getStackIndex());
                // Double.MAX_VALUE marks a missing slice location; negative locations are shown.
                if (slVal < Double.MAX_VALUE) {
                    tmpVal = NumberFormatter.format(slVal, 2);
                }
                break;
            }
            case 1305: {
                double stVal = this.dataSet.getSliceThickness(this.getStackIndex());
                if (stVal > 0) {
                    tmpVal = NumberFormatter.format(stVal, 2) + " mm";
                }
                break;
            }
            case 1306: {
                double xG = this.getOriginX();
                double yG = this.getOriginY();
                double zG = this.getOriginZ();
                // Double.MAX_VALUE marks a missing coordinate, and all three must be present.
                if ((xG != Double.MAX_VALUE) && (yG != Double.MAX_VALUE) && (zG != Double.MAX_VALUE)) {
                    String xVal = NumberFormatter.format(xG, 2);
                    String yVal = NumberFormatter.format(yG, 2);
                    String zVal = NumberFormatter.format(zG, 2);
                    tmpVal = "(" + xVal + "," + yVal + "," + zVal + ")";
                }
                break;
            }
            case 1307: {
                //
                // Contrast/Bolus Agent
                DataElement sagRec = this.dataSet.getElement("0018,0010");
                if (sagRec != null) {
                    String pBodyPart = sagRec.getStringValue();
                    if (pBodyPart.length() > 0) {
                        tmpVal = pBodyPart;
                    }
                }
                break;
            }
            case 1400: {
                double kVal = this.dataSet.getEchoTime(this.getStackIndex());
                if (kVal > 0) {
                    tmpVal = NumberFormatter.format(kVal, 2) + " ms";
                }
                break;
            }
            case 1401: {
                double valo = this.dataSet.getRepetitionTime(this.getStackIndex());
                if (valo > 0) {
                    tmpVal = NumberFormatter.format(valo, 2) + " ms";
                }
                break;
            }
            case 1402: {
                double tiVal = this.dataSet.getInversionTime(this.getStackIndex());
                if (tiVal > 0) {
                    tmpVal = "" + tiVal;
                }
                break;
            }
            case 1403: {
                int[] arrValues = this.dataSet.getAcquisitionMatrix();
                // Needs exactly four values. For each axis the first non-zero value of its pair is
                // taken. Example: [256, 0, 0, 192] gives "256x192".
                if ((arrValues != null) && (arrValues.length == 4)) {
                    String sequence = "";
                    if (arrValues[0] > 0) {
                        sequence += arrValues[0];
                    } //
                    else {
                        sequence += arrValues[2];
                    }
                    sequence += "x";
                    if (arrValues[1] > 0) {
                        sequence += arrValues[1];
                    } //
                    else {
                        sequence += arrValues[3];
                    }
                    tmpVal = sequence;
                }
                break;
            }
            case 1500: {
                double thkVal = this.dataSet.getBodyPartThickness();
                if (thkVal > 0) {
                    tmpVal = NumberFormatter.format(thkVal, 2) + " mm";
                }
                break;
            }
            case 1501: {
                double kgVal = this.dataSet.getCompressionThickness();
                if (kgVal > 0) {
                    // Example: 98 gives 10.00 Kg.
                    kgVal = kgVal / 9.8; // Kg
                    tmpVal = NumberFormatter.format(kgVal, 2) + " Kg";
                }
                break;
            }
            case 1502: {
                double rDose = this.dataSet.getRadiationDose();
                if (rDose > 0) {
                    // Example: 0.05 gives 5.0 mGy.
                    rDose = rDose * 100.;
                    tmpVal = NumberFormatter.format(rDose, 1) + " mGy";
                }
                break;
            }
            case 1503: {
                if (this.isCadMarked()) {
                    tmpVal = ServiceLocator.getResources().getString("cadMarkers.imgRefByCAD");
                }
                break;
            }
            case 1600: {
                String pStage1 = this.dataSet.getStageName();
                String pStage2 = this.dataSet.getViewName();
                // Shown when at least one name is non-empty; both names are joined with ", " as
                // they are.
                if (((pStage1 != null) && pStage1.length() > 0) || ((pStage2 != null) && pStage2.length() > 0)) {
                    tmpVal = pStage1 + ", " + pStage2;
                }
                break;
            }
            default: {
                //
                // Unknown text line: no text
            }
        } // end switch-block
        return (tmpVal);
    } // end resolveText()

    @Override
    protected void finalize() {
        // Runs on the finalizer thread when the image is collected, and only logs the instance
        // number to stderr.
        System.err.println("Finalizing DICOM image [" + this.instanceNumber + "]...");
    } // end finalize()
} // end DicomImage
