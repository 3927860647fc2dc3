/*
 * Tracks horizontalKeyPane: once it has expanded or collapsed, its icon becomes the matching key
 * image, the horizontal panel is validated, the horizontal scroll bar is resynchronised and the
 * key-expanded flag is stored in the owner's view state. The expanding and collapsing events do
 * nothing.
 */
package imageviewer.toolbar;

import com.jidesoft.pane.event.CollapsiblePaneEvent;
import com.jidesoft.pane.event.CollapsiblePaneListener;

class ToolPaneListener implements CollapsiblePaneListener
{
    /** Toolbar whose pane state is updated */
    final ImageManipToolbar owner;

    ToolPaneListener(ImageManipToolbar owner)
    {
        super();
        this.owner = owner;
    }


    @Override
    public void paneExpanded(CollapsiblePaneEvent e)
    {
        owner.horizontalKeyPane.setIcon(owner.keyIconExpanded);
        // Layout is redone before the scroll bar sync that follows.
        owner.horizontalPanel.validate();

        owner.syncHorizontalScrollBar();

        owner.getViewState().setKeyExpanded(true);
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
        owner.horizontalKeyPane.setIcon(owner.keyIconCollapsed);
        owner.horizontalPanel.validate();

        owner.syncHorizontalScrollBar();


        owner.getViewState().setKeyExpanded(false);
    }

}
