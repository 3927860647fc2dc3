/*
 * Builds a structured DICOM report in memory and serializes it. Callers fill the report through
 * the inherited fields and the add methods: addSubjectClass and addFinding append top-level
 * content items, and addBestIllustration attaches an image reference to a finding returned by
 * addFinding. toDataSet then writes the file meta group and the main dataset, filling empty
 * instance UIDs and dates as it goes. getTextItem and getImageItem read back the first TEXT or
 * IMAGE child of a Findings container, which is the shape addFinding and addBestIllustration
 * produce. Two static tables map codes to display meanings and are shared by every instance.
 */
package elrono.report;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Vector;

import elrono.AppSettings;
import elrono.dataset.DataSet;
import elrono.dicom.CodeStringElement;
import elrono.dicom.DateFormatter;
import elrono.dicom.IntegerStringElement;
import elrono.dicom.LongStringElement;
import elrono.dicom.OtherByteValue;
import elrono.dicom.PersonNameElement;
import elrono.dicom.SequenceElement;
import elrono.dicom.SequenceItem;
import elrono.dicom.ShortStringElement;
import elrono.dicom.TimeFormatter;
import elrono.dicom.ULDataElement;
import elrono.dicom.UidValue;
import elrono.syntax.TransferSyntax;
import elrono.util.NumberFormatter;

public class ReportBuilder extends StructuredReport {
	/* common report titles */
	private static Hashtable reportTitles = new Hashtable();
	/* subject-class names */
	private static Hashtable subjectClassNames = new Hashtable();

	static {
		// Keys are LOINC codes, as setConceptName2 and getReportTitles expect; setConceptName2
		// uses the stored title as the code meaning.
		reportTitles.put("18745-0", "Cardiac Catheterization Report");
		reportTitles.put("11540-2", "CT Abdomen Report");
		reportTitles.put("11538-6", "CT Chest Report");
		reportTitles.put("11539-4", "CT Head Report");
		reportTitles.put("18747-6", "CT Report");
		reportTitles.put("18748-4", "Diagnostic Imaging Report");
		reportTitles.put("11522-0", "Echocardiography Report");
		reportTitles.put("18760-9", "Ultrasound Report");
		reportTitles.put("11541-0", "MRI Head Report");
		reportTitles.put("18755-9", "MRI Report");
		reportTitles.put("18756-7", "MRI Spine Report");
		reportTitles.put("18757-5", "Nuclear Medicine Report");
		reportTitles.put("11525-3", "Ultrasound Obstetric and Gyn Report");
		reportTitles.put("18758-3", "PET Scan Report");
		reportTitles.put("11528-7", "Radiology Report");
		
		// Keys are DCM code values passed to addSubjectClass; a code not listed here still gets an
		// item, but with an empty meaning.
		subjectClassNames.put("121025", "Patient");
		subjectClassNames.put("121026", "Fetus");
		subjectClassNames.put("121027", "Specimen");
	}

	/**
	 * Creates an empty ReportBuilder instance.
	 */
	public ReportBuilder() {
		// Both constructors set a non-empty template version, so whether toDataSet writes the
		// content template sequence depends only on mappingResource.
		templateVersion = "2000";
	}

	/**
	 * Creates a ReportBuilder instance with data from an existing DICOM report.
	 * 
	 * @param dataSet
	 *            the source dataset
	 */
	public ReportBuilder(DataSet dataSet) {
		// The superclass keeps the source dataset; getCreator reads the implementation version
		// name back from it.
		super(dataSet);
		templateVersion = "2000";
	}

