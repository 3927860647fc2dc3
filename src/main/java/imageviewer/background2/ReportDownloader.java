/*
 * Fetches report text or downloads a report for a query string, inside an optional progress
 * dialog, with listener calls carrying the tag REPORT_DOWNLOADER_THREAD. Callers configure it
 * through the setters, call run, and then read isSuccess and getResultText.
 */
package imageviewer.background2;

import imageviewer.ImageViewer;
import imageviewer.dialogs.ProgressDialog;
import imageviewer.error.MessageSink;
import imageviewer.jobs.ScreenPanel;
import elrono.net.Strings;
import elrono.resources.ServiceLocator;

import java.awt.Dialog;

public class ReportDownloader implements Runnable {
	private ImageViewer imageViewer = null;
	private ScreenPanel owner = null;
	private Dialog dialog = null;
	private MessageSink listener = null;

	// 0 fetches the report text, any other value downloads the report
	private int mode = 0;

	private String query = "";
	private String extraParam = "";
	/**
	 * Stays empty until a mode 0 run; a download run leaves it unchanged.
	 */
	private String resultText = "";
	private String secondaryParam = "";
	private boolean success = false;
	private boolean showProgress = true;

	public ReportDownloader(ImageViewer imageViewer, ScreenPanel owner,
			Dialog dialog) {
		this.imageViewer = imageViewer;
		this.owner = owner;
		this.dialog = dialog;
	}

	public void setListener(MessageSink listener) {
		this.listener = listener;
	}

	public void setQuery(String s) {
		query = s;
	}

	public void setExtraParam(String param) {
		extraParam = param;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setSecondaryParam(String param) {
		this.secondaryParam = param;
	}

	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getResultText() {
		return resultText;
	}

	@Override
	public void run() {

		// The listener gets showError with the tag before any work and showMessage with the same
		// tag once the work ends.
		if (listener != null) {
			listener.showError("REPORT_DOWNLOADER_THREAD");
		}

		ProgressDialog progrDlg;
		// The progress dialog is parented to the given dialog when there is one, otherwise to the
		// owner panel's frame, so owner is needed here only when dialog is null.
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

		// Mode 0 reports success as soon as fetchReportText returns; only the download path takes
		// its success from the call's result.
		if (mode == 0) {
			this.resultText = Strings.fetchReportText(query);
			success = true;
		} else {
			// Of the configured values, only query and secondaryParam are used, together with the
			// owner panel's loader.
			success = Strings.downloadReport(query, secondaryParam, null, 0, 0,
					null, null, owner.getLoader());
		}

		if (showProgress)
			progrDlg.progressFinished(this, "");

		if (listener != null) {
			listener.showMessage("REPORT_DOWNLOADER_THREAD");
		}
	}
}
