/*
 * Runnable that makes the given KeyBindingTableModel call fireTableDataChanged, so every row is
 * reloaded.
 */
package imageviewer.hanging;

class KeyBindingTableRefresher implements Runnable {
    final KeyBindingTableModel table;

    KeyBindingTableRefresher( final KeyBindingTableModel table) {
        this.table = table;
    }

    public void run() {
        table.fireTableDataChanged();
    }
}
