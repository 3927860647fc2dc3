/*
 * Represents an RT structure set as a directory record holding an instance number, label, date and
 * time. Those values come in through readFields from a source DataSet or through readAttributes
 * from the record's own attributes item. write rebuilds that item from the inherited record fields
 * plus these four values, then hands it to the ExportContext. Equality and ordering combine the
 * instance number with the SOP instance UID, so sorted collections order structure sets by number
 * and then by UID. writeXml emits the identifying UIDs, URL and number.
 */
package elrono.dicom2;

import elrono.dicom.CodeStringElement;
import elrono.dicom.DataElement;
import elrono.dicom.DateFormatter;
import elrono.dicom.IntegerStringElement;
import elrono.dicom.SequenceItem;
import elrono.dicom.ShortStringElement;
import elrono.dicom.TimeFormatter;
import elrono.dicom.ULDataElement;
import elrono.dicom.UidValue;
import elrono.dicom.UnsignedShortElement;
import elrono.dataset.DataSet;
import elrono.util.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RtStructureSet extends Record
{
	/**
	 * Instance Number (0020,0013) kept as text, so empty or non-numeric values survive; compareTo
	 * parses it only when ordering.
	 */
	private String number = "";
	private String structureSetLabel = "";
	private String structureSetDate = "";
	private String structureSetTime = "";

	/**
	 * Builds from a parsed data set through the superclass, then fixes the directory record type
	 * and marks the record.
	 */
	public RtStructureSet(	DataSet dataSet, ExportContext store, SequenceItem srcItem) {
		super(dataSet, store, srcItem);
		setType("RT STRUCTURE SET");
		marked = true;
	}

	/**
	 * Creates a record that carries only an instance number; the superclass receives the type and
	 * three empty strings.
	 */
	public RtStructureSet(String number, ExportContext store)
	{
		super("RT STRUCTURE SET", "", "", "", store);
		this.number = number;
		marked = true;
	}

	public void readFields(DataSet dataSet)
	{
		// Each tag is copied only when present, so an absent tag leaves the previous value
		// (initially empty) in place. A present 0020,0013 element must be an IntegerStringElement
		// or the cast throws ClassCastException.
		DataElement deNumber = dataSet.getElement("0020,0013");
		if (deNumber != null)
		{
			number = ((IntegerStringElement)deNumber).getValue();
		}

		DataElement deLabel = dataSet.getElement("3006,0002");
		if (deLabel != null)
		{
			structureSetLabel = deLabel.getValue();
		}
		DataElement deDate = dataSet.getElement("3006,0008");
		if (deDate != null)
		{
			structureSetDate = deDate.getValue();
		}
		DataElement deTime = dataSet.getElement("3006,0009");
		if (deTime != null)
		{
			structureSetTime = deTime.getValue();
		}
	}

	@Override
	public void readAttributes()
	{
		// Reads the same four tags as readFields, but from the attributes item that write
		// replaces, so calling this after write reads back the item write built.
		DataElement deNumber = attributes.getElement("0020,0013");
		if (deNumber != null)
		{
			number = ((IntegerStringElement)deNumber).getValue();
		}
		DataElement deLabel = attributes.getElement("3006,0002");
		if (deLabel != null)
		{
			structureSetLabel = deLabel.getValue();
		}
		DataElement deDate = attributes.getElement("3006,0008");
		if (deDate != null)
		{
			structureSetDate = deDate.getValue();
		}
		DataElement deTime = attributes.getElement("3006,0009");
		if (deTime != null)
		{
			structureSetTime = deTime.getValue();
		}
	}

	@Override
	public long write(int context, long offset)
	{
		// length starts at offset and offset is subtracted again at the end, so the result is the
		// built item's length alone; e.g. offset 500 and an item length of 120 return 120.
		long length = offset;

		// A fresh item on each call, so elements from an earlier write never linger; tags
		// 0004,1400 to 0004,1512 are the DICOMDIR record keys.
		attributes = new SequenceItem();
		attributes.setContext(context);

		// write all non-varying record fields
		ULDataElement deSqRecOffset = new ULDataElement();
		long vlValue[] = new long[1];
		// Tag 0004,1400 takes the field this.offset, not the offset parameter of this method.
		vlValue[0] = this.offset;

		deSqRecOffset.setContext(context);
		deSqRecOffset.setTag("0004,1400");
		deSqRecOffset.setValues(vlValue);

		UnsignedShortElement deSqInUse = new UnsignedShortElement();
		int usValue[] = new int[1];
		// The in-use flag is written as 0xFFFF for a record in use and 0 otherwise.
		if (inUse)
		{
		  usValue[0] = 0xffff;
		}
		else
		{
		  usValue[0] = 0;
		}

		deSqInUse.setTag("0004,1410");
		deSqInUse.setContext(context);
		deSqInUse.setValues(usValue);

		ULDataElement deSqChildOffset = new ULDataElement();
		long childValue[] = new long[1];
		childValue[0] = childOffset;

		deSqChildOffset.setTag("0004,1420");
		deSqChildOffset.setContext(context);
		deSqChildOffset.setValues(childValue);

		CodeStringElement deSqRecType = new CodeStringElement();
		deSqRecType.setTag("0004,1430");
		deSqRecType.setContext(context);
		deSqRecType.setValue(type);

		// determine file path relative to base path in dicomdir
		CodeStringElement deSqFileId = new CodeStringElement();
		deSqFileId.setTag("0004,1500");
		deSqFileId.setContext(context);
		// When the URL lies under a non-empty base URL, the base is cut off, slashes become
		// backslashes and leading backslashes are stripped; e.g. base "/export" and url
		// "/export/DICOM/RS1" give "DICOM\RS1". Otherwise, or with no store, the URL is written
		// unchanged.
		String relPath = url;
		if (store != null)
		{
			String basePath = store.getBaseUrl();
			if ((basePath.length() > 0) && (url.startsWith(basePath)))
			{
				relPath = relPath.substring(basePath.length()).replace('/', '\\');
				while (relPath.startsWith("\\"))
				{
					relPath = relPath.substring(1);
				}
			}
		}
		deSqFileId.setValue(relPath);

		UidValue deSqRefSopClass = new UidValue();
		deSqRefSopClass.setTag("0004,1510");
		deSqRefSopClass.setContext(context);
		deSqRefSopClass.setValue(sopClassUid);
		UidValue deSqRefSopInstance = new UidValue();
		deSqRefSopInstance.setTag("0004,1511");
		deSqRefSopInstance.setContext(context);
		deSqRefSopInstance.setValue(sopInstanceUid);
		UidValue deSqRefTransferSyn = new UidValue();
		deSqRefTransferSyn.setTag("0004,1512");
		deSqRefTransferSyn.setContext(context);
		deSqRefTransferSyn.setValue(transferSyntaxUid);

		attributes.addElement(deSqRecOffset);
		attributes.addElement(deSqInUse);
		attributes.addElement(deSqChildOffset);
		attributes.addElement(deSqRecType);
		attributes.addElement(deSqFileId);
		attributes.addElement(deSqRefSopClass);
		attributes.addElement(deSqRefSopInstance);
		attributes.addElement(deSqRefTransferSyn);

		// Record-specific keys follow the fixed directory keys: character set, instance number,
		// label, date and time.
		CodeStringElement deCharSet = new CodeStringElement();
		deCharSet.setTag("0008,0005");
		deCharSet.setContext(context);
		deCharSet.setValue(specificCharacterSet);

		IntegerStringElement deNumber = new IntegerStringElement();
		deNumber.setTag("0020,0013");
		deNumber.setContext(context);
		deNumber.setValue(number);

		ShortStringElement deLabel = new ShortStringElement();
		deLabel.setTag("3006,0002");
		deLabel.setContext(context);
		deLabel.setValue(structureSetLabel);
		DateFormatter deDate = new DateFormatter();
		deDate.setTag("3006,0008");
		deDate.setContext(context);
		deDate.setValue(structureSetDate);
		TimeFormatter deTime = new TimeFormatter();
		deTime.setTag("3006,0009");
		deTime.setContext(context);
		deTime.setValue(structureSetTime);

		attributes.addElement(deCharSet);
		attributes.addElement(deNumber);
		attributes.addElement(deLabel);
		attributes.addElement(deDate);
		attributes.addElement(deTime);

		// The ExportContext receives the finished item; with no store the item is only kept in
		// attributes.
		if (store != null)
		{
			store.applyElement(attributes);
		}

		return ((length + attributes.getLength()) - offset);
	}


	@Override
	public int compareTo(Object rightObj)
	{
		// rtstructure records are never equal to non structures
		if (!(rightObj instanceof RtStructureSet))
		{
			return -1;
		}
		// check if we are equal in which case return 0
		if (equals(rightObj))
		{
			return 0;
		}
		// we are sure right is ok and we have to return left < or > right
		RtStructureSet rightStruct = (RtStructureSet)rightObj;
		int ret = 0;
		// Trimmed numbers that are both non-empty compare numerically, so "12" sorts after "3". A
		// value that fails to parse counts as 0 because the catch leaves lNr or rNr at 0; e.g. "X"
		// against "5" gives -1.
		String leftNr = this.number.trim();
		String rightNr = rightStruct.getNumber().trim();
		if ((leftNr.length() > 0) && (rightNr.length() > 0))
		{
			int lNr = 0;
			try
			{
				lNr = Integer.parseInt(leftNr);
			}
			catch (Exception ex)
			{
				ret = 0;
			}
			int rNr = 0;
			try
			{
				rNr = Integer.parseInt(rightNr);
			}
			catch (Exception ex)
			{
				ret = 0;
			}
			if (lNr > rNr)
			{
				ret = 1;
			}
			else if (lNr < rNr)
			{
				ret = -1;
			}
		}
		else if ((leftNr.length() == 0) && (rightNr.length() > 0))
		{
			ret = -1;
		}
		else if ((rightNr.length() == 0) && (leftNr.length() > 0))
		{
			ret = 1;
		}

		// Equal numbers, or both empty, fall back to a string comparison of SOP instance UIDs.
		if (ret == 0)
		{
			ret = sopInstanceUid.compareTo(rightStruct.getSopInstanceUid());
		}

		return ret;
	}

	@Override
	public boolean equals(Object rightObject)
	{
		if (!(rightObject instanceof RtStructureSet))
		{
			return false;
		}
		RtStructureSet rightT = (RtStructureSet)rightObject;
		// matches if number and sop instance uid match
		return ((number + "." + sopInstanceUid).equals(rightT.number + "." + rightT.sopInstanceUid));
	}

	@Override
	public int hashCode()
	{
		// Hashes only the SOP instance UID, one of the two fields that equals compares.
		return sopInstanceUid.hashCode();
	}

	@Override
	public String toString() {
		// Selected records display as "..." instead of their number.
		if (isSelected()) {
			return "...";
		}
		return "RT Structure number: " + number;
	}

	public String getNumber() {
		return number;
	}

	@Override
	public void writeXml(Document doc, Element parentElement)
	{
		// Only identity fields and the number go to XML; label, date and time are left out.
		XmlUtil.addTextElement(doc, parentElement, "SOPInstanceUID", sopInstanceUid);
		XmlUtil.addTextElement(doc, parentElement, "SOPClassUID", sopClassUid);
		XmlUtil.addTextElement(doc, parentElement, "TxSyntaxUID", transferSyntaxUid);
		XmlUtil.addTextElement(doc, parentElement, "URL", url);

		XmlUtil.addTextElement(doc, parentElement, "InstanceNumber", number);
	}
}
