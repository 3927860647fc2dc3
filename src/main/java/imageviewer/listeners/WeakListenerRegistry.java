/*
 * Keeps study change listeners grouped by study UID and relays each study status callback it
 * receives to the listeners registered under that UID. Listeners are held only through weak
 * references, so registering does not keep a listener alive. Entries whose referent has been
 * collected are dropped by removeListener and by a purge that a dispatch runs once more than 60
 * seconds have passed since the last one; dispatches skip them as well. Every access to the map
 * and its lists synchronizes on the map, while the listener calls themselves run outside that
 * lock.
 */
package imageviewer.listeners;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import elrono.listener.StudyChangeListener;

public class WeakListenerRegistry implements StudyChangeListener {

    /**
     * Maps a study UID string to an ArrayList of WeakReference entries, one per registration, and
     * is also the lock object for every method here. A key stays mapped after removeListener
     * empties its list and is dropped only by purgeStaleListeners.
     */
    protected final HashMap listenersByKey = new HashMap();
    /**
     * Time in milliseconds of the last purge; starting at 0 means the first dispatch always
     * purges, because the current time is far more than 60000 ms past it.
     */
    protected long lastPurgeTime = 0L;

    /**
     * Appends a new weak reference without checking for an earlier one, so registering one
     * listener twice under a key makes it receive each event twice, and a later removeListener
     * takes out only one of the two. The caller must hold its own strong reference, or the
     * listener may be collected and silently stop receiving events.
     */
    public void addListener(StudyChangeListener listener, String key) {
        synchronized (listenersByKey) {
            ArrayList list = (ArrayList) listenersByKey.get(key);
            if (list == null) {
                list = new ArrayList();
                listenersByKey.put(key, list);
            }
            list.add(new WeakReference(listener));
        }
    }

    /**
     * Walks the key's list in order, deleting cleared references as it meets them and deleting the
     * first entry whose listener equals the given one, then stops. Example: with [A, cleared, B]
     * and B to remove, A is kept and i becomes 1; the cleared entry is removed and i stays 1; B
     * matches and is removed, leaving [A]. An unknown key or listener changes nothing beyond
     * pruning the cleared entries it passes.
     */
    public void removeListener(StudyChangeListener listener, String key) {
        synchronized (listenersByKey) {
            ArrayList list = (ArrayList) listenersByKey.get(key);
            if (list != null) {
                boolean scanning = true;
                StudyChangeListener strongValue = null;
                int i = 0;

                while (scanning) {

                    if (i < list.size()) {

                        strongValue = (StudyChangeListener) ((WeakReference) list.get(i)).get();
                        if (strongValue != null) {

                            if (strongValue.equals(listener)) {

                                list.remove(i);
                                scanning = false;
                            }
                            // Also runs after a match, but scanning is already false by then, so
                            // the index is no longer used.
                            i++;

                        } else {

                            // No increment here: the removal shifts the next entry down into index
                            // i, which the next pass reads.
                            list.remove(i);

                        }

                    } else {
                        scanning = false;
                    }
                }
            }
        }
    }

    /**
     * Called at the start of every dispatch; the elapsed-time check means a full purge normally
     * runs at most once per 60000 ms rather than on every event.
     */
    private void purgeIfDue() {
        if (System.currentTimeMillis() - lastPurgeTime > 60000L) {

            purgeStaleListeners();
        }
    }

    /**
     * Compacts each key's list in place, keeping live entries in their order, and removes keys
     * whose lists end up empty. It then records the time, so purgeIfDue waits another 60 seconds.
     */
    private void purgeStaleListeners() {
        synchronized (listenersByKey) {

            Iterator iterator = listenersByKey.keySet().iterator();
            while (iterator.hasNext()) {

                String key = (String) iterator.next();
                ArrayList list = (ArrayList) listenersByKey.get(key);

                boolean scanning = true;
                StudyChangeListener strongValue = null;
                int i = 0;

                while (scanning) {

                    if (i < list.size()) {

                        strongValue = (StudyChangeListener) ((WeakReference) list.get(i)).get();
                        if (strongValue == null) {
                            // The index stays put because the removal shifts the following entry
                            // down into position i.
                            list.remove(i);

                        } else {
                            i++;
                        }
                    } else {
                        scanning = false;
                    }

                }
                if (list.isEmpty()) {
                    // Removing through the iterator rather than the map avoids a
                    // ConcurrentModificationException from changing the key set while it is being
                    // walked.
                    iterator.remove();
                }
            }
            lastPurgeTime = System.currentTimeMillis();
        }
    }

