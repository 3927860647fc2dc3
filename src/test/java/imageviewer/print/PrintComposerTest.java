/*
 * Builds a five-image study in a temporary folder before each test and places a composer over a
 * screen whose selected image is the study's first image. The tests then read back which images
 * the composer's page cells hold. The first test runs the series, study and key-image imports,
 * each on a fresh composer, and checks which images land in the cells. The second test checks that
 * opening the settings bar does not change the rows and columns of new pages. The third runs a
 * full print through the dialog into a folder and counts the pages and images in the PostScript it
 * writes.
 */
package imageviewer.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import elrono.DataSetLoader;
import elrono.dataset.DataSet;
import elrono.image.DicomFixture;
import elrono.model.DicomImage;
import elrono.model.SeriesCollection;
import elrono.progress.ProgressListener;
import imageviewer.ImageViewer;
import imageviewer.LocalEye;
import imageviewer.ShownWindows;
import imageviewer.commands.PrintCommands;
import imageviewer.display.ImagePanel;
import imageviewer.display.ScreenDisplayPanel;
import imageviewer.settings.SettingsListener;
import imageviewer.settings.UserSettings;

/**
 * The composer's import buttons fill its pages from the image selected on the screen, and normal
 * printing of the composer goes through the print dialog to the printer stand-in, one PostScript
 * page per composer page.
 */
public class PrintComposerTest {
    /**
     * Gives each test its own folder for the fixture files and for the printer output, deleted
     * afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Study of two series, 3 and 2 images; the second image of each series is a key image. */
    List<DicomImage> study = new ArrayList<DicomImage>();

    /**
     * Runs before every test, so each test gets new DicomImage objects; study is an instance field
     * and starts empty each time.
     */
    @Before
    public void loadStudy() throws Exception {
        // The page cells register drop targets, which need a display (Xvfb in CI).
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // Loads the default overlay texts before any image is opened or shown.
        new UserSettings(null).applyDefaultOverlays();
        // All images go through one collection, so the two series belong to the same study.
        SeriesCollection collection = new SeriesCollection(new DataSetLoader());
        for (int series = 1; series <= 2; series++) {
            // The upper bound 4 - series gives series 1 three images (study indices 0 to 2) and
            // series 2 two images (indices 3 and 4).
            for (int number = 1; number <= 4 - series; number++) {
                // Each fixture is a 2x2 8-bit monochrome image; the series UID and series number
                // tell the two series apart, and the instance number sets its place within the
                // series.
                File file = DicomFixture.image("MONOCHROME2", 2, 2, 1, 8, false)
                        .put("0020,000E", "UI", "1.2.3.4.2." + series).put("0020,0011", "IS", "" + series)
                        .put("0020,0013", "IS", "" + number)
                        .putRaw("7FE0,0010", "OB", new byte[] { 10, 100, (byte) 200, 30 }).write(tmp.getRoot(), "1.2.840.10008.1.2.1");
                // The fixture file is read back and its first sequence item is handed to the
                // collection to become a DicomImage.
                DicomImage image = collection.openImage(DicomFixture.readDataSet(file).getSequenceItem(0));
                // Instance number 2 is study index 1 in series 1 and index 4 in series 2; the
                // key-image import is expected to return exactly these two.
                if (number == 2) {
                    image.setDisplayMode(113000);
                }
                study.add(image);
            }
        }
    }

    /** A composer on a screen whose selected image is the first of the study. */
    PrintLayoutPanel2 composer(ImageViewer viewer) {
        // Only getSelectedImageData is overridden, so every import reads study index 0 as the
        // selected image and starts from the first series.
        ScreenDisplayPanel screen = new ScreenDisplayPanel(null, null) {
            @Override
            public DicomImage getSelectedImageData() {
                return study.get(0);
            }
        };
        PrintLayoutPanel2 composer = new PrintLayoutPanel2(viewer, new PrintComposerPanel(viewer, screen, 0));
        // Gives the composer a size before initialize, as the other tests also do, so its pages
        // are laid out with real dimensions.
        composer.setSize(800, 600);
        composer.initialize();
        return composer;
    }

    /** The images in the page cells, page by page. */
    static List<DicomImage> images(PrintLayoutPanel2 composer) {
        // Walks pages in order and cells in component order, so the list order is the order the
        // images were placed.
        List<DicomImage> images = new ArrayList<DicomImage>();
        for (int page = 0; page < composer.getPageCount(); page++) {
            for (Component cell : composer.getPage(page).getComponents()) {
                // Every cell is a scroll pane whose view is an ImagePanel; empty cells return a
                // null image and are skipped, so only filled cells are counted.
                DicomImage image = ((ImagePanel) ((JScrollPane) cell).getViewport().getView()).getImage();
                if (image != null) {
                    images.add(image);
                }
            }
        }
        return images;
    }

