/*
 * Text element whose odd-length values are padded with a space instead of a NUL.
 */
package elrono.protocol.attribute;

/**
 * Command element holding an AE title (VR AE); padded with a space.
 */
public class AeTitleAttribute extends StringAttribute
{
    protected char getPadding()
    {
        return ' ';
    }
}
