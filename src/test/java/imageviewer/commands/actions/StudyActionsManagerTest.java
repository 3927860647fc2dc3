/*
 * Adds an F6 binding to the shared study key bindings, and a StudyActionsManager then installs the
 * bindings on a panel from allocate. The shared table's contents are then replaced with an edited
 * copy lacking that row. The panel's input map must then have no F6 entry, so the manager follows
 * later changes to the shared table. All the work runs on the event thread, and the result leaves
 * it through a one-element array.
 */
package imageviewer.commands.actions;

import static imageviewer.display.BarePanels.allocate;
import static imageviewer.display.BarePanels.set;
import static org.junit.Assert.assertNull;

import imageviewer.display.StudyDisplayPanel;
import imageviewer.hanging.KeyBinding;
import imageviewer.hanging.KeyBindingTableModel;
import imageviewer.render.StreamFileLoader;
import imageviewer.settings.UserSettings;

import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.Test;

import elrono.resources.ServiceLocator;

/**
 * Study key bindings: a binding removed in the settings no longer triggers its action on the study
 * panel.
 */
public class StudyActionsManagerTest {

    @Test
    public void bindingRemovedInSettingsLeavesThePanel() throws Exception {
        ServiceLocator.setResources(new StreamFileLoader("src/main/resources/StringTable.properties"));
        KeyStroke f6 = KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0);
        Object[] bound = new Object[1];
        // invokeAndWait blocks until the lambda ends, and checked exceptions are rethrown
        // unchecked so a failure reaches the test.
        SwingUtilities.invokeAndWait(() -> {
            try {
                new UserSettings(null);
                KeyBindingTableModel shared = UserSettings.getInstance().getStudyKeyBindings();
                shared.addBinding(new KeyBinding(f6, "displayAutoSetSeTiling"));
                StudyDisplayPanel panel = allocate(StudyDisplayPanel.class);
                set(StudyDisplayPanel.class, panel, "listeners", new ArrayList());
                new StudyActionsManager(null, panel).initialize();

                // as the key bindings page saves its edited copy
                KeyBindingTableModel edited = shared.copy();
                edited.removeBinding(0);
                shared.copyFrom(edited);
                // The lookup uses the WHEN_ANCESTOR_OF_FOCUSED_COMPONENT map, where a missing key
                // gives null.
                bound[0] = panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(f6);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertNull(bound[0]);
    }
}
