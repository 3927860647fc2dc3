/*
 * Holds one SOP class UID and one SOP instance UID, and moves them to and from a SequenceItem
 * under tags 0008,1150 and 0008,1155. readFrom keeps a field's current value when its tag is
 * absent. writeTo always adds both elements, the class UID first, and clone copies both strings
 * into a new instance.
 */
package elrono.report;

import elrono.dataset.DataSet;
import elrono.dicom.DataElement;
import elrono.dicom.SequenceItem;
import elrono.dicom.UidValue;

public class ReferencedSopInstance
{
   /**
    * Both UIDs start as empty strings, so a fresh object writes empty values rather than nothing.
    */
   private String referencedSopClassUid = "";
   private String referencedSopInstanceUid = "";

   /**
    * @see java.lang.Object#clone()
    */
   @Override
   public Object clone()
   {
      ReferencedSopInstance clone = new ReferencedSopInstance();

      // Strings are immutable, so sharing the references still gives a copy that setters on either
      // object cannot affect.
      clone.referencedSopClassUid = this.referencedSopClassUid;
      clone.referencedSopInstanceUid = this.referencedSopInstanceUid;

      return clone;
   }

   public void readFrom(SequenceItem item)
   {
      // Each tag is looked up on its own, so an item holding only one of them updates only that
      // field.
      DataElement de = item.getElement("0008,1150");
      if (de != null)
      {
         this.referencedSopClassUid = de.getValue();
      }

      de = item.getElement("0008,1155");
      if (de != null)
      {
         this.referencedSopInstanceUid = de.getValue();
      }
   }

   /**
    * Adds two UidValue elements at the given level; the dataSet argument is not used in this
    * method.
    */
   public void writeTo(SequenceItem item, int level, DataSet dataSet)
   {
      UidValue de = new UidValue();
      de.setTag("0008,1150");
      de.setLevel(level);
      de.setValue(this.referencedSopClassUid);
      item.addElement(de);

      de = new UidValue();
      de.setTag("0008,1155");
      de.setLevel(level);
      de.setValue(this.referencedSopInstanceUid);
      item.addElement(de);
   }

   /**
    * @return Returns the referencedSopClassUid.
    */
   public String getReferencedSopClassUid()
   {
      return referencedSopClassUid;
   }
   /**
    * @return Returns the referencedSopInstanceUid.
    */
   public String getReferencedSopInstanceUid()
   {
      return referencedSopInstanceUid;
   }
   /**
    * @param referencedSopClassUid The referencedSopClassUid to set.
    */
   public void setReferencedSopClassUid(String referencedSopClassUid)
   {
      this.referencedSopClassUid = referencedSopClassUid;
   }
   /**
    * @param referencedSopInstanceUid The referencedSopInstanceUid to set.
    */
   public void setReferencedSopInstanceUid(String referencedSopInstanceUid)
   {
      this.referencedSopInstanceUid = referencedSopInstanceUid;
   }
}