    /**
     * Each of the seven callbacks below forwards to one dispatch method. That method calls the
     * same callback on every live listener registered under studyUid, passing annotationChanged
     * through unchanged; this one reaches onStatusReadChanged through dispatchStudyOpened.
     */
    @Override
    public void onStatusReadChanged(String studyUid, boolean annotationChanged) {
        dispatchStudyOpened(studyUid, annotationChanged);
    }

    @Override
    public void onStatusDictatedChanged(String studyUid, boolean annotationChanged) {
        dispatchStudyClosed(studyUid, annotationChanged);
    }

    @Override
    public void onStatusTranscribedChanged(String studyUid, boolean annotationChanged) {
        dispatchStudyUpdated(studyUid, annotationChanged);
    }

    @Override
    public void onStatusRepPresentChanged(String studyUid, boolean annotationChanged) {
        dispatchStudyDeleted(studyUid, annotationChanged);
    }

    @Override
    public void onStatusRepCompleteChanged(String studyUid, boolean annotationChanged) {
        dispatchStudyReloaded(studyUid, annotationChanged);
    }

    @Override
    public void onStatusVerifiedChanged(String studyUid, boolean annotationChanged) {
        dispatchStudySelected(studyUid, annotationChanged);
    }

    @Override
    public void onStatusLockedForReadingChanged(String studyUid, boolean annotationChanged) {
        dispatchStudySaved(studyUid, annotationChanged);
    }

    /**
     * The list is copied once under the lock. Each step locks only to read one entry, then calls the listener
     * outside the lock, so a slow or re-entrant listener does not hold the registry lock. A null
     * list means no listener under this UID and nothing is called.
     */
    public void dispatchStudyOpened(String studyUid, boolean annotationChanged) {
        // The purge runs before the copy is taken, so a due purge also shortens the list this
        // dispatch walks.
        purgeIfDue();

        StudyChangeListener listener = null;
        ArrayList list = null;

        synchronized (listenersByKey) {
            list = (ArrayList) listenersByKey.get(studyUid);
            // Because of the copy, listeners added or removed while this dispatch runs do not
            // change who is called this time.
            list = list == null ? null : new ArrayList(list);
        }

        boolean flag = true;
        int i = 0;
        while (list != null && flag) {
            listener = null;
            synchronized (listenersByKey) {

                if (i < list.size()) {
                    listener = (StudyChangeListener) ((WeakReference) list.get(i)).get();

                    if (listener != null) {

                        i++;

                    } else {

                        // Removes the cleared entry from the local copy only; the registry's list
                        // keeps it until removeListener or a purge meets it.
                        list.remove(i);
                    }
                } else {
                    flag = false;
                }

            }
            if (listener != null) {

                // An exception thrown by a listener propagates out of this method, so listeners
                // later in the list are not called for this event.
                listener.onStatusReadChanged(studyUid, annotationChanged);
            }
        }
    }

    /**
     * Same copy-then-call loop as dispatchStudyOpened, calling onStatusDictatedChanged on each
     * live listener under studyUid.
     */
    public void dispatchStudyClosed(String studyUid, boolean annotationChanged) {
        purgeIfDue();
        StudyChangeListener listener = null;
        ArrayList list = null;
        synchronized (listenersByKey) {
            list = (ArrayList) listenersByKey.get(studyUid);
            list = list == null ? null : new ArrayList(list);
        }
        boolean flag = true;
        int i = 0;
        while (list != null && flag) {
            listener = null;
            synchronized (listenersByKey) {

                if (i < list.size()) {
                    listener = (StudyChangeListener) ((WeakReference) list.get(i)).get();

                    if (listener != null) {
                        i++;
                    } else {

                        list.remove(i);
                    }
                } else {
                    flag = false;
                }

            }
            if (listener != null) {
                listener.onStatusDictatedChanged(studyUid, annotationChanged);
            }
        }
    }

    /**
     * Same copy-then-call loop as dispatchStudyOpened, calling onStatusTranscribedChanged on each
     * live listener under studyUid.
     */
    public void dispatchStudyUpdated(String studyUid, boolean annotationChanged) {
        purgeIfDue();
        StudyChangeListener listener = null;
        ArrayList list = null;
        synchronized (listenersByKey) {
            list = (ArrayList) listenersByKey.get(studyUid);
            list = list == null ? null : new ArrayList(list);
        }
        boolean flag = true;
        int i = 0;
        while (list != null && flag) {
            listener = null;
            synchronized (listenersByKey) {

                if (i < list.size()) {
                    listener = (StudyChangeListener) ((WeakReference) list.get(i)).get();

                    if (listener != null) {
                        i++;
                    } else {

                        list.remove(i);
                    }
                } else {
                    flag = false;
                }

            }
            if (listener != null) {
                listener.onStatusTranscribedChanged(studyUid, annotationChanged);
            }
        }
    }

