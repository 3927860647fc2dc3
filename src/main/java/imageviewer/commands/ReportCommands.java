/*
 * Runs the report menu commands for the study shown in a screen panel, and keeps the menu's report
 * actions enabled or disabled to match the background work still running. Dictation, transcription
 * and structured-report requests each check the selection first, then start a worker thread with
 * this object as its listener. When the worker finishes, it calls showMessage, and showMessage
 * opens the matching dialog or browser window on the Swing event thread. The shared fields
 * pendingAction and studyData carry the request from the command that starts the work to that
 * callback. Counters for each kind of work are raised with hold methods and lowered with release
 * methods; updateActionStates reads them all and sets the action states.
 */
package imageviewer.commands;

import imageviewer.DemoLicense;
import imageviewer.ImageViewer;
import imageviewer.background2.SrQuerier;
import imageviewer.background2.SrRetriever;
import imageviewer.background2.StudyStatusUpdater;
import imageviewer.dialogs.DictationDialog;
import imageviewer.dialogs.SRSelectionDialog;
import imageviewer.dialogs.TranscribeDialog;
import imageviewer.display.StudyDisplayPanel;
import imageviewer.error.MessageSink;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.ClientSettings;
import imageviewer.settings.ServerSettings;
import imageviewer.settings.UserSettings;
import imageviewer.settings.ViewerSession;
import imageviewer.utility.GUIUtil;

import java.awt.Component;
import java.awt.Dialog;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import elrono.dataset.DataSet;
import elrono.dicom2.Record;
import elrono.dicom2.Series;
import elrono.dicom2.Study;
import elrono.fileio.FileUtil;
import elrono.model.DicomImage;
import elrono.net.Strings;
import elrono.report.ReportBuilder;
import elrono.report.ReportTableModel;
import elrono.report.StructuredReport;
import elrono.resources.ServiceLocator;

/**
 * The Command object which contains commands for the report menu
 */
public class ReportCommands implements MessageSink {

    /** the reference to the main application of the viewer */
    ImageViewer viewer = null;
    /**
     * Kind of report request waiting for the status task to finish: 1 transcribe, 2 view
     * dictation, 3 transcript read-only, 4 dictation read-only, 0 none. showMessage reads it to
     * choose the dialog and read-only mode, then sets it back to 0.
     */
    private int pendingAction = 0;
    /**
     * Data set of the study being reported on. startReportTask, createSr and markStudyVerified set
     * it, and the structured-report query result replaces it. showMessage reads it to fill the
     * dialogs and build the dictation request.
     */
    DataSet studyData = null;

    /**
     * Status task started by startReportTask. It is kept so that showMessage can read the report
     * URLs, MIME types, transcribed text and status flags once the thread reports back.
     */
    private StudyStatusUpdater reportTask = null;
    /**
     * Retriever for the last edit or view request. showMessage reads its result table and owner
     * panel, then sets this field back to null.
     */
    private SrRetriever srRetriever = null;
    /**
     * Querier started by createSr. showMessage reads its target image, owner and maximum series
     * number, then sets this field back to null.
     */
    private SrQuerier srQuerier = null;

    /** private object, used for synchronization */
    private final Object stateLock = new Object();

    // internal states, trigger enabling and disabling of the gui
    private int viewHolds = 0;
    /**
     * Each counter records how many operations of one kind are in progress. Any value above zero
     * makes updateActionStates disable the related actions. Hold and release calls must come in
     * pairs, or the actions stay off or come back on too early.
     */
    private int editHolds = 0;
    private int saveHolds = 0;
    private int dictateHolds = 0;
    private int markHolds = 0;
    private int retrieveHolds = 0;
    private int customHolds = 0;
    /**
     * The report, query, structured-report view and transcription counters are the strongest
     * group: while any of them is above zero, every report action is disabled.
     */
    private int reportHolds = 0;
    private int srViewHolds = 0;
    private int transcribeHolds = 0;
    private int queryHolds = 0;
    private int srEditHolds = 0;

    /**
     * Create an instance of <code>ReportCommands</code> using a reference to
     * the <code>ImageViewer</code> as a target.
     * 
     * @param viewer
     *            reference to the viewer
     */
    public ReportCommands(final ImageViewer viewer) {
        this.viewer = viewer;
    }

    /**
     * Asks the user whether to continue when the study of the selected image
     * contains temporarily lossy images.
     * 
     * @param screenPanel
     *            the frame in which the image resides
     * @return false if the user declined to continue, true in any other case
     */
    public boolean confirmDiscardLossy(final ScreenPanel screenPanel) {
        // Defaults to continuing. With no selected image, or an image without a study model, no
        // question is asked.
        boolean ret = true;
        DicomImage image = screenPanel.getDisplayPanel().getSelectedImageData();
        if (image != null) {
            elrono.model.Study studyModel = image.getImageStack().getStudy();
            if (studyModel != null) {

                // The question appears only when the study model reports changes, that is, when
                // temporarily lossy images are present.
                if (studyModel.hasChanges()) {
                    int input = GUIUtil
                            .showQuestionDialog(screenPanel, ServiceLocator
                                    .getResources().getString(
                                            "warn.dlg.studyTmpLossyImgsReport.msg"),
                                    ServiceLocator.getResources().getString(
                                            "warn.dlg.generic.title"),
                                    JOptionPane.YES_NO_OPTION);
                    // Only an explicit No stops the action. Closing the dialog returns
                    // CLOSED_OPTION, so the result stays true and the caller goes on.
                    if (input == JOptionPane.NO_OPTION) {
                        // do not continue
                        ret = false;
                    }
                }
            }
        }

        // return result
        return ret;
    }

    /**
     * Retrieves the report status of the selected study and opens the
     * dictation dialog.
     * 
     * @param screenPanel
     *            the frame in which the image resides
     */
    public void viewReport(final ScreenPanel screenPanel) {
        // The lossy-image question comes first, so a user who declines is never asked about
        // unlocking the study and no task starts.
        if (!confirmDiscardLossy(screenPanel)) {
            return;
        }
        if (screenPanel.getDisplayPanel().canUseSelectedPanel(true)) {
            // Editing commands need the study unlocked. If the user cancels this question, nothing
            // further happens.
            if (!viewer.getEditCommands().confirmUnlockedStudy(screenPanel)) {
                return;
            }

            // Set before the task starts, because the worker thread calls showMessage, which reads
            // this value to open the editable dictation dialog.
            pendingAction = 2;
            startReportTask(screenPanel, false);
        }
    }

