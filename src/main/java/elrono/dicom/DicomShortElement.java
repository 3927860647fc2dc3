/*
 * Keeps SS values in a short array that is the working copy. setText and setValues replace it,
 * write encodes it into the value bytes just before the base class writes them, and read decodes
 * the bytes the base class took. length tracks two bytes per value.
 */
package elrono.dicom;

import java.io.OutputStream;

import elrono.exception.LoadException;
import elrono.exception.ValidationException;
import elrono.fileio.RecordingInputStream;

/**
 * Element of VR SS: signed 16-bit integers.
 */
public class DicomShortElement extends DataElement {
    private short[] values = new short[0];

    public DicomShortElement() {
        vr = "SS";
    }

    public short[] getValues() {
        return values;
    }

    public void setValues(short[] newValues) {
        // The array is kept rather than copied, so later changes by the caller show up here; null
        // becomes an empty array with length 0.
        values = (newValues == null) ? new short[0] : newValues;
        length = values.length * 2L;
    }

    @Override
    public void clear() {
        // Values are zeroed in place; the count and length stay as they were.
        for (int i = 0; i < values.length; i++) {
            values[i] = 0;
        }
    }

    @Override
    public boolean setText(String text) {
        String[] parts = splitValues(text);
        short[] parsed = new short[parts.length];
        try {
            // Every part must parse before anything changes. One bad part, such as "40000", which
            // lies beyond the range of a short, returns false and keeps the old values.
            for (int i = 0; i < parts.length; i++) {
                parsed[i] = Short.parseShort(parts[i].trim());
            }
        } catch (NumberFormatException e) {
            return false;
        }
        setValues(parsed);
        return true;
    }

    @Override
    public String getText() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                b.append('\\');
            }
            b.append(values[i]);
        }
        return b.toString();
    }

    @Override
    public long write(OutputStream out) throws ValidationException {
        // The bytes are rebuilt from values on every write, so edits made through getValues or
        // setText are what gets written.
        value = new byte[values.length * 2];
        for (int i = 0; i < values.length; i++) {
            putNumber(value, i * 2, 2, values[i]);
        }
        length = value.length;
        return super.write(out);
    }

    @Override
    public void read(RecordingInputStream in) throws LoadException {
        // An odd length is refused before any value bytes are taken from the stream.
        if ((length % 2) != 0) {
            throw new LoadException("Abnormal value length of SS element " + tag);
        }
        super.read(in);
        values = new short[(int) (length / 2)];
        for (int i = 0; i < values.length; i++) {
            // The cast keeps the low 16 bits, so a field decoded as 0xFFFF becomes -1.
            values[i] = (short) getNumber(value, i * 2, 2);
        }
    }
}
