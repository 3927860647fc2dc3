package imageviewer.hanging;

import imageviewer.utility.GUIUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.KeyStroke;
import javax.swing.table.AbstractTableModel;

import elrono.resources.ServiceLocator;
import elrono.util.StringUtil;

/**
 * Windowing and leveling presets
 */

public class WindowLevelPresetList extends AbstractTableModel implements Cloneable {
    /**
     * Holds WindowLevelPreset objects. addPreset keeps descriptions unique, ignoring case;
     * setPreset stores whatever it is given.
     */
    private ArrayList presets = new ArrayList();
    /**
     * Listeners are held through WeakReference, so registering does not keep a listener alive.
     */
    private final ArrayList listeners = new ArrayList();
    
    /**
     * Get a list of all 'active' listeners
     */
    protected ArrayList getActiveListeners() {
        // Returns null, not an empty list, when no listener is alive. Cleared references are
        // pruned here. The copy lets callbacks run outside the lock.
        ArrayList result = null;
        
        synchronized (listeners) {
            if (!listeners.isEmpty()) {
                Iterator iterator = listeners.iterator();
                
                WeakReference ref;
                WindowLevelPresetListener listener;
                
                while (iterator.hasNext()) {
                    ref = (WeakReference)iterator.next();
                    listener = (WindowLevelPresetListener)ref.get();
                    if (listener != null) {
                        if (result == null)
                            result = new ArrayList();
                        
                        result.add(listener);
                    }
                    else
                        iterator.remove();
                }
            }
        }
        
        return result;
    }
    
    /**
     * Add a new listener
     */
    public void addListener(WindowLevelPresetListener listener) {
        synchronized (listeners) {
            listeners.add(new WeakReference(listener));
        }
    }
    
    /**
     * Fire off 'preset added' event
     * @param preset WindowLevelPreset
     */
    public void firePresetAdded(WindowLevelPreset preset) {
        ArrayList list = this.getActiveListeners();
        
        for (int ct=0; list != null && ct < list.size(); ct++)
            ((WindowLevelPresetListener)list.get(ct)).windowLevelPresetAdded(this, preset);
    }
    
    /**
     * Fire off 'preset removed' event
     * @param preset WindowLevelPreset
     */
    public void firePresetRemoved(WindowLevelPreset preset) {
        ArrayList list = this.getActiveListeners();
        
        for (int ct=0; list != null && ct < list.size(); ct++)
            ((WindowLevelPresetListener)list.get(ct)).windowLevelPresetRemoved(this, preset);
    }
    
    /**
     * Fire off 'completely modified' event
     */
    public void fireRepositoryModified() {
        ArrayList list = this.getActiveListeners();
        
        for (int ct=0; list != null && ct < list.size(); ct++)
            ((WindowLevelPresetListener)list.get(ct)).repositoryCompletelyModified(this);
    }
    
    /**
     * Return a deep copy of this preset table
     */
    public WindowLevelPresetList copy() {
        WindowLevelPresetList table = new WindowLevelPresetList();
        
        table.copyFrom(this);
        
        return table;
    }
    
    /**
     * Copy presets from another table
     */
    public void copyFrom(WindowLevelPresetList other) {
        if (other != null) {
            // The contains check uses equals, so an exact duplicate in the source is copied once.
            // Entries whose descriptions differ only in case are all kept.
            presets.clear();
            
            for (int ct=0; ct < other.getPresetCount(); ct++)
                if (!presets.contains(other.getPreset(ct)))
                    presets.add(((WindowLevelPreset)other.getPreset(ct)).copy());
            
            // Notify the world that we're done
            notifyTableChanged();
            fireRepositoryModified();
        }
    }
    
    /**
     * Fire table update event on event dispatch thread
     */
    public void notifyTableChanged() {
        // Table model events go out on the Swing event dispatch thread. Preset listeners are
        // called on the caller's thread.
        GUIUtil.runOnEventThread(
            new PresetTableUpdater(this), false);
    }
    
    /**
     * Add a new or overwrite an existing window/level preset
     * @param preset WindowLevelPreset
     * @param overwrite boolean - overwrite existing preset?
     */
    public void addPreset(WindowLevelPreset preset, boolean overwrite) {
        // No preset?
        if (preset == null)
            return;
        
        // Does it already exist?
        WindowLevelPreset old = findPresetByDescription(preset.getDescription());
        
        // Replace or add new one?
        if (old != null) {
            // The match ignores case. With overwrite, values are copied into the existing object
            // so that references held elsewhere see the change, and the passed preset is not
            // stored. Without overwrite, nothing changes and no event is fired.
            if (overwrite) {
                old.copyFrom(preset);
                this.notifyTableChanged();
                this.fireRepositoryModified();
            }
        }
        else {
            // The new preset is stored by reference, not copied.
            presets.add(preset);
            this.notifyTableChanged();
            this.firePresetAdded(preset);
        }
    }
    
    /**
     * Get number of presets
     */
    public int getPresetCount() {
        return presets.size();
    }
    
