/*
 * Drag-and-drop handler shared through one lazily created instance. Export packs the selected
 * studies of a PatientStudyTable, StudyTable or StudyListTable into a new SeriesList used as the
 * Transferable, expanding patient rows into their studies. Import changes only a StudyListTable:
 * it inserts at the drop row, appends when there is no row, and moves the studies when the drag
 * started in the same table. The component recorded by createTransferable is shared state that
 * importData reads for that same-table check.
 */
package imageviewer.widgets.hierarchy;

import com.jidesoft.grid.TableModelWrapperUtils;

import imageviewer.hanging.SeriesList;

import elrono.dicom2.PatientNode;
import elrono.dicom2.Record;
import elrono.dicom2.Study;

import java.awt.Component;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.TransferHandler;

public class StudyTransferHandler extends TransferHandler {

    private static StudyTransferHandler instance = null;
    /**
     * Component of the most recent export, compared against the drop target in importData.
     */
    private JComponent sourceComponent = null;

    /**
     * Synchronized so concurrent first calls still create only one instance.
     */
    public synchronized static StudyTransferHandler getInstance() {
        if (instance == null)
            instance = new StudyTransferHandler();
        return instance;
    }

    protected Transferable createTransferable(JComponent c) {
        sourceComponent = c;
        if (c instanceof PatientStudyTable) {
            PatientStudyTable table = (PatientStudyTable)c;
            PatientStudyTableModel model = table.getTableModel();
            SeriesList list = new SeriesList();
            int[] rows = table.getSelectedRows();
            for (int i = 0; i < rows.length; i++) {
                int actualIndex = TableModelWrapperUtils.getActualRowAt(table.getModel(), rows[i], PatientStudyTableModel.class);
                Record rec = model.getItemAt(actualIndex);
                if (rec instanceof Study)
                    list.addSeries((Study)rec);
                else if (rec instanceof PatientNode){
                    // A patient row adds every study found under that patient record.
                    Vector studies = ((PatientNode)rec).getChildrenByType("STUDY", true, null);
                    for (int j = 0; j < studies.size(); j++)
                        list.addSeries((Study)studies.get(j));
                }
            }
            return list;
        }
        else if (c instanceof StudyTable) {
            StudyTable table = (StudyTable)c;
            StudyTableModel model = table.getStudyModel();
            SeriesList list = new SeriesList();
            int[] rows = table.getSelectedRows();
            for (int i = 0; i < rows.length; i++) {
                int actualIndex = TableModelWrapperUtils.getActualRowAt(table.getModel(), rows[i], StudyTableModel.class);
                Study study = model.getStudyAt(actualIndex);
                list.addSeries(study);
            }
            return list;
        }
        else if (c instanceof StudyListTable) {
            StudyListTable table = (StudyListTable)c;
            StudyTableModel2 model = table.getTableModel();
            SeriesList list = new SeriesList();
            int[] rows = table.getSelectedRows();
            for (int i = 0; i < rows.length; i++) {
                int actualIndex = TableModelWrapperUtils.getActualRowAt(table.getModel(), rows[i], StudyTableModel2.class);
                Study study = model.getStudy(actualIndex);
                list.addSeries(study);
            }
            return list;
        }

        return null;
    }

    @Override
    public boolean canImport(TransferSupport support) {
        boolean answer = false;

        Component component = support.getComponent();
        // A drop on the scroll pane's empty area is treated as a drop on the table inside it.
        if (component instanceof JScrollPane) {
            component = ((JScrollPane)component).getViewport().getView();
        }
        if (component instanceof StudyListTable || component instanceof PatientStudyTable || component instanceof StudyTable) {
            // Only real drops, not clipboard pastes, carrying the SeriesList flavor are accepted.
            answer = support.isDrop() && support.isDataFlavorSupported(SeriesList.getDataFlavor());
        }
        return answer;
    }

    /**
     * All three tables offer only COPY and exportDone does nothing, so the export side never
     * alters the source list; same-table moves happen in importData.
     */
    public int getSourceActions(JComponent c) {
        if (c instanceof PatientStudyTable || c instanceof StudyTable || c instanceof StudyListTable)
            return COPY;
        return NONE;
    }

    @Override
    public boolean importData(TransferSupport support) {

        boolean answer = false;

        try {
            Component component = support.getComponent();
            if (component instanceof JScrollPane) {
                component = ((JScrollPane)component).getViewport().getView();
            }
            if (component instanceof StudyListTable) {
                StudyListTable table = (StudyListTable)component;
                StudyTableModel2 model = table.getTableModel();
                Transferable t = support.getTransferable();
                SeriesList list = (SeriesList)t.getTransferData(SeriesList.getDataFlavor());
                TransferHandler.DropLocation location = support.getDropLocation();
                // Row before which to insert, or -1 when the drop location is not a table
                // location.
                int targetRow = (location instanceof JTable.DropLocation) ? ((JTable.DropLocation)location).getRow() : -1;
                int counter = 0;
                if (list != null) {
                    if (targetRow >= 0) {
                        if (!sourceComponent.equals(table)) {
                            // From another component, studies go to consecutive rows in order,
                            // with counter advancing only on a non-negative insert result.
                            for (int i = 0; i < list.getSeriesCount(); i++) {
                                int res = model.getStudyList().insertSeries(targetRow+counter, list.getSeries(i));
                                if (res >=0)
                                    counter++;
                            }
                        }
                        else {
                            // Same table: remove first, lowering targetRow for each removed
                            // position above it. For rows 0 to 4 with rows 1 and 3 dropped at row
                            // 4, removals return 1 then 2, targetRow goes 4, 3, 2, and the studies
                            // are reinserted at 2 and 3, just before the former row 4.
                            for (int i = 0; i < list.getSeriesCount(); i++) {
                                int res = model.getStudyList().removeSeries(list.getSeries(i));
                                if (res >= 0 && res < targetRow)
                                    targetRow--;
                            }
                            for (int i = 0; i < list.getSeriesCount(); i++) {
                                int res = model.getStudyList().insertSeries(targetRow+counter, list.getSeries(i));
                                if (res >= 0)
                                    counter++;
                            }
                        }
                    }
                    else {
                        // With no drop row the studies are appended at the end.
                        for (int i = 0; i < list.getSeriesCount(); i++) {
                            model.getStudyList().addSeries(list.getSeries(i));
                        }
                    }
                }
                // Any StudyListTable drop that did not throw reports true, even if no study was
                // inserted.
                answer = true;
            }
        } catch (UnsupportedFlavorException e) {
            // Flavor or I/O failures are printed and the drop reports false.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return answer;
    }

    @Override
    protected void exportDone(JComponent c, Transferable t, int action) {
    }
}
