/*
 * Opens the hanging view dialog twice on one ViewSpec. The first sets the series tiling through
 * the dialog's private chooser, reached by reflection, and the second reads that chooser's first
 * item. Both steps run on the event thread and need a display.
 */
package imageviewer.hangingprotocol;

import static org.junit.Assert.assertEquals;

import java.awt.GraphicsEnvironment;
import java.lang.reflect.Field;

import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

import elrono.resources.ServiceLocator;
import imageviewer.hanging.ViewSpec;
import imageviewer.render.StreamFileLoader;
import imageviewer.widgets.DisplayModeChooserComboBox;

/**
 * A series tiling of two cells side by side, picked in the chooser, is kept as 2 columns and 1
 * row, and the dialog opened again on the view shows it as "2 x 1".
 */
public class HangingViewDialogTest {

    private static DisplayModeChooserComboBox seriesTiling(HangingViewDialog dlg) {
        try {
            // Must match the name of the private field in HangingViewDialog; if it is renamed, the
            // test fails with an AssertionError.
            Field f = HangingViewDialog.class.getDeclaredField("seriesTilingBox");
            f.setAccessible(true);
            return (DisplayModeChooserComboBox) f.get(dlg);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void seriesTilingSideBySideIsTwoColumns() throws Exception {
        // Skipped, not failed, on a headless JVM.
        Assume.assumeFalse("needs a display (Xvfb)", GraphicsEnvironment.isHeadless());
        // The dialog reads its labels through the resources set here.
        ServiceLocator.setResources(new StreamFileLoader("src/main/resources/StringTable.properties"));
        ViewSpec view = new ViewSpec("CT two series");
        // on the event thread, as the program shows the dialog
        SwingUtilities.invokeAndWait(() -> {
            // the chooser hands on a pick of 1 row and 2 columns rows first
            seriesTiling(new HangingViewDialog(null, null, null, view, 0)).setSizeAndNotify(1, 2);
            // A pick of 1 row and 2 columns is stored as 2 columns and 1 row.
            assertEquals(2, view.getSeriesCols());
            assertEquals(1, view.getSeriesRows());
            // A new dialog on the same view shows the stored tiling as columns x rows.
            assertEquals("2 x 1", seriesTiling(new HangingViewDialog(null, null, null, view, 1)).getItemAt(0));
        });
    }
}
