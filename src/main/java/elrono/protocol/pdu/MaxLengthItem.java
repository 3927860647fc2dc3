/*
 * Keeps the maximum length as a 4-byte big-endian data field, which initialize sets to 0.
 */
package elrono.protocol.pdu;

/**
 * Maximum length sub-item (0x51) of the user information: the largest P-DATA-TF PDU length the
 * sender can receive, as a 32-bit big-endian value.
 */
public class MaxLengthItem extends UnknownItem {
  public MaxLengthItem() {}

  public MaxLengthItem(int type) {
    super(type);
  }

  public void initialize() {
    type = 0x51;
    setMaxLength(0);
  }

  public int getMaxLength() {
    // Data shorter than 4 bytes reads as 0. Example: bytes 00 00 40 00 give 16384.
    if (length < 4) return 0;
    return ((data[0] & 0xff) << 24) | ((data[1] & 0xff) << 16) | ((data[2] & 0xff) << 8) | (data[3] & 0xff);
  }

  public void setMaxLength(int maxLength) {
    setData(new byte[] {(byte) (maxLength >> 24), (byte) (maxLength >> 16), (byte) (maxLength >> 8), (byte) maxLength});
  }
}
