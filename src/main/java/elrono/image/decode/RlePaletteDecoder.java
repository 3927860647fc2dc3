/*
 * Decodes an RLE-compressed palette-colour frame into 24-bit RGB. It first builds 8-bit red, green
 * and blue lookup tables from the palette descriptors and LUT data. It then unpacks the RLE stream
 * into 16-bit indices: the first segment supplies each index's high byte and the second segment
 * its low byte. Each index is looked up in all three tables to fill an interleaved RGB buffer,
 * overlays are painted on that buffer, and the result is wrapped as an image. When a buffer pool
 * is available, both working buffers come from it and the index buffer is recycled after the
 * lookup.
 */
package elrono.image.decode;

import java.awt.image.RenderedImage;

import elrono.cache.BufferPool;
import elrono.dataset.DataSet;
import elrono.dicom.DataElement;
import elrono.dicom.OtherWordElement;
import elrono.dicom.UnsignedShortElement;
import elrono.exception.LoadException;
import elrono.model.DicomImage;
import elrono.resources.ServiceLocator;

/**
 * Decode RLE Palette
 */
public class RlePaletteDecoder extends PixelDataDecoder2 {

    @Override
    public void prepareFrame(DicomImage frame) {
        frame.setPositionInSeries(8);
        frame.setInterpolation(2);
    }

