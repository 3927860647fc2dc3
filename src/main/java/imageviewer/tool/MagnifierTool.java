/*
 * Shows a square, zoomed view of the image under the mouse while a button is held on an
 * ImagePanel. A press builds the zoom panel and adds it, each drag recentres it, and a release
 * removes it. The panel and its display are kept in fields, so a second press or a press on
 * another display first takes down the old panel.
 */
package imageviewer.tool;

import imageviewer.ImageViewer;
import imageviewer.display.ImagePanel;
import imageviewer.settings.UserSettings;
import imageviewer.widgets.ImageZoomPanel;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.border.LineBorder;

import elrono.util.StringUtil;
import elrono.cadmarker.Annotation2;

/**
 * Magnifying glass tool.
 */
public class MagnifierTool extends Tool
{

  private ImageZoomPanel magnifierPanel = null;


  public MagnifierTool(ImageViewer viewer)
  {
    super(viewer, "Magnifier");
  }


  @Override
  public void mousePressed(ImagePanel display, int x, int y, int modifiers)
  {
    setDisplay(display);

    cursor = Annotation2.MAGNIFIER_CURSOR;
    display.resetOverlay();

    // A panel left over from an earlier press that had no release is detached and removed first,
    // so this tool keeps at most one magnifier on the display.
    if (magnifierPanel != null)
    {
      magnifierPanel.setDisplay(null);
      display.remove(magnifierPanel);
      display.repaint();
      magnifierPanel = null;
    }

    magnifierPanel = new ImageZoomPanel();
    magnifierPanel.setDisplay(display);
    // The zoom factor and the side length in pixels are read from the user settings on every
    // press, so a changed setting takes effect at the next press.
    magnifierPanel.setZoom(UserSettings.getInstance().magnifierZoomFactor);
    magnifierPanel.setSize(UserSettings.getInstance().magnifierPixelSize,
        UserSettings.getInstance().magnifierPixelSize);
    magnifierPanel.setBorder(new LineBorder(Color.white, 1));
    magnifierPanel.setLayout(new BorderLayout());

    display.add(magnifierPanel);

    magnifierPanel.centerOn(x, y);
  }


  @Override
  public void mouseReleased(ImagePanel display, int x, int y, int modifiers)
  {
    setDisplay(display);

    cursor = Annotation2.DEFAULT_TOOL_CURSOR;

    if (magnifierPanel != null)
    {
      magnifierPanel.setDisplay(null);
      display.remove(magnifierPanel);
      display.repaint();
      magnifierPanel = null;
    }
  }


  @Override
  public void mouseDragged(ImagePanel display, int x, int y, int modifiers)
  {
    setDisplay(display);

    cursor = Annotation2.MAGNIFIER_CURSOR;


    // If a display switch has already dropped the panel, a drag only updates the cursor.
    if (magnifierPanel != null)
      magnifierPanel.centerOn(x, y);
  }


  private void setDisplay(ImagePanel newDisplay)
  {
    // When an event comes from another display, the panel still on the old display is removed from
    // it and forgotten. Without this, a later drag or release would act on the wrong panel.
    if (display != null && !StringUtil.areEqual(display, newDisplay))
    {
      if (magnifierPanel != null)
      {
        display.remove(magnifierPanel);
        display.repaint();
      }
      magnifierPanel = null;
    }
    display = newDisplay;
  }
}
