/*
 * Describes one entry that a display-preset chooser can show: a saved view spec, a view named by a
 * string, a stage named by a string, or no preset. The kind chosen at construction decides which
 * value field matters. equals, toString and getLabel all switch on that same kind. Text for every
 * kind except a saved spec comes from the shared resource bundle.
 */
package imageviewer.hanging;

import elrono.resources.ServiceLocator;

public class DisplayPreset
{
  /**
   * Always one of the four constants below, because the constructor maps any other value to NONE.
   */
  private int                         kind          = 0;
  public static final int             NONE          = 0;
  public static final int             USPRESET      = 1;
  public static final int             USVIEW        = 2;
  public static final int             USSTAGE       = 3;
  private ViewSpec                    source;
  private String                      viewName;
  private String                      stageName;

  /**
   * src is cast to ViewSpec for USPRESET and to String for the two named kinds, so an argument of
   * the wrong type throws ClassCastException. Fields the kind does not use are set to empty
   * strings or null.
   */
  public DisplayPreset( Object src, int kind )
  {
    switch ( kind )
    {
      case USPRESET:
        this.kind = kind;
        this.source = (ViewSpec) src;
        viewName = "";
        stageName  = "";
        break;
      case USVIEW:
        this.kind = kind;
        this.source = null;
        this.viewName = (String) src;
        stageName  = "";
        break;
      case USSTAGE:
        this.kind = kind;
        this.source = null;
        viewName = "";
        stageName  = (String) src;
        break;
      default:
        this.kind = NONE;
        this.source = null;
        viewName = "";
        stageName  = "";
        break;
    }
  }

  public int getKind()
  {
    return kind;
  }

  public ViewSpec getSource()
  {
    return source;
  }

  public String getViewName()
  {
    return viewName;
  }

  public String getStageName()
  {
    return stageName;
  }

  @Override
  public boolean equals( Object obj )
  {
    DisplayPreset other;

    if ( obj instanceof DisplayPreset == false ) return false;

    other = (DisplayPreset) obj;

    if ( kind != other.kind ) return false;

    switch( kind )
    {
      case NONE:
        return true;
      case USPRESET:
        return source.equals( other.source );
      case USVIEW:
        return viewName.equals( other.viewName );
      case USSTAGE:
        return stageName.equals( other.stageName );
      default:
        return false;
    }
  }

  @Override
  public String toString()
  {
    switch( kind )
    {
      case NONE:
        return( ServiceLocator.getResources().getString( "display.noPreset" ) );
      case USPRESET:
        source.getProtocol();
        return( "<html>" + source.getName() + "</html>" );
      case USVIEW:
        return( "<html>" + ServiceLocator.getResources().getString( "display.usView" ) + " [<b>" + viewName + "</b>]</html>" );
      case USSTAGE:
        return( "<html>" + ServiceLocator.getResources().getString( "display.usStage" ) + " [<b>" + stageName + "</b>]</html>" );
      default:
        return( ServiceLocator.getResources().getString( "display.unknownPreset" ) );
    }
  }

  public String getLabel()
  {
    switch( kind )
    {
      case NONE:
        return( ServiceLocator.getResources().getString( "display.noPreset" ) );
      case USPRESET:
        return source.getName();
      case USVIEW:
        return( ServiceLocator.getResources().getString( "display.usView" ) + " [" + viewName + "]" );
      case USSTAGE:
        return( ServiceLocator.getResources().getString( "display.usStage" ) + " [" + stageName + "]" );
      default:
        return( ServiceLocator.getResources().getString( "display.unknownPreset" ) );
    }
  }
}
