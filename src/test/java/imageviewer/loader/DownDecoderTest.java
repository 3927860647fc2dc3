/*
 * Builds a DICOM file from a text dump with the external dump2dcm tool and queues it on a
 * DownDecoder. The decoder runs on a daemon thread, and the test waits on a blocking queue for the
 * first series or error callback. The session is created first because the assertions reach the
 * client and its pixel handler through ViewerSession.getInstance. The decoder is cancelled once a
 * result arrives or the 30-second wait runs out.
 */
package imageviewer.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import elrono.dataset.DataSet;
import elrono.dataset.DataSetList;
import elrono.model.DicomImage;
import imageviewer.settings.ViewerSession;

/**
 * A queued local file is decoded by a down-decoder as the loader runs it: the frame read from the
 * OW pixel data reaches the listeners as the image held by the client's collection, inside its
 * series and study, and renders at the file's size.
 */
public class DownDecoderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void queuedFileReachesListenersAsRegisteredImage() throws Exception {
        File dump = tmp.newFile("img.dump");
        File dcm = new File(tmp.getRoot(), "IMG1");
        // Four rows and four columns of 8-bit samples need 16 bytes, which the eight 16-bit OW
        // words supply; that is why the rendered width is 4.
        Files.writeString(dump.toPath(),
            "(0002,0002) UI =SecondaryCaptureImageStorage\n"
            + "(0002,0003) UI [1.2.3.4.5.6]\n"
            + "(0002,0010) UI =LittleEndianExplicit\n"
            + "(0008,0016) UI =SecondaryCaptureImageStorage\n"
            + "(0008,0018) UI [1.2.3.4.5.6]\n"
            + "(0008,0060) CS [OT]\n"
            + "(0010,0010) PN [Test^Patient]\n"
            + "(0020,000d) UI [1.2.3.4.77]\n"
            + "(0020,000e) UI [1.2.3.4.77.5]\n"
            + "(0028,0002) US 1\n"
            + "(0028,0004) CS [MONOCHROME2]\n"
            + "(0028,0010) US 4\n"
            + "(0028,0011) US 4\n"
            + "(0028,0100) US 8\n"
            + "(0028,0101) US 8\n"
            + "(0028,0102) US 7\n"
            + "(0028,0103) US 0\n"
            + "(7fe0,0010) OW 1000\\3020\\5040\\7060\\9080\\b0a0\\d0c0\\f0e0\n");
        // Output is read to the end before waitFor so the child cannot stall on a full pipe; exit
        // code 0 means the file was written.
        Process p = new ProcessBuilder("dump2dcm", "+te", dump.getPath(), dcm.getPath())
            .redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        assertEquals(0, p.waitFor());

        new ViewerSession(null);
        DataSetList queue = new DataSetList();
        DownDecoder decoder = new DownDecoder(null, queue, 0);
        // Callbacks run on the decoder thread, and poll on this thread waits for the first of
        // them.
        BlockingQueue<Object> seen = new ArrayBlockingQueue<>(8);
        decoder.addListener(new DownDecoderListener() {
            // ArrayBlockingQueue rejects null, so a null image is stored as the text null; it then
            // fails the instanceof check with a readable message.
            public void onSeries(DicomImage image) { seen.add(image == null ? "null" : image); }
            public void onDataSet(DataSet ds) { }
            public void onProgress(DataSet ds, int value, String text) { }
            public void onStatus(DataSet ds, int value, String text) { }
            public void onMessage(DataSet ds, String msg) { }
            public void onClear() { }
            public void onStart() { }
            // An error is queued as its text, which becomes the failure message.
            public void onError(String t) { seen.add(t); }
        });
        // The entry is queued before the thread starts.
        queue.add(new DataSet(dcm.toURI().toURL().toString(), true));
        Thread t = new Thread(decoder);
        // A daemon thread, so a decoder still running after cancel cannot keep the JVM alive.
        t.setDaemon(true);
        t.start();
        // Null if no callback came within 30 seconds, which also fails the instanceof check.
        Object first = seen.poll(30, TimeUnit.SECONDS);
        decoder.cancel();

        assertTrue(String.valueOf(first), first instanceof DicomImage);
        DicomImage image = (DicomImage) first;
        // The image given to the listener must be the very object the pixel handler holds.
        assertSame(image, ViewerSession.getInstance().getClient().getPixelHandler().findImage(image));
        assertSame(image.getImageStack().getStudy(),
            ViewerSession.getInstance().getClient().getPixelHandler().findSeriesByKey("1.2.3.4.77"));
        assertEquals(4, image.getDisplayImage().getWidth());
    }
}
