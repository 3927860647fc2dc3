package imageviewer.hanging;

/**
 * Force GUI update for the window level presets table.
 */

class PresetTableUpdater implements Runnable {
    /**
     * Lets notifyTableChanged queue fireTableDataChanged on the event dispatch thread.
     */
    final WindowLevelPresetList table;

    PresetTableUpdater(WindowLevelPresetList table) {
        this.table = table;
    }

    @Override
    public void run() {
        table.fireTableDataChanged();
    }
}
