/*
 * Builds and tears down the nested series tables that a hierarchical study table shows under an
 * expanded row. createChildComponent wraps a new SeriesTable in a scroll pane, a hierarchical
 * panel and an overlay, then registers it with whichever kind of parent table asked for it.
 * destroyChildComponent finds the table inside that overlay, removes it from the shared selection
 * group, disposes it and unregisters it from the same parent. The PatientStudyTable passed to the
 * constructor supplies the selection group used on teardown.
 */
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

public class ChildComponentFactory
	implements HierarchicalTableComponentFactory
{
	// Parent study list
	private PatientStudyTable parent;
	
	public ChildComponentFactory(PatientStudyTable parent)
	{
		this.parent = parent;
	}
	
	// Converts a value into row-level component
	@Override
	public Component createChildComponent(HierarchicalTable parentTable, Object value, int row)
	{
		TableModel model = (TableModel)value;
		// Only hierarchical models get a nested table; any other model yields null and so no child
		// component.
		if(!(model instanceof HierarchicalTableModel)) {
			return null;
		} else {
			// Create new series-level table
			SeriesTable child = new SeriesTable(parent, parentTable, model);
			
			// Wrap the series table in hierarchical panel
			TreeLikeHierarchicalPanel panel = new TreeLikeHierarchicalPanel(new NoWheelScrollPane(child));
			panel.setBackground(child.getMarginBackground());

			// Add progress indicator
			DefaultOverlayable overlay = child.createOverlay(panel);
			// Each time the panel is resized, the overlay is set to its preferred height.
			panel.addComponentListener(new OverlayResizeListener(this, overlay));
			
			// Add as child
			if(parentTable instanceof PatientStudyTable) {
				((PatientStudyTable)parentTable).addStudyListener(child);
			} else if(parentTable instanceof StudyTable) {
				((StudyTable)parentTable).addChildComponent(child);
			}
			
			// The overlay, not the table, is what the parent holds, so destroyChildComponent has
			// to search inside it for the table.
			return overlay;
		}
	}
	
	// Dispose the child table and detach it from its parent
	@Override
	public void destroyChildComponent(HierarchicalTable parentTable, Component component, int row)
	{
		// Dispose current table model
		Component comp = JideSwingUtilities.getFirstChildOf(JTable.class, component);
		// A SeriesTable is unregistered from the same parent table type that createChildComponent
		// registered it with.
		if(comp instanceof SeriesTable) {
			SeriesTable child = (SeriesTable)comp;
			// Selection cleanup must come before dispose, because StudyTable.dispose clears the
			// child list that joinSelectionGroup walks to reach nested tables.
			child.joinSelectionGroup(parent.getSelectionGroup());
			child.dispose();

			if(parentTable instanceof PatientStudyTable) {
				((PatientStudyTable)parentTable).removeStudyListener(child);
			} else if(parentTable instanceof StudyTable) {
				((StudyTable)parentTable).removeChildComponent(child);
			}
		} else if(comp instanceof StudyTable) {
			StudyTable child = (StudyTable)comp;
			child.joinSelectionGroup(parent.getSelectionGroup());
			child.dispose();
			((PatientStudyTable)parentTable).removePatientListener(child);
		}
	}
	
}
