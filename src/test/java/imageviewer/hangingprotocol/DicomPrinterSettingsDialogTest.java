package imageviewer.hangingprotocol;

import static org.junit.Assert.assertEquals;

import java.awt.GraphicsEnvironment;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

import elrono.resources.ServiceLocator;
import imageviewer.ShownWindows;
import imageviewer.hanging.DicomPrinter;
import imageviewer.render.StreamFileLoader;
import imageviewer.utility.DialogWatcher;

/**
 * OK pressed on a printer with no name shows the error; the window closed then reads as
 * cancelled, as the printer was not saved.
 */
public class DicomPrinterSettingsDialogTest {

    @Test
    public void closedAfterRefusedOkIsCancelled() throws Exception {
        Assume.assumeFalse("needs a display (Xvfb)", GraphicsEnvironment.isHeadless());
        ServiceLocator.setResources(new StreamFileLoader("src/main/resources/StringTable.properties"));
        String ok = ServiceLocator.getResources().getString("frame.generic.okCaption");
        try (DialogWatcher dialogs = new DialogWatcher()) {
            // on the event thread, as the program shows the dialog
            SwingUtilities.invokeAndWait(() -> {
                DicomPrinter printer = new DicomPrinter();
                printer.setName("");
                DicomPrinterSettingsDialog dlg = new DicomPrinterSettingsDialog(null, printer, null, false);
                dlg.setVisible(true);
                ShownWindows.find(dlg, JButton.class, b -> ok.equals(b.getText())).doClick();
                assertEquals(1, dialogs.messages.size());
                dlg.dispatchEvent(new WindowEvent(dlg, WindowEvent.WINDOW_CLOSING));
                assertEquals(1, dlg.getResult());
            });
        }
    }
}
