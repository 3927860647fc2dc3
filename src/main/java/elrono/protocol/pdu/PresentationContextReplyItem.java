/*
 * Reads and writes entirely through UnknownItem, which keeps the item's value as raw bytes; only
 * the constructor is its own.
 */
package elrono.protocol.pdu;

/**
 * User information sub-item 0x56 (extended negotiation), kept as its raw bytes.
 */
public class PresentationContextReplyItem extends UnknownItem {
  public PresentationContextReplyItem(int type) {
    super(type);
  }
}
