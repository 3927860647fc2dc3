/*
 * Wires a bare study display panel, its one series panel and a screen panel together by setting
 * fields, with a toolbar whose label refreshes do nothing. It then hangs one CT image and checks
 * three things: cine is enabled, the play button is shown, and the series movie player is never
 * asked to play.
 */
package imageviewer.toolbar;

import static imageviewer.display.BarePanels.allocate;
import static imageviewer.display.BarePanels.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import imageviewer.display.AbstractDisplayPanel;
import imageviewer.display.ImageDisplayPanelStd;
import imageviewer.display.ScreenDisplayPanel;
import imageviewer.display.SeriesDisplayPanel;
import imageviewer.display.SeriesMoviePlayer;
import imageviewer.display.StudyDisplayPanel;
import imageviewer.settings.UserSettings;

import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.JideToggleButton;
import com.jidesoft.swing.JideToggleSplitButton;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import elrono.image.DicomFixture;
import elrono.model.DicomImage;
import elrono.model.Study;

/**
 * When the first image of a CT study is hung, the study toolbar enables cine and opens its movie
 * controls; nothing starts playing, so the study stays at its first image.
 */
public class MainWindowCineTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void firstHungImageOpensCineWithoutPlaying() throws Exception {
        // Only the constructor's effect is wanted here; the instance itself is not kept.
        new UserSettings(null);
        // A 2 by 2 CT image whose pixel data is four zero bytes, loaded through the temporary
        // folder.
        DicomImage img = DicomFixture.image("MONOCHROME2", 2, 2, 1, 8, false).put("0008,0060", "CS", "CT")
                .putRaw("7FE0,0010", "OB", new byte[4]).load(tmp.getRoot());
        Study study = new Study(null, "");
        // The image returned by the study replaces the local one, so the image hung below is the
        // one the study holds.
        img = study.addItem(img, false);

        // the study panel shows the series in its selected series panel, whose player records a play
        StudyDisplayPanel studyPanel = allocate(StudyDisplayPanel.class);
        SeriesDisplayPanel seriesPanel = allocate(SeriesDisplayPanel.class);
        final List<String> calls = new ArrayList<>();
        set(SeriesDisplayPanel.class, seriesPanel, "overlayController", new SeriesMoviePlayer(null, seriesPanel) {
            @Override public synchronized void play() { calls.add("play"); }
        });
        ScreenDisplayPanel screen = allocate(ScreenDisplayPanel.class);
        set(ScreenDisplayPanel.class, screen, "selectedPanel", new ImageDisplayPanelStd(null, seriesPanel, 0));
        set(AbstractDisplayPanel.class, studyPanel, "parentPanel", screen);
        set(StudyDisplayPanel.class, studyPanel, "panels", new ArrayList(List.of(seriesPanel)));
        set(StudyDisplayPanel.class, studyPanel, "listeners", new ArrayList());
        set(StudyDisplayPanel.class, studyPanel, "hangingProtocol", study);
        // the labels of the toolbar are left out
        MainWindow toolbar = new MainWindow(null, studyPanel) {
            @Override public void refreshHangingStepLabel() { }
            @Override protected void refreshPresetLabel() { }
        };
        set(StudyDisplayPanel.class, studyPanel, "studyGrid", toolbar);
        // The movie and sync controls are set by hand on the toolbar after it is constructed.
        toolbar.playMovieButton = new JideButton();
        toolbar.pauseMovieButton = new JideButton();
        toolbar.stopMovieButton = new JideButton();
        toolbar.applyDefaultFpsButton = new JideButton();
        toolbar.fpsSlider = new JSlider();
        toolbar.fpsLabel = new JLabel();
        // The play button starts hidden, so the later visibility check shows that hanging the
        // image made it visible.
        toolbar.playMovieButton.setVisible(false);
        toolbar.manualSyncButton = new JideToggleSplitButton();
        toolbar.autoSyncButton = new JideToggleButton();

        toolbar.newDICOMImageHung(img);
        // Waiting on an empty task returns only after everything queued earlier on the event
        // dispatch thread has run, so work posted while hanging the image is finished before the
        // checks.
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(toolbar.isCineEnabled());
        assertTrue(toolbar.playMovieButton.isVisible());
        // An empty list means play was never called.
        assertEquals(List.of(), calls);
    }
}
