/*
 * Locates Swing components by type and predicate across all open windows with a depth-first walk.
 * It offers two waiting loops: await polls a check on the calling thread, and actWhenShown, run on
 * a background thread, polls for a component and hands it to the event thread.
 */
package imageviewer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.SwingUtilities;

/**
 * Test helper: finds components in the program's windows and waits for them, as a user looks at
 * the screen.
 */
public final class ShownWindows {

    private ShownWindows() {
    }

    /** @return the first component of the type, in any window, that matches; else null */
    public static <T> T find(Class<T> type, Predicate<T> match) {
        for (Window w : Window.getWindows()) {
            T t = find(w, type, match);
            if (t != null)
                return t;
        }
        return null;
    }

    /** @return the first component of the type, the root or below it, that matches; else null */
    public static <T> T find(Component root, Class<T> type, Predicate<T> match) {
        // The root is tested before its children, so an outer match wins over one nested inside
        // it.
        if (type.isInstance(root) && match.test(type.cast(root)))
            return type.cast(root);
        if (root instanceof Container)
            for (Component child : ((Container) root).getComponents()) {
                T t = find(child, type, match);
                if (t != null)
                    return t;
            }
        return null;
    }

    /** Waits up to 60 s for the check to give a value other than null or false, and returns it. */
    public static <T> T await(Callable<T> check) throws Exception {
        // 600 tries of 100 ms give the 60 s limit.
        for (int i = 0; i < 600; i++) {
            T value = check.call();
            // Boolean.FALSE counts as not ready, so boolean checks and value lookups share this
            // loop.
            if (value != null && !Boolean.FALSE.equals(value))
                return value;
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    /**
     * On a thread of its own, as a user: acts on the event thread on the first match shown within
     * 20 s; after that, closes the modal dialogs shown, so that a wrong one fails the test instead
     * of blocking it.
     */
    public static <T> void actWhenShown(Class<T> type, Predicate<T> match, Consumer<T> act) {
        // 200 tries of 100 ms give the 20 s window.
        for (int tries = 0; tries < 200; tries++) {
            T found = find(type, match);
            if (found != null) {
                // The act runs later on the event thread, so this method returns before the act
                // has run.
                SwingUtilities.invokeLater(() -> act.accept(found));
                return;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt ends the wait quietly, without closing any dialog.
                return;
            }
        }
        for (Window window : Window.getWindows()) {
            // Only modal dialogs that are showing are disposed; non-modal windows are left open.
            if (window instanceof Dialog && ((Dialog) window).isModal() && window.isShowing()) {
                window.dispose();
            }
        }
    }
}
