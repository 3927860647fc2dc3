package imageviewer.widgets;

import javax.accessibility.AccessibleRole;
import javax.swing.JComponent;

/**
 * Accessible instance wrapper for the parent combo box.
 */
public class AccessibleComboBox extends JComponent.AccessibleJComponent {
    protected AccessibleComboBox(ListComboBox combo) {
        // AccessibleJComponent is an inner class of JComponent, so it needs the combo as its
        // enclosing instance.
        combo.super();
        this.combo = combo;
    }

    final ListComboBox combo;

	/**
	 * Get the name from the parent combo.
	 *
	 * @return name from parent.
	 */
	@Override
	public String getAccessibleName() {
		if (accessibleName != null) {
			return accessibleName;
		}
        // Without an explicitly set name, the combo label's text is used.
        return combo.label.getText();
	}

	@Override
	public AccessibleRole getAccessibleRole() {
		return AccessibleRole.LIST;
	}
}
