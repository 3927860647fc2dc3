/*
 * Writes three single-image studies of one patient with the external dump2dcm tool and registers
 * their folder with the viewer's cache. It builds a screen whose only tile shows the middle study,
 * with no panel selected. It runs the priors query on the test thread, waits for the event thread,
 * and reads the split button's popup back as text.
 */
package imageviewer.toolbar;

import static imageviewer.display.BarePanels.allocate;
import static imageviewer.display.BarePanels.set;
import static org.junit.Assert.assertEquals;

import imageviewer.display.ImageDisplayPanelStd;
import imageviewer.display.ImagePanel;
import imageviewer.display.ScreenDisplayPanel;
import imageviewer.display.SeriesDisplayPanel;
import imageviewer.display.StudyDisplayPanel;
import imageviewer.jobs.ScreenPanel;
import imageviewer.render.StreamFileLoader;
import imageviewer.settings.ServerSettings;
import imageviewer.settings.ViewerSession;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.jidesoft.swing.JideSplitButton;

import elrono.dataset.DataSet;
import elrono.dicom2.ExportContext;
import elrono.model.DicomImage;
import elrono.resources.ServiceLocator;

/**
 * Priors menu: the studies of the patient of the displayed image, split at its study date, also
 * when no image panel is selected (no study frame activated, no image clicked).
 */
public class PriorsQueryTaskTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void listsPriorsOfShownStudyWithoutSelectedPanel() throws Exception {
        // The string table is read by a path relative to the working directory, so the test must
        // run from the project root.
        ServiceLocator.setResources(new StreamFileLoader("src/main/resources/StringTable.properties"));
        File root = tmp.newFolder("fs");
        new File(root, "DICOM").mkdir();
        // The shown study lies between an earlier and a later study of the same patient, so the
        // menu gets entries on both sides of the split.
        makeImage(root, "IM1", "1", "20240310", "Current CT");
        makeImage(root, "IM2", "2", "20200115", "Prior CT");
        makeImage(root, "IM3", "3", "20250101", "Later CT");
        new ViewerSession(null).getCache().add(ExportContext.forFolder(root.getPath()));
        // The remote host name is saved, blanked for the query and restored in the finally block,
        // so the shared settings instance is left as it was found.
        String remote = ServerSettings.getInstance().remoteHostName;
        ServerSettings.getInstance().remoteHostName = "";

        // a screen showing the current study in its one tile, nothing selected
        DataSet shown = new DataSet(new File(root, "DICOM/IM1").getPath(), false);
        shown.openStream();
        shown.readFile(true, 3);
        shown.closeInput();
        // The chain tile, series, study, screen display and screen panel is built bottom up by
        // setting fields; nothing is marked selected, which is the case under test.
        ImageDisplayPanelStd tile = allocate(ImageDisplayPanelStd.class);
        set(ImagePanel.class, tile, "image", new DicomImage(shown));
        SeriesDisplayPanel series = allocate(SeriesDisplayPanel.class);
        set(SeriesDisplayPanel.class, series, "imagePanels", new Vector(java.util.List.of(tile)));
        StudyDisplayPanel study = allocate(StudyDisplayPanel.class);
        set(StudyDisplayPanel.class, study, "lock", new Object());
        set(StudyDisplayPanel.class, study, "panels", new ArrayList(java.util.List.of(series)));
        ScreenDisplayPanel display = allocate(ScreenDisplayPanel.class);
        set(ScreenDisplayPanel.class, display, "panels", new ArrayList(java.util.List.of(study)));
        ScreenPanel screen = allocate(ScreenPanel.class);
        set(ScreenPanel.class, screen, "displayPanel", display);
        PatientStudiesToolbar toolbar = allocate(PatientStudiesToolbar.class);
        toolbar.viewerModel = screen;
        toolbar.otherStudiesLabel = new JLabel("Other studies");
        JideSplitButton button = new JideSplitButton();

        try {
            // run is called directly, so the query runs on the test thread; the empty
            // invokeAndWait then drains whatever the query queued on the event thread.
            new PriorsQueryTask(new PriorsMenuListener(toolbar, button)).run();
            SwingUtilities.invokeAndWait(() -> { });
        } finally {
            ServerSettings.getInstance().remoteHostName = remote;
        }

        StringBuilder menu = new StringBuilder();
        // Menu items and labels add their text, every other component (here the separator) adds a
        // dash, and each entry is followed by a bar.
        for (Component c : button.getPopupMenu().getComponents()) {
            menu.append(c instanceof JMenuItem ? ((JMenuItem) c).getText() : c instanceof JLabel ? ((JLabel) c).getText() : "-").append('|');
        }
        // The shown study is left out. Doe^John appears as Doe John, and each entry carries its
        // description and its study date with dots. The earlier study sits above the separator and
        // the later one below it.
        assertEquals("Other studies|Doe John - Prior CT [2020.01.15]|-|Doe John - Later CT [2025.01.01]|", menu.toString());
    }

    /**
     * Writes a text dump of the tags to a.dump in root and converts it with dump2dcm, which must
     * be on the PATH, into DICOM/name. The study argument makes the study, series and instance
     * UIDs and the study ID different for each call.
     */
    private static void makeImage(File root, String name, String study, String date, String description) throws Exception {
        String dump = "(0008,0016) UI =CTImageStorage\n(0008,0018) UI [1.2.3.9." + study + ".1.1]\n"
            + "(0008,0020) DA [" + date + "]\n(0008,0030) TM [101530]\n(0008,0060) CS [CT]\n"
            + "(0008,1030) LO [" + description + "]\n(0010,0010) PN [Doe^John]\n(0010,0020) LO [PID9]\n"
            + "(0020,000d) UI [1.2.3.9." + study + "]\n(0020,000e) UI [1.2.3.9." + study + ".1]\n"
            + "(0020,0010) SH [" + study + "]\n(0020,0011) IS [1]\n(0020,0013) IS [1]\n";
        File d = new File(root, "a.dump");
        Files.write(d.toPath(), dump.getBytes("ISO-8859-1"));
        Process p = new ProcessBuilder("dump2dcm", "--write-xfer-little", "a.dump", "DICOM/" + name)
            .directory(root).redirectErrorStream(true).start();
        // Reading all of the output before waitFor keeps the tool from blocking on a full pipe;
        // redirectErrorStream merges the tool's errors into that output.
        p.getInputStream().readAllBytes();
        assertEquals(0, p.waitFor());
        d.delete();
    }
}
