/*
 * Builds a settings page of policy radio groups, a cine-loop checkbox and four series-splitting
 * checkboxes, each paired with a button that opens a popup of "unless" rules, and keeps all of
 * them in step with the UserSettings singleton. Nothing is built in the constructor. markReady
 * runs createComponents, setUpPopup and loadSettingsIntoControls in that order, so stored values
 * flow into freshly built controls. From then on isSelectable and isEditable copy every control
 * back through saveSettingsFromControls and report whether that worked. The four rule panels live
 * only in the one shared popup, which the show...RulesPopup methods refill and toggle, while the
 * set...Enabled methods keep each field or button enabled to match its checkbox.
 */
package imageviewer.hangingprotocol;

import com.jidesoft.popup.JidePopup;

import imageviewer.ImageViewer;
import imageviewer.settings.UserSettings;
import imageviewer.utility.GUIUtil;
import elrono.resources.ServiceLocator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

/**
 * Settings page for study loading and closing, save on exit, synchronized and frame scrolling,
 * cine loop playback, and the criteria for splitting a series. Controls are built in markReady and
 * written back to UserSettings each time isSelectable or isEditable is asked after that.
 */
public class BehaviorsSettingsPanel extends ViewerPanel {
    /**
     * closeStudyPanel frames closeStudyLabel and the three close radios declared around it.
     * closeStudyGroup lets only one of those radios be selected at a time.
     */
    private JPanel closeStudyPanel;
    private JRadioButton closeStudyAskRadio;
    private ButtonGroup closeStudyGroup;
    private JRadioButton closeKeepRadio;
    private JLabel closeStudyLabel;
    private JRadioButton closeRemoveRadio;
    /**
     * The three study-combination radios, tied together by studyCombGroup. On save they are tested
     * in the order Ask, remove, add, and the first selected one decides the stored number.
     */
    private JRadioButton studyAddRadio;
    private JRadioButton studyAskRadio;
    private JRadioButton studyRemRadio;
    /**
     * Split-by-b-value checkbox. It pairs with diffBValueButton, the button that
     * showBValueRulesPopup anchors the popup to.
     */
    private JCheckBox diffBValueCheck;
    private JButton diffBValueButton;
    /**
     * The seriesRule4 controls are the b-value rules inside rulePanel4. They follow the same
     * checkbox-plus-field pattern as the rule1 to rule3 controls and differ only in their prefix.
     */
    private JCheckBox seriesRule4ManufCheck;
    private JTextField seriesRule4ManufText;
    private JCheckBox seriesRule4ModelCheck;
    private JTextField seriesRule4ModelText;
    private JPanel rulePanel4;
    private JCheckBox seriesRule4DescrCheck;
    private JTextField seriesRule4DescrText;
    /**
     * Split-by-image-type checkbox. Its state goes to setSplitByDiffImageType, and its button
     * shows rulePanel1.
     */
    private JCheckBox diffImageTypeCheck;
    private JButton diffImageTypeButton;
    /**
     * The rule1 controls belong to rulePanel1 and map to the ImageTypeUnless values in the split
     * criteria: series description, manufacturer and model name.
     */
    private JCheckBox rule1ManufCheck;
    private JTextField rule1ManufText;
    private JCheckBox rule1ModelCheck;
    private JTextField rule1ModelText;
    /**
     * rulePanel1 holds the image-type rules, rulePanel2 the TE/TR rules, rulePanel3 the
     * temporal-position rules and rulePanel4 the b-value rules.
     */
    private JPanel rulePanel1;
    private JCheckBox rule1DescrCheck;
    private JTextField rule1DescrText;
    /**
     * TE/TR split checkbox and its button. The button shows rulePanel2.
     */
    private JCheckBox diffTETRCheck;
    private JButton diffTETRButton;
    /**
     * The rule2 controls live in rulePanel2 and map to the TETRUnless values in the split
     * criteria.
     */
    private JCheckBox rule2ManufCheck;
    private JTextField rule2ManufText;
    private JCheckBox rule2ModelCheck;
    private JTextField rule2ModelText;
    private JPanel rulePanel2;
    private JCheckBox rule2DescrCheck;
    private JTextField rule2DescrText;
    /**
     * Temporal-position split checkbox and its button. The button shows rulePanel3.
     */
    private JCheckBox diffTempPosCheck;
    private JButton diffTempPosButton;
    /**
     * The rule3 controls live in rulePanel3 and map to the TempPosIdUnless values in the split
     * criteria.
     */
    private JCheckBox rule3ManufCheck;
    private JTextField rule3ManufText;
    private JCheckBox rule3ModelCheck;
    private JTextField rule3ModelText;
    private JPanel rulePanel3;
    private JCheckBox rule3DescrCheck;
    private JTextField rule3DescrText;
    /**
     * The two frame-scroll radios. Unlike the three-way policies, saving stores a boolean: true
     * only when frameOverflowRadio is selected, false otherwise.
     */
    private ButtonGroup frameScrollGroup;
    private JRadioButton frameDontOverflowRadio;
    private JRadioButton frameOverflowRadio;
    private JPanel frameScrollPanel;
    private JLabel frameScrollLabel;
    /**
     * Save-on-exit radios and their group. On save they are tested in the order Ask, Save, Don't
     * save.
     */
    private JRadioButton saveOnExitAskRadio;
    private ButtonGroup saveOnExitGroup;
    private JRadioButton saveOnExitDontRadio;
    private JLabel saveOnExitLabel;
    private JRadioButton saveOnExitSaveRadio;
    private JPanel saveOnExitPanel;
    /**
     * Heading shown above the four split checkboxes inside seriesSplitPanel.
     */
    private JLabel splitSeriesLabel;
    private JPanel studyLoadPanel;
    /**
     * Holds the three study-combination radios, so selecting one of them clears the other two.
     */
    private ButtonGroup studyCombGroup;
    private JLabel studyCombLabel;
    /**
     * The sync-scroll section has its panel, label, group and enable and disable radios. Only
     * syncEnableRadio is consulted when saving.
     */
    private JPanel syncScrollPanel;
    private ButtonGroup syncGroup;
    private JLabel syncScrollLabel;
    private JRadioButton syncEnableRadio;
    private JRadioButton syncDisableRadio;
    /**
     * Section holding the split checkboxes and their rules buttons. The rule panels themselves are
     * not placed inside it.
     */
    private JPanel seriesSplitPanel;
    /**
     * Mirrors isAutoStartPlayOnSeriesHang in both directions and belongs to no group.
     */
    private JCheckBox autoStartCheckBox;
    private JPanel cineLoopsPanel;
    /**
     * One popup is shared by all four rule panels. Its content is replaced each time a rules
     * button is pressed, so only one panel shows at a time.
     */
    private JidePopup popup = new JidePopup();

    /**
     * Passes the viewer and dialog to the superclass only. No controls exist until markReady, so
     * every control field is null until then.
     */
    public BehaviorsSettingsPanel(ImageViewer viewer, SettingsDialog settingsDialog) {
        super(viewer, settingsDialog);
    }

    /**
     * The order matters. The controls must exist before setUpPopup and loadSettingsIntoControls
     * touch them. super.markReady runs last, after the controls already hold the stored values.
     */
    @Override
    public void markReady() {
        /* Create components and lay them out. */
        createComponents();
        
        // setUpPopup works only on popup, which already exists when the object is created. It
        // installs the content pane layout that each show...RulesPopup method relies on when it
        // adds a rule panel at BorderLayout.CENTER.
        setUpPopup();
        /* Load user settings into the respective controls. */
        loadSettingsIntoControls();
        
        super.markReady();
    }

    /**
     * Runs once for each markReady call and sets up the one popup that all four rules buttons
     * share.
     */
    private void setUpPopup() {
        // The rule panels hold text fields the user types into, so the popup is made focusable.
        popup.setFocusable(true);
        popup.setMovable(true);
        // BorderLayout with the rule panel in CENTER makes the panel fill the popup when the user
        // resizes it.
        popup.getContentPane().setLayout(new BorderLayout());
    }

    /*
     * Saves the settings into the persistence store once the panel has been built.
     */
    @Override
    public boolean isSelectable() {
        // Until ready is set, the controls may still be null, because they are created only in
        // markReady. Saving then would throw inside saveSettingsFromControls and report false.
        // Returning true leaves UserSettings untouched until the panel exists. Once ready, the
        // result of the save is returned, so a failed save answers false.
        if (ready)
            return saveSettingsFromControls();
        else
            return true;
    }
    
    @Override
    public boolean isRemovable() {
        // Always true, whether or not the panel is ready.
        return true;
    }

    @Override
    public boolean isEditable() {
        // Same rule as isSelectable. Once ready, every call writes all controls to UserSettings
        // again.
        if (ready)
            return saveSettingsFromControls();
        else
            return true;
    }

