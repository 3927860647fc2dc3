/*
 * Represents a key object document record in the directory tree. It holds a document number, a
 * content date and time, a root concept name, and one coded concept taken from content sequence
 * 0040,A043. These fields come either from the record's own attributes via readAttributes or from
 * any DataSet via readFromDataSet. write then rebuilds a fresh SequenceItem of directory elements
 * and returns its length. Ordering and equality use the document number and SOP instance UID, the
 * same scheme ImageNode applies to its instance number.
 */
package elrono.dicom2;

import java.util.Vector;

import elrono.dicom.CodeStringElement;
import elrono.dicom.DataElement;
import elrono.dicom.DateFormatter;
import elrono.dicom.IntegerStringElement;
import elrono.dicom.ULDataElement;
import elrono.dicom.UnsignedShortElement;
import elrono.dicom.SequenceElement;
import elrono.dicom.SequenceItem;
import elrono.dicom.TimeFormatter;
import elrono.dicom.UidValue;
import elrono.dataset.DataSet;
import elrono.report.CodedConcept;
import elrono.util.StringUtil;
import elrono.util.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class KeyObjectDocumentNode extends Record
{
  /**
   * String fields default to empty; contentItem stays null until a content sequence with at least
   * one item is read.
   */
  private String documentNumber = "";
  protected String contentDate = "";
  protected String contentTime = "";
  protected String rootConceptName = "";
  protected CodedConcept contentItem = null;



  public KeyObjectDocumentNode(DataSet dataSet, ExportContext storage, SequenceItem storeItem)
  {
    super(dataSet, storage, storeItem);
    setType("KEY OBJECT DOC");
    this.marked = true;
  }
  /**
   * Creates an unread node that has only its number; it starts marked, as the DataSet constructor
   * does.
   */
  public KeyObjectDocumentNode(String number, ExportContext storage)
  {
    super("KEY OBJECT DOC", "", "", "", storage);
    this.documentNumber = number;
    this.marked = true;
  }

  @Override
  public void readAttributes()
  {
    DataElement el = null;
    // A missing element leaves the current field value in place.
    el = attributes.getElement(new String("0020,0013"));
    if (el != null)
    {
      this.documentNumber =  el.getValue(); 
    }
    el = attributes.getElement(new String("0008,0023"));
    if (el != null)
    {
      this.contentDate =  el.getValue(); 
    }
    el = attributes.getElement(new String("0008,0033"));
    if (el != null)
    {
      this.contentTime =  el.getValue(); 
    }
    // The cast applies to the raw lookup result; a null result passes the cast and is skipped
    // below.
    SequenceElement s_el = (SequenceElement)attributes.getElement(new String("0040,A043"));
    if (s_el != null)
    {
      Vector items = s_el.getItems();
      // Only the first sequence item is kept. An empty sequence leaves contentItem as it was,
      // possibly from an earlier read.
      if (items.size() > 0)
      {
        SequenceItem it = (SequenceItem)items.elementAt(0);
        this.contentItem = new CodedConcept();
        this.contentItem.loadFromItem(it);
      }  
    }    
  }

  /**
   * Performs the same reads as readAttributes, but on a caller-supplied DataSet; here 0020,0013
   * must be an IntegerStringElement or the cast throws.
   */
  public void readFromDataSet(DataSet record)
  {
    DataElement el = null;
    el = record.getElement(new String("0020,0013"));
    if (el != null)
    {
      this.documentNumber =  ((IntegerStringElement)el).getValue(); 
    }
    el = record.getElement(new String("0008,0023"));
    if (el != null)
    {
      this.contentDate =  el.getValue(); 
    }
    el = record.getElement(new String("0008,0033"));
    if (el != null)
    {
      this.contentTime =  el.getValue(); 
    }
    SequenceElement s_el = (SequenceElement)record.getElement(new String("0040,A043"));
    if (s_el != null)
    {
      Vector items = s_el.getItems();
      if (items.size() > 0)
      {
        SequenceItem it = (SequenceItem)items.elementAt(0);
        this.contentItem = new CodedConcept();
        this.contentItem.loadFromItem(it);
      }  
    }
  }


  @Override
  public long write(int byteOrder, long offset)
  {
    // result equals offset, so result + length - offset below is just the length of this item:
    // offset 300 and a 150-byte item return 150.
    long result = offset;
    attributes = new SequenceItem();
    attributes.setByteOrder(byteOrder);

    ULDataElement offsetElement = new ULDataElement();
    long[] uiV = new long[1];
    uiV[0] = offset;
    offsetElement.setByteOrder(byteOrder);
    offsetElement.setTag("0004,1400");
    offsetElement.setValues(uiV);

    UnsignedShortElement activityStateElement = new UnsignedShortElement();
    int[] uiV1 = new int[1];
    // Activity state is 0xFFFF when inUse and 0x0000 otherwise.
    if (inUse)
    {
      uiV1[0] = 0xFFFF;
    }
    else
    {
      uiV1[0] = 0x0000;
    }
    activityStateElement.setTag("0004,1410");
    activityStateElement.setByteOrder(byteOrder);
    activityStateElement.setValues(uiV1);

    ULDataElement childOffset = new ULDataElement();
    long uiV2[] = new long[1];
    // The child offset is written as currently held; this class never assigns it.
    uiV2[0] = this.childOffset;
    childOffset.setTag("0004,1420");
    childOffset.setByteOrder(byteOrder);
    childOffset.setValues(uiV2);

    CodeStringElement typeElement = new CodeStringElement();
    typeElement.setTag("0004,1430");
    typeElement.setByteOrder(byteOrder);
    typeElement.setValue(type);

    CodeStringElement urlElement = new CodeStringElement();
    urlElement.setTag("0004,1500");
    urlElement.setByteOrder(byteOrder);
    String v = url;
    // Store the file path relative to the export root, with backslash separators
    if (store != null)
    {
      // The same base-URL stripping as ImageNode applies: only a non-empty base that prefixes url
      // is removed, then the separators become backslashes and leading backslashes are dropped.
      String studyInstanceUid = store.getBaseUrl();
      if (studyInstanceUid.length() > 0)
      {
        if (url.startsWith(studyInstanceUid))
        {
          v = v.substring(studyInstanceUid.length());
          v = v.replace('/', '\\');
          while (v.startsWith("\\"))
          {
            v = v.substring(1);
          }
        }
      }
    }
    urlElement.setValue(v);

    UidValue sopClassElement = new UidValue();
    sopClassElement.setTag("0004,1510");
    sopClassElement.setByteOrder(byteOrder);
    sopClassElement.isValid(this.sopClassUid);

    UidValue sopInstanceElement = new UidValue();
    sopInstanceElement.setTag("0004,1511");
    sopInstanceElement.setByteOrder(byteOrder);
    sopInstanceElement.isValid(this.sopInstanceUid);

    UidValue transferSyntaxElement = new UidValue();
    transferSyntaxElement.setTag("0004,1512");
    transferSyntaxElement.setByteOrder(byteOrder);
    transferSyntaxElement.isValid(this.transferSyntaxUid);

    attributes.addElement(offsetElement);
    attributes.addElement(activityStateElement);
    attributes.addElement(childOffset);
    attributes.addElement(typeElement);
    attributes.addElement(urlElement);
    attributes.addElement(sopClassElement);
    attributes.addElement(sopInstanceElement);
    attributes.addElement(transferSyntaxElement);
    CodeStringElement characterSet = new CodeStringElement();
    characterSet.setTag("0008,0005");
    characterSet.setByteOrder(byteOrder);
    characterSet.setValue(this.specificCharacterSet);
    attributes.addElement(characterSet);
    // The document number is written as an integer string under the same tag readAttributes reads
    // it from.
    IntegerStringElement docNr = new  IntegerStringElement();
    docNr.setTag("0020,0013");
    docNr.setByteOrder(byteOrder);
    docNr.setValue(this.documentNumber);
    DateFormatter contentDateElement = new DateFormatter();
    contentDateElement.setTag("0008,0023");
    contentDateElement.setByteOrder(byteOrder);
    contentDateElement.setValue(contentDate);
    TimeFormatter contentTimeElement = new TimeFormatter();
    contentTimeElement.setTag("0008,0033");
    contentTimeElement.setByteOrder(byteOrder);
    contentTimeElement.setValue(this.contentTime);
    // The content sequence element is always added; it holds no item when contentItem is null.
    SequenceElement seqElement = new SequenceElement();
    seqElement.setTag("0040,A043");
    seqElement.setByteOrder(byteOrder);
    if(this.contentItem != null)
    {
      SequenceItem contentSequenceItem = new SequenceItem();
      // The concept is encoded with this record's specific character set.
      contentItem.saveToItem(contentSequenceItem, byteOrder, specificCharacterSet);
      seqElement.addItem(contentSequenceItem);      

    }
    
    // rootConceptName gets no element here; among the shown methods it reaches output only through
    // writeXml.
    attributes.addElement(contentDateElement);
    attributes.addElement(contentTimeElement);
    attributes.addElement(docNr);
    attributes.addElement((DataElement) seqElement);
    
    if (store != null)
    {
      // The store acts on the item before getLength, so the returned length includes its effect.
      store.applyElement(attributes);
    }
    return result + attributes.getLength() - offset;
  }

  @Override
  public int compareTo(Object o)
  {
    if (!(o instanceof KeyObjectDocumentNode))
    {
      // Any other type, null included, returns -1.
      return -1;
    }
    else if (this.equals(o) == true)
    {
      return 0;
    }
    else
    {
      int result = 0;

      KeyObjectDocumentNode node = (KeyObjectDocumentNode) o;
      // Document numbers compare numerically: "10" against "9" gives 1. Unparseable text counts as
      // 0, and an empty number sorts before a non-empty one.
      String no1 = this.documentNumber.trim();
      String no2 = node.getDocumentNumber().trim();
      if ((no1.length() > 0) && (no2.length() > 0))
      {
        int nr1 = 0;
        try
        {
          nr1 = Integer.parseInt(no1);
        }
        catch (Exception e)
        {
          result = 0;
        }
        int nr2 = 0;
        try
        {
          nr2 = Integer.parseInt(no2);
        }
        catch (Exception e)
        {
          result = 0;
        }

        if (nr1 > nr2)
        {
          result = 1;
        }
        else if (nr1 < nr2)
        {
          result = -1;
        }
      }
      else if ((no1.length() == 0) && (no2.length() > 0))
      {
        result = -1;
      }
      else if ((no2.length() == 0) && (no1.length() > 0))
      {
        result = 1;
      }

      if (result == 0)
      {
        // Ties, including numbers that parse to the same value, fall back to SOP instance UID
        // string order.
        result = this.sopInstanceUid.compareTo(node.getSopInstanceUid());
      }
      return result;
    }
  }

  @Override
  public boolean equals(Object o)
  {
    if (o instanceof KeyObjectDocumentNode)
    {
      KeyObjectDocumentNode i = (KeyObjectDocumentNode) o;
      // Equality needs both the document number and the SOP instance UID, joined into one key.
      String t1 = this.documentNumber + "." + this.sopInstanceUid;
      String t2 = i.documentNumber + "." + i.sopInstanceUid;
      return t1.equals(t2);
    }
    else
    {
      return false;
    }
  }

  @Override
  public int hashCode()
  {
    // Only the SOP instance UID feeds the hash.
    return this.sopInstanceUid.hashCode();
  }

  @Override
  public String toString()
  {
    if (this.isSelected())
    {
      // A selected node displays as "..." instead of its number.
      return "...";
    }
    else
    {
      return "SR Document number: " + this.documentNumber;
    }
  }

  public String getDocumentNumber()
  {
    return this.documentNumber;
  }
  public String getRootConceptName()
  {
    return this.rootConceptName;
  }
  public String getContentDate()
  {
    return this.contentDate;
  }
  public String getContentTime()
  {
    return this.contentTime;
  }
  public CodedConcept getContentItem()
  {
    return this.contentItem;
  }
  
  /**
   * Each setter replaces its field and calls notifyChildRemoved(this) only when the new value
   * differs.
   */
  public void setRootConceptName(String s)
  {
    if (!StringUtil.areEqual(rootConceptName, s))
    {
      this.rootConceptName = s;
      notifyChildRemoved(this);
    }
  }
  public void setContentDate(String s)
  {
    if (!StringUtil.areEqual(contentDate, s))
    {
      this.contentDate = s;
      notifyChildRemoved(this);
    }
  }
  public void setContentTime(String s)
  {
    if (!StringUtil.areEqual(contentTime, s))
    {
      this.contentTime = s;
      notifyChildRemoved(this);
    }
  }

  @Override
  public void writeXml(Document document, Element parent)
  {
    XmlUtil.appendTextElement(document, parent, "SOPInstanceUID", sopInstanceUid);
    XmlUtil.appendTextElement(document, parent, "SOPClassUID", this.sopClassUid);
    XmlUtil.appendTextElement(document, parent, "TxSyntaxUID", this.transferSyntaxUid);
    XmlUtil.appendTextElement(document, parent, "URL", this.url);
    // The document number goes out under the InstanceNumber tag; contentItem is not written to the
    // XML.
    XmlUtil.appendTextElement(document, parent, "InstanceNumber", this.documentNumber);
    XmlUtil.appendTextElement(document, parent, "ContentDate", this.contentDate);
    XmlUtil.appendTextElement(document, parent, "ContentTime", this.contentTime);
    XmlUtil.appendTextElement(document, parent, "RootConceptName", this.rootConceptName);
  }
}
