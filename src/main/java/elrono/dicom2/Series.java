/*
 * Models one series-level directory record: it holds a series' modality, instance UID, number,
 * description, date and time, and encodes them into DICOM directory-record items. Values come
 * either from the second constructor or from readAttributes, which copies them out of the parsed
 * attributes item. addChild records which special child record types have been attached. write
 * rebuilds this record's item and then writes its children depth-first, recording the first
 * child's offset and linking siblings. Series compare, hash and test equal by UID, with compareTo
 * ordering by numeric series number first.
 */
package elrono.dicom2;

import java.util.Vector;

import elrono.dicom.CodeStringElement;
import elrono.dicom.DataElement;
import elrono.dicom.DateFormatter;
import elrono.dicom.IntegerStringElement;
import elrono.dicom.LongStringElement;
import elrono.dicom.ULDataElement;
import elrono.dicom.UnsignedShortElement;
import elrono.dicom.SequenceItem;
import elrono.dicom.TimeFormatter;
import elrono.dicom.UidValue;
import elrono.dataset.DataSet;
import elrono.dataset.DataSetList;
import elrono.util.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Series extends Record
{
	/**
	 * Each flag turns true in addChild when a child of the matching type is attached, and nothing
	 * here resets it.
	 */
	private boolean presentation = false;
	private boolean srDocument = false;
	private boolean rtDose = false;
	private boolean rtStructureSet = false;
	private boolean rtPlan = false;
	private boolean rtTreatRecord = false;
	private boolean keyObjectDoc = false;
	
	/**
	 * Fields default to empty strings, so compareTo, equals and hashCode work before
	 * readAttributes fills them; only the date and time setters accept null, which write and
	 * writeXml tolerate.
	 */
	private String modality = ""; //Tag: 0x0008,0x0060
	private String seriesUid = ""; //Tag: 0x0020,0x000E
	private String seriesNumber = ""; //Tag: 0x0020,0x0011
	private String seriesDescription = ""; //Tag: 0x0008,0x103E
	private String seriesDate = ""; //Tag: 0x0008,0x0021
	private String seriesTime = ""; //Tag: 0x0008,0x0031
	
	/**
	 * The fields stay empty until readAttributes copies values out of the attributes item.
	 */
	public Series(DataSet ds, ExportContext exportContext, SequenceItem record)
	{
		super(ds, exportContext, record);
		this.setType("SERIES");
	}
	
	/**
	 * Modality is upper-cased and trimmed as in readAttributes, so both paths store it alike; a
	 * null modality throws NullPointerException here.
	 */
	public Series(String modality, String seriesNumber, String seriesUid, String seriesDescription, ExportContext exportContext)
	{
		super("SERIES", "", "", "", exportContext);
		this.modality = modality.toUpperCase().trim();
		this.seriesNumber = seriesNumber;
		this.seriesUid = seriesUid;
		this.seriesDescription = seriesDescription;
	}
	
	@Override
	public Record addChild(Record newChild)
	{
		// The base class adds the child first; the type match ignores case, and a child whose type
		// matches none of these leaves every flag unchanged.
		Record r = super.addChild(newChild);
		
			if(newChild.getType().equalsIgnoreCase("PRESENTATION"))
				this.presentation = true;
			else if(newChild.getType().equalsIgnoreCase("SR DOCUMENT"))
				srDocument = true;
			else if(newChild.getType().equalsIgnoreCase("RT DOSE"))
				rtDose = true;
			else if(newChild.getType().equalsIgnoreCase("RT STRUCTURE SET"))
				rtStructureSet = true;
			else if(newChild.getType().equalsIgnoreCase("RT PLAN"))
				rtPlan = true;
			else if(newChild.getType().equalsIgnoreCase("RT TREAT RECORD"))
				rtTreatRecord = true;
			else if(newChild.getType().equalsIgnoreCase("KEY OBJECT DOC"))
				keyObjectDoc = true;
		return r;
	}
	
	@Override
	public DataSetList toDataSet()
	{
		DataSetList list = new DataSetList();
		
		// The series adds no data set of its own; it only merges what each child returns, then
		// runs assignOrder once over the combined list.
		Vector rv = this.getChildren(true, null);
		for(int childIndex = 0; childIndex < rv.size(); childIndex++)
		{
			Record r = (Record) rv.elementAt(childIndex);
			list.addAllFrom(r.toDataSet());
		}
		
		list.assignOrder(1000, 1001, 1);
		
		return list;
	}

	public String getModality() {
		return modality;
	}

	public String getSeriesUid() {
		return seriesUid;
	}

	public String getSeriesNumber() {
		return seriesNumber;
	}

	public String getSeriesDescription() {
		return seriesDescription;
	}
	
	@Override
	public void readAttributes()
	{
		// Each attribute is optional: a missing element leaves the previous field value, and a
		// present one is cast to the element class its tag is written with.
		DataElement deModality = this.attributes.getElement("0008,0060");
		if(deModality != null)
			this.modality  = ((CodeStringElement)deModality).getValue().toUpperCase().trim();
			
		DataElement deSeriesUid = this.attributes.getElement("0020,000E");
		if(deSeriesUid != null)
			this.seriesUid = ((UidValue)deSeriesUid).getValue();
			
		DataElement deSeriesNumber = this.attributes.getElement("0020,0011");
		if(deSeriesNumber != null)
			this.seriesNumber = ((IntegerStringElement)deSeriesNumber).getValue();
			
		DataElement deSeriesDescription = this.attributes.getElement("0008,103E");
		if(deSeriesDescription != null)
		{
			// The series' character set is set before reading so the description text is decoded
			// with it.
			deSeriesDescription.setCharacterSet(this.specificCharacterSet);
			this.seriesDescription = ((LongStringElement)deSeriesDescription).getValue();
		}
		
		DataElement deSeriesDate = this.attributes.getElement("0008,0021");
		if(deSeriesDate != null)
			this.seriesDate = (deSeriesDate.getValue());
		
		DataElement deSeriesTime = this.attributes.getElement("0008,0031");
		if(deSeriesTime != null)
			this.seriesTime = (deSeriesTime.getValue());
	}
	
	@Override
	public long write(int endianType, long offset)
	{
			// The item is rebuilt on every call, so only the fields kept in this class, plus
			// whatever store adds, are written.
			attributes = new SequenceItem();
			attributes.setByteOrder(endianType);
		
		ULDataElement deOffset = new ULDataElement();
		// Tag 0004,1400 carries this.offset, the value last given through setOffset.
		long[] o = {this.offset};
		deOffset.setEndianType(endianType);
		deOffset.setTag("0004,1400");
		deOffset.setValues(o);
		
		UnsignedShortElement deFlag = new UnsignedShortElement();
		int[] f = new int[1];
		// The in-use flag is written as 0xFFFF for an active record and 0x0000 otherwise.
		if(this.inUse)
			f[0] = 0xFFFF;
		else
			f[0] = 0x0000;
			deFlag.setTag("0004,1410");
			deFlag.setEndianType(endianType);
			deFlag.setValues(f);
			
		ULDataElement deChildOffset = new ULDataElement();
		// The co array is kept so the child offset can be stored into it once the first child's
		// position is known during the loop below.
		long[] co = {this.childOffset};
		deChildOffset.setTag("0004,1420");
		deChildOffset.setEndianType(endianType);
		deChildOffset.setValues(co);

		CodeStringElement deType = new CodeStringElement();
		deType.setTag("0004,1430");
		deType.setEndianType(endianType);
		deType.setValue(this.type);
		
		attributes.addElement(deOffset);
		attributes.addElement(deFlag);
		attributes.addElement(deChildOffset);
		attributes.addElement(deType);
		
		CodeStringElement deSpecificCharacterSet = new CodeStringElement();
		deSpecificCharacterSet.setTag("0008,0005");
		deSpecificCharacterSet.setEndianType(endianType);
		deSpecificCharacterSet.setValue(this.specificCharacterSet);
		attributes.addElement(deSpecificCharacterSet);
			
		DateFormatter deSeriesDate = null;
		// Date and time elements are created only for non-empty values, so a null or empty date or
		// time is simply left out.
		if(this.seriesDate != null && this.seriesDate.isEmpty() == false)
		{
			deSeriesDate = new DateFormatter();
			deSeriesDate.setTag("0008,0021");
			deSeriesDate.setEndianType(endianType);
			deSeriesDate.setValue(this.seriesDate);
		}
		
		TimeFormatter deSeriesTime = null;
		if(this.seriesTime != null && this.seriesTime.isEmpty() == false)
		{
			deSeriesTime = new TimeFormatter();
			deSeriesTime.setTag("0008,0031");
			deSeriesTime.setEndianType(endianType);
			deSeriesTime.setValue(this.seriesTime);
		}
			
		CodeStringElement deModality = new CodeStringElement();
		deModality.setTag("0008,0060");
		deModality.setEndianType(endianType);
		deModality.setValue(this.modality);
		
		LongStringElement deSeriesDescription = new LongStringElement();
		deSeriesDescription.setTag("0008,103E");
		deSeriesDescription.setEndianType(endianType);
		deSeriesDescription.setCharacterSet(this.specificCharacterSet);
		deSeriesDescription.setValue(this.seriesDescription);
		
		UidValue deSeriesUid = new UidValue();
		deSeriesUid.setTag("0020,000E");
		deSeriesUid.setEndianType(endianType);
		deSeriesUid.setValue(this.seriesUid);
		
		IntegerStringElement deSeriesNumber = new IntegerStringElement();
		deSeriesNumber.setTag("0020,0011");
		deSeriesNumber.setEndianType(endianType);
		deSeriesNumber.setValue(this.seriesNumber);
		
		// Elements are added in ascending tag order: 0008,0021, 0008,0031, 0008,0060, 0008,103E,
		// then 0020,000E and 0020,0011.
		if(deSeriesDate != null)
			attributes.addElement(deSeriesDate);
		if(deSeriesTime != null)
			attributes.addElement(deSeriesTime);
		
		attributes.addElement(deModality);
		attributes.addElement(deSeriesDescription);
		attributes.addElement(deSeriesUid);
		attributes.addElement(deSeriesNumber);
		
		// The store is applied before the length is measured, so any elements it adds are counted
		// in the offsets below.
		if(this.store != null)
			this.store.applyElement(attributes);
		// Children start right after this record's item. For example, with offset 500 and an item
		// length of 120, the first child starts at 620, which becomes childOffset. If that child
		// writes 80 bytes, newOffset becomes 700 and is set as its offset, the start of the next
		// sibling. The last child gets 0 instead.
		long newOffset = offset + attributes.getLength();
		for(int childIndex = 0; childIndex < children.size(); childIndex++)
		{
			if(childIndex == 0)
			{
				this.childOffset = newOffset;
				co[0] = this.childOffset;
			}
			Record r = (Record) children.elementAt(childIndex);
			newOffset += r.write(endianType, newOffset);
			
			if(childIndex != children.size() - 1)
				r.setOffset(newOffset);
			else
				r.setOffset(0L);//the last one in the current hierarchy, pointing to a (0x00000000)
		}
				
		// The value returned is the byte count of this record plus all of its descendants.
		return newOffset - offset;
	}
	
	@Override
	public String toString()
	{
		return "Series: # " + this.seriesNumber + " [" + this.modality + ", \"" + this.seriesDescription + "\"]";
	}
	
	@Override
	public int compareTo(Object o)
	{
		// Any non-Series sorts before, and a Series with the same UID compares equal.
		if((o instanceof Series) == false)
			return -1;
 
		if(equals(o) == true)
			return 0;
 
		Series s = (Series) o;
		
		int result = 0;
		String thisSn = this.seriesNumber.trim();
		String anotherSn = s.getSeriesNumber().trim();
		
		// A number that fails to parse counts as 0, so "abc" against "3" gives -1, and "10"
		// against "9" gives 1 by value rather than by text.
		if(thisSn.length() > 0 && anotherSn.length() > 0)
		{
			int thisN = 0;
			try
			{
				thisN = Integer.parseInt(thisSn);
			}
			catch(Exception err)
			{
				result = 0;
			}
			
			int anotherN = 0;
			try
			{
				anotherN = Integer.parseInt(anotherSn);
			}
			catch(Exception err)
			{
				result = 0;
			}
			
			if(thisN > anotherN)
				result = 1;
			else if(thisN < anotherN)
				result = -1;
		}
		else if(thisSn.length() == 0 && anotherSn.length() > 0)
		{
			// A series with an empty number sorts before one that has a number.
			result = -1;
		}
		else if(anotherSn.length() == 0 && thisSn.length() > 0)
		{
			result = 1;
		}
		
		if(result == 0) //Series numbers equal or both missing, compare by UID
		{
			result = this.seriesUid.compareTo(s.getSeriesUid());
		}
		
		return result;
	}

	public boolean isPresentation() {
		return presentation;
	}

	public boolean isSrDocument() {
		return srDocument;
	}

	public boolean isRtDose() {
		return rtDose;
	}

	public boolean isRtStructureSet() {
		return rtStructureSet;
	}

	public boolean isRtPlan() {
		return rtPlan;
	}

	public boolean isRtTreatRecord() {
		return rtTreatRecord;
	}

	public boolean isKeyObjectDoc() {
		return keyObjectDoc;
	}
	
	public void setSeriesDate(String d)
	{
		this.seriesDate = d;
	}
	
	public void setSeriesTime(String t)
	{
		this.seriesTime = t;
	}
	
	@Override
	public boolean equals(Object o)
	{
		if((o instanceof Series) == false)
			return false;
		
		Series s = (Series) o;
		// Equality rests on the UID alone, matching hashCode and the zero case of compareTo.
		return this.seriesUid.equals(s.seriesUid);
	}
	
	@Override
	public int hashCode()
	{
		return this.seriesUid.hashCode();
	}
	
	@Override
	public void writeXml(Document d, Element parent)
	{
		// UID, modality, number and description are always written, even when empty, while date
		// and time appear only when present.
		XmlUtil.addTextElement(d, parent, "SeriesInstanceUID", this.seriesUid);
		XmlUtil.addTextElement(d, parent, "Modality", this.modality);
		XmlUtil.addTextElement(d, parent, "SeriesNumber", this.seriesNumber);
		XmlUtil.addTextElement(d, parent, "SeriesDescription", this.seriesDescription);
		if(this.seriesDate != null && this.seriesDate.isEmpty() == false)
			XmlUtil.addTextElement(d, parent, "SeriesDate", this.seriesDate);
		if(this.seriesTime != null && this.seriesTime.isEmpty() == false)
			XmlUtil.addTextElement(d, parent, "SeriesTime", this.seriesTime);
	}
}
