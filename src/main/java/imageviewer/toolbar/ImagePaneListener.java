/*
 * Keeps the owner's display-options pane in step with its collapsible state: when expanding or
 * collapsing finishes, the pane icon is swapped, the vertical panel is laid out again, the
 * vertical scroll bar is resynchronised and the flag is stored in the view state. The in-progress
 * events do nothing.
 */
package imageviewer.toolbar;

import com.jidesoft.pane.event.CollapsiblePaneEvent;
import com.jidesoft.pane.event.CollapsiblePaneListener;

class ImagePaneListener implements CollapsiblePaneListener
{
    /** Toolbar whose pane state is updated */
    final ImageManipToolbar owner;

    ImagePaneListener(ImageManipToolbar owner)
    {
        super();
        this.owner = owner;
    }


    @Override
    public void paneExpanded(CollapsiblePaneEvent e)
    {
        owner.verticalDisplayPane.setIcon(owner.displayOptionsIconExpanded);
        // Layout is redone before the scroll bar sync that follows.
        owner.verticalPanel.validate();

        owner.syncVerticalScrollBar();

        owner.getViewState().setDispOptionsExpanded(true);
    }

    @Override
    public void paneExpanding(CollapsiblePaneEvent e)
    {
    }

    @Override
    public void paneCollapsing(CollapsiblePaneEvent e)
    {
    }


    @Override
    public void paneCollapsed(CollapsiblePaneEvent e)
    {
        owner.verticalDisplayPane.setIcon(owner.displayOptionsIconCollapsed);
        owner.verticalPanel.validate();

        owner.syncVerticalScrollBar();


        owner.getViewState().setDispOptionsExpanded(false);
    }

}
