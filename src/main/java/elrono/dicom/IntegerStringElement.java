/*
 * Stores IS text through storeText with a limit of 12; everything else comes from DataElement.
 */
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
}
