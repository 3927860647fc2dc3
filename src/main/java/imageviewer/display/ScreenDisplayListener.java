/*
 * Observer interface for screen-level display events: which image panel is selected or hovered,
 * series and image changes inside a study panel, changes to a study panel's series tiling, and
 * study panels being added or removed. Each change method receives both the old and the new value.
 */
package imageviewer.display;

import elrono.model.DicomImage;
import elrono.model.Series;

public interface ScreenDisplayListener {

	void selectedImageDisplayPanelChanged(ImagePanel oldDisplay,
			ImagePanel selectedDisplay);
	
	void hoverImageDisplayPanelChanged(ImagePanel oldDisplay,
			ImagePanel selectedDisplay);

	void displayedViewingSeriesChangedInStudyPanel(
			StudyDisplayPanel studyPanel, SeriesDisplayPanel seriesPanel,
			Series oldSeries, Series newSeries);

	void displayedImageChangedInStudyPanel(StudyDisplayPanel studyPanel,
			SeriesDisplayPanel seriesPanel, ImagePanel imagePanel,
			DicomImage oldImage, DicomImage newImage);

	void seriesTilingChangedInStudyPanel(StudyDisplayPanel studyPanel,
			int oldRows, int oldColumns, int newRows, int newColumns);

	void studyDisplayPanelAdded(StudyDisplayPanel study);

	void studyDisplayPanelRemoved(StudyDisplayPanel study);
}
