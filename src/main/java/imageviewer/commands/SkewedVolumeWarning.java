/*
 * Runnable that asks, over the MPR check task's frame, whether to go on with a skewed volume, and
 * reports the answer through a one-element boolean array shared with the caller.
 */
package imageviewer.commands;

import imageviewer.utility.GUIUtil;

import javax.swing.JOptionPane;

import elrono.resources.ServiceLocator;

class SkewedVolumeWarning implements Runnable {

	final MprCheckTask	mprCheckTask;
	final boolean[]		confirmed;

	SkewedVolumeWarning(MprCheckTask mprCheckTask, boolean[] confirmed) {
		this.mprCheckTask = mprCheckTask;
		this.confirmed = confirmed;
	}

	@Override
	public void run() {
		int result = GUIUtil.showQuestionDialog(mprCheckTask.frame, //
				ServiceLocator.getResources().getLabel("warn.dlg.mpr.skewedVolume.msg"), //
				ServiceLocator.getResources().getLabel("warn.dlg.generic.title"), //
				JOptionPane.YES_NO_OPTION);
		// Only an explicit No writes false; any other answer leaves the caller's initial value in
		// place.
		if (result == JOptionPane.NO_OPTION) {
			confirmed[0] = false;
		}
	}

}
