/*
 * Stand-in for JAI's javax.media.jai.operator.TransposeDescriptor (JAI is not served): the
 * constants of the "transpose" operation, which javax.media.jai.Operations carries out.
 */
package javax.media.jai.operator;

/**
 * Unlike JAI's, not an OperationDescriptorImpl: it holds only the constants and has no create
 * methods.
 */
public class TransposeDescriptor
{
    public static final TransposeType FLIP_VERTICAL = new TransposeType("FLIP_VERTICAL", 0);
    public static final TransposeType FLIP_HORIZONTAL = new TransposeType("FLIP_HORIZONTAL", 1);
    public static final TransposeType FLIP_DIAGONAL = new TransposeType("FLIP_DIAGONAL", 2);
    public static final TransposeType FLIP_ANTIDIAGONAL = new TransposeType("FLIP_ANTIDIAGONAL", 3);
    /** A quarter turn clockwise. */
    public static final TransposeType ROTATE_90 = new TransposeType("ROTATE_90", 4);
    public static final TransposeType ROTATE_180 = new TransposeType("ROTATE_180", 5);
    /** A quarter turn counterclockwise. */
    public static final TransposeType ROTATE_270 = new TransposeType("ROTATE_270", 6);
}
