/*
 * Callback interface told when an image panel switches to another image, or when the series being
 * viewed changes.
 */
package imageviewer.display;

import elrono.model.DicomImage;
import elrono.model.Series;

public interface DisplayedImageListener {

	public void displayedImageChanged(ImagePanel panel, DicomImage selectedFrom,
			DicomImage selectedTo);

	public void displayedViewingSeriesChanged(Series from, Series to);
}
