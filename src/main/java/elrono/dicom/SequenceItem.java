/*
 * Holds one sequence item as an element list kept in ascending tag order, plus a hash index by
 * tag. read parses the item header, builds each element through DataElementFactory from the
 * explicit VR or the dictionary, reads it, and files it in tag order until the stated length is
 * used up or an item delimitation item appears. It then records the bytes taken and hands the item
 * to its data set under offset. write emits a defined-length header from getContentLength, then
 * each element. The item's transfer syntax is pushed into the elements whenever lengths are
 * computed or the item is written.
 */
package elrono.dicom;

import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import elrono.dataset.DataSet;
import elrono.dictionary.VrTable;
import elrono.exception.LoadException;
import elrono.exception.ValidationException;
import elrono.fileio.FileUtil;
import elrono.fileio.RecordingInputStream;
import elrono.syntax.TransferSyntax;

/**
 * One item (FFFE,E000) of a sequence: a nested list of data elements in list order with a tag
 * index. Read items keep the number of bytes they took; built items compute their encoded length
 * (8-byte item header plus the elements) and are written with a defined length. An item read as
 * a sequence delimiter (FFFE,E0DD) is flagged as the end delimiter.
 */
public class SequenceItem {
    /**
     * Kept in ascending tag order by addElement and insertElement; write and appendTo follow this
     * order.
     */
    private final Vector elements = new Vector();
    /**
     * Keyed by each element's getTag(); every change to elements is mirrored here.
     */
    private final Hashtable elementsByTag = new Hashtable();
    // Data set the item was read from or belongs to
    private DataSet owner = null;
    /**
     * read and write derive the byte order and explicit or implicit VR from this value through
     * TransferSyntax.
     */
    private int transferSyntax = 1;
    // Nesting level of the item's elements
    private int depth = 1;
    // File offset of the item tag
    private long offset = 0L;
    /**
     * Bytes consumed by the last read, item header included.
     */
    private long bytesRead = 0L;
    // Total encoded length once read, -1 while it follows the elements
    private long readLength = -1L;
    private boolean endDelimiter = false;
    // Specific character set in effect for the item's strings
    private String characterSet = "ISO_IR 100";

    public SequenceItem() {
    }

    public SequenceItem(int transferSyntax) {
        this.transferSyntax = transferSyntax;
    }

    public SequenceItem(DataSet owner) {
        this.owner = owner;
        if (owner != null) {
            this.transferSyntax = owner.getTransferSyntaxMode();
        }
    }

    // ---------------------------------------------------------------- elements

    /** Adds the element in ascending tag order: appended after a lower tag, else inserted. */
    public void addElement(DataElement element) {
        // Tags are compared as strings, which matches numeric order for the fixed-width uppercase
        // form that read builds: "0010,0010" after "0008,0005" is appended, while "0008,0020"
        // after "0010,0010", or an equal tag, goes through insertElement.
        if (!elements.isEmpty() && ((DataElement) elements.lastElement()).getTag().compareTo(element.getTag()) >= 0) {
            insertElement(element);
            return;
        }
        elements.addElement(element);
        elementsByTag.put(element.getTag(), element);
    }

    /** Inserts the element at its tag's place, replacing an element with the same tag. */
    public void insertElement(DataElement element) {
        String tag = element.getTag();
        // The first tag not below the new one decides: an equal tag is replaced in both list and
        // index, and a greater one gets the new element inserted before it.
        for (int i = 0; i < elements.size(); i++) {
            DataElement cur = (DataElement) elements.elementAt(i);
            int cmp = cur.getTag().compareTo(tag);
            if (cmp == 0) {
                elements.setElementAt(element, i);
                elementsByTag.put(tag, element);
                return;
            }
            if (cmp > 0) {
                elements.insertElementAt(element, i);
                elementsByTag.put(tag, element);
                return;
            }
        }
        // Reached only when every tag is lower, so addElement appends and does not call back here.
        addElement(element);
    }

