package imageviewer.dialogs;

import imageviewer.settings.ClientSettings;

import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/** On dialog window resize, save the new size of the dialog window in the settings. */
class TemplateFrameResizeListener extends ComponentAdapter {
    
    final CreateEditSRDialog2 dialog;
    
    TemplateFrameResizeListener(CreateEditSRDialog2 parent) {
        // The dialog must be non-null; its current size is read on every resize.
        dialog = parent;
    }
    
    /**
     * Writes the same stored size as FrameResizeListener, so both dialog classes share one saved
     * size.
     */
    @Override
    public void componentResized(ComponentEvent event) {
        // Get current window size as a Dimension object
        Dimension newSize = dialog.getSize();
        // Store the value in the ClientSettings object
        ClientSettings.getInstance().getCreateEditSRDlgSize().setSize(newSize);
    }
}
