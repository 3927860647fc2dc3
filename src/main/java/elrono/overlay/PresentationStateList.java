package elrono.overlay;

import java.util.ArrayList;
import java.util.Iterator;

import elrono.DataSetLoader;

/**
 * The overlay filters loaded so far, of any study.
 */
public class PresentationStateList extends ArrayList<OverlayFilter> {
	private final DataSetLoader owner;

	public PresentationStateList() {
		this(null);
	}

	public PresentationStateList(DataSetLoader owner) {
		this.owner = owner;
	}

	public DataSetLoader getOwner() {
		return owner;
	}

	/**
	 * @return the filters of the study, in list order
	 */
	public ArrayList getFiltersForStudy(String studyInstanceUid) {
		ArrayList matches = new ArrayList();
		for (OverlayFilter filter : this) {
			if (filter.getStudyInstanceUid().equals(studyInstanceUid)) {
				matches.add(filter);
			}
		}
		return matches;
	}

	/**
	 * Drops the filters of the study or series with this UID.
	 */
	public void invalidate(String uid) {
		for (Iterator<OverlayFilter> it = iterator(); it.hasNext();) {
			OverlayFilter filter = it.next();
			if (filter.getStudyInstanceUid().equals(uid) || filter.getSeriesInstanceUid().equals(uid)) {
				it.remove();
			}
		}
	}
}
