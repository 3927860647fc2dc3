/*
 * Callbacks a DownDecoder sends to its listeners; DicomLoader implements them to track progress,
 * studies, idle transitions and errors.
 */
package imageviewer.loader;

import elrono.dataset.DataSet;
import elrono.model.DicomImage;

public interface DownDecoderListener
{
  public void onSeries(DicomImage series);
  public void onDataSet(DataSet ds);
  public void onProgress(DataSet ds,int value,String text);
  public void onStatus(DataSet ds,int value,String text);
  public void onMessage(DataSet ds,String msg);
  public void onClear();
  public void onStart();
  public void onError(String t);
}
