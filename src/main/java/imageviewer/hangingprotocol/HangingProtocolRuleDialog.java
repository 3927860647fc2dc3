/*
 * Opens a modal dialog that edits one HangingProtocol rule in place. The rule has four matching
 * criteria (study description, modality, manufacturer, body part), each with a match type and a
 * value. It also sets which of four prior studies to auto-load, holds the series hanging steps in
 * an embedded HangingStepsPanel, and can assign a tool to the left mouse button, the wheel and the
 * right mouse button. The constructor builds the widgets, and loadFromRule copies the rule into
 * them. OK runs applyToRule, which writes the widgets back, and sets result to 0 only when that
 * succeeds. Every close goes through dispose, which detaches the steps panel. The three mouse-tool
 * choices live as action command strings and are kept in step with their popup radio items by the
 * refresh methods.
 */
package imageviewer.hangingprotocol;

import com.jidesoft.swing.JideSplitButton;
import com.jidesoft.swing.JideTabbedPane;
import com.kitfox.svg.app.beans.SVGIcon;

import imageviewer.ImageViewer;
import imageviewer.hanging.HangingProtocol;
import imageviewer.jobs.ScreenPanel;
import imageviewer.utility.GUIUtil;
import imageviewer.widgets.SelectedTabColorProvider;
import elrono.resources.ServiceLocator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

/**
 * Overrides dispose, and the window's close operation also disposes, so every way of closing
 * detaches the steps panel.
 */
public class HangingProtocolRuleDialog extends JDialog {
    /**
     * Preferred-size tables indexed by GUIUtil.getFontIndex(), so both arrays need an entry for
     * every index it can return. With index 2, getPreferredSize gives 1300 by 850. An index above
     * 4 throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] DIALOG_WIDTHS = new int[]{1000, 1000, 1300, 1600, 1900};
    public static final int[] DIALOG_HEIGHTS = new int[]{720, 720, 850, 950, 1050};
    /**
     * Only read in initComponents, to reach the layout manager that fills the three mouse-tool
     * popup menus.
     */
    private ImageViewer viewer = null;
    /**
     * Passed to the steps panel together with the rule; the dialog itself does not read it again.
     */
    private ScreenPanel hangingProtocol = null;
    // 0 when the rule was confirmed with OK, 1 when cancelled
    private int result = 1;
    private String ruleName = "";
    /**
     * The rule being edited, changed in place by applyToRule. It must not be null, because the
     * constructor reads its name straight away.
     */
    private HangingProtocol rule = null;
    /**
     * Created and attached in the constructor before initComponents places it in the hanging tab,
     * and detached from dispose.
     */
    private HangingStepsPanel seriesHangingPanel;
    /**
     * Integer.MIN_VALUE means saveBounds has not run yet; restoreBounds checks the width and
     * height against this marker.
     */
    private int savedX = Integer.MIN_VALUE;
    private int savedY = Integer.MIN_VALUE;
    private int savedWidth = Integer.MIN_VALUE;
    private int savedHeight = Integer.MIN_VALUE;
    private int savedMinWidth = Integer.MIN_VALUE;
    private int savedMinHeight = Integer.MIN_VALUE;
    /**
     * Base pictures for the three split buttons; each refresh combines one of them with the chosen
     * tool's own icon.
     */
    private SVGIcon leftMouseIcon = null;
    private SVGIcon rightMouseIcon = null;
    private SVGIcon wheelMouseIcon = null;
    /**
     * Radio menu items returned by populateMenuWithIcons for each button's popup, each carrying a
     * tool action command. Each list needs at least one item, since the refresh methods fall back
     * to item 0.
     */
    private ArrayList leftMouseItems = null;
    private ArrayList rightMouseItems = null;
    private ArrayList wheelMouseItems = null;
    /**
     * Current tool per mouse control, as action command strings. They are package-private, start
     * as these defaults and are replaced from the rule in loadFromRule. A refresh may overwrite
     * them when no menu item matches.
     */
    String leftMouseAction = "SelectStack";
    String rightMouseAction = "WindowLevel";
    String wheelMouseAction = "SelectStack";
    private JComboBox bodyPartBox;
    private JLabel bodyPartLabel;
    private JComboBox bodyPartMatchBox;
    private JButton cancelButton;
    private JPanel hangingTabPanel;
    private JideTabbedPane tabbedPane;
    private JideSplitButton leftMouseButton;
    private JCheckBox study1Check;
    private JCheckBox study4Check;
    private JLabel autoLoadPriorsLabel;
    private JCheckBox study2Check;
    private JCheckBox study3Check;
    private JPanel generalPanel;
    private JTextField manufacturerField;
    private JLabel manufacturerLabel;
    private JComboBox manufacturerBox;
    private JComboBox modalityBox;
    private JLabel modalityLabel;
    private JComboBox modalityMatchBox;
    private JPanel mouseToolsPanel;
    private JButton okButton;
    private JPanel priorStudiesPanel;
    private JTextField ruleNameField;
    private JLabel ruleNameLabel;
    private JideSplitButton rightMouseButton;
    private JCheckBox enableMouseToolsCheck;
    private JTextField studyDescriptionField;
    private JLabel studyDescriptionLabel;
    private JComboBox studyDescriptionMatchBox;
    private JideSplitButton wheelMouseButton;

