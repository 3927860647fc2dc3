/*
 * Part of the JAI stand-in (JAI is not served): carries out the operations that the program
 * names in JAI.create, on Java2D rasters and through ImageIO. Each result is one raster with
 * the same kind of samples as its source (lookup: those of its table), clamped to their range.
 */
package javax.media.jai;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import javax.media.jai.operator.TransposeDescriptor;
import javax.media.jai.operator.TransposeType;

final class Operations
{
    private Operations()
    {
    }

    static RenderedImage compute(String name, List<RenderedImage> sources, ParameterBlock pb, RenderingHints hints)
    {
        String op = name.toLowerCase(Locale.ROOT);
        try
        {
            if (op.equals("imageread"))
                return imageRead(pb);
            RenderedImage src = sources.isEmpty() ? null : sources.get(0);
            if (src == null)
                throw new IllegalArgumentException("Operation " + name + " has no source image");
            switch (op)
            {
                case "transpose":
                    return transpose(src, (TransposeType) param(pb, 0), hints);
                case "scale":
                    return scale(src, num(pb, 0, 1), num(pb, 1, 1), num(pb, 2, 0), num(pb, 3, 0), (Interpolation) param(pb, 4), hints);
                case "subsampleaverage":
                    return subsampleAverage(src, num(pb, 0, 1), num(pb, 1, num(pb, 0, 1)), hints);
                case "crop":
                    return crop(src, num(pb, 0, 0), num(pb, 1, 0), num(pb, 2, 0), num(pb, 3, 0));
                case "convolve":
                    return convolve(src, (KernelJAI) param(pb, 0), hints);
                case "unsharpmask":
                    return unsharpMask(src, (KernelJAI) param(pb, 0), num(pb, 1, 1), hints);
                case "lookup":
                    return lookup(src, (LookupTableJAI) param(pb, 0));
                case "extrema":
                case "null":
                    return src;
                case "imagewrite":
                    imageWrite(src, pb);
                    return src;
                default:
                    throw new IllegalArgumentException("Unsupported operation " + name);
            }
        }
        catch (java.io.IOException e)
        {
            throw new RuntimeException(name + ": " + e.getMessage(), e);
        }
    }

    private static Object param(ParameterBlock pb, int i)
    {
        return i < pb.getNumParameters() ? pb.getObjectParameter(i) : null;
    }

    private static double num(ParameterBlock pb, int i, double dflt)
    {
        Object o = param(pb, i);
        return o instanceof Number ? ((Number) o).doubleValue() : dflt;
    }

    // ---- helpers

    static ColorModel defaultColorModel(SampleModel sm)
    {
        int bands = sm.getNumBands();
        int type = sm.getDataType();
        if (bands != 1 && bands != 3)
            return null;
        ColorSpace cs = ColorSpace.getInstance(bands == 1 ? ColorSpace.CS_GRAY : ColorSpace.CS_sRGB);
        return new ComponentColorModel(cs, false, false, Transparency.OPAQUE, type);
    }

    private static WritableRaster newRaster(SampleModel like, int w, int h, int minX, int minY, RenderingHints hints)
    {
        SampleModel sm = like.createCompatibleSampleModel(Math.max(w, 1), Math.max(h, 1));
        Object f = hints != null ? hints.get(JAI.KEY_TILE_FACTORY) : null;
        if (f instanceof TileFactory)
            return ((TileFactory) f).createTile(sm, new Point(minX, minY));
        return Raster.createWritableRaster(sm, new Point(minX, minY));
    }

    /** Lowest and highest value per band that the samples of this model can hold. */
    private static long[][] range(SampleModel sm)
    {
        int bands = sm.getNumBands();
        long[][] r = new long[2][bands];
        for (int b = 0; b < bands; b++)
        {
            int bits = sm.getSampleSize(b);
            switch (sm.getDataType())
            {
                case DataBuffer.TYPE_SHORT:
                    r[0][b] = Short.MIN_VALUE;
                    r[1][b] = Short.MAX_VALUE;
                    break;
                case DataBuffer.TYPE_INT:
                    if (bits >= 32)
                    {
                        r[0][b] = Integer.MIN_VALUE;
                        r[1][b] = Integer.MAX_VALUE;
                        break;
                    }
                    // packed samples fall through to the unsigned range of their bits
                default:
                    r[0][b] = 0;
                    r[1][b] = (1L << Math.min(bits, 31)) - 1;
            }
        }
        return r;
    }

