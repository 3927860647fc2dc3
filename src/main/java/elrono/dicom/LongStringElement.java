/*
 * Stores LO text through storeText with a limit of 64; everything else comes from DataElement.
 */
package elrono.dicom;

/**
 * Element of VR LO (long string): values of at most 64 characters.
 */
public class LongStringElement extends DataElement {
    public LongStringElement() {
        vr = "LO";
    }

    @Override
    public boolean setText(String text) {
        return storeText(text, (byte) ' ', 64, true);
    }
}