    /**
     * Steps run in a fixed order. The steps panel exists before initComponents places it, the
     * widgets exist before loadFromRule fills them, and the tool listeners are added only after
     * the starting selection is set. DOCUMENT_MODAL blocks input to the other windows that share
     * the owner's top-level window while this dialog is open.
     */
    public HangingProtocolRuleDialog(final ImageViewer viewer, final ScreenPanel hangingProtocol, final Dialog owner, final HangingProtocol rule) {
        super(owner, true);
        setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        this.viewer = viewer;
        this.hangingProtocol = hangingProtocol;
        this.rule = rule;
        // A null rule is not accepted here, because getName is called on it directly.
        this.ruleName = this.rule.getName();
        this.seriesHangingPanel = new HangingStepsPanel(this.hangingProtocol, this.rule);
        this.seriesHangingPanel.attach();
        initComponents();
        loadFromRule();
        // These calls sync the split buttons with the action fields once more and pack the dialog;
        // loadFromRule has already done the same when a rule is set.
        refreshLeftMouseTool();
        refreshWheelMouseTool();
        refreshRightMouseTool();
        registerToolListeners();
        // Enter triggers OK, which still goes through applyToRule's checks.
        okButton.setDefaultCapable(true);
        getRootPane().setDefaultButton(okButton);
        // Centres on the owner once pack has settled the size.
        setLocationRelativeTo(getOwner());
    }

    /**
     * Guarded for null. dispose calls it, and callers may also call it directly; detach then runs
     * once for each call.
     */
    public void cleanUpHangingPanel() {
        if (this.seriesHangingPanel != null) {
            this.seriesHangingPanel.detach();
        }
    }

    /**
     * Replaces the content-based size, so each pack() in initComponents and the refresh methods
     * sizes the window from the font-index tables.
     */
    @Override
    public Dimension getPreferredSize() {
        return new Dimension(DIALOG_WIDTHS[GUIUtil.getFontIndex()], DIALOG_HEIGHTS[GUIUtil.getFontIndex()]);
    }

    /**
     * Detaches the steps panel before the window is released, for OK, Cancel and the title-bar
     * close alike.
     */
    @Override
    public void dispose() {
        cleanUpHangingPanel();
        super.dispose();
    }

    /**
     * 0 after a successful OK, otherwise 1. It is meaningful once the modal dialog has closed.
     */
    public int getResult() {
        return this.result;
    }

    /**
     * Records position, size and minimum size; restoreBounds later uses the size and minimum-size
     * parts.
     */
    public void saveBounds() {
        this.savedX = getX();
        this.savedY = getY();
        this.savedWidth = getWidth();
        this.savedHeight = getHeight();
        this.savedMinWidth = getMinimumSize().width;
        this.savedMinHeight = getMinimumSize().height;
    }

    /**
     * Does nothing until saveBounds has run. The minimum is restored first because Window.setSize
     * enlarges any requested dimension below the current minimum. For example, a saved 1000 by 720
     * set while the minimum is 1100 by 800 would otherwise come out as 1100 by 800.
     */
    public void restoreBounds() {
        if ((this.savedWidth != Integer.MIN_VALUE) && (this.savedHeight != Integer.MIN_VALUE)) {
            setMinimumSize(new Dimension(this.savedMinWidth, this.savedMinHeight));
            setSize(new Dimension(this.savedWidth, this.savedHeight));
        }
    }

    /**
     * The minimum drops to 1 by 1 first, so the following setSize is not raised back to the old
     * minimum. Calling saveBounds beforehand lets restoreBounds undo this.
     */
    public void shrinkToMinimum() {
        setMinimumSize(new Dimension(1, 1));
        setSize(new Dimension(1, 1));
    }

    /**
     * Looks for the left-button item whose action command equals leftMouseAction. If none matches,
     * including when the action is null, the first item is chosen and leftMouseAction is
     * overwritten; for example, a tool name from the rule that is not in the menu becomes the
     * menu's first tool. An empty item list throws IndexOutOfBoundsException. The button then
     * shows the base icon combined with the item's icon, plus the item's text.
     */
    final void refreshLeftMouseTool() {
        JRadioButtonMenuItem item = null;
        for (int i = 0; i < this.leftMouseItems.size(); i++) {
            if (((JRadioButtonMenuItem) this.leftMouseItems.get(i)).getActionCommand().equals(this.leftMouseAction)) {
                item = (JRadioButtonMenuItem) this.leftMouseItems.get(i);
                break;
            }
        }
        if (item == null) {
            item = (JRadioButtonMenuItem) this.leftMouseItems.get(0);
            this.leftMouseAction = item.getActionCommand();
        }
        // Marks the resolved item as chosen in the popup; the action field was already settled
        // above.
        if (!item.isSelected()) {
            item.setSelected(true);
        }
        ImageIcon icon = GUIUtil.combineIcons(new Icon[]{this.leftMouseIcon, item.getIcon()});
        this.leftMouseButton.setIcon(icon);
        this.leftMouseButton.setText(item.getText());
        pack();
    }