	/**
	 * Converts the report contents to a DataSet.
	 * 
	 * @param transferSyntaxMode
	 *            the transfer syntax of the DataSet
	 * @return the generated dataset
	 */
	public DataSet toDataSet(int transferSyntaxMode) {
		// Every element below is given an explicit transfer syntax; the meta group elements use
		// their own mode, and all the others use the caller's mode.
		DataSet dataSet = new DataSet();
		dataSet.setTransferSyntax(transferSyntaxMode);
		dataSet.setFileName(fileName);
		dataSet.setFilePath(filePath);

		/* transfer syntax mode used for the file meta information */
		int metaTransferSyntaxMode = 1;
		long length = 0;

		/*
		 * file meta information
		 */
		ULDataElement e1 = new ULDataElement();
		// The group length is put in first, but its value is only set once the other meta elements
		// have been measured.
		e1.setTag("0002,0000");
		e1.setTransferSyntax(metaTransferSyntaxMode);
		dataSet.putElement(e1);

		/* information version */
		byte[] v = new byte[2];
		v[0] = 0;
		v[1] = 1;
		OtherByteValue e2 = new OtherByteValue();
		e2.setTag("0002,0001");
		e2.setBytes(v, false);
		e2.setTransferSyntax(metaTransferSyntaxMode);
		dataSet.putElement(e2);
		// Each meta element's encoded length is taken after its transfer syntax is set, so the
		// running sum matches how the group will be encoded; e1 itself is not counted.
		length += e2.getEncodedLength();

		/* media sop class uid */
		UidValue e3 = new UidValue();
		e3.setTag("0002,0002");
		// The same SOP class UID is written again as 0008,0016 in the main dataset, and the two
		// must stay equal.
		e3.isValid("1.2.840.10008.5.1.4.1.1.88.11");
		e3.setTransferSyntax(metaTransferSyntaxMode);
		dataSet.putElement(e3);
		length += e3.getEncodedLength();

		/* media sop instance uid */
		if (sopInstanceUid.length() == 0)
			sopInstanceUid = UidValue.generateUid();
		UidValue e4 = new UidValue();
		e4.setTag("0002,0003");
		e4.isValid(sopInstanceUid);
		e4.setTransferSyntax(metaTransferSyntaxMode);
		dataSet.putElement(e4);
		length += e4.getEncodedLength();

		/* transfer syntax */
		UidValue e5 = new UidValue();
		e5.setTag("0002,0010");
		e5.isValid(TransferSyntax.getUid(transferSyntaxMode));
		e5.setTransferSyntax(metaTransferSyntaxMode);
		dataSet.putElement(e5);
		length += e5.getEncodedLength();

		/* implementation class uid */
		UidValue e6 = new UidValue();
		e6.setTag("0002,0012");
		e6.isValid(AppSettings.getInstance().getImplementationClassUid());
		e6.setTransferSyntax(metaTransferSyntaxMode);
		dataSet.putElement(e6);
		length += e6.getEncodedLength();

		/* implementation version name */
		ShortStringElement e7 = new ShortStringElement();
		e7.setTag("0002,0013");
		e7.setText(AppSettings.getInstance().getImplementationVersionName());
		e7.setTransferSyntax(metaTransferSyntaxMode);
		dataSet.putElement(e7);
		length += e7.getEncodedLength();

		// The summed lengths of e2 through e7 become the single value of the group length element.
		long[] groupLength = new long[1];
		groupLength[0] = length;
		e1.setValues(groupLength);

		/*
		 * main dataset
		 */
		CodeStringElement e10 = new CodeStringElement();
		e10.setTag("0008,0005");
		e10.setText(specificCharacterSet);
		e10.setTransferSyntax(transferSyntaxMode);
		dataSet.putElement(e10);

		/* instance creation date/time */
		Calendar calendar = GregorianCalendar.getInstance();
		// Calendar months are zero-based, so 1 is added: the month index 0 becomes "01". The date
		// is year, month and day run together (YYYYMMDD), and the time is hour, minute and second
		// (HHMMSS), each part zero-padded.
		String creationDate = "" + NumberFormatter.zeroPad(calendar.get(Calendar.YEAR), 4);
		creationDate += NumberFormatter.zeroPad(calendar.get(Calendar.MONTH) + 1, 2);
		creationDate += NumberFormatter.zeroPad(calendar.get(Calendar.DAY_OF_MONTH), 2);

		String creationTime = "" + NumberFormatter.zeroPad(calendar.get(Calendar.HOUR_OF_DAY), 2);
		creationTime += NumberFormatter.zeroPad(calendar.get(Calendar.MINUTE), 2);
		creationTime += NumberFormatter.zeroPad(calendar.get(Calendar.SECOND), 2);

		DateFormatter e11 = new DateFormatter();
		e11.setTag("0008,0012");
		e11.setText(creationDate);
		e11.setTransferSyntax(transferSyntaxMode);
		dataSet.putElement(e11);

		/* instance creation time */
		TimeFormatter e12 = new TimeFormatter();
		e12.setTag("0008,0013");
		e12.setText(creationTime);
		e12.setTransferSyntax(transferSyntaxMode);
		dataSet.putElement(e12);

		/* instance creator uid */
		UidValue e13 = new UidValue();
		e13.setTag("0008,0014");
		// The creator UID reuses the implementation class UID from the application settings, as
		// the meta group does.
		e13.isValid(AppSettings.getInstance().getImplementationClassUid());
		e13.setTransferSyntax(transferSyntaxMode);
		dataSet.putElement(e13);

		/* sop class uid */
		UidValue e14 = new UidValue();
		e14.setTag("0008,0016");
		e14.isValid("1.2.840.10008.5.1.4.1.1.88.11");
		e14.setTransferSyntax(transferSyntaxMode);
		dataSet.putElement(e14);

		/* sop instance uid */
		UidValue e15 = new UidValue();
		e15.setTag("0008,0018");
		e15.isValid(sopInstanceUid);
		e15.setTransferSyntax(transferSyntaxMode);
		dataSet.putElement(e15);

		/* patient name */
		PersonNameElement e16 = new PersonNameElement();
		e16.setTag("0010,0010");
		e16.setCharacterSet(specificCharacterSet);
		e16.setText(patientName);
		e16.setTransferSyntax(transferSyntaxMode);
		dataSet.putElement(e16);

		/* patient id */
		LongStringElement e17 = new LongStringElement();
		e17.setTag("0010,0020");
		e17.setCharacterSet(specificCharacterSet);
		e17.setText(patientId);
		e17.setTransferSyntax(transferSyntaxMode);
		dataSet.putElement(e17);

		/* patient's id issuer */
		if (issuerOfPatientId != null && issuerOfPatientId.length() > 0) {
			LongStringElement e18 = new LongStringElement();
			e18.setTag("0010,0021");
			e18.setCharacterSet(specificCharacterSet);
			e18.setText(issuerOfPatientId);
			e18.setTransferSyntax(transferSyntaxMode);
			dataSet.putElement(e18);
		}

		/* patient's birth date */
		DateFormatter e19 = new DateFormatter();
		e19.setTag("0010,0030");
		e19.setText(patientBirthDate);
		e19.setTransferSyntax(transferSyntaxMode);
		dataSet.putElement(e19);

		/* patient's sex */
		CodeStringElement e20 = new CodeStringElement();
		e20.setTag("0010,0040");
		e20.setText(patientSex);
		e20.setTransferSyntax(transferSyntaxMode);
		dataSet.putElement(e20);

		/* study instance uid */
		UidValue e21 = new UidValue();
		e21.setTag("0020,000D");
		e21.isValid(studyInstanceUid);
		e21.setTransferSyntax(transferSyntaxMode);
		dataSet.putElement(e21);

		/* study id */
		ShortStringElement e22 = new ShortStringElement();
		e22.setTag("0020,0010");
		e22.setCharacterSet(specificCharacterSet);
		e22.setText(studyId);
		e22.setTransferSyntax(transferSyntaxMode);
		dataSet.putElement(e22);

		/* study date */
		DateFormatter e23 = new DateFormatter();
		e23.setTag("0008,0020");
		e23.setText(studyDate);
		e23.setTransferSyntax(transferSyntaxMode);
		dataSet.putElement(e23);

		/* study time */
		TimeFormatter e24 = new TimeFormatter();
		e24.setTag("0008,0030");
		e24.setText(studyTime);
		e24.setTransferSyntax(transferSyntaxMode);
		dataSet.putElement(e24);

		/* accession number */
		ShortStringElement e25 = new ShortStringElement();
		e25.setTag("0008,0050");
		e25.setCharacterSet(specificCharacterSet);
		e25.setTransferSyntax(transferSyntaxMode);
		e25.setText(accessionNumber);
		dataSet.putElement(e25);

		/* referring physician's name */
		PersonNameElement e26 = new PersonNameElement();
		e26.setTag("0008,0090");
		e26.setCharacterSet(specificCharacterSet);
		e26.setText(referringPhysicianName);
		e26.setTransferSyntax(transferSyntaxMode);
		dataSet.putElement(e26);

		/* study description */
		LongStringElement e27 = new LongStringElement();
		e27.setTag("0008,1030");
		e27.setCharacterSet(specificCharacterSet);
		e27.setText(studyDescription);
		e27.setTransferSyntax(transferSyntaxMode);
		dataSet.putElement(e27);

		/* manufacturer */
		LongStringElement e28 = new LongStringElement();
		e28.setTag("0008,0070");
		e28.setCharacterSet(specificCharacterSet);
		e28.setText(manufacturer);
		e28.setTransferSyntax(transferSyntaxMode);
		dataSet.putElement(e28);

		/* modality */
		CodeStringElement e29 = new CodeStringElement();
		e29.setTag("0008,0060");
		e29.setTransferSyntax(transferSyntaxMode);
		e29.setText(modality);
		dataSet.putElement(e29);

		/* series instance uid */
		if (seriesInstanceUid.length() == 0)
			seriesInstanceUid = UidValue.generateUid();
		UidValue e30 = new UidValue();
		e30.setTag("0020,000E");
		e30.isValid(seriesInstanceUid);
		e30.setTransferSyntax(transferSyntaxMode);
		dataSet.putElement(e30);

		/* series number */
		IntegerStringElement e31 = new IntegerStringElement();
		e31.setTag("0020,0011");
		// Integer fields are turned into their decimal text form for the integer-string element.
		e31.setText("" + seriesNumber);
		e31.setTransferSyntax(transferSyntaxMode);
		dataSet.putElement(e31);

		/* series date/time */
		if (seriesDate.length() == 0)
			seriesDate = creationDate;
		if (seriesTime.length() == 0)
			seriesTime = creationTime;

		DateFormatter e32 = new DateFormatter();
		e32.setTag("0008,0021");
		e32.setText(seriesDate);
		e32.setTransferSyntax(transferSyntaxMode);
		dataSet.putElement(e32);
		TimeFormatter e33 = new TimeFormatter();
		e33.setTag("0008,0031");
		e33.setText(seriesTime);
		e33.setTransferSyntax(transferSyntaxMode);
		dataSet.putElement(e33);

		/* series description */
		LongStringElement e34 = new LongStringElement();
		e34.setTag("0008,103E");
		e34.setCharacterSet(specificCharacterSet);
		e34.setText(seriesDescription);
		e34.setTransferSyntax(transferSyntaxMode);
		dataSet.putElement(e34);

		/* referenced performed procedure steps */
		SequenceElement e35 = new SequenceElement();
		e35.setTag("0008,1111");
		e35.setTransferSyntax(transferSyntaxMode);
		dataSet.putElement(e35);

		/* instance number */
		IntegerStringElement e36 = new IntegerStringElement();
		e36.setTag("0020,0013");
		e36.setText("" + instanceNumber);
		e36.setTransferSyntax(transferSyntaxMode);
		dataSet.putElement(e36);

		/* content date/time */
		if (contentDate.length() == 0)
			setContentDate(creationDate);
		if (contentTime.length() == 0)
			setContentTime(creationTime);

		DateFormatter e37 = new DateFormatter();
		e37.setTag("0008,0023");
		e37.setText(contentDate);
		e37.setTransferSyntax(transferSyntaxMode);
		dataSet.putElement(e37);
		TimeFormatter e38 = new TimeFormatter();
		e38.setTag("0008,0033");
		e38.setText(contentTime);
		e38.setTransferSyntax(transferSyntaxMode);
		dataSet.putElement(e38);

		/* completion flag (required) */
		CodeStringElement e39 = new CodeStringElement();
		e39.setTag("0040,A491");
		e39.setText(completionFlag);
		e39.setTransferSyntax(transferSyntaxMode);
		dataSet.putElement(e39);

		/* verification flag (required) */
		CodeStringElement e40 = new CodeStringElement();
		e40.setTag("0040,A493");
		e40.setText(verificationFlag);
		e40.setTransferSyntax(transferSyntaxMode);
		dataSet.putElement(e40);

		// The observer sequence is written only when the flag matches "VERIFIED", ignoring case;
		// for any other flag it is left out entirely.
		if (verificationFlag.equalsIgnoreCase("VERIFIED")) {
			/* verifying observers (required) */
			SequenceElement e41 = new SequenceElement();
			e41.setTag("0040,A073");
			e41.setTransferSyntax(transferSyntaxMode);
			dataSet.putElement(e41);

			// Each entry in verifyingObservers must be a Verification, or the cast fails; each
			// becomes one sequence item, kept in list order.
			for (int j = 0; j < verifyingObservers.size(); j++) {
				SequenceItem item = new SequenceItem(dataSet);
				((Verification) verifyingObservers.elementAt(j)).saveToItem(item, transferSyntaxMode, dataSet);
				e41.addItem(item);
			}
		}
		/* performed procedure code sequence */
		SequenceElement e45 = new SequenceElement();
		e45.setTag("0040,A372");
		e45.setTransferSyntax(transferSyntaxMode);
		dataSet.putElement(e45);

		/* value type */
		CodeStringElement e46 = new CodeStringElement();
		e46.setTag("0040,A040");
		e46.setText("CONTAINER");
		e46.setTransferSyntax(transferSyntaxMode);
		dataSet.putElement(e46);

		/* concept name code sequence */
		SequenceElement e47 = new SequenceElement();
		// The item for this sequence is added further down, after the template sequence, from
		// observationContext.
		e47.setTag("0040,A043");
		e47.setTransferSyntax(transferSyntaxMode);
		dataSet.putElement(e47);

		/* continuity of content (required) */
		CodeStringElement e48 = new CodeStringElement();
		e48.setTag("0040,A050");
		e48.setText(continuityOfContent);
		e48.setTransferSyntax(transferSyntaxMode);
		dataSet.putElement(e48);

		/* content template sequence */
		if (mappingResource.length() > 0 && templateVersion.length() > 0) {
			SequenceElement ee49 = new SequenceElement();
			ee49.setTag("0040,A504");
			ee49.setTransferSyntax(transferSyntaxMode);
			dataSet.putElement(ee49);

			SequenceItem item = new SequenceItem(dataSet);
			ee49.addItem(item);

			/* mapping resource */
			CodeStringElement ee50 = new CodeStringElement();
			ee50.setTag("0008,0105");
			ee50.setText(mappingResource);
			ee50.setTransferSyntax(transferSyntaxMode);
			item.addElement(ee50);
			/* template identifier */
			CodeStringElement ee51 = new CodeStringElement();
			ee51.setTag("0040,DB00");
			ee51.setText(templateVersion);
			ee51.setTransferSyntax(transferSyntaxMode);
			item.addElement(ee51);
		}

		// With no title set through setConceptName2, the concept name sequence is written without
		// items.
		if (observationContext != null) {
			SequenceItem item = new SequenceItem(dataSet);
			observationContext.saveToItem(item, transferSyntaxMode, specificCharacterSet);
			e47.addItem(item);
		}

		/* content sequence */
		SequenceElement e64 = new SequenceElement();
		e64.setTag("0040,A730");
		e64.setTransferSyntax(transferSyntaxMode);
		dataSet.putElement(e64);

		// Content items are saved in the order they were added, so the order of addSubjectClass
		// and addFinding calls fixes their order in the file.
		for (int n = 0; n < contentItems.size(); n++) {
			SequenceItem item = new SequenceItem(dataSet);
			((ContentItem) contentItems.elementAt(n)).saveToItem(item, transferSyntaxMode, dataSet, specificCharacterSet);
			e64.addItem(item);
		}
		return dataSet;
	}