    public DataElement getElement(String tag) {
        if (tag == null) {
            return null;
        }
        // Only the lookup tag is normalized; the index holds tags as getTag returned them when the
        // element was added.
        return (DataElement) elementsByTag.get(DataElement.normalizeTag(tag));
    }

    public void removeElement(String tag) {
        DataElement el = getElement(tag);
        if (el != null) {
            // Removed from list and index together so getElement and getElements stay in step.
            elements.removeElement(el);
            elementsByTag.remove(el.getTag());
        }
    }

    public Vector getElements() {
        return elements;
    }

    public String getSpecificCharacterSet() {
        return characterSet;
    }

    public void setSpecificCharacterSet(String characterSet) {
        this.characterSet = characterSet;
    }

    // ---------------------------------------------------------------- owner, nesting, syntax

    public DataSet getDataSet() {
        return owner;
    }

    public void setOwner(DataSet owner) {
        this.owner = owner;
    }

    public void setDataSet(DataSet owner) {
        this.owner = owner;
    }

    /** Takes the data set of the sequence element holding the item, if it has none yet. */
    public void setOwner(DataElement parent) {
        // An existing owner is never replaced through this method.
        if ((parent != null) && (owner == null)) {
            owner = parent.getDataSet();
        }
    }

    /** Nesting level of the item's elements. */
    public void setDepth(int depth) {
        this.depth = depth;
    }

    public void setNestingLevel(int depth) {
        this.depth = depth;
    }

    public int getTransferSyntax() {
        return transferSyntax;
    }

    public int getTransferSyntaxMode() {
        return transferSyntax;
    }

    /** Sets the syntax of the item and of all its elements. */
    public void setTransferSyntax(int mode) {
        this.transferSyntax = mode;
        // Only elements present now are updated; elements added later get the syntax when
        // getContentLength or write runs.
        for (int i = 0; i < elements.size(); i++) {
            ((DataElement) elements.elementAt(i)).setTransferSyntax(mode);
        }
    }

    /**
     * Like the setters after it, this only forwards the int to setTransferSyntax.
     */
    public void setTransferSyntaxMode(int mode) {
        setTransferSyntax(mode);
    }

    public void setByteOrder(int mode) {
        setTransferSyntax(mode);
    }

    public void setLevel(int mode) {
        setTransferSyntax(mode);
    }

    public void setContext(int mode) {
        setTransferSyntax(mode);
    }

    public void setGroup(int mode) {
        setTransferSyntax(mode);
    }

    public void setMode(int mode) {
        setTransferSyntax(mode);
    }

    public void setFlags(int mode) {
        setTransferSyntax(mode);
    }

    public void setSyntaxMode(int mode) {
        setTransferSyntax(mode);
    }

    public int getEncoding() {
        return transferSyntax;
    }

    // ---------------------------------------------------------------- offsets and sizes

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public void setStartOffset(long offset) {
        this.offset = offset;
    }

    public long getBytesRead() {
        return bytesRead;
    }

    public boolean isEndDelimiter() {
        return endDelimiter;
    }

    public boolean isDelimiter() {
        return endDelimiter;
    }

    /** Byte count of the elements alone. */
    public long getContentLength() {
        long l = 0L;
        for (int i = 0; i < elements.size(); i++) {
            DataElement el = (DataElement) elements.elementAt(i);
            // Each element is switched to the item's syntax before sizing, and nested sequences
            // recompute their length, so the sum reflects the current contents; this changes the
            // elements as a side effect.
            el.setTransferSyntax(transferSyntax);
            if (el instanceof SequenceElement) {
                ((SequenceElement) el).computeLength();
            }
            l += el.getSize();
        }
        return l;
    }

    /**
     * Total encoded length: the bytes read for an item read from a stream, else the 8-byte header
     * plus the elements.
     */
    public long getLength() {
        // After a read the stored byte count wins, so elements edited afterwards do not change the
        // length until reset is called.
        if (readLength >= 0) {
            return readLength;
        }
        if (endDelimiter) {
            return 8L;
        }
        // For example, elements of 10 and 16 bytes give 8 + 26 = 34.
        return 8L + getContentLength();
    }

