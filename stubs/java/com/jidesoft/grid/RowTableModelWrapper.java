// Stand-in for the commercial JIDE grid interface com.jidesoft.grid.RowTableModelWrapper (not served): a
// wrapping table model that reorders or hides rows of the model it wraps.
package com.jidesoft.grid;

public interface RowTableModelWrapper extends TableModelWrapper {
    /** The row of the wrapped model shown at the given row of this model, or -1. */
    int getActualRowAt(int row);

    /** The row of this model that shows the given row of the wrapped model, or -1. */
    int getVisualRowAt(int actualRow);
}
