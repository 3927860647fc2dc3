// Stand-in for the commercial JIDE list interface com.jidesoft.list.InternalSelectionSupport (not served): gives the
// selected indices without a copy, in selection order.
package com.jidesoft.list;

public interface InternalSelectionSupport {
    int[] internalGetSelectedIndices();
}
