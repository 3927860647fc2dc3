package imageviewer.widgets;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Routes action events back to the owning combo's onAction handler.
 */
class ComboActionListener implements ActionListener {
    final DisplayModeChooserComboBox combo;

    ComboActionListener(DisplayModeChooserComboBox combo) {
        this.combo = combo;
    }

	/**
	 * Action is proxied to the combo.
	 *
	 * @param e action event.
	 */
    public void actionPerformed(ActionEvent e) {
        combo.onAction(e);
	}
}
