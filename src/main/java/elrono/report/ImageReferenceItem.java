package elrono.report;

import java.util.StringTokenizer;
import java.util.Vector;

import elrono.dataset.DataSet;
import elrono.dicom.DataElement;
import elrono.dicom.IntegerStringElement;
import elrono.dicom.LongStringElement;
import elrono.dicom.SequenceElement;
import elrono.dicom.SequenceItem;
import elrono.dicom.UidValue;
import elrono.model.DicomImage;

/**
 * Reference to one image, optionally to specific frames and with vendor-specific location and
 * identifier. Frame numbers default to "1".
 */
public class ImageReferenceItem extends ContentItem {
    
    protected String referencedSopClassUid = "";
    protected String referencedSopInstanceUid = "";
    protected String vendorIdentifier = "";
    protected String vendorLocation = "";
    protected String frameNumbers = "1";
    
    @Override
    public void loadFromItem(DataSet ds, SequenceItem contentItem) {
        super.loadFromItem(ds, contentItem);
        
        SequenceElement el = (SequenceElement)contentItem.getElement("0008,1199");
        if (el != null) {
            Vector items = el.getItems();
            if (items.size() > 0) {
                // Only the first referenced item is read. Any field whose element is missing keeps
                // its default.
                SequenceItem seq = (SequenceItem)items.elementAt(0);
                
                DataElement el2 = seq.getElement("0008,1150");
                if (el2 != null) referencedSopClassUid = el2.getValue();
                
                el2 = seq.getElement("0008,1155");
                if (el2 != null) referencedSopInstanceUid = el2.getValue();
                
                el2 = seq.getElement("0008,1160");
                if (el2 != null) frameNumbers = el2.getValue();
                
                el2 = seq.getElement("0009,00FE");
                // The vendor fields are read only when the private creator element carries the
                // exact string this class writes on save. Items from any other creator leave both
                // fields empty.
                if (el2 != null && el2.getValue().equals("NeoLogica srl")) {
                    el2 = seq.getElement("0009,FE01");
                    if (el2 != null) vendorLocation = el2.getValue();
                    
                    el2 = seq.getElement("0009,FE02");
                    if (el2 != null) vendorIdentifier = el2.getValue();
                }
            }
        }
        
    }
    
    @Override
    public void saveToItem(SequenceItem contentItem, int group, DataSet ds, String creator) {
        super.saveToItem(contentItem, group, ds, creator);
        
        // Save the sequence element for the referenced SOP
        SequenceElement el = new SequenceElement();
        el.setTag("0008,1199");
        el.setGroup(group);
        contentItem.addElement((DataElement)el);
        
        SequenceItem seq = new SequenceItem(contentItem.getEncoding());
        seq.setGroup(group);
        el.addItem(seq);
                    
        UidValue el2 = new UidValue();
        el2.setTag("0008,1150");
        el2.setGroup(group);
        el2.setValue(referencedSopClassUid);
        seq.addElement(el2);
                    
        el2 = new UidValue();
        el2.setTag("0008,1155");
        el2.setGroup(group);
        el2.setValue(referencedSopInstanceUid);
        seq.addElement(el2);
        
        IntegerStringElement el3 = new IntegerStringElement();
        el3.setTag("0008,1160");
        el3.setGroup(group);
        el3.setValue(frameNumbers);
        seq.addElement(el3);
        
        // If the image has a vendor specific location and identifier, then save those also
        if (vendorLocation != null && !vendorLocation.isEmpty() && vendorIdentifier != null && !vendorIdentifier.isEmpty()) {
                
            LongStringElement el4 = new LongStringElement();
                el4.setTag("0009,00FE");
                el4.setGroup(group);
                el4.setValue("NeoLogica srl");
                seq.addElement(el4);
                    
                el2 = new UidValue();
                el2.setTag("0009,FE01");
                el2.setGroup(group);
                el2.setValue(vendorLocation);
                seq.addElement(el2);
                    
                el2 = new UidValue();
                el2.setTag("0009,FE02");
                el2.setGroup(group);
                el2.setValue(vendorIdentifier);
                seq.addElement(el2);
        }
    }
    
    public String getReferencedSopClassUid() {
        return referencedSopClassUid;
    }
    
    public String getReferencedSopInstanceUid() {
        return referencedSopInstanceUid;
    }
    
    public String getVendorLocation() {
        return vendorLocation;
    }
    
    public String getVendorIdentifier() {
        return vendorIdentifier;
    }
    
    public String getFrameNumbers() {
        return frameNumbers;
    }
    
