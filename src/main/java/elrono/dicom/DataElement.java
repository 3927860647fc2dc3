/*
 * Moves one element's value between three forms: text, raw bytes and the stream. Text is converted
 * by encode and decode in the Java charset that javaCharset derives from characterSet. Binary
 * numbers go through getNumber and putNumber in the byte order of the transfer syntax mode.
 * Writing runs writeHeader for the tag, writeLengthField for the VR and length, and then the
 * value, and getSize adds up the same fields. Reading covers only the value, so the caller must
 * already have consumed tag, VR and length and must have set the length and the transfer syntax
 * mode.
 */
package elrono.dicom;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import elrono.dataset.DataSet;
import elrono.exception.LoadException;
import elrono.exception.ValidationException;
import elrono.fileio.RecordingInputStream;
import elrono.syntax.TransferSyntax;

/**
 * One DICOM data element: tag "GGGG,EEEE", value representation, value length and the raw value
 * bytes, encoded in the transfer syntax mode it is read or written with (see TransferSyntax). The
 * VR subclasses hold typed values and override the text, read and write members as needed; the
 * base reads and writes the value as plain bytes.
 */
public class DataElement {
    /** Value length of an element or item of undefined length. */
    public static final long UNDEFINED_LENGTH = 4294967295L;

    // Tag as "GGGG,EEEE" (upper case hex)
    protected String tag = "";
    // Value representation, two letters
    protected String vr = "";
    // Value length in bytes
    protected long length = 0L;
    // Raw value bytes, encoded in the character set of the element
    protected byte[] value = null;
    // Transfer syntax mode the element is read and written with
    protected int transferSyntax = 1;
    // File offset of the element's tag
    protected long offset = 0L;
    // Bytes of the value consumed by the last read
    protected long bytesRead = 0L;
    // Nesting level: 0 for the top level of a data set, one more in each sequence item
    protected int depth = 0;
    // Data set the element belongs to, if any
    protected DataSet owner = null;
    // Specific character set of the strings in the value
    protected String characterSet = "ISO_IR 100";
    // Value multiplicity as given in the dictionary ('1', 'n', ...)
    protected char multiplicity = '1';

    public DataElement() {
    }

    // ---------------------------------------------------------------- tag, VR, length, offset

    public String getTag() {
        return tag;
    }

    /**
     * Takes "GGGG,EEEE" in either case, with or without the comma or parentheses.
     */
    public void setTag(String tag) {
        this.tag = normalizeTag(tag);
    }

    public static String normalizeTag(String tag) {
        if (tag == null) {
            return "";
        }
        // Parentheses and surrounding blanks are removed, hex is upper-cased, and eight characters
        // without a comma get one: "(0008,0016)" and "00080016" both become "0008,0016". Other
        // forms are kept as they are.
        String t = tag.trim().replace("(", "").replace(")", "").toUpperCase();
        if ((t.length() == 8) && (t.indexOf(',') < 0)) {
            t = t.substring(0, 4) + "," + t.substring(4);
        }
        return t;
    }

    public int getGroup() {
        try {
            // A tag that is too short or not hex gives 0, and so does the empty default tag.
            return Integer.parseInt(tag.substring(0, 4), 16);
        } catch (Exception e) {
            return 0;
        }
    }

    public int getElementNumber() {
        try {
            // Reads the four characters after the comma; gives 0 when they are missing or not hex.
            return Integer.parseInt(tag.substring(5, 9), 16);
        } catch (Exception e) {
            return 0;
        }
    }

    public String getVr() {
        return vr;
    }

