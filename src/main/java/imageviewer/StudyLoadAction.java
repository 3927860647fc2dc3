/*
 * Privileged action that loads a study record into the primary viewer through the edit commands.
 * It uses the record's own store when useLocalStudy is set and the session cache otherwise. Unlike
 * SeriesLoadAction, any exception from the load is caught and dropped, and run returns null either
 * way.
 */
package imageviewer;

import imageviewer.settings.ViewerSession;

import java.security.PrivilegedAction;

import elrono.dicom2.Record;

class StudyLoadAction implements PrivilegedAction {   
	
	final boolean useLocalStudy;
	final Record study;
	final ImageViewer viewer;
	
	StudyLoadAction(ImageViewer viewer, boolean useLocalStudy, Record study) {
		this.viewer = viewer;
		this.useLocalStudy = useLocalStudy;
		this.study = study;
	}

	public Object run() {
		try {
			if (useLocalStudy) {
				viewer.getEditCommands().load(study.getStore(), study, null, 0, "*", "LoadStudyFromJavascript", null, viewer.getPrimaryViewer(), null);
			} else {
				viewer.getEditCommands().load(ViewerSession.getInstance().getCache(), study, null, 0, "*", "LoadStudyFromJavascript", null, viewer.getPrimaryViewer(), null);
			}
		} catch (Exception ex) {}
		return null;
	}
}
