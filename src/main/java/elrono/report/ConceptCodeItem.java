/*
 * Content item that carries one coded concept. loadFromItem runs the base loading, then reads the
 * first item of the 0040,A168 sequence into a new CodedConcept. saveToItem writes the base fields
 * and then that concept back as a sequence with at most one item. printTo hands the item to the
 * visitor's code callback.
 */
package elrono.report;

import java.util.Vector;

import elrono.dataset.DataSet;
import elrono.dicom.DataElement;
import elrono.dicom.SequenceElement;
import elrono.dicom.SequenceItem;

public class ConceptCodeItem extends ContentItem {
    /**
     * Stays null when the source has no 0040,A168 sequence or the sequence is empty; saveToItem
     * then still writes the sequence element, but with no items.
     */
    protected CodedConcept conceptCodeSequence = null;
    
    @Override
    public void loadFromItem(DataSet ds, SequenceItem contentItem) {
        super.loadFromItem(ds, contentItem);
        
        SequenceElement el = (SequenceElement)contentItem.getElement("0040,A168");
        if (el != null) {
            Vector items = el.getItems();
            // Only the first item is read and any further items are ignored, so a load followed by
            // a save keeps just one concept.
            if (items.size() > 0) {
                SequenceItem seq = (SequenceItem)items.elementAt(0);
                conceptCodeSequence = new CodedConcept();
                conceptCodeSequence.loadFromItem(seq);
            }
        }
    }
    
    @Override
    public void saveToItem(SequenceItem contentItem, int group, DataSet ds, String creator) {
        super.saveToItem(contentItem, group, ds, creator);
        
        // Save the concept code value
        SequenceElement el = new SequenceElement();
        el.setTag("0040,A168");
        el.setGroup(group);
        contentItem.addElement((DataElement)el);
        
        if (conceptCodeSequence != null) {
            SequenceItem seq = new SequenceItem(contentItem.getEncoding());
            conceptCodeSequence.saveToItem(seq, group, creator);
            el.addItem(seq);
        }
    }
    
    public CodedConcept getConceptCodeSequence() {
        return conceptCodeSequence;
    }
    
    public void setConceptCodeSequence(CodedConcept codeValue) {
        this.conceptCodeSequence = codeValue;
    }
    
    @Override
    public void printTo(ContentVisitor visitor, StringBuffer sb, int level, Object context) {
        if (visitor != null) visitor.visitCodeItem(this, sb, level, context);
    }
}
