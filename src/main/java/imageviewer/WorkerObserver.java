/*
 * Tracks background workers and shows each one as a job in the main panel of every dockable screen
 * panel. register adds this observer as a weak listener and adds the job to those panels. When a
 * worker reports finished while its isFinished() is still false and it is still tracked,
 * unregister removes the job again. Started and changed events are ignored.
 */
package imageviewer;

import imageviewer.jobs.ScreenPanel;

import java.util.HashSet;

import elrono.progress.ProgressListener;

public class WorkerObserver implements ProgressListener {

	protected ImageViewer viewer = null;
	protected final HashSet observedWorkers = new HashSet();

	public WorkerObserver(ImageViewer viewer) {
		this.viewer = viewer;
	}

	public synchronized void register(ObservableWorker worker) {
		worker.addWeakListener(this);
		ScreenPanel current;
		// Only panels that exist at this moment get the job; a panel added later does not.
		for (int loop = 0; loop < viewer.getViewerCount(); loop++) {
			current = viewer.getViewerAt(loop);
			if (current.isDockable())
				current.getMainPanel().addJob(worker);
		}
		observedWorkers.add(worker);
	}

	public synchronized void unregister(ObservableWorker worker) {
		// removeListener searches only the weak list, which matches the way register added this
		// observer.
		worker.removeListener(this);
		ScreenPanel current;
		for (int loop = 0; loop < viewer.getViewerCount(); loop++) {
			current = viewer.getViewerAt(loop);
			if (current.isDockable())
				current.getMainPanel().removeJob(worker);
		}
		observedWorkers.remove(worker);
	}

	@Override
	public void progressStarted(Object info, int percentage, String message) {}

	@Override
	public void progressChanged(Object info, int statusCode, String message) {}

	@Override
	public void progressFinished(Object info, String message) {
		if (info instanceof ObservableWorker) {
			ObservableWorker worker = (ObservableWorker) info;
			// A worker whose isFinished() is already true is left registered here.
			if (!worker.isFinished()) {
				boolean contains = false;
				// Checked under the set's own lock, while unregister itself is synchronized on the
				// observer.
				synchronized (observedWorkers) {
					contains = observedWorkers.contains(worker);
				}
				if (contains)
					unregister(worker);
			}
		}
	}

}
