package imageviewer.jobs;

import java.awt.Dimension;

/**
 * Queued by addJob; the panel is built hidden and becomes visible only when its job starts.
 */
class AddPanelTask implements Runnable {
    AddPanelTask(ViewerJobsPanel owner, JobProgressPanel panel) {
        this.owner = owner;
        this.panel = panel;
    }

    final JobProgressPanel panel;

    final ViewerJobsPanel owner;

    @Override
    public void run() {
        // Build the panel and keep it hidden
        panel.hidePanel();

        // Resize the panel appropriately
        Dimension aPreferredSize = panel.getPreferredSize();
        // Same width rule as resizeJobPanels: the owner's width minus 4, so 300 gives 296.
        aPreferredSize.setSize(owner.getWidth() - ViewerJobsPanel.JOB_PANEL_HORIZONTAL_PADDING, aPreferredSize.getHeight());
        panel.setPreferredSize(aPreferredSize);
        // The size is set as well as the preferred size so the panel has a size before the next
        // layout.
        panel.setSize(aPreferredSize);

        // Add the panel to the container
        owner.jobsContainer.add(panel);

        // Refresh the container
        owner.jobsContainer.validate();
    }
}
