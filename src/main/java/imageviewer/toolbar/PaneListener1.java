package imageviewer.toolbar;

import com.jidesoft.pane.event.CollapsiblePaneEvent;
import com.jidesoft.pane.event.CollapsiblePaneListener;

/**
 * Keeps the tool association pane's icon, horizontal layout and saved expanded state in step with
 * it.
 */
class PaneListener1 implements CollapsiblePaneListener {
	final DetailPanel detailPanel;

	PaneListener1(DetailPanel detailPanel) {
		this.detailPanel = detailPanel;
	}

	public void paneExpanded(CollapsiblePaneEvent event) {
		detailPanel.horizontalToolAssocPane.setIcon(detailPanel.toolAssocExpandedIcon);
		// Validate first so the following relayout works from the pane's updated size.
		detailPanel.horizontalPanel.validate();
		detailPanel.layoutHorizontalPanel();
		detailPanel.getViewState().setToolAssocPaneExpanded(true);
	}

	public void paneExpanding(CollapsiblePaneEvent event) {
	}

	public void paneCollapsing(CollapsiblePaneEvent event) {
	}

	public void paneCollapsed(CollapsiblePaneEvent event) {
		detailPanel.horizontalToolAssocPane.setIcon(detailPanel.toolAssocCollapsedIcon);
		detailPanel.horizontalPanel.validate();
		detailPanel.layoutHorizontalPanel();
		detailPanel.getViewState().setToolAssocPaneExpanded(false);
	}
}
