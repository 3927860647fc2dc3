/*
 * Encodes and decodes a variable-length item holding a uid string. The layout is a type byte, a
 * reserved byte, a two-byte big-endian length, then the uid characters. setUid keeps the length
 * field in step with the uid and turns null into an empty uid of length 0. setAbstractSyntaxType
 * fixes the type before writing. As with the PDU classes, a zero type makes readFrom take the type
 * byte from the stream, while a non-zero type means the caller has already read it.
 */
package elrono.protocol.pdu;

import java.io.OutputStream;
import elrono.fileio.RecordingInputStream;

public class AbstractSyntaxItem {
  protected int type = 0;
  private int length = 0;
  private String uid = "";

  public AbstractSyntaxItem() {}

  public AbstractSyntaxItem(int type) {
    this.type = type;
  }

  // method to get length
  public int getLength() {
    // Excludes the four header bytes that writeTo puts in front of the uid.
    return length;
  }

  // method to get uid string
  public String getUid() {
    return uid;
  }

  // method to set the uid
  public void setUid(String uid) {
    // check for null uid
    if (uid != null) {
      // set uid
      this.uid = uid;

      // set length
      length = this.uid.length();
    } else {
      // set uid
      this.uid = "";

      // set length
      length = 0;
    }
  }

  // method to set abstract syntax type
  public void setAbstractSyntaxType() {
    type = 0x30;
  }

  // method to write object to an output stream
  public int writeTo(OutputStream stream) {
    int bytesWritten = 0;
    int bytesRequired = 0;
    byte buffer[] = new byte[1024];

    // write type
    buffer[bytesWritten++] = (byte) (type & 0xff);

    // write reserved byte
    buffer[bytesWritten++] = 0;

    // write length
    buffer[bytesWritten++] = (byte) ((length >> 8) & 0xff);
    buffer[bytesWritten++] = (byte) ((length) & 0xff);

    // write uid string
    for (int ii = 0; ii < length; ii++) {
      // Each char is cut to its low byte, so single-byte text is expected. For a uid "1.2.3", the
      // item is 4 header bytes plus 5, and writeTo returns 9.
      buffer[bytesWritten++] = (byte) (uid.charAt(ii) & 0xff);
    }

    try {
      // write primitive to stream
      stream.write(buffer, 0, bytesWritten);
    } catch (Exception e) {
      // Unlike the PDU writers, this one prints the stack trace before returning -1.
      e.printStackTrace();
      return -1;
    }

    return bytesWritten;
  }

  // method to read from an input stream
  public int readFrom(RecordingInputStream stream) {
    int bytesRead = 0;
    int bytesRequired = 0;
    byte buffer[] = new byte[1024];

    try {
      // read type
      if (type == 0) {
        // read header
        if (stream.read(buffer, 0, 4) != 4) {
          return -1;
        }

        // get type
        type = buffer[bytesRead++] & 0xff;

      } else {
        // The type was read by the caller, so only the reserved byte and the length are fetched,
        // into buffer[1..3].
        bytesRead++;

        // read length only
        if (stream.read(buffer, 1, 3) != 3) {
          return -1;
        }
      }

      bytesRead++; // bypass reserved byte

      // get length
      length = ((buffer[bytesRead] << 8) & 0xff00) | (buffer[bytesRead + 1] & 0x00ff);
      // For length bytes 0x00 0x12 the length is 18, so exactly 18 uid bytes follow.
      bytesRead += 2;

      // read uid string
      byte uidBuffer[] = new byte[length];
      // A short read of the uid fails the whole item.
      if (stream.read(uidBuffer, 0, length) != length) {
        return -1;
      }
      // The bytes are decoded with the platform default charset.
      uid = new String(uidBuffer, 0, length);
      bytesRead += length;

    } catch (Exception e) {
      return -1;
    }

    // Returns 4 plus the uid length.
    return bytesRead;
  }
}
