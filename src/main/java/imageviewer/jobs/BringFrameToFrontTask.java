/*
 * Raises a screen's window above other windows. The screen's own frame is shown and restored if
 * minimized. It is then either pinned always-on-top for a short time or asked to come to the front
 * and take focus. An embedded screen raises the window that owns it instead.
 */
package imageviewer.jobs;

import imageviewer.render.LoggerHolder;

import java.awt.Frame;
import java.awt.Toolkit;

class BringFrameToFrontTask implements Runnable {
    final ScreenPanel owner;

    BringFrameToFrontTask(ScreenPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        LoggerHolder.getInstance().getLogger().debug("ViewerScreenPanel.bringFrameOnTop() - run() - START");
        if (owner.frame != null) {
            owner.frame.setVisible(true);
            // 1 and 0 are Frame.ICONIFIED and Frame.NORMAL; a minimized frame is restored only
            // when the platform supports both states.
            if (Toolkit.getDefaultToolkit().isFrameStateSupported(1)
                    && Toolkit.getDefaultToolkit().isFrameStateSupported(0)
                    && (owner.frame.getExtendedState() & 0x1) != 0x0)
            {
                owner.frame.setExtendedState(0);
            }
            if (owner.frame.isAlwaysOnTopSupported()) {
                LoggerHolder.getInstance().getLogger().debug("ViewerScreenPanel.bringFrameOnTop() - setAlwaysOnTop(true)...");
                // The pin is short: restarting the one-shot timer lets the owner's reset listener
                // clear it 500 ms later.
                owner.frame.setAlwaysOnTop(true);
                owner.restartAlwaysOnTopTimer();
            }
            else {
                LoggerHolder.getInstance().getLogger().debug("ViewerScreenPanel.bringFrameOnTop() - toFront() + requestFocus()...");
                owner.frame.toFront();
                owner.frame.requestFocus();
            }
        }
        else {
            // With no frame of its own, the screen lives in the applet window, so that window is
            // raised.
            final Frame mainFrame = owner.getOwnerFrame();
            mainFrame.toFront();
            mainFrame.requestFocus();
        }
        LoggerHolder.getInstance().getLogger().debug("ViewerScreenPanel.bringFrameOnTop() - run() - END");
    }
}
