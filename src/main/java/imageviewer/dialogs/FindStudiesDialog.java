/*
 * Presents a modeless search dialog: a filter panel edits a StudyFilter, and the area below shows
 * the matching studies in a PatientStudyTable with a button to load the selected entries. On
 * Filter or Enter, readFieldsInto copies every text field, match mode, modality and date choice
 * into the filter object returned by the table's model, so the dialog and the table share that one
 * object. fillFields goes the other way; Clear uses it with a fresh default filter and then reads
 * the widgets back. The date choice is held either as one selected preset toggle or, when none is
 * selected, as an explicit from/to range, and every date set in code first detaches the date
 * combos' listeners so it does not clear the preset. The constructor must create the table and its
 * controller before it builds the components, because the layout embeds that table.
 */
package imageviewer.dialogs;

import com.jidesoft.combobox.DateExComboBox;
import com.jidesoft.pane.CollapsiblePane;
import com.jidesoft.swing.DefaultOverlayable;
import com.jidesoft.swing.JideTabbedPane;
import com.jidesoft.swing.JideToggleButton;

import imageviewer.ImageViewer;
import imageviewer.hanging.StudyFilter;
import imageviewer.jobs.ScreenPanel;
import imageviewer.loader.LoadOptions;
import imageviewer.loader.SelectionActions;
import imageviewer.settings.UserSettings;
import imageviewer.settings.ViewerSession;
import imageviewer.utility.GUIUtil;
import imageviewer.widgets.SelectedTabColorProvider;
import imageviewer.widgets.hierarchy.PatientStudyTable;

import elrono.dicom2.ExportContext;
import elrono.resources.ServiceLocator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The dialog is its own ActionListener and ChangeListener: the buttons, toggles, date combos and
 * tabs all register this one object, and the handlers tell them apart by comparing the event
 * source with the fields.
 */
public class FindStudiesDialog extends JDialog implements ActionListener, ChangeListener
{
    /**
     * Only handed to the SelectionActions controller in initController; nothing else here reads
     * it.
     */
    private ImageViewer viewer = null;
    /**
     * Used in the constructor to find the owner frame of the dialog.
     */
    private ScreenPanel searchModel = null;
    /**
     * The result table. Its model holds the StudyFilter that search and resetFilter write into,
     * and initComponents places it in a scroll pane in the lower area.
     */
    private PatientStudyTable studyTree = null;
    /**
     * Bound to studyTree, so a load acts on whatever rows are selected in the table when the Load
     * button fires.
     */
    private SelectionActions controller = null;
    /**
     * Passed only to the PatientStudyTable constructor.
     */
    private ExportContext exportContext = null;
    /**
     * Passed only to the controller, which uses it for every load started from this dialog.
     */
    private LoadOptions loadOptions = null;

    /**
     * Match-mode values. They equal the positions at which initComponents adds the starts-with,
     * contains and equal-to items to each match combo, so a combo's selected index is the mode
     * stored in the filter.
     */
    public static int STARTS_WITH = 0;
    public static int CONTAINS = 1;
    public static int EQUAL_TO = 2;

    private JTextField accessionField;
    private JLabel accessionLabel;
    private JComboBox accessionCombo;
    private JPanel buttonPanel;
    private JButton clearButton;
    private JButton filterButton;
    private CollapsiblePane filterPane;
    private JPanel filterPanel;
    private JButton loadButton;
    private JPanel treePanel;
    private JPanel listPanel;
    private JLabel treeLabel;
    private JComboBox modalityCombo;
    private JLabel modalityLabel;
    private JTextField patientIdField;
    private JLabel patientIdLabel;
    private JComboBox patientIdCombo;
    private JTextField patientNameField;
    private JLabel patientNameLabel;
    private JComboBox patientNameCombo;
    private JTextField refPhysNameField;
    private JLabel refPhysNameLabel;
    private JComboBox refPhysNameCombo;
    /**
     * The four date preset toggles belong to dateGroup, so at most one is selected at a time. When
     * none is selected, the from/to combos hold an explicit range.
     */
    private JideToggleButton anyDateButton;
    /**
     * Lets clearSelection leave no toggle selected, which is how an explicit range is represented.
     */
    private ButtonGroup dateGroup;
    /**
     * When the user changes either date combo, the preset selection is cleared through
     * onFromDateChanged or onToDateChanged.
     */
    private DateExComboBox fromDate;
    private JLabel fromLabel;
    private JLabel studyDateLabel;
    private JideToggleButton lastMonthButton;
    private JideToggleButton lastWeekButton;
    private DateExComboBox toDate;
    private JLabel toLabel;
    private JideToggleButton todayButton;
    private JTextField studyDescrField;
    private JLabel studyDescrLabel;
    private JComboBox studyDescrCombo;
    /**
     * Tab 0 selects the patient-root view and tab 1 the study-root view. The tab contents are
     * empty labels, so the tabs act only as a selector beside the table.
     */
    private JideTabbedPane rootTabs;

