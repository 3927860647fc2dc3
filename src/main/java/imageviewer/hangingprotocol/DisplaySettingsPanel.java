/*
 * Builds and runs a settings page for display preferences: GUI font and icon size, thumbnail size
 * and thumbnail options, the screens the main window maximizes on, the screen used for the find
 * and report windows, and where study panel tabs sit. markReady builds the Swing form, fills the
 * two screen combos from the current screen count, and then copies values from the ClientSettings
 * and UserSettings singletons into the controls. Once the panel is ready, isSelectable and
 * isEditable call applySettings, which validates the form and writes the controls back into the
 * same singletons. Controls and stored values share fixed codes: 0 to 4 for sizes, screen indexes
 * counted from 0, -1 for the invoking screen, and SwingConstants values for tab placement.
 */
package imageviewer.hangingprotocol;

import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.JideToggleButton;
import com.kitfox.svg.app.beans.SVGIcon;

import imageviewer.DemoLicense;
import imageviewer.ImageViewer;
import imageviewer.hanging.PanelLayout;
import imageviewer.settings.ClientSettings;
import imageviewer.settings.UserSettings;
import imageviewer.toolbar.CustomToolbarPanel;
import imageviewer.utility.GUIUtil;
import elrono.resources.ServiceLocator;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;

/**
 * Relies on the ready flag and markReady inherited from ViewerPanel. Every control field below
 * stays null until buildComponents runs inside markReady.
 */
public class DisplaySettingsPanel extends ViewerPanel {

    private JLabel findWinLabel;
    private JLabel repWinLabel;
    private JPanel findWinPanel;
    /**
     * findInvokingRadio and findScreenRadio share findGroup. Choosing the invoking radio stores
     * -1; choosing the screen radio stores the screen index of the selected findScreenCombo item.
     */
    private JRadioButton findInvokingRadio;
    /**
     * Holds one NumberedItem per screen, and item k carries screen index k. loadSettings and
     * applySettings use this to map between a combo position and a stored screen index.
     */
    private JComboBox findScreenCombo;
    private ButtonGroup findGroup;
    private JRadioButton findScreenRadio;
    private ButtonGroup fontSizeGroup;
    private JLabel fontSizeLabel;
    private JRadioButton guiFontLargeRadio;
    private JRadioButton guiFontMediumRadio;
    private JPanel guiPrefsPanel;
    private JRadioButton guiFontSmallRadio;
    private JRadioButton guiFontXLargeRadio;
    private JRadioButton guiFontXSmallRadio;
    private JLabel iconSizeLabel;
    private JRadioButton iconLargeRadio;
    private JRadioButton iconMediumRadio;
    private JRadioButton iconSmallRadio;
    private JRadioButton iconXLargeRadio;
    private JRadioButton iconXSmallRadio;
    private ButtonGroup iconGroup;
    /**
     * The screen checkboxes follow the rule that screenNCheck stands for screen index N-1 in
     * loadSettings, countSelectedScreens and selectedScreenIndexes.
     */
    private JCheckBox screen5Check;
    private JCheckBox screen4Check;
    private JCheckBox screen1Check;
    private JCheckBox screen3Check;
    private JCheckBox screen2Check;
    private JPanel mainWinPanel;
    private JLabel maximizeMainWinLabel;
    private Box.Filler findFiller;
    private Box.Filler repFiller;
    /**
     * repInvokingRadio and repScreenRadio share repGroup and follow the find window scheme: -1 for
     * the invoking screen, otherwise the index of the selected repScreenCombo item.
     */
    private JRadioButton repInvokingRadio;
    private JComboBox repScreenCombo;
    private ButtonGroup repGroup;
    private JRadioButton repScreenRadio;
    private JPanel repWinPanel;
    private JideButton resetLayoutButton;
    private JCheckBox showOnScreenCheck;
    private JCheckBox selectedImageCheck;
    private JPanel studyPanel;
    private JLabel tabPlacementLabel;
    /**
     * The four tab placement toggles share tabPlacementGroup and map to SwingConstants.TOP,
     * BOTTOM, LEFT and RIGHT.
     */
    private JideToggleButton bottomToggle;
    private JideToggleButton leftToggle;
    private ButtonGroup tabPlacementGroup;
    private JideToggleButton rightToggle;
    private JideToggleButton topToggle;
    private JCheckBox syncSelectionCheck;
    private JLabel thumbSizeLabel;
    /**
     * Thumbnail size in pixels. buildComponents limits it to the range 64 to 256.
     */
    private JSlider thumbSizeSlider;
    /**
     * Shows the thumbnail size as "[N px]". loadSettings sets it from the stored size and
     * onThumbSizeChanged sets it from the slider.
     */
    private JLabel thumbSizeValueLabel;

    /**
     * Only passes the viewer and the settings dialog to ViewerPanel. No component is created here,
     * so every field stays null until markReady.
     */
    public DisplaySettingsPanel(ImageViewer viewer, SettingsDialog settings) {
        super(viewer, settings);
    }

    @Override
    public void markReady() {
        // The order matters. The combos must exist and be filled before loadSettings searches
        // their items for the stored find and report screens, and super.markReady runs last, after
        // the controls hold the stored values.
        buildComponents();
        fillFindScreenCombo();
        fillReportScreenCombo();
        loadSettings();
        super.markReady();
    }

