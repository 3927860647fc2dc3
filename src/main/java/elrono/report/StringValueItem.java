/*
 * Content item holding a string value. It reads element 0040,A122 when present, after the base
 * fields load. printTo passes the item to the visitor's time callback.
 */
package elrono.report;

import elrono.dataset.DataSet;
import elrono.dicom.DataElement;
import elrono.dicom.SequenceItem;

public class StringValueItem extends ContentItem {
    
    /**
     * Keeps the empty default when the element is absent from the content item.
     */
    protected String value = "";
    
    @Override
    public void loadFromItem(DataSet ds, SequenceItem contentItem) {
        super.loadFromItem(ds, contentItem);
        
        DataElement el = contentItem.getElement("0040,A122");
        if (el != null) value = el.getValue();
    }
    
    @Override
    public void saveToItem(SequenceItem contentItem, int group, DataSet ds, String creator) {
        super.saveToItem(contentItem, group, ds, creator);
    }
    
    public String getValue() {
        return value;
    }
    
    @Override
    public void printTo(ContentVisitor visitor, StringBuffer sb, int level, Object context) {
        if (visitor != null) visitor.visitTime(this, sb, level, context);
    }
}
