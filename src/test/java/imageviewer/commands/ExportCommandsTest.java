/*
 * Checks that the export popup menu gains the export-to-server item only once
 * enableExportDcmToServer is on, with the store URL already set. The helper builds a fresh popup
 * for each check, so each result reflects the settings at that moment.
 */
package imageviewer.commands;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.junit.Test;

import elrono.resources.ServiceLocator;
import imageviewer.ImageViewer;
import imageviewer.LocalEye;
import imageviewer.jobs.ScreenPanel;
import imageviewer.render.StreamFileLoader;
import imageviewer.settings.ServerSettings;
import imageviewer.settings.UserSettings;
import imageviewer.settings.ViewerSession;

public class ExportCommandsTest {

    /**
     * The export menu offers the export to the server once the start argument
     * enableExportDCMToServer is on and storeSOPInstanceURL names the server.
     */
    @Test
    public void exportMenuOffersTheServerWhenDicomToServerIsEnabled() throws Exception {
        ImageViewer viewer = new ImageViewer(new LocalEye());
        // The string table is both the session's viewer config and the ServiceLocator resources,
        // and both are set before UserSettings and the screen are built.
        new ViewerSession(viewer).viewerConfig = new StreamFileLoader("src/main/resources/StringTable.properties");
        ServiceLocator.setResources(ViewerSession.getInstance().viewerConfig);
        new UserSettings(viewer);
        ScreenPanel screen = new ScreenPanel(viewer, null, false, 0);
        // The action is fetched once here, and offers compares by identity, so the menu item must
        // carry this very Action object.
        Action toServer = screen.getActionsManager().getAction("exportToServerShowDialog");
        try {
            // proxyHost holds the store URL; it is blanked in finally because the singleton
            // outlives the test.
            ServerSettings.getInstance().proxyHost = "http://127.0.0.1:1/storeSOPInstance";
            assertFalse(offers(viewer, screen, toServer));
            UserSettings.getInstance().enableExportDcmToServer = true;
            assertTrue(offers(viewer, screen, toServer));
        } finally {
            ServerSettings.getInstance().proxyHost = "";
        }
    }

    /**
     * Builds a new popup through ExportCommands and returns true only if one of its JMenuItems
     * holds exactly the given Action; other components such as separators are skipped.
     */
    static boolean offers(ImageViewer viewer, ScreenPanel screen, Action action) {
        JPopupMenu menu = new JPopupMenu();
        new ExportCommands(viewer).addExportItems(menu, screen);
        for (Component c : menu.getComponents())
            if (c instanceof JMenuItem && ((JMenuItem) c).getAction() == action)
                return true;
        return false;
    }
}
