package elrono.dicom;

/**
 * Element of VR IS (integer string): values of at most 12 characters.
 */
public class IntegerStringElement extends DataElement {
    public IntegerStringElement() {
        vr = "IS";
    }

    @Override
    public boolean setText(String text) {
        return storeText(text, (byte) ' ', 12, true);
    }

    /** The first value as an int, 0 when absent or not a number. */
    public int getIntValue() {
        try {
            return Integer.parseInt(getValueAt(0));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
