/*
 * Holds overlay filters in list order and notifies registered listeners whenever add puts one in
 * or invalidate drops one. The listener list has its own lock and is copied before each
 * notification, so a listener may register others during a callback without disturbing the loop.
 * Only add and invalidate notify; other ArrayList methods such as remove or addAll change the list
 * silently.
 */
package elrono.overlay;

import java.util.ArrayList;
import java.util.Iterator;

import elrono.DataSetLoader;

/**
 * The overlay filters loaded so far, of any study.
 */
public class PresentationStateList extends ArrayList<OverlayFilter> {
	private final DataSetLoader owner;
	private final ArrayList<OverlayFilterListener> listeners = new ArrayList<OverlayFilterListener>();

	public PresentationStateList() {
		this(null);
	}

	public PresentationStateList(DataSetLoader owner) {
		this.owner = owner;
	}

	public DataSetLoader getOwner() {
		return owner;
	}

	public void addListener(OverlayFilterListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	private ArrayList<OverlayFilterListener> copyListeners() {
		synchronized (listeners) {
			return new ArrayList<OverlayFilterListener>(listeners);
		}
	}

	/**
	 * Adds the filter and tells the listeners.
	 */
	@Override
	public boolean add(OverlayFilter filter) {
		boolean added = super.add(filter);
		for (OverlayFilterListener l : copyListeners()) {
			l.onFilterAdded(filter);
		}
		return added;
	}

	/**
	 * @return the filters of the study, in list order
	 */
	public ArrayList getFiltersForStudy(String studyInstanceUid) {
		ArrayList matches = new ArrayList();
		for (OverlayFilter filter : this) {
			// Every filter in the list needs a non-null study UID, since equals is called on it; a
			// null argument matches nothing.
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
				// Removing through the iterator keeps the scan going, and listeners hear of each
				// filter right after it leaves the list.
				it.remove();
				for (OverlayFilterListener l : copyListeners()) {
					l.onFilterRemoved(filter);
				}
			}
		}
	}
}
