package imageviewer.toolbar;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * A resize and becoming visible can both change the toolbar's available space, so each one resyncs
 * the horizontal scroll bar.
 */
class ComponentResizeListener extends ComponentAdapter
{
    /** Toolbar whose scroll bar is synchronized */
    final ImageManipToolbar owner;

    ComponentResizeListener(ImageManipToolbar owner)
    {
        super();
        this.owner = owner;
    }

    /**
     * Invoked when the component's size changes.
     */
    @Override
    public void componentResized(ComponentEvent e)
    {
        owner.syncHorizontalScrollBar();
    }


    /**
     * Invoked when the component has been made visible.
     */
    @Override
    public void componentShown(ComponentEvent e)
    {
        owner.syncHorizontalScrollBar();
    }

}
