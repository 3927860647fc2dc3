/*
 * Stores DS text with a limit of 16 per value and reads the values back as doubles.
 */
package elrono.dicom;

/**
 * Element of VR DS (decimal string): values of at most 16 characters.
 */
public class DecimalStringElement extends DataElement {
    public DecimalStringElement() {
        vr = "DS";
    }

    @Override
    public boolean setText(String text) {
        return storeText(text, (byte) ' ', 16, true);
    }

    /** All values as doubles; a value that is no number gives 0. */
    public double[] getDoubleValues() {
        int n = getValueCount();
        double[] result = new double[n];
        for (int i = 0; i < n; i++) {
            try {
                // Double.parseDouble ignores leading and trailing whitespace, so padded values
                // such as " 1.5" still parse; a bad value counts as 0, so the array keeps one slot
                // per value.
                result[i] = Double.parseDouble(getValueAt(i));
            } catch (NumberFormatException e) {
                result[i] = 0.0;
            }
        }
        return result;
    }
}