    public long getSize() {
        return getLength();
    }

    public long getEncodedLength() {
        return getLength();
    }

    /** Forgets the read length, so the length follows the elements again. */
    public void reset() {
        readLength = -1L;
    }

    // ---------------------------------------------------------------- writing

    private static void writeTagAndLength(OutputStream out, int elem, long len, boolean little)
        throws java.io.IOException {
        // Group FFFE, the item's element number and a 4-byte length, each in the syntax's byte
        // order.
        DataElement.writeInt(out, 0xFFFE, 2, little);
        DataElement.writeInt(out, elem, 2, little);
        DataElement.writeInt(out, len, 4, little);
    }

    /** Writes the item with a defined length and returns the bytes written. */
    public long write(OutputStream out) throws ValidationException {
        boolean little = TransferSyntax.isLittleEndian(transferSyntax);
        long n = 8L;
        try {
            // A delimiter is only the 8-byte header with length 0 and no elements.
            if (endDelimiter) {
                writeTagAndLength(out, 0xE0DD, 0, little);
                return n;
            }
            // The header always carries a defined length, so no item delimitation item follows,
            // even for an item that was read with undefined length; n already counts these 8
            // header bytes.
            writeTagAndLength(out, 0xE000, getContentLength(), little);
        } catch (java.io.IOException e) {
            // Only header failures are wrapped here; element writes report through their own
            // ValidationException.
            throw new ValidationException(e.getMessage());
        }
        for (int i = 0; i < elements.size(); i++) {
            DataElement el = (DataElement) elements.elementAt(i);
            el.setTransferSyntax(transferSyntax);
            n += el.write(out);
        }
        return n;
    }

    public long writeTo(OutputStream out) throws ValidationException {
        return write(out);
    }

    // ---------------------------------------------------------------- reading

    private static long toLong(byte[] b, int from, int size, boolean little) {
        long v = 0;
        for (int i = 0; i < size; i++) {
            // Little-endian walks from the last byte back to the first so the shifts build the
            // value: bytes FE FF give 0xFFFE little-endian and 0xFEFF big-endian.
            int idx = little ? (from + size - 1 - i) : (from + i);
            v = (v << 8) | (b[idx] & 0xFFL);
        }
        return v;
    }

