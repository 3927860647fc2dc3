/*
 * Represents a structured report as a directory record. readFields pulls instance number,
 * completion and verification flags, and content date and time from a source DataSet. When the
 * flag is VERIFIED it also scans the verification sequence for the greatest verification
 * date-time. It then loads the first item of sequence 0040,A043 into a CodedConcept tree.
 * readAttributes does the same from the record's own attributes item but skips the verification
 * scan. write rebuilds the attributes item from the common directory keys, these values and the
 * concept tree, then hands it to the ExportContext. Ordering and equality follow instance number
 * and SOP instance UID.
 */
package elrono.dicom2;

import java.util.Vector;

import elrono.dicom.CodeStringElement;
import elrono.dicom.DataElement;
import elrono.dicom.DateFormatter;
import elrono.dicom.DicomDates;
import elrono.dicom.IntegerStringElement;
import elrono.dicom.SequenceElement;
import elrono.dicom.SequenceItem;
import elrono.dicom.TimeFormatter;
import elrono.dicom.ULDataElement;
import elrono.dicom.UidValue;
import elrono.dicom.UnsignedShortElement;
import elrono.dataset.DataSet;
import elrono.report.CodedConcept;
import elrono.util.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SrDocument extends Record
{
	/**
	 * Instance number as text, compared numerically in compareTo when both sides are non-empty.
	 */
	private String number = "";
	protected String completionFlag = "";
	protected String verificationFlag = "";
	/**
	 * All-zero marker meaning no verification date-time was found; write omits tag 0040,A030 while
	 * the field holds exactly this string.
	 */
	protected String verificationDateTime = "00000000";
	protected String contentDate = "";
	protected String contentTime = "";
	/**
	 * Filled only through setRootConceptName; no reader sets it, and only writeXml uses it.
	 */
	protected String rootConceptName = "";
	/**
	 * First item of the 0040,A043 sequence as a CodedConcept, or null when that sequence is
	 * missing or empty; with null, write emits the sequence with no items.
	 */
	protected CodedConcept contentTree = null;

	/**
	 * Builds from a parsed data set through the superclass, then sets the record type and marks
	 * the record.
	 */
	public SrDocument(DataSet ds, ExportContext store, SequenceItem srcItem)
	{
		super(ds, store, srcItem);
		setType("SR DOCUMENT");
		marked = true;
	}

	/**
	 * Record with only a number; the superclass receives the type and three empty strings.
	 */
	public SrDocument(String number, ExportContext store) {
		super("SR DOCUMENT", "", "", "", store);
		this.number = number;
		marked = true;
	}

	@Override
	public void readAttributes()
	{
		DataElement de = null;
		SequenceElement se = null;
		SequenceItem item = null;
		Vector items = null;

		// Unlike readFields, the number is taken through the generic DataElement without a cast,
		// so any element class is accepted here.
		de = attributes.getElement("0020,0013");
		if (de != null)
		{
			number = de.getValue();
		}
		de = attributes.getElement("0040,A491");
		if (de != null)
		{
			completionFlag = de.getValue();
		}
		// Verification date-time is not read back here, so after this call verificationDateTime
		// keeps its previous value, the all-zero marker on a fresh object.
		de = attributes.getElement("0040,A493");
		if (de != null)
		{
			verificationFlag = de.getValue();
		}
		/* the enumerated values for verification flag are not checked */
		de = attributes.getElement("0008,0023");
		if (de != null)
		{
			contentDate = de.getValue();
		}
		de = attributes.getElement("0008,0033");
		if (de != null)
		{
			contentTime = de.getValue();
		}
		// be tolerant for not finding a date or time
		se = (SequenceElement)attributes.getElement("0040,A043"); // Content Template Sequence
		// The element under 0040,A043 is cast to SequenceElement, so another element class throws
		// ClassCastException; only item 0 is loaded and later items are ignored.
		if (se != null)
		{
			items = se.getItems();
			if (items.size() > 0)
			{
				item = (SequenceItem)items.elementAt(0);
				contentTree = new CodedConcept();
				contentTree.loadFromItem(item);
			}
		}
	}

	public void readFields(DataSet ds)
	{
		DataElement de = null;
		SequenceElement se = null;
		SequenceItem item = null;
		DataElement verDate = null;
		Vector items = null;

		// Here the number element must be an IntegerStringElement or the cast throws
		// ClassCastException; absent tags leave fields unchanged.
		de = ds.getElement("0020,0013");
		if (de != null)
		{
			number = ((IntegerStringElement)de).getValue();
		}
		de = ds.getElement("0040,A491");
		if (de != null)
		{
			completionFlag = de.getValue();
		}
		de = ds.getElement("0040,A493");
		if (de != null)
		{
			verificationFlag = de.getValue();
		}
		/* the enumerated values for verification flag are not checked */
		de = ds.getElement("0008,0023");
		if (de != null)
		{
			contentDate = de.getValue();
		}
		de = ds.getElement("0008,0033");
		if (de != null)
		{
			contentTime = de.getValue();
		}
		// be tolerant for not finding a date or time
		/* search sequence records here for last verification date time */
		if (verificationFlag.equals("VERIFIED"))
		{
			// Runs only when the flag is exactly "VERIFIED", case included. Each item's 0040,A030
			// value replaces the current one when it is greater by string comparison, so the
			// greatest value wins. E.g. "2" beats the marker, and "19" then loses to "2", because
			// comparison goes character by character. The field is not reset first, so repeated
			// calls keep the maximum over all of them.
			se = (SequenceElement)ds.getElement("0040,A073");
			if (se != null)
			{
				items = se.getItems();
				for (int i = 0;i < items.size();i ++)
				{
					item = (SequenceItem)items.elementAt(i);
					// Null items in the sequence are skipped rather than failing the scan.
					if (item != null)
					{
						verDate = item.getElement("0040,A030");
						if ((verDate != null) && (verDate.getValue().compareTo(verificationDateTime) > 0))
						{
							verificationDateTime = verDate.getValue();
						}
					}
				}
			}
		}
		se = (SequenceElement)ds.getElement("0040,A043"); // Content Template Sequence
		// Same handling as in readAttributes: a missing or empty sequence leaves contentTree as it
		// was, otherwise item 0 replaces it.
		if (se != null)
		{
			items = se.getItems();
			if (items.size() > 0)
			{
				item = (SequenceItem)items.elementAt(0);
				contentTree = new CodedConcept();
				contentTree.loadFromItem(item);
			}
		}
	}

	@Override
	public long write(int context, long offset)
	{
		// The return value equals the built item's length, since offset is added here and removed
		// at the end; e.g. offset 1000 with item length 240 returns 240.
		long length = offset;
		SequenceItem contentItem = null;
		int usValue[] = null;
		long vlValue[] = null;

		// A fresh item per call, so nothing from an earlier write remains in attributes.
		attributes = new SequenceItem();
		attributes.setContext(context);
		// write all non-varying record fields
		ULDataElement deSqRecOffset = new ULDataElement();
		vlValue = new long[1];
		// 0004,1400 takes the field this.offset, not the offset parameter.
		vlValue[0] = this.offset;

		deSqRecOffset.setContext(context);
		deSqRecOffset.setTag("0004,1400");
		deSqRecOffset.setValues(vlValue);

		UnsignedShortElement deSqInUse = new UnsignedShortElement();
		usValue = new int[1];
		// 0xFFFF marks the record in use, 0 marks it unused.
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
		// With a non-empty base URL that prefixes the URL, the base is removed, slashes turn into
		// backslashes and leading backslashes are dropped; e.g. base "/dir" and url "/dir/SR/S1"
		// give "SR\S1". Otherwise the URL goes in unchanged.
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
		// The character set is added at once; the other record-specific elements are built first
		// and added later in a fixed order.
		attributes.addElement(deCharSet);

		IntegerStringElement deNumber = new IntegerStringElement();
		deNumber.setTag("0020,0013");
		deNumber.setContext(context);
		deNumber.setValue(number);

		DicomDates deVerificationDate = null;
		// 0040,A030 is created only when a verification date-time was found, that is, when the
		// field no longer holds the all-zero marker.
		if (!verificationDateTime.equals("00000000"))
		{
			deVerificationDate = new DicomDates();
			deVerificationDate.setTag("0040,A030");
			deVerificationDate.setContext(context);
			deVerificationDate.setValue(verificationDateTime);
			deVerificationDate.setContext(context);
		}

		CodeStringElement deCompletionFlag = new CodeStringElement();
		deCompletionFlag.setTag("0040,A491");
		deCompletionFlag.setContext(context);
		deCompletionFlag.setValue(completionFlag);
		CodeStringElement deVerificationFlag = new CodeStringElement();
		deVerificationFlag.setTag("0040,A493");
		deVerificationFlag.setContext(context);
		deVerificationFlag.setValue(verificationFlag);

		DateFormatter deContentDate = new DateFormatter();
		deContentDate.setTag("0008,0023");
		deContentDate.setContext(context);
		deContentDate.setValue(contentDate);
		TimeFormatter deContentTime = new TimeFormatter();
		deContentTime.setTag("0008,0033");
		deContentTime.setContext(context);
		deContentTime.setValue(contentTime);

		SequenceElement deContentTemplateSq = new SequenceElement();
		deContentTemplateSq.setTag("0040,A043");
		deContentTemplateSq.setContext(context);
		// The tree is serialized into a new item together with the record's character set; with no
		// tree the sequence is still added, empty.
		if (contentTree != null)
		{
			contentItem = new SequenceItem();
			contentTree.saveToItem(contentItem, context, specificCharacterSet);
			deContentTemplateSq.addItem(contentItem);
		}

		// Insertion order: content date, content time, number, optional verification date-time,
		// the 0040,A043 sequence, completion flag, verification flag.
		attributes.addElement(deContentDate);
		attributes.addElement(deContentTime);
		attributes.addElement(deNumber);
		if (deVerificationDate != null)
		{
			attributes.addElement(deVerificationDate);
		}
		attributes.addElement((DataElement)deContentTemplateSq);
		attributes.addElement(deCompletionFlag);
		attributes.addElement(deVerificationFlag);

		// Without a store the item stays only in attributes.
		if (store != null)
		{
			store.applyElement(attributes);
		}

		return ((length + attributes.getLength()) - offset);
	}


	@Override
	public int compareTo(Object rightObj)
	{
		// sr document records are never equal to non-sr records
		if (!(rightObj instanceof SrDocument))
		{
			return -1;
		}
		// check if we are equal in which case return 0
		if (equals(rightObj))
		{
			return 0;
		}
		// we are sure right is ok and we have to return left < or > right
		SrDocument rightStruct = (SrDocument)rightObj;
		int ret = 0;
		// Both numbers present: numeric order, with unparsable text counted as 0 because the catch
		// leaves the variable at 0; e.g. "4" vs "04" parse equal and fall through to the UID
		// comparison.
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

		// Ties on number are broken by the string order of SOP instance UIDs.
		if (ret == 0)
		{
			ret = sopInstanceUid.compareTo(rightStruct.getSopInstanceUid());
		}

		return ret;
	}

	@Override
	public boolean equals(Object rightObject)
	{
		if (!(rightObject instanceof SrDocument))
		{
			return false;
		}
		SrDocument rightSr = (SrDocument)rightObject;
		// Both number and UID take part, through the joined text number + "." + UID.
		return ((number + "." + sopInstanceUid).equals(rightSr.number + "." +
			   rightSr.sopInstanceUid));
	}

	@Override
	public int hashCode()
	{
		// Hash uses the UID alone.
		return sopInstanceUid.hashCode();
	}

	@Override
	public String toString()
	{
		// Shows "..." while selected, otherwise the number.
		if (isSelected())
		{
			return "...";
		}
		return "SR Document number: " + number;
	}

	public String getNumber()
	{
		return number;
	}
	public String getRootConceptName()
	{
		return rootConceptName;
	}
	public String getContentDate()
	{
		return contentDate;
	}
	public String getContentTime()
	{
		return contentTime;
	}
	public CodedConcept getContentTree()
	{
		return contentTree;
	}
	public void setRootConceptName(String rootName)
	{
		rootConceptName = rootName;
	}
	/**
	 * Flags are stored as given, without checking enumerated values; setting the verification flag
	 * does not rescan for a verification date-time, which only readFields does.
	 */
	public void setCompletionFlag(String flag)
	{
		completionFlag = flag;
	}
	public void setVerificationFlag(String flag)
	{
		verificationFlag = flag;
	}
	/**
	 * Date and time are plain strings; write passes them to DateFormatter and TimeFormatter
	 * unchanged.
	 */
	public void setContentDate(String date)
	{
		contentDate = date;
	}
	public void setContentTime(String time)
	{
		contentTime = time;
	}

	@Override
	public void writeXml(Document doc, Element parentElement)
	{
		// Writes identity fields, then number, content date and time, root concept name and both
		// flags; the verification date-time and concept tree are not written to XML.
		XmlUtil.addTextElement(doc, parentElement, "SOPInstanceUID", sopInstanceUid);
		XmlUtil.addTextElement(doc, parentElement, "SOPClassUID", sopClassUid);
		XmlUtil.addTextElement(doc, parentElement, "TxSyntaxUID", transferSyntaxUid);
		XmlUtil.addTextElement(doc, parentElement, "URL", url);

		XmlUtil.addTextElement(doc, parentElement, "InstanceNumber", number);
		XmlUtil.addTextElement(doc, parentElement, "ContentDate", contentDate);
		XmlUtil.addTextElement(doc, parentElement, "ContentTime", contentTime);
		XmlUtil.addTextElement(doc, parentElement, "RootConceptName", rootConceptName);
		XmlUtil.addTextElement(doc, parentElement, "CompletionFlag", completionFlag);
		XmlUtil.addTextElement(doc, parentElement, "VerificationFlag", verificationFlag);
	}
}
