/*
 * Builds a modal dialog for editing the user's anonymization preferences: it shows the stored
 * values and writes edits back only when OK passes validation. The constructor runs four steps in
 * a fixed order: create the tag table model, build every Swing component, fill nine module tabs
 * with one CustomValuePanel row per standard tag, then load the stored values into those rows, the
 * checkboxes, the index fields and the table. Each row panel is kept in two places. Its tab's
 * content panel serves the per-tab bulk buttons, and a flat list serves load and save. A set of
 * the standard tags lets the add and edit handlers refuse tags that a module tab already covers.
 * OK calls applyChanges and closes only when it succeeds; Cancel and the window close button
 * dispose without writing.
 */
package imageviewer.export;

import com.jidesoft.swing.JideTabbedPane;

import imageviewer.ImageViewer;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.UserSettings;
import imageviewer.settings.ViewerSession;
import imageviewer.hanging.AnonymDataElement;
import imageviewer.hanging.AnonymDataElementTableModel;
import imageviewer.utility.GUIUtil;
import imageviewer.widgets.SelectedTabColorProvider;
import elrono.resources.ServiceLocator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

/**
 * Holds the dialog's working state between loadSettings and applyChanges. The row panels hold the
 * standard-element choices, the checkboxes and text fields hold the advanced values, and
 * tableModel holds the other-elements list. The UserSettings setters in this class are called only
 * from applyChanges, and only after all four index fields have parsed.
 */
public class AnonymPrefsDialog extends JDialog {
    /**
     * Kept only to be passed on: viewer goes to every CustomValuePanel and to each
     * DataElementDialog, and screenPanel goes to every CustomValuePanel that addTag creates.
     */
    private ImageViewer viewer = null;
    private ScreenPanel screenPanel = null;

    /**
     * Every CustomValuePanel from every module tab, in the order addTag created them: patient rows
     * first, equipment rows last. loadSettings and applyChanges walk this list rather than the
     * nine content panels, so a row added any other way than through addTag would be neither
     * refreshed nor saved. The Vector is raw, so each element is cast back to CustomValuePanel
     * when read.
     */
    private Vector rowPanels = new Vector();
    /**
     * Tag strings that have a row in one of the standard module tabs. Because this is a set, a tag
     * listed in two tabs, as "0032,1060" is in both study and procedure, is held once here while
     * rowPanels gets a panel for each listing. addTagAction and editTagAction look tags up here
     * before they let a tag into the other-elements table.
     */
    private HashSet knownTags = new HashSet();

    /**
     * Colour toggle that addTag reads and flips on every call. Each populate method resets it to
     * true, so the first row of every tab is white whatever the previous tab ended on.
     */
    private boolean alternateRow = true;
    private Color whiteColor = Color.WHITE;
    /**
     * Light grey used for every second row; together with whiteColor it stripes the rows inside
     * each tab.
     */
    private Color greyColor = new Color(220, 220, 220);

    /**
     * Working model behind tagTable. initTableModel puts an empty model here so that
     * initComponents has something to bind. loadSettings then replaces it with the object returned
     * by copy() on the stored list. applyChanges hands whatever this field holds at that moment to
     * the settings.
     */
    AnonymDataElementTableModel tableModel = null;



    /**
     * Opens modal over parentDialog, because super is called with true. The call order matters.
     * initComponents reads tableModel, so initTableModel must run first. initPanels adds rows to
     * content panels that initComponents creates. loadSettings refreshes the rows that initPanels
     * created and rebinds the table. Swapping any two of these steps leaves null fields or an
     * empty row list at the point where they are used.
     */
    public AnonymPrefsDialog(ImageViewer viewer, ScreenPanel screenPanel, Dialog parentDialog) {
        super(parentDialog, true);
        this.viewer = viewer;
        this.screenPanel = screenPanel;

        initTableModel();
        initComponents();
        initPanels();
        loadSettings();
        // With OK as the root pane's default button, pressing Enter in the dialog fires OK, which
        // runs the same validation as a click.
        okButton.setDefaultCapable(true);
        getRootPane().setDefaultButton(okButton);
        // This runs after initComponents has called pack, so the size used to centre the dialog on
        // its owner is the packed preferred size.
        setLocationRelativeTo(getOwner());
    }



    /**
     * Gives tagTable an empty model while the components are built; loadSettings replaces it
     * before the constructor returns.
     */
    private void initTableModel() {
        tableModel = new AnonymDataElementTableModel();
    }

    /**
     * Fills the nine module tabs in the order that moduleTabs lists them. As a result rowPanels
     * holds patient rows first and equipment rows last, and every tag added also lands in
     * knownTags.
     */
    private void initPanels() {
        populatePatientTags();
        populateVisitTags();
        populateStudyTags();
        populateProcedureTags();
        populateSeriesTags();
        populateImageTags();
        populateResultsTags();
        populateInterpTags();
        populateEquipmentTags();
    }



    /**
     * Copies the stored preferences into the controls and overwrites what initComponents put
     * there: the four index fields start as "1", and the checkboxes were already set once from the
     * same getters. Each start value becomes text through string concatenation, so a stored value
     * of 42 shows as "42". Because the method is public it can run again on an open dialog; each
     * run resets the controls, refreshes every row and rebinds the table to a fresh copy() result.
     */
    public void loadSettings() {
        anonPrivDataCheck.setSelected(UserSettings.getInstance().dcmAnonymPreferences.isAnonymizePrivateData());
        genStudyUidsCheck.setSelected(UserSettings.getInstance().dcmAnonymPreferences.isGenNewStudyInstUid());
        genSeriesUidsCheck.setSelected(UserSettings.getInstance().dcmAnonymPreferences.isGenNewSeriesInstUid());
        genSopInstUidsCheck.setSelected(UserSettings.getInstance().dcmAnonymPreferences.isGenNewSopInstUid());

        patientIndexField.setText("" + UserSettings.getInstance().dcmAnonymPreferences.getPatientIndexStartValue());
        studyIndexField.setText("" + UserSettings.getInstance().dcmAnonymPreferences.getStudyIndexStartValue());

        fileIndexField.setText("" + UserSettings.getInstance().dcmAnonymPreferences.getFileIndexStartValue());
        globalSeqField.setText("" + UserSettings.getInstance().dcmAnonymPreferences.getGlobalSeqStartValue());

        // Each row reloads its own state, in creation order. The cast holds because addTag is the
        // only place in this class that adds to rowPanels.
        for (int i = 0; i < rowPanels.size(); i++) {
            CustomValuePanel panel = (CustomValuePanel) rowPanels.elementAt(i);
            panel.refresh();
        }

        // The table is rebound here because it still points at the model from initTableModel or
        // from an earlier load. From now on the add, edit and remove actions work on this new
        // object, and applyChanges passes it back to the settings.
        tableModel = UserSettings.getInstance().dcmAnonymPreferences.getOtherDataElements().copy();
        tagTable.setModel(tableModel);
        // Makes the table re-read every row from the model that was just bound.
        tableModel.fireTableDataChanged();
    }

    /**
     * Validates the four index fields, writes every control's value into
     * UserSettings.getInstance().dcmAnonymPreferences and returns true. All four parses happen
     * before the first setter, so a bad number returns false before anything is written, and the
     * settings are not left half-updated. With allowDlgs false the error message and the focus
     * move are skipped, and the caller must react to the false result itself.
     */
    public boolean applyChanges(boolean allowDlgs) {
        // Leading and trailing spaces are removed first, so " 7 " parses as 7, while an empty or
        // blank field becomes "" and fails to parse.
        String patientIndexStr = patientIndexField.getText().trim();
        String studyIndexStr = studyIndexField.getText().trim();
        String fileIndexStr = fileIndexField.getText().trim();
        String globalSeqIndexStr = globalSeqField.getText().trim();

        // Starting values only. Each is replaced by its parse, and none of them is used unless all
        // four parses succeed.
        int patientIndex = 1;
        int studyIndex = 1;
        int fileIndex = 1;
        int globalSeqIndex = 1;

        // remembers which field was being parsed, so it can get the focus on error
        JTextField errField = null;

        // The fields are parsed in a fixed order, and errField moves to each field just before its
        // parse, so when Integer.parseInt throws, errField holds the first field that failed.
        // Example: patient "3" and study "abc" parse patientIndex to 3, set errField to
        // studyIndexField, then throw; the file and global fields are never looked at. parseInt
        // accepts a leading sign, so "-5" passes, while "2147483648" (one above int's maximum) or
        // "1.0" throws.
        try {
            errField = patientIndexField;
            patientIndex = Integer.parseInt(patientIndexStr);

            errField = studyIndexField;
            studyIndex = Integer.parseInt(studyIndexStr);

            errField = fileIndexField;
            fileIndex = Integer.parseInt(fileIndexStr);

            errField = globalSeqField;
            globalSeqIndex = Integer.parseInt(globalSeqIndexStr);
        } catch (Exception e) {
            if (allowDlgs) {
                GUIUtil.showMessageDialog(getContentPane(), ServiceLocator.getResources().getString("anonymPrefsFrame.advSettings.dynFields.incorrectStartValue.msg"), ServiceLocator.getResources().getString("err.dlg.generic.title"), JOptionPane.ERROR_MESSAGE);
                // After the error message, focus moves to the field that failed so it can be
                // corrected. The dialog stays open, because onApply only disposes when this method
                // returns true.
                errField.requestFocus();
            }
            // The false result keeps the dialog open in onApply. No setter has run yet, so the
            // stored preferences are exactly as they were before OK was pressed.
            return false;
        }

        // This runs before the per-row saves below, so whatever the reset changes happens ahead of
        // what the rows write, not on top of it.
        UserSettings.getInstance().dcmAnonymPreferences.resetStdDataElements();

        // The checkbox states are stored as they read at the moment applyChanges runs.
        UserSettings.getInstance().dcmAnonymPreferences.setAnonymizePrivateData(anonPrivDataCheck.isSelected());
        UserSettings.getInstance().dcmAnonymPreferences.setGenNewStudyInstUid(genStudyUidsCheck.isSelected());
        UserSettings.getInstance().dcmAnonymPreferences.setGenNewSeriesInstUid(genSeriesUidsCheck.isSelected());
        UserSettings.getInstance().dcmAnonymPreferences.setGenNewSopInstUid(genSopInstUidsCheck.isSelected());

        // The parsed start values are stored as given; nothing here checks a range, so 0 or
        // negative numbers are accepted.
        UserSettings.getInstance().dcmAnonymPreferences.setPatientIndexStartValue(patientIndex);
        UserSettings.getInstance().dcmAnonymPreferences.setStudyIndexStartValue(studyIndex);

        UserSettings.getInstance().dcmAnonymPreferences.setFileIndexStartValue(fileIndex);
        UserSettings.getInstance().dcmAnonymPreferences.setGlobalSeqStartValue(globalSeqIndex);

        // Each row writes its own state, in the same rowPanels order that loadSettings used to
        // refresh them.
        for (int i = 0; i < rowPanels.size(); i++) {
            CustomValuePanel panel = (CustomValuePanel) rowPanels.elementAt(i);
            panel.save();
        }

        // The other-elements table goes in last, after the standard rows have been saved; the
        // field is passed as it stands after any add, edit or remove actions.
        UserSettings.getInstance().dcmAnonymPreferences.setOtherDataElements(tableModel);
        return true;
    }