    @Override
    public boolean isSelectable() {
        // While ready, answering this commits the form: applySettings validates and writes every
        // control to the settings singletons, and its false result passes straight through. That
        // happens when no main window screen is ticked or an exception occurs. Before markReady
        // the controls may still be null, so the method answers true without reading them.
        if (ready) {
            return applySettings();
        }
        return true;
    }

    @Override
    public boolean isRemovable() {
        return true;
    }

    @Override
    public boolean isEditable() {
        // Same rule as isSelectable. While ready, each call re-applies the whole form, so the
        // error dialog for an empty screen selection can also appear from here.
        if (ready) {
            return applySettings();
        }
        return true;
    }

    private void loadSettings() {
        // The arrays are ordered so that a stored size code indexes straight into them. Code 0
        // selects the extra-small button and 4 selects the extra-large one; the screen array
        // position equals the screen index.
        JCheckBox[] screenBoxes = new JCheckBox[]{screen1Check, screen2Check, screen3Check, screen4Check, screen5Check};
        JRadioButton[] fontSizeButtons = new JRadioButton[]{guiFontXSmallRadio, guiFontSmallRadio, guiFontMediumRadio, guiFontLargeRadio, guiFontXLargeRadio};
        JRadioButton[] iconSizeButtons = new JRadioButton[]{iconXSmallRadio, iconSmallRadio, iconMediumRadio, iconLargeRadio, iconXLargeRadio};

        try {
            // A stored code outside 0 to 4 throws ArrayIndexOutOfBoundsException. The catch at the
            // end only prints it, so every control after this point keeps its built-in default.
            fontSizeButtons[ClientSettings.getInstance().getGuiFontSize()].setSelected(true);
            iconSizeButtons[ClientSettings.getInstance().getGuiIconsSize()].setSelected(true);

            // JSlider clamps the value into its 64 to 256 range, so a stored 300 shows as 256. The
            // label text is built from the stored size, so 128 gives "[128 px]".
            thumbSizeSlider.setValue(ClientSettings.getInstance().getThumbnailsSize());
            thumbSizeValueLabel.setText("[" + ClientSettings.getInstance().getThumbnailsSize() + " px]");
            showOnScreenCheck.setSelected(UserSettings.getInstance().isShowOnScreenImgsOnThumbs());
            selectedImageCheck.setSelected(UserSettings.getInstance().isShowSelImgOnThumbs());
            syncSelectionCheck.setSelected(UserSettings.getInstance().isSyncThumbSelWithImgSel());

            // screenCount decides which checkboxes stay visible. selected is reused below as a
            // found flag, once for each search.
            int screenCount = GUIUtil.getScreenCount();
            boolean selected = false;

            final int[] mainWinIndexes = ClientSettings.getInstance().getMainWinDevIndexes();
            // Each of the five boxes is ticked when its index appears anywhere in the stored list
            // and cleared otherwise. Example: stored {0, 2} on a two-screen system ticks boxes 1
            // and 3, and box 3 is then hidden because index 2 is not below screenCount. Stored
            // indexes of 5 or more match no box, so the next apply drops them.
            for (int screenIndex = 0; screenIndex < screenBoxes.length; screenIndex++) {
                selected = false;
                for (int k = 0; k < mainWinIndexes.length; k++) {
                    if (mainWinIndexes[k] == screenIndex) {
                        screenBoxes[screenIndex].setSelected(true);
                        selected = true;
                        break;
                    }
                }
                if (!selected) {
                    screenBoxes[screenIndex].setSelected(false);
                }

                // outside expert mode the screen choice is locked in restricted mode
                if (CustomToolbarPanel.restrictedMode && !UserSettings.getInstance().expertDisplayMode) {
                    // A ticked box stays visible but disabled, so the locked choice can still be
                    // seen. An unticked box is hidden.
                    screenBoxes[screenIndex].setEnabled(false);
                    if (!screenBoxes[screenIndex].isSelected()) {
                        screenBoxes[screenIndex].setVisible(false);
                    }
                }

                // Boxes beyond the number of attached screens are hidden but keep their tick
                // state, so countSelectedScreens and selectedScreenIndexes still include them when
                // applying.
                if (screenIndex >= screenCount) {
                    screenBoxes[screenIndex].setVisible(false);
                }
            }

            // -1 means the invoking screen. Item 0 is still preselected, so switching to the
            // screen radio later applies screen 0 unless the user changes the combo.
            if (ClientSettings.getInstance().getFindWinDevIndex() == -1) {
                findInvokingRadio.setSelected(true);
                findScreenCombo.setSelectedIndex(0);
            } else {
                findScreenRadio.setSelected(true);
                selected = false;
                // fillFindScreenCombo gave item k the index k, so at most one item matches.
                // Example: stored 1 with three screens selects item 1. Stored 3 with two screens
                // matches nothing and falls back to item 0, so the next apply saves 0 with the
                // screen radio still chosen.
                for (int k = 0; k < findScreenCombo.getItemCount(); k++) {
                    if (((NumberedItem) findScreenCombo.getItemAt(k)).getIndex() == ClientSettings.getInstance().getFindWinDevIndex()) {
                        selected = true;
                        findScreenCombo.setSelectedIndex(k);
                    }
                }
                if (!selected) {
                    findScreenCombo.setSelectedIndex(0);
                }
            }

            // Same scheme as the find window: -1 selects the invoking-screen radio, and any other
            // value selects the combo item carrying that index, or item 0 when none matches.
            if (ClientSettings.getInstance().getRepWinsDevIndex() == -1) {
                repInvokingRadio.setSelected(true);
                repScreenCombo.setSelectedIndex(0);
            } else {
                repScreenRadio.setSelected(true);
                selected = false;
                for (int k = 0; k < repScreenCombo.getItemCount(); k++) {
                    if (((NumberedItem) repScreenCombo.getItemAt(k)).getIndex() == ClientSettings.getInstance().getRepWinsDevIndex()) {
                        selected = true;
                        repScreenCombo.setSelectedIndex(k);
                    }
                }
                if (!selected) {
                    repScreenCombo.setSelectedIndex(0);
                }
            }

            // A stored placement other than the four constants leaves every toggle unselected.
            // applySettings then writes nothing for placement, so that stored value is kept.
            if (UserSettings.getInstance().getStudyPanelsTabPlac() == SwingConstants.TOP) {
                topToggle.setSelected(true);
            } else if (UserSettings.getInstance().getStudyPanelsTabPlac() == SwingConstants.BOTTOM) {
                bottomToggle.setSelected(true);
            } else if (UserSettings.getInstance().getStudyPanelsTabPlac() == SwingConstants.LEFT) {
                leftToggle.setSelected(true);
            } else if (UserSettings.getInstance().getStudyPanelsTabPlac() == SwingConstants.RIGHT) {
                rightToggle.setSelected(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private boolean applySettings() {
        try {
            // Validation runs before any write, so a rejected form changes no setting.
            // checkScreenSelected shows its own error dialog when it fails.
            if (!checkScreenSelected() || !isFindValid() || !isReportValid()) {
                return false;
            }

            // The button order maps back to the codes that loadSettings uses as indexes, from
            // extra small at 0 to extra large at 4. If no button in the group is selected, the
            // stored font size is left unchanged.
            if (guiFontXSmallRadio.isSelected()) {
                ClientSettings.getInstance().setGuiFontSize(0);
            } else if (guiFontSmallRadio.isSelected()) {
                ClientSettings.getInstance().setGuiFontSize(1);
            } else if (guiFontMediumRadio.isSelected()) {
                ClientSettings.getInstance().setGuiFontSize(2);
            } else if (guiFontLargeRadio.isSelected()) {
                ClientSettings.getInstance().setGuiFontSize(3);
            } else if (guiFontXLargeRadio.isSelected()) {
                ClientSettings.getInstance().setGuiFontSize(4);
            }

            // Same mapping for icon size: extra small 0 through extra large 4, and nothing is
            // written when no icon button is selected.
            if (iconXSmallRadio.isSelected()) {
                ClientSettings.getInstance().setGuiIconsSize(0);
            } else if (iconSmallRadio.isSelected()) {
                ClientSettings.getInstance().setGuiIconsSize(1);
            } else if (iconMediumRadio.isSelected()) {
                ClientSettings.getInstance().setGuiIconsSize(2);
            } else if (iconLargeRadio.isSelected()) {
                ClientSettings.getInstance().setGuiIconsSize(3);
            } else if (iconXLargeRadio.isSelected()) {
                ClientSettings.getInstance().setGuiIconsSize(4);
            }

            // The slider value always lies within its 64 to 256 range, so the stored thumbnail
            // size lands there even if loadSettings read a value outside it.
            ClientSettings.getInstance().setThumbnailsSize(thumbSizeSlider.getValue());
            UserSettings.getInstance().setShowOnScreenImgsOnThumbs(showOnScreenCheck.isSelected());
            UserSettings.getInstance().setShowSelImgOnThumbs(selectedImageCheck.isSelected());
            UserSettings.getInstance().setSyncThumbSelWithImgSel(syncSelectionCheck.isSelected());

            // Stores the ticked screens as ascending indexes, including ticked boxes that
            // loadSettings hid. checkScreenSelected has already ensured the array is not empty.
            ClientSettings.getInstance().setMainWinDevIndexes(selectedScreenIndexes());
            if (findInvokingRadio.isSelected()) {
                ClientSettings.getInstance().setFindWinDevIndex(-1);
            } else if (findScreenRadio.isSelected()) {
                NumberedItem selectedItem = (NumberedItem) findScreenCombo.getSelectedItem();
                // A null selection happens when the combo has no items. In that case the
                // previously stored find screen index is kept and nothing is written.
                if (selectedItem != null) {
                    ClientSettings.getInstance().setFindWinDevIndex(selectedItem.getIndex());
                }
            }

            // Same rule as the find window: the invoking radio stores -1, and the screen radio
            // stores the selected item's index, or nothing if the combo is empty.
            if (repInvokingRadio.isSelected()) {
                ClientSettings.getInstance().setRepWinsDevIndex(-1);
            } else if (repScreenRadio.isSelected()) {
                NumberedItem selectedItem = (NumberedItem) repScreenCombo.getSelectedItem();
                if (selectedItem != null) {
                    ClientSettings.getInstance().setRepWinsDevIndex(selectedItem.getIndex());
                }
            }

            // Writes the SwingConstants value of whichever toggle is selected. With none selected,
            // the stored placement stays as it was.
            if (topToggle.isSelected()) {
                UserSettings.getInstance().setStudyPanelsTabPlac(SwingConstants.TOP);
            } else if (bottomToggle.isSelected()) {
                UserSettings.getInstance().setStudyPanelsTabPlac(SwingConstants.BOTTOM);
            } else if (leftToggle.isSelected()) {
                UserSettings.getInstance().setStudyPanelsTabPlac(SwingConstants.LEFT);
            } else if (rightToggle.isSelected()) {
                UserSettings.getInstance().setStudyPanelsTabPlac(SwingConstants.RIGHT);
            }
            // Reports the form as accepted to isSelectable or isEditable.
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    private int countSelectedScreens() {
        // Counts ticked boxes whatever their visibility or enabled state, giving 0 to 5.
        // selectedScreenIndexes sizes its array with this count, so both methods must test the
        // same boxes or filling would overrun or leave zeros.
        int count = 0;
        if (screen1Check.isSelected()) {
            count++;
        }
        if (screen2Check.isSelected()) {
            count++;
        }
        if (screen3Check.isSelected()) {
            count++;
        }
        if (screen4Check.isSelected()) {
            count++;
        }
        if (screen5Check.isSelected()) {
            count++;
        }
        return count;
    }

    private int[] selectedScreenIndexes() {
        // Example: with boxes 2 and 4 ticked the count is 2 and the result is {1, 3}. The array is
        // in ascending screen order and is empty when nothing is ticked.
        int[] indexes = new int[countSelectedScreens()];
        int pos = 0;
        if (screen1Check.isSelected()) {
            indexes[pos++] = 0;
        }
        if (screen2Check.isSelected()) {
            indexes[pos++] = 1;
        }
        if (screen3Check.isSelected()) {
            indexes[pos++] = 2;
        }
        if (screen4Check.isSelected()) {
            indexes[pos++] = 3;
        }
        if (screen5Check.isSelected()) {
            indexes[pos++] = 4;
        }
        return indexes;
    }

    private boolean checkScreenSelected() {
        // Rejects a form with no main window screen ticked. It shows a localized error dialog
        // anchored on this panel and returns false, which stops applySettings before any write.
        if (countSelectedScreens() == 0) {
            GUIUtil.showMessageDialog(this, ServiceLocator.getResources().getString("dispSettingsFrame.noMainWinScreenSelectedError.msg"),
                    ServiceLocator.getResources().getString("err.dlg.generic.title"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    private boolean isFindValid() {
        return true;
    }

    private boolean isReportValid() {
        return true;
    }

    private void fillFindScreenCombo() {
        int screenCount = GUIUtil.getScreenCount();
        // Clearing first means the combo holds exactly one NumberedItem per current screen, item i
        // carrying index i. loadSettings relies on this order when it searches and when it falls
        // back to item 0; with zero screens the combo stays empty.
        findScreenCombo.removeAllItems();
        for (int i = 0; i < screenCount; i++) {
            findScreenCombo.addItem(new NumberedItem(this, i));
        }
    }

    private void fillReportScreenCombo() {
        int screenCount = GUIUtil.getScreenCount();
        // Built the same way as the find combo, but each combo gets its own NumberedItem objects.
        repScreenCombo.removeAllItems();
        for (int i = 0; i < screenCount; i++) {
            repScreenCombo.addItem(new NumberedItem(this, i));
        }
    }

    // Creates the form components and lays them out.
    private void buildComponents() {

        // Button groups make each set of radios or toggles mutually exclusive. A new group has
        // nothing selected until loadSettings selects a member.
        fontSizeGroup = new ButtonGroup();
        iconGroup = new ButtonGroup();
        findGroup = new ButtonGroup();
        repGroup = new ButtonGroup();
        tabPlacementGroup = new ButtonGroup();
        guiPrefsPanel = new JPanel();
        fontSizeLabel = new JLabel();
        guiFontSmallRadio = new JRadioButton();
        guiFontMediumRadio = new JRadioButton();
        guiFontLargeRadio = new JRadioButton();
        iconSizeLabel = new JLabel();
        iconSmallRadio = new JRadioButton();
        iconMediumRadio = new JRadioButton();
        iconLargeRadio = new JRadioButton();
        guiFontXSmallRadio = new JRadioButton();
        iconXSmallRadio = new JRadioButton();
        guiFontXLargeRadio = new JRadioButton();
        iconXLargeRadio = new JRadioButton();
        thumbSizeLabel = new JLabel();
        thumbSizeSlider = new JSlider();
        showOnScreenCheck = new JCheckBox();
        selectedImageCheck = new JCheckBox();
        syncSelectionCheck = new JCheckBox();
        thumbSizeValueLabel = new JLabel();
        mainWinPanel = new JPanel();
        maximizeMainWinLabel = new JLabel();
        screen1Check = new JCheckBox();
        screen2Check = new JCheckBox();
        screen3Check = new JCheckBox();
        screen4Check = new JCheckBox();
        screen5Check = new JCheckBox();
        resetLayoutButton = new JideButton();
        findWinPanel = new JPanel();
        findWinLabel = new JLabel();
        findInvokingRadio = new JRadioButton();
        // A fixed 50 by 10 spacer, with equal minimum, preferred and maximum sizes, that separates
        // the invoking-screen radio from the screen radio.
        findFiller = new Box.Filler(new Dimension(50, 10), new Dimension(50, 10), new Dimension(50, 10));
        findScreenRadio = new JRadioButton();
        // Typed for NumberedItem, the item type that the fill methods add and that loadSettings
        // and applySettings cast back.
        findScreenCombo = new JComboBox<NumberedItem>();
        repWinPanel = new JPanel();
        repWinLabel = new JLabel();
        repInvokingRadio = new JRadioButton();
        repFiller = new Box.Filler(new Dimension(50, 10), new Dimension(50, 10), new Dimension(50, 10));
        repScreenRadio = new JRadioButton();
        repScreenCombo = new JComboBox<NumberedItem>();
        studyPanel = new JPanel();
        tabPlacementLabel = new JLabel();
        topToggle = new JideToggleButton();
        bottomToggle = new JideToggleButton();
        leftToggle = new JideToggleButton();
        rightToggle = new JideToggleButton();

        // Every caption in this form comes from the ServiceLocator resources, looked up by key.
        guiPrefsPanel.setBorder(BorderFactory.createTitledBorder(ServiceLocator.getResources().getString("dispSettingsFrame.guiPrefsCaption")));

        fontSizeLabel.setText(ServiceLocator.getResources().getString("dispSettingsFrame.guiFontSizeLabel"));

        fontSizeGroup.add(guiFontSmallRadio);
        guiFontSmallRadio.setText(ServiceLocator.getResources().getString("dispSettingsFrame.guiFontSizeSmallCaption"));

        fontSizeGroup.add(guiFontMediumRadio);
        guiFontMediumRadio.setText(ServiceLocator.getResources().getString("dispSettingsFrame.guiFontSizeMediumCaption"));

        fontSizeGroup.add(guiFontLargeRadio);
        guiFontLargeRadio.setText(ServiceLocator.getResources().getString("dispSettingsFrame.guiFontSizeLargeCaption"));

        iconSizeLabel.setText(ServiceLocator.getResources().getString("dispSettingsFrame.iconsSizeLabel"));

        iconGroup.add(iconSmallRadio);
        // The icon size radios reuse the font size caption keys, so both rows show the same size
        // words.
        iconSmallRadio.setText(ServiceLocator.getResources().getString("dispSettingsFrame.guiFontSizeSmallCaption"));

        iconGroup.add(iconMediumRadio);
        iconMediumRadio.setText(ServiceLocator.getResources().getString("dispSettingsFrame.guiFontSizeMediumCaption"));

        iconGroup.add(iconLargeRadio);
        iconLargeRadio.setText(ServiceLocator.getResources().getString("dispSettingsFrame.guiFontSizeLargeCaption"));

        fontSizeGroup.add(guiFontXSmallRadio);
        guiFontXSmallRadio.setText(ServiceLocator.getResources().getString("dispSettingsFrame.guiFontSizeXSmallCaption"));

        iconGroup.add(iconXSmallRadio);
        iconXSmallRadio.setText(ServiceLocator.getResources().getString("dispSettingsFrame.guiFontSizeXSmallCaption"));

        fontSizeGroup.add(guiFontXLargeRadio);
        guiFontXLargeRadio.setText(ServiceLocator.getResources().getString("dispSettingsFrame.guiFontSizeXLargeCaption"));

        iconGroup.add(iconXLargeRadio);
        iconXLargeRadio.setText(ServiceLocator.getResources().getString("dispSettingsFrame.guiFontSizeXLargeCaption"));

        thumbSizeLabel.setText(ServiceLocator.getResources().getString("dispSettings.thumbSizeLabel"));

        // Sets the thumbnail range to 64 to 256 px, with 100 as a placeholder until loadSettings
        // sets the stored size. Setting the maximum before the minimum keeps the minimum from ever
        // exceeding the maximum of the default model.
        thumbSizeSlider.setMaximum(256);
        thumbSizeSlider.setMinimum(64);
        thumbSizeSlider.setValue(100);
        thumbSizeSlider.addChangeListener(new ViewModeChangeListener(this));

        showOnScreenCheck.setText(ServiceLocator.getResources().getString("dispSettings.showOnScreenImgsOnThumb"));
        selectedImageCheck.setText(ServiceLocator.getResources().getString("dispSettings.showSelImgOnThumb"));
        syncSelectionCheck.setText(ServiceLocator.getResources().getString("dispSettings.syncThumbSelWithImgSel"));

        // Placeholder text until loadSettings writes the stored size in "[N px]" form.
        thumbSizeValueLabel.setText("[]");

        // The font, icon and thumbnail rows each start with their label and put 18 px gaps between
        // controls. The three checkboxes stack in the same leading-aligned column.
        GroupLayout guiPrefsLayout = new GroupLayout(guiPrefsPanel);
        guiPrefsPanel.setLayout(guiPrefsLayout);
        guiPrefsLayout.setHorizontalGroup(
                guiPrefsLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(guiPrefsLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(guiPrefsLayout.createParallelGroup(Alignment.LEADING)
                                .addComponent(syncSelectionCheck)
                                .addComponent(selectedImageCheck)
                                .addComponent(showOnScreenCheck)
                                .addGroup(guiPrefsLayout.createSequentialGroup()
                                        .addComponent(fontSizeLabel)
                                        .addGap(18, 18, 18)
                                        .addComponent(guiFontXSmallRadio)
                                        .addGap(18, 18, 18)
                                        .addComponent(guiFontSmallRadio)
                                        .addGap(18, 18, 18)
                                        .addComponent(guiFontMediumRadio)
                                        .addGap(18, 18, 18)
                                        .addComponent(guiFontLargeRadio)
                                        .addGap(18, 18, 18)
                                        .addComponent(guiFontXLargeRadio))
                                .addGroup(guiPrefsLayout.createSequentialGroup()
                                        .addComponent(iconSizeLabel)
                                        .addGap(18, 18, 18)
                                        .addComponent(iconXSmallRadio)
                                        .addGap(18, 18, 18)
                                        .addComponent(iconSmallRadio)
                                        .addGap(18, 18, 18)
                                        .addComponent(iconMediumRadio)
                                        .addGap(18, 18, 18)
                                        .addComponent(iconLargeRadio)
                                        .addGap(18, 18, 18)
                                        .addComponent(iconXLargeRadio))
                                .addGroup(guiPrefsLayout.createSequentialGroup()
                                        .addComponent(thumbSizeLabel)
                                        .addGap(18, 18, 18)
                                        .addComponent(thumbSizeValueLabel)
                                        .addGap(18, 18, 18)
                                        .addComponent(thumbSizeSlider, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                        .addContainerGap(205, Short.MAX_VALUE))
        );
        // Linking the three row labels to one width makes the first control of each row start at
        // the same x position.
        guiPrefsLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] { fontSizeLabel, iconSizeLabel, thumbSizeLabel });

        // The rows stack from top to bottom with related-size gaps. BASELINE groups align the
        // label and radio text on each row.
        guiPrefsLayout.setVerticalGroup(
                guiPrefsLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(guiPrefsLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(guiPrefsLayout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(fontSizeLabel)
                                .addComponent(guiFontSmallRadio)
                                .addComponent(guiFontMediumRadio)
                                .addComponent(guiFontLargeRadio)
                                .addComponent(guiFontXSmallRadio)
                                .addComponent(guiFontXLargeRadio))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(guiPrefsLayout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(iconSmallRadio)
                                .addComponent(iconMediumRadio)
                                .addComponent(iconLargeRadio)
                                .addComponent(iconSizeLabel)
                                .addComponent(iconXSmallRadio)
                                .addComponent(iconXLargeRadio))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(guiPrefsLayout.createParallelGroup(Alignment.LEADING)
                                .addGroup(guiPrefsLayout.createParallelGroup(Alignment.BASELINE)
                                        .addComponent(thumbSizeLabel)
                                        .addComponent(thumbSizeValueLabel))
                                .addComponent(thumbSizeSlider, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(showOnScreenCheck)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(selectedImageCheck)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(syncSelectionCheck)
                        .addContainerGap(11, Short.MAX_VALUE))
        );

        mainWinPanel.setBorder(BorderFactory.createTitledBorder(ServiceLocator.getResources().getString("dispSettingsFrame.mainWinConfigCaption")));
        // The visibility of the main window, find window and report window panels follows
        // DemoLicense.isFlagSet(32). Hidden panels are still filled by loadSettings and written by
        // applySettings.
        mainWinPanel.setVisible(DemoLicense.isFlagSet(32));

        maximizeMainWinLabel.setText(ServiceLocator.getResources().getString("dispSettingsFrame.maximizeMainWinOnScreensCaption"));

        screen1Check.setText(ServiceLocator.getResources().getString("dispSettingsFrame.screenCaption"));
        // The caption is the localized screen word followed by the 1-based screen number, so index
        // 0 reads as the caption plus " 1".
        screen1Check.setText(screen1Check.getText() + " 1");
        screen1Check.addActionListener(new ViewModeActionListener(this));

        screen2Check.setText(ServiceLocator.getResources().getString("dispSettingsFrame.screenCaption"));
        screen2Check.setText(screen2Check.getText() + " 2");
        screen2Check.addActionListener(new ViewModeOkListener(this));

        screen3Check.setText(ServiceLocator.getResources().getString("dispSettingsFrame.screenCaption"));
        screen3Check.setText(screen3Check.getText() + " 3");
        screen3Check.addActionListener(new ViewModeCancelListener(this));

        screen4Check.setText(ServiceLocator.getResources().getString("dispSettingsFrame.screenCaption"));
        screen4Check.setText(screen4Check.getText() + " 4");
        screen4Check.addActionListener(new ViewModeViewerListener(this));

        screen5Check.setText(ServiceLocator.getResources().getString("dispSettingsFrame.screenCaption"));
        screen5Check.setText(screen5Check.getText() + " 5");
        screen5Check.addActionListener(new ViewModeScreenListener(this));

        resetLayoutButton.setText(ServiceLocator.getResources().getString("dispSettingsFrame.resetDockingLayout"));
        // Narrow 3 px top and bottom and 5 px side insets keep the reset button compact under the
        // screen row.
        resetLayoutButton.setMargin(new Insets(3, 5, 3, 5));
        resetLayoutButton.addActionListener(new ViewModeResetListener(this));

        // The five screen boxes sit in one row under the label, and the reset button follows after
        // an 18 px gap.
        GroupLayout mainWinLayout = new GroupLayout(mainWinPanel);
        mainWinPanel.setLayout(mainWinLayout);
        mainWinLayout.setHorizontalGroup(
                mainWinLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(mainWinLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(mainWinLayout.createParallelGroup(Alignment.LEADING)
                                .addGroup(mainWinLayout.createSequentialGroup()
                                        .addComponent(screen1Check)
                                        .addGap(18, 18, 18)
                                        .addComponent(screen2Check)
                                        .addGap(18, 18, 18)
                                        .addComponent(screen3Check)
                                        .addGap(18, 18, 18)
                                        .addComponent(screen4Check)
                                        .addGap(18, 18, 18)
                                        .addComponent(screen5Check))
                                .addComponent(maximizeMainWinLabel)
                                .addComponent(resetLayoutButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addContainerGap(291, Short.MAX_VALUE))
        );
        mainWinLayout.setVerticalGroup(
                mainWinLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(mainWinLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(maximizeMainWinLabel)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(mainWinLayout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(screen1Check)
                                .addComponent(screen2Check)
                                .addComponent(screen3Check)
                                .addComponent(screen4Check)
                                .addComponent(screen5Check))
                        .addGap(18, 18, 18)
                        .addComponent(resetLayoutButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        findWinPanel.setBorder(BorderFactory.createTitledBorder(ServiceLocator.getResources().getString("dispSettingsFrame.findWinConfigCaption")));
        // Uses the same visibility condition as the main window panel.
        findWinPanel.setVisible(DemoLicense.isFlagSet(32));

        findWinLabel.setText(ServiceLocator.getResources().getString("dispSettingsFrame.dispFindWinOnScreensCaption"));

        findGroup.add(findInvokingRadio);
        findInvokingRadio.setText(ServiceLocator.getResources().getString("dispSettingsFrame.invokingScreenCaption"));

        findGroup.add(findScreenRadio);
        findScreenRadio.setText(ServiceLocator.getResources().getString("dispSettingsFrame.screenCaption"));

        // The invoking radio, the fixed spacer, the screen radio and the combo form one row below
        // the caption label.
        GroupLayout findLayout = new GroupLayout(findWinPanel);
        findWinPanel.setLayout(findLayout);
        findLayout.setHorizontalGroup(
                findLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(findLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(findLayout.createParallelGroup(Alignment.LEADING)
                                .addGroup(findLayout.createSequentialGroup()
                                        .addComponent(findInvokingRadio)
                                        .addGap(18, 18, 18)
                                        .addComponent(findFiller, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addGap(18, 18, 18)
                                        .addComponent(findScreenRadio)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(findScreenCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addComponent(findWinLabel))
                        .addContainerGap(380, Short.MAX_VALUE))
        );
        findLayout.setVerticalGroup(
                findLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(findLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(findWinLabel)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(findLayout.createParallelGroup(Alignment.LEADING)
                                .addComponent(findFiller, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGroup(findLayout.createParallelGroup(Alignment.BASELINE)
                                        .addComponent(findInvokingRadio)
                                        .addComponent(findScreenRadio)
                                        .addComponent(findScreenCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        repWinPanel.setBorder(BorderFactory.createTitledBorder(ServiceLocator.getResources().getString("dispSettingsFrame.repWinConfigCaption")));
        // Uses the same visibility condition as the main window and find window panels.
        repWinPanel.setVisible(DemoLicense.isFlagSet(32));

        repWinLabel.setText(ServiceLocator.getResources().getString("dispSettingsFrame.dispRepWinOnScreensCaption"));

        repGroup.add(repInvokingRadio);
        repInvokingRadio.setText(ServiceLocator.getResources().getString("dispSettingsFrame.invokingScreenCaption"));

        repGroup.add(repScreenRadio);
        repScreenRadio.setText(ServiceLocator.getResources().getString("dispSettingsFrame.screenCaption"));

        // Mirrors the find window layout: one row of radio, spacer, radio and combo under the
        // caption, with a fixed 6 px gap above the row.
        GroupLayout repLayout = new GroupLayout(repWinPanel);
        repWinPanel.setLayout(repLayout);
        repLayout.setHorizontalGroup(
                repLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(repLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(repLayout.createParallelGroup(Alignment.LEADING)
                                .addGroup(repLayout.createSequentialGroup()
                                        .addComponent(repInvokingRadio)
                                        .addGap(18, 18, 18)
                                        .addComponent(repFiller, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addGap(18, 18, 18)
                                        .addComponent(repScreenRadio)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(repScreenCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addComponent(repWinLabel))
                        .addContainerGap(382, Short.MAX_VALUE))
        );
        repLayout.setVerticalGroup(
                repLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(repLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(repWinLabel)
                        .addGap(6, 6, 6)
                        .addGroup(repLayout.createParallelGroup(Alignment.LEADING)
                                .addGroup(repLayout.createParallelGroup(Alignment.BASELINE)
                                        .addComponent(repInvokingRadio)
                                        .addComponent(repScreenRadio)
                                        .addComponent(repScreenCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addComponent(repFiller, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        studyPanel.setBorder(BorderFactory.createTitledBorder(ServiceLocator.getResources().getString("dispSettingsFrame.studyPanelsPrefsCaption")));
        repWinPanel.setVisible(DemoLicense.isFlagSet(32));

        tabPlacementLabel.setText(ServiceLocator.getResources().getString("dispSettingsFrame.studyPanelsTabPlacLabel"));

        topToggle.setText(ServiceLocator.getResources().getString("dispSettingsFrame.topCaption"));
        tabPlacementGroup.add(topToggle);
        topToggle.setFocusPainted(false);
        // Each toggle gets an SVG icon sized to a square of GUIUtil.getToolIconSize() on each
        // side, so the icon size follows that value rather than the file's own size.
        SVGIcon topIcon = GUIUtil.loadSvgIcon("TabTop.svg");
        topIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
        topToggle.setIcon(topIcon);

        bottomToggle.setText(ServiceLocator.getResources().getString("dispSettingsFrame.bottomCaption"));
        tabPlacementGroup.add(bottomToggle);
        bottomToggle.setFocusPainted(false);
        SVGIcon bottomIcon = GUIUtil.loadSvgIcon("TabBottom.svg");
        bottomIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
        bottomToggle.setIcon(bottomIcon);

        leftToggle.setText(ServiceLocator.getResources().getString("dispSettingsFrame.leftCaption"));
        tabPlacementGroup.add(leftToggle);
        leftToggle.setFocusPainted(false);
        SVGIcon leftIcon = GUIUtil.loadSvgIcon("TabLeft.svg");
        leftIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
        leftToggle.setIcon(leftIcon);

        rightToggle.setText(ServiceLocator.getResources().getString("dispSettingsFrame.rightCaption"));
        tabPlacementGroup.add(rightToggle);
        rightToggle.setFocusPainted(false);
        SVGIcon rightIcon = GUIUtil.loadSvgIcon("TabRight.svg");
        rightIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
        rightToggle.setIcon(rightIcon);

        GroupLayout studyLayout = new GroupLayout(studyPanel);
        studyPanel.setLayout(studyLayout);
        // The label is followed by the four toggles in top, bottom, left, right order, separated
        // by unrelated-size gaps.
        studyLayout.setHorizontalGroup(
                studyLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(studyLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(tabPlacementLabel)
                        .addGap(18, 18, 18)
                        .addComponent(topToggle, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addComponent(bottomToggle, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addComponent(leftToggle, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addComponent(rightToggle, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        studyLayout.setVerticalGroup(
                studyLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(studyLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(studyLayout.createParallelGroup(Alignment.TRAILING)
                                .addGroup(studyLayout.createParallelGroup(Alignment.LEADING)
                                        .addComponent(rightToggle, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(leftToggle, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(bottomToggle, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(topToggle, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addComponent(tabPlacementLabel))
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Linking the vertical sizes gives the label and the four toggles one height, the largest
        // preferred height among them.
        studyLayout.linkSize(SwingConstants.VERTICAL, new Component[] { tabPlacementLabel, bottomToggle, leftToggle, rightToggle, topToggle });

        // The five titled panels fill the width and stack vertically with 18 px gaps, in the order
        // GUI preferences, main window, find window, report window, study panels.
        GroupLayout rootLayout = new GroupLayout(this);
        this.setLayout(rootLayout);
        rootLayout.setHorizontalGroup(
                rootLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(rootLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(rootLayout.createParallelGroup(Alignment.LEADING)
                                .addComponent(repWinPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(findWinPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(mainWinPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(guiPrefsPanel, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(studyPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addContainerGap())
        );
        rootLayout.setVerticalGroup(
                rootLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(rootLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(guiPrefsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(mainWinPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(findWinPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(repWinPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(studyPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

    final void onScreenOne(ActionEvent e) {
    }

    final void onScreenTwo(ActionEvent e) {
    }

    final void onScreenThree(ActionEvent e) {
    }

    final void onScreenFour(ActionEvent e) {
    }

    final void onScreenFive(ActionEvent e) {
    }

    final void onResetLayout(ActionEvent e) {
        // Asks for confirmation first. Only a YES answer resets the layouts, sets the flag and
        // shows the restart notice; any other answer, including closing the dialog, changes
        // nothing.
        if (GUIUtil.showWarningDialog(this, ServiceLocator.getResources().getString("dispSettingsFrame.resetDockingLayoutConfirm"),
                ServiceLocator.getResources().getString("warn.dlg.generic.title"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            // The list is raw, so each element is cast to PanelLayout before reset is called on
            // it.
            ArrayList list = ClientSettings.getInstance().getViewerScreenPanels();
            for (int i = 0; i < list.size(); i++) {
                ((PanelLayout) list.get(i)).reset();
            }
            // Set after every panel layout is reset, then followed by an information dialog whose
            // message key says a restart is needed.
            ClientSettings.getInstance().setSuppressPanelBinding(true);
            GUIUtil.showMessageDialog(this, ServiceLocator.getResources().getString("dispSettingsFrame.resetDockingLayoutRestartNeeded"),
                    ServiceLocator.getResources().getString("msg.dlg.generic.title"), JOptionPane.INFORMATION_MESSAGE);
        }
    }

    final void onThumbSizeChanged(ChangeEvent e) {
        // Keeps the value label in step with the slider, using the same "[N px]" format as
        // loadSettings, so 180 gives "[180 px]". Nothing is stored until applySettings runs.
        thumbSizeValueLabel.setText("[" + thumbSizeSlider.getValue() + " px]");
    }
}
