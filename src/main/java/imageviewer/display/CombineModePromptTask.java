/*
 * Shows a choice dialog over the given window, with the new-study combine-mode message and the
 * given options, and writes the returned choice into the first slot of the shared result array.
 */
package imageviewer.display;

import imageviewer.jobs.ScreenPanel;
import imageviewer.utility.GUIUtil;

import elrono.resources.ServiceLocator;

class CombineModePromptTask implements Runnable
{
	/**
	 * A one-element array, so the caller can read the chosen option after run returns.
	 */
	final Object[] resultHolder;
	final ScreenPanel parentWindow;
	final Object[] options;
final ImagingGUIManager owner;

	CombineModePromptTask(ImagingGUIManager owner, Object[] resultHolder, ScreenPanel parentWindow, Object[] options)
	{
this.owner = owner;
		this.resultHolder = resultHolder;
		this.parentWindow = parentWindow;
		this.options = options;
	}

	@Override
	public void run()
	{
		resultHolder[0] = GUIUtil.showOptionsDialog(
			parentWindow,
			ServiceLocator.getResources().getString("loading.newStudyCombineMode"),
			ServiceLocator.getResources().getString("msg.dlg.generic.title"),
			this.options);
	}
}
