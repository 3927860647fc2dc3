/*
 * Wraps a presentation state read from a data set as an overlay filter, naming it by its content
 * label or, when the label is null or empty, by its SOP instance UID.
 */
package elrono.overlay;

import elrono.dataset.DataSet;
import elrono.model2.PresentationState2;

/**
 * A presentation state whose graphic layers are laid over the images of one study as overlays.
 * Its name (the content label, else the SOP instance UID) tells overlays of different filters
 * apart.
 */
public class OverlayFilter extends PresentationState2 {

	public OverlayFilter() {
		super();
	}

	public OverlayFilter(DataSet dataSet) {
		super(dataSet);
	}

	/**
	 * @return the content label, or the SOP instance UID when there is no label
	 */
	public String getName() {
		String label = getContentLabel();
		if (label != null && label.length() > 0) {
			return label;
		}
		return getSopInstanceUid();
	}
}