    public FindStudiesDialog(ImageViewer viewer, ScreenPanel searchModel, ExportContext exportContext, LoadOptions loadOptions)
    {
        // The false flag makes the dialog modeless, so the owner window stays usable while the
        // search is open.
        super(searchModel.getOwnerFrame(), false);

        this.viewer = viewer;
        this.searchModel = searchModel;
        this.exportContext = exportContext;
        this.loadOptions = loadOptions;
        // Must run before initComponents, which wraps studyTree in a scroll pane and overlay; with
        // a null table that step would fail.
        initController();
        initComponents();
        // Needs the date combos and the any-date toggle, so it runs after they exist. The dialog
        // opens with empty dates and the any-date preset selected.
        clearDates();
        // Pressing Enter in any field triggers the Filter button and so runs search().
        getRootPane().setDefaultButton(filterButton);
        // Runs after the pack() at the end of initComponents, so this fixed 1024 by 720 size
        // replaces the packed size.
        setSize(new Dimension(1024, 720));
        setLocationRelativeTo(getOwner());
    }

    private void initController()
    {
        // The table is created first because the controller built next is bound to this instance.
        studyTree = new PatientStudyTable(exportContext, 1);
        controller = new SelectionActions(viewer, studyTree);
        controller.setLoadOptions(loadOptions);
    }

    private void clearDates()
    {
        // Listeners are detached while dates are set in code. Otherwise an action event raised by
        // setDate could reach onFromDateChanged or onToDateChanged, which clear dateGroup and
        // would undo the preset selected below.
        ActionListener[] alf =  GUIUtil.removeComboActionListeners(fromDate);
        ActionListener[] alt =  GUIUtil.removeComboActionListeners(toDate);

        fromDate.setDate(null);
        toDate.setDate(null);
        // Matches the null dates just set; a later readFieldsInto records preset 3 for this state.
        anyDateButton.setSelected(true);

        // The saved listeners are put back so that later edits by the user again clear the preset
        // toggles.
        GUIUtil.restoreComboActionListeners(fromDate, alf);
        GUIUtil.restoreComboActionListeners(toDate, alt);
    }

    /**
     * The inverse of readFieldsInto: it pushes a filter's values into the widgets. A null filter
     * leaves every widget as it is.
     */
    private void fillFields(StudyFilter filter)
    {
        if (filter == null)
            return;

        patientNameField.setText(filter.getPatientName());
        // The stored match value is used directly as a combo index, so it has to be 0, 1 or 2
        // (STARTS_WITH, CONTAINS or EQUAL_TO).
        patientNameCombo.setSelectedIndex(filter.getPatientNameMatch());
        patientIdField.setText(filter.getPatientId());
        patientIdCombo.setSelectedIndex(filter.getPatientIdMatch());
        studyDescrField.setText(filter.getStudyDescr());
        studyDescrCombo.setSelectedIndex(filter.getStudyDescrMatch());
        accessionField.setText(filter.getAccNum());
        accessionCombo.setSelectedIndex(filter.getAccNumMatch());
        refPhysNameField.setText(filter.getRefPhysName());
        refPhysNameCombo.setSelectedIndex(filter.getRefPhysNameMatch());

        // An empty modality or "*" selects index 0, the all-modalities item. readFieldsInto turns
        // index 0 back into "", so a filter holding "*" comes back holding "".
        if (filter.getModality().length() == 0 || filter.getModality().equals("*"))
        {
            modalityCombo.setSelectedIndex(0);
        }
        else
        {
            // Selects by string; for example "CT" selects index 5. This combo is not editable, so
            // a code missing from the list leaves the current selection unchanged.
            modalityCombo.setSelectedItem(filter.getModality());
        }

        // date presets: 0 today, 1 last week, 2 last month, 3 any date, otherwise an explicit range
        if (filter.getStudyDatePreset() == 0)
        {
            // setSelected does not fire the toggle's action listener, so onToday is called
            // directly. The event argument is unused, which is why null is passed.
            todayButton.setSelected(true);
            // The dates are recomputed from the current clock; the filter's stored from/to values
            // are ignored for any preset from 0 to 3.
            onToday(null);
        }
        else if (filter.getStudyDatePreset() == 1)
        {
            lastWeekButton.setSelected(true);
            // As with today, the range is rebuilt relative to now: the past seven days up to this
            // moment.
            onLastWeek(null);
        }
        else if (filter.getStudyDatePreset() == 2)
        {
            lastMonthButton.setSelected(true);
            // Rebuilds the past thirty days up to now, not the range saved in the filter.
            onLastMonth(null);
        }
        else if (filter.getStudyDatePreset() == 3)
        {
            anyDateButton.setSelected(true);
            // Clears both dates to null.
            onAnyDate(null);
        }
        else
        {
            // Any preset outside 0 to 3, including the 4 that readFieldsInto writes, restores the
            // stored range. Listeners are detached so these setDate calls do not reach the
            // handlers that clear dateGroup.
            ActionListener[] alf =  GUIUtil.removeComboActionListeners(fromDate);
            ActionListener[] alt =  GUIUtil.removeComboActionListeners(toDate);

            // With no toggle selected, the next readFieldsInto takes its explicit-range branch and
            // writes preset 4 and these dates back.
            dateGroup.clearSelection();
            fromDate.setDate(filter.getStudyDateFrom());
            toDate.setDate(filter.getStudyDateTo());

            GUIUtil.restoreComboActionListeners(fromDate, alf);
            GUIUtil.restoreComboActionListeners(toDate, alt);
        }
    }

