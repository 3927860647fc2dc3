/*
 * Models one referenced series of a presentation state: its series instance UID, plus a list of
 * image references and a list of SOP instance references. referencesImages decides which of the
 * two lists store writes. load reads the UID and appends from whichever reference sequences are
 * present, setting the flag to match. store writes exactly one reference sequence and then the
 * UID. The add methods merge entries by SOP class and instance UID, so a reference added through
 * them is never held twice.
 */
package elrono.model2;

import java.util.Vector;

import elrono.dataset.DataSet;
import elrono.dicom.DataElement;
import elrono.dicom.SequenceElement;
import elrono.dicom.SequenceItem;
import elrono.dicom.UidValue;
import elrono.report.ReferencedSopInstance;

public class ReferencedSeries {
    
    
    private PresentationState2 parent = null;
    private String seriesInstanceUid = "";
    private Vector referencedImages = new Vector();
    private Vector referencedInstances = new Vector();
    /**
     * Defaults to true, so a new series writes image references unless this is cleared; load sets
     * it from the sequences it finds.
     */
    private boolean referencesImages = true;
    
    
    public ReferencedSeries(PresentationState2 parent) {
        this.parent=parent;
    }
    
    
    /**
     * Only chooses which list store writes; neither list is cleared or changed.
     */
    public void setReferencesImages(boolean value) {
        referencesImages=value;
    }
    
    
    /**
     * Entries are appended to the lists already held, and a missing UID element leaves the current
     * UID in place.
     */
    public void load(SequenceItem seriesItem) {
        DataElement de = seriesItem.getElement("0020,000E");
        if (de!=null) seriesInstanceUid = de.getValue();
        SequenceElement imageRefSequence = (SequenceElement)seriesItem.getElement("0008,1140");
        if (imageRefSequence!=null) {
            // Finding the image sequence selects image references for store.
            referencesImages=true;
            Vector items = imageRefSequence.getItems();
            for (int i=0; i<items.size(); i++) {
                SequenceItem item = (SequenceItem)items.elementAt(i);
                if (item!=null) {
                    ImageReference img = new ImageReference(parent);
                    img.load(item);
                    referencedImages.addElement(img);
                }
            }
        }
        SequenceElement instanceRefSequence = (SequenceElement)seriesItem.getElement("0008,1199");
        if (instanceRefSequence!=null) {
            // This sequence is read after the image sequence. When both are present the flag ends
            // false, and store writes only the instance references even though both lists hold
            // loaded entries.
            referencesImages=false;
            Vector items = instanceRefSequence.getItems();
            for (int i=0; i<items.size(); i++) {
                SequenceItem item = (SequenceItem)items.elementAt(i);
                if (item!=null) {
                    ReferencedSopInstance instance = new ReferencedSopInstance();
                    instance.readFrom(item);
                    referencedInstances.addElement(instance);
                }
            }
        }
    }
    
    
    /**
     * The chosen sequence is written even when its list is empty, and nothing from the other list
     * is written.
     */
    public void store(SequenceItem seriesItem, int charset, DataSet set) {
        if (referencesImages) {
            SequenceElement imageRefSequence = new SequenceElement();
            imageRefSequence.setTag("0008,1140");
            imageRefSequence.setCharset(charset);
            seriesItem.addElement((DataElement)imageRefSequence);
            for (int i=0; i<referencedImages.size(); i++) {
                ImageReference img = (ImageReference)referencedImages.elementAt(i);
                if (img!=null) {
                    SequenceItem item = new SequenceItem(set);
                    img.save(item,charset,set);
                    imageRefSequence.addItem(item);
                }
            }
        } else {
            SequenceElement instanceRefSequence = new SequenceElement();
            instanceRefSequence.setTag("0008,1199");
            instanceRefSequence.setCharset(charset);
            seriesItem.addElement((DataElement)instanceRefSequence);
            for (int i=0; i<referencedInstances.size(); i++) {
                ReferencedSopInstance instance = (ReferencedSopInstance)referencedInstances.elementAt(i);
                if (instance!=null) {
                    SequenceItem item = new SequenceItem(set);
                    instance.writeTo(item,charset,set);
                    instanceRefSequence.addItem(item);
                }
            }
        }
        // The series UID is added last, after the reference sequence, whichever one was written.
        UidValue uid = new UidValue();
        uid.setTag("0020,000E");
        uid.setCharset(charset);
        uid.setValue(seriesInstanceUid);
        seriesItem.addElement(uid);
    }
    
    
    public String getSeriesInstanceUid() {
        return seriesInstanceUid;
    }
    
    
    public Vector getReferencedImages() {
        return referencedImages;
    }
    
    
    public Vector getReferencedInstances() {
        return referencedInstances;
    }
    
    
    public void setSeriesInstanceUid(String value) {
        seriesInstanceUid=value;
    }
    
    
    /**
     * Uses the same merge rules as ImageDisplay.addReferencedImage. A match on both UIDs, ignoring
     * case, returns the held entry, widened to all frames or extended with the new frames as
     * needed. With no match, the argument is appended and returned.
     */
    public ImageReference addReferencedImage(ImageReference newImage) {
        for (int i=0; i<referencedImages.size(); i++) {
            ImageReference oldImage = (ImageReference)referencedImages.elementAt(i);
            if (newImage.getSopClassUid().equalsIgnoreCase(oldImage.getSopClassUid()) &&
                    newImage.getSopInstanceUid().equalsIgnoreCase(oldImage.getSopInstanceUid())) {
                // no frame list means the whole image is already referenced
                if (oldImage.getFrameNumbers()==null) return oldImage;
                if (newImage.getFrameNumbers()==null) {
                    oldImage.setFrameNumbers((int[])null);
                    return(oldImage);
                }
                int[] frames = newImage.getFrameNumbers();
                for (int f=0; f<frames.length; f++) oldImage.addFrameNumber(frames[f]);
                return(oldImage);
            }
        }
        referencedImages.addElement(newImage);
        return(newImage);
    }
    
    
    /**
     * Instance references carry no frames, so a match on both UIDs (ignoring case) simply returns
     * the held entry and the argument is not stored.
     */
    public ReferencedSopInstance addReferencedInstance(ReferencedSopInstance newImage) {
        for (int i=0; i<referencedInstances.size(); i++) {
            ReferencedSopInstance oldImage = (ReferencedSopInstance)referencedInstances.elementAt(i);
            if (newImage.getReferencedSopClassUid().equalsIgnoreCase(oldImage.getReferencedSopClassUid()) &&
                    newImage.getReferencedSopInstanceUid().equalsIgnoreCase(oldImage.getReferencedSopInstanceUid())) {
                return oldImage;
            }
        }
        referencedInstances.addElement(newImage);
        return(newImage);
    }
    
}
