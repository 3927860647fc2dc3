/*
 * Content item holding free text. Loading copies element 0040,A160 when present. Saving appends it
 * as an unlimited text element with the caller's group and creator after the base fields. printTo
 * hands the item to the visitor's text block callback.
 */
package elrono.report;

import elrono.dataset.DataSet;
import elrono.dicom.DataElement;
import elrono.dicom.SequenceItem;
import elrono.dicom.UnlimitedTextElement;

public class TextItem extends ContentItem {
    
    /**
     * Empty by default, so saving an item whose text was never loaded or set writes an empty
     * element.
     */
    protected String text = "";
    
    @Override
    public void loadFromItem(DataSet ds, SequenceItem contentItem) {
        super.loadFromItem(ds, contentItem);
        
        DataElement el = contentItem.getElement("0040,A160");
        if (el != null) text = el.getValue();
    }
    
    @Override
    public void saveToItem(SequenceItem contentItem, int group, DataSet ds, String creator) {
        super.saveToItem(contentItem, group, ds, creator);
        
        UnlimitedTextElement el = new UnlimitedTextElement();
        el.setTag("0040,A160");
        el.setGroup(group);
        el.setCreator(creator);
        el.setValue(text);
        contentItem.addElement(el);
    }
    
    public String getText() {
        return text;
    }
    
    public void setText(String text) {
        this.text = text;
    }
    
    @Override
    public void printTo(ContentVisitor visitor, StringBuffer sb, int level, Object context) {
        if (visitor != null) visitor.visitTextBlock(this, sb, level, context);
    }
}
