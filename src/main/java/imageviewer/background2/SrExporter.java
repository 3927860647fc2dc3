/*
 * Saves a structured report built by a ReportBuilder as a DICOM file and posts it to the server.
 * run turns the builder into a DataSet, stores it back in the builder, and calls exportToServer.
 * Only after a SUCCESS reply does it rebuild the builder's document and the dataset's record tree.
 * exportToServer writes the file into the local cache folder, then posts it with patient, study,
 * series and report fields. It reports failures through two notifier runnables via invokeAndWait,
 * so run must execute off the event dispatch thread. isExported gives the outcome after run.
 */
package imageviewer.background2;

import imageviewer.ImageViewer;
import imageviewer.dialogs.ProgressDialog;
import imageviewer.error.MessageSink;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.ClientSettings;
import imageviewer.settings.ServerSettings;
import imageviewer.settings.ViewerSession;
import elrono.dataset.DataSet;
import elrono.net.Strings;
import elrono.util.StringReplacer;
import elrono.report.ReportBuilder;
import elrono.resources.ServiceLocator;

import java.awt.Dialog;
import java.util.Properties;

public class SrExporter implements Runnable {
	private ImageViewer imageViewer = null;
	/**
	 * Package-private so the notifier runnables can parent their dialogs to this panel.
	 */
	ScreenPanel owner = null;
	private Dialog dialog = null;

	private ReportBuilder reportBuilder = null;

	private boolean exported = false;

	private MessageSink listener = null;

	private boolean showProgress = true;

	public SrExporter(ImageViewer imageViewer, ScreenPanel owner, Dialog dialog,
			ReportBuilder reportBuilder) {
		this.imageViewer = imageViewer;
		this.owner = owner;
		this.dialog = dialog;
		this.reportBuilder = reportBuilder;
	}

	public boolean isExported() {
		return exported;
	}

