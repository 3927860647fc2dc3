/*
 * Stand-in for JAI's javax.media.jai.PlanarImage (JAI is not served): a RenderedImage that
 * knows its sinks (the operations that read it) and carries named properties. The pixels come
 * from getTarget(), which each subclass supplies.
 */
package javax.media.jai;

import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public abstract class PlanarImage implements RenderedImage
{
    private final List<WeakReference<Object>> sinks = new ArrayList<WeakReference<Object>>();
    private final Hashtable<String, Object> properties = new Hashtable<String, Object>();

    protected PlanarImage()
    {
    }

    /** The image whose pixels this one shows. */
    protected abstract RenderedImage getTarget();

    /** Wraps any RenderedImage as a PlanarImage; a PlanarImage is returned as it is. */
    public static PlanarImage wrapRenderedImage(RenderedImage image)
    {
        if (image == null)
            throw new IllegalArgumentException("null image");
        if (image instanceof PlanarImage)
            return (PlanarImage) image;
        // Every other image comes back as a RenderedImageAdapter in this stub, a
        // WritableRenderedImage included, for which JAI returns a WritableRenderedImageAdapter.
        return new RenderedImageAdapter(image);
    }

    // ---- sinks

    public synchronized boolean addSink(Object sink)
    {
        if (sink == null)
            throw new IllegalArgumentException("null sink");
        for (WeakReference<Object> ref : sinks)
            if (ref.get() == sink)
                return false;
        return sinks.add(new WeakReference<Object>(sink));
    }

    public synchronized boolean removeSink(Object sink)
    {
        for (int i = 0; i < sinks.size(); i++)
        {
            if (sinks.get(i).get() == sink)
            {
                sinks.remove(i);
                return true;
            }
        }
        return false;
    }

    /** The sinks still alive, or null when there are none. */
    public synchronized Vector getSinks()
    {
        Vector v = new Vector();
        for (int i = sinks.size() - 1; i >= 0; i--)
        {
            Object s = sinks.get(i).get();
            if (s == null)
                sinks.remove(i);
            else
                v.add(0, s);
        }
        return v.isEmpty() ? null : v;
    }

    public synchronized void removeSinks()
    {
        sinks.clear();
    }

    // ---- properties

    public Object getProperty(String name)
    {
        if (name == null)
            throw new IllegalArgumentException("null name");
        Object value = properties.get(name.toLowerCase());
        return value == null ? Image.UndefinedProperty : value;
    }

    public void setProperty(String name, Object value)
    {
        if (name == null || value == null)
            throw new IllegalArgumentException("null name or value");
        properties.put(name.toLowerCase(), value);
    }

    public void removeProperty(String name)
    {
        properties.remove(name.toLowerCase());
    }

    public String[] getPropertyNames()
    {
        return properties.isEmpty() ? null : properties.keySet().toArray(new String[0]);
    }

    // ---- pixels

    public Vector<RenderedImage> getSources()
    {
        // Always null here, so a PlanarImage reports sources only where a subclass overrides this,
        // as RenderedOp does; JAI's PlanarImage keeps its own list of sources and returns it.
        return null;
    }

    public ColorModel getColorModel()
    {
        return getTarget().getColorModel();
    }

    public SampleModel getSampleModel()
    {
        return getTarget().getSampleModel();
    }

    public int getWidth()
    {
        return getTarget().getWidth();
    }

    public int getHeight()
    {
        return getTarget().getHeight();
    }

    public int getMinX()
    {
        return getTarget().getMinX();
    }

    public int getMinY()
    {
        return getTarget().getMinY();
    }

    public int getMaxX()
    {
        return getMinX() + getWidth();
    }

    public int getMaxY()
    {
        return getMinY() + getHeight();
    }

    public Rectangle getBounds()
    {
        return new Rectangle(getMinX(), getMinY(), getWidth(), getHeight());
    }

    public int getNumBands()
    {
        return getSampleModel().getNumBands();
    }

    public int getNumXTiles()
    {
        return getTarget().getNumXTiles();
    }

    public int getNumYTiles()
    {
        return getTarget().getNumYTiles();
    }

    public int getMinTileX()
    {
        return getTarget().getMinTileX();
    }

    public int getMinTileY()
    {
        return getTarget().getMinTileY();
    }

    public int getTileWidth()
    {
        return getTarget().getTileWidth();
    }

    public int getTileHeight()
    {
        return getTarget().getTileHeight();
    }

    public int getTileGridXOffset()
    {
        return getTarget().getTileGridXOffset();
    }

    public int getTileGridYOffset()
    {
        return getTarget().getTileGridYOffset();
    }

    public Raster getTile(int tileX, int tileY)
    {
        return getTarget().getTile(tileX, tileY);
    }

    public Raster getData()
    {
        return getTarget().getData();
    }

    public Raster getData(Rectangle rect)
    {
        return getTarget().getData(rect);
    }

    public WritableRaster copyData(WritableRaster raster)
    {
        return getTarget().copyData(raster);
    }

    /** A copy of the pixels as a BufferedImage whose origin is 0,0. */
    public BufferedImage getAsBufferedImage()
    {
        return toBufferedImage(this);
    }

    static BufferedImage toBufferedImage(RenderedImage img)
    {
        ColorModel cm = img.getColorModel();
        Raster data = img.getData();
        WritableRaster wr = data.createCompatibleWritableRaster(img.getWidth(), img.getHeight());
        wr.setRect(-img.getMinX(), -img.getMinY(), data);
        if (cm == null)
            cm = Operations.defaultColorModel(wr.getSampleModel());
        return new BufferedImage(cm, wr, cm.isAlphaPremultiplied(), null);
    }

    /** Releases what this image holds; the base keeps nothing. */
    public void dispose()
    {
    }

    Point origin()
    {
        return new Point(getMinX(), getMinY());
    }
}
