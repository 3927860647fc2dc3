/*
 * Loads hand-written XML settings files into UserSettings. The tests check that only the sections
 * given in the file change and the other settings keep their defaults. They also check that the
 * shipped settings file loads, that a file with another root element is refused, and that the
 * default overlays are chosen by modality.
 */
package imageviewer.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import elrono.dataset.DataSet;

import org.junit.Test;

public class UserSettingsTest {

    /**
     * Writes the XML as UTF-8 to a new temporary file and returns it for loadFromFile.
     */
    private static File write(String xml) throws Exception {
        File f = File.createTempFile("Settings", ".xml");
        Files.write(f.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    @Test
    public void loadsTheGivenSectionsAndKeepsDefaultsForTheOthers() throws Exception {
        UserSettings settings = new UserSettings(null);
        // Read before loading, so the check below shows that a file without this setting leaves it
        // at its default.
        int closePolicy = settings.getCloseStudyPolicy();
        assertTrue(settings.loadFromFile(write("<UserSettings><LoadSettings>"
                + "<DefaultLoadURL>http://127.0.0.1/study</DefaultLoadURL>"
                + "<CombineNewStudyPolicy>2</CombineNewStudyPolicy>"
                + "</LoadSettings></UserSettings>")));
        assertEquals("http://127.0.0.1/study", settings.defaultLoadUrl);
        assertEquals(2, settings.getCombineNewStudyPolicy());
        assertEquals(closePolicy, settings.getCloseStudyPolicy());
    }

    @Test
    public void storedToolAndLoadSwitchesAreLoaded() throws Exception {
        UserSettings settings = new UserSettings(null);
        assertTrue(settings.loadFromFile(write("<UserSettings>"
                + "<LoadSettings><ReqImgsAsLossyFirst>true</ReqImgsAsLossyFirst></LoadSettings>"
                + "<ToolsSettings><EnableMarkKeyImages>true</EnableMarkKeyImages></ToolsSettings>"
                + "</UserSettings>")));
        assertTrue(settings.enableMarkKeyImages);
        assertTrue(settings.isReqImgsAsLossyFirst());
    }

    @Test
    public void shippedSettingsFileLoadsAndAForeignRootIsRefused() throws Exception {
        // The path is relative, so this test must run from the project's root folder.
        assertTrue(new UserSettings(null).loadFromFile(new File("src/main/resources/Settings.xml")));
        // loadFromFile returns false for a root element other than UserSettings.
        assertFalse(new UserSettings(null).loadFromFile(write("<Other/>")));
    }

    @Test
    public void defaultOverlaysMatchOnlyTheirModality() {
        UserSettings settings = new UserSettings(null);
        settings.applyDefaultOverlays();
        DataSet ds = new DataSet();
        ds.setModality("OT");
        // OT has no overlay of its own, so the generic overlay is chosen; CT finds its own.
        assertEquals("Generic overlay", settings.getOverlayTexts().findOverlayText(ds).getDescription());
        ds.setModality("CT");
        assertEquals("CT overlay", settings.getOverlayTexts().findOverlayText(ds).getDescription());
    }
}
