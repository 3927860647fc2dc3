/*
 * Holds the loaded Study objects in a sorted list and in a map keyed by study UID, and tells
 * SeriesListener objects when images, series and viewers are added or removed. openImage sends
 * each incoming DicomImage either to a new Study, firing the full set of add notifications, or to
 * the existing Study found by its UID. m_series_list serves as the lock for both the list and the
 * map, while m_listeners is its own lock. Listeners are held only through weak references, so a
 * listener must stay reachable elsewhere to keep receiving events.
 */
package elrono.model;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import elrono.DataSetLoader;
import elrono.util.StringUtil;
import elrono.dataset.DataSet;
import elrono.model2.PresentationState2;

public class SeriesCollection
{
	public SeriesCollection(DataSetLoader p_owner)
	{
		m_owner = p_owner;
	}


	public DataSetLoader getOwner() { return m_owner; }
	private DataSetLoader m_owner = null;

	/**
	 * Return list with references to all registered listeners, or null if there are none.
	 * Takes garbage-collected listeners out of the list.
	 */
	protected ArrayList getLiveListeners()
	{
		// Returning a snapshot lets the notify methods call listeners outside the m_listeners
		// lock, so a callback may add or remove listeners.
		ArrayList live_listeners = null;
		synchronized(m_listeners) {
			if (!m_listeners.isEmpty()) {
				for (Iterator i=m_listeners.iterator(); i.hasNext();) {
					WeakReference wref = (WeakReference)i.next();
					SeriesListener listener = (SeriesListener)wref.get();
					if (listener != null) {
						if (live_listeners == null)
							live_listeners = new ArrayList();
						live_listeners.add(listener);
					} else {
						i.remove();
					}
				}
			}
		}
		return live_listeners;
	}

	public void addListener(SeriesListener p_listener)
	{
		synchronized(m_listeners) {
			// Duplicates are not checked, so a listener added twice receives each event twice.
			m_listeners.add(new WeakReference(p_listener));
		}
	}

	public void removeListener(SeriesListener p_listener)
	{
		synchronized(m_listeners) {
			if (!m_listeners.isEmpty()) {
				// Stops after the first match, so one call drops only one registration; dead
				// references met before it are pruned.
				for (Iterator i=m_listeners.iterator(); i.hasNext();) {
					WeakReference wref = (WeakReference)i.next();
					SeriesListener listener = (SeriesListener)wref.get();
					if (listener != null) {
						if (listener.equals(p_listener)) {
							i.remove();
							break;
						}
					} else {
						i.remove();
					}
				}
			}
		}
	}

	public void notifyImageRemoved(DicomImage p_dicom_image)
	{
		ArrayList live_listeners = getLiveListeners();
		// A null snapshot means there are no live listeners, and the loop condition skips it.
		for (int i=0; live_listeners != null && i<live_listeners.size(); i++) {
			((SeriesListener)live_listeners.get(i)).imageRemoved(p_dicom_image);
		}
	}

	public void notifyImageAdded(DicomImage p_dicom_image)
	{
		ArrayList live_listeners = getLiveListeners();
		for (int i=0; live_listeners != null && i<live_listeners.size(); i++) {
			((SeriesListener)live_listeners.get(i)).imageAdded(p_dicom_image);
		}
	}

	public void notifyViewerChanged(Series p_series)
	{
		ArrayList live_listeners = getLiveListeners();
		for (int i=0; live_listeners != null && i<live_listeners.size(); i++) {
			((SeriesListener)live_listeners.get(i)).viewerChanged(p_series);
		}
	}

	public void notifySeriesAdded(Study p_study)
	{
		ArrayList live_listeners = getLiveListeners();
		for (int i=0; live_listeners != null && i<live_listeners.size(); i++) {
			((SeriesListener)live_listeners.get(i)).seriesAdded(p_study);
		}
	}

	public void notifySeriesRemoved(Study p_study)
	{
		ArrayList live_listeners = getLiveListeners();
		for (int i=0; live_listeners != null && i<live_listeners.size(); i++) {
			((SeriesListener)live_listeners.get(i)).seriesRemoved(p_study);
		}
	}

	public void clearSeries()
	{
		ArrayList removed_series = null;
		synchronized(m_series_list) {
			// The list is copied and cleared under the lock, and the removal notices go out after
			// the lock is released, one per former Study in list order.
			removed_series = (ArrayList)m_series_list.clone();
			m_series_list.clear();
			m_series_by_key.clear();
		}
		for (int i=0; i<removed_series.size(); i++)
			notifySeriesRemoved((Study)removed_series.get(i));
	}

	public int seriesCount()
	{
		int size = 0;
		synchronized(m_series_list) {
			size = m_series_list.size();
		}
		return size;
	}

	public int countNotMatching(Object p_item)
	{
		int count = 0;
		synchronized(m_series_list) {
			for (int i=0; i<m_series_list.size(); i++) {
				// Counts the Study entries whose contains2 check is false for p_item.
				if (!((Study)m_series_list.get(i)).contains2(p_item))
					count++;
			}
		}
		return count;
	}

