/*
 * Handles expand and collapse of a collapsible pane for ImageManipToolbar. It swaps
 * horizontalToolAssocPane between its expanded and collapsed icons, re-lays out horizontalPanel,
 * resyncs the horizontal scroll bar and records the state with setMouseToolsExpanded.
 */
package imageviewer.toolbar;

import com.jidesoft.pane.event.CollapsiblePaneEvent;
import com.jidesoft.pane.event.CollapsiblePaneListener;

class PaneListener1 implements CollapsiblePaneListener {
	final ImageManipToolbar detailPanel;

	PaneListener1(ImageManipToolbar detailPanel) {
		this.detailPanel = detailPanel;
	}

	public void paneExpanded(CollapsiblePaneEvent event) {
		detailPanel.horizontalToolAssocPane.setIcon(detailPanel.leftMouseIconExpanded);
		// The layout is validated first, so the scroll bar sync sees the pane's new size.
		detailPanel.horizontalPanel.validate();
		detailPanel.syncHorizontalScrollBar();
		detailPanel.getViewState().setMouseToolsExpanded(true);
	}

	public void paneExpanding(CollapsiblePaneEvent event) {
	}

	public void paneCollapsing(CollapsiblePaneEvent event) {
	}

	public void paneCollapsed(CollapsiblePaneEvent event) {
		detailPanel.horizontalToolAssocPane.setIcon(detailPanel.leftMouseIconCollapsed);
		detailPanel.horizontalPanel.validate();
		detailPanel.syncHorizontalScrollBar();
		detailPanel.getViewState().setMouseToolsExpanded(false);
	}
}
