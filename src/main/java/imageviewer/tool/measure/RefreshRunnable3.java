/*
 * Runnable that clears the given panel's pending refresh when run.
 */
package imageviewer.tool.measure;

class RefreshRunnable3 implements Runnable
{
	final ToolPanelBase parent;

	RefreshRunnable3(final ToolPanelBase argParent)
	{
		parent = argParent;
	}

	public void run()
	{
		parent.clearPendingRefresh();
	}
}
