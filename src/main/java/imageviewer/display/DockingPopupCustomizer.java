/*
 * Replaces the right-click menu of a docked tab. It adds close actions that fit the tab's panel,
 * followed by the parent panel's three layout actions for study panels.
 */
package imageviewer.display;

import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockingManager;
import com.jidesoft.docking.PopupMenuCustomizer;

import javax.swing.JPopupMenu;

class DockingPopupCustomizer implements PopupMenuCustomizer {

	final ScreenDisplayPanel owner;
	
	DockingPopupCustomizer(ScreenDisplayPanel owner){
		this.owner = owner;
	}
		
	public void customizePopupMenu(JPopupMenu popup,
			DockingManager dockingManager, DockableFrame dockableFrame,
			boolean tab) {
		
		// Only tab menus are rebuilt; for any other popup the docking manager's own items stay
		// untouched.
		if(tab) {
		
			popup.removeAll();

			// The frame key maps back to its display panel. A panel that is neither a study panel
			// nor an MPR frame, or no panel at all, gets no close items and no separator, only the
			// three layout actions below.
			AbstractDisplayPanel panel = owner.getPanelByKey(dockableFrame.getKey());
			if(panel instanceof StudyDisplayPanel) {
				popup.add( 	((StudyDisplayPanel) panel).getActionsManager().getAction("closeStudyPanel"));
				popup.add(owner.viewer.getActionsManager().getAction("closeAllContainerPanels"));
				popup.addSeparator();
			}else if(panel instanceof MprFrame){
				popup.add( 	((MprFrame) panel).getActionsManager().getAction("closeMPRMainPanel"));
				popup.add(owner.viewer.getActionsManager().getAction("closeAllContainerPanels"));
				popup.addSeparator();
			}
		
			popup.add(owner.getParentPanel().getActionsManager().getAction("displayTabAllStudyPanels"));
			popup.add(owner.getParentPanel().getActionsManager().getAction("displayTileStudyPanelsHorizontally"));
			popup.add(owner.getParentPanel().getActionsManager().getAction("displayTileStudyPanelsVertically"));
		
		}
	}
}
