/*
 * Stand-in for JAI's javax.media.jai.RenderedImageAdapter (JAI is not served): a PlanarImage
 * that shows another RenderedImage.
 */
package javax.media.jai;

import java.awt.image.RenderedImage;

public class RenderedImageAdapter extends PlanarImage
{
    /** The wrapped image. */
    protected RenderedImage theImage;

    public RenderedImageAdapter(RenderedImage im)
    {
        if (im == null)
            throw new IllegalArgumentException("null image");
        this.theImage = im;
    }

    public final RenderedImage getWrappedImage()
    {
        return theImage;
    }

    protected RenderedImage getTarget()
    {
        return theImage;
    }

    public Object getProperty(String name)
    {
        Object value = super.getProperty(name);
        return value != java.awt.Image.UndefinedProperty ? value : theImage.getProperty(name);
    }
}