    /**
     * Adds 25 patient rows. Because alternateRow starts true, they run white, grey, white and so
     * on, and the 25th row is white. The rows go into patientContent while it still has the
     * GroupLayout from initComponents. That layout is then replaced by a one-column grid.
     */
    private void populatePatientTags() {
        alternateRow = true;

        addTag(patientContent, "PATIENT", "0010,0010");
        addTag(patientContent, "PATIENT", "0010,0020");
        addTag(patientContent, "PATIENT", "0010,0021");
        addTag(patientContent, "PATIENT", "0010,0030");
        addTag(patientContent, "PATIENT", "0010,0032");
        addTag(patientContent, "PATIENT", "0010,0040");
        addTag(patientContent, "PATIENT", "0010,1000");
        addTag(patientContent, "PATIENT", "0010,1001");
        addTag(patientContent, "PATIENT", "0010,1005");
        addTag(patientContent, "PATIENT", "0010,1010");
        addTag(patientContent, "PATIENT", "0010,1020");
        addTag(patientContent, "PATIENT", "0010,1030");
        addTag(patientContent, "PATIENT", "0010,1040");
        addTag(patientContent, "PATIENT", "0010,1060");
        addTag(patientContent, "PATIENT", "0010,1080");
        addTag(patientContent, "PATIENT", "0010,1081");
        addTag(patientContent, "PATIENT", "0010,1090");
        addTag(patientContent, "PATIENT", "0010,2150");
        addTag(patientContent, "PATIENT", "0010,2152");
        addTag(patientContent, "PATIENT", "0010,2154");
        addTag(patientContent, "PATIENT", "0010,2160");
        addTag(patientContent, "PATIENT", "0010,2180");
        addTag(patientContent, "PATIENT", "0010,21B0");
        addTag(patientContent, "PATIENT", "0010,21F0");
        addTag(patientContent, "PATIENT", "0010,4000");

        // The row count is read after the adds, so the grid gets exactly one row per panel, 25
        // here, and each row gets equal height. Adding or removing an addTag line above changes
        // the grid without further edits. revalidate then lays the panel out again with the new
        // layout.
        patientContent.setLayout(new GridLayout(patientContent.getComponents().length, 1));
        patientContent.revalidate();
    }

    /**
     * Adds 19 visit rows, starting on white, so the last row is white as well; the grid becomes
     * GridLayout(19, 1).
     */
    private void populateVisitTags() {
        alternateRow = true;

        addTag(visitContent, "VISIT", "0008,0080");
        addTag(visitContent, "VISIT", "0008,0081");
        addTag(visitContent, "VISIT", "0008,0090");
        addTag(visitContent, "VISIT", "0008,0092");
        addTag(visitContent, "VISIT", "0008,0094");
        addTag(visitContent, "VISIT", "0038,0010");
        addTag(visitContent, "VISIT", "0038,0011");
        addTag(visitContent, "VISIT", "0038,0020");
        addTag(visitContent, "VISIT", "0038,0021");
        addTag(visitContent, "VISIT", "0038,0030");
        addTag(visitContent, "VISIT", "0038,0032");
        addTag(visitContent, "VISIT", "0038,001A");
        addTag(visitContent, "VISIT", "0038,001B");
        addTag(visitContent, "VISIT", "0038,001C");
        addTag(visitContent, "VISIT", "0038,001D");
        addTag(visitContent, "VISIT", "0038,001E");
        addTag(visitContent, "VISIT", "0038,0300");
        addTag(visitContent, "VISIT", "0038,0400");
        addTag(visitContent, "VISIT", "0038,4000");

        visitContent.setLayout(new GridLayout(visitContent.getComponents().length, 1));
        visitContent.revalidate();
    }

    /**
     * Adds 36 study rows, ending on grey. The tag "0032,1060" here also appears in the procedure
     * tab, so it gets a row in each tab but only one entry in knownTags.
     */
    private void populateStudyTags() {
        alternateRow = true;

        addTag(studyContent, "STUDY", "0008,0020");
        addTag(studyContent, "STUDY", "0008,0030");
        addTag(studyContent, "STUDY", "0008,0050");
        addTag(studyContent, "STUDY", "0008,1030");
        addTag(studyContent, "STUDY", "0008,1048");
        addTag(studyContent, "STUDY", "0008,1050");
        addTag(studyContent, "STUDY", "0008,1060");
        addTag(studyContent, "STUDY", "0008,1080");
        addTag(studyContent, "STUDY", "0020,0010");
        addTag(studyContent, "STUDY", "0032,0012");
        addTag(studyContent, "STUDY", "0032,0032");
        addTag(studyContent, "STUDY", "0032,0033");
        addTag(studyContent, "STUDY", "0032,0034");
        addTag(studyContent, "STUDY", "0032,0035");
        addTag(studyContent, "STUDY", "0032,1000");
        addTag(studyContent, "STUDY", "0032,1001");
        addTag(studyContent, "STUDY", "0032,1010");
        addTag(studyContent, "STUDY", "0032,1011");
        addTag(studyContent, "STUDY", "0032,1020");
        addTag(studyContent, "STUDY", "0032,1021");
        addTag(studyContent, "STUDY", "0032,1030");
        addTag(studyContent, "STUDY", "0032,1032");
        addTag(studyContent, "STUDY", "0032,1033");
        addTag(studyContent, "STUDY", "0032,1040");
        addTag(studyContent, "STUDY", "0032,1041");
        addTag(studyContent, "STUDY", "0032,1050");
        addTag(studyContent, "STUDY", "0032,1051");
        addTag(studyContent, "STUDY", "0032,1060");
        addTag(studyContent, "STUDY", "0032,4000");
        addTag(studyContent, "STUDY", "0040,2001");
        addTag(studyContent, "STUDY", "0040,2004");
        addTag(studyContent, "STUDY", "0040,2005");
        addTag(studyContent, "STUDY", "0040,2008");
        addTag(studyContent, "STUDY", "0040,2009");
        addTag(studyContent, "STUDY", "0040,2010");
        addTag(studyContent, "STUDY", "0040,2400");

        studyContent.setLayout(new GridLayout(studyContent.getComponents().length, 1));
        studyContent.revalidate();
    }

    /**
     * Adds 26 procedure rows, shown in exactly the order of these calls. The first of them,
     * "0032,1060", is the tag shared with the study tab.
     */
    private void populateProcedureTags() {
        alternateRow = true;

        addTag(procedureContent, "PROCEDURE", "0032,1060");
        addTag(procedureContent, "PROCEDURE", "0040,0001");
        addTag(procedureContent, "PROCEDURE", "0040,0002");
        addTag(procedureContent, "PROCEDURE", "0040,0003");
        addTag(procedureContent, "PROCEDURE", "0040,0004");
        addTag(procedureContent, "PROCEDURE", "0040,0005");
        addTag(procedureContent, "PROCEDURE", "0040,0006");
        addTag(procedureContent, "PROCEDURE", "0040,0007");
        addTag(procedureContent, "PROCEDURE", "0040,0010");
        addTag(procedureContent, "PROCEDURE", "0040,0011");
        addTag(procedureContent, "PROCEDURE", "0040,0241");
        addTag(procedureContent, "PROCEDURE", "0040,0242");
        addTag(procedureContent, "PROCEDURE", "0040,0243");
        addTag(procedureContent, "PROCEDURE", "0040,0244");
        addTag(procedureContent, "PROCEDURE", "0040,0245");
        addTag(procedureContent, "PROCEDURE", "0040,0250");
        addTag(procedureContent, "PROCEDURE", "0040,0251");
        addTag(procedureContent, "PROCEDURE", "0040,0254");
        addTag(procedureContent, "PROCEDURE", "0040,0255");
        addTag(procedureContent, "PROCEDURE", "0040,0280");
        addTag(procedureContent, "PROCEDURE", "0040,0400");
        addTag(procedureContent, "PROCEDURE", "0040,1002");
        addTag(procedureContent, "PROCEDURE", "0040,1400");
        addTag(procedureContent, "PROCEDURE", "0040,1004");
        addTag(procedureContent, "PROCEDURE", "0040,1005");
        addTag(procedureContent, "PROCEDURE", "0040,1010");

        procedureContent.setLayout(new GridLayout(procedureContent.getComponents().length, 1));
        procedureContent.revalidate();
    }

    /**
     * Adds four series rows, coloured white, grey, white, grey; the grid becomes GridLayout(4, 1).
     */
    private void populateSeriesTags() {
        alternateRow = true;

        addTag(seriesContent, "SERIES", "0008,0021");
        addTag(seriesContent, "SERIES", "0008,0031");
        addTag(seriesContent, "SERIES", "0008,103E");
        addTag(seriesContent, "SERIES", "0008,1070");

        seriesContent.setLayout(new GridLayout(seriesContent.getComponents().length, 1));
        seriesContent.revalidate();
    }

    /**
     * Adds nine image rows; odd positions are white, so the ninth row is white.
     */
    private void populateImageTags() {
        alternateRow = true;

        addTag(imageContent, "IMAGE", "0008,0012");
        addTag(imageContent, "IMAGE", "0008,0013");
        addTag(imageContent, "IMAGE", "0008,0022");
        addTag(imageContent, "IMAGE", "0008,0023");
        addTag(imageContent, "IMAGE", "0008,002A");
        addTag(imageContent, "IMAGE", "0008,0032");
        addTag(imageContent, "IMAGE", "0008,0033");
        addTag(imageContent, "IMAGE", "0008,2111");
        addTag(imageContent, "IMAGE", "0020,4000");

        imageContent.setLayout(new GridLayout(imageContent.getComponents().length, 1));
        imageContent.revalidate();
    }

    /**
     * Adds three results rows: white, grey, white.
     */
    private void populateResultsTags() {
        alternateRow = true;

        addTag(resultsContent, "RESULTS", "4008,0042");
        addTag(resultsContent, "RESULTS", "4008,0300");
        addTag(resultsContent, "RESULTS", "4008,4000");

        resultsContent.setLayout(new GridLayout(resultsContent.getComponents().length, 1));
        resultsContent.revalidate();
    }

