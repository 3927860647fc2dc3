/*
 * Computes a window from the minimum and maximum of the first band of an image's base samples and
 * stores it on the image through setWindow.
 */
package elrono.model.filter;

import java.awt.image.Raster;
import java.awt.image.RenderedImage;

import elrono.model.DicomImage;

/**
 * Sets the window of an image so that it spans the values the image actually holds: from its
 * lowest to its highest sample, in display units.
 */
public class AutoWindow {
    private final DicomImage image;

    public AutoWindow(DicomImage image) {
        this.image = image;
    }

    /**
     * Reads the samples of the base image and sets the window to their range; an image without
     * pixels is left as it is.
     */
    public void apply() {
        if (image == null) {
            return;
        }
        // Called for its effect ahead of getBaseImage; the returned image is not used.
        image.getDisplayImage();
        RenderedImage base = image.getBaseImage();
        if (base == null) {
            return;
        }
        Raster data = base.getData();
        // Only band 0 is read, over the raster's whole bounds.
        int[] samples = data.getSamples(data.getMinX(), data.getMinY(), data.getWidth(), data.getHeight(), 0, (int[]) null);
        if (samples.length == 0) {
            return;
        }
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (int i = 0; i < samples.length; i++) {
            min = Math.min(min, samples[i]);
            max = Math.max(max, samples[i]);
        }
        // a window of width w centred on c covers c - w / 2 .. c + w / 2
        int width = Math.max(max - min + 1, 1);
        // Example: samples from -100 to 300 give width 401 and center -100 + 200 = 100; a single
        // value 5 gives width 1, center 5.
        int center = min + width / 2;
        image.setWindow(width, center);
    }
}
