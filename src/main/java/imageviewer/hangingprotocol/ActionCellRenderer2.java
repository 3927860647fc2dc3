/*
 * Renders each action in a list or combo box as a label that shows the action's key-binding
 * description and, when the action provides one, its small icon.
 */
package imageviewer.hangingprotocol;

import imageviewer.commands.actions.BaseAction;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;

public class ActionCellRenderer2 extends DefaultListCellRenderer {
    final AssociatedActionDialog owner;

    public ActionCellRenderer2(AssociatedActionDialog owner) {
        this.owner = owner;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // The default renderer sets the selection colours and font first. Text and icon are then
        // overwritten on that same label, so a null entry keeps the default rendering.
        JLabel label = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        BaseAction action = (BaseAction)value;
        if(action != null) {
            label.setText(action.getKeyBindDescr());
            // The icon comes from the action's "SmallIcon" value. When that is absent, the label
            // keeps whatever icon the default renderer chose.
            Icon icon = (Icon)action.getValue("SmallIcon");
            if(icon != null) {
                label.setIcon(icon);
            }
        }

        return label;
    }
}
