/*
 * When the zoom pane finishes expanding or collapsing, swaps horizontalZoomPane's icon to the
 * matching magnifier image, lays out the horizontal panel again, resynchronises the horizontal
 * scroll bar and records the new zoom state in the owner's view state. The expanding and
 * collapsing events are ignored.
 */
package imageviewer.toolbar;

import com.jidesoft.pane.event.CollapsiblePaneEvent;
import com.jidesoft.pane.event.CollapsiblePaneListener;

class InfoPaneListener implements CollapsiblePaneListener
{
    /** Toolbar whose pane state is updated */
    final ImageManipToolbar owner;

    InfoPaneListener(ImageManipToolbar owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void paneExpanded(CollapsiblePaneEvent e)
    {
        owner.horizontalZoomPane.setIcon(owner.magnifierIconExpanded);
        owner.horizontalPanel.validate();

        owner.syncHorizontalScrollBar();

        // The stored flag mirrors the event received, true here and false on collapse.
        owner.getViewState().setZoomExpanded(true);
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
        owner.horizontalZoomPane.setIcon(owner.magnifierIconCollapsed);
        owner.horizontalPanel.validate();

        owner.syncHorizontalScrollBar();

        owner.getViewState().setZoomExpanded(false);
    }

}
