/*
 * Runnable that removes one thumbnail child component from its series panel.
 */
package imageviewer.thumbnail;

class RemoveThumbRunnable implements Runnable {

    final ThumbnailPanel thumb;
    final ThumbSeriesPanel panel;

    RemoveThumbRunnable(ThumbSeriesPanel panel, ThumbnailPanel thumb) {
        this.panel = panel;
        this.thumb = thumb;
    }

    @Override
    public void run() {
        panel.remove(thumb);
    }
}
