/*
 * Stand-in for the native JPEG codec dicomcodec.images.decoders.NeoJPEGDecoder (not served):
 * hands JPEG and JPEG 2000 code streams on to the ImageIO readers (the served TwelveMonkeys JPEG
 * reader, lossless JPEG included, and the served jai-imageio JPEG 2000 reader) and copies the
 * decoded samples into the caller's array. Code streams that no ImageIO reader here takes (12-bit
 * JPEG, JPEG-LS) are reported as not decoded.
 */
package dicomcodec.images.decoders;

import java.awt.image.Raster;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class NeoJPEGDecoder
{
    public NeoJPEGDecoder()
    {
    }

    /** Whether the decoder can be used: a JPEG reader is registered with ImageIO. */
    public static boolean d()
    {
        return ImageIO.getImageReadersByFormatName("jpeg").hasNext();
    }

    /** The sample precision of a JPEG code stream, read from its start-of-frame marker; 8 if none is found. */
    public static int a(byte[] data)
    {
        int i = 2;
        while (i + 9 < data.length)
        {
            if ((data[i] & 0xFF) != 0xFF)
            {
                i++;
                continue;
            }
            int marker = data[i + 1] & 0xFF;
            if (marker == 0xFF || marker == 0x00 || marker == 0x01 || (marker >= 0xD0 && marker <= 0xD8))
            {
                i += (marker == 0xFF) ? 1 : 2;
                continue;
            }
            if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC)
                return data[i + 4] & 0xFF;
            int len = ((data[i + 2] & 0xFF) << 8) | (data[i + 3] & 0xFF);
            i += 2 + len;
        }
        return 8;
    }

    public boolean decodeJPEGByteArray(byte[] src, byte[] dst, int bits, boolean ybr, boolean signed)
    {
        Raster r = read(src, "jpeg");
        if (r == null)
            return false;
        copy(r, dst, ybr);
        return true;
    }

    public boolean decodeJPEGByteArray(byte[] src, short[] dst, int bits, boolean ybr, boolean signed)
    {
        Raster r = read(src, "jpeg");
        if (r == null)
            return false;
        copy(r, dst);
        return true;
    }

    /** JPEG 2000 applies its own component transform, so the ybr flag is left to the caller. */
    public boolean decodeJPEG2000ByteArray(byte[] src, byte[] dst, int bits, boolean ybr, boolean signed)
    {
        Raster r = read(src, "jpeg2000");
        if (r == null)
            return false;
        copy(r, dst, false);
        return true;
    }

    public boolean decodeJPEG2000ByteArray(byte[] src, short[] dst, int bits, boolean ybr, boolean signed)
    {
        Raster r = read(src, "jpeg2000");
        if (r == null)
            return false;
        copy(r, dst);
        return true;
    }

    public boolean decodeJPEGLSByteArray(byte[] src, byte[] dst, int bits, boolean ybr, boolean signed)
    {
        Raster r = read(src, "jpeg-ls");
        if (r == null)
            return false;
        copy(r, dst, false);
        return true;
    }

    public boolean decodeJPEGLSByteArray(byte[] src, short[] dst, int bits, boolean ybr, boolean signed)
    {
        Raster r = read(src, "jpeg-ls");
        if (r == null)
            return false;
        copy(r, dst);
        return true;
    }

    /** The decoded samples, without colour conversion, or null when no reader decodes the stream. */
    private static Raster read(byte[] src, String format)
    {
        Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName(format);
        while (readers.hasNext())
        {
            ImageReader reader = readers.next();
            try (ImageInputStream iis = ImageIO.createImageInputStream(new ByteArrayInputStream(src)))
            {
                reader.setInput(iis);
                return reader.canReadRaster() ? reader.readRaster(0, null) : reader.read(0).getRaster();
            }
            catch (IOException | RuntimeException e)
            {
                // try the next reader
            }
            finally
            {
                reader.dispose();
            }
        }
        return null;
    }

    private static void copy(Raster r, byte[] dst, boolean ybr)
    {
        int w = r.getWidth(), h = r.getHeight(), bands = r.getNumBands();
        int[] px = r.getPixels(r.getMinX(), r.getMinY(), w, h, (int[]) null);
        int n = Math.min(dst.length / bands, w * h);
        for (int i = 0; i < n * bands; i++)
            dst[i] = (byte) px[i];
        if (ybr && bands == 3)
        {
            for (int i = 0; i < n * 3; i += 3)
            {
                int y = px[i] & 0xFF, cb = px[i + 1] & 0xFF, cr = px[i + 2] & 0xFF;
                dst[i] = (byte) Math.min(Math.max((int) Math.round(y + 1.402 * (cr - 128)), 0), 255);
                dst[i + 1] = (byte) Math.min(Math.max((int) Math.round(y - 0.34414 * (cb - 128) - 0.71414 * (cr - 128)), 0), 255);
                dst[i + 2] = (byte) Math.min(Math.max((int) Math.round(y + 1.772 * (cb - 128)), 0), 255);
            }
        }
    }

    private static void copy(Raster r, short[] dst)
    {
        int w = r.getWidth(), h = r.getHeight();
        int[] px = r.getSamples(r.getMinX(), r.getMinY(), w, h, 0, (int[]) null);
        for (int i = 0; i < Math.min(dst.length, px.length); i++)
            dst[i] = (short) px[i];
    }
}
