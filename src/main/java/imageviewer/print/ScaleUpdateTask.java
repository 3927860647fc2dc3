/*
 * Runs the zoom update for an AnnotationManager as one step under its imageLock. The zoom, the
 * rendering, the fit flag and the preferred size therefore change together, and other code that
 * takes the same lock never sees them half updated.
 */
package imageviewer.print;

import elrono.model.DicomImage;

/**
 * Chooses and applies a zoom while holding owner.imageLock, then re-renders the image, stores the
 * fit flag and updates the preferred size.
 */
class ScaleUpdateTask implements Runnable {

    final float scale;
    final boolean fitToWindow;
    final DicomImage page;
    final boolean repaintFlag;
    final AnnotationManager owner;

    ScaleUpdateTask(AnnotationManager owner, float scale, boolean fitToWindow, DicomImage page,
            boolean repaintFlag) {
        this.owner = owner;
        this.scale = scale;
        this.fitToWindow = fitToWindow;
        this.page = page;
        this.repaintFlag = repaintFlag;
    }

    public void run() {

        synchronized (owner.imageLock) {
            // Starts from the requested scale. With an image present, fitToWindow plus an image
            // type of 1 or more uses computeFitZoom, and type 0 forces 1; any other case keeps the
            // request, so 1.5 with fit off stays 1.5. With no image, the scale is 1.
            float scale = this.scale;
            if (owner.image != null) {
                if (fitToWindow && page.getImageType() >= 1)
                    scale = owner.computeFitZoom();
                else if (page.getImageType() == 0)
                    scale = 1.F;
            } else
                scale = 1.f;
            // setZoom is skipped when the zoom is unchanged, but renderImage always runs.
            if (scale != owner.zoomFactor)
                owner.setZoom(scale);
            owner.renderImage();
            owner.setFitToWindow(fitToWindow);
            owner.updatePreferredSize(owner.image, owner.rendering);
            if (repaintFlag)
                owner.repaint();
        }

    }

}