    /**
     * Get window level preset from list
     */
    public WindowLevelPreset getPreset(int index) {
        // Only indices past the end return null; a negative index makes ArrayList.get throw
        // IndexOutOfBoundsException.
        if (index >= presets.size())
            return null;
        
        return (WindowLevelPreset)presets.get(index);
    }
    
    /**
     * Get a list of the presets for all modalities, i.e. those that have no associated modality
     */
    public Vector getAllPresets() {
        Vector result = new Vector();
        WindowLevelPreset preset;
        
        for (int ct=0; ct < presets.size(); ct++) {
            preset = (WindowLevelPreset)presets.get(ct);
            
            // An empty modality means the preset applies to any modality.
            if (preset.getModality().length() == 0)
                result.addElement(preset);
        }
        
        return result;
    }
    
    /**
     * Get a list of all presets that match the given modality
     */
    public Vector getPresetsFor(String modality) {
        Vector result = new Vector();
        WindowLevelPreset preset;
        
        for (int ct=0; ct < presets.size(); ct++) {
            preset = (WindowLevelPreset)presets.get(ct);
            // Comparison ignores case; passing "" returns the any-modality presets.
            if (preset.getModality().equalsIgnoreCase(modality))
                result.addElement(preset);
        }
        
        return result;
    }
    
    /**
     * Find window level preset by description
     */
    public WindowLevelPreset findPresetByDescription(String descr) {
        for (int ct=0; ct < presets.size(); ct++)
            if (((WindowLevelPreset)presets.get(ct)).getDescription().equalsIgnoreCase(descr))
                return (WindowLevelPreset)presets.get(ct);
        
        // Not found
        return null;
    }
    
    /**
     * Find window level preset associated with a certain keyboard shortcut
     * @param key KeyStroke
     */
    public WindowLevelPreset findPresetByKeyStroke(KeyStroke key) {
        // A null key never matches, even presets that have no key stroke.
        if (key == null)
            return null;
        
        for (int ct=0; ct < presets.size(); ct++)
            if (StringUtil.areEqual(((WindowLevelPreset)presets.get(ct)).getKeyStroke(), key))
                return (WindowLevelPreset)presets.get(ct);
        
        // Not found
        return null;
    }
    
    /**
     * Clear all presets
     */
    public void clear() {
        presets.clear();
        this.notifyTableChanged();
        this.fireRepositoryModified();
    }
    
    /**
     * Remove a preset
     * @param index Index of preset to remove
     */
    public void removePreset(int index) {
        if (index >= presets.size())
            return;
        
        WindowLevelPreset preset = (WindowLevelPreset)presets.get(index);
        // Preset listeners hear of the removal before the table update is queued.
        presets.remove(index);
        this.firePresetRemoved(preset);
        this.notifyTableChanged();
    }
    
    /**
     * Replace the preset at the given index with a new one
     */
    public void setPreset(int index, WindowLevelPreset preset) {
        // No bounds check and no copy. A full-modification event is fired rather than added or
        // removed.
        presets.set(index, preset);
        this.notifyTableChanged();
        this.fireRepositoryModified();
    }
    
    @Override
    public int getColumnCount() {
        // Must match the five indices 0..4 handled by getColumnName and getValueAt.
        return 5;
    }
    
    @Override
    public int getRowCount() {
        return this.getPresetCount();
    }
    
    /**
     * Get description of given column (for GUI purposes)
     * @param index int - 0..4
     * @return String
     */
    @Override
    public String getColumnName(int index) {
        if (index == 0)
            return ServiceLocator.getResources().getString("winLevelPresetsFrame.presetDescr");
        else if (index == 1)
            return ServiceLocator.getResources().getString("winLevelPresetsFrame.presetModality");
        else if (index == 2)
            return ServiceLocator.getResources().getString("winLevelPresetsFrame.presetWinWidth");
        else if (index == 3)
            return ServiceLocator.getResources().getString("winLevelPresetsFrame.presetWinCenter");
        else if (index == 4)
            return ServiceLocator.getResources().getString("winLevelPresetsFrame.presetKeyboardShortcut");
        
        return "";
    }
    
    /**
     * get value of the given cell
     */
    @Override
    public Object getValueAt(int row, int column) {
        // A row outside the list makes ArrayList.get throw before the null check is reached.
        WindowLevelPreset preset = (WindowLevelPreset)presets.get(row);
        
        if (preset == null)
            // don't know what we're looking at
            return null;
        else if (column == 0)
            return preset.getDescription();
        else if (column == 1) {
            String modality = preset.getModality();
            // An empty modality is shown as the localized "any modality" text.
            if (modality.length() == 0)
                modality = ServiceLocator.getResources().getString("winLevelPresetsFrame.presetAnyModality");
            return modality;
        }
        else if (column == 2)
            return "" + preset.getWindowWidth();
        else if (column == 3)
            return "" + preset.getWindowCenter();
        else if (column == 4)
            return GUIUtil.keyStrokeToText(preset.getKeyStroke());
        
        return null;
    }
    
    /**
     * Clone preset list data
     */
    @Override
    public Object clone() {
        // Returns a deep copy through copy(); listeners are not carried over.
        return copy();
    }
}
