/*
 * Common base for export panels: it keeps the viewer and the export dialog, and records through
 * markInitialized that the panel has been built.
 */
package imageviewer.export;

import imageviewer.ImageViewer;

import javax.swing.JPanel;

public class ExportPanelBase extends JPanel {
    protected ImageViewer viewer = null;
    protected ExportDialog2 context = null;
    /**
     * Subclasses that override markInitialized call super after building their components, as
     * ExportPanel3 does, so this flag becomes true last.
     */
    protected boolean initialized = false;

    public ExportPanelBase(ImageViewer owner, ExportDialog2 context) {
        viewer = owner;
        this.context = context;
    }

    public ExportDialog2 getContext() {
        return context;
    }

    public void markInitialized() {
        initialized = true;
    }
}
