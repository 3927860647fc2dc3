/*
 * Writes and reads one presentation data value item: a 4-byte big-endian item length, the context
 * id byte, then the data buffer holding the control header and the fragment. The length field
 * counts the data plus the context id byte.
 */
package elrono.protocol.pdu;

import java.io.OutputStream;
import elrono.fileio.RecordingInputStream;

/**
 * One presentation data value item of a P-DATA-TF PDU. The data buffer starts with the message
 * control header (bit 0: command, bit 1: last fragment), followed by the fragment bytes.
 */
public class PresentationDataValue {
  private int contextId = 0;
  /**
   * Must hold at least the control header byte; an empty array makes isCommand and isLast throw
   * and getDataLength return -1.
   */
  private byte[] data = new byte[] {0};

  public int getContextId() {
    return contextId;
  }

  public void setContextId(int contextId) {
    this.contextId = contextId;
  }

  // the control header byte followed by the fragment
  public byte[] getData() {
    return data;
  }

  public void setData(byte[] data) {
    this.data = data;
  }

  // value of the item length field: context id, control header and fragment
  public int getItemLength() {
    // Example: a 100-byte fragment gives data of 101 bytes and an item length of 102; writeTo then
    // returns 106.
    return data.length + 1;
  }

  // number of fragment bytes
  public int getDataLength() {
    return data.length - 1;
  }

  public boolean isCommand() {
    return (data[0] & 0x01) != 0;
  }

  public boolean isLast() {
    return (data[0] & 0x02) != 0;
  }

  public int writeTo(OutputStream stream) {
    int itemLength = getItemLength();
    byte header[] = new byte[5];
    header[0] = (byte) ((itemLength >> 24) & 0xff);
    header[1] = (byte) ((itemLength >> 16) & 0xff);
    header[2] = (byte) ((itemLength >> 8) & 0xff);
    header[3] = (byte) (itemLength & 0xff);
    header[4] = (byte) (contextId & 0xff);
    try {
      stream.write(header, 0, 5);
      stream.write(data, 0, data.length);
    } catch (Exception e) {
      return -1;
    }
    return 4 + itemLength;
  }

  public int readFrom(RecordingInputStream stream) {
    byte header[] = new byte[5];
    try {
      if (stream.read(header, 0, 5) != 5) return -1;
      int itemLength = ((header[0] & 0xff) << 24) | ((header[1] & 0xff) << 16)
          | ((header[2] & 0xff) << 8) | (header[3] & 0xff);
      // A length with the top bit set comes out negative, and anything below 2 leaves no room for
      // the control header byte, so both are rejected.
      if (itemLength < 2) return -1;
      contextId = header[4] & 0xff;
      data = new byte[itemLength - 1];
      if (stream.read(data, 0, data.length) != data.length) return -1;
      return 4 + itemLength;
    } catch (Exception e) {
      return -1;
    }
  }
}
