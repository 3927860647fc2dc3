/*
 * Content item holding a person name. Loading copies element 0040,A123 when present. Saving
 * appends it as a person name element carrying the caller's group and creator after the base
 * fields. printTo hands the item to the visitor's person name callback.
 */
package elrono.report;

import elrono.dataset.DataSet;
import elrono.dicom.DataElement;
import elrono.dicom.PersonNameElement;
import elrono.dicom.SequenceItem;

public class PersonNameItem extends ContentItem {
    
    protected String personName = "";
    
    @Override
    public void loadFromItem(DataSet ds, SequenceItem contentItem) {
        super.loadFromItem(ds, contentItem);
        
        DataElement el = contentItem.getElement("0040,A123");
        if (el != null) personName = el.getValue();
    }
    
    @Override
    public void saveToItem(SequenceItem contentItem, int group, DataSet ds, String creator) {
        super.saveToItem(contentItem, group, ds, creator);
        
        PersonNameElement el = new PersonNameElement();
        el.setTag("0040,A123");
        el.setGroup(group);
        // The creator is passed through to this element, as in TextItem, while the UID and
        // sequence elements written by the other items get only a group.
        el.setCreator(creator);
        el.setValue(personName);
        contentItem.addElement(el);
    }
    
    public String getPersonName() {
        return personName;
    }
    
    public void setPersonName(String value) {
        personName = value;
    }
    
    @Override
    public void printTo(ContentVisitor visitor, StringBuffer sb, int level, Object context) {
        if (visitor != null) visitor.visitPersonName(this, sb, level, context);
    }
}
