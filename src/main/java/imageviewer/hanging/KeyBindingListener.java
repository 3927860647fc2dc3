/*
 * Callbacks from KeyBindingTableModel: a single binding was added or removed, or the whole list
 * was replaced or cleared.
 */
package imageviewer.hanging;

public interface KeyBindingListener {
    public void keyBindingAdded( final KeyBindingTableModel sender, final KeyBinding keyBinding);
    public void keyBindingRemoved( final KeyBindingTableModel sender, final KeyBinding keyBinding);
    public void repositoryCompletelyModified( final KeyBindingTableModel sender);
}
