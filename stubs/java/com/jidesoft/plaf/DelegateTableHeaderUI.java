// Stand-in for the commercial JIDE interface com.jidesoft.plaf.DelegateTableHeaderUI (not served): a table header
// UI that paints and handles the mouse through a TableHeaderUIDelegate.
package com.jidesoft.plaf;

public interface DelegateTableHeaderUI {
    TableHeaderUIDelegate getHeaderUIDelegate();

    int getRolloverColumn();

    void setRolloverColumn(int column);
}
