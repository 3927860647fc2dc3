/*
 * Runs one status exchange with the server. run shows a progress dialog and calls performQuery,
 * then closes the dialog, and the whole call is counted in a static tally of active updaters.
 * Callers configure the object through the setters before run and read results through the getters
 * afterwards. performQuery builds a Properties map of session, patient and study identifiers. It
 * sends the map either as a multipart upload or as a request that follows redirects, then parses
 * the XML reply into the result fields. In update mode, a successful reply also copies the
 * requested statuses onto the locally cached Study.
 */
package imageviewer.background2;

import imageviewer.ImageViewer;
import imageviewer.dialogs.ProgressDialog;
import imageviewer.error.MessageSink;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.ClientSettings;
import imageviewer.settings.ServerSettings;
import imageviewer.settings.ViewerSession;
import elrono.dicom2.ExportContext;
import elrono.dicom2.Study;
import elrono.util.XmlUtil;
import elrono.progress.AuthCallback;
import elrono.net.Connection;
import elrono.net.Strings;
import elrono.resources.ServiceLocator;

import java.awt.Dialog;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.util.Properties;

import javax.swing.SwingUtilities;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Sends a study status update (queryMode 0) or a study info retrieve request (queryMode 1) to the
 * server. The progress dialog gets this object as its callback, and cancel closes whatever
 * connection is currently open.
 */
public class StudyStatusUpdater implements Runnable, AuthCallback {
    private ImageViewer viewer = null;
    private ScreenPanel studyInfo = null;

    /**
     * Tally of updaters currently inside run, across all instances; decrementActiveCount calls
     * notifyAll on this lock each time the tally drops, so any thread waiting on it can re-check.
     */
    private static final Object activeCountLock = new Object();
    private static int activeCount = 0;

    private MessageSink listener = null;
    /**
     * Passed to the listener through showError before the query and through showMessage after it.
     */
    private String statusKey = "ST_STATUS_UPDATER_THREAD";

    /**
     * Package-private so the error notifiers can parent their dialogs on it; when it is null, run
     * parents the progress dialog on the study panel's owner frame instead.
     */
    Dialog parentDialog = null;

    /**
     * connection is assigned and closed under this lock so that cancel, which may run on another
     * thread, sees the connection currently in use.
     */
    private final Object connectionLock = new Object();
    /**
     * Non-null only while a request is in flight; every path in performQuery sets it back to null
     * after closing it, so cancel finds nothing to close between requests.
     */
    private Connection connection = null;

    /*configuration attributes - start*/
    private int queryMode = 0; /*the mode the Querier must work in: 0 = update study status, 1 = retrieve study info*/
    private boolean showProgress = true;
    private boolean verbose = true;
    private boolean compressed = false; /*only for upload VOC report action*/

    /**
     * Sent as QueryType; setQueryMode keeps it in step with queryMode.
     */
    private String queryTypeName = "";
    /**
     * Only the UpdateStudyStatus action, matched ignoring case, sends the study status fields; any
     * other action in mode 0 sends just Action and the identifiers.
     */
    private String action =
        "UpdateStudyStatus";

    private String patientId = ""; /*Patient Id and Issuer Of Patient Id to identify the Patient to update status of*/
    private String issuerOfPatientId = "";
    private String studyInstanceUid =
        ""; /*study instance UID to univoquely identify the study to update status of*/
    private String accessionNumber = "";
    /**
     * Each status is a string rather than a boolean. A value of "true" or "false" is sent and then
     * applied locally, "asis" (any case) is left out of the request and out of the cache update,
     * and any other value is sent but not applied locally.
     */
    private String studyStatusRead = "false";
    private String studyStatusDictated = "false";
    private String studyStatusTranscribed = "false";
    private String studyStatusRepPresent = "false";
    private String studyStatusRepComplete = "false";
    private String studyStatusVerified = "false";
    private String studyStatusLockedForReading = "false";
    private String transcribedReport = "";
    private String vocReportFile =
        ""; /*VOC report file to upload if study status Dictated has been set to true*/

