/*
 * Reacts when the horizontal collapsible pane finishes expanding or collapsing: it swaps the pane
 * icon, lays out the horizontal panel again, refreshes the horizontal scroll bar and saves the new
 * state. The expanding and collapsing events do nothing.
 */
package imageviewer.toolbar;

import com.jidesoft.pane.event.CollapsiblePaneEvent;
import com.jidesoft.pane.event.CollapsiblePaneListener;

class FirstPaneStateListener implements CollapsiblePaneListener 
{
    final PatientStudiesToolbar owner;

    FirstPaneStateListener(PatientStudiesToolbar owner)
    {
        this.owner = owner;
    }

    @Override
    public void paneExpanded(CollapsiblePaneEvent arg0)
    {
        owner.horizontalCollapsiblePane.setIcon(owner.logoIcon);
        // Lays out the panel before the scroll bar is updated, so the update works from the new
        // pane size.
        owner.horizontalPanel.validate();
        owner.updateHorizontalScrollBar();
        // The vertical pane listener writes this same setting.
        owner.loadOrCreateSettings().setMainToolbarExpanded(true);
    }

    @Override
    public void paneExpanding(CollapsiblePaneEvent arg0)
    {
    }

    @Override
    public void paneCollapsing(CollapsiblePaneEvent arg0)
    {
    }

    @Override
    public void paneCollapsed(CollapsiblePaneEvent arg0)
    {
        owner.horizontalCollapsiblePane.setIcon(owner.logoCollapsedIcon);
        owner.horizontalPanel.validate();
        owner.updateHorizontalScrollBar();
        owner.loadOrCreateSettings().setMainToolbarExpanded(false);
    }

}
