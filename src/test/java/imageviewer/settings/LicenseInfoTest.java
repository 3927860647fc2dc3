/*
 * Checks that LicenseInfo saves its fields to an XML file and loads them back unchanged. Loading
 * from a file that does not exist changes no field.
 */
package imageviewer.settings;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

public class LicenseInfoTest {

    @Test
    public void savedLicenseLoadsBackIntoTheSameFields() throws Exception {
        LicenseInfo info = new LicenseInfo();
        info.setGeneratingApp("DiscMaker");
        info.setGeneratingAppVer("2.1");
        info.setSerialNumber("42");
        info.setLicOptions(5);
        File f = File.createTempFile("License", ".xml");
        info.save(f);

        LicenseInfo loaded = new LicenseInfo();
        loaded.load(f);
        assertEquals("DiscMaker", loaded.getGeneratingApp());
        assertEquals("2.1", loaded.getGeneratingAppVer());
        assertEquals("42", loaded.getSerialNumber());
        assertEquals(5, loaded.getLicOptions());
    }

    @Test
    public void missingFileLeavesTheFieldsUnchanged() throws Exception {
        LicenseInfo info = new LicenseInfo();
        info.setSerialNumber("7");
        // The folder does not exist, so the load has no file to read and must keep the serial
        // number set above.
        info.load(new File("no-such-dir/License.xml"));
        assertEquals("7", info.getSerialNumber());
    }
}
