/*
 * Docking-manager hook that puts the tabs of each tabbed pane it creates along the bottom edge.
 */
package imageviewer.jobs;

import com.jidesoft.docking.DockingManager;
import com.jidesoft.swing.JideTabbedPane;

class DockTabPlacementCustomizer implements DockingManager.TabbedPaneCustomizer {
    final ScreenPanel owner;

    DockTabPlacementCustomizer(ScreenPanel owner) {
        this.owner = owner;
    }

    @Override
    public void customize(final JideTabbedPane tabbedPane) {
        // 3 is SwingConstants.BOTTOM.
        tabbedPane.setTabPlacement(3);
    }
}
