/*
 * Writes a 16-bit monochrome DICOM file to a temporary folder and reads it into a client DataSet
 * through a DataSetLoader. For each image it then drops the lazily rendered base image's cache and
 * decodes the pixels again from the data set.
 */
package elrono;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import elrono.dataset.DataSet;
import elrono.image.DicomFixture;
import elrono.model.DicomImage;
import elrono.model.LazyRenderedImage;

public class DataSetLoaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A file read as the down-decoder reads it (frame bytes released once decoded) and handed to
     * the client: every image of the data set decodes again after its pixels were collected.
     */
    @Test
    public void processedImageDecodesAgainAfterItsPixelsWereCollected() throws Exception {
        // The pixel data are four 16-bit words for a 2 x 2 image, so sample (1, 1) is the fourth
        // word, 400, in either row or column order.
        File file = DicomFixture.image("MONOCHROME2", 2, 2, 1, 16, false)
            .putWords("7FE0,0010", "OW", new short[] { 100, 200, 300, 400 })
            .write(tmp.getRoot(), "1.2.840.10008.1.2.1");
        DataSet ds = DicomFixture.readIntoClient(file, new DataSetLoader());

        for (Object each : ds.getImages()) {
            DicomImage image = (DicomImage) each;
            LazyRenderedImage base = (LazyRenderedImage) image.getBaseImage();
            // Clearing the cache forces getData to decode again rather than return pixels kept
            // from the first read.
            base.clearCache();
            int sample = base.getData().getSample(1, 1, 0);
            // Subtracting the offset and dividing by the scale undoes any linear rescaling the
            // loader applied, so the stored 400 is expected back.
            assertEquals(400.0, (sample - image.getOffset()) / image.getScale(), 0.01);
        }
    }
}
