/*
 * Reacts when the vertical collapsible pane finishes expanding or collapsing: it swaps the pane
 * icon, lays out the vertical panel again, refreshes the vertical scroll bar and saves the new
 * state. The expanding and collapsing events do nothing.
 */
package imageviewer.toolbar;

import com.jidesoft.pane.event.CollapsiblePaneEvent;
import com.jidesoft.pane.event.CollapsiblePaneListener;

class SecondPaneStateListener implements CollapsiblePaneListener
{
    final PatientStudiesToolbar owner;

    SecondPaneStateListener(PatientStudiesToolbar owner)
    {
        this.owner = owner;
    }

    @Override
    public void paneExpanded(CollapsiblePaneEvent arg0)
    {
        owner.verticalCollapsiblePane.setIcon(owner.logoIcon);
        // Lays out the panel before the scroll bar is updated, so the update works from the new
        // pane size.
        owner.verticalPanel.validate();
        owner.updateVerticalScrollBar();
        // The horizontal pane listener writes this same setting.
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
        owner.verticalCollapsiblePane.setIcon(owner.logoCollapsedIcon);
        owner.verticalPanel.validate();
        owner.updateVerticalScrollBar();
        owner.loadOrCreateSettings().setMainToolbarExpanded(false);
    }

}