    /**
     * Adds 16 interpretation rows; even positions are grey, so the last row is grey.
     */
    private void populateInterpTags() {
        alternateRow = true;

        addTag(interpContent, "INTERPRETATION", "4008,0100");
        addTag(interpContent, "INTERPRETATION", "4008,0101");
        addTag(interpContent, "INTERPRETATION", "4008,0102");
        addTag(interpContent, "INTERPRETATION", "4008,0103");
        addTag(interpContent, "INTERPRETATION", "4008,0108");
        addTag(interpContent, "INTERPRETATION", "4008,0109");
        addTag(interpContent, "INTERPRETATION", "4008,010A");
        addTag(interpContent, "INTERPRETATION", "4008,010B");
        addTag(interpContent, "INTERPRETATION", "4008,010C");
        addTag(interpContent, "INTERPRETATION", "4008,0112");
        addTag(interpContent, "INTERPRETATION", "4008,0113");
        addTag(interpContent, "INTERPRETATION", "4008,0114");
        addTag(interpContent, "INTERPRETATION", "4008,0115");
        addTag(interpContent, "INTERPRETATION", "4008,0119");
        addTag(interpContent, "INTERPRETATION", "4008,011A");
        addTag(interpContent, "INTERPRETATION", "4008,0202");

        interpContent.setLayout(new GridLayout(interpContent.getComponents().length, 1));
        interpContent.revalidate();
    }

    /**
     * Adds eight equipment rows. This is the last tab initPanels fills, so these panels sit at the
     * end of rowPanels.
     */
    private void populateEquipmentTags() {
        alternateRow = true;

        addTag(equipmentContent, "EQUIPMENT" ,"0008,0070");
        addTag(equipmentContent, "EQUIPMENT", "0008,1010");
        addTag(equipmentContent, "EQUIPMENT", "0008,1040");
        addTag(equipmentContent, "EQUIPMENT", "0008,1090");
        addTag(equipmentContent, "EQUIPMENT", "0018,1000");
        addTag(equipmentContent, "EQUIPMENT", "0018,1020");
        addTag(equipmentContent, "EQUIPMENT", "0018,1200");
        addTag(equipmentContent, "EQUIPMENT", "0018,1201");

        equipmentContent.setLayout(new GridLayout(equipmentContent.getComponents().length, 1));
        equipmentContent.revalidate();
    }

    /**
     * Creates one row for tag, colours it, and registers it in three places. The tab's content
     * panel is walked by the per-tab select, deselect and clear handlers, which cast every child
     * to CustomValuePanel. rowPanels is walked by load and save. knownTags is used by the add and
     * edit checks. The new row also receives this dialog, viewer and screenPanel.
     */
    private void addTag(JPanel container, String type, String tag) {
        CustomValuePanel rowPanel = new CustomValuePanel(viewer, screenPanel, this, tag);
        // rows alternate between a white and a grey background
        if (alternateRow) rowPanel.setBackground(whiteColor);
        else rowPanel.setBackground(greyColor);
        container.add(rowPanel);
        rowPanels.add(rowPanel);
        knownTags.add(tag);

        // Flips after every row, so consecutive calls within one tab alternate between white and
        // grey.
        alternateRow = !alternateRow;
    }



