/*
 * Timer action, fired every 250 ms by ToolPanelBase, that clears the parent panel's pending
 * refresh if one is set.
 */
package imageviewer.tool.measure;

class RefreshTimerListener implements java.awt.event.ActionListener
{
	final ToolPanelBase parent;

	RefreshTimerListener(ToolPanelBase argParent)
	{
		parent = argParent;
	}

	public void actionPerformed(java.awt.event.ActionEvent evt)
	{
		if (parent.refreshPending == true)
		{
			parent.clearPendingRefresh();
		}
	}
}
