/*
 * Builds small 16-bit images with 12 stored bits and checks the 8-bit samples of the display image
 * after windowing or a VOI LUT. CT images carry rescale intercept -1024 and slope 1, so their
 * stored values are HU + 1024. Further checks cover the window text the image gives for its
 * overlay, and a user window set in display units replacing the file's window.
 */
package elrono.image.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import elrono.cadmarker.TextLine;
import elrono.image.DicomFixture;
import elrono.model.DicomImage;

/**
 * Window/level and VOI LUT applied to a 12 bit CT image read from a file, as shown on screen.
 */
public class LutFilterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A 2 x 2 CT image with rescale intercept -1024 holding the given HU values. */
    private static DicomFixture ct(int... hu) {
        short[] px = new short[hu.length];
        // Stored value is HU + 1024, e.g. -200 HU is 824; all given values stay within 0..4095.
        for (int i = 0; i < hu.length; i++)
            px[i] = (short) (hu[i] + 1024);
        DicomFixture d = DicomFixture.image("MONOCHROME2", 2, 2, 1, 16, false).putWords("7FE0,0010", "OW", px);
        d.putUS("0028,0101", 12).putUS("0028,0102", 11);
        d.put("0008,0060", "CS", "CT").put("0028,1052", "DS", "-1024").put("0028,1053", "DS", "1");
        return d;
    }

    private static int shown(DicomImage img, int x, int y) {
        return img.getDisplayImage().getData().getSample(x, y, 0);
    }

    @Test
    public void appliesWindowLevel() throws Exception {
        // With center 40 and width 400, 40 HU gives (0.5 / 399 + 0.5) * 255 ≈ 128 and 100 HU gives
        // (60.5 / 399 + 0.5) * 255 ≈ 166, while -200 and 300 lie outside 40 ± 200 and clip to 0
        // and 255.
        DicomImage img = ct(40, -200, 300, 100).put("0028,1050", "DS", "40").put("0028,1051", "DS", "400").load(tmp.getRoot());
        // DICOM linear window: ((v - (c - 0.5)) / (w - 1) + 0.5) * 255
        assertEquals(128, shown(img, 0, 0));
        assertEquals(0, shown(img, 1, 0));
        assertEquals(255, shown(img, 0, 1));
        assertEquals(166, shown(img, 1, 1));

        // The user's window (in display units) replaces the one of the file.
        img.setWindow((int) (800 * img.getScale()), (int) (0 * img.getScale() + img.getOffset()));
        // With center 0 and width 800, 100 HU gives (100.5 / 799 + 0.5) * 255 ≈ 160 and -200 HU
        // gives (-199.5 / 799 + 0.5) * 255 ≈ 64.
        assertEquals(160, shown(img, 1, 1));
        assertEquals(64, shown(img, 1, 0));
    }

    @Test
    public void appliesVoiLut() throws Exception {
        // 4096 entries of 8 bits for values 0..4095: entry i = i / 16
        short[] lut = new short[4096];
        for (int i = 0; i < lut.length; i++)
            lut[i] = (short) (i / 16);
        // The descriptor gives 4096 entries, first mapped value 0 and 8 bits; the single item goes
        // into the VOI LUT sequence.
        DicomFixture item = new DicomFixture().putUS("0028,3002", 4096, 0, 8).putWords("0028,3006", "OW", lut);
        DicomFixture d = DicomFixture.image("MONOCHROME2", 2, 2, 1, 16, false).putWords("7FE0,0010", "OW", new short[] { 0, 800, 1600, 4000 });
        d.putUS("0028,0101", 12).putUS("0028,0102", 11).putItems("0028,3010", item);
        DicomImage img = d.load(tmp.getRoot());
        // The LUT maps 800 to 800 / 16 = 50, 1600 to 100 and 4000 to 250.
        assertEquals(0, shown(img, 0, 0));
        assertEquals(50, shown(img, 1, 0));
        assertEquals(100, shown(img, 0, 1));
        assertEquals(250, shown(img, 1, 1));
    }

    @Test
    public void overlayShowsTheWindowOfTheFile() throws Exception {
        // signed 16 bit CT: in display units its level lies 32768 + 1024 above the one of the file
        DicomFixture ct = DicomFixture.image("MONOCHROME2", 2, 2, 1, 16, true).putWords("7FE0,0010", "OW", new short[] { 0, 824, 1064, 2024 });
        ct.put("0008,0060", "CS", "CT").put("0028,1052", "DS", "-1024").put("0028,1053", "DS", "1");
        DicomImage img = ct.put("0028,1050", "DS", "40").put("0028,1051", "DS", "400").load(tmp.getRoot());
        assertEquals("W: 400HU, L: 40HU", img.resolveText(new TextLine(1204, "")));
        // (0, 1) holds 40 HU, the window center, which gives 128; the value range asserted below
        // is 2024 - 0, the span of the stored values.
        assertEquals(128, shown(img, 0, 1));
        // the window node is no window op, whose values the overlay and presets take as shown
        assertNull(img.getWindowOp());
        // a window drag is scaled to the span of the values the image holds
        assertEquals(2024, img.getValueRange(), 0);

        // Without CT modality and rescale, the same window is shown with no HU unit.
        DicomFixture mr = DicomFixture.image("MONOCHROME2", 2, 2, 1, 16, false).putWords("7FE0,0010", "OW", new short[] { 0, 20, 60, 4000 });
        mr.putUS("0028,0101", 12).putUS("0028,0102", 11).put("0008,0060", "CS", "MR");
        img = mr.put("0028,1050", "DS", "40").put("0028,1051", "DS", "400").load(tmp.getRoot());
        assertEquals("W: 400, L: 40", img.resolveText(new TextLine(1204, "")));
    }
}
