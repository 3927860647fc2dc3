/*
 * Stores or deletes an SR template on the server depending on the operation code, inside an
 * optional progress dialog, with listener calls. Callers set the template and operation, start the
 * work with startInThread or run, and read isSuccess afterwards.
 */
package imageviewer.background2;

import imageviewer.ImageViewer;
import imageviewer.dialogs.ProgressDialog;
import imageviewer.error.MessageSink;
import imageviewer.hanging.SrTemplate;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.ServerSettings;
import elrono.resources.ServiceLocator;

import java.awt.Dialog;

public class SrTemplateStorer implements Runnable {
	private ImageViewer imageViewer = null;
	private ScreenPanel owner = null;
	private Dialog dialog = null;

	// 0 stores the template, 1 deletes it
	private int operation = 0;

	private SrTemplate template = null;

	private MessageSink listener = null;

	private boolean showProgress = true;
	private boolean success = false;

	public SrTemplateStorer(ImageViewer imageViewer, ScreenPanel owner,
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
		t.setName("SR_TEMPLATE_STORER");
		t.start();
		return t;
	}

	public SrTemplate getTemplate() {
		return template;
	}

	public void setTemplate(SrTemplate t) {
		this.template = t;
	}

	public void setOperation(int op) {
		this.operation = op;
	}

	public void setListener(MessageSink listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		// The listener tag follows the operation: SR_TEMPLATE_STORER for 0, SR_TEMPLATE_DELETER
		// for 1, and no call at all for any other value.
		if (listener != null) {
			if (operation == 0) {
				listener.showError("SR_TEMPLATE_STORER");
			} else if (operation == 1) {
				listener.showError("SR_TEMPLATE_DELETER");
			}
		}

		// Cleared before the work so a skipped operation reads as failure.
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

		// Work happens only with a template and a non-empty image cache path setting. Example:
		// operation 2 runs neither store nor delete, so isSuccess returns false.
		if (template != null
				&& ServerSettings.getInstance().imageCachePath.length() > 0) {
			if (operation == 0) {
				this.success = template.store();
			} else if (operation == 1) {
				this.success = template.delete();
			}
		}

		if (showProgress)
			progrDlg.progressFinished(this, "");

		if (listener != null) {
			if (operation == 0) {
				listener.showMessage("SR_TEMPLATE_STORER");
			} else if (operation == 1) {
				listener.showMessage("SR_TEMPLATE_DELETER");
			}
		}
	}
}
