/*
 * A popup list of the given strings that answers accessibility queries with its owning combo box's
 * context instead of its own.
 */
package imageviewer.widgets;

import javax.accessibility.AccessibleContext;
import javax.swing.JList;

/**
 * The combo box popup list.
 */
class ComboList extends JList {
    final ListComboBox combo;

    public ComboList(ListComboBox combo, String[] list) {
        super(list);
        this.combo = combo;
    }

    @Override
    public AccessibleContext getAccessibleContext() {
        return combo.getAccessibleContext();
    }
}
