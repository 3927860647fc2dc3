/*
 * Writes an image and a presentation state through the fixture, loads both, and lets the service
 * locator's DICOM reader apply the state to the image. The state reaches the image through a
 * referenced-image item that carries the image's SOP instance uid, used both in its referenced
 * series and in its VOI LUT sequence. The displayed samples must reflect the state's window and
 * rotation, not the image's own window. A second test checks that a rebuilt state keeps the series
 * uid it was read with.
 */
package elrono.model2;

import static org.junit.Assert.assertEquals;

import java.awt.image.Raster;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import elrono.image.DicomFixture;
import elrono.model.DicomImage;
import elrono.resources.ServiceLocator;

/**
 * A grayscale softcopy presentation state read from a file and applied to the CT image it
 * references: its window and its rotation.
 */
public class PresentationState2Test {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void appliesWindowAndRotation() throws Exception {
        // HU values 40, -200 / 300, 100 stored with intercept -1024
        DicomFixture ct = DicomFixture.image("MONOCHROME2", 2, 2, 1, 16, false)
                .putWords("7FE0,0010", "OW", new short[] { 1064, 824, 1324, 1124 });
        ct.putUS("0028,0101", 12).putUS("0028,0102", 11).put("0008,0060", "CS", "CT");
        ct.put("0008,0018", "UI", "1.2.3.4.100").put("0028,1052", "DS", "-1024").put("0028,1053", "DS", "1");
        // The image's own window, centre 40 and width 400, is the one that the state's window
        // replaces.
        ct.put("0028,1050", "DS", "40").put("0028,1051", "DS", "400");
        DicomImage img = ct.load(tmp.getRoot());

        // This item pairs an SOP class uid with the image's instance uid 1.2.3.4.100. Putting it
        // in the VOI sequence ties the window of centre 0 and width 800 to this image.
        DicomFixture ref = new DicomFixture().put("0008,1150", "UI", "1.2.840.10008.5.1.4.1.1.7").put("0008,1155", "UI", "1.2.3.4.100");
        DicomFixture series = new DicomFixture().put("0020,000E", "UI", "1.2.3.4.2").putItems("0008,1140", ref);
        DicomFixture voi = new DicomFixture().putItems("0008,1140", ref).put("0028,1050", "DS", "0").put("0028,1051", "DS", "800");
        // 0070,0042 is Image Rotation in degrees, here a quarter turn. 2050,0020 IDENTITY is the
        // presentation LUT shape.
        DicomFixture pr = new DicomFixture().put("0008,0016", "UI", "1.2.840.10008.5.1.4.1.1.11.1").put("0008,0018", "UI", "1.2.3.4.200")
                .put("0008,0060", "CS", "PR").put("0020,000D", "UI", "1.2.3.4.1").put("0020,000E", "UI", "1.2.3.4.3")
                .putItems("0008,1115", series).put("0028,1052", "DS", "-1024").put("0028,1053", "DS", "1").put("0028,1054", "LO", "HU")
                .putItems("0028,3110", voi).put("2050,0020", "CS", "IDENTITY").putUS("0070,0042", 90);
        PresentationState2 ps = new PresentationState2(DicomFixture.readDataSet(pr.write(tmp.getRoot(), "1.2.840.10008.1.2.1")));
        ps.load();

        ServiceLocator.getDicomReader().applySettings(img, ps);

        Raster r = img.getDisplayImage().getData();
        // Reads band 0 from the raster's own minimum x and y, since a raster need not start at
        // zero. Before the turn the rows are 140 64 and 223 160; turning clockwise puts the left
        // column, read from the bottom up, first.
        int[] shown = r.getSamples(r.getMinX(), r.getMinY(), 2, 2, 0, (int[]) null);
        // window 800 / 0: 40 -> 140, -200 -> 64, 300 -> 223, 100 -> 160; then a quarter turn clockwise
        assertEquals(Arrays.toString(new int[] { 223, 140, 160, 64 }), Arrays.toString(shown));
    }

    @Test
    public void savedAgainKeepsItsSeries() throws Exception {
        DicomFixture pr = new DicomFixture().put("0008,0016", "UI", "1.2.840.10008.5.1.4.1.1.11.1").put("0008,0018", "UI", "1.2.3.4.200")
                .put("0008,0060", "CS", "PR").put("0020,000D", "UI", "1.2.3.4.1").put("0020,000E", "UI", "1.2.3.4.3");
        // The state is written in explicit little endian and parsed again. buildDataSet(1) must
        // carry over the series uid 1.2.3.4.3 read from the file.
        PresentationState2 ps = new PresentationState2(DicomFixture.readDataSet(pr.write(tmp.getRoot(), "1.2.840.10008.1.2.1")));
        ps.load();

        assertEquals("1.2.3.4.3", ps.buildDataSet(1).getSeriesInstanceUid());
    }
}
