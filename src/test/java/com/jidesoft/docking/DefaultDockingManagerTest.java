/*
 * Drives a docking manager in a real window on the event thread. One helper builds frames with an
 * initial dock side and index. Another adds them between beginLoadLayoutData and resetToDefault,
 * then shows the window. Each test then checks placement, activation, hiding, autohide, or saving
 * and loading the layout. The window is kept in a field so the teardown can dispose it whatever
 * the outcome, and without a display the tests are skipped rather than failed.
 */
package com.jidesoft.docking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs the docking manager the way the viewer's screens do (beginLoadLayoutData, addFrame,
 * resetToDefault or loadLayoutFrom); needs a display (Xvfb).
 */
public class DefaultDockingManagerTest {
    private JFrame window;
    private DockableHolderPanel holder;

    @Before
    public void needsDisplay() {
        // A failed assumption skips the test; the teardown still runs, with window still null.
        Assume.assumeFalse("needs a display (Xvfb)", GraphicsEnvironment.isHeadless());
    }

    private DockableFrame frame(String key, int side, int index) {
        DockableFrame frame = new DockableFrame(key);
        frame.getContentPane().add(new JLabel(key));
        // Frames that share an init side and index end up in one tab group, which the first test
        // checks for the two study frames.
        frame.getContext().setInitMode(DockContext.STATE_FRAMEDOCKED);
        frame.getContext().setInitSide(side);
        frame.getContext().setInitIndex(index);
        return frame;
    }

    private DockingManager open(DockableFrame... frames) {
        window = new JFrame();
        holder = new DockableHolderPanel();
        DockingManager manager = holder.getDockingManager();
        // Frames are added after beginLoadLayoutData, and resetToDefault then places them at their
        // init side and index, the same order the viewer's screens use.
        manager.beginLoadLayoutData();
        for (DockableFrame f : frames) {
            manager.addFrame(f);
        }
        // The label gives the workspace, the area between the docked sides, some content.
        manager.getWorkspace().add(new JLabel("workspace"));
        manager.resetToDefault();
        window.setContentPane(holder);
        window.setSize(600, 400);
        // The frame has to be visible before the tests can use isShowing and getLocationOnScreen,
        // which throws for a component that is not on screen.
        window.setVisible(true);
        window.validate();
        return manager;
    }

    @After
    public void close() throws Exception {
        if (window != null) {
            // The window is disposed on the event thread, where it was created.
            SwingUtilities.invokeAndWait(() -> window.dispose());
        }
    }

    @Test
    public void laysOutActivatesAndHidesFrames() throws Exception {
        // All Swing work of a test runs in one invokeAndWait; an assertion failure inside comes
        // back as an InvocationTargetException and fails the test.
        SwingUtilities.invokeAndWait(() -> {
            DockableFrame toolbar = frame("toolbar", DockContext.DOCK_SIDE_NORTH, 0);
            DockableFrame study1 = frame("study1", DockContext.DOCK_SIDE_CENTER, 0);
            DockableFrame study2 = frame("study2", DockContext.DOCK_SIDE_CENTER, 0);
            DockableFrame jobs = frame("jobs", DockContext.DOCK_SIDE_SOUTH, 2);
            DockingManager manager = open(toolbar, study1, study2, jobs);

            assertTrue(toolbar.isShowing() && jobs.isShowing());
            // North is checked to lie above south by comparing screen y values.
            assertTrue(toolbar.getLocationOnScreen().y < jobs.getLocationOnScreen().y);
            // same side and index: one tab group
            assertSame(study1.getParent(), study2.getParent());
            assertTrue(study1.getParent() instanceof FrameContainer);

            // Activating study2 brings its tab forward, so study1 in the same group stops showing.
            manager.activateFrame("study2");
            assertTrue(study2.isActive() && study2.isShowing());
            assertFalse(study1.isShowing());
            manager.activateFrame("jobs");
            // Activating jobs takes the active state away from study2.
            assertFalse(study2.isActive());
            assertTrue(jobs.isActive());

            // the frame's own close action hides it through the manager
            jobs.getCloseAction().actionPerformed(null);
            assertTrue(jobs.isHidden());
            assertFalse(jobs.isShowing() || jobs.isActive());
            // A hidden frame comes back through the manager by its key.
            manager.showFrame("jobs");
            assertTrue(jobs.isShowing());

            // moving a frame next to another joins its group (as the study adder does)
            manager.moveFrame("toolbar", "study1");
            assertSame(study1.getParent(), toolbar.getParent());
            // The moved frame takes over the side of the frame it joined.
            assertEquals(DockContext.DOCK_SIDE_CENTER, toolbar.getContext().getCurrentDockSide());
        });
    }

    @Test
    public void autohiddenFrameSlidesInAndOutAgain() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            DockableFrame options = frame("options", DockContext.DOCK_SIDE_SOUTH, 0);
            DockingManager manager = open(options);
            options.getAutohideAction().actionPerformed(null);
            assertTrue(options.isAutohide());
            // Two rounds show that the frame can slide in again after it has been put back on its
            // side button.
            for (int i = 0; i < 2; i++) {
                manager.activateFrame("options");
                assertTrue(options.isAutohideShowing() && options.isShowing());
                // the frame's own hide action (title bar H) puts it back on its side button
                options.getHideAutohideAction().actionPerformed(null);
                assertTrue(options.isAutohide());
                assertFalse(options.isShowing());
            }
            // Toggling the autohide state turns the frame back into a docked, showing frame.
            manager.toggleAutohideState("options");
            assertTrue(options.isDocked() && options.isShowing());
        });
    }

    @Test
    public void savedLayoutIsLoadedBack() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            DockableFrame thumbnails = frame("thumbnails", DockContext.DOCK_SIDE_WEST, 0);
            DockableFrame jobs = frame("jobs", DockContext.DOCK_SIDE_SOUTH, 0);
            DockingManager manager = open(thumbnails, jobs);
            // Moving thumbnails east and hiding jobs changes the layout from the default; this
            // state is what gets saved.
            manager.dockFrame("thumbnails", DockContext.DOCK_SIDE_EAST, 1);
            manager.hideFrame("jobs");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                manager.saveLayoutTo(out);
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }

            // Going back to the default layout between saving and loading shows that the east side
            // and the hidden state come from the loaded bytes, not from leftover state.
            manager.beginLoadLayoutData();
            manager.resetToDefault();
            assertEquals(DockContext.DOCK_SIDE_WEST, thumbnails.getContext().getCurrentDockSide());
            assertTrue(jobs.isShowing());

            // loadLayoutFrom returns true when the data was applied.
            assertTrue(manager.loadLayoutFrom(new ByteArrayInputStream(out.toByteArray())));
            assertEquals(DockContext.DOCK_SIDE_EAST, thumbnails.getContext().getCurrentDockSide());
            assertTrue(jobs.isHidden());
            assertFalse(jobs.isShowing());

            // data of another format leaves the default layout
            assertFalse(manager.loadLayoutFrom(new ByteArrayInputStream(new byte[]{1, 2, 3})));
            assertEquals(DockContext.DOCK_SIDE_WEST, thumbnails.getContext().getCurrentDockSide());
            // In the default layout the two frames sit in separate containers, so they cannot
            // share one parent.
            assertNotSame(thumbnails.getParent(), jobs.getParent());
        });
    }
}
