/*
 * Builds a left dock button bar for a frame, replays frame added, floating and docked events on
 * it, and after each one checks the actions, visibility and icons of the bar's two buttons.
 */
package imageviewer.toolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.jidesoft.docking.event.DockableFrameEvent;
import com.jidesoft.swing.JideButton;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * A toolbar's dock bar takes over its frame's autohide and float actions once the frame is added,
 * and shows the pin or dock icon that fits the frame's state.
 */
public class DockButtonBarTest {

    @Test
    public void barsFollowTheirFrame() {
        DraggableDockableFrame frame = new DraggableDockableFrame("Toolbar");
        DockButtonBarLeft bar = new DockButtonBarLeft(frame);
        List<JideButton> buttons = new ArrayList<>();
        // Only JideButtons are kept, in component order; the test takes the first as the autohide
        // button and the second as the float button.
        for (Component c : bar.getComponents()) {
            if (c instanceof JideButton) {
                buttons.add((JideButton) c);
            }
        }
        JideButton autohide = buttons.get(0);
        JideButton floating = buttons.get(1);
        DockableFrameEvent event = new DockableFrameEvent(frame, 0);

        bar.dockableFrameAdded(event);
        assertSame(frame.getAutohideAction(), autohide.getAction());
        assertSame(frame.getFloatingAction(), floating.getAction());
        // Setting an action on a button normally copies the action's name into the button text, so
        // the empty text expected here means the autohide button stays icon-only.
        assertEquals("", autohide.getText());

        // Floating hides the autohide button and gives the float button the dock icon.
        bar.dockableFrameFloating(event);
        assertFalse(autohide.isVisible());
        assertSame(ToolbarIcons.dockIcon, floating.getIcon());

        // Docking brings the autohide button back with the pinned icon and swaps the float button
        // back to the float icon.
        bar.dockableFrameDocked(event);
        assertTrue(autohide.isVisible());
        assertSame(ToolbarIcons.pinnedIcon, autohide.getIcon());
        assertSame(ToolbarIcons.floatIcon, floating.getIcon());
    }
}
