package imageviewer.toolbar;

import com.jidesoft.pane.event.CollapsiblePaneEvent;
import com.jidesoft.pane.event.CollapsiblePaneListener;

/**
 * Keeps the rotate pane's icon, vertical layout and saved expanded state in step with it.
 */
class PaneListener4 implements CollapsiblePaneListener {
	final DetailPanel detailPanel;

	PaneListener4(DetailPanel detailPanel) {
		this.detailPanel = detailPanel;
	}

	public void paneExpanded(CollapsiblePaneEvent event) {
		detailPanel.verticalRotatePane.setIcon(detailPanel.rotateExpandedIcon);
		// Validate first so the following relayout works from the pane's updated size.
		detailPanel.verticalPanel.validate();
		detailPanel.layoutVerticalPanel();
		detailPanel.getViewState().setRotatePaneExpanded(true);
	}

	public void paneExpanding(CollapsiblePaneEvent event) {
	}

	public void paneCollapsing(CollapsiblePaneEvent event) {
	}

	public void paneCollapsed(CollapsiblePaneEvent event) {
		detailPanel.verticalRotatePane.setIcon(detailPanel.rotateCollapsedIcon);
		detailPanel.verticalPanel.validate();
		detailPanel.layoutVerticalPanel();
		detailPanel.getViewState().setRotatePaneExpanded(false);
	}
}