    /**
     * Reads one item (or the sequence delimiter) with its elements from the stream standing at
     * the item tag, and registers it with the owner under its offset.
     */
    public void read(RecordingInputStream in) throws LoadException {
        boolean little = TransferSyntax.isLittleEndian(transferSyntax);
        boolean explicit = TransferSyntax.isExplicitVr(transferSyntax);
        byte[] buf = new byte[8];
        // Reset so that a failed header read leaves 0 rather than an old count.
        bytesRead = 0L;
        try {
            if (FileUtil.readFully(in, buf, 8) != 8) {
                throw new LoadException("Unable to read the sequence item header");
            }
            bytesRead = 8L;
            int group = (int) toLong(buf, 0, 2, little);
            int elem = (int) toLong(buf, 2, 2, little);
            long itemLength = toLong(buf, 4, 4, little);
            // The sequence delimiter ends here: it has no elements, takes 8 bytes and is not
            // handed to the owner.
            if ((group == 0xFFFE) && (elem == 0xE0DD)) {
                endDelimiter = true;
                readLength = bytesRead;
                return;
            }
            if ((group != 0xFFFE) || (elem != 0xE000)) {
                throw new LoadException("The 'Item' Data Element was expected. Found: "
                    + String.format("%04X,%04X", group, elem));
            }
            // Strings start under the data set's character set, or under the item's own when there
            // is no owner.
            String charset = (owner != null) ? owner.getSpecificCharacterSet() : characterSet;
            long consumed = 0L;
            // An undefined length loops until the item delimitation item; a defined one loops
            // until the element bytes reach it. consumed counts element bytes only, since
            // itemLength excludes the 8-byte item header that bytesRead includes.
            while ((itemLength == DataElement.UNDEFINED_LENGTH) || (consumed < itemLength)) {
                // Relies on offset having been set to the item's file position before read.
                long elementOffset = offset + bytesRead;
                if (FileUtil.readFully(in, buf, 4) != 4) {
                    throw new LoadException("Unexpected end of stream in a sequence item");
                }
                int g = (int) toLong(buf, 0, 2, little);
                int e = (int) toLong(buf, 2, 2, little);
                long n = 4L;
                String tag = String.format("%04X,%04X", g, e);
                // Its 4-byte length is read and dropped; these 8 bytes count in bytesRead but not
                // in consumed.
                if ((g == 0xFFFE) && (e == 0xE00D)) {
                    // item delimitation item ends an item of undefined length
                    FileUtil.readFully(in, buf, 4);
                    bytesRead += 8L;
                    break;
                }
                String vr;
                long len;
                if (explicit) {
                    // Explicit VR: two VR characters, then a 2-byte length in the same 4 bytes.
                    // Long-form VRs instead ignore bytes 2-3 and read a further 4-byte length, so
                    // headers take 8 or 12 bytes.
                    FileUtil.readFully(in, buf, 4);
                    n += 4L;
                    vr = "" + (char) buf[0] + (char) buf[1];
                    if (DataElement.isLongFormVr(vr)) {
                        FileUtil.readFully(in, buf, 4);
                        n += 4L;
                        len = toLong(buf, 0, 4, little);
                    } else {
                        len = toLong(buf, 2, 2, little);
                    }
                } else {
                    // Implicit VR: the VR comes from the dictionary by tag and the length always
                    // takes 4 bytes, giving an 8-byte header.
                    vr = VrTable.getVr(tag);
                    FileUtil.readFully(in, buf, 4);
                    n += 4L;
                    len = toLong(buf, 0, 4, little);
                }
                // A code that create rejects yields a UN element, so the value is still read and
                // its bytes counted.
                DataElement el = DataElementFactory.create(vr);
                if (el == null) {
                    el = new UNDataElement();
                }
                // The element is fully set up, its length included, before el.read takes its value
                // from the stream.
                el.setNestingLevel(depth);
                el.setDataSet(owner);
                el.setCharacterSet(charset);
                el.setTransferSyntax(transferSyntax);
                el.setTag(tag);
                el.setOffset(elementOffset);
                el.setLength(len);
                el.read(in);
                // The element's own byte count is added to its header bytes for both totals.
                n += el.getBytesRead();
                // A Specific Character Set element inside the item applies to the elements read
                // after it.
                if (tag.equals("0008,0005")) {
                    charset = el.getValue();
                }
                addElement(el);
                bytesRead += n;
                consumed += n;
            }
            // readLength now fixes getLength at the bytes actually taken, header and any
            // delimitation item included.
            readLength = bytesRead;
            characterSet = charset;
            if (owner != null) {
                // Handed to the owner keyed by the item's start offset.
                owner.putItemByOffset(offset, this);
            }
        } catch (LoadException e) {
            throw e;
        } catch (Exception e) {
            // Any other failure is rethrown as a LoadException whose message carries the original
            // class name.
            throw new LoadException(e.getClass().getName() + ": " + e.getMessage());
        }
    }

    public void readFrom(RecordingInputStream in) throws LoadException {
        read(in);
    }

    // ---------------------------------------------------------------- dump

    /** Appends "item N" and one line per element, indented by depth. */
    public void appendTo(StringBuilder buf, int index, int depth) {
        // Two spaces per level; each element then follows on its own CRLF line one level deeper,
        // and no line break ends the text.
        for (int i = 0; i < depth; i++) {
            buf.append("  ");
        }
        buf.append("> item ").append(index);
        for (int i = 0; i < elements.size(); i++) {
            buf.append("\r\n");
            ((DataElement) elements.elementAt(i)).appendTo(buf, depth + 1);
        }
    }
}
