/*
 * Creates a folder of two DICOM images with dump2dcm and checks ExportContext in both directions.
 * A DICOMDIR made by dcmmkdir is read into a tree of patient, study, series and image records. A
 * DICOMDIR written for the folder is dumped by dcmdump, and its file references and record offsets
 * are checked. Commands run with the folder as working directory, so relative paths resolve
 * against it.
 */
package elrono.dicom2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import elrono.dataset.DataSet;

/**
 * DICOMDIR reading and writing, against dcmtk's dcmmkdir and dcmdump.
 */
public class ExportContextTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Same as the DataSetTest helper, except that the command runs in dir; a non-zero exit fails
     * the test with the output as the message.
     */
    public static String run(File dir, String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), "ISO-8859-1");
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    // a folder DICOM with two images of one series
    File makeFolder() throws Exception {
        File root = tmp.newFolder("fs");
        new File(root, "DICOM").mkdir();
        for (int i = 1; i <= 2; i++) {
            // Both images share patient, study and series values and differ only in SOP instance
            // UID and instance number i, so the tree has one record at each upper level and two
            // image records.
            String dump = "(0008,0016) UI =SecondaryCaptureImageStorage\n"
                + "(0008,0018) UI [1.2.3.4.5.6." + i + "]\n(0008,0020) DA [20240131]\n"
                + "(0008,0030) TM [101530]\n(0008,0060) CS [OT]\n(0010,0010) PN [Doe^John]\n"
                + "(0010,0020) LO [PID001]\n(0020,000d) UI [1.2.3.4.5]\n(0020,000e) UI [1.2.3.4.5.6]\n"
                + "(0020,0010) SH [S1]\n(0020,0011) IS [3]\n(0020,0013) IS [" + i + "]\n";
            File d = new File(root, "a.dump");
            Files.write(d.toPath(), dump.getBytes("ISO-8859-1"));
            run(root, "dump2dcm", "--write-xfer-little", "a.dump", "DICOM/IM" + i);
            // Deleting the dump leaves only the two image files under the root.
            d.delete();
        }
        return root;
    }

    /**
     * Asserts exactly one entry and returns it.
     */
    static Record only(Vector v) {
        assertEquals(1, v.size());
        return (Record) v.elementAt(0);
    }

    @Test
    public void readsDicomdirTree() throws Exception {
        File root = makeFolder();
        run(root, "dcmmkdir", "--recurse", "DICOM");
        DataSet ds = new DataSet(new File(root, "DICOMDIR").getPath(), false);
        ds.openStream();
        ds.readFile(true, 3);
        ds.closeInput();
        ExportContext ctx = new ExportContext(ds);
        // The DICOMDIR's own URI is set before init; an image record's full URL is expected to
        // resolve to the image file's URI.
        ctx.setFile(new File(root, "DICOMDIR").toURI().toString());
        ctx.init();

        Record patient = only(ctx.getEntries("PATIENT"));
        assertEquals("PID001", ((PatientNode) patient).getPatientId());
        Record study = only(patient.getChildren(false, null));
        Record series = only(study.getChildren(false, null));
        assertEquals("SERIES", series.getType());
        Vector images = series.getChildren(true, null);
        assertEquals(2, images.size());
        Record image = (Record) images.elementAt(0);
        // The first image record is expected to be the one for IM1.
        assertEquals("1.2.3.4.5.6.1", image.getSopInstanceUid());
        assertEquals(new File(root, "DICOM/IM1").toURI().toString(), image.getFullUrl());
    }

    @Test
    public void writesDicomdirForFolder() throws Exception {
        File root = makeFolder();
        ExportContext ctx = ExportContext.forFolder(root.getPath());
        ctx.getRecord(1).saveFile(new File(root, "DICOMDIR").getPath());

        String dump = run(root, "dcmdump", "-E", "DICOMDIR");
        // Splitting yields one piece more than there are matches, so the minus one counts the two
        // image references. The four backslashes in the source become one escaped backslash in the
        // regex, which matches the single backslash between DICOM and IM.
        assertEquals(dump, 2, dump.split("refFileID=\"DICOM\\\\IM").length - 1);
        // every record offset points at the start of a record item
        Set<String> starts = new HashSet<String>();
        // Collects the offsets that dcmdump prints for item starts. Five distinct starts mean one
        // record each for the patient, study and series, plus two for the images.
        Matcher m = Pattern.compile("offset=\\$(\\d+)").matcher(dump);
        while (m.find()) {
            starts.add(m.group(1));
        }
        assertEquals(dump, 5, starts.size());
        // These are the first-root-record, next-record and lower-level-record offsets. A value of
        // 0 means no link, and every other value must be one of the collected item starts.
        m = Pattern.compile("\\((0004,1200|0004,1400|0004,1420)\\) up (\\d+)").matcher(dump);
        int links = 0;
        while (m.find()) {
            if (!m.group(2).equals("0")) {
                assertTrue(dump, starts.contains(m.group(2)));
                links++;
            }
        }
        // Five non-zero links are expected: root to patient, patient to study, study to series,
        // series to the first image, and that image to the next.
        assertEquals(dump, 5, links);
    }
}
