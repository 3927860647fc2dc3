// Stand-in for the commercial JIDE list interface com.jidesoft.list.ListModelWrapper (not served): a list model that
// shows the elements of another list model in another order, or with rows of its own.
package com.jidesoft.list;

import javax.swing.ListModel;

public interface ListModelWrapper extends ListModel {
    ListModel getActualModel();

    /** The index in the wrapped model of the element at the index of this model, or -1 for a row of its own. */
    int getActualIndexAt(int index);

    /** The index in this model of the element at the index of the wrapped model, or -1. */
    int getIndexAt(int actualIndex);
}
