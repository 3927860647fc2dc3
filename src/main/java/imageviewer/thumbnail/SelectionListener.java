/*
 * Callbacks that SelectionDispatcher invokes with whichever image, series or study was selected,
 * one method per kind.
 */
package imageviewer.thumbnail;

import elrono.model.DicomImage;
import elrono.model.Series;
import elrono.model.Study;

public interface SelectionListener {

	public void onDataSelected(DicomImage dataSet);

	public void onSeriesSelected(Series series);

	public void onImageSelected(Study image);

}
