package com.jidesoft.list;

import com.jidesoft.filter.Filter;

/**
 * This interface provides a way to filter list elements.
 */
public interface ListFilter extends Filter {
    /**
     * Row index of the list element this filter is applied to.
     */
    void setRowIndex(int row);
}
