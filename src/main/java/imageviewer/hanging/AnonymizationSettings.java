package imageviewer.hanging;

import java.util.Enumeration;

import elrono.util.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds the anonymization options: a private-data flag, three flags for new UIDs, four counter
 * start values and two tag-keyed lists of data element rules. The field initializers plus
 * initDefaults() give the defaults, and loadFromXml() overwrites all of them.
 */
public class AnonymizationSettings
{
	/**
	 * By default the private-data flag is off, all three UID flags are on and every start value is
	 * 1.
	 */
	private boolean					anonymizePrivateData	= false;

	private boolean					genNewSopInstUid		= true;
	private boolean					genNewSeriesInstUid		= true;
	private boolean					genNewStudyInstUid		= true;

	private int						patientIndexStartValue	= 1;
	private int						studyIndexStartValue	= 1;
	private int						fileIndexStartValue		= 1;
	private int						globalSeqStartValue		= 1;

	private AnonymDataElementTableModel	stdDataElements = null;
	private AnonymDataElementTableModel	otherDataElements = null;

	/**
	 * default constructor.<br>
	 */
	public AnonymizationSettings()
	{
		// Both models must exist before initDefaults() runs, because it adds rules to
		// stdDataElements through addStdDataElement().
		stdDataElements = new AnonymDataElementTableModel();
		otherDataElements = new AnonymDataElementTableModel();
		initDefaults();
	}