    /**
     * Load user settings into the respective controls.
     */
    private void loadSettingsIntoControls() {
        // Any exception stops loading at that point and is only printed. Controls after it keep
        // the state createComponents gave them: radios unselected, rule fields disabled, rule
        // buttons disabled. Selecting one radio of a ButtonGroup clears the others, so each
        // completed switch leaves exactly one radio selected in its group.
        try {
            // load study combination policy
            switch (UserSettings.getInstance().getCombineNewStudyPolicy()) {
                // Stored 1 selects add and 2 selects remove. 3, 0 or any other value falls through
                // to Ask.
                case 1:
                    // Example: a stored 1 selects Add here. Saving the page unchanged then writes
                    // 1 again, because studyAddRadio is the radio left selected.
                    studyAddRadio.setSelected(true);
                    break;
                case 2:
                    studyRemRadio.setSelected(true);
                    break;
                default:
                    // A stored 0 or 7 also selects Ask, so the first save after that replaces the
                    // stored value with 3.
                    studyAskRadio.setSelected(true);
                    break;
            }
            // load close study policy
            switch (UserSettings.getInstance().getCloseStudyPolicy()) {
                // Stored 1 selects remove from memory and 2 selects keep. Every other value,
                // including the 3 written for Ask, selects Ask.
                case 1:
                    // The two policies number their choices differently. For closing a study, 1
                    // means remove. For study combination, remove is 2.
                    closeRemoveRadio.setSelected(true);
                    break;
                case 2:
                    closeKeepRadio.setSelected(true);
                    break;
                default:
                    closeStudyAskRadio.setSelected(true);
                    break;
            }
            // load frame scrolling policy
            if (UserSettings.getInstance().isFrameScrollOverflowToOtherSeries()) {
                // The overflow radio is chosen only when the flag is true, and false picks the
                // don't-overflow radio. Either way, one of the two is selected after this step.
                frameOverflowRadio.setSelected(true);
            } else {
                frameDontOverflowRadio.setSelected(true);
            }
            // load sync scrolling policy
            if (UserSettings.getInstance().isAutoSyncScrollEnabledByDefaultCtmr()) {
                // Same two-way pattern, here for the default sync-scroll state.
                syncEnableRadio.setSelected(true);
            } else {
                syncDisableRadio.setSelected(true);
            }
            // load auto replay cineLoop option
            autoStartCheckBox.setSelected(UserSettings.getInstance().isAutoStartPlayOnSeriesHang());
            // imge type split criteria
            ActionListener[] imageTypeListeners = GUIUtil.removeActionListeners (diffImageTypeCheck);
            // The action listeners are detached while the stored state is set, and restored right
            // after. While they are detached, nothing keeps the button in step, so its enabled
            // state is set by hand on the next line to match the checkbox. The array taken from
            // removeActionListeners is the one handed back to restoreActionListeners, so keep each
            // remove and restore pair together when reordering.
            diffImageTypeCheck.setSelected(UserSettings.getInstance().getViewSeriesSplitCriteria().isSplitByDiffImageType());
            // The button opens the unless-rules popup. It is usable only while splitting by image
            // type is on, the same rule setImageTypeRulesEnabled keeps when the user clicks.
            diffImageTypeButton.setEnabled(UserSettings.getInstance().getViewSeriesSplitCriteria().isSplitByDiffImageType());
            GUIUtil.restoreActionListeners(diffImageTypeCheck, imageTypeListeners);
            // TE/TR split criteria
            ActionListener[] TETRListeners = GUIUtil.removeActionListeners (diffTETRCheck);
            // Same pattern as the image-type block: both the checkbox selection and the button's
            // enabled state copy isSplitByDiffTETR.
            diffTETRCheck.setSelected(UserSettings.getInstance().getViewSeriesSplitCriteria().isSplitByDiffTETR());
            diffTETRButton.setEnabled(UserSettings.getInstance().getViewSeriesSplitCriteria().isSplitByDiffTETR());
            GUIUtil.restoreActionListeners(diffTETRCheck, TETRListeners);
            // temportal position id split criteria
            ActionListener[] tempPosListeners = GUIUtil.removeActionListeners (diffTempPosCheck);
            // Same pattern for the temporal-position flag.
            diffTempPosCheck.setSelected(UserSettings.getInstance().getViewSeriesSplitCriteria().isSplitByDiffTempPosId());
            diffTempPosButton.setEnabled(UserSettings.getInstance().getViewSeriesSplitCriteria().isSplitByDiffTempPosId());
            GUIUtil.restoreActionListeners(diffTempPosCheck, tempPosListeners);
            // volume b value split criteria
            ActionListener[] bValueListeners = GUIUtil.removeActionListeners (diffBValueCheck);
            // Same pattern for the b-value flag.
            diffBValueCheck.setSelected(UserSettings.getInstance().getViewSeriesSplitCriteria().isSplitByDiffBValue());
            diffBValueButton.setEnabled(UserSettings.getInstance().getViewSeriesSplitCriteria().isSplitByDiffBValue());
            GUIUtil.restoreActionListeners(diffBValueCheck, bValueListeners);
            // rule1DescrCheck
            ActionListener[] rule1DescrListeners = GUIUtil.removeActionListeners (rule1DescrCheck);
            // An empty stored string means the rule is off: the checkbox is cleared, the field is
            // disabled and emptied. Any non-empty string turns the rule on and shows the text. The
            // same pattern repeats for every rule below.
            if (UserSettings.getInstance().getViewSeriesSplitCriteria().getImageTypeUnlessSeriesDescrContains().isEmpty()) {
                rule1DescrCheck.setSelected(false);
                rule1DescrText.setEnabled(false);
                // Emptying the field means text left over from before never reaches the next save
                // while the stored rule is off.
                rule1DescrText.setText("");
            } else {
                rule1DescrCheck.setSelected(true);
                rule1DescrText.setEnabled(true);
                // isEmpty is true only for a length of 0. A stored single space therefore turns
                // the rule on with a field that looks blank. A null value would throw at the
                // isEmpty call and end the load here.
                rule1DescrText.setText(UserSettings.getInstance().getViewSeriesSplitCriteria().getImageTypeUnlessSeriesDescrContains());
            }
            GUIUtil.restoreActionListeners(rule1DescrCheck, rule1DescrListeners);
            // rule1ManufCheck
            ActionListener[] rule1ManufListeners = GUIUtil.removeActionListeners (rule1ManufCheck);
            // If this block throws, every later rule block and the save-on-exit radios keep the
            // state they were built with.
            if (UserSettings.getInstance().getViewSeriesSplitCriteria().getImageTypeUnlessManufContains().isEmpty()) {
                rule1ManufCheck.setSelected(false);
                rule1ManufText.setEnabled(false);
                rule1ManufText.setText("");
            } else {
                rule1ManufCheck.setSelected(true);
                rule1ManufText.setEnabled(true);
                rule1ManufText.setText(UserSettings.getInstance().getViewSeriesSplitCriteria().getImageTypeUnlessManufContains());
            }
            GUIUtil.restoreActionListeners(rule1ManufCheck, rule1ManufListeners);
            // rule1ModelCheck
            ActionListener[] rule1ModelListeners = GUIUtil.removeActionListeners (rule1ModelCheck);
            // Model-name rule for image type. The getter says ManufModName, while the checkbox and
            // field say Model.
            if (UserSettings.getInstance().getViewSeriesSplitCriteria().getImageTypeUnlessManufModNameContains().isEmpty()) {
                rule1ModelCheck.setSelected(false);
                rule1ModelText.setEnabled(false);
                rule1ModelText.setText("");
            } else {
                rule1ModelCheck.setSelected(true);
                rule1ModelText.setEnabled(true);
                rule1ModelText.setText(UserSettings.getInstance().getViewSeriesSplitCriteria().getImageTypeUnlessManufModNameContains());
            }
            GUIUtil.restoreActionListeners(rule1ModelCheck, rule1ModelListeners);
            // rule2DescrCheck
            ActionListener[] rule2DescrListeners = GUIUtil.removeActionListeners (rule2DescrCheck);
            // The TE/TR rules start here. They read the TETRUnless getters in the same order as
            // the rule1 blocks.
            if (UserSettings.getInstance().getViewSeriesSplitCriteria().getTETRUnlessSeriesDescrContains().isEmpty()) {
                rule2DescrCheck.setSelected(false);
                rule2DescrText.setEnabled(false);
                rule2DescrText.setText("");
            } else {
                rule2DescrCheck.setSelected(true);
                rule2DescrText.setEnabled(true);
                rule2DescrText.setText(UserSettings.getInstance().getViewSeriesSplitCriteria().getTETRUnlessSeriesDescrContains());
            }
            GUIUtil.restoreActionListeners(rule2DescrCheck, rule2DescrListeners);            // rule2ManufCheck
            ActionListener[] rule2ManufListeners = GUIUtil.removeActionListeners (rule2ManufCheck);
            if (UserSettings.getInstance().getViewSeriesSplitCriteria().getTETRUnlessManufContains().isEmpty()) {
                rule2ManufCheck.setSelected(false);
                rule2ManufText.setEnabled(false);
                rule2ManufText.setText("");
            } else {
                rule2ManufCheck.setSelected(true);
                rule2ManufText.setEnabled(true);
                rule2ManufText.setText(UserSettings.getInstance().getViewSeriesSplitCriteria().getTETRUnlessManufContains());
            }
            GUIUtil.restoreActionListeners(rule2ManufCheck, rule2ManufListeners);            // rule2ModelCheck
            ActionListener[] rule2ModelListeners = GUIUtil.removeActionListeners (rule2ModelCheck);
            if (UserSettings.getInstance().getViewSeriesSplitCriteria().getTETRUnlessManufModNameContains().isEmpty()) {
                rule2ModelCheck.setSelected(false);
                rule2ModelText.setEnabled(false);
                rule2ModelText.setText("");
            } else {
                rule2ModelCheck.setSelected(true);
                rule2ModelText.setEnabled(true);
                rule2ModelText.setText(UserSettings.getInstance().getViewSeriesSplitCriteria().getTETRUnlessManufModNameContains());
            }
            GUIUtil.restoreActionListeners(rule2ModelCheck, rule2ModelListeners);            // rule3DescrCheck
            ActionListener[] rule3DescrListeners = GUIUtil.removeActionListeners (rule3DescrCheck);
            // The temporal-position rules read the TempPosIdUnless getters.
            if (UserSettings.getInstance().getViewSeriesSplitCriteria().getTempPosIdUnlessSeriesDescrContains().isEmpty()) {
                rule3DescrCheck.setSelected(false);
                rule3DescrText.setEnabled(false);
                rule3DescrText.setText("");
            } else {
                rule3DescrCheck.setSelected(true);
                rule3DescrText.setEnabled(true);
                rule3DescrText.setText(UserSettings.getInstance().getViewSeriesSplitCriteria().getTempPosIdUnlessSeriesDescrContains());
            }
            GUIUtil.restoreActionListeners(rule3DescrCheck, rule3DescrListeners);
            // rule3ManufCheck
            ActionListener[] rule3ManufListeners = GUIUtil.removeActionListeners (rule3ManufCheck);
            if (UserSettings.getInstance().getViewSeriesSplitCriteria().getTempPosIdUnlessManufContains().isEmpty()) {
                rule3ManufCheck.setSelected(false);
                rule3ManufText.setEnabled(false);
                rule3ManufText.setText("");
            } else {
                rule3ManufCheck.setSelected(true);
                rule3ManufText.setEnabled(true);
                rule3ManufText.setText(UserSettings.getInstance().getViewSeriesSplitCriteria().getTempPosIdUnlessManufContains());
            }
            GUIUtil.restoreActionListeners(rule3ManufCheck, rule3ManufListeners);
            // rule3ModelCheck
            ActionListener[] rule3ModelListeners = GUIUtil.removeActionListeners (rule3ModelCheck);
            if (UserSettings.getInstance().getViewSeriesSplitCriteria().getTempPosIdUnlessManufModNameContains().isEmpty()) {
                rule3ModelCheck.setSelected(false);
                rule3ModelText.setEnabled(false);
                rule3ModelText.setText("");
            } else {
                rule3ModelCheck.setSelected(true);
                rule3ModelText.setEnabled(true);
                rule3ModelText.setText(UserSettings.getInstance().getViewSeriesSplitCriteria().getTempPosIdUnlessManufModNameContains());
            }
            GUIUtil.restoreActionListeners(rule3ModelCheck, rule3ModelListeners);
            // Series rule 4 (b value)
            // rule4DescrCheck
            ActionListener[] rule4DescrListeners = GUIUtil.removeActionListeners (seriesRule4DescrCheck);
            // The b-value rules fill the seriesRule4 controls from the BValueUnless getters.
            if (UserSettings.getInstance().getViewSeriesSplitCriteria().getBValueUnlessSeriesDescrContains().isEmpty()) {
                seriesRule4DescrCheck.setSelected(false);
                seriesRule4DescrText.setEnabled(false);
                seriesRule4DescrText.setText("");
            } else {
                seriesRule4DescrCheck.setSelected(true);
                seriesRule4DescrText.setEnabled(true);
                seriesRule4DescrText.setText(UserSettings.getInstance().getViewSeriesSplitCriteria().getBValueUnlessSeriesDescrContains());
            }
            GUIUtil.restoreActionListeners(seriesRule4DescrCheck, rule4DescrListeners);
            // rule4ManufCheck
            ActionListener[] rule4ManufListeners = GUIUtil.removeActionListeners (seriesRule4ManufCheck);
            if (UserSettings.getInstance().getViewSeriesSplitCriteria().getBValueUnlessManufContains().isEmpty()) {
                seriesRule4ManufCheck.setSelected(false);
                seriesRule4ManufText.setEnabled(false);
                seriesRule4ManufText.setText("");
            } else {
                seriesRule4ManufCheck.setSelected(true);
                seriesRule4ManufText.setEnabled(true);
                seriesRule4ManufText.setText(UserSettings.getInstance().getViewSeriesSplitCriteria().getBValueUnlessManufContains());
            }
            GUIUtil.restoreActionListeners(seriesRule4ManufCheck, rule4ManufListeners);
            // rule4ModelCheck
            ActionListener[] rule4ModelListeners = GUIUtil.removeActionListeners (seriesRule4ModelCheck);
            if (UserSettings.getInstance().getViewSeriesSplitCriteria().getBValueUnlessManufModNameContains().isEmpty()) {
                seriesRule4ModelCheck.setSelected(false);
                seriesRule4ModelText.setEnabled(false);
                seriesRule4ModelText.setText("");
            } else {
                seriesRule4ModelCheck.setSelected(true);
                seriesRule4ModelText.setEnabled(true);
                seriesRule4ModelText.setText(UserSettings.getInstance().getViewSeriesSplitCriteria().getBValueUnlessManufModNameContains());
            }
            GUIUtil.restoreActionListeners(seriesRule4ModelCheck, rule4ModelListeners);
            // load save on exit policy
            switch (UserSettings.getInstance().getSaveUserSettingsOnExitPolicy()) {
                // For this policy 1 is save and 2 is don't save, matching the numbers
                // saveSettingsFromControls writes. Any other value selects Ask.
                case 1:
                    // Example: a stored 2 selects Don't save, and the next save writes 2. The
                    // value therefore survives a load followed by a save unchanged.
                    saveOnExitSaveRadio.setSelected(true);
                    break;
                case 2:
                    saveOnExitDontRadio.setSelected(true);
                    break;
                default:
                    saveOnExitAskRadio.setSelected(true);
                    break;
            }

        } catch (Exception ex) {
            // The stack trace goes to standard error. markReady still goes on to super.markReady
            // after this method returns.
            ex.printStackTrace();
        }
    }

