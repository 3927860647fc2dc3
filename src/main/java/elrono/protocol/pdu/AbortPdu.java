/*
 * Builds and parses the fixed ten-byte abort PDU. The layout is a type byte, a reserved byte, a
 * four-byte big-endian length, two reserved bytes, then one source byte and one reason byte. A
 * sender calls initialize before writeTo, so the type, length and default source and reason are
 * set, and the setters may then change source and reason. A receiver either leaves type at zero,
 * so readFrom takes the type byte from the stream, or passes the already-read type to the
 * two-argument constructor, so readFrom reads only the remaining nine bytes.
 */
package elrono.protocol.pdu;

import java.io.OutputStream;
import elrono.fileio.RecordingInputStream;
import elrono.protocol.association.Association;

public class AbortPdu extends Pdu {
  private int source = 0;
  private int reason = 0;

  public AbortPdu(Association association) {
    this.association = association;
    type = 0;
    length = 0;
    pduName = "A-ABORT";
  }

  public AbortPdu(Association association, int type) {
    this.association = association;
    this.type = type;
    length = 0;
    pduName = "A-ABORT";
  }

  public void initialize() {
    type = 0x07;
    // The length counts only the four bytes after the six-byte header: two reserved bytes, source
    // and reason.
    length = 4;
    source = 2;
    reason = 0;
  }

  // method to get source
  public int getSource() {
    return source;
  }

  // method to get reason
  public int getReason() {
    return reason;
  }

  // method to set source
  public void setSource(int source) {
    this.source = source;
  }

  // method to set reason
  public void setReason(int reason) {
    this.reason = reason;
  }

  // method to write to stream
  @Override
  public int writeTo(OutputStream stream) {
    int bytesWritten = 0;
    // Only ten of these bytes are ever filled.
    byte buffer[] = new byte[1024];

    // write type
    buffer[bytesWritten++] = (byte) (type & 0xff);

    // write reserved byte
    buffer[bytesWritten++] = 0;

    // write length
    buffer[bytesWritten++] = (byte) ((length >> 24) & 0xff);
    buffer[bytesWritten++] = (byte) ((length >> 16) & 0xff);
    buffer[bytesWritten++] = (byte) ((length >> 8) & 0xff);
    buffer[bytesWritten++] = (byte) ((length) & 0xff);

    // write reserved bytes
    buffer[bytesWritten++] = 0;
    buffer[bytesWritten++] = 0;

    // write source
    buffer[bytesWritten++] = (byte) (source & 0xff);

    // write reason
    buffer[bytesWritten++] = (byte) (reason & 0xff);

    try {
      stream.write(buffer, 0, bytesWritten);
    } catch (Exception e) {
      // A write failure is reported as -1 rather than thrown.
      return -1;
    }

    return bytesWritten;
  }

  // method to read from stream
  @Override
  public int readFrom(RecordingInputStream stream) {
    int bytesRead = 0;
    int bytesRequired = 0;
    byte buffer[] = new byte[1024];

    try {
      // read type
      if (type == 0) {
        // read type and length
        if (stream.read(buffer, 0, 10) != 10) {
          return -1;
        }

        // get type
        type = buffer[bytesRead++] & 0xff;

      } else {
        // The caller has already consumed the type byte. Counting it here keeps the offsets below
        // and the returned total the same in both branches, and buffer[0] is left unused.
        bytesRead++;

        // read length only
        if (stream.read(buffer, bytesRead, 9) != 9) {
          return -1;
        }
      }

      bytesRead++; // bypass reserved byte

      // get length
      length =
          ((buffer[bytesRead] << 24) & 0xff000000)
              | ((buffer[bytesRead + 1] << 16) & 0x00ff0000)
              | ((buffer[bytesRead + 2] << 8) & 0x0000ff00)
              | (buffer[bytesRead + 3] & 0x000000ff);
      // The masks in the line above are needed because Java bytes are signed: without them a byte
      // such as 0x80 would spread ones into the higher bits of length.
      bytesRead += 4;

      bytesRead += 2; // bypass reserved bytes

      // read source
      source = buffer[bytesRead++] & 0xff;

      // read reason
      reason = buffer[bytesRead++] & 0xff;

    } catch (Exception e) {
      return -1;
    }

    // Always 10 on success, whichever branch read the header.
    return bytesRead;
  }
}