    @Test
    public void importButtonsFillTheComposerWithTheirImages() throws Exception {
        // Each import gets a fresh composer so its images do not add to those of an earlier
        // import.
        PrintLayoutPanel2 composer = composer(null);
        new PrintToolPanel(composer).onImportSeries(null);
        // Series import from the selected image gives series 1 only, study indices 0 to 2.
        assertEquals(study.subList(0, 3), images(composer));

        composer = composer(null);
        new PrintToolPanel(composer).onImportStudy(null);
        assertEquals(study, images(composer));

        composer = composer(null);
        new PrintToolPanel(composer).onImportKeyImages(null);
        assertEquals(Arrays.asList(study.get(1), study.get(4)), images(composer));
    }

    @Test
    public void openingTheSettingsBarKeepsTheGridOfNewSheets() throws Exception {
        // Holds rows and columns before and after, filled on the event thread and checked
        // afterwards on the test thread.
        final int[] grids = new int[4];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                PrintLayoutPanel2 composer = new PrintLayoutPanel2(null, new PrintComposerPanel(null, null, 0));
                composer.initialize();
                grids[0] = composer.getSelectedPage().getRows();
                grids[1] = composer.getSelectedPage().getColumns();
                new PrintSettingsPanel2(composer);
                // Clearing leaves no pages, so the addPage calls below make new sheets that get
                // the current grid.
                composer.clearPages();
                grids[2] = composer.addPage().getRows();
                grids[3] = composer.addPage().getColumns();
            }
        });
        // A grid with unequal rows and columns is needed, since swapped rows and columns could not
        // be seen on a square grid.
        assertTrue(grids[0] != grids[1]);
        assertEquals(grids[0], grids[2]);
        assertEquals(grids[1], grids[3]);
    }

    @Test
    public void printWritesOnePostScriptPagePerComposerPage() throws Exception {
        File folder = tmp.newFolder("printer");
        // The print output goes to files in this folder; the finally block clears the property so
        // later tests do not write there.
        System.setProperty("printer.folder", folder.getPath());
        try {
            ImageViewer viewer = new ImageViewer(new LocalEye()) {
                // Created once per viewer, so every getSessionManager call during printing returns
                // the same listener.
                final SettingsListener sessionManager = new SettingsListener(this);

                @Override
                public SettingsListener getSessionManager() {
                    return sessionManager;
                }
            };
            PrintLayoutPanel2 composer = composer(viewer);
            PrintToolPanel tools = new PrintToolPanel(composer);
            tools.onImportStudy(null);
            tools.onImportKeyImages(null);
            // The study import fills one page and the key-image import adds a second.
            assertEquals(2, composer.getPageCount());

            final CountDownLatch printed = new CountDownLatch(1);
            // A separate thread waits for the print dialog and clicks its Print button, so no user
            // has to confirm it during the test.
            new Thread(new Runnable() {
                public void run() {
                    // the user confirms the print dialog with its Print button
                    ShownWindows.actWhenShown(JButton.class, b -> "Print".equals(b.getText())
                            && SwingUtilities.getWindowAncestor(b) instanceof Dialog && SwingUtilities.getWindowAncestor(b).isShowing(), JButton::doClick);
                }
            }).start();
            new PrintCommands(viewer).print(null, composer, new ProgressListener() {
                public void progressStarted(Object source, int maximum, String message) { }
                public void progressChanged(Object source, int value, String message) { }
                // Only the finished callback counts the latch down; the await below fails the test
                // if printing has not finished within 30 seconds.
                public void progressFinished(Object source, String message) { printed.countDown(); }
            });
            assertTrue(printed.await(30, TimeUnit.SECONDS));

            File[] files = folder.listFiles();
            // One print job writes one file, however many pages it has.
            assertEquals(1, files.length);
            String postScript = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.ISO_8859_1);
            // Splitting on the page marker gives the prologue plus one piece per page, so two
            // composer pages give three pieces.
            String[] pages = postScript.split("\n%%Page: ");
            assertEquals(3, pages.length);
            // the key images went onto a page inserted before the study's page
            assertEquals(2, pages[1].split(" colorimage").length - 1);
            // Counting split pieces minus one gives the number of images drawn on the page: two
            // key images on the first page and the five study images on the second.
            assertEquals(5, pages[2].split(" colorimage").length - 1);
        } finally {
            System.clearProperty("printer.folder");
        }
    }
}
