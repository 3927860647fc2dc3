/*
 * Runnable that shows an error dialog, parented to the MPR check task's frame, saying the pixel
 * spacing is not uniform.
 */
package imageviewer.commands;

import imageviewer.utility.GUIUtil;

import javax.swing.JOptionPane;

import elrono.resources.ServiceLocator;

class UnifPixelSpacingDialog implements Runnable {

	final MprCheckTask	mprCheckTask;

	UnifPixelSpacingDialog(MprCheckTask mprCheckTask) {
		this.mprCheckTask = mprCheckTask;
	}

	@Override
	public void run() {
		GUIUtil.showMessageDialog(mprCheckTask.frame, //
				ServiceLocator.getResources().getLabel("err.dlg.mpr.notUnifPxSpacing.msg"), //
				ServiceLocator.getResources().getLabel("err.dlg.generic.title"), //
				JOptionPane.ERROR_MESSAGE);
	}

}
