/*
 * Round-trips DICOM data between DataSet and the dcmtk command-line tools, which must be on the
 * path. In one test, a text dump is turned into a file in each of the three transfer syntax modes
 * and read back, and elements are looked up by tag and by nested path. In the other, data sets are
 * built element by element, saved, checked in dcmdump output and read back. The helpers run an
 * external command and read a file using the open, read, close sequence a DataSet needs.
 */
package elrono.dataset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import elrono.AppSettings;
import elrono.dicom.CodeStringElement;
import elrono.dicom.PersonNameElement;
import elrono.dicom.SequenceElement;
import elrono.dicom.SequenceItem;
import elrono.dicom.UidValue;
import elrono.dicom.UnsignedShortElement;

/**
 * Reading and writing DICOM files, checked against files made and read by dcmtk.
 */
public class DataSetTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The indentation and the fffe item and delimiter lines describe a sequence with one item,
     * which holds a nested sequence with one item. The doubled backslash in the source is a single
     * backslash, which separates the two values of the DS element.
     */
    static final String DUMP = "(0008,0005) CS [ISO_IR 100]\n"
        + "(0008,0016) UI =SecondaryCaptureImageStorage\n"
        + "(0008,0018) UI [1.2.3.4.5.6.7]\n"
        + "(0008,0119) UC [A long code value]\n"
        + "(0010,0010) PN [Doe^John]\n"
        + "(0018,9087) FD 800\n"
        + "(0028,0010) US 2\n"
        + "(0028,0030) DS [0.5\\0.25]\n"
        + "(0040,a730) SQ\n"
        + "  (fffe,e000) na\n"
        + "    (0040,a040) CS [TEXT]\n"
        + "    (0040,a043) SQ\n"
        + "      (fffe,e000) na\n"
        + "        (0008,0104) LO [Finding]\n"
        + "      (fffe,e00d) na\n"
        + "    (fffe,e0dd) na\n"
        + "  (fffe,e00d) na\n"
        + "(fffe,e0dd) na\n";

    /**
     * Runs the command with stderr merged into stdout and reads all output before waitFor, so a
     * full pipe cannot block the child. ISO-8859-1 maps each byte to one char. A non-zero exit
     * fails the test with the output as the message.
     */
    public static String run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), "ISO-8859-1");
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    static DataSet read(File f) throws Exception {
        DataSet ds = new DataSet(f.getAbsolutePath(), false);
        ds.openStream();
        ds.readFile(true, 3);
        ds.closeInput();
        return ds;
    }

    @Test
    public void readsEachSyntaxAndFindsElementsByPath() throws Exception {
        File dump = tmp.newFile("a.dump");
        Files.write(dump.toPath(), DUMP.getBytes("ISO-8859-1"));
        // Each case gives the dump2dcm transfer syntax option, a +e or -e option passed as is, and
        // the mode DataSet is expected to report; the mode also names the output file.
        String[][] cases = {{"--write-xfer-implicit", "+e", "0"}, {"--write-xfer-little", "-e", "1"},
            {"--write-xfer-big", "+e", "2"}};
        for (String[] c : cases) {
            File f = new File(tmp.getRoot(), "f" + c[2] + ".dcm");
            run("dump2dcm", c[0], c[1], dump.getPath(), f.getPath());
            DataSet ds = read(f);
            assertEquals(Integer.parseInt(c[2]), ds.getTransferSyntaxMode());
            assertEquals("Doe^John", ds.getPatientName());
            assertEquals(2, ds.getRows());
            assertEquals(800.0, ds.getDiffusionBValue(0), 0.0);
            assertEquals("A long code value", ds.getElement("0008,0119").getValue());
            // getValueAt(1) returns the second of the backslash-separated values.
            assertEquals("0.25", ds.getElement("0028,0030").getValueAt(1));
            // Paths alternate a tag with a zero-based item index; the hex digits are written upper
            // case here, while the dump uses lower case. Item 1 does not exist, so the lookup is
            // expected to return null rather than throw.
            assertEquals("Finding", ds.findElementByPath("0040,A730/0/0040,A043/0/0008,0104").getValue());
            assertNull(ds.findElementByPath("0040,A730/1/0040,A040"));
        }
    }

    @Test
    public void writesFileWithMetaHeaderThatReadsBack() throws Exception {
        // Each pass builds the same data set in one mode; the data set, the top-level elements and
        // the sequence item are all given that mode before the data set is written.
        for (int mode = 0; mode <= 2; mode++) {
            DataSet ds = new DataSet();
            ds.setTransferSyntaxMode(mode);
            UidValue sop = new UidValue();
            sop.setTag("0008,0018");
            sop.setTransferSyntaxMode(mode);
            // Its return value is ignored here; the element tests show that isValid also stores
            // the UID it accepts.
            sop.isValid("1.2.3.99");
            ds.insertElement(sop);
            PersonNameElement pn = new PersonNameElement();
            pn.setTag("0010,0010");
            pn.setTransferSyntaxMode(mode);
            pn.setText("Doe^Jane");
            ds.insertElement(pn);
            UnsignedShortElement rows = new UnsignedShortElement();
            rows.setTag("0028,0010");
            rows.setTransferSyntaxMode(mode);
            rows.setValues(new int[] {512});
            ds.insertElement(rows);
            SequenceElement seq = new SequenceElement();
            seq.setTag("0040,A730");
            seq.setTransferSyntaxMode(mode);
            SequenceItem item = new SequenceItem(mode);
            CodeStringElement type = new CodeStringElement();
            type.setTag("0040,A040");
            type.setText("TEXT");
            item.addElement(type);
            seq.addItem(item);
            ds.insertElement(seq);
            // The meta header is added after the elements, and group lengths are then recomputed
            // over everything present. saveFile returns the number of bytes written, which must
            // equal the file size.
            ds.writeFileMetaInformation(AppSettings.getInstance(), "1.2.840.10008.5.1.4.1.1.7",
                "1.2.3.99", mode);
            ds.updateGroupLengths();
            File f = new File(tmp.getRoot(), "w" + mode + ".dcm");
            long written = ds.saveFile(f.getPath());
            assertEquals(f.length(), written);

            String dump = run("dcmdump", "-E", f.getPath());
            assertTrue(dump, dump.contains("(0010,0010) PN [Doe^Jane]"));
            assertTrue(dump, dump.contains("(0028,0010) US 512"));
            assertTrue(dump, dump.contains("(0040,a040) CS [TEXT]"));
            DataSet back = read(f);
            // The file read back must report the mode it was written in and the SOP instance UID
            // that was inserted.
            assertEquals(mode, back.getTransferSyntaxMode());
            assertEquals("1.2.3.99", back.getSopInstanceUid());
            assertEquals("TEXT", back.findElementByPath("0040,A730/0/0040,A040").getValue());
        }
    }
}
