/*
 * Models one image entry of the export directory tree. It reads the image type, instance number
 * and frame count from a record's attributes. write rebuilds a fresh SequenceItem of
 * directory-record elements from the node's fields, and writeXml dumps the same data as XML.
 * Setters change a field and call notifyChildRemoved(this) only when the value really differs.
 * compareTo orders images by numeric instance number and then by SOP instance UID, and equals keys
 * on both.
 */
package elrono.dicom2;

import elrono.dicom.CodeStringElement;
import elrono.dicom.DataElement;
import elrono.dicom.IntegerStringElement;
import elrono.dicom.ULDataElement;
import elrono.dicom.UnsignedShortElement;
import elrono.dicom.SequenceItem;
import elrono.dicom.UidValue;
import elrono.dataset.DataSet;
import elrono.util.StringUtil;
import elrono.util.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ImageNode extends Record
{
  /**
   * These defaults survive when the record lacks the matching element; numberOfFrames stays 0 both
   * when the element is absent and when its text cannot be parsed.
   */
  private String instanceNumber = "";
  private String imageType = "";
  private int numberOfFrames = 0;

  public ImageNode(DataSet dataSet, ExportContext storage, SequenceItem storeItem)
  {
    super(dataSet, storage, storeItem);
    setType("IMAGE");
    this.marked = true;
  }

  /**
   * Builds an unread node from just an instance number, passing three empty strings to the Record
   * constructor; like the DataSet constructor, it starts marked.
   */
  public ImageNode(String instance_number, ExportContext storage)
  {
    super("IMAGE", "", "", "", storage);
    this.instanceNumber = instance_number;
    this.marked = true;
  }

  public String getInstanceNumber()
  {
    return instanceNumber;
  }

  public int getNumberOfFrames()
  {
    return numberOfFrames;
  }

  public void setNumberOfFrames(int value)
  {
    // The notification is skipped when the value is unchanged, so setting the same frame count
    // repeatedly triggers nothing.
    if (this.numberOfFrames != value)
    {
      this.numberOfFrames = value;
      notifyChildRemoved(this);
    }
  }

  public void setImageType(String value)
  {
    if (!StringUtil.areEqual(this.imageType, value))
    {
      this.imageType = value;
      notifyChildRemoved(this);
    }
  }

  @Override
  public void readAttributes()
  {
    // Each lookup is optional; a missing element leaves the current field value untouched.
    DataElement attribute = attributes.getElement(new String("0008,0008"));
    if (attribute != null)
    {
      imageType = attribute.getValue();
    }
    attribute = attributes.getElement(new String("0020,0013"));
    if (attribute != null)
    {
      instanceNumber = attribute.getValue();
    }
    attribute = attributes.getElement(new String("0028,0008"));
    if (attribute != null)
    {
      String txt = attribute.getValue();
      try
      {
        // Trimming lets text such as " 12 " parse to 12; any failure, a null value included, falls
        // into the catch and sets 0.
        numberOfFrames = Integer.parseInt(txt.trim());
      }
      catch (Exception e)
      {
        numberOfFrames = 0;
      }
    }
  }

  @Override
  public long write(int byteOrder, long offset)
  {
    // result starts at offset, so the value returned at the end is just this item's encoded
    // length: offset 500 and a 120-byte item return 500 + 120 - 500 = 120.
    long result = offset;
    // A new item is built on every call, replacing whatever readAttributes read, so the output
    // reflects only this node's fields.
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
    // this.childOffset is taken as it stands when write runs; nothing in ImageNode assigns it.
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
      // The base URL is stripped only when it is non-empty and prefixes url; otherwise url is
      // stored unchanged with its own separators. Example: base /export and url /export/IMG/1 give
      // \IMG\1, and the loop removes the leading backslash to leave IMG\1.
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
    CodeStringElement imageTypeElement = new CodeStringElement();
    imageTypeElement.setTag("0008,0008");
    imageTypeElement.setByteOrder(byteOrder);
    imageTypeElement.setValue(this.imageType);

    IntegerStringElement instanceNumberElement = new IntegerStringElement();
    instanceNumberElement.setTag("0020,0013");
    instanceNumberElement.setByteOrder(byteOrder);
    instanceNumberElement.setValue(this.instanceNumber);

    IntegerStringElement numberOfFramesElement = null;
    // A frame count of 0 or less leaves element 0028,0008 out entirely, and a record read back
    // without it gets 0 again.
    if (this.numberOfFrames > 0)
    {
      numberOfFramesElement = new IntegerStringElement();
      numberOfFramesElement.setTag("0028,0008");
      numberOfFramesElement.setByteOrder(byteOrder);
      numberOfFramesElement.setValue("" + this.numberOfFrames);
    }

    attributes.addElement(imageTypeElement);
    attributes.addElement(instanceNumberElement);
    if (numberOfFramesElement != null)
    {
      attributes.addElement(numberOfFramesElement);
    }
    if (store != null)
    {
      // The export context acts on the finished item before its length is measured, so the
      // returned length includes whatever it applies.
      store.applyElement(attributes);
    }
    return result + attributes.getLength() - offset;
  }

  @Override
  public int compareTo(Object o)
  {
    // Any other type, null included, compares as less than this node (returns -1).
    if (!(o instanceof ImageNode))
    {
      return -1;
    }
    else if (this.equals(o) == true)
    {
      return 0;
    }
    else
    {
      int result = 0;

      ImageNode node = (ImageNode) o;
      // Instance numbers compare numerically, so "12" against "3" gives 1, not the lexical -1.
      // Text that fails to parse counts as 0, so "abc" against "3" gives -1.
      String no1 = this.instanceNumber.trim();
      String no2 = node.getInstanceNumber().trim();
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

      // Ties fall back to SOP instance UID string order; "07" against "7" and two unparseable
      // numbers both reach this point.
      if (result == 0)
      {
        result = this.sopInstanceUid.compareTo(node.getSopInstanceUid());
      }
      return result;
    }
  }

  @Override
  public boolean equals(Object o)
  {
    if (o instanceof ImageNode)
    {
      ImageNode i = (ImageNode) o;
      // Both the instance number and the SOP instance UID must match, compared as one joined
      // string.
      String t1 = this.instanceNumber + "." + this.sopInstanceUid;
      String t2 = i.instanceNumber + "." + i.sopInstanceUid;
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
      return "Image number: " + this.instanceNumber;
    }
  }

  @Override
  public void writeXml(Document document, Element parent)
  {
    XmlUtil.appendTextElement(document, parent, "SOPInstanceUID", sopInstanceUid);
    XmlUtil.appendTextElement(document, parent, "SOPClassUID", this.sopClassUid);
    XmlUtil.appendTextElement(document, parent, "TxSyntaxUID", this.transferSyntaxUid);
    XmlUtil.appendTextElement(document, parent, "URL", this.url);
    XmlUtil.appendTextElement(document, parent, "InstanceNumber", this.instanceNumber);
    XmlUtil.appendTextElement(document, parent, "ImageType", this.imageType);
    // Unlike write, the XML always carries the frame count, including "0".
    XmlUtil.appendTextElement(document, parent, "NumOfFrames", "" + this.numberOfFrames);
  }
}