    private static int clamp(double v, long[][] range, int band)
    {
        long l = Math.round(v);
        if (l < range[0][band])
            l = range[0][band];
        if (l > range[1][band])
            l = range[1][band];
        return (int) l;
    }

    private static RenderedImage result(WritableRaster wr, RenderedImage src)
    {
        return new RasterImage(wr, src.getColorModel());
    }

    // ---- geometry

    static RenderedImage transpose(RenderedImage src, TransposeType type, RenderingHints hints)
    {
        Raster s = src.getData();
        int w = s.getWidth(), h = s.getHeight(), mx = s.getMinX(), my = s.getMinY();
        int v = type.getValue();
        boolean swap = v == TransposeDescriptor.ROTATE_90.getValue() || v == TransposeDescriptor.ROTATE_270.getValue()
                || v == TransposeDescriptor.FLIP_DIAGONAL.getValue() || v == TransposeDescriptor.FLIP_ANTIDIAGONAL.getValue();
        int dw = swap ? h : w, dh = swap ? w : h;
        WritableRaster d = newRaster(s.getSampleModel(), dw, dh, mx, my, hints);
        int bands = s.getNumBands();
        int[] row = new int[w * bands];
        int[] px = new int[bands];
        for (int y = 0; y < h; y++)
        {
            s.getPixels(mx, my + y, w, 1, row);
            for (int x = 0; x < w; x++)
            {
                int dx, dy;
                if (v == TransposeDescriptor.FLIP_VERTICAL.getValue()) { dx = x; dy = h - 1 - y; }
                else if (v == TransposeDescriptor.FLIP_HORIZONTAL.getValue()) { dx = w - 1 - x; dy = y; }
                else if (v == TransposeDescriptor.FLIP_DIAGONAL.getValue()) { dx = y; dy = x; }
                else if (v == TransposeDescriptor.FLIP_ANTIDIAGONAL.getValue()) { dx = h - 1 - y; dy = w - 1 - x; }
                else if (v == TransposeDescriptor.ROTATE_90.getValue()) { dx = h - 1 - y; dy = x; }
                else if (v == TransposeDescriptor.ROTATE_180.getValue()) { dx = w - 1 - x; dy = h - 1 - y; }
                else { dx = y; dy = w - 1 - x; }
                System.arraycopy(row, x * bands, px, 0, bands);
                d.setPixel(mx + dx, my + dy, px);
            }
        }
        return result(d, src);
    }

    static RenderedImage scale(RenderedImage src, double sx, double sy, double tx, double ty, Interpolation interp, RenderingHints hints)
    {
        Raster s = src.getData();
        int w = s.getWidth(), h = s.getHeight(), mx = s.getMinX(), my = s.getMinY(), bands = s.getNumBands();
        int dMinX = (int) Math.round(mx * sx + tx), dMinY = (int) Math.round(my * sy + ty);
        int dw = Math.max(1, (int) Math.round((mx + w) * sx + tx) - dMinX);
        int dh = Math.max(1, (int) Math.round((my + h) * sy + ty) - dMinY);
        int type = interp == null ? Interpolation.INTERP_NEAREST : interp.getType();
        int[] in = s.getPixels(mx, my, w, h, (int[]) null);
        int[] out = new int[dw * dh * bands];
        long[][] range = range(s.getSampleModel());
        for (int y = 0; y < dh; y++)
        {
            double fy = (dMinY + y + 0.5 - ty) / sy - 0.5 - my;
            for (int x = 0; x < dw; x++)
            {
                double fx = (dMinX + x + 0.5 - tx) / sx - 0.5 - mx;
                for (int b = 0; b < bands; b++)
                {
                    double val;
                    if (type == Interpolation.INTERP_NEAREST)
                        val = at(in, w, h, bands, (int) Math.floor(fx + 0.5), (int) Math.floor(fy + 0.5), b);
                    else if (type == Interpolation.INTERP_BILINEAR)
                        val = bilinear(in, w, h, bands, fx, fy, b);
                    else
                        val = bicubic(in, w, h, bands, fx, fy, b);
                    out[(y * dw + x) * bands + b] = clamp(val, range, b);
                }
            }
        }
        WritableRaster d = newRaster(s.getSampleModel(), dw, dh, dMinX, dMinY, hints);
        d.setPixels(dMinX, dMinY, dw, dh, out);
        return result(d, src);
    }

