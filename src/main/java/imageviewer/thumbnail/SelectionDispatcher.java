/*
 * Pairs one image, series or study, as given to the constructor, with a listener, and dispatch()
 * forwards that object to the matching SelectionListener callback. Nothing is sent when the
 * listener or the held object is null. Each branch first reads the load level of the relevant data
 * set and stays silent when it equals 3.
 */
package imageviewer.thumbnail;

import elrono.model.DicomImage;
import elrono.model.Series;
import elrono.model.Study;

public class SelectionDispatcher {

	private DicomImage dataSet = null;
	private Series series = null;
	private Study image = null;
	private SelectionListener listener = null;

	public SelectionDispatcher(DicomImage dataSet2, SelectionListener listener2) {
		this.dataSet = dataSet2;
		this.listener = listener2;
	}

	public SelectionDispatcher(Series series2, SelectionListener listener2) {
		this.series = series2;
		this.listener = listener2;
	}

	public SelectionDispatcher(Study image2, SelectionListener listener2) {
		this.image = image2;
		this.listener = listener2;
	}

	public void dispatch() {
		if (listener != null) {
			if (dataSet != null) {
				if (dataSet.getDataSet().getLoadLevel() == 3) {
					return;
				} else {
					listener.onDataSelected(dataSet);
				}
			} else if (series != null) {
				// A series is judged by its first image; when that image is null the level check
				// is skipped and the callback still fires.
				DicomImage s = series.getImage(0);
				if (s != null && s.getDataSet().getLoadLevel() == 3) {
					return;
				} else {
					listener.onSeriesSelected(series);
				}
			} else if (image != null) {
				if (image.findFirstDataSet().getLoadLevel() == 3) {
					return;
				} else {
					listener.onImageSelected(image);
				}
			}
		}
	}

}
