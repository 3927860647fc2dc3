/*
 * Receives SeriesList events: the study and its index on add or removal, and clears.
 */
package imageviewer.hanging;

import elrono.dicom2.Study;

public interface SeriesListListener
{
  public void onItemAdded( Study study, int index );
  public void onItemRemoved( Study study, int index );
  public void onCleared( );
}
