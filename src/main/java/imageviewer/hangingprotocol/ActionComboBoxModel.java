/*
 * Backs a combo box with a list of BaseAction objects plus the one selected; KeyBindingDialog
 * fills it with candidate actions, then selects by ID or falls back to the first entry.
 */
package imageviewer.hangingprotocol;

import imageviewer.commands.actions.BaseAction;

import java.util.ArrayList;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

class ActionComboBoxModel extends AbstractListModel implements ComboBoxModel {

  // ===================================
  // private members
  // ===================================
  private ArrayList actions; // tipo: BaseAction
  private BaseAction selectedAction;
  // ===================================
  // constructor
  // ===================================
  public ActionComboBoxModel(ArrayList actions) {
    // The caller's list is kept as is, so later changes to it show here without any change event.
    this.actions = actions;
  }
  // ===================================
  // public methods - ListModel
  // ===================================
  @Override
  public Object getElementAt(int index) {
    return this.actions.get(index);
  }

  @Override
  public int getSize() {
    return this.actions.size();
  }

  // ===================================
  // public methods - ComboBoxModel
  // ===================================
  @Override
  public Object getSelectedItem() {
    return selectedAction;
  }

  @Override
  public void setSelectedItem(Object anItem) {
    this.selectedAction = (BaseAction)anItem;
    // The -1,-1 range is the Swing signal that the selection changed, which makes the combo
    // repaint its shown item.
    fireContentsChanged(this, -1, -1);
  }

  // ===================================
  // public methods
  // ===================================  
  public void selectActionById(String actionId)
  {
    for(int n=0;n<this.actions.size();n++)
    {
      // Linear scan where the first ID match wins; with no match the selection stays as it was.
      if (((BaseAction)this.actions.get(n)).getID().equals(actionId))
      {
        this.setSelectedItem(this.actions.get(n));
        return;
      }
    }
  }

  public void selectFirst()
  {
    // An empty list leaves the selection null.
    if(!this.actions.isEmpty())
    {
      this.setSelectedItem(this.actions.get(0));
    }
  }
  
}
