/*
 * A text field that reports the owning combo box's accessible context as its own, so assistive
 * tools see the combo.
 */
package imageviewer.widgets;

import javax.accessibility.AccessibleContext;
import javax.swing.JTextField;

/**
 * The Combo box's text field.
 */
class ComboTextField extends JTextField {
	public ComboTextField(ListComboBox combo) {
		super();
        this.combo = combo;
    }

    final ListComboBox combo;

    public AccessibleContext getAccessibleContext() {
        return combo.getAccessibleContext();
	}

}
