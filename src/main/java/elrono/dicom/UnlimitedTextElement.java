/*
 * Holds a DICOM UT value, stored by storeText with space padding and no cap below
 * Integer.MAX_VALUE characters.
 */
package elrono.dicom;

/**
 * Element of VR UT (unlimited text): one value, backslashes are text.
 */
public class UnlimitedTextElement extends DataElement {
    public UnlimitedTextElement() {
        vr = "UT";
    }

    @Override
    public boolean setText(String text) {
        return storeText(text, (byte) ' ', Integer.MAX_VALUE, false);
    }
}
