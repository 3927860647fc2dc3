/*
 * Builds the ten-byte association-reject PDU: the header, a reserved byte, then one byte each for
 * result, source and reason. initialize supplies the type, the length of 4 and default codes,
 * which the setters may replace before writeTo. readFrom consumes nothing and returns 0.
 */
package elrono.protocol.pdu;

import java.io.OutputStream;
import elrono.fileio.RecordingInputStream;
import elrono.protocol.association.Association;

public class AssociateRjPdu extends Pdu {
  private int result = 0;
  private int source = 0;
  private int reason = 0;

  public AssociateRjPdu(Association association) {
    this.association = association;
    pduName = "A-ASSOCIATE-RJ";
  }

  public AssociateRjPdu(Association association, int type) {
    this.association = association;
    this.type = type;
    pduName = "A-ASSOCIATE-RJ";
  }

  public void initialize() {
    type = 0x03;
    // The length covers the reserved byte plus the three code bytes.
    length = 4;
    result = 2;
    source = 3;
    reason = 2;
  }

  public void setResult(int result) {
    this.result = result;
  }

  public void setSource(int source) {
    this.source = source;
  }

  public void setReason(int reason) {
    this.reason = reason;
  }

  /**
   * Returns 0 without touching the stream, and all fields keep their current values.
   */
  @Override
  public int readFrom(RecordingInputStream stream) {
    // does nothing
    return 0;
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

    // write reserved byte
    buffer[bytesWritten++] = 0;

    // Each code is masked to its low byte.
    buffer[bytesWritten++] = (byte) (result & 0xff);
    buffer[bytesWritten++] = (byte) (source & 0xff);
    buffer[bytesWritten++] = (byte) (reason & 0xff);

    try {
      stream.write(buffer, 0, bytesWritten);
    } catch (Exception e) {
      return -1;
    }

    // Always 10 on success.
    return bytesWritten;
  }
}
