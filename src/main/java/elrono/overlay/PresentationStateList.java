package elrono.overlay;

import java.util.ArrayList;

/**
 * The overlay filters loaded so far, of any study.
 */
public class PresentationStateList extends ArrayList<OverlayFilter> {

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
}
