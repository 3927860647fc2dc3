/*
 * Sets up each tabbed pane the docking manager creates: tabs colored by a selected-tab color
 * provider, tab strips shown even with a single frame, a close button on every tab, and tab
 * placement read from user settings whenever a pane is customized.
 */
package imageviewer.display;

import com.jidesoft.docking.DockingManager;
import com.jidesoft.swing.JideTabbedPane;

import imageviewer.settings.UserSettings;

/** class used to handle docking tab customizations */
class DockingTabCustomizer
	implements DockingManager.TabbedPaneCustomizer
{
	final ScreenDisplayPanel owner;
	DockingTabCustomizer (ScreenDisplayPanel owner)
	{
		this.owner = owner;
	}
	@Override
	public void customize (JideTabbedPane tabbedPane)
	{
		tabbedPane.setTabColorProvider (new imageviewer.widgets.SelectedTabColorProvider (tabbedPane));
		tabbedPane.setHideOneTab (false);
		tabbedPane.setShowCloseButton (true);
		tabbedPane.setShowCloseButtonOnTab (true);
		tabbedPane.setTabPlacement (UserSettings.getInstance ().getStudyPanelsTabPlac ());
	}
}
