/*
 * Repaint step for each movie frame: it resumes repainting on the image panel, then paints the
 * panel's full bounds at once. Any throwable is printed, not rethrown.
 */
package imageviewer.display;

class PanelRepaintTask implements Runnable {

    private ImagePanel panel = null;
    final SeriesMoviePlayer player;

    public PanelRepaintTask(SeriesMoviePlayer player, ImagePanel panel) {
        this.player = player;
        this.panel = panel;
    }

    @Override
    public void run() {
        try {
            panel.resumeRepaint();
            panel.paintImmediately(0, 0, panel.getWidth(), panel.getHeight());
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

}
