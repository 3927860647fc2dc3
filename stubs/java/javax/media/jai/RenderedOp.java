/*
 * Stand-in for JAI's javax.media.jai.RenderedOp (JAI is not served): a node of an operation
 * chain. It keeps the operation name, its sources and parameters, and renders lazily through
 * javax.media.jai.Operations; a change of source or parameter drops its rendering and the
 * renderings of every sink below it.
 */
package javax.media.jai;

import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.util.Vector;

public class RenderedOp extends PlanarImage
{
    protected String opName;
    private ParameterBlock pb;
    private RenderingHints hints;
    private OpImage theImage = null;
    private double[][] extrema = null;

    public RenderedOp(String opName, ParameterBlock pb, RenderingHints hints)
    {
        if (opName == null)
            throw new IllegalArgumentException("null operation name");
        this.opName = opName;
        this.pb = pb == null ? new ParameterBlock() : (ParameterBlock) pb.clone();
        this.hints = hints;
        for (Object src : this.pb.getSources())
            if (src instanceof PlanarImage)
                ((PlanarImage) src).addSink(this);
    }

    public String getOperationName()
    {
        return opName;
    }

    public synchronized ParameterBlock getParameterBlock()
    {
        return (ParameterBlock) pb.clone();
    }

    public void setParameterBlock(ParameterBlock newPb)
    {
        synchronized (this)
        {
            for (Object src : pb.getSources())
                if (src instanceof PlanarImage)
                    ((PlanarImage) src).removeSink(this);
            pb = newPb == null ? new ParameterBlock() : (ParameterBlock) newPb.clone();
            for (Object src : pb.getSources())
                if (src instanceof PlanarImage)
                    ((PlanarImage) src).addSink(this);
        }
        invalidate();
    }

    public RenderingHints getRenderingHints()
    {
        return hints;
    }

    public void setRenderingHints(RenderingHints newHints)
    {
        synchronized (this)
        {
            hints = newHints;
        }
        invalidate();
    }

    public synchronized int getNumSources()
    {
        return pb.getNumSources();
    }

    public synchronized Object getSourceObject(int index)
    {
        return pb.getSource(index);
    }

    public synchronized Vector getSources()
    {
        return new Vector(pb.getSources());
    }

    public void setSource(Object source, int index)
    {
        synchronized (this)
        {
            Object old = index < pb.getNumSources() ? pb.getSource(index) : null;
            if (old instanceof PlanarImage && old != source)
                ((PlanarImage) old).removeSink(this);
            if (index < pb.getNumSources())
                pb.setSource(source, index);
            else
                pb.addSource(source);
            if (source instanceof PlanarImage)
                ((PlanarImage) source).addSink(this);
        }
        invalidate();
    }

    public void addSource(Object source)
    {
        setSource(source, getNumSources());
    }

    public synchronized int getNumParameters()
    {
        return pb.getNumParameters();
    }

    public synchronized Object getObjectParameter(int index)
    {
        return pb.getObjectParameter(index);
    }

    public void setParameter(Object param, int index)
    {
        synchronized (this)
        {
            pb.set(param, index);
        }
        invalidate();
    }

    /** Renders the node if it has no current rendering. */
    public synchronized PlanarImage getRendering()
    {
        if (theImage == null)
        {
            final String name = opName;
            final RenderingHints h = hints;
            RenderedImage first = Operations.compute(name, sourceImages(), pb, h);
            theImage = new OpImage(first, () -> Operations.compute(name, sourceImages(), pb, h), tileCache());
        }
        return theImage;
    }

    /** The rendering made so far, or null. */
    public synchronized PlanarImage getCurrentRendering()
    {
        return theImage;
    }

    private TileCache tileCache()
    {
        Object c = hints != null ? hints.get(JAI.KEY_TILE_CACHE) : null;
        return c instanceof TileCache ? (TileCache) c : JAI.getDefaultInstance().getTileCache();
    }

    private synchronized Vector<RenderedImage> sourceImages()
    {
        Vector<RenderedImage> v = new Vector<RenderedImage>();
        for (Object src : pb.getSources())
        {
            if (src instanceof RenderedOp)
                v.add(((RenderedOp) src).getRendering());
            else if (src instanceof RenderedImage)
                v.add((RenderedImage) src);
        }
        return v;
    }

    protected RenderedImage getTarget()
    {
        return getRendering();
    }

    /**
     * Of the properties JAI operations make, this stub computes only extrema, and only for the
     * Extrema operation; every other name is answered by the superclass alone.
     */
    public Object getProperty(String name)
    {
        Object value = super.getProperty(name);
        if (value == Image.UndefinedProperty && "extrema".equalsIgnoreCase(name) && "extrema".equalsIgnoreCase(opName))
        {
            synchronized (this)
            {
                if (extrema == null)
                    extrema = Operations.extrema(getRendering(), pb);
                value = extrema;
            }
        }
        return value;
    }

    /** Drops the rendering of this node and of all its sinks. */
    protected void invalidate()
    {
        OpImage old;
        synchronized (this)
        {
            old = theImage;
            theImage = null;
            extrema = null;
        }
        if (old != null)
            old.dispose();
        Vector sinks = getSinks();
        if (sinks != null)
            for (Object s : sinks)
                if (s instanceof RenderedOp && s != this)
                    ((RenderedOp) s).invalidate();
    }

    public void dispose()
    {
        OpImage old;
        synchronized (this)
        {
            old = theImage;
            theImage = null;
        }
        if (old != null)
            old.dispose();
    }
}
