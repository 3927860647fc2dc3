/*
 * Keeps a shared list of PresentationState2 instances and picks the one that applies to a given
 * image frame. register adds a presentation once and tells every live listener through
 * notifyAdded. find scans all presentations that match a series UID and frame, and keeps the one
 * that compareByCreation ranks highest. Listeners are held only through WeakReference, and cleared
 * entries are dropped whenever a notification collects them. The presentation list and the
 * listener list each use their own lock.
 */
package elrono.model2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import elrono.DataSetLoader;
import elrono.dataset.DataSet;
import elrono.model.DicomImage;

public class PresentationRegistry {
    private DataSetLoader source = null;
    private final ArrayList presentations = new ArrayList();
    private final ArrayList weakListeners = new ArrayList();

    public PresentationRegistry(DataSetLoader source) {
        this.source = source;
    }

    // Returns the listeners that are still alive and drops collected ones.
    protected ArrayList collectLiveListeners() {
        // Stays null, not empty, when no listener is alive, so both notify loops check list !=
        // null before indexing.
        ArrayList list = null;
        synchronized (weakListeners) {
            if (!weakListeners.isEmpty()) {
                Iterator iterator = weakListeners.iterator();
                while (iterator.hasNext()) {
                    PresentationListener listener =
                            (PresentationListener)((WeakReference)
                            iterator.next()).get();
                    if (listener != null) {
                        if (list == null) {
                            list = new ArrayList();
                        }
                        list.add(listener);
                    } else {
                        // Cleared references are pruned only here, during a notification, so the
                        // list can keep dead entries between notifications.
                        iterator.remove();
                    }
                }
            }
        }
        return list;
    }

    public void addListener(PresentationListener listener) {
        synchronized (weakListeners) {
            weakListeners.add(new WeakReference(listener));
        }
    }

    public void notifyAdded(PresentationState2 presentation) {
        // Listeners are called on this copy outside the weakListeners lock, so a callback can add
        // listeners without changing the list being iterated.
        ArrayList list = collectLiveListeners();
        for (int i = 0; list != null && i < list.size(); i++) {
            PresentationListener listener =
                    (PresentationListener)list.get(i);
            listener.onPresentationAdded(presentation);
        }
    }

    public void notifyRemoved(PresentationState2 presentation) {
        ArrayList list = collectLiveListeners();
        for (int i = 0; list != null && i < list.size(); i++) {
            PresentationListener listener =
                    (PresentationListener)list.get(i);
            listener.onPresentationRemoved(presentation);
        }
    }

    public void register(PresentationState2 presentation) {
        synchronized (this.presentations) {
            // Duplicates are found through contains (equals), and a second register of the same
            // presentation sends no notification.
            if (!this.presentations.contains(presentation)) {
                this.presentations.add(presentation);
                // The callback runs while the presentations lock is held, so other threads calling
                // register, find, clear or removeBySeriesUid wait until the listeners return.
                notifyAdded(presentation);
            }
        }
    }

    public void clear() {
        synchronized (this.presentations) {
            // Empties the list without calling onPresentationRemoved on any listener.
            this.presentations.clear();
        }
    }

    public void removeBySeriesUid(String seriesUid) {
        synchronized (this.presentations) {
            for (int i = 0; i < this.presentations.size(); i++) {
                PresentationState2 presentation =
                        (PresentationState2)this.presentations.get(i);
                if (presentation.getStudyInstanceUid().equals(seriesUid)) {
                    this.presentations.remove(i);
                    // Steps back so the element that shifted into slot i is checked too: with [A,
                    // B] both matching, removing A at 0 moves B to 0 and the next pass checks it.
                    i--;
                }
            }
        }
    }

    public PresentationState2 findFor(DicomImage image) {
        // Stack indices start at 0 while referenced frame numbers start at 1, so stack index 0
        // looks up frame 1.
        int i = image.getStackIndex() + 1;
        PresentationState2 presentation = null;
        DataSet dataSet = image.getDataSet();
        if (dataSet != null) {
            // The data set's SOP instance UID is passed as the seriesUid argument, and an image
            // without a data set yields null.
            presentation = find(dataSet.getSopInstanceUid(), i);
        }
        return presentation;
    }

    public PresentationState2 find(String seriesUid, int frameNumber) {
        PresentationState2 presentation = null;
        synchronized (this.presentations) {
            for (int i = 0; i < this.presentations.size(); i++) {
                PresentationState2 candidate = (PresentationState2)
                        this.presentations.get(i);
                if (candidate.matchesReferencedSeries(seriesUid,
                        frameNumber)) {
                    if (presentation == null) {
                        presentation = candidate;
                    } else if (candidate.compareByCreation(presentation) > 0) {
                        presentation = candidate;
                    }
                }
            }
        }
        return presentation;
    }
}
