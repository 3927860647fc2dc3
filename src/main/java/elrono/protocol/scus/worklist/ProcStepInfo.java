/*
 * Plain holder for one worklist procedure step. Each attribute is kept as the String passed to its
 * setter, with no parsing or validation, so dates, times and weight stay in whatever text form the
 * caller supplies. toString renders a one-line summary from a subset of the fields: patient name
 * and id, step id, modality, the scheduled date, start time and end date, status, study UID and AE
 * title.
 */
package elrono.protocol.scus.worklist;

public class ProcStepInfo {
    private String aeTitle;
    private String patientName;
    private String patientId;
    private String studyUid;
    private String requestedProcId;
    private String accessionNumber;
    private String referringPhysician;
    private String requestingPhysician;
    private String procStepId;
    private String admissionId;
    private String procStepStatus;
    private String scheduledStationName;
    private String scheduledStationAet;
    private String performingPhysician;
    private String procStepDescription;
    private String scheduledProtocolCode;
    private String commentsOnProcedure;
    private String requestedContrastAgent;
    private String placerOrderNumber;
    private String modality;
    private String scheduledDate; 
    private String scheduledEndDate;
    private String scheduledStartTime;
    private String fillerOrderNumber;
    private String studyDescription;
    private String specimenId;
    private String issuerOfPatientId;
    private String patientSex;
    private String patientBirthDate;
    private String patientWeight;

    /**
     * Leaves every field null. Callers fill it through the setters in any order, and a later call
     * simply replaces the earlier value.
     */
    public ProcStepInfo() {
    }

    @Override
    public String toString() {
        // StringBuilder appends the text null for a null field, so unset values show as null
        // rather than being skipped. For example, a step with only patient name A^B and modality
        // CT prints "[A^B  null] ProcStepId: null / CT [null, null, null] / null / null / AE:
        // null".
        StringBuilder str = new StringBuilder();
        str.append("[");
        str.append(patientName);
        // Two spaces separate name from id, and the bracketed block that follows lists date, start
        // time, then end date in that order.
        str.append("  ");
        str.append(patientId);
        str.append("] ");
        str.append("ProcStepId: ");
        str.append(procStepId);
        str.append(" / ");
        str.append(modality);
        str.append(" [");
        str.append(scheduledDate);
        str.append(", ");
        str.append(scheduledStartTime);
        str.append(", ");
        str.append(scheduledEndDate);
        str.append("] / ");
        str.append(procStepStatus);
        str.append(" / ");
        str.append(studyUid);
        str.append(" / AE: ");
        str.append(aeTitle);

        return str.toString();
    }

    /**
     * The AE title printed last by toString; it is stored separately from the scheduled station AE
     * title set further down.
     */
    public void setAeTitle(String ae) {
        this.aeTitle = ae;
    }
    public void setPatientName(String name) {
        this.patientName = name;
    }
    public void setPatientId(String id) {
        this.patientId = id;
    }
    public void setStudyUid(String uid) {
        this.studyUid = uid;
    }
    public void setRequestedProcId(String procId) {
        this.requestedProcId = procId;
    }
    public void setAccessionNumber(String num) {
        this.accessionNumber = num;
    }
    public void setReferringPhysician(String physician) {
        this.referringPhysician = physician;
    }
    public void setRequestingPhysician(String physician) {
        this.requestingPhysician = physician;
    }
    public void setProcStepId(String procStepId) {
        this.procStepId = procStepId;
    }
    public void setAdmissionId(String admId) {
        this.admissionId = admId;
    }
    public void setProcStepStatus(String status) {
        this.procStepStatus = status;
    }
    public void setScheduledStationName(String name) {
        this.scheduledStationName = name;
    }

    /**
     * The Scheduled Station AE Title
     * @param ae
     */
    public void setScheduledStationAet(String ae) {
        // Kept apart from aeTitle and not included in toString.
        this.scheduledStationAet = ae;
    }
    public void setPerformingPhysician(String physician) {
        this.performingPhysician = physician;
    }

    /**
     * The Scheduled Step Description
     * @param desc
     */
    public void setProcStepDescription(String desc) {
        this.procStepDescription = desc;
    }

    /**
     * The Scheduled Protocol Code
     * @param code
     */
    public void setScheduledProtocolCode(String code) {
        this.scheduledProtocolCode = code;
    }

    public void setCommentsOnProcedure (String procId) {
        this.commentsOnProcedure = procId;
    }
    
    public void setRequestedContrastAgent(String agent) {
        this.requestedContrastAgent = agent;
    }
    public void setPlacerOrderNumber(String orderNumber) {
        this.placerOrderNumber = orderNumber;
    }
    public void setModality(String modality) {
        this.modality = modality;
    }
    public void setScheduledDate(String date) {
        // Stored unchanged; toString prints it together with scheduledStartTime and
        // scheduledEndDate.
        this.scheduledDate = date;
    }
    public void setScheduledEndDate(String endDate) {
        this.scheduledEndDate = endDate;
    }
    public void setScheduledStartTime(String time) {
        this.scheduledStartTime = time;
    }

    public void setFillerOrderNumber(String orderNumber) {
        this.fillerOrderNumber = orderNumber;
    }

    public void setStudyDescription(String desc) {
        this.studyDescription = desc;
    }
    public void setSpecimenId(String specId) {
        this.specimenId = specId;
    }
    public void setIssuerOfPatientId(String id) {
        this.issuerOfPatientId = id;
    }
    public void setPatientSex(String sex) {
        this.patientSex = sex;
    }

    public void setPatientBirthDate(String birthDate) {
        this.patientBirthDate = birthDate;
    }

    public void setPatientWeight(String weight) {
        // Weight is kept as text, so no unit conversion or range check happens here.
        this.patientWeight = weight;
    }

}
