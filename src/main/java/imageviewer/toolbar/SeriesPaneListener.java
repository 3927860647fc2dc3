/*
 * Tracks verticalToolAssocPane: once it has expanded or collapsed, its icon becomes the matching
 * left-mouse image, the vertical panel is validated, the vertical scroll bar is resynchronised and
 * the mouse-tools flag is saved in the owner's view state. The expanding and collapsing events do
 * nothing.
 */
package imageviewer.toolbar;

import com.jidesoft.pane.event.CollapsiblePaneEvent;
import com.jidesoft.pane.event.CollapsiblePaneListener;

class SeriesPaneListener implements CollapsiblePaneListener
{
    /** Toolbar whose pane state is updated */
    final ImageManipToolbar owner;

    SeriesPaneListener(ImageManipToolbar owner)
    {
        super();
        this.owner = owner;
    }


    @Override
    public void paneExpanded(CollapsiblePaneEvent e)
    {
        owner.verticalToolAssocPane.setIcon(owner.leftMouseIconExpanded);
        // Layout is redone before the vertical scroll bar sync that follows.
        owner.verticalPanel.validate();

        owner.syncVerticalScrollBar();

        owner.getViewState().setMouseToolsExpanded(true);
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
        owner.verticalToolAssocPane.setIcon(owner.leftMouseIconCollapsed);
        owner.verticalPanel.validate();

        owner.syncVerticalScrollBar();


        owner.getViewState().setMouseToolsExpanded(false);
    }

}
