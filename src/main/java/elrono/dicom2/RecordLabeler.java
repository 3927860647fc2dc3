package elrono.dicom2;

/**
 * Interface to receive callbacks when records are turned into a label in a
 * tree.
 */
public interface RecordLabeler
{

  /**
   * Generate a label for a record. 
   * @param record record for which to generate a label.
   * @param currentLabel currently generated label.
   * @param nodeName Name of the DICOM node that's next to be added to
   *   the label.
   * @param nodeValue value to attach to the node name.
   * @return new currentLabel
   */
  public String label( Record record, String currentLabel,
                       String nodeName, String nodeValue );

}