    /**
     * When "true", retrieve mode downloads the audio report into a cache file and does not parse
     * an XML reply.
     */
    private String retrieveDictated = "false"; /*used in Retrieve Study Info mode*/
    private String retrieveTranscribed =
        "false"; /*used in Retrieve Study Info mode: if true the transcribed report text returned by the server is read*/
    private String callingAeTitle = "";
    private String calledAeTitle = "";
    /*configuration attributes - end*/

    /*results obtained from querying the server, via UpdateStudyStatus or RetrieveStudyInfo action - start*/
    private boolean statusRead = false; /*RetrieveStudyInfo only*/
    private boolean statusDictated = false; /*RetrieveStudyInfo only*/
    /**
     * Like the other status results, it is set only by parseRetrieveResponse; mode 0 never changes
     * it.
     */
    private boolean statusTranscribed = false;
    private boolean statusRepPresent = false;
    private boolean statusRepComplete = false;
    private boolean statusVerified = false; /*RetrieveStudyInfo only*/
    private boolean statusLockedForReading = false; /*RetrieveStudyInfo only*/
    private String transcribedReportText = "";
    private String textReportMimeType = "";
    private String textReportUrl = "";
    private String voiceReportMimeType = "";
    private String voiceReportUrl = "";
    /*results obtained from querying the server, via action UpdateStudyStatus or RetrieveStudyInfo - end*/

    /*query results*/
    private boolean succeeded = false;

    /**
     * Set from the UpdateStatusDetails element by parseUpdateResponse whether the status was
     * SUCCESS or not; it keeps its previous value when the reply cannot be parsed.
     */
    private String updateStatusDetails = "";

    ExportContext dataService = null;

    public StudyStatusUpdater(ImageViewer v, ScreenPanel studyInfo) {
        viewer = v;
        this.studyInfo = studyInfo;
    }

    public ScreenPanel getStudyInfo() {
        return studyInfo;
    }

    private static void incrementActiveCount() {
        synchronized (activeCountLock) {
            ++activeCount;
        }
    }

    private static void decrementActiveCount() {
        synchronized (activeCountLock) {
            --activeCount;
            activeCountLock.notifyAll();
        }
    }

    public void setListener(MessageSink s) {
        listener = s;
    }

    public void setParentDialog(Dialog dlg) {
        parentDialog = dlg;
    }

    public void setCompressed(boolean v) {
        compressed = v;
    }

    /**
     * Maps 0 to "update" and 1 to "retrieve". Any other mode gives an empty QueryType, and
     * performQuery then sends nothing and returns false. Call this even for mode 0, because the
     * defaults leave queryMode at 0 but QueryType empty.
     */
    public void setQueryMode(int mode) {
        queryMode = mode;

        if (queryMode == 0)
            queryTypeName = "update";
        else if (queryMode == 1)
            queryTypeName = "retrieve";
        else
            queryTypeName = "";
    }

    public void setShowProgress(boolean value) {
        showProgress = value;
    }

    public void setVerbose(boolean value) {
        verbose = value;
    }

    public void setAction(String value) {
        action = value;
    }

    /**
     * Each argument is "true", "false" or "asis"; the studyStatus fields describe how performQuery
     * treats each value.
     */
    public void setStudyStatuses(
        String read,
        String dictated,
        String transcribed,
        String repPresent,
        String repComplete,
        String verified,
        String lockedForReading) {
        studyStatusRead = read;
        studyStatusDictated = dictated;
        studyStatusTranscribed = transcribed;
        studyStatusRepPresent = repPresent;
        studyStatusRepComplete = repComplete;
        studyStatusVerified = verified;
        studyStatusLockedForReading = lockedForReading;
    }

    public void setPatientId(String value) {
        patientId = value;
    }

    public void setIssuerOfPatientId(String value) {
        issuerOfPatientId = value;
    }

