/*
 * Keeps an ordered list of studies guarded by one lock object, and reports each add, removal and
 * clear, with the affected index, to weakly held listeners. The mutating methods fire their events
 * while still holding that lock and after the change, so listeners see the list in its new state.
 * The list also serves as a drag-and-drop payload that hands over itself under a JVM-local flavor
 * naming this class.
 */
package imageviewer.hanging;

import elrono.dicom2.Study;
import elrono.dicom2.Series;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public class SeriesList implements Transferable
{
  /**
   * Built lazily by getDataFlavor and shared by all instances. If building it fails it stays null,
   * so the next call tries again.
   */
  private static DataFlavor  flavor = null;
  /**
   * Guards series. The listeners list has its own monitor, used only by addListener and the fire
   * methods.
   */
  private final Object                      lock = new Object();
  private final ArrayList                   series = new ArrayList();
  private final ArrayList                  listeners = new ArrayList();

  public SeriesList()
  {
  }

  public void addListener( SeriesListListener listener )
  {
    synchronized( listeners )
    {
      listeners.add( new WeakReference( listener ) );
    }
  }

  public void fireItemAdded( Study study, int index )
  {
    SeriesListListener listener;
    int i;
    boolean ok = true;

    i = 0;
    while( ok == true )
    {
      listener = null;
      synchronized( listeners )
      {
        if ( i < listeners.size() )
        {
          listener = (SeriesListListener) ( (WeakReference) listeners.get( i ) ).get();
          if ( listener != null )
          {
            i++;
          }
          else
          {
            listeners.remove( i );
          }
        }
        else
        {
          ok = false;
        }
      }
      if ( listener != null )
      {
        listener.onItemAdded( study, index );
      }
    }
  }

  public void fireItemRemoved( Study study, int index )
  {
    SeriesListListener listener ;
    int i;
    boolean ok = true;

    i = 0;
    while( ok == true )
    {
      listener = null;
      synchronized( listeners )
      {
        if ( i < listeners.size() )
        {
          listener = (SeriesListListener) ( (WeakReference) listeners.get( i ) ).get();
          if ( listener != null )
          {
            i++;
          }
          else
          {
            listeners.remove( i );
          }
        }
        else
        {
          ok = false;
        }
      }
      if ( listener != null )
      {
        listener.onItemRemoved( study, index );
      }
    }
  }

  public void fireCleared()
  {
    SeriesListListener listener;
    int i;
    boolean ok = true;

    i = 0;
    while( ok == true )
    {
      listener = null;
      synchronized( listeners )
      {
        if ( i < listeners.size() )
        {
          listener = (SeriesListListener) ( (WeakReference) listeners.get( i ) ).get();
          if ( listener != null )
          {
            i++;
          }
          else
          {
            listeners.remove( i );
          }
        }
        else
        {
          ok = false;
        }
      }
      if ( listener != null )
      {
        listener.onCleared();
      }
    }
  }

  // add a new series; an already listed one gets the new one merged in
  public int addSeries( Study newStudy )
  {
    synchronized( lock )
    {
      Study study = null;
      // Matching uses equals. A matching entry gets newStudy merged in as a child (unless it is
      // newStudy itself) and -1 is returned; otherwise the new index is returned.
      int index = series.indexOf( newStudy );

      if ( index >= 0 )
      {
        study = ((Study)series.get(index));
      }

      if ( study == null )
      {
        series.add( newStudy );
        fireItemAdded( newStudy, series.size() - 1 );
        return series.size() - 1;
      }
      else
      {
        if ( study != newStudy )
        {
          study.addChild( newStudy );
        }
        return -1;
      }
    }
  }

  // add a new series at the given index
  public int insertSeries( int index, Study study )
  {
    synchronized( lock )
    {
      if ( series.contains(study) == false )
      {
        series.add( index, study );
        fireItemAdded( study, index );
        return index;
      }
    }

    return -1;
  }

  // remove given series, return its former index, or -1
  public int removeSeries( Study study )
  {
    int index;
    synchronized( lock )
    {
      index = series.indexOf(study);
      if ( index >= 0 )
      {
        series.remove( index );
        fireItemRemoved( study, index );
      }
    }
    return index;
  }

  // move given series by offset positions, 0=no move
  public void moveSeries( Study study, int offset )
  {
    if ( offset != 0 )
    {
      synchronized( lock )
      {
        int index = series.indexOf(study);

        if ( index >= 0 )
        {
          series.remove( index );
          fireItemRemoved( study, index );
          index += offset;
          if ( index < 0 ) index = 0;
          if ( index > series.size() ) index = series.size();
          series.add( index, study );
          fireItemAdded( study, index );
        }
      }
    }
  }
  
  // removes every series the filter accepts
  public void applyFilter( SeriesFilter filter )
  {
    synchronized( lock )
    {
      Study study;
      int index;

      index = 0;
      for( Iterator it = series.iterator(); it.hasNext();)
      {
        study = (Study) it.next();
        if ( filter.accepts( study ) )
        {
          it.remove();
          fireItemRemoved( study, index );
        }
        else
        {
          index++;
        }
      }
    }
  }

  public Object getLock()
  {
    return lock;
  }

  public int getSeriesCount()
  {
    int cnt;

    synchronized( lock )
    {
      cnt = series.size();
    }

    return cnt;
  }

  public Study getSeries( int index )
  {
    synchronized( lock )
    {
      if ( index < series.size() )
      {
        return( (Study)series.get( index ) );
      }

      return null;
    }
  }

  public Study findSeriesByUid( String uid )
  {
    synchronized( lock )
    {
      for( int i=0; i<series.size(); i++ )
      {
        if ( ( (Study)series.get( i ) ).getStudyInstanceUid().equals( uid ) )
        {
          return ( (Study) series.get( i ) );
        }
      }
    }

    return null;
  }

  public Series findImageByUid( String sopInstanceUid )
  {
    Vector list;
    Series image;

    synchronized( lock )
    {
      for( int i=0; i<series.size(); i++ )
      {
        list = ( (Study)series.get( i ) ).getChildrenByType( "SERIES", false, null );
        for( int j=0; j<list.size(); j++ )
        {
          image = (Series)list.get(j);
          if ( image.getSeriesUid().equals( sopInstanceUid ) )
          {
            return image;
          }
        }
      }
    }

    return null;
  }

  public int indexOf( Study study )
  {
    synchronized( lock )
    {
      return series.indexOf(study);
    }
  }

  public void clear()
  {
    synchronized( lock )
    {
      if ( series.isEmpty() == false )
      {
        series.clear();
        fireCleared( );
      }
    }
  }

  @Override
  public Object getTransferData( DataFlavor dataFlavor )
    throws UnsupportedFlavorException
  {
    if ( ( dataFlavor.getRepresentationClass() != null ) && dataFlavor.getRepresentationClass().equals( getClass() ) )
    {
      return( this );
    }
    else
    {
      throw new UnsupportedFlavorException( dataFlavor );
    }
  }

  @Override
  public DataFlavor[] getTransferDataFlavors()
  {
    DataFlavor[] result = null;
    DataFlavor df;

    df = getDataFlavor();
    if ( df != null )
    {
      result = new DataFlavor[] { df };
    }
    else
    {
      result = new DataFlavor[0];
    }

    return( result );
  }
  

  @Override
  public boolean isDataFlavorSupported( DataFlavor dataFlavor )
  {
    if ( (dataFlavor.getRepresentationClass() != null) &&  dataFlavor.getRepresentationClass().equals( getClass() ) )
    {
      return true;
    }
    else
    {
      return false;
    }
  }  

  public static DataFlavor getDataFlavor()
  {
    String type;

    if ( flavor == null )
    {
      try
      {
        type = DataFlavor.javaJVMLocalObjectMimeType + ";class=" + SeriesList.class.getName();
        flavor = new DataFlavor( type );
      }
      catch( Exception ex )
      {
        ex.printStackTrace( );
        flavor = null;
      }
    }

    return flavor;
  }

}