	public void setListener(MessageSink listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		// Reset first so isExported reflects only the current run.
		exported = false;

		if (listener != null) {
			listener.showError("SR_EXPORTER_THREAD");
		}

		ProgressDialog progrDlg;
		if (dialog != null) {
			progrDlg = new ProgressDialog(
					dialog,
					ServiceLocator.getResources().getString(
							"filesExportProgrFrame.title"),
					ServiceLocator.getResources().getString(
							"filesExportProgrFrame.instProgressLabel"), false,
					ServiceLocator.getResources().getString(
							"frame.generic.stopCaption"));
		} else {
			progrDlg = new ProgressDialog(
					owner.getOwnerFrame(),
					ServiceLocator.getResources().getString(
							"filesExportProgrFrame.title"),
					ServiceLocator.getResources().getString(
							"filesExportProgrFrame.instProgressLabel"), false,
					ServiceLocator.getResources().getString(
							"frame.generic.stopCaption"));
		}
		// Only this runner in the package marks its progress dialog modal; the others leave it as
		// constructed.
		progrDlg.setModal(true);

		if (showProgress)
			progrDlg.progressStarted(this, 999999999, "");

		// build dataset for exporting
		DataSet dataSet = reportBuilder.toDataSet(1);
		// The dataset is stored in the builder before the export, so the builder holds it even
		// when the export fails.
		reportBuilder.setDataSet(dataSet);

		// export to server
		exported = exportToServer(dataSet);

		if (exported) {
			// update report builder with new source
			try {
				// A failure here is only printed: exported stays true and the record tree below is
				// still rebuilt.
				reportBuilder.createDocument(ViewerSession.getInstance().getClient()
						.getPixelHandler());

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Runs only after a successful export, rebuilding the dataset's root from the session
			// cache.
			dataSet.setDocumentRoot(dataSet.buildRecordTree(ViewerSession
					.getInstance().getCache()));
		}

		if (showProgress)
			progrDlg.progressFinished(this, "");

		if (listener != null) {
			listener.showMessage("SR_EXPORTER_THREAD");
		}

	}

	public boolean exportToServer(DataSet dataSet) {

		try {

			String tmpStore = ClientSettings.getInstance()
					.getLocalStoragePrefs().getCacheFolderPath();

			// save file to temporary location
			String filename = tmpStore + "/DcmFile_" + StringReplacer.nextId()
					+ ".dcm";

			dataSet.saveFile(filename);

			ServiceLocator.getLogger()
					.logExport(dataSet.getSopInstanceUid(),
							1, filename);

			// prepare post request
			Properties postParam = new Properties();

			postParam.setProperty("AuthenticationToken", ViewerSession
					.getInstance().getSessionInfo().getAuthenticationToken());
			postParam.setProperty("CliSessID", ViewerSession.getInstance()
					.getSessionInfo().getClientSessionId());
			postParam.setProperty("ExportOpID",
					"Exp_" + StringReplacer.nextId());
			// Each call sends a single file, so the operation is always marked as finished by it.
			postParam.setProperty("IsLastOfOp", "true");
			// The same value fills both DestinationAETitle and CalledAETitle, while CallingAETitle
			// comes from getAlternateValue.
			postParam.setProperty("DestinationAETitle",
					dataSet.getAlternateValue2());
			postParam.setProperty("CallingAETitle",
					dataSet.getAlternateValue());
			postParam.setProperty("CalledAETitle",
					dataSet.getAlternateValue2());
			postParam.setProperty("PatientID", dataSet.getPatientId());
			postParam.setProperty("IssuerOfPatientID",
					dataSet.getPatientIdIssuer());
			postParam.setProperty("PatientName", dataSet.getPatientName());
			postParam.setProperty("PatientBirthdate",
					dataSet.getPatientBirthDate());
			postParam.setProperty("PatientSex", dataSet.getPatientSex());
			postParam.setProperty("StudyInstanceUID", dataSet
					.getStudyInstanceUid());
			postParam.setProperty("StudyID", dataSet.getStudyId());
			postParam.setProperty("StudyDate", dataSet.getStudyDate());
			postParam.setProperty("StudyTime", dataSet.getStudyTime());
			postParam.setProperty("StudyDescription", dataSet
					.getStudyDescription());
			postParam.setProperty("AccessionNumber", dataSet
					.getAccessionNumber());
			postParam.setProperty("ReferringPhysicianName", dataSet
					.getReferringPhysician());
			postParam.setProperty("InstitutionName", dataSet
					.getInstitutionName());
			postParam.setProperty("SeriesInstanceUID", dataSet
					.getSeriesInstanceUid());
			postParam.setProperty("SeriesNumber", dataSet.getSeriesNumber());
			postParam.setProperty("SeriesDescription", dataSet
					.getSeriesDescription());
			postParam.setProperty("Modality", dataSet.getModality());
			postParam.setProperty("SOPInstanceUID", dataSet.getSopInstanceUid());
			postParam.setProperty("SOPClassUID", dataSet
					.getMediaStorageSopClassUid());
			postParam.setProperty("InstanceNumber", ""
					+ dataSet.getInstanceNumber());
			postParam.setProperty("ContainsPixelData", "" + "false");

			postParam.setProperty("IsSaveSR", "true");
			postParam.setProperty("SRCompletionFlag", reportBuilder
					.getCompletionFlag());
			postParam.setProperty("SRVerificationFlag", reportBuilder
					.getVerificationFlag());

			// Carries the local path of the file saved above.
			postParam.setProperty("file.UploadedDICOMFile", filename);

			// do a post request to store the dicom file on the server
			String response = this
					.postRequest(ServerSettings.getInstance().proxyHost,
							postParam);

			// The reply is trimmed and compared without regard to case, so " success\n" counts as
			// success.
			if (response.trim().equalsIgnoreCase("SUCCESS")) {
				return true;
			} else {
				// error saving dcm file to server; show error message
				// this is not an exception
				try {
					// The worker waits until the notifier has run on the event thread; a failed or
					// interrupted wait is ignored and false is still returned.
					javax.swing.SwingUtilities
							.invokeAndWait(new SrExportFailureNotifier(this));
				} catch (Exception ie) {
				}
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			try {
				javax.swing.SwingUtilities
						.invokeAndWait(new SrExportExceptionNotifier(this));
			} catch (Exception ie) {
			}
			return false;
		}

	}

	/**
	 * posts an http post request to the provided url and returns the response
	 * text
	 * 
	 * @param url
	 *            String
	 * @param prop
	 *            Properties
	 * @return String, empty if the request failed
	 */
	public String postRequest(String url, Properties prop) {

		String reportText = "";

		// A thrown exception is printed and becomes an empty reply, which exportToServer then
		// treats as a plain failure rather than as an exception.
		try {
			reportText = Strings.postText(url, prop);
		} catch (Exception ex) {
			ex.printStackTrace();
			reportText = "";
		}
		return reportText;
	}

}
