/*
 * Holds a grid of rows by columns, one by one at first, and a selected index. setGridSize and
 * setSelectedIndex store their arguments as given, with no range checks.
 */
package imageviewer.hanging;

import imageviewer.ImageViewer;

import java.util.Vector;

public class ViewLayout
{
  private ImageViewer      viewer = null;
  private int              rows = 1;
  private int              columns = 1;
  private int              selectedIndex = 0;
  private Vector           items = null;

  public ViewLayout( ImageViewer app )
  {
    viewer = app;
  }

  public int getRows()
  {
    return rows;
  }

  public int getColumns()
  {
    return columns;
  }

  public void setSelectedIndex( int index )
  {
    selectedIndex = index;
  }

  public void setGridSize( int rows, int columns )
  {
    this.rows = rows;
    this.columns = columns;
  }
}