    private void readFieldsInto(StudyFilter filter)
    {
        // Overwrites every criterion in the filter from the dialog. The calls run in a fixed
        // order: clearChanges, then reset, then the setters, then fireChanges, so every update
        // falls between the first and the last call.
        filter.clearChanges();

        // Called before any setter, so the values read below are applied after the reset and are
        // not undone by it.
        filter.reset();

        // Text is trimmed before it is stored, so "  Smith " becomes "Smith". The second argument
        // is the match-mode index: 0 starts with, 1 contains, 2 equal to.
        filter.setPatientName(patientNameField.getText().trim(), patientNameCombo.getSelectedIndex());
        filter.setPatientId(patientIdField.getText().trim(), patientIdCombo.getSelectedIndex());
        filter.setStudyDescr(studyDescrField.getText().trim(), studyDescrCombo.getSelectedIndex());
        filter.setAccNum(accessionField.getText().trim(), accessionCombo.getSelectedIndex());
        filter.setRefPhysName(refPhysNameField.getText().trim(), refPhysNameCombo.getSelectedIndex());

        // An empty string stands for no modality restriction.
        String modality = "";

        int i = modalityCombo.getSelectedIndex();
        // Index 0 is the all-modalities item, whose label is localized text rather than a code, so
        // it is never stored. For example, index 5 stores "CT".
        if (i != 0) {
            modality = (String)modalityCombo.getItemAt(i);
        }

        filter.setModality(modality);

        // These preset numbers are the ones fillFields reads back. For presets 0 to 3 the combo
        // dates are not stored; fillFields recomputes them.
        if (todayButton.isSelected())
        {
            filter.setStudyDatePreset(0);
        }
        else if (lastWeekButton.isSelected())
        {
            filter.setStudyDatePreset(1);
        }
        else if (lastMonthButton.isSelected())
        {
            filter.setStudyDatePreset(2);
        }
        else if (anyDateButton.isSelected())
        {
            filter.setStudyDatePreset(3);
        }
        else
        {
            // Reached only when dateGroup has no selection, which happens after the user edits a
            // date or after fillFields restores an explicit range. Either date can be null, for
            // example when any-date had cleared both and the user then set only the from date.
            Date df = fromDate.getDate();
            Date dt = toDate.getDate();

            // 4 is the explicit-range value. fillFields sends any value other than 0 to 3 to its
            // range branch, so this value round-trips.
            filter.setStudyDatePreset(4);
            filter.setStudyDateFrom(df);
            filter.setStudyDateTo(dt);
        }

        filter.fireChanges();
    }

    public void search()
    {
        // Writes into the filter object returned by the table model, so the criteria act on the
        // table's own filter and not on a separate one.
        StudyFilter sf = studyTree.getTableModel().getFilter();
        readFieldsInto(sf);
    }

    public void resetFilter()
    {
        // A new StudyFilter supplies default values that are shown in the widgets. They are then
        // read back so the table's filter matches exactly what the dialog displays, including the
        // trimming and modality mapping.
        fillFields(new StudyFilter());
        StudyFilter sf = studyTree.getTableModel().getFilter();
        readFieldsInto(sf);
    }

