/*
 * Sets AE values with space padding and a limit of 16 characters per backslash-separated value;
 * setTitle and getTitle simply forward to setText and getText.
 */
package elrono.dicom;

/**
 * Element of VR AE (application entity title): values of at most 16 characters.
 */
public class AeTitleElement extends DataElement {
    public AeTitleElement() {
        vr = "AE";
    }

    @Override
    public boolean setText(String text) {
        return storeText(text, (byte) ' ', 16, true);
    }

    public boolean setTitle(String title) {
        return setText(title);
    }

    public String getTitle() {
        return getText();
    }
}