	/**
	 * Returns the implementation version name (0002,0013) of the file the report was read from, the
	 * name that toDataSet writes for this program; "" when there is none.
	 */
	public String getCreator() {
		// Returns "" when no source dataset was given (the empty constructor) or when it lacks
		// element 0002,0013.
		if (getDataSet() == null || getDataSet().getElement("0002,0013") == null)
			return "";
		return getDataSet().getElement("0002,0013").getValue();
	}

	/**
	 * Returns a hashtable with common LOINC report titles.
	 * 
	 * @return the titles keyed by their LOINC code
	 */
	public static Hashtable getReportTitles() {
		// The shared static table itself is returned, so changes by a caller affect every instance
		// and later setConceptName2 lookups.
		return reportTitles;
	}

	/**
	 * Returns the main text item, if present.
	 * 
	 * @return the first TEXT item within a Findings container, or null if the report does not contain a text item
	 */
	public TextItem getTextItem() {
		// Only top-level items with concept code "121070", the Findings container that addFinding
		// creates, are searched, and only one level deep; items whose concept name is null are
		// skipped.
		for (int n = 0; n < contentItems.size(); n++) {
			ContentItem item = (ContentItem) contentItems.elementAt(n);
			CodedConcept concept = item.getConceptName();
			if (concept != null && concept.getCodeValue().equals("121070")) {
				Vector v = item.getChildren();
				for (int j = 0; j < v.size(); j++) {
					ContentItem child = (ContentItem) v.elementAt(j);
					// A child with value type TEXT is assumed to be a TextItem; the first match
					// across all Findings containers wins.
					if (child.getValueType().equals("TEXT"))
						return (TextItem) child;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the text value of the main text item, if present.
	 * 
	 * @return the text value or "" if the report  does not contain a text item
	 */
	public String getTextValue() {
		TextItem item = getTextItem();
		// The null case from getTextItem is mapped to "" so callers need no null check.
		return (item != null) ? item.getText() : "";
	}

	/**
	 * Returns the main image reference item, if present.
	 * 
	 * @return the first IMAGE item within a Findings container, or null if the report does not contain an image item
	 */
	public ImageReferenceItem getImageItem() {
		// Follows the same search as getTextItem, but matches IMAGE children such as those added
		// by addBestIllustration.
		for (int n = 0; n < contentItems.size(); n++) {
			ContentItem item = (ContentItem) contentItems.elementAt(n);
			CodedConcept concept = item.getConceptName();
			if (concept != null && concept.getCodeValue().equals("121070")) {
				Vector v = item.getChildren();
				for (int j = 0; j < v.size(); j++) {
					ContentItem child = (ContentItem) v.elementAt(j);
					if (child.getValueType().equals("IMAGE"))
						return (ImageReferenceItem) child;
				}
			}
		}
		return null;
	}

	/**
	 * Sets the report's title.
	 * 
	 * @param codeValue
	 *            the LOINC code of the title
	 */
	public void setConceptName2(String codeValue) {
		// Each call replaces the previous title with a fresh concept; the code is always tagged
		// with coding scheme "LN".
		observationContext = new CodedConcept();
		String codeMeaning = "";
		// For example "11528-7" gets the meaning "Radiology Report", while a code not in the table
		// keeps an empty meaning but is still stored.
		if (reportTitles.get(codeValue) != null)
			codeMeaning = (String) reportTitles.get(codeValue);
		observationContext.setCodeValue(codeValue);
		observationContext.setCodeMeaning(codeMeaning);
		observationContext.setCodingScheme("LN");
	}

	/**
	 * Appends one CODE item with the relationship "HAS OBS CONTEXT" at the end of the top-level
	 * list; repeated calls add duplicates without any check.
	 */
	public void addSubjectClass(String subjectClass) {
		CodedConcept codedClass1 = new CodedConcept();
		codedClass1.setCodingScheme("DCM");
		codedClass1.setCodeValue("121024");
		codedClass1.setCodeMeaning("Subject Class");
		String codeMeaning = "";
		// For example "121026" gives the meaning "Fetus"; an unknown class code gets an empty
		// meaning.
		if (subjectClassNames.get(subjectClass) != null)
			codeMeaning = (String) subjectClassNames.get(subjectClass);
		CodedConcept codedClass2 = new CodedConcept();
		codedClass2.setCodingScheme("DCM");
		codedClass2.setCodeValue(subjectClass);
		codedClass2.setCodeMeaning(codeMeaning);

		// add a CODE item
		ConceptCodeItem item = new ConceptCodeItem();
		item.setConceptName(codedClass1);
		item.setRelationshipType("HAS OBS CONTEXT");
		item.setValueType("CODE");
		item.setConceptCodeSequence(codedClass2);
		contentItems.addElement(item);
	}

	/**
	 * Each call appends a new CONTINUOUS Findings container holding a single TEXT finding and
	 * returns the container, which is the argument addBestIllustration expects; getTextItem
	 * returns only the first finding's text.
	 */
	public ContentItem addFinding(String textValue) {
		CodedConcept name1 = new CodedConcept();
		name1.setCodingScheme("DCM");
		name1.setCodeValue("121070");
		name1.setCodeMeaning("Findings");

		ModeItem item1 = new ModeItem();
		item1.setConceptName(name1);
		item1.setRelationshipType("CONTAINS");
		item1.setValueType("CONTAINER");
		item1.setMode("CONTINUOUS");

		CodedConcept name2 = new CodedConcept();
		name2.setCodingScheme("DCM");
		name2.setCodeValue("121071");
		name2.setCodeMeaning("Finding");

		TextItem item2 = new TextItem();
		item2.setConceptName(name2);
		item2.setRelationshipType("CONTAINS");
		item2.setValueType("TEXT");
		item2.setText(textValue);

		item1.addChild(item2);
		contentItems.addElement(item1);
		return item1;
	}

	/**
	 * Returns null and adds nothing when finding is null; otherwise appends one IMAGE child to the
	 * given finding and returns it.
	 */
	public ContentItem addBestIllustration(ContentItem finding, String referencedSopClassUid, String referencedSopInstanceUid,
			String frameNumbers, String vendorIdentifier, String vendorLocation) {
		if (finding == null)
			return null;
		CodedConcept name = new CodedConcept();
		name.setCodingScheme("DCM");
		name.setCodeValue("121080");
		name.setCodeMeaning("Best illustration of finding");

		ImageReferenceItem item = new ImageReferenceItem();
		item.setConceptName(name);
		item.setRelationshipType("CONTAINS");
		item.setValueType("IMAGE");
		item.setReferencedSopClassUid(referencedSopClassUid);
		item.setReferencedSopInstanceUid(referencedSopInstanceUid);
		item.setFrameNumbers(frameNumbers);
		item.setVendorIdentifier(vendorIdentifier);
		item.setVendorLocation(vendorLocation);

		// The image is attached as a child of the finding rather than added at the top level, so
		// getImageItem finds it only when the finding is a Findings container.
		finding.addChild(item);
		return item;
	}
}
