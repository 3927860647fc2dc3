/*
 * Callback without arguments that HangingProtocolTableModel calls after its protocol list changes.
 */
package imageviewer.hanging;

public interface ChangeListener2 {
    public void onChanged();    
}
