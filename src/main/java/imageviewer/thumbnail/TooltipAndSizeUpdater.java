/*
 * Sets the owning series panel's tooltip and, for a resizable panel, applies a new preferred size
 * and repaints; a non-resizable panel only gets the tooltip.
 */
package imageviewer.thumbnail;

import java.awt.Dimension;

class TooltipAndSizeUpdater implements Runnable {

    final String tooltip;
    final boolean resizable;
    final Dimension oldSize;
    final Dimension newSize;
    final ThumbSeriesPanel owner;

    TooltipAndSizeUpdater(ThumbSeriesPanel owner, String tooltip, boolean resizable, Dimension oldSize,
            Dimension newSize) {
        this.owner = owner;
        this.tooltip = tooltip;
        this.resizable = resizable;
        this.oldSize = oldSize;
        this.newSize = newSize;
    }

    @Override
    public void run() {
        this.owner.setToolTipText(this.tooltip);
        if (this.resizable) {
            // Revalidates only when the size really changed, so the parent lays out again only
            // then; the repaint runs for every resizable panel. oldSize must not be null here.
            if (!this.oldSize.equals(this.newSize)) {
                this.owner.setPreferredSize(this.newSize);
                this.owner.revalidate();
            }

            this.owner.repaint();
        }
    }
}
