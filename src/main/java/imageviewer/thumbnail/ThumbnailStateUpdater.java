/*
 * Applies the group's settings to a new series panel: the layout follows the group's dock side,
 * and the view mode chooses between a dark read-only look with an indicator label carrying series
 * number, protocol and body part, and a black editable look without it. The panel's offset is set
 * to 1 when the label is added and 0 otherwise.
 */
package imageviewer.thumbnail;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JLabel;

import imageviewer.settings.ClientSettings;
import elrono.model.Series;

final class ThumbnailStateUpdater implements Runnable {

    final ThumbnailPanel2 group;
    final ThumbSeriesPanel owner;
    final Series series;

    ThumbnailStateUpdater(ThumbnailPanel2 group, ThumbSeriesPanel owner, Series series) {
        this.group = group;
        this.owner = owner;
        this.series = series;
    }

    @Override
    public void run() {
        // Dock side 1 picks the horizontal layout; any other value picks the fixed layout.
        if (this.group.getDockSide() == 1) {
            this.owner.useHorizontalLayout();
        } else {
            this.owner.useFixedLayout();
        }

        if (this.group.getViewMode() == 1) {
            Color background = Color.DARK_GRAY;
            Color foreground = Color.LIGHT_GRAY;
            this.owner.setBackground(background);
            this.owner.setReadOnly(true);
            String text =
                    "<html># " + this.series.getSeriesNumber() + "<br/>" + this.series.getProtocol()
                            + "<br/>" + this.series.getBodyPart() + "</html>";
            this.owner.indicatorLabel = new JLabel(text);
            this.owner.indicatorLabel.setForeground(foreground);
            this.owner.indicatorLabel.setBackground(Color.GRAY);
            // Keeps the label's natural text width but forces its height to the thumbnail size
            // from the client settings, so it matches the thumbnails beside it.
            this.owner.indicatorLabel.setPreferredSize(new Dimension(
                    (int) this.owner.indicatorLabel.getPreferredSize().getWidth(),
                    ClientSettings.getInstance().getThumbnailsSize()));
            this.owner.add(this.owner.indicatorLabel);
            this.owner.setOffset(1);
        } else {
            this.owner.setBackground(Color.BLACK);
            this.owner.setReadOnly(false);
            this.owner.setOffset(0);
        }

    }
}
