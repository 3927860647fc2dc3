/*
 * Holds floating-point values as doubles whatever the VR, and uses the VR to pick 4 or 8 bytes per
 * value when sizing, writing and reading. The VR must be final before values are set or read,
 * since both length and the byte split come from width(). write packs the values into the value
 * bytes just before the base class writes them, and read decodes the bytes the base class took.
 */
package elrono.dicom;

import java.io.OutputStream;

import elrono.exception.LoadException;
import elrono.exception.ValidationException;
import elrono.fileio.RecordingInputStream;

/**
 * Element of VR FL (4-byte floats); set to VR FD, OF or OD it holds 8-byte doubles or the other
 * byte widths of those VRs.
 */
public class FloatElement extends DataElement {
    private double[] values = new double[0];

    public FloatElement() {
        vr = "FL";
    }

    private int width() {
        // FD and OD take 8 bytes each; FL, OF and any other VR take 4.
        return ("FD".equals(vr) || "OD".equals(vr)) ? 8 : 4;
    }

    public float[] getValues() {
        float[] f = new float[values.length];
        for (int i = 0; i < values.length; i++) {
            // Narrowing to float loses precision for values held under FD or OD.
            f[i] = (float) values[i];
        }
        return f;
    }

    public float[] getFloatValues() {
        return getValues();
    }

    public void setValues(float[] newValues) {
        values = new double[(newValues == null) ? 0 : newValues.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = newValues[i];
        }
        length = (long) values.length * width();
    }

    public void setValues(double[] newValues) {
        // Unlike the float version, this keeps the caller's array itself, so the caller's later
        // changes show here.
        values = (newValues == null) ? new double[0] : newValues;
        length = (long) values.length * width();
    }

    @Override
    public void clear() {
        // Zeroes the values in place; the count and length stay.
        for (int i = 0; i < values.length; i++) {
            values[i] = 0;
        }
    }

    @Override
    public boolean setText(String text) {
        String[] parts = splitValues(text);
        double[] parsed = new double[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                parsed[i] = Double.parseDouble(parts[i].trim());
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
            // 4-byte values print as float, so a value read as 0.1f shows "0.1" rather than the
            // widened "0.10000000149011612".
            if (width() == 4) {
                b.append((float) values[i]);
            } else {
                b.append(values[i]);
            }
        }
        return b.toString();
    }

    @Override
    public long write(OutputStream out) throws ValidationException {
        int w = width();
        value = new byte[values.length * w];
        for (int i = 0; i < values.length; i++) {
            // The int bits are masked to 32 bits so a negative pattern is not sign-extended: -1.0f
            // gives 0x00000000BF800000 rather than 0xFFFFFFFFBF800000.
            long bits = (w == 4) ? (Float.floatToIntBits((float) values[i]) & 0xFFFFFFFFL)
                : Double.doubleToLongBits(values[i]);
            putNumber(value, i * w, w, bits);
        }
        length = value.length;
        return super.write(out);
    }

    @Override
    public void read(RecordingInputStream in) throws LoadException {
        int w = width();
        // A length that is not a whole number of values, such as 6 bytes under FD, is refused
        // before the value bytes are read.
        if ((length % w) != 0) {
            throw new LoadException("Abnormal value length of " + vr + " element " + tag);
        }
        super.read(in);
        values = new double[(int) (length / w)];
        for (int i = 0; i < values.length; i++) {
            long bits = getNumber(value, i * w, w);
            // For 4-byte values the low 32 bits of the field are taken as float bits.
            values[i] = (w == 4) ? Float.intBitsToFloat((int) bits) : Double.longBitsToDouble(bits);
        }
    }
}
