package elrono.callback;

import elrono.dataset.DataSet;
import elrono.model.DicomImage;

/**
 * Told by the reading of a data set about the images it makes and about the end of the reading.
 */
public interface ReadCallback
{
  /** A new image was made from the pixel data read. */
  void onImageAdded(DicomImage image);

  /** The pixel data of an image was (re)loaded. */
  void onImageUpdated(DicomImage image);

  /** The data set was read completely. */
  void onDataSetLoaded(DataSet dataSet);
}
