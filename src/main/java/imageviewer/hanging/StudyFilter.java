/*
 * Holds the criteria of a named patient and study search filter, decides whether patient, study
 * and series nodes pass it, and saves and loads it as XML elements. Each setter stores a value
 * only when it differs from the current one, raises a per-field change flag and clears the empty
 * flag when the new value is non-empty. fireChanges then folds those flags into patient, study and
 * modality groups, notifies the weakly held FilterListener2 listeners and clears the flags.
 * matchesPatient and matchesStudy call each other, and the result argument picks the direction so
 * the recursion ends after one level. readXml resets the filter, applies each stored value through
 * the setters and fires once at the end.
 */
package imageviewer.hanging;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

import elrono.dicom.DateFormatter;
import elrono.dicom2.PatientNode;
import elrono.dicom2.Series;
import elrono.dicom2.Study;
import elrono.util.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StudyFilter {
    /**
     * Name under which the filter is saved; reset leaves it and defaultFilter untouched.
     */
    private String filterName  = "";
    private boolean defaultFilter = false;
    /**
     * True until a setter stores a non-empty or non-null value; only reset sets it back, so
     * clearing fields one by one leaves it false. While it is true, all three match methods accept
     * every node without reading it.
     */
    private boolean empty = true;
    
    private String patientName  = "";
    private int patientNameMatch = 1;    //0=starts_with  1=contains  2=exact
    private boolean patientNameChanged  = false;
    
    private String patientId  = "";
    private int patientIdMatch = 1;     //0=starts_with  1=contains  2=exact
    private boolean patientIdChanged  = false;
    
    /**
     * Inclusive lower bound on the patient birthdate; null means no bound. birthdateTo is the
     * inclusive upper bound.
     */
    private Date birthdateFrom = null;
    private boolean birthdateFromChanged = false;
    private Date birthdateTo = null;
    private boolean birthdateToChanged = false;
    
    private String issuerOfPatientId  = "";
    private int issuerOfPatientIdMatch = 1;    //0=starts_with  1=contains  2=exact
    private boolean issuerChanged  = false;
    
    /**
     * One or more study instance UIDs separated by backslashes, each compared with the study UID
     * ignoring case.
     */
    private String studyInstUids  = "";
    private boolean       studyUidsChanged  = false;
    
    private String studyDescr  = "";
    private int    studyDescrMatch = 1;     //0=starts_with  1=contains  2=exact
    private boolean       studyDescrChanged  = false;
    
    private String accNum  = "";
    private int    accNumMatch = 1;     //0=starts_with  1=contains  2=exact
    private boolean       accNumChanged  = false;
    
    private String refPhysName  = "";
    private int    refPhysNameMatch = 1; //0=starts_with  1=contains  2=exact
    private boolean refPhysNameChanged  = false;
    
    /**
     * Date range preset: 0 today, 1 last 7 days, 2 last 30 days, 3 any date, 4 a custom range
     * whose dates are kept in the XML.
     */
    private int  studyDatePreset = 3;   
    private Date studyDateFrom  = null;
    private boolean studyDateFromChanged  = false;
    private Date studyDateTo  = null;
    private boolean studyDateToChanged  = false;
    
    /**
     * Passed to containsModality for a study and compared for exact equality, ignoring case, for a
     * series.
     */
    private String modality  = "";
    private boolean     modalityChanged  = false;
    
    /**
     * Calling and called AE titles are stored, saved and reset, but they take no part in the match
     * methods or in the event sent by fireChanges.
     */
    private String callingAe  = "";
    private boolean     callingAeChanged  = false;
    private String calledAe  = "";
    private boolean     calledAeChanged  = false;
    
    /**
     * Tri-state applied by matchesStudy; the value 2 lets studies pass whether their flag is true
     * or false.
     */
    private int statusRead        = 2;        //0 = no    1 = yes   2 = n.a.
    private int statusDictated    = 2;
    private int statusTranscribed = 2;
    private int statusRepPresent  = 2;
    private int statusRepComplete = 2;
    private int statusVerified    = 2;
    private boolean statusChanged   = false;
    
    /**
     * Result-copy and refresh settings are only stored and saved here; reset does not clear them
     * and they raise no change flag.
     */
    private boolean autoCopyResultsToWl = false;
    private boolean autoCopyNewResultsOnly = false;
    private long    refreshResultsEverySecs = 0;
    
    private boolean changed = false;
    
    /**
     * Holds WeakReference wrappers, so a listener that nothing else references can be collected
     * and is pruned on the next walk of the list; every access synchronizes on the list itself.
     */
    protected final ArrayList listeners = new ArrayList();

    /**
     * Registering the same listener twice adds two entries, so it is then notified twice per
     * event.
     */
    public void addListener(FilterListener2 l) {
        synchronized (listeners) {
            listeners.add(new WeakReference(l));
        }
    }

    /**
     * Walks the list under the lock one index at a time, dropping expired references without
     * advancing t, and stops after removing the first entry that equals l.
     */
    public void removeListener(FilterListener2 l) {
        boolean stop = false;
        int t = 0;
        FilterListener2 lst = null;
        while (!stop) {
            synchronized (listeners) {
                if ( t < listeners.size() ) {
                    lst = ( (FilterListener2) ( (WeakReference) listeners.get(t)).get());
                    if (lst != null) {
                        if (lst.equals(l)) {
                            listeners.remove(t);
                            stop = true;
                        }
                        t++;
                    } else {
                        listeners.remove(t);
                    }
                } else {
                    stop = true;
                }
            }
        }
    }

    /**
     * Takes each live listener under the lock but calls it after the lock is released, so listener
     * code never runs while the list is held. t only advances past live entries, because removing
     * an expired one shifts the next entry into slot t. The last flag reaches the listener as its
     * modalityChanged argument.
     */
    public void notifyListeners(StudyFilter tblFilt,boolean patientInfoMod,boolean studyInfoMod,boolean statusInfoMod) {
        boolean stop = false;
        FilterListener2 lst = null;
        int t = 0;
        while (!stop) {
            lst = null;
            synchronized (listeners) {
                if ( t < listeners.size() ) {
                    lst = ( (FilterListener2) ( (WeakReference) listeners.get(t)).
                           get());
                    if (lst != null) {
                        t++;
                    } else {
                        //The WeakReference has expired, remove it:
                        listeners.remove(t);
                    }
                } else {
                    stop = true;
                }
            }
            if (lst != null) {
                lst.filterChanged(tblFilt,patientInfoMod,studyInfoMod,statusInfoMod);
            }
        }
    }
    
    
    public String getFilterName() {
        return filterName;
    }
    
    public boolean isDefaultFilter() {
        return defaultFilter;
    }
    
    public boolean isEmpty() {
        return empty;
    }
    
    public String getPatientName() {
        return patientName;
    }
    
    public int getPatientNameMatch() {
        return patientNameMatch;
    }
    
    public String getPatientId() {
        return patientId;
    }
    
    public int getPatientIdMatch() {
        return patientIdMatch;
    }
    
    public String getIssuerOfPatientId() {
        return issuerOfPatientId;
    }
    
    public int getIssuerOfPatientIdMatch() {
        return issuerOfPatientIdMatch;
    }
    
    public Date getBirthdateFrom() {
        return birthdateFrom;
    }
    
    public Date getBirthdateTo() {
        return birthdateTo;
    }
    
    public String getStudyInstUids() {
        return studyInstUids;
    }
    
    public String getStudyDescr() {
        return studyDescr;
    }
    
    public int getStudyDescrMatch() {
        return studyDescrMatch;
    }
    
    public String getAccNum() {
        return accNum;
    }
    
    public int getAccNumMatch() {
        return accNumMatch;
    }
    
    public String getRefPhysName()  {
        return refPhysName;
    }
    
    public int    getRefPhysNameMatch() {
        return refPhysNameMatch;
    }
    
    public int  getStudyDatePreset() {
        return studyDatePreset;
    }
    
    public Date getStudyDateFrom()  {
        return studyDateFrom;
    }
    
    public Date getStudyDateTo()  {
        return studyDateTo;
    }
    
    public String getModality() {
        return modality;
    }
    
    public String getCallingAe() {
        return callingAe;
    }
    
    public String getCalledAe() {
        return calledAe;
    }
    
    public int getStatusRead() {
        return statusRead;
    }
    
    public int getStatusDictated() {
        return statusDictated;
    }
    
    public int getStatusTranscribed() {
        return statusTranscribed;
    }
    
    public int getStatusRepPresent() {
        return statusRepPresent;
    }
    
    public int getStatusRepComplete() {
        return statusRepComplete;
    }
    
    public int getStatusVerified() {
        return statusVerified;
    }
    
    public boolean isAutoCopyResultsToWl() {
        return autoCopyResultsToWl;
    }
    
    public boolean isAutoCopyNewResultsOnly() {
        return autoCopyNewResultsOnly;
    }
    
    public long getRefreshResultsEverySecs() {
        return refreshResultsEverySecs;
    }
    
    
    /**
     * Returns every criterion to its default through the setters, so each field whose value
     * actually changes raises its flag and a later fireChanges reports it.
     */
    public void reset() {
        setPatientName("",1);
        setPatientId("",1);
        setBirthdateFrom(null);
        setBirthdateTo(null);
        setStudyDescr("",1);
        setAccNum("",1);
        setRefPhysName("",1);
        setStudyInstUids("");
        // The issuer has no setter, so it is compared and flagged here directly.
        if (issuerOfPatientId.length() > 0 || issuerOfPatientIdMatch != 1) {
            this.issuerOfPatientId = "";
            this.issuerOfPatientIdMatch = 1;
            issuerChanged = true;
        }
        setModality("");
        setStudyDatePreset(3); //3 = any date
        // Needed when the preset is already 3: setStudyDatePreset then skips applyDatePreset, and
        // dates left from a custom range would otherwise remain.
        setStudyDateFrom(null);
        setStudyDateTo(null);
        setStatusFilters(2, 2, 2, 2, 2, 2); //2 = n.a.
        setCallingAe("");
        setCalledAe("");
        // Set last because the setters above can only clear it.
        empty = true;
    }
    
    /**
     * Clears every per-field flag, but neither the values nor the empty flag.
     */
    public void clearChangeFlags() {
        patientNameChanged  = false;
        patientIdChanged    = false;
        issuerChanged       = false;
        birthdateFromChanged = false;
        birthdateToChanged   = false;
        studyUidsChanged    = false;
        studyDescrChanged   = false;
        accNumChanged       = false;
        refPhysNameChanged = false;
        studyDateFromChanged = false;
        studyDateToChanged   = false;
        modalityChanged = false;
        statusChanged   = false;
        callingAeChanged = false;
        calledAeChanged  = false;
    }
    
    public void setFilterName(String name) {
        this.filterName = name;
    }
    
    public void setDefaultFilter(boolean flag) {
        this.defaultFilter = flag;
    }
    
    public void clearChanges() {
        clearChangeFlags();
    }
    
    /**
     * Folds the flags into three groups: patient (name, ID, issuer, both birthdates), study (UIDs,
     * description, accession, physician, both study dates, status) and modality. Listeners are
     * called only if at least one group changed, and the flags are cleared either way, so a second
     * call without new setter calls sends nothing.
     */
    public void fireChanges() {
        boolean patientInfoChanged  = patientNameChanged || patientIdChanged || 
                                      issuerChanged || birthdateFromChanged ||
                                      birthdateToChanged;    
        boolean studyInfoChanged    = studyUidsChanged || studyDescrChanged ||
                                      accNumChanged || refPhysNameChanged ||
                                      studyDateFromChanged || studyDateToChanged ||
                                      statusChanged;    
        boolean modalityChangedTmp  = modalityChanged;
        if (patientInfoChanged || studyInfoChanged || modalityChangedTmp) {
            notifyListeners(this,patientInfoChanged,studyInfoChanged,modalityChangedTmp);
        }
        clearChangeFlags();
    }
    
    /**
     * Compares both text and match mode, so switching only the mode from 1 to 0 still flags a
     * change. Example: setPatientName("", 1) on a fresh filter does nothing, while
     * setPatientName("SMI", 0) stores the value, flags it and clears empty.
     */
    public void setPatientName(String value,int matchType) {
        if(!patientName.equals(value) || patientNameMatch != matchType) {
            this.patientName = value;
            this.patientNameMatch = matchType;
            patientNameChanged  = true;
            if (patientName.length() > 0) {
                empty = false;
            }
        }
    }
    
    public void setPatientId(String value,int matchType) {
        if(!patientId.equals(value) || patientIdMatch != matchType) {
            this.patientId = value;
            this.patientIdMatch = matchType;
            patientIdChanged  = true;
            if (patientId.length() > 0) {
                empty = false;
            }
        }
    }
    
    
    /**
     * Treats null as a value: a change is recorded when exactly one of old and new is null, or
     * when both are set but unequal. Null to null and equal dates do nothing.
     */
    public void setBirthdateFrom(Date date) {
        if (((birthdateFrom != null) && !birthdateFrom.equals(date)) || 
             ((date != null) && !date.equals(birthdateFrom))) {
            this.birthdateFrom = date;
            birthdateFromChanged  = true;
            if (birthdateFrom != null) {
                empty = false;
            }
        }
    }
    
    
    public void setBirthdateTo(Date date) {
        if (((birthdateTo != null) && !birthdateTo.equals(date)) || 
             ((date != null) && !date.equals(birthdateTo))) {
            this.birthdateTo = date;
            birthdateToChanged  = true;
            if (birthdateTo != null) {
                empty = false;
            }
        }
    }
    
    /**
     * Stored as the raw backslash-separated text; matchesStudy splits it at each comparison.
     */
    public void setStudyInstUids(String value) {
        if(!studyInstUids.equals(value)) {
            this.studyInstUids = value;
            studyUidsChanged  = true;
            if (studyInstUids.length() > 0) {
                empty = false;
            }
        }
    }
    
    public void setStudyDescr(String value,int matchType) {
        if(!studyDescr.equals(value) || studyDescrMatch != matchType) {
            this.studyDescr = value;
            this.studyDescrMatch = matchType;
            studyDescrChanged  = true;
            if (studyDescr.length() > 0) {
                empty = false;
            }
        }
    }
    
    
    public void setAccNum(String value,int matchType) {
        if(!accNum.equals(value) || accNumMatch != matchType) {
            this.accNum = value;
            this.accNumMatch = matchType;
            accNumChanged  = true;
            if (accNum.length() > 0) {
                empty = false;
            }
        }
    }
    
    public void setRefPhysName(String value,int matchType) {
        if(!refPhysName.equals(value) || refPhysNameMatch != matchType) {
            this.refPhysName = value;
            this.refPhysNameMatch = matchType;
            refPhysNameChanged  = true;
            if (refPhysName.length() > 0) {
                empty = false;
            }
        }
    }
    
    /**
     * Stored as given; the match methods trim and upper-case it at comparison time.
     */
    public void setModality(String value) {
        if(!modality.equals(value)) {
            this.modality = value;
            modalityChanged = true;
            if (modality.length() > 0) {
                empty = false;
            }
        }
    }
    
    public void setCallingAe(String value) {
        if(!callingAe.equals(value)) {
            this.callingAe = value;
            callingAeChanged = true;
            if (callingAe.length() > 0) {
                empty = false;
            }
        }
    }
    
    
    public void setCalledAe(String value) {
        if(!calledAe.equals(value)) {
            this.calledAe = value;
            calledAeChanged = true;
            if (calledAe.length() > 0) {
                empty = false;
            }
        }
    }
    
    
    /**
     * Only a different preset triggers applyDatePreset, so choosing the same preset again later
     * does not move the range forward; call applyDatePreset directly for that. Switching to 4
     * leaves the current dates as they are.
     */
    public void setStudyDatePreset(int flag) {
        if (flag != studyDatePreset) {
            this.studyDatePreset = flag;
            applyDatePreset();
        }
    }
    
    /**
     * Turns the preset into concrete dates through the date setters, so they raise change flags.
     * Preset 0 spans local midnight to now; presets 1 and 2 go back 7 or 30 calendar days from now
     * and keep the current time of day; 3 clears both bounds; any other value changes nothing.
     */
    public void applyDatePreset() {
        if (studyDatePreset == 0) { //today
            Date now = new Date();
            // Example: applied at 14:30, the range runs from today 00:00:00.000 to today 14:30.
            GregorianCalendar gcStart = (GregorianCalendar) GregorianCalendar.getInstance();
            gcStart.setTime(now);
            gcStart.set(Calendar.HOUR_OF_DAY,0);
            gcStart.set(Calendar.MINUTE,0);
            gcStart.set(Calendar.SECOND,0);
            gcStart.set(Calendar.MILLISECOND,0);
            setStudyDateFrom(gcStart.getTime());
            setStudyDateTo(now);
        } else if (studyDatePreset == 1) {  //last 7 days
            GregorianCalendar gcEnd = (GregorianCalendar) GregorianCalendar.getInstance();
            // Cloned so that start and end derive from the same instant. Because the time of day
            // is kept, a study dated exactly seven days back, parsed to midnight, lies before the
            // start and fails the from check.
            GregorianCalendar gcStart   = (GregorianCalendar) gcEnd.clone();
            gcStart.add(Calendar.DATE,-7);
            Date start = gcStart.getTime();
            Date end = gcEnd.getTime();
            setStudyDateFrom(start);
            setStudyDateTo(end);
        } else if (studyDatePreset == 2) {  //last 30 days
            GregorianCalendar gcEnd = (GregorianCalendar) GregorianCalendar.getInstance();
            GregorianCalendar gcStart   = (GregorianCalendar) gcEnd.clone();
            gcStart.add(Calendar.DATE,-30);
            Date start = gcStart.getTime();
            Date end = gcEnd.getTime();
            setStudyDateFrom(start);
            setStudyDateTo(end);
        } else if (studyDatePreset == 3) {  //any date
            setStudyDateFrom((Date)null);
            setStudyDateTo((Date)null);
        }
    }
    
    
    public void setStudyDateFrom(Date fromDate) {
        if (((studyDateFrom != null) && !studyDateFrom.equals(fromDate)) || 
             ((fromDate != null) && !fromDate.equals(studyDateFrom))) {
            this.studyDateFrom = fromDate;
            studyDateFromChanged = true;
            if (studyDateFrom != null) {
                empty = false;
            }
        }
    }
    
    
    public void setStudyDateTo(Date toDate) {
        if (((studyDateTo != null) && !studyDateTo.equals(toDate)) || 
             ((toDate != null) && !toDate.equals(studyDateTo))) {
            this.studyDateTo = toDate;
            studyDateToChanged = true;
            if (studyDateTo != null) {
                empty = false;
            }
        }
    }
    
    /**
     * All six statuses are written together if any of them differs. empty is cleared when any
     * status is not 2, but setting all six back to 2 does not make the filter empty again.
     */
    public void setStatusFilters(int read,int dictated,int transcribed,int repPresent,
                                 int repComplete,int verified) {
        if ((statusRead != read)            || (statusDictated != dictated) || 
            (statusTranscribed != transcribed) || (statusRepPresent != repPresent) ||
            (statusRepComplete != repComplete) || (statusVerified != verified)) {
            
            this.statusRead        = read;      //0 = no    1 = yes   2 = n.a.
            this.statusDictated    = dictated;
            this.statusTranscribed = transcribed;
            this.statusRepPresent  = repPresent;
            this.statusRepComplete = repComplete;
            this.statusVerified    = verified;
            statusChanged      = true;
            
            if ((statusRead != 2)         || (statusDictated != 2)    || 
                (statusTranscribed != 2)  || (statusRepPresent != 2)  ||
                (statusRepComplete != 2)  || (statusVerified != 2)) {
                empty = false;
            }
        }
    }
    
    public void setAutoCopyResultsToWl(boolean flag) {
        autoCopyResultsToWl = flag;
    }
    
    public void setAutoCopyNewResultsOnly(boolean flag) {
        autoCopyNewResultsOnly = flag;
    }
    
    public void setRefreshResultsEverySecs(long seconds) {
        refreshResultsEverySecs = seconds;
    }
    
    
    
    
    /**
     * Checks the patient criteria in the order name, ID, issuer, birthdate from, birthdate to,
     * returning false at the first that fails. With result true the patient must also have a study
     * that passes matchesStudy(study, true), unless the patient is selected; that call does not
     * come back here. An empty filter returns true before any node value is read.
     */
    public boolean matchesPatient(PatientNode patientNode,boolean result) {
        
        if (empty) { //Return true on empty filter instead of always return false for any match check
            return true;
        }
        
        // Node values are upper-cased and trimmed once; filter values are prepared the same way at
        // each comparison, which makes every mode case-insensitive.
        String patName  = patientNode.getPatientName().toUpperCase().trim();
        String patId    = patientNode.getPatientId().toUpperCase().trim();
        String patIssuer= patientNode.getIssuerId().toUpperCase().trim();
        String patDate  = DateFormatter.formatDate(patientNode.getBirthDate());
        
        DateFormat      dfmt    = null;
        Date patBirthdate = null;
        try {
            // Uses a non-lenient y.M.d pattern. Any text that does not parse ends in the outer
            // catch, which blanks patDate, so the birthdate checks then treat the patient as
            // having no birthdate.
            dfmt = new SimpleDateFormat("y.M.d");
            dfmt.setLenient(false);
            try {
                patBirthdate = dfmt.parse(patDate);
            } catch (Exception e) {
                throw e;
            }
        } catch(Exception e2) {
            patDate = "";
        }
        
        
        //FIRST CHECK THE PATIENT PROPERTIES:
        
        boolean c1 = false;
        boolean c2 = false;
        boolean c3 = false;
        boolean c4 = false;
        boolean c5 = false;
        
        
//If result is set, the patient is only included when one of its studies
//matches the filter:
        
        if (result) {
            // Only one matching study is needed, so the loop stops at the first.
            Vector studyNodes = patientNode.getChildrenByType("STUDY",false,null);
            boolean subResult = false;
            for (int i=0;i<studyNodes.size();i++) {
                Study studyNode = (Study) studyNodes.elementAt(i);
                subResult = matchesStudy(studyNode,result);
                if (subResult) {
                    break;
                }
            }
            
            //A selected patient is not excluded by its studies:
            if (!subResult && !patientNode.isSelected()) {
                return false;
            }
        }
        
        
        
//========

        if (patientName.length() == 0) {
            c1 = true;
        } else {
            // Example for mode 1: the filter " smi " becomes "SMI" and is found inside "SMITH
            // JOHN". Mode 0 needs the name to begin with it, and mode 2 needs an equal name
            // ignoring case. A mode outside 0 to 2 fails any non-empty filter text.
            if (patientNameMatch == 0 && patName.startsWith(patientName.toUpperCase().trim())) {
                c1 = true;
            } else if (patientNameMatch == 1 && patName.indexOf(patientName.toUpperCase().trim()) != -1) {
                c1 = true;
            }
            if (patientNameMatch == 2 && patName.equalsIgnoreCase(patientName.trim())) {
                c1 = true;
            }
        }
        
        if (!c1) {
            return false;
        }
        
        
//========
        
        if (patientId.length() == 0) {
            c2 = true;
        } else if (patientIdMatch == 0 && patId.startsWith(patientId.toUpperCase().trim())) {
            c2 = true;
        } else if (patientIdMatch == 1 && patId.indexOf(patientId.toUpperCase().trim()) != -1) {
            c2 = true;
        } else if (patientIdMatch == 2 && patId.equalsIgnoreCase(patientId.trim())) {
            c2 = true;
        }
        
        if (!c2) {
            return false;
        }
        
//========

        if (issuerOfPatientId.length() == 0) {
            c3 = true;
        } else if (issuerOfPatientIdMatch == 0 && patIssuer.startsWith(issuerOfPatientId.toUpperCase().trim())) {
            c3 = true;
        } else if (issuerOfPatientIdMatch == 1 && patIssuer.indexOf(issuerOfPatientId.toUpperCase().trim()) != -1) {
            c3 = true;
        } else if (issuerOfPatientIdMatch == 2 && patIssuer.equalsIgnoreCase(issuerOfPatientId.trim())) {
            c3 = true;
        }
        
        if (!c3) {
            return false;
        }
        
//========

        if (birthdateFrom == null) {
            c4 = true;
        } else if (patDate.length() == 0) {  //if any from date is filled in, all patients without a birthdate will not be shown
            c4 = false;
        } else if (patBirthdate.after(birthdateFrom) || patBirthdate.equals(birthdateFrom)) {
            c4 = true;
        }
        
        if (!c4) {
            return false;
        }
        
//========
        
        if (birthdateTo == null) {
            c5 = true;
        } else if (patDate.length() == 0) {  //if any to date is filled in, all patients without a birthdate will not be shown
            c5 = false;
        } else if (patBirthdate.before(birthdateTo) || patBirthdate.equals(birthdateTo)) {
            c5 = true;
        }
        
        if (!c5) {
            return false;
        }
        
        return true;
    }
    
    /**
     * Checks the study criteria in a fixed order and returns false at the first that fails. With
     * result false the parent patient is checked first through matchesPatient(parent, false),
     * which does not call back here; with result true the patient checks are skipped, since
     * matchesPatient calls in that mode. An empty filter returns true at once.
     */
    public boolean matchesStudy(Study studyNode,boolean result) {
        
        if (empty) { //Return true on empty filter instead of always return false for any match check
            return true;
        }
        
        if (!result) {
            PatientNode patientNode = (PatientNode) studyNode.getParent();
            // A study without a parent skips the patient checks.
            if (patientNode != null && !matchesPatient(patientNode,result)) {
                return false;
            }
        }
        
        
        boolean c6 = false;
        
        // A selected study bypasses only the modality check; all later criteria still apply to it.
        if (!studyNode.isSelected()) {
            
            if (modality.length() == 0) {
                c6 = true;
            } else if (studyNode.containsModality(modality.toUpperCase().trim())) {
                c6 = true;
            }
            
            if (!c6) {
                return false;
            }
            
        }
        
        //Now check if ALL of the specified filter entries match :
        
        String studyInstUid= studyNode.getStudyInstanceUid();
        String studyDesc = studyNode.getStudyDescription().toUpperCase().trim(); 
        String accession = studyNode.getAccessionNumber().toUpperCase().trim();
        String refPhysName = studyNode.getReferringPhysicianName().toUpperCase().trim();
        
        // Parsed the same way as the birthdate. An unparsable date blanks studyDate, so either
        // study date bound, if set, then excludes the study.
        String studyDate = DateFormatter.formatDate(studyNode.getStudyDate());
        
        DateFormat      dfmt    = null;
        Date studyDate2 = null;
        try {
            dfmt = new SimpleDateFormat("y.M.d");
            dfmt.setLenient(false);
            try {
                studyDate2 = dfmt.parse(studyDate);
            } catch (Exception e) {
                throw e;
            }
        } catch(Exception e2) {
            studyDate = "";
        }
        
        
        boolean c7 = false;
        boolean c8 = false;
        boolean c9 = false;
        boolean c10 = false;
        boolean c11 = false;
        boolean c12 = false;
        boolean c13 = false;
        boolean c14 = false;
        
//========
//The study instance UIDs in the filter are separated by backslashes.
        
        if (studyInstUids.length() == 0) {
            c7 = true;
        } else {
            // The regex \\\\ splits on single backslashes: "1.2.3\1.2.4" gives two UIDs, and the
            // study passes if its UID equals either of them ignoring case. Neither side is
            // trimmed, so a space after a backslash prevents that UID from matching.
            String[] uids = studyInstUids.split("\\\\");
            for (int i=0;i<uids.length;i++) {
                if (studyInstUid.equalsIgnoreCase(uids[i])) {
                    c7 = true;
                }
            }
        }
        
        if (!c7) {
            return false;
        }
        
//========
        
        if (studyDescr.length() == 0) {
            c8 = true;
        } else if (studyDescrMatch == 0 && studyDesc.startsWith(studyDescr.trim().toUpperCase())) {
            c8 = true;
        } else if (studyDescrMatch == 1 && studyDesc.indexOf(studyDescr.trim().toUpperCase()) != -1) {
            c8 = true;
        } else if (studyDescrMatch == 2 && studyDesc.equalsIgnoreCase(studyDescr.trim())) {
            c8 = true;
        }
        
        if (!c8) {
            return false;
        }
        
//========
        
        
        if (accNum.length() == 0) {
            c9 = true;
        } else if (accNumMatch == 0 && accession.startsWith(accNum.trim().toUpperCase())) {
            c9 = true;
        } else if (accNumMatch == 1 && accession.indexOf(accNum.trim().toUpperCase()) != -1) {
            c9 = true;
        } else if (accNumMatch == 2 && accession.equalsIgnoreCase(accNum.trim())) {
            c9 = true;
        }
        
        if (!c9) {
            return false;
        }
        
//========

        
        if (this.refPhysName.length() == 0) {
            c10 = true;
        } else if (refPhysNameMatch == 0 && refPhysName.startsWith(this.refPhysName.trim().toUpperCase())) {
            c10 = true;
        } else if (refPhysNameMatch == 1 && refPhysName.indexOf(this.refPhysName.trim().toUpperCase()) != -1) {
            c10 = true;
        } else if (refPhysNameMatch == 2 && refPhysName.equalsIgnoreCase(this.refPhysName.trim())) {
            c10 = true;
        }

        if (!c10) {
            return false;
        }
        
//========

        if (this.studyDateFrom == null) {
            c11 = true;
        } else if (studyDate.length() == 0) {  //if any from date is filled in, all studies without a date will not be shown
            c11 = false;
        } else if (studyDate2.after(this.studyDateFrom) || studyDate2.equals(this.studyDateFrom)) {
            c11 = true;
        }
        
        if (!c11) {
            return false;
        }
        
//========
        
        if (this.studyDateTo == null) {
            c12 = true;
        } else if (studyDate.length() == 0) {  //if any to date is filled in, all studies without a date will not be shown
            c12 = false;
        } else if (studyDate2.before(this.studyDateTo) || studyDate2.equals(this.studyDateTo)) {
            c12 = true;
        }
        
        if (!c12) {
            return false;
        }
        
//========
        
        if (statusRead == 2) {
            c13 = true;
        } else if ((studyNode.getStatusRead() && statusRead == 1)   ||
                   (!studyNode.getStatusRead() && statusRead == 0)) { 
            c13 = true;
        }
        
        if (!c13) {
            return false;
        }
        
//========
        
        if (statusDictated == 2) {
            c14 = true;
        } else if ((studyNode.getStatusDictated() && statusDictated == 1)   ||
                   (!studyNode.getStatusDictated() && statusDictated == 0)) { 
            c14 = true;
        }
        
        if (!c14) {
            return false;
        }
        
//========
        
        boolean c15 = false;
        
        if (statusTranscribed == 2) {
            c15 = true;
        } else if ((studyNode.getStatusTranscribed() && statusTranscribed == 1)   ||
                   (!studyNode.getStatusTranscribed() && statusTranscribed == 0)) { 
            c15 = true;
        }
        
        if (!c15) {
            return false;
        }
        
//========
        
        boolean c16 = false;
        
        if (statusRepPresent == 2) {
            c16 = true;
        } else if ((studyNode.getStatusRepPresent() && statusRepPresent == 1)   ||
                   (!studyNode.getStatusRepPresent() && statusRepPresent == 0)) { 
            c16 = true;
        }
        
        if (!c16) {
            return false;
        }
        
//========
        
        boolean c17 = false;
        
        if (statusRepComplete == 2) {
            c17 = true;
        } else if ((studyNode.getStatusRepComplete() && statusRepComplete == 1)   ||
                   (!studyNode.getStatusRepComplete() && statusRepComplete == 0)) { 
            c17 = true;
        }
        
        if (!c17) {
            return false;
        }
        
        
//========
        
        boolean c18 = false;
        
        if (statusVerified == 2) {
            c18 = true;
        } else if ((studyNode.getStatusVerified() && statusVerified == 1)   ||
                   (!studyNode.getStatusVerified() && statusVerified == 0)) { 
            c18 = true;
        }
        
        if (!c18) {
            return false;
        }
        
//========
        
        return true;
    }
    
    
    /**
     * Compares the series modality with the filter value for exact equality, ignoring case. Unlike
     * matchesStudy it ignores selection and every other criterion. An empty filter or an empty
     * modality value accepts every series.
     */
    public boolean matchesModality(Series seriesNode) {
        
        if (empty) { //Return true on empty filter instead of always return false for any match check
            return true;
        }
        
        String modal  = seriesNode.getModality().toUpperCase().trim();
        
        boolean c = false;
        
        if (modality.length() == 0) {
            c = true;
        } else if (modal.equalsIgnoreCase(modality.toUpperCase().trim())) {
            c = true;
        }
        
        return c;
    }
    
    
    /**
     * Writes every criterion as a child element of csens and the default flag as an attribute;
     * readXml reads the same element names back.
     */
    public void writeXml(Document doc,Element csens) {
        csens.setAttribute("Default",""+defaultFilter);
        
        // Birthdates and custom study dates are saved as yyyyMMdd. A null birthdate writes no
        // element at all.
        DateFormat      dfmt    = new SimpleDateFormat("yyyyMMdd");
        
        XmlUtil.addElement(doc,csens,"FilterName",getFilterName());
        XmlUtil.addElement(doc,csens,"PatientName",getPatientName());
        XmlUtil.addElement(doc,csens,"PatientNameMatch",""+getPatientNameMatch());
        XmlUtil.addElement(doc,csens,"PatientID",getPatientId());
        XmlUtil.addElement(doc,csens,"PatientIDMatch",""+getPatientIdMatch());
        XmlUtil.addElement(doc,csens,"IssuerOfPatientID",getIssuerOfPatientId());
        XmlUtil.addElement(doc,csens,"IssuerOfPatientIDMatch",""+getIssuerOfPatientIdMatch());
        if (getBirthdateFrom() != null) {
            XmlUtil.addElement(doc,csens,"PatientBirthdateFrom",dfmt.format(getBirthdateFrom()));
        }
        if (getBirthdateTo() != null) {
            XmlUtil.addElement(doc,csens,"PatientBirthdateTo",dfmt.format(getBirthdateTo()));
        }
        XmlUtil.addElement(doc,csens,"StudyInstUIDs",getStudyInstUids());
        XmlUtil.addElement(doc,csens,"StudyDescr",getStudyDescr());
        XmlUtil.addElement(doc,csens,"StudyDescrMatch",""+getStudyDescrMatch());
        XmlUtil.addElement(doc,csens,"AccNum",""+getAccNum());
        XmlUtil.addElement(doc,csens,"AccNumMatch",""+getAccNumMatch());
        XmlUtil.addElement(doc,csens,"RefPhysName",getRefPhysName());
        XmlUtil.addElement(doc,csens,"RefPhysNameMatch",""+getRefPhysNameMatch());
        // For presets other than 4 the dates are saved empty, because loading the preset
        // recomputes them from the time of loading; only preset 4 keeps the actual dates.
        XmlUtil.addElement(doc,csens,"StudyDatePreset",""+getStudyDatePreset());
        if (getStudyDatePreset() == 4 && getStudyDateFrom() != null) {
            XmlUtil.addElement(doc,csens,"StudyDateFrom",""+dfmt.format(getStudyDateFrom()));
        } else {
            XmlUtil.addElement(doc,csens,"StudyDateFrom","");
        }
        if (getStudyDatePreset() == 4 && getStudyDateTo() != null) {
            XmlUtil.addElement(doc,csens,"StudyDateTo",""+dfmt.format(getStudyDateTo()));
        } else {
            XmlUtil.addElement(doc,csens,"StudyDateTo","");
        }
        XmlUtil.addElement(doc,csens,"Modality",getModality());
        XmlUtil.addElement(doc,csens,"CallingAE",getCallingAe());
        XmlUtil.addElement(doc,csens,"CalledAE",getCalledAe());
        XmlUtil.addElement(doc,csens,"StatusRead",""+getStatusRead());
        XmlUtil.addElement(doc,csens,"StatusDictated",""+getStatusDictated());
        XmlUtil.addElement(doc,csens,"StatusTranscribed",""+getStatusTranscribed());
        XmlUtil.addElement(doc,csens,"StatusRepPresent",""+getStatusRepPresent());
        XmlUtil.addElement(doc,csens,"StatusRepComplete",""+getStatusRepComplete());
        XmlUtil.addElement(doc,csens,"StatusVerified",""+getStatusVerified());
        // Booleans are written as the text true or false through string concatenation.
        XmlUtil.addElement(doc,csens,"AutoCopyResultsToWL",""+isAutoCopyResultsToWl());
        XmlUtil.addElement(doc,csens,"AutoCopyNewResultsOnly",""+isAutoCopyNewResultsOnly());
        XmlUtil.addElement(doc,csens,"RefreshResultsEverySecs",""+getRefreshResultsEverySecs());
    }
    
    /**
     * Order matters. The name and default flag are read first because reset leaves them alone.
     * reset and clearChanges then give a default state with no pending flags, so each setter below
     * flags only values that differ from the defaults, and the single fireChanges at the end
     * notifies listeners once. A file holding only default values leaves the filter empty and
     * sends no event.
     */
    public void readXml(Node root) {
        defaultFilter = XmlUtil.getAttributeBoolean(root,"Default", false);
        filterName  = XmlUtil.getString(root,"FilterName","");
        
        reset();
        clearChanges();
        
        setPatientName(XmlUtil.getString(root,"PatientName",""), XmlUtil.getInt(root,"PatientNameMatch",1));
        setPatientId(XmlUtil.getString(root,"PatientID",""), XmlUtil.getInt(root,"PatientIDMatch",1));
        setBirthdateFrom(XmlUtil.getDate(root,"PatientBirthdateFrom",(Date)null));
        setBirthdateTo(XmlUtil.getDate(root,"PatientBirthdateTo",(Date)null));
        setStudyInstUids(XmlUtil.getString(root,"StudyInstUIDs",""));
        setStudyDescr(XmlUtil.getString(root,"StudyDescr",""),XmlUtil.getInt(root,"StudyDescrMatch",1));
        setAccNum(XmlUtil.getString(root,"AccNum",""), XmlUtil.getInt(root,"AccNumMatch",1));
        setRefPhysName(XmlUtil.getString(root,"RefPhysName",""),XmlUtil.getInt(root,"RefPhysNameMatch",1));
        
        int datePreset = XmlUtil.getInt(root,"StudyDatePreset",3);
        // Presets 0 to 2 compute their dates here from the current time. With preset 4
        // applyDatePreset changes nothing, and the dates stay null from reset until they are read
        // below.
        setStudyDatePreset(datePreset);
        //The dates are only read for a custom range; 'FromDate'/'ToDate' are tried
        //first, 'StudyDateFrom'/'StudyDateTo' are used when those are missing:
        if (datePreset == 4) { //Custom date range:
            Date fromDate = XmlUtil.getDate(root,"FromDate",(Date)null);
            setStudyDateFrom(fromDate);
            // After reset a missing FromDate makes the call above do nothing, so the fallback
            // value is applied from a null start.
            if (fromDate == null) {
                setStudyDateFrom(XmlUtil.getDate(root,"StudyDateFrom",(Date)null));
            }
            Date toDate = XmlUtil.getDate(root,"ToDate",(Date)null);
            setStudyDateTo(toDate);
            if (toDate == null) {
                setStudyDateTo(XmlUtil.getDate(root,"StudyDateTo",(Date)null));
            }
        }
        
        setModality(XmlUtil.getString(root,"Modality",""));
        setCallingAe(XmlUtil.getString(root,"CallingAE",""));
        setCalledAe(XmlUtil.getString(root,"CalledAE",""));
        
        // Missing status elements default to 2, so an older file without them places no status
        // restriction.
        setStatusFilters(XmlUtil.getInt(root,"StatusRead",2),    XmlUtil.getInt(root,"StatusDictated",2),
                         XmlUtil.getInt(root,"StatusTranscribed",2), XmlUtil.getInt(root,"StatusRepPresent",2),
                         XmlUtil.getInt(root,"StatusRepComplete",2), XmlUtil.getInt(root,"StatusVerified",2));
        
        setAutoCopyResultsToWl(XmlUtil.getBoolean(root,"AutoCopyResultsToWL",false));
        setAutoCopyNewResultsOnly(XmlUtil.getBoolean(root,"AutoCopyNewResultsOnly", false));
        // Read as an int and widened to long.
        setRefreshResultsEverySecs((long)XmlUtil.getInt(root,"RefreshResultsEverySecs", 0));
        
        //Notify the listeners of the loaded values:
        
        fireChanges();
    }

}
