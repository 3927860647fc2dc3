/*
 * Builds the element dialog on the event thread, closes its window with a WINDOW_CLOSING event and
 * expects getElement() to return null.
 */
package imageviewer.export;

import static org.junit.Assert.assertNull;

import imageviewer.hanging.AnonymDataElement;
import imageviewer.render.StreamFileLoader;
import imageviewer.settings.UserSettings;
import imageviewer.settings.ViewerSession;

import elrono.resources.ServiceLocator;

import java.awt.event.WindowEvent;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Anonymization preferences, add or edit an element: closing the element dialog's window adds or
 * changes nothing, as Cancel does.
 */
public class DataElementDialogTest {

    @Test
    public void closingTheWindowCancels() throws Exception {
        StreamFileLoader resources = new StreamFileLoader("src/main/resources/StringTable.properties");
        ServiceLocator.setResources(resources);
        // The dialog is built only after the string table, user settings and a session whose
        // viewerConfig is that same string table have been created.
        new UserSettings(null);
        new ViewerSession(null).viewerConfig = resources;
        // A one-element array carries the result out of the lambda, where locals must be
        // effectively final.
        AnonymDataElement[] result = new AnonymDataElement[1];
        SwingUtilities.invokeAndWait(() -> {
            DataElementDialog dlg = new DataElementDialog(null, null, new AnonymDataElement("0000,0000"));
            dlg.dispatchEvent(new WindowEvent(dlg, WindowEvent.WINDOW_CLOSING));
            result[0] = dlg.getElement();
        });
        assertNull(result[0]);
    }
}
