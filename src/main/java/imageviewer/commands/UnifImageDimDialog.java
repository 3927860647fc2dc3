/*
 * Runnable that shows an error dialog, parented to the MPR check task's frame, saying the image
 * dimensions are not uniform.
 */
package imageviewer.commands;

import imageviewer.utility.GUIUtil;

import javax.swing.JOptionPane;

import elrono.resources.ServiceLocator;

class UnifImageDimDialog implements Runnable {

	final MprCheckTask	mprCheckTask;

	UnifImageDimDialog(MprCheckTask mprCheckTask) {
		this.mprCheckTask = mprCheckTask;
	}

	@Override
	public void run() {
		GUIUtil.showMessageDialog(mprCheckTask.frame, //
				ServiceLocator.getResources().getLabel("err.dlg.mpr.notUnifImageDim.msg"), //
				ServiceLocator.getResources().getLabel("err.dlg.generic.title"), //
				JOptionPane.ERROR_MESSAGE);
	}

}
