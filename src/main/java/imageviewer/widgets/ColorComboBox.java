/*
 * Fills a combo box with 64 colors, one for every mix of the channel levels 0, 128, 192 and 255,
 * and shows them as swatches.
 */
package imageviewer.widgets;

import java.awt.Color;

import javax.swing.JComboBox;

class ColorComboBox extends JComboBox 
{
  public ColorComboBox() {
    int[] values = new int[] { 0, 128, 192, 255 };
    for (int r=0; r<values.length; r++) {
      for (int g=0; g<values.length; g++) {
        // Blue varies fastest, so the list starts with black and ends with white.
        for (int b=0; b<values.length; b++) {
          Color c = new Color(values[r], values[g], values[b]);
          addItem(c);
        }
      }
    }
    setRenderer(new ColorCellRenderer(this));
  }
}
