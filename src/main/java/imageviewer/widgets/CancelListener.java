/*
 * Closes the font chooser dialog when Cancel is pressed, first setting its result to
 * JOptionPane.CANCEL_OPTION so getResult reports the cancel.
 */
package imageviewer.widgets;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

class CancelListener implements ActionListener
{
  final FontChooserDialog dialog;
  CancelListener(FontChooserDialog listener) {
    this.dialog = listener;
  }
  public void actionPerformed(ActionEvent e)
  {
    dialog.result = JOptionPane.CANCEL_OPTION;
    dialog.dispose();
  }
}
