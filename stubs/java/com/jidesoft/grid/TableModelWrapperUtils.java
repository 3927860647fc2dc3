// Stand-in for the commercial JIDE grid class com.jidesoft.grid.TableModelWrapperUtils (not served): maps a
// row index through the chain of wrapping table models down to the wrapped model.
package com.jidesoft.grid;

import javax.swing.table.TableModel;

public class TableModelWrapperUtils {
    /**
     * Maps a row of the outermost model down the chain of wrappers until a model of the given class is
     * reached. Returns -1 when a wrapper hides the row.
     */
    public static int getActualRowAt(TableModel model, int row, Class<?> modelClass) {
        TableModel current = model;
        int r = row;
        while (current != null && r != -1 && !(modelClass != null && modelClass.isInstance(current))) {
            if (!(current instanceof TableModelWrapper)) {
                break;
            }
            if (current instanceof RowTableModelWrapper) {
                r = ((RowTableModelWrapper) current).getActualRowAt(r);
            }
            current = ((TableModelWrapper) current).getActualModel();
        }
        return r;
    }

    /** Maps a row through every wrapper down to the innermost model. */
    public static int getActualRowAt(TableModel model, int row) {
        return getActualRowAt(model, row, null);
    }

    /** Maps a row of the innermost (or given class of) model up to the outermost model. */
    public static int getRowAt(TableModel model, int actualRow) {
        if (model instanceof TableModelWrapper) {
            int r = getRowAt(((TableModelWrapper) model).getActualModel(), actualRow);
            if (r != -1 && model instanceof RowTableModelWrapper) {
                r = ((RowTableModelWrapper) model).getVisualRowAt(r);
            }
            return r;
        }
        return actualRow;
    }

    /** The innermost model of the chain, or the first one of the given class. */
    public static TableModel getActualTableModel(TableModel model, Class<?> modelClass) {
        TableModel current = model;
        while (current != null) {
            if (modelClass != null && modelClass.isInstance(current)) {
                return current;
            }
            if (!(current instanceof TableModelWrapper)) {
                return modelClass == null ? current : null;
            }
            current = ((TableModelWrapper) current).getActualModel();
        }
        return null;
    }

    public static TableModel getActualTableModel(TableModel model) {
        return getActualTableModel(model, null);
    }
}