	/**
	 * fills the std data elements list with the default tags to anonymize.<br>
	 */
	private void initDefaults()
	{
		// Each default rule is keyed by a tag string "gggg,eeee" in hex digits, for example
		// "0010,21B0". Its value is either a template containing a placeholder such as
		// <PATIENTINDEX>, or null. The trailing comments name the attribute for each tag.
		this.addStdDataElement("0010,0010", "Anonymous^Patient<PATIENTINDEX>"); //PatientName
		this.addStdDataElement("0010,0020", "AnonymID_<PATIENTINDEX>"); //PatientId
		this.addStdDataElement("0010,0021", (String)null); //IssuerOfPatientID
		this.addStdDataElement("0010,0030", (String)null); //PatientBirthDate
		this.addStdDataElement("0010,0032", (String)null); //PatientBirthTime
		this.addStdDataElement("0010,0040", (String)null); //PatientSex
		this.addStdDataElement("0010,1000", (String)null); //OtherPatientIDs
		this.addStdDataElement("0010,1001", (String)null); //OtherPatientNames
		this.addStdDataElement("0010,1005", (String)null); //PatientBirthName
		this.addStdDataElement("0010,1010", (String)null); //PatientAge
		this.addStdDataElement("0010,1020", (String)null); //PatientSize
		this.addStdDataElement("0010,1030", (String)null); //PatientWeight
		this.addStdDataElement("0010,1040", (String)null); //PatientAdress
		this.addStdDataElement("0010,1060", (String)null); //PatientMotherMaidenName
		this.addStdDataElement("0010,1080", (String)null); //MilitaryRank
		this.addStdDataElement("0010,1081", (String)null); //Branch of Service
		this.addStdDataElement("0010,1090", (String)null); //MedicalRecLocator
		this.addStdDataElement("0010,2150", (String)null); //Country of Residence
		this.addStdDataElement("0010,2152", (String)null); //Region of Residence
		this.addStdDataElement("0010,2154", (String)null); //Patient Telephone Numbers
		this.addStdDataElement("0010,2160", (String)null); //Ethnic Group
		this.addStdDataElement("0010,2180", (String)null); //Occupation
		this.addStdDataElement("0010,21B0", (String)null); //Additional Patient History
		this.addStdDataElement("0010,21F0", (String)null); //Patient Religious Preference
		this.addStdDataElement("0010,4000", (String)null); //Patient Comments
		this.addStdDataElement("0008,0080", (String)null); //Institution Name
		this.addStdDataElement("0008,0081", (String)null); //Institution Address
		this.addStdDataElement("0038,0010", (String)null); //Admission ID
		this.addStdDataElement("0038,0011", (String)null); //Issuer of Admission ID
		this.addStdDataElement("0038,0300", (String)null); //Current Patient Location
		this.addStdDataElement("0038,0400", (String)null); //Patient's Institution Residence
		this.addStdDataElement("0038,4000", (String)null); //Visit Comments
		this.addStdDataElement("0008,0090", (String)null); //Referring Physician's Name
		this.addStdDataElement("0008,0092", (String)null); //Referring Physician's Address
		this.addStdDataElement("0008,0094", (String)null); //Referring Physician's Telephone Numbers
		this.addStdDataElement("0038,0020", (String)null); //Admission Date
		this.addStdDataElement("0038,0021", (String)null); //Admission Time
		this.addStdDataElement("0038,0030", (String)null); //Discharge Date
		this.addStdDataElement("0038,0032", (String)null); //Discharge Time
		this.addStdDataElement("0038,001A", (String)null); //Scheduled Admission Date
		this.addStdDataElement("0038,001B", (String)null); //Scheduled Admission Time
		this.addStdDataElement("0038,001C", (String)null); //Scheduled Discharge Date
		this.addStdDataElement("0038,001D", (String)null); //Scheduled Discharge Time
		this.addStdDataElement("0038,001E", (String)null); //Scheduled Patient Institution Residence
		this.addStdDataElement("0020,0010", (String)null); //StudyID
		this.addStdDataElement("0032,0012", (String)null); //Study ID Issuer
		this.addStdDataElement("0032,4000", (String)null); //Study Comments
		this.addStdDataElement("0032,4000", (String)null); //Study Comments
		this.addStdDataElement("0032,1000", (String)null); //Scheduled Study Start Date
		this.addStdDataElement("0032,1001", (String)null); //Scheduled Study Start Time
		this.addStdDataElement("0032,1010", (String)null); //Scheduled Study Stop Date
		this.addStdDataElement("0032,1011", (String)null); //Scheduled Study Stop Time
		this.addStdDataElement("0032,1020", (String)null); //Scheduled Study Location
		this.addStdDataElement("0032,1021", (String)null); //Scheduled Study Location AE Title
		this.addStdDataElement("0032,1030", (String)null); //Reason for Study
		this.addStdDataElement("0032,1032", (String)null); //Requesting Physician
		this.addStdDataElement("0032,1033", (String)null); //Requesting Service
		this.addStdDataElement("0032,1060", (String)null); //Requested Procedure Description
		this.addStdDataElement("0032,1040", (String)null); //Study Arrival Date
		this.addStdDataElement("0032,1041", (String)null); //Study Arrival Time
		this.addStdDataElement("0008,0020", (String)null); //Study Date
		this.addStdDataElement("0008,0030", (String)null); //Study Time
		// This is the only default template using <STUDYINDEX>; the two patient templates at the
		// top use <PATIENTINDEX>.
		this.addStdDataElement("0008,0050", "AccNum_<STUDYINDEX>"); //Accession Number
		this.addStdDataElement("0032,1050", (String)null); //Study Completion Date
		this.addStdDataElement("0032,1051", (String)null); //Study Completion Time
		this.addStdDataElement("0032,0032", (String)null); //Study Verifying Date
		this.addStdDataElement("0032,0033", (String)null); //Study Verifying Time
		this.addStdDataElement("0008,1060", (String)null); //Name of Physician Reading Study
		this.addStdDataElement("0032,0034", (String)null); //Study Read Date
		this.addStdDataElement("0032,0035", (String)null); //Study Read Time
		this.addStdDataElement("0008,1048", (String)null); //Physician(s) of Record
		this.addStdDataElement("0008,1050", (String)null); //Performing Physician(s)
		this.addStdDataElement("0008,1080", (String)null); //Admitting Diagnoses Description
		this.addStdDataElement("0040,2004", (String)null); //Issue Date of Imaging Service Request
		this.addStdDataElement("0040,2005", (String)null); //Issue Time of Imaging Service Request
		this.addStdDataElement("0040,2008", (String)null); //Order Entered By
		this.addStdDataElement("0040,2009", (String)null); //Order Enterer's Location
		this.addStdDataElement("0040,2010", (String)null); //Order Callback Phone Number
		this.addStdDataElement("0040,2001", (String)null); //Reason for the Imaging Service Request
		this.addStdDataElement("0040,2400", (String)null); //Imaging Service Request Comments
		this.addStdDataElement("0040,0001", (String)null); //Scheduled Station AET
		this.addStdDataElement("0040,0010", (String)null); //Scheduled Station Name
		this.addStdDataElement("0040,0011", (String)null); //Scheduled Procedure Step Location
		this.addStdDataElement("0040,0002", (String)null); //Scheduled Procedure Step Start Date
		this.addStdDataElement("0040,0003", (String)null); //Scheduled Procedure Step Start Time
		this.addStdDataElement("0040,0004", (String)null); //Scheduled Procedure Step End Date
		this.addStdDataElement("0040,0005", (String)null); //Scheduled Procedure Step End Time
		this.addStdDataElement("0040,0006", (String)null); //Scheduled Performing Physician's Name
		this.addStdDataElement("0040,0007", (String)null); //Scheduled Procedure Step Description
		this.addStdDataElement("0040,0400", (String)null); //Scheduled Procedure Step Comments
		this.addStdDataElement("0040,1002", (String)null); //Reason for Requested Procedure
		this.addStdDataElement("0040,1400", (String)null); //Requested Procedure Comments
		this.addStdDataElement("0032,1060", (String)null); //Requested Procedure Description
		this.addStdDataElement("0040,1004", (String)null); //Patient Transport Arrangements
		this.addStdDataElement("0040,1005", (String)null); //Requested Procedure Location
		this.addStdDataElement("0040,1010", (String)null); //Names of Intended Recipient of Results
		this.addStdDataElement("0040,0241", (String)null); //Performed Station AE Title
		this.addStdDataElement("0040,0242", (String)null); //Performed Station Name
		this.addStdDataElement("0040,0243", (String)null); //Performed Location
		this.addStdDataElement("0040,0244", (String)null); //Performed Procedure Step Start Date
		this.addStdDataElement("0040,0245", (String)null); //Performed Procedure Step Start Time
		this.addStdDataElement("0040,0250", (String)null); //Performed Procedure Step End Date
		this.addStdDataElement("0040,0251", (String)null); //Performed Procedure Step End Time
		this.addStdDataElement("0040,0254", (String)null); //Performed Procedure Step Description
		this.addStdDataElement("0040,0280", (String)null); //Comments on the Performed Procedure Step
		this.addStdDataElement("0040,0255", (String)null); //Performed Procedure Type Description
		this.addStdDataElement("0008,0021", (String)null); //Series Date
		this.addStdDataElement("0008,0031", (String)null); //Series Time
		this.addStdDataElement("0008,1070", (String)null); //Operators' Name
		this.addStdDataElement("0008,0012", (String)null); //Instance Creation Date
		this.addStdDataElement("0008,0013", (String)null); //Instance Creation Time
		this.addStdDataElement("0008,0023", (String)null); //Content Date
		this.addStdDataElement("0008,0033", (String)null); //Content Time
		this.addStdDataElement("0008,0022", (String)null); //Acquisition Date
		this.addStdDataElement("0008,0032", (String)null); //Acquisition Time
		this.addStdDataElement("0008,002A", (String)null); //Acquisition DateTime
		this.addStdDataElement("0008,2111", (String)null); //Derivation Description
		this.addStdDataElement("0020,4000", (String)null); //Image Comments
		this.addStdDataElement("4008,0042", (String)null); //Results ID Issuer
		this.addStdDataElement("4008,0300", (String)null); //Impressions
		this.addStdDataElement("4008,4000", (String)null); //Results Comments
		this.addStdDataElement("4008,0202", (String)null); //Interpretation ID Issuer
		this.addStdDataElement("4008,0100", (String)null); //Interpretation Recording Date
		this.addStdDataElement("4008,0101", (String)null); //Interpretation Recording Time
		this.addStdDataElement("4008,0102", (String)null); //Interpretation Recorder
		this.addStdDataElement("4008,0103", (String)null); //Reference to Recorded Sound
		this.addStdDataElement("4008,0108", (String)null); //Interpretation Transcription Date
		this.addStdDataElement("4008,0109", (String)null); //Interpretation Transcription Time
		this.addStdDataElement("4008,010A", (String)null); //Interpretation Transcriber
		this.addStdDataElement("4008,010B", (String)null); //Interpretation Text
		this.addStdDataElement("4008,010C", (String)null); //Interpretation Author
		this.addStdDataElement("4008,0112", (String)null); //Interpretation Approval Date
		this.addStdDataElement("4008,0113", (String)null); //Interpretation Approval Time
		this.addStdDataElement("4008,0114", (String)null); //Physician Approving Interpretation
		this.addStdDataElement("4008,0115", (String)null); //Interpretation Diagnosis Description
		this.addStdDataElement("4008,0119", (String)null); //Distribution Name
		this.addStdDataElement("4008,011A", (String)null); //Distribution Address
		this.addStdDataElement("0008,0070", (String)null); //Manufacturer
		this.addStdDataElement("0008,1010", (String)null); //Station Name
		this.addStdDataElement("0008,1040", (String)null); //Institutional Department Name
		this.addStdDataElement("0008,1090", (String)null); //Manufacturers' Model Name
		this.addStdDataElement("0018,1000", (String)null); //Device Serial Number
		this.addStdDataElement("0018,1020", (String)null); //Software Version(s)
		this.addStdDataElement("0018,1200", (String)null); //Date of Last Calibration
		this.addStdDataElement("0018,1201", (String)null); //Time of Last Calibration
	}

