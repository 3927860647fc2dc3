/*
 * Task that, when run, makes its series table recheck its progress spinner.
 */
package imageviewer.widgets.hierarchy;

class RefreshRunnable implements Runnable	{
	final SeriesTable owner;
	
	RefreshRunnable(SeriesTable owner) {
		this.owner = owner;
	}
	
	public void run() {
		owner.updateProgress();
	}
	
}
