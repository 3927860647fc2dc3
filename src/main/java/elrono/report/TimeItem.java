/*
 * Content item holding a time string taken from element 0040,A120 once the base fields are loaded;
 * printTo passes the item to the visitor's visitText callback.
 */
package elrono.report;

import elrono.dataset.DataSet;
import elrono.dicom.DataElement;
import elrono.dicom.SequenceItem;

public class TimeItem extends ContentItem {
    
    /**
     * Keeps the empty default when the element is absent from the content item.
     */
    protected String time = "";
    
    @Override
    public void loadFromItem(DataSet ds, SequenceItem contentItem) {
        super.loadFromItem(ds, contentItem);
        
        DataElement el = contentItem.getElement("0040,A120");
        if (el != null) time = el.getValue();
    }
    
    @Override
    public void saveToItem(SequenceItem contentItem, int group, DataSet ds, String creator) {
        super.saveToItem(contentItem, group, ds, creator);
    }
    
    public String getTime() {
        return time;
    }
    
    @Override
    public void printTo(ContentVisitor visitor, StringBuffer sb, int level, Object context) {
        if (visitor != null) visitor.visitText(this, sb, level, context);
    }
}
