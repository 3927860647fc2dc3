/*
 * Tracks horizontalRotatePane: once it has expanded or collapsed, its icon is set to the matching
 * flip image, the horizontal panel is validated, the horizontal scroll bar is resynchronised and
 * the geometry flag is saved in the owner's view state. The in-progress events are ignored.
 */
package imageviewer.toolbar;

import com.jidesoft.pane.event.CollapsiblePaneEvent;
import com.jidesoft.pane.event.CollapsiblePaneListener;

class ThumbnailPaneListener implements CollapsiblePaneListener
{
    /** Toolbar whose pane state is updated */
    final ImageManipToolbar owner;

    ThumbnailPaneListener(ImageManipToolbar owner)
    {
        super();
        this.owner = owner;
    }


    @Override
    public void paneExpanded(CollapsiblePaneEvent e)
    {
        owner.horizontalRotatePane.setIcon(owner.flipIconExpanded);
        // Layout is redone before the scroll bar sync that follows.
        owner.horizontalPanel.validate();

        owner.syncHorizontalScrollBar();

        owner.getViewState().setGeomExpanded(true);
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
        owner.horizontalRotatePane.setIcon(owner.flipIconCollapsed);
        owner.horizontalPanel.validate();

        owner.syncHorizontalScrollBar();


        owner.getViewState().setGeomExpanded(false);
    }

}
