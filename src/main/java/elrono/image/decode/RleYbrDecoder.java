/*
 * Decodes an RLE-compressed YCbCr frame and converts it to RGB. The header's segment table locates
 * the Y, Cb and Cr segments. These are unpacked one after another into an interleaved
 * three-bytes-per-pixel buffer, taken from the buffer pool when one exists. That buffer is then
 * converted in place from YCbCr to RGB, overlays are painted on it, and it is wrapped as an image.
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
 * Decode RLE YBR to RGB
 *
 */
public class RleYbrDecoder extends PixelDataDecoder2 {

    @Override
    public void prepareFrame(DicomImage frame) {
        frame.setPositionInSeries(8);
        frame.setInterpolation(2);
    }

    @Override
    public RenderedImage decodeFrame(DicomImage frame) throws LoadException {

        DataElement overlayData;

        // image properites
        BufferPool bufferPool = ServiceLocator.getBufferPool();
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

            // decompress pixels
            int segments = pixels[0] & 0x000000ff | pixels[1] << 8
                    & 0x0000ff00 | pixels[2] << 16 & 0x00ff0000
                    | pixels[3] << 24 & 0xff000000;
            int offset = 4;
            // The count is clamped to 0 to 15 because the 64-byte header has room for exactly 15
            // four-byte offsets after the count. Each offset is a little-endian int, so the bytes
            // 40 00 00 00 give 64, the first byte after the header.
            int[] segmentOffsets = new int[Math.min(Math.max(segments, 0), 15)];
            for (int k = 0; k < segments && k < 15; k++) {
                segmentOffsets[k] = pixels[offset] & 0x000000ff
                        | pixels[offset + 1] << 8 & 0x0000ff00
                        | pixels[offset + 2] << 16 & 0x00ff0000
                        | pixels[offset + 3] << 24 & 0xff000000;
                offset += 4;
            }

            // obtain buffer for 1:1 copying if bufferpool exists
            byte[] rgb;
            if (bufferPool != null) {
                rgb = bufferPool.obtainBytes(width * height * 3);
            } else {
                rgb = new byte[width * height * 3];

            }

            // Channel write positions: Y, Cb and Cr start at 0, 1 and 2 and each advances by 3,
            // which interleaves the three planes.
            int[] offsets = new int[3];
            offsets[0] = 0;
            offsets[1] = 1;
            offsets[2] = 2;

            int count;
            int srcPos = 64;
            int plane = 0;

            while (srcPos < pixels.length) {

                // Runs follow the RLE packing rules. A header byte from 0 to 127 copies n + 1
                // literal bytes, one from -1 to -127 repeats the next byte 1 - n times, and -128
                // is skipped.
                if (pixels[srcPos] >= 0 && pixels[srcPos] <= 127) {

                    for (count = 0; count < (pixels[srcPos] + 1)
                            && offsets[plane] < rgb.length
                            && srcPos + 1 + count < pixels.length; count++) {

                        rgb[offsets[plane]] = pixels[srcPos + 1 + count];
                        offsets[plane] += 3;
                    }
                    srcPos += pixels[srcPos] + 2;
                    // After each run, the decoder moves to the next segment when the current
                    // channel is full or the source has reached the following segment's start. The
                    // last segment is read to the end of the data.
                    if (plane < offsets.length - 1 && (offsets[plane] >= rgb.length
                            || srcPos >= segmentOffsets[plane + 1])) {
                        plane++;
                        srcPos = segmentOffsets[plane];
                    }
                } else if (pixels[srcPos] <= -1 && pixels[srcPos] >= -127) {
                    if (srcPos + 1 < pixels.length) {
                        for (count = 0; count < ((-pixels[srcPos]) + 1)
                                && offsets[plane] < rgb.length; count++) {
                            rgb[offsets[plane]] = pixels[srcPos + 1];
                            offsets[plane] += 3;
                        }
                    }
                    srcPos += 2;
                    if (plane < offsets.length - 1 && (offsets[plane] >= rgb.length
                            || srcPos >= segmentOffsets[plane + 1])) {
                        plane++;
                        srcPos = segmentOffsets[plane];
                    }
                } else {
                    srcPos++;
                    if (plane < offsets.length - 1 && srcPos >= segmentOffsets[plane + 1]) {
                        plane++;
                        srcPos = segmentOffsets[plane];
                    }
                }
            }

            // transform YBR pixels to RGB colour space
            int y;
            int cb;
            int cr;

            int r;
            int g;
            int b;
            // Full-range YCbCr to RGB, computed in doubles, truncated toward zero and clamped to 0
            // to 255. For example, y = 100, cb = 128, cr = 200 gives r = 100 + 1.402 * 72 = 200.9,
            // stored as 200; g = 100 - 0.71414 * 72 = 48.6, stored as 48; and b = 100.
            for (int i = 0; i < rgb.length; i += 3) {

                // Masking with 0xff reads the stored bytes as unsigned values from 0 to 255 before
                // the 128 chroma offset is subtracted.
                y = rgb[i] & 0xff;
                cb = rgb[i + 1] & 0xff;
                cr = rgb[i + 2] & 0xff;

                r = (int) (y + 1.402 * (cr - 128));
                g = (int) (y - 0.34414 * (cb - 128) - 0.71414 * (cr - 128));
                b = (int) (y + 1.772 * (cb - 128));

                // Clamping keeps out-of-range results from wrapping in the byte cast. For example,
                // y = 250 with cr = 255 gives r = 428, which is stored as 255.
                rgb[i] = (byte) Math.min(Math.max(r, 0), 255);
                rgb[i + 1] = (byte) Math.min(Math.max(g, 0), 255);
                rgb[i + 2] = (byte) Math.min(Math.max(b, 0), 255);
            }

            // paint DICOM overlays
            overlayData = dataSet.getElement("6000,3000");
            // Overlays are painted after the colour conversion, so their values are not run
            // through the YCbCr formula.
            if (overlayData != null && overlayData.getLength() > 0) {
                paintOverlays(rgb, 0, width, height, false);
            }

            return toRgbImage(rgb, width, height, false);

        } catch (Throwable e) {
            e.printStackTrace();
            if (e instanceof OutOfMemoryError) {
                throw (OutOfMemoryError) e;
            } else {
                throw new LoadException(e.getMessage());
            }
        }
    }

}