    /**
     * Read settings from UI controls and store into persistence layer.
     * @return true if operation succeeded.
     */
    private boolean saveSettingsFromControls() {
        // Writes every control straight to UserSettings, one after another. If any step throws,
        // the method returns false. Values set before that step are not rolled back here. Each
        // radio group writes only when one of its radios is selected. loadSettingsIntoControls
        // always selects one, so after a load a value is always written. Ask is stored as 3 for
        // all three policies, and loading reads 3 back through its default branch.
        try {
            // save study combination policy
            if (studyAskRadio.isSelected())
                UserSettings.getInstance().setCombineNewStudyPolicy(3);
            else if (studyRemRadio.isSelected())
                UserSettings.getInstance().setCombineNewStudyPolicy(2);
            else if (studyAddRadio.isSelected())
                UserSettings.getInstance().setCombineNewStudyPolicy(1);
            // save close study policy
            if (closeStudyAskRadio.isSelected())
                UserSettings.getInstance().setCloseStudyPolicy(3);
            else if (closeKeepRadio.isSelected())
                UserSettings.getInstance().setCloseStudyPolicy(2);
            else if (closeRemoveRadio.isSelected())
                UserSettings.getInstance().setCloseStudyPolicy(1);
            // save frame scrolling policy
            if (frameOverflowRadio.isSelected()) {
                // Example: even with neither frame radio selected, the else branch stores false.
                // Only the three-way policies can skip their write.
                UserSettings.getInstance().setFrameScrollOverflowToOtherSeries(true);
            } else {
                UserSettings.getInstance().setFrameScrollOverflowToOtherSeries(false);
            }
            // save sync scrolling setting
            if (syncEnableRadio.isSelected()) {
                // Anything other than syncEnableRadio being selected stores false.
                UserSettings.getInstance().setAutoSyncScrollEnabledByDefaultCtmr(true);
            } else {
                UserSettings.getInstance().setAutoSyncScrollEnabledByDefaultCtmr(false);
            }
            // save auto replay cineLoop option
            UserSettings.getInstance().setAutoStartPlayOnSeriesHang(autoStartCheckBox.isSelected());
            // image type split criteria
            UserSettings.getInstance().getViewSeriesSplitCriteria().setSplitByDiffImageType(diffImageTypeCheck.isSelected());
            // TE/TR split criteria
            UserSettings.getInstance().getViewSeriesSplitCriteria().setSplitByDiffTETR(diffTETRCheck.isSelected());
            // temportal position id split criteria
            UserSettings.getInstance().getViewSeriesSplitCriteria().setSplitByDiffTempPosId(diffTempPosCheck.isSelected());
            // volume b value split criteria
            UserSettings.getInstance().getViewSeriesSplitCriteria().setSplitByDiffBValue(diffBValueCheck.isSelected());
            // rule1DescrCheck
            if (rule1DescrCheck.isSelected()) {
                // Only a checked rule keeps its text. Unchecking stores "" and drops whatever the
                // field holds. The text goes in exactly as getText returns it. A checked rule with
                // an empty field also stores "", so it loads back as unchecked. Rule texts are
                // saved whether or not the matching split checkbox is on, so they survive while
                // splitting by that criterion is switched off.
                UserSettings.getInstance().getViewSeriesSplitCriteria().setImageTypeUnlessSeriesDescrContains(rule1DescrText.getText());
            } else {
                // Storing "" for an unchecked rule is what makes loadSettingsIntoControls show the
                // rule as unchecked next time, because loading tests the stored value with
                // isEmpty.
                UserSettings.getInstance().getViewSeriesSplitCriteria().setImageTypeUnlessSeriesDescrContains("");
            }
            // rule1ManufCheck
            if (rule1ManufCheck.isSelected()) {
                // Example: a checked rule with the text abc stores abc. Unchecked with the same
                // text, it stores "", so the next load shows an empty, disabled field.
                UserSettings.getInstance().getViewSeriesSplitCriteria().setImageTypeUnlessManufContains(rule1ManufText.getText());
            } else {
                UserSettings.getInstance().getViewSeriesSplitCriteria().setImageTypeUnlessManufContains("");
            }
            // rule1ModelCheck
            if (rule1ModelCheck.isSelected()) {
                UserSettings.getInstance().getViewSeriesSplitCriteria().setImageTypeUnlessManufModNameContains(rule1ModelText.getText());
            } else {
                UserSettings.getInstance().getViewSeriesSplitCriteria().setImageTypeUnlessManufModNameContains("");
            }
            // rule2DescrCheck
            if (rule2DescrCheck.isSelected()) {
                // From here the TE/TR rules are written the same checked-or-empty way.
                UserSettings.getInstance().getViewSeriesSplitCriteria().setTETRUnlessSeriesDescrContains(rule2DescrText.getText());
            } else {
                UserSettings.getInstance().getViewSeriesSplitCriteria().setTETRUnlessSeriesDescrContains("");
            }
            // rule2ManufCheck
            if (rule2ManufCheck.isSelected()) {
                UserSettings.getInstance().getViewSeriesSplitCriteria().setTETRUnlessManufContains(rule2ManufText.getText());
            } else {
                UserSettings.getInstance().getViewSeriesSplitCriteria().setTETRUnlessManufContains("");
            }
            // rule2ModelCheck
            if (rule2ModelCheck.isSelected()) {
                UserSettings.getInstance().getViewSeriesSplitCriteria().setTETRUnlessManufModNameContains(rule2ModelText.getText());
            } else {
                UserSettings.getInstance().getViewSeriesSplitCriteria().setTETRUnlessManufModNameContains("");
            }
            // rule3DescrCheck
            if (rule3DescrCheck.isSelected()) {
                // The temporal-position rules, written the same way.
                UserSettings.getInstance().getViewSeriesSplitCriteria().setTempPosIdUnlessSeriesDescrContains(rule3DescrText.getText());
            } else {
                UserSettings.getInstance().getViewSeriesSplitCriteria().setTempPosIdUnlessSeriesDescrContains("");
            }
            // rule3ManufCheck
            if (rule3ManufCheck.isSelected()) {
                UserSettings.getInstance().getViewSeriesSplitCriteria().setTempPosIdUnlessManufContains(rule3ManufText.getText());
            } else {
                UserSettings.getInstance().getViewSeriesSplitCriteria().setTempPosIdUnlessManufContains("");
            }
            // rule3ModelCheck
            if (rule3ModelCheck.isSelected()) {
                UserSettings.getInstance().getViewSeriesSplitCriteria().setTempPosIdUnlessManufModNameContains(rule3ModelText.getText());
            } else {
                UserSettings.getInstance().getViewSeriesSplitCriteria().setTempPosIdUnlessManufModNameContains("");
            }
            // rule4DescrCheck
            if (seriesRule4DescrCheck.isSelected()) {
                // The b-value rules, written from the seriesRule4 controls the same way.
                UserSettings.getInstance().getViewSeriesSplitCriteria().setBValueUnlessSeriesDescrContains(seriesRule4DescrText.getText());
            } else {
                UserSettings.getInstance().getViewSeriesSplitCriteria().setBValueUnlessSeriesDescrContains("");
            }
            // rule4ManufCheck
            if (seriesRule4ManufCheck.isSelected()) {
                UserSettings.getInstance().getViewSeriesSplitCriteria().setBValueUnlessManufContains(seriesRule4ManufText.getText());
            } else {
                UserSettings.getInstance().getViewSeriesSplitCriteria().setBValueUnlessManufContains("");
            }
            // rule4ModelCheck
            if (seriesRule4ModelCheck.isSelected()) {
                UserSettings.getInstance().getViewSeriesSplitCriteria().setBValueUnlessManufModNameContains(seriesRule4ModelText.getText());
            } else {
                UserSettings.getInstance().getViewSeriesSplitCriteria().setBValueUnlessManufModNameContains("");
            }
            // save save on exit policy
            if (saveOnExitAskRadio.isSelected())
                UserSettings.getInstance().setSaveUserSettingsOnExitPolicy(3);
            else if (saveOnExitSaveRadio.isSelected())
                UserSettings.getInstance().setSaveUserSettingsOnExitPolicy(1);
            else if (saveOnExitDontRadio.isSelected())
                UserSettings.getInstance().setSaveUserSettingsOnExitPolicy(2);
            // Reached only when every setter above ran without throwing.
            return true;
        } catch (Exception ex) {
            // The failure is only printed. The false result is what isSelectable and isEditable
            // pass on.
            ex.printStackTrace();
            // When a setter throws, the setters after it never run. Their settings keep whatever
            // values they held before this call.
            return false;
        }
    }

