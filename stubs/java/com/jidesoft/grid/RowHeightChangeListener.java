// Stand-in for the commercial JIDE grid interface com.jidesoft.grid.RowHeightChangeListener (not served).
package com.jidesoft.grid;

import java.util.EventListener;

public interface RowHeightChangeListener extends EventListener {
    void rowHeightChanged(RowHeightChangeEvent event);
}
