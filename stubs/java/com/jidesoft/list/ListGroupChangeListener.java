// Stand-in for the commercial JIDE list interface com.jidesoft.list.ListGroupChangeListener (not served): hears that
// the grouping of a GroupableListModel changed; the changes come as list data events.
package com.jidesoft.list;

import javax.swing.event.ListDataListener;

public interface ListGroupChangeListener extends ListDataListener {
}
