/*
 * Creates a QueryServerHelper over a new ExportContext, already marked finished, and register()
 * hands it to the viewer's controller.
 */
package imageviewer.background;

import imageviewer.ImageViewer;
import elrono.dicom2.ExportContext;

import java.util.Timer;

public class RetrieveManager {
    private ImageViewer viewer;
    private QueryServerHelper task;
    private final Object lock = new Object();
    private Timer timer = null;

    public RetrieveManager(ImageViewer viewer) {
        super();

        this.viewer = viewer;
        this.task = new QueryServerHelper(new ExportContext());
        this.task.setFinished(true);
    }

    public void register() {
        this.viewer.getController().register(this.task);
    }
}
