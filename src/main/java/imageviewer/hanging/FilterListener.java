/*
 * Called by a SeriesFilter, passing itself, after its criteria change.
 */
package imageviewer.hanging;

public interface FilterListener
{
  public void onFilterChanged( SeriesFilter filter );
}
