/*
 * Queued by StudyTable.countChanged to recheck the progress indicator on the event thread.
 */
package imageviewer.widgets.hierarchy;

class ProgressRefreshTask implements Runnable
{
	final StudyTable table;
	
	ProgressRefreshTask(StudyTable table) {
		this.table = table;
	}
	
	@Override
	public void run()
	{
		table.updateProgress();
	}
}
