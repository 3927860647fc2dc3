/*
 * Receives WindowLevelPresetList changes: one preset added or removed, or a bulk change such as
 * clear, copyFrom, setPreset or an overwriting add.
 */
package imageviewer.hanging;

/**
 * Windowing and leveling preset listener
 */

public interface WindowLevelPresetListener {
    public void windowLevelPresetAdded(WindowLevelPresetList repository, WindowLevelPreset preset);
    public void windowLevelPresetRemoved(WindowLevelPresetList repository, WindowLevelPreset preset);
    public void repositoryCompletelyModified(WindowLevelPresetList pr);
}
