/*
 * Applies grey inversion and pseudo colour tables to every DicomImage in a shared list, and builds
 * those tables from a name. Colour goes through a LutFilter per image followed by a LUT change
 * event. Inversion sets each image's flipped state and rebuilds its grey table through a
 * LutProcessor, which fires its own event.
 */
package elrono.model.operations;

import java.util.List;

import elrono.image.filter.LutFilter;
import elrono.model.DicomImage;
import elrono.model.transform.LutProcessor;
import elrono.model2.PresentationState2;

/**
 * Grey scale and pseudo colour operations on a collection of images, and the pseudo colour
 * tables the viewer offers by name. A table is byte[3][n]: red, green and blue rows indexed by
 * the grey level of the displayed image.
 */
public class ImageOperations {
    /**
     * Raw list: entries are cast to DicomImage, null entries are skipped and any other type fails
     * with ClassCastException.
     */
    private final List images;

    public ImageOperations(List images) {
        this.images = images;
    }

    /**
     * Shows each image through the colour table.
     */
    public void applyPseudoColor(byte[][] lut, String name) {
        for (int i = 0; i < images.size(); i++) {
            DicomImage img = (DicomImage) images.get(i);
            if (img != null) {
                // the display chain is built with the image's own window first
                img.getDisplayImage();
                new LutFilter(img).setRgbLut(lut, name);
                img.fireLutChanged();
            }
        }
    }

    /**
     * Removes the colour table of each image.
     */
    public void clearPseudoColor() {
        for (int i = 0; i < images.size(); i++) {
            DicomImage img = (DicomImage) images.get(i);
            if (img != null) {
                // LutProcessor notifies by default, so no extra event is fired here.
                new LutProcessor(img).resetLut();
            }
        }
    }

    /**
     * Shows each image with inverted grey levels.
     */
    public void applyInvertedLut() {
        setInverted(true);
    }

    /**
     * Shows each image with normal grey levels.
     */
    public void applyLut() {
        setInverted(false);
    }

    /**
     * Back to normal grey levels (the colour table is left to clearPseudoColor).
     */
    public void resetLut() {
        setInverted(false);
    }

    /**
     * Inverts the grey levels through the image's flipped state, taken relative to the inversion
     * the loader gives it (a MONOCHROME1 image, or an INVERSE presentation LUT shape).
     */
    private void setInverted(boolean inverted) {
        for (int i = 0; i < images.size(); i++) {
            DicomImage img = (DicomImage) images.get(i);
            if (img != null) {
                PresentationState2 state = img.getVoiLut();
                // With no VOI state the loaded inversion comes from the photometric
                // interpretation, otherwise only from the state's presentation LUT shape.
                boolean loaded = (state == null)
                        ? "MONOCHROME1".equalsIgnoreCase(img.getDataSet().getPhotometricInterpretation())
                        : "INVERSE".equalsIgnoreCase(state.getPresentationLutShape());
                // XOR makes the request relative: a MONOCHROME1 image (loaded true) asked for
                // inversion gets flipped false, and asked for normal grey gets flipped true.
                img.setFlipped(inverted ^ loaded);
                // the grey table is rebuilt with the window now applied
                LutProcessor proc = new LutProcessor(img);
                // getPanX and getPanY go in as width and center, the same pair
                // LutProcessor.exportVoiLut reads back.
                proc.applyWindow(img.getPanX(), img.getPanY());
            }
        }
    }

    /**
     * The named colour table for the displayed grey levels of the image.
     */
    public static byte[][] createLut(String name, DicomImage image) {
        // Always builds the 8 bit form, 256 entries per colour.
        return createLut(name, 8);
    }

    /**
     * The named colour table with 2^bits entries, or null for an unknown name. Thermal and
     * BlackBody run from black through red and yellow to white, Rainbow from blue through green
     * to red, Spectral from violet to red; the others ramp one colour or a pair of colours.
     */
    public static byte[][] createLut(String name, int bits) {
        // Example: bits 8 gives n = 256, so t steps by 1/255 from 0 to 1.
        int n = 1 << bits;
        byte[][] lut = new byte[3][n];
        for (int i = 0; i < n; i++) {
            double t = (double) i / (n - 1);
            double r, g, b;
            if (name.equals("Thermal") || name.equals("BlackBody")) {
                // Red rises over the first third, green over the second, blue over the last; at t
                // = 0.5 this gives r 1, g 0.5, b 0.
                r = Math.min(1.0, 3 * t);
                g = Math.min(1.0, Math.max(0.0, 3 * t - 1));
                b = Math.max(0.0, 3 * t - 2);
            } else if (name.equals("Rainbow")) {
                // Hue falls from 240 (blue) at t = 0 to 0 (red) at t = 1.
                double[] c = hue(240 * (1 - t));
                r = c[0];
                g = c[1];
                b = c[2];
            } else if (name.equals("Spectral")) {
                // Same as Rainbow but starting at 270 degrees, so the lowest grey level is violet.
                double[] c = hue(270 * (1 - t));
                r = c[0];
                g = c[1];
                b = c[2];
            } else if (name.equals("Red")) {
                r = t;
                g = 0;
                b = 0;
            } else if (name.equals("Green")) {
                r = 0;
                g = t;
                b = 0;
            } else if (name.equals("Blue")) {
                r = 0;
                g = 0;
                b = t;
            } else if (name.equals("Cyan")) {
                r = 0;
                g = t;
                b = t;
            } else if (name.equals("Magenta")) {
                r = t;
                g = 0;
                b = t;
            } else if (name.equals("Yellow")) {
                r = t;
                g = t;
                b = 0;
            } else {
                // An unknown name returns on the first pass, before any entry is filled.
                return null;
            }
            // Components never go below 0 here, so only the top is clamped; 255 casts to the
            // signed byte -1, so entries are read as unsigned.
            lut[0][i] = (byte) Math.round(255 * Math.min(r, 1.0));
            lut[1][i] = (byte) Math.round(255 * Math.min(g, 1.0));
            lut[2][i] = (byte) Math.round(255 * Math.min(b, 1.0));
        }
        return lut;
    }

    /** Red, green and blue of a fully saturated hue in degrees (0 red, 120 green, 240 blue). */
    private static double[] hue(double degrees) {
        // Degrees are brought into 0..360, even when negative, then divided into six 60 degree
        // sectors; x is the rising or falling component within a sector. Example: 270 gives h 4.5
        // and x 0.5, so case 4 returns {0.5, 0, 1}.
        double h = ((degrees % 360) + 360) % 360 / 60;
        double x = 1 - Math.abs(h % 2 - 1);
        switch ((int) h) {
            case 0: return new double[] { 1, x, 0 };
            case 1: return new double[] { x, 1, 0 };
            case 2: return new double[] { 0, 1, x };
            case 3: return new double[] { 0, x, 1 };
            case 4: return new double[] { x, 0, 1 };
            default: return new double[] { 1, 0, x };
        }
    }
}
