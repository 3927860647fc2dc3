/*
 * Stand-in for JAI's javax.media.jai.ImageLayout (JAI is not served): the tile size asked of an
 * operation through the KEY_IMAGE_LAYOUT hint.
 */
package javax.media.jai;

public class ImageLayout implements Cloneable
{
    private int tileWidth = 0;
    private int tileHeight = 0;

    public ImageLayout()
    {
    }

    public ImageLayout setTileWidth(int tileWidth)
    {
        this.tileWidth = tileWidth;
        return this;
    }

    public ImageLayout setTileHeight(int tileHeight)
    {
        this.tileHeight = tileHeight;
        return this;
    }

    /** The tile width, or 0 when unset. */
    public int getTileWidth()
    {
        return tileWidth;
    }

    /** The tile height, or 0 when unset. */
    public int getTileHeight()
    {
        return tileHeight;
    }
}
