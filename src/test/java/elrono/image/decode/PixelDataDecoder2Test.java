/*
 * Builds tiny DICOM files with a fixture in a temporary folder, loads them and compares decoded
 * pixels with the values written. It covers native grey at 8 and 16 bits, overlays burned into
 * grey and colour images, RGB, YBR_FULL, YBR_FULL_422 and palette colour. It also covers RLE from
 * a small local encoder, multi-frame RLE, baseline JPEG, JPEG 2000, and lossless JPEG made by the
 * external dcmcjpeg tool. Grey pixels are turned back into stored values with the image's offset
 * and scale, and colour pixels are read as packed RGB.
 */
package elrono.image.decode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.github.jaiimageio.jpeg2000.J2KImageWriteParam;

import elrono.DataSetLoader;
import elrono.dataset.DataSet;
import elrono.image.DicomFixture;
import elrono.model.DicomImage;

/**
 * Decoding of each kind of pixel data, read from a file as the loader does, into the base image.
 */
public class PixelDataDecoder2Test {
    /**
     * JUnit makes a new folder for each test and deletes it, with the written files, afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Images are 4 rows by 6 columns, so pixel (x, y) is sample index y * 6 + x in row-major
     * order.
     */
    private static final int R = 4, C = 6;

    /**
     * Pixel i gets i * 10, which keeps all 24 values between 0 and 230. For example, (3, 1) is
     * index 9 and holds 90.
     */
    private static byte[] ramp8() {
        byte[] b = new byte[R * C];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) (i * 10);
        return b;
    }

    /** The stored value of a grey pixel: the base image holds it in display units. */
    private static double stored(DicomImage img, int x, int y) {
        // Undoes display = stored * scale + offset. A sample equal to offset + scale * v gives
        // back v.
        Raster r = img.getBaseImage().getData();
        return (r.getSample(x, y, 0) - img.getOffset()) / img.getScale();
    }

    private static int rgb(DicomImage img, int x, int y) {
        RenderedImage base = img.getBaseImage();
        // The copy is cast to BufferedImage so that getRGB can be used, and the mask drops the
        // alpha byte, leaving 0xRRGGBB.
        return ((BufferedImage) PlanarBridge.copy(base)).getRGB(x, y) & 0xFFFFFF;
    }

    /** Minimal DICOM RLE: one literal-run PackBits segment per byte plane. */
    private static byte[] rle(byte[]... planes) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        int[] offsets = new int[planes.length];
        for (int s = 0; s < planes.length; s++) {
            // Offsets count from the start of the 64-byte header, so the first segment always sits
            // at 64.
            offsets[s] = 64 + body.size();
            byte[] p = planes[s];
            // Planes are cut into literal runs of at most 128 bytes, each led by n - 1 (0 to 127),
            // which PackBits reads as "copy the next n bytes". A 24-byte plane is one run led by
            // 23.
            for (int i = 0; i < p.length; i += 128) {
                int n = Math.min(128, p.length - i);
                body.write(n - 1);
                body.write(p, i, n);
            }
            // Each segment is padded to an even length. A 24-byte plane takes 25 bytes, so one
            // zero is added.
            if (body.size() % 2 != 0)
                body.write(0);
        }
        byte[] out = new byte[64 + body.size()];
        int[] header = new int[16];
        // Word 0 is the segment count and words 1 onward are the offsets, so at most 15 planes
        // fit. Every word is written little-endian, low byte first.
        header[0] = planes.length;
        System.arraycopy(offsets, 0, header, 1, planes.length);
        for (int i = 0; i < 16; i++)
            for (int k = 0; k < 4; k++)
                out[i * 4 + k] = (byte) (header[i] >> (8 * k));
        System.arraycopy(body.toByteArray(), 0, out, 64, body.size());
        return out;
    }

    /**
     * Writes the fixture with the given transfer syntax uid into the test's temporary folder.
     */
    private File write(DicomFixture d, String ts) throws Exception {
        return d.write(tmp.getRoot(), ts);
    }

    @Test
    public void decodesNativeGrey() throws Exception {
        // Pixel (3, 1) is index 9, stored as 90.
        DicomImage img8 = DicomFixture.image("MONOCHROME2", R, C, 1, 8, false).putRaw("7FE0,0010", "OB", ramp8()).load(tmp.getRoot());
        assertEquals(90, stored(img8, 3, 1), 0.01);

        short[] w = new short[R * C];
        for (int i = 0; i < w.length; i++)
            w[i] = (short) (i * 80 - 900);
        // These are signed words i * 80 - 900 with 12 bits stored and high bit 11. Pixel (5, 3) is
        // index 23, so it holds 23 * 80 - 900 = 940, and (0, 0) must keep its sign as -900.
        DicomFixture d16 = DicomFixture.image("MONOCHROME2", R, C, 1, 16, true).putWords("7FE0,0010", "OW", w);
        d16.putUS("0028,0101", 12).putUS("0028,0102", 11);
        DicomImage img16 = d16.load(tmp.getRoot());
        assertEquals(23 * 80 - 900, stored(img16, 5, 3), 0.01);
        assertEquals(-900, stored(img16, 0, 0), 0.01);
    }

    /** A one-pixel graphics overlay at origin row 2, column 4 (1-based) is burned at x 3, y 1. */
    @Test
    public void burnsOverlayAtItsRowAndColumn() throws Exception {
        DicomFixture d8 = DicomFixture.image("MONOCHROME2", R, C, 1, 8, false).putRaw("7FE0,0010", "OB", new byte[R * C]);
        DicomFixture d16 = DicomFixture.image("MONOCHROME2", R, C, 1, 16, false).putWords("7FE0,0010", "OW", new short[R * C]);
        DicomFixture rgb = DicomFixture.image("RGB", R, C, 3, 8, false).putRaw("7FE0,0010", "OB", new byte[R * C * 3]);
        for (DicomFixture d : new DicomFixture[] { d8, d16, rgb }) {
            // The overlay is 1 row by 1 column, of type G, with its origin at row 2, column 4
            // (little-endian SS). It has 1 bit allocated at bit position 0, and the data word 1
            // sets its only bit.
            d.putUS("6000,0010", 1).putUS("6000,0011", 1).put("6000,0040", "CS", "G").putRaw("6000,0050", "SS", new byte[] { 2, 0, 4, 0 });
            d.putUS("6000,0100", 1).putUS("6000,0102", 0).putRaw("6000,3000", "OW", new byte[] { 1, 0 });
            // Each image starts with all-zero pixels, so any nonzero value at (3, 1) can only come
            // from the overlay. Pixel (1, 3) must stay zero.
            DicomImage img = d.load(tmp.getRoot());
            boolean colour = d == rgb;
            assertTrue(colour ? rgb(img, 3, 1) != 0 : stored(img, 3, 1) > 0);
            assertEquals(0, colour ? rgb(img, 1, 3) : stored(img, 1, 3), 0.01);
        }
    }

    @Test
    public void decodesColour() throws Exception {
        // RGB interleaved
        byte[] rgb = new byte[R * C * 3];
        // Pixel 0 is R 200, G 10, B 30, which is 0xC8, 0x0A, 0x1E.
        rgb[0] = (byte) 200;
        rgb[1] = 10;
        rgb[2] = 30;
        DicomImage img = DicomFixture.image("RGB", R, C, 3, 8, false).putRaw("7FE0,0010", "OB", rgb).load(tmp.getRoot());
        assertEquals(0xC80A1E, rgb(img, 0, 0));

        // YBR_FULL: pure red and mid grey
        byte[] ybr = new byte[R * C * 3];
        for (int i = 0; i < R * C; i++) {
            // Y 128 with Cb = Cr = 128 is neutral, giving 0x808080. Pixel 0 has Y 76, Cb 85 and Cr
            // 255, whose full-range conversion gives about R 254, G 0, B 0, so the check allows a
            // few units of rounding.
            ybr[3 * i] = (byte) 128;
            ybr[3 * i + 1] = (byte) 128;
            ybr[3 * i + 2] = (byte) 128;
        }
        ybr[0] = 76;
        ybr[1] = 85;
        ybr[2] = (byte) 255;
        img = DicomFixture.image("YBR_FULL", R, C, 3, 8, false).putRaw("7FE0,0010", "OB", ybr).load(tmp.getRoot());
        int red = rgb(img, 0, 0);
        assertTrue(Integer.toHexString(red), (red >> 16) > 245 && ((red >> 8) & 0xFF) < 8 && (red & 0xFF) < 8);
        assertEquals(0x808080, rgb(img, 1, 0));

        // YBR_FULL_422: Y0 Y1 Cb Cr per pixel pair
        byte[] ybr422 = new byte[R * C * 2];
        // Each four bytes hold Y0, Y1, Cb and Cr for two pixels. The fill makes every pair 50 then
        // 200 with neutral chroma, so x 0 is 0x323232, and x 5, the second pixel of its pair, is
        // 0xC8C8C8.
        for (int i = 0; i < ybr422.length; i += 4) {
            ybr422[i] = 50;
            ybr422[i + 1] = (byte) 200;
            ybr422[i + 2] = (byte) 128;
            ybr422[i + 3] = (byte) 128;
        }
        // Bytes 4 to 7 are the second pair, pixels 2 and 3, set to luma 76 with the same red
        // chroma used above.
        ybr422[4] = 76;
        ybr422[5] = 76;
        ybr422[6] = 85;
        ybr422[7] = (byte) 255;
        img = DicomFixture.image("YBR_FULL_422", R, C, 3, 8, false).putRaw("7FE0,0010", "OB", ybr422).load(tmp.getRoot());
        assertEquals(0x323232, rgb(img, 0, 0));
        assertEquals(0xC8C8C8, rgb(img, 5, 0));
        red = rgb(img, 2, 0);
        assertTrue(Integer.toHexString(red), (red >> 16) > 245 && ((red >> 8) & 0xFF) < 8 && (red & 0xFF) < 8);

        // PALETTE COLOR with 16 bit entries
        short[] red16 = new short[256], green16 = new short[256], blue16 = new short[256];
        for (int i = 0; i < 256; i++) {
            // Multiplying by 257 puts i in both bytes of the 16-bit entry, so the top byte is i.
            // Red rises, green falls and blue stays at 128.
            red16[i] = (short) (i * 257);
            green16[i] = (short) ((255 - i) * 257);
            blue16[i] = (short) (128 * 257);
        }
        DicomFixture pal = DicomFixture.image("PALETTE COLOR", R, C, 1, 8, false).putRaw("7FE0,0010", "OB", ramp8());
        // Each descriptor gives the entry count, the first mapped value and the bits per entry.
        // Pixel (1, 1) is index 7 with value 70, so it shows (70, 255 - 70 = 185, 128).
        pal.putUS("0028,1101", 256, 0, 16).putUS("0028,1102", 256, 0, 16).putUS("0028,1103", 256, 0, 16);
        pal.putWords("0028,1201", "OW", red16).putWords("0028,1202", "OW", green16).putWords("0028,1203", "OW", blue16);
        img = pal.load(tmp.getRoot());
        assertEquals((70 << 16) | (185 << 8) | 128, rgb(img, 1, 1));
    }

    @Test
    public void decodesPaletteFromItsFirstMappedValue() throws Exception {
        // 246 grey entries for the pixel values 10 to 255
        short[] lut = new short[246];
        for (int i = 0; i < lut.length; i++)
            lut[i] = (short) ((10 + i) * 257);
        DicomFixture pal = DicomFixture.image("PALETTE COLOR", R, C, 1, 8, false).putRaw("7FE0,0010", "OB", ramp8());
        // The first mapped value is 10, so pixel value v uses entry v - 10. Pixel (1, 1) holds 70,
        // and entry 60 holds 70 * 257, giving 0x464646; entry 70 would have given 0x505050.
        pal.putUS("0028,1101", 246, 10, 16).putUS("0028,1102", 246, 10, 16).putUS("0028,1103", 246, 10, 16);
        pal.putWords("0028,1201", "OW", lut).putWords("0028,1202", "OW", lut).putWords("0028,1203", "OW", lut);
        DicomImage img = pal.load(tmp.getRoot());
        assertEquals(0x464646, rgb(img, 1, 1));
    }

    @Test
    public void decodesYbrWithOddPixelCount() throws Exception {
        // 3 x 3 pixels: 27 bytes, padded to 28 in the file
        byte[] ybr = new byte[27];
        // A 3 x 3 image needs 27 bytes, one short of even. The last pixel, (2, 2), next to the
        // padding, must still decode as neutral grey.
        Arrays.fill(ybr, (byte) 128);
        DicomImage img = DicomFixture.image("YBR_FULL", 3, 3, 3, 8, false).putRaw("7FE0,0010", "OB", ybr).load(tmp.getRoot());
        assertEquals(0x808080, rgb(img, 2, 2));
    }

    @Test
    public void decodesRle() throws Exception {
        byte[] g = ramp8();
        // 1.2.840.10008.1.2.5 is RLE Lossless. One plane holds the ramp, and pixel (1, 2) is index
        // 13, stored as 130.
        DicomImage img = DicomFixture.read(write(DicomFixture.image("MONOCHROME2", R, C, 1, 8, false).putFragments(rle(g)), "1.2.840.10008.1.2.5"));
        assertEquals(130, stored(img, 1, 2), 0.01);

        byte[] hi = new byte[R * C], lo = new byte[R * C];
        for (int i = 0; i < hi.length; i++) {
            // 16-bit values are split into a high-byte plane followed by a low-byte plane. Pixel
            // (5, 2) is index 17, so it holds 17 * 100 + 5 = 1705.
            int v = i * 100 + 5;
            hi[i] = (byte) (v >> 8);
            lo[i] = (byte) v;
        }
        img = DicomFixture.read(write(DicomFixture.image("MONOCHROME2", R, C, 1, 16, false).putFragments(rle(hi, lo)), "1.2.840.10008.1.2.5"));
        assertEquals(17 * 100 + 5, stored(img, 5, 2), 0.01);

        byte[] r = new byte[R * C], gg = new byte[R * C], b = new byte[R * C];
        // Each channel is its own plane, in R, G, B order. Only index 7, pixel (1, 1), is set, so
        // it reads 0xFA1428.
        r[7] = (byte) 250;
        gg[7] = 20;
        b[7] = 40;
        img = DicomFixture.read(write(DicomFixture.image("RGB", R, C, 3, 8, false).putFragments(rle(r, gg, b)), "1.2.840.10008.1.2.5"));
        assertEquals(0xFA1428, rgb(img, 1, 1));
    }

    private static byte[] encode(BufferedImage bi, String format, boolean lossless) throws Exception {
        // Takes the first writer registered for the format name. The JPEG 2000 writer is given its
        // lossless flag and the 5/3 filter; any other writer gets explicit compression at quality
        // 1.0.
        ImageWriter writer = ImageIO.getImageWritersByFormatName(format).next();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageOutputStream ios = ImageIO.createImageOutputStream(bos);
        writer.setOutput(ios);
        javax.imageio.ImageWriteParam p = writer.getDefaultWriteParam();
        if (p instanceof J2KImageWriteParam) {
            ((J2KImageWriteParam) p).setLossless(lossless);
            ((J2KImageWriteParam) p).setFilter(J2KImageWriteParam.FILTER_53);
        } else {
            p.setCompressionMode(javax.imageio.ImageWriteParam.MODE_EXPLICIT);
            p.setCompressionQuality(1.0f);
        }
        writer.write(null, new IIOImage(bi, null, null), p);
        // Closing the image stream before taking the bytes flushes its buffered output into the
        // byte array.
        ios.close();
        return bos.toByteArray();
    }

    /**
     * Multi-frame RLE with an empty offset table, read as the down-decoder reads it (each frame's
     * bytes released once decoded): every frame shows its own fragment.
     */
    @Test
    public void decodesEachFrameOfMultiFrameRle() throws Exception {
        byte[][] frames = new byte[3][R * C];
        // Frame f is filled with 10 * (f + 1), giving 10, 20 and 30. Number of Frames is set to 3,
        // and each frame goes in its own RLE fragment.
        for (int f = 0; f < frames.length; f++)
            Arrays.fill(frames[f], (byte) (10 * (f + 1)));
        DicomFixture d = DicomFixture.image("MONOCHROME2", R, C, 1, 8, false).put("0028,0008", "IS", "3")
            .putFragments(rle(frames[0]), rle(frames[1]), rle(frames[2]));
        // Reading through a DataSetLoader client yields one image per frame. Pixel (2, 2) of each
        // image must match that frame's own fill value.
        DataSet ds = DicomFixture.readIntoClient(write(d, "1.2.840.10008.1.2.5"), new DataSetLoader());
        assertEquals(3, ds.getImages().size());
        for (int f = 0; f < 3; f++)
            assertEquals(10 * (f + 1), stored((DicomImage) ds.getImages().get(f), 2, 2), 0.01);
    }

    @Test
    public void decodesJpegAndJpeg2000() throws Exception {
        BufferedImage grey = new BufferedImage(16, 16, BufferedImage.TYPE_BYTE_GRAY);
        for (int y = 0; y < 16; y++)
            for (int x = 0; x < 16; x++)
                grey.getRaster().setSample(x, y, 0, 60 + x * 4);
        DicomFixture d = DicomFixture.image("MONOCHROME2", 16, 16, 1, 8, false).putFragments(encode(grey, "jpeg", false));
        // Baseline JPEG (.4.50) is lossy even at quality 1.0, so 3 units of error are allowed.
        // JPEG 2000 lossless (.4.90) must give an exact match.
        DicomImage img = DicomFixture.read(write(d, "1.2.840.10008.1.2.4.50"));
        assertEquals(60 + 9 * 4, stored(img, 9, 5), 3);

        DicomFixture j2k = DicomFixture.image("MONOCHROME2", 16, 16, 1, 8, false).putFragments(encode(grey, "jpeg2000", true));
        img = DicomFixture.read(write(j2k, "1.2.840.10008.1.2.4.90"));
        assertEquals(60 + 11 * 4, stored(img, 11, 3), 0.01);
    }

    @Test
    public void decodesLosslessJpegToTheSourcePixels() throws Exception {
        short[] w = new short[R * C];
        // Values i * 150 - 1500 run from -1500 to 1950 and fit 12 stored bits. The file is written
        // in explicit little endian and serves as the reference.
        for (int i = 0; i < w.length; i++)
            w[i] = (short) (i * 150 - 1500);
        DicomFixture d = DicomFixture.image("MONOCHROME2", R, C, 1, 16, true).putWords("7FE0,0010", "OW", w);
        d.putUS("0028,0101", 12).putUS("0028,0102", 11);
        File source = write(d, "1.2.840.10008.1.2.1");
        DicomImage plain = DicomFixture.read(source);
        // dcmtk's lossless processes: +el gives 1.2.840.10008.1.2.4.57, +e1 gives .70 (selection value 1)
        for (String process : new String[] { "+el", "+e1" }) {
            File jpeg = new File(tmp.getRoot(), "lossless" + process);
            // dcmcjpeg must be on the path and exit with 0. After that, all 24 stored values must
            // equal the reference.
            assertEquals(0, new ProcessBuilder("dcmcjpeg", process, source.getPath(), jpeg.getPath()).inheritIO().start().waitFor());
            DicomImage img = DicomFixture.read(jpeg);
            for (int y = 0; y < R; y++)
                for (int x = 0; x < C; x++)
                    assertEquals(process, stored(plain, x, y), stored(img, x, y), 0.01);
        }
    }
}
