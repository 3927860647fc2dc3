/*
 * Text element that writes its value as ISO-8859-1 bytes, padded to an even length with
 * getPadding, and strips trailing NUL and space bytes on read. The value is never null, because
 * setValue turns null into an empty string.
 */
package elrono.protocol.attribute;

/**
 * Command element holding text, such as a UID; padded with a NUL byte to an even length.
 */
public class StringAttribute extends DicomAttribute
{
    private String value = "";

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = (value != null) ? value : "";
    }

    protected char getPadding()
    {
        return '\0';
    }

    protected byte[] getValueBytes()
    {
        String text = value;
        // Example: "1.2.3" has 5 characters and goes out as 6 bytes, the last one being the
        // padding.
        if ((text.length() % 2) == 1)
            text = text + getPadding();
        return text.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    protected void parseValue(byte[] buf, int off, int len)
    {
        int end = off + len;
        // Drop the padding (NUL or space) at the end.
        while ((end > off) && ((buf[end - 1] == 0) || (buf[end - 1] == ' ')))
            end--;
        // Leading spaces stay, and a value made only of padding becomes empty.
        value = new String(buf, off, end - off, java.nio.charset.StandardCharsets.ISO_8859_1);
    }
}
