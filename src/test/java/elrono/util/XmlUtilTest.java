/*
 * Tests XmlUtil's document creation, file writing and typed readers through the writeXml/readXml
 * pair of SplitSettings and the saveTo/loadFrom pair of KeyBinding. Each round trip builds a
 * document with newDocument and writes values under an element. The values are then read back from
 * that element or, for the settings, from a file parsed with getDocumentBuilder.
 */
package elrono.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.text.SimpleDateFormat;

import javax.swing.KeyStroke;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import elrono.model.SplitSettings;
import imageviewer.hanging.KeyBinding;

public class XmlUtilTest {

    /** Settings written to a file are read back unchanged; values missing from the file keep the default. */
    @Test
    public void settingsRoundTripThroughFile() throws Exception {
        SplitSettings saved = new SplitSettings();
        // The flags are flipped from their defaults, so a reader that fell back to defaults would
        // fail the comparison.
        saved.setSplitByDiffTETR(!saved.isSplitByDiffTETR());
        saved.setSplitByDiffBValue(!saved.isSplitByDiffBValue());
        // The ampersand and angle brackets must be escaped on write and restored on read.
        saved.setTETRUnlessManufContains("ACME & <Co>");
        Document doc = XmlUtil.newDocument();
        Element root = doc.createElement("Split");
        doc.appendChild(root);
        saved.writeXml(doc, root);
        File f = File.createTempFile("split", ".xml");
        f.deleteOnExit();
        XmlUtil.writeToFile(doc, f);

        Element read = XmlUtil.getDocumentBuilder().parse(f).getDocumentElement();
        SplitSettings loaded = new SplitSettings();
        loaded.readXml(read);
        assertEquals(saved.isSplitByDiffTETR(), loaded.isSplitByDiffTETR());
        assertEquals(saved.isSplitByDiffBValue(), loaded.isSplitByDiffBValue());
        assertEquals("ACME & <Co>", loaded.getTETRUnlessManufContains());

        // readInt returns the given default 7 for a child that does not exist.
        assertEquals(7, XmlUtil.readInt(read, "Missing", 7));
        XmlUtil.addChild(doc, root, "Bad", "x1");
        // A child whose text is not a number (x1) gives the default rather than throwing, for both
        // the int and boolean readers.
        assertEquals(-1, XmlUtil.getInt(root, "Bad", -1));
        assertFalse(XmlUtil.readBoolean(root, "Bad", false));
        XmlUtil.addChild(doc, root, "FromDate", "20240107");
        // getDate parses the compact yyyyMMdd form; the dashed form of the same day gives the null
        // default.
        assertEquals(new SimpleDateFormat("yyyyMMdd").parse("20240107"), XmlUtil.getDate(root, "FromDate", null));
        XmlUtil.addChild(doc, root, "ToDate", "2024-01-07");
        assertNull(XmlUtil.getDate(root, "ToDate", null));
    }

    /** Values kept in attributes (key strokes, ids) read back through the same readers. */
    @Test
    public void attributesReadBack() throws Exception {
        KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_F5, InputEvent.CTRL_DOWN_MASK);
        Document doc = XmlUtil.newDocument();
        Element e = doc.createElement("Binding");
        // saveTo stores the key stroke and action id on the element; loadFrom on a fresh
        // KeyBinding restores an equal KeyStroke.
        new KeyBinding(ks, "zoomIn").saveTo(doc, e);
        KeyBinding back = new KeyBinding();
        back.loadFrom(e);
        assertEquals(ks, back.getKeyStroke());
        assertEquals("zoomIn", back.getActionId());

        Element empty = doc.createElement("Binding");
        // Loading from an element without attributes clears the key stroke to null, so loadFrom
        // does not keep the previous value.
        back.loadFrom(empty);
        assertNull(back.getKeyStroke());
        e.setAttribute("SortedByX", "true");
        assertTrue(XmlUtil.readBooleanAttribute(e, "SortedByX", false));
        // Spaces after commas are allowed: the text parses to the three ints 2, 0 and 1, in
        // written order.
        XmlUtil.addChild(doc, e, "Indexes", "2, 0,1");
        assertEquals(3, XmlUtil.readIntArray(e, "Indexes", null).length);
        assertEquals(0, XmlUtil.readIntArray(e, "Indexes", null)[1]);
    }
}