	/**
	 * @return the anonymizePrivateData
	 */
	public boolean isAnonymizePrivateData()
	{
		return anonymizePrivateData;
	}

	/**
	 * @return the genNewSopInstUid
	 */
	public boolean isGenNewSopInstUid()
	{
		return genNewSopInstUid;
	}

	/**
	 * @return the genNewSeriesInstUid
	 */
	public boolean isGenNewSeriesInstUid()
	{
		return genNewSeriesInstUid;
	}

	/**
	 * @return the genNewStudyInstUid
	 */
	public boolean isGenNewStudyInstUid()
	{
		return genNewStudyInstUid;
	}

	/**
	 * @return the patientIndexStartValue
	 */
	public int getPatientIndexStartValue()
	{
		return patientIndexStartValue;
	}

	/**
	 * @return the studyIndexStartValue
	 */
	public int getStudyIndexStartValue()
	{
		return studyIndexStartValue;
	}

	/**
	 * @return the fileIndexStartValue
	 */
	public int getFileIndexStartValue()
	{
		return fileIndexStartValue;
	}

	/**
	 * @return the globalSeqStartValue
	 */
	public int getGlobalSeqStartValue()
	{
		return globalSeqStartValue;
	}

	/**
	 * @return the otherDataElements
	 */
	public AnonymDataElementTableModel getOtherDataElements()
	{
		return otherDataElements;
	}

