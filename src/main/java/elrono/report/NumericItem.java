/*
 * Content item that references another SOP instance and carries a list of integer values. Loading
 * reads the class UID, the instance UID and the 0040,A0B0 values from the first item of the
 * 0008,1199 sequence. Saving writes a one-item 0008,1199 sequence holding the two UIDs. printTo
 * dispatches to the visitor's waveform callback.
 */
package elrono.report;

import java.util.Vector;

import elrono.dataset.DataSet;
import elrono.dicom.DataElement;
import elrono.dicom.SequenceElement;
import elrono.dicom.SequenceItem;
import elrono.dicom.UidValue;
import elrono.dicom.UnsignedShortElement;

public class NumericItem extends ContentItem {
    
    protected String referencedSopClassUid = "";
    protected String referencedSopInstanceUid = "";
    /**
     * Null unless element 0040,A0B0 is present; the cast requires that element to be an
     * UnsignedShortElement, otherwise loading throws ClassCastException.
     */
    protected int[] numericValues = null;
    
    @Override
    public void loadFromItem(DataSet ds, SequenceItem contentItem) {
        super.loadFromItem(ds, contentItem);
        
        SequenceElement el = (SequenceElement)contentItem.getElement("0008,1199");
        if (el != null) {
            Vector items = el.getItems();
            // Only the first referenced item is read; an empty sequence leaves the empty-string
            // defaults in place.
            if (items.size() > 0) {
                SequenceItem seq = (SequenceItem)items.elementAt(0);
                
                DataElement el2 = seq.getElement("0008,1150");
                if (el2 != null) referencedSopClassUid = el2.getValue();
                
                el2 = seq.getElement("0008,1155");
                if (el2 != null) referencedSopInstanceUid = el2.getValue();
                
                el2 = seq.getElement("0040,A0B0");
                if (el2 != null) numericValues = ((UnsignedShortElement)el2).getIntValues();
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
        
        // The nested item is built with the enclosing item's encoding and tagged with the same
        // group as its elements.
        SequenceItem seq = new SequenceItem(contentItem.getEncoding());
        seq.setGroup(group);
        el.addItem(seq);
                    
        // Both UIDs are written even when empty, so every saved item contains both elements.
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
    }
    
    public String getReferencedSopClassUid() {
        return referencedSopClassUid;
    }
    
    public String getReferencedSopInstanceUid() {
        return referencedSopInstanceUid;
    }
    
    @Override
    public void printTo(ContentVisitor visitor, StringBuffer sb, int level, Object context) {
        if (visitor != null) visitor.visitWaveform(this, sb, level, context);
    }
}
