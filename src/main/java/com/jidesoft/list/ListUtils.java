package com.jidesoft.list;

import javax.swing.JList;

/**
 * Utility class for list.
 */
public class ListUtils {
    /**
     * Ensures that the selection always appears. If multiple items are selected, it will ensure that the last and
     * the first selected items are visible.
     * 
     * @param list the list
     */
    public static void ensureSelectionVisible(JList list) {
        // -1 means nothing is selected; the minimum index is then -1 too.
        int last = list.getMaxSelectionIndex();
        if (last != -1)
            list.ensureIndexIsVisible(last);
        // The first item is scrolled to last, so it stays visible when the selection exceeds the
        // viewport.
        int first = list.getMinSelectionIndex();
        if (last != -1 && first != last)
            list.ensureIndexIsVisible(first);
    }
}
