/*
 * Carries one study-sharing operation: the sender and recipient accounts, the export target, study
 * metadata, file counts and the service's status reply. loadStudyInfo fills the study fields from
 * the tree given to setStudyTree, so that setter must run first. loadFromXml fills the status and
 * identifier fields from a service response. SharingClient.createShareOp reads these getters to
 * build its request and returns a fresh ShareOp loaded from the reply.
 */
package imageviewer.storage;

import com.dropbox.core.v2.users.FullAccount;

import imageviewer.dropbox.ShareSettings;
import elrono.dicom2.ExportContext;
import elrono.dicom2.PatientNode;
import elrono.dicom2.Study;
import elrono.util.XmlUtil;

import java.util.Vector;

import org.w3c.dom.Node;

public class ShareOp {
    // Status variables, based on the API status
    private String status;
    /**
     * Both status fields stay null until loadFromXml sets them; there is no setter for either.
     */
    private String statusDetails;    
    
    private CloudAccountInfo senderAccount;
    private CloudAccountInfo recipientAccount;
    
    /**
     * Supplies the crypto info whose password, salt, iterations and IV createShareOp sends.
     */
    private ShareSettings exportTarget;
    
    // Local state information
    private FullAccount dropboxAccount;
    /**
     * Changed only through setSent; nothing in this class sets it on its own.
     */
    private boolean sent = false;
    
    // Data that will be sent via the API
    private String shareOpId = "";
    /**
     * Sent as InitialTreeURL and read back from the element of the same name.
     */
    private String initialTreeUrl = "";
    private String notes = "";
    private String studyDescr = "";
    private String studyDate = "";
    private String studyTime = "";
    private String patientName = "";        
    private String modsInStudy = "";
    /**
     * numOfFiles and totalByteSize are set by callers; loadFromXml leaves them untouched.
     */
    private int numOfFiles = 0;
    private long totalByteSize = 0;
    /**
     * Sent as the text true or false in SendPwdToRcptByEmail.
     */
    private boolean sendPasswordByEmail = false;
    
    // Whether the uploaded study is anonymized; a local choice, not sent via the API
    private boolean anonymize = false;
    
    // Study tree the study information is read from
    private ExportContext studyTree;
    
    public void loadStudyInfo() {
        // All study fields are reset first, so with no tree or no STUDY node they end up empty
        // rather than keeping values from an earlier call.
        this.studyDescr = "";
        this.studyDate = "";
        this.studyTime = "";
        this.modsInStudy = "";
        this.patientName = "";
        
        if (studyTree != null) {
            Vector studies = studyTree.findNodes("STUDY", true, null);
            
            if ((studies != null) && (studies.size() > 0)) {
                // Only the first STUDY node found is used. Its parent is cast to PatientNode to
                // get the patient name, so a parent of any other type throws ClassCastException.
                Study firstStudy = (Study) studies.elementAt(0);
                PatientNode patient = (PatientNode) firstStudy.getParent();
                
                this.studyDescr = firstStudy.getStudyDescription();
                this.studyDate = firstStudy.getStudyDate();
                this.studyTime = firstStudy.getStudyTime();
                this.modsInStudy = firstStudy.getModalitiesText();
                this.patientName = patient.getPatientName();
            }
        }
    }
    
    public String getStatus() {
        return status;
    }

    public String getStatusDetails() {
        return statusDetails;    
    }

    public CloudAccountInfo getSenderAccount() {
        return senderAccount;
    }

    public CloudAccountInfo getRecipientAccount() {
        return recipientAccount;
    }
    
    public ShareSettings getExportTarget() {
        return exportTarget;
    }
    
    public FullAccount getDropboxAccount() {
        return dropboxAccount;
    }
    
    public boolean isSent() {
        return sent;
    }
    
    public String getShareOpId() {
        return shareOpId;
    }
    
    public String getInitialTreeUrl() {
        return initialTreeUrl;
    }
    
    public String getStudyDescr() {
        return studyDescr;
    }
    
    public String getNotes() {
        return notes;
    }

    public String getStudyDate() {
        return studyDate;
    }
    
    public String getStudyTime() {
        return studyTime;
    }
    
    public String getPatientName() {
        return patientName;
    }
    
    public String getModsInStudy() {
        return modsInStudy;
    }
        
    public int getNumOfFiles() {
        return numOfFiles;
    }

    public long getTotalByteSize() {
        return totalByteSize;
    }

    public boolean isSendPasswordByEmail() {
        return sendPasswordByEmail;
    }

    public boolean isAnonymize() {
        return anonymize;
    }

    public void setAnonymize(boolean anonymize) {
        this.anonymize = anonymize;
    }

    public void setDropboxAccount(FullAccount dropboxAccount) {
        this.dropboxAccount = dropboxAccount;
    }
        
    public void setShareOpId(String shareOpId) {
        this.shareOpId = shareOpId;
    }

    public void setStudyTree(ExportContext tree) {
        this.studyTree = tree;        
    }

    public void setExportTarget(ShareSettings exportTarget) {
        this.exportTarget = exportTarget;
    }
    
    public void setSent(boolean sent) {
        this.sent = sent;
    }
    
    public void setSenderAccount(CloudAccountInfo senderAccount) {
        this.senderAccount = senderAccount;
    }
    
    public void setNumOfFiles(int numOfFiles) {
        this.numOfFiles =  numOfFiles;
    }
    
    public void setTotalByteSize(long totalByteSize) {
        this.totalByteSize = totalByteSize;
    }
    
    public void setInitialTreeUrl(String initialTreeUrl) {
        this.initialTreeUrl = initialTreeUrl;
    }

    public void setSendPasswordByEmail(boolean sendPasswordByEmail) {
        this.sendPasswordByEmail = sendPasswordByEmail;
    }

    public void setRecipientAccount(CloudAccountInfo recipientAccount) {
        this.recipientAccount = recipientAccount;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setStudyDescr(String studyDescr) {
        this.studyDescr = studyDescr;
    }
    
    public void setStudyDate(String studyDate) {
        this.studyDate = studyDate;
    }

    public void setStudyTime(String studyTime) {
        this.studyTime = studyTime;
    }
    
    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }
    
    public void setModsInStudy(String modsInStudy) {
        this.modsInStudy = modsInStudy;
    }
    
    /**
     * Reads only status, identifiers, notes and study fields. Accounts, export target, counts and
     * flags keep whatever they held, which for a new instance are their initial values.
     */
    public void loadFromXml(Node rootNode) {
        this.status = XmlUtil.getString(rootNode, "Status", "");
        this.statusDetails = XmlUtil.getString(rootNode, "StatusDetails", "");        
        
        this.shareOpId = XmlUtil.getString(rootNode, "ShareOpId", "");
        this.initialTreeUrl = XmlUtil.getString(rootNode, "InitialTreeURL", "");
        this.notes = XmlUtil.getString(rootNode, "Notes", "");
        this.studyDescr = XmlUtil.getString(rootNode, "StudyDescr", "");
        this.studyDate = XmlUtil.getString(rootNode, "StudyDate", "");
        this.studyTime = XmlUtil.getString(rootNode, "StudyTime", "");
        this.patientName = XmlUtil.getString(rootNode, "PatientName", "");
        this.modsInStudy = XmlUtil.getString(rootNode, "ModsInStudy", "");
    }

}