    /**
     * Retrieves the report status of the selected study and opens the
     * dictation dialog read-only.
     * 
     * @param screenPanel
     *            the frame in which the image resides
     */
    public void listenToDictatedReport(final ScreenPanel screenPanel) {

        // Listening is read-only, so neither the lossy-image question nor the unlock question is
        // asked here, unlike viewReport.
        if (screenPanel.getDisplayPanel().canUseSelectedPanel(true)) {
            // Value 4 makes showMessage open the dictation dialog with setReadOnly(true).
            pendingAction = 4;
            startReportTask(screenPanel, false);
        }
    }

    /**
     * Retrieves the report of the selected study and opens the transcription
     * dialog.
     * 
     * @param screenPanel
     *            the frame in which the image resides
     */
    public void transcribeReport(final ScreenPanel screenPanel) {
        // Same checks as viewReport: lossy images first, then the selected panel, then the unlock
        // question.
        if (!confirmDiscardLossy(screenPanel)) {
            return;
        }
        if (screenPanel.getDisplayPanel().canUseSelectedPanel(true)) {
            if (!viewer.getEditCommands().confirmUnlockedStudy(screenPanel)) {
                return;
            }

            // Value 1 opens the transcription dialog ready for editing, and asText=true asks the
            // status task for the transcribed report.
            pendingAction = 1;
            startReportTask(screenPanel, true);
        }
    }

    /**
     * Retrieves the report of the selected study and opens the transcription
     * dialog read-only.
     * 
     * @param screenPanel
     *            the frame in which the image resides
     */
    public void listenToTranscript(final ScreenPanel screenPanel) {

        if (screenPanel.getDisplayPanel().canUseSelectedPanel(true)) {
            // Value 3 opens the transcription dialog with setReadOnlyReport(true) once the text
            // report has been fetched.
            pendingAction = 3;
            startReportTask(screenPanel, true);
        }
    }

