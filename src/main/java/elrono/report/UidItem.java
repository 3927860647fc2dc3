/*
 * Content item holding a single UID. Loading copies element 0040,A124 when present. Saving appends
 * it as a UID element after the base fields, with the group but no creator.
 */
package elrono.report;

import elrono.dataset.DataSet;
import elrono.dicom.DataElement;
import elrono.dicom.SequenceItem;
import elrono.dicom.UidValue;

public class UidItem extends ContentItem {
    
    /**
     * Empty unless loaded or set; saveToItem writes the element even then, so every saved item
     * contains it.
     */
    protected String uid = "";
    
    @Override
    public void loadFromItem(DataSet ds, SequenceItem contentItem) {
        super.loadFromItem(ds, contentItem);
        
        DataElement el = contentItem.getElement("0040,A124");
        if (el != null) uid = el.getValue();
    }
    
    @Override
    public void saveToItem(SequenceItem contentItem, int group, DataSet ds, String creator) {
        super.saveToItem(contentItem, group, ds, creator);
        
        UidValue el = new UidValue();
        el.setTag("0040,A124");
        el.setGroup(group);
        el.setValue(uid);
        contentItem.addElement(el);
    }
    
    public String getUid() {
        return uid;
    }
    
    public void setUid(String uid) {
        this.uid = uid;
    }
    
    @Override
    public void printTo(ContentVisitor visitor, StringBuffer sb, int level, Object context) {
        if (visitor != null) visitor.visitUid(this, sb, level, context);
    }
}
