/*
 * Handles a mouse press on the window/level pad. It first activates the selected study panel, then
 * moves the marker for the left button or resets the image's window level for any other button.
 */
package imageviewer.widgets;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ThumbPressListener extends MouseAdapter
{
  final ImagePositionPanel thumb;
  ThumbPressListener(ImagePositionPanel thumb) {
    super();
    this.thumb = thumb;
  }
  public void mousePressed(MouseEvent e)
  {
    boolean button1 = ((e.getModifiers() & InputEvent.BUTTON1_MASK) == 
      InputEvent.BUTTON1_MASK);
    boolean button3 = ((e.getModifiers() & InputEvent.BUTTON3_MASK) ==
      InputEvent.BUTTON3_MASK);
    Point p = e.getPoint();
    
    // When the display panel refuses the selected panel, nothing happens, not even activation.
    if (thumb.image.getDisplayPanel().canUseSelectedPanel(true)==false) {	
    	return;
    }
    thumb.image.getDisplayPanel().activatePanel(thumb.image.getDisplayPanel().getSelectedStudyPanel());
    
    if (button1)
      thumb.moveMarker(p.x, p.y);
    else
    	thumb.viewer.getWindowCommands().resetWindowLevel(thumb.image);
  }
  public void mouseReleased(MouseEvent ev)
  {
  }
}
