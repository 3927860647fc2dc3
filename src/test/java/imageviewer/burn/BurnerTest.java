/*
 * Writes a burn properties file into a temporary home folder and loads it through ClientSettings
 * while user.home points there. It then lists burners and burns a staged folder with the
 * configured stub scripts. The copied file under the third argument shows the burn ran, and a
 * missing folder must give a nonzero result.
 */
package imageviewer.burn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import imageviewer.settings.ClientSettings;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Test;

/**
 * Burns a folder through the programs named in REClientBurn.properties, played by the stand-in
 * scripts in stubs/burn (behind the disc-burning licence gate).
 */
public class BurnerTest {

    @Test
    public void burnsFolderWithConfiguredProgram() throws Exception {
        File home = Files.createTempDirectory("burnhome").toFile();
        File stubs = new File("stubs/burn").getAbsoluteFile();
        File disc = new File(home, "disc");
        try (FileWriter w = new FileWriter(new File(home, "REClientBurn.properties"))) {
            w.write("getBurnersAppPathname=" + new File(stubs, "list-burners.sh") + "\n");
            w.write("burnFolderAppPathname=" + new File(stubs, "burn-folder.sh") + "\n");
            // The placeholders are filled in by the burner for each run; the third argument is a
            // fixed target path.
            w.write("burnFolderAppArg0=%FOLDER_TO_BURN%\n");
            w.write("burnFolderAppArg1=%BURNER_ID%\n");
            w.write("burnFolderAppArg2=" + disc + "\n");
        }
        String oldHome = System.getProperty("user.home");
        // user.home is swapped only for the load and put back in finally, so other code sees the
        // real home.
        System.setProperty("user.home", home.getPath());
        try {
            ClientSettings.getInstance().loadClientBurnProperties();
        } finally {
            System.setProperty("user.home", oldHome);
        }

        Vector burners = Burner.listBurners(null);
        assertEquals(1, burners.size());
        Burner burner = (Burner) burners.get(0);
        // STANDIN is the one id the list-burners stub reports.
        assertEquals("STANDIN", burner.getId());

        File folder = new File(home, "staged");
        new File(folder, "DICOM").mkdirs();
        Files.write(new File(folder, "DICOM/IM0001").toPath(), new byte[] {1, 2, 3});
        assertEquals(0, burner.burnFolder(folder.getPath()));
        assertTrue(new File(disc, "DICOM/IM0001").isFile());

        // A folder that does not exist must give a nonzero result, not 0.
        assertTrue(burner.burnFolder(new File(home, "missing").getPath()) != 0);
    }
}
