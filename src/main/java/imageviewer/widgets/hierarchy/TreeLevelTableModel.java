/*
 * Supplies the table rows and columns for the child records of one Series, with a column layout
 * chosen by the class of the first child. reloadEntries stores the source's child list in entries
 * and sets viewLevel, on which getColumnCount, getColumnName and getValueAt all branch. Child
 * added, removed or replaced callbacks from the source schedule a data-changed event whose
 * override reloads first; a reload that moves viewLevel schedules a structure-changed event the
 * same way. The constructor registers the model with the source, so unregister must be called when
 * it is discarded.
 */
package imageviewer.widgets.hierarchy;

import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.HeaderStyleModel;

import imageviewer.utility.GUIUtil;

import java.awt.Font;
import java.util.Vector;

import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

import elrono.dicom2.EncapsulatedDocumentRecord;
import elrono.dicom2.ImageNode;
import elrono.dicom2.KeyObjectDocumentNode;
import elrono.dicom2.PresentationState;
import elrono.dicom2.Record;
import elrono.dicom2.RecordListener;
import elrono.dicom2.RtDose;
import elrono.dicom2.RtPlan;
import elrono.dicom2.RtStructureSet;
import elrono.dicom2.RtTreatRecord;
import elrono.dicom2.Series;
import elrono.dicom2.SrDocument;
import elrono.resources.ServiceLocator;
import elrono.util.NumberValue;

/**
 * Model implementation for image selector Instance-level table display.
 *
 * <p><i>This <code>TableModel</code> switches its view level automatically,
 * based on the class of the first child record of its source, and changes
 * the number of columns and the column layout accordingly. This class can be
 * used in an HierarchicalTable component.</i></p>
 *
 * @see PatientStudyTable
 * @see InstanceTable
 */
