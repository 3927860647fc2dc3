/*
 * Wraps a task so that running it passes the task to GUIUtil.runOnEventThread with true.
 */
package imageviewer.utility;

final class EdtRunnable
	implements Runnable
{
	final Runnable task;

	EdtRunnable(Runnable runnable)
	{
		task = runnable;
	}

	public void run()
	{
		GUIUtil.runOnEventThread(task, true);
	}
}