    /**
     * Same matching and first-item fallback as refreshLeftMouseTool, applied to the wheel items
     * and wheelMouseAction.
     */
    final void refreshWheelMouseTool() {
        JRadioButtonMenuItem item = null;
        for (int i = 0; i < this.wheelMouseItems.size(); i++) {
            if (((JRadioButtonMenuItem) this.wheelMouseItems.get(i)).getActionCommand().equals(this.wheelMouseAction)) {
                item = (JRadioButtonMenuItem) this.wheelMouseItems.get(i);
                break;
            }
        }
        if (item == null) {
            item = (JRadioButtonMenuItem) this.wheelMouseItems.get(0);
            this.wheelMouseAction = item.getActionCommand();
        }
        if (!item.isSelected()) {
            item.setSelected(true);
        }
        ImageIcon icon = GUIUtil.combineIcons(new Icon[]{this.wheelMouseIcon, item.getIcon()});
        this.wheelMouseButton.setIcon(icon);
        this.wheelMouseButton.setText(item.getText());
        pack();
    }

    /**
     * Same matching and first-item fallback as refreshLeftMouseTool, applied to the right-button
     * items and rightMouseAction.
     */
    final void refreshRightMouseTool() {
        JRadioButtonMenuItem item = null;
        for (int i = 0; i < this.rightMouseItems.size(); i++) {
            if (((JRadioButtonMenuItem) this.rightMouseItems.get(i)).getActionCommand().equals(this.rightMouseAction)) {
                item = (JRadioButtonMenuItem) this.rightMouseItems.get(i);
                break;
            }
        }
        if (item == null) {
            item = (JRadioButtonMenuItem) this.rightMouseItems.get(0);
            this.rightMouseAction = item.getActionCommand();
        }
        if (!item.isSelected()) {
            item.setSelected(true);
        }
        ImageIcon icon = GUIUtil.combineIcons(new Icon[]{this.rightMouseIcon, item.getIcon()});
        this.rightMouseButton.setIcon(icon);
        this.rightMouseButton.setText(item.getText());
        pack();
    }

    /**
     * Gives each popup's items one shared listener object, built with this dialog: Primary for the
     * left items, Secondary for the wheel items and Tertiary for the right items.
     */
    private void registerToolListeners() {
        PrimaryRadioListener primaryListener = new PrimaryRadioListener(this);
        for (int i = 0; i < this.leftMouseItems.size(); i++) {
            ((JRadioButtonMenuItem) this.leftMouseItems.get(i)).addActionListener(primaryListener);
        }
        SecondaryRadioListener secondaryListener = new SecondaryRadioListener(this);
        for (int i = 0; i < this.wheelMouseItems.size(); i++) {
            ((JRadioButtonMenuItem) this.wheelMouseItems.get(i)).addActionListener(secondaryListener);
        }
        TertiaryRadioListener tertiaryListener = new TertiaryRadioListener(this);
        for (int i = 0; i < this.rightMouseItems.size(); i++) {
            ((JRadioButtonMenuItem) this.rightMouseItems.get(i)).addActionListener(tertiaryListener);
        }
    }

    /**
     * Adds the four match choices in a fixed order, and the selected index is what the rule stores
     * as a match type. Index 0, the any-value entry, is treated by loadFromRule and the change
     * handlers as needing no value, so the value widget is disabled. Indices 1 to 3 enable it.
     */
    public void populateMatchTypes(JComboBox box) {
        box.setFont(GUIUtil.defaultFont);
        box.addItem(ServiceLocator.getResources().getString("hangingProtocolFrame.matchingType.anyValueLabel"));
        box.addItem(ServiceLocator.getResources().getString("hangingProtocolFrame.matchingType.containsLabel"));
        box.addItem(ServiceLocator.getResources().getString("hangingProtocolFrame.matchingType.equalsLabel"));
        box.addItem(ServiceLocator.getResources().getString("hangingProtocolFrame.matchingType.matchesRegEx"));
    }

    /**
     * Fills the modality suggestions. initComponents makes the box editable first, so a code not
     * in this list can still be typed and saved.
     */
    public void populateModalities() {
        this.modalityBox.setFont(GUIUtil.defaultFont);
        this.modalityBox.addItem("CR");
        this.modalityBox.addItem("CT");
        this.modalityBox.addItem("DX");
        this.modalityBox.addItem("ES");
        this.modalityBox.addItem("MG");
        this.modalityBox.addItem("MR");
        this.modalityBox.addItem("NM");
        this.modalityBox.addItem("OT");
        this.modalityBox.addItem("PT");
        this.modalityBox.addItem("PX");
        this.modalityBox.addItem("RF");
        this.modalityBox.addItem("RTDOSE");
        this.modalityBox.addItem("RTIMAGE");
        this.modalityBox.addItem("RTPLAN");
        this.modalityBox.addItem("RTRECORD");
        this.modalityBox.addItem("RTSTRUCT");
        this.modalityBox.addItem("SC");
        this.modalityBox.addItem("US");
        this.modalityBox.addItem("XA");
    }

