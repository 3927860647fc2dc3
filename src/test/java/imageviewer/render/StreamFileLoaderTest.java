/*
 * Checks that StreamFileLoader reads a string table from a properties file or from the first entry
 * of a zip file. Keys missing from the file keep their built-in defaults, and unknown keys give
 * null.
 */
package imageviewer.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class StreamFileLoaderTest {

    /**
     * The padding around File and the double colon after Patient test the trimming of getLabel and
     * the colon removal of getColonFreeLabel.
     */
    private static final String TABLE = "menu.file=  File  \nsr.patientLabel=Patient::\n";

    @Test
    public void loadsStringTableFromPropertiesFile() throws Exception {
        File f = File.createTempFile("StringTable", ".properties");
        Files.write(f.toPath(), TABLE.getBytes(StandardCharsets.ISO_8859_1));
        StreamFileLoader table = new StreamFileLoader(f.getPath());
        assertEquals("File", table.getLabel("menu.file"));
        // Both trailing colons are removed, so the value Patient:: gives Patient.
        assertEquals("Patient", table.getColonFreeLabel("sr.patientLabel"));
        // defaults not in the file stay
        assertEquals("Document Title:", table.getLabel("sr.docTitleLabel"));
        assertNull(table.getLabel("no.such.key"));
    }

    @Test
    public void loadsOnlyFirstEntryOfZip() throws Exception {
        // The upper-case extension still has to be taken as a zip file.
        File f = File.createTempFile("StringTable", ".ZIP");
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(f))) {
            zos.putNextEntry(new ZipEntry("StringTable.properties"));
            zos.write(TABLE.getBytes(StandardCharsets.ISO_8859_1));
            zos.putNextEntry(new ZipEntry("other.properties"));
            zos.write("other.key=x\n".getBytes(StandardCharsets.ISO_8859_1));
        }
        StreamFileLoader table = new StreamFileLoader(f.getPath());
        assertEquals("File", table.getLabel("menu.file"));
        // The key exists only in the second entry, so null shows that the second entry was not
        // read.
        assertNull(table.getLabel("other.key"));
    }
}
