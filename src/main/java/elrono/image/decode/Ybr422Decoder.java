/*
 * Converts uncompressed YCbCr 4:2:2 data to RGB, where every four source bytes Y0, Y1, Cb, Cr
 * describe two horizontally adjacent pixels. Only the pixel-interleaved layout, planar
 * configuration 0, is converted. Each group yields six RGB bytes in a buffer taken from the buffer
 * pool when one exists. Overlays are then painted on that buffer, and it is wrapped as an image.
 */
package elrono.image.decode;

import java.awt.image.RenderedImage;

import elrono.cache.BufferPool;
import elrono.dataset.DataSet;
import elrono.dicom.DataElement;
import elrono.exception.LoadException;
import elrono.model.DicomImage;
import elrono.resources.ServiceLocator;

/**
 * Decode YBR422
 *
 */
public class Ybr422Decoder extends PixelDataDecoder2 {

    @Override
    public void prepareFrame(DicomImage frame) {
        frame.setPositionInSeries(8);
        frame.setInterpolation(2);
    }

    @Override
    public RenderedImage decodeFrame(DicomImage frame) throws LoadException {

        RenderedImage timage = null;
        DataElement overlayData;

        BufferPool bufferPool = ServiceLocator.getBufferPool();

        // image properites
        DataSet dataSet = frame.getDataSet();
        int width = dataSet.getColumns();
        int height = dataSet.getRows();

        try {

            // get pixels
            byte[] pixels = frame.getRawBytes();
            if (pixels == null) {
                throw new LoadException("Pixel Data for frame # "
                        + frame.getStackIndex() + " is not available");
            }

            // transform YBR pixels to RGB colour space
            int y0;
            int y1;
            int cb;
            int cr;

            int r0;
            int g0;
            int b0;
            int r1;
            int g1;
            int b1;
            int dstPos = 0;

            byte[] rgb;
            if (bufferPool != null) {
                rgb = bufferPool.obtainBytes(width * height * 3);
            } else {
                rgb = new byte[width * height * 3];

            }

            // ybr pel seq?
            if (dataSet.getPlanarConfiguration() == 0) {
                // Each step consumes four source bytes and writes six RGB bytes, and the loop
                // stops when either array is exhausted. A 4 by 1 frame therefore reads 8 bytes
                // into 12. The source length must be a multiple of four, because bytes i + 1 to i
                // + 3 are read without a bounds check.
                for (int i = 0; i < pixels.length && dstPos < rgb.length; i += 4) {

                    y0 = pixels[i] & 0xff;
                    y1 = pixels[i + 1] & 0xff;
                    cb = pixels[i + 2] & 0xff;
                    cr = pixels[i + 3] & 0xff;

                    // first pixel:
                    r0 = (int) (y0 + 1.402 * (cr - 128));
                    g0 = (int) (y0 - 0.34414 * (cb - 128) - 0.71414 * (cr - 128));
                    b0 = (int) (y0 + 1.772 * (cb - 128));

                    // second pixel, chroma averaged with the next pair:
                    int cbm;
                    int crm;
                    // The second pixel's chroma is the average of this pair's Cb and Cr and the
                    // next pair's, which are read at i + 6 and i + 7. For example, cb = 100 with a
                    // next cb of 110 gives 105. The last pair has no successor and reuses its own
                    // chroma.
                    if (i + 7 < pixels.length) {
                        cbm = (cb + (pixels[i + 6] & 0xff)) / 2;
                        crm = (cr + (pixels[i + 7] & 0xff)) / 2;
                    } else {
                        cbm = cb;
                        crm = cr;
                    }

                    // This is the same full-range conversion as for the first pixel, but with the
                    // averaged chroma. All six results are clamped to 0 to 255 when stored.
                    r1 = (int) (y1 + 1.402 * (crm - 128));
                    g1 = (int) (y1 - 0.34414 * (cbm - 128) - 0.71414 * (crm - 128));
                    b1 = (int) (y1 + 1.772 * (cbm - 128));

                    // set:
                    rgb[dstPos++] = (byte) Math.min(Math.max(r0, 0), 255);
                    rgb[dstPos++] = (byte) Math.min(Math.max(g0, 0), 255);
                    rgb[dstPos++] = (byte) Math.min(Math.max(b0, 0), 255);
                    rgb[dstPos++] = (byte) Math.min(Math.max(r1, 0), 255);
                    rgb[dstPos++] = (byte) Math.min(Math.max(g1, 0), 255);
                    rgb[dstPos++] = (byte) Math.min(Math.max(b1, 0), 255);

                }

                // paint DICOM overlays
                overlayData = dataSet.getElement("6000,3000");
                if (overlayData != null && overlayData.getLength() > 0) {
                    paintOverlays(rgb, 0, width, height, false);
                }

                timage = toRgbImage(rgb, width, height, false);
            }
        } catch (Throwable e) {
            // Any failure, including the missing-pixel LoadException, is rethrown as a new
            // LoadException with the same message. OutOfMemoryError is rethrown unwrapped.
            e.printStackTrace();
            if (e instanceof OutOfMemoryError) {
                throw (OutOfMemoryError) e;
            } else {
                throw new LoadException(e.getMessage());
            }
        }
        return timage;
    }

}
