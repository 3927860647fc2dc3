/*
 * Listens to one collapsible pane on a CustomToolbarPanel. On expand or collapse it swaps
 * verticalPane between the large and small logo icons, re-lays out verticalPanel, refreshes the
 * vertical scroll bar and saves the expanded flag in the settings.
 */
package imageviewer.toolbar;

import com.jidesoft.pane.event.CollapsiblePaneEvent;
import com.jidesoft.pane.event.CollapsiblePaneListener;

class DetailPaneListener implements CollapsiblePaneListener {
	final CustomToolbarPanel sidePanel;

	DetailPaneListener(CustomToolbarPanel sidePanel) {
		this.sidePanel = sidePanel;
	}

	public void paneExpanded(CollapsiblePaneEvent event) {
		sidePanel.verticalPane.setIcon(sidePanel.largeLogoIcon);
		// Validate before the scroll bar update so the bar is computed from the pane's new size
		// rather than the old one.
		sidePanel.verticalPanel.validate();
		sidePanel.updateVerticalScrollBar();
		sidePanel.getOrCreateSettings().setCustomToolbarExpanded(true);
	}

	/**
	 * The in-between expanding and collapsing events are ignored; only the finished state is acted
	 * on.
	 */
	public void paneExpanding(CollapsiblePaneEvent event) {
	}

	public void paneCollapsing(CollapsiblePaneEvent event) {
	}

	public void paneCollapsed(CollapsiblePaneEvent event) {
		sidePanel.verticalPane.setIcon(sidePanel.smallLogoIcon);
		sidePanel.verticalPanel.validate();
		sidePanel.updateVerticalScrollBar();
		sidePanel.getOrCreateSettings().setCustomToolbarExpanded(false);
	}
}