	public Study getSeriesAt(int p_index)
	{
		Study group = null;
		synchronized(m_series_list) {
			// ArrayList.get throws IndexOutOfBoundsException for an index outside 0 to
			// seriesCount()-1.
			group = (Study)m_series_list.get(p_index);
		}
		return group;
	}

	/**
	 * Returns the live list; callers that iterate it should synchronize on it as this class does.
	 */
	public ArrayList getSeriesList() { return m_series_list; }
	private final ArrayList m_series_list = new ArrayList();

	public Study findSeriesByKey(String p_study_uid)
	{
		// A linear scan of the list that returns the first Study whose UID equals p_study_uid.
		synchronized(m_series_list) {
			for (int i=0; i<m_series_list.size(); i++) {
				if (((Study)m_series_list.get(i)).getStudyUid().equals(p_study_uid))
					return (Study)m_series_list.get(i);
			}
		}
		return null;

	}

	/**
	 * Returns the image held by the collection that equals the given one, or null when its study
	 * or series holds none.
	 */
	public DicomImage findImage(DicomImage p_dicom_image)
	{
		// Returns null for a missing data set or an unknown study UID; otherwise each group of the
		// study is asked in order and the first hit is returned.
		DataSet ds = p_dicom_image.getDataSet();
		if (ds == null)
			return null;
		Study study = findSeriesByKey(ds.getStudyInstanceUid());
		if (study == null)
			return null;
		for (int i=0; i<study.getGroupCount(); i++) {
			DicomImage found = study.getGroup(i).findImage(p_dicom_image);
			if (found != null)
				return found;
		}
		return null;
	}

	public List collectPrimary()
	{
		List collection = null;
		synchronized(m_series_list) {
			collection = new ArrayList();
			// seriesCount locks the same monitor again, which Java allows because the thread
			// already holds it.
			int count = seriesCount();
			for (int i=0; i<count; i++)
			{
				((Study)m_series_list.get(i)).collectGroups(collection);
			}
		}
		return collection;
	}

	public List<DicomImage> collectSecondary()
	{
		List collection = null;
		synchronized(m_series_list) {
			collection = new ArrayList();
			int count = seriesCount();
			for (int i=0; i<count; i++)
			{
				((Study)m_series_list.get(i)).collectItems(collection);
			}
		}
		return collection;
	}

	public List collectMatching(PresentationState2 p_item)
	{
		List collection = null;
		synchronized(m_series_list) {
			collection = new ArrayList();
			int count = seriesCount();
			for (int i=0; i<count; i++)
			{
				((Study)m_series_list.get(i)).collectByType(p_item, collection);
			}
		}
		return collection;
	}

	public synchronized DicomImage openImage(DicomImage p_dicom_image)
	{
		// Holding both this object's monitor and the list lock for the whole call keeps two images
		// of a new study from both creating it.
		synchronized(m_series_list) {
			DicomImage dicom_image = null;
			DataSet ds = p_dicom_image.getDataSet();
			if (ds == null)
				return null;

			// Looks up by study UID in the map, which insertSeries keeps in step with the list.
			Study series = (Study)m_series_by_key.get(ds.getStudyInstanceUid());
			if (series == null) {
				dicom_image = p_dicom_image;
				boolean sort = true;
				boolean notify = false;
				// notify is false because seriesAdded is fired below for the image stack's Study,
				// along with the viewer, image, group and item notices.
				insertSeries(Study.create(this, p_dicom_image), sort, notify);

				Series image_stack = p_dicom_image.getImageStack();
				Study study = image_stack.getStudy();
				notifySeriesAdded(study);
				notifyViewerChanged(image_stack);
				notifyImageAdded(dicom_image);
				study.notifyGroupChanged(image_stack);
				study.notifyItemChanged(dicom_image);
				image_stack.addPending(dicom_image);
			} else {
				// For a known study, the method returns whatever addItem returns rather than the
				// argument.
				dicom_image = series.addItem(p_dicom_image, true);
			}
			return dicom_image;
		}
	}

	private void insertSeries(Study p_series, boolean p_sort, boolean p_notify)
	{
		synchronized(m_series_list) {
			m_series_list.add(p_series);
			m_series_by_key.put(p_series.getStudyUid(), p_series);
			// Collections.sort needs Study to be Comparable, and the whole list is re-sorted on
			// each insert.
			if (p_sort)
				Collections.sort(m_series_list);
			if (p_notify)
				notifySeriesAdded(p_series);
		}
	}

	public void removeSeriesByKey(String p_series_uid)
	{
		synchronized(m_series_list) {
			for (Iterator i=m_series_list.iterator(); i.hasNext();) {
				Study series = (Study)i.next();
				// Every entry with an equal UID is removed from list and map and reported, not
				// only the first.
				if (StringUtil.areEqual(series.getStudyUid(), p_series_uid)) {
					i.remove();
					m_series_by_key.remove(p_series_uid);
					notifySeriesRemoved(series);
				}
			}
		}
	}

	private final ArrayList m_listeners = new ArrayList();
	/**
	 * Maps study UID to Study; it is changed only together with m_series_list, under that list's
	 * lock.
	 */
	private final HashMap m_series_by_key = new HashMap();
}
