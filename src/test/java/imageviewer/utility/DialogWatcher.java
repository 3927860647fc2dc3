/*
 * Polls every 100 ms on the event dispatch thread for showing JDialogs that contain a JOptionPane,
 * records each pane's message as text and disposes the dialog; use it in try-with-resources so the
 * timer is stopped.
 */
package imageviewer.utility;

import imageviewer.ShownWindows;

import java.awt.Window;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.Timer;

/**
 * Test helper: closes each message or question dialog that the code under test opens and keeps its
 * message, so that a modal dialog shown through invokeAndWait never blocks a test.
 */
public class DialogWatcher implements AutoCloseable {
    /**
     * Copy-on-write because the timer adds messages on the event thread while the test reads them
     * from its own thread.
     */
    public final List<String> messages = new CopyOnWriteArrayList<>();
    private final Timer timer = new Timer(100, e -> closeOptionPanes());

    public DialogWatcher() {
        timer.start();
    }

    private void closeOptionPanes() {
        for (Window w : Window.getWindows()) {
            JOptionPane pane = w instanceof JDialog && w.isShowing() ? ShownWindows.find(((JDialog) w).getContentPane(), JOptionPane.class, p -> true) : null;
            if (pane != null) {
                messages.add(String.valueOf(pane.getMessage()));
                // Disposing ends the modal dialog, so the call that showed it returns.
                w.dispose();
            }
        }
    }

    @Override
    public void close() {
        timer.stop();
    }
}
