/*
 * Holds a DICOM ST value, stored by the shared storeText with space padding and a cap of 1024
 * characters.
 */
package elrono.dicom;

/**
 * Element of VR ST (short text): one value of at most 1024 characters.
 */
public class ShortTextElement extends DataElement {
    public ShortTextElement() {
        vr = "ST";
    }

    @Override
    public boolean setText(String text) {
        return storeText(text, (byte) ' ', 1024, false);
    }
}