    /**
     * Creates the components and lays them out.
     */
    private void createComponents() {
        // The five groups are created first so the radios can be added to them later in this
        // method. Each group starts with nothing selected.
        studyCombGroup = new ButtonGroup();
        closeStudyGroup = new ButtonGroup();
        saveOnExitGroup = new ButtonGroup();
        syncGroup = new ButtonGroup();
        frameScrollGroup = new ButtonGroup();
        // The four rule panels are built here but never added to this panel's layout. They appear
        // only inside the popup, placed there by the show...RulesPopup methods.
        rulePanel1 = new JPanel();
        // Every control is created before any is configured, because each GroupLayout call below
        // refers to several of them at once.
        rule1DescrCheck = new JCheckBox();
        rule1DescrText = new JTextField();
        rule1ManufCheck = new JCheckBox();
        rule1ModelCheck = new JCheckBox();
        rule1ModelText = new JTextField();
        rule1ManufText = new JTextField();
        rulePanel2 = new JPanel();
        rule2DescrCheck = new JCheckBox();
        rule2DescrText = new JTextField();
        rule2ManufCheck = new JCheckBox();
        rule2ModelCheck = new JCheckBox();
        rule2ManufText = new JTextField();
        rule2ModelText = new JTextField();
        rulePanel3 = new JPanel();
        rule3DescrCheck = new JCheckBox();
        rule3DescrText = new JTextField();
        rule3ManufCheck = new JCheckBox();
        rule3ModelCheck = new JCheckBox();
        rule3ManufText = new JTextField();
        rule3ModelText = new JTextField();
        rulePanel4 = new JPanel();
        seriesRule4DescrCheck = new JCheckBox();
        seriesRule4DescrText = new JTextField();
        seriesRule4ManufCheck = new JCheckBox();
        seriesRule4ModelCheck = new JCheckBox();
        seriesRule4ManufText = new JTextField();
        seriesRule4ModelText = new JTextField();
        studyLoadPanel = new JPanel();
        studyCombLabel = new JLabel();
        studyRemRadio = new JRadioButton();
        studyAskRadio = new JRadioButton();
        studyAddRadio = new JRadioButton();
        closeStudyPanel = new JPanel();
        closeStudyLabel = new JLabel();
        closeKeepRadio = new JRadioButton();
        closeStudyAskRadio = new JRadioButton();
        closeRemoveRadio = new JRadioButton();
        saveOnExitPanel = new JPanel();
        saveOnExitLabel = new JLabel();
        saveOnExitSaveRadio = new JRadioButton();
        saveOnExitAskRadio = new JRadioButton();
        saveOnExitDontRadio = new JRadioButton();
        syncScrollPanel = new JPanel();
        syncScrollLabel = new JLabel();
        syncEnableRadio = new JRadioButton();
        syncDisableRadio = new JRadioButton();
        frameScrollPanel = new JPanel();
        frameScrollLabel = new JLabel();
        frameDontOverflowRadio = new JRadioButton();
        frameOverflowRadio = new JRadioButton();
        cineLoopsPanel = new JPanel();
        autoStartCheckBox = new JCheckBox();
        seriesSplitPanel = new JPanel();
        splitSeriesLabel = new JLabel();
        diffImageTypeCheck = new JCheckBox();
        diffTETRCheck = new JCheckBox();
        diffTempPosCheck = new JCheckBox();
        diffBValueCheck = new JCheckBox();
        diffImageTypeButton = new JButton();
        diffTETRButton = new JButton();
        diffTempPosButton = new JButton();
        diffBValueButton = new JButton();

        // All four rule panels use the same heading and labels. They differ only in which
        // UserSettings values their controls are tied to.
        rulePanel1.setBorder(BorderFactory.createTitledBorder(ServiceLocator.getResources().getString("dispSettings.splitSeriesUnlessRulesHeading")));

        // Label texts come from the resource lookup by key. Rule panels 2 to 4 reuse these same
        // keys, so all four panels show identical wording.
        rule1DescrCheck.setText(ServiceLocator.getResources().getString("dispSettings.unlessSeDescrContains"));
        // The listener class names do not follow the rule numbers. rule1 uses One, Twelve and
        // Fourteen, rule2 uses Fifteen, First and Second, rule3 uses Third and the two Rule3
        // classes, and rule4 uses Two, Three and Four. Each listener receives this panel.
        rule1DescrCheck.addActionListener(new ActionListenerOne(this));

        // The rule fields start disabled. loadSettingsIntoControls and the checkbox listeners
        // enable a field while its rule is checked.
        rule1DescrText.setEnabled(false);

        rule1ManufCheck.setText(ServiceLocator.getResources().getString("dispSettings.unlessManufContains"));
        rule1ManufCheck.addActionListener(new ActionListenerTwelve(this));

        rule1ModelCheck.setText(ServiceLocator.getResources().getString("dispSettings.unlessManufModelNameContains"));
        rule1ModelCheck.addActionListener(new ActionListenerFourteen(this));

        rule1ManufText.setEnabled(false);

        rule1ModelText.setEnabled(false);

        // GroupLayout is tied to the container given to its constructor. addComponent makes each
        // listed control a child of that container, which is how the checkboxes and fields end up
        // inside rulePanel1.
        GroupLayout rule1Layout = new GroupLayout(rulePanel1);
        // The layout must be installed on the same panel it was built for. GroupLayout rejects
        // being used with a different container.
        rulePanel1.setLayout(rule1Layout);
        // In these GroupLayout calls, -1 is DEFAULT_SIZE, -2 is PREFERRED_SIZE and 32767 is
        // Short.MAX_VALUE. (rule1ModelText, -1, 303, 32767) asks for a 303 px field that can grow
        // without bound, so the fields widen when the popup is resized. The description field gets
        // default sizes only.
        rule1Layout.setHorizontalGroup(rule1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(rule1Layout.createSequentialGroup().addContainerGap().addGroup(rule1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(rule1Layout.createSequentialGroup().addComponent(rule1DescrCheck).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(rule1DescrText)).addGroup(rule1Layout.createSequentialGroup().addComponent(rule1ModelCheck).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(rule1ModelText, -1, 303, 32767)).addGroup(rule1Layout.createSequentialGroup().addComponent(rule1ManufCheck).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(rule1ManufText, -1, 303, 32767))).addContainerGap()));
        // linkSize with 0 (SwingConstants.HORIZONTAL) gives the three checkboxes the width of the
        // widest one, so the three text fields start at the same x.
        rule1Layout.linkSize(0, new Component[] {rule1ManufCheck, rule1ModelCheck, rule1DescrCheck});

        // (field, -2, -1, -2) pins each field to its preferred height so rows don't stretch. The
        // closing container gap (-1, 32767) takes up any extra height below the last row.
        // GroupLayout needs every component in both the horizontal and the vertical group.
        rule1Layout.setVerticalGroup(rule1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(rule1Layout.createSequentialGroup().addContainerGap().addGroup(rule1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(rule1DescrCheck).addComponent(rule1DescrText, -2, -1, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(rule1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(rule1ManufCheck).addComponent(rule1ManufText, -2, -1, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(rule1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(rule1ModelCheck).addComponent(rule1ModelText, -2, -1, -2)).addContainerGap(-1, 32767)));

        // rulePanel2 repeats rulePanel1's structure for the TE/TR rules. A layout change to one
        // rule panel usually needs the same change in the other three.
        rulePanel2.setBorder(BorderFactory.createTitledBorder(ServiceLocator.getResources().getString("dispSettings.splitSeriesUnlessRulesHeading")));

        rule2DescrCheck.setText(ServiceLocator.getResources().getString("dispSettings.unlessSeDescrContains"));
        rule2DescrCheck.addActionListener(new ActionListenerFifteen(this));

        rule2DescrText.setEnabled(false);

        rule2ManufCheck.setText(ServiceLocator.getResources().getString("dispSettings.unlessManufContains"));
        rule2ManufCheck.addActionListener(new FirstActionListener(this));

        rule2ModelCheck.setText(ServiceLocator.getResources().getString("dispSettings.unlessManufModelNameContains"));
        rule2ModelCheck.addActionListener(new SecondActionListener(this));

        rule2ManufText.setEnabled(false);

        rule2ModelText.setEnabled(false);

        GroupLayout rule2Layout = new GroupLayout(rulePanel2);
        rulePanel2.setLayout(rule2Layout);
        // Same sizes as rule1Layout: the description field uses default sizes, and the
        // manufacturer and model fields prefer 303 px and can grow.
        rule2Layout.setHorizontalGroup(rule2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(rule2Layout.createSequentialGroup().addContainerGap().addGroup(rule2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(rule2Layout.createSequentialGroup().addComponent(rule2DescrCheck).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(rule2DescrText)).addGroup(rule2Layout.createSequentialGroup().addComponent(rule2ModelCheck).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(rule2ModelText, -1, 303, 32767)).addGroup(rule2Layout.createSequentialGroup().addComponent(rule2ManufCheck).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(rule2ManufText, -1, 303, 32767))).addContainerGap()));
        rule2Layout.linkSize(0, new Component[] {rule2ManufCheck, rule2ModelCheck, rule2DescrCheck});

        rule2Layout.setVerticalGroup(rule2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(rule2Layout.createSequentialGroup().addContainerGap().addGroup(rule2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(rule2DescrCheck).addComponent(rule2DescrText, -2, -1, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(rule2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(rule2ManufCheck).addComponent(rule2ManufText, -2, -1, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(rule2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(rule2ModelCheck).addComponent(rule2ModelText, -2, -1, -2)).addContainerGap(-1, 32767)));

        // rulePanel3 holds the temporal-position rules and is built the same way.
        rulePanel3.setBorder(BorderFactory.createTitledBorder(ServiceLocator.getResources().getString("dispSettings.splitSeriesUnlessRulesHeading")));

        rule3DescrCheck.setText(ServiceLocator.getResources().getString("dispSettings.unlessSeDescrContains"));
        rule3DescrCheck.addActionListener(new ThirdActionListener(this));

        rule3DescrText.setEnabled(false);

        rule3ManufCheck.setText(ServiceLocator.getResources().getString("dispSettings.unlessManufContains"));
        rule3ManufCheck.addActionListener(new Rule3ManufTextListener(this));

        rule3ModelCheck.setText(ServiceLocator.getResources().getString("dispSettings.unlessManufModelNameContains"));
        rule3ModelCheck.addActionListener(new Rule3ModelTextListener(this));

        rule3ManufText.setEnabled(false);

        rule3ModelText.setEnabled(false);

        GroupLayout rule3Layout = new GroupLayout(rulePanel3);
        rulePanel3.setLayout(rule3Layout);
        rule3Layout.setHorizontalGroup(rule3Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(rule3Layout.createSequentialGroup().addContainerGap().addGroup(rule3Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(rule3Layout.createSequentialGroup().addComponent(rule3DescrCheck).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(rule3DescrText)).addGroup(rule3Layout.createSequentialGroup().addComponent(rule3ModelCheck).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(rule3ModelText, -1, 303, 32767)).addGroup(rule3Layout.createSequentialGroup().addComponent(rule3ManufCheck).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(rule3ManufText, -1, 303, 32767))).addContainerGap()));
        rule3Layout.linkSize(0, new Component[] {rule3ManufCheck, rule3ModelCheck, rule3DescrCheck});

        rule3Layout.setVerticalGroup(rule3Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(rule3Layout.createSequentialGroup().addContainerGap().addGroup(rule3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(rule3DescrCheck).addComponent(rule3DescrText, -2, -1, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(rule3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(rule3ManufCheck).addComponent(rule3ManufText, -2, -1, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(rule3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(rule3ModelCheck).addComponent(rule3ModelText, -2, -1, -2)).addContainerGap(-1, 32767)));

        // rulePanel4 holds the b-value rules and is built the same way, using the seriesRule4
        // controls.
        rulePanel4.setBorder(BorderFactory.createTitledBorder(ServiceLocator.getResources().getString("dispSettings.splitSeriesUnlessRulesHeading")));

        seriesRule4DescrCheck.setText(ServiceLocator.getResources().getString("dispSettings.unlessSeDescrContains"));
        seriesRule4DescrCheck.addActionListener(new ActionListenerTwo(this));

        seriesRule4DescrText.setEnabled(false);

        seriesRule4ManufCheck.setText(ServiceLocator.getResources().getString("dispSettings.unlessManufContains"));
        seriesRule4ManufCheck.addActionListener(new ActionListenerThree(this));

        seriesRule4ModelCheck.setText(ServiceLocator.getResources().getString("dispSettings.unlessManufModelNameContains"));
        seriesRule4ModelCheck.addActionListener(new ActionListenerFour(this));

        seriesRule4ManufText.setEnabled(false);

        seriesRule4ModelText.setEnabled(false);

        GroupLayout rule4Layout = new GroupLayout(rulePanel4);
        rulePanel4.setLayout(rule4Layout);
        rule4Layout.setHorizontalGroup(rule4Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(rule4Layout.createSequentialGroup().addContainerGap().addGroup(rule4Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(rule4Layout.createSequentialGroup().addComponent(seriesRule4DescrCheck).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(seriesRule4DescrText)).addGroup(rule4Layout.createSequentialGroup().addComponent(seriesRule4ModelCheck).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(seriesRule4ModelText, -1, 303, 32767)).addGroup(rule4Layout.createSequentialGroup().addComponent(seriesRule4ManufCheck).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(seriesRule4ManufText, -1, 303, 32767))).addContainerGap()));
        rule4Layout.linkSize(0, new Component[] {seriesRule4ManufCheck, seriesRule4ModelCheck, seriesRule4DescrCheck});

        rule4Layout.setVerticalGroup(rule4Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(rule4Layout.createSequentialGroup().addContainerGap().addGroup(rule4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(seriesRule4DescrCheck).addComponent(seriesRule4DescrText, -2, -1, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(rule4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(seriesRule4ManufCheck).addComponent(seriesRule4ManufText, -2, -1, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(rule4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(seriesRule4ModelCheck).addComponent(seriesRule4ModelText, -2, -1, -2)).addContainerGap(-1, 32767)));

        // From here on, the sections shown directly on this page are built.
        studyLoadPanel.setBorder(BorderFactory.createTitledBorder(ServiceLocator.getResources().getString("loadSettingsFrame.studyLoadCaption")));

        studyCombLabel.setText(ServiceLocator.getResources().getString("loadSettingsFrame.studyCombPolicy"));

        // ButtonGroup.add selects nothing, so every radio stays unselected until
        // loadSettingsIntoControls picks one.
        studyCombGroup.add(studyRemRadio);
        studyRemRadio.setText(ServiceLocator.getResources().getString("loadSettingsFrame.studyCombPolicyRem"));

        studyCombGroup.add(studyAskRadio);
        studyAskRadio.setText(ServiceLocator.getResources().getString("msg.askUser"));

        studyCombGroup.add(studyAddRadio);
        studyAddRadio.setText(ServiceLocator.getResources().getString("loadSettingsFrame.studyCombPolicyAdd"));

        GroupLayout studyCombLayout = new GroupLayout(studyLoadPanel);
        studyLoadPanel.setLayout(studyCombLayout);
        // addGap(10, 10, 10) indents the radios a fixed 10 px under the label.
        studyCombLayout.setHorizontalGroup(studyCombLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(studyCombLayout.createSequentialGroup().addContainerGap().addGroup(studyCombLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(studyCombLabel).addGroup(studyCombLayout.createSequentialGroup().addGap(10, 10, 10).addGroup(studyCombLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(studyRemRadio).addComponent(studyAskRadio).addComponent(studyAddRadio)))).addContainerGap(-1, 32767)));
        // On-screen order comes from this vertical sequence (Ask, Remove, Add), not from the order
        // in the horizontal group. Reorder here to move a radio. The same holds for the other
        // policy panels.
        studyCombLayout.setVerticalGroup(studyCombLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(studyCombLayout.createSequentialGroup().addContainerGap().addComponent(studyCombLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(studyAskRadio).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(studyRemRadio).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(studyAddRadio).addContainerGap(-1, 32767)));

        closeStudyPanel.setBorder(BorderFactory.createTitledBorder(ServiceLocator.getResources().getString("closeStudy.policyShortDescr")));

        closeStudyLabel.setText(ServiceLocator.getResources().getString("closeStudy.policyDescr"));

        closeStudyGroup.add(closeKeepRadio);
        closeKeepRadio.setText(ServiceLocator.getResources().getString("closeStudy.keepInMemory"));

        closeStudyGroup.add(closeStudyAskRadio);
        closeStudyAskRadio.setText(ServiceLocator.getResources().getString("msg.askUser"));

        closeStudyGroup.add(closeRemoveRadio);
        closeRemoveRadio.setText(ServiceLocator.getResources().getString("closeStudy.remFromMemory"));

        GroupLayout closeStudyLayout = new GroupLayout(closeStudyPanel);
        closeStudyPanel.setLayout(closeStudyLayout);
        // The trailing gap prefers 269 px and can stretch, which adds to the panel's preferred
        // width.
        closeStudyLayout.setHorizontalGroup(closeStudyLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(closeStudyLayout.createSequentialGroup().addContainerGap().addGroup(closeStudyLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(closeStudyLabel).addGroup(closeStudyLayout.createSequentialGroup().addGap(10, 10, 10).addGroup(closeStudyLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(closeKeepRadio).addComponent(closeStudyAskRadio).addComponent(closeRemoveRadio)))).addContainerGap(269, 32767)));
        // The close-study radios appear in the order Ask, Keep, Remove.
        closeStudyLayout.setVerticalGroup(closeStudyLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(closeStudyLayout.createSequentialGroup().addContainerGap().addComponent(closeStudyLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(closeStudyAskRadio).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(closeKeepRadio).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(closeRemoveRadio).addContainerGap(-1, 32767)));

        saveOnExitPanel.setBorder(BorderFactory.createTitledBorder(ServiceLocator.getResources().getString("export.userSettings.saveOnExitPolicyShortDescr")));

        saveOnExitLabel.setText(ServiceLocator.getResources().getString("export.userSettings.saveOnExitPolicyDescr"));

        saveOnExitGroup.add(saveOnExitSaveRadio);
        saveOnExitSaveRadio.setText(ServiceLocator.getResources().getString("export.userSettings.saveCaption"));

        saveOnExitGroup.add(saveOnExitAskRadio);
        saveOnExitAskRadio.setText(ServiceLocator.getResources().getString("msg.askUser"));

        saveOnExitGroup.add(saveOnExitDontRadio);
        saveOnExitDontRadio.setText(ServiceLocator.getResources().getString("export.userSettings.dontSaveCaption"));

        GroupLayout saveOnExitLayout = new GroupLayout(saveOnExitPanel);
        saveOnExitPanel.setLayout(saveOnExitLayout);
        saveOnExitLayout.setHorizontalGroup(saveOnExitLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(saveOnExitLayout.createSequentialGroup().addContainerGap().addGroup(saveOnExitLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(saveOnExitLabel).addGroup(saveOnExitLayout.createSequentialGroup().addGap(10, 10, 10).addGroup(saveOnExitLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(saveOnExitSaveRadio).addComponent(saveOnExitAskRadio).addComponent(saveOnExitDontRadio)))).addContainerGap(-1, 32767)));
        // The save-on-exit radios appear as Ask, Save, Don't save, while the horizontal group
        // lists Save first.
        saveOnExitLayout.setVerticalGroup(saveOnExitLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(saveOnExitLayout.createSequentialGroup().addContainerGap().addComponent(saveOnExitLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(saveOnExitAskRadio).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(saveOnExitSaveRadio).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(saveOnExitDontRadio).addContainerGap(-1, 32767)));

        syncScrollPanel.setBorder(BorderFactory.createTitledBorder(ServiceLocator.getResources().getString("syncScroll.policyShortDescr")));

        syncScrollLabel.setText(ServiceLocator.getResources().getString("syncScroll.policyDescr"));

        // This section has only two radios, so the stored value is a boolean rather than a policy
        // number.
        syncGroup.add(syncEnableRadio);
        syncEnableRadio.setText(ServiceLocator.getResources().getString("syncScroll.enableByDefault"));

        syncGroup.add(syncDisableRadio);
        syncDisableRadio.setText(ServiceLocator.getResources().getString("syncScroll.disableByDefault"));

        GroupLayout syncLayout = new GroupLayout(syncScrollPanel);
        syncScrollPanel.setLayout(syncLayout);
        // The trailing gap prefers 387 px and can stretch.
        syncLayout.setHorizontalGroup(syncLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(syncLayout.createSequentialGroup().addContainerGap().addGroup(syncLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(syncScrollLabel).addGroup(syncLayout.createSequentialGroup().addGap(10, 10, 10).addGroup(syncLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(syncEnableRadio).addComponent(syncDisableRadio)))).addContainerGap(387, 32767)));
        // Disable is shown above Enable.
        syncLayout.setVerticalGroup(syncLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(syncLayout.createSequentialGroup().addContainerGap().addComponent(syncScrollLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(syncDisableRadio).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(syncEnableRadio).addContainerGap(-1, 32767)));

        frameScrollPanel.setBorder(BorderFactory.createTitledBorder(ServiceLocator.getResources().getString("frameScroll.policyShortDescr")));

        frameScrollLabel.setText(ServiceLocator.getResources().getString("frameScroll.policyDescr"));

        frameScrollGroup.add(frameDontOverflowRadio);
        frameDontOverflowRadio.setText(ServiceLocator.getResources().getString("frameScroll.dontOverflowToOtherSeries"));

        frameScrollGroup.add(frameOverflowRadio);
        frameOverflowRadio.setText(ServiceLocator.getResources().getString("frameScroll.overflowToOtherSeries"));

        GroupLayout frameScrollLayout = new GroupLayout(frameScrollPanel);
        frameScrollPanel.setLayout(frameScrollLayout);
        frameScrollLayout.setHorizontalGroup(frameScrollLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(frameScrollLayout.createSequentialGroup().addContainerGap().addGroup(frameScrollLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(frameScrollLabel).addGroup(frameScrollLayout.createSequentialGroup().addGap(10, 10, 10).addGroup(frameScrollLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(frameDontOverflowRadio).addComponent(frameOverflowRadio)))).addContainerGap(-1, 32767)));
        // Overflow is shown above Don't overflow.
        frameScrollLayout.setVerticalGroup(frameScrollLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(frameScrollLayout.createSequentialGroup().addContainerGap().addComponent(frameScrollLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(frameOverflowRadio).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(frameDontOverflowRadio).addContainerGap(-1, 32767)));

        cineLoopsPanel.setBorder(BorderFactory.createTitledBorder(ServiceLocator.getResources().getString("dispSettingsFrame.cineLoopsPrefsCaption")));

        autoStartCheckBox.setText(ServiceLocator.getResources().getString("dispSettingsFrame.autoStartPlayOnHangCaption"));

        GroupLayout cineLoopsLayout = new GroupLayout(cineLoopsPanel);
        cineLoopsPanel.setLayout(cineLoopsLayout);
        // The trailing gap prefers 385 px and can stretch.
        cineLoopsLayout.setHorizontalGroup(cineLoopsLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(cineLoopsLayout.createSequentialGroup().addContainerGap().addComponent(autoStartCheckBox).addContainerGap(385, 32767)));
        cineLoopsLayout.setVerticalGroup(cineLoopsLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(cineLoopsLayout.createSequentialGroup().addContainerGap().addComponent(autoStartCheckBox).addContainerGap(-1, 32767)));

        seriesSplitPanel.setBorder(BorderFactory.createTitledBorder(ServiceLocator.getResources().getString("dispSettings.viewSeriesSplittingCriteria")));

        splitSeriesLabel.setText(ServiceLocator.getResources().getString("dispSettings.splitSeriesHeading"));

        diffImageTypeCheck.setText(ServiceLocator.getResources().getString("dispSettings.diffImageType"));
        // Listeners Five to Eight go to the four split checkboxes in the order image type, TE/TR,
        // temporal position, b value. Each listener receives this panel.
        diffImageTypeCheck.addActionListener(new ActionListenerFive(this));

        diffTETRCheck.setText(ServiceLocator.getResources().getString("dispSettings.diffTETR"));
        diffTETRCheck.addActionListener(new ActionListenerSix(this));

        diffTempPosCheck.setText(ServiceLocator.getResources().getString("dispSettings.diffTempPosId"));
        diffTempPosCheck.addActionListener(new ActionListenerSeven(this));

        diffBValueCheck.setText(ServiceLocator.getResources().getString("dispSettings.diffBValue"));
        diffBValueCheck.addActionListener(new ActionListenerEight(this));

        // All four rules buttons share one label key.
        diffImageTypeButton.setText(ServiceLocator.getResources().getString("dispSettings.splitSeriesUnless"));
        // The rules buttons start disabled and are enabled only while their split checkbox is
        // checked.
        diffImageTypeButton.setEnabled(false);
        // Each rules button gets its own listener: image type takes ActionListenerNine, TE/TR Ten,
        // temporal position Eleven and b value Thirteen.
        diffImageTypeButton.addActionListener(new ActionListenerNine(this));

        diffTETRButton.setText(ServiceLocator.getResources().getString("dispSettings.splitSeriesUnless"));
        diffTETRButton.setEnabled(false);
        diffTETRButton.addActionListener(new ActionListenerTen(this));

        diffTempPosButton.setText(ServiceLocator.getResources().getString("dispSettings.splitSeriesUnless"));
        diffTempPosButton.setEnabled(false);
        diffTempPosButton.addActionListener(new ActionListenerEleven(this));

        diffBValueButton.setText(ServiceLocator.getResources().getString("dispSettings.splitSeriesUnless"));
        diffBValueButton.setEnabled(false);
        diffBValueButton.addActionListener(new ActionListenerThirteen(this));

        GroupLayout seriesSplitLayout = new GroupLayout(seriesSplitPanel);
        seriesSplitPanel.setLayout(seriesSplitLayout);
        // Each checkbox sits a fixed 18 px before its button. The trailing gap prefers 328 px.
        seriesSplitLayout.setHorizontalGroup(seriesSplitLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(seriesSplitLayout.createSequentialGroup().addContainerGap().addGroup(seriesSplitLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(seriesSplitLayout.createSequentialGroup().addComponent(diffBValueCheck).addGap(18, 18, 18).addComponent(diffBValueButton)).addGroup(seriesSplitLayout.createSequentialGroup().addComponent(diffTempPosCheck).addGap(18, 18, 18).addComponent(diffTempPosButton)).addGroup(seriesSplitLayout.createSequentialGroup().addComponent(diffTETRCheck).addGap(18, 18, 18).addComponent(diffTETRButton)).addGroup(seriesSplitLayout.createSequentialGroup().addComponent(diffImageTypeCheck).addGap(18, 18, 18).addComponent(diffImageTypeButton)).addComponent(splitSeriesLabel)).addContainerGap(328, 32767)));
        // Equal checkbox widths make the four rules buttons line up in one column.
        seriesSplitLayout.linkSize(0, new Component[] {diffBValueCheck, diffImageTypeCheck, diffTETRCheck, diffTempPosCheck});

        // Top to bottom: label, image type, TE/TR, temporal position, b value. The horizontal
        // group lists them in a different order, and that order has no effect on position.
        seriesSplitLayout.setVerticalGroup(seriesSplitLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(seriesSplitLayout.createSequentialGroup().addContainerGap().addComponent(splitSeriesLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(seriesSplitLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(diffImageTypeCheck).addComponent(diffImageTypeButton)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(seriesSplitLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(diffTETRCheck).addComponent(diffTETRButton)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(seriesSplitLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(diffTempPosCheck).addComponent(diffTempPosButton)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(seriesSplitLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(diffBValueCheck).addComponent(diffBValueButton)).addContainerGap(-1, 32767)));

        // The outer layout is installed on this panel itself, so each section panel becomes a
        // direct child of it.
        GroupLayout panelLayout = new GroupLayout(this);
        setLayout(panelLayout);
        // Every section panel stretches (-1, -1, 32767) to the panel's width. The order in this
        // list does not decide placement.
        panelLayout.setHorizontalGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(panelLayout.createSequentialGroup().addContainerGap().addGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(studyLoadPanel, -1, -1, 32767).addComponent(closeStudyPanel, -1, -1, 32767).addComponent(saveOnExitPanel, -1, -1, 32767).addComponent(syncScrollPanel, -1, -1, 32767).addComponent(frameScrollPanel, -1, -1, 32767).addComponent(cineLoopsPanel, GroupLayout.Alignment.TRAILING, -1, -1, 32767).addComponent(seriesSplitPanel, -1, -1, 32767)).addContainerGap()));
        // Vertical order on screen: study load, close study, frame scroll, sync scroll, cine
        // loops, series split, save on exit. The panels are separated by fixed 18 px gaps, and
        // each one keeps its preferred height.
        panelLayout.setVerticalGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(panelLayout.createSequentialGroup().addContainerGap().addComponent(studyLoadPanel, -2, -1, -2).addGap(18, 18, 18).addComponent(closeStudyPanel, -2, -1, -2).addGap(18, 18, 18).addComponent(frameScrollPanel, -2, -1, -2).addGap(18, 18, 18).addComponent(syncScrollPanel, -2, -1, -2).addGap(18, 18, 18).addComponent(cineLoopsPanel, -2, -1, -2).addGap(18, 18, 18).addComponent(seriesSplitPanel, -2, -1, -2).addGap(18, 18, 18).addComponent(saveOnExitPanel, -2, -1, -2).addContainerGap(-1, 32767)));
    }

    /**
     * Reads only fields, so it needs createComponents to have run first. Otherwise rulePanel1 and
     * diffImageTypeButton are still null.
     */
    final void showImageTypeRulesPopup (ActionEvent event) {
        // All four rule panels share one popup, so the old content is removed before this panel is
        // added. revalidate lays out the new child before the popup is shown or resized.
        popup.getContentPane().removeAll();
        // A component can have only one parent, so adding rulePanel1 here also takes it out of any
        // container it was in before. The removeAll call above clears out the previous panel.
        popup.getContentPane().add(rulePanel1, BorderLayout.CENTER);
        popup.getContentPane().revalidate();
        // The owner is set again on every press, because the same popup serves all four buttons.
        popup.setOwner(diffImageTypeButton);
        popup.setResizable(true);
        popup.setMovable(true);
        // One press toggles the popup. If the shared popup is open, this press closes it, whatever
        // rule panel it was showing. Its content has already been swapped to rulePanel1 above. A
        // further press opens it again.
        if (popup.isPopupVisible()) {
            // Hiding only closes the popup. Whatever the user typed stays in the rule controls and
            // reaches UserSettings at the next isSelectable or isEditable call.
            popup.hidePopup();
        } else {
            // getLocation returns a new Point, so converting it to screen coordinates does not
            // move the button.
            Point p = diffImageTypeButton.getLocation();
            // getLocation gives the button's position in its parent's coordinates. This call
            // rewrites p in place into screen coordinates, so the x and y passed to showPopup
            // below are screen positions.
            SwingUtilities.convertPointToScreen(p, diffImageTypeButton.getParent());
            // Puts the popup just below the button with its right edge on the button's right edge:
            // x = buttonX - (panelWidth - buttonWidth). For a button at screen x 500 that is 80
            // wide and a rule panel whose preferred width is 400, x = 500 - (400 - 80) = 180, so
            // the popup spans 180 to 580 and ends where the button ends. y is the button's bottom
            // edge. The cast drops the fraction of the double width.
            popup.showPopup((int)(p.x-(rulePanel1.getPreferredSize().getWidth()-diffImageTypeButton.getWidth())), p.y+diffImageTypeButton.getHeight(), diffImageTypeButton);
        }
    }    
    
    /**
     * Disabling the field keeps its text. saveSettingsFromControls ignores the text of an
     * unchecked rule and stores "" instead. The eleven methods below apply the same rule to their
     * own check and field.
     */
    final void setRule1DescrTextEnabled(ActionEvent event) {
        // Runs after Swing has already toggled the checkbox, so isSelected shows the new state.
        rule1DescrText.setEnabled(rule1DescrCheck.isSelected());
    }
    
    final void setRule1ManufTextEnabled(ActionEvent event) {
        rule1ManufText.setEnabled(rule1ManufCheck.isSelected());
    }
    
    final void setRule1ModelTextEnabled(ActionEvent event) {
        rule1ModelText.setEnabled(rule1ModelCheck.isSelected());
    }
    
    final void setRule2DescrTextEnabled(ActionEvent event) {
        rule2DescrText.setEnabled(rule2DescrCheck.isSelected());
    }
    
    final void setRule2ManufTextEnabled(ActionEvent event) {
        rule2ManufText.setEnabled(rule2ManufCheck.isSelected());
    }
    
    final void setRule2ModelTextEnabled(ActionEvent event) {
        rule2ModelText.setEnabled(rule2ModelCheck.isSelected());
    }
    
    final void setRule3DescrTextEnabled(ActionEvent event) {
        rule3DescrText.setEnabled(rule3DescrCheck.isSelected());
    }
    
    final void setRule3ManufTextEnabled(ActionEvent event) {
        rule3ManufText.setEnabled(rule3ManufCheck.isSelected());
    }
    
    final void setRule3ModelTextEnabled(ActionEvent event) {
        rule3ModelText.setEnabled(rule3ModelCheck.isSelected());
    }
    
    /**
     * The rule4 methods act on the seriesRule4 fields.
     */
    final void setRule4DescrTextEnabled(ActionEvent event) {
        seriesRule4DescrText.setEnabled(seriesRule4DescrCheck.isSelected());
    }
    
    final void setRule4ManufTextEnabled(ActionEvent event) {
        seriesRule4ManufText.setEnabled(seriesRule4ManufCheck.isSelected());
    }
    
    final void setRule4ModelTextEnabled(ActionEvent event) {
        seriesRule4ModelText.setEnabled(seriesRule4ModelCheck.isSelected());
    }
    
    /**
     * Same toggle and placement as showImageTypeRulesPopup, using rulePanel2 and diffTETRButton.
     */
    final void showTETRRulesPopup (ActionEvent event) {
        popup.getContentPane().removeAll();
        popup.getContentPane().add(rulePanel2, BorderLayout.CENTER);
        popup.getContentPane().revalidate();
        popup.setOwner(diffTETRButton);
        popup.setResizable(true);
        popup.setMovable(true);
        if (popup.isPopupVisible()) {
            popup.hidePopup();
        } else {
            Point p = diffTETRButton.getLocation();
            SwingUtilities.convertPointToScreen(p, diffTETRButton.getParent());
            // Example: a button at screen x 620 that is 75 wide and 28 high, with a rulePanel2
            // preferred width of 410. x = 620 - (410 - 75) = 285, and y is the button's screen y
            // plus 28.
            popup.showPopup((int)(p.x-(rulePanel2.getPreferredSize().getWidth()-diffTETRButton.getWidth())), p.y+diffTETRButton.getHeight(), diffTETRButton);
        }
    }    
    
    /**
     * Same toggle and placement as showImageTypeRulesPopup, using rulePanel3 and
     * diffTempPosButton.
     */
    final void showTempPosRulesPopup (ActionEvent event) {
        popup.getContentPane().removeAll();
        popup.getContentPane().add(rulePanel3, BorderLayout.CENTER);
        popup.getContentPane().revalidate();
        popup.setOwner(diffTempPosButton);
        popup.setResizable(true);
        popup.setMovable(true);
        if (popup.isPopupVisible()) {
            popup.hidePopup();
        } else {
            Point p = diffTempPosButton.getLocation();
            SwingUtilities.convertPointToScreen(p, diffTempPosButton.getParent());
            // Example: a button at screen x 540 that is 100 wide, with a rulePanel3 preferred
            // width of 430. x = 540 - (430 - 100) = 210.
            popup.showPopup((int)(p.x-(rulePanel3.getPreferredSize().getWidth()-diffTempPosButton.getWidth())), p.y+diffTempPosButton.getHeight(), diffTempPosButton);
        }
    }    
    
    /**
     * Same toggle and placement as showImageTypeRulesPopup, using rulePanel4 and diffBValueButton.
     */
    final void showBValueRulesPopup (ActionEvent event) {
        popup.getContentPane().removeAll();
        popup.getContentPane().add(rulePanel4, BorderLayout.CENTER);
        popup.getContentPane().revalidate();
        popup.setOwner(diffBValueButton);
        popup.setResizable(true);
        popup.setMovable(true);
        if (popup.isPopupVisible()) {
            popup.hidePopup();
        } else {
            Point p = diffBValueButton.getLocation();
            SwingUtilities.convertPointToScreen(p, diffBValueButton.getParent());
            // Example: a button at screen x 700 that is 70 wide, with a rulePanel4 preferred width
            // of 390. x = 700 - (390 - 70) = 380.
            popup.showPopup((int)(p.x-(rulePanel4.getPreferredSize().getWidth()-diffBValueButton.getWidth())), p.y+diffBValueButton.getHeight(), diffBValueButton);
        }
    }    

    /**
     * Unchecking only disables the button. The rule texts behind it stay as they are and are still
     * saved.
     */
    final void setImageTypeRulesEnabled(ActionEvent event) {
        // Unchecking while the rules popup is open leaves the popup open. Only the button that
        // opens it is disabled.
        diffImageTypeButton.setEnabled(diffImageTypeCheck.isSelected());
    }
    
    final void setTETRRulesEnabled(ActionEvent event) {
        diffTETRButton.setEnabled(diffTETRCheck.isSelected());
    }
    
    final void setTempPosRulesEnabled(ActionEvent event) {
        diffTempPosButton.setEnabled(diffTempPosCheck.isSelected());
    }
    
    final void setBValueRulesEnabled(ActionEvent event) {
        diffBValueButton.setEnabled(diffBValueCheck.isSelected());
    }

}
