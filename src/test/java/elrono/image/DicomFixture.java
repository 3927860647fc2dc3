/*
 * Builds small DICOM Part 10 files in memory and reads them back for tests. Callers fill a
 * tag-sorted map through the put methods. Each entry holds the two VR bytes followed by
 * even-length value bytes, and a later put of the same tag replaces an earlier one, so headers
 * from image can be overridden. write then emits the preamble, the file meta group and the data
 * set elements in ascending tag order, and appends encapsulated pixel data when putFragments was
 * called. The read methods parse that file with DataSet and close its input before returning.
 */
package elrono.image;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.TreeMap;

import elrono.DataSetLoader;
import elrono.dataset.DataSet;
import elrono.model.DicomImage;
import elrono.model.SeriesCollection;

/**
 * Test helper: writes a small DICOM Part 10 file (explicit VR little endian data set) and reads
 * it back through DataSet as the viewer's loader does.
 */
public class DicomFixture {
    /**
     * Keys are upper-case "GGGG,EEEE" strings; with fixed four-digit hex fields their string order
     * equals numeric tag order, which is the order the elements are written in.
     */
    private final TreeMap<String, byte[]> elements = new TreeMap<String, byte[]>();
    /**
     * Null means native pixel data, stored as an ordinary element if present; otherwise write
     * appends these frames as encapsulated pixel data and load picks the RLE transfer syntax.
     */
    private byte[][] fragments = null;

    /** A grey or colour image header with the usual UIDs. */
    public static DicomFixture image(String photometric, int rows, int cols, int samples, int bits, boolean signed) {
        // Bits allocated and bits stored are both set to bits, with high bit bits - 1; callers
        // wanting fewer stored bits overwrite 0028,0101 and 0028,0102 afterwards.
        DicomFixture d = new DicomFixture();
        d.put("0008,0016", "UI", "1.2.840.10008.5.1.4.1.1.7");
        // The instance UID varies with the clock modulo 100000, so fixtures made one after another
        // usually get distinct UIDs.
        d.put("0008,0018", "UI", "1.2.3.4.5." + System.nanoTime() % 100000);
        d.put("0008,0060", "CS", "OT");
        d.put("0010,0010", "PN", "Test^Image");
        d.put("0020,000D", "UI", "1.2.3.4.1");
        d.put("0020,000E", "UI", "1.2.3.4.2");
        d.putUS("0028,0002", samples);
        d.put("0028,0004", "CS", photometric);
        // Planar configuration 0 (interleaved samples) is written only for images with more than
        // one sample.
        if (samples > 1)
            d.putUS("0028,0006", 0);
        d.putUS("0028,0010", rows);
        d.putUS("0028,0011", cols);
        d.putUS("0028,0100", bits);
        d.putUS("0028,0101", bits);
        d.putUS("0028,0102", bits - 1);
        d.putUS("0028,0103", signed ? 1 : 0);
        return d;
    }

    public DicomFixture put(String tag, String vr, String value) {
        byte[] b = value.getBytes(StandardCharsets.ISO_8859_1);
        // Values must have even length: odd text gets a trailing NUL for UI and a space otherwise,
        // e.g. the 25-character SOP class UID becomes 26 bytes ending in 0.
        if (b.length % 2 != 0) {
            byte[] p = new byte[b.length + 1];
            System.arraycopy(b, 0, p, 0, b.length);
            p[b.length] = (byte) (vr.equals("UI") ? 0 : ' ');
            b = p;
        }
        return putRaw(tag, vr, b);
    }

    /**
     * Each value becomes two little-endian bytes keeping its low 16 bits, so putUS(tag, 256, 0,
     * 16) gives 00 01 00 00 10 00.
     */
    public DicomFixture putUS(String tag, int... values) {
        byte[] b = new byte[values.length * 2];
        for (int i = 0; i < values.length; i++) {
            b[2 * i] = (byte) values[i];
            b[2 * i + 1] = (byte) (values[i] >> 8);
        }
        return putRaw(tag, "US", b);
    }

