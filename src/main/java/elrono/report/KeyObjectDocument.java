/*
 * Models a key object document as patient, study, series and document fields plus two collections:
 * referenced studies (studies) and content items (contentItems). A document starts in one of two
 * ways: empty with a freshly generated SOP instance UID, or wrapping a source data set that
 * loadFromSource copies in. loadFrom copies patient and study fields from another data set, and
 * addImage appends image references to both collections. buildDataSet turns the current state into
 * a new DataSet with file meta information, identification modules, evidence sequence, title and
 * content sequence. equals identifies documents by SOP instance UID and compareTo orders them by
 * content date and time, which KeyObjectRegistry uses for duplicates and recency.
 */
package elrono.report;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

import elrono.AppSettings;
import elrono.dataset.DataSet;
import elrono.dicom.CodeStringElement;
import elrono.dicom.DataElement;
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
import elrono.model.DicomImage;
import elrono.syntax.TransferSyntax;
import elrono.util.NumberFormatter;

/**
 * Document with key objects (DICOM type KO).
 * @see elrono.report.KeyObjectRegistry
 */
public class KeyObjectDocument {

	/**
	 * Set only by the DataSet constructor. While it is null, loadFromSource does nothing. It is
	 * also handed to ContentItem.createItem and loadFromItem for each loaded content item.
	 */
	private DataSet source = null;
	/**
	 * Retrieve AE title and location are set only by loadFrom and are never written by
	 * buildDataSet.
	 */
	private String retrieveAeTitle = "";
	private String retrieveLocation = "";
	/**
	 * The identity of the document, since equals compares only this value. The no-argument
	 * constructor generates it, while the DataSet constructor leaves it empty until loadFromSource
	 * replaces it.
	 */
	private String sopInstanceUid = "";

	/**
	 * Default SOP class. loadFromSource replaces it, and buildDataSet writes it to both 0002,0002
	 * and 0008,0016.
	 */
	private String sopClassUid = "1.2.840.10008.5.1.4.1.1.88.59";
	/**
	 * Passed to every text, name and coded element that buildDataSet writes, and also written
	 * itself as 0008,0005.
	 */
	private String specificCharset = "";
	
	// Patient Identification
	protected String patientName = "";
	protected String patientId = "";
	protected String patientIdIssuer = "";
	protected String patientBirthDate = "";
	protected String patientSex = "";

	// Study Identification
	protected String studyUid = "";
	protected String studyDate = "";
	protected String studyTime = "";
	protected String institutionName = "";
	protected String referringPhysicianName = "";
	protected String studyId = "";
	protected String accessionNumber = "";
	protected String studyDescription = "";

	// Series Identification
	protected String modality = "KO";
	protected String seriesUid = "";
	/**
	 * Series and instance numbers are written as integer strings (0020,0011 and 0020,0013) with
	 * these defaults unless a setter or loadFromSource replaces them.
	 */
	protected String seriesNumber = "0";
	protected String seriesDescription = "";
	protected String manufacturer = "";

	// Document Identification
	protected String instanceNumber = "1";
	/**
	 * Filled only by loadFromSource from 0008,0023 and 0008,0033, and read only by compareTo.
	 * buildDataSet writes the creation date and time to those tags instead, so a document built in
	 * memory keeps these empty.
	 */
	protected String contentDate = "";
	protected String contentTime = "";

	// Study Content
	protected Vector studies = new Vector();

	// Report Content
	protected String valueType = "CONTAINER";
	/**
	 * The first item of the loaded 0040,A043 sequence, or null. buildDataSet uses it as the title
	 * only when titleCodeFor does not map documentTitleCode.
	 */
	protected CodedConcept conceptCode = null;
	/**
	 * Read from 0040,A032 by loadFromSource but not written by buildDataSet.
	 */
	protected String observationDateTime = "";

	/**
	 * ContentItem objects in insertion order. Each becomes one item of the 0040,A730 content
	 * sequence, except stored title modifier items that buildDataSet may skip.
	 */
	protected Vector contentItems = new Vector(); // Content Items

	/**
	 * Must be one of the codes that titleCodeFor maps. buildDataSet writes the title from this
	 * value, falling back to conceptCode when titleCodeFor does not map it.
	 */
	protected int documentTitleCode = 113000;

	/**
	 * Zero means no title modifier. A nonzero code mapped by modifierItemFor (113014 to 113017) is
	 * written as a generated modifier item ahead of the stored content items.
	 */
	protected int modifierCode = 0;
	
	/**
	 * Starts an empty document with a new SOP instance UID; every other field keeps its default.
	 */
	public KeyObjectDocument() {
		sopInstanceUid = UidValue.generateUid();
	}
	
	/**
	 * Only keeps the data set; nothing is read from it until loadFromSource is called.
	 */
	public KeyObjectDocument(DataSet ds) {
		source = ds;
	}
	
