/*
 * Base for study filters: subclasses decide acceptance and call notifyChanged to tell the
 * registered FilterListeners. Listeners are held through weak references, so registering one does
 * not keep it alive.
 */
package imageviewer.hanging;

import elrono.dicom2.Study;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class SeriesFilter
{
  protected final ArrayList listeners = new ArrayList( );

  public void addListener( FilterListener listener )
  {
    synchronized( listeners )
    {
      listeners.add( new WeakReference( listener ) );
    }
  }

  public void notifyChanged( SeriesFilter filter )
  {
    FilterListener listener;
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
          listener = (FilterListener) ( (WeakReference) listeners.get( i ) ).get();
          if ( listener != null )
            i++;
          else
            listeners.remove( i );
        }
        else
          ok = false;
      }
      if ( listener != null )
        listener.onFilterChanged( filter );
    }
  }  

  public abstract boolean accepts( Study study );
}
