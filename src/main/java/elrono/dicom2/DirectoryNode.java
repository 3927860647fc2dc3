/*
 * A directory record that, when reading its attributes, keeps the first unsigned-long value of
 * element 0004,1600 in offset2 and leaves it at 0 when that element is absent.
 */
package elrono.dicom2;

import elrono.dicom.DataElement;
import elrono.dicom.ULDataElement;
import elrono.dicom.SequenceItem;
import elrono.dataset.DataSet;

public class DirectoryNode extends Record
{
  private long offset2 = 0;

  public DirectoryNode(DataSet dataSet, ExportContext storage, SequenceItem storeItem)
  {
    super(dataSet, storage, storeItem);
  }

  @Override
  public void readAttributes()
  {
    DataElement el = attributes.getElement(new String("0004,1600"));
    if (el != null)
    {
      offset2 = ((ULDataElement) el).getValues()[0];
    }
  }
}