    /**
     * Same copy-then-call loop as dispatchStudyOpened, calling onStatusRepPresentChanged on each
     * live listener under studyUid.
     */
    public void dispatchStudyDeleted(String studyUid, boolean annotationChanged) {
        purgeIfDue();
        StudyChangeListener listener = null;
        ArrayList list = null;
        synchronized (listenersByKey) {
            list = (ArrayList) listenersByKey.get(studyUid);
            list = list == null ? null : new ArrayList(list);
        }
        boolean flag = true;
        int i = 0;
        while (list != null && flag) {
            listener = null;
            synchronized (listenersByKey) {

                if (i < list.size()) {
                    listener = (StudyChangeListener) ((WeakReference) list.get(i)).get();

                    if (listener != null) {
                        i++;
                    } else {

                        list.remove(i);
                    }
                } else {
                    flag = false;
                }

            }
            if (listener != null) {
                listener.onStatusRepPresentChanged(studyUid, annotationChanged);
            }
        }
    }

    /**
     * Same copy-then-call loop as dispatchStudyOpened, calling onStatusRepCompleteChanged on each
     * live listener under studyUid.
     */
    public void dispatchStudyReloaded(String studyUid, boolean annotationChanged) {
        purgeIfDue();
        StudyChangeListener listener = null;
        ArrayList list = null;
        synchronized (listenersByKey) {
            list = (ArrayList) listenersByKey.get(studyUid);
            list = list == null ? null : new ArrayList(list);
        }
        boolean flag = true;
        int i = 0;
        while (list != null && flag) {
            listener = null;
            synchronized (listenersByKey) {

                if (i < list.size()) {
                    listener = (StudyChangeListener) ((WeakReference) list.get(i)).get();

                    if (listener != null) {
                        i++;
                    } else {

                        list.remove(i);
                    }
                } else {
                    flag = false;
                }

            }
            if (listener != null) {
                listener.onStatusRepCompleteChanged(studyUid, annotationChanged);
            }
        }
    }

    /**
     * Same copy-then-call loop as dispatchStudyOpened, calling onStatusVerifiedChanged on each
     * live listener under studyUid.
     */
    public void dispatchStudySelected(String studyUid, boolean annotationChanged) {
        purgeIfDue();
        StudyChangeListener listener = null;
        ArrayList list = null;
        synchronized (listenersByKey) {
            list = (ArrayList) listenersByKey.get(studyUid);
            list = list == null ? null : new ArrayList(list);
        }
        boolean flag = true;
        int i = 0;
        while (list != null && flag) {
            listener = null;
            synchronized (listenersByKey) {

                if (i < list.size()) {
                    listener = (StudyChangeListener) ((WeakReference) list.get(i)).get();

                    if (listener != null) {
                        i++;
                    } else {

                        list.remove(i);
                    }
                } else {
                    flag = false;
                }

            }
            if (listener != null) {
                listener.onStatusVerifiedChanged(studyUid, annotationChanged);
            }
        }
    }

    /**
     * Same copy-then-call loop as dispatchStudyOpened, calling onStatusLockedForReadingChanged on
     * each live listener under studyUid.
     */
    public void dispatchStudySaved(String studyUid, boolean annotationChanged) {
        purgeIfDue();
        StudyChangeListener listener = null;
        ArrayList list = null;
        synchronized (listenersByKey) {
            list = (ArrayList) listenersByKey.get(studyUid);
            list = list == null ? null : new ArrayList(list);
        }
        boolean flag = true;
        int i = 0;
        while (list != null && flag) {
            listener = null;
            synchronized (listenersByKey) {

                if (i < list.size()) {
                    listener = (StudyChangeListener) ((WeakReference) list.get(i)).get();

                    if (listener != null) {
                        i++;
                    } else {

                        list.remove(i);
                    }
                } else {
                    flag = false;
                }

            }
            if (listener != null) {
                listener.onStatusLockedForReadingChanged(studyUid, annotationChanged);
            }
        }
    }
}
