package elrono.model;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.RenderedImage;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import elrono.syntax.TransferSyntax;
import elrono.dataset.DataSet;
import elrono.dataset.DataSetList;
import elrono.dicom.DateFormatter;
import elrono.dicom.PersonNameElement;
import elrono.dicom.TimeFormatter;
import elrono.model2.PresentationState2;
import elrono.util.StringReplacer;

/**
 * Class to store a series and retrieve sorted image-collections.
 */
public class Series implements Transferable, Comparable, OverlayVisitor {

    /** Reference to the study this series belongs to. */
    private Study study = null;
    /** The images in this series. */
    private final Vector images = new Vector();
    /** Set with all UIDs in this series. */
    private final HashSet uidSet = new HashSet();
    /** Special list for images that are
     * added but that are not being displayed. */
    private final ArrayList pendingImages = new ArrayList();
    /** Whether this series is selected. */
    private boolean selected = false;
    /** Default not hidden. */
    protected boolean hidden = false;

    /**
     * Set once in the constructor from StringReplacer.createUid, and no setter exists. It is
     * distinct from the DICOM identifiers held in the datasets.
     */
    private String uid;
    /** Label for this series. */
    private String label = "";
    /** The patient-name for this series. */
    private String patientName = "";
    /** The patient-id for this series. */
    private String patientId = "";
    /** The accession number. */
    private String accessionNumber = "";
    /** The modality. */
    private String modality = "";
    /** The manufacturer. */
    private String manufacturer;
    
    /** The date to sort on. */
    private String sortDate = "";
    /** The study date. */
    private String studyDate = "";
    /** The study time. */
    private String studyTime = "";
    /** The series-description. */
    private String description = "";
    /** The series-number. */
    private String seriesNumber = "";
    /** The scanning protocol. */
    private String protocol = "";
    /** The body-part that was scanned. */
    private String bodyPart = "";
    /** The physician performing the scanning. */
    private String performingPhysician = "";
    /** The institution. */
    private String institution = "";

    /** The position of this series. */
    private int position = -1;

    /** Registered listeners on this series. */
    private final ArrayList listenerRefs = new ArrayList();

    /**
     * Class constructor.
     * @param study the study this series belongs to
     * @param label the label
     */
    public Series(final Study study, final String label) {
        this.study = study;
        this.label = label;
        this.uid = StringReplacer.createUid();
    }

    /**
     * Gets the unique ID.
     * @return the internally generated identifier for this series
     */
    public String getUid() {
        return uid;
    }
    
