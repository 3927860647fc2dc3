package imageviewer.display;

import com.kitfox.svg.app.beans.SVGIcon;

/**
 * Reads the title when it runs, not when it is created, and then applies the icon.
 */
class FrameIconUpdater implements Runnable {

    final SVGIcon icon;
    final StudyDisplayPanel panel;

    FrameIconUpdater(StudyDisplayPanel panel, SVGIcon icon) {
        this.panel = panel;
        this.icon = icon;
    }

    @Override
    public void run() {
        panel.setTitle(panel.title);
        panel.dockableFrame.setFrameIcon(icon);
    }

}
