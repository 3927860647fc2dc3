/*
 * Checks that a window/level preset keeps its description, width, center, modality and key stroke
 * after toXml and fromXml. roundTrip writes into one in-memory element and reads the same element
 * back.
 */
package imageviewer.hanging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import elrono.util.XmlUtil;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WindowLevelPresetTest {

    private static WindowLevelPreset roundTrip(WindowLevelPreset preset) {
        Document doc = XmlUtil.newDocument();
        Element elem = XmlUtil.addChild(doc, doc, "WindowLevelPreset", (String) null);
        preset.toXml(doc, elem);
        WindowLevelPreset loaded = new WindowLevelPreset();
        loaded.fromXml(elem);
        return loaded;
    }

    @Test
    public void presetSurvivesSaveAndLoad() {
        // Constructor order is description, width, center, as the getters below confirm.
        WindowLevelPreset lung = new WindowLevelPreset("Lung", 1500, -600);
        lung.setModality("CT");
        lung.setKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_DOWN_MASK));
        WindowLevelPreset loaded = roundTrip(lung);
        assertEquals("CT", loaded.getModality());
        assertEquals("Lung", loaded.getDescription());
        assertEquals(1500, loaded.getWindowWidth());
        assertEquals(-600, loaded.getWindowCenter());
        // KeyStroke objects for the same key and modifiers compare equal.
        assertEquals(lung.getKeyStroke(), loaded.getKeyStroke());

        WindowLevelPreset any = roundTrip(new WindowLevelPreset("Soft", 400, 40));
        // A preset with no modality or key stroke loads with an empty modality and a null key
        // stroke.
        assertEquals("", any.getModality());
        assertNull(any.getKeyStroke());
    }
}