	/**
	 * looks up the tag in the std data elements first, then in the other data elements.<br>
	 * @param tag
	 * @return the element, or null if not found
	 */
	public AnonymDataElement findDataElement(String tag)
	{
		// The std list is searched first, so when both lists hold the same tag, the std rule wins
		// and the other rule is never returned here. The result is null only when neither list
		// holds the tag.
		AnonymDataElement elem = stdDataElements.getElementByTag(tag);
		if (elem != null)
			return elem;
		else
			return otherDataElements.getElementByTag(tag);
	}

	/**
	 * reset the std data elements list.<br>
	 */
	public void resetStdDataElements()
	{
		// Clears the model in place, so the same instance stays in use.
		stdDataElements.clear();
	}

	/**
	 * reset the other data elements list.<br>
	 */
	public void resetOtherDataElements()
	{
		// Clears the model in place, so a model handed out by getOtherDataElements() or passed to
		// setOtherDataElements() is emptied as well.
		otherDataElements.clear();
	}

	/**
	 * @param elems
	 */
	public void setOtherDataElements(AnonymDataElementTableModel elems)
	{
		// Stores the caller's model by reference without copying it. Later changes on either side
		// are shared, including the clear done in loadFromXml(). A null is stored as given, and
		// findDataElement() and saveToXml() then dereference it.
		otherDataElements = elems;
	}

