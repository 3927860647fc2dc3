/*
 * Draws each list or combo entry as a BaseAction, showing its key-binding description and, if the
 * action has one, its small icon; KeyBindingDialog installs it on its action combo.
 */
package imageviewer.hangingprotocol;

import imageviewer.commands.actions.BaseAction;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * class ActionCellRenderer
 *
 * ==========================================================
 */
public class ActionCellRenderer extends DefaultListCellRenderer {
	
  // ===================================
  // members
  // ===================================
  final KeyBindingDialog dialog;
  
  // ===================================
  // constructor
  // ===================================
  public ActionCellRenderer(KeyBindingDialog dialog) {
    this.dialog = dialog;
  }
  
  /**
   * The default renderer sets colours, border and selection look first, then text and icon are
   * overwritten; a non-null value that is not a BaseAction makes the cast throw
   * ClassCastException.
   */
  @Override
  public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
    // Get the renderer component from parent class
    JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

    // Set the text and Icon.
    BaseAction action = (BaseAction) value;

    if (action != null) {
      label.setText(action.getKeyBindDescr());

      Icon icon = (Icon) action.getValue(Action.SMALL_ICON);

      if (icon != null) {
        label.setIcon(icon);
      }
    }

    return label;
  }
}