    @Override
    public RenderedImage decodeFrame(DicomImage frame) throws LoadException {

        // LUT-related vars
        int lutEntries;
        int firstMapped;
        int redLutBits;
        int greenLutBits;
        int blueLutBits;
        byte[] red = null;
        byte[] green = null;
        byte[] blue = null;
        BufferPool bufferPool = ServiceLocator.getBufferPool();

        // image properites
        DataSet dataSet = frame.getDataSet();
        int width = dataSet.getColumns();
        int height = dataSet.getRows();
        DataElement overlayData;

        try {

            // get pixels
            byte[] pixels = frame.getRawBytes();
            if (pixels == null) {
                throw new LoadException("Pixel Data for frame # "
                        + frame.getStackIndex() + " is not available");
            }

            // read palette LUT descriptors
            DataElement el = dataSet.getElement("0028,1101");
            // The first descriptor value is the entry count, where 0 stands for 65536. The second
            // is the first mapped pixel value, and the third is the number of bits per LUT entry.
            // Each of the three descriptor reads overwrites firstMapped, so the blue descriptor's
            // value is the one used in the lookups below.
            int lutEntriesValue = ((UnsignedShortElement) el).getValues()[0];
            lutEntries = (lutEntriesValue != 0) ? lutEntriesValue : 65536;
            firstMapped = ((UnsignedShortElement) el).getValues()[1];
            redLutBits = ((UnsignedShortElement) el).getValues()[2];

            el = dataSet.getElement("0028,1102");
            lutEntriesValue = ((UnsignedShortElement) el).getValues()[0];
            lutEntries = (lutEntriesValue != 0) ? lutEntriesValue : 65536;
            firstMapped = ((UnsignedShortElement) el).getValues()[1];
            greenLutBits = ((UnsignedShortElement) el).getValues()[2];

            el = dataSet.getElement("0028,1103");
            lutEntriesValue = ((UnsignedShortElement) el).getValues()[0];
            lutEntries = (lutEntriesValue != 0) ? lutEntriesValue : 65536;
            firstMapped = ((UnsignedShortElement) el).getValues()[1];
            blueLutBits = ((UnsignedShortElement) el).getValues()[2];

            el = dataSet.getElement("0028,1201");

            // Sixteen-bit entries keep only their high byte: values[k] / 256 turns 0xABCD (43981)
            // into 171, which is 0xAB. Any other bit depth takes the table bytes from
            // getSwappedBytes as they are.
            if (redLutBits == 16) {
                int[] values = ((OtherWordElement) el).getIntValues();

                red = new byte[values.length];
                for (int k = 0; k < values.length; k++) {
                    red[k] = (byte) (values[k] / 256);
                }
            } else {
                red = ((OtherWordElement) el).getSwappedBytes();
            }

            el = dataSet.getElement("0028,1202");

            if (greenLutBits == 16) {
                int[] values = ((OtherWordElement) el).getIntValues();

                green = new byte[values.length];
                for (int k = 0; k < values.length; k++) {
                    green[k] = (byte) (values[k] / 256);
                }
            } else {
                green = ((OtherWordElement) el).getSwappedBytes();
            }

            el = dataSet.getElement("0028,1203");
            if (blueLutBits == 16) {
                int[] values = ((OtherWordElement) el).getIntValues();

                blue = new byte[values.length];
                for (int k = 0; k < values.length; k++) {
                    blue[k] = (byte) (values[k] / 256);
                }
            } else {
                blue = ((OtherWordElement) el).getSwappedBytes();
            }

            // decompress pixels
            int segments = pixels[0] & 0x000000ff | pixels[1] << 8
                    & 0x0000ff00 | pixels[2] << 16 & 0x00ff0000
                    | pixels[3] << 24 & 0xff000000;
            // The RLE header is 64 bytes: a little-endian segment count in bytes 0 to 3, assembled
            // just above, followed by up to 15 little-endian segment start offsets. For the bytes
            // 02 00 00 00 the count is 2. The offset array is clamped to 0 to 15 entries, so a
            // negative or oversized count cannot size it beyond the header.
            int offset = 4;
            int[] segmentOffsets = new int[Math.min(Math.max(segments, 0), 15)];
            for (int k = 0; k < segments && k < 15; k++) {
                segmentOffsets[k] = pixels[offset] & 0x000000ff
                        | pixels[offset + 1] << 8 & 0x0000ff00
                        | pixels[offset + 2] << 16 & 0x00ff0000
                        | pixels[offset + 3] << 24 & 0xff000000;
                offset += 4;
            }
            // One 16-bit palette index per pixel, so a 512 by 512 frame needs 262144 entries.
            int size = width * height;

            short[] decompressed;
            if (bufferPool != null) {
                decompressed = bufferPool.obtainShorts(size);
            } else {
                decompressed = new short[size];
            }
            // Decoding starts right after the 64-byte header, at the first segment. Plane 0 writes
            // the high byte of every slot, and plane 1 ORs in the low byte, so the low-byte pass
            // depends on the high-byte pass having already overwritten every slot.
            int dstPos = 0;
            int srcPos = 64;
            int count;
            int plane = 0;
            while (srcPos < pixels.length) {

                // A header byte n from 0 to 127 copies the next n + 1 bytes literally. For n = 2,
                // three bytes are copied and srcPos advances by 4. Copying also stops early at the
                // end of either buffer.
                if (pixels[srcPos] >= 0 && pixels[srcPos] <= 127) {

                    for (count = 0; count < (pixels[srcPos] + 1)
                            && dstPos < decompressed.length
                            && srcPos + 1 + count < pixels.length; count++) {

                        if (plane == 0) {
                            decompressed[dstPos] = (short) (pixels[srcPos + 1 + count] << 8 & 0xff00);
                        } else {
                            decompressed[dstPos] |= pixels[srcPos + 1 + count] & 0xff;
                        }
                        dstPos++;
                    }
                    srcPos += pixels[srcPos] + 2;
                    // The plane switches when the destination is full or the source has reached
                    // the next segment's start offset. On a switch, dstPos resets to 0 and srcPos
                    // jumps to that offset. Only one switch can happen, so the second segment runs
                    // until srcPos passes the end of the data, which ends the outer loop.
                    if (plane < 1 && (dstPos >= decompressed.length
                            || srcPos >= segmentOffsets[plane + 1])) {
                        plane++;
                        dstPos = 0;
                        srcPos = segmentOffsets[plane];
                    }
                } else if (pixels[srcPos] <= -1 && pixels[srcPos] >= -127) {
                    if (srcPos + 1 < pixels.length) {
                        for (count = 0; count < ((-pixels[srcPos]) + 1)
                                && dstPos < decompressed.length; count++) {
                            if (plane == 0) {
                                decompressed[dstPos] = (short) (pixels[srcPos + 1] << 8 & 0xff00);
                            } else {
                                decompressed[dstPos] |= pixels[srcPos + 1] & 0xff;
                            }
                            dstPos++;
                        }
                    }
                    srcPos += 2;
                    if (plane < 1 && (dstPos >= decompressed.length
                            || srcPos >= segmentOffsets[plane + 1])) {
                        plane++;
                        dstPos = 0;
                        srcPos = segmentOffsets[plane];
                    }
                } else {
                    // The remaining header value, -128, carries no data and is skipped as a single
                    // byte.
                    srcPos++;
                    if (plane < 1 && srcPos >= segmentOffsets[plane + 1]) {
                        plane++;
                        dstPos = 0;
                        srcPos = segmentOffsets[plane];
                    }
                }
            }

            // apply LUTs to create RGB byte array
            byte[] rgb;
            if (bufferPool != null) {
                rgb = bufferPool.obtainBytes(width * height * 3);
            } else {
                rgb = new byte[width * height * 3];
            }
            int rgbIndex = 0;

            // Each 16-bit index is read as unsigned through the 0xffff mask. It is mapped through
            // PaletteDecoder.lutIndex with each table's own length, and the result picks the red,
            // green and blue bytes, giving three output bytes per pixel.
            for (int i = 0; i < decompressed.length; i++) {
                rgb[rgbIndex++] = red[PaletteDecoder.lutIndex(decompressed[i] & 0x0000ffff, firstMapped, red.length)];
                rgb[rgbIndex++] = green[PaletteDecoder.lutIndex(decompressed[i] & 0x0000ffff, firstMapped, green.length)];
                rgb[rgbIndex++] = blue[PaletteDecoder.lutIndex(decompressed[i] & 0x0000ffff, firstMapped, blue.length)];
            }
            // The index buffer is handed back to the pool once all lookups are done; the RGB
            // buffer is kept for the overlay and image steps.
            if (bufferPool != null) {
                bufferPool.recycleShorts(decompressed);
            }

            // paint DICOM overlays
            overlayData = dataSet.getElement("6000,3000");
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
