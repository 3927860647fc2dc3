/*
 * Settings page with two checkboxes that decide how images are requested: whether lossy versions
 * come first, and whether originals follow them automatically. markReady builds the controls and
 * fills them from UserSettings, and isSelectable and isEditable write the boxes back to
 * UserSettings once the panel is ready. The second box only counts while the first is ticked. The
 * change handler keeps this rule on screen, and the save step keeps it again when writing.
 */
package imageviewer.hangingprotocol;

import imageviewer.ImageViewer;
import imageviewer.settings.ServerSettings;
import imageviewer.settings.UserSettings;
import elrono.resources.ServiceLocator;

import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

public class LoadSettingsPanel extends ViewerPanel {

    private JPanel imageLoadPanel;
    private JCheckBox lossyFirstCheck;
    private JCheckBox origVersCheck;
    private ButtonGroup buttonGroup;

    public LoadSettingsPanel(ImageViewer aImageViewer, SettingsDialog aSettingsDialog) {
        super(aImageViewer, aSettingsDialog);
    }

    /**
     * The checkbox fields stay null until initComponents runs, so the controls are built before
     * they are filled, and the inherited markReady is called last.
     */
    @Override
    public void markReady() {
        initComponents();
        loadSettingsIntoControls();
        super.markReady();
    }

    /**
     * Before the inherited ready flag is set, nothing has been built and true is returned.
     * Afterwards the result is that of the save, which is false only when writing to UserSettings
     * throws.
     */
    @Override
    public boolean isSelectable() {
        if (ready) {
            return saveSettingsFromControls();
        } else
            return true;
    }

    @Override
    public boolean isRemovable() {
        return true;
    }

    /**
     * Uses the same save-then-report rule as isSelectable, so either check stores the current
     * state of the boxes.
     */
    @Override
    public  boolean isEditable() {
        if (ready) {
            return saveSettingsFromControls();
        } else
            return true;
    }

    /**
     * The second box is enabled only while the first is ticked. If an exception occurs it is
     * printed, and the boxes keep whatever state they already had.
     */
    private void loadSettingsIntoControls() {
        try {
            lossyFirstCheck.setSelected(UserSettings.getInstance().isReqImgsAsLossyFirst());
            origVersCheck.setSelected(UserSettings.getInstance().isReqImgsAsOrigAfterLossyAuto());
            origVersCheck.setEnabled(lossyFirstCheck.isSelected());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A disabled second box is never stored as true. For example, if the first box is off while
     * the second is still ticked, false is written for the automatic-originals setting.
     */
    private boolean saveSettingsFromControls() {
        try {
            UserSettings.getInstance().setReqImgsAsLossyFirst(lossyFirstCheck.isSelected());
            if (lossyFirstCheck.isSelected()) {
                UserSettings.getInstance().setReqImgsAsOrigAfterLossyAuto(origVersCheck.isSelected());
            } else {
                UserSettings.getInstance().setReqImgsAsOrigAfterLossyAuto(false);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The titled group is shown only when ServerSettings reports ready, and LossyCheckListener
     * sends clicks on the first box to onLossyCheckChanged.
     */
    private void initComponents() {
        buttonGroup = new ButtonGroup();
        imageLoadPanel = new JPanel();
        lossyFirstCheck = new JCheckBox();
        origVersCheck = new JCheckBox();

        imageLoadPanel.setBorder(BorderFactory.createTitledBorder(ServiceLocator.getResources().getString("loadSettingsFrame.imageLoadCaption")));
        imageLoadPanel.setVisible(ServerSettings.getInstance().isReady());

        lossyFirstCheck.setText(ServiceLocator.getResources().getString("loadSettingsFrame.loadLossyImgsFirstCaption"));
        lossyFirstCheck.addActionListener(new LossyCheckListener(this));

        origVersCheck.setText(ServiceLocator.getResources().getString("loadSettingsFrame.loadOrigVersAfterLossyAutoCaption"));

        GroupLayout imageLoadPanelLayout = new GroupLayout(imageLoadPanel);
        imageLoadPanel.setLayout(imageLoadPanelLayout);
        // The 21-pixel gap indents the second box under the first, which shows that it depends on
        // it.
        imageLoadPanelLayout.setHorizontalGroup(
                imageLoadPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(imageLoadPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(imageLoadPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(imageLoadPanelLayout.createSequentialGroup()
                                                .addGap(21, 21, 21)
                                                .addComponent(origVersCheck))
                                        .addComponent(lossyFirstCheck))
                                .addContainerGap(270, Short.MAX_VALUE))
        );
        imageLoadPanelLayout.setVerticalGroup(
                imageLoadPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(imageLoadPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(lossyFirstCheck)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(origVersCheck)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(imageLoadPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(imageLoadPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

    /**
     * Unticking the first box disables and clears the second. Ticking it again only re-enables the
     * second box, which stays unticked until the user ticks it.
     */
    final void onLossyCheckChanged (ActionEvent e) {
        origVersCheck.setEnabled(lossyFirstCheck.isSelected());
        if (!lossyFirstCheck.isSelected()) {
            origVersCheck.setSelected(false);
        }
    }
}
