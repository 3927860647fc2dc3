/*
 * A transfer syntax sub-item that reuses AbstractSyntaxItem's encoding; initialize sets its type
 * to 0x40.
 */
package elrono.protocol.pdu;

/**
 * Transfer syntax sub-item (0x40) of a presentation context item.
 */
public class TransferSyntaxItem extends AbstractSyntaxItem {
  public TransferSyntaxItem() {}

  public TransferSyntaxItem(int type) {
    super(type);
  }

  // method to do initialization
  public void initialize() {
    type = 0x40;
  }
}
