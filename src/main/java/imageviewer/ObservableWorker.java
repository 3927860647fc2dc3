/*
 * Base for background jobs that run on their own thread and report to ProgressListeners. Listeners
 * sit in a strong list and in a list of weak references. Each fire method walks the weak list
 * first, pruning cleared references as it goes, and then the strong list. A list is locked only
 * while one entry is fetched, so each listener is called outside the lock and may add or remove
 * listeners while being notified. fireProgressEvent clears stopRequested, while fireFinishedEvent
 * sets it and wakes threads waiting on lock.
 */
package imageviewer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import elrono.progress.AuthCallback;
import elrono.progress.ProgressListener;

public abstract class ObservableWorker implements Runnable,AuthCallback {

	/**
	 * Set by start(); null until start() is first called.
	 */
	protected Thread thread = null;

	protected boolean stopRequested = false;
	
	protected final Object lock = new Object();
	
	protected final ArrayList listeners = new ArrayList();
	/**
	 * Holds WeakReference wrappers, so a listener added here can be garbage-collected once nothing
	 * else refers to it.
	 */
	protected final ArrayList weakListeners = new ArrayList();

	public abstract String getName();
	public abstract boolean isBusy();
	public abstract int getProgress();
	public abstract long getStartTime();
	public abstract long getElapsedTime();
	public abstract boolean isFinished();

	public void addListener(ProgressListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public void addWeakListener(ProgressListener listener) {
		synchronized (weakListeners) {
			weakListeners.add(new WeakReference(listener));
		}
	}

	/**
	 * Searches only the weak list, so a listener added with addListener stays registered. It
	 * removes the first live entry equal to the argument and any cleared entries met before it.
	 * The index advances only past live entries, because remove shifts the later entries down one
	 * place.
	 */
	public void removeListener(ProgressListener listener) {
		int index = 0;
		ProgressListener tmp;
		boolean searching = true;
		while (searching) {
			synchronized (weakListeners) {
				if (index < weakListeners.size()) {
					tmp = (ProgressListener) ((WeakReference) weakListeners.get(index)).get();
					if (tmp != null) {
						if (tmp.equals(listener)) {
							weakListeners.remove(index);
							searching = false;
						}
						index++;
					} else {
						weakListeners.remove(index);
					}
				} else
					searching = false;
			}
		}
	}

	/**
	 * Each call creates and starts a new thread and replaces the stored reference; a subclass
	 * Scanner whose getName() returns x runs on a thread named Scanner_x.
	 */
	public Thread start() {
		thread = new Thread(this, this.getClass().getSimpleName() + "_" + this.getName());
		thread.setPriority(Thread.NORM_PRIORITY);
		thread.start();
		return thread;
	}

	public Thread getThread() {
		return thread;
	}

	/**
	 * Delivered through progressStarted, with percentage passed unchanged.
	 */
	protected void fireProgressEvent(Object info, int percentage, String message) {

		stopRequested = false;

		int index = 0;
		ProgressListener tmp;
		boolean searching = true;

		while (searching) {
			tmp = null;
			synchronized (weakListeners) {
				if (index < weakListeners.size()) {
					tmp = (ProgressListener) ((WeakReference) weakListeners.get(index)).get();
					if (tmp != null) {
						index++;
					} else
						weakListeners.remove(index);
				} else
					searching = false;
			}
			if (tmp != null)
				tmp.progressStarted(info, percentage, message);
		}

		index = 0;
		searching = true;

		while (searching) {
			tmp = null;
			synchronized (listeners) {
				if (index < listeners.size()) {
					tmp = (ProgressListener) listeners.get(index);
					index++;
				} else
					searching = false;
			}
			if (tmp != null)
				tmp.progressStarted(info, percentage, message);
		}
	}

	/**
	 * Delivered through progressChanged, with status as the status code; unlike the other two fire
	 * methods, it leaves stopRequested unchanged.
	 */
	protected void fireStatusEvent(Object info, int status, String message) {

		int index = 0;
		ProgressListener tmp;
		boolean searching = true;

		while (searching) {
			tmp = null;
			synchronized (weakListeners) {
				if (index < weakListeners.size()) {
					tmp = (ProgressListener) ((WeakReference) weakListeners.get(index)).get();
					if (tmp != null) {
						index++;
					} else
						weakListeners.remove(index);
				} else
					searching = false;
			}
			if (tmp != null)
				tmp.progressChanged(info, status, message);
		}

		index = 0;
		searching = true;

		while (searching) {
			tmp = null;
			synchronized (listeners) {
				if (index < listeners.size()) {
					tmp = (ProgressListener) listeners.get(index);
					index++;
				} else
					searching = false;
			}
			if (tmp != null)
				tmp.progressChanged(info, status, message);
		}

	}

	/**
	 * stopRequested is set and lock is notified before any listener runs, so a thread waiting on
	 * lock wakes even if a listener later throws.
	 */
	protected void fireFinishedEvent(Object info, String message) {

		stopRequested = true;
		
		synchronized (lock) {
			lock.notifyAll();
		}

		int index = 0;
		ProgressListener tmp;
		boolean searching = true;

		while (searching) {
			tmp = null;
			synchronized (weakListeners) {
				if (index < weakListeners.size()) {
					tmp = (ProgressListener) ((WeakReference) weakListeners.get(index)).get();
					if (tmp != null) {
						index++;
					} else
						weakListeners.remove(index);
				} else
					searching = false;
			}
			if (tmp != null)
				tmp.progressFinished(info, message);
		}

		index = 0;
		searching = true;

		while (searching) {
			tmp = null;
			synchronized (listeners) {
				if (index < listeners.size()) {
					tmp = (ProgressListener) listeners.get(index);
					index++;
				} else
					searching = false;
			}
			if (tmp != null)
				tmp.progressFinished(info, message);
		}

	}
}
