/*
 * Handles ENTER in the combo box's editor: it first commits or ends the edit, then runs the root
 * pane's WHEN_IN_FOCUSED_WINDOW ENTER binding, such as a dialog's default button. How the edit
 * ends depends on the cell editor kept in the "AbstractComboBox.isTableCellEditor" client
 * property. It always returns true, marking the key as handled.
 */
package com.jidesoft.combobox;

import com.jidesoft.grid.AbstractJideCellEditor;
import com.jidesoft.swing.DelegateAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.CellEditor;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

class AbstractComboBox$EditorComponent$0 extends DelegateAction {
    final AbstractComboBox$EditorComponent editorComponent;

    AbstractComboBox$EditorComponent$0(AbstractComboBox$EditorComponent component) {
        super();
        editorComponent = component;
    }

    public boolean delegateActionPerformed(ActionEvent event) {
        boolean flag = PopupPanel.flowFlag != 0;
        Object cellEditor = editorComponent.comboBox.getClientProperty("AbstractComboBox.isTableCellEditor");
        // Without an AbstractJideCellEditor, or with a nonzero flowFlag, the edit is committed as
        // on focus loss. Inside one, a visible popup commits. An editable combo box whose editor
        // passes ENTER to the table replays a synthetic ENTER press through its ancestor bindings
        // so the table receives it. Otherwise, if ENTER is not passed on, cell editing stops.
        if (!(cellEditor instanceof AbstractJideCellEditor) || flag) {
            editorComponent.comboBox.commitEditWithFocusLostBehavior(true);
        } else if (editorComponent.comboBox.getPopupPanel() != null && editorComponent.comboBox.isPopupVisible()) {
            editorComponent.comboBox.commitEditWithFocusLostBehavior(true);
        } else if (editorComponent.comboBox.isEditable() && ((AbstractJideCellEditor) cellEditor).isPassEnterKeyToTable()) {
            KeyStroke kst = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
            KeyEvent keyEvent = new KeyEvent(editorComponent.comboBox, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n');

            editorComponent.comboBox.processKeyBinding(kst, keyEvent, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, true);
        } else if (!((AbstractJideCellEditor) cellEditor).isPassEnterKeyToTable()) {
            ((CellEditor) cellEditor).stopCellEditing();
        }
        // hand ENTER on to the root pane's own binding
        JRootPane root = SwingUtilities.getRootPane(editorComponent.comboBox);
        JRootPane rootpane = root;
        if (!flag && rootpane == null) {
            return true;
        }
        InputMap inputmap = rootpane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        ActionMap actionmap = rootpane.getActionMap();
        if (inputmap != null && (actionmap != null || flag)) {
            // The root pane's action gets a copy of the event with the root pane as source; no
            // ENTER binding or no matching action leaves the root pane untouched.
            Object actionKey = inputmap.get(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
            if (actionKey != null) {
                Action action = actionmap.get(actionKey);
                Action action1 = action;
                if (!flag && action1 == null) {
                    return true;
                }
                action1.actionPerformed(new ActionEvent(root, event.getID(), event.getActionCommand(),
                        event.getWhen(), event.getModifiers()));
            }
        }
        return true;
    }


}