    /**
     * Opens the report files found for the selected study.
     * 
     * @param screenPanel
     *            the frame in which the image resides
     */
    public void viewStudyReport(final ScreenPanel screenPanel) {
        // Every failure, including a missing selected image or a date that cannot be compared, is
        // printed and ignored, so the command simply does nothing visible.
        try {
            if (screenPanel.getDisplayPanel().canUseSelectedPanel(true)) {
                DataSet dataSet = screenPanel.getDisplayPanel()
                        .getSelectedImageData().getDataSet();
                String studyUid = dataSet.getStudyInstanceUid();
                String patientId = dataSet.getPatientId();
                String accNr = dataSet.getAccessionNumber();
                StudyDisplayPanel dPanel = screenPanel.getDisplayPanel()
                        .getSelectedStudyPanel();
                // The hanging protocol of the selected study panel supplies the study model whose
                // images are searched below.
                elrono.model.Study studyModel = dPanel.getHangingProtocol();

                DicomImage firstImage = null;
                boolean imageFound = false;
                ArrayList<Object> details = new ArrayList<Object>();
                // collectDetails fills the list with the study's images. Each entry is cast to
                // DicomImage in the loop below.
                studyModel.collectDetails(details);

                // find the image with the latest content date and time
                for (int i = 0; i < details.size(); i++) {
                    DataSet ds = ((DicomImage) details.get(i)).getDataSet();

                    // The first image becomes the first candidate. Each later image replaces it
                    // only if its content is strictly later.
                    if (firstImage == null) {
                        firstImage = ((DicomImage) details.get(i));
                    } else {
                        DataSet dsFirst = firstImage.getDataSet();

                        // The content date decides first; the content time breaks a tie. For
                        // example, date 20200102 beats 20200101 whatever the times are, and with
                        // equal dates time 101500 beats 093000. Images with equal date and time
                        // keep the earlier one in the list.
                        if (ds.getContentDate().compareTo(
                                dsFirst.getContentDate()) > 0) {
                            firstImage = ((DicomImage) details.get(i));
                        } else if (ds.getContentDate().equals(
                                dsFirst.getContentDate())) {
                            if (ds.getContentTime().compareTo(
                                    dsFirst.getContentTime()) > 0) {
                                firstImage = ((DicomImage) details.get(i));
                            }
                        }
                    }
                }

                // show the latest image
                if (firstImage != null) {
                    // The newest image is shown in the study panel before any report is opened, so
                    // the report can be read next to it.
                    viewer.getDisplayPanel().showImage(firstImage, dPanel);
                }

                // reports are looked up in the non-DICOM directory
                File nonDcmDir = new File(viewer.getNonDicomDirectory());
                if (nonDcmDir != null) {
                    // The listing of the non-DICOM directory is used twice: to match report names
                    // by study UID, and to decide later whether to warn or open the directory.
                    File[] nonImages = FileUtil.listFiles(nonDcmDir, true);

                    // Flat-file names are built from the study UID. For UID 1.2.3 the text name is
                    // RPT_1.2.3.txt, and the others differ only by extension.
                    String txtFileName = "RPT_" + studyUid + ".txt";
                    String pdfFileName = "RPT_" + studyUid + ".pdf";
                    String docFileName = "RPT_" + studyUid + ".doc";
                    String rtfFileName = "RPT_" + studyUid + ".rtf";
                    String wavFileName = "RPT_" + studyUid + ".wav";
                    String mp3FileName = "RPT_" + studyUid + ".mp3";

                    for (int i = 0; i < nonImages.length; i++) {

                        // Names are compared without regard to case, so RPT_1.2.3.PDF also
                        // matches. Every match is opened, so a study can open several browser
                        // windows.
                        if (nonImages[i].getName().equalsIgnoreCase(
                                txtFileName)
                                || nonImages[i].getName().equalsIgnoreCase(
                                        pdfFileName)
                                || nonImages[i].getName().equalsIgnoreCase(
                                        docFileName)
                                || nonImages[i].getName().equalsIgnoreCase(
                                        rtfFileName)
                                || nonImages[i].getName().equalsIgnoreCase(
                                        wavFileName)
                                || nonImages[i].getName().equalsIgnoreCase(
                                        mp3FileName)) {

                            // Any opened report, from this search or from the fixed folders below,
                            // stops the fallback warning or directory view at the end.
                            imageFound = true;
                            ImageViewer.openInBrowser(nonImages[i].toURI()
                                    .toURL());
                        }
                    }

                    // Patient ID and accession number are escaped before they become folder names.
                    // The study UID used in the third layout is not escaped.
                    String escapedPID = FileUtil.escapeFileName(patientId);
                    String escapedAN = FileUtil.escapeFileName(accNr);

                    // First fixed layout: AccessionNumber/<patient>/<accession>/Report.<ext>. Each
                    // of the four extensions that exists on disk is opened.
                    File txtA = new File(nonDcmDir.getAbsolutePath()
                            + "/AccessionNumber/" + escapedPID + "/"
                            + escapedAN + "/Report.txt");
                    File pdfA = new File(nonDcmDir.getAbsolutePath()
                            + "/AccessionNumber/" + escapedPID + "/"
                            + escapedAN + "/Report.pdf");
                    File docA = new File(nonDcmDir.getAbsolutePath()
                            + "/AccessionNumber/" + escapedPID + "/"
                            + escapedAN + "/Report.doc");
                    File rtfA = new File(nonDcmDir.getAbsolutePath()
                            + "/AccessionNumber/" + escapedPID + "/"
                            + escapedAN + "/Report.rtf");
                    if (txtA.exists()) {
                        imageFound = true;
                        ImageViewer.openInBrowser(txtA.toURI().toURL());
                    }
                    if (pdfA.exists()) {
                        imageFound = true;
                        ImageViewer.openInBrowser(pdfA.toURI().toURL());
                    }
                    if (docA.exists()) {
                        imageFound = true;
                        ImageViewer.openInBrowser(docA.toURI().toURL());
                    }
                    if (rtfA.exists()) {
                        imageFound = true;
                        ImageViewer.openInBrowser(rtfA.toURI().toURL());
                    }

                    // Second layout, by patient only: PatientID/<patient>/Report.<ext>. Reports
                    // found here are opened as well as those found in the other layouts.
                    File txtP = new File(nonDcmDir.getAbsolutePath()
                            + "/PatientID/" + escapedPID + "/" + "Report.txt");
                    File pdfP = new File(nonDcmDir.getAbsolutePath()
                            + "/PatientID/" + escapedPID + "/" + "Report.pdf");
                    File docP = new File(nonDcmDir.getAbsolutePath()
                            + "/PatientID/" + escapedPID + "/" + "Report.doc");
                    File rtfP = new File(nonDcmDir.getAbsolutePath()
                            + "/PatientID/" + escapedPID + "/" + "Report.rtf");
                    if (txtP.exists()) {
                        imageFound = true;
                        ImageViewer.openInBrowser(txtP.toURI().toURL());
                    }
                    if (pdfP.exists()) {
                        imageFound = true;
                        ImageViewer.openInBrowser(pdfP.toURI().toURL());
                    }
                    if (docP.exists()) {
                        imageFound = true;
                        ImageViewer.openInBrowser(docP.toURI().toURL());
                    }
                    if (rtfP.exists()) {
                        imageFound = true;
                        ImageViewer.openInBrowser(rtfP.toURI().toURL());
                    }

                    // Third layout, by study: StudyInstanceUID/<uid>/Report.<ext>, using the raw
                    // study UID as the folder name.
                    File txtS = new File(nonDcmDir.getAbsolutePath()
                            + "/StudyInstanceUID/" + studyUid + "/Report.txt");
                    File pdfS = new File(nonDcmDir.getAbsolutePath()
                            + "/StudyInstanceUID/" + studyUid + "/Report.pdf");
                    File docS = new File(nonDcmDir.getAbsolutePath()
                            + "/StudyInstanceUID/" + studyUid + "/Report.doc");
                    File rtfS = new File(nonDcmDir.getAbsolutePath()
                            + "/StudyInstanceUID/" + studyUid + "/Report.rtf");
                    if (txtS.exists()) {
                        imageFound = true;
                        ImageViewer.openInBrowser(txtS.toURI().toURL());
                    }
                    if (pdfS.exists()) {
                        imageFound = true;
                        ImageViewer.openInBrowser(pdfS.toURI().toURL());
                    }
                    if (docS.exists()) {
                        imageFound = true;
                        ImageViewer.openInBrowser(docS.toURI().toURL());
                    }
                    if (rtfS.exists()) {
                        imageFound = true;
                        ImageViewer.openInBrowser(rtfS.toURI().toURL());
                    }

                    // With no match anywhere, an empty directory listing gives a warning.
                    // Otherwise the whole directory is opened so the user can look through it.
                    if (!imageFound) {
                        // show a message and open the dir instead
                        if (nonImages.length == 0) {
                            GUIUtil.showMessageDialog(
                                    screenPanel,
                                    ServiceLocator
                                            .getResources()
                                            .getString(
                                                    "warn.dlg.noReportForStudyWarn.msg"),
                                    ServiceLocator.getResources().getString(
                                            "warn.dlg.generic.title"),
                                    JOptionPane.WARNING_MESSAGE);
                        } else {
                            // The directory itself is opened as a URL, so the user sees the files
                            // there even though none had a recognised report name.
                            ImageViewer.openInBrowser(nonDcmDir.toURI().toURL());
                        }
                    }
                } else if (!imageFound) {
                    GUIUtil.showMessageDialog(
                            screenPanel,
                            ServiceLocator.getResources().getString(
                                    "warn.dlg.noReportForStudyWarn.msg"),
                            ServiceLocator.getResources().getString(
                                    "warn.dlg.generic.title"),
                            JOptionPane.WARNING_MESSAGE);
                }
            }
        } catch (Exception e) {
            // Errors are only printed. No message dialog appears, and no hold is involved, because
            // this command runs without a background task.
            e.printStackTrace();
        }
    }

    // ==================================================================
    //
    // Begin of imageviewer.background2 task handling
    //
    // ==================================================================

    /**
     * Create a structured report for the current study.
     * 
     * @param screenPanel
     *            the frame in which the image resides
     */
    public void createSr(final ScreenPanel screenPanel) {
        if (!confirmDiscardLossy(screenPanel)) {
            return;
        }
        if (screenPanel.getDisplayPanel().canUseSelectedPanel(true)) {
            if (!viewer.getEditCommands().confirmUnlockedStudy(screenPanel)) {
                return;
            }

            // The selected image's data set becomes the shared study data. showMessage replaces it
            // with the querier's target when the query finishes.
            DicomImage image = screenPanel.getDisplayPanel().getSelectedImageData();
            studyData = image.getDataSet();

            Series parentSeries = null;
            Study studyInfo = null;

            // The study record is reached from the image record through its parent series. If
            // either link is missing, studyInfo stays null and is passed on as null.
            Record imageInfo = image.getImageInfo();
            if (imageInfo != null) {
                parentSeries = (Series) imageInfo.getParent();
                if (parentSeries != null) {
                    studyInfo = (Study) parentSeries.getParent();
                }
            }
            
            // The querier reports back through showMessage or showError under the name
            // SR_QUERIER_THREAD. Those branches handle the dialog and the query hold.
            srQuerier = new SrQuerier(viewer, screenPanel, null, image,
                    studyInfo);
            srQuerier.setListener(this);
            srQuerier.setShowProgress(true);

            // The query runs on its own thread at normal priority, so the calling thread returns
            // at once.
            Thread reportThread = new Thread(srQuerier);
            reportThread.setPriority(Thread.NORM_PRIORITY);
            reportThread.start();
        }
    }