    /**
     * Delegates unchanged to JDialog. Because the dialog is modal, setVisible(true) does not
     * return until the dialog is hidden or disposed, for example by onApply or onCancel.
     */
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
    }


    /**
     * Creates every control, arranges it with GroupLayout and packs the dialog. It reads
     * tableModel, so it must run after initTableModel. mainTabs has three tabs: standard elements,
     * other elements and advanced settings. The first holds moduleTabs, with nine module tabs down
     * its left edge, and a row of buttons that act on all modules. Captions come from
     * ViewerSession's viewerConfig, while the error texts elsewhere in the class come from
     * ServiceLocator resources.
     */
    private void initComponents()
    {
        // mainTabs and moduleTabs are declared as JTabbedPane but created as JideTabbedPane, which
        // is why they are cast back to JideTabbedPane below when the tab colour provider is set.
        mainTabs = new JideTabbedPane();
        rootTab = new JPanel();
        moduleTabs = new JideTabbedPane();
        patientTab = new JPanel();
        patientScroll = new JScrollPane();
        patientContent = new JPanel();
        patientSouth = new JPanel();
        patientLabel = new JLabel();
        selectPatientButton = new JButton();
        deselectPatientButton = new JButton();
        clearPatientButton = new JButton();
        visitTab = new JPanel();
        visitScroll = new JScrollPane();
        visitContent = new JPanel();
        visitSouth = new JPanel();
        visitLabel = new JLabel();
        selectVisitButton = new JButton();
        deselectVisitButton = new JButton();
        clearVisitButtonAlt = new JButton();
        studyTab = new JPanel();
        studyScroll = new JScrollPane();
        studyContent = new JPanel();
        studySouth = new JPanel();
        studyLabel = new JLabel();
        selectStudyButton = new JButton();
        deselectStudyButton = new JButton();
        clearStudyButton = new JButton();
        procedureTab = new JPanel();
        procedureScroll = new JScrollPane();
        procedureContent = new JPanel();
        procedureSouth = new JPanel();
        procedureLabel = new JLabel();
        selectProcedureButton = new JButton();
        deselectProcedureButton = new JButton();
        clearProcedureButton = new JButton();
        seriesTab = new JPanel();
        seriesScroll = new JScrollPane();
        seriesContent = new JPanel();
        seriesSouth = new JPanel();
        seriesLabel = new JLabel();
        selectSeriesButton = new JButton();
        deselectSeriesButton = new JButton();
        clearSeriesButton = new JButton();
        imageTab = new JPanel();
        imageScroll = new JScrollPane();
        imageContent = new JPanel();
        imageSouth = new JPanel();
        imageLabel = new JLabel();
        selectImageButton = new JButton();
        deselectImageButton = new JButton();
        clearImageButton = new JButton();
        resultsTab = new JPanel();
        resultsScroll = new JScrollPane();
        resultsContent = new JPanel();
        resultsSouth = new JPanel();
        resultsLabel = new JLabel();
        selectResultsButton = new JButton();
        deselectResultsButton = new JButton();
        clearResultsButton = new JButton();
        interpTab = new JPanel();
        interpScroll = new JScrollPane();
        interpContent = new JPanel();
        interpSouth = new JPanel();
        interpLabel = new JLabel();
        selectInterpButton = new JButton();
        deselectInterpButton = new JButton();
        clearInterpButton = new JButton();
        equipmentTab = new JPanel();
        equipmentScroll = new JScrollPane();
        equipmentContent = new JPanel();
        equipmentSouth = new JPanel();
        selectEquipmentButton = new JButton();
        deselectEquipmentButton = new JButton();
        clearEquipmentButton = new JButton();
        equipmentLabel = new JLabel();
        allModulesLabel = new JLabel();
        selectAllModulesButton = new JButton();
        deselectAllModulesButton = new JButton();
        clearAllModulesButton = new JButton();
        otherPanel = new JPanel();
        otherHeadLabel = new JLabel();
        otherTableScroll = new JScrollPane();
        tagTable = new JTable();
        addTagButton = new JButton();
        removeTagButton = new JButton();
        removeAllTagsButton = new JButton();
        editTagButton = new JButton();
        advancedPanel = new JPanel();
        anonPrivDataCheck = new JCheckBox();
        genStudyUidsCheck = new JCheckBox();
        genSeriesUidsCheck = new JCheckBox();
        genSopInstUidsCheck = new JCheckBox();
        dynFieldsPanel = new JPanel();
        patientIndexLabel = new JLabel();
        studyIndexLabel = new JLabel();
        fileIndexLabel = new JLabel();
        globalSeqLabel = new JLabel();
        globalSeqField = new JTextField();
        fileIndexField = new JTextField();
        patientIndexField = new JTextField();
        studyIndexField = new JTextField();
        okButton = new JButton();
        cancelButton = new JButton();

        // Closing through the window's close button disposes the dialog without calling
        // applyChanges, so it has the same effect as Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.frameTitle"));
        // The dialog is not resizable, so the size that pack sets at the end of this method is the
        // size the user gets.
        setResizable(false);
        ((JideTabbedPane)mainTabs).setTabColorProvider(new SelectedTabColorProvider((JideTabbedPane)mainTabs));
        ((JideTabbedPane)moduleTabs).setTabColorProvider(new SelectedTabColorProvider((JideTabbedPane)moduleTabs));
        // The module tab titles run down the left side of the nested tab pane.
        moduleTabs.setTabPlacement(javax.swing.SwingConstants.LEFT);

        // Every module tab repeats this pattern: BorderLayout, the scroll pane in CENTER and the
        // button strip in SOUTH.
        patientTab.setLayout(new java.awt.BorderLayout());

        // Each arrow or wheel step scrolls 16 pixels instead of the scroll bar's default of 1
        // pixel, which applies to a view such as this JPanel that does not implement Scrollable.
        patientScroll.getVerticalScrollBar().setUnitIncrement(16);

        // This GroupLayout only gives the still empty panel a placeholder size of 815 by 971.
        // populatePatientTags later replaces it with a GridLayout, so these numbers do not size
        // the finished rows.
        GroupLayout patientContentLayout = new GroupLayout(patientContent);
        patientContent.setLayout(patientContentLayout);
        patientContentLayout.setHorizontalGroup(
            patientContentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 815, Short.MAX_VALUE)
        );
        patientContentLayout.setVerticalGroup(
            patientContentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 971, Short.MAX_VALUE)
        );

        // The content panel is the scroll pane's view, so a tab whose rows are taller than the
        // viewport scrolls vertically.
        patientScroll.setViewportView(patientContent);

        patientTab.add(patientScroll, java.awt.BorderLayout.CENTER);

        patientLabel.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.stdDataElems.withinModuleLabel"));
        selectPatientButton.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.stdDataElems.selectAllCaption"));
        // The three buttons in this strip stand for selectAllPatient, deselectAllPatient and
        // clearAllPatient below, which act on patientContent's rows.
        selectPatientButton.addActionListener(new SelectAllPatientForwarder(this));

        deselectPatientButton.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.stdDataElems.deselectAllCaption"));
        deselectPatientButton.addActionListener(new DeselectAllPatientForwarder(this));

        clearPatientButton.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.stdDataElems.clearAllCustValuesCaption"));
        clearPatientButton.addActionListener(new ClearAllPatientRelay(this));

        // South strip layout: the label, an 18-pixel gap, then the three buttons separated by
        // related-size gaps, and a 195-pixel trailing gap that can grow, so the row stays
        // left-aligned when the tab gets wider.
        GroupLayout patientSouthLayout = new GroupLayout(patientSouth);
        patientSouth.setLayout(patientSouthLayout);
        patientSouthLayout.setHorizontalGroup(
            patientSouthLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(patientSouthLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(patientLabel)
                .addGap(18, 18, 18)
                .addComponent(selectPatientButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(deselectPatientButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(clearPatientButton)
                .addContainerGap(195, Short.MAX_VALUE))
        );

        // linkSize gives the three buttons the width of the widest of them; the vertical call
        // below does the same for their height.
        patientSouthLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {clearPatientButton, deselectPatientButton, selectPatientButton});

        // Baseline alignment puts the label text on the same line as the button captions.
        patientSouthLayout.setVerticalGroup(
            patientSouthLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(patientSouthLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(patientSouthLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(patientLabel)
                    .addComponent(selectPatientButton)
                    .addComponent(deselectPatientButton)
                    .addComponent(clearPatientButton))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        patientSouthLayout.linkSize(SwingConstants.VERTICAL, new Component[] {clearPatientButton, deselectPatientButton, selectPatientButton});

        patientTab.add(patientSouth, java.awt.BorderLayout.SOUTH);

        // Tabs are added in the order patient, visit, study, procedure, series, image, results,
        // interpretation, equipment, which matches the order of the populate calls in initPanels.
        moduleTabs.addTab(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.stdDataElems.patient.frameTitle"), patientTab);

        visitTab.setLayout(new java.awt.BorderLayout());

        visitScroll.getVerticalScrollBar().setUnitIncrement(16);

        // The same placeholder GroupLayout as in the patient tab, 815 by 602 here;
        // populateVisitTags replaces it.
        GroupLayout visitContentLayout = new GroupLayout(visitContent);
        visitContent.setLayout(visitContentLayout);
        visitContentLayout.setHorizontalGroup(
            visitContentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 815, Short.MAX_VALUE)
        );
        visitContentLayout.setVerticalGroup(
            visitContentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 602, Short.MAX_VALUE)
        );

        visitScroll.setViewportView(visitContent);

        visitTab.add(visitScroll, java.awt.BorderLayout.CENTER);

        visitLabel.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.stdDataElems.withinModuleLabel"));

        selectVisitButton.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.stdDataElems.selectAllCaption"));
        selectVisitButton.addActionListener(new SelectAllVisitRelay(this));

        deselectVisitButton.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.stdDataElems.deselectAllCaption"));
        deselectVisitButton.addActionListener(new DeselectAllVisitRelay(this));

        clearVisitButtonAlt.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.stdDataElems.clearAllCustValuesCaption"));
        clearVisitButtonAlt.addActionListener(new ClearAllVisitRelay(this));

        // The visit strip has the same structure and gaps as the patient strip: label, 18-pixel
        // gap, three linked buttons and a growable 195-pixel tail.
        GroupLayout visitSouthLayout = new GroupLayout(visitSouth);
        visitSouth.setLayout(visitSouthLayout);
        visitSouthLayout.setHorizontalGroup(
            visitSouthLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(visitSouthLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(visitLabel)
                .addGap(18, 18, 18)
                .addComponent(selectVisitButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(deselectVisitButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(clearVisitButtonAlt)
                .addContainerGap(195, Short.MAX_VALUE))
        );

        visitSouthLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {clearVisitButtonAlt, deselectVisitButton, selectVisitButton});

        visitSouthLayout.setVerticalGroup(
            visitSouthLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(visitSouthLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(visitSouthLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(visitLabel)
                    .addComponent(selectVisitButton)
                    .addComponent(deselectVisitButton)
                    .addComponent(clearVisitButtonAlt))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        visitSouthLayout.linkSize(SwingConstants.VERTICAL, new Component[] {clearVisitButtonAlt, deselectVisitButton, selectVisitButton});

        visitTab.add(visitSouth, java.awt.BorderLayout.SOUTH);

        moduleTabs.addTab(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.stdDataElems.visit.frameTitle"), visitTab);

        studyTab.setLayout(new java.awt.BorderLayout());

        studyScroll.getVerticalScrollBar().setUnitIncrement(16);

        // Placeholder layout for the study panel, replaced by populateStudyTags with a 36-row
        // grid.
        GroupLayout studyContentLayout = new GroupLayout(studyContent);
        studyContent.setLayout(studyContentLayout);
        studyContentLayout.setHorizontalGroup(
            studyContentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 815, Short.MAX_VALUE)
        );
        studyContentLayout.setVerticalGroup(
            studyContentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 602, Short.MAX_VALUE)
        );

        studyScroll.setViewportView(studyContent);

        studyTab.add(studyScroll, java.awt.BorderLayout.CENTER);

        studyLabel.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.stdDataElems.withinModuleLabel"));

        selectStudyButton.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.stdDataElems.selectAllCaption"));
        selectStudyButton.addActionListener(new SelectAllStudyRelay(this));

        deselectStudyButton.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.stdDataElems.deselectAllCaption"));
        deselectStudyButton.addActionListener(new DeselectAllStudyRelay(this));

        clearStudyButton.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.stdDataElems.clearAllCustValuesCaption"));
        clearStudyButton.addActionListener(new ClearAllStudyRelay(this));

        GroupLayout studySouthLayout = new GroupLayout(studySouth);
        studySouth.setLayout(studySouthLayout);
        studySouthLayout.setHorizontalGroup(
            studySouthLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(studySouthLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(studyLabel)
                .addGap(18, 18, 18)
                .addComponent(selectStudyButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(deselectStudyButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(clearStudyButton)
                .addContainerGap(195, Short.MAX_VALUE))
        );

        studySouthLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {clearStudyButton, deselectStudyButton, selectStudyButton});

        studySouthLayout.setVerticalGroup(
            studySouthLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(studySouthLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(studySouthLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(studyLabel)
                    .addComponent(selectStudyButton)
                    .addComponent(deselectStudyButton)
                    .addComponent(clearStudyButton))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        studySouthLayout.linkSize(SwingConstants.VERTICAL, new Component[] {clearStudyButton, deselectStudyButton, selectStudyButton});

        studyTab.add(studySouth, java.awt.BorderLayout.SOUTH);

        moduleTabs.addTab(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.stdDataElems.study.frameTitle"), studyTab);

        procedureTab.setLayout(new java.awt.BorderLayout());

        procedureScroll.getVerticalScrollBar().setUnitIncrement(16);

        // Placeholder layout for the procedure panel, 815 by 1016, replaced by
        // populateProcedureTags with a 26-row grid.
        GroupLayout procedureContentLayout = new GroupLayout(procedureContent);
        procedureContent.setLayout(procedureContentLayout);
        procedureContentLayout.setHorizontalGroup(
            procedureContentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 815, Short.MAX_VALUE)
        );
        procedureContentLayout.setVerticalGroup(
            procedureContentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 1016, Short.MAX_VALUE)
        );

        procedureScroll.setViewportView(procedureContent);

        procedureTab.add(procedureScroll, java.awt.BorderLayout.CENTER);

        procedureLabel.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.stdDataElems.withinModuleLabel"));

        selectProcedureButton.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.stdDataElems.selectAllCaption"));
        selectProcedureButton.addActionListener(new SelectAllProcedureForwarder(this));

        deselectProcedureButton.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.stdDataElems.deselectAllCaption"));
        deselectProcedureButton.addActionListener(new DeselectAllProcedureForwarder(this));

        clearProcedureButton.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.stdDataElems.clearAllCustValuesCaption"));
        clearProcedureButton.addActionListener(new ClearAllProcedureForwarder(this));

        GroupLayout procedureSouthLayout = new GroupLayout(procedureSouth);
        procedureSouth.setLayout(procedureSouthLayout);
        procedureSouthLayout.setHorizontalGroup(
            procedureSouthLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(procedureSouthLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(procedureLabel)
                .addGap(18, 18, 18)
                .addComponent(selectProcedureButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(deselectProcedureButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(clearProcedureButton)
                .addContainerGap(195, Short.MAX_VALUE))
        );

        procedureSouthLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {clearProcedureButton, deselectProcedureButton, selectProcedureButton});

        // In this baseline group the buttons are listed in a different order than in the
        // horizontal group. A parallel group places all its members at the same vertical position,
        // so the order has no effect.
        procedureSouthLayout.setVerticalGroup(
            procedureSouthLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(procedureSouthLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(procedureSouthLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(procedureLabel)
                    .addComponent(deselectProcedureButton)
                    .addComponent(clearProcedureButton)
                    .addComponent(selectProcedureButton))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        procedureSouthLayout.linkSize(SwingConstants.VERTICAL, new Component[] {clearProcedureButton, deselectProcedureButton, selectProcedureButton});

        procedureTab.add(procedureSouth, java.awt.BorderLayout.SOUTH);

        moduleTabs.addTab(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.stdDataElems.procStep.frameTitle"), procedureTab);

        seriesTab.setLayout(new java.awt.BorderLayout());

        seriesScroll.getVerticalScrollBar().setUnitIncrement(16);

        // Placeholder layout for the series panel; with only four rows the grid that replaces it
        // may be shorter than the viewport, so this tab may not need to scroll.
        GroupLayout seriesContentLayout = new GroupLayout(seriesContent);
        seriesContent.setLayout(seriesContentLayout);
        seriesContentLayout.setHorizontalGroup(
            seriesContentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 815, Short.MAX_VALUE)
        );
        seriesContentLayout.setVerticalGroup(
            seriesContentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 1016, Short.MAX_VALUE)
        );

        seriesScroll.setViewportView(seriesContent);

        seriesTab.add(seriesScroll, java.awt.BorderLayout.CENTER);

        seriesLabel.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.stdDataElems.withinModuleLabel"));

        selectSeriesButton.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.stdDataElems.selectAllCaption"));
        selectSeriesButton.addActionListener(new SelectAllSeriesForwarder(this));

        deselectSeriesButton.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.stdDataElems.deselectAllCaption"));
        deselectSeriesButton.addActionListener(new DeselectAllSeriesForwarder(this));

        clearSeriesButton.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.stdDataElems.clearAllCustValuesCaption"));
        clearSeriesButton.addActionListener(new ClearAllSeriesForwarder(this));

        GroupLayout seriesSouthLayout = new GroupLayout(seriesSouth);
        seriesSouth.setLayout(seriesSouthLayout);
        seriesSouthLayout.setHorizontalGroup(
            seriesSouthLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(seriesSouthLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(seriesLabel)
                .addGap(18, 18, 18)
                .addComponent(selectSeriesButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(deselectSeriesButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(clearSeriesButton)
                .addContainerGap(195, Short.MAX_VALUE))
        );

        seriesSouthLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {clearSeriesButton, deselectSeriesButton, selectSeriesButton});

        seriesSouthLayout.setVerticalGroup(
            seriesSouthLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(seriesSouthLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(seriesSouthLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(seriesLabel)
                    .addComponent(selectSeriesButton)
                    .addComponent(deselectSeriesButton)
                    .addComponent(clearSeriesButton))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        seriesSouthLayout.linkSize(SwingConstants.VERTICAL, new Component[] {clearSeriesButton, deselectSeriesButton, selectSeriesButton});

        seriesTab.add(seriesSouth, java.awt.BorderLayout.SOUTH);

        moduleTabs.addTab(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.stdDataElems.series.frameTitle"), seriesTab);

        imageTab.setLayout(new java.awt.BorderLayout());

        imageScroll.getVerticalScrollBar().setUnitIncrement(16);

        // Placeholder layout for the image panel, replaced by populateImageTags with a nine-row
        // grid.
        GroupLayout imageContentLayout = new GroupLayout(imageContent);
        imageContent.setLayout(imageContentLayout);
        imageContentLayout.setHorizontalGroup(
            imageContentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 815, Short.MAX_VALUE)
        );
        imageContentLayout.setVerticalGroup(
            imageContentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 1016, Short.MAX_VALUE)
        );

        imageScroll.setViewportView(imageContent);

        imageTab.add(imageScroll, java.awt.BorderLayout.CENTER);

        imageLabel.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.stdDataElems.withinModuleLabel"));

        selectImageButton.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.stdDataElems.selectAllCaption"));
        selectImageButton.addActionListener(new SelectAllImageForwarder(this));

        deselectImageButton.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.stdDataElems.deselectAllCaption"));
        deselectImageButton.addActionListener(new DeselectAllImageForwarder(this));

        clearImageButton.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.stdDataElems.clearAllCustValuesCaption"));
        clearImageButton.addActionListener(new ClearAllImageForwarder(this));

        GroupLayout imageSouthLayout = new GroupLayout(imageSouth);
        imageSouth.setLayout(imageSouthLayout);
        imageSouthLayout.setHorizontalGroup(
            imageSouthLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(imageSouthLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(imageLabel)
                .addGap(18, 18, 18)
                .addComponent(selectImageButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(deselectImageButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(clearImageButton)
                .addContainerGap(195, Short.MAX_VALUE))
        );

        imageSouthLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {clearImageButton, deselectImageButton, selectImageButton});

        // As in the procedure strip, the listing order inside this baseline group does not change
        // where the components appear.
        imageSouthLayout.setVerticalGroup(
            imageSouthLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(imageSouthLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(imageSouthLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(imageLabel)
                    .addComponent(deselectImageButton)
                    .addComponent(clearImageButton)
                    .addComponent(selectImageButton))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        imageSouthLayout.linkSize(SwingConstants.VERTICAL, new Component[] {clearImageButton, deselectImageButton, selectImageButton});

        imageTab.add(imageSouth, java.awt.BorderLayout.SOUTH);

        moduleTabs.addTab(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.stdDataElems.image.frameTitle"), imageTab);

        resultsTab.setLayout(new java.awt.BorderLayout());

        resultsScroll.getVerticalScrollBar().setUnitIncrement(16);

        // Placeholder layout for the results panel, replaced by populateResultsTags with a
        // three-row grid.
        GroupLayout resultsContentLayout = new GroupLayout(resultsContent);
        resultsContent.setLayout(resultsContentLayout);
        resultsContentLayout.setHorizontalGroup(
            resultsContentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 815, Short.MAX_VALUE)
        );
        resultsContentLayout.setVerticalGroup(
            resultsContentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 1016, Short.MAX_VALUE)
        );

        resultsScroll.setViewportView(resultsContent);

        resultsTab.add(resultsScroll, java.awt.BorderLayout.CENTER);

        resultsLabel.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.stdDataElems.withinModuleLabel"));

        selectResultsButton.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.stdDataElems.selectAllCaption"));
        selectResultsButton.addActionListener(new SelectAllResultsForwarder(this));

        deselectResultsButton.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.stdDataElems.deselectAllCaption"));
        deselectResultsButton.addActionListener(new DeselectAllResultsRelay(this));

        clearResultsButton.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.stdDataElems.clearAllCustValuesCaption"));
        clearResultsButton.addActionListener(new ClearAllResultsRelay(this));

        GroupLayout resultsSouthLayout = new GroupLayout(resultsSouth);
        resultsSouth.setLayout(resultsSouthLayout);
        resultsSouthLayout.setHorizontalGroup(
            resultsSouthLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(resultsSouthLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(resultsLabel)
                .addGap(18, 18, 18)
                .addComponent(selectResultsButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(deselectResultsButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(clearResultsButton)
                .addContainerGap(195, Short.MAX_VALUE))
        );

        resultsSouthLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {clearResultsButton, deselectResultsButton, selectResultsButton});

        resultsSouthLayout.setVerticalGroup(
            resultsSouthLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(resultsSouthLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(resultsSouthLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(resultsLabel)
                    .addComponent(selectResultsButton)
                    .addComponent(deselectResultsButton)
                    .addComponent(clearResultsButton))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        resultsSouthLayout.linkSize(SwingConstants.VERTICAL, new Component[] {clearResultsButton, deselectResultsButton, selectResultsButton});

        resultsTab.add(resultsSouth, java.awt.BorderLayout.SOUTH);

        moduleTabs.addTab(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.stdDataElems.results.frameTitle"), resultsTab);

        interpTab.setLayout(new java.awt.BorderLayout());

        interpScroll.getVerticalScrollBar().setUnitIncrement(16);

        // Placeholder layout for the interpretation panel, replaced by populateInterpTags with a
        // 16-row grid.
        GroupLayout interpContentLayout = new GroupLayout(interpContent);
        interpContent.setLayout(interpContentLayout);
        interpContentLayout.setHorizontalGroup(
            interpContentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 815, Short.MAX_VALUE)
        );
        interpContentLayout.setVerticalGroup(
            interpContentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 1016, Short.MAX_VALUE)
        );

        interpScroll.setViewportView(interpContent);

        interpTab.add(interpScroll, java.awt.BorderLayout.CENTER);

        interpLabel.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.stdDataElems.withinModuleLabel"));

        selectInterpButton.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.stdDataElems.selectAllCaption"));
        selectInterpButton.addActionListener(new SelectAllInterpRelay(this));

        deselectInterpButton.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.stdDataElems.deselectAllCaption"));
        deselectInterpButton.addActionListener(new DeselectAllInterpRelay(this));

        clearInterpButton.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.stdDataElems.clearAllCustValuesCaption"));
        clearInterpButton.addActionListener(new ClearAllInterpRelay(this));

        GroupLayout interpSouthLayout = new GroupLayout(interpSouth);
        interpSouth.setLayout(interpSouthLayout);
        interpSouthLayout.setHorizontalGroup(
            interpSouthLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(interpSouthLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(interpLabel)
                .addGap(18, 18, 18)
                .addComponent(selectInterpButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(deselectInterpButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(clearInterpButton)
                .addContainerGap(195, Short.MAX_VALUE))
        );

        interpSouthLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {clearInterpButton, deselectInterpButton, selectInterpButton});

        interpSouthLayout.setVerticalGroup(
            interpSouthLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(interpSouthLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(interpSouthLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(interpLabel)
                    .addComponent(selectInterpButton)
                    .addComponent(deselectInterpButton)
                    .addComponent(clearInterpButton))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        interpSouthLayout.linkSize(SwingConstants.VERTICAL, new Component[] {clearInterpButton, deselectInterpButton, selectInterpButton});

        interpTab.add(interpSouth, java.awt.BorderLayout.SOUTH);

        moduleTabs.addTab(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.stdDataElems.interpr.frameTitle"), interpTab);

        equipmentTab.setLayout(new java.awt.BorderLayout());

        equipmentScroll.getVerticalScrollBar().setUnitIncrement(16);

        // Placeholder layout for the equipment panel, replaced by populateEquipmentTags with an
        // eight-row grid.
        GroupLayout equipmentContentLayout = new GroupLayout(equipmentContent);
        equipmentContent.setLayout(equipmentContentLayout);
        equipmentContentLayout.setHorizontalGroup(
            equipmentContentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 815, Short.MAX_VALUE)
        );
        equipmentContentLayout.setVerticalGroup(
            equipmentContentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 1016, Short.MAX_VALUE)
        );

        equipmentScroll.setViewportView(equipmentContent);

        equipmentTab.add(equipmentScroll, java.awt.BorderLayout.CENTER);

        // In this tab the button captions are set before the label text, the reverse of the other
        // tabs; the order has no effect on the layout.
        selectEquipmentButton.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.stdDataElems.selectAllCaption"));
        selectEquipmentButton.addActionListener(new SelectAllEquipmentRelay(this));

        deselectEquipmentButton.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.stdDataElems.deselectAllCaption"));
        deselectEquipmentButton.addActionListener(new DeselectAllEquipmentRelay(this));

        clearEquipmentButton.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.stdDataElems.clearAllCustValuesCaption"));
        clearEquipmentButton.addActionListener(new ClearAllEquipmentRelay(this));

        equipmentLabel.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.stdDataElems.withinModuleLabel"));

        GroupLayout equipmentSouthLayout = new GroupLayout(equipmentSouth);
        equipmentSouth.setLayout(equipmentSouthLayout);
        equipmentSouthLayout.setHorizontalGroup(
            equipmentSouthLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(equipmentSouthLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(equipmentLabel)
                .addGap(18, 18, 18)
                .addComponent(selectEquipmentButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(deselectEquipmentButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(clearEquipmentButton)
                .addContainerGap(195, Short.MAX_VALUE))
        );

        equipmentSouthLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {clearEquipmentButton, deselectEquipmentButton, selectEquipmentButton});

        equipmentSouthLayout.setVerticalGroup(
            equipmentSouthLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(equipmentSouthLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(equipmentSouthLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(equipmentLabel)
                    .addComponent(selectEquipmentButton)
                    .addComponent(deselectEquipmentButton)
                    .addComponent(clearEquipmentButton))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        equipmentSouthLayout.linkSize(SwingConstants.VERTICAL, new Component[] {clearEquipmentButton, deselectEquipmentButton, selectEquipmentButton});

        equipmentTab.add(equipmentSouth, java.awt.BorderLayout.SOUTH);

        moduleTabs.addTab(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.stdDataElems.equipment.frameTitle"), equipmentTab);

        // This row sits under moduleTabs and acts on rows in every module tab; selectAllModules,
        // deselectAllModules and clearAllModules below each run the nine per-tab handlers.
        allModulesLabel.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.stdDataElems.withinAllModulesLabel"));

        selectAllModulesButton.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.stdDataElems.selectAllCaption"));
        selectAllModulesButton.addActionListener(new SelectAllModulesRelay(this));

        deselectAllModulesButton.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.stdDataElems.deselectAllCaption"));
        deselectAllModulesButton.addActionListener(new DeselectAllModulesRelay(this));

        clearAllModulesButton.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.stdDataElems.clearAllCustValuesCaption"));
        clearAllModulesButton.addActionListener(new ClearAllModulesRelay(this));

        // moduleTabs takes the spare space: its preferred 847 by 381 can grow up to
        // Short.MAX_VALUE in both directions, while the all-modules row stays at its preferred
        // height beneath an 18-pixel gap.
        GroupLayout rootTabLayout = new GroupLayout(rootTab);
        rootTab.setLayout(rootTabLayout);
        rootTabLayout.setHorizontalGroup(
            rootTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(rootTabLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(rootTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(moduleTabs, GroupLayout.DEFAULT_SIZE, 847, Short.MAX_VALUE)
                    .addGroup(rootTabLayout.createSequentialGroup()
                        .addComponent(allModulesLabel)
                        .addGap(18, 18, 18)
                        .addComponent(selectAllModulesButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(deselectAllModulesButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(clearAllModulesButton)))
                .addContainerGap())
        );

        rootTabLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {clearAllModulesButton, deselectAllModulesButton, selectAllModulesButton});

        rootTabLayout.setVerticalGroup(
            rootTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, rootTabLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(moduleTabs, GroupLayout.DEFAULT_SIZE, 381, Short.MAX_VALUE)
                .addGap(18, 18, 18)
                .addGroup(rootTabLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(allModulesLabel)
                    .addComponent(selectAllModulesButton)
                    .addComponent(deselectAllModulesButton)
                    .addComponent(clearAllModulesButton))
                .addContainerGap())
        );

        rootTabLayout.linkSize(SwingConstants.VERTICAL, new Component[] {clearAllModulesButton, deselectAllModulesButton, selectAllModulesButton});

        // The first main tab holds the nested module tabs and the all-modules buttons.
        mainTabs.addTab(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.stdDataElems.frameTitle"), rootTab);

        otherHeadLabel.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.otherDataElems.headLabel"));

        // Binds the table to the empty model from initTableModel; loadSettings rebinds it before
        // the constructor returns.
        tagTable.setModel(this.tableModel);
        // Single selection means that getSelectedRow in the edit and remove handlers names exactly
        // one row, or -1 when none is selected.
        tagTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        // A mouse listener is attached to the table; onTableClick below is the handler that reacts
        // to a double click.
        tagTable.addMouseListener(new MouseClickRelay(this));
        otherTableScroll.setViewportView(tagTable);

        // The row height is taken from GUIUtil.fontLineHeight instead of JTable's default.
        tagTable.setRowHeight(GUIUtil.fontLineHeight);

        addTagButton.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.otherDataElems.addCaption"));
        addTagButton.addActionListener(new AddTagRelay(this));

        removeTagButton.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.otherDataElems.removeCaption"));
        removeTagButton.addActionListener(new RemoveTagRelay(this));

        removeAllTagsButton.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.otherDataElems.removeAllCaption"));
        removeAllTagsButton.addActionListener(new RemoveAllTagsRelay(this));

        editTagButton.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.otherDataElems.editCaption"));
        editTagButton.addActionListener(new EditTagRelay(this));

        // Other-elements tab: the table grows from a preferred 847 by 373, and the 375-pixel
        // growable gap between Edit and Remove pushes the two remove buttons to the right edge,
        // away from Add and Edit. All four buttons are linked to the same width and height.
        GroupLayout otherPanelLayout = new GroupLayout(otherPanel);
        otherPanel.setLayout(otherPanelLayout);
        otherPanelLayout.setHorizontalGroup(
            otherPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(otherPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(otherPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(otherTableScroll, GroupLayout.DEFAULT_SIZE, 847, Short.MAX_VALUE)
                    .addComponent(otherHeadLabel)
                    .addGroup(otherPanelLayout.createSequentialGroup()
                        .addComponent(addTagButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(editTagButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 375, Short.MAX_VALUE)
                        .addComponent(removeTagButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(removeAllTagsButton)))
                .addContainerGap())
        );

        otherPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {addTagButton, editTagButton, removeAllTagsButton, removeTagButton});

        otherPanelLayout.setVerticalGroup(
            otherPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(otherPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(otherHeadLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(otherTableScroll, GroupLayout.DEFAULT_SIZE, 373, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(otherPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(addTagButton)
                    .addComponent(removeAllTagsButton)
                    .addComponent(removeTagButton)
                    .addComponent(editTagButton))
                .addContainerGap())
        );

        otherPanelLayout.linkSize(SwingConstants.VERTICAL, new Component[] {addTagButton, editTagButton, removeAllTagsButton, removeTagButton});

        // The second main tab holds the editable table of elements outside the standard module
        // tabs.
        mainTabs.addTab(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.otherDataElems.frameTitle"), otherPanel);

        // These checkbox states, like the "1" texts set below, are provisional; loadSettings sets
        // all of them again from the stored preferences once the dialog is built.
        anonPrivDataCheck.setSelected(UserSettings.getInstance().dcmAnonymPreferences.isAnonymizePrivateData());
        anonPrivDataCheck.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.advSettings.anonPrivDataElemsCaption"));

        genStudyUidsCheck.setSelected(UserSettings.getInstance().dcmAnonymPreferences.isGenNewStudyInstUid());
        genStudyUidsCheck.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.advSettings.genNewStudyInstUIDsCaption"));

        genSeriesUidsCheck.setSelected(UserSettings.getInstance().dcmAnonymPreferences.isGenNewSeriesInstUid());
        genSeriesUidsCheck.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.advSettings.genNewSeriesInstUIDsCaption"));

        genSopInstUidsCheck.setSelected(UserSettings.getInstance().dcmAnonymPreferences.isGenNewSopInstUid());
        genSopInstUidsCheck.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.advSettings.genNewSOPInstUIDsCaption"));

        // The titled border groups the four start-value fields that applyChanges parses as
        // integers.
        dynFieldsPanel.setBorder(BorderFactory.createTitledBorder(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.advSettings.dynFields.frameTitle")));
        patientIndexLabel.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.advSettings.dynFields.patientIndexStartsFrom"));

        studyIndexLabel.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.advSettings.dynFields.studyIndexStartsFrom"));

        fileIndexLabel.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.advSettings.dynFields.fileIndexStartsFrom"));

        globalSeqLabel.setText(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.advSettings.dynFields.globalSeqStartsFrom"));

        globalSeqField.setText("1");

        fileIndexField.setText("1");

        patientIndexField.setText("1");

        studyIndexField.setText("1");

        // Two columns: the labels on the left and the 60-pixel text fields on the right, with a
        // 611-pixel growable trailing gap that keeps both columns at the left edge. Each label
        // shares a baseline row with its field, in the order patient, study, file, global sequence
        // from top to bottom.
        GroupLayout dynFieldsPanelLayout = new GroupLayout(dynFieldsPanel);
        dynFieldsPanel.setLayout(dynFieldsPanelLayout);
        dynFieldsPanelLayout.setHorizontalGroup(
            dynFieldsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(dynFieldsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(dynFieldsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(globalSeqLabel)
                    .addComponent(fileIndexLabel)
                    .addComponent(studyIndexLabel)
                    .addComponent(patientIndexLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(dynFieldsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(patientIndexField, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                    .addComponent(fileIndexField, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                    .addComponent(globalSeqField, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                    .addComponent(studyIndexField, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(611, Short.MAX_VALUE))
        );

        // Linking the four fields keeps them the same width even if one field's preferred size
        // changes.
        dynFieldsPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {fileIndexField, globalSeqField, patientIndexField, studyIndexField});

        dynFieldsPanelLayout.setVerticalGroup(
            dynFieldsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(dynFieldsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(dynFieldsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(patientIndexLabel)
                    .addComponent(patientIndexField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(dynFieldsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(studyIndexLabel)
                    .addComponent(studyIndexField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(dynFieldsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(fileIndexLabel)
                    .addComponent(fileIndexField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(dynFieldsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(globalSeqLabel)
                    .addComponent(globalSeqField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        dynFieldsPanelLayout.linkSize(SwingConstants.VERTICAL, new Component[] {fileIndexField, globalSeqField, patientIndexField, studyIndexField});

        // The checkboxes stack down the advanced tab, with 18-pixel gaps before the first UID box
        // and before the index group; the 166-pixel growable gap at the bottom keeps the content
        // at the top of the tab.
        GroupLayout advancedPanelLayout = new GroupLayout(advancedPanel);
        advancedPanel.setLayout(advancedPanelLayout);
        advancedPanelLayout.setHorizontalGroup(
            advancedPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(advancedPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(advancedPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(dynFieldsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(anonPrivDataCheck)
                    .addComponent(genStudyUidsCheck)
                    .addComponent(genSeriesUidsCheck)
                    .addComponent(genSopInstUidsCheck))
                .addContainerGap())
        );
        advancedPanelLayout.setVerticalGroup(
            advancedPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(advancedPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(anonPrivDataCheck)
                .addGap(18, 18, 18)
                .addComponent(genStudyUidsCheck)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(genSeriesUidsCheck)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(genSopInstUidsCheck)
                .addGap(18, 18, 18)
                .addComponent(dynFieldsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(166, Short.MAX_VALUE))
        );

        // The third main tab collects the private-data and UID checkboxes and the start-value
        // fields.
        mainTabs.addTab(ViewerSession.getInstance().viewerConfig.getString("anonymPrefsFrame.advSettings.frameTitle"), advancedPanel);

        // OK is the default button set in the constructor, so Enter takes this same path.
        okButton.setText(ViewerSession.getInstance().viewerConfig.getString("frame.generic.okCaption"));
        okButton.addActionListener(new ApplyRelay(this));

        cancelButton.setText(ViewerSession.getInstance().viewerConfig.getString("frame.generic.cancelCaption"));
        cancelButton.addActionListener(new CancelRelay(this));

        // Content pane layout: mainTabs fills the width, and OK and Cancel sit right-aligned
        // beneath it in a trailing group, linked to the same size.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(mainTabs, GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(okButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cancelButton)))
                .addContainerGap())
        );

        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {cancelButton, okButton});

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(mainTabs)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(cancelButton)
                    .addComponent(okButton))
                .addContainerGap())
        );

        layout.linkSize(SwingConstants.VERTICAL, new Component[] {cancelButton, okButton});

        // pack sizes the dialog to the preferred sizes of everything above. Since the dialog is
        // not resizable this is its final size, and the constructor centres it only after this
        // call.
        pack();
    }

    /**
     * Closes only when applyChanges(true) succeeds. On a bad index value the error dialog has
     * already shown and focus sits in the failing field, and the dialog stays open with all edits
     * kept.
     */
    final void onApply(ActionEvent evt)
    {
        if (applyChanges(true)) dispose();
    }

    /**
     * Disposes without calling applyChanges. The UserSettings setters in this class are reached
     * only through applyChanges, so this path writes none of the controls' values back.
     */
    final void onCancel(ActionEvent evt)
    {
        dispose();
    }

    /**
     * Ticks every row in the patient tab. It walks patientContent's children rather than
     * rowPanels, so it touches only this tab. The cast holds because populatePatientTags adds
     * nothing but CustomValuePanels there, and a component of any other type added to that panel
     * would throw ClassCastException here. The event is not read, so selectAllModules can pass its
     * own.
     */
    final void selectAllPatient(ActionEvent evt)
    {
        Component[] components = patientContent.getComponents();
        for (int i = 0; i < components.length; i++) {
            CustomValuePanel valPanel = (CustomValuePanel) components[i];
            valPanel.setChecked(true);
        }
    }

    /**
     * Unticks every row in the patient tab; the same cast rule as in selectAllPatient applies.
     */
    final void deselectAllPatient(ActionEvent evt)
    {
        Component[] components = patientContent.getComponents();
        for (int i = 0; i < components.length; i++) {
            CustomValuePanel valPanel = (CustomValuePanel) components[i];
            valPanel.setChecked(false);
        }
    }

    /**
     * Passes null as the custom value to each of the 25 patient rows; what a null value means is
     * decided inside CustomValuePanel.
     */
    final void clearAllPatient(ActionEvent evt)
    {
        Component[] components = patientContent.getComponents();
        for (int i = 0; i < components.length; i++) {
            CustomValuePanel valPanel = (CustomValuePanel) components[i];
            valPanel.setCustomValue(null);
        }
    }

    /**
     * Same pattern as selectAllPatient over visitContent's 19 rows.
     */
    final void selectAllVisit(ActionEvent evt)
    {
        Component[] components = visitContent.getComponents();
        for (int i = 0; i < components.length; i++) {
            CustomValuePanel valPanel = (CustomValuePanel) components[i];
            valPanel.setChecked(true);
        }
    }

    /**
     * Unticks the 19 visit rows; the event is not read.
     */
    final void deselectAllVisit(ActionEvent evt)
    {
        Component[] components = visitContent.getComponents();
        for (int i = 0; i < components.length; i++) {
            CustomValuePanel valPanel = (CustomValuePanel) components[i];
            valPanel.setChecked(false);
        }
    }

    /**
     * Passes null as the custom value to each visit row.
     */
    final void clearAllVisit(ActionEvent evt)
    {
        Component[] components = visitContent.getComponents();
        for (int i = 0; i < components.length; i++) {
            CustomValuePanel valPanel = (CustomValuePanel) components[i];
            valPanel.setCustomValue(null);
        }
    }

    /**
     * Ticks the 36 study rows. The shared tag "0032,1060" has its own row here, so the procedure
     * tab's row for it is not changed.
     */
    final void selectAllStudy(ActionEvent evt)
    {
        Component[] components = studyContent.getComponents();
        for (int i = 0; i < components.length; i++) {
            CustomValuePanel valPanel = (CustomValuePanel) components[i];
            valPanel.setChecked(true);
        }
    }

    /**
     * Unticks the study rows only; the procedure row with the shared tag keeps its state.
     */
    final void deselectAllStudy(ActionEvent evt)
    {
        Component[] components = studyContent.getComponents();
        for (int i = 0; i < components.length; i++) {
            CustomValuePanel valPanel = (CustomValuePanel) components[i];
            valPanel.setChecked(false);
        }
    }

    /**
     * Passes null as the custom value to each study row.
     */
    final void clearAllStudy(ActionEvent evt)
    {
        Component[] components = studyContent.getComponents();
        for (int i = 0; i < components.length; i++) {
            CustomValuePanel valPanel = (CustomValuePanel) components[i];
            valPanel.setCustomValue(null);
        }
    }

    /**
     * Ticks the 26 procedure rows, walking procedureContent's children in the order they were
     * added.
     */
    final void selectAllProcedure(ActionEvent evt)
    {
        Component[] components = procedureContent.getComponents();
        for (int i = 0; i < components.length; i++) {
            CustomValuePanel valPanel = (CustomValuePanel) components[i];
            valPanel.setChecked(true);
        }
    }

    /**
     * Unticks every procedure row.
     */
    final void deselectAllProcedure(ActionEvent evt)
    {
        Component[] components = procedureContent.getComponents();
        for (int i = 0; i < components.length; i++) {
            CustomValuePanel valPanel = (CustomValuePanel) components[i];
            valPanel.setChecked(false);
        }
    }

    /**
     * Passes null as the custom value to each procedure row.
     */
    final void clearAllProcedure(ActionEvent evt)
    {
        Component[] components = procedureContent.getComponents();
        for (int i = 0; i < components.length; i++) {
            CustomValuePanel valPanel = (CustomValuePanel) components[i];
            valPanel.setCustomValue(null);
        }
    }

    /**
     * Ticks the four series rows.
     */
    final void selectAllSeries(ActionEvent evt)
    {
        Component[] components = seriesContent.getComponents();
        for (int i = 0; i < components.length; i++) {
            CustomValuePanel valPanel = (CustomValuePanel) components[i];
            valPanel.setChecked(true);
        }
    }

    /**
     * Unticks the four series rows.
     */
    final void deselectAllSeries(ActionEvent evt)
    {
        Component[] components = seriesContent.getComponents();
        for (int i = 0; i < components.length; i++) {
            CustomValuePanel valPanel = (CustomValuePanel) components[i];
            valPanel.setChecked(false);
        }
    }

    /**
     * Passes null as the custom value to each series row.
     */
    final void clearAllSeries(ActionEvent evt)
    {
        Component[] components = seriesContent.getComponents();
        for (int i = 0; i < components.length; i++) {
            CustomValuePanel valPanel = (CustomValuePanel) components[i];
            valPanel.setCustomValue(null);
        }
    }

    /**
     * Ticks the nine image rows.
     */
    final void selectAllImage(ActionEvent evt)
    {
        Component[] components = imageContent.getComponents();
        for (int i = 0; i < components.length; i++) {
            CustomValuePanel valPanel = (CustomValuePanel) components[i];
            valPanel.setChecked(true);
        }
    }

    /**
     * Unticks the nine image rows.
     */
    final void deselectAllImage(ActionEvent evt)
    {
        Component[] components = imageContent.getComponents();
        for (int i = 0; i < components.length; i++) {
            CustomValuePanel valPanel = (CustomValuePanel) components[i];
            valPanel.setChecked(false);
        }
    }

    /**
     * Passes null as the custom value to each image row.
     */
    final void clearAllImage(ActionEvent evt)
    {
        Component[] components = imageContent.getComponents();
        for (int i = 0; i < components.length; i++) {
            CustomValuePanel valPanel = (CustomValuePanel) components[i];
            valPanel.setCustomValue(null);
        }
    }

    /**
     * Ticks the three results rows.
     */
    final void selectAllResults(ActionEvent evt)
    {
        Component[] components = resultsContent.getComponents();
        for (int i = 0; i < components.length; i++) {
            CustomValuePanel valPanel = (CustomValuePanel) components[i];
            valPanel.setChecked(true);
        }
    }

    /**
     * Unticks the three results rows.
     */
    final void deselectAllResults(ActionEvent evt)
    {
        Component[] components = resultsContent.getComponents();
        for (int i = 0; i < components.length; i++) {
            CustomValuePanel valPanel = (CustomValuePanel) components[i];
            valPanel.setChecked(false);
        }
    }

    /**
     * Passes null as the custom value to each results row.
     */
    final void clearAllResults(ActionEvent evt)
    {
        Component[] components = resultsContent.getComponents();
        for (int i = 0; i < components.length; i++) {
            CustomValuePanel valPanel = (CustomValuePanel) components[i];
            valPanel.setCustomValue(null);
        }
    }

    /**
     * Ticks the 16 interpretation rows.
     */
    final void selectAllInterp(ActionEvent evt)
    {
        Component[] components = interpContent.getComponents();
        for (int i = 0; i < components.length; i++) {
            CustomValuePanel valPanel = (CustomValuePanel) components[i];
            valPanel.setChecked(true);
        }
    }

    /**
     * Unticks the 16 interpretation rows.
     */
    final void deselectAllInterp(ActionEvent evt)
    {
        Component[] components = interpContent.getComponents();
        for (int i = 0; i < components.length; i++) {
            CustomValuePanel valPanel = (CustomValuePanel) components[i];
            valPanel.setChecked(false);
        }
    }

    /**
     * Passes null as the custom value to each interpretation row.
     */
    final void clearAllInterp(ActionEvent evt)
    {
        Component[] components = interpContent.getComponents();
        for (int i = 0; i < components.length; i++) {
            CustomValuePanel valPanel = (CustomValuePanel) components[i];
            valPanel.setCustomValue(null);
        }
    }

    /**
     * Ticks the eight equipment rows.
     */
    final void selectAllEquipment(ActionEvent evt)
    {
        Component[] components = equipmentContent.getComponents();
        for (int i = 0; i < components.length; i++) {
            CustomValuePanel valPanel = (CustomValuePanel) components[i];
            valPanel.setChecked(true);
        }
    }

    /**
     * Unticks the eight equipment rows.
     */
    final void deselectAllEquipment(ActionEvent evt)
    {
        Component[] components = equipmentContent.getComponents();
        for (int i = 0; i < components.length; i++) {
            CustomValuePanel valPanel = (CustomValuePanel) components[i];
            valPanel.setChecked(false);
        }
    }

    /**
     * Passes null as the custom value to each equipment row.
     */
    final void clearAllEquipment(ActionEvent evt)
    {
        Component[] components = equipmentContent.getComponents();
        for (int i = 0; i < components.length; i++) {
            CustomValuePanel valPanel = (CustomValuePanel) components[i];
            valPanel.setCustomValue(null);
        }
    }

    /**
     * Shows DataElementDialog seeded with an element whose tag is "0000,0000", and repeats until
     * the user enters an acceptable element or dismisses the dialog, in which case getElement
     * returns null. A tag that a module tab already shows, or that the table already holds,
     * produces an error message, and the same dialog instance is shown again. Example: entering
     * "0010,0010" is found in knownTags, shows the standard-element error and reopens the dialog.
     */
    final void addTagAction(ActionEvent evt)
    {
        AnonymDataElement initialElement = new AnonymDataElement("0000,0000");
        DataElementDialog dlg = new DataElementDialog(viewer, this, initialElement);
        boolean doRepeat = true;

        // show the dialog again until a valid element is entered or the dialog is cancelled
        while (doRepeat) {
            dlg.setVisible(true);
            AnonymDataElement dataElem = dlg.getElement();

            // A null element ends the loop and leaves the table unchanged.
            if (dataElem != null) {
                // continue jumps straight to the next pass because doRepeat is still true, so the
                // dialog reappears.
                if (knownTags.contains(dataElem.getTag())) {
                    GUIUtil.showMessageDialog(getContentPane(), ServiceLocator.getResources().getString("anonymPrefsFrame.otherDataElems.deIsStandardError.msg"), ServiceLocator.getResources().getString("err.dlg.generic.title"), JOptionPane.ERROR_MESSAGE);
                    continue;
                }

                // Second check: the table may not hold two elements with the same tag.
                AnonymDataElement curElem = tableModel.getElementByTag(dataElem.getTag());
                if (curElem != null) {
                    GUIUtil.showMessageDialog(getContentPane(), ServiceLocator.getResources().getString("anonymPrefsFrame.otherDataElems.deAlreadyPresentError.msg"), ServiceLocator.getResources().getString("err.dlg.generic.title"), JOptionPane.ERROR_MESSAGE);
                    continue;
                }

                // Only after both checks pass is the element added and the table told to refresh.
                tableModel.addElement(dataElem);
                tableModel.fireTableDataChanged();
                doRepeat = false;
            } else {
                doRepeat = false;
            }
        }
    }

    /**
     * Edits the selected row by giving the dialog the result of curElem.copy(); curElem itself
     * changes only through copyFrom, after the dialog returns an element that is accepted. If the
     * tag is unchanged, the element is updated in place. If the tag changed, the new tag must pass
     * the same two checks as in addTagAction, and then the old entry is removed under its old tag
     * and added again. Nothing happens when no row is selected.
     */
    final void editTagAction(ActionEvent evt)
    {
        int selRow = tagTable.getSelectedRow();
        if (selRow != -1) {
            AnonymDataElement curElem = tableModel.getElementAt(selRow);
            AnonymDataElement tmpElem = curElem.copy();

            DataElementDialog dlg = new DataElementDialog(this.viewer, this, tmpElem);
            boolean doRepeat = true;

            while (doRepeat) {
                dlg.setVisible(true);
                AnonymDataElement dataElem = dlg.getElement();

                if (dataElem != null) {
                    // With the same tag there is nothing to check against knownTags or the table,
                    // so the element is updated in place and keeps its row.
                    if (dataElem.getTag().equals(curElem.getTag())) {
                        curElem.copyFrom(dataElem);
                        tableModel.fireTableDataChanged();
                        doRepeat = false;
                    } else {
                        if (knownTags.contains(dataElem.getTag())) {
                            GUIUtil.showMessageDialog(getContentPane(), ServiceLocator.getResources().getString("anonymPrefsFrame.otherDataElems.deIsStandardError.msg"),ServiceLocator.getResources().getString("err.dlg.generic.title"), JOptionPane.ERROR_MESSAGE);
                            continue;
                        }

                        // This lookup cannot find curElem itself, because the new tag differs from
                        // curElem's tag.
                        AnonymDataElement alrExElem = tableModel.getElementByTag(dataElem.getTag());
                        if (alrExElem != null) {
                            GUIUtil.showMessageDialog(getContentPane(), ServiceLocator.getResources().getString("anonymPrefsFrame.otherDataElems.deAlreadyPresentError.msg"), ServiceLocator.getResources().getString("err.dlg.generic.title"), JOptionPane.ERROR_MESSAGE);
                            continue;
                        }

                        // the tag changed: re-insert the element under its new tag
                        tableModel.removeByTag(curElem.getTag());

                        // curElem is the object just removed; after copyFrom it carries the new
                        // tag, and addElement puts it wherever the model places new elements.
                        curElem.copyFrom(dataElem);
                        tableModel.addElement(curElem);
                        tableModel.fireTableDataChanged();

                        doRepeat = false;
                    }
                } else {
                    doRepeat = false;
                }
            }
        }
    }

    /**
     * Removes the selected row; with nothing selected getSelectedRow returns -1 and nothing
     * happens. The view row index is passed straight to the model, which matches because this
     * class sets no row sorter on tagTable.
     */
    final void removeTagAction(ActionEvent evt)
    {
        int selRow = tagTable.getSelectedRow();
        if (selRow != -1) {
            tableModel.removeAt(selRow);
            tableModel.fireTableDataChanged();
        }
    }

    /**
     * Empties the working table model at once, with no confirmation prompt, and refreshes the
     * table.
     */
    final void removeAllTagsAction(ActionEvent evt)
    {
        tableModel.clear();
        tableModel.fireTableDataChanged();
    }

    /**
     * A double click runs editTagAction on the selected row. The first click of the pair reports a
     * count of 1 and is ignored, and a third quick click reports 3 and is ignored too. null is
     * passed as the event because editTagAction does not read it.
     */
    final void onTableClick(MouseEvent evt)
    {
        int clicks = evt.getClickCount();

        if (clicks == 2)
            editTagAction(null);
    }

    /**
     * Runs the nine per-tab select handlers in tab order and passes the event through; each
     * handler ignores it.
     */
    final void selectAllModules(ActionEvent evt)
    {
        selectAllPatient(evt);
        selectAllVisit(evt);
        selectAllStudy(evt);
        selectAllProcedure(evt);
        selectAllSeries(evt);
        selectAllImage(evt);
        selectAllResults(evt);
        selectAllInterp(evt);
        selectAllEquipment(evt);
    }

    /**
     * Runs the nine per-tab deselect handlers in tab order.
     */
    final void deselectAllModules(ActionEvent evt)
    {
        deselectAllPatient(evt);
        deselectAllVisit(evt);
        deselectAllStudy(evt);
        deselectAllProcedure(evt);
        deselectAllSeries(evt);
        deselectAllImage(evt);
        deselectAllResults(evt);
        deselectAllInterp(evt);
        deselectAllEquipment(evt);
    }

    /**
     * Runs the nine per-tab clear handlers, so every standard row receives a null custom value.
     */
    final void clearAllModules(ActionEvent evt)
    {
        clearAllPatient(evt);
        clearAllVisit(evt);
        clearAllStudy(evt);
        clearAllProcedure(evt);
        clearAllSeries(evt);
        clearAllImage(evt);
        clearAllResults(evt);
        clearAllInterp(evt);
        clearAllEquipment(evt);
    }

    /**
     * Component fields assigned in initComponents. All of them are null before it runs, which is
     * why initPanels and loadSettings come after it in the constructor.
     */
    private JPanel advancedPanel;
    private JTabbedPane mainTabs;
    private JCheckBox anonPrivDataCheck;
    private JButton cancelButton;
    private JPanel dynFieldsPanel;
    private JButton clearEquipmentButton;
    private JButton deselectEquipmentButton;
    private JButton selectEquipmentButton;
    private JLabel fileIndexLabel;
    private JTextField fileIndexField;
    private JCheckBox genSopInstUidsCheck;
    private JCheckBox genSeriesUidsCheck;
    private JCheckBox genStudyUidsCheck;
    private JButton clearAllModulesButton;
    private JButton deselectAllModulesButton;
    private JButton selectAllModulesButton;
    private JLabel globalSeqLabel;
    private JTextField globalSeqField;
    private JButton clearImageButton;
    private JButton deselectImageButton;
    private JButton selectImageButton;
    private JButton clearInterpButton;
    private JButton deselectInterpButton;
    private JButton selectInterpButton;
    private JButton okButton;
    private JButton addTagButton;
    private JButton editTagButton;
    private JLabel otherHeadLabel;
    private JButton removeAllTagsButton;
    private JButton removeTagButton;
    private JScrollPane otherTableScroll;
    /**
     * Bound first to the model from initTableModel, then rebound by every loadSettings call.
     */
    private JTable tagTable;
    private JPanel otherPanel;
    private JButton clearPatientButton;
    private JButton deselectPatientButton;
    private JLabel patientIndexLabel;
    private JTextField patientIndexField;
    private JButton selectPatientButton;
    private JButton clearProcedureButton;
    private JButton deselectProcedureButton;
    private JButton selectProcedureButton;
    private JButton clearResultsButton;
    private JButton deselectResultsButton;
    private JButton selectResultsButton;
    private JButton clearSeriesButton;
    private JButton deselectSeriesButton;
    private JButton selectSeriesButton;
    private JPanel equipmentTab;
    private JPanel equipmentContent;
    private JScrollPane equipmentScroll;
    private JPanel equipmentSouth;
    private JPanel imageTab;
    private JPanel imageContent;
    private JScrollPane imageScroll;
    private JPanel imageSouth;
    private JPanel interpTab;
    private JPanel interpContent;
    private JScrollPane interpScroll;
    private JPanel interpSouth;
    private JPanel patientTab;
    private JPanel patientContent;
    private JScrollPane patientScroll;
    private JPanel patientSouth;
    private JPanel procedureTab;
    private JPanel procedureContent;
    private JScrollPane procedureScroll;
    private JPanel procedureSouth;
    private JPanel resultsTab;
    private JPanel resultsContent;
    private JScrollPane resultsScroll;
    private JPanel resultsSouth;
    private JPanel seriesTab;
    private JPanel seriesContent;
    private JScrollPane seriesScroll;
    private JPanel seriesSouth;
    private JPanel studyTab;
    private JPanel studyContent;
    private JScrollPane studyScroll;
    private JPanel studySouth;
    private JPanel visitTab;
    private JPanel visitContent;
    private JScrollPane visitScroll;
    private JPanel visitSouth;
    private JPanel rootTab;
    /**
     * Created as a JideTabbedPane in initComponents and holds the nine module tabs in the order
     * the populate methods fill them.
     */
    private JTabbedPane moduleTabs;
    private JButton clearStudyButton;
    private JButton deselectStudyButton;
    private JLabel studyIndexLabel;
    private JTextField studyIndexField;
    private JButton selectStudyButton;
    private JButton clearVisitButtonAlt;
    private JButton deselectVisitButton;
    private JButton selectVisitButton;
    private JLabel allModulesLabel;
    private JLabel equipmentLabel;
    private JLabel imageLabel;
    private JLabel interpLabel;
    private JLabel patientLabel;
    private JLabel procedureLabel;
    private JLabel resultsLabel;
    private JLabel seriesLabel;
    private JLabel studyLabel;
    private JLabel visitLabel;

}
