/*
 * Opens a real font chooser dialog and loads it with a bold red 12-point Dialog attribute set. It
 * changes the size through the size list and then the size field, and checks the preview font and
 * the attribute set the dialog returns.
 */
package imageviewer.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.GraphicsEnvironment;

import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.junit.Assume;
import org.junit.Test;

/**
 * The font chooser shows the given attributes in its name and size choosers and gives back what
 * the user picked; a size that is not a number leaves the preview as it was.
 */
public class FontChooserDialogTest {

    @Test
    public void pickedSizeComesBackAndPreviews() {
        // The test is skipped, not failed, when no display is available.
        Assume.assumeFalse("needs a display (Xvfb)", GraphicsEnvironment.isHeadless());
        FontChooserDialog dialog = new FontChooserDialog(null, null);
        try {
            SimpleAttributeSet in = new SimpleAttributeSet();
            StyleConstants.setFontFamily(in, "Dialog");
            StyleConstants.setFontSize(in, 12);
            StyleConstants.setBold(in, true);
            StyleConstants.setForeground(in, Color.red);
            dialog.setAttributes(in);
            assertEquals(12, dialog.previewLabel.getFont().getSize());

            // the user picks 18 in the size list
            dialog.sizeChooser.list.setSelectedValue("18", true);
            assertEquals(18, dialog.previewLabel.getFont().getSize());

            // typing a non-number: no usable size, the preview stays
            dialog.sizeChooser.setSelected("big");
            assertEquals(18, dialog.previewLabel.getFont().getSize());
            // The size is set back to 18 before the attributes are read back.
            dialog.sizeChooser.setSelected("18");

            AttributeSet out = dialog.getAttributes();
            assertEquals("Dialog", StyleConstants.getFontFamily(out));
            assertEquals(18, StyleConstants.getFontSize(out));
            assertTrue(StyleConstants.isBold(out));
            assertEquals(Color.red, StyleConstants.getForeground(out));
            // The input set still holds 12, so the picked size was not written into the set passed
            // in.
            assertEquals(12, StyleConstants.getFontSize(in));
        } finally {
            dialog.dispose();
        }
    }
}