    public void setStudyInstanceUid(String value) {
        studyInstanceUid = value;
    }

    public void setAccessionNumber(String value) {
        accessionNumber = value;
    }

    public void setTranscribedReport(String value) {
        transcribedReport = value;
    }

    public void setVocReportFile(String value) {
        vocReportFile = value;
    }

    /**
     * Stored as the string "true" or "false" because it is sent verbatim as
     * RetrieveTranscribedReport and compared as text in parseRetrieveResponse.
     */
    public void setRetrieveTranscribed(boolean value) {
        retrieveTranscribed = "" + value;
    }

    public void setCallingAeTitle(String value) {
        callingAeTitle = value;
    }

    public void setCalledAeTitle(String value) {
        calledAeTitle = value;
    }

    //results

    public boolean isStatusDictated() {
        return statusDictated;
    }

    public boolean isStatusTranscribed() {
        return statusTranscribed;
    }

    public String getTranscribedReportText() {
        return transcribedReportText;
    }

    public String getTextReportMimeType() {
        return textReportMimeType;
    }

    public String getTextReportUrl() {
        return textReportUrl;
    }

    public String getVoiceReportMimeType() {
        return voiceReportMimeType;
    }

    public String getVoiceReportUrl() {
        return voiceReportUrl;
    }

    public boolean isSucceeded() {
        return succeeded;
    }

    public String getUpdateStatusDetails() {
        return updateStatusDetails;
    }

    /**
     * Blocks this thread until the notifier's run returns on the event thread; an interrupted wait
     * or an exception thrown inside the dialog code is swallowed.
     */
    public void showConnectionError() {
        try {
            SwingUtilities.invokeAndWait(new ConnectionErrorNotifier(this));
        } catch (Exception ex) { /*do nothing*/
        }
    }

    public void showResponseError() {
        try {
            SwingUtilities.invokeAndWait(new ResponseErrorNotifier(this));
        } catch (Exception ex) { /*do nothing*/
        }
    }

    public void run() {
        try {
            // Counted first and uncounted in finally, so the tally drops even when building the
            // dialog or the query throws.
            incrementActiveCount();

            if (listener != null)
                listener.showError(statusKey);

            if (verbose) {
            }

            /*create the progress dialog*/
            ProgressDialog dlgProgr = null;

            // Built even when showProgress is false; only the progressStarted and progressFinished
            // calls depend on that flag.
            if (parentDialog != null)
                dlgProgr =
                    new ProgressDialog(
                        parentDialog,
                        ServiceLocator.getResources().getString("queryServerProgrFrame.title"),
                        ServiceLocator.getResources().getString("queryServerProgrFrame.instProgressLabel"),
                        true,
                        ServiceLocator.getResources().getString("frame.generic.stopCaption"),
                        this);
            else
                dlgProgr =
                    new ProgressDialog(
                        studyInfo.getOwnerFrame(),
                        ServiceLocator.getResources().getString("queryServerProgrFrame.title"),
                        ServiceLocator.getResources().getString("queryServerProgrFrame.instProgressLabel"),
                        true,
                        ServiceLocator.getResources().getString("frame.generic.stopCaption"),
                        this);

            if (showProgress)
                dlgProgr.progressStarted(
                    this,
                    999999999,
                    ServiceLocator.getResources().getString("queryServerProgrFrame.instProgressLabel"));

            /*perform the query*/
            succeeded = performQuery();

            if (verbose) {
            }

            /*close the progress dialog*/
            if (showProgress)
                dlgProgr.progressFinished(this, "");

            // Skipped if performQuery throws; the finally block still lowers the active tally.
            if (listener != null)
                listener.showMessage(statusKey);
        } finally {
            decrementActiveCount();
        }
    }

