package imageviewer.widgets.hierarchy;

import com.jidesoft.grid.HierarchicalTable;
import com.jidesoft.grid.HierarchicalTableComponentFactory;
import com.jidesoft.grid.HierarchicalTableModel;
import com.jidesoft.grid.TreeLikeHierarchicalPanel;
import com.jidesoft.swing.DefaultOverlayable;
import com.jidesoft.swing.JideSwingUtilities;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Factory for the patient-study level table hierarchy. Creates a StudyTable
 * and adds a listener for patient events.
 *
 * @see PatientStudyTable
 * @see StudyTable
 */
public class HierarchyChildComponentFactory implements HierarchicalTableComponentFactory {

    private PatientStudyTable owner;

    /**
     * Constructor for this HierarchyChildComponentFactory
     */
    public HierarchyChildComponentFactory(PatientStudyTable owner) {
        this.owner = owner;
    }

    /**
     * Create a StudyTable for the patient to display its child studies in. The
     * TableModel is coupled to the child specified at patient parentRow.
     */
    @Override
    public Component createChildComponent(
            HierarchicalTable hierarchicalTable, Object value, int row) {

        // Only hierarchical child models get a nested table; any other value yields no child
        // component.
        TableModel child = (TableModel) value;
        if (child instanceof HierarchicalTableModel) {
            // Create the study table
            StudyTable sTable = new StudyTable(owner, hierarchicalTable, child);
            TreeLikeHierarchicalPanel panel = new TreeLikeHierarchicalPanel(
                    new NoWheelScrollPane(sTable));
            panel.setBackground(sTable.getMarginBackground());
            // The returned overlay is the component later passed to destroyChildComponent, which
            // locates the table inside it.
            DefaultOverlayable overlay = sTable.wrapWithProgress(panel);
            // Keeps the overlay at its preferred height whenever the panel is resized.
            panel.addComponentListener(new HierarchyResizeListener(this, overlay));

            // Register listener that allows update
            ((PatientStudyTable) hierarchicalTable).addPatientListener(sTable);

            return overlay;

        } else {
            return null;
        }
    }

    /**
     * Unregister and delete the table registered at specified row number.
     */
    @Override
    public void destroyChildComponent(
            HierarchicalTable hierarchicalTable, Component component, int row) {
        // Takes the first JTable found inside the component, which may be either a StudyTable or a
        // SeriesTable.
        Component table = JideSwingUtilities.getFirstChildOf(JTable.class, component);

        // Each branch disposes the table and removes the listener registration made for it.
        if (table instanceof StudyTable) {
            StudyTable sTable = (StudyTable) table;
            sTable.joinSelectionGroup(owner.getSelectionGroup());

            // Allow memory to be garbage-collected
            sTable.dispose();

            // Unregister the table as a listener
            ((PatientStudyTable) hierarchicalTable).removePatientListener(sTable);

        } else if (table instanceof SeriesTable) {
            SeriesTable sTable = (SeriesTable) table;

            sTable.joinSelectionGroup(owner.getSelectionGroup());

            // Allow memory to be garbage-collected
            sTable.dispose();

            // Unregister the table as a listener
            ((PatientStudyTable) hierarchicalTable).removeStudyListener(sTable);
        }
    }
}
