package imageviewer.display;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * The cine commands (play, pause, stop of the hover and selected series, Ctrl+P and Ctrl+S) reach
 * the movie player through SeriesDisplayPanel.resetLayout, showOverlays and hideOverlays.
 */
public class SeriesDisplayPanelCineTest {

    @Test
    public void cineWrappersPlayPauseAndStopThePlayer() throws Exception {
        Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) unsafeField.get(null);
        // a 1x1 panel without viewer or study: setTiling(1, 1) has nothing to change
        SeriesDisplayPanel panel = (SeriesDisplayPanel) unsafe.allocateInstance(SeriesDisplayPanel.class);
        set(panel, "tileColumns", 1);
        set(panel, "tileRows", 1);
        final StringBuilder calls = new StringBuilder();
        set(panel, "overlayController", new SeriesMoviePlayer(null, panel) {
            @Override public synchronized void play() { calls.append("play "); }
            @Override public synchronized void pause() { calls.append("pause "); }
            @Override public synchronized void stop() { calls.append("stop "); }
        });
        panel.resetLayout();
        panel.showOverlays();
        panel.hideOverlays();
        assertEquals("play pause stop ", calls.toString());
    }

    private static void set(Object target, String name, Object value) throws Exception {
        Field f = SeriesDisplayPanel.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}
