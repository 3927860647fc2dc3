/*
 * Finds the highest series number among a study's SR series, optionally refreshing the study from
 * the server first. When the transfer mode is query, run drives a QueryServerHelper synchronously
 * at study level. It then scans the study's SERIES children for modality SR. The result is read
 * through getMaxSeriesNumber, and the listener gets the tag SR_QUERIER_THREAD before and after the
 * work.
 */
package imageviewer.background2;

import imageviewer.ImageViewer;
import imageviewer.dialogs.ProgressDialog;
import imageviewer.error.MessageSink;
import imageviewer.background.QueryServerHelper;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.ServerSettings;
import imageviewer.settings.ViewerSession;
import elrono.dicom2.Record;
import elrono.dicom2.Series;
import elrono.dicom2.Study;
import elrono.model.DicomImage;
import elrono.resources.ServiceLocator;

import java.awt.Dialog;
import java.util.Vector;

public class SrQuerier implements Runnable {
	private ImageViewer owner = null;
	private ScreenPanel owner2 = null;
	private Dialog dialog = null;
	private Study study = null;

	private DicomImage target = null;
	/**
	 * Never reset by run, so repeated runs keep the largest value seen so far; it stays 0 when no
	 * SR series has a numeric series number.
	 */
	private int maxSeriesNumber = 0;
	private MessageSink listener = null;
	private boolean showProgress = true;

	public SrQuerier(ImageViewer owner, ScreenPanel owner2, Dialog dialog,
			DicomImage target, Study study) {
		this.owner = owner;
		this.owner2 = owner2;
		this.dialog = dialog;
		this.target = target;
		this.study = study;
	}

	public ScreenPanel getOwner() {
		return owner2;
	}

	public int getMaxSeriesNumber() {
		return maxSeriesNumber;
	}

	public DicomImage getTarget() {
		return target;
	}

	public void setListener(MessageSink listener) {
		this.listener = listener;
	}

	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
	}

	@Override
	public void run() {

		if (listener != null) {
			listener.showError("SR_QUERIER_THREAD");
		}

		ProgressDialog progrDlg;
		if (dialog != null) {
			progrDlg = new ProgressDialog(
					dialog,
					ServiceLocator.getResources().getString(
							"queryServerProgrFrame.title"),
					ServiceLocator.getResources().getString(
							"queryServerProgrFrame.instProgressLabel"), false,
					ServiceLocator.getResources().getString(
							"frame.generic.stopCaption"));
		} else {
			// owner2 is used here only when no dialog is given.
			progrDlg = new ProgressDialog(
					owner2.getOwnerFrame(),
					ServiceLocator.getResources().getString(
							"queryServerProgrFrame.title"),
					ServiceLocator.getResources().getString(
							"queryServerProgrFrame.instProgressLabel"), false,
					ServiceLocator.getResources().getString(
							"frame.generic.stopCaption"));
		}
		if (showProgress)
			progrDlg.progressStarted(this, 999999999, "");

		// With no study, run only shows and closes the progress dialog and notifies the listener.
		if (study != null) {

			// query server
			if (ServerSettings.getInstance().transferMode
					.equalsIgnoreCase("query")) {
				// query the server
				QueryServerHelper ddas = new QueryServerHelper(ViewerSession
						.getInstance().getCache());

				// register the query helper with the viewer's controller
				owner.getController().register(ddas);
				// The helper is registered with the viewer's controller and wired to the owner
				// panel's loader for errors before it runs on this thread.
				ddas.addErrorListener(owner2.getLoader());

				ddas.setPatientId("*");
				ddas.setPatientName("*");
				ddas.setStudyDate("*");
				ddas.setStudyDescription("*");
				ddas.setAccessionNumber("*");
				ddas.setRefPhysName("*");
				ddas.setCallingAeTitle("*");
				ddas.setCalledAeTitle("*");
				ddas.setModality("*");

				ddas.applyCriteria((Record) study);
				// Non-recursive and skipping series, unlike SrRetriever, which also needs the
				// series and their instances.
				ddas.setRecursive(false);
				ddas.setRefresh(true);
				ddas.setSkipSeries(true);
				ddas.run();
			}

			// iterate over all series and inspect modality
			Vector seriesList = study.getChildrenByType("SERIES",
					false, null);
			for (int i = 0; i < seriesList.size(); i++) {
				Series serie = (Series) seriesList.elementAt(i);
				// The modality match is exact and case-sensitive.
				if (serie.getModality().equals("SR")) {
					// found a serie with SR
					int newMax = 0;
					try {
						// Example: SR series numbered "3", "x" and "12" give 12; "x" fails to
						// parse and is skipped without notice.
						newMax = Integer.parseInt(serie.getSeriesNumber());
						if (newMax > maxSeriesNumber) {
							maxSeriesNumber = newMax;
						}
					} catch (Exception e) {
					}
				}
			}
		}

		if (showProgress)
			progrDlg.progressFinished(this, "");

		if (listener != null) {
			listener.showMessage("SR_QUERIER_THREAD");
		}
	}

}
