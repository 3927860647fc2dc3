/*
 * Listens to one collapsible pane on a CustomToolbarPanel. On expand or collapse it swaps
 * horizontalPane between the large and small logo icons, re-lays out horizontalPanel, refreshes
 * the horizontal scroll bar and saves the expanded flag in the settings.
 */
package imageviewer.toolbar;

import com.jidesoft.pane.event.CollapsiblePaneEvent;
import com.jidesoft.pane.event.CollapsiblePaneListener;

class SidePaneListener implements CollapsiblePaneListener {
	final CustomToolbarPanel sidePanel;

	SidePaneListener(CustomToolbarPanel sidePanel) {
		this.sidePanel = sidePanel;
	}

	public void paneExpanded(CollapsiblePaneEvent event) {
		sidePanel.horizontalPane.setIcon(sidePanel.largeLogoIcon);
		// Validation precedes the scroll bar update so the bar reflects the pane's new width.
		sidePanel.horizontalPanel.validate();
		sidePanel.updateHorizontalScrollBar();
		sidePanel.getOrCreateSettings().setCustomToolbarExpanded(true);
	}

	public void paneExpanding(CollapsiblePaneEvent event) {
	}

	public void paneCollapsing(CollapsiblePaneEvent event) {
	}

	public void paneCollapsed(CollapsiblePaneEvent event) {
		sidePanel.horizontalPane.setIcon(sidePanel.smallLogoIcon);
		sidePanel.horizontalPanel.validate();
		sidePanel.updateHorizontalScrollBar();
		sidePanel.getOrCreateSettings().setCustomToolbarExpanded(false);
	}
}