    /**
     * Fills the body-part suggestions. The box is editable, so unlisted values can be typed as
     * well.
     */
    private void populateBodyParts() {
        this.bodyPartBox.setFont(GUIUtil.defaultFont);
        this.bodyPartBox.addItem("ABDOMEN");
        this.bodyPartBox.addItem("ANKLE");
        this.bodyPartBox.addItem("ARM");
        this.bodyPartBox.addItem("BREAST");
        this.bodyPartBox.addItem("CHEST");
        this.bodyPartBox.addItem("CLAVICLE");
        this.bodyPartBox.addItem("COCCYX");
        this.bodyPartBox.addItem("CSPINE");
        this.bodyPartBox.addItem("ELBOW");
        this.bodyPartBox.addItem("EXTREMITY");
        this.bodyPartBox.addItem("FOOT");
        this.bodyPartBox.addItem("HAND");
        this.bodyPartBox.addItem("HEAD");
        this.bodyPartBox.addItem("HEART");
        this.bodyPartBox.addItem("HIP");
        this.bodyPartBox.addItem("JAW");
        this.bodyPartBox.addItem("KNEE");
        this.bodyPartBox.addItem("LEG");
        this.bodyPartBox.addItem("LSPINE");
        this.bodyPartBox.addItem("NECK");
        this.bodyPartBox.addItem("PELVIS");
        this.bodyPartBox.addItem("SKULL");
        this.bodyPartBox.addItem("SHOULDER");
        this.bodyPartBox.addItem("SSPINE");
        this.bodyPartBox.addItem("TSPINE");
    }

    /**
     * Copies the rule into the widgets. Each stored match type becomes a combo index, which must
     * lie in 0 to 3 or setSelectedIndex throws IllegalArgumentException. A type above 0 enables
     * the value widget and shows the stored value; type 0 disables it and blanks it. The
     * mouse-tool buttons are enabled only when the rule sets mouse tools.
     */
    public void loadFromRule() {
        if (this.rule != null) {
            this.ruleNameField.setText(this.rule.getName());
            this.modalityMatchBox.setSelectedIndex(this.rule.getModalityMatchType());
            if (this.rule.getModalityMatchType() > 0) {
                this.modalityBox.setEnabled(true);
                this.modalityBox.setSelectedItem(this.rule.getModality());
            } else {
                this.modalityBox.setEnabled(false);
                this.modalityBox.setSelectedItem("");
            }
            this.studyDescriptionMatchBox.setSelectedIndex(this.rule.getStudyDescrMatchType());
            if (this.rule.getStudyDescrMatchType() > 0) {
                this.studyDescriptionField.setEnabled(true);
                this.studyDescriptionField.setText(this.rule.getStudyDescription());
            } else {
                this.studyDescriptionField.setEnabled(false);
                this.studyDescriptionField.setText("");
            }
            this.manufacturerBox.setSelectedIndex(this.rule.getManufacturerMatchType());
            if (this.rule.getManufacturerMatchType() > 0) {
                this.manufacturerField.setEnabled(true);
                this.manufacturerField.setText(this.rule.getManufacturer());
            } else {
                this.manufacturerField.setEnabled(false);
                this.manufacturerField.setText("");
            }
            this.bodyPartMatchBox.setSelectedIndex(this.rule.getBodyPartExMatchType());
            if (this.rule.getBodyPartExMatchType() > 0) {
                this.bodyPartBox.setEnabled(true);
                this.bodyPartBox.setSelectedItem(this.rule.getBodyPartEx());
            } else {
                this.bodyPartBox.setEnabled(false);
                this.bodyPartBox.setSelectedItem("");
            }
            this.study1Check.setSelected(this.rule.isLoadFirstPrior());
            this.study2Check.setSelected(this.rule.isLoadSecondPrior());
            this.study3Check.setSelected(this.rule.isLoadThirdPrior());
            this.study4Check.setSelected(this.rule.isLoadFourthPrior());
            // Refreshes the embedded steps panel, which was built with this same rule object.
            this.seriesHangingPanel.reloadSteps();
            this.enableMouseToolsCheck.setSelected(this.rule.isSetMouseTools());
            this.leftMouseButton.setEnabled(this.rule.isSetMouseTools());
            this.rightMouseButton.setEnabled(this.rule.isSetMouseTools());
            this.wheelMouseButton.setEnabled(this.rule.isSetMouseTools());
            // Tool names are copied even when mouse tools are off, so the disabled buttons still
            // show the rule's tools. The refreshes that follow may swap an unmatched name for the
            // first menu item.
            this.leftMouseAction = this.rule.getLeftTool();
            this.wheelMouseAction = this.rule.getWheelTool();
            this.rightMouseAction = this.rule.getRightTool();
            refreshLeftMouseTool();
            refreshWheelMouseTool();
            refreshRightMouseTool();
        }
    }

