/*
 * Closes the font chooser dialog when OK is pressed, first setting its result to
 * JOptionPane.OK_OPTION for getResult.
 */
package imageviewer.widgets;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

class OkListener implements ActionListener {
final FontChooserDialog dialog;
OkListener(FontChooserDialog listener) {
  this.dialog = listener;
}
public void actionPerformed(ActionEvent e) {
  dialog.result = JOptionPane.OK_OPTION;
  dialog.dispose();
}
}
