/*
 * Writes a zoom factor as a percentage into both zoom-value labels of a StackToolPanel when run,
 * or "-" when the factor is not positive.
 */
package imageviewer.tool.measure;

import elrono.util.NumberFormatter;

class ZoomLabelUpdater implements Runnable {

    final StackToolPanel owner;
    final float zoom;

    ZoomLabelUpdater(StackToolPanel issuer, float value) {
        this.owner = issuer;
        this.zoom = value;
    }

    @Override
    public void run() {
        // A factor of 1.5 is scaled to 150 and formatted with one decimal place, while the -1
        // passed when no panel is selected gives "-".
        if (zoom > 0) {
            owner.horizontalZoomValue.setText(NumberFormatter.format(zoom * 100f, 1) + " %");
            owner.verticalZoomValue.setText(NumberFormatter.format(zoom * 100f, 1) + " %");
        } else {
            owner.horizontalZoomValue.setText("-");
            owner.verticalZoomValue.setText("-");
        }
    }
}
