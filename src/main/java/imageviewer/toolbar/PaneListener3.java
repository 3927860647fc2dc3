/*
 * Handles expand and collapse of a collapsible pane for ImageManipToolbar. It swaps
 * verticalInvertPane's window-level icon, re-lays out verticalPanel, updates the vertical scroll
 * bar and saves the state with setContrastExpanded.
 */
package imageviewer.toolbar;

import com.jidesoft.pane.event.CollapsiblePaneEvent;
import com.jidesoft.pane.event.CollapsiblePaneListener;

class PaneListener3 implements CollapsiblePaneListener {
	final ImageManipToolbar detailPanel;

	PaneListener3(ImageManipToolbar detailPanel) {
		this.detailPanel = detailPanel;
	}

	public void paneExpanded(CollapsiblePaneEvent event) {
		detailPanel.verticalInvertPane.setIcon(detailPanel.windowLevelIconExpanded);
		// Layout is validated first, so the scroll bar is computed from the new pane height.
		detailPanel.verticalPanel.validate();
		detailPanel.syncVerticalScrollBar();
		detailPanel.getViewState().setContrastExpanded(true);
	}

	public void paneExpanding(CollapsiblePaneEvent event) {
	}

	public void paneCollapsing(CollapsiblePaneEvent event) {
	}

	public void paneCollapsed(CollapsiblePaneEvent event) {
		detailPanel.verticalInvertPane.setIcon(detailPanel.windowLevelIconCollapsed);
		detailPanel.verticalPanel.validate();
		detailPanel.syncVerticalScrollBar();
		detailPanel.getViewState().setContrastExpanded(false);
	}
}
