/*
 * Checks that overlay text frames saved to XML load back in full. It also checks that lookup
 * prefers a frame restricted to the image's modality over one with an empty modality, which serves
 * any image. A null image finds nothing.
 */
package imageviewer.hanging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import elrono.cadmarker.HangingProtocolFrame;
import elrono.dataset.DataSet;
import elrono.util.XmlUtil;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class OverlayTextTableModelTest {

    private static DataSet image(String modality) {
        DataSet ds = new DataSet();
        ds.setModality(modality);
        return ds;
    }

    @Test
    public void savedOverlayTextsLoadBackAndARestrictedMatchWins() {
        HangingProtocolFrame any = new HangingProtocolFrame("Default", "");
        HangingProtocolFrame ct = new HangingProtocolFrame("CT text", "CT");
        // Type 2 compares ignoring case, so the lookup for ct picks this frame over the default.
        ct.setModalityMatchType(2);
        OverlayTextTableModel model = new OverlayTextTableModel();
        model.addOverlayText(any);
        model.addOverlayText(ct);

        Document doc = XmlUtil.newDocument();
        Element root = XmlUtil.addChild(doc, doc, "OverlayLabels", (String) null);
        // Saved into an in-memory element and loaded from that same element.
        model.saveTo(doc, root);
        OverlayTextTableModel loaded = new OverlayTextTableModel();
        loaded.loadFrom(root);

        assertEquals(2, loaded.getOverlayTextCount());
        assertEquals("CT text", loaded.findOverlayText(image("ct")).getDescription());
        // MR fails the CT restriction and falls back to the unrestricted frame.
        assertEquals("Default", loaded.findOverlayText(image("MR")).getDescription());
        assertNull(loaded.findOverlayText(null));
    }
}
