/*
 * Builds the Find panel after setting resources and creating the user settings and session it
 * needs. It then lays the panel out at 1024 by 680 and checks that its first child takes the whole
 * size.
 */
package imageviewer.jobs;

import static org.junit.Assert.assertEquals;

import imageviewer.render.StreamFileLoader;
import imageviewer.settings.UserSettings;
import imageviewer.settings.ViewerSession;

import elrono.resources.ServiceLocator;

import java.awt.Dimension;

import org.junit.Test;

/**
 * Find window: the docked 'Find' page fills the panel, whatever layout its form code sets.
 */
public class PatientsStudiesPanelTest {

    @Test
    public void findPageFillsPanel() throws Exception {
        ServiceLocator.setResources(new StreamFileLoader("src/main/resources/StringTable.properties"));
        // Both objects are built only so that they exist before the panel is created; the
        // references are not kept.
        new UserSettings(null);
        new ViewerSession(null);
        PatientsStudiesPanel panel = new PatientsStudiesPanel(null, "Find");
        panel.setSize(1024, 680);
        panel.doLayout();
        // doLayout is called directly, so the size is checked without showing any window.
        assertEquals(new Dimension(1024, 680), panel.getComponent(0).getSize());
    }
}
