/*
 * Base for Swing panels that belong to a viewer and, optionally, to a screen panel. Subclasses
 * build their own content and docking frame, and refresh does nothing unless it is overridden.
 * Each instance gets a sequential id when it is built and is made focusable.
 */
package imageviewer.display;

import com.jidesoft.docking.DockableFrame;

import imageviewer.ImageViewer;

import javax.swing.JPanel;

public abstract class AbstractDisplayPanel extends JPanel {

    protected ImageViewer viewer = null;
    protected ScreenDisplayPanel parentPanel = null;
    protected static final Object counterLock = new Object();
    protected static int instanceCounter = 0;
    protected int instanceId = 0;

    public AbstractDisplayPanel(ImageViewer viewer, ScreenDisplayPanel parent) {
        super();

        // The shared counter is read and bumped under a static lock, so panels built on different
        // threads never get the same id; ids start at 0.
        synchronized (counterLock) {
            instanceId = instanceCounter;
            instanceCounter++;
        }

        this.viewer = viewer;
        this.parentPanel = parent;

        setFocusable(true);
    }

    public void refresh() {}

    public abstract JPanel createContent();

    public ImageViewer getViewer() {
        return viewer;
    }

    public int getInstanceId() {
        return instanceId;
    }

    public ScreenDisplayPanel getParentPanel() {
        return parentPanel;
    }

    public abstract DockableFrame createFrame();

    public void setParentPanel(ScreenDisplayPanel pp) {
        if (parentPanel == null && pp == null) {
            return;
        }
        if (parentPanel != null && pp != null && parentPanel.equals(pp)) {
            return;
        }

        ScreenDisplayPanel oldpp = parentPanel;
        parentPanel = pp;
    }

}
