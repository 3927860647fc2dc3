package elrono.dicom2;

/**
 * An interface to monitor when the contents of a record changes.
 */
public interface RecordListener
{

  /**
   * Notify listeners that a child has been added.
   * @param child new child that has been added
   */
  public void childAdded( Record child );

  /**
   * Notify listeners that a child has been removed.
   * @param child child that has been removed
   */
  public void childRemoved( Record child );

  /**
   * Notify listeners that a child has been replaced.
   * @param child previously existing child
   * @param newChild child that has replaced the previous one
   */
  public void childReplaced( Record child, Record newChild );

  /**
   * Notify listeners that the usage counter of a record has changed.
   */
  public void countChanged( Record record );

  /**
   * Notify listeners that the level of the record has changed.
   */
  public void levelChanged( Record record );

}
