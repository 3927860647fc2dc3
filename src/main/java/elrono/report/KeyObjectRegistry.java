package elrono.report;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import elrono.DataSetLoader;
import elrono.model.DicomImage;

/**
 * List of Key Object Documents (DICOM type KO).
 * @see elrono.report.KeyObjectDocument
 */
public class KeyObjectRegistry {

	private DataSetLoader dataSource = null;
	/**
	 * Holds KeyObjectDocument entries. All access is under its own lock.
	 */
	private final ArrayList items = new ArrayList();
	/**
	 * Holds WeakReference entries. A listener with no other strong reference can be collected and
	 * is then pruned.
	 */
	private final ArrayList listeners = new ArrayList();
	
	public KeyObjectRegistry(DataSetLoader loader) {
		dataSource = loader;
	}	
	
	/**
	 * Retrieve a list of current weak listeners from the collection,
	 * or null when there are none
	 */
	protected ArrayList liveListeners(){
		ArrayList out = null;
		WeakReference ref;
		Object referent;
		
		// The snapshot is built under the lock, so callbacks run on a copy. Listeners may add
		// listeners during a callback without a concurrent-modification error.
		synchronized (listeners) {
			if (listeners.isEmpty() == false) {
				for (Iterator it = listeners.iterator(); it.hasNext(); ) {
					ref = (WeakReference)it.next();
					referent = ref.get();
					if (referent != null) {
						if (out == null)
							out = new ArrayList();
						out.add((KeyObjectListener)referent);
					} else {
						// remove collected weak reference
						it.remove();
					}
				}
			}
		}
		return out;
	}

	/**
	 * Add a new KeyObjectListener.
	 * Listeners contained in this collection are held by a weak reference
	 * @param listener
	 */
	public void addListener(KeyObjectListener listener) {
		synchronized(listeners) {
			// Only a weak reference is kept, so the caller must hold the listener strongly for as
			// long as it should receive events.
			listeners.add(new WeakReference(listener));
		}		
	}

	/**
	 * Propagate an event when a document has been newly stored in the registry
	 * 
	 * @param doc
	 */
	public void notifyAdded(KeyObjectDocument doc) {
		ArrayList live = liveListeners();
		KeyObjectListener listener;

		// live is null when there are no listeners, so the loop runs zero times.
		for (int i = 0; live != null && i < live.size(); i++) {
			listener = (KeyObjectListener)live.get(i);
			listener.onAdded(doc);
		}
	}	
	
	/**
	 * Propagate an event when a document has been removed from the registry
	 * 
	 * @param doc
	 */
	public void notifyRemoved(KeyObjectDocument doc) {
		ArrayList live = liveListeners();
		KeyObjectListener listener;
		
		for (int i = 0; live != null && i < live.size(); i++) {
			listener = (KeyObjectListener)live.get(i);
			listener.onRemoved(doc);
		}		
	}	
	
	/**
	 * Add document in the registry if it does not exist
	 */
	public void addIfAbsent(KeyObjectDocument doc) {
		synchronized (items) {

			// Duplicates are judged by SOP Instance UID through KeyObjectDocument.equals.
			if (items.contains(doc) == false) {
				items.add(doc);
				notifyAdded(doc);
			}
		}
	}

	public void clear() {
		synchronized (items) {
			items.clear();
		}
	}	

	/**
	 * Remove key objects within a study UID
	 * 
	 * @param studyUid
	 */
	public void removeByStudyUid(String studyUid) {

		KeyObjectDocument kod;
		synchronized (items) {
			
			for (int i = 0; i < items.size(); i++) {
				kod = (KeyObjectDocument)items.get(i);
				if (kod.getStudyInstanceUid().equals(studyUid)) {					
					items.remove(i);
					// Steps back so the element shifted into slot i after the removal is still
					// checked.
					i--;
				}
			}
		}
	}
	
	/**
	 * Return the latest key object containing the image.
	 * 
	 * @param img
	 */
	public KeyObjectDocument findLatest(DicomImage img) {
		KeyObjectDocument rec = null;
		KeyObjectDocument cur;
		synchronized (items) {
			
			for (int i = 0; i < items.size(); i++) {
				cur = (KeyObjectDocument)items.get(i);
	
				if (cur.containsInstance(img) == true) {
					if (rec == null)
						rec = cur;
					else {
						// Only a strictly later date and time replaces the current pick, so on a
						// tie the document earlier in the list wins. Returns null when no document
						// contains the image.
						if (cur.compareTo(rec) > 0)
							rec = cur;
					}
				}
			}
		}
		return rec;
	}	
}
