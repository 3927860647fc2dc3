/*
 * Reads and writes entirely through UnknownItem; only the constructor is its own.
 */
package elrono.protocol.pdu;

/**
 * User information sub-item 0x54 (role selection), kept as its raw bytes.
 */
public class PresentationContextItem2 extends UnknownItem {
  public PresentationContextItem2(int type) {
    super(type);
  }
}
