/*
 * Holds a DICOM element of value representation UN, whose bytes are kept in one of three forms: an
 * in-memory array, a file range loaded on demand, or a placeholder of zeros. With a defined
 * length, read stores small values in memory and registers larger ones as a FileRangeValue on the
 * owner's file. With the undefined length 0xFFFFFFFF, read parses SequenceItem objects until a
 * delimiter. getBytes and write then use the form that is set, checking placeholder first, and
 * setBytes, setText and clear switch between the forms.
 */
package elrono.dicom;

import java.io.OutputStream;
import java.util.Vector;

import elrono.AppSettings;
import elrono.cache.FileRangeValue;
import elrono.exception.LoadException;
import elrono.exception.ValidationException;
import elrono.fileio.RecordingInputStream;
import elrono.syntax.TransferSyntax;

public class UNDataElement extends DataElement {
    /**
     * Filled only when the length is undefined. Delimiter items read from the stream are not
     * stored here.
     */
    private Vector items = new Vector();
    private FileRangeValue valueSource = null;
    /**
     * When true, the value reads and writes as length zero bytes instead of real data. clear sets
     * it; setBytes and setText reset it.
     */
    private boolean placeholder = false;

    public UNDataElement() {
        vr = "UN";
    }

    @Override
    public void clear() {
        placeholder = true;
        valueSource = null;
        value = null;
    }

    @Override
    public byte[] getBytes(boolean clone) {
        // A placeholder with a defined positive length yields a new zero-filled array (length 6
        // gives six zeros) before the array or the file range is consulted.
        if(placeholder == true && length != 4294967295l && length > 0) {
            return new byte[(int)length];
        }
        if(value == null && valueSource == null) {
            return null;
        }
        byte[] cpy = null;
        if(value != null) {
            if(clone) {
                cpy = new byte[value.length];
                System.arraycopy(value, 0, cpy, 0, value.length);
            }else{
                // Without clone the caller receives the internal array, so changes to it alter
                // this element.
                cpy = value;
            }
        }else if(valueSource != null) {
            // The file read is serialised on the owner's file lock; with no owner a new Object is
            // used.
            Object lock = null;
            if(owner != null) {
                lock = owner.getFileLock();
            }else{
                lock = new Object();
            }
            synchronized(lock) {
                cpy = valueSource.readAll();
            }
        }
        return cpy;
    }

    @Override
    public void setBytes(byte[] newValue, boolean doCopy) {
        // A new value drops the file range and the placeholder state, so later reads use
        // value.
        super.setBytes(newValue, doCopy);
        valueSource = null;
        placeholder = false;
    }

    @Override
    public boolean setText(String value) {
        // The text is converted by toBytes with a space byte as its second argument, and length
        // follows the produced array.
        this.value = toBytes(value, (byte)' ');
        this.length = this.value.length;
        this.valueSource = null;
        this.placeholder = false;
        return true;
    }

    /**
     * Toon de inhoud als String.
     */
    @Override
    public String getText() {
        return "[unknown string of bytes]";
    }

    @Override
    public long getSize() {
        // 8 bytes cover the 4-byte tag and the 4-byte length, plus 4 more for the VR and reserved
        // bytes in explicit syntax; a 10-byte explicit value gives 22.
        long bytes = 8;
        if(TransferSyntax.isExplicitVr(transferSyntax)) {
            bytes += 4;
        }

        if(length == 4294967295l) {
            boolean containsDelimeter = false;
            for(int loop = 0; loop < items.size(); loop++) {
                SequenceItem item = (SequenceItem)items.elementAt(loop);
                // Items are switched to syntax 0 and reset before measuring, matching write, which
                // also writes items with syntax 0.
                item.setTransferSyntax(0);
                item.reset();
                bytes += item.getSize();

                if(item.isDelimiter()) {
                    containsDelimeter = true;
                }
            }

            // Counts the 8-byte sequence delimitation item that write appends when none was read.
            if(containsDelimeter == false) {
                // Ruimte voor een delimiter (8 bytes)
                bytes += 8;
            }
        }else{
            bytes += length;
        }
        return bytes;
    }

