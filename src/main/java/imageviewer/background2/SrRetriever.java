/*
 * Loads every structured report of a study into a ReportTableModel. run optionally refreshes the
 * study from the server recursively and collects the first DataSet of each SrDocument in its SR
 * series. It downloads them all with an InstanceDownloader, then reads each file and adds a loaded
 * ReportBuilder to the request model. Everything runs on the calling thread, and the listener is
 * notified with threadName before and after.
 */
package imageviewer.background2;

import imageviewer.ImageViewer;
import imageviewer.dialogs.ProgressDialog;
import imageviewer.error.MessageSink;
import imageviewer.background.QueryServerHelper;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.ServerSettings;
import imageviewer.settings.ViewerSession;
import elrono.dataset.DataSet;
import elrono.dataset.DataSetList;
import elrono.dicom2.Record;
import elrono.dicom2.Series;
import elrono.dicom2.SrDocument;
import elrono.dicom2.Study;
import elrono.report.ReportBuilder;
import elrono.report.ReportTableModel;
import elrono.resources.ServiceLocator;

import java.awt.Dialog;
import java.util.Vector;

public class SrRetriever implements Runnable {
	private ImageViewer imageViewer = null;
	private ScreenPanel owner = null;
	private Dialog dialog = null;
	/**
	 * Tag passed to the listener before and after the work; setThreadName replaces it.
	 */
	private String threadName = "SR_RETRIEVER_THREAD";

	private ReportTableModel request = null;
	private Study study = null;
	private MessageSink listener = null;

	private boolean showProgress = true;

	public SrRetriever(ImageViewer imageViewer, ScreenPanel owner,
			Dialog dialog, ReportTableModel request, Study study) {
		this.imageViewer = imageViewer;
		this.owner = owner;
		this.dialog = dialog;
		this.request = request;
		this.study = study;
	}

	public ScreenPanel getOwner() {
		return owner;
	}

	public ReportTableModel getRequest() {
		return request;
	}

	public void setThreadName(String name) {
		threadName = name;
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
			listener.showError(threadName);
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
			// owner is used here only when no dialog is given.
			progrDlg = new ProgressDialog(
					owner.getOwnerFrame(),
					ServiceLocator.getResources().getString(
							"queryServerProgrFrame.title"),
					ServiceLocator.getResources().getString(
							"queryServerProgrFrame.instProgressLabel"), false,
					ServiceLocator.getResources().getString(
							"frame.generic.stopCaption"));
		}
		if (showProgress)
			progrDlg.progressStarted(this, 999999999, "");

		// With no study, the request model is left untouched.
		if (study != null) {

			// query server
			if (ServerSettings.getInstance().transferMode
					.equalsIgnoreCase("query")) {
				// query the server
				QueryServerHelper ddas = new QueryServerHelper(ViewerSession
						.getInstance().getCache());

				// register the query helper with the viewer's controller
				imageViewer.getController().register(ddas);
				ddas.addErrorListener(owner.getLoader());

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
				// Recursive and without skipping series, unlike SrQuerier; the instance scan below
				// reads each series' children.
				ddas.setRecursive(true);
				ddas.setRefresh(true);
				ddas.setSkipSeries(false);
				ddas.run();
			}

			// iterate over all series and inspect modality
			Vector srDatasets = new Vector();
			Vector seriesList = study.getChildrenByType("SERIES",
					false, null);
			for (int i = 0; i < seriesList.size(); i++) {
				Series serie = (Series) seriesList.elementAt(i);
				if (serie.getModality().equals("SR")) {
					// found a serie with SR
					Vector imageList = serie.getChildren(false, null);
					for (int iFiles = 0; iFiles < imageList.size(); iFiles++) {
						Record record = (Record) imageList.elementAt(iFiles);
						// Records that are not SrDocument are skipped, as are documents whose
						// toDataSet list is empty.
						if (record instanceof SrDocument) {
							SrDocument imgSrd = (SrDocument) record;
							DataSetList lis = imgSrd.toDataSet();
							if (lis.size() > 0) {
								DataSet dataSet = lis.get(0);
								// contains compares with equals, so a dataset already listed by
								// another document is not added twice.
								if (!srDatasets.contains(dataSet)) {
									srDatasets.addElement(dataSet);
								}
							}
						}
					}
				}
			}

			// download all datasets
			InstanceDownloader instanceDownloader = new InstanceDownloader(
					this.imageViewer, srDatasets, 100);
			// Runs synchronously, so every download has been attempted before any file is read
			// below.
			instanceDownloader.run();

			// transform downloaded datasets into report entries
			for (int i = 0; i < srDatasets.size(); i++) {
				// A failure on one dataset is printed and skipped, and the remaining datasets
				// still become entries.
				try {
					DataSet dataSet = (DataSet) srDatasets.elementAt(i);
					dataSet.openStream();
					dataSet.readFile(true, 3);
					dataSet.closeInput();

					// create report builder and build report
					ReportBuilder builder = new ReportBuilder(dataSet);
					builder.loadFromDataSet();
					request.addEntry(builder);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		if (showProgress)
			progrDlg.progressFinished(this, "");

		if (listener != null) {
			listener.showMessage(threadName);
		}

	}
}
