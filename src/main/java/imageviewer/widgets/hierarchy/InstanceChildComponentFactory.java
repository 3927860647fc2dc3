package imageviewer.widgets.hierarchy;

import com.jidesoft.grid.HierarchicalTable;
import com.jidesoft.grid.HierarchicalTableComponentFactory;
import com.jidesoft.grid.TreeLikeHierarchicalPanel;
import com.jidesoft.swing.DefaultOverlayable;
import com.jidesoft.swing.JideSwingUtilities;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Factory for the instance level of the table hierarchy. Creates an
 * InstanceTable and registers it with the parent SeriesTable.
 *
 * @see PatientStudyTable
 * @see InstanceTable
 */
public class InstanceChildComponentFactory implements HierarchicalTableComponentFactory {

    private PatientStudyTable owner;

    /**
     * Constructor for the InstanceChildComponentFactory.
     */
    public InstanceChildComponentFactory(PatientStudyTable owner) {
        this.owner = owner;
    }

    /**
     * Create an InstanceTable to display the child instances. The TableModel
     * is coupled to the child specified at the parent row.
     */
    @Override
    public Component createChildComponent(
            HierarchicalTable hierarchicalTable, Object value, int row) {

        // Not checked here; InstanceTable's constructor casts the value to TreeLevelTableModel.
        TableModel model = (TableModel) value;
        // Create the instance table
        InstanceTable iTable = new InstanceTable(owner, hierarchicalTable, model);
        TreeLikeHierarchicalPanel panel = new TreeLikeHierarchicalPanel(
                new NoWheelScrollPane(iTable));
        panel.setBackground(iTable.getMarginBackground());
        // Must follow the table's construction. The spinner starts at once if the source is
        // already locked.
        DefaultOverlayable overlay = iTable.createOverlay(panel);
        panel.addComponentListener(new InstanceResizeListener(this, overlay));

        // Register listener that allows update
        ((SeriesTable) hierarchicalTable).addListener(iTable);

        return overlay;
    }

    /**
     * Unregister and delete the InstanceTable registered at specified series
     * row number.
     */
    @Override
    public void destroyChildComponent(
            HierarchicalTable hierarchicalTable, Component component, int row) {
        // Finds the InstanceTable inside the overlay returned by createChildComponent.
        Component table = JideSwingUtilities.getFirstChildOf(JTable.class, component);

        // Teardown mirrors creation: leave the selection group, drop model and source listeners,
        // then unregister from the SeriesTable.
        if (table instanceof InstanceTable) {
            InstanceTable iTable = (InstanceTable) table;

            // Remove the selection model from the selection group
            iTable.removeFromGroup(owner.getSelectionGroup());

            // Allow memory to be garbage-collected
            iTable.dispose();

            // Unregister the table as a listener
            ((SeriesTable) hierarchicalTable).removeListener(iTable);
        }
    }
}