    @Override
    public long write(OutputStream out) throws ValidationException {
        long bytes = 0;
        try {
            bytes += writeHeader(out);

            // Nu nog de lengte van de Value
            if(TransferSyntax.isExplicitVr(transferSyntax)) {
                // Explicit
                // VR
                out.write('U');
                // Explicit UN uses two reserved zero bytes and a 4-byte length, so 8 bytes follow
                // the tag, unlike UL's 4.
                out.write('N');
                bytes += 2;

                // Reserved
                out.write(0);
                out.write(0);
                bytes += 2;

                // Length
                if(TransferSyntax.isLittleEndian(transferSyntax)) {
                    out.write(((int)(length)) & 0xff);
                    out.write(((int)(length) >> 8) & 0xff);
                    out.write(((int)(length) >> 16) & 0xff);
                    out.write(((int)(length) >> 24) & 0xff);
                }else{
                    out.write(((int)(length) >> 24) & 0xff);
                    out.write(((int)(length) >> 16) & 0xff);
                    out.write(((int)(length) >> 8) & 0xff);
                    out.write(((int)(length)) & 0xff);
                }
                bytes += 4;
            }else{
                // Nu nog de lengte van de Datafield
                if(TransferSyntax.isLittleEndian(transferSyntax)) {
                    out.write(((int)(length)) & 0xff);
                    out.write(((int)(length) >> 8) & 0xff);
                    out.write(((int)(length) >> 16) & 0xff);
                    out.write(((int)(length) >> 24) & 0xff);
                }else{
                    out.write(((int)(length) >> 24) & 0xff);
                    out.write(((int)(length) >> 16) & 0xff);
                    out.write(((int)(length) >> 8) & 0xff);
                    out.write(((int)(length)) & 0xff);
                }
                bytes += 4;
            }
            // With a defined length, the first available of placeholder zeros, file range copy and
            // in-memory array is written, and its byte count is added.
            if(length != 4294967295l) {
                // Nu nog te bytes schrijven
                if(placeholder == true && length > 0) {
                    for(int loop = 0; loop < length; loop++) {
                        out.write(0);
                    }
                    bytes += length;
                }else if(this.valueSource != null) {
                    Object lock = null;
                    if(owner != null) {
                        lock = owner.getFileLock();
                    }else{
                        lock = new Object();
                    }
                    synchronized(lock) {
                        bytes += this.valueSource.writeTo(out);
                    }
                }else if(value != null) {
                    out.write(value);
                    bytes += value.length;
                }
            }else{
                // Nu komen er een hoop sequence items
                boolean containsDelimeter = false;
                for(int loop = 0; loop < items.size(); loop++) {
                    SequenceItem item = (SequenceItem)items.elementAt(loop);
                    item.setTransferSyntax(0);
                    bytes += item.writeTo(out);

                    if(item.isDelimiter()) {
                        containsDelimeter = true;
                    }
                }

                // Eventueel een delimiter toevoegen
                if(length == 4294967295l && containsDelimeter == false) {
                    // Er is geen delimiter. We gaan deze toevoegen.

                    // Tag group (delimiter)
                    if(TransferSyntax.isLittleEndian(transferSyntax)) {
                        // The little-endian bytes FE FF DD E0 form the tag (FFFE,E0DD), followed
                        // by a zero 4-byte length. That is 8 bytes in all, the amount getSize
                        // reserves.
                        out.write(0xfe);
                        out.write(0xff);
                    }else{
                        out.write(0xff);
                        out.write(0xfe);
                    }
                    bytes += 2;

                    // Tag element (delimiter)
                    if(TransferSyntax.isLittleEndian(transferSyntax)) {
                        out.write(0xdd);
                        out.write(0xe0);
                    }else{
                        out.write(0xe0);
                        out.write(0xdd);
                    }
                    bytes += 2;

                    // Length (delimiter)
                    out.write(0);
                    out.write(0);
                    out.write(0);
                    out.write(0);
                    bytes += 4;
                }
            }
        } catch(Exception e) {
            throw new ValidationException(e.getMessage());
        }
        return bytes;
    }

    @Override
    public void read(RecordingInputStream in) throws LoadException {
        long bytes = 0;
        long index = 0;
        // A zero length sets an empty array and leaves bytesRead unchanged.
        if(length == 0) {
            value = new byte[0];
            return;
        }
        // Accepts lengths up to 256 MiB, plus the undefined-length marker 0xFFFFFFFF.
        if(length < 0 || (length > (1024 * 1024 * 256) && length != 4294967295l)) {
            throw new LoadException("Unable to read a UN Data Element with invalid Value Length (Tag = " + tag + ", VL = " + length + ")");
        }

        // pos becomes the file position of the first value byte: the element offset plus the 12-
        // or 8-byte header.
        long pos = this.offset;

            if(TransferSyntax.isExplicitVr(transferSyntax)) {
                pos += 12;
            }else{
                pos += 8;
            }

        try {
            if(length != 4294967295l) { // -1
                // Values over 1024 bytes with a file behind the owner are not loaded; the range is
                // recorded and the stream is skipped. The listener registration lets an export
                // repoint the range to the new file. A value of 1024 bytes or less, or one without
                // a file, is read into memory.
                if(length > 1024 && this.owner != null && this.owner.getFile() != null) {
                    this.valueSource = new FileRangeValue(this.owner.getFile(), pos, length);
                    if(this.owner != null) {
                        this.owner.addListener(this.valueSource);
                    }
                    long read = in.skip(length);
                    // If skip falls short, the range is dropped and loading fails.
                    if(read != length) {
                        this.valueSource = null;
                        throw new LoadException("Unable to read the whole VALUE field for data element " + tag);
                    }
                    bytes = read;
                }else{
                    super.read(in); // Lees nu de bytes van de value uit
                    bytes = readValueBody();
                }
                this.bytesRead = bytes; // Set bytesRead
            }else{
                // Sequence items met onbepaalde lengte
                boolean itemParsed = true;
                if(TransferSyntax.isExplicitVr(transferSyntax)) {
                    pos = this.offset + 12;
                }else{
                    pos = this.offset + 8;
                }
                while(itemParsed) {
                    SequenceItem item = new SequenceItem(owner);

                    // An AppSettings flag chooses between syntax 0 and this element's own syntax
                    // for the nested items. getSize and write use syntax 0 whatever this flag
                    // says.
                    if(AppSettings.getInstance().useDefaultSyntaxForUnSequences()) {
                        item.setTransferSyntax(0);
                    }else{
                        item.setTransferSyntax(this.transferSyntax);
                    }
                    // Each item gets the file position where it starts, advanced by the length of
                    // the previous item.
                    item.setStartOffset(pos);
                    item.setNestingLevel(this.depth);
                    item.readFrom(in);
                    bytes += item.getLength();
                    pos += item.getLength();
                    if(item.isDelimiter()) {
                        itemParsed = false;
                    }else{
                        items.addElement(item);
                    }
                    // With the undefined length 4294967295, this check ends the loop only after
                    // that many bytes, so in practice the delimiter item stops it.
                    if(bytes >= length) {
                        itemParsed = false;
                    }
                }
                this.bytesRead = bytes; // Set bytesRead
            }
        } catch(Exception e) {
            e.printStackTrace();
            // Der ging iets mis
            throw new LoadException(e.getClass().getName()+": "+e.getMessage());
        }
    }
}
