/*
 * Replaces the color combo's popup with a chooser panel. The panel's only preset colors are black
 * and white, without names, and it follows the combo's more-colors and default-color flags and its
 * locale.
 */
package imageviewer.widgets;

import com.jidesoft.combobox.ColorChooserPanel;
import com.jidesoft.combobox.ColorExComboBox;
import com.jidesoft.combobox.PopupPanel;

import java.awt.Color;

public class ColorChooserCombo extends  ColorExComboBox {
    public PopupPanel createPopupComponent() {
        Color[] topColors = new Color[]{Color.BLACK, Color.WHITE};
        String[] topNames = new String[]{null, null};

        ColorChooserPanel popup = new ColorChooserPanel(topColors,
                topNames,
                2,
                1,
                isAllowMoreColors(),
                isAllowDefaultColor(),
                getLocale());

        // The combo listens for selectedColor changes, so a pick made in the popup reaches it.
        popup.addPropertyChangeListener("selectedColor", this);
        return popup;
    }

}