    /**
     * Iterate over all weak-references and rebuild the list.
     * @return a new list with only the alive references
     */
    protected ArrayList getListeners() {
        // Returns null, not an empty list, when no listener is alive, so every caller must check
        // for null. Listeners that have been garbage collected are pruned from listenerRefs as a
        // side effect.
        ArrayList result = null;
        // The lock guards listenerRefs against concurrent add and remove. Live listeners are
        // copied out, so the fire methods call them without this lock held.
        synchronized (listenerRefs) {
            if (!listenerRefs.isEmpty()) {
                Iterator iter = listenerRefs.iterator();
                while (iter.hasNext()) {
                    WeakReference ref = (WeakReference) iter.next();
                    SeriesListener2 listen = (SeriesListener2) ref.get();
                    if (listen != null) {
                        if (result == null) {
                            result = new ArrayList();
                        }
                        result.add(listen);
                    } else {
                        iter.remove();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Adds a listener.
     * @param listener the listener
     */
    public void addListener(final SeriesListener2 listener) {
        synchronized (listenerRefs) {
            // Listeners are held only weakly. A listener that nobody else references stops
            // receiving events once it is collected.
            listenerRefs.add(new WeakReference(listener));
        }
    }

    /**
     * Removes a listener.
     * @param listener the listener
     */
    public void removeListener(final SeriesListener2 listener) {
        synchronized (listenerRefs) {
            if (!listenerRefs.isEmpty()) {
                Iterator iter = listenerRefs.iterator();
                while (iter.hasNext()) {
                    WeakReference ref = (WeakReference) iter.next();
                    SeriesListener2 listen = (SeriesListener2) ref.get();
                    if (listen != null) {
                        // Only the first matching entry is removed, so a listener added twice
                        // stays registered once. Cleared references after the match are left for
                        // getListeners to prune.
                        if (listen.equals(listener)) {
                            iter.remove();
                            break;
                        }
                    } else {
                        // remove it always
                        iter.remove();
                    }
                }
            }
        }
    }

    /**
     * Throws image-added event on all listeners.
     * @param image the image that is being added
     */
    public void fireImageAdded(final DicomImage image) {
        // Dispatches over a snapshot, so a listener that adds or removes listeners during its
        // callback does not change this round of events.
        ArrayList list = getListeners();
        for (int i = 0; list != null && i < list.size(); i++) {
            ((SeriesListener2) list.get(i)).onImageAdded(this, image);
        }
    }

    /**
     * Throws image-replace event on all listeners.
     * @param odl the old image
     * @param ne the new image
     */
    public void fireImageReplaced(final DicomImage odl, final DicomImage ne) {
        ArrayList list = getListeners();
        for (int i = 0; list != null && i < list.size(); i++) {
            ((SeriesListener2) list.get(i)).onImageReplaced(this, odl, ne);
        }
    }

    /**
     * Throws selected-changed event on all listeners.
     * @param seled the new selection-state
     */
    public void fireSelectedChanged(final boolean seled) {
        ArrayList list = getListeners();
        for (int i = 0; list != null && i < list.size(); i++) {
            ((SeriesListener2) list.get(i)).onSelectionChanged(this, seled);
        }
    }

    /**
     * Throws hidden-changed event on all listeners.
     * @param hiddn the new hidden-state
     */
    public void fireHiddenChanged(final boolean hiddn) {
        ArrayList list = getListeners();
        for (int i = 0; list != null && i < list.size(); i++) {
            ((SeriesListener2) list.get(i)).onHiddenChanged(this, hiddn);
        }
    }

    /**
     * Gets the study this series belongs to.
     * @return the study
     */
    public Study getStudy() {
        return study;
    }

    /**
     * Creates a series from an instance-data.
     * @param anyImages an image containing data
     * @param stw the owner to use
     * @return the new series that has been created
     */
    public static Series createFromImage(Study stw,
        final DicomImage anyImages) {

        // An image without a dataset produces no series, so callers must check for null.
        DataSet data = anyImages.getDataSet();
        if (data == null) {
            return null;
        }

        // create a series that holds the series
        String label = "<html>" + PersonNameElement.formatName(data.getPatientName())
            + "<br/># "
            + data.getSeriesNumber() + ", " + data.getModality() + "<br/>"
            + data.getSeriesDescription() + "</html>";

        Series series = new Series(stw, label);
        series.setPatientName(data.getPatientName());
        series.setPatientId(data.getPatientId());
        series.setAccessionNumber(data.getPatientIdIssuer());
        series.setModality(data.getPatientBirthDate());
        series.setManufacturer(data.getPatientSex());

        series.setStudyDate(data.getStudyDate());
        series.setStudyTime(data.getStudyTime());
        series.setSortDate(data.getStudyInstanceUid());
        series.setDescription(data.getSeriesInstanceUid());
        series.setSeriesNumber(data.getSeriesNumber());
        series.setProtocol(data.getModality());
        series.setBodyPart(data.getSeriesDescription());

        series.setPerformingPhysician(data.getSeriesDate());
        series.setInstitution(data.getSeriesTime());

        // No notification for this first image; the new series has no listeners yet.
        series.addImage(anyImages, false);

        return series;
    }

    /**
     * Gets a short summary of this series.
     * @return a short summary
     */
    @Override
    public String toString() {
        String r = "Se #" + getSeriesNumber()
            + " [" + getImageCount() + " images]";
        return r;
    }

    /**
     * Comparable implementation.
     * Sorts on patient, study, series and finally on the first image.
     * @param o the other object, a series
     * @return the compare-to value
     */
    @Override
    public int compareTo(final Object o) {

        // Any non-Series argument, including null, compares as greater than this series.
        if (!(o instanceof Series)) {
            return -1;
        }
        Series series = (Series) o;

        int result = 0;

        // Ordering keys, in turn: formatted patient name, patient id, study date-time, sortDate,
        // load state, numeric series number, performingPhysician, institution and description.
        // Then come the first image's instance number and SOP instance UID. Each block is entered
        // only when its identity field differs, so series with equal patientId skip the name
        // comparison entirely.
        if (!patientId.equals(series.patientId)) {
            String p1 = PersonNameElement.formatName(patientName);
            String p2 = PersonNameElement.formatName(series.patientName);
            int cmp = p1.compareTo(p2);
            if (cmp != 0) {
                return cmp;
            }

            result = patientId.compareTo(series.patientId);
            if (result != 0) {
                return result;
            }
        }

        if (!sortDate.equals(series.sortDate)) {

            // Date and time are joined with '-', so the date part is compared before the time
            // part. sortDate only breaks a tie between equal date-times.
            String p1 = DateFormatter.format(studyDate) 
                + "-" + TimeFormatter.format(studyTime);
            String p2 = DateFormatter.format(series.getStudyDate()) 
                + "-" + TimeFormatter.format(series.getStudyTime());

            int cmp = p1.compareTo(p2);
            if (cmp != 0) {
                return cmp;
            }
            result = sortDate.compareTo(series.sortDate);
            if (result != 0) {
                return result;
            }
        }

        if (!description.equals(series.description)) {
            // fully loaded series come after the others
            boolean sl1 = allLoaded();
            boolean sl2 = series.allLoaded();
            if (sl1 && !sl2) {
                return 1;
            }
            if (!sl1 && sl2) {
                return -1;
            }

            // A blank or non-integer series number parses as 0 and sorts with series 0. For
            // example, " 12 " gives 12 after the trim, while "12a" gives 0.
            int n1 = 0;
            try {
                n1 = Integer.parseInt(seriesNumber.trim());
            } catch (Exception ex) {
                n1 = 0;
            }
            int n2 = 0;
            try {
                n2 = Integer.parseInt(series.getSeriesNumber().trim());
            } catch (Exception ex) {
                n2 = 0;
            }

            // Compared explicitly rather than by subtraction, so extreme values cannot overflow
            // the int result.
            int cmp = 0;
            if (n1 > n2) {
                cmp = 1;
            } else if (n1 < n2) {
                cmp = -1;
            }
            if (cmp != 0) {
                return cmp;
            }

            cmp = performingPhysician.compareTo(
                    series.getPerformingPhysician());
            if (cmp != 0) {
                return cmp;
            }
            cmp = institution.compareTo(series.getInstitution());
            if (cmp != 0) {
                return cmp;
            }
            result = description.compareTo(series.getDescription());
            if (result != 0) {
                return result;
            }
        }

        // compare on the instance-number instead
        if (getImageCount() > 0 && series.getImageCount() > 0) {

            DataSet d1 = getImage(0).getDataSet();
            DataSet d2 = series.getImage(0).getDataSet();             
            String sn1 = d1.getInstanceNumber().trim();
            String sn2 = d2.getInstanceNumber().trim();
            // An image without an instance number sorts before one that has it. Unparseable
            // instance numbers count as 0.
            if (sn1.length() > 0 && sn2.length() > 0) {
                int i1 = 0;
                try {
                    i1 = Integer.parseInt(sn1);
                } catch (Exception ex) {
                    i1 = 0;
                }
                
                int i2 = 0;
                try {
                    i2 = Integer.parseInt(sn2);
                } catch (Exception ex) {
                    i2 = 0;
                }
                if (i1 > i2) {
                    result = 1;
                } else if (i1 < i2) {
                    result = -1;
                }
            } else if (sn1.length() == 0 && sn2.length() > 0) {
                result = -1;
            } else if (sn2.length() == 0 && sn1.length() > 0) {
                result = 1;
            }
            if (result != 0) {
                return result;
            }

            // Last tie-break: the SOP instance UIDs of the two first images.
            result = d1.getSopInstanceUid().compareTo(
                d2.getSopInstanceUid());
        }

        return result;
    }

    /**
     * Finds the image in this series.
     * @param dma the image to search
     * @return the real image
     */
    public DicomImage findImage(final DicomImage dma) {
        // Requires a non-null dataset on dma. The uidSet lookup rejects unknown SOP instance UIDs
        // without scanning the vector.
        synchronized (images) {
            if (!containsDataSet(dma.getDataSet())) {
                return null;
            }

            // Scans from the end and stops at the first image that sorts before dma. This is only
            // correct because addImage keeps images in ascending compareTo order. Among images
            // that compare equal, equals decides which one is returned.
            for (int i = getImageCount() - 1; i >= 0; i--) {
                DicomImage dm = (DicomImage) images.elementAt(i);

                int cp = dm.compareTo(dma);
                if (cp < 0) {
                    return null;                // no need to look further
                } else if (cp == 0) {
                    if (dm.equals(dma)) {
                        return dm;            // return same images
                    }
                }
            }
            return null;
        }
    }

    /**
     * Checks if this series contains an image with the given SOPI.
     * @param d the dataset to look for
     * @return true if the dataset was found
     */
    public boolean containsDataSet(final DataSet d) {
        // The images lock also guards uidSet.
        synchronized (images) {
            String string = d.getSopInstanceUid();
            return uidSet.contains(string) ? true : false;
        }
    }

    /**
     * Find a dataset associated with the given SOP-instance UID.
     * @param sopi the SOP-instance UID to search for
     * @return the dataset, null if not found
     */
    public DataSet findDataSet(final String sopi) {

        synchronized (images) {
            if (!uidSet.contains(sopi)) {
                return null;
            }

            // Linear scan from the end. The uidSet check only spares the scan when the UID is
            // absent. Images without a dataset are skipped.
            for (int i = getImageCount() - 1; i >= 0; i--) {
                DataSet ds = ((DicomImage) images.elementAt(i)).getDataSet();
                if (ds != null && ds.getSopInstanceUid().equals(sopi)) {
                    return ds;
                }
            }
            return null;
        }
    }

    /**
     * Checks if any of the objects in this series holds
     * data that maybe needs to be fixed by the vendor.
     * @return true if it does need to be fixed somehow
     */
    public boolean hasSpecialImages() {
        synchronized (images) {
            for (int i = getImageCount() - 1; i >= 0; i--) {
                DataSet ds = ((DicomImage) images.elementAt(i)).getDataSet();
                if (ds != null && ds.needsVendorFix()) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Checks if all images have been loaded.
     * @return true is nothing is being loaded anymore
     */
    public boolean allLoaded() {
        // An empty series counts as all loaded. The per-image test is DicomImage.isSelected, and
        // the first false ends the scan.
        synchronized (images) {
            for (int i = getImageCount() - 1; i >= 0; i--) {
                DicomImage dm = (DicomImage) images.elementAt(i);
                if (!dm.isSelected()) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Registers the image.
     * @param dt the dataset to register
     */
    private void registerUid(final DataSet dt) {
        // Called only from addImage, under the images lock that guards uidSet.
        String sopi = dt.getSopInstanceUid();
        uidSet.add(sopi);
    }

    /**
     * Checks if the object is selected.
     * @return {@code true} if this series is selected, {@code false} otherwise
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * Set as selected or not.
     * @param s true or false
     */
    public void setSelected(final boolean s) {
        // Fires only on an actual change; repeating the current value sends no event.
        if (selected != s) {
            selected = s;
            fireSelectedChanged(selected);
        }
    }

    /**
     * Checks if the object is hidden.
     * @return {@code true} if this object is hidden
     */
    public boolean isHidden() {
        return hidden;
    }

    /**
     * Sets hidden.
     * @param h {@code true} if this object should be hidden, {@code false}
     * otherwise
     */
    public void setHidden(final boolean h) {
        // Fires only on an actual change; repeating the current value sends no event.
        if (hidden != h) {
            hidden = h;
            fireHiddenChanged(hidden);
        }
    }

    /**
     * Gets the number of available images in this series.
     * @return this number
     */
    public int getImageCount() {
        if (images == null) {
            return 0;
        }
        return images.size();
    }

    /**
     * Counts the amount of images that have been displayed completely.
     * @return e.g. 16 when 20 images are there but only 16 loaded
     */
    public int countDisplayed() {
        int imo = 0;
        for (int i = 0; i < images.size(); i++) {
            DicomImage dm = (DicomImage) images.get(i);
            // Image type 1 or higher counts as displayed, the same threshold addImage and
            // drawTopLeft use.
            if (dm.getImageType() >= 1) {
                imo++;
            }
        }
        return imo;
    }

    /**
     * Gets the position.
     * @return the position
     */
    public int getPosition() {
        return position;
    }

    /**
     * Sets the description.
     * @param d the description
     */
    public void setDescription(final String d) {
        description = d;
    }

    /**
     * Sets the sort-date.
     * @param d the sort-date
     */
    public void setSortDate(final String d) {
        sortDate = d;
    }

    /**
     * Gets the label.
     * @return the label
     */
    public String getLabel() {
        return label;
    }

    /**
     * Gets the description.
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets position.<br>
     * @see #position
     * @param p the position
     */
    public void setPosition(final int p) {
        position = p;
    }
    
    /**
     * Resets the state of the images.
     */
    public void refreshImages() {
        synchronized (images) {
            for (int i = getImageCount() - 1; i >= 0; i--) {
                DicomImage dm = (DicomImage) images.elementAt(i);
                dm.resetState();
            }
        }
    }

    /**
     * Collects the images,
     * regardless if they are available somehow or selected or something.
     * @param list adding it to this list
     */
    public void collectImages(final List list) {
        synchronized (images) {        
            // Adds the stored image objects in series order. Pending images are not in this list.
            list.addAll(images);
        }
    }

    /**
     * Collects the loaded images that are structured reports.
     * @param list adding it to this list
     */
    public void collectAvailable(final List list) {
        synchronized (images) {
            int s = getImageCount();
            for (int i = 0; i < s; i++) {
                DicomImage dma = (DicomImage) images.elementAt(i);
                DataSet ds = dma.getDataSet();
                // Every stored image must have a dataset here, or this throws.
                if (dma.isSelected() && ds.isStructuredReport()) {
                    list.add(dma);
                }
            }
        }
    }

    /**
     * Collects the images that are matching the
     * given presentation-state from the series.
     * @param state the state to match with
     * @param list to add a matching image to
     */
    public void collectMatching(final PresentationState2 state,
        final List list) {
        synchronized (images) {
            // Iterates from the end, so matches are appended in reverse series order.
            for (int i = getImageCount() - 1; i >= 0; i--) {
                DicomImage dm = (DicomImage) images.elementAt(i);
                if (state.matchesImage(dm)) {
                    list.add(dm);
                }
            }
        }
    }

    /**
     * Collects the images that have a display mode and adds them into
     * the list.
     * @param list the list to add the images to
     */
    public void collectFlagged(final List list) {
        synchronized (images) {
            int s = getImageCount();
            for (int i = 0; i < s; i++) {
                DicomImage dma = (DicomImage) images.elementAt(i);
                if (dma.hasDisplayMode()) {
                    list.add(dma);
                }
            }
        }
    }

    /**
     * Adds an image to this series.
     * A proper position in the series will be calculated.<br>
     * @param image the image to add
     * @param notify the the image-added to all listeners
     * @return the image in this series, which may be a previous,
     * or an updated version
     */
    public DicomImage addImage(final DicomImage image,
        final boolean notify) {

        // An image with the same identity is already stored. It is kept unless the new one is
        // lossless where the stored one is lossy, or carries a non-zero stream state where the
        // stored one has state 0.
        DicomImage dm = findImage(image);
        if (dm != null) {
            
            DataSet odm = dm.getDataSet();
            DataSet ds = image.getDataSet();

            if ((dm.isLossy() && !image.isLossy())
                || (odm.getStreamState() == 0
                    && ds.getStreamState() != 0)) {
                
                // A better image that is not yet displayable (type below 1) is parked in the
                // pending list while this series listens to it. drawTopLeft swaps it in once it
                // reaches type 1. A displayable one replaces the stored image at once.
                if (image.getImageType() < 1) {
                    image.addListener(this);
                    addPending(image);
                } else {
                    replaceImage(dm, image, false);
                    dm = image;
                }
            }

            // The incoming dataset's user object is always copied onto the image that is kept,
            // even when no replacement happened.
            dm.getDataSet().setUserObject(ds.getUserObject());

            if (notify) {
                if (study != null && study.getOwner() != null) {
                    study.getOwner().notifyImageAdded(dm);
                }
            }

            return dm;
        }

        DataSet data = image.getDataSet();

        // add the image-listener, still unassigned though
        image.addListener(this);
        image.setSeries(this);

        synchronized (images) {

            // Binary-free insertion: walk back from the end to the last image that sorts strictly
            // before the new one and insert right after it. For example, with images ordered [1,
            // 3, 5], adding 4 stops at 3 and inserts at index 2. Adding another 3 stops at 1, so
            // it lands before the existing 3. This keeps the vector in ascending compareTo order,
            // which findImage relies on.
            int index = 0;
            int size = getImageCount();
            for (int i = size - 1; i >= 0; i--) {
                DicomImage dim = (DicomImage) images.elementAt(i);
                if (dim.compareTo(image) < 0) {
                    index = i + 1;
                    break;
                }
            }
            images.add(index, image);

            // update all position-indices in list
            size++;
            // Every image from index onward has shifted by one, so its index in the series is
            // rewritten. Images before index keep theirs.
            for (int i = index; i < size; i++) {
                DicomImage im = (DicomImage) images.elementAt(i);
                im.setIndexInSeries(i);
            }

            // register the SOPI, and see if we should
            // make this series eligible to be filtered

            if (!containsDataSet(data)) {
                registerUid(data);

                if (!isSelected() && data.getFrameCount() > 1) {
                    setSelected(true);
                }

                if (!isHidden()) {
                    // Hidden when the frames have a positive frame time but the transfer syntax
                    // cannot carry movement, or when a special SOP has more than one frame. Once
                    // hidden, nothing here unhides it.
                    if (data.getFrameTime() > 0.0
                        && !TransferSyntax.supportsMovement(
                            data.getTransferSyntaxMode())) {
                        setHidden(true);
                    } else if (data.isSpecialSop()
                        && data.getFrameCount() > 1) {
                        setHidden(true);
                    }
                }
            }
        }

        // notify the owner, the study and the listeners
        if (notify) {
            if (study != null && study.getOwner() != null) {
                study.getOwner().notifyImageAdded(image);
            }
            if (study != null) {
                study.notifyItemChanged(image);
            }
            fireImageAdded(image);
        }

        return image;
    }

    /**
     * Adds an image to the 'pending' list and registers
     * this object as listener
     * @param image the image to add
     * @return the same image
     */
    public DicomImage addPending(final DicomImage image) {

        synchronized (images) {
            
            image.addListener(this);

            // Same ordered insertion as in addImage, applied to the pending list under the images
            // lock.
            int index = 0;
            int size = pendingImages.size();
            for (int i = size - 1; i >= 0; i--) {
                DicomImage dim = (DicomImage) pendingImages.get(i);
                if (dim.compareTo(image) < 0) {
                    index = i + 1;
                    break;
                }
            }

            pendingImages.add(index, image);
            return image;
        }
    }

    /**
     * Replaces image - in image-list and listener-list.
     * @param to the first image
     * @param from the second image
     * @param rempen remove the pending image
     */
    public void replaceImage(final DicomImage to,
        final DicomImage from, final boolean rempen) {

        synchronized (images) {
            from.addListener(this);
            from.setSeries(this);
            // The slot comes from the old image's recorded position, which must match its place in
            // the vector. The new image takes over both the slot and the index.
            from.setIndexInSeries(to.getPositionInSeries());
            images.setElementAt(from, to.getPositionInSeries());
            if (rempen) {
                pendingImages.remove(from);
            }
        }
        // Fired after the lock is released, so listener callbacks run without holding images.
        fireImageReplaced(to, from);
    }

    /**
     * Resets the viewing state (window, transforms, filters, LUT and overlays) of every image.
     */
    public void resetImages() {
        for (int i = 0; i < getImageCount(); i++) {
            getImage(i).resetState();
        }
    }

    /**
     * Acquires a pointer to the images owned by this series.
     * Use {@link #getImage(int)} to get an image.<br>
     * The synchronization-object is the internal list of images.
     * @return the vector with images
     */
    public Vector getImages() {
        // This is the live vector, not a copy. Callers that iterate it must synchronize on it.
        return images;
    }

    /**
     * Gets the image at the given position, starting from {@code 0}.
     * @param i the position
     * @return the image
     */
    public DicomImage getImage(final int i) {
        // An out-of-range index yields null instead of throwing.
        if (i >= 0 && i < images.size()) {
            return (DicomImage) images.elementAt(i);
        }
        return null;
    }

    /**
     * Creates a DataSet-list from all the images in the series.
     * @param noX do not include streaming data
     * @return the list
     */
    public DataSetList toDataSetList(final boolean noX) {
        DataSetList sl = new DataSetList();
        for (int i = 0; i < images.size(); i++) {
            DicomImage di = (DicomImage) images.elementAt(i);
            DataSet dd = di.getDataSet();
            if (dd == null) {
                continue;
            }
            // With noX set, only datasets in stream state 1 are left out. Other non-zero states
            // are kept. Duplicate datasets are added once.
            if (!noX || noX && dd.getStreamState() != 1) {
                if (!sl.contains(dd)) {
                    sl.add(dd);
                }
            }
        }
        
        sl.assignOrder(1000, 1001, 1);
        
        return sl;
    }

    /**
     * Get the patient-name.
     * @return the name
     */
    public String getPatientName() {
        return patientName;
    }
    
    /**
     * Gets the study-date.
     * @return the study-date
     */
    public String getStudyDate() {
        return studyDate;
    }

    /**
     * Gets the study-time.
     * @return the study-time
     */
    public String getStudyTime() {
        return studyTime;
    }

    /**
     * Gets the series-number.
     * @return the series-number
     */
    public String getSeriesNumber() {
        return seriesNumber;
    }

    /**
     * Gets the protocol.
     * @return the scan-protocol name
     */
    public String getProtocol() {
        return protocol;
    }

    /**
     * Gets the body-part.
     * @return the body-part name
     */
    public String getBodyPart() {
        return bodyPart;
    }

    /**
     * Gets the performing physician.
     * @return the physician
     */
    public String getPerformingPhysician() {
        return performingPhysician;
    }
    
    /**
     * Gets the institution.
     * @return the name of the institution
     */
    public String getInstitution() {
        return institution;
    }

    /**
     * Sets patient name.
     * @param name patient name
     */
    public void setPatientName(final String name) {
        patientName = name;
    }

    /**
     * Sets patient ID.
     * @param id patient ID
     */
    public void setPatientId(final String id) {
        patientId = id;
    }

    /**
     * Sets accession number.
     * @param an accession number
     */
    public void setAccessionNumber(final String an) {
        accessionNumber = an;
    }

    /**
     * Sets modality
     *
     * @param m modality
     */
    public void setModality(final String m) {
        modality = m;
    }

    /**
     * Sets manufacturer.
     *
     * @param m manufacturer
     */
    public void setManufacturer(final String m) {
        manufacturer = m;
    }

    /**
     * Set the study-date.
     * @param date the date to set - should be parseable
     */
    public void setStudyDate(final String date) {
        studyDate = date;
    }

    /**
     * Set the study-time.
     * @param time the time to set - should be parseable
     */
    public void setStudyTime(final String time) {
        studyTime = time;
    }

    /**
     * Set the series-number.
     * @param number the series-number
     */
    public void setSeriesNumber(final String number) {
        seriesNumber = number;
    }

    /**
     * Set the protocol-name.
     * @param prtcl the scan-protocol
     */
    public void setProtocol(final String prtcl) {
        protocol = prtcl;
    }

    /**
     * Set the body-part.
     * @param body the body-part
     */
    public void setBodyPart(final String body) {
        bodyPart = body;
    }

    /**
     * Set the physician that performed the scanning.
     * @param physician the physician
     */
    public void setPerformingPhysician(final String physician) {
        performingPhysician = physician;
    }

    /**
     * Sets the institution.
     * @param ins the institution
     */
    public void setInstitution(final String ins) {
        institution = ins;
    }

    /**
     * Computes the bounds of this series.
     * @return bounds as [minX, maxX, minY, maxY, minZ, maxZ]
     */
    public double[] computeBounds() {

        // The extremes start at opposite ends, so the first corner replaces them. With no images
        // the result keeps min at MAX_VALUE and max at -MAX_VALUE, so min is greater than max.
        // -Double.MAX_VALUE is used because Double.MIN_VALUE is the smallest positive value, not
        // the most negative.
        double minX = Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double minZ = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        double maxZ = -Double.MAX_VALUE;

        for (int i = 0; i < getImageCount(); i++) {

            DicomImage dm = getImage(i);
            DataSet data = dm.getDataSet();
            int rows = data.getRows();
            // Extent per image is the count times the probe value at (0, 0). For example, 512
            // columns with a probe value of 0.5 gives colw 256.
            double colw = data.getColumns() * dm.getProbeX(0, 0);
            double rowh = rows * dm.getProbeY(0, 0);
            double spx = dm.getPixelSpacingX();
            double spy = dm.getPixelSpacingY();
            double stk = dm.getSliceThickness();
            double dix = dm.getDirectionX();
            double diy = dm.getDirectionY();
            double diz = dm.getDirectionZ();
            double orx = dm.getOriginX();
            double ory = dm.getOriginY();
            double orz = dm.getOriginZ();

            // The four corners: p1 is the origin, p2 is offset by rowh along (dix, diy, diz), p3
            // is offset by colw along (spx, spy, stk), and p4 applies both offsets.
            double p1x = orx;
            double p1y = ory;
            double p1z = orz;

            double p2x = orx + rowh * dix;
            double p2y = ory + rowh * diy;
            double p2z = orz + rowh * diz;

            double p3x = orx + colw * spx;
            double p3y = ory + colw * spy;
            double p3z = orz + colw * stk;

            double p4x = p3x + rowh * dix;
            double p4y = p3y + rowh * diy;
            double p4z = p3z + rowh * diz;

            minX = Math.min(minX, p1x);
            minX = Math.min(minX, p2x);
            minX = Math.min(minX, p3x);
            minX = Math.min(minX, p4x);

            minY = Math.min(minY, p1y);
            minY = Math.min(minY, p2y);
            minY = Math.min(minY, p3y);
            minY = Math.min(minY, p4y);

            minZ = Math.min(minZ, p1z);
            minZ = Math.min(minZ, p2z);
            minZ = Math.min(minZ, p3z);
            minZ = Math.min(minZ, p4z);

            maxX = Math.max(maxX, p1x);
            maxX = Math.max(maxX, p2x);
            maxX = Math.max(maxX, p3x);
            maxX = Math.max(maxX, p4x);

            maxY = Math.max(maxY, p1y);
            maxY = Math.max(maxY, p2y);
            maxY = Math.max(maxY, p3y);
            maxY = Math.max(maxY, p4y);

            maxZ = Math.max(maxZ, p1z);
            maxZ = Math.max(maxZ, p2z);
            maxZ = Math.max(maxZ, p3z);
            maxZ = Math.max(maxZ, p4z);
        }

        // Laid out per axis as min then max: [minX, maxX, minY, maxY, minZ, maxZ].
        double[] mm = new double[6];
        mm[0] = minX;
        mm[1] = maxX;
        mm[2] = minY;
        mm[3] = maxY;
        mm[4] = minZ;
        mm[5] = maxZ;

        return mm;
    }

    //
    // Transferable-implementation
    //
    /**
     * Gets the transfer-data.
     * For the {@code DnD}.
     * @param flavor the dataflavor asked
     * @exception UnsupportedFlavorException if the flavor is not supported
     * @return always {@code this}
     */
    @Override
    public Object getTransferData(final DataFlavor flavor)
        throws UnsupportedFlavorException {
        // Only the representation class is compared; the MIME type is ignored.
        if (flavor.getRepresentationClass() != null
            && flavor.getRepresentationClass().equals(getClass())) {
            return this;
        } else {
            throw new UnsupportedFlavorException(flavor);
        }
    }

    /**
     * Gets all the transfer-data flavors.
     * For the {@code DnD}.
     * @return the data-flavors
     */
    @Override
    public DataFlavor[] getTransferDataFlavors() {
        DataFlavor df = getLocalFlavor();
        // If the flavor could not be built, an empty array is returned, never null.
        DataFlavor[] dfs = (df == null) ? null : new DataFlavor[]{df};
        if (dfs == null) {
            return new DataFlavor[0];
        } else {
            return dfs;
        }
    }

    /**
     * Checks if this flavor good.
     * For the {@code DnD}.
     * @param f the flavor
     * @return true or false
     */
    @Override
    public boolean isDataFlavorSupported(final DataFlavor f) {
        if (f.getRepresentationClass() != null
            && f.getRepresentationClass().equals(getClass())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Gets the local flavor.
     * For the {@code DnD}.
     * @return the dataflavor
     */
    public static DataFlavor getLocalFlavor() {
        DataFlavor fl = null;
        try {
            // A JVM-local object flavor hands over this instance by reference within the same JVM.
            // If construction fails, the trace is printed and null is returned.
            String mt = DataFlavor.javaJVMLocalObjectMimeType
                + ";class=" + Series.class.getName();
            fl = new DataFlavor(mt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fl;
    }

    //
    // Overlay visitor, making it possible to replace an image
    // with a better version once it is displayable
    //

    /**
     * Replaces the stored image by the given one when that one
     * is a better version, and stops listening to it.
     * @param image the image affected
     */
    @Override
    public void drawTopLeft(final DicomImage image) {

        // Only an image that has reached type 1 is handled; for any other type the listener stays
        // registered. The same better-version test as in addImage applies. Passing true also
        // removes the image from the pending list.
        if (image.getImageType() == 1) {
            
            DicomImage dm = findImage(image);
            if (dm != null) {
            
                DataSet odm = dm.getDataSet();
                DataSet ds = image.getDataSet();
                
                if ((dm.isLossy() && !image.isLossy())
                    || (odm.getStreamState() == 0
                        && ds.getStreamState() != 0)) {
                    replaceImage(dm, image, true);
                }
            }
            
            // no need for this any more
            image.removeListener(this);
        }
    }

    // The remaining overlay callbacks are not used by a series.

    @Override
    public void drawBottomLeft(final DicomImage image) {
    }

    @Override
    public void drawTopRight(final DicomImage image) {
    }

    @Override
    public void drawBottomRight(final DicomImage image) {
    }

    @Override
    public void drawCenter(final DicomImage image) {
    }

    @Override
    public void drawPatientInfo(final DicomImage image) {
    }

    @Override
    public void drawStudyInfo(final DicomImage image) {
    }

    @Override
    public void drawSeriesInfo(final DicomImage image) {
    }

    @Override
    public void drawImageInfo(final DicomImage image) {
    }

    @Override
    public void drawWindowInfo(final DicomImage image) {
    }

    @Override
    public void drawZoomInfo(final DicomImage image) {
    }

    @Override
    public void drawAnnotations(final DicomImage image) {
    }

    @Override
    public void drawScale(final DicomImage image) {
    }

    @Override
    public void blendImages(final RenderedImage src, 
        final RenderedImage dest) {
    }
}
