// Stand-in for the commercial JIDE combobox class com.jidesoft.combobox.DateSelectionEvent (not served).
package com.jidesoft.combobox;

import java.util.EventObject;

public class DateSelectionEvent extends EventObject {
    public DateSelectionEvent(Object source) {
        super(source);
    }
}
