/*
 * Combo box model over a list of actions supplied by the caller, with the chosen action held apart
 * from the list. The selection can be set directly, by action ID, or to the first entry, and each
 * change notifies the model's listeners.
 */
package imageviewer.hangingprotocol;

import imageviewer.commands.actions.BaseAction;

import java.util.ArrayList;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

class ActionComboBoxModel2 extends AbstractListModel implements ComboBoxModel {
    private ArrayList actions;
    private BaseAction selectedAction;

    public ActionComboBoxModel2(ArrayList actions) {
        this.actions = actions;
    }

    @Override
    public Object getElementAt(int index) {
        return this.actions.get(index);
    }

    @Override
    public int getSize() {
        return this.actions.size();
    }

    @Override
    public Object getSelectedItem() {
        return this.selectedAction;
    }

    @Override
    public void setSelectedItem(Object item) {
        this.selectedAction = (BaseAction)item;
        // The range -1, -1 is the usual Swing signal that the selection changed rather than the
        // list content.
        fireContentsChanged(this, -1, -1);
    }

    /**
     * Selects the first action whose ID equals id. If no action matches, the current selection
     * stays as it was.
     */
    public void selectById(String id) {
        for(int index = 0; index < this.actions.size(); ++index) {
            BaseAction action = (BaseAction)this.actions.get(index);
            if(action.getID().equals(id)) {
                this.setSelectedItem(this.actions.get(index));
                return;
            }
        }

    }

    /**
     * On an empty list this does nothing and the old selection is kept.
     */
    public void selectFirst() {
        if(!this.actions.isEmpty()) {
            this.setSelectedItem(this.actions.get(0));
        }

    }
}
