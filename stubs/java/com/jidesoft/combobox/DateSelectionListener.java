// Stand-in for the commercial JIDE combobox interface com.jidesoft.combobox.DateSelectionListener (not served).
package com.jidesoft.combobox;

import java.util.EventListener;

public interface DateSelectionListener extends EventListener {
    void valueChanged(DateSelectionEvent e);
}