    /** Little endian 16 bit words, e.g. for OW pixel data or LUT data. */
    public DicomFixture putWords(String tag, String vr, short[] values) {
        byte[] b = new byte[values.length * 2];
        for (int i = 0; i < values.length; i++) {
            b[2 * i] = (byte) values[i];
            b[2 * i + 1] = (byte) (values[i] >> 8);
        }
        return putRaw(tag, vr, b);
    }

    public DicomFixture putRaw(String tag, String vr, byte[] value) {
        byte[] v = value;
        // Odd binary values get one zero byte appended; an even array is stored without copying.
        if (v.length % 2 != 0) {
            v = new byte[value.length + 1];
            System.arraycopy(value, 0, v, 0, value.length);
        }
        byte[] vrb = vr.getBytes(StandardCharsets.ISO_8859_1);
        // The VR bytes come first, and element later splits the entry at offset 2.
        elements.put(tag.toUpperCase(), concat(vrb, v));
        return this;
    }

    /** A sequence of items of defined length. */
    public DicomFixture putItems(String tag, DicomFixture... items) {
        ByteArrayOutputStream seq = new ByteArrayOutputStream();
        for (DicomFixture item : items) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Each item's elements are encoded in its own tag order inside an item tag with a
            // defined length; no item or sequence delimiters are written, and the sequence's
            // length comes from element.
            for (String t : item.elements.keySet())
                element(body, t, item.elements.get(t));
            tag(seq, "FFFE,E000");
            int32(seq, body.size());
            seq.write(body.toByteArray(), 0, body.size());
        }
        return putRaw(tag, "SQ", seq.toByteArray());
    }

    /** Encapsulated pixel data: one fragment per frame, after an empty offset table. */
    public DicomFixture putFragments(byte[]... frames) {
        // Only the array is kept; odd frames are padded when written.
        fragments = frames;
        return this;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = new byte[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    private static void tag(ByteArrayOutputStream out, String tag) {
        // The group comes from characters 0-3 and the element from 5-8, each written low byte
        // first; ByteArrayOutputStream.write keeps the low eight bits, so "7FE0,0010" gives E0 7F
        // 10 00.
        int g = Integer.parseInt(tag.substring(0, 4), 16), e = Integer.parseInt(tag.substring(5, 9), 16);
        out.write(g);
        out.write(g >> 8);
        out.write(e);
        out.write(e >> 8);
    }

    /**
     * Low 32 bits, least significant byte first; 0xFFFFFFFFL yields FF FF FF FF, the undefined
     * length.
     */
    private static void int32(ByteArrayOutputStream out, long v) {
        out.write((int) v);
        out.write((int) (v >> 8));
        out.write((int) (v >> 16));
        out.write((int) (v >> 24));
    }

    private static void element(ByteArrayOutputStream out, String tag, byte[] vrAndValue) {
        String vr = new String(vrAndValue, 0, 2, StandardCharsets.ISO_8859_1);
        int len = vrAndValue.length - 2;
        tag(out, tag);
        out.write(vrAndValue, 0, 2);
        // Explicit VR little endian: these VRs take two reserved zero bytes and a 4-byte length,
        // all others a 2-byte length.
        if ("OB OW OF SQ UT UN".contains(vr)) {
            out.write(0);
            out.write(0);
            int32(out, len);
        } else {
            out.write(len);
            out.write(len >> 8);
        }
        out.write(vrAndValue, 2, len);
    }

    /** Writes the file with the given transfer syntax UID. */
    public File write(File dir, String transferSyntax) throws IOException {
        ByteArrayOutputStream meta = new ByteArrayOutputStream();
        TreeMap<String, byte[]> m = new TreeMap<String, byte[]>();
        // Version bytes 00 01, then the SOP class and instance UIDs copied with their VR from the
        // data set, so 0008,0016 and 0008,0018 must have been put.
        m.put("0002,0001", concat("OB".getBytes(), new byte[] { 0, 1 }));
        m.put("0002,0002", elements.get("0008,0016"));
        m.put("0002,0003", elements.get("0008,0018"));
        // A throwaway fixture applies the UI padding rule to the transfer syntax and
        // implementation class UID.
        DicomFixture ts = new DicomFixture().put("0002,0010", "UI", transferSyntax).put("0002,0012", "UI", "1.2.3.9");
        m.putAll(ts.elements);
        for (String t : m.keySet())
            element(meta, t, m.get(t));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 128-byte zero preamble and the "DICM" marker precede the meta group.
        out.write(new byte[128]);
        out.write("DICM".getBytes(StandardCharsets.ISO_8859_1));
        // The group length counts the meta bytes that follow it, which is why the meta elements
        // are encoded into their own buffer first.
        element(out, "0002,0000", concat("UL".getBytes(), new byte[] { (byte) meta.size(), (byte) (meta.size() >> 8), 0, 0 }));
        meta.writeTo(out);
        // Pixel data put through putRaw or putWords is written here, at its place in tag order.
        for (String t : elements.keySet())
            element(out, t, elements.get(t));
        if (fragments != null) {
            // Encapsulated form: OB with undefined length, an empty basic offset table item, one
            // item per frame, then the sequence delimiter.
            tag(out, "7FE0,0010");
            out.write("OB".getBytes(StandardCharsets.ISO_8859_1));
            out.write(0);
            out.write(0);
            int32(out, 0xFFFFFFFFL);
            tag(out, "FFFE,E000");
            int32(out, 0);
            for (byte[] f : fragments) {
                byte[] p = f.length % 2 == 0 ? f : concat(f, new byte[] { 0 });
                tag(out, "FFFE,E000");
                int32(out, p.length);
                out.write(p);
            }
            tag(out, "FFFE,E0DD");
            int32(out, 0);
        }
        File f = File.createTempFile("test", ".dcm", dir);
        FileOutputStream fos = new FileOutputStream(f);
        out.writeTo(fos);
        fos.close();
        return f;
    }

    /** Reads the file as the loader does. */
    public static DataSet readDataSet(File file) throws Exception {
        DataSet ds = new DataSet(file.getAbsolutePath(), false);
        ds.openStream();
        // The whole file is read through a fresh SeriesCollection, and the input is closed before
        // the data set is returned.
        ds.readFileWithCallback(true, 5, "", new SeriesCollection(new DataSetLoader()), null, false);
        ds.closeInput();
        return ds;
    }

    /**
     * Reads the file as the down-decoder does (frame bytes released once decoded) and hands the
     * data set to the client, as the viewer's loader does.
     */
    public static DataSet readIntoClient(File file, DataSetLoader client) throws Exception {
        DataSet ds = new DataSet(file.getAbsolutePath(), false);
        ds.openStream();
        // Unlike readDataSet, this hands the client's pixel handler to the read, and the client
        // processes the data set only after the input is closed.
        ds.readFileWithCallback(true, 5, "", client.getPixelHandler(), null, true);
        ds.closeInput();
        client.process(ds);
        return ds;
    }

    /** Reads the file as the loader does and returns its first image. */
    public static DicomImage read(File file) throws Exception {
        // The image returned is the data set's first sequence item.
        return readDataSet(file).getSequenceItem(0);
    }

    /** Writes and loads an explicit VR little endian file. */
    public DicomImage load(File dir) throws Exception {
        // Native pixel data gets explicit VR little endian and fragments get RLE lossless; any
        // other compressed syntax needs write with its own UID.
        return read(write(dir, fragments == null ? "1.2.840.10008.1.2.1" : "1.2.840.10008.1.2.5"));
    }
}
