/*
 * Window and component listener for one screen. When the window is closing, it asks the user about
 * saving settings and shuts the viewer down. It also notes the first time the component is shown.
 */
package imageviewer.jobs;

import imageviewer.ImageViewer;
import imageviewer.settings.UserSettings;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

public class ScreenWindowListener extends WindowAdapter implements ComponentListener {
    /**
     * Shared by every instance under the static lock, so once one screen starts shutdown, closing
     * any other screen does nothing.
     */
    private static boolean closing = false;
    private static final Object lock = new Object();
    private ImageViewer imageViewer = null;
    private ScreenPanel panel = null;
    private JFrame frame = null;
    private boolean awaitingFirstShow = true;

    public ScreenWindowListener(ImageViewer imageViewer, ScreenPanel panel, JFrame frame) {
        this.imageViewer = imageViewer;
        this.panel = panel;
        this.frame = frame;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        synchronized (ScreenWindowListener.lock) {
            if (ScreenWindowListener.closing) {
                return;
            }
            int response = imageViewer.getViewCommands().promptStoreUserSettings(UserSettings.getInstance().getSaveUserSettingsOnExitPolicy(), true, true, null);
            // A prompt result of 0 cancels the close and leaves the viewer running.
            if (response == 0) {
                return;
            }
            imageViewer.shutdown();
            // Set only after shutdown returns; if shutdown throws, the flag stays false and a
            // later close prompts again.
            ScreenWindowListener.closing = true;
        }
    }

    @Override
    public void windowStateChanged(WindowEvent e) {
    }

    @Override
    public void componentResized(ComponentEvent e) {
    }

    @Override
    public void componentMoved(ComponentEvent e) {
    }

    @Override
    public void componentShown(ComponentEvent e) {
        // Changes to false on the first shown event only.
        if (awaitingFirstShow) {
            awaitingFirstShow = false;
        }
    }

    @Override
    public void componentHidden(ComponentEvent e) {
    }
}