    /**
     * Retrieves the structured reports of the current study for editing.
     * 
     * @param screenPanel
     *            the frame in which the image resides
     */
    public void editSr(final ScreenPanel screenPanel) {
        if (!confirmDiscardLossy(screenPanel)) {
            return;
        }
        if (screenPanel.getDisplayPanel().canUseSelectedPanel(true)) {
            if (!viewer.getEditCommands().confirmUnlockedStudy(screenPanel)) {
                return;
            }
            // The study record is looked up the same way as in createSr, from the image record
            // through the parent series.
            DicomImage displayImage = screenPanel.getDisplayPanel()
                    .getSelectedImageData();
            Record imageInfo = displayImage.getImageInfo();
            Series parentSeries = null;
            Study studyInfo = null;
            if (imageInfo != null) {
                parentSeries = (Series) imageInfo.getParent();
                if (parentSeries != null) {
                    studyInfo = (Study) parentSeries.getParent();
                }
            }
            
            // The empty table model is filled by the retriever. showMessage later reads it through
            // getRequest to count and pick the reports.
            ReportTableModel srReports = new ReportTableModel();
            srRetriever = new SrRetriever(viewer, screenPanel, null, srReports,
                    studyInfo);

            srRetriever.setListener(this);
            srRetriever.setShowProgress(true);
            // The thread name picks the edit branch in showMessage and showError. viewSr uses a
            // different name, which sends its result to the view branch.
            srRetriever.setThreadName("SR_RETRIEVER_THREAD_EDIT");

            Thread reportThread = new Thread(srRetriever);
            reportThread.setPriority(Thread.NORM_PRIORITY);
            reportThread.start();
        }
    }

    /**
     * Retrieves the structured reports of the current study for viewing.
     * 
     * @param screenPanel
     *            the frame in which the image resides
     */
    public void viewSr(final ScreenPanel screenPanel) {
        // Viewing does not change the study, so neither the lossy-image question nor the unlock
        // question is asked.
        if (screenPanel.getDisplayPanel().canUseSelectedPanel(true)) {
            DicomImage displayImage = screenPanel.getDisplayPanel()
                    .getSelectedImageData();
            Record imageInfo = displayImage.getImageInfo();
            Series parentSeries = null;
            Study studyInfo = null;
            if (imageInfo != null) {
                parentSeries = (Series) imageInfo.getParent();
                if (parentSeries != null) {
                    studyInfo = (Study) parentSeries.getParent();
                }
            }
            
            ReportTableModel srReports = new ReportTableModel();
            srRetriever = new SrRetriever(viewer, screenPanel, null, srReports,
                    studyInfo);
            srRetriever.setListener(this);
            srRetriever.setShowProgress(true);
            // This name sends the result to the view branch of showMessage, which opens reports
            // through runInDialog rather than the editor.
            srRetriever.setThreadName("SR_RETRIEVER_THREAD_VIEW");

            Thread reportThread = new Thread(srRetriever);
            reportThread.setPriority(Thread.NORM_PRIORITY);
            reportThread.start();
        }
    }

    /**
     * Shows the given report in a dialog on the event thread.
     * 
     * @param frame
     *            the parent frame
     * @param reportWindow
     *            the report window
     * @param refReport
     *            the report object
     */
    public void runInDialog(final ScreenPanel frame,
            final Component reportWindow, final StructuredReport refReport) {
        // A single structured report is wrapped in a task and handed to GUIUtil.runOnEventThread,
        // because dialogs must be built on the Swing event thread while the caller may be a worker
        // thread.
        GUIUtil.runOnEventThread(new ReportViewerOpenTask(this, refReport, reportWindow,
                frame), true);
    }

    /**
     * Opens the given structured report for editing on the event thread.
     * 
     * @param frame
     *            the parent frame
     * @param reportWindow
     *            the report window
     * @param srInfo
     *            the report object
     * @param index
     *            the index passed to the editor
     */
    public void runSrInDialog(final ScreenPanel frame,
            final Component reportWindow, final ReportBuilder srInfo,
            final int index) {
        // The editor task receives the builder and the index. For a single retrieved report,
        // showMessage passes that report's instance number plus one.
        GUIUtil.runOnEventThread(new SrViewerOpenTask(this, srInfo, frame,
                index, reportWindow), true);
    }

    /**
     * Create a custom-protocol report for the current study.
     * 
     * @param screenPanel
     *            the frame in which the image resides
     */
    public void createCustomReport(final ScreenPanel screenPanel) {
        if (!confirmDiscardLossy(screenPanel)) {
            return;
        }
        if (screenPanel.getDisplayPanel().canUseSelectedPanel(true)) {

            // Creating a custom report passes the configured import folder path to the view
            // commands' handler.
            viewer.getViewCommands().handleCustomUrl(screenPanel,
                    ServerSettings.getInstance().importFolderPath, false);
        }
    }

    /**
     * View a custom-protocol report for the current study.
     * 
     * @param screenPanel
     *            the frame in which the image resides
     */
    public void viewCustomReport(final ScreenPanel screenPanel) {
        if (screenPanel.getDisplayPanel().canUseSelectedPanel(true)) {

            // Viewing a custom report passes the default send target instead of the import folder
            // path. It skips the lossy-image question.
            viewer.getViewCommands().handleCustomUrl(screenPanel,
                    ServerSettings.getInstance().defaultSendTarget, false);
        }
    }

