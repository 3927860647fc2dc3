/*
 * Timer callback that requests focus for the owning frame, fired once 500 ms after its first
 * layout.
 */
package imageviewer.display;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FocusRequester
  implements ActionListener
{

  final DisplayListener owner;

  @Override
  public void actionPerformed(ActionEvent event)
  {
    owner.requestFocus();
  }

  FocusRequester(DisplayListener candidate)
  {
    owner = candidate;
  }
}
