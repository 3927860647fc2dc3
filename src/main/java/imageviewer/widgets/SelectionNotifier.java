/*
 * Runs on the event thread to deliver a chosen cell: first to the grid's action as a command
 * string, then to each size listener with one-based counts.
 */
package imageviewer.widgets;

import imageviewer.commands.actions.ViewerActionsManager;

class SelectionNotifier implements Runnable {
    final int columnIndex;
    final int rowIndex;
    final DisplayModeGrid source;
    final DisplayModeGrid owner;

    SelectionNotifier(DisplayModeGrid owner, int columnIndex, int rowIndex, DisplayModeGrid source) {
        this.owner = owner;
        this.columnIndex = columnIndex;
        this.rowIndex = rowIndex;
        this.source = source;
    }

    public void run() {
        if (owner.action != null) {
            // Indices are zero-based and columns come first, so prefix P with column 2 and row 1
            // gives P_3x2.
            String s = owner.actionPrefix + "_" + (columnIndex + 1) + "x" + (rowIndex + 1);
            ViewerActionsManager.performAction(owner.action, source, s);
        }
        for (int i = 0; i < owner.sizeListeners.size(); i++) {
            ((SizeListener) owner.sizeListeners.get(i)).onSizeChosen(rowIndex + 1, columnIndex + 1);
        }
    }
}
