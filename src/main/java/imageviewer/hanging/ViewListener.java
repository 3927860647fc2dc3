/*
 * Callback receiving the hanging protocol step whose view has changed.
 */
package imageviewer.hanging;

public interface ViewListener {
    void onViewChanged(HangingProtocolStep hps);
}
