/*
 * Keeps a US element as an int array whose byte length is kept in step with it. Text comes in
 * through setText, which parses and range-checks every value before any of them replaces the old
 * array. write packs the ints into two-byte cells of value before the base writer runs. read lets
 * the base reader fill value first and then unpacks it into ints.
 */
package elrono.dicom;

import java.io.OutputStream;

import elrono.exception.LoadException;
import elrono.exception.ValidationException;
import elrono.fileio.RecordingInputStream;

/**
 * Element of VR US: unsigned 16-bit integers, held as ints.
 */
public class UnsignedShortElement extends DataElement {
    private int[] values = new int[0];

    public UnsignedShortElement() {
        vr = "US";
    }

    public int[] getValues() {
        return values;
    }

    public int[] getIntValues() {
        return values;
    }

    public void setValues(int[] newValues) {
        values = (newValues == null) ? new int[0] : newValues;
        // Each value takes two bytes, so three values give a length of 6.
        length = values.length * 2L;
    }

    @Override
    public void clear() {
        for (int i = 0; i < values.length; i++) {
            values[i] = 0;
        }
    }

    @Override
    public boolean setText(String text) {
        String[] parts = splitValues(text);
        int[] parsed = new int[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                parsed[i] = Integer.parseInt(parts[i].trim());
                // One value outside 0 to 65535, such as -1 or 70000, rejects the whole text and
                // leaves the old values in place; a part that is not a number does the same
                // through the catch.
                if ((parsed[i] < 0) || (parsed[i] > 0xFFFF)) {
                    return false;
                }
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
        value = new byte[values.length * 2];
        for (int i = 0; i < values.length; i++) {
            putNumber(value, i * 2, 2, values[i]);
        }
        length = value.length;
        return super.write(out);
    }

    @Override
    public void read(RecordingInputStream in) throws LoadException {
        // An odd length cannot be split into two-byte cells, so it is refused before any bytes are
        // read.
        if ((length % 2) != 0) {
            throw new LoadException("Abnormal value length of US element " + tag);
        }
        super.read(in);
        values = new int[(int) (length / 2)];
        for (int i = 0; i < values.length; i++) {
            values[i] = (int) getNumber(value, i * 2, 2);
        }
    }
}