    public void setVr(String vr) {
        this.vr = vr;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public long getValueLength() {
        return length;
    }

    public void setValueLength(long length) {
        this.length = length;
    }

    public boolean isUndefinedLength() {
        // Only the exact value 0xFFFFFFFF counts. read rejects it as a value length because it is
        // above read's 1 GiB limit.
        return length == UNDEFINED_LENGTH;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public long getBytesRead() {
        return bytesRead;
    }

    public void setMultiplicity(char multiplicity) {
        this.multiplicity = multiplicity;
    }

    // ---------------------------------------------------------------- owner and nesting

    public DataSet getDataSet() {
        return owner;
    }

    public void setDataSet(DataSet owner) {
        this.owner = owner;
    }

    public DataSet getOwner() {
        return owner;
    }

    public void setOwner(DataSet owner) {
        this.owner = owner;
    }

    public void setNestingLevel(int depth) {
        this.depth = depth;
    }

    // ---------------------------------------------------------------- transfer syntax

    public int getTransferSyntax() {
        return transferSyntax;
    }

    public int getTransferSyntaxMode() {
        return transferSyntax;
    }

    public void setTransferSyntax(int mode) {
        this.transferSyntax = mode;
    }

    public void setTransferSyntaxMode(int mode) {
        setTransferSyntax(mode);
    }

    public void setSyntaxMode(int mode) {
        setTransferSyntax(mode);
    }

    public void setByteOrder(int mode) {
        setTransferSyntax(mode);
    }

    public void setEndianType(int mode) {
        setTransferSyntax(mode);
    }

    public void setFlags(int mode) {
        setTransferSyntax(mode);
    }

    public void setMode(int mode) {
        setTransferSyntax(mode);
    }

    public void setContext(int mode) {
        setTransferSyntax(mode);
    }

    public void setLevel(int mode) {
        setTransferSyntax(mode);
    }

    public void setDepth(int mode) {
        setTransferSyntax(mode);
    }

    public void setCharset(int mode) {
        setTransferSyntax(mode);
    }

    public void setValueMode(int mode) {
        setTransferSyntax(mode);
    }

    public void setGroup(int mode) {
        setTransferSyntax(mode);
    }

    // ---------------------------------------------------------------- character set

    public String getCharacterSet() {
        return characterSet;
    }

    public void setCharacterSet(String characterSet) {
        this.characterSet = (characterSet == null) ? "" : characterSet;
    }

    public void setSpecificCharacterSet(String characterSet) {
        setCharacterSet(characterSet);
    }

    public void setCharset(String characterSet) {
        setCharacterSet(characterSet);
    }

    public void setEncoding(String characterSet) {
        setCharacterSet(characterSet);
    }

    public void setCreator(String characterSet) {
        setCharacterSet(characterSet);
    }

    /**
     * Java charset for a DICOM specific character set (0008,0005); the last of several values
     * decides, and the default repertoire maps to ISO-8859-1.
     */
    public static String javaCharset(String dicomCharset) {
        if (dicomCharset == null) {
            return "ISO-8859-1";
        }
        String cs = dicomCharset.trim();
        // With several values, only the text after the last backslash is used; for example, "\ISO
        // 2022 IR 87" uses "ISO 2022 IR 87".
        int bs = cs.lastIndexOf('\\');
        if (bs >= 0) {
            cs = cs.substring(bs + 1).trim();
        }
        // The prefixes are reduced to the bare term: "ISO_IR 192" becomes "192", and "ISO 2022 IR
        // 149" first becomes "ISO_IR 149" and then "149". "ISO_IR 100" and unknown terms reach the
        // default.
        cs = cs.replace("ISO 2022 ", "ISO_").replace("ISO_IR ", "").replace("ISO_", "").trim();
        switch (cs) {
            case "192": return "UTF-8";
            case "101": return "ISO-8859-2";
            case "109": return "ISO-8859-3";
            case "110": return "ISO-8859-4";
            case "144": return "ISO-8859-5";
            case "127": return "ISO-8859-6";
            case "126": return "ISO-8859-7";
            case "138": return "ISO-8859-8";
            case "148": return "ISO-8859-9";
            case "166": return "TIS-620";
            case "13": return "JIS_X0201";
            case "IR 87": case "87": return "ISO-2022-JP";
            case "IR 149": case "149": return "EUC-KR";
            case "GB18030": return "GB18030";
            case "GBK": return "GBK";
            default: return "ISO-8859-1";
        }
    }

    /**
     * Text to bytes in the element's character set, padded to an even length with pad.
     */
    protected byte[] encode(String text, byte pad) {
        byte[] raw;
        if (text == null) {
            text = "";
        }
        try {
            raw = text.getBytes(javaCharset(characterSet));
        } catch (UnsupportedEncodingException e) {
            // A charset name the runtime does not support falls back to the platform default
            // encoding.
            raw = text.getBytes();
        }
        // Values must have even length: "ABC" encodes to three bytes and gets pad appended, giving
        // four.
        if ((raw.length % 2) == 0) {
            return raw;
        }
        byte[] padded = new byte[raw.length + 1];
        System.arraycopy(raw, 0, padded, 0, raw.length);
        padded[raw.length] = pad;
        return padded;
    }

    protected byte[] encodeString(String text, byte pad) {
        return encode(text, pad);
    }

    protected byte[] toBytes(String text, byte pad) {
        return encode(text, pad);
    }

    /**
     * Bytes to text in the element's character set; trailing NUL padding is dropped.
     */
    protected String decode(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        int len = bytes.length;
        // Only trailing NUL bytes are cut here; getText trims the space padding afterwards.
        while ((len > 0) && (bytes[len - 1] == 0)) {
            len--;
        }
        try {
            return new String(bytes, 0, len, javaCharset(characterSet));
        } catch (UnsupportedEncodingException e) {
            return new String(bytes, 0, len);
        }
    }

    protected String decodeString(byte[] bytes) {
        return decode(bytes);
    }

    // ---------------------------------------------------------------- value as text

    /**
     * Sets the value from its text form; false when the text breaks the VR's rules (the value is
     * stored all the same).
     */
    public boolean setText(String text) {
        // Accepts any text, so the base version always returns true; the length becomes the padded
        // byte count.
        this.value = encode(text, (byte) ' ');
        this.length = this.value.length;
        return true;
    }

    /**
     * Stores text padded with pad; false when a value (split on backslash unless split is off)
     * is longer than maxLength characters.
     */
    protected boolean storeText(String text, byte pad, int maxLength, boolean split) {
        if (text == null) {
            text = "";
        }
        // The value is stored before the check, so an overlong text is kept even though false
        // comes back.
        this.value = encode(text, pad);
        this.length = this.value.length;
        String[] parts = split ? text.split("\\\\") : new String[] {text};
        for (int i = 0; i < parts.length; i++) {
            // Counts characters, not encoded bytes: with maxLength 3, ABC\DEFG is stored, and
            // false is returned because of DEFG.
            if (parts[i].length() > maxLength) {
                return false;
            }
        }
        return true;
    }

    /** The backslash separated values of text, none for blank text. */
    protected static String[] splitValues(String text) {
        // Blank text gives an empty array rather than one empty value; the whole text is trimmed
        // first, but blanks inside it are kept.
        return (text.trim().length() > 0) ? text.trim().split("\\\\") : new String[0];
    }

    /** The index-th of the backslash separated values, "" when there are fewer. */
    public String getValueAt(int index) {
        // Each call decodes the whole value again; the chosen part is trimmed.
        String[] parts = getText().split("\\\\");
        if ((index < 0) || (index >= parts.length)) {
            return "";
        }
        return parts[index].trim();
    }

    public int getValueCount() {
        String text = getText();
        // An empty text has no values. split drops trailing empty parts, so "A\" counts as one
        // value.
        return (text.length() == 0) ? 0 : text.split("\\\\").length;
    }

    public boolean setValue(String text) {
        return setText(text);
    }

    public boolean parse(String text) {
        return setText(text);
    }

    public boolean parseValue(String text) {
        return setText(text);
    }

    public boolean isValid(String text) {
        return setText(text);
    }

    public boolean parseName(String text) {
        return setText(text);
    }

    /**
     * Sets the value from hex digits, two a byte; only the binary VRs take it.
     */
    public boolean setValueFromHex(String hex) {
        // The base version refuses the input and changes nothing.
        return false;
    }

    public String getText() {
        if (value == null) {
            return "";
        }
        // decode cuts the trailing NULs and trim cuts the blanks, so the space padding added by
        // encode never shows.
        return decode(value).trim();
    }

    public String getValue() {
        return getText();
    }

    public String getStringValue() {
        return getText();
    }

    public String getDisplayValue() {
        return getText();
    }

    public String getValueRepresentation() {
        return vr;
    }

    public String getValueAsString() {
        return getText();
    }

    public String getValueText() {
        return getText();
    }

    /** Checks text against the VR's rules; the value is set as with setText. */
    public boolean validate(String text) {
        return setText(text);
    }

    /** Private elements (odd groups), which anonymizing may clear. */
    public boolean isOtherElement() {
        // Odd group numbers are private; an unparsable tag gives group 0 and so is not private.
        return (getGroup() & 1) == 1;
    }

    public String toText() {
        return getText();
    }

    public String describe() {
        return getText();
    }

    public String getFormattedName() {
        return getText();
    }

    @Override
    public String toString() {
        return getText();
    }

    // ---------------------------------------------------------------- value as bytes

    public byte[] getBytes(boolean copy) {
        // Without copy, the caller gets the element's own array, so changes to that array change
        // the value.
        if ((value == null) || !copy) {
            return value;
        }
        byte[] cpy = new byte[value.length];
        System.arraycopy(value, 0, cpy, 0, value.length);
        return cpy;
    }

    public void setBytes(byte[] bytes, boolean copy) {
        if ((bytes != null) && copy) {
            byte[] cpy = new byte[bytes.length];
            System.arraycopy(bytes, 0, cpy, 0, bytes.length);
            bytes = cpy;
        }
        this.value = bytes;
        // The length follows the array; null gives a length of 0.
        this.length = (bytes == null) ? 0 : bytes.length;
    }

    public byte[] getValue(boolean copy) {
        return getBytes(copy);
    }

    public void setValue(byte[] bytes, boolean copy) {
        setBytes(bytes, copy);
    }

    /**
     * Blanks the value: the length is kept and the value becomes that many zero bytes, so
     * anonymizing writes the same number of bytes with every writer.
     */
    public void clear() {
        // A zero or undefined length leaves no value at all. With no value, write still writes
        // length zero bytes for a defined length, so the byte count stays the same.
        value = ((length > 0) && (length != UNDEFINED_LENGTH)) ? new byte[(int) length] : null;
    }

    public void reset() {
        clear();
    }

    public void clearValue() {
        clear();
    }

    public void resetValue() {
        clear();
    }

    // ---------------------------------------------------------------- sizes

    /**
     * True for the VRs that explicit syntaxes encode with two reserved bytes and a 4-byte length.
     */
    public static boolean isLongFormVr(String vr) {
        return "OB".equals(vr) || "OW".equals(vr) || "SQ".equals(vr) || "UN".equals(vr)
            || "UT".equals(vr) || "OF".equals(vr) || "OD".equals(vr) || "OL".equals(vr)
            || "OV".equals(vr) || "UC".equals(vr) || "UR".equals(vr) || "SV".equals(vr)
            || "UV".equals(vr);
    }

    /**
     * Encoded size of the whole element: tag, VR and length fields, and the value.
     */
    public long getSize() {
        // A tag plus a 4-byte length, or a tag, VR and 2-byte length, makes 8 bytes either way.
        // Explicit long-form VRs add 2 reserved bytes and 2 more length bytes. Explicit OB with
        // length 10 gives 22; explicit CS with length 4 gives 12.
        long size = 8L;
        if (TransferSyntax.isExplicitVr(transferSyntax) && isLongFormVr(vr)) {
            size += 4L;
        }
        // An undefined length adds nothing, because the size of the value is not known here.
        if (length != UNDEFINED_LENGTH) {
            size += length;
        }
        return size;
    }

    public long getEncodedLength() {
        return getSize();
    }

    public long getTotalLength() {
        return getSize();
    }

    // ---------------------------------------------------------------- writing

    /**
     * Writes the four tag bytes in the element's byte order.
     */
    protected long writeHeader(OutputStream out) throws ValidationException {
        int group = getGroup();
        int elem = getElementNumber();
        try {
            // Little endian puts the low byte first: group 0x0008 is written as 08 00, and as 00
            // 08 in big endian.
            if (TransferSyntax.isLittleEndian(transferSyntax)) {
                out.write(group & 0xFF);
                out.write((group >> 8) & 0xFF);
                out.write(elem & 0xFF);
                out.write((elem >> 8) & 0xFF);
            } else {
                out.write((group >> 8) & 0xFF);
                out.write(group & 0xFF);
                out.write((elem >> 8) & 0xFF);
                out.write(elem & 0xFF);
            }
        } catch (Exception e) {
            // I/O errors are reported as ValidationException with the original message.
            throw new ValidationException(e.getMessage());
        }
        return 4L;
    }

    protected long writeTag(OutputStream out) throws ValidationException {
        return writeHeader(out);
    }

    /**
     * Writes the VR (explicit syntaxes) and the value length field; returns the bytes written.
     */
    protected long writeLengthField(OutputStream out) throws ValidationException {
        long n = 0;
        boolean little = TransferSyntax.isLittleEndian(transferSyntax);
        try {
            if (TransferSyntax.isExplicitVr(transferSyntax)) {
                // A VR shorter than two letters is padded with blanks.
                out.write(vr.length() > 0 ? vr.charAt(0) : ' ');
                out.write(vr.length() > 1 ? vr.charAt(1) : ' ');
                n += 2;
                if (!isLongFormVr(vr)) {
                    // Short form: 2 length bytes, making 4 bytes in all with the VR; only the low
                    // 16 bits of the length are written.
                    writeInt(out, length, 2, little);
                    return n + 2;
                }
                // Long form: two zero bytes, then the 4-byte length below, making 8 bytes in all.
                out.write(0);
                out.write(0);
                n += 2;
            }
            // Implicit syntaxes write only this 4-byte length; an undefined length is written as
            // FF FF FF FF.
            writeInt(out, length, 4, little);
            return n + 4;
        } catch (Exception e) {
            throw new ValidationException(e.getMessage());
        }
    }

    protected static void writeInt(OutputStream out, long v, int size, boolean little)
        throws java.io.IOException {
        for (int i = 0; i < size; i++) {
            // Little endian starts with shift 0 and big endian with the top byte: 0x1234 in 2
            // bytes gives 34 12 or 12 34.
            int shift = little ? (8 * i) : (8 * (size - 1 - i));
            out.write((int) (v >> shift) & 0xFF);
        }
    }

    /**
     * Writes the whole element and returns the number of bytes written.
     */
    public long write(OutputStream out) throws ValidationException {
        // The header and length field come first, so together with the value the count written
        // matches getSize.
        long n = writeHeader(out);
        n += writeLengthField(out);
        try {
            if ((value != null) && (length != UNDEFINED_LENGTH)) {
                // At most length bytes of the value are written, so a longer array is cut to the
                // length.
                int count = (int) Math.min(length, value.length);
                out.write(value, 0, count);
                n += count;
                // a value shorter than its length is padded with zeros
                for (long i = count; i < length; i++) {
                    out.write(0);
                    n++;
                }
            } else if (length != UNDEFINED_LENGTH) {
                for (long i = 0; i < length; i++) {
                    out.write(0);
                    n++;
                }
            }
        } catch (Exception e) {
            throw new ValidationException(e.getMessage());
        }
        return n;
    }

    public long writeTo(OutputStream out) throws ValidationException {
        return write(out);
    }

    public long writeValue(OutputStream out) throws ValidationException {
        return write(out);
    }

    // ---------------------------------------------------------------- reading

    /**
     * Reads the value (length bytes) from the stream that stands just behind the length field.
     */
    public void read(RecordingInputStream in) throws LoadException {
        bytesRead = 0L;
        // A zero length reads nothing and leaves an empty value, not a null one.
        if (length == 0L) {
            value = new byte[0];
            return;
        }
        // Lengths above 1 GiB, including the undefined length, are refused before anything is
        // allocated.
        if ((length < 0) || (length > (1024L * 1024L * 1024L))) {
            throw new LoadException("Unable to read Data Element with invalid Value Length (Tag = "
                + tag + ", VL = " + length + ")");
        }
        byte[] buf = new byte[(int) length];
        int pos = 0;
        try {
            // InputStream.read may return fewer bytes than asked for, so the loop runs until the
            // buffer is full or the stream ends.
            while (pos < buf.length) {
                int n = in.read(buf, pos, buf.length - pos);
                if (n < 0) {
                    break;
                }
                pos += n;
            }
        } catch (Exception e) {
            throw new LoadException(e.getClass().getName() + ": " + e.getMessage());
        }
        // bytesRead is set before the check, so after a short read it tells how much arrived,
        // while value keeps its old content.
        bytesRead = pos;
        if (pos != buf.length) {
            throw new LoadException("Unable to read the whole VALUE field for data element " + tag);
        }
        value = buf;
    }

    public void readFrom(RecordingInputStream in) throws LoadException {
        read(in);
    }

    /**
     * Number of value bytes the last read consumed.
     */
    protected long readValueBody() {
        return bytesRead;
    }

    /** Unsigned number of size bytes at pos of b, in the element's byte order. */
    protected long getNumber(byte[] b, int pos, int size) {
        boolean little = TransferSyntax.isLittleEndian(transferSyntax);
        long v = 0;
        for (int i = 0; i < size; i++) {
            // Bytes are taken from most to least significant, which in little endian means from
            // the end of the field: 34 12 reads as 0x1234.
            int idx = little ? (pos + size - 1 - i) : (pos + i);
            v = (v << 8) | (b[idx] & 0xFFL);
        }
        return v;
    }

    /** Puts the low size bytes of v at pos of b, in the element's byte order. */
    protected void putNumber(byte[] b, int pos, int size, long v) {
        boolean little = TransferSyntax.isLittleEndian(transferSyntax);
        for (int i = 0; i < size; i++) {
            int shift = little ? (8 * i) : (8 * (size - 1 - i));
            // The cast keeps the low 8 bits of each shifted value; bytes of v beyond size are
            // dropped.
            b[pos + i] = (byte) (v >> shift);
        }
    }

    // ---------------------------------------------------------------- dump

    /**
     * Appends one line "(GGGG,EEEE) VR [text]" indented by depth.
     */
    public void appendTo(StringBuilder buf, int depth) {
        // Indentation comes from the depth argument, two blanks per level; no line break is added
        // at the end.
        for (int i = 0; i < depth; i++) {
            buf.append("  ");
        }
        buf.append('(').append(tag).append(") ").append(vr).append(" [")
            .append(describe()).append(']');
    }
}
