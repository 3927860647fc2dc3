/*
 * Stand-in for JAI's javax.media.jai.Interpolation (JAI is not served): names the resampling
 * kind that javax.media.jai.Operations uses for "scale".
 */
package javax.media.jai;

import java.io.Serializable;

public class Interpolation implements Serializable
{
    public static final int INTERP_NEAREST = 0;
    public static final int INTERP_BILINEAR = 1;
    public static final int INTERP_BICUBIC = 2;
    public static final int INTERP_BICUBIC_2 = 3;

    private static final Interpolation[] INSTANCES = {
        new Interpolation(INTERP_NEAREST), new Interpolation(INTERP_BILINEAR),
        new Interpolation(INTERP_BICUBIC), new Interpolation(INTERP_BICUBIC_2) };

    private final int type;

    protected Interpolation(int type)
    {
        this.type = type;
    }

    public static Interpolation getInstance(int type)
    {
        if (type < 0 || type >= INSTANCES.length)
            throw new IllegalArgumentException("Unknown interpolation type " + type);
        return INSTANCES[type];
    }

    /** The interpolation type, one of the INTERP_ constants. */
    public int getType()
    {
        return type;
    }
}