    private static int at(int[] in, int w, int h, int bands, int x, int y, int b)
    {
        x = Math.min(Math.max(x, 0), w - 1);
        y = Math.min(Math.max(y, 0), h - 1);
        return in[(y * w + x) * bands + b];
    }

    private static double bilinear(int[] in, int w, int h, int bands, double fx, double fy, int b)
    {
        int x0 = (int) Math.floor(fx), y0 = (int) Math.floor(fy);
        double ax = fx - x0, ay = fy - y0;
        double top = at(in, w, h, bands, x0, y0, b) * (1 - ax) + at(in, w, h, bands, x0 + 1, y0, b) * ax;
        double bottom = at(in, w, h, bands, x0, y0 + 1, b) * (1 - ax) + at(in, w, h, bands, x0 + 1, y0 + 1, b) * ax;
        return top * (1 - ay) + bottom * ay;
    }

    private static double cubicWeight(double t)
    {
        t = Math.abs(t);
        if (t <= 1)
            return 1.5 * t * t * t - 2.5 * t * t + 1;
        if (t < 2)
            return -0.5 * t * t * t + 2.5 * t * t - 4 * t + 2;
        return 0;
    }

    private static double bicubic(int[] in, int w, int h, int bands, double fx, double fy, int b)
    {
        int x0 = (int) Math.floor(fx), y0 = (int) Math.floor(fy);
        double sum = 0;
        for (int j = -1; j <= 2; j++)
        {
            double wy = cubicWeight(fy - (y0 + j));
            for (int i = -1; i <= 2; i++)
                sum += wy * cubicWeight(fx - (x0 + i)) * at(in, w, h, bands, x0 + i, y0 + j, b);
        }
        return sum;
    }

    static RenderedImage subsampleAverage(RenderedImage src, double sx, double sy, RenderingHints hints)
    {
        Raster s = src.getData();
        int w = s.getWidth(), h = s.getHeight(), mx = s.getMinX(), my = s.getMinY(), bands = s.getNumBands();
        // Scale factors are not checked here, so factors above 1 enlarge the image by repeating
        // pixels. JAI's SubsampleAverage accepts only factors greater than 0 and at most 1.
        int dw = Math.max(1, (int) Math.round(w * sx)), dh = Math.max(1, (int) Math.round(h * sy));
        int[] in = s.getPixels(mx, my, w, h, (int[]) null);
        int[] out = new int[dw * dh * bands];
        long[][] range = range(s.getSampleModel());
        for (int y = 0; y < dh; y++)
        {
            int y0 = Math.min((int) Math.floor(y / sy), h - 1);
            int y1 = Math.max(y0 + 1, Math.min((int) Math.floor((y + 1) / sy), h));
            for (int x = 0; x < dw; x++)
            {
                int x0 = Math.min((int) Math.floor(x / sx), w - 1);
                int x1 = Math.max(x0 + 1, Math.min((int) Math.floor((x + 1) / sx), w));
                for (int b = 0; b < bands; b++)
                {
                    double sum = 0;
                    for (int yy = y0; yy < y1; yy++)
                        for (int xx = x0; xx < x1; xx++)
                            sum += in[(yy * w + xx) * bands + b];
                    out[(y * dw + x) * bands + b] = clamp(sum / ((y1 - y0) * (x1 - x0)), range, b);
                }
            }
        }
        int dMinX = (int) Math.round(mx * sx), dMinY = (int) Math.round(my * sy);
        WritableRaster d = newRaster(s.getSampleModel(), dw, dh, dMinX, dMinY, hints);
        d.setPixels(dMinX, dMinY, dw, dh, out);
        return result(d, src);
    }

    static RenderedImage crop(RenderedImage src, double x, double y, double w, double h)
    {
        Rectangle r = new Rectangle((int) Math.round(x), (int) Math.round(y), (int) Math.round(w), (int) Math.round(h));
        Rectangle b = new Rectangle(src.getMinX(), src.getMinY(), src.getWidth(), src.getHeight());
        if (!b.contains(r))
            throw new IllegalArgumentException("Crop rectangle " + r + " is not inside the image " + b);
        return new RasterImage(src.getData(r), src.getColorModel());
    }

