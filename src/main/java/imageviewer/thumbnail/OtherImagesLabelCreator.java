/*
 * Builds the badge label showing how many images of a series have no thumbnail, stores it on the
 * owning series panel and adds it there. Example: maxInstance 9 with 4 thumbs gives 9 + 1 - 4 = 6.
 */
package imageviewer.thumbnail;

import java.awt.Color;

import javax.swing.JLabel;

import elrono.resources.ServiceLocator;

class OtherImagesLabelCreator implements Runnable {

    final ThumbSeriesPanel owner;

    OtherImagesLabelCreator(ThumbSeriesPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.badgeLabel = new JLabel("<html>"
                + ServiceLocator.getResources().getString("previewPanel.otherImagesInSeriesPre") + " "
                + (this.owner.maxInstance + 1 - this.owner.thumbs.size()) + "<br/> "
                + ServiceLocator.getResources().getString("previewPanel.otherImagesInSeriesPost") + "</html>");
        this.owner.badgeLabel.setBackground(Color.GRAY);
        this.owner.badgeLabel.setForeground(Color.LIGHT_GRAY);
        this.owner.add(this.owner.badgeLabel);
    }
}
