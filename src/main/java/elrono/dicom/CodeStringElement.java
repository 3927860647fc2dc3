/*
 * Sets CS values with space padding and checks each backslash-separated value against a limit of
 * 16 characters.
 */
package elrono.dicom;

/**
 * Element of VR CS (code string): values of at most 16 characters.
 */
public class CodeStringElement extends DataElement {
    public CodeStringElement() {
        vr = "CS";
    }

    @Override
    public boolean setText(String text) {
        return storeText(text, (byte) ' ', 16, true);
    }
}
