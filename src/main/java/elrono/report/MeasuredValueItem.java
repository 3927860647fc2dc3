/*
 * Content item for a measurement. After the base fields load, it reads the first item of the
 * measured value sequence, taking a unit concept from the first item of its nested 0040,08EA
 * sequence and the value text from 0040,A30A. printTo hands the item to the visitor's measurement
 * callback.
 */
package elrono.report;

import elrono.dataset.DataSet;
import elrono.dicom.DataElement;
import elrono.dicom.SequenceElement;
import elrono.dicom.SequenceItem;

public class MeasuredValueItem extends ContentItem {
    
    /**
     * Left null when either the measured value sequence or its nested 0040,08EA sequence is
     * missing or empty.
     */
    protected CodedConcept conceptCode;
    /**
     * Kept as the raw string from the element, not parsed into a number; empty when the element is
     * absent.
     */
    protected String numericValue = "";
    
    @Override
    public void loadFromItem(DataSet ds, SequenceItem contentItem) {
        super.loadFromItem(ds, contentItem);
        
        // Read the unit and the value from the first item of the measured value sequence
        SequenceElement measuredValueSequence = (SequenceElement)contentItem.getElement("0040,A300");
        if (measuredValueSequence != null && measuredValueSequence.getItemCount() > 0) {
            SequenceItem seq = measuredValueSequence.getItem(0);
            
            SequenceElement el1 = (SequenceElement)seq.getElement("0040,08EA");
            if (el1 != null && el1.getItemCount() > 0) {
                SequenceItem firstItem = el1.getItem(0);
                conceptCode = new CodedConcept();
                conceptCode.loadFromItem(firstItem);
            }
            
            DataElement el2 = seq.getElement("0040,A30A");
            if (el2 != null) numericValue = el2.getValue();
        }
    }
    
    @Override
    public void saveToItem(SequenceItem contentItem, int group, DataSet ds, String creator) {
        super.saveToItem(contentItem, group, ds, creator);
    }
    
    public CodedConcept getConceptCode() {
        return conceptCode;
    }
    
    public String getNumericValue() {
        return numericValue;
    }
    
    @Override
    public void printTo(ContentVisitor visitor, StringBuffer sb, int level, Object context) {
        if (visitor != null) visitor.visitMeasurement(this, sb, level, context);
    }
}
