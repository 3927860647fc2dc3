/*
 * Reads and writes an item as a type byte, a reserved byte, a 16-bit big-endian length and the raw
 * value. Both directions return the byte count including the 4-byte header, or -1 on failure.
 */
package elrono.protocol.pdu;

import java.io.OutputStream;
import elrono.fileio.RecordingInputStream;

/**
 * An item kept as its raw bytes: type, a 16-bit length and the value. An item not known to the
 * reader is read this way, so the stream stays positioned at the next item.
 */
public class UnknownItem {
  protected int type = 0;
  protected int length = 0;
  protected byte[] data = new byte[0];

  public UnknownItem() {}

  public UnknownItem(int type) {
    this.type = type;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  // method to get the length of the value
  public int getLength() {
    return length;
  }

  protected void setData(byte[] data) {
    // null becomes an empty value, and length always equals the value's size, so write copies
    // exactly that many bytes.
    this.data = (data != null) ? data : new byte[0];
    length = this.data.length;
  }

  // method to write the item; returns the bytes written (header included) or -1
  public int write(OutputStream stream) {
    // Header and value go out in a single write call; only the low 16 bits of length reach the
    // header.
    byte buffer[] = new byte[4 + length];
    buffer[0] = (byte) (type & 0xff);
    buffer[1] = 0;
    buffer[2] = (byte) ((length >> 8) & 0xff);
    buffer[3] = (byte) (length & 0xff);
    System.arraycopy(data, 0, buffer, 4, length);
    try {
      stream.write(buffer, 0, buffer.length);
    } catch (Exception e) {
      return -1;
    }
    return buffer.length;
  }

  // method to read the item; a type set beforehand means the type byte was read already
  public int read(RecordingInputStream stream) {
    byte buffer[] = new byte[4];
    try {
      if (type == 0) {
        if (stream.read(buffer, 0, 4) != 4) return -1;
        type = buffer[0] & 0xff;
      } else if (stream.read(buffer, 1, 3) != 3) {
        return -1;
      }
      length = ((buffer[2] << 8) & 0xff00) | (buffer[3] & 0xff);
      data = new byte[length];
      if (length > 0 && stream.read(data, 0, length) != length) return -1;
    } catch (Exception e) {
      return -1;
    }
    return 4 + length;
  }
}
