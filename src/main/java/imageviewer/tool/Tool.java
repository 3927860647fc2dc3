/*
 * Base class for the viewer's mouse tools: it holds a tool's name, its viewer, its current display
 * and its cursor, and gives empty handlers for each mouse event that subclasses override. The name
 * drives the defaults: it picks the starting cursor, the icon resource and the display-name key.
 * The two flags tell ToolManager's menus whether the tool may go on a mouse button or on the
 * wheel. attachGraphicTo hands a new graphic to a display.
 */
package imageviewer.tool;

import com.kitfox.svg.app.beans.SVGIcon;

import imageviewer.ImageViewer;
import imageviewer.display.ImagePanel;
import imageviewer.utility.GUIUtil;

import java.awt.Cursor;
import java.awt.Dimension;

import elrono.cadmarker.Annotation2;
import elrono.cadmarker.CadMarker;
import elrono.model.cadmarker.PointAnnotation;
import elrono.model.cadmarker.TextAnnotation;
import elrono.cadmarker.ViewEvent;
import elrono.cadmarker.ViewState;
import elrono.resources.ServiceLocator;

public class Tool
{

  protected ImageViewer viewer = null;
  protected String toolName;
  protected ImagePanel display = null;
  protected SVGIcon icon;
  /**
   * Set from selectCursor at construction; getCursor returns the current value. Subclasses such as
   * MagnifierTool change it as the mouse is used.
   */
  protected Cursor cursor;
  /**
   * By default a tool can be put on a mouse button but not on the wheel.
   */
  protected boolean mouseButtonEnabled = true;
  protected boolean wheelEnabled = false;


  public Tool(ImageViewer viewer, String toolName)
  {
    this.viewer = viewer;
    this.toolName = toolName;

    // toolName is assigned first because selectCursor reads it. An override of selectCursor runs
    // here, before the subclass constructor body.
    cursor = selectCursor();
  }

  @Override
  public String toString()
  {
    return "Tool: [" + toolName + "]";
  }

  public String getToolName()
  {
    return toolName;
  }

  public boolean isMouseButtonEnabled()
  {
    return mouseButtonEnabled;
  }

  public boolean isWheelEnabled()
  {
    return wheelEnabled;
  }

  /**
   * ToolManager.setActiveTool calls this only when this tool replaces a different active tool.
   */
  public void onActivate()
  {
  }

  public Cursor selectCursor()
  {
    // Names match exactly and are case-sensitive. The drawing tools get the drawing cursor, Pan
    // gets the pan cursor, and any other name, e.g. Magnifier, gets the default cursor.
    if (toolName.equals("Zoom") || toolName.equals("MeasCalibrate") ||
        toolName.equals("MeasDistance") || toolName.equals("MeasHVDistance") ||
        toolName.equals("MeasDistAndAngles") ||
        toolName.equals("MeasAngleA") || toolName.equals("MeasAngleB") ||
        toolName.equals("MeasArea") || toolName.equals("MeasAreaEllipse") ||
        toolName.equals("MeasDensity") ||
        toolName.equals("AnnotLine") || toolName.equals("AnnotPolyline") ||
        toolName.equals("AnnotInterpolated") || toolName.equals("AnnotFreeHand") ||
        toolName.equals("AnnotRectangle") || toolName.equals("AnnotEllipse") || toolName.equals("AnnotText") ||
        toolName.equals("Shutter"))
    {
      return Annotation2.DRAWING_CURSOR;
    }

    else if (toolName.equals("Pan"))
    {
      return Annotation2.PAN_CURSOR;
    }

    else
      return Annotation2.DEFAULT_TOOL_CURSOR;
  }

  public Cursor getCursor()
  {
    return cursor;
  }

  public SVGIcon getIcon()
  {
    // Loaded once from tool.<name>.svg, cached, and sized as a square of the button icon size.
    if (icon == null)
    {
      icon = GUIUtil.loadSvgIcon("tool." + toolName + ".svg");
      icon.setPreferredSize(new Dimension(GUIUtil.getButtonIconSize(), GUIUtil.getButtonIconSize()));
    }

    return icon;
  }

  public String getDisplayName()
  {
    return ServiceLocator.getResources().getString("tool." + toolName + ".name");
  }

  /**
   * Both click overloads are empty, so a subclass must override the one its caller invokes.
   */
  public void mouseClicked(ImagePanel display, int x, int y)
  {
  }

  public void mouseClicked(ImagePanel display, int x, int y, int modifiers)
  {
  }

  public void mouseDoubleClicked(ImagePanel display, int x, int y, int modifiers)
  {
  }

  public void mouseDoublePressed(ImagePanel display, int x, int y, int modifiers)
  {
  }


  public void mouseEntered(ImagePanel display, int x, int y, int modifiers)
  {
  }

  public void mouseExited(ImagePanel display, int x, int y, int modifiers)
  {
  }

  public void mousePressed(ImagePanel display, int x, int y, int modifiers)
  {
  }

  public void mouseReleased(ImagePanel display, int x, int y, int modifiers)
  {
  }

  public void mouseWheelMoved(ImagePanel display, int x, int y, int modifiers)
  {
  }


  public void mouseDragged(ImagePanel display, int x, int y, int modifiers)
  {
  }


  public void mouseMoved(ImagePanel display, int x, int y, int modifiers)
  {
  }


  protected void attachGraphicTo(Annotation2 graphic, ImagePanel display)
  {
    // Types are checked in this order and the first match wins. A graphic of none of these types
    // is not attached.
    if (graphic instanceof ViewEvent)
      ((ViewEvent) graphic).attachTo(display);

    else if (graphic instanceof ViewState)
      ((ViewState) graphic).attachTo(display);

    else if (graphic instanceof PointAnnotation)
      ((PointAnnotation) graphic).attachTo(display);

    else if (graphic instanceof TextAnnotation)
      ((TextAnnotation) graphic).attachTo(display);

    else if (graphic instanceof CadMarker)
      ((CadMarker) graphic).attachTo(display);
  }
}
