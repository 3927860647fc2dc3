package imageviewer.toolbar;

import com.jidesoft.docking.DockableFrame;

import imageviewer.utility.GUIUtil;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputListener;

/**
 * A DockableFrame whose dragging listener can be attached to another component.
 */
public class DraggableDockableFrame extends DockableFrame
{
    private MouseInputListener frameMouseListener;

    private Component dragTarget;

    /**
     * Start-drag checker
     */
    private Refreshable dragStartChecker = null;

    public DraggableDockableFrame()
    {
    }

    public DraggableDockableFrame(String title)
    {
        super(title);
    }

    @Override
    public MouseInputListener createDockableFrameMouseInputListener()
    {
        //keep a reference to the created listener so it can be attached to another component
        frameMouseListener = super.createDockableFrameMouseInputListener();
        return frameMouseListener;
    }

    @Override
    protected boolean isDraggingTarget(MouseEvent e)
    {
        // Every mouse event is accepted as a drag start. The checker, when set, is only refreshed
        // and cannot refuse the drag.
        if (dragStartChecker != null)
            dragStartChecker.refresh();

        return true;
    }

    @Override
    protected Component getDraggingTarget(MouseEvent e)
    {
        return super.getDraggingTarget(e);
    }

    @Override
    public void setDockable(boolean dockable)
    {
        super.setDockable(dockable);
        //when no longer dockable, remove the listeners from the drag component
        if (!isDockable() && dragTarget != null)
        {
            GUIUtil.removeMouseListeners(dragTarget);
            // Dropping the reference keeps a later setDockable(false) from stripping the component
            // again.
            dragTarget = null;
        }
    }

    /**
     * Makes the given component a drag handle for this frame.
     */
    public void attachDragListeners(Component dragTarget)
    {
        // Call only after the frame has created its mouse listener. Until then null is passed,
        // which AWT ignores, and the component cannot drag the frame. On a frame that is not
        // dockable this does nothing.
        if (isDockable())
        {
            this.dragTarget = dragTarget;
            //first drop the existing listeners
            GUIUtil.removeMouseListeners(dragTarget);
            dragTarget.addMouseListener(frameMouseListener);
            dragTarget.addMouseMotionListener(frameMouseListener);
        }
    }
}
