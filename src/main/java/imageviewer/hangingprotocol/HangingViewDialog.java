/*
 * Edits one hanging view (a ViewSpec) in a modal dialog: its name, its series grid, whether
 * hanging is automatic, and for each panel a rule with match fields, forced zoom, forced
 * orientation, image grid and custom attribute rules. The constructor builds the widgets, and
 * loadView copies the view into them. The fields show one panel's rule at a time, tracked by
 * shownPanel. Switching panels and pressing OK both write the fields back through
 * applyPanelAttributes before anything else reads the rule. Some actions write straight into the
 * view instead: tiling, the hanging check, custom rows and zoom for all panels. Cancel only
 * disposes, so those changes stay. The import actions read the DataSet of the image selected in
 * studyModel's display panel.
 */
package imageviewer.hangingprotocol;

import com.jidesoft.swing.JideButton;

import imageviewer.ImageViewer;
import imageviewer.display.ImagePanel;
import imageviewer.display.SeriesDisplayPanel;
import imageviewer.hanging.AttrMatchRule;
import imageviewer.hanging.PanelHangingRule;
import imageviewer.hanging.ViewSpec;
import imageviewer.jobs.ScreenPanel;
import imageviewer.utility.GUIUtil;
import imageviewer.widgets.DisplayModeChooserComboBox;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import elrono.dataset.DataSet;
import elrono.dicom.DataElement;
import elrono.resources.ServiceLocator;

/**
 * Editor of one hanging view: its name, the series grid, and for each panel the rules that pick
 * the image shown there and the way it is shown. Mode 0 creates a view, mode 1 edits one; the
 * result goes to the view listener, which may refuse it (for example for a name in use). The
 * "import" actions fill the fields from the image selected in the viewer, so while the dialog is
 * open the owning dialogs shrink out of the way.
 */
public class HangingViewDialog extends JDialog {

    /**
     * Resource keys of the match types. The index in this array is the match-type number stored in
     * rules: 0 any, 1 contains, 2 equals, 3 regex. Combo indexes are copied to and from rules
     * unchanged, so reordering this array changes the meaning of stored rules and of the literal
     * indexes used in importValue, addAttributeRow and onImportSeriesProtocol.
     */
    private static final String[] MATCH_TYPES = {
        "hangingProtocolFrame.matchingType.anyValueLabel",
        "hangingProtocolFrame.matchingType.containsLabel",
        "hangingProtocolFrame.matchingType.equalsLabel",
        "hangingProtocolFrame.matchingType.matchesRegEx"
    };

    private ImageViewer viewer = null;
    /**
     * Source of the selected image and the displayed study for the import actions. It may be null:
     * selectedDataSet then warns the user, and the zoom and tiling imports just return.
     */
    private ScreenPanel studyModel = null;
    /** The dialog that opened this one; a HangingProtocolRuleDialog inside the settings dialog. */
    final Window owner;
    /** The view being edited. */
    final ViewSpec hangingProtocol;
    /**
     * 0 means the view is new and OK calls onViewCreated; any other value means it is being edited
     * and OK calls onViewEdited. The value also picks the title.
     */
    private int mode = 0;
    /**
     * Captured at construction because onOk overwrites the view's name before calling the
     * listener, so the previous name is only available from here.
     */
    private String oldName = "";
    /**
     * When null, OK accepts any non-empty name without a check.
     */
    private ActionFilter viewListener = null;
    /** Panel whose rule the fields show, 1-based. */
    private int shownPanel = 1;

    private JTextField nameField;
    private DisplayModeChooserComboBox seriesTilingBox;
    private JCheckBox customHangingCheck;
    /**
     * Only takes effect when an action event fires on it (Enter). onPanelNumberChanged then checks
     * the typed number against the series grid.
     */
    JTextField panelNumberField;
    private DisplayModeChooserComboBox imageTilingBox;
    private JTextField bodyPartField;
    private JComboBox bodyPartMatchBox;
    private JTextField lateralityField;
    private JComboBox lateralityMatchBox;
    private JTextField imageLateralityField;
    private JComboBox imageLateralityMatchBox;
    private JTextField frameLateralityField;
    private JComboBox frameLateralityMatchBox;
    private JTextField viewPositionField;
    private JComboBox viewPositionMatchBox;
    private JTextField viewCodeField;
    private JComboBox viewCodeMatchBox;
    private JTextField seriesDescrField;
    private JComboBox seriesDescrMatchBox;
    private JTextField seriesNumberField;
    private JComboBox seriesNumberMatchBox;
    private JTextField sopClassField;
    /**
     * Empty text means no forced zoom, stored as -1.
     */
    private JTextField zoomField;
    private JTextField orientTopField;
    private JTextField orientLeftField;
    /**
     * showPanelRule sets its model from the shown rule's custom rules. The + and - buttons change
     * the custom rules of that same panel.
     */
    private JTable attributeTable;
    /**
     * Holds every per-panel row, so updateEnabledState can enable or disable them as a group.
     */
    private JPanel panelRulePanel;