    /**
     * Writes the widgets back into the rule, returning false to keep the dialog open. A blank name
     * shows an error and leaves the rule unchanged. Otherwise the name, criteria and prior flags
     * are written before the steps panel validates, so if that check fails those fields are
     * already changed on the rule. Values are written even for match type 0, and in that case they
     * are blank after loadFromRule.
     */
    private boolean applyToRule() {
        // Trimmed, so a name of only spaces counts as empty and the stored name has no surrounding
        // spaces.
        String ruleNameText = this.ruleNameField.getText().trim();
        if (ruleNameText.length() == 0) {
            GUIUtil.showMessageDialog(this, ServiceLocator.getResources().getString("hangingProtocolFrame.invalidRuleNameError.msg"), ServiceLocator.getResources().getString("err.dlg.generic.title"), 0);
            return false;
        }
        this.rule.setName(ruleNameText);
        this.rule.setModalityMatchType(this.modalityMatchBox.getSelectedIndex());
        // The box is editable, so the selected item may be typed text rather than one of the
        // listed codes.
        this.rule.setModality((String) this.modalityBox.getSelectedItem());
        this.rule.setStudyDescrMatchType(this.studyDescriptionMatchBox.getSelectedIndex());
        this.rule.setStudyDescription(this.studyDescriptionField.getText());
        this.rule.setManufacturerMatchType(this.manufacturerBox.getSelectedIndex());
        this.rule.setManufacturer(this.manufacturerField.getText());
        this.rule.setBodyPartExMatchType(this.bodyPartMatchBox.getSelectedIndex());
        this.rule.setBodyPartEx((String) this.bodyPartBox.getSelectedItem());
        this.rule.setLoadFirstPrior(this.study1Check.isSelected());
        this.rule.setLoadSecondPrior(this.study2Check.isSelected());
        this.rule.setLoadThirdPrior(this.study3Check.isSelected());
        this.rule.setLoadFourthPrior(this.study4Check.isSelected());
        // This method shows no message for this failure; it returns false and leaves the
        // mouse-tool settings unwritten.
        if (!this.seriesHangingPanel.validateProtocol()) {
            return false;
        }
        // Tool names are written only when the box is ticked. When it is unticked, the rule keeps
        // whatever tool names it already had.
        this.rule.setMouseToolsSet(this.enableMouseToolsCheck.isSelected());
        if (this.enableMouseToolsCheck.isSelected()) {
            this.rule.setLeftTool(this.leftMouseAction);
            this.rule.setRightTool(this.rightMouseAction);
            this.rule.setWheelTool(this.wheelMouseAction);
        }
        return true;
    }