    // ---- neighbourhood filters

    private static double[] convolveBand(int[] in, int w, int h, int bands, int b, KernelJAI k, boolean edgeCopy)
    {
        double[] out = new double[w * h];
        int kw = k.getWidth(), kh = k.getHeight(), xo = k.getXOrigin(), yo = k.getYOrigin();
        float[] kd = k.getKernelData();
        for (int y = 0; y < h; y++)
        {
            for (int x = 0; x < w; x++)
            {
                boolean inside = x - xo >= 0 && y - yo >= 0 && x - xo + kw <= w && y - yo + kh <= h;
                if (!inside && edgeCopy)
                {
                    out[y * w + x] = in[(y * w + x) * bands + b];
                    continue;
                }
                double sum = 0;
                for (int j = 0; j < kh; j++)
                    for (int i = 0; i < kw; i++)
                        sum += kd[j * kw + i] * at(in, w, h, bands, x - xo + i, y - yo + j, b);
                out[y * w + x] = sum;
            }
        }
        return out;
    }

    /** Convolves each band; pixels where the kernel would reach past the image keep their value. */
    static RenderedImage convolve(RenderedImage src, KernelJAI kernel, RenderingHints hints)
    {
        Raster s = src.getData();
        int w = s.getWidth(), h = s.getHeight(), mx = s.getMinX(), my = s.getMinY(), bands = s.getNumBands();
        int[] in = s.getPixels(mx, my, w, h, (int[]) null);
        int[] out = new int[in.length];
        long[][] range = range(s.getSampleModel());
        for (int b = 0; b < bands; b++)
        {
            double[] c = convolveBand(in, w, h, bands, b, kernel, true);
            for (int i = 0; i < c.length; i++)
                out[i * bands + b] = clamp(c[i], range, b);
        }
        WritableRaster d = newRaster(s.getSampleModel(), w, h, mx, my, hints);
        d.setPixels(mx, my, w, h, out);
        return result(d, src);
    }

    /** source + gain * (source - blurred source), the kernel being the blur. */
    static RenderedImage unsharpMask(RenderedImage src, KernelJAI kernel, double gain, RenderingHints hints)
    {
        Raster s = src.getData();
        int w = s.getWidth(), h = s.getHeight(), mx = s.getMinX(), my = s.getMinY(), bands = s.getNumBands();
        int[] in = s.getPixels(mx, my, w, h, (int[]) null);
        int[] out = new int[in.length];
        long[][] range = range(s.getSampleModel());
        for (int b = 0; b < bands; b++)
        {
            double[] blur = convolveBand(in, w, h, bands, b, kernel, false);
            for (int i = 0; i < blur.length; i++)
            {
                int v = in[i * bands + b];
                out[i * bands + b] = clamp(v + gain * (v - blur[i]), range, b);
            }
        }
        WritableRaster d = newRaster(s.getSampleModel(), w, h, mx, my, hints);
        d.setPixels(mx, my, w, h, out);
        return result(d, src);
    }

    // ---- point operations

    /**
     * Maps each sample through the table. A one-band source and a table of n bands give n bands;
     * a one-band table serves every band of the source.
     */
    static RenderedImage lookup(RenderedImage src, LookupTableJAI table)
    {
        Raster s = src.getData();
        int w = s.getWidth(), h = s.getHeight(), mx = s.getMinX(), my = s.getMinY(), sb = s.getNumBands();
        int tb = table.getNumBands();
        int bands = sb == 1 ? tb : sb;
        int[] in = s.getPixels(mx, my, w, h, (int[]) null);
        int[] out = new int[w * h * bands];
        for (int i = 0; i < w * h; i++)
            for (int b = 0; b < bands; b++)
                out[i * bands + b] = table.lookup(tb == 1 ? 0 : b, in[i * sb + (sb == 1 ? 0 : b)]);
        int[] offsets = new int[bands];
        for (int b = 0; b < bands; b++)
            offsets[b] = b;
        SampleModel sm = new PixelInterleavedSampleModel(table.getDataType(), w, h, bands, w * bands, offsets);
        WritableRaster d = Raster.createWritableRaster(sm, new Point(mx, my));
        d.setPixels(mx, my, w, h, out);
        return new RasterImage(d, defaultColorModel(sm));
    }

