/*
 * Tracks horizontalInvertPane: when it finishes expanding or collapsing, its icon is set to the
 * matching window-level image, the horizontal panel is validated, the horizontal scroll bar is
 * resynchronised and the contrast-expanded flag is stored in the owner's view state. The
 * in-progress events have empty bodies.
 */
package imageviewer.toolbar;

import com.jidesoft.pane.event.CollapsiblePaneEvent;
import com.jidesoft.pane.event.CollapsiblePaneListener;

class OverlayPaneListener implements CollapsiblePaneListener
{
    /** Toolbar whose pane state is updated */
    final ImageManipToolbar owner;

    OverlayPaneListener(ImageManipToolbar owner)
    {
        super();
        this.owner = owner;
    }


    @Override
    public void paneExpanded(CollapsiblePaneEvent e)
    {
        owner.horizontalInvertPane.setIcon(owner.windowLevelIconExpanded);
        // Layout is redone before the scroll bar sync that follows.
        owner.horizontalPanel.validate();
        
        owner.syncHorizontalScrollBar();

        owner.getViewState().setContrastExpanded(true);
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
        owner.horizontalInvertPane.setIcon(owner.windowLevelIconCollapsed);
        owner.horizontalPanel.validate();

        owner.syncHorizontalScrollBar();

        owner.getViewState().setContrastExpanded(false);
    }

}
