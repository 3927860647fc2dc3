/*
 * Receives DicomLoader's error, study change and cycle start/end notifications.
 */
package imageviewer.loader;

import elrono.model.Study;

public interface LoaderListener
{
  void onError(String text);

  void onSeriesAdded(Study study);

  void onSeriesRemoved(Study study);

  void onCycleStart();

  void onCycleEnd();
}