	/**
	 * @param anonymizePrivateData the anonymizePrivateData to set
	 */
	public void setAnonymizePrivateData(boolean anonymizePrivateData)
	{
		this.anonymizePrivateData = anonymizePrivateData;
	}

	/**
	 * @param genNewSopInstUid the genNewSopInstUid to set
	 */
	public void setGenNewSopInstUid(boolean genNewSopInstUid)
	{
		this.genNewSopInstUid = genNewSopInstUid;
	}

	/**
	 * @param genNewSeriesInstUid the genNewSeriesInstUid to set
	 */
	public void setGenNewSeriesInstUid(boolean genNewSeriesInstUid)
	{
		this.genNewSeriesInstUid = genNewSeriesInstUid;
	}

	/**
	 * @param genNewStudyInstUid the genNewStudyInstUid to set
	 */
	public void setGenNewStudyInstUid(boolean genNewStudyInstUid)
	{
		this.genNewStudyInstUid = genNewStudyInstUid;
	}

	/**
	 * @param patientIndexStartValue the patientIndexStartValue to set
	 */
	public void setPatientIndexStartValue(int patientIndexStartValue)
	{
		this.patientIndexStartValue = patientIndexStartValue;
	}

	/**
	 * @param studyIndexStartValue the studyIndexStartValue to set
	 */
	public void setStudyIndexStartValue(int studyIndexStartValue)
	{
		this.studyIndexStartValue = studyIndexStartValue;
	}

	/**
	 * @param fileIndexStartValue the fileIndexStartValue to set
	 */
	public void setFileIndexStartValue(int fileIndexStartValue)
	{
		this.fileIndexStartValue = fileIndexStartValue;
	}

	/**
	 * @param globalSeqStartValue the globalSeqStartValue to set
	 */
	public void setGlobalSeqStartValue(int globalSeqStartValue)
	{
		this.globalSeqStartValue = globalSeqStartValue;
	}


	/**
	 * @param tag
	 * @param value
	 */
	public void addStdDataElement(String tag, String value)
	{
		stdDataElements.addTag(tag, value);
	}

	/**
	 * @param de
	 */
	public void addStdDataElementRule(AnonymDataElement de)
	{
		stdDataElements.addElement(de);
	}

	/**
	 * removes a std data element.<br>
	 * @param tag
	 */
	public void removeStdDataElement(String tag)
	{
		stdDataElements.removeByTag(tag);
	}

	/**
	 * @param de
	 */
	public void addOtherDataElementRule(AnonymDataElement de)
	{
		otherDataElements.addElement(de);
	}

