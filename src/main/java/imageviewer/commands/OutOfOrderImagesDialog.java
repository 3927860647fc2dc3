/*
 * Runnable that shows a modal error dialog, parented to the MPR check task's frame, saying the
 * images are out of order.
 */
package imageviewer.commands;

import imageviewer.utility.GUIUtil;

import javax.swing.JOptionPane;

import elrono.resources.ServiceLocator;

class OutOfOrderImagesDialog implements Runnable {

	final MprCheckTask	mprCheckTask;

	OutOfOrderImagesDialog(MprCheckTask mprCheckTask) {
		this.mprCheckTask = mprCheckTask;
	}

	@Override
	public void run() {
		GUIUtil.showMessageDialog(mprCheckTask.frame, //
				ServiceLocator.getResources().getLabel("err.dlg.mpr.outOfOrderImages.msg"), //
				ServiceLocator.getResources().getLabel("err.dlg.generic.title"), //
				JOptionPane.ERROR_MESSAGE);
	}

}
