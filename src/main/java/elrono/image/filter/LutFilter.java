/*
 * Keeps the window and LUT settings of one DicomImage and turns them into 8-bit lookup tables
 * written into the image's JAI chain. Every change goes through ensureChain, which builds the null
 * and lookup nodes on first use and later finds the window node again by walking down from the
 * image's rendered image, so the filter holds no op of its own. setWindow applies at once; setLut
 * only stores, and buildLut applies it. The flip state and interpolation value are read when a
 * table is built, so a change to either needs a rebuild.
 */
package elrono.image.filter;

import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;

import javax.media.jai.JAI;
import javax.media.jai.LookupTableJAI;
import javax.media.jai.RenderedOp;

import elrono.dataset.DataSet;
import elrono.model.DicomImage;

/**
 * Builds and updates the display chain of an image: a shift node on the base image (the node
 * that transforms and filters are put under), the window node above it, a lookup from display
 * units to 8 bit grey, and, on top, an optional colour or presentation LUT node (the image's flip
 * op). Only the shift node is registered with the image: its window stays in display units, which
 * the readers of an image without a window op take back through scale and offset.
 * The window is linear (DICOM VOI window) unless a LUT table is set; the grey output is inverted
 * while the image is flipped (MONOCHROME1, an INVERSE presentation LUT shape, or inverted by the
 * user).
 */
public class LutFilter
{
    private final DicomImage image;
    /**
     * Read only by lutTable.
     */
    private boolean interpolate = false;
    /**
     * Width and center stay in display units and go to setPan on every apply, even while a LUT
     * table is in force.
     */
    private int windowWidth = 0;
    private int windowCenter = 0;
    /**
     * Null means the linear window is used; entries are indexed from lutFirst.
     */
    private int[] lut = null;
    private int lutFirst = 0;
    private int lutBits = 8;
    private DataSet dataSet = null;

    public LutFilter(DicomImage image)
    {
        this.image = image;
    }

    /**
     * @param interpolate true to interpolate between the entries of a LUT table, false to take
     *        the nearest entry
     */
    public void setInterpolate(boolean interpolate)
    {
        this.interpolate = interpolate;
    }

    /**
     * Sets the window in display units and applies it at once.
     */
    public void setWindow(int width, int center)
    {
        this.windowWidth = width;
        this.windowCenter = center;
        // The window table is written over any installed LUT table, but lut stays set, so the next
        // buildLut brings the LUT table back.
        apply(windowTable());
    }

    /**
     * Sets a LUT table of modality values: entry i holds the output for value first + i, with
     * entries of the given bits. It takes effect on buildLut.
     */
    public void setLut(int[] table, int first, int bits, DataSet dataSet)
    {
        // The array is kept, not copied, so later changes to it take effect on the next buildLut.
        this.lut = table;
        this.lutFirst = first;
        this.lutBits = bits;
        this.dataSet = dataSet;
    }

    /**
     * Sets a LUT table with its descriptor (entry count, first mapped value, bits per entry) and
     * applies it, so it overrides the window.
     */
    public void setVoiLut(int[] table, int[] descriptor)
    {
        if (table == null)
        {
            return;
        }
        // descriptor[0] is not read; the table's own length bounds the lookup. Descriptor {4096,
        // -1024, 12} maps values from -1024 with 12-bit entries, and a missing descriptor gives
        // first 0 and 16-bit entries.
        int first = descriptor != null && descriptor.length > 1 ? descriptor[1] : 0;
        int bits = descriptor != null && descriptor.length > 2 ? descriptor[2] : 16;
        // Passes on the data set from an earlier setLut, since this call has none of its own.
        setLut(table, first, bits, dataSet);
        buildLut();
    }

    /**
     * Applies the LUT table when one is set, otherwise the window.
     */
    public void buildLut()
    {
        apply(lut != null ? lutTable() : windowTable());
    }

    /**
     * Puts a colour table (red, green and blue rows indexed by grey level) on top of the chain.
     */
    public void setRgbLut(byte[][] rgb, String label)
    {
        if (rgb == null || rgb.length < 3)
        {
            return;
        }
        // Only the first three rows are used, indexed by the window node's 8-bit output.
        setTopLut(new LookupTableJAI(new byte[][] { rgb[0], rgb[1], rgb[2] }), label);
    }

    /**
     * Puts a lookup on top of the window node, replacing an earlier one; null removes it.
     */
    public void setTopLut(LookupTableJAI table, String label)
    {
        // The window node is made first, so a colour table can be set before any window.
        RenderedOp windowOp = ensureChain();
        if (windowOp == null)
        {
            return;
        }
        RenderedOp topOp = image.getFlipOp();
        if (table == null)
        {
            // Removing disposes of the top node and makes the window node the rendered image
            // again, where windowNode's walk then starts.
            if (topOp != null)
            {
                topOp.dispose();
            }
            image.setFlipOp(null);
            image.setRenderedImage(windowOp);
            image.setLutLabel("");
            return;
        }
        // The first table creates the lookup node over the window node; later tables only replace
        // its parameter, so the node keeps its place in the chain.
        if (topOp == null)
        {
            ParameterBlock pb = new ParameterBlock();
            pb.addSource(windowOp);
            pb.add(table);
            topOp = JAI.create("lookup", pb, null);
            image.setFlipOp(topOp);
        }
        else
        {
            topOp.setParameter(table, 0);
        }
        image.setLutLabel(label);
        image.setRenderedImage(topOp);
    }