    /**
     * view must not be null, since its name is read at once. owner must be a Dialog, and the
     * owning dialogs are only resized when it is a HangingProtocolRuleDialog.
     */
    public HangingViewDialog(ImageViewer viewer, ScreenPanel studyModel, Dialog owner, ViewSpec view, int mode) {
        // Modal: the caller of setVisible(true) blocks until this dialog is disposed.
        super(owner, true);
        this.viewer = viewer;
        this.studyModel = studyModel;
        this.owner = owner;
        this.hangingProtocol = view;
        this.mode = mode;
        this.oldName = view.getName();

        setTitle(getString(mode == 0 ? "hangingProtocolFrame.addHangingView" : "hangingProtocolFrame.editHangingView"));
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // Widgets must exist before loadView writes into them, and both must run before pack so
        // the size fits the filled fields.
        buildUi();
        loadView();
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                // Runs once the dialog is shown: the owners are shrunk so the viewer is reachable
                // for the import actions.
                startOwnerRefresh(false);
            }

            @Override
            public void windowClosed(WindowEvent e) {
                // Fires after dispose, which OK, Cancel and the close box (DISPOSE_ON_CLOSE) all
                // lead to, so the owners are always restored.
                startOwnerRefresh(true);
            }
        });
        pack();
        setLocationRelativeTo(owner);
    }

    public void setViewListener(ActionFilter listener) {
        viewListener = listener;
    }

    private static String getString(String key) {
        return ServiceLocator.getResources().getString(key);
    }

    /**
     * Shrinks (full false) or restores (full true) the owning dialogs, so the viewer can be used
     * for the import actions while this dialog is open.
     */
    private void startOwnerRefresh(boolean full) {
        // For any other owner type nothing is resized. The work is handed to a separate thread
        // together with this dialog and the flag.
        if (owner instanceof HangingProtocolRuleDialog) {
            new ViewerUpdateThread(this, full).start();
        }
    }

    // =====================================================================
    // User interface
    // =====================================================================

    private JComboBox matchBox() {
        // Items are added in MATCH_TYPES order, so the selected index equals the stored match
        // type.
        JComboBox box = new JComboBox();
        for (int i = 0; i < MATCH_TYPES.length; i++) {
            box.addItem(getString(MATCH_TYPES[i]));
        }
        return box;
    }

    /**
     * Lays out one grid row: label in column 0, match box in column 1 (left empty when match is
     * null), and the field in column 2. The field is the only part that stretches (weightx 1).
     * Each call builds fresh constraints, so rows never share state.
     */
    private void addRow(JPanel panel, int row, String labelKey, JTextField field, JComboBox match) {
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 4, 2, 4);
        c.anchor = GridBagConstraints.WEST;
        c.gridy = row;
        c.gridx = 0;
        panel.add(new JLabel(getString(labelKey)), c);
        if (match != null) {
            c.gridx = 1;
            panel.add(match, c);
        }
        c.gridx = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        panel.add(field, c);
    }

    private void buildUi() {
        JPanel content = new JPanel(new BorderLayout(4, 4));
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

        // View: name, series grid and hanging mode
        JPanel viewPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        nameField = new JTextField(20);
        seriesTilingBox = new DisplayModeChooserComboBox();
        seriesTilingBox.addSelectionListener(new SizeChangeRelay(this));
        // Checked means custom hanging. This is the inverse of the view's auto-hanging flag, as
        // loadView and onCustomHangingChanged both reflect.
        customHangingCheck = new JCheckBox(getString("hangingProtocolFrame.seriesHanging.frameTitle"));
        customHangingCheck.addActionListener(new CustomHangingListener(this));
        viewPanel.add(new JLabel(getString("hangingProtocolFrame.ruleNameLabel")));
        viewPanel.add(nameField);
        viewPanel.add(seriesTilingBox);
        viewPanel.add(customHangingCheck);
        content.add(viewPanel, BorderLayout.NORTH);

        // Panel rule
        panelRulePanel = new JPanel(new GridBagLayout());
        JPanel panelHeader = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // Starts at 1; loadView sets it again through showPanelRule.
        panelNumberField = new JTextField("1", 3);
        panelNumberField.addActionListener(this::onPanelNumberChanged);
        imageTilingBox = new DisplayModeChooserComboBox();
        imageTilingBox.addSelectionListener(new TilingModeListener(this));
        JideButton importButton = new JideButton(getString("hangingProtocolFrame.importFromImage"));
        JPopupMenu importMenu = createImportMenu();
        // Shows the import menu directly below the button.
        importButton.addActionListener(e -> importMenu.show(importButton, 0, importButton.getHeight()));
        panelHeader.add(new JLabel(getString("hangingProtocolFrame.screenLabel")));
        panelHeader.add(panelNumberField);
        panelHeader.add(imageTilingBox);
        panelHeader.add(importButton);

        bodyPartField = new JTextField(12);
        bodyPartMatchBox = matchBox();
        bodyPartMatchBox.addActionListener(new ViewerMenuActionListenerJ(this));
        lateralityField = new JTextField(12);
        lateralityMatchBox = matchBox();
        imageLateralityField = new JTextField(12);
        imageLateralityMatchBox = matchBox();
        frameLateralityField = new JTextField(12);
        frameLateralityMatchBox = matchBox();
        viewPositionField = new JTextField(12);
        viewPositionMatchBox = matchBox();
        viewCodeField = new JTextField(12);
        viewCodeMatchBox = matchBox();
        seriesDescrField = new JTextField(12);
        seriesDescrMatchBox = matchBox();
        seriesNumberField = new JTextField(12);
        seriesNumberMatchBox = matchBox();
        sopClassField = new JTextField(12);
        zoomField = new JTextField(6);
        orientTopField = new JTextField(4);
        orientLeftField = new JTextField(4);

        // Rows are added top to bottom in this order. Only the first eight have a match-type box.
        int row = 0;
        addRow(panelRulePanel, row++, "hangingProtocolFrame.bodyPartExaminedLabel", bodyPartField, bodyPartMatchBox);
        addRow(panelRulePanel, row++, "hangingProtocolFrame.lateralityLabel", lateralityField, lateralityMatchBox);
        addRow(panelRulePanel, row++, "hangingProtocolFrame.imageLateralityLabel", imageLateralityField, imageLateralityMatchBox);
        addRow(panelRulePanel, row++, "hangingProtocolFrame.frameLateralityLabel", frameLateralityField, frameLateralityMatchBox);
        addRow(panelRulePanel, row++, "hangingProtocolFrame.viewPositionLabel", viewPositionField, viewPositionMatchBox);
        addRow(panelRulePanel, row++, "hangingProtocolFrame.viewCodeLabel", viewCodeField, viewCodeMatchBox);
        addRow(panelRulePanel, row++, "hangingProtocolFrame.seriesDescrLabel", seriesDescrField, seriesDescrMatchBox);
        addRow(panelRulePanel, row++, "hangingProtocolFrame.seriesNumberLabel", seriesNumberField, seriesNumberMatchBox);
        // SOP class, zoom and the two orientation sides have no match type, so column 1 of these
        // rows stays empty.
        addRow(panelRulePanel, row++, "hangingProtocolFrame.sopClassUidLabel", sopClassField, null);
        addRow(panelRulePanel, row++, "hangingProtocolFrame.zoomLabel", zoomField, null);
        addRow(panelRulePanel, row++, "hangingProtocolFrame.orientTopLabel", orientTopField, null);
        addRow(panelRulePanel, row++, "hangingProtocolFrame.orientLeftLabel", orientLeftField, null);

        // Custom attribute rules of the panel
        attributeTable = new JTable();
        JScrollPane tableScroll = new JScrollPane(attributeTable);
        tableScroll.setPreferredSize(new java.awt.Dimension(360, 90));
        JPanel tableButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JButton addRuleButton = new JButton("+");
        // + asks for a new custom attribute row and - clears all custom rows of the shown panel.
        addRuleButton.addActionListener(new ViewerMenuActionListenerK(this));
        JButton clearRulesButton = new JButton("-");
        clearRulesButton.addActionListener(new ClearAttributeRowsListener(this));
        tableButtons.add(addRuleButton);
        tableButtons.add(clearRulesButton);
        JPanel tablePanel = new JPanel(new BorderLayout());
        tablePanel.add(tableScroll, BorderLayout.CENTER);
        tablePanel.add(tableButtons, BorderLayout.SOUTH);

        JPanel center = new JPanel(new BorderLayout());
        center.setBorder(BorderFactory.createEtchedBorder());
        center.add(panelHeader, BorderLayout.NORTH);
        center.add(panelRulePanel, BorderLayout.CENTER);
        center.add(tablePanel, BorderLayout.SOUTH);
        content.add(center, BorderLayout.CENTER);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton okButton = new JButton(getString("frame.generic.okCaption"));
        // OK validates and hands the view to the listener. Cancel just disposes without undoing
        // changes already written into the view.
        okButton.addActionListener(this::onOk);
        JButton cancelButton = new JButton(getString("frame.generic.cancelCaption"));
        cancelButton.addActionListener(e -> dispose());
        buttons.add(okButton);
        buttons.add(cancelButton);
        content.add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(okButton);

        setContentPane(content);
    }

    private JPopupMenu createImportMenu() {
        JPopupMenu menu = new JPopupMenu();
        // The first item imports all match fields at once. The grouped items after it each import
        // one value, and the last group covers zoom and tiling.
        addMenuItem(menu, "hangingProtocolFrame.importFromImage", new ImportPanelAttributesListener(this));
        menu.addSeparator();
        addMenuItem(menu, "hangingProtocolFrame.bodyPartExaminedLabel", new ViewerMenuActionListenerH(this));
        addMenuItem(menu, "hangingProtocolFrame.anatomicRegionLabel", new ImportAnatomyRegionListener(this));
        addMenuItem(menu, "hangingProtocolFrame.lateralityLabel", new ViewerMenuActionListenerB(this));
        addMenuItem(menu, "hangingProtocolFrame.imageLateralityLabel", new ViewerMenuActionListenerE(this));
        addMenuItem(menu, "hangingProtocolFrame.frameLateralityLabel", new ViewerMenuActionListenerD(this));
        addMenuItem(menu, "hangingProtocolFrame.viewPositionLabel", new ViewerMenuActionListenerC(this));
        addMenuItem(menu, "hangingProtocolFrame.viewCodeLabel", new ImportViewCodeListener(this));
        addMenuItem(menu, "hangingProtocolFrame.seriesDescrLabel", new ViewerMenuActionListenerG(this));
        addMenuItem(menu, "hangingProtocolFrame.seriesNumberLabel", new ViewerMenuActionListenerA(this));
        addMenuItem(menu, "hangingProtocolFrame.sopClassUidLabel", new ImportImageTypeListener(this));
        addMenuItem(menu, "hangingProtocolFrame.protocolNameLabel", new ViewerMenuActionListenerI(this));
        addMenuItem(menu, "hangingProtocolFrame.patientOrientationLabel", new ViewerMenuActionListenerF(this));
        menu.addSeparator();
        addMenuItem(menu, "hangingProtocolFrame.zoomLabel", new ImportZoomForAllPanelsListener(this));
        addMenuItem(menu, "hangingProtocolFrame.resetZoomLabel", new ResetZoomListener(this));
        addMenuItem(menu, "hangingProtocolFrame.seriesHanging.frameTitle", new ViewerMenuActionListenerL(this));
        return menu;
    }

    /**
     * key is a resource key, resolved through getString like every other label here.
     */
    private static void addMenuItem(JPopupMenu menu, String key, java.awt.event.ActionListener l) {
        JMenuItem item = new JMenuItem(getString(key));
        item.addActionListener(l);
        menu.add(item);
    }

    // =====================================================================
    // Model <-> fields
    // =====================================================================

    private void loadView() {
        nameField.setText(hangingProtocol.getName());
        // The series grid box takes the view's rows and columns directly. applyTilingChange reads
        // it back using the columns-as-rows convention.
        seriesTilingBox.setGridSize(hangingProtocol.getSeriesRows(), hangingProtocol.getSeriesCols());
        // The check is the inverse of the auto-hanging flag.
        customHangingCheck.setSelected(!hangingProtocol.isAutoHanging());
        // Editing always starts on panel 1, whatever panel was shown before.
        showPanelRule(1);
        // Must run after the checkbox is set, because the enabled state follows it.
        updateEnabledState();
    }

    private void showPanelRule(int panelNumber) {
        // Set first, so that later writes through applyPanelAttributes, addAttributeRule or
        // onResetZoom reach this panel's rule.
        shownPanel = panelNumber;
        panelNumberField.setText(String.valueOf(panelNumber));
        PanelHangingRule rule = hangingProtocol.findRule(panelNumber, true);
        bodyPartField.setText(rule.getBodyPartEx());
        // Stored match types must be 0 to 3. JComboBox.setSelectedIndex throws
        // IllegalArgumentException for any index outside its four items.
        bodyPartMatchBox.setSelectedIndex(rule.getBodyPartExMatchType());
        lateralityField.setText(rule.getLaterality());
        lateralityMatchBox.setSelectedIndex(rule.getLateralityMatchType());
        imageLateralityField.setText(rule.getImageLaterality());
        imageLateralityMatchBox.setSelectedIndex(rule.getImageLateralityMatchType());
        frameLateralityField.setText(rule.getFrameLaterality());
        frameLateralityMatchBox.setSelectedIndex(rule.getFrameLateralityMatchType());
        viewPositionField.setText(rule.getViewPosition());
        viewPositionMatchBox.setSelectedIndex(rule.getViewPositionMatchType());
        viewCodeField.setText(rule.getViewCode());
        viewCodeMatchBox.setSelectedIndex(rule.getViewCodeMatchType());
        seriesDescrField.setText(rule.getSeriesDescr());
        seriesDescrMatchBox.setSelectedIndex(rule.getSeriesDescrMatchType());
        seriesNumberField.setText(rule.getSeriesNumber());
        seriesNumberMatchBox.setSelectedIndex(rule.getSeriesNumberMatchType());
        sopClassField.setText(rule.getSopClassUid());
        // Only a positive zoom is shown: a stored -1 or 0 leaves the field empty, and 1.5 shows as
        // "1.5".
        zoomField.setText(rule.getForcedZoom() > 0 ? String.valueOf(rule.getForcedZoom()) : "");
        orientTopField.setText(rule.getForcedMainOrientTopSide());
        orientLeftField.setText(rule.getForcedMainOrientLeftSide());
        imageTilingBox.setGridSize(rule.getImageRows(), rule.getImageCols());
        // The table follows the shown panel, so each panel has its own custom rows.
        attributeTable.setModel(rule.getCustomRules());
        // Brings the body part field's enabled state in line with the match type just loaded.
        onBodyPartMatchChanged(null);
    }

    /**
     * Writes the fields into the rule of the panel they show.
     */
    static void applyPanelAttributes(HangingViewDialog dlg, PanelHangingRule rule) {
        // Text values are trimmed before storing, so " L " is stored as "L". Match types are taken
        // as combo indexes, which follow the MATCH_TYPES order.
        rule.setBodyPartEx(dlg.bodyPartField.getText().trim());
        rule.setBodyPartExMatchType(dlg.bodyPartMatchBox.getSelectedIndex());
        rule.setLaterality(dlg.lateralityField.getText().trim());
        rule.setLateralityMatchType(dlg.lateralityMatchBox.getSelectedIndex());
        rule.setImageLaterality(dlg.imageLateralityField.getText().trim());
        rule.setImageLateralityMatchType(dlg.imageLateralityMatchBox.getSelectedIndex());
        rule.setFrameLaterality(dlg.frameLateralityField.getText().trim());
        rule.setFrameLateralityMatchType(dlg.frameLateralityMatchBox.getSelectedIndex());
        rule.setViewPosition(dlg.viewPositionField.getText().trim());
        rule.setViewPositionMatchType(dlg.viewPositionMatchBox.getSelectedIndex());
        rule.setViewCode(dlg.viewCodeField.getText().trim());
        rule.setViewCodeMatchType(dlg.viewCodeMatchBox.getSelectedIndex());
        rule.setSeriesDescr(dlg.seriesDescrField.getText().trim());
        rule.setSeriesDescrMatchType(dlg.seriesDescrMatchBox.getSelectedIndex());
        rule.setSeriesNumber(dlg.seriesNumberField.getText().trim());
        rule.setSeriesNumberMatchType(dlg.seriesNumberMatchBox.getSelectedIndex());
        rule.setSopClassUid(dlg.sopClassField.getText().trim());
        rule.setForcedMainOrientTopSide(dlg.orientTopField.getText().trim());
        rule.setForcedMainOrientLeftSide(dlg.orientLeftField.getText().trim());
        // An empty or unreadable zoom means no forced zoom.
        float zoom = -1.0f;
        // "2.5" is stored as 2.5, while "" and "abc" both become -1. Text that parses to 0 or a
        // negative value is stored as typed, and showPanelRule later shows it as empty.
        try {
            if (dlg.zoomField.getText().trim().length() > 0) {
                zoom = Float.parseFloat(dlg.zoomField.getText().trim());
            }
        } catch (NumberFormatException e) {
            zoom = -1.0f;
        }
        rule.setForcedZoom(zoom);
    }

    /**
     * Takes the image grid chosen in the tiling box for the panel at the 0-based index.
     */
    static void setPanelTiling(HangingViewDialog dlg, int panelIndex) {
        // The 0-based index is turned into the 1-based panel number used everywhere else, so index
        // 0 is panel 1.
        PanelHangingRule rule = dlg.hangingProtocol.findRule(panelIndex + 1, true);
        // Columns of the box become rows of the rule, per the convention described at
        // applyTilingChange. Math.max keeps at least one row and one column, so a box reading 0
        // gives 1.
        rule.setImageRows(Math.max(1, dlg.imageTilingBox.getColumns()));
        rule.setImageCols(Math.max(1, dlg.imageTilingBox.getRows()));
    }

    /**
     * Takes the series grid chosen in the series tiling box. A tiling box keeps the chosen rows
     * in its columns value and the columns in its rows value (its label reads columns x rows), as
     * the print layout reads it too.
     */
    void applyTilingChange() {
        // Same swap and the same floor of 1 as setPanelTiling. The result is written into the view
        // at once rather than on OK.
        hangingProtocol.setSeriesRows(Math.max(1, seriesTilingBox.getColumns()));
        hangingProtocol.setSeriesCols(Math.max(1, seriesTilingBox.getRows()));
    }

    private void onPanelNumberChanged(ActionEvent evt) {
        int panelNumber;
        try {
            // Text that is not a number becomes 0 and so fails the range check below.
            panelNumber = Integer.parseInt(panelNumberField.getText().trim());
        } catch (NumberFormatException e) {
            panelNumber = 0;
        }
        // Valid panel numbers run from 1 to rows times columns of the series grid. For example, a
        // 2x2 grid accepts 1 to 4, and typing 5 or "x" puts the field back to the shown panel.
        int panels = hangingProtocol.getSeriesRows() * hangingProtocol.getSeriesCols();
        if (panelNumber < 1 || panelNumber > panels) {
            // Out of the series grid: the field goes back to the panel shown.
            panelNumberField.setText(String.valueOf(shownPanel));
            return;
        }
        // Saves the old panel's fields before showPanelRule overwrites them. This must happen
        // while shownPanel still names the old panel, or the edits would be lost or land in the
        // new panel.
        applyPanelAttributes(this, hangingProtocol.findRule(shownPanel, true));
        showPanelRule(panelNumber);
    }

    private void updateEnabledState() {
        boolean custom = customHangingCheck.isSelected();
        panelNumberField.setEnabled(custom);
        imageTilingBox.setEnabled(custom);
        // Disables every row, field and match box alike, when hanging is automatic. The custom
        // table and the import button are not part of this panel.
        for (java.awt.Component c : panelRulePanel.getComponents()) {
            c.setEnabled(custom);
        }
        // The loop above enabled the body part field unconditionally, so it is disabled again here
        // when its match type is "any".
        if (custom) {
            onBodyPartMatchChanged(null);
        }
    }

    static void onCustomHangingChanged(HangingViewDialog dlg, ActionEvent evt) {
        // The model flag is written immediately and is the inverse of the checkbox.
        dlg.hangingProtocol.setAutoHanging(!dlg.customHangingCheck.isSelected());
        dlg.updateEnabledState();
    }

    /**
     * The body part text is only used when a match type other than "any" is chosen.
     */
    void onBodyPartMatchChanged(ActionEvent evt) {
        // Checking isEnabled keeps the field disabled while the whole panel is off in automatic
        // hanging. With custom hanging on, index 0 (any) disables the field and index 2 (equals)
        // enables it.
        bodyPartField.setEnabled(bodyPartMatchBox.isEnabled() && bodyPartMatchBox.getSelectedIndex() != 0);
    }

    private void onOk(ActionEvent evt) {
        String name = nameField.getText().trim();
        // A blank or whitespace-only name is refused, and the dialog stays open.
        if (name.length() == 0) {
            GUIUtil.showMessageDialog(this, getString("hangingProtocolFrame.invalidRuleNameError.msg"),
                    getString("warn.dlg.generic.title"), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // The shown panel's fields are saved first, so the listener sees the rule as displayed.
        applyPanelAttributes(this, hangingProtocol.findRule(shownPanel, true));
        // The name is set before the listener is asked. If the listener refuses, the view keeps
        // the new name and the dialog stays open for another try.
        hangingProtocol.setName(name);
        boolean accepted = true;
        if (viewListener != null) {
            accepted = (mode == 0) ? viewListener.onViewCreated(hangingProtocol)
                    : viewListener.onViewEdited(hangingProtocol, oldName);
        }
        // Every refusal is reported with the name-in-use message.
        if (!accepted) {
            GUIUtil.showMessageDialog(this, getString("hangingProtocolFrame.existingRuleNameError.msg"),
                    getString("warn.dlg.generic.title"), JOptionPane.WARNING_MESSAGE);
            return;
        }
        dispose();
    }

    // =====================================================================
    // Custom attribute rules
    // =====================================================================

    void addAttributeRow(ActionEvent evt) {
        JTextField tagField = new JTextField(12);
        JComboBox typeBox = matchBox();
        // New rows default to index 1, contains.
        typeBox.setSelectedIndex(1);
        JTextField valueField = new JTextField(12);
        JPanel p = new JPanel(new GridBagLayout());
        addRow(p, 0, "hangingProtocolFrame.tagPathLabel", tagField, null);
        addRow(p, 1, "hangingProtocolFrame.valueLabel", valueField, typeBox);
        int answer = JOptionPane.showConfirmDialog(this, p, getTitle(), JOptionPane.OK_CANCEL_OPTION);
        // A row is only added on OK with a non-blank tag path. The tag path is trimmed, but the
        // value is passed as typed.
        if (answer == JOptionPane.OK_OPTION && tagField.getText().trim().length() > 0) {
            addAttributeRule(tagField.getText().trim(), typeBox.getSelectedIndex(), valueField.getText());
        }
    }

    private void addAttributeRule(String tagPath, int matchingType, String value) {
        AttrMatchRule rule = new AttrMatchRule();
        rule.setTagPath(tagPath);
        rule.setMatchingType(matchingType);
        rule.setValue(value);
        // The rule goes to the shown panel and is stored in the view immediately.
        hangingProtocol.findRule(shownPanel, true).getCustomRules().addRule(rule);
    }

    void clearAttributeRows(ActionEvent evt) {
        hangingProtocol.findRule(shownPanel, true).getCustomRules().clearRules();
    }

    // =====================================================================
    // Import from the image selected in the viewer
    // =====================================================================

    private ImagePanel selectedPanel() {
        // Returns null when there is no study model, no display panel, or no selected panel.
        if (studyModel == null || studyModel.getDisplayPanel() == null) {
            return null;
        }
        return studyModel.getDisplayPanel().getSelectedPanel();
    }

    /**
     * Data set of the selected image; when there is none the user is told and null returned.
     */
    private DataSet selectedDataSet() {
        ImagePanel panel = selectedPanel();
        // The warning is shown on each call that finds no image, which is why
        // onImportPanelAttributes checks once before its eight imports.
        if (panel == null || panel.getImage() == null || panel.getImage().getDataSet() == null) {
            GUIUtil.showMessageDialog(this, getString("hangingProtocolFrame.noSelStudyOnThisScreenError"),
                    getString("warn.dlg.generic.title"), JOptionPane.WARNING_MESSAGE);
            return null;
        }
        return panel.getImage().getDataSet();
    }

    /** Puts value in the field, choosing "equals" when the match type was "any". */
    private static void importValue(String value, JTextField field, JComboBox match) {
        // A null value clears the field.
        field.setText(value == null ? "" : value.trim());
        // Only "any" (index 0) is switched to "equals" (index 2), since "any" would ignore the
        // imported text. A chosen contains or regex match is kept.
        if (match != null && match.getSelectedIndex() == 0) {
            match.setSelectedIndex(2);
        }
    }

    void onImportBodyPart(ActionEvent evt) {
        DataSet ds = selectedDataSet();
        if (ds != null) {
            importValue(ds.getBodyPartExamined(), bodyPartField, bodyPartMatchBox);
        }
    }

    void onImportAnatomyRegion(ActionEvent evt) {
        // The anatomic region item fills the same body part field from the same element.
        onImportBodyPart(evt);
    }

    void onImportSeriesLaterality(ActionEvent evt) {
        DataSet ds = selectedDataSet();
        if (ds != null) {
            importValue(ds.getLaterality(), lateralityField, lateralityMatchBox);
        }
    }

    /**
     * Same import as onImportSeriesLaterality.
     */
    void onImportLaterality(ActionEvent evt) {
        onImportSeriesLaterality(evt);
    }

    static void relayMenuActionE(HangingViewDialog dlg, ActionEvent evt) {
        DataSet ds = dlg.selectedDataSet();
        if (ds != null) {
            importValue(ds.getImageLaterality(), dlg.imageLateralityField, dlg.imageLateralityMatchBox);
        }
    }

    static void relayMenuActionD(HangingViewDialog dlg, ActionEvent evt) {
        DataSet ds = dlg.selectedDataSet();
        if (ds != null) {
            // Only the first frame's laterality (index 0) is read.
            importValue(ds.getFrameLaterality(0), dlg.frameLateralityField, dlg.frameLateralityMatchBox);
        }
    }

    void onImportSeriesOrientation(ActionEvent evt) {
        DataSet ds = selectedDataSet();
        if (ds != null) {
            importValue(ds.getViewPosition(), viewPositionField, viewPositionMatchBox);
        }
    }

    void onImportViewCode(ActionEvent evt) {
        DataSet ds = selectedDataSet();
        if (ds != null) {
            importValue(ds.getViewCodeValue(), viewCodeField, viewCodeMatchBox);
        }
    }

    static void relayMenuActionM(HangingViewDialog dlg, ActionEvent evt) {
        dlg.onImportViewCode(evt);
    }

    void onImportSeriesDescriptor(ActionEvent evt) {
        DataSet ds = selectedDataSet();
        if (ds != null) {
            importValue(ds.getSeriesDescription(), seriesDescrField, seriesDescrMatchBox);
        }
    }

    void onImportSeriesIdentifier(ActionEvent evt) {
        DataSet ds = selectedDataSet();
        if (ds != null) {
            importValue(ds.getSeriesNumber(), seriesNumberField, seriesNumberMatchBox);
        }
    }

    void onImportImageType(ActionEvent evt) {
        DataSet ds = selectedDataSet();
        if (ds != null) {
            // The SOP class has no match box, so null leaves the match type untouched. The value
            // is the media storage SOP class UID of the data set.
            importValue(ds.getMediaStorageSopClassUid(), sopClassField, null);
        }
    }

    /**
     * Adds a custom rule requiring the protocol name (0018,1030) of the selected image.
     */
    void onImportSeriesProtocol(ActionEvent evt) {
        DataSet ds = selectedDataSet();
        if (ds != null) {
            DataElement de = ds.getElement("0018,1030");
            if (de != null) {
                // Match type 2 means equals. Each import adds another row to the shown panel, and
                // no check is made against an identical row already present.
                addAttributeRule("0018,1030", 2, de.getValue().trim());
            }
        }
    }

    /**
     * The forced main orientation from the patient orientation (0020,0020) of the image: the
     * labels give the directions of the right and the bottom edge, so the left and top sides show
     * their opposites.
     */
    void onImportPatientPosition(ActionEvent evt) {
        DataSet ds = selectedDataSet();
        if (ds != null) {
            DataElement de = ds.getElement("0020,0020");
            if (de != null) {
                // The regex "\\\\" matches a single backslash, the separator between values of a
                // multi-valued element. For "A\F", dirs is {"A", "F"}: left becomes "P" and top
                // becomes "H". Any count other than two leaves both fields unchanged.
                String[] dirs = de.getValue().trim().split("\\\\");
                if (dirs.length == 2) {
                    orientLeftField.setText(opposite(dirs[0]));
                    orientTopField.setText(opposite(dirs[1]));
                }
            }
        }
    }

    /**
     * Swaps each direction letter with its opposite: A and P, L and R, H and F. Input is trimmed
     * and upper-cased first, and other characters pass through unchanged, so "af" gives "PH" and
     * "AX" gives "PX".
     */
    private static String opposite(String dir) {
        StringBuilder sb = new StringBuilder();
        for (char c : dir.trim().toUpperCase().toCharArray()) {
            int i = "APLRHF".indexOf(c);
            sb.append(i < 0 ? c : "PARLFH".charAt(i));
        }
        return sb.toString();
    }

    void onImportPanelAttributes(ActionEvent evt) {
        // A single up-front check avoids eight identical warnings when no image is selected. Each
        // import below reads the data set again, and none of the SOP class, protocol or
        // orientation imports are included.
        if (selectedDataSet() == null) {
            return;
        }
        onImportBodyPart(evt);
        onImportSeriesLaterality(evt);
        relayMenuActionE(this, evt);
        relayMenuActionD(this, evt);
        onImportSeriesOrientation(evt);
        onImportViewCode(evt);
        onImportSeriesDescriptor(evt);
        onImportSeriesIdentifier(evt);
    }

    /**
     * The zoom of the selected image becomes the forced zoom of every panel of the view.
     */
    void importZoomForAllPanels(ActionEvent evt) {
        ImagePanel panel = selectedPanel();
        // Returns silently when no panel is selected, unlike the data set imports, which warn.
        if (panel == null) {
            return;
        }
        int panels = hangingProtocol.getSeriesRows() * hangingProtocol.getSeriesCols();
        // Covers panels 1 to rows times columns, so a 2x3 grid sets six rules. Rules of panels
        // outside the grid are left as they were. The values go into the view directly, and the
        // field of the shown panel is updated to match.
        for (int i = 1; i <= panels; i++) {
            hangingProtocol.findRule(i, true).setForcedZoom(panel.getZoom());
        }
        zoomField.setText(String.valueOf(panel.getZoom()));
    }

    void onResetZoom(ActionEvent evt) {
        zoomField.setText("");
        // Only the shown panel's zoom is cleared, whereas the zoom import above sets every panel.
        hangingProtocol.findRule(shownPanel, true).setForcedZoom(-1.0f);
    }

    /**
     * Series grid and the image grid of the shown panel from the study displayed in the viewer.
     */
    void onImportStudyTiling(ActionEvent evt) {
        if (studyModel == null || studyModel.getDisplayPanel() == null) {
            return;
        }
        // Returns without change when the display panel has no selected series.
        SeriesDisplayPanel series = studyModel.getDisplayPanel().getSelectedImage();
        if (series == null) {
            return;
        }
        // The series grid is set in the box and written into the view at once by
        // applyTilingChange.
        seriesTilingBox.setGridSize(series.getStudyPanel().getRows(), series.getStudyPanel().getColumns());
        applyTilingChange();
        // The image grid only goes to the shown panel: setPanelTiling expects a 0-based index,
        // hence shownPanel - 1.
        imageTilingBox.setGridSize(series.getTileRows(), series.getTileColumns());
        setPanelTiling(this, shownPanel - 1);
    }
}
