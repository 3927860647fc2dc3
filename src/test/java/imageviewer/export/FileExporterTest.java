/*
 * Checks that FileExporter turns handed-on data sets into DICOM files, uploads and image files.
 * loadImage writes a fixture image and reads it into the shared client. exportAndDump wraps that
 * file in a new list item that carries only its URI and UIDs. It runs the exporter with the chosen
 * options and returns the dcmdump text of the first object written. Because the exporter gets only
 * that bare item plus the client, changes made on the loaded image reach it through the client.
 * Tests set region before calling exportAndDump when the visible part matters.
 */
package imageviewer.export;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import elrono.DataSetLoader;
import elrono.dataset.DataSet;
import elrono.dataset.DataSetList;
import elrono.dataset.DataSetTest;
import elrono.image.DicomFixture;
import elrono.model.DicomImage;

public class FileExporterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * One client for the whole test method: loadImage fills it and the exporter is handed it.
     * JUnit 4 builds a new test object for each method, so no state carries over between tests.
     */
    private final DataSetLoader client = new DataSetLoader();

    /** The visible part of the selected panel, as the DICOM export command hands it on. */
    private Rectangle region;

    /** A CT image of Doe^Jane, read into the client as the viewer loads it. */
    private DataSet loadImage() throws Exception {
        // The four pixel words fill the pixel data. The patient name, ID and birth date set here
        // are the exact strings the anonymization tests later require to be absent.
        File file = DicomFixture.image("MONOCHROME2", 2, 2, 1, 16, false)
            .put("0010,0010", "PN", "Doe^Jane").put("0010,0020", "LO", "PID777").put("0010,0030", "DA", "19700101")
            .put("0020,0010", "SH", "S1")
            .putWords("7FE0,0010", "OW", new short[] { 100, 200, 300, 400 })
            .write(tmp.getRoot(), "1.2.840.10008.1.2.1");
        // The returned data set and its images are the ones held by the client, which is where the
        // exporter later finds them.
        return DicomFixture.readIntoClient(file, client);
    }

    /**
     * Exports the data set to files as the DICOM export dialog does (its series handed on as data
     * sets of their files, with the UIDs of their records) and returns what dcmdump reads in the
     * first file written.
     */
    private String exportAndDump(DataSet ds, boolean original, boolean settings, boolean keyImages,
            boolean anonymize, String suffix) throws Exception {
        // A fresh folder per call, so the exp_0001 file read at the end can only come from this
        // export.
        File dir = tmp.newFolder();
        // The exporter gets a new item built from the file URI, not the loaded data set. Copying
        // the SOP and study UIDs is what ties it back to the images in the client.
        DataSet item = new DataSet(ds.getFile().toURI().toString(), true);
        item.setSopInstanceUid(ds.getSopInstanceUid());
        item.setStudyInstanceUid(ds.getStudyInstanceUid());
        DataSetList list = new DataSetList();
        list.add(item);
        FileExporter exporter = new FileExporter(dir.getPath());
        exporter.setFormat("DCM");
        exporter.setClient(client);
        // The three flags pick the image itself, a presentation state of its settings and a key
        // object. The tests turn on one at a time and read the matching suffix .dcm, .pre or .ki.
        exporter.setUploadOptions(original, settings, keyImages);
        // Only the first save target is on, so objects go to files; the upload test instead turns
        // on the second to send over HTTP.
        exporter.setSaveOptions(true, false, false);
        exporter.setAnonymize(anonymize);
        exporter.setRegion(region);
        // Outputs are numbered from this name: exp.dcm gives exp_0001 followed by the suffix of
        // the object kind.
        exporter.setFilePath(new File(dir, "exp.dcm").getPath());
        exporter.addDataSets(list);
        exporter.run();
        assertTrue(exporter.isSucceeded());
        // The dump of the first written object comes back as text for the callers to search.
        return DataSetTest.run("dcmdump", new File(dir, "exp_0001" + suffix).getPath());
    }

    @Test
    public void anonymizedExportReplacesNameIdAndBirthDate() throws Exception {
        // Original image only, anonymized, read back from the .dcm file.
        String dump = exportAndDump(loadImage(), true, false, false, true, ".dcm");
        assertTrue(dump, dump.contains("(0010,0010) PN [Anonymous^Patient"));
        assertFalse(dump, dump.contains("Doe^Jane") || dump.contains("PID777") || dump.contains("19700101"));
    }

    @Test
    public void presentationStateHoldsTheChangedWindowAndTheVisiblePart() throws Exception {
        DataSet ds = loadImage();
        DicomImage image = ds.getSequenceItem(0);
        // The changed window is flagged as modified so that it goes into the presentation state;
        // the 300 passed first here is what the (0028,1051) check looks for.
        image.setWindow(300, 250);
        image.setModified(true);
        // A visible part at x 1, y 0, one wide and two high. Written one-based with column first,
        // the top left becomes 2\1 (x 1+1, y 0+1) and the bottom right 2\2 (x+w = 2, y+h = 2).
        region = new Rectangle(1, 0, 1, 2);
        String dump = exportAndDump(ds, false, true, false, false, ".pre");
        assertTrue(dump, dump.contains("(0070,0052) SL 2\\1") && dump.contains("(0070,0053) SL 2\\2"));
        assertTrue(dump, dump.contains("GrayscaleSoftcopyPresentationStateStorage"));
        // The presentation state must point at the exported image by its SOP instance UID.
        assertTrue(dump, dump.contains("(0008,1155) UI [" + ds.getSopInstanceUid() + "]"));
        assertTrue(dump, dump.contains("(0028,1051) DS [300"));
    }

    @Test
    public void keyImageExportHoldsTheKeyObject() throws Exception {
        DataSet ds = loadImage();
        // The image is put in this display mode before export, and the key object must then
        // reference the image's SOP instance UID.
        ds.getSequenceItem(0).setDisplayMode(113000);
        String dump = exportAndDump(ds, false, false, true, false, ".ki");
        assertTrue(dump, dump.contains("KeyObjectSelectionDocumentStorage"));
        assertTrue(dump, dump.contains("(0008,1155) UI [" + ds.getSopInstanceUid() + "]"));
    }

    @Test
    public void anonymizedUploadOfSettingsAndKeyImagesCarriesNoPatientData() throws Exception {
        DataSet ds = loadImage();
        DicomImage image = ds.getSequenceItem(0);
        image.setWindow(300, 250);
        image.setModified(true);
        image.setDisplayMode(113000);
        StringBuilder posted = new StringBuilder();
        // Port 0 lets the system choose a free port, which is read back for the upload URL;
        // binding to loopback keeps the server on this machine.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // ISO-8859-1 maps every byte to one character, so a binary body can be searched for
            // text without decoding errors.
            posted.append(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
            byte[] answer = "SUCCESS".getBytes(StandardCharsets.US_ASCII);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        try {
            DataSet item = new DataSet(ds.getFile().toURI().toString(), true);
            item.setSopInstanceUid(ds.getSopInstanceUid());
            item.setStudyInstanceUid(ds.getStudyInstanceUid());
            DataSetList list = new DataSetList();
            list.add(item);
            FileExporter exporter = new FileExporter(tmp.newFolder().getPath());
            exporter.setFormat("DCM");
            exporter.setClient(client);
            exporter.setUploadOptions(false, true, true);
            // Only the second save target is on, so the objects are posted to the upload URL
            // instead of being written as files. The token and session ID are plain test values.
            exporter.setSaveOptions(false, true, false);
            exporter.setAnonymize(true);
            exporter.setAuthenticationToken("token");
            exporter.setCliSessionId("session");
            exporter.setDicomUploadUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/store");
            exporter.addDataSets(list);
            exporter.run();
            assertTrue(exporter.isSucceeded());
        } finally {
            // Stopped in finally so that a failed run does not leave the port bound.
            server.stop(0);
        }
        // Every request body was appended here, so neither the settings object nor the key object
        // may hold the original patient values.
        String body = posted.toString();
        assertTrue(body, body.contains("Anonymous^Patient"));
        assertFalse(body, body.contains("Doe^Jane") || body.contains("PID777") || body.contains("19700101"));
    }

    @Test
    public void writesPngAndKeepsFileWhenOverwriteRefused() throws Exception {
        File dir = Files.createTempDirectory("export").toFile();
        File out = new File(dir, "IMG0001.png");
        BufferedImage img = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
        // One distinct pixel at (2, 1). PNG is lossless, so its RGB value must come back exactly.
        img.setRGB(2, 1, 0x00ff8040);

        FileExporter exporter = new FileExporter(dir.getPath());
        exporter.writeImageFile("PNG", img, out.getPath(), 96, 0.75f);
        BufferedImage back = ImageIO.read(out);
        assertEquals(4, back.getWidth());
        // Masks off the alpha byte that getRGB returns.
        assertEquals(0xff8040, back.getRGB(2, 1) & 0xffffff);

        long size = out.length();
        // A listener that returns false refuses the overwrite, so the second, 9 by 9, write must
        // leave the first file's length and 4-pixel width untouched.
        exporter.addExportListener((caller, file) -> false);
        exporter.writeImageFile("PNG", new BufferedImage(9, 9, BufferedImage.TYPE_INT_RGB), out.getPath(), 96, 0.75f);
        assertEquals(size, out.length());
        assertEquals(4, ImageIO.read(out).getWidth());
    }

    @Test
    public void savesHandedOnDataSetsAsDicomFiles() throws Exception {
        // A fixture file from the test resources; with only the original option on, the export
        // must copy it byte for byte.
        File src = new File("src/test/resources/elrono/report/ct-2x2.dcm");
        File dir = Files.createTempDirectory("export").toFile();
        DataSetList list = new DataSetList();
        // Unlike exportAndDump, no UIDs are set on this item and a fresh client is used.
        list.add(new DataSet(src.toURI().toString(), true));

        FileExporter exporter = new FileExporter(dir.getPath());
        exporter.setFormat("DCM");
        exporter.setClient(new DataSetLoader());
        exporter.setUploadOptions(true, false, false);
        exporter.setSaveOptions(true, false, false);
        exporter.setFilePath(new File(dir, "ser.dcm").getPath());
        exporter.addDataSets(list);
        exporter.run();

        // Named from ser.dcm with the first sequence number.
        File out = new File(dir, "ser_0001.dcm");
        assertEquals(true, exporter.isSucceeded());
        assertEquals(1, exporter.getExportedCount());
        assertArrayEquals(Files.readAllBytes(src.toPath()), Files.readAllBytes(out.toPath()));
    }
}