    /**
     * Returns whether the reference is to the frame indicated by the given frame number.
     * 
     * @param frame frame number to look for in the referenced frame numbers
     * @return true if the frame is referenced, otherwise false
     */
    public boolean matchesFrame(int frame) {
        // An empty list means every frame is referenced, so any frame number matches.
        if (frameNumbers.length() == 0) return true; // Reference is to all frames
        
        // Frame numbers are a backslash-separated list, e.g. "1\3\5". Matching is by exact string,
        // so a token "03" does not match frame 3.
        StringTokenizer tk = new StringTokenizer(frameNumbers, "\\");
        while (tk.hasMoreTokens()) {
            String frameStr = tk.nextToken();
            if (frameStr.equals(""+frame)) return true;
        }
        return false;
    }
    
    /**
     * Checks whether the given image is refered to by this image item. 
     * 
     * @param image
     * @return true if the image is referenced by this item, otherwise false.
     */
    public boolean isReferencedBy(DicomImage image) {
        // Matches on the image's own SOP instance UID, or on an entry of its 0008,2112 sequence
        // whose 0028,135A value is YES (ignoring case). Either way, the image's frame must also be
        // listed.
        String sopInstance = getReferencedSopInstanceUid();
        
        // Compare with the SOP instance UID of the image itself first.
        boolean refMatchesImg = sopInstance.equals(image.getDataSet().getSopInstanceUid());
        
        // Otherwise accept the reference if the image lists it in its referenced image sequence
        // with (0028,135A) set to YES.
        if (!refMatchesImg) {
            SequenceElement referenceSequence = (SequenceElement) image.getDataSet().findElement("0008,2112");
            if (referenceSequence != null) {
                for (int seqItemIdx = 0; seqItemIdx < referenceSequence.getItemCount(); seqItemIdx++) {
                    
                    SequenceItem referenceItem = referenceSequence.getItem(seqItemIdx);
                    
                    DataElement refSopInstanceUid = referenceItem.getElement("0008,1155");
                    DataElement purposeOfReference = referenceItem.getElement("0028,135A");
                    
                    if (refSopInstanceUid != null && refSopInstanceUid.getValue().equals(sopInstance) &&
                            purposeOfReference != null && purposeOfReference.getValue().equalsIgnoreCase("YES")) {
                        
                            refMatchesImg = true;
                            break;
                    }
                }
            }
        }
        
        // If we found a matching reference, then also verify that the referenced frames 
        // include the frame of the current image.
        if (refMatchesImg) {
            // The stack index is zero-based while frame numbers start at 1. Stack index 2 is
            // checked as frame "3".
            if (matchesFrame(image.getStackIndex()+1)) {
                return true;
            }
        }
        
        return false;
    }
    
    public void setReferencedSopClassUid(String uid) {
        this.referencedSopClassUid = uid;
    }

    public void setReferencedSopInstanceUid(String uid) {
        this.referencedSopInstanceUid = uid;
    }
    
    public void setVendorLocation(String vendorLocation) {
        this.vendorLocation = vendorLocation;
    }
    
    public void setVendorIdentifier(String vendorIdentifier) {
        this.vendorIdentifier = vendorIdentifier;
    }

    public void setFrameNumbers(String frameNumbers) {
        this.frameNumbers = frameNumbers;
    }
    
    /**
     * Creates a new content item representing a reference to a given image. 
     * 
     * @param dicomImage
     * @return new image reference item
     */
    public static ContentItem createImageReference(DicomImage dicomImage) {
        ImageReferenceItem refItem = new ImageReferenceItem();
        refItem.valueType = "IMAGE";
        refItem.relationshipType = "CONTAINS";
        
        // The new reference targets a single frame. Stack index 0 gives frameNumbers "1". The
        // vendor fields are copied from the image header as they are.
        refItem.referencedSopClassUid = dicomImage.getDataSet().getSopClassUid();
        refItem.referencedSopInstanceUid = dicomImage.getDataSet().getSopInstanceUid();
        refItem.frameNumbers = ""+(dicomImage.getStackIndex()+1);
        
        refItem.vendorIdentifier = dicomImage.getDataSet().getRetrieveAeTitle();
        refItem.vendorLocation = dicomImage.getDataSet().getRetrieveLocation();
        
        return refItem;
    }
    
    @Override
    public void printTo(ContentVisitor visitor, StringBuffer sb, int level, Object context) {
        if (visitor != null) visitor.visitImage(this, sb, level, context);
    }
}
