/*
 * Part of the JAI stand-in (JAI is not served): one raster, as one tile, shown as a
 * RenderedImage whose bounds are the raster's own.
 */
package javax.media.jai;

import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.Vector;

final class RasterImage implements RenderedImage
{
    final Raster raster;
    final ColorModel colorModel;

    RasterImage(Raster raster, ColorModel colorModel)
    {
        this.raster = raster;
        this.colorModel = colorModel != null ? colorModel : Operations.defaultColorModel(raster.getSampleModel());
    }

    public Vector<RenderedImage> getSources()
    {
        return null;
    }

    public Object getProperty(String name)
    {
        return Image.UndefinedProperty;
    }

    public String[] getPropertyNames()
    {
        return null;
    }

    public ColorModel getColorModel()
    {
        return colorModel;
    }

    public SampleModel getSampleModel()
    {
        return raster.getSampleModel();
    }

    public int getWidth()
    {
        return raster.getWidth();
    }

    public int getHeight()
    {
        return raster.getHeight();
    }

    public int getMinX()
    {
        return raster.getMinX();
    }

    public int getMinY()
    {
        return raster.getMinY();
    }

    public int getNumXTiles()
    {
        return 1;
    }

    public int getNumYTiles()
    {
        return 1;
    }

    public int getMinTileX()
    {
        return 0;
    }

    public int getMinTileY()
    {
        return 0;
    }

    public int getTileWidth()
    {
        return raster.getWidth();
    }

    public int getTileHeight()
    {
        return raster.getHeight();
    }

    public int getTileGridXOffset()
    {
        return raster.getMinX();
    }

    public int getTileGridYOffset()
    {
        return raster.getMinY();
    }

    public Raster getTile(int tileX, int tileY)
    {
        if (tileX != 0 || tileY != 0)
            throw new ArrayIndexOutOfBoundsException("No tile " + tileX + "," + tileY);
        return raster;
    }

    public Raster getData()
    {
        return getData(raster.getBounds());
    }

    public Raster getData(Rectangle rect)
    {
        Rectangle r = rect.intersection(raster.getBounds());
        WritableRaster wr = raster.createCompatibleWritableRaster(r.x, r.y, Math.max(r.width, 1), Math.max(r.height, 1));
        if (!r.isEmpty())
            wr.setRect(raster.createChild(r.x, r.y, r.width, r.height, r.x, r.y, null));
        return wr;
    }

    public WritableRaster copyData(WritableRaster target)
    {
        if (target == null)
            return (WritableRaster) getData();
        Rectangle r = target.getBounds().intersection(raster.getBounds());
        if (!r.isEmpty())
            target.setRect(raster.createChild(r.x, r.y, r.width, r.height, r.x, r.y, null));
        return target;
    }
}