public class TreeLevelTableModel extends AbstractTableModel
        implements HeaderStyleModel, RecordListener {

    // The source of the child records
    private Series source;
    // 0 = generic, 1 = image, 2 = PDF, 3 = presentation state,
    // 4-7 = RT objects, 8 = SR document, 9 = key object document
    private int viewLevel = 0;
    /**
     * Children of source as returned by getChildren; may be null, and every reader treats null as
     * zero rows.
     */
    private Vector entries;
    private static final CellStyle defaultHeaderStyle;
    /**
     * Style for header row 0: bold italic default font, centered both ways, with the generic
     * instance icon.
     */
    private static final CellStyle titleHeaderStyle;

    static {
        defaultHeaderStyle = new CellStyle();

        titleHeaderStyle = new CellStyle();
        titleHeaderStyle.setHorizontalAlignment(SwingConstants.CENTER);
        titleHeaderStyle.setVerticalAlignment(SwingConstants.CENTER);

        Font tmp = GUIUtil.defaultFont.deriveFont(Font.BOLD | Font.ITALIC);
        titleHeaderStyle.setFont(tmp);

        // Reading InstanceTable.genericIcon runs InstanceTable's static block first if it has not
        // run yet, so the icon is already loaded here.
        titleHeaderStyle.setIcon(InstanceTable.genericIcon);
    }

    /**
     * Create a new <code>TreeLevelTableModel</code> that uses <i>source</i> as
     * data source.
     */
    public TreeLevelTableModel(Series source) {
        super();

        this.source = source;
        // The first load may already move viewLevel away from 0 and so schedule a
        // structure-changed event.
        reloadEntries();

        // The listener is added only after the first load, so every change callback finds entries
        // loaded at least once.
        this.source.addListener(this);
    }

    /**
     * Unregister this table model as a listener from the data source.
     */
    public void unregister() {
        // Drops the source's reference to this model; InstanceTable.dispose calls this, and
        // without it the source keeps notifying a discarded model.
        source.removeListener(this);
    }

    /**
     * Get the entry stored at location row.
     *
     * @return Null if no such entry could be found.
     */
    public Record getEntry(int row) {
        // A row at or beyond the end gives null, e.g. row 5 of 5 entries; row must not be
        // negative, since Vector.get rejects that.
        if (entries != null && row < entries.size()) {
            return (Record) entries.get(row);
        } else {
            return null;
        }
    }

    /**
     * Retrieve the current list of children, and store it.
     */
    private void reloadEntries() {
        entries = source.getChildren(false, null);

        // Check to see what the current level is
        if (entries != null && entries.size() > 0) {
            // With no children the level is not updated, so getColumnName keeps the last layout's
            // names while getColumnCount drops to one column.
            updateLevel((Record) entries.get(0));
        }
    }

    /**
     * Get the tree node from which this model draws its values.
     */
    public Series getSource() {
        return source;
    }

    /**
     * Check the class of the first child record to see if the view-level
     * must change.
     */
    private void updateLevel(Record topEntry) {
        if (topEntry == null) {
            return;
        }

        // Tests run in this order and the first match wins. Example: a first child that is an
        // ImageNode gives level 1, which means two columns, image number and number of frames.
        if (topEntry instanceof ImageNode) {
            setViewLevel(1);

        } else if (topEntry instanceof EncapsulatedDocumentRecord) {
            setViewLevel(2);

        } else if (topEntry instanceof PresentationState) {
            setViewLevel(3);

        } else if (topEntry instanceof RtDose) {
            setViewLevel(4);

        } else if (topEntry instanceof RtStructureSet) {
            setViewLevel(5);

        } else if (topEntry instanceof RtPlan) {
            setViewLevel(6);

        } else if (topEntry instanceof RtTreatRecord) {
            setViewLevel(7);

        } else if (topEntry instanceof SrDocument) {
            setViewLevel(8);

        } else if (topEntry instanceof KeyObjectDocumentNode) {
            setViewLevel(9);

        } else {
            // Any other record type gives level 0, the generic one-column layout.
            setViewLevel(0);
        }
    }

    /**
     * Set the <code>TableModel</code> view level.
     */
    public void setViewLevel(int viewLevel) {
        // Only a real change schedules a structure event; this guard stops the reload inside
        // fireTableStructureChanged from scheduling itself again.
        if (this.viewLevel != viewLevel) {
            this.viewLevel = viewLevel;
            scheduleStructureChanged();
        }
    }

    /**
     * Get the <code>TableModel</code> view level.
     */
    public int getViewLevel() {
        return viewLevel;
    }

    @Override
    public void fireTableDataChanged() {
        // Entries are reloaded before listeners hear of the change, so a table repainting in
        // response reads the new children; the reload may also change viewLevel and schedule a
        // structure event.
        reloadEntries();
        super.fireTableDataChanged();
    }

    @Override
    public void fireTableStructureChanged() {
        // Reloading here picks up any children added since the level changed; unless the first
        // child's type changed meanwhile, setViewLevel sees the same level and schedules nothing
        // more.
        reloadEntries();
        super.fireTableStructureChanged();
    }

    /**
     * Return the cell header style for the cell at (row, column).
     */
    @Override
    public CellStyle getHeaderStyleAt(int row, int column) {
        // Header row 0, the top row, gets the centered bold italic title style; any lower header
        // row gets the default style.
        if (row == 0) {
            return titleHeaderStyle;
        } else {
            return defaultHeaderStyle;
        }
    }

    /**
     * Indicate whether or not we will be using header styles.
     */
    @Override
    public boolean isHeaderStyleOn() {
        return true;
    }

    @Override
    public int getColumnCount() {
        // An empty or missing child list still reports one column, so InstanceTable, which skips
        // its header and renderer setup at zero columns, still sets them up.
        if (entries == null || entries.size() <= 0) {
            return 1;
        }

        // The view level determines the number of columns
        Record topNode = (Record) entries.get(0);
        // Levels 3 to 7 show one number column, 1 and 2 show two, 8 and 9 show four; a key object
        // document series, for example, shows instance number, concept name, content date and
        // content time.
        if (viewLevel == 3
                || viewLevel == 4
                || viewLevel == 5
                || viewLevel == 6
                || viewLevel == 7)

        {
            return 1;
        } else if (viewLevel == 1
                || viewLevel == 2) {
            return 2;
        } else if (viewLevel == 9
                || viewLevel == 8) {
            return 4;
        } else {
            return 1;
        }
    }

    @Override
    public String getColumnName(int columnIndex) {

        // Names follow the same levels as getColumnCount; an index past the named ones gives an
        // empty string, e.g. column 1 at level 3.
        if (viewLevel == 3) {
            switch (columnIndex) {
                case 0:
                    return ServiceLocator.getResources().getString("findFrame.treeView.psNumberCaption");
                default:
                    return "";
            }
        } else if (viewLevel == 4) {
            switch (columnIndex) {
                case 0:
                    return ServiceLocator.getResources().getString("findFrame.treeView.instNumberCaption");
                default:
                    return "";
            }
        } else if (viewLevel == 5) {
            switch (columnIndex) {
                case 0:
                    return ServiceLocator.getResources().getString("findFrame.treeView.instNumberCaption");
                default:
                    return "";
            }
        } else if (viewLevel == 6) {
            switch (columnIndex) {
                case 0:
                    return ServiceLocator.getResources().getString("findFrame.treeView.instNumberCaption");
                default:
                    return "";
            }
        } else if (viewLevel == 7) {
            switch (columnIndex) {
                case 0:
                    return ServiceLocator.getResources().getString("findFrame.treeView.instNumberCaption");
                default:
                    return "";
            }
        } else if (viewLevel == 1) {
            switch (columnIndex) {
                case 0:
                    return ServiceLocator.getResources().getString("findFrame.treeView.imageNumberCaption");
                case 1:
                    return ServiceLocator.getResources().getString("findFrame.treeView.numOfFramesCaption");
                default:
                    // Return empty column names
                    return "";
            }
        } else if (viewLevel == 2) {
            switch (columnIndex) {
                case 0:
                    return ServiceLocator.getResources().getString("findFrame.treeView.imageNumberCaption");
                case 1:
                    return ServiceLocator.getResources().getString("findFrame.treeView.docTitleCaption");
                default:
                    // Return empty column names
                    return "";
            }
        } else if (viewLevel == 9) {
            switch (columnIndex) {
                case 0:
                    return ServiceLocator.getResources().getString("findFrame.treeView.instNumberCaption");
                case 1:
                    return ServiceLocator.getResources().getString("findFrame.treeView.srConceptNameCaption");
                case 2:
                    return ServiceLocator.getResources().getString("findFrame.treeView.srContentDateCaption");
                case 3:
                    return ServiceLocator.getResources().getString("findFrame.treeView.srContentTimeCaption");
                default:
                    // Return empty column names
                    return "";
            }
        } else if (viewLevel == 8) {
            switch (columnIndex) {
                case 0:
                    return ServiceLocator.getResources().getString("findFrame.treeView.instNumberCaption");
                case 1:
                    return ServiceLocator.getResources().getString("findFrame.treeView.srConceptNameCaption");
                case 2:
                    return ServiceLocator.getResources().getString("findFrame.treeView.srContentDateCaption");
                case 3:
                    return ServiceLocator.getResources().getString("findFrame.treeView.srContentTimeCaption");
                default:
                    // Return empty column names
                    return "";
            }
        } else {
            // Level 0 and any unlisted level name every column with a single space rather than an
            // empty string.
            return " ";
        }
    }

    @Override
    public int getRowCount() {
        if (entries == null) {
            return 0;
        } else {
            return entries.size();
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        if (entries == null || row >= entries.size()) {
            return null;
        }

        Record record = (Record) entries.get(row);

        // A row whose record does not match the class of the current level, such as a presentation
        // state in a level-1 series, falls through every branch and gets null in all columns.
        if (viewLevel == 3) {
            if (record instanceof PresentationState) {
                switch (column) {
                    case 0:
                        return new NumberValue(((PresentationState) record).getInstanceNumber());
                }
            }
        } else if (viewLevel == 4) {
            if (record instanceof RtDose) {
                switch (column) {
                    case 0:
                        return new NumberValue(((RtDose) record).getInstanceNumber());
                }
            }
        } else if (viewLevel == 5) {
            if (record instanceof RtStructureSet) {
                switch (column) {
                    case 0:
                        return new NumberValue(((RtStructureSet) record).getNumber());
                }
            }
        } else if (viewLevel == 6) {
            if (record instanceof RtPlan) {
                switch (column) {
                    case 0:
                        return new NumberValue(((RtPlan) record).getInstanceNumber());
                }
            }
        } else if (viewLevel == 7) {
            if (record instanceof RtTreatRecord) {
                switch (column) {
                    case 0:
                        return new NumberValue(((RtTreatRecord) record).getNumber());
                }
            }
        } else if (viewLevel == 1) {
            if (record instanceof ImageNode) {
                switch (column) {
                    case 0:
                        return new NumberValue(((ImageNode) record).getInstanceNumber());
                    case 1:
                        int numFrames = ((ImageNode) record).getNumberOfFrames();
                        // Only a positive frame count is shown, as text, e.g. 12 becomes "12";
                        // zero or a negative count shows an empty cell.
                        if (numFrames > 0) {
                            return numFrames + "";
                        } else {
                            return "";
                        }
                }
            }
        } else if (viewLevel == 2) {
            if (record instanceof EncapsulatedDocumentRecord) {
                switch (column) {
                    case 0:
                        return new NumberValue(((EncapsulatedDocumentRecord) record).getInstanceNumber());
                    case 1:
                        return ((EncapsulatedDocumentRecord) record).getDocumentTitle();
                }
            }
        } else if (viewLevel == 9) {
            if (record instanceof KeyObjectDocumentNode) {
                KeyObjectDocumentNode key = (KeyObjectDocumentNode) record;

                switch (column) {
                    case 0:
                        return new NumberValue(key.getDocumentNumber());
                    case 1:
                        String rootName = "";
                        // The concept name comes from the content item's code meaning when an item
                        // is present, otherwise from the record's root concept name; the SR branch
                        // below does the same with its content tree.
                        if (key.getContentItem() != null) {
                            rootName = key.getContentItem().getCodeMeaning();
                        } else {
                            rootName = key.getRootConceptName();
                        }
                        return (rootName);
                    case 2:
                        return key.getContentDate();
                    case 3:
                        return key.getContentTime();
                }
            }
        } else if (viewLevel == 8) {
            if (record instanceof SrDocument) {
                SrDocument srdoc = (SrDocument) record;

                switch (column) {
                    case 0:
                        return new NumberValue(srdoc.getNumber());
                    case 1:
                        String rootName = "";
                        if (srdoc.getContentTree() != null) {
                            rootName = srdoc.getContentTree().getCodeMeaning();
                        } else {
                            rootName = srdoc.getRootConceptName();
                        }
                        return (rootName);
                    case 2:
                        return srdoc.getContentDate();
                    case 3:
                        return srdoc.getContentTime();
                }
            }
        }

        return null;
    }

    @Override
    public Class getColumnClass(int columnIndex) {
        // Column 0 is declared NumberValue at every level, matching the NumberValue objects
        // getValueAt builds for it, so InstanceTable's first-column sort works on those objects;
        // every other column is declared String.
        switch (columnIndex) {
            case 0:
                return NumberValue.class;

            case 1:
            default:
                return String.class;
        }
    }

    /**
     * Wraps the data-changed event in DataChangedNotifier2 so the reload and fire go through
     * GUIUtil.runOnEventThread instead of running inside the listener callback.
     */
    protected void scheduleDataChanged() {
        GUIUtil.runOnEventThread(new DataChangedNotifier2(this), false);
    }

    protected void scheduleStructureChanged() {
        GUIUtil.runOnEventThread(new StructureChangedNotifier(this), false);
    }

    @Override
    public void childReplaced(Record oldRecord, Record newRecord) {
        // Every replacement, addition or removal of a child triggers a full reload rather than a
        // row-level event, since the first child, and with it the level, may have changed.
        scheduleDataChanged();
    }

    @Override
    public void childAdded(Record n) {
        scheduleDataChanged();
    }

    @Override
    public void childRemoved(Record removed) {
        scheduleDataChanged();
    }

    /**
     * Count changes are ignored here; InstanceTable listens to the same source and uses them only
     * to refresh its progress overlay.
     */
    @Override
    public void countChanged(Record updated) {
    }

    @Override
    public void levelChanged(Record changed) {
    }
}
