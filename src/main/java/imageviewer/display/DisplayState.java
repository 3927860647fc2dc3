/*
 * Carries a row count and an image together as one immutable value: both are fixed in the
 * constructor and are only read back through the two getters.
 */
package imageviewer.display;

import elrono.model.DicomImage;

/**
 * The grid rows of a study panel and the image shown in its first image panel, checked before
 * linked study panels page their series together.
 */
public class DisplayState {
	private final int rows;
	private final DicomImage series;

	public DisplayState(int rows,DicomImage series) {
		this.rows=rows;
		this.series=series;
	}
	public int getRows() {
		return rows;
	}
	public DicomImage getSeries() {
		return series;
	}
}
