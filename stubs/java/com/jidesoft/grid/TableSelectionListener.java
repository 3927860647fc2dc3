// Stand-in for the commercial JIDE grid interface com.jidesoft.grid.TableSelectionListener (not served).
package com.jidesoft.grid;

import java.util.EventListener;

public interface TableSelectionListener extends EventListener {
    void valueChanged(TableSelectionEvent event);
}
