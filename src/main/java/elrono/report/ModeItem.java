/*
 * Content item with a mode code string. Loading replaces the default with element 0040,A050 when
 * present, and saving always appends that element as a code string after the base fields, so the
 * value survives a load and save.
 */
package elrono.report;

import elrono.dataset.DataSet;
import elrono.dicom.CodeStringElement;
import elrono.dicom.DataElement;
import elrono.dicom.SequenceItem;

public class ModeItem extends ContentItem {
    
    /**
     * Used when the element is missing on load and no mode was set, so saveToItem then writes
     * SEPARATE.
     */
    protected String mode = "SEPARATE";
    
    @Override
    public void loadFromItem(DataSet ds, SequenceItem contentItem) {
        super.loadFromItem(ds, contentItem);
        
        DataElement el = contentItem.getElement("0040,A050");
        if (el != null) mode = el.getValue();
    }
    
    @Override
    public void saveToItem(SequenceItem contentItem, int group, DataSet ds, String creator) {
        super.saveToItem(contentItem, group, ds, creator);
        
        CodeStringElement el = new CodeStringElement();
        el.setTag("0040,A050");
        el.setGroup(group);
        el.setValue(mode);
        contentItem.addElement(el);
    }
    
    public void setMode(String mode) {
        this.mode = mode;
    }
    
    @Override
    public void printTo(ContentVisitor visitor, StringBuffer sb, int level, Object context) {
        if (visitor != null) visitor.visitContainer(this, sb, level, context);
    }
}
