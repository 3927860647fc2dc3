/*
 * Checks SeriesMoviePlayer in two ways. The first test allocates a SeriesDisplayPanel without its
 * constructor, gives it a 1 x 1 tiling and a player subclass that only records calls, and checks
 * that resetLayout, showOverlays and hideOverlays reach play, pause and stop in that order. The
 * other tests build a real player over a one-image series. Its only image panel counts every
 * non-null image it is given, and playback is driven from the test thread or from the event
 * thread.
 */
package imageviewer.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import imageviewer.settings.UserSettings;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import elrono.image.DicomFixture;
import elrono.model.DicomImage;
import elrono.model.Series;

/**
 * The cine commands (play, pause, stop of the hover and selected series, Ctrl+P and Ctrl+S) reach
 * the movie player through SeriesDisplayPanel.resetLayout, showOverlays and hideOverlays; the
 * player shows the series' frames in its first image panel.
 */
public class SeriesDisplayPanelCineTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void cineWrappersPlayPauseAndStopThePlayer() throws Exception {
        Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) unsafeField.get(null);
        // a 1x1 panel without viewer or study: setTiling(1, 1) has nothing to change
        SeriesDisplayPanel panel = (SeriesDisplayPanel) unsafe.allocateInstance(SeriesDisplayPanel.class);
        set(panel, "tileColumns", 1);
        set(panel, "tileRows", 1);
        // The subclass replaces play, pause and stop with appends, so nothing plays; the expected
        // string is one word per panel call, in call order.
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

    /** Frames the player has put in the panel of a one-image series, counted as they come. */
    private final AtomicInteger frames = new AtomicInteger();

    /** A player for a series of one 4 x 4 image, shown in a 200 x 200 panel. */
    private SeriesMoviePlayer playerOfOneImage() throws Exception {
        // JUnit makes a new test object for each test, so the frames counter starts at 0 every
        // time. The series panel gets only imagePanels and displayedSeries, set after the image
        // panel exists.
        new UserSettings(null);
        DicomImage img = DicomFixture.image("MONOCHROME2", 4, 4, 1, 8, false).putRaw("7FE0,0010", "OB", new byte[16]).load(tmp.getRoot());
        Series series = new Series(null, "");
        series.addImage(img, false);
        SeriesDisplayPanel seriesPanel = BarePanels.allocate(SeriesDisplayPanel.class);
        ImageDisplayPanelStd[] panel = new ImageDisplayPanelStd[1];
        SwingUtilities.invokeAndWait(() -> {
            panel[0] = new ImageDisplayPanelStd(null, null, 0) {
                @Override public void setImage(DicomImage image, boolean repaint) {
                    super.setImage(image, repaint);
                    if (image != null)
                        frames.incrementAndGet();
                }
            };
            panel[0].scrollPane = new JScrollPane(panel[0]);
            panel[0].scrollPane.getViewport().setSize(200, 200);
        });
        set(seriesPanel, "imagePanels", new Vector(List.of(panel[0])));
        set(seriesPanel, "displayedSeries", series);
        SeriesMoviePlayer player = new SeriesMoviePlayer(null, seriesPanel);
        player.setFps(50);
        return player;
    }

    @Test
    public void bouncingOneImageKeepsShowingIt() throws Exception {
        SeriesMoviePlayer player = playerOfOneImage();
        // With only one image, the player in this loop mode must still keep handing frames to the
        // panel: at least 3 within 100 polls of 50 ms. The stop in finally ends playback even when
        // the assertion fails.
        player.setLoopMode(2);
        player.play();
        try {
            for (int i = 0; i < 100 && frames.get() < 3; i++)
                Thread.sleep(50);
            assertTrue(String.valueOf(frames.get()), frames.get() >= 3);
        } finally {
            player.stop();
        }
    }

    @Test
    public void stopAndPlayOnTheEventThreadWhileAFrameWaitsForIt() throws Exception {
        SeriesMoviePlayer player = playerOfOneImage();
        CountDownLatch replayed = new CountDownLatch(1);
        SwingUtilities.invokeLater(() -> {
            try {
                // The latch drops only if play, stop and play all return on the event thread while
                // a repaint waits for that thread. If any of them blocked on it, the await below
                // would time out after 10 seconds and fail.
                player.play();
                // the first frame is in the panel and its repaint waits for this thread
                while (frames.get() == 0)
                    Thread.sleep(10);
                Thread.sleep(200);
                player.stop();
                player.play();
                replayed.countDown();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        assertTrue(replayed.await(10, TimeUnit.SECONDS));
        player.stop();
        // The test ends only once waitForState(0) returns after the last stop.
        player.waitForState(0);
    }

    /**
     * getDeclaredField looks only at fields declared in SeriesDisplayPanel itself, so fields
     * inherited from its superclasses can't be set this way.
     */
    private static void set(Object target, String name, Object value) throws Exception {
        Field f = SeriesDisplayPanel.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}