	/**
	 * @param doc
	 * @param root
	 */
	public void saveToXml(Document doc, Element root)
	{
    	// Scalars are written as their string forms, for example "true" or "1". These element
    	// names must match the ones read in loadFromXml().
    	XmlUtil.addChildElement(doc, root, "AnonymPrivateDataElems", "" + anonymizePrivateData);
    	
    	XmlUtil.addChildElement(doc, root, "GenNewSOPInstUID", "" + genNewSopInstUid);
    	XmlUtil.addChildElement(doc, root, "GenNewSeriesInstUID", "" + genNewSeriesInstUid);
    	XmlUtil.addChildElement(doc, root, "GenNewStudyInstUID", "" + genNewStudyInstUid);

    	XmlUtil.addChildElement(doc, root, "PatientIndexStartValue", "" + patientIndexStartValue);
    	XmlUtil.addChildElement(doc, root, "StudyIndexStartValue", "" + studyIndexStartValue);
    	XmlUtil.addChildElement(doc, root, "FileIndexStartValue", "" + fileIndexStartValue);
    	XmlUtil.addChildElement(doc, root, "GlobalSeqStartValue", "" + globalSeqStartValue);

		// Each rule becomes a "DE" child of its section, written in the order keys() enumerates
		// the tags. getElementByTag() must return a rule for every key, or writeXml() is called on
		// null.
		Element stdDataElemsNode = XmlUtil.addChildElement(doc, root, "StdDataElemsToAnonym", (String)null);
		Enumeration e = stdDataElements.keys();
        while(e.hasMoreElements())
        {
			String tag = (String)e.nextElement();
			AnonymDataElement de = stdDataElements.getElementByTag(tag);
			Element e1 = XmlUtil.addChildElement(doc, stdDataElemsNode, "DE", (String)null);
			de.writeXml(doc, e1);
		}

		// This section uses the same layout as the std section, so loadFromXml() can read both
		// with the same loop.
		Element otherDataElemsNode = XmlUtil.addChildElement(doc, root, "OtherDataElemsToAnonym", (String)null);
		e = otherDataElements.keys();
        while(e.hasMoreElements())
        {
			String tag = (String)e.nextElement();
			AnonymDataElement de = otherDataElements.getElementByTag(tag);
			Element e1 = XmlUtil.addChildElement(doc, otherDataElemsNode, "DE", (String)null);
			de.writeXml(doc, e1);
		}
	}

	/**
	 * @param root
	 */
	public void loadFromXml(Node root)
	{
		// The current field value is passed as the fallback for each element, so a file lacking an
		// element keeps the current setting.
		anonymizePrivateData = XmlUtil.getBooleanValue(root, "AnonymPrivateDataElems", anonymizePrivateData);

		genNewSopInstUid = XmlUtil.getBooleanValue(root, "GenNewSOPInstUID", genNewSopInstUid);
		genNewSeriesInstUid = XmlUtil.getBooleanValue(root, "GenNewSeriesInstUID", genNewSeriesInstUid);
		genNewStudyInstUid = XmlUtil.getBooleanValue(root, "GenNewStudyInstUID", genNewStudyInstUid);

		patientIndexStartValue = XmlUtil.getIntValue(root, "PatientIndexStartValue", patientIndexStartValue);
		studyIndexStartValue = XmlUtil.getIntValue(root, "StudyIndexStartValue", studyIndexStartValue);
		fileIndexStartValue = XmlUtil.getIntValue(root, "FileIndexStartValue", fileIndexStartValue);
		globalSeqStartValue = XmlUtil.getIntValue(root, "GlobalSeqStartValue", globalSeqStartValue);

		// Both lists are cleared before reading, even when a section is absent. A file without
		// StdDataElemsToAnonym therefore ends with no std rules rather than the defaults from
		// initDefaults().
		resetStdDataElements();
		resetOtherDataElements();

		Node stdDataElemsNode = XmlUtil.findChild(root, "StdDataElemsToAnonym");
		if (stdDataElemsNode != null)
		{
    		NodeList nl = stdDataElemsNode.getChildNodes();
    		for (int i = 0; i < nl.getLength(); i++)
    		{
    			Node n1 = nl.item(i);
    			// Only children named "DE" are read; whitespace text nodes and other elements
    			// between them are skipped.
    			if (n1.getNodeName().equals("DE"))
    			{
    				// A new element is created for each entry, so no two rules in the list share
    				// state.
    				AnonymDataElement de = new AnonymDataElement();
    				de.readXml(n1);
    				addStdDataElementRule(de);
    			}
    		}
		}

    	Node otherDataElemsNode = XmlUtil.findChild(root, "OtherDataElemsToAnonym");
    	if (otherDataElemsNode != null)
    	{
	    	NodeList nl1 = otherDataElemsNode.getChildNodes();
	    	for (int i = 0; i < nl1.getLength(); i++)
	    	{
	    		Node n1 = nl1.item(i);
	    		if (n1.getNodeName().equals("DE"))
	    		{
	    			AnonymDataElement de = new AnonymDataElement();
	    			de.readXml(n1);
	    			addOtherDataElementRule(de);
	    		}
	    	}
		}
	}
}