	public void setSeriesInstanceUid(String v) {
		this.seriesUid = v;
	}
	
	public void setSeriesNumber(String v) {
		this.seriesNumber = v;
	}
	
	public void setSeriesDescription(String v) {
		this.seriesDescription = v;
	}
	
	public void setInstanceNumber(String v) {
		this.instanceNumber = v;
	}
	
	/**
	 * Stores a document title code, which buildDataSet resolves through titleCodeFor; for example,
	 * 113001 becomes "Rejected for Quality Reasons".
	 */
	public void setDisplayMode(int v) {
		this.documentTitleCode = v;
	}
	
	/**
	 * Stores a title modifier code. A value of 0 suppresses any modifier. A code that
	 * modifierItemFor does not map generates none but lets a loaded modifier item through.
	 */
	public void setDisplayOrder(int v) {
		this.modifierCode = v;
	}
	
	public String getRetrieveAeTitle() {
		return retrieveAeTitle;
	}

	public String getRetrieveLocation() {
		return retrieveLocation;
	}

	public String getStudyDate() {
		return studyDate;
	}

	public String getStudyTime() {
		return studyTime;
	}

	public String getStudyDescription() {
		return studyDescription;
	}

	public String getAccessionNumber() {
		return accessionNumber;
	}

	public String getModality() {
		return modality;
	}
	
	public String getInstitutionName() {
		return institutionName;
	}
	
	public String getReferringPhysicianName() {
		return referringPhysicianName;
	}

	public String getPatientName() {
		return patientName;
	}
	
	public String getPatientId() {
		return patientId;
	}
	
	public String getIssuerOfPatientId() {
		return patientIdIssuer;
	}
	
	public String getPatientBirthDate() {
		return patientBirthDate;
	}
	
	public String getPatientSex() {
		return patientSex;
	}
	
	public String getStudyInstanceUid() {
		return studyUid;
	}
	
	public String getSeriesInstanceUid() {
		return seriesUid;
	}

	public String getStudyId() {
		return studyId;
	}

	public String getSeriesNumber() {
		return seriesNumber;
	}
	
	public String getSeriesDescription() {
		return seriesDescription;
	}
	
	public String getSopInstanceUid() {
		return sopInstanceUid;
	}
	
	public String getSopClassUid() {
		return sopClassUid;
	}
	
	public String getInstanceNumber() {
		return instanceNumber;
	}

	public int getDocumentTitleCode() {
		return documentTitleCode;
	}

	public int getModifierCode() {
		return modifierCode;
	}

	/**
	 * Records an image in two places: a content item referencing it, and the study, series and
	 * instance hierarchy in studies. Each missing level is created, matching by the study, series
	 * and SOP instance UIDs of the image's data set.
	 */
	public void addImage(DicomImage img) {

		// add Content Item of type Image
		ContentItem item = ImageReferenceItem.createImageReference(img);
		// The image item is appended unconditionally. Adding the same image twice therefore leaves
		// two image items, while the reference hierarchy below still holds one instance entry.
		contentItems.addElement(item);
		
		// find study
		ReferencedSeries rss = null;
		elrono.model2.ReferencedSeries rs = null;
		ReferencedSopInstance rhi = null;

		// Each search loop resets its variable to null after a non-match, so after the loop it is
		// non-null only when the break found a match. An empty list also leaves it null.
		for (int i = 0; i < studies.size(); i++) {
			rss = (ReferencedSeries)studies.elementAt(i);
			if (rss.getStudyInstanceUid().equals(img.getDataSet().getStudyUid())) {
				break;
			}
			rss = null;
		}
		// No entry exists for this study yet, so one keyed by the image's study UID is created and
		// appended.
		if (rss == null) {
			rss = new ReferencedSeries();
			rss.setStudyInstanceUid(img.getDataSet().getStudyUid());
			studies.addElement(rss);
		}
		
		// find series
		for (int i = 0; i < rss.getItems().size(); i++) {
			// Series are looked up only within the matching study entry, so the same series UID
			// under two studies gives two separate entries.
			rs = (elrono.model2.ReferencedSeries)rss.getItems().elementAt(i);
			if (rs.getSeriesInstanceUid().equals(img.getDataSet().getSeriesUid())) {
				break;
			}
			rs = null;
		}
		if (rs == null) {
			// New series entries are flagged with setReferencesImages(false) and handed to the
			// study entry through findOrAddItem.
			rs = new elrono.model2.ReferencedSeries(null);
			rs.setReferencesImages(false);
			rs.setSeriesInstanceUid(img.getDataSet().getSeriesUid());
			rss.findOrAddItem(rs);
		}
				
		// find image
		for (int i = 0; i < rs.getReferencedInstances().size(); i++) {
			rhi = (ReferencedSopInstance)rs.getReferencedInstances().elementAt(i);
			if (rhi.getReferencedSopInstanceUid().equals(img.getDataSet().getSopInstanceUid())) {
				break;
			}
			rhi = null;
		}
		// The instance is added only when its SOP instance UID is not referenced yet, so each
		// series lists an instance once.
		if (rhi == null) {
			rhi = new ReferencedSopInstance();
			rhi.setReferencedSopClassUid(img.getDataSet().getSopClassUid());
			rhi.setReferencedSopInstanceUid(img.getDataSet().getSopInstanceUid());
			
			rs.addReferencedInstance(rhi);
		}
	}
	
