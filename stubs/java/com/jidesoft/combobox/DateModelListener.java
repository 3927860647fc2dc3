// Stand-in for the commercial JIDE combobox interface com.jidesoft.combobox.DateModelListener (not served): hears
// that a DateModel changed (its format or its valid range). A component listening repaints by default, so the
// value it shows follows the new format.
package com.jidesoft.combobox;

import java.awt.Component;
import java.util.EventListener;
import java.util.EventObject;

public interface DateModelListener extends EventListener {
    default void dateModelChanged(EventObject event) {
        if (this instanceof Component) {
            ((Component) this).repaint();
        }
    }
}