    /**
     * Builds four tabs (criteria, prior loading, hanging steps, mouse tools) plus OK and Cancel,
     * then packs. It must run before loadFromRule and the refreshes, which use the widgets and
     * item lists made here. In the GroupLayout calls, -2 is PREFERRED_SIZE, -1 is DEFAULT_SIZE and
     * 32767 is Short.MAX_VALUE, so a component given (-1, 624, 32767) grows to fill any spare
     * width.
     */
    private void initComponents() {
        this.okButton = new JButton();
        this.cancelButton = new JButton();
        this.tabbedPane = new JideTabbedPane();
        this.generalPanel = new JPanel();
        this.ruleNameLabel = new JLabel();
        this.ruleNameField = new JTextField();
        this.studyDescriptionLabel = new JLabel();
        this.studyDescriptionMatchBox = new JComboBox();
        this.studyDescriptionField = new JTextField();
        this.modalityLabel = new JLabel();
        this.modalityBox = new JComboBox();
        this.manufacturerLabel = new JLabel();
        this.manufacturerBox = new JComboBox();
        this.manufacturerField = new JTextField();
        this.modalityMatchBox = new JComboBox();
        this.bodyPartLabel = new JLabel();
        this.bodyPartMatchBox = new JComboBox();
        this.bodyPartBox = new JComboBox();
        this.priorStudiesPanel = new JPanel();
        this.study1Check = new JCheckBox();
        this.study2Check = new JCheckBox();
        this.autoLoadPriorsLabel = new JLabel();
        this.study3Check = new JCheckBox();
        this.study4Check = new JCheckBox();
        this.hangingTabPanel = new JPanel();
        this.mouseToolsPanel = new JPanel();
        this.enableMouseToolsCheck = new JCheckBox();
        this.leftMouseButton = new JideSplitButton();
        this.wheelMouseButton = new JideSplitButton();
        this.rightMouseButton = new JideSplitButton();
        // 2 is DISPOSE_ON_CLOSE, so the close box calls the overridden dispose and leaves result
        // at 1.
        setDefaultCloseOperation(2);
        setTitle(ServiceLocator.getResources().getString("hangingProtocolFrame.frameTitle"));
        this.okButton.setText(ServiceLocator.getResources().getString("frame.generic.okCaption"));
        this.okButton.addActionListener(new DialogInvokeListener(this));
        this.cancelButton.setText(ServiceLocator.getResources().getString("frame.generic.cancelCaption"));
        this.cancelButton.addActionListener(new CancelListener(this));
        this.tabbedPane.setTabColorProvider(new SelectedTabColorProvider(this.tabbedPane));
        this.generalPanel.setBorder(BorderFactory.createTitledBorder(ServiceLocator.getResources().getString("hangingProtocolFrame.frameTitle")));
        this.ruleNameLabel.setText(ServiceLocator.getResources().getString("hangingProtocolFrame.ruleNameLabel"));
        this.studyDescriptionLabel.setText(ServiceLocator.getResources().getString("hangingProtocolFrame.studyDescrLabel"));
        populateMatchTypes(this.studyDescriptionMatchBox);
        this.studyDescriptionMatchBox.addActionListener(new StudyDescriptionMatchListener(this));
        this.modalityLabel.setText(ServiceLocator.getResources().getString("hangingProtocolFrame.modalityLabel"));
        // Made editable before it is populated, so a modality that is not listed can be typed.
        this.modalityBox.setEditable(true);
        populateModalities();
        this.manufacturerLabel.setText(ServiceLocator.getResources().getString("hangingProtocolFrame.manufacturerLabel"));
        populateMatchTypes(this.manufacturerBox);
        this.manufacturerBox.addActionListener(new ManufacturerMatchListener(this));
        populateMatchTypes(this.modalityMatchBox);
        this.modalityMatchBox.addActionListener(new ModalityMatchListener(this));
        this.bodyPartLabel.setText(ServiceLocator.getResources().getString("hangingProtocolFrame.bodyPartExaminedLabel"));
        populateMatchTypes(this.bodyPartMatchBox);
        this.bodyPartMatchBox.addActionListener(new BodyPartMatchListener(this));
        this.bodyPartBox.setEditable(true);
        populateBodyParts();
        GroupLayout generalPanelLayout = new GroupLayout(this.generalPanel);
        this.generalPanel.setLayout(generalPanelLayout);
        generalPanelLayout.setHorizontalGroup(generalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(generalPanelLayout.createSequentialGroup().addContainerGap().addGroup(generalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(generalPanelLayout.createSequentialGroup().addGroup(generalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.ruleNameLabel).addComponent(this.studyDescriptionLabel).addComponent(this.modalityLabel)).addGroup(generalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(generalPanelLayout.createSequentialGroup().addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(generalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.ruleNameField).addGroup(generalPanelLayout.createSequentialGroup().addComponent(this.studyDescriptionMatchBox, -2, -1, -2).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.studyDescriptionField, -1, 624, 32767)))).addGroup(generalPanelLayout.createSequentialGroup().addGap(4, 4, 4).addComponent(this.modalityMatchBox, -2, -1, -2).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.modalityBox, 0, -1, 32767)))).addGroup(generalPanelLayout.createSequentialGroup().addComponent(this.manufacturerLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.manufacturerBox, -2, -1, -2).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.manufacturerField, -1, 624, 32767)).addGroup(generalPanelLayout.createSequentialGroup().addComponent(this.bodyPartLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.bodyPartMatchBox, -2, -1, -2).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.bodyPartBox, 0, -1, 32767))).addContainerGap()));
        // Axis 0 is horizontal: the five row labels share one width, so the match boxes and value
        // fields line up in columns.
        generalPanelLayout.linkSize(0, new Component[]{this.bodyPartLabel, this.manufacturerLabel, this.modalityLabel, this.ruleNameLabel, this.studyDescriptionLabel});
        generalPanelLayout.setVerticalGroup(generalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(generalPanelLayout.createSequentialGroup().addGroup(generalPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.ruleNameLabel).addComponent(this.ruleNameField, -2, -1, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(generalPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.studyDescriptionLabel).addComponent(this.studyDescriptionMatchBox, -2, -1, -2).addComponent(this.studyDescriptionField, -2, -1, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(generalPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.modalityLabel).addComponent(this.modalityBox, -2, -1, -2).addComponent(this.modalityMatchBox, -2, -1, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(generalPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.manufacturerLabel).addComponent(this.manufacturerBox, -2, -1, -2).addComponent(this.manufacturerField, -2, -1, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(generalPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.bodyPartLabel).addComponent(this.bodyPartMatchBox, -2, -1, -2).addComponent(this.bodyPartBox, -2, -1, -2)).addContainerGap(390, 32767)));
        this.tabbedPane.addTab(ServiceLocator.getResources().getString("hangingProtocolsFrame.general"), this.generalPanel);
        this.priorStudiesPanel.setBorder(BorderFactory.createTitledBorder(ServiceLocator.getResources().getString("hangingProtocolFrame.priorStudies.frameTitle")));
        this.study1Check.setText(ServiceLocator.getResources().getString("hangingProtocolFrame.whichStudy.1"));
        this.study2Check.setText(ServiceLocator.getResources().getString("hangingProtocolFrame.whichStudy.2"));
        this.autoLoadPriorsLabel.setText(ServiceLocator.getResources().getString("hangingProtocolFrame.autoLoadPriors"));
        this.study3Check.setText(ServiceLocator.getResources().getString("hangingProtocolFrame.whichStudy.3"));
        this.study4Check.setText(ServiceLocator.getResources().getString("hangingProtocolFrame.whichStudy.4"));
        GroupLayout priorStudiesPanelLayout = new GroupLayout(this.priorStudiesPanel);
        this.priorStudiesPanel.setLayout(priorStudiesPanelLayout);
        priorStudiesPanelLayout.setHorizontalGroup(priorStudiesPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(priorStudiesPanelLayout.createSequentialGroup().addContainerGap().addGroup(priorStudiesPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.study4Check).addComponent(this.study3Check).addComponent(this.autoLoadPriorsLabel).addComponent(this.study1Check).addComponent(this.study2Check)).addContainerGap(549, 32767)));
        priorStudiesPanelLayout.setVerticalGroup(priorStudiesPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(priorStudiesPanelLayout.createSequentialGroup().addContainerGap().addComponent(this.autoLoadPriorsLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.study1Check).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.study2Check).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.study3Check).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.study4Check).addContainerGap(395, 32767)));
        this.tabbedPane.addTab(ServiceLocator.getResources().getString("hangingProtocolsFrame.loading"), this.priorStudiesPanel);
        this.hangingTabPanel.setBorder(BorderFactory.createTitledBorder(ServiceLocator.getResources().getString("hangingProtocolFrame.seriesHanging.frameTitle")));
        this.hangingTabPanel.setLayout(new BorderLayout());
        // The steps panel from the constructor fills the centre of the hanging tab, so it must
        // already exist here.
        this.hangingTabPanel.add(this.seriesHangingPanel, "Center");
        this.tabbedPane.addTab(ServiceLocator.getResources().getString("hangingProtocolsFrame.hanging"), this.hangingTabPanel);
        this.mouseToolsPanel.setBorder(BorderFactory.createTitledBorder(ServiceLocator.getResources().getString("hangingProtocolFrame.mouseTools.frameTitle")));
        this.enableMouseToolsCheck.setText(ServiceLocator.getResources().getString("hangingProtocolFrame.enableSetMouseToolsCaption"));
        this.enableMouseToolsCheck.addActionListener(new EnableMouseToolsListener(this));
        this.leftMouseButton.setText(ServiceLocator.getResources().getString("hangingProtocolFrame.mouseTools.leftCaption"));
        this.leftMouseButton.setAlwaysDropdown(true);
        this.leftMouseButton.setButtonStyle(1);
        this.leftMouseIcon = GUIUtil.loadSvgIcon("action.imageToolAssocToLeftMouseBtn.svg");
        this.leftMouseIcon.setPreferredSize(new Dimension(GUIUtil.getLargeIconSize(), GUIUtil.getLargeIconSize()));
        this.leftMouseButton.setIcon(this.leftMouseIcon);
        // Each popup is filled by the viewer's layout manager with a different int argument: 0 for
        // left, 2 for the wheel and 1 for right. The returned lists feed the refresh methods and
        // registerToolListeners.
        this.leftMouseItems = this.viewer.getLayoutManager().populateMenuWithIcons(this.leftMouseButton.getPopupMenu(), 0);
        this.wheelMouseButton.setText(ServiceLocator.getResources().getString("hangingProtocolFrame.mouseTools.wheelCaption"));
        this.wheelMouseButton.setAlwaysDropdown(true);
        this.wheelMouseButton.setButtonStyle(1);
        this.wheelMouseIcon = GUIUtil.loadSvgIcon("action.imageToolAssocToMouseWheel.svg");
        this.wheelMouseIcon.setPreferredSize(new Dimension(GUIUtil.getLargeIconSize(), GUIUtil.getLargeIconSize()));
        this.wheelMouseButton.setIcon(this.wheelMouseIcon);
        this.wheelMouseItems = this.viewer.getLayoutManager().populateMenuWithIcons(this.wheelMouseButton.getPopupMenu(), 2);
        this.rightMouseButton.setText(ServiceLocator.getResources().getString("hangingProtocolFrame.mouseTools.rightCaption"));
        this.rightMouseButton.setAlwaysDropdown(true);
        this.rightMouseButton.setButtonStyle(1);
        this.rightMouseIcon = GUIUtil.loadSvgIcon("action.imageToolAssocToRightMouseBtn.svg");
        this.rightMouseIcon.setPreferredSize(new Dimension(GUIUtil.getLargeIconSize(), GUIUtil.getLargeIconSize()));
        this.rightMouseButton.setIcon(this.rightMouseIcon);
        this.rightMouseItems = this.viewer.getLayoutManager().populateMenuWithIcons(this.rightMouseButton.getPopupMenu(), 1);
        GroupLayout mouseToolsPanelLayout = new GroupLayout(this.mouseToolsPanel);
        this.mouseToolsPanel.setLayout(mouseToolsPanelLayout);
        mouseToolsPanelLayout.setHorizontalGroup(mouseToolsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(mouseToolsPanelLayout.createSequentialGroup().addContainerGap().addGroup(mouseToolsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.enableMouseToolsCheck).addGroup(mouseToolsPanelLayout.createSequentialGroup().addComponent(this.leftMouseButton, -2, -1, -2).addGap(18, 18, 18).addComponent(this.wheelMouseButton, -2, -1, -2).addGap(18, 18, 18).addComponent(this.rightMouseButton, -2, -1, -2))).addContainerGap(519, 32767)));
        mouseToolsPanelLayout.setVerticalGroup(mouseToolsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(mouseToolsPanelLayout.createSequentialGroup().addComponent(this.enableMouseToolsCheck).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addGroup(mouseToolsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.leftMouseButton, -2, -1, -2).addComponent(this.wheelMouseButton, -2, 22, -2).addComponent(this.rightMouseButton, -2, -1, -2)).addContainerGap(462, 32767)));
        // Axis 1 is vertical: the three split buttons take the largest of their preferred heights,
        // so the fixed 22 given to the wheel button above acts only as a floor.
        mouseToolsPanelLayout.linkSize(1, new Component[]{this.leftMouseButton, this.rightMouseButton, this.wheelMouseButton});
        this.tabbedPane.addTab(ServiceLocator.getResources().getString("hangingProtocolsFrame.other"), this.mouseToolsPanel);
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The gap before OK has a zero minimum and no maximum, so it pushes OK and Cancel to the
        // right edge.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addGap(0, 0, 32767).addComponent(this.okButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.cancelButton)).addComponent(this.tabbedPane, -1, -1, 32767)).addContainerGap()));
        // OK and Cancel share one width here and one height below.
        layout.linkSize(0, new Component[]{this.cancelButton, this.okButton});
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(this.tabbedPane, -1, -1, 32767).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE, false).addComponent(this.okButton).addComponent(this.cancelButton)).addContainerGap()));
        layout.linkSize(1, new Component[]{this.cancelButton, this.okButton});
        pack();
    }

    /**
     * result becomes 0 and the dialog closes only when applyToRule accepts the input. Otherwise
     * the dialog stays open with the user's edits intact.
     */
    final void onOkClicked(ActionEvent evt) {
        if (applyToRule()) {
            this.result = 0;
            dispose();
        }
    }

    /**
     * Does not touch the rule itself, but fields written by an earlier OK that failed the steps
     * check remain written.
     */
    final void onCancelClicked(ActionEvent evt) {
        this.result = 1;
        dispose();
    }

    /**
     * Match index 0 (any value) disables the description field. Its text is kept and is still
     * written by applyToRule.
     */
    final void onStudyDescriptionMatchChanged(ActionEvent evt) {
        if (this.studyDescriptionMatchBox.getSelectedIndex() > 0) {
            this.studyDescriptionField.setEnabled(true);
        } else {
            this.studyDescriptionField.setEnabled(false);
        }
    }

    /**
     * The three buttons follow the checkbox; their current tool choices are kept either way.
     */
    final void onEnableMouseToolsChanged(ActionEvent evt) {
        this.leftMouseButton.setEnabled(this.enableMouseToolsCheck.isSelected());
        this.rightMouseButton.setEnabled(this.enableMouseToolsCheck.isSelected());
        this.wheelMouseButton.setEnabled(this.enableMouseToolsCheck.isSelected());
    }

    final void onManufacturerMatchChanged(ActionEvent evt) {
        if (this.manufacturerBox.getSelectedIndex() > 0) {
            this.manufacturerField.setEnabled(true);
        } else {
            this.manufacturerField.setEnabled(false);
        }
    }

    /**
     * Unlike the other criteria, modality also toggles editability, so at index 0 the box can
     * neither be picked from nor typed into.
     */
    final void onModalityMatchChanged(ActionEvent evt) {
        if (this.modalityMatchBox.getSelectedIndex() > 0) {
            this.modalityBox.setEnabled(true);
            this.modalityBox.setEditable(true);
        } else {
            this.modalityBox.setEnabled(false);
            this.modalityBox.setEditable(false);
        }
    }

    /**
     * Same rule as the other match handlers: only index 0 disables the body-part box.
     */
    final void onBodyPartMatchChanged(ActionEvent evt) {
        if (this.bodyPartMatchBox.getSelectedIndex() > 0) {
            this.bodyPartBox.setEnabled(true);
        } else {
            this.bodyPartBox.setEnabled(false);
        }
    }
}
