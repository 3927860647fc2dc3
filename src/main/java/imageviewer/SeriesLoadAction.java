/*
 * Privileged action that loads one series record into the primary viewer through the edit
 * commands. It uses the record's own store when useLocalSeries is set and the shared session cache
 * otherwise. The other arguments are the same in both branches, including "*" and the tag
 * LoadSeriesFromJavascript.
 */
package imageviewer;

import imageviewer.settings.ViewerSession;

import java.security.PrivilegedAction;

import elrono.dicom2.Record;

class SeriesLoadAction implements PrivilegedAction {   
	
	final boolean useLocalSeries;
	final Record series;
	final ImageViewer viewer;

	SeriesLoadAction(ImageViewer viewer,boolean useLocalSeries,Record series) {
		this.viewer = viewer;
		this.useLocalSeries = useLocalSeries;
		this.series = series;
	}

	public Object run() {
		if (useLocalSeries) {
			viewer.getEditCommands().load(series.getStore(), series, null, 0, "*", "LoadSeriesFromJavascript", null, viewer.getPrimaryViewer(), null);
		} else {
			viewer.getEditCommands().load(ViewerSession.getInstance().getCache(), series, null, 0, "*", "LoadSeriesFromJavascript", null, viewer.getPrimaryViewer(), null);
		}
		return null;
	}
}