    /** Lowest (row 0) and highest (row 1) value of each band, over every xPeriod-th/yPeriod-th pixel. */
    static double[][] extrema(RenderedImage src, ParameterBlock pb)
    {
        Raster s = src.getData();
        int xp = (int) Math.max(1, num(pb, 1, 1)), yp = (int) Math.max(1, num(pb, 2, 1));
        Object roi = param(pb, 0);
        Rectangle area = s.getBounds();
        // Only the bounds of a Shape given as ROI limit the scan, so pixels outside the shape but
        // inside its bounds still count. JAI's Extrema takes a ROI object and tests each pixel
        // against it.
        if (roi instanceof java.awt.Shape)
            area = area.intersection(((java.awt.Shape) roi).getBounds());
        int bands = s.getNumBands();
        double[][] r = new double[2][bands];
        java.util.Arrays.fill(r[0], Double.MAX_VALUE);
        java.util.Arrays.fill(r[1], -Double.MAX_VALUE);
        for (int y = area.y; y < area.y + area.height; y += yp)
            for (int x = area.x; x < area.x + area.width; x += xp)
                for (int b = 0; b < bands; b++)
                {
                    double v = s.getSampleDouble(x, y, b);
                    r[0][b] = Math.min(r[0][b], v);
                    r[1][b] = Math.max(r[1][b], v);
                }
        return r;
    }

    // ---- ImageIO

    /** Parameters: input, image index, ..., the reader at index 8 (null: any reader that takes the input). */
    static RenderedImage imageRead(ParameterBlock pb) throws java.io.IOException
    {
        Object input = param(pb, 0);
        Object idx = param(pb, 1);
        ImageReader reader = (ImageReader) param(pb, 8);
        ImageInputStream iis;
        if (input instanceof ImageInputStream)
            iis = (ImageInputStream) input;
        else if (input instanceof String)
            iis = ImageIO.createImageInputStream(new File((String) input));
        else
            iis = ImageIO.createImageInputStream(input);
        if (iis == null)
            throw new java.io.IOException("Cannot read from " + input);
        if (reader == null)
        {
            java.util.Iterator<ImageReader> it = ImageIO.getImageReaders(iis);
            if (!it.hasNext())
                throw new java.io.IOException("No image reader for the input");
            reader = it.next();
        }
        iis.seek(0);
        reader.setInput(iis);
        // The read param at index 7 and the listeners and locale at 5 and 6 are ignored here, so
        // the whole image is read with default settings. JAI's ImageRead passes that param to the
        // reader and installs the listeners and locale on it.
        java.awt.image.BufferedImage bi = reader.read(idx instanceof Number ? ((Number) idx).intValue() : 0);
        return new RasterImage(bi.getRaster(), bi.getColorModel());
    }

    /**
     * Parameters: output, format, four flags, type specifier, stream metadata, image metadata,
     * thumbnails, listeners, locale, write param and writer (null: one for the format).
     */
    @SuppressWarnings("unchecked")
    static void imageWrite(RenderedImage src, ParameterBlock pb) throws java.io.IOException
    {
        Object output = param(pb, 0);
        String format = (String) param(pb, 1);
        ImageWriter writer = (ImageWriter) param(pb, 13);
        if (writer == null)
        {
            java.util.Iterator<ImageWriter> it = ImageIO.getImageWritersByFormatName(format == null ? "png" : format);
            if (!it.hasNext())
                throw new java.io.IOException("No image writer for " + format);
            writer = it.next();
        }
        boolean own = !(output instanceof ImageOutputStream);
        ImageOutputStream ios = own ? ImageIO.createImageOutputStream(output instanceof String ? new File((String) output) : output) : (ImageOutputStream) output;
        if (ios == null)
            throw new java.io.IOException("Cannot write to " + output);
        writer.setOutput(ios);
        List<java.awt.image.BufferedImage> thumbs = (List<java.awt.image.BufferedImage>) param(pb, 9);
        // Only the metadata, the thumbnails and the write param reach the writer here. The four
        // flags, the type specifier at 6 and the listeners and locale at 10 and 11 are ignored,
        // whereas JAI's ImageWrite installs the listeners and locale on the writer.
        writer.write((IIOMetadata) param(pb, 7), new IIOImage(src, thumbs, (IIOMetadata) param(pb, 8)), (ImageWriteParam) param(pb, 12));
        ios.flush();
        if (own)
            ios.close();
    }
}
