/*
 * Converts uncompressed 8-bit YCbCr data to RGB inside the array returned by getRawBytes, then
 * paints overlays and wraps that array as an image. The planar configuration chooses between
 * converting interleaved Y, Cb, Cr triplets and converting three consecutive planes of width *
 * height bytes. The same layout flag is passed on to paintOverlays and toRgbImage.
 */
package elrono.image.decode;

import java.awt.image.RenderedImage;

import elrono.dataset.DataSet;
import elrono.dicom.DataElement;
import elrono.exception.LoadException;
import elrono.model.DicomImage;
import elrono.resources.ServiceLocator;

/**
 * Decode YBR to RGB
 *
 */
public class YbrToRgbDecoder extends PixelDataDecoder2 {

    @Override
    public void prepareFrame(DicomImage frame) {
        frame.setPositionInSeries(8);
        frame.setInterpolation(2);
    }

    @Override
    public RenderedImage decodeFrame(DicomImage frame) throws LoadException {

        RenderedImage timage = null;
        DataElement overlayData;

        ServiceLocator.getBufferPool();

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

            int y;
            int cb;
            int cr;

            int r;
            int g;
            int b;

            // YBR pel seq.
            if (dataSet.getPlanarConfiguration() == 0) {
                // Triplets are converted in place. One or two trailing bytes that do not form a
                // full triplet are left unchanged, since the loop requires i + 2 < pixels.length.
                for (int i = 0; i + 2 < pixels.length; i += 3) {

                    y = pixels[i] & 0xff;
                    cb = pixels[i + 1] & 0xff;
                    cr = pixels[i + 2] & 0xff;

                    r = (int) (y + 1.402 * (cr - 128));
                    g = (int) (y - 0.34414 * (cb - 128) - 0.71414 * (cr - 128));
                    b = (int) (y + 1.772 * (cb - 128));

                    pixels[i] = (byte) Math.min(Math.max(r, 0), 255);
                    pixels[i + 1] = (byte) Math.min(Math.max(g, 0), 255);
                    pixels[i + 2] = (byte) Math.min(Math.max(b, 0), 255);
                }

                // Y,B,R planar seq.
            } else {
                // In the planar layout, pixel i reads Y at i, Cb at width * height + i and Cr at 2
                // * width * height + i, and writes R, G and B back to those same slots. A 2 by 2
                // frame therefore uses offsets i, 4 + i and 8 + i. The array must hold at least 3
                // * width * height bytes.
                for (int i = 0; i < width * height; i++) {

                    y = pixels[i] & 0xff;
                    cb = pixels[width * height + i] & 0xff;
                    cr = pixels[width * height * 2 + i] & 0xff;

                    // This is the same full-range formula as the interleaved branch, truncated
                    // toward zero and clamped to 0 to 255.
                    r = (int) (y + 1.402 * (cr - 128));
                    g = (int) (y - 0.34414 * (cb - 128) - 0.71414 * (cr - 128));
                    b = (int) (y + 1.772 * (cb - 128));

                    pixels[i] = (byte) Math.min(Math.max(r, 0), 255);
                    pixels[width * height + i] = (byte) Math.min(Math.max(g, 0), 255);
                    pixels[width * height * 2 + i] = (byte) Math.min(Math.max(b, 0), 255);
                }
            }

            // The overlay step follows the conversion, so overlays are painted on RGB values. The
            // planar flag passed on matches the layout that was converted above.
            if (dataSet.getPlanarConfiguration() == 0) {
                // paint DICOM overlays
                overlayData = dataSet.getElement("6000,3000");
                if (overlayData != null && overlayData.getLength() > 0) {
                    paintOverlays(pixels, 0, width, height, false);
                }

                timage = toRgbImage(pixels, width, height, false);
            } else {

                // paint DICOM overlays
                overlayData = dataSet.getElement("6000,3000");
                if (overlayData != null && overlayData.getLength() > 0) {
                    paintOverlays(pixels, 0, width, height, true);
                }

                timage = toRgbImage(pixels, width, height, true);
                return timage;
            }
        } catch (Throwable e) {
            // Failures are printed and rethrown as a LoadException carrying only the message,
            // while OutOfMemoryError passes through unwrapped.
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
