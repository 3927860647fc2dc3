// Stand-in for the commercial JIDE list interface com.jidesoft.list.GroupableListModel (not served): a list model whose
// elements each belong to a group.
package com.jidesoft.list;

import javax.swing.ListModel;

public interface GroupableListModel extends ListModel {
    /** The groups in the order they are shown; groups with no element are shown too. */
    Object[] getGroups();

    Object getGroupAt(int index);

    void addListGroupChangeListener(ListGroupChangeListener l);

    void removeListGroupChangeListener(ListGroupChangeListener l);
}