    /**
     * Makes the shift and window nodes when the image has none yet.
     *
     * @return the window node, or null when the image has no base image
     */
    public RenderedOp ensureChain()
    {
        // An existing chain is reused, so repeated calls never stack more nodes.
        RenderedOp windowOp = windowNode();
        if (windowOp != null)
        {
            return windowOp;
        }
        RenderedImage base = image.getBaseImage();
        if (base == null)
        {
            return null;
        }
        ParameterBlock pb = new ParameterBlock();
        pb.addSource(base);
        // The "null" op passes the base image through unchanged and marks the bottom of the chain
        // for windowNode.
        RenderedOp shiftOp = JAI.create("null", pb, null);
        pb = new ParameterBlock();
        pb.addSource(shiftOp);
        // The first table always comes from the window settings, even when a LUT table is set,
        // until buildLut runs.
        pb.add(windowTable());
        windowOp = JAI.create("lookup", pb, null);
        // Both calls are needed for windowNode to find this chain on the next call.
        image.setShiftOp(shiftOp);
        image.setRenderedImage(windowOp);
        return windowOp;
    }

    /**
     * @return the window node: the node of the image's chain right above its shift node, or null
     */
    private RenderedOp windowNode()
    {
        RenderedOp shiftOp = image.getShiftOp();
        // Without a shift op there is no chain, so the walk does not start.
        Object node = shiftOp == null ? null : image.getRenderedImage(false);
        // Follows first sources downward; the node whose first source is the shift op is the
        // window node, whether or not a colour node sits above it, and a node with no sources ends
        // the walk with null.
        while (node instanceof RenderedOp && ((RenderedOp) node).getNumSources() > 0)
        {
            RenderedOp op = (RenderedOp) node;
            if (op.getSourceObject(0) == shiftOp)
            {
                return op;
            }
            node = op.getSourceObject(0);
        }
        return null;
    }

    private void apply(LookupTableJAI table)
    {
        RenderedOp windowOp = ensureChain();
        if (windowOp == null)
        {
            return;
        }
        // Replacing parameter 0 of the existing node swaps the table in place, so nodes above it,
        // such as a colour LUT, keep their source.
        windowOp.setParameter(table, 0);
        image.setPan(windowWidth, windowCenter);
    }

    /** Number of display values: 65536 for images of more than 8 bits, else 256. */
    private int inputSize()
    {
        // PackedDecoder.prepareFrame sets interpolation 1, so its 16-bit frames get 65536 entries.
        return image.getInterpolation() == 1 ? 65536 : 256;
    }

    /**
     * The linear window: values up to center - 0.5 - (width - 1) / 2 give 0, values above
     * center - 0.5 + (width - 1) / 2 give 255, and values between rise linearly.
     */
    public LookupTableJAI windowTable()
    {
        int n = inputSize();
        byte[] out = new byte[n];
        // A width below 1 counts as 1, which keeps the slope finite.
        double w = Math.max(windowWidth, 1);
        double c = windowCenter;
        boolean inv = image.isFlipped();
        for (int v = 0; v < n; v++)
        {
            double y;
            // For width 400 and center 40, the bounds are -160 and 239: v = 40 gives ((40 - 39.5)
            // / 399 + 0.5) * 255, about 128, and v = 240 gives 255.
            if (v <= c - 0.5 - (w - 1) / 2)
            {
                y = 0;
            }
            else if (v > c - 0.5 + (w - 1) / 2)
            {
                y = 255;
            }
            else
            {
                // w - 1 is 0 only for width 1, and then both bounds equal c - 0.5, so every v
                // takes one of the first two branches; the guard only keeps the division defined.
                y = ((v - (c - 0.5)) / (w - 1 == 0 ? 1 : w - 1) + 0.5) * 255;
            }
            // Clamping before rounding keeps g in 0 to 255, and inversion then maps 0 to 255 for
            // flipped images.
            int g = (int) Math.round(Math.min(Math.max(y, 0), 255));
            out[v] = (byte) (inv ? 255 - g : g);
        }
        return new LookupTableJAI(out);
    }

    /**
     * The LUT table: a display value is taken back to its modality value through the image's
     * scale and offset, looked up (values outside the table take its first or last entry) and
     * scaled from the entry bits to 8 bits.
     */
    private LookupTableJAI lutTable()
    {
        int n = inputSize();
        byte[] out = new byte[n];
        // A zero scale counts as 1 so the division below stays defined.
        double scale = image.getScale() == 0 ? 1 : image.getScale();
        double offset = image.getOffset();
        // max is the largest entry of lutBits bits, with bits held to 1 to 16: 12 bits give 4095,
        // so entry 4095 maps to 255 and entry 2048 to 128.
        double max = Math.pow(2, Math.min(Math.max(lutBits, 1), 16)) - 1;
        boolean inv = image.isFlipped();
        for (int v = 0; v < n; v++)
        {
            // With scale 1, offset 1024 and first -1024, display value 0 is modality -1024 and
            // index 0, and display value 100 is index 100.
            double idx = (v - offset) / scale - lutFirst;
            idx = Math.min(Math.max(idx, 0), lut.length - 1);
            double entry;
            if (interpolate)
            {
                // Blends the two neighbouring entries: index 2.25 takes 75% of entry 2 and 25% of
                // entry 3, and at the last entry i1 equals i0.
                int i0 = (int) Math.floor(idx);
                int i1 = Math.min(i0 + 1, lut.length - 1);
                double f = idx - i0;
                entry = lut[i0] * (1 - f) + lut[i1] * f;
            }
            else
            {
                // Takes the nearest entry; Math.round sends 2.5 to 3.
                entry = lut[(int) Math.round(idx)];
            }
            int g = (int) Math.round(Math.min(Math.max(entry * 255 / max, 0), 255));
            out[v] = (byte) (inv ? 255 - g : g);
        }
        return new LookupTableJAI(out);
    }
}
