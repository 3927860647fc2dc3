/*
 * Moves the window/level marker while the mouse is dragged with the left button. It acts only when
 * the display panel allows use of the selected panel.
 */
package imageviewer.widgets;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class ThumbDragListener extends MouseMotionAdapter
{
  final ImagePositionPanel thumb;
  ThumbDragListener(ImagePositionPanel thumb) {
    super();
    this.thumb = thumb;
  }
  public void mouseDragged(MouseEvent e)
  {
    boolean button1 = ((e.getModifiers() & InputEvent.BUTTON1_MASK) == 
      InputEvent.BUTTON1_MASK);
    boolean button3 = ((e.getModifiers() & InputEvent.BUTTON3_MASK) == 
      InputEvent.BUTTON3_MASK);
    Point p = e.getPoint();
    // Checked before anything else, so a refused panel ignores the drag.
    if (thumb.image.getDisplayPanel().canUseSelectedPanel(true)==false) {	
    	return;
    }
    if (button1)
      thumb.moveMarker(p.x, p.y);
   
  }
}