    /**
     * Sends the study status update or study info retrieve request to the server
     */
    public boolean performQuery() {
        boolean result = false;

        /*prepare the attributes to send*/
        boolean uploadVocReport = false;

        // Properties.setProperty rejects a null value, so every identifier must be a non-null
        // string (they default to empty); the session token, client session id and identifiers are
        // sent in both modes.
        Properties connProperties = new Properties();

        connProperties.setProperty("QueryType", queryTypeName);
        connProperties.setProperty(
            "AuthenticationToken",
            ViewerSession.getInstance().getSessionInfo().getAuthenticationToken());
        connProperties.setProperty(
            "CliSessID",
            ViewerSession.getInstance().getSessionInfo().getClientSessionId());

        connProperties.setProperty("PatientID", patientId);
        connProperties.setProperty("IssuerOfPatientID", issuerOfPatientId);
        connProperties.setProperty("StudyInstanceUID", studyInstanceUid);
        connProperties.setProperty("AccessionNumber", accessionNumber);

        connProperties.setProperty("CallingAETitle", callingAeTitle);
        connProperties.setProperty("CalledAETitle", calledAeTitle);

        // Mode 0 sends Action and, for UpdateStudyStatus, each status that is not asis, then
        // applies the same statuses to the cache once the server confirms.
        if (queryMode == 0) {
            connProperties.setProperty("Action", action);

            if (action.equalsIgnoreCase("UpdateStudyStatus")) {
                if (!studyStatusRead.equalsIgnoreCase("asis"))
                    connProperties.setProperty("StudyStatusRead", studyStatusRead);

                if (!studyStatusDictated.equalsIgnoreCase("asis")) {
                    connProperties.setProperty("StudyStatusDictated", studyStatusDictated);

                    // A dictated status of true attaches the VOC report file, which switches the
                    // request to a multipart upload; compressed selects the deflate file property
                    // name and a deflate Content-Encoding.
                    if (studyStatusDictated.equalsIgnoreCase("true")) {
                        if (compressed) {
                            connProperties.setProperty("Content-Encoding", "deflate");
                            connProperties.setProperty(
                                "file.deflate.UploadedVocReportFile",
                                vocReportFile);
                        } else {
                            connProperties.setProperty("Content-Encoding", "");
                            connProperties.setProperty("file.UploadedVocReportFile", vocReportFile);
                        }

                        uploadVocReport = true;
                    }
                }

                if (!studyStatusTranscribed.equalsIgnoreCase("asis")) {
                    connProperties.setProperty("StudyStatusTranscribed", studyStatusTranscribed);

                    /*handle the transcribed report if the study status transcribed option is True*/
                    if (studyStatusTranscribed.equalsIgnoreCase("true"))
                        connProperties.setProperty("TranscribedReport", transcribedReport);
                }

                if (!studyStatusRepPresent.equalsIgnoreCase("asis"))
                    connProperties.setProperty("StudyStatusRepPresent", studyStatusRepPresent);

                if (!studyStatusRepComplete.equalsIgnoreCase("asis"))
                    connProperties.setProperty("StudyStatusRepComplete", studyStatusRepComplete);

                if (!studyStatusVerified.equalsIgnoreCase("asis"))
                    connProperties.setProperty("StudyStatusVerified", studyStatusVerified);

                if (!studyStatusLockedForReading.equalsIgnoreCase("asis"))
                    connProperties.setProperty(
                        "StudyStatusLockedForReading",
                        studyStatusLockedForReading);
            }

            // Stays null if the exchange throws, and the null then turns into a false result
            // below.
            byte[] queryResp = null;

            if (uploadVocReport) { /*upload report*/

                try {
                    // Assigned under the lock so cancel can close it while sendMultipart or
                    // readResponse is blocked.
                    synchronized (connectionLock) {
                        connection =
                            Strings.openMultipartConnection(ServerSettings.getInstance().proxyUser);
                    }

                    Strings.sendMultipart(connection, connProperties); /*upload report*/

                    synchronized (connectionLock) {
                        connection.setTimeout(ServerSettings.getInstance().transferTimeoutMs);
                    }

                    queryResp = Strings.readResponse(connection); /*get server response*/

                    synchronized (connectionLock) {
                        connection.close();
                        connection = null;
                    }
                } catch (Exception ex) {
                    // On any failure the connection is closed if present (a null connection makes
                    // close throw, which is ignored) and cleared, and the connection error dialog
                    // is shown; the method then continues with a null response.
                    ex.printStackTrace();

                    synchronized (connectionLock) {
                        try {
                            connection.close();
                        } catch (Throwable t) { /*do nothing*/
                        }

                        connection = null;
                    }

                    showConnectionError();
                }
            } else { /*use GET method*/

                try {
                    // ServerSettings proxyUser is used as the starting URL. Each redirect closes
                    // the current connection and sends the same properties to the new URL, until a
                    // reply carries no redirect.
                    String realQueryUrlStr = ServerSettings.getInstance().proxyUser;

                    /*process redirects*/
                    while (realQueryUrlStr != null) {
                        synchronized (connectionLock) {
                            connection = Strings.openConnection(realQueryUrlStr);
                        }

                        Strings.sendProperties(connection, connProperties);
                            /*send query properties*/

                        synchronized (connectionLock) {
                            connection.setTimeout(ServerSettings.getInstance().transferTimeoutMs);
                        }

                        /*redirection*/
                        URL newUrl = connection.getRedirectUrl();

                        if (newUrl != null) {
                            connection.close();
                            connection = null;

                            realQueryUrlStr = newUrl.toString();
                        } else
                            realQueryUrlStr = null;
                    }

                    // After the loop, connection is the last one opened, the one that answered
                    // without a redirect.
                    queryResp = Strings.readResponse(connection); /*get server response*/

                    synchronized (connectionLock) {
                        connection.close();
                        connection = null;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();

                    synchronized (connectionLock) {
                        try {
                            connection.close();
                        } catch (Throwable t) { /*do nothing*/
                        }

                        connection = null;
                    }

                    showConnectionError();
                }
            }

            // A missing response and a failed parse both give false; only a single
            // UpdateStudyInfoResponse whose UpdateStatus is SUCCESS gives true.
            result = (queryResp != null) ? parseUpdateResponse(queryResp) : false;

            /*update the locally cached study status only if the server reported success*/
            if (result) {
                // The study UID is passed to findSeriesByUid; a null result skips the local update
                // but the method still returns true.
                Study dicomStudy =
                    ViewerSession.getInstance().getOptions().findSeriesByUid(this.studyInstanceUid);

                if (dicomStudy != null) {
                    // Only a literal true or false, in any case, is applied; asis or any other
                    // value leaves the cached flag as it was. LockedForReading is sent to the
                    // server but has no local counterpart in this block.
                    if (studyStatusRead.equalsIgnoreCase("true"))
                        dicomStudy.setStatusRead(true);
                    else if (studyStatusRead.equalsIgnoreCase("false"))
                        dicomStudy.setStatusRead(false);

                    if (studyStatusDictated.equalsIgnoreCase("true"))
                        dicomStudy.setStatusDictated(true);
                    else if (studyStatusDictated.equalsIgnoreCase("false"))
                        dicomStudy.setStatusDictated(false);

                    if (studyStatusTranscribed.equalsIgnoreCase("true"))
                        dicomStudy.setStatusTranscribed(true);
                    else if (studyStatusTranscribed.equalsIgnoreCase("false"))
                        dicomStudy.setStatusTranscribed(false);

                    if (studyStatusRepPresent.equalsIgnoreCase("true"))
                        dicomStudy.setStatusRepPresent(true);
                    else if (studyStatusRepPresent.equalsIgnoreCase("false"))
                        dicomStudy.setStatusRepPresent(false);

                    if (studyStatusRepComplete.equalsIgnoreCase("true"))
                        dicomStudy.setStatusRepComplete(true);
                    else if (studyStatusRepComplete.equalsIgnoreCase("false"))
                        dicomStudy.setStatusRepComplete(false);

                    if (studyStatusVerified.equalsIgnoreCase("true"))
                        dicomStudy.setStatusVerified(true);
                    else if (studyStatusVerified.equalsIgnoreCase("false"))
                        dicomStudy.setStatusVerified(false);
                }
            }
        }
        else if (queryMode == 1) {
            // Both retrieve flags are sent as given, even when the audio download path below is
            // taken.
            connProperties.setProperty("RetrieveDictatedReport", retrieveDictated);
            connProperties.setProperty("RetrieveTranscribedReport", retrieveTranscribed);

            byte[] queryResp = null;

            if (retrieveDictated.equalsIgnoreCase("true")) /*attempt to download audio report*/
            {
                /*prepare the report file*/
                String audioReportPathStr =
                    ClientSettings.getInstance().getLocalStoragePrefs().getCacheFolderPath() + "/Audio";

                // Cache path example: a cache folder of /c and a UID of 1.2.3 give
                // /c/Audio/Study_1.2.3.wav.
                File audioReportFile =
                    new File(
                        audioReportPathStr,
                        "Study_"
                            + studyInstanceUid
                            + ".wav");

                // An existing file counts as success without contacting the server, and the status
                // result fields are not refreshed.
                if (audioReportFile.exists())
                    result = true;
                else {
                    try {
                        // Retrieve mode starts from ServerSettings proxyPassword as the URL and
                        // follows redirects in the same way as mode 0.
                        String realQueryUrlStr = ServerSettings.getInstance().proxyPassword;

                        /*process redirects*/
                        while (realQueryUrlStr != null) {
                            synchronized (connectionLock) {
                                connection = Strings.openConnection(realQueryUrlStr);
                            }

                            Strings.sendProperties(connection, connProperties);
                                /*send query properties*/

                            synchronized (connectionLock) {
                                connection.setTimeout(ServerSettings.getInstance().transferTimeoutMs);
                            }

                            /*redirection*/
                            URL newUrl = connection.getRedirectUrl();

                            if (newUrl != null) {
                                connection.close();
                                connection = null;

                                realQueryUrlStr = newUrl.toString();
                            } else
                                realQueryUrlStr = null;
                        }

                        /*download audio file*/
                        result =
                            Strings.downloadToFile(
                                connection,
                                audioReportFile.getAbsolutePath(),
                                null,
                                0,
                                0,
                                "",
                                null);

                        // Here result comes from downloadToFile rather than from any XML, so the
                        // status getters keep their previous values after this branch.
                        synchronized (connectionLock) {
                            connection.close();
                            connection = null;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();

                        synchronized (connectionLock) {
                            try {
                                connection.close();
                            } catch (Throwable t) { /*do nothing*/
                            }

                            connection = null;
                        }

                        showConnectionError();
                    }
                }
            } else { /*use GET method*/

                // The text branch follows the same redirect loop and then parses the reply with
                // parseRetrieveResponse.
                try {
                    String realQueryUrlStr = ServerSettings.getInstance().proxyPassword;

                    /*process redirects*/
                    while (realQueryUrlStr != null) {
                        synchronized (connectionLock) {
                            connection = Strings.openConnection(realQueryUrlStr);
                        }

                        Strings.sendProperties(connection, connProperties);
                            /*send query properties*/

                        synchronized (connectionLock) {
                            connection.setTimeout(ServerSettings.getInstance().transferTimeoutMs);
                        }

                        /*redirection*/
                        URL newUrl = connection.getRedirectUrl();

                        if (newUrl != null) {
                            connection.close();
                            connection = null;

                            realQueryUrlStr = newUrl.toString();
                        } else
                            realQueryUrlStr = null;
                    }

                    queryResp = Strings.readResponse(connection); /*get server response*/

                    synchronized (connectionLock) {
                        connection.close();
                        connection = null;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();

                    synchronized (connectionLock) {
                        try {
                            connection.close();
                        } catch (Throwable t) { /*do nothing*/
                        }

                        connection = null;
                    }

                    showConnectionError();
                }

                result = (queryResp != null) ? parseRetrieveResponse(queryResp) : false;
            }
        }

        return result;
    }

    /**
     * Parses the reply as XML and requires exactly one UpdateStudyInfoResponse element; zero or
     * several show the response error and give false. Returns true only when UpdateStatus equals
     * SUCCESS ignoring case. A FAIL or missing status gives false without a dialog, and the
     * server's reason is left in updateStatusDetails.
     */
    private boolean parseUpdateResponse(byte[] xmlResponse) {
        if (xmlResponse == null || xmlResponse.length == 0)
            return false;

        try {
            NodeList respList = XmlUtil.getDocumentBuilder().parse(new ByteArrayInputStream(xmlResponse))
                    .getElementsByTagName("UpdateStudyInfoResponse");

            if (respList.getLength() != 1) {
                showResponseError();
                return false;
            }

            Node respNode = respList.item(0);

            String updateStatus = XmlUtil.getString(respNode, "UpdateStatus", "");
            updateStatusDetails = XmlUtil.getString(respNode, "UpdateStatusDetails", "");

            if (updateStatus.equalsIgnoreCase("SUCCESS"))
                return true;

            /*the server responded with a "FAIL" update status code*/
            else
                return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            showResponseError();

            return false;
        }
    }

    /**
     * Applies the same one-element rule with RetrieveStudyInfoResponse. A missing status element
     * reads as false and a missing string as empty. The transcribed text is read only when
     * retrieveTranscribed is true; otherwise transcribedReportText keeps its previous value.
     */
    private boolean parseRetrieveResponse(byte[] xmlResponse) {
        if (xmlResponse == null || xmlResponse.length == 0)
            return false;

        try {
            NodeList respList = XmlUtil.getDocumentBuilder().parse(new ByteArrayInputStream(xmlResponse))
                    .getElementsByTagName("RetrieveStudyInfoResponse");

            if (respList.getLength() != 1) {
                showResponseError();
                return false;
            }

            Node respNode = respList.item(0);

            statusRead = XmlUtil.getBoolean(respNode, "StudyStatusRead", false);
            statusDictated = XmlUtil.getBoolean(respNode, "StudyStatusDictated", false);
            statusTranscribed = XmlUtil.getBoolean(respNode, "StudyStatusTranscribed", false);
            statusRepPresent = XmlUtil.getBoolean(respNode, "StudyStatusRepPresent", false);
            statusRepComplete = XmlUtil.getBoolean(respNode, "StudyStatusRepComplete", false);
            statusVerified = XmlUtil.getBoolean(respNode, "StudyStatusVerified", false);
            statusLockedForReading = XmlUtil.getBoolean(respNode, "StudyStatusLockedForReading", false);

            textReportMimeType = XmlUtil.getString(respNode, "TextReportMIMEType", "");
            textReportUrl = XmlUtil.getString(respNode, "TextReportURL", "");
            voiceReportMimeType = XmlUtil.getString(respNode, "VoiceReportMIMEType", "");
            voiceReportUrl = XmlUtil.getString(respNode, "VoiceReportURL", "");

            if (retrieveTranscribed.equalsIgnoreCase("true"))
                transcribedReportText = XmlUtil.getString(respNode, "TranscribedReport", "");

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();

            showResponseError();

            return false;
        }
    }

    /**
     * Called from the progress dialog's stop action, possibly on another thread. It closes the
     * connection currently in use, if any, and ignores any error from close; with no request in
     * flight the field is null and nothing happens.
     */
    @Override
    public void cancel() {
        try {
            synchronized (connectionLock) {
                if (connection != null)
                    connection.close();
            }
        } catch (Throwable t) { /*do nothing*/
        }
    }

    @Override
    public boolean isCancelled() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
