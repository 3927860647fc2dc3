// Stand-in for the commercial JIDE grid interface com.jidesoft.grid.HierarchicalTableComponentFactory (not
// served): builds the component shown beneath an expanded row of a HierarchicalTable, and disposes of it.
package com.jidesoft.grid;

import java.awt.Component;

public interface HierarchicalTableComponentFactory {
    Component createChildComponent(HierarchicalTable table, Object value, int row);

    void destroyChildComponent(HierarchicalTable table, Component component, int row);
}