	/**
	 * Looks only at IMAGE content items and needs both the SOP instance UID and the frame to
	 * match. The registry's findLatest calls it to select the documents that reference an image.
	 */
	public boolean containsInstance(DicomImage img) {

		String sopInstanceUid = img.getDataSet().getSopInstanceUid();
		ContentItem item;
		ImageReferenceItem iri;
	
		for (int i = 0; i < contentItems.size(); i++) {
			item = (ContentItem)contentItems.elementAt(i);
			// Every item of value type IMAGE is assumed to be an ImageReferenceItem; otherwise the
			// cast throws.
			if (item.getValueType().equalsIgnoreCase("IMAGE") == true) {
				iri = (ImageReferenceItem)item;
				if (iri.getReferencedSopInstanceUid().equals(sopInstanceUid) == true) {
					// Stack indexes count from 0 while frame numbers count from 1, so stack index
					// 0 is checked as frame 1.
					if (iri.matchesFrame(img.getStackIndex() + 1) == true) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Copy content from the data set
	 */
	public void loadFromSource() {

		// Without a source data set nothing is loaded. Scalar fields are overwritten, but studies
		// and contentItems are appended to, so a second call duplicates their entries.
		if (source == null)
			return;

		Vector items;

		ConceptCodeItem conceptItem = null;
		SequenceElement sqe = null;
		SequenceItem sqi = null;
		DataElement det = null;
		
		// Instance 
		this.sopInstanceUid = source.getSopInstanceUid();
		this.sopClassUid = source.getSopClassUid();
		this.specificCharset = source.getSpecificCharset();
		
		// Patient Identification
		this.patientName = source.getPatientName();
		this.patientId = source.getPatientId();
		this.patientIdIssuer = source.getPatientIdIssuer();
		this.patientBirthDate = source.getPatientBirthDate();
		this.patientSex = source.getPatientSex();

		// Study Identification
		this.studyUid = source.getStudyUid();
		this.studyDate = source.getStudyDate();
		this.studyTime = source.getStudyTime();
		this.institutionName = source.getInstitutionName();
		this.referringPhysicianName = source.getReferringPhysicianName();
		this.studyId = source.getStudyId();
		this.accessionNumber = source.getAccessionNumber();
		this.studyDescription = source.getStudyDescription();

		// Series Identification
		this.modality = source.getModality();
		this.seriesUid = source.getSeriesUid();
		this.seriesNumber = source.getSeriesNumber();
		this.seriesDescription = source.getSeriesDescription();
		this.manufacturer = source.getManufacturer();

		// Document Identification
		this.instanceNumber = source.getInstanceNumber();
		// Content date and time are optional; when either element is absent, its field keeps its
		// previous value.
		det = source.findElement("0008,0023");
		if (det != null) {
			this.contentDate = det.getText();
		}
		det = source.findElement("0008,0033");
		if (det != null) {
			this.contentTime = det.getText();
		}
		
		// Study Content
		sqe = (SequenceElement)source.findElement("0040,A375"); // Current Requested Procedure Evidence Sequence
		// Each evidence item becomes its own ReferencedSeries entry, read from that sequence item,
		// without merging entries by study UID.
		if (sqe != null) {
			items = sqe.getItems();
			for (int i = 0; i < items.size(); i++) {
				sqi = (SequenceItem)items.elementAt(i);
				ReferencedSeries item = new ReferencedSeries();
				item.readFrom(sqi);
				this.studies.addElement(item);
			}
		}

		// Report Content
		det = source.findElement("0040,A040"); // Value Type
		if (det != null) {
			this.valueType = det.getText();
		}
		
		sqe = (SequenceElement)source.findElement("0040,A043"); // Concept Name Code Sequence
		if (sqe != null) {
			items = sqe.getItems();
			// Only the first concept name item is used. An empty or absent sequence leaves
			// conceptCode and documentTitleCode unchanged.
			if (items.size() > 0) {
				sqi = (SequenceItem)items.elementAt(0);
				this.conceptCode = new CodedConcept();
				this.conceptCode.loadFromItem(sqi);
				
				try {
					// A numeric code value such as "113001" becomes 113001. A non-numeric or
					// missing value yields 0, which titleCodeFor does not map, so buildDataSet
					// then falls back to conceptCode.
					this.documentTitleCode = Integer.parseInt(this.conceptCode.getCodeValue());
				} catch (Exception e) {
					this.documentTitleCode = 0;
				}
			}			
		}

		det = source.findElement("0040,A032"); // Observation Date Time
		if (det != null) {
			this.observationDateTime = det.getText();
		}

		sqe = (SequenceElement)source.findElement("0040,A730"); // Content Sequence
		if (sqe != null) {
			items = sqe.getItems();
			for (int i = 0; i < items.size(); i++) {
				sqi = (SequenceItem)items.elementAt(i);
				
				ContentItem item = ContentItem.createItem(this.source, sqi);
				item.loadFromItem(this.source, sqi);
				
				if (item.getConceptName() != null) {				
					// Concept name 113011 marks a document title modifier, and its coded value
					// becomes modifierCode; for example, "113015" gives 113015. Any failure sets
					// 0, including an item that is not a ConceptCodeItem, a missing code or a
					// non-numeric one.
					if (item.getConceptName().getCodeValue().equals("113011") == true) { // Document Title Modifier
						try {
							modifierCode = Integer.parseInt(((ConceptCodeItem)item).getConceptCodeSequence().getCodeValue());
						} catch(Exception e) {
							modifierCode = 0;
						}
					}
				}

				// Modifier items are kept in contentItems as well; buildDataSet decides whether
				// they are written.
				this.contentItems.addElement(item);
			}
		}
	}

	/**
	 * Builds the DICOM DataSet representation of this document
	 */
	public DataSet buildDataSet(int transfSyntaxMode) {
		
		// Builds a fresh DataSet on every call and assigns no field of this object, so it can be
		// called repeatedly with different transfer syntax modes.
		DataSet dst = new DataSet();
		dst.setTransferSyntaxMode(transfSyntaxMode);
		long pos = 0;
		SequenceElement sqe = null;
		SequenceItem sqi = null;
		
		// File Meta Information
		
		// File Meta Information Group Length
		ULDataElement ule = new ULDataElement();
		ule.setTag("0002,0000");
		ule.setDepth(1);
		dst.insertElement(ule);
		
		// File Meta Information Version
		byte[] el = new byte[2];
		el[0] = 0;
		el[1] = 1;
		OtherByteValue obv = new OtherByteValue();
		obv.setTag("0002,0001");
		obv.setBytes(el, false);
		obv.setDepth(1);
		dst.insertElement(obv);
		// The group length excludes the 0002,0000 element itself, so counting starts with the
		// version element instead of adding to an earlier total.
		pos = obv.getEncodedLength();
		
		// Media Storage SOP Class UID
		UidValue uid = new UidValue();
		uid.setTag("0002,0002");
		uid.setValue(this.sopClassUid);
		uid.setDepth(1);
		dst.insertElement(uid);
		pos += uid.getEncodedLength();
		
		// Media Storage SOP Instance UID
		uid = new UidValue();
		uid.setTag("0002,0003");
		uid.setValue(this.sopInstanceUid);
		uid.setDepth(1);
		dst.insertElement(uid);
		pos += uid.getEncodedLength();
		
		// Transfer Syntax UID
		uid = new UidValue();
		uid.setTag("0002,0010");
		// The transfer syntax UID comes from the same mode that was set on the data set, so header
		// and data set agree.
		uid.setValue(TransferSyntax.uidFor(transfSyntaxMode));
		uid.setDepth(1);
		dst.insertElement(uid);
		pos += uid.getEncodedLength();
		
		// Implementation Class UID (optional)
		uid = new UidValue();
		uid.setTag("0002,0012");
		// The implementation class UID and version name come from the application-wide AppSettings
		// instance.
		uid.setValue(AppSettings.getInstance().getImplementationClassUid());
		uid.setDepth(1);
		dst.insertElement(uid);
		pos += uid.getEncodedLength();
		
		// Implementation Version Name (optional)
		ShortStringElement sse = new ShortStringElement();
		sse.setTag("0002,0013");
		sse.setText(AppSettings.getInstance().getImplementationVersionName());
		sse.setDepth(1);
		dst.insertElement(sse);
		pos += sse.getEncodedLength();
		
		// Set element at start to define group length
		long[] values = new long[1];
		// The length is known only after the last meta element, so the placeholder inserted first
		// is filled here. A meta element added after this point would be left out of the count.
		values[0] = pos;
		ule.setValues(values);

		// Advance to mandatory Data Set elements
		
		// (0008,0005) Specific Charset (CS:1)
		CodeStringElement cse = new CodeStringElement();
		cse.setTag("0008,0005");
		cse.setText(this.specificCharset);
		cse.setDepth(transfSyntaxMode);
		dst.insertElement(cse);
		
		// (0008,0012) Instance Creation Date (DA:1)
		String creationDate = "";
		String creationTime = "";
		
		// Creation date and time come from the local clock at call time. Calendar.MONTH counts
		// from 0, hence the +1, so a raw month of 2 is written as "03". Each part is padded to its
		// width, giving eight date digits and six time digits.
		Calendar now = GregorianCalendar.getInstance();
		creationDate += NumberFormatter.pad(now.get(Calendar.YEAR), 4);
		creationDate += NumberFormatter.pad(now.get(Calendar.MONTH) + 1, 2);
		creationDate += NumberFormatter.pad(now.get(Calendar.DAY_OF_MONTH), 2);

		creationTime += NumberFormatter.pad(now.get(Calendar.HOUR_OF_DAY), 2);
		creationTime += NumberFormatter.pad(now.get(Calendar.MINUTE), 2);
		creationTime += NumberFormatter.pad(now.get(Calendar.SECOND), 2);
		
		DateFormatter df = new DateFormatter();
		df.setTag("0008,0012");
		df.setDate(creationDate);
		df.setDepth(transfSyntaxMode);
		dst.insertElement(df);

		// (0008,0013) Instance Creation Time (TM:1)
		TimeFormatter tf = new TimeFormatter();
		tf.setTag("0008,0013");
		tf.setTime(creationTime);
		tf.setDepth(transfSyntaxMode);
		dst.insertElement(tf);

		// (0008,0016) SOP Class UID (UI:1)
		uid = new UidValue();
		uid.setTag("0008,0016");
		uid.setValue(this.sopClassUid);
		uid.setDepth(transfSyntaxMode);
		dst.insertElement(uid);

		// (0008,0018) SOP Instance UID (UI:1)
		uid = new UidValue();
		uid.setTag("0008,0018");
		uid.setValue(this.sopInstanceUid);
		uid.setDepth(transfSyntaxMode);
		dst.insertElement(uid);

		// Patient
		// (0010,0010) PN
		PersonNameElement pne = new PersonNameElement();
		pne.setTag("0010,0010");
		pne.setCharset(this.specificCharset);
		pne.parseName(this.patientName);
		pne.setDepth(transfSyntaxMode);
		dst.insertElement(pne);

		// (0010,0020) LO
		LongStringElement lse = new LongStringElement();
		lse.setTag("0010,0020");
		lse.setCharset(this.specificCharset);
		lse.setText(this.patientId);
		lse.setDepth(transfSyntaxMode);
		dst.insertElement(lse);
		
		// (0010,0021) LO (1C)
		if (this.patientIdIssuer != null) {
			if (patientIdIssuer.length() > 0) {
				lse = new LongStringElement();
				lse.setTag("0010,0021");
				lse.setCharset(this.specificCharset);
				lse.setText(this.patientIdIssuer);
				lse.setDepth(transfSyntaxMode);
				dst.insertElement(lse);
			}
		}
		
		// (0010,0030) DA (2)
		df = new DateFormatter();
		df.setTag("0010,0030");
		df.setDate(this.patientBirthDate);
		df.setDepth(transfSyntaxMode);
		dst.insertElement(df);

		// (0010,0040) CS (2)
		cse = new CodeStringElement();
		cse.setTag("0010,0040");
		cse.setText(this.patientSex);
		cse.setDepth(transfSyntaxMode);
		dst.insertElement(cse);

		// General Study
		// (0020,000D) UI:1
		uid = new UidValue();
		uid.setTag("0020,000D");
		uid.setValue(this.studyUid);
		uid.setDepth(transfSyntaxMode);
		dst.insertElement(uid);

		// (0020,0010) SH:2
		sse = new ShortStringElement();
		sse.setTag("0020,0010");
		sse.setCharset(this.specificCharset);
		sse.setText(this.studyId);
		sse.setDepth(transfSyntaxMode);
		dst.insertElement(sse);
		
		// (0008,0020) DA:2
		df = new DateFormatter();
		df.setTag("0008,0020");
		df.setDate(this.studyDate);
		df.setDepth(transfSyntaxMode);
		dst.insertElement(df);
		
		// (0008,0030) TM:2
		tf = new TimeFormatter();
		tf.setTag("0008,0030");
		tf.setTime(this.studyTime);
		tf.setDepth(transfSyntaxMode);
		dst.insertElement(tf);
		
		// (0008,0050) SH:2
		sse = new ShortStringElement();
		sse.setTag("0008,0050");
		sse.setCharset(this.specificCharset);
		sse.setDepth(transfSyntaxMode);
		sse.setText(this.accessionNumber);
		dst.insertElement(sse);
		
		// (0008,0080) LO:2
		lse = new LongStringElement();
		lse.setTag("0008,0080");
		lse.setCharset(this.specificCharset);
		lse.setText(this.institutionName);
		lse.setDepth(transfSyntaxMode);
		dst.insertElement(lse);
		
		// (0008,0090) PN:2
		pne = new PersonNameElement();
		pne.setTag("0008,0090");
		pne.setCharset(this.specificCharset);
		pne.parseName(this.referringPhysicianName);
		pne.setDepth(transfSyntaxMode);
		dst.insertElement(pne);
		
		// (0008,1030) LO:2
		lse = new LongStringElement();
		lse.setTag("0008,1030");
		lse.setCharset(this.specificCharset);
		lse.setText(this.studyDescription);
		lse.setDepth(transfSyntaxMode);
		dst.insertElement(lse);

		// (0008,0060) CS:1
		cse = new CodeStringElement();
		cse.setTag("0008,0060");
		cse.setDepth(transfSyntaxMode);
		cse.setText(this.modality);
		dst.insertElement(cse);

		// General Series
		// (0008,103E) LO:3
		lse = new LongStringElement();
		lse.setTag("0008,103E");
		lse.setCharset(this.specificCharset);
		lse.setText(this.seriesDescription);
		lse.setDepth(transfSyntaxMode);
		dst.insertElement(lse);
		
		// (0020,000E) UI:1
		uid = new UidValue();
		uid.setTag("0020,000E");
		uid.setValue(this.seriesUid);
		uid.setDepth(transfSyntaxMode);
		dst.insertElement(uid);
		
		// (0020,0011) IS:1
		IntegerStringElement ise = new IntegerStringElement();
		ise.setTag("0020,0011");
		ise.setText("" + this.seriesNumber);
		ise.setDepth(transfSyntaxMode);
		dst.insertElement(ise);
		
		// (0008,1111) SQ:1C - Referenced Performed Procedure Step Sequence
		sqe = new SequenceElement();
		sqe.setTag("0008,1111");
		sqe.setDepth(transfSyntaxMode);
		dst.insertElement(sqe);
		
		// General Equipment
		// (0008,0070) LO:2
		lse = new LongStringElement();
		lse.setTag("0008,0070");
		lse.setCharset(this.specificCharset);
		lse.setText(this.manufacturer);
		lse.setDepth(transfSyntaxMode);
		dst.insertElement(lse);
		
		// General Image
		// (0020,0013) IS:2
		ise = new IntegerStringElement();
		ise.setTag("0020,0013");
		ise.setText("" + this.instanceNumber);
		ise.setDepth(transfSyntaxMode);
		dst.insertElement(ise);
		
		// (0008,0023) DA:3
		df = new DateFormatter();
		df.setTag("0008,0023");
		df.setDate(creationDate);
		df.setDepth(transfSyntaxMode);
		dst.insertElement(df);

		// (0008,0033) TM:3
		tf = new TimeFormatter();
		tf.setTag("0008,0033");
		tf.setTime(creationTime);
		tf.setDepth(transfSyntaxMode);
		dst.insertElement(tf);

		// Key Object Document
		// (0040,A375) SQ:3 Current Requested Procedure Evidence Sequence
		sqe = new SequenceElement();
		sqe.setTag("0040,A375");
		sqe.setDepth(transfSyntaxMode);
		dst.insertElement(sqe);
		
		// Each study entry writes itself into a new item of the evidence sequence; null entries
		// are skipped.
		for (int i = 0; i < this.studies.size(); i++) {
			ReferencedSeries rss = (ReferencedSeries)this.studies.elementAt(i);
			if (rss != null) {
				sqi = new SequenceItem(dst);
				rss.writeTo(sqi, transfSyntaxMode, dst);
				sqe.addItem(sqi);
			}
		}		

		// Content Item
		// (0040,A040) CS:1
		cse = new CodeStringElement();
		cse.setTag("0040,A040");
		cse.setText(this.valueType);
		cse.setDepth(transfSyntaxMode);
		dst.insertElement(cse);
		
		// (0040,A043) SQ:1
		sqe = new SequenceElement();
		sqe.setTag("0040,A043");
		sqe.setDepth(transfSyntaxMode);
		dst.insertElement(sqe);

		// The concept name sequence always holds exactly one item, which receives the document
		// title.
		sqi = new SequenceItem(dst);
		sqi.setDepth(transfSyntaxMode);
		sqe.addItem(sqi);
		
		// document title
		CodedConcept title = KeyObjectDocument.titleCodeFor(this.documentTitleCode);
		if (title == null)
			title = this.conceptCode;
		title.saveToItem(sqi, transfSyntaxMode, this.specificCharset);

		// (0040,A050) CS:1
		cse = new CodeStringElement();
		// Continuity of content is fixed to SEPARATE.
		cse.setTag("0040,A050");
		cse.setText("SEPARATE");
		cse.setDepth(transfSyntaxMode);
		dst.insertElement(cse);

		// (0040,A504) SQ:1
		sqe = new SequenceElement();
		sqe.setTag("0040,A504");
		sqe.setDepth(transfSyntaxMode);
		dst.insertElement(sqe);

		// The template sequence holds one item identifying template 2010 of the DCMR scheme.
		sqi = new SequenceItem(dst);
		sqe.addItem(sqi);
		
		// Content Template Sequence
		
		// (0008,0105) CS:1
		cse = new CodeStringElement();
		cse.setTag("0008,0105");
		cse.setText("DCMR");
		cse.setDepth(transfSyntaxMode);
		sqi.addElement(cse);
		
		// (0040,DB00) CS:1
		cse = new CodeStringElement();
		cse.setTag("0040,DB00");
		cse.setText("2010");
		cse.setDepth(transfSyntaxMode);
		sqi.addElement(cse);

		// (0040,A730) SQ:1
		sqe = new SequenceElement();
		sqe.setTag("0040,A730");
		sqe.setDepth(transfSyntaxMode);
		dst.insertElement(sqe);
				
		// Document Title Modifier
		ContentItem modifierItem = null;
		if (this.modifierCode != 0) {
			modifierItem = KeyObjectDocument.modifierItemFor(this.modifierCode);
		}
		if (modifierItem != null) {
			sqi = new SequenceItem(dst);
			modifierItem.saveToItem(sqi, transfSyntaxMode, dst, this.specificCharset);
			sqe.addItem(sqi);
		}
		
		// copy stored representation to item
		ContentItem item;
		for (int i = 0; i < this.contentItems.size(); i++) {
			item = (ContentItem) this.contentItems.elementAt(i);
			
			// Stored title modifier items are dropped when modifierCode is 0 or when a modifier
			// was generated above. They are copied only when modifierCode is nonzero but unmapped.
			// For example, 113015 writes the generated "Series" modifier and skips the loaded one,
			// while 0 writes no modifier at all.
			if (item.getConceptName() != null) {				
				if (item.getConceptName().getCodeValue().equals("113011") == true
						&& (this.modifierCode == 0 || modifierItem != null))
					continue;  // skip
			}
			
			sqi = new SequenceItem(dst);
			item.saveToItem(sqi, transfSyntaxMode, dst, this.specificCharset);

			sqe.addItem(sqi);			
		}
		
		return dst;
	}

	/**
	 * Copies document information from a DICOM data set
	 * 
	 * @param ds
	 */
	public void loadFrom(DataSet ds) {

		// Copies retrieve details, charset, and patient and study identification from another data
		// set. Series, instance, title and content fields are left untouched.
		this.retrieveAeTitle = ds.getRetrieveAeTitle();
		this.retrieveLocation = ds.getRetrieveLocation();
		this.specificCharset = ds.getSpecificCharset();
		
		this.studyDate = ds.getStudyDate();
		this.studyTime = ds.getStudyTime();
		
		this.accessionNumber = ds.getAccessionNumber();
		this.studyDescription = ds.getStudyDescription();
		this.manufacturer = ds.getManufacturer();
		this.institutionName = ds.getInstitutionName();
		this.referringPhysicianName = ds.getReferringPhysicianName();
		this.patientName = ds.getPatientName();
		this.patientId = ds.getPatientId();
		this.patientIdIssuer = ds.getPatientIdIssuer();
		this.patientBirthDate = ds.getPatientBirthDate();
		this.patientSex = ds.getPatientSex();
		this.studyUid = ds.getStudyUid();
		this.studyId = ds.getStudyId();
	}

	/**
	 * Coded concept for a supported document title code, or null
	 * 
	 * @param code
	 */
	public static CodedConcept titleCodeFor(int code) {
		// A new CodedConcept is built on each call, so callers may change the result. Every mapped
		// code uses scheme DCM and a code value equal to the number.
		CodedConcept item = new CodedConcept();

		switch (code) {
		case 113000:
			item.setCodingScheme("DCM");
			item.setCodeValue("113000");
			item.setCodeMeaning("Of Interest");
			return item;
		case 113001:
			item.setCodingScheme("DCM");
			item.setCodeValue("113001");
			item.setCodeMeaning("Rejected for Quality Reasons");
			return item;
		case 113002:
			item.setCodingScheme("DCM");
			item.setCodeValue("113002");
			item.setCodeMeaning("For Referring Provider");
			return item;
		case 113003:
			item.setCodingScheme("DCM");
			item.setCodeValue("113003");
			item.setCodeMeaning("For Surgery");
			return item;
		case 113004:
			item.setCodingScheme("DCM");
			item.setCodeValue("113004");
			item.setCodeMeaning("For Teaching");
			return item;
		case 113005:
			item.setCodingScheme("DCM");
			item.setCodeValue("113005");
			item.setCodeMeaning("For Conference");
			return item;
		case 113006:
			item.setCodingScheme("DCM");
			item.setCodeValue("113006");
			item.setCodeMeaning("For Therapy");
			return item;
		case 113007:
			item.setCodingScheme("DCM");
			item.setCodeValue("113007");
			item.setCodeMeaning("For Patient");
			return item;
		case 113008:
			item.setCodingScheme("DCM");
			item.setCodeValue("113008");
			item.setCodeMeaning("For Peer Review");
			return item;
		case 113009:
			item.setCodingScheme("DCM");
			item.setCodeValue("113009");
			item.setCodeMeaning("For Research");
			return item;
		case 113010:
			item.setCodingScheme("DCM");
			item.setCodeValue("113010");
			item.setCodeMeaning("Quality Issue");
			return item;
		case 113013:
			item.setCodingScheme("DCM");
			item.setCodeValue("113013");
			item.setCodeMeaning("Best In Set");
			return item;
		case 113018:
			item.setCodingScheme("DCM");
			item.setCodeValue("113018");
			item.setCodeMeaning("For Printing");
			return item;
		case 113020:
			item.setCodingScheme("DCM");
			item.setCodeValue("113020");
			item.setCodeMeaning("For Report Attachment");
			return item;
		case 113030:
			item.setCodingScheme("DCM");
			item.setCodeValue("113030");
			item.setCodeMeaning("Manifest");
			return item;
		case 113031:
			item.setCodingScheme("DCM");
			item.setCodeValue("113031");
			item.setCodeMeaning("Signed Manifest");
			return item;
		case 113032:
			item.setCodingScheme("DCM");
			item.setCodeValue("113032");
			item.setCodeMeaning("Complete Study Content");
			return item;
		case 113033:
			item.setCodingScheme("DCM");
			item.setCodeValue("113033");
			item.setCodeMeaning("Signed Complete Study Content");
			return item;
		case 113034:
			item.setCodingScheme("DCM");
			item.setCodeValue("113034");
			item.setCodeMeaning("Complete Acquisition Content");
			return item;
		case 113035:
			item.setCodingScheme("DCM");
			item.setCodeValue("113035");
			item.setCodeMeaning("Signed Complete Acquisition Content");
			return item;
		}

		// Unmapped codes, including 0, give null, and buildDataSet then uses the loaded concept
		// code instead.
		return null;
	}

	/**
	 * Document title modifier item for a supported modifier code, or null
	 * 
	 * @param code
	 */
	public static ContentItem modifierItemFor(int code) {
		// The item is built before the code is checked. It gets concept name 113011 with
		// relationship HAS CONCEPT MOD, and the number as value text, so 113016 becomes "113016".
		ConceptCodeItem item = new ConceptCodeItem();
		
		item.setValueType("CODE");
		item.setRelationshipType("HAS CONCEPT MOD");
		
		item.setConceptName(new CodedConcept());
		item.conceptName.setCodingScheme("DCM");
		item.conceptName.setCodeValue("113011");
		item.conceptName.setCodeMeaning("Document Title Modifier");
		
		item.setConceptCodeSequence(new CodedConcept());
		item.conceptCodeSequence.setCodingScheme("DCM");
		item.conceptCodeSequence.setCodeValue("" + code);
		
		// Only the four codes below get a meaning and are returned.
		switch(code) {
		case 113014:
			item.conceptCodeSequence.setCodeMeaning("Study");
			return item;
		case 113015:
			item.conceptCodeSequence.setCodeMeaning("Series");
			return item;
		case 113016:
			item.conceptCodeSequence.setCodeMeaning("Performed Procedure Step");
			return item;
		case 113017:
			item.conceptCodeSequence.setCodeMeaning("Stage-View");
			return item;
		}
		
		// Any other code returns null, and the item built above is discarded.
		return null;
	}
	
	/*---------------------------------------------------------------------
	 *                      JAVA OBJECT METHODS
	 *---------------------------------------------------------------------*/

	/**
	 * Compare equality of two Key Object documents
	 */
	@Override
	public boolean equals(Object obj) {

		// Any object that is not a KeyObjectDocument, including null, is unequal.
		if ((obj instanceof KeyObjectDocument) == false)
			return false;
		
		KeyObjectDocument kod = (KeyObjectDocument) obj;
		// Equality rests only on the SOP instance UID. KeyObjectRegistry.addIfAbsent relies on it
		// through ArrayList.contains.
		return this.getSopInstanceUid().equals(kod.getSopInstanceUid());
	}
	
	/**
	 * Compare recency of two Key Object documents
	 * @param o
	 */
	public int compareTo(Object o) {
		// Orders by content date, then by content time, as plain strings; fixed-width digit values
		// of the same form sort in time order. A positive result means this document is later,
		// which findLatest uses to keep the newest. The argument must be a KeyObjectDocument, or
		// the cast throws.
		int result = 0;
		KeyObjectDocument kod = (KeyObjectDocument)o;
		result = this.contentDate.compareTo(kod.contentDate);
		// Equal dates fall back to the time, and equal date and time give 0.
		if (result == 0)
			result = this.contentTime.compareTo(kod.contentTime);
		
		return result;
	}
}
