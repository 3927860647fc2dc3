/*
 * Encodes and decodes the ten-byte release-request PDU, laid out like the release response and
 * differing only in the type set by initialize. The PDU is a type byte, a reserved byte, a
 * four-byte big-endian length and four reserved bytes. A sender calls initialize before writeTo so
 * the type and a length of 4 are in place. A reader either leaves type at zero, so readFrom takes
 * the type byte from the stream, or passes the already-read type to the constructor, so only nine
 * bytes are fetched.
 */
package elrono.protocol.pdu;

import java.io.OutputStream;
import elrono.fileio.RecordingInputStream;
import elrono.protocol.association.Association;

public class ReleaseRqPdu extends Pdu {
  public ReleaseRqPdu(Association association) {
    this.association = association;
    pduName = "A-RELEASE-RQ";
  }

  public ReleaseRqPdu(Association association, int type) {
    this.association = association;
    pduName = "A-RELEASE-RQ";

    this.type = type;
  }

  // method to initialize object
  public void initialize() {
    // set length
    length = 4;

    // set type
    type = 0x05;
  }

  // method to read pdu from stream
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
        // The caller has consumed the type byte. It is still counted, so bytesRead ends at 10 in
        // both branches and buffer[0] stays unused.
        bytesRead++;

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
      // The masks in the decode above are needed because Java bytes are signed; a length byte such
      // as 0x80 would otherwise spread ones into the higher bits.
      bytesRead += 4;

      // The four reserved bytes are skipped without being checked.
      bytesRead += 4; // bypass reserved bytes

    } catch (Exception e) {
      return -1;
    }

    return bytesRead;
  }

  // method to write pdu to stream
  @Override
  public int writeTo(OutputStream stream) {
    // return value
    int bytesWritten = 0;

    // set up buffer
    byte buffer[] = new byte[1024];

    // write type
    buffer[bytesWritten++] = (byte) (type & 0xff);

    // write reserved byte - always 0
    buffer[bytesWritten++] = 0;

    // write length
    buffer[bytesWritten++] = (byte) ((length >> 24) & 0xff);
    buffer[bytesWritten++] = (byte) ((length >> 16) & 0xff);
    buffer[bytesWritten++] = (byte) ((length >> 8) & 0xff);
    // The length is written big-endian, so the usual length of 4 goes out as 0x00 0x00 0x00 0x04.
    buffer[bytesWritten++] = (byte) ((length) & 0xff);

    // write reserved values - always 0
    for (int ii = 0; ii < 4; ii++) buffer[bytesWritten++] = 0;

    // write data to output stream
    try {
      // Any write failure becomes -1 rather than an exception.
      stream.write(buffer, 0, bytesWritten);
    } catch (Exception e) {
      return -1;
    }

    // Always 10 on success.
    return bytesWritten;
  }
}
