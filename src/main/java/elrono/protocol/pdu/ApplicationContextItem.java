/*
 * Reuses the abstract syntax item's UID storage for the application context name; getName and
 * setName are simply getUid and setUid.
 */
package elrono.protocol.pdu;

/**
 * Application context item (0x10): one UID in the same shape as an abstract syntax item.
 */
public class ApplicationContextItem extends AbstractSyntaxItem {
  public ApplicationContextItem() {}

  public ApplicationContextItem(int type) {
    super(type);
  }

  // method to do initialization
  public void initialize() {
    // Sets only the item type; the UID is left as it was.
    type = 0x10;
  }

  public String getName() {
    return getUid();
  }

  public void setName(String name) {
    setUid(name);
  }
}
