/*
 * Holds a DICOM element of value representation UL, a list of unsigned 32-bit integers kept as
 * longs, and keeps the inherited length equal to four bytes per value. Values enter through
 * setText, setValues or read; read decodes the value field from a stream in the byte order of the
 * transfer syntax. write emits the header, the VR when the syntax is explicit, the length and the
 * values in that same order. getText joins the values with backslashes, the inverse of setText.
 */
package elrono.dicom;

import java.io.OutputStream;

import elrono.exception.LoadException;
import elrono.exception.ValidationException;
import elrono.fileio.RecordingInputStream;
import elrono.syntax.TransferSyntax;

public class ULDataElement extends DataElement {
    /**
     * Each entry uses only its low 32 bits; read fills them as unsigned values in 0..4294967295.
     */
    long[] values;

    public ULDataElement() {
        vr = "UL";
    }

    @Override
    public void clear() {
        // Zeros the entries but keeps their count, so length and the written size stay the same.
        if(values != null) {
            for(int loop = 0; loop < values.length; loop++) {
                values[loop] = 0l;
            }
        }
    }

    @Override
    public boolean setText(String value) {
        // Split
        String[] split;
        if(value.length() > 0) {
            // The regex is a single backslash, so "10\20" becomes two values. An empty string
            // gives zero values and length 0.
            split = value.split("\\\\");
        }else{
            split = new String[0];
        }
        long[] vals = null;
        try {
            vals = new long[split.length];

            // Probeer nu alle waardes om te zetten
            for(int loop = 0; loop < split.length; loop++) {
                // Any unparseable part throws, and the catch returns false. values and length stay
                // as they were, since they are only assigned after the whole loop.
                vals[loop] = Long.parseLong(split[loop]);
            }
            this.values = vals;
            this.length = split.length * 4;

            return true;
        }catch(Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Geef de waarde als een String terug.
     * De waarden worden gescheiden door een backslash.
     */
    @Override
    public String getText() {
        String text = "";
        // For values {1, 2, 3} this builds "1\2\3"; an empty array gives "".
        for(int loop = 0; loop < values.length; loop++) {
            text += values[loop];
            if(loop != values.length - 1) {
                text += "\\";
            }
        }
        return text;
    }

    public long[] getValues() {
        return this.values;
    }

    /**
     * Vervang alle waardes door de waardes in de nieuwe array en pas de lengte aan.
     *
     * @param newValues
     */
    public void setValues(long[] newValues) {
        this.values = newValues;
        if(newValues == null) {
            this.length = 0;
        }else{
            // Length stays a multiple of 4, which write relies on when it loops length / 4 times.
            this.length = newValues.length * 4;
        }
    }

    @Override
    public long write(OutputStream out) throws ValidationException {
        long bytes = 0;
        try {
            bytes += writeHeader(out);

            // Nu nog de lengte van de Value
            if(TransferSyntax.isExplicitVr(transferSyntax)) {
                // ints worden opgeslagen als 32-bit.
                // 4 bytes per waarde
                // Geen Padding

                // VR
                out.write('U');
                out.write('L');
                // Explicit UL uses a 2-byte length field, so only the low 16 bits of length are
                // written.
                bytes += 2;

                // Length
                if(TransferSyntax.isLittleEndian(transferSyntax)) {
                    out.write(((int)(length)) & 0xff);
                    out.write(((int)(length) >> 8) & 0xff);
                }else{
                    out.write(((int)(length) >> 8) & 0xff);
                    out.write(((int)(length)) & 0xff);
                }
                bytes += 2;

            }else{
                // ints worden opgeslagen als 32-bit.
                // 4 bytes per waarde
                // Geen Padding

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
            }

            // De eigenlijke waarde nog vervoegen.
            for(long loop = 0; loop < length / 4; loop++) {
                // Waarde
                if(TransferSyntax.isLittleEndian(transferSyntax)) {
                    // Only the low 32 bits are written: 0x01020304 goes out as 04 03 02 01 in
                    // little endian and as 01 02 03 04 otherwise.
                    out.write(((int)(values[(int)loop])) & 0xff);
                    out.write(((int)(values[(int)loop]) >> 8) & 0xff);
                    out.write(((int)(values[(int)loop]) >> 16) & 0xff);
                    out.write(((int)(values[(int)loop]) >> 24) & 0xff);
                }else{
                    out.write(((int)(values[(int)loop]) >> 24) & 0xff);
                    out.write(((int)(values[(int)loop]) >> 16) & 0xff);
                    out.write(((int)(values[(int)loop]) >> 8) & 0xff);
                    out.write(((int)(values[(int)loop])) & 0xff);
                }
                bytes += 4;
            }
            
            return bytes;
        }catch(Exception e) {
            throw new ValidationException(e.getMessage());
        }
    }

    @Override
    public void read(RecordingInputStream in) throws LoadException {
        byte[] buf = new byte[4];
        long bytes = 0;
        int read = 0;
        int index = 0;

        if(length == 0) {
            values = new long[0];
            return;
        }
        // Rejects value lengths above 256 MiB (268435456 bytes) before allocating the array.
        // Lengths that are not a multiple of 4 are rejected next.
        if(length < 0 || length > (1024 * 1024 * 256)) {
            throw new LoadException("Unable to read a UL Data Element with invalid Value Length (Tag = " + tag + ", VL = " + length + ")");
        }
        if(length % 4 != 0) {
            // We kunnen de hoeveelheid bytes niet
            // door 4 delen, zonder rest.
            throw new LoadException("Abnormal value length");
        }

        // Nu gaan we eens kijken wat we kunnen vinden
        values = new long[(int)(length / 4)];
        try {
            while(bytes < length) {
                read = in.read(buf, 0, 4); // Lees de ints
                // A short read of the 4 bytes stops decoding with a LoadException.
                if(read != 4) {
                    throw new LoadException("Unable to read the whole VALUE field for data element " + tag);
                }
                bytes += read;
                if(TransferSyntax.isLittleEndian(transferSyntax)) {
                    // Each byte is masked after shifting, so sign extension cannot leak into the
                    // long: little-endian bytes FF FF FF FF decode to 4294967295, not -1.
                    values[index++] = ((buf[3] << 24) & 0xff000000L)
                              | ((buf[2] << 16) & 0xff0000L)
                              | ((buf[1] << 8) & 0xff00L)
                              | (buf[0] & 0xffL);
                }else{
                    values[index++] = ((buf[0] << 24) & 0xff000000L)
                              | ((buf[1] << 16) & 0xff0000L)
                              | ((buf[2] << 8) & 0xff00L)
                              | (buf[3] & 0xffL);
                }
            }
            this.bytesRead = bytes; // Set bytesRead
        } catch(Exception e) {
            throw new LoadException(e.getClass().getName()+": "+e.getMessage());
        }
    }
}
