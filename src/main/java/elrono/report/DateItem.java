/*
 * Content item holding a date string read from element 0040,A121 once the base fields are loaded;
 * printTo passes the item to the visitor's date callback.
 */
package elrono.report;

import elrono.dataset.DataSet;
import elrono.dicom.DataElement;
import elrono.dicom.SequenceItem;

public class DateItem extends ContentItem {
    
    /**
     * Keeps the empty default when the element is absent from the content item.
     */
    protected String date = "";
    
    @Override
    public void loadFromItem(DataSet ds, SequenceItem contentItem) {
        super.loadFromItem(ds, contentItem);
        
        DataElement el = contentItem.getElement("0040,A121");
        if (el != null) date = el.getValue();
    }
    
    @Override
    public void saveToItem(SequenceItem contentItem, int group, DataSet ds, String creator) {
        super.saveToItem(contentItem, group, ds, creator);
    }
    
    public String getDate() {
        return date;
    }
    
    @Override
    public void printTo(ContentVisitor visitor, StringBuffer sb, int level, Object context) {
        if (visitor != null) visitor.visitDate(this, sb, level, context);
    }
}
