/*
 * Adapts the action list of a hanging protocol step to a three-column Swing table of level, icon
 * and description. Every call reads the owner's actions list directly, so the rows follow whatever
 * that list holds when the table asks. Headings and cell text are looked up in the shared resource
 * bundle at call time.
 */
package imageviewer.hanging;

import imageviewer.commands.actions.BaseAction;
import elrono.resources.ServiceLocator;

import javax.swing.Icon;
import javax.swing.table.AbstractTableModel;

class ActionTableModel extends AbstractTableModel {
    /**
     * The step whose actions field supplies every row; the model keeps no list of its own.
     */
    final HangingProtocolStep owner;
    
    ActionTableModel(HangingProtocolStep owner) {
        super();
        this.owner = owner;
    }
    
    @Override
    public int getRowCount() {
        return owner.actions.size();
    }
    
    @Override
    public int getColumnCount() {
        return 3;
    }
    
    @Override
    public String getColumnName(int cIndex) {
        switch(cIndex) {
            case 0:
                return ServiceLocator.getResources().getString("associatedAction.levelHeading");
            case 1:
                return ServiceLocator.getResources().getString("associatedAction.iconHeading");
            case 2:
                return ServiceLocator.getResources().getString("associatedAction.descrHeading");
        }
        // Indices outside 0 to 2 get an empty heading rather than null.
        return "";
    }
    
    @Override
    public Class getColumnClass(int cIndex) {
        switch(cIndex) {
            case 1:
                // Declaring Icon lets a JTable choose its icon renderer for this column; every
                // other column is reported as String and renders as text.
                return Icon.class;
        }
        
        return String.class;
    }
    
    @Override
    public Object getValueAt(int rowIndex, int cIndex) {
        ActionReference action = null;
        
        // A row past the end of the list leaves action null, so the cell is empty instead of
        // throwing.
        if (rowIndex < owner.actions.size()) {
            action =(ActionReference) owner.actions.get(rowIndex);
        }
        
        if (action != null) {
            switch(cIndex) {
                case 0:
                    if (action.getActionLevel() == 0) {
                        return ServiceLocator.getResources().getString("associatedAction.levelViewer");
                    }
                    else if (action.getActionLevel() == 1) {
                        return ServiceLocator.getResources().getString("associatedAction.levelScreen");
                    }
                    // Other levels fall through to the icon
                case 1:
                    return BaseAction.getSmallIcon(action.getActionId());
                case 2:
                    // The description falls back from the key-binding text to the short
                    // description, then to the name, and finally to the raw id. For an id of zoom,
                    // the first key tried is action.zoom.keyBindDescr.
                    String descr = ServiceLocator.getResources().getString("action." + action.getActionId() + ".keyBindDescr");
                    if (descr != null && !descr.isEmpty()) {
                        return descr;
                    }
                    descr = ServiceLocator.getResources().getString("action." + action.getActionId() + ".shortDescr");
                    if (descr != null && !descr.isEmpty()) {
                        return descr;
                    }
                    descr = ServiceLocator.getResources().getString("action." + action.getActionId() + ".name");
                    if (descr != null && !descr.isEmpty()) {
                        return descr;
                    }
                    return action.getActionId();
            }
        }
        
        // Reached for a missing row or for a column index outside 0 to 2.
        return null;
    }
}