    /**
     * Set the status of the current study to "verified".
     * 
     * @param screenPanel
     *            the frame in which the image resides
     */
    public void markStudyVerified(final ScreenPanel screenPanel) {
        if (screenPanel.getDisplayPanel().canUseSelectedPanel(true)) {
            DicomImage image = screenPanel.getDisplayPanel().getSelectedImageData();
            // With no selected image, studyData keeps its earlier value. The status update then
            // refers to the study handled before.
            if (image != null) {
                studyData = image.getDataSet();
            }

            // The two alternate values of the data set serve as the calling and called AE titles
            // of the status request.
            String callingAeTitle = studyData.getAlternateValue();
            String calledAeTitle = studyData.getAlternateValue2();
            
            // Unlike the other status requests, this updater is not put on a thread. performQuery
            // runs on the calling thread, and the result dialog appears straight after it.
            StudyStatusUpdater statusManager = new StudyStatusUpdater(viewer,
                    screenPanel);
            statusManager.setPatientId(studyData.getPatientId());
            statusManager.setIssuerOfPatientId(studyData.getPatientIdIssuer());
            statusManager.setStudyInstanceUid(studyData.getStudyInstanceUid());
            statusManager.setAccessionNumber(studyData.getAccessionNumber());

            // Query mode 0 is used here, while startReportTask uses 1 to fetch report details.
            statusManager.setQueryMode(0);
            // Of the seven status values, only the sixth is set to true. The rest are passed as
            // asis.
            statusManager.setStudyStatuses("asis", "asis", "asis",
                    "asis", "asis", "true", "asis");
            statusManager.setCallingAeTitle(callingAeTitle);
            statusManager.setCalledAeTitle(calledAeTitle);

            // result?
            if (statusManager.performQuery()) {
                // A true result from performQuery shows the confirmation. A false result shows the
                // error dialog in the else branch.
                GUIUtil.showMessageDialog(screenPanel, ServiceLocator
                        .getResources()
                        .getString("msg.dlg.studyStatusVerified.msg"), ServiceLocator
                        .getResources().getString("msg.dlg.generic.title"),
                        JOptionPane.INFORMATION_MESSAGE);

            } else {
                // status is invalid
                GUIUtil.showMessageDialog(
                        screenPanel,
                        ServiceLocator.getResources().getString(
                                "err.dlg.studyStatusVerifiedNotSet.msg"),
                        ServiceLocator.getResources().getString("err.dlg.generic.title"),
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Starts a background task to retrieve the report.
     * 
     * @param screenPanel
     *            the frame in which the image resides
     * @param asText
     *            indicates if the text report is requested (otherwise
     *            vice-versa)
     */
    private void startReportTask(final ScreenPanel screenPanel,
            final boolean asText) {
        // The selected image refreshes the shared study data. With no selection, the data set from
        // an earlier request is kept, and the return below happens only if none was ever set.
        DicomImage image = screenPanel.getDisplayPanel().getSelectedImageData();
        if (image != null) {
            studyData = image.getDataSet();
        }
        if (studyData == null) {
            // error condition found
            return;
        }

        if (studyData != null) {
            String studyUid = studyData.getStudyInstanceUid();
            // A study UID that is blank after trimming cannot identify the report. The user is
            // warned and no task starts, so pendingAction keeps the value the caller set.
            if (studyUid.trim().length() == 0) {
                // show warning through dialog
                GUIUtil.showMessageDialog(screenPanel, ServiceLocator.getResources().getString("warn.dlg.invalidStudyUIDWarn.msg"), 
                        ServiceLocator.getResources().getString("warn.dlg.generic.title"), JOptionPane.WARNING_MESSAGE);
                return;
            }
        }

        String patientId = studyData.getPatientId();
        String idIssuer = studyData.getPatientIdIssuer();
        String studyUid = studyData.getStudyInstanceUid();
        String studyAcc = studyData.getAccessionNumber();

        // The AE titles come from the data set's alternate values, as in markStudyVerified.
        String callingAeTitle = studyData.getAlternateValue();
        String calledAeTitle = studyData.getAlternateValue2();

        // The new updater replaces any earlier one in the shared field, and showMessage reads its
        // results from that field.
        reportTask = new StudyStatusUpdater(viewer, screenPanel);
        // The null is cast to Dialog to choose the Dialog overload of setParentDialog.
        reportTask.setParentDialog((Dialog) null);
        reportTask.setListener(this);
        reportTask.setPatientId(patientId);
        reportTask.setIssuerOfPatientId(idIssuer);
        reportTask.setStudyInstanceUid(studyUid);
        reportTask.setAccessionNumber(studyAcc);
        // Query mode 1 asks for the report information that showMessage reads: URLs, MIME types,
        // transcribed text and status flags.
        reportTask.setQueryMode(1);
        // true asks for the transcribed text report (transcribe and listenToTranscript). false
        // asks for the voice report (viewReport and listenToDictatedReport).
        reportTask.setRetrieveTranscribed(asText);
        reportTask.setCallingAeTitle(callingAeTitle);
        reportTask.setCalledAeTitle(calledAeTitle);

        // The status request runs on a separate thread. The command returns at once, and the
        // result arrives through showMessage.
        Thread statusThread = new Thread(reportTask);
        statusThread.setPriority(java.lang.Thread.NORM_PRIORITY);
        statusThread.start();
    }

    // ==================================================================
    //
    // Begin of interface implementation
    //
    // ==================================================================

    /**
     * Holds the actions related to the given background thread.
     * 
     * @param threadName
     *            the name of the thread
     */
    @Override
    public void showError(final String threadName) {
        // Each recognised thread name raises the counter for its kind of work, which disables the
        // matching actions until showMessage releases it. Unknown names are ignored.
        if (threadName.equals("ST_STATUS_UPDATER_THREAD")) {
            holdReport();
        } else if (threadName.equals("SR_RETRIEVER_THREAD_EDIT")) {
            // Both structured-report retrieval threads, edit and view, raise the same counter that
            // releaseSrView lowers in showMessage.
            holdSrView();
        } else if (threadName.equals("SR_QUERIER_THREAD")) {
            holdQuery();
        } else if (threadName.equals("SR_RETRIEVER_THREAD_VIEW")) {
            holdSrView();
        }
    }

    /**
     * Handles the result of a finished background thread and releases its
     * hold.
     * 
     * @param threadName
     *            the name of the thread that has generated this message
     */
    @Override
    public void showMessage(final String threadName) {
        // Result of the report status task started by startReportTask. The pendingAction value
        // chosen by the command decides which dialog opens.
        if (threadName.equals("ST_STATUS_UPDATER_THREAD")) {
            try {
                // Values 1 and 3 come from the transcription commands and open TranscribeDialog.
                // Values 2 and 4 come from the dictation commands and open DictationDialog.
                if (pendingAction == 1 || pendingAction == 3) {
                    ScreenPanel baseFrame = reportTask.getStudyInfo();
                    ScreenPanel reportFrame = baseFrame;
                    // A report-window display index of 0 or more opens the dialog on that
                    // display's viewer. The originating panel stays the active frame, so the
                    // report still refers to the selected study.
                    if (ClientSettings.getInstance().getRepWinsDevIndex() >= 0) {
                        reportFrame = viewer.showViewerByDisplayId(ClientSettings
                                .getInstance().getRepWinsDevIndex());
                    }
                    TranscribeDialog report = new TranscribeDialog(viewer, reportFrame, false);
                    report.setActiveFrame(baseFrame);
                    report.setDataSet(studyData);

                    if (pendingAction == 3) {
                        report.setReadOnlyReport(true);
                    }
                    boolean showReport = false;
                    // With no text-report URL or MIME type, the dialog shows the transcribed text
                    // in state 2. Otherwise it loads from the URL in state 1.
                    if (reportTask.getTextReportMimeType().length() == 0 || reportTask.getTextReportUrl().length() == 0) {
                        report.setState(2);
                        report.setReportText(reportTask
                                .getTranscribedReportText());
                        showReport = true;
                    } else {
                        // In URL mode the dialog is shown only for text/plain. Any other type,
                        // such as application/pdf, is opened through viewer.openUrl instead.
                        report.setState(1);
                        report.setReportUrl(reportTask.getTextReportUrl());
                        if (reportTask.getTextReportMimeType().equalsIgnoreCase(
                                "text/plain")) {
                            showReport = true;
                        }
                    }
                    // The transcribed status from the task decides whether the dialog downloads
                    // the report when shown.
                    report.setDownloadOnShow(reportTask.isStatusTranscribed());

                    // Showing the dialog is posted to the event thread, because this callback runs
                    // on the worker thread.
                    if (showReport) {
                        SwingUtilities.invokeLater(new DialogShowTask(this,
                                report));
                    } else {
                        try {
                            // The report URL is resolved against the base URL, so a relative path
                            // such as reports/r.pdf becomes an absolute address.
                            URL url = new URL(Strings.getBaseUrl(),
                                    reportTask.getTextReportUrl());
                            viewer.openUrl(url, "Report Document");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } else if (pendingAction == 2 || pendingAction == 4) {

                    // The dictation branch picks its parent frame the same way as the
                    // transcription branch.
                    ScreenPanel baseFrame = reportTask.getStudyInfo();
                    ScreenPanel reportFrame = baseFrame;
                    if (ClientSettings.getInstance().getRepWinsDevIndex() >= 0) {
                        reportFrame = viewer.showViewerByDisplayId(ClientSettings
                                .getInstance().getRepWinsDevIndex());
                    }
                    DictationDialog report = new DictationDialog(viewer, reportFrame, false);
                    report.setCurrentPanel(baseFrame);
                    report.setStudy(studyData);

                    if (pendingAction == 4) {
                        report.setReadOnly(true);
                    }

                    boolean showReport = false;

                    // With no voice-report URL or MIME type, the dialog's source becomes a request
                    // URL built here from the study fields and session values.
                    if (reportTask.getVoiceReportMimeType().length() == 0 || reportTask.getVoiceReportUrl().length() == 0) {
                        report.setPhase(1);
                        String uid = studyData.getPatientId();
                        String idIss = studyData.getPatientIdIssuer();
                        String studyUID = studyData.getStudyInstanceUid();
                        String callingAeTitle = studyData.getAlternateValue();
                        String calledAeTitle = studyData.getAlternateValue2();

                        // The query string carries the authentication token, client session ID,
                        // patient ID, issuer, study UID and both AE titles, with
                        // RetrieveDictatedReport=true and post=true, joined with ampersands.
                        StringBuilder sb = new StringBuilder();
                        sb.append(ServerSettings.getInstance().proxyPassword)
                                .append("?AuthenticationToken=")
                                .append(ViewerSession.getInstance()
                                        .getSessionInfo().getAuthenticationToken())
                                .append("&").append("CliSessID=")
                                .append(ViewerSession.getInstance()
                                        .getSessionInfo().getClientSessionId())
                                .append("&").append("PatientID=").append(uid)
                                .append("&").append("IssuerOfPatientID=")
                                .append(idIss).append("&")
                                .append("StudyInstanceUID=").append(studyUID)
                                .append("&").append("CallingAETitle=")
                                .append(callingAeTitle).append("&")
                                .append("CalledAETitle=").append(calledAeTitle)
                                .append("&")
                                .append("RetrieveDictatedReport=").append(
                                        "true").append("&").append("post=")
                                .append("true");

                        String url = sb.toString();

                        report.setSourceId(url);
                        showReport = true;
                    } else {
                        // When the task supplies a voice-report URL, it becomes the source
                        // directly. The dialog is used only for audio/wav or audio/x-wav, compared
                        // without regard to case.
                        report.setPhase(1);
                        report.setSourceId(reportTask.getVoiceReportUrl());
                        if (reportTask.getVoiceReportMimeType()
                                .equalsIgnoreCase("audio/wav")
                                || reportTask.getVoiceReportMimeType()
                                        .equalsIgnoreCase("audio/x-wav")) {
                            showReport = true;
                        }
                    }
                    // The dictated status from the task decides whether the dialog has to download
                    // the recording.
                    report.setNeedsDownload(reportTask
                            .isStatusDictated());

                    if (showReport) {
                        // JDialogShowTask posts the dictation dialog to the event thread. Other
                        // audio types were opened above as an external URL with the title Voice
                        // Report.
                        SwingUtilities.invokeLater(new JDialogShowTask(this,
                                report));
                    } else {
                        try {
                            URL url = new URL(Strings.getBaseUrl(),
                                    reportTask.getVoiceReportUrl());
                            viewer.openUrl(url, "Voice Report");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                // pendingAction is cleared only after handling succeeds. If an exception occurs,
                // it keeps its value until the next command sets it.
                pendingAction = 0;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The report hold raised through showError is always released, even after a
                // failure, so the report actions can come back on.
                releaseReport();
            }
        } else if (threadName.equals("SR_RETRIEVER_THREAD_EDIT")) {
            try {
                // The owner panel and result table are read before srRetriever is set to null,
                // because the field can be replaced by the next retrieval.
                ReportTableModel srReportTable = srRetriever.getRequest();
                ScreenPanel baseFrame = srRetriever.getOwner();
                srRetriever = null;
                // The entry count picks the path: 0 shows a warning, 1 opens that report in the
                // editor directly, and more than 1 opens a selection dialog.
                if (srReportTable.getEntryCount() == 0) {
                    SwingUtilities.invokeLater(new NoReportStudyWarning(this,
                            baseFrame));
                } else if (srReportTable.getEntryCount() == 1) {
                    ReportBuilder srReport = srReportTable.getEntry(0);
                    // The editor index is the instance number plus one. A report with instance
                    // number 3 is opened with index 4.
                    runSrInDialog(baseFrame, null, srReport,
                            srReport.getInstanceNumber() + 1);
                } else {
                    // show the SR selection dialog
                    SwingUtilities
                            .invokeLater(new ExportDialogShowTask(this,
                                    baseFrame, srReportTable));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The release matches the holdSrView raised for SR_RETRIEVER_THREAD_EDIT in
                // showError.
                releaseSrView();
            }
        } else if (threadName.equals("SR_QUERIER_THREAD")) {
            try {
                // get the study for retrieving
                studyData = srQuerier.getTarget().getDataSet();
                ScreenPanel baseFrame = srQuerier.getOwner();
                ScreenPanel reportFrame = baseFrame;
                if (ClientSettings.getInstance().getRepWinsDevIndex() >= 0) {
                    reportFrame = viewer.showViewerByDisplayId(ClientSettings
                            .getInstance().getRepWinsDevIndex());
                }
                
                // This large value is kept only when the querier reports no positive maximum
                // series number.
                int maxRefs = 30000000;
                // Otherwise the next number after the highest series is used. A maximum series
                // number of 7 gives 8.
                if (srQuerier.getMaxSeriesNumber() > 0) {
                    maxRefs = srQuerier.getMaxSeriesNumber() + 1;
                }
                // The querier is read completely before the field is cleared, so the values above
                // stay valid after it is set to null.
                srQuerier = null;
                // The dialog task is built with the report frame, the originating frame and the
                // computed number, and passed to runOnEventThread with false.
                GUIUtil.runOnEventThread(new ReportDialogOpenTask(this,
                        reportFrame, baseFrame, maxRefs), false);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Always releases the query hold raised by showError for SR_QUERIER_THREAD, even
                // after a failure.
                releaseQuery();
            }
        } else if (threadName.equals("SR_RETRIEVER_THREAD_VIEW")) {
            try {
                // The view branch reads the same retriever fields as the edit branch, then clears
                // the field before opening anything.
                ReportTableModel srReportTable = srRetriever.getRequest();
                ScreenPanel baseFrame = srRetriever.getOwner();
                ScreenPanel reportFrame = baseFrame;
                if (ClientSettings.getInstance().getRepWinsDevIndex() >= 0) {
                    reportFrame = viewer.showViewerByDisplayId(ClientSettings
                            .getInstance().getRepWinsDevIndex());
                }
                
                srRetriever = null;
                // The counts split the same way as in the edit branch, but a single report opens
                // through runInDialog, which is read-only, instead of the editor.
                if (srReportTable.getEntryCount() == 0) {
                    SwingUtilities.invokeLater(new NoReportStudyWarningPopup(
                            this, baseFrame));
                } else if (srReportTable.getEntryCount() == 1) {
                    ReportBuilder srReport = srReportTable.getEntry(0);
                    runInDialog(baseFrame, null, srReport);
                } else {
                    // With several reports, a selection dialog in mode 1 lists them, and it is
                    // made visible on the event thread.
                    SRSelectionDialog srsDlg = new SRSelectionDialog(
                            viewer, baseFrame, true, srReportTable);
                    srsDlg.setMode(1);
                    SwingUtilities.invokeLater(new DialogShowVisibleTask(this,
                            srsDlg));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Always releases the structured-report view hold, matching showError for
                // SR_RETRIEVER_THREAD_VIEW.
                releaseSrView();
            }
        }
    }

    // ==================================================================
    //
    // Begin of button state manipulation (for async. processing)
    //
    // ==================================================================

    /**
     * Increments the retrieval hold and updates the actions.
     */
    public void holdRetrieval() {
        // Every hold method raises one counter and recomputes all action states at once. The
        // matching release must follow when the work ends.
        retrieveHolds++;
        updateActionStates();
    }

    /**
     * Increments the view hold and updates the actions.
     */
    public void holdView() {
        viewHolds++;
        updateActionStates();
    }

    /**
     * Increments the dictation hold and updates the actions.
     */
    public void holdDictation() {
        dictateHolds++;
        updateActionStates();
    }

    /**
     * Increments the edit hold and updates the actions.
     */
    public void holdEdit() {
        editHolds++;
        updateActionStates();
    }

    /**
     * Increments the mark status hold and updates the actions.
     */
    public void holdMark() {
        markHolds++;
        updateActionStates();
    }

    /**
     * Increments the custom protocol hold and updates the actions.
     */
    public void holdCustom() {
        customHolds++;
        updateActionStates();
    }

    /**
     * Increments the save hold and updates the actions.
     */
    public void holdSave() {
        saveHolds++;
        updateActionStates();
    }

    /**
     * Increments the report hold and updates the actions.
     */
    public void holdReport() {
        reportHolds++;
        updateActionStates();
    }

    /**
     * Increments the structured report view hold and updates the actions.
     */
    public void holdSrView() {
        srViewHolds++;
        updateActionStates();
    }

    /**
     * Increments the transcription hold and updates the actions.
     */
    public void holdTranscribe() {
        transcribeHolds++;
        updateActionStates();
    }

    /**
     * Increments the structured report query hold and updates the actions.
     */
    public void holdQuery() {
        queryHolds++;
        updateActionStates();
    }

    /**
     * Increments the structured report edit hold and updates the actions.
     */
    public void holdSrEdit() {
        srEditHolds++;
        updateActionStates();
    }

    /**
     * Decrements the retrieval hold and updates the actions.
     */
    public void releaseRetrieval() {
        // Every release lowers its counter by one and recomputes the states. Nothing stops a
        // counter from going below zero, so each release needs a matching hold.
        retrieveHolds--;
        updateActionStates();
    }

    /**
     * Decrements the view hold and updates the actions.
     */
    public void releaseView() {
        viewHolds--;
        updateActionStates();
    }

    /**
     * Decrements the dictation hold and updates the actions.
     */
    public void releaseDictation() {
        dictateHolds--;
        updateActionStates();
    }

    /**
     * Decrements the edit hold and updates the actions.
     */
    public void releaseEdit() {
        editHolds--;
        updateActionStates();
    }

    /**
     * Decrements the mark status hold and updates the actions.
     */
    public void releaseMark() {
        markHolds--;
        updateActionStates();
    }

    /**
     * Decrements the custom protocol hold and updates the actions.
     */
    public void releaseCustom() {
        customHolds--;
        updateActionStates();
    }

    /**
     * Decrements the save hold and updates the actions.
     */
    public void releaseSave() {
        saveHolds--;
        updateActionStates();
    }

    /**
     * Decrements the report hold and updates the actions.
     */
    public void releaseReport() {
        reportHolds--;
        updateActionStates();
    }

    /**
     * Decrements the structured report view hold and updates the actions.
     */
    public void releaseSrView() {
        srViewHolds--;
        updateActionStates();
    }

    /**
     * Decrements the transcription hold and updates the actions.
     */
    public void releaseTranscribe() {
        transcribeHolds--;
        updateActionStates();
    }

    /**
     * Decrements the structured report query hold and updates the actions.
     */
    public void releaseQuery() {
        queryHolds--;
        updateActionStates();
    }

    /**
     * Decrements the structured report edit hold and updates the actions.
     */
    public void releaseSrEdit() {
        srEditHolds--;
        updateActionStates();
    }

    /**
     * Update all managed GUI states.
     */
    public final void updateActionStates() {
        // Transcription needs reporting enabled, plainText as the default protocol (any case), a
        // non-empty proxy user and password, and license flag 2.
        boolean transcribeBtnEnabled = UserSettings.getInstance().enableReporting
                && ServerSettings.getInstance().defaultProtocol
                        .equalsIgnoreCase("plainText")
                && ServerSettings.getInstance().proxyUser.length() > 0
                && ServerSettings.getInstance().proxyPassword.length() > 0
                && DemoLicense.isFlagSet(2);
        // Dictation needs dictation enabled, the same non-empty proxy user and password, and
        // license flag 2. It does not depend on the protocol.
        boolean dictateBtnEnabled = UserSettings.getInstance().enableDictate
                && ServerSettings.getInstance().proxyUser.length() > 0
                && ServerSettings.getInstance().proxyPassword.length() > 0
                && DemoLicense.isFlagSet(2);
        // The structured-report buttons need reporting enabled, a proxy host, and dicom as the
        // default protocol. That protocol check is case-sensitive, unlike the plainText check
        // above.
        boolean srBtnsEnabled = UserSettings.getInstance().enableReporting
                && ServerSettings.getInstance().proxyHost.length() > 0
                && ServerSettings.getInstance().defaultProtocol.equals("dicom") 
                && DemoLicense.isFlagSet(2);
        // The counters are read, and the actions changed, under stateLock, so calls from different
        // threads do not overlap while states are set.
        synchronized (stateLock) {
            // Any report, query, structured-report view or transcription hold disables all ten
            // report actions. The early return skips the dictation and viewing rules below.
            if (reportHolds > 0 || queryHolds > 0 || srViewHolds > 0
                    || transcribeHolds > 0) {
                // a function holding the report is active
                viewer.getActionsManager()
                        .getAction("reportingDictate").setEnabled(
                                false);
                viewer.getActionsManager()
                        .getAction("reportingListenToDictatedReport")
                        .setEnabled(false);
                viewer.getActionsManager()
                        .getAction("reportingTranscribe")
                        .setEnabled(false);
                viewer.getActionsManager()
                        .getAction("reportingViewReport").setEnabled(
                                false);
                viewer.getActionsManager().getAction(
                        "reportingCreateSR").setEnabled(false);
                viewer.getActionsManager().getAction(
                        "reportingEditSR").setEnabled(false);
                viewer.getActionsManager().getAction(
                        "reportingViewSR").setEnabled(false);
                viewer.getActionsManager().getAction(
                        "reportingCreateCustomReport").setEnabled(
                        false);
                viewer.getActionsManager().getAction(
                        "reportingViewCustomReport").setEnabled(
                        false);
                viewer.getActionsManager().getAction(
                        "reportingMarkSelStudyAsVerified").setEnabled(
                        false);
                // Returning here stops the code below from turning the view actions back on while
                // the strongest holds are active.
                return;
            } else if (viewHolds > 0 || editHolds > 0 || retrieveHolds > 0) {
                // only a retrieval or view is running in background
                viewer.getActionsManager().getAction(
                        "reportingTranscribe").setEnabled(false);
                // With only view, edit or retrieval work running, the four creating or editing
                // actions are disabled. Viewing, listening and marking stay enabled below.
                viewer.getActionsManager().getAction(
                        "reportingCreateSR").setEnabled(false);
                viewer.getActionsManager().getAction(
                        "reportingEditSR").setEnabled(false);
                viewer.getActionsManager().getAction(
                        "reportingCreateCustomReport").setEnabled(
                        false);
            } else {
                // With no holds, these actions follow the capability flags, except custom report
                // creation, which is always enabled.
                viewer.getActionsManager().getAction(
                        "reportingTranscribe").setEnabled(
                        transcribeBtnEnabled);
                viewer.getActionsManager().getAction(
                        "reportingCreateSR").setEnabled(srBtnsEnabled);
                viewer.getActionsManager().getAction(
                        "reportingEditSR").setEnabled(srBtnsEnabled);
                viewer.getActionsManager().getAction(
                        "reportingCreateCustomReport").setEnabled(true);
            }
            // Dictation has its own counter. A dictate hold disables only that action, and without
            // one the action follows dictateBtnEnabled.
            if (dictateHolds > 0) {
                viewer.getActionsManager()
                        .getAction("reportingDictate").setEnabled(
                                false);
            } else {
                viewer.getActionsManager()
                        .getAction("reportingDictate").setEnabled(
                                dictateBtnEnabled);
            }
            // Whenever the strongest holds are zero, the listening, viewing and marking actions
            // are enabled whatever the settings say.
            viewer.getActionsManager().getAction(
                    "reportingListenToDictatedReport").setEnabled(true);
            viewer.getActionsManager().getAction("reportingViewReport")
                    .setEnabled(true);
            viewer.getActionsManager().getAction("reportingViewSR")
                    .setEnabled(true);
            viewer.getActionsManager().getAction(
                    "reportingViewCustomReport").setEnabled(true);
            viewer.getActionsManager().getAction(
                    "reportingMarkSelStudyAsVerified").setEnabled(true);
        }
    }
}
