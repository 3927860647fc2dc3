/*
 * Wraps one DicomImage and rewrites the top of its display chain with a window, a caller's LUT
 * table or an 8 bit presentation LUT, each through a new LutFilter. Each change then fires the
 * matching image event unless notifying is off. Every apply method first makes sure the chain
 * exists. The export methods only read the image and write rescale, presentation shape and VOI
 * window into a PresentationState2.
 */
package elrono.model.transform;

import javax.media.jai.LookupTableJAI;

import elrono.dataset.DataSet;
import elrono.image.filter.LutFilter;
import elrono.model.DicomImage;
import elrono.model2.ImageDisplay;
import elrono.model2.ImageReference;
import elrono.model2.PresentationState2;

/**
 * Window, LUT and presentation LUT changes of one image, applied to its display chain through a
 * LutFilter, and their export into a presentation state.
 */
public class LutProcessor
{
    private final DicomImage image;
    /**
     * On by default; turning it off suppresses the events of every later apply call.
     */
    private boolean notifying = true;
    /**
     * Table state filled only by setLut and read only by applyLut; lut stays null until then.
     */
    private int[] lut = null;
    private int lutFirst = 0;
    private int lutBits = 8;
    private DataSet dataSet = null;

    public LutProcessor(DicomImage image)
    {
        this.image = image;
    }

    /**
     * Lets the image build its display chain with its modality and VOI settings first, so a
     * change made here is not replaced by them afterwards.
     */
    private void prepare()
    {
        if (image.getShiftOp() == null)
        {
            image.getDisplayImage();
        }
    }

    /**
     * @param notifying false to apply changes without firing the image's change events
     */
    public void setNotifying(boolean notifying)
    {
        this.notifying = notifying;
    }

    /**
     * Applies a window in display units.
     */
    public void applyWindow(int width, int center)
    {
        prepare();
        new LutFilter(image).setWindow(width, center);
        if (notifying)
        {
            image.fireWindowChanged();
        }
    }

    /**
     * Removes the colour or presentation LUT on top of the chain.
     */
    public void resetLut()
    {
        prepare();
        // A null table with an empty name removes the top LUT.
        new LutFilter(image).setTopLut(null, "");
        if (notifying)
        {
            image.fireLutChanged();
        }
    }

    /**
     * Applies the default window of the image.
     */
    public void resetWindow()
    {
        // Fires a window event through applyWindow when notifying.
        applyWindow(image.getDefaultWidth(), image.getDefaultCenter());
    }

    /**
     * Sets a LUT table for applyLut: entry i holds the output for modality value first + i.
     */
    public void setLut(int[] table, int first, int bits, DataSet dataSet)
    {
        this.lut = table;
        this.lutFirst = first;
        this.lutBits = bits;
        this.dataSet = dataSet;
    }

    /**
     * Applies the table given to setLut in place of the window.
     */
    public void applyLut()
    {
        prepare();
        if (lut == null)
        {
            // Without setLut nothing is applied and no event fires, though the chain is still
            // prepared.
            return;
        }
        LutFilter filter = new LutFilter(image);
        filter.setLut(lut, lutFirst, lutBits, dataSet);
        filter.buildLut();
        if (notifying)
        {
            image.fireLutChanged();
        }
    }

    /**
     * Maps the 8 bit window output through a presentation LUT of the given bits per entry,
     * spread over the grey levels, on top of the chain.
     */
    public void applyPresentationLut(int[] table, int bits)
    {
        prepare();
        if (table == null || table.length == 0)
        {
            return;
        }
        // bits is clamped to 1..16; bits 12 gives max 4095.
        double max = Math.pow(2, Math.min(Math.max(bits, 1), 16)) - 1;
        byte[] out = new byte[256];
        for (int i = 0; i < 256; i++)
        {
            // The 256 grey levels are spread over the table: with 4096 entries, i = 128 reads
            // entry round(128 * 4095 / 255) = 2056.
            int entry = table[(int) Math.round(i * (table.length - 1) / 255.0)];
            // Scaled to 0..255 and clamped: entry 2048 of a 12 bit table gives round(2048 * 255 /
            // 4095) = 128.
            out[i] = (byte) Math.round(Math.min(Math.max(entry * 255 / max, 0), 255));
        }
        new LutFilter(image).setTopLut(new LookupTableJAI(out), "Presentation LUT");
        if (notifying)
        {
            image.fireLutChanged();
        }
    }

    /**
     * Stores the image's rescale in the presentation state.
     */
    public void exportModalityLut(int charset, PresentationState2 state, ImageReference reference, DataSet dataSet)
    {
        String type = image.getUnits();
        // An empty or missing unit type is stored as US.
        state.setRescale(image.getRescaleSlope(), image.getRescaleIntercept(), (type == null || type.length() == 0) ? "US" : type);
    }

    /**
     * Stores the presentation LUT shape: INVERSE when the grey output is inverted, else IDENTITY.
     * The image's flipped state already holds the inversion of a MONOCHROME1 image.
     */
    public void exportPresentationLut(int charset, PresentationState2 state, boolean monochrome1)
    {
        // The shape follows isFlipped alone.
        state.setPresentationLutShape(image.isFlipped() ? "INVERSE" : "IDENTITY");
    }

    /**
     * Stores the applied window, taken back from display units to modality values, as a VOI LUT
     * of the presentation state.
     */
    public void exportVoiLut(int charset, PresentationState2 state)
    {
        // A zero scale is treated as 1 so the divisions below stay defined.
        double scale = image.getScale() == 0 ? 1 : image.getScale();
        ImageDisplay display = new ImageDisplay(state);
        display.setWindowWidth(image.getPanX() / scale);
        // Undoes display = value * scale + offset: scale 2, offset 1000, getPanX 800 and getPanY
        // 1400 store width 400 and center 200.
        display.setWindowCenter((image.getPanY() - image.getOffset()) / scale);
        state.addVoiLut(display);
    }
}
