/*
 * Runnable that inserts one thumbnail child into a series panel at its list index plus the panel's
 * offset, which is read when the task runs.
 */
package imageviewer.thumbnail;

class AddThumbRunnable implements Runnable {

    final ThumbnailPanel thumb;
    final int thumbIndex;
    final ThumbSeriesPanel panel;

    AddThumbRunnable(ThumbSeriesPanel panel, ThumbnailPanel thumb, int thumbIndex) {
        this.panel = panel;
        this.thumb = thumb;
        this.thumbIndex = thumbIndex;
    }

    @Override
    public void run() {
        panel.add(thumb, thumbIndex + panel.offset);
    }
}
