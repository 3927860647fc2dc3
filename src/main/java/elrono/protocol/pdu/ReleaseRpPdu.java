/*
 * Encodes and decodes the ten-byte release-response PDU, which carries nothing beyond its framing:
 * a type byte, a reserved byte, a four-byte big-endian length and four reserved bytes. initialize
 * sets the type and a length of 4 before writeTo. For reading, either type is left at zero so
 * readFrom takes it from the stream, or the caller passes the already-read type and readFrom reads
 * only the other nine bytes.
 */
package elrono.protocol.pdu;

import java.io.OutputStream;
import elrono.fileio.RecordingInputStream;
import elrono.protocol.association.Association;

public class ReleaseRpPdu extends Pdu {
  public ReleaseRpPdu(Association association) {
    this.association = association;
    pduName = "A-RELEASE-RP";
  }

  public ReleaseRpPdu(Association association, int type) {
    this.association = association;
    this.type = type;
    pduName = "A-RELEASE-RP";
  }

  // method to do initialization
  public void initialize() {
    // set type
    type = 0x06;

    // set length
    length = 4;
  }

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
        // The type byte was read by the caller. Counting it keeps the offsets and the returned
        // total the same as the other branch, and buffer[0] stays unused.
        bytesRead++;

        if (stream.read(buffer, bytesRead, 9) != 9) {
          return -1;
        }
      }

      bytesRead++; // bypass reserved byte

      length =
          ((buffer[bytesRead] << 24) & 0xff000000)
              | ((buffer[bytesRead + 1] << 16) & 0x00ff0000)
              | ((buffer[bytesRead + 2] << 8) & 0x0000ff00)
              | (buffer[bytesRead + 3] & 0x000000ff);
      // The masks above stop signed bytes from spreading ones into the higher bits of length.
      bytesRead += 4;

      // The four reserved bytes are skipped without being checked.
      bytesRead += 4; // bypass reserved bytes

    } catch (Exception e) {
      return -1;
    }

    return bytesRead;
  }

  @Override
  public int writeTo(OutputStream stream) {
    int bytesWritten = 0;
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

    // Four zero bytes match the length of 4 set by initialize.
    for (int ii = 0; ii < 4; ii++) buffer[bytesWritten++] = 0;

    try {
      stream.write(buffer, 0, bytesWritten);
    } catch (Exception e) {
      return -1;
    }

    // Always 10 on success, the same count readFrom returns.
    return bytesWritten;
  }
}
