/*
 * Represents an RT treatment record as a directory record carrying an instance number plus a
 * session date and time (tags 3008,0250 and 3008,0251). Values come in through readFields from a
 * source DataSet or through readAttributes from the record's own attributes item. write rebuilds
 * that item from the common directory keys plus these three values and passes it to the
 * ExportContext. Ordering and equality use the instance number and then the SOP instance UID, and
 * writeXml lists the UIDs, URL and number.
 */
package elrono.dicom2;

import elrono.dicom.CodeStringElement;
import elrono.dicom.DataElement;
import elrono.dicom.DateFormatter;
import elrono.dicom.IntegerStringElement;
import elrono.dicom.SequenceItem;
import elrono.dicom.TimeFormatter;
import elrono.dicom.ULDataElement;
import elrono.dicom.UidValue;
import elrono.dicom.UnsignedShortElement;
import elrono.dataset.DataSet;
import elrono.util.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RtTreatRecord extends Record
{
	/**
	 * Instance number as text; stays empty until a data set, the attributes item or the number
	 * constructor supplies one.
	 */
	private String number = "";
	private String sessionDate = "";
	private String sessionTime = "";

	/**
	 * Builds from a parsed data set through the superclass, then sets the record type and marks
	 * the record.
	 */
	public RtTreatRecord(	DataSet dataSet, ExportContext store, SequenceItem srcItem) {
		super(dataSet, store, srcItem);
		setType("RT TREAT RECORD");
		marked = true;
	}

	/**
	 * Record with only a number; the superclass gets the type and three empty strings.
	 */
	public RtTreatRecord(String number, ExportContext store)
	{
		super("RT TREAT RECORD", "", "", "", store);
		this.number = number;
		marked = true;
	}

	public void readFields(DataSet dataSet)
	{
		// Tags missing from the data set leave their fields as they were. A present 0020,0013
		// element is cast to IntegerStringElement and throws ClassCastException if it is some
		// other element class.
		DataElement deNumber = dataSet.getElement("0020,0013");
		if (deNumber != null)
		{
			number = ((IntegerStringElement)deNumber).getValue();
		}
		DataElement deSessionDate = dataSet.getElement("3008,0250");
		if (deSessionDate != null)
		{
			sessionDate = deSessionDate.getValue();
		}
		DataElement deSessionTime = dataSet.getElement("3008,0251");
		if (deSessionTime != null)
		{
			sessionTime = deSessionTime.getValue();
		}
	}

	@Override
	public void readAttributes()
	{
		// Mirrors readFields but reads the attributes item, so after write it recovers the values
		// write stored.
		DataElement deNumber = attributes.getElement("0020,0013");
		if (deNumber != null)
		{
			number = ((IntegerStringElement)deNumber).getValue();
		}
		DataElement deSessionDate = attributes.getElement("3008,0250");
		if (deSessionDate != null)
		{
			sessionDate = deSessionDate.getValue();
		}
		DataElement deSessionTime = attributes.getElement("3008,0251");
		if (deSessionTime != null)
		{
			sessionTime = deSessionTime.getValue();
		}
	}

	@Override
	public long write(int context, long offset)
	{
		// The result is the built item's length: offset is added here and subtracted on return,
		// e.g. offset 800 with item length 96 returns 96.
		long length = offset;

		// Each write starts from an empty item, discarding whatever attributes held before.
		attributes = new SequenceItem();
		attributes.setContext(context);

		// write all non-varying record fields
		ULDataElement deSqRecOffset = new ULDataElement();
		long vlValue[] = new long[1];
		// The record's own next-record offset field, not this method's offset parameter, fills
		// 0004,1400.
		vlValue[0] = this.offset;

		deSqRecOffset.setContext(context);
		deSqRecOffset.setTag("0004,1400");
		deSqRecOffset.setValues(vlValue);

		UnsignedShortElement deSqInUse = new UnsignedShortElement();
		int usValue[] = new int[1];
		// In-use records write 0xFFFF, others 0.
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
		// The URL is made relative to a non-empty base URL it starts with, using backslashes and
		// no leading separator; e.g. base "/out" and url "/out/RT/T1" give "RT\T1". A URL outside
		// the base is kept whole.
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

		CodeStringElement deCharSet = new CodeStringElement();
		deCharSet.setTag("0008,0005");
		deCharSet.setContext(context);
		deCharSet.setValue(specificCharacterSet);

		// After the shared keys come character set, number, and the session date and time; this
		// record type has no label.
		IntegerStringElement deNumber = new IntegerStringElement();
		deNumber.setTag("0020,0013");
		deNumber.setContext(context);
		deNumber.setValue(number);
		DateFormatter deStartDate = new DateFormatter();
		deStartDate.setTag("3008,0250");
		deStartDate.setContext(context);
		deStartDate.setValue(sessionDate);
		TimeFormatter deStartTime = new TimeFormatter();
		deStartTime.setTag("3008,0251");
		deStartTime.setContext(context);
		deStartTime.setValue(sessionTime);

		attributes.addElement(deCharSet);
		attributes.addElement(deNumber);
		attributes.addElement(deStartDate);
		attributes.addElement(deStartTime);

		// Without a store the item is built and kept in attributes but passed nowhere.
		if (store != null)
		{
			store.applyElement(attributes);
		}

		return ((length + attributes.getLength()) - offset);
	}


	@Override
	public int compareTo(Object rightObj)
	{
		// treatment records are never equal to non-treatment records
		if (!(rightObj instanceof RtTreatRecord))
		{
			return -1;
		}
		// check if we are equal in which case return 0
		if (equals(rightObj))
		{
			return 0;
		}
		// we are sure right is ok and we have to return left < or > right
		RtTreatRecord rightTreatRec = (RtTreatRecord)rightObj;
		int ret = 0;
		// Both numbers non-empty: numeric order, with unparsable text treated as 0 since the catch
		// leaves the variable at 0; e.g. "7" vs "10" gives -1, "abc" vs "0" ties and goes on to
		// the UID.
		String leftNr = this.number.trim();
		String rightNr = rightTreatRec.getNumber().trim();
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

		// Ties on number are broken by the SOP instance UID's string order.
		if (ret == 0)
		{
			ret = sopInstanceUid.compareTo(rightTreatRec.getSopInstanceUid());
		}

		return ret;
	}

	@Override
	public boolean equals(Object rightObject)
	{
		if (!(rightObject instanceof RtTreatRecord))
		{
			return false;
		}
		RtTreatRecord rightT = (RtTreatRecord)rightObject;
		// matches if number and sop instance uid match
		return ((number + "." + sopInstanceUid).equals(rightT.number + "." + rightT.sopInstanceUid));
	}

	@Override
	public int hashCode()
	{
		// Only the UID feeds the hash.
		return sopInstanceUid.hashCode();
	}

	@Override
	public String toString() {
		// Shows "..." while selected, otherwise the number.
		if (isSelected()) {
			return "...";
		}
		return "RT Treatment number: " + number;
	}

	public String getNumber() {
		return number;
	}

	@Override
	public void writeXml(Document doc, Element parentElement)
	{
		// XML gets the UIDs, URL and number; session date and time are not written.
		XmlUtil.addTextElement(doc, parentElement, "SOPInstanceUID", sopInstanceUid);
		XmlUtil.addTextElement(doc, parentElement, "SOPClassUID", sopClassUid);
		XmlUtil.addTextElement(doc, parentElement, "TxSyntaxUID", transferSyntaxUid);
		XmlUtil.addTextElement(doc, parentElement, "URL", url);

		XmlUtil.addTextElement(doc, parentElement, "InstanceNumber", number);
	}
}
