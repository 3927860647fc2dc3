/*
 * Rewrites the text of the owner's existing badge label with the current count, maxInstance + 1
 * minus the thumbnails held.
 */
package imageviewer.thumbnail;

import elrono.resources.ServiceLocator;

class SeriesCountTextUpdater implements Runnable {

    final ThumbSeriesPanel owner;

    SeriesCountTextUpdater(ThumbSeriesPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // badgeLabel must already exist, as OtherImagesLabelCreator builds it; a null label would
        // throw here.
        this.owner.badgeLabel
                .setText("<html>" + ServiceLocator.getResources().getString("previewPanel.otherImagesInSeriesPre")
                        + " " + (this.owner.maxInstance + 1 - this.owner.thumbs.size()) + "<br/> "
                        + ServiceLocator.getResources().getString("previewPanel.otherImagesInSeriesPost")
                        + "</html>");
    }
}
