package elrono.model;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import elrono.image.DicomFixture;

/**
 * The display window of a loaded image.
 */
public class DicomImageTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A signed 8 bit image maps -128 to display value 0, so its offset is 128. */
    @Test
    public void keepsItsWindowWhenTheWindowIsComputedAgain() throws Exception {
        DicomImage img = DicomFixture.image("MONOCHROME2", 2, 2, 1, 8, true).putRaw("7FE0,0010", "OB", new byte[4]).load(tmp.getRoot());
        assertEquals(128, img.getOffset(), 0.01);
        img.setWindow(100, (int) (20 * img.getScale() + img.getOffset()));
        img.computeWindow8Bit();
        assertEquals(100, img.getWindowWidth());
        assertEquals(148, img.getWindowCenter());
    }
}