    /**
     * Creates every widget, sets the texts, wires this object as the listener, and lays out the
     * filter pane above the tab selector and result table. The last step packs the dialog.
     */
    private void initComponents()
    {
        dateGroup = new ButtonGroup();
        filterPane = new CollapsiblePane();
        filterPanel = new JPanel();
        patientNameLabel = new JLabel();
        patientNameCombo = new JComboBox<String>();
        patientNameField = new JTextField();
        patientIdLabel = new JLabel();
        patientIdCombo = new JComboBox<>();
        patientIdField = new JTextField();
        refPhysNameLabel = new JLabel();
        refPhysNameCombo = new JComboBox<>();
        refPhysNameField = new JTextField();
        accessionLabel = new JLabel();
        accessionCombo = new JComboBox<>();
        accessionField = new JTextField();
        studyDescrLabel = new JLabel();
        studyDescrCombo = new JComboBox<>();
        studyDescrField = new JTextField();
        modalityLabel = new JLabel();
        modalityCombo = new JComboBox<>();
        studyDateLabel = new JLabel();
        filterButton = new JButton();
        clearButton = new JButton();
        todayButton = new JideToggleButton();
        lastWeekButton = new JideToggleButton();
        lastMonthButton = new JideToggleButton();
        anyDateButton = new JideToggleButton();
        fromLabel = new JLabel();
        fromDate = new DateExComboBox();
        toLabel = new JLabel();
        toDate = new DateExComboBox();
        treePanel = new JPanel();
        treeLabel = new JLabel();
        rootTabs = new JideTabbedPane();
        listPanel = new JPanel();
        buttonPanel = new JPanel();
        loadButton = new JButton();

        // Texts come from two lookups. ServiceLocator resources supply the titles, date captions,
        // tab captions and the Load caption. The viewer config supplies the field labels, match
        // items, Filter and Clear captions and the tree header.
        setTitle(ServiceLocator.getResources().getString("openStudiesFrame.frameTitle"));

        filterPane.setBackground(new java.awt.Color(255, 255, 255));
        filterPane.setBorder(new LineBorder(new java.awt.Color(153, 180, 209), 1, true));
        // Filter pane appearance: white opaque background, rounded one-pixel border, emphasized
        // title.
        filterPane.setStyle(2);
        filterPane.setTitle(ServiceLocator.getResources().getString("findFrame.filterFrameTitle"));
        filterPane.setEmphasized(true);
        filterPane.setOpaque(true);
        filterPane.getContentPane().setLayout(new BorderLayout());

        filterPanel.setOpaque(false);

        // Only the inner panel is hidden; the collapsible pane and its title stay in the dialog.
        // The setting is read once, when the dialog is built.
        if (!UserSettings.getInstance().showFilterPane) {
            filterPanel.setVisible(false);
        }

        patientNameLabel.setText(ViewerSession.getInstance().viewerConfig.getString("findFrame.patientNameLabel"));

        // Items must be added in this order so their indexes equal STARTS_WITH, CONTAINS and
        // EQUAL_TO. Every match combo repeats the same three items and starts on contains.
        patientNameCombo.addItem(ViewerSession.getInstance().viewerConfig.getString("findFrame.startsWithItemLabel"));
        patientNameCombo.addItem(ViewerSession.getInstance().viewerConfig.getString("findFrame.containsItemLabel"));
        patientNameCombo.addItem(ViewerSession.getInstance().viewerConfig.getString("findFrame.equalToItemLabel"));
        patientNameCombo.setSelectedIndex(CONTAINS);

        patientIdLabel.setText(ViewerSession.getInstance().viewerConfig.getString("findFrame.patientIDLabel"));

        patientIdCombo.addItem(ViewerSession.getInstance().viewerConfig.getString("findFrame.startsWithItemLabel"));
        patientIdCombo.addItem(ViewerSession.getInstance().viewerConfig.getString("findFrame.containsItemLabel"));
        patientIdCombo.addItem(ViewerSession.getInstance().viewerConfig.getString("findFrame.equalToItemLabel"));
        patientIdCombo.setSelectedIndex(CONTAINS);

        refPhysNameLabel.setText(ViewerSession.getInstance().viewerConfig.getString("findFrame.refPhysNameLabel"));
        // GroupLayout leaves out invisible components by default, so with this setting off the
        // referring-physician label, combo and field take no space. The field's own visibility is
        // set after the layout is built.
        refPhysNameLabel.setVisible(UserSettings.getInstance().showRefPhysSearchParam);

        refPhysNameCombo.addItem(ViewerSession.getInstance().viewerConfig.getString("findFrame.startsWithItemLabel"));
        refPhysNameCombo.addItem(ViewerSession.getInstance().viewerConfig.getString("findFrame.containsItemLabel"));
        refPhysNameCombo.addItem(ViewerSession.getInstance().viewerConfig.getString("findFrame.equalToItemLabel"));
        refPhysNameCombo.setSelectedIndex(CONTAINS);
        refPhysNameCombo.setVisible(UserSettings.getInstance().showRefPhysSearchParam);

        // Accession number
        accessionLabel.setText(ViewerSession.getInstance().viewerConfig.getString("findFrame.accessionNumLabel"));
        // Same rule for the accession number: its label, combo and field all follow
        // showAccNumSearchParam.
        accessionLabel.setVisible(UserSettings.getInstance().showAccNumSearchParam);

        accessionCombo.addItem(ViewerSession.getInstance().viewerConfig.getString("findFrame.startsWithItemLabel"));
        accessionCombo.addItem(ViewerSession.getInstance().viewerConfig.getString("findFrame.containsItemLabel"));
        accessionCombo.addItem(ViewerSession.getInstance().viewerConfig.getString("findFrame.equalToItemLabel"));
        accessionCombo.setSelectedIndex(CONTAINS);
        accessionCombo.setVisible(UserSettings.getInstance().showAccNumSearchParam);

        accessionField.setVisible(UserSettings.getInstance().showAccNumSearchParam);

        studyDescrLabel.setText(ViewerSession.getInstance().viewerConfig.getString("findFrame.studyDescrLabel"));

        studyDescrCombo.addItem(ViewerSession.getInstance().viewerConfig.getString("findFrame.startsWithItemLabel"));
        studyDescrCombo.addItem(ViewerSession.getInstance().viewerConfig.getString("findFrame.containsItemLabel"));
        studyDescrCombo.addItem(ViewerSession.getInstance().viewerConfig.getString("findFrame.equalToItemLabel"));
        studyDescrCombo.setSelectedIndex(CONTAINS);

        modalityLabel.setText(ViewerSession.getInstance().viewerConfig.getString("findFrame.modalityLabel"));

        // The localized all-modalities entry must stay first, because readFieldsInto and
        // fillFields treat index 0 as no restriction. The codes that follow are stored in the
        // filter exactly as written.
        modalityCombo.addItem(ViewerSession.getInstance().viewerConfig.getString("findFrame.allModalitiesItemLabel"));
        modalityCombo.addItem("AU");
        modalityCombo.addItem("BI");
        modalityCombo.addItem("CD");
        modalityCombo.addItem("CR");
        modalityCombo.addItem("CT");
        modalityCombo.addItem("DD");
        modalityCombo.addItem("DF");
        modalityCombo.addItem("DG");
        modalityCombo.addItem("DX");
        modalityCombo.addItem("ECG");
        modalityCombo.addItem("EPS");
        modalityCombo.addItem("ES");
        modalityCombo.addItem("GM");
        modalityCombo.addItem("HC");
        modalityCombo.addItem("HD");
        modalityCombo.addItem("IO");
        modalityCombo.addItem("IVUS");
        modalityCombo.addItem("KO");
        modalityCombo.addItem("LS");
        modalityCombo.addItem("MG");
        modalityCombo.addItem("MR");
        modalityCombo.addItem("NM");
        modalityCombo.addItem("OP");
        modalityCombo.addItem("OT");
        modalityCombo.addItem("PR");
        modalityCombo.addItem("PT");
        modalityCombo.addItem("PX");
        modalityCombo.addItem("RF");
        modalityCombo.addItem("RG");
        modalityCombo.addItem("RTDOSE");
        modalityCombo.addItem("RTIMAGE");
        modalityCombo.addItem("RTPLAN");
        modalityCombo.addItem("RTRECORD");
        modalityCombo.addItem("RTSTRUCT");
        modalityCombo.addItem("SC");
        modalityCombo.addItem("SM");
        modalityCombo.addItem("SMR");
        modalityCombo.addItem("SR");
        modalityCombo.addItem("ST");
        modalityCombo.addItem("TG");
        modalityCombo.addItem("US");
        modalityCombo.addItem("XA");
        modalityCombo.addItem("XC");

        studyDateLabel.setText(ViewerSession.getInstance().viewerConfig.getString("findFrame.studyDateLabel"));

        filterButton.setText(ViewerSession.getInstance().viewerConfig.getString("findFrame.filterCaption"));
        // The Filter and Clear buttons, and all the toggles and date combos below, send their
        // events to this single listener.
        filterButton.addActionListener(this);

        clearButton.setText(ViewerSession.getInstance().viewerConfig.getString("findFrame.clearFilterCaption"));
        clearButton.addActionListener(this);

        todayButton.setText(ServiceLocator.getResources().getString("findFrame.todayCaption"));
        // Adding each toggle to dateGroup makes the four presets mutually exclusive.
        dateGroup.add(todayButton);
        todayButton.setMargin(new Insets(3, 8, 3, 8));
        todayButton.addActionListener(this);

        lastWeekButton.setText(ServiceLocator.getResources().getString("findFrame.lastWeekCaption"));
        dateGroup.add(lastWeekButton);
        lastWeekButton.setMargin(new Insets(3, 8, 3, 8));
        lastWeekButton.addActionListener(this);

        lastMonthButton.setText(ServiceLocator.getResources().getString("findFrame.lastMonthCaption"));
        dateGroup.add(lastMonthButton);
        lastMonthButton.setMargin(new Insets(3, 8, 3, 8));
        lastMonthButton.addActionListener(this);

        anyDateButton.setText(ServiceLocator.getResources().getString("findFrame.anyDateCaption"));
        dateGroup.add(anyDateButton);
        anyDateButton.setMargin(new Insets(3, 8, 3, 8));
        anyDateButton.addActionListener(this);

        fromLabel.setText(ServiceLocator.getResources().getString("findFrame.fromLabel"));
        // Edits to either date combo arrive here and clear the preset toggles. Any code that sets
        // dates detaches these listeners first.
        fromDate.addActionListener(this);
        toLabel.setText(ServiceLocator.getResources().getString("findFrame.toLabel"));
        toDate.addActionListener(this);

        GroupLayout filterPanelLayout = new GroupLayout(filterPanel);
        filterPanel.setLayout(filterPanelLayout);
        // Horizontally, the left column holds the name, ID, referring-physician and study-date
        // labels with their controls. The right column holds accession, study description and
        // modality, separated from the left by a stretchable gap of at least 128. The date toggles
        // and from/to row sit under the left controls, and Filter and Clear sit at the bottom
        // left.
        filterPanelLayout.setHorizontalGroup(
                filterPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(filterPanelLayout.createSequentialGroup()
                                .addGroup(filterPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(filterPanelLayout.createSequentialGroup()
                                                .addGroup(filterPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addGroup(filterPanelLayout.createSequentialGroup()
                                                                .addContainerGap()
                                                                .addGroup(filterPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                        .addComponent(refPhysNameLabel)
                                                                        .addComponent(studyDateLabel)))
                                                        .addGroup(filterPanelLayout.createSequentialGroup()
                                                                .addGap(10, 10, 10)
                                                                .addGroup(filterPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                        .addComponent(patientIdLabel)
                                                                        .addComponent(patientNameLabel))))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(filterPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addGroup(filterPanelLayout.createSequentialGroup()
                                                                .addComponent(patientNameCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(patientNameField, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 128, Short.MAX_VALUE)
                                                                .addComponent(accessionLabel)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(accessionCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(accessionField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                                        .addGroup(GroupLayout.Alignment.TRAILING, filterPanelLayout.createSequentialGroup()
                                                                .addGroup(filterPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                        .addGroup(filterPanelLayout.createSequentialGroup()
                                                                                .addComponent(patientIdCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                                .addComponent(patientIdField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                                                        .addGroup(filterPanelLayout.createSequentialGroup()
                                                                                .addComponent(refPhysNameCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                                .addComponent(refPhysNameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 128, Short.MAX_VALUE)
                                                                .addGroup(filterPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                        .addComponent(studyDescrLabel)
                                                                        .addComponent(modalityLabel))
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addGroup(filterPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                        .addGroup(filterPanelLayout.createSequentialGroup()
                                                                                .addComponent(studyDescrCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                                .addComponent(studyDescrField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                                                        .addComponent(modalityCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                                                        .addGroup(filterPanelLayout.createSequentialGroup()
                                                                .addGroup(filterPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                        .addGroup(filterPanelLayout.createSequentialGroup()
                                                                                .addComponent(fromLabel)
                                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                                .addComponent(fromDate, GroupLayout.PREFERRED_SIZE, 105, GroupLayout.PREFERRED_SIZE)
                                                                                .addGap(18, 18, 18)
                                                                                .addComponent(toLabel)
                                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                                .addComponent(toDate, GroupLayout.PREFERRED_SIZE, 93, GroupLayout.PREFERRED_SIZE))
                                                                        .addGroup(filterPanelLayout.createSequentialGroup()
                                                                                .addComponent(todayButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                                .addComponent(lastWeekButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                                .addComponent(lastMonthButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                                .addComponent(anyDateButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                                                                .addGap(0, 0, Short.MAX_VALUE))))
                                        .addGroup(filterPanelLayout.createSequentialGroup()
                                                .addContainerGap()
                                                .addComponent(filterButton)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(clearButton)))
                                .addContainerGap())
        );

        // Each linkSize call gives its group one common width, the largest preferred width among
        // its members, so labels, combos, fields and buttons line up in columns.
        filterPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[]{patientIdLabel, patientNameLabel, refPhysNameLabel, studyDateLabel});

        filterPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[]{accessionCombo, modalityCombo, patientIdCombo, patientNameCombo, refPhysNameCombo, studyDescrCombo});

        filterPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[]{accessionField, patientIdField, patientNameField, refPhysNameField, studyDescrField});

        filterPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[]{clearButton, filterButton});

        filterPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[]{anyDateButton, lastMonthButton, lastWeekButton, todayButton});

        filterPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[]{fromDate, toDate});

        filterPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[]{accessionLabel, modalityLabel, studyDescrLabel});

        // Vertically, the rows align on the text baseline: name with accession, ID with study
        // description, and referring physician with modality. The date toggles sit above the
        // from/to row, and the Filter and Clear buttons follow 18 pixels lower.
        filterPanelLayout.setVerticalGroup(
                filterPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(filterPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(filterPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(patientNameLabel)
                                        .addComponent(patientNameCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(patientNameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(accessionField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(accessionCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(accessionLabel))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(filterPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(patientIdLabel)
                                        .addComponent(patientIdCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(patientIdField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(studyDescrField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(studyDescrLabel)
                                        .addComponent(studyDescrCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(filterPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(refPhysNameLabel)
                                        .addComponent(refPhysNameCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(refPhysNameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(modalityLabel)
                                        .addComponent(modalityCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(filterPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(studyDateLabel)
                                        .addGroup(filterPanelLayout.createSequentialGroup()
                                                .addGroup(filterPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(todayButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(lastWeekButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(lastMonthButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(anyDateButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(filterPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                        .addComponent(fromLabel)
                                                        .addComponent(fromDate, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(toLabel)
                                                        .addComponent(toDate, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                                .addGap(18, 18, 18)
                                .addGroup(filterPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(filterButton)
                                        .addComponent(clearButton))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Gives the five text fields one common height.
        filterPanelLayout.linkSize(SwingConstants.VERTICAL, new Component[]{accessionField, patientIdField, patientNameField, refPhysNameField, studyDescrField});

        // Set after the layout is built, alongside the other referring-physician controls set
        // earlier, so all three follow the same setting.
        refPhysNameField.setVisible(UserSettings.getInstance().showRefPhysSearchParam);

        filterPane.getContentPane().add(filterPanel, "Center");

        // The filter pane takes the top of the dialog, and the tree panel added later fills the
        // rest of the centre.
        getContentPane().add(filterPane, BorderLayout.NORTH);

        treePanel.setBorder(BorderFactory.createEmptyBorder(10, 1, 1, 1));
        treePanel.setOpaque(false);
        treePanel.setLayout(new BorderLayout());

        treeLabel.setText(ViewerSession.getInstance().viewerConfig.getString("findFrame.treeHeaderLabel"));
        treePanel.add(treeLabel, BorderLayout.NORTH);

        // The tabs sit on the left, in the WEST slot of the tree panel, next to the results.
        rootTabs.setTabPlacement(JideTabbedPane.LEFT);
        rootTabs.setTabColorProvider(new SelectedTabColorProvider(rootTabs));
        rootTabs.addTab(ServiceLocator.getResources().getString("findFrame.patientRootCaption"), PatientStudyTable.PATIENT_ICON, new JLabel(""));
        rootTabs.addTab(ServiceLocator.getResources().getString("findFrame.studyRootCaption"), PatientStudyTable.STUDY_ICON, new JLabel(""));
        // The setting is compared ignoring case; any value other than PatientRoot selects the
        // study-root tab.
        if (UserSettings.getInstance().findTreeViewType.equalsIgnoreCase("PatientRoot"))
        {
            rootTabs.setSelectedIndex(0);
        }
        else
        {
            rootTabs.setSelectedIndex(1);
        }

        // Registered after the initial selection, so restoring the saved tab does not run
        // onRootChanged or rewrite the setting.
        rootTabs.addChangeListener(this);

        treePanel.add(rootTabs, BorderLayout.WEST);

        listPanel.setOpaque(false);
        listPanel.setLayout(new BorderLayout());

        loadButton.setText(ServiceLocator.getResources().getString("findFrame.loadSelCaption"));
        loadButton.addActionListener(this);

        GroupLayout buttonPanelLayout = new GroupLayout(buttonPanel);
        buttonPanel.setLayout(buttonPanelLayout);

        // Places the Load button at the left, followed by a trailing gap of at least 700 pixels.
        buttonPanelLayout.setHorizontalGroup(
                buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(buttonPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(loadButton)
                                .addContainerGap(700, Short.MAX_VALUE))
        );

        buttonPanelLayout.setVerticalGroup(
                buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(buttonPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(loadButton)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        listPanel.add(buttonPanel, BorderLayout.SOUTH);

        // The table is wrapped in a scroll pane, and then in an overlay that the table creates
        // around it. Only the overlay is added, so the overlay sits between the scroll pane and
        // the panel.
        JScrollPane sp = new JScrollPane(studyTree);
        sp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        DefaultOverlayable ov = studyTree.createOverlay(sp);
        listPanel.add(ov, BorderLayout.CENTER);

        treePanel.add(listPanel, BorderLayout.CENTER);

        getContentPane().add(treePanel, BorderLayout.CENTER);

        // Sizes the dialog to its preferred layout, but the constructor replaces this with a fixed
        // size straight afterwards.
        pack();
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Dispatch compares the event source by identity with each field. An event from any other
        // source is ignored.
        if (e.getSource() == filterButton)
        {
            onSearch(e);
        }
        else if (e.getSource() == clearButton)
        {
            onReset(e);
        }
        else if (e.getSource() == todayButton)
        {
            onToday(e);
        }
        else if (e.getSource() == lastWeekButton)
        {
            onLastWeek(e);
        }
        else if (e.getSource() == lastMonthButton)
        {
            onLastMonth(e);
        }
        else if (e.getSource() == anyDateButton)
        {
            onAnyDate(e);
        }
        else if (e.getSource() == fromDate)
        {
            onFromDateChanged(e);
        }
        else if (e.getSource() == toDate)
        {
            onToDateChanged(e);
        }
        else if (e.getSource() == loadButton)
        {
            onLoad(e);
        }
    }

    @Override
    public void stateChanged(ChangeEvent e)
    {
        // Only rootTabs registers this listener; the check guards against any other source.
        if (e.getSource() == rootTabs)
        {
            onRootChanged(e);
        }
    }

    private void onSearch(ActionEvent e)
    {
        // The event argument is not used by this handler or any of the handlers below, which is
        // why fillFields can call them with null.
        search();
    }

    private void onReset(ActionEvent e)
    {
        resetFilter();
    }

    private void onRootChanged(ChangeEvent e)
    {
        // view mode 0 shows the patient root tree, 1 the study root tree
        if (rootTabs.getSelectedIndex() == 0)
        {
            // The view and the saved setting change together. The setting string is what
            // initComponents checks the next time a dialog is built.
            UserSettings.getInstance().findTreeViewType = "PatientRoot";
            studyTree.setViewMode(0);
        }
        else if (rootTabs.getSelectedIndex() == 1)
        {
            UserSettings.getInstance().findTreeViewType = "StudyRoot";
            studyTree.setViewMode(1);
        }
    }

    private void onLoad(ActionEvent e)
    {
        // Loads the rows currently selected in the table through the controller, which holds the
        // load options given at construction.
        controller.loadSelection(true, false);
    }

    private void onToday(ActionEvent e)
    {
        // Both ends get the same instant, including the current time of day.
        Date d = new Date();
        ActionListener[] alf =  GUIUtil.removeComboActionListeners(fromDate);
        ActionListener[] alt =  GUIUtil.removeComboActionListeners(toDate);

        fromDate.setDate(d);
        toDate.setDate(d);

        GUIUtil.restoreComboActionListeners(fromDate, alf);
        GUIUtil.restoreComboActionListeners(toDate, alt);
    }

    private void onLastWeek(ActionEvent e)
    {
        GregorianCalendar end = (GregorianCalendar)GregorianCalendar.getInstance();
        // start is a clone, so subtracting days from it does not move end. add rolls across month
        // and year boundaries; for example, 3 March minus 7 days gives 24 February in a non-leap
        // year.
        GregorianCalendar start = (GregorianCalendar)end.clone();
        start.add(GregorianCalendar.DAY_OF_MONTH, -7);
        ActionListener[] alf =  GUIUtil.removeComboActionListeners(fromDate);
        ActionListener[] alt =  GUIUtil.removeComboActionListeners(toDate);
        fromDate.setDate(start.getTime());
        toDate.setDate(end.getTime());

        GUIUtil.restoreComboActionListeners(fromDate, alf);
        GUIUtil.restoreComboActionListeners(toDate, alt);
    }

    private void onLastMonth(ActionEvent e)
    {
        GregorianCalendar end = (GregorianCalendar)GregorianCalendar.getInstance();
        GregorianCalendar start = (GregorianCalendar)end.clone();
        // The range covers 30 days rather than one calendar month: on 31 March it starts on 1
        // March.
        start.add(GregorianCalendar.DAY_OF_MONTH, -30);
        ActionListener[] alf =  GUIUtil.removeComboActionListeners(fromDate);
        ActionListener[] alt =  GUIUtil.removeComboActionListeners(toDate);
        fromDate.setDate(start.getTime());
        toDate.setDate(end.getTime());

        GUIUtil.restoreComboActionListeners(fromDate, alf);
        GUIUtil.restoreComboActionListeners(toDate, alt);
    }

    private void onAnyDate(ActionEvent e)
    {
        ActionListener[] alf =  GUIUtil.removeComboActionListeners(fromDate);
        ActionListener[] alt =  GUIUtil.removeComboActionListeners(toDate);
        // Null dates mean neither bound is set, matching the any-date preset.
        fromDate.setDate(null);
        toDate.setDate(null);

        GUIUtil.restoreComboActionListeners(fromDate, alf);
        GUIUtil.restoreComboActionListeners(toDate, alt);
    }

    private void onFromDateChanged(ActionEvent e)
    {
        // A hand-edited date no longer matches any preset, so every toggle is cleared.
        // readFieldsInto then records an explicit range (preset 4) from both combos.
        dateGroup.clearSelection();
    }

    private void onToDateChanged(ActionEvent e)
    {
        // Same rule for the to date: any user edit turns the current choice into an explicit
        // range.
        dateGroup.clearSelection();
    }
}
