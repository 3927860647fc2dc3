/*
 * Keeps AT values as normalized "GGGG,EEEE" strings. Only when writing are they turned into two
 * 2-byte numbers each, and when reading they are turned back, in the element's byte order. The
 * length always follows the value count at four bytes per tag.
 */
package elrono.dicom;

import java.io.OutputStream;

import elrono.exception.LoadException;
import elrono.exception.ValidationException;
import elrono.fileio.RecordingInputStream;

/**
 * Element of VR AT: attribute tags, held as "GGGG,EEEE" strings, 4 bytes each on the wire.
 */
public class AttributeTagElement extends DataElement {
    private String[] values = new String[0];

    public AttributeTagElement() {
        vr = "AT";
    }

    public String[] getValues() {
        return values;
    }

    public void setValues(String[] newValues) {
        values = (newValues == null) ? new String[0] : newValues;
        length = values.length * 4L;
    }

    @Override
    public boolean setText(String text) {
        String[] parts = splitValues(text);
        for (int i = 0; i < parts.length; i++) {
            parts[i] = normalizeTag(parts[i]);
            // A single bad tag rejects the whole text and leaves the old values unchanged;
            // "(0010,0020)" and "00100020" both pass after normalizing.
            if (!parts[i].matches("[0-9A-F]{4},[0-9A-F]{4}")) {
                return false;
            }
        }
        setValues(parts);
        return true;
    }

    @Override
    public String getText() {
        return String.join("\\", values);
    }

    @Override
    public long write(OutputStream out) throws ValidationException {
        value = new byte[values.length * 4];
        for (int i = 0; i < values.length; i++) {
            // The group comes from the first four hex digits and the element from the four after
            // the comma: "0010,0020" writes 0x0010 and then 0x0020, each in the element's byte
            // order.
            putNumber(value, i * 4, 2, Integer.parseInt(values[i].substring(0, 4), 16));
            putNumber(value, i * 4 + 2, 2, Integer.parseInt(values[i].substring(5, 9), 16));
        }
        length = value.length;
        return super.write(out);
    }

    @Override
    public void read(RecordingInputStream in) throws LoadException {
        super.read(in);
        // Only whole tags are read: a length of 6 gives one value, and the last two bytes are
        // ignored.
        values = new String[(int) (length / 4)];
        for (int i = 0; i < values.length; i++) {
            values[i] = String.format("%04X,%04X", getNumber(value, i * 4, 2),
                getNumber(value, i * 4 + 2, 2));
        }
    }
}
