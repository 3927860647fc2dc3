/*
 * Models one study entry of a DICOM directory: it loads study attributes from a sequence item,
 * keeps descriptive fields, a modality list and seven status flags, and writes itself and its
 * children back as a fresh item with offset links. Most setters act only when the value really
 * changes, and then call notifyChildRemoved(this); the status setters also fire a matching event
 * to weakly held StudyChangeListeners. Study is itself such a listener, so a Study registered on
 * another copies its status changes for the same study UID, and the change check stops any echo.
 * Series children feed the modality list through addChild. toDataSet, findDataSet and
 * buildResultGroup walk the series and their children.
 */
package elrono.dicom2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Vector;

import elrono.AppSettings;
import elrono.dicom.CodeStringElement;
import elrono.dicom.DataElement;
import elrono.dicom.DateFormatter;
import elrono.dicom.LongStringElement;
import elrono.dicom.PersonNameElement;
import elrono.dicom.ShortStringElement;
import elrono.dicom.ULDataElement;
import elrono.dicom.UnsignedShortElement;
import elrono.dicom.SequenceItem;
import elrono.dicom.TimeFormatter;
import elrono.dicom.UidValue;
import elrono.dataset.DataSet;
import elrono.dataset.DataSetList;
import elrono.listener.StudyChangeListener;
import elrono.util.DicomGroup;
import elrono.util.StringUtil;
import elrono.util.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Study extends Record implements StudyChangeListener {
	
	/**
	 * Fields default to the empty string, so readAttributes leaves a field empty when its element
	 * is absent.
	 */
	private String studyDate = "";
	private String studyTime = "";
	private String studyDescription = "";
	private String studyInstanceUid = "";
	private String studyId = "";
	private String accessionNumber = "";
	private String referringPhysicianName = "";
	
	/**
	 * Holds upper-cased, trimmed, non-empty and distinct modality codes in insertion order; every
	 * access locks on this list.
	 */
	private final ArrayList modalities = new ArrayList();
	
	/**
	 * Both default to -1 until set, and copyFrom carries both over.
	 */
	private int studyNumber = -1;
	private int readLevel = -1;
	/**
	 * Used only as a tie-breaker in compareTo, and only when both studies have a non-empty
	 * reference date; copyFrom does not copy them.
	 */
	private String referenceDate = "";
	private String referenceTime = "";
	
	/**
	 * Each flag has a setter that fires its own listener event on change; writeXml writes all
	 * seven as true or false.
	 */
	private boolean statusRead = false;
	private boolean statusDictated = false;
	private boolean statusTranscribed = false;
	private boolean statusRepPresent = false;
	private boolean statusRepComplete = false;
	private boolean statusVerified = false;
	private boolean statusLockedForReading = false;
	private String operatorName = "";
	private String institutionName = "";
	/**
	 * A non-empty URL is the only case in which buildResultGroup returns a group; copyFrom leaves
	 * it untouched.
	 */
	private String studyUrl = "";
	
	/**
	 * Builds from an existing item; the type is set to STUDY once the Record constructor has run.
	 */
	public Study(DataSet pDataSet, ExportContext pContext, SequenceItem pAttributes) {
		super(pDataSet, pContext, pAttributes);
		setType("STUDY");		
	}
	
	/**
	 * Builds a study not backed by an item; description and UID are assigned directly, so
	 * construction raises no notification.
	 */
	public Study(String pDescription, String pUid, ExportContext pContext) {
		super("STUDY", "", "", "", pContext);
		studyDescription = pDescription;
		studyInstanceUid = pUid;
	}
		
	/**
	 * Copies through the setters, so each field that differs calls notifyChildRemoved and each
	 * differing status fires its listener event. Reference date and time and the study URL are not
	 * copied.
	 */
	public void copyFrom(Study pOther) {
		setStudyDate(pOther.studyDate);
		setStudyTime(pOther.studyTime);
		setStudyDescription(pOther.studyDescription);
		setStudyInstanceUid(pOther.studyInstanceUid);
		setStudyId(pOther.studyId);
		setAccessionNumber(pOther.accessionNumber);
		setReferringPhysicianName(pOther.referringPhysicianName);
		setStudyNumber(pOther.studyNumber);
		setReadLevel(pOther.readLevel);
		// Clearing first makes the result match pOther's list instead of a union with the current
		// one; addModalities then normalizes each entry again.
		clearModalities();
		addModalities(pOther.modalities);
		setStatuses(pOther.statusRead, pOther.statusDictated, pOther.statusTranscribed, pOther.statusRepPresent, pOther.statusRepComplete, pOther.statusVerified, pOther.statusLockedForReading);
		setOperatorName(pOther.operatorName);
		setInstitutionName(pOther.institutionName);		
	}
		
	/**
	 * Only elements present in attributes overwrite a field. The free-text fields get
	 * specificCharacterSet applied before their value is read, while date, time and UID are read
	 * as they are.
	 */
	@Override
	public void readAttributes() {
		DataElement de = null;
		
		de = attributes.getElement("0008,0020");
		if(de != null)
			studyDate = de.getValue(); 
		
		de = attributes.getElement("0008,0030");
		if(de != null)
			studyTime = de.getValue();
		
		de = attributes.getElement("0008,1030");
		if(de != null) {
			de.setCharacterSet(specificCharacterSet);
			studyDescription = de.getValue();
		}
		
		de = attributes.getElement("0020,000D");
		if(de != null)
			studyInstanceUid = de.getValue();
		
		de = attributes.getElement("0020,0010");
		if(de != null) {
			de.setCharacterSet(specificCharacterSet);
			studyId = de.getValue();
		}
		
		de = attributes.getElement("0008,0050");
		if(de != null) {
			de.setCharacterSet(specificCharacterSet);
			accessionNumber = de.getValue();
		}
		
		de = attributes.getElement("0008,0090");
		if(de != null) {
			de.setCharacterSet(specificCharacterSet);
			referringPhysicianName = de.getValue();
		}				
	}
	
	/**
	 * Replaces attributes with a new item holding the directory link elements (next-record offset,
	 * in-use flag, lower-level offset, record type), the character set and the study fields, then
	 * writes each child right after it. Returns the bytes written from pOffset on: with pOffset
	 * 100, an item length of 200 and two children of 50 and 80, the first child starts at 300,
	 * size ends at 430, and 330 is returned.
	 */
	@Override
	public long write(int pSyntax, long pOffset) {		
		long size = pOffset;
		
		attributes = new SequenceItem();
		attributes.setTransferSyntax(pSyntax);
		
		ULDataElement offsetElement = new ULDataElement();
		long[] longValues = new long[1];
		longValues[0] = offset;
		offsetElement.setTransferSyntax(pSyntax);
		offsetElement.setTag("0004,1400");
		offsetElement.setValues(longValues);		
		
		UnsignedShortElement inuseElement = new UnsignedShortElement();
		int[] intValues = new int[1];
		// In-use flag: 0xFFFF when inUse, otherwise 0x0000.
		if(inUse) 
			intValues[0] = 0xFFFF;
		else intValues[0] = 0x0000;
		inuseElement.setTag("0004,1410");
		inuseElement.setTransferSyntax(pSyntax);
		inuseElement.setValues(intValues);
		
		ULDataElement childOffsetElement = new ULDataElement();
		longValues = new long[1];
		longValues[0] = childOffset;
		childOffsetElement.setTag("0004,1420");
		childOffsetElement.setTransferSyntax(pSyntax);
		childOffsetElement.setValues(longValues);
		
		CodeStringElement typeElement = new CodeStringElement();
		typeElement.setTag("0004,1430");
		typeElement.setTransferSyntax(pSyntax);
		typeElement.setValue(type);
		
		attributes.addElement(offsetElement);
		attributes.addElement(inuseElement);
		attributes.addElement(childOffsetElement);
		attributes.addElement(typeElement);
		
		// Written from the inherited specificCharacterSet, which is also set on each text element
		// below.
		CodeStringElement specificCharacterSetElement = new CodeStringElement();
		specificCharacterSetElement.setTag("0008,0005");
		specificCharacterSetElement.setTransferSyntax(pSyntax);
		specificCharacterSetElement.setValue(specificCharacterSet);
		attributes.addElement(specificCharacterSetElement);
		
		DateFormatter dateElement = new DateFormatter();
		dateElement.setTag("0008,0020");
		dateElement.setTransferSyntax(pSyntax);
		dateElement.setValue(studyDate);
		
		TimeFormatter timeElement = new TimeFormatter();			
		timeElement.setTag("0008,0030");
		timeElement.setTransferSyntax(pSyntax);
		timeElement.setValue(studyTime);
		
		ShortStringElement accessionNumberElement = new ShortStringElement();			
		accessionNumberElement.setTag("0008,0050");
		accessionNumberElement.setTransferSyntax(pSyntax);
		accessionNumberElement.setCharacterSet(specificCharacterSet);
		accessionNumberElement.setText(accessionNumber);
		
		PersonNameElement referringPhysicianElement = new PersonNameElement();
		referringPhysicianElement.setTag("0008,0090");
		referringPhysicianElement.setTransferSyntax(pSyntax);
		referringPhysicianElement.setCharacterSet(specificCharacterSet);
		referringPhysicianElement.parseName(referringPhysicianName);
		
		LongStringElement descriptionElement = new LongStringElement();
		descriptionElement.setTag("0008,1030");
		descriptionElement.setTransferSyntax(pSyntax);
		descriptionElement.setCharacterSet(specificCharacterSet);
		descriptionElement.setValue(studyDescription);
		
		UidValue uidElement = new UidValue();
		uidElement.setTag("0020,000D");
		uidElement.setTransferSyntax(pSyntax);
		uidElement.isValid(studyInstanceUid);
		
		ShortStringElement studyIdElement = new ShortStringElement();
		studyIdElement.setTag("0020,0010");
		studyIdElement.setTransferSyntax(pSyntax);
		studyIdElement.setCharacterSet(specificCharacterSet);
		studyIdElement.setText(studyId);
		
		attributes.addElement(dateElement);
		attributes.addElement(timeElement);
		attributes.addElement(accessionNumberElement);
		attributes.addElement(referringPhysicianElement);
		attributes.addElement(descriptionElement);
		attributes.addElement(uidElement);
		attributes.addElement(studyIdElement);
		
		// Applied before getLength, so the measured size is that of the item as store left it.
		if(store != null)
			store.applyElement(attributes);
		
		size += attributes.getLength();
		
		// Children are laid out back to back after this item. The first child's start becomes
		// childOffset; each child but the last gets the position just past itself as its offset,
		// and the last gets 0.
		for(int i=0; i<children.size(); i++) {
			if(i == 0) {
				childOffset = size;
				// Updates longValues, the array last passed to childOffsetElement.setValues.
				longValues[0] = childOffset;
			}
			Record rec = (Record)children.elementAt(i);
			size += rec.write(pSyntax, size);
			if(i != children.size() - 1) 
				rec.setOffset(size);
			else rec.setOffset(0);
		}
	
		return size - pOffset;
	}

	public String getStudyDescription() {
		return studyDescription;
	}

	public String getStudyDate() {
		return studyDate;
	}

	public String getStudyTime() {
		return studyTime;
	}
		
	public String getReferenceDate() {
		return referenceDate;
	}
	
	public String getReferenceTime() {
		return referenceTime;
	}

	public String getStudyId() {
		return studyId;
	}
	
	public String getStudyInstanceUid() {
		return studyInstanceUid;
	}
	
	public String getAccessionNumber() {
		return accessionNumber;
	}
	
	public String getReferringPhysicianName() {
		return referringPhysicianName;
	}
	
	public int getReadLevel() {
		return readLevel;
	}
	
	/**
	 * Like the other string setters here, assigns and calls notifyChildRemoved(this) only when
	 * StringUtil.areEqual reports a difference, so setting an equal value again raises nothing.
	 */
	public void setStudyDate(String pDate) {
		if(!StringUtil.areEqual(studyDate, pDate)) {
			studyDate = pDate;
			notifyChildRemoved(this);
		}
	}
	
	public void setStudyTime(String pTime) {
		if(!StringUtil.areEqual(studyTime, pTime)) {
			studyTime = pTime;
			notifyChildRemoved(this);
		}
	}
		
	/**
	 * Unlike the study fields, reference date and time are stored with no change check or
	 * notification.
	 */
	public void setReferenceDate(String pDate) {
		referenceDate = pDate;
	}
	
	public void setReferenceTime(String pTime) {
		referenceTime = pTime;
	}
	
	public void setStudyDescription(String pDescription) {
		if(!StringUtil.areEqual(studyDescription, pDescription)) {
			studyDescription = pDescription;
			notifyChildRemoved(this);
		}
	}
	
	public void setStudyInstanceUid(String pUid) {
		if(!StringUtil.areEqual(studyInstanceUid, pUid)) {
			studyInstanceUid = pUid;
			notifyChildRemoved(this);
		}
	}
	
	public void setStudyId(String pId) {
		if(!StringUtil.areEqual(studyId, pId)) {
			studyId = pId;
			notifyChildRemoved(this);
		}
	}
	
	public void setAccessionNumber(String pNumber) {
		if(!StringUtil.areEqual(accessionNumber, pNumber)) {
			accessionNumber = pNumber;
			notifyChildRemoved(this);
		}
	}
	
	public void setReferringPhysicianName(String pName) {
		if(!StringUtil.areEqual(referringPhysicianName, pName)) {
			referringPhysicianName = pName;
			notifyChildRemoved(this);
		}
	}
	
	/**
	 * Plain assignments with no notification.
	 */
	public void setStudyNumber(int pNumber) {
		studyNumber = pNumber;
	}
	
	public void setReadLevel(int pLevel) {
		readLevel = pLevel;
	}
	
	/**
	 * A Series child adds its modality to this study's list before it is attached through
	 * Record.addChild; other records are attached unchanged.
	 */
	@Override
	public Record addChild(Record pRecord) {
		if(pRecord instanceof Series) {
			Series serie = (Series)pRecord;
			addModality(serie.getModality());
		}
		return super.addChild(pRecord);
	}
	
	/**
	 * The pattern matches one backslash, so "ct\MR" gives CT and MR, and blank pieces are dropped
	 * by addModality. The clear raises no notification, but each code added does. An empty string
	 * just empties the list, and a null argument throws NullPointerException.
	 */
	public void setModalities(String pModalities) {
		synchronized(modalities) {
			modalities.clear();
			String[] mods = pModalities.split("\\\\");
			for(int i=0; i<mods.length; i++)
				addModality(mods[i]);
		}
	}
	
	/**
	 * Upper-cases and trims each entry, skips empty and already present codes, and notifies once
	 * at the end if anything was added. For example, ["ct ", "CT", ""] adds only CT, with one
	 * notification. A non-String entry makes the cast throw ClassCastException.
	 */
	public void addModalities(ArrayList pModalities) {
		synchronized(modalities) {
			boolean added = false;
			for(int i=0; i<pModalities.size(); i++) {
				String mod = ((String)pModalities.get(i)).toUpperCase().trim();
				if(mod.length() > 0) {
					if(!modalities.contains(mod)) {
						modalities.add(mod);
						added = true;
					}
				}
			}
			if(added)
				notifyChildRemoved(this);
		}
	}
	
	/**
	 * Same normalization as addModalities, but it notifies for each code added. The lock is
	 * reentrant, so setModalities can call this while it already holds the list.
	 */
	public void addModality(String pModality) {
		synchronized(modalities) {
			String mod = pModality.toUpperCase().trim();
			if(mod.length() > 0) {
				if(!modalities.contains(mod)) {
					modalities.add(mod);
					notifyChildRemoved(this);
				}
			}
		}
	}
	
	/**
	 * Notifies only when something was actually removed.
	 */
	public void clearModalities() {
		synchronized(modalities) {
			if(!modalities.isEmpty()) {
				modalities.clear();
				notifyChildRemoved(this);
			}
		}
	}
	
	/**
	 * Sets the seven flags in this fixed order, and each one that changes fires its own event
	 * before the next is set.
	 */
	public void setStatuses(boolean pRead, boolean pDictated, boolean pTranscribed, boolean pRepPresent, boolean pRepComplete, boolean pVerified, boolean pLockedForReading) {
		setStatusRead(pRead);
		setStatusDictated(pDictated);
		setStatusTranscribed(pTranscribed);
		setStatusRepPresent(pRepPresent);
		setStatusRepComplete(pRepComplete);
		setStatusVerified(pVerified);
		setStatusLockedForReading(pLockedForReading);
	}
	
	/**
	 * The field is assigned before listeners run, so a listener calling getStatusRead sees the new
	 * value. An unchanged value fires nothing, which also stops two studies registered on each
	 * other from passing the event back and forth.
	 */
	public void setStatusRead(boolean pStatus) {
		if(statusRead != pStatus) {
			statusRead = pStatus;
			notifyChildRemoved(this);
			fireStatusRead(studyInstanceUid, statusRead);
		}
	}
	
	/**
	 * Same change-then-fire pattern as setStatusRead, for the dictated flag.
	 */
	public void setStatusDictated(boolean pStatus) {
		if(statusDictated != pStatus) {
			statusDictated = pStatus;
			notifyChildRemoved(this);
			fireStatusDictated(studyInstanceUid, statusDictated);
		}
	}
	
	public void setStatusTranscribed(boolean pStatus) {
		if(statusTranscribed != pStatus) {
			statusTranscribed = pStatus;
			notifyChildRemoved(this);
			fireStatusTranscribed(studyInstanceUid, statusTranscribed);
		}
	}
	
	public void setStatusRepPresent(boolean pStatus) {
		if(statusRepPresent != pStatus) {
			statusRepPresent = pStatus;
			notifyChildRemoved(this);
			fireStatusRepPresent(studyInstanceUid, statusRepPresent);
		}
	}
	
	public void setStatusRepComplete(boolean pStatus) {
		if(statusRepComplete != pStatus) {
			statusRepComplete = pStatus;
			notifyChildRemoved(this);
			fireStatusRepComplete(studyInstanceUid, statusRepComplete);
		}
	}
	
	public void setStatusVerified(boolean pStatus) {
		if(statusVerified != pStatus) {
			statusVerified = pStatus;
			notifyChildRemoved(this);
			fireStatusVerified(studyInstanceUid, statusVerified);
		}
	}
	
	/**
	 * Same pattern again, for the locked-for-reading flag.
	 */
	public void setStatusLockedForReading(boolean pStatus) {
		if(statusLockedForReading != pStatus) {
			statusLockedForReading = pStatus;
			notifyChildRemoved(this);
			fireStatusLockedForReading(studyInstanceUid, statusLockedForReading);
		}
	}
	
	/**
	 * Change-checked like the study fields, though neither readAttributes, write nor writeXml
	 * touches institution or operator name.
	 */
	public void setInstitutionName(String pName) {
		if(!StringUtil.areEqual(institutionName, pName)) {
			institutionName = pName;
			notifyChildRemoved(this);
		}
	}
	
	public void setOperatorName(String pName) {
		if(!StringUtil.areEqual(operatorName, pName)) {
			operatorName = pName;
			notifyChildRemoved(this);
		}
	}
	
	/**
	 * No change check or notification; the URL matters only to buildResultGroup and writeXml.
	 */
	public void setStudyUrl(String pUrl) {
		studyUrl = pUrl;
	}
	
	/**
	 * Matches exactly against stored codes, which are upper case, so "ct" is not found even when
	 * CT is present.
	 */
	public boolean containsModality(String pModality) {
		boolean contains = false;
		synchronized(modalities) {
			contains = modalities.contains(pModality);
		}
		return contains;
	}
	
	/**
	 * Joins the codes with ", " in insertion order, for example CT, MR, and returns an empty
	 * string when there are none.
	 */
	public String getModalitiesText() {
		String retour = "";
		synchronized(modalities) {
			for(int i=0; i<modalities.size(); i++) {
				if(i > 0)
					retour += ", ";
				retour += (String)modalities.get(i);
			}
		}
		return retour;
	}	
	
	public boolean getStatusRead() {
		return statusRead;
	}
	
	public boolean getStatusDictated() {
		return statusDictated;
	}
	
	public boolean getStatusTranscribed() {
		return statusTranscribed;
	}
	
	public boolean getStatusRepPresent() {
		return statusRepPresent;
	}
	
	public boolean getStatusRepComplete() {
		return statusRepComplete;
	}
	
	public boolean getStatusVerified() {
		return statusVerified;
	}
	
	public boolean getStatusLockedForReading() {
		return statusLockedForReading;
	}	
	
	
	public String getOperatorName() {
		return operatorName;
	}
	
	public String getInstitutionName() {
		return institutionName;
	}
	
	/**
	 * Each child from getChildren(true, null) is cast to Series, so any other child type throws
	 * ClassCastException. Each series' list is numbered by assignOrder before it is merged: with i
	 * = 2, ordering mode 0 passes (1002, 11002, 10000) and any other mode passes (1002, 21001, 1).
	 */
	@Override
	public DataSetList toDataSet() {
		DataSetList top = new DataSetList();
		Vector revised = getChildren(true, null);
		for(int i=0; i<revised.size(); i++) {
			Series serie = (Series)revised.elementAt(i);
			DataSetList df = serie.toDataSet();
			if(AppSettings.getInstance().getOrderingMode() == 0)
				df.assignOrder(1000 + (i * 1), 1000 + (i * 1) + 10000, 10000);
			else df.assignOrder(1000 + (i * 1), 1000 + (i * 10000) + 1, 1);
			top.addAllFrom(df);
		}				
		return top;
	}
	
	/**
	 * Scans the series in child order and their children in order, and returns the data set of the
	 * first record whose SOP class DataSet.isImageStorageSop accepts. Returns null when no series
	 * holds one; null lists and null records are skipped.
	 */
	public DataSetList findDataSet() {
		Vector revised = getChildren(true, null);
		for(int i=0; revised != null && i<revised.size(); i++) {
			Vector images = ((Series)revised.elementAt(i)).getChildren(true, null);
			for(int j=0; images != null && j<images.size(); j++) {
				Record img = (Record)images.elementAt(j);
				if(img != null && DataSet.isImageStorageSop(img.getSopClassUid()))
					return img.toDataSet();
			}
		}		
		return null;
	}	

	/**
	 * Returns null unless studyUrl is set. Otherwise it returns a group named by toString() that
	 * maps the URL to the SOP instance UIDs of every child of every SERIES child, series by
	 * series.
	 */
	public DicomGroup buildResultGroup() {
		if(studyUrl.length() > 0) {
			DicomGroup results = new DicomGroup(toString());
			Vector imagesUids = new Vector();
			Vector revised = getChildrenByType("SERIES", true, null);
			for(int i=0; i<revised.size(); i++) {
				Vector images = ((Series)revised.elementAt(i)).getChildren(true, null);
				for(int j=0; j<images.size(); j++)
					imagesUids.addElement(((Record)images.elementAt(j)).getSopInstanceUid());
			}
			results.addEntries(studyUrl, imagesUids);
			return results;
		}
		return null;				
	}	
	
	
	/**
	 * Also serves as the group name in buildResultGroup.
	 */
	@Override
	public String toString() {
		return "Study: \"" + studyDescription + "\" [Date: " + DateFormatter.format(studyDate) + "]";
	}
	
	/**
	 * When pDisplayPatientName is true, the parent must be a non-null PatientNode, or the cast or
	 * the call throws; the formatted patient name and a dash then come before the description.
	 */
	public String getLabel(boolean pDisplayPatientName) {
		String tabText = "";
		if(pDisplayPatientName) {
			PatientNode pn = (PatientNode)getParent();
			tabText += PersonNameElement.formatName(pn.getPatientName()) + " - ";
		}
		tabText += studyDescription + " [" + DateFormatter.format(studyDate) + "]";
		return tabText;
	}
	
	/**
	 * A non-Study always compares as -1 and an equal study as 0. Otherwise the formatted date-time
	 * strings are compared with the sign flipped, so the greater string sorts first. A tie falls
	 * to the reference date-time, flipped the same way, but only when both studies have a
	 * non-empty reference date. Any remaining tie is settled by ascending study UID.
	 */
	@Override
	public int compareTo(Object pOther) {
		if(!(pOther instanceof Study)) {
			return -1;			
		} else {
			if(this.equals(pOther)) {
				return 0;
			} else {
				
				int comparison = 0;
				Study otherStudy = (Study)pOther;
				String dateTime = DateFormatter.format(studyDate) + "-" + TimeFormatter.format(studyTime);
				String otherDateTime = DateFormatter.format(otherStudy.getStudyDate()) + "-" + TimeFormatter.format(otherStudy.getStudyTime());
				comparison = -(dateTime.compareTo(otherDateTime));
				// All four reference strings are null-checked, but only the two dates are tested
				// for emptiness, so an empty reference time is still formatted.
				if(comparison == 0 && ((getReferenceDate() != null) && (getReferenceTime() != null) && (otherStudy.getReferenceDate() != null) && (otherStudy.getReferenceTime() != null) && (!getReferenceDate().isEmpty()) && (!otherStudy.getReferenceDate().isEmpty())))
				{
					dateTime = DateFormatter.format(getReferenceDate()) + "-" + TimeFormatter.format(getReferenceTime());
					otherDateTime = DateFormatter.format(otherStudy.getReferenceDate()) + "-" + TimeFormatter.format(otherStudy.getReferenceTime());
					comparison = -(dateTime.compareTo(otherDateTime));	
				}
				
				if(comparison == 0)
					comparison = studyInstanceUid.compareTo(otherStudy.getStudyInstanceUid());
				return comparison;
			}
		}
	}
	
	/**
	 * Two studies whose parents are both set and differ are never equal; if either parent is
	 * missing, the UID alone decides. Parents are cast to PatientNode, so a parent of any other
	 * type throws ClassCastException.
	 */
	@Override
	public boolean equals(Object pOther) {
		if(pOther instanceof Study) {
			Study otherStudy = (Study)pOther;
			PatientNode pn = (PatientNode)getParent();
			PatientNode otherPn = (PatientNode)otherStudy.getParent();
			if(pn != null && otherPn != null && !pn.equals(otherPn))
				return false;
			return studyInstanceUid.equals(otherStudy.studyInstanceUid);
		} else {
			return false;
		}
	}
	
	/**
	 * Uses only the UID, which agrees with equals because equal studies always share a UID;
	 * changing the UID through setStudyInstanceUid changes the hash code.
	 */
	@Override
	public int hashCode() {
		return studyInstanceUid.hashCode();
	}	
	
	/**
	 * Patient elements are added only when there is a parent. Modalities are written as the
	 * comma-separated getModalitiesText and each flag as true or false text.
	 */
	@Override
	public void writeXml(Document pDocument, Element pParent) {
		PatientNode pn = (PatientNode)getParent();
		if(pn != null) {
			XmlUtil.addElement(pDocument, pParent, "PatientID", pn.getPatientId());
			XmlUtil.addElement(pDocument, pParent, "IssuerOfPatientID", pn.getIssuerId());
			XmlUtil.addElement(pDocument, pParent, "PatientName", "" + pn.getPatientName());
			XmlUtil.addElement(pDocument, pParent, "PatientBirthdate", pn.getBirthDate());
			XmlUtil.addElement(pDocument, pParent, "PatientSex", pn.getPatientSex());
			XmlUtil.addElement(pDocument, pParent, "PatientURL", pn.getExportKey());
		}
		XmlUtil.addElement(pDocument, pParent, "StudyInstanceUID", studyInstanceUid);
		XmlUtil.addElement(pDocument, pParent, "StudyDescription", studyDescription);
		XmlUtil.addElement(pDocument, pParent, "AccessionNumber", accessionNumber);
		XmlUtil.addElement(pDocument, pParent, "RefPhysName", referringPhysicianName);
		XmlUtil.addElement(pDocument, pParent, "StudyDate", studyDate);
		XmlUtil.addElement(pDocument, pParent, "StudyTime", studyTime);
		XmlUtil.addElement(pDocument, pParent, "ModsInStudy", getModalitiesText());
		XmlUtil.addElement(pDocument, pParent, "StudyID", studyId);
		XmlUtil.addElement(pDocument, pParent, "StudyURL", studyUrl);
		XmlUtil.addElement(pDocument, pParent, "StudyStatusRead", "" + statusRead);
		XmlUtil.addElement(pDocument, pParent, "StudyStatusDictated", "" + statusDictated);
		XmlUtil.addElement(pDocument, pParent, "StudyStatusTranscribed", "" + statusTranscribed);
		XmlUtil.addElement(pDocument, pParent, "StudyStatusRepPresent", "" + statusRepPresent);
		XmlUtil.addElement(pDocument, pParent, "StudyStatusRepComplete", "" + statusRepComplete);
		XmlUtil.addElement(pDocument, pParent, "StudyStatusVerified", "" + statusVerified);
		XmlUtil.addElement(pDocument, pParent, "StudyStatusLockedForReading", "" + statusLockedForReading);
	}
	
	
	// Listeners are held weakly; collected ones are dropped while notifying.
	protected final ArrayList listeners3 = new ArrayList();
	
	/**
	 * There is no duplicate check, so a listener added twice is called twice per event. Only a
	 * WeakReference is held, so the caller must keep its own reference for the listener to stay
	 * registered.
	 */
	public void addListener(StudyChangeListener pListener) {
		synchronized(listeners3) {
			listeners3.add(new WeakReference(pListener));
		}
	}
	
	/**
	 * Walks the list by index and holds the lock only while fetching one entry, then calls the
	 * listener outside it, so a listener can add listeners or fire events without blocking on
	 * listeners3. A cleared reference is removed at the current index without advancing i.
	 * Listeners added during the walk are reached too.
	 */
	public void fireStatusRead(String pStudyUid, boolean pStatus) {
		int i=0;
		boolean loop = true;
		while(loop) {
			StudyChangeListener listener = null;
			synchronized(listeners3) {
				if(i < listeners3.size()) {
					listener = (StudyChangeListener)((WeakReference)listeners3.get(i)).get();
					if(listener != null)
						i++;
					else listeners3.remove(i);
				} else {
					loop = false;
				}
			}
			if(listener != null)
				listener.onStatusReadChanged(pStudyUid, pStatus);
		}
	}
	
	/**
	 * Same locking and cleanup walk as fireStatusRead, for the dictated event.
	 */
	public void fireStatusDictated(String pStudyUid, boolean pStatus) {
		int i=0;
		boolean loop = true;
		while(loop) {
			StudyChangeListener listener = null;
			synchronized(listeners3) {
				if(i < listeners3.size()) {
					listener = (StudyChangeListener)((WeakReference)listeners3.get(i)).get();
					if(listener != null)
						i++;
					else listeners3.remove(i);
				} else {
					loop = false;
				}
			}
			if(listener != null)
				listener.onStatusDictatedChanged(pStudyUid, pStatus);
		}
	}
	
	/**
	 * Same walk, for the transcribed event.
	 */
	public void fireStatusTranscribed(String pStudyUid, boolean pStatus) {
		int i=0;
		boolean loop = true;
		while(loop) {
			StudyChangeListener listener = null;
			synchronized(listeners3) {
				if(i < listeners3.size()) {
					listener = (StudyChangeListener)((WeakReference)listeners3.get(i)).get();
					if(listener != null)
						i++;
					else listeners3.remove(i);
				} else {
					loop = false;
				}
			}
			if(listener != null)
				listener.onStatusTranscribedChanged(pStudyUid, pStatus);
		}		
	}
	
	/**
	 * Same walk, for the report-present event.
	 */
	public void fireStatusRepPresent(String pStudyUid, boolean pStatus) {
		int i=0;
		boolean loop = true;
		while(loop) {
			StudyChangeListener listener = null;
			synchronized(listeners3) {
				if(i < listeners3.size()) {
					listener = (StudyChangeListener)((WeakReference)listeners3.get(i)).get();
					if(listener != null)
						i++;
					else listeners3.remove(i);
				} else {
					loop = false;
				}
			}
			if(listener != null)
				listener.onStatusRepPresentChanged(pStudyUid, pStatus);
		}		
	}
	
	/**
	 * Same walk, for the report-complete event.
	 */
	public void fireStatusRepComplete(String pStudyUid, boolean pStatus) {
		int i=0;
		boolean loop = true;
		while(loop) {
			StudyChangeListener listener = null;
			synchronized(listeners3) {
				if(i < listeners3.size()) {
					listener = (StudyChangeListener)((WeakReference)listeners3.get(i)).get();
					if(listener != null)
						i++;
					else listeners3.remove(i);
				} else {
					loop = false;
				}
			}
			if(listener != null)
				listener.onStatusRepCompleteChanged(pStudyUid, pStatus);
		}		
	}
	
	/**
	 * Same walk, for the verified event.
	 */
	public void fireStatusVerified(String pStudyUid, boolean pStatus) {
		int i=0;
		boolean loop = true;
		while(loop) {
			StudyChangeListener listener = null;
			synchronized(listeners3) {
				if(i < listeners3.size()) {
					listener = (StudyChangeListener)((WeakReference)listeners3.get(i)).get();
					if(listener != null)
						i++;
					else listeners3.remove(i);
				} else {
					loop = false;
				}
			}
			if(listener != null)
				listener.onStatusVerifiedChanged(pStudyUid, pStatus);
		}		
	}
	
	/**
	 * Same walk, for the locked-for-reading event.
	 */
	public void fireStatusLockedForReading(String pStudyUid, boolean pStatus) {
		int i=0;
		boolean loop = true;
		while(loop) {
			StudyChangeListener listener = null;
			synchronized(listeners3) {
				if(i < listeners3.size()) {
					listener = (StudyChangeListener)((WeakReference)listeners3.get(i)).get();
					if(listener != null)
						i++;
					else listeners3.remove(i);
				} else {
					loop = false;
				}
			}
			if(listener != null)
				listener.onStatusLockedForReadingChanged(pStudyUid, pStatus);
		}		
	}
	
	
	/**
	 * Reacts only to events for this study's UID, through the change-checked setter, so it passes
	 * the event on to its own listeners only when its flag really changes.
	 */
	@Override
	public void onStatusReadChanged(String pStudyUid, boolean pStatus) {
		if(StringUtil.areEqual(studyInstanceUid, pStudyUid))
			setStatusRead(pStatus);
	}

	/**
	 * Same UID filter as onStatusReadChanged, for the dictated flag.
	 */
	@Override
	public void onStatusDictatedChanged(String pStudyUid, boolean pStatus) {
		if(StringUtil.areEqual(studyInstanceUid, pStudyUid))
			setStatusDictated(pStatus);
	}
	
	@Override
	public void onStatusTranscribedChanged(String pStudyUid, boolean pStatus) {
		if(StringUtil.areEqual(studyInstanceUid, pStudyUid))
			setStatusTranscribed(pStatus);
	}
	
	@Override
	public void onStatusRepPresentChanged(String pStudyUid, boolean pStatus) {
		if(StringUtil.areEqual(studyInstanceUid, pStudyUid))
			setStatusRepPresent(pStatus);
	}
	
	@Override
	public void onStatusRepCompleteChanged(String pStudyUid, boolean pStatus) {
		if(StringUtil.areEqual(studyInstanceUid, pStudyUid))
			setStatusRepComplete(pStatus);
	}
	
	@Override
	public void onStatusVerifiedChanged(String pStudyUid, boolean pStatus) {
		if(StringUtil.areEqual(studyInstanceUid, pStudyUid))
			setStatusVerified(pStatus);
	}
	
	/**
	 * Same UID filter, for the locked-for-reading flag.
	 */
	@Override
	public void onStatusLockedForReadingChanged(String pStudyUid, boolean pStatus) {
		if(StringUtil.areEqual(studyInstanceUid, pStudyUid))
			setStatusLockedForReading(pStatus);
	}

}
