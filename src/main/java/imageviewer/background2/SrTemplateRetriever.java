/*
 * Loads an SR template, inside an optional progress dialog, with listener calls tagged
 * SR_TEMPLATE_RETRIEVER. Callers set the template, start the work with startInThread or run, and
 * afterwards read isSuccess and getTemplate.
 */
package imageviewer.background2;

import imageviewer.ImageViewer;
import imageviewer.dialogs.ProgressDialog;
import imageviewer.error.MessageSink;
import imageviewer.hanging.SrTemplate;
import imageviewer.jobs.ScreenPanel;
import elrono.resources.ServiceLocator;

import java.awt.Dialog;

public class SrTemplateRetriever implements Runnable {
	private ImageViewer imageViewer = null;
	private ScreenPanel owner = null;
	private Dialog dialog = null;

	private SrTemplate template = null;

	private MessageSink listener = null;

	private boolean showProgress = true;
	private boolean success = false;

	public SrTemplateRetriever(ImageViewer imageViewer, ScreenPanel owner,
			Dialog dialog) {
		this.imageViewer = imageViewer;
		this.owner = owner;
		this.dialog = dialog;
	}

	public boolean isSuccess() {
		return success;
	}

	/**
	 * Returns the started thread so the caller can join it before reading isSuccess.
	 */
	public Thread startInThread() {
		Thread t = new Thread(this);
		t.setPriority(Thread.NORM_PRIORITY);
		t.setName("SR_TEMPLATE_RETRIEVER");
		t.start();
		return t;
	}

	public void setTemplate(SrTemplate t) {
		this.template = t;
	}

	public SrTemplate getTemplate() {
		return this.template;
	}

	public void setListener(MessageSink listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		if (listener != null) {
			listener.showError("SR_TEMPLATE_RETRIEVER");
		}

		// Cleared before the work so a skipped load reads as failure.
		success = false;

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

		// A null template or an empty URL skips loading, leaving success false.
		if (template != null && template.getUrl().length() > 0) {
			this.success = template.load();
		}

		if (showProgress)
			progrDlg.progressFinished(this, "");

		if (listener != null) {
			listener.showMessage("SR_TEMPLATE_RETRIEVER");
		}
	}
}
