package imageviewer.dialogs;

import imageviewer.settings.ClientSettings;

import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/** On dialog window resize, save the new size of the dialog window in the settings.  */
class FrameResizeListener extends ComponentAdapter {
    
    final CreateEditSRDialog dialog;
    
    FrameResizeListener(CreateEditSRDialog parent) {
        // The dialog must be non-null; its current size is read on every resize.
        dialog = parent;
    }
    
    /**
     * Copies the size into the stored Dimension in place. The settings object must already hold a
     * non-null size. Every intermediate resize overwrites it.
     */
    @Override
    public void componentResized(ComponentEvent event) {
        // Get current window size as a Dimension object
        Dimension newSize = dialog.getSize();
        // Store the value in the ClientSettings object
        ClientSettings.getInstance().getCreateEditSRDlgSize().setSize(newSize);
    }
    
}
