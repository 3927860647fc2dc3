/*
 * Reads and writes one study-level reference: a study instance UID plus a list of
 * elrono.model2.ReferencedSeries entries, stored in a SequenceItem. readFrom fills the UID from
 * tag 0020,000D and builds one series entry per item of sequence 0008,1115. writeTo emits that
 * sequence and then the UID element. findOrAddItem keeps the list free of repeated series UIDs for
 * callers that add through it.
 */
package elrono.report;

import java.util.Vector;

import elrono.dataset.DataSet;
import elrono.dicom.DataElement;
import elrono.dicom.SequenceElement;
import elrono.dicom.SequenceItem;
import elrono.dicom.UidValue;

public class ReferencedSeries
{
   /**
    * Stays empty unless readFrom finds the element or the setter is called, so writeTo then writes
    * an empty UID value.
    */
   private String studyInstanceUid = "";
   /**
    * Holds elrono.model2.ReferencedSeries objects; getItems returns this same Vector, so a
    * caller's edits change what writeTo emits.
    */
   private Vector items = new Vector();

   /**
    * Appends to the existing list rather than replacing it, so reading twice into one object lists
    * each series twice.
    */
   public void readFrom(SequenceItem item)
   {
      DataElement de = item.getElement("0020,000D");
      if (de != null)
      {
         this.studyInstanceUid = de.getValue();
      }

      SequenceElement se = (SequenceElement)item.getElement("0008,1115");
      if (se != null)
      {
         // This local list shadows the field; entries are read from the sequence and appended to
         // the field through this.items.
         Vector items = se.getItems();
         for (int i = 0; i < items.size(); i++)
         {
            SequenceItem si = (SequenceItem)items.elementAt(i);
            if (si != null)
            {
               // Each nested item becomes a new entry built with a null argument;
               // setReferencesImages(false) is applied before load so it is in effect while
               // loading.
               elrono.model2.ReferencedSeries is = new elrono.model2.ReferencedSeries(null);
               is.setReferencesImages(false);
               is.load(si);
               this.items.addElement(is);
            }
         }
      }
   }

   /**
    * The sequence element is added to item before it is filled, then the study UID element follows
    * it; level is passed to both and to every stored series.
    */
   public void writeTo(SequenceItem item, int level, DataSet dataSet)
   {
      SequenceElement se = new SequenceElement();
      se.setTag("0008,1115");
      se.setLevel(level);
      item.addElement((DataElement)se);

      for (int i = 0; i < this.items.size(); i++)
      {
         elrono.model2.ReferencedSeries is = (elrono.model2.ReferencedSeries)this.items.elementAt(i);
         is.setReferencesImages(false);
         if (is != null)
         {
            // Each stored series gets its own SequenceItem bound to dataSet before store fills it.
            SequenceItem si = new SequenceItem(dataSet);
            is.store(si, level, dataSet);
            se.addItem(si);
         }
      }

      UidValue de = new UidValue();
      de.setTag("0020,000D");
      de.setLevel(level);
      de.setValue(this.studyInstanceUid);
      item.addElement(de);
   }

   /**
    * @return Returns the studyInstanceUid.
    */
   public String getStudyInstanceUid()
   {
      return studyInstanceUid;
   }
   /**
    * @return Returns the items.
    */
   public Vector getItems()
   {
      return items;
   }
   /**
    * @param studyInstanceUid The studyInstanceUid to set.
    */
   public void setStudyInstanceUid(String studyInstanceUid)
   {
      this.studyInstanceUid = studyInstanceUid;
   }

   /**
    * Matches on series instance UID, ignoring case. Returns the stored elrono.model2.ReferencedSeries when one matches;
    * otherwise appends the argument and returns it. The argument's UID must not be null, while a
    * stored entry with a null UID simply never matches.
    */
   public elrono.model2.ReferencedSeries findOrAddItem(elrono.model2.ReferencedSeries si)
   {
      elrono.model2.ReferencedSeries rv = null;
      // Linear scan where the first case-insensitive match wins; for example, with "1.2.3" stored,
      // an argument with "1.2.3" returns the stored object and leaves the list unchanged.
      for (int i = 0; i < this.items.size(); i++)
      {
         rv = (elrono.model2.ReferencedSeries)this.items.elementAt(i);
         if (si.getSeriesInstanceUid().equalsIgnoreCase(rv.getSeriesInstanceUid()))
         {
            return rv;
         }
      }
      this.items.addElement(si);
      return si;
   }
}
