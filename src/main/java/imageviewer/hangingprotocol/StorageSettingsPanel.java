/*
 * Settings page that chooses between a temporary image cache and a permanent cache kept in a
 * chosen folder. markReady builds two radio buttons, a read-only path field and a browse button,
 * then loads the cache policy and folder from ClientSettings. The radio listeners keep the path
 * row enabled only for the permanent choice, and the browse button fills the path through a
 * directory chooser. Once the panel is ready, isSelectable and isEditable write the choice back.
 */
package imageviewer.hangingprotocol;

import imageviewer.ImageViewer;
import imageviewer.settings.ClientSettings;
import imageviewer.settings.ViewerSession;
import elrono.resources.ServiceLocator;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

public class StorageSettingsPanel extends ViewerPanel {
    private ButtonGroup storageGroup;
    private JButton browseButton;
    private JTextField pathField;
    private JRadioButton permRadio;
    private JRadioButton tempRadio;


    public StorageSettingsPanel(ImageViewer aImageViewer, SettingsDialog aSettingsDialog) {
        super(aImageViewer, aSettingsDialog);
    }

    /**
     * The fields stay null until initComponents runs, so the controls are built before they are
     * loaded, and the inherited markReady is called last.
     */
    @Override
    public void markReady() {
        initComponents();
        loadSettingsIntoControls();
        super.markReady();
    }

    /**
     * Saves when ready but returns true in every case. saveSettingsFromControls prints and
     * swallows its own errors, so a failed save never blocks selection.
     */
    @Override
    public boolean isSelectable() {
        if (ready) {
            saveSettingsFromControls();
        }
        return true;
    }

    @Override
    public boolean isRemovable() {
        return true;
    }

    /**
     * Follows the same save-then-allow rule as isSelectable.
     */
    @Override
    public  boolean isEditable() {
        if (ready) {
            saveSettingsFromControls();
        }
        return true;
    }

    /**
     * The temporary branch also blanks the path field. The final updateEnabledState call then
     * makes the path row's enabled state match the radio button just selected.
     */
    private void loadSettingsIntoControls() {
        // storage mode 0 is the temporary cache, anything else a permanent path
        if (ClientSettings.getInstance().getLocalStoragePrefs().getCachePolicy() == 0) {
            tempRadio.setSelected(true);
            permRadio.setSelected(false);
            pathField.setText("");
        } else {
            tempRadio.setSelected(false);
            permRadio.setSelected(true);
            pathField.setText(ClientSettings.getInstance().getLocalStoragePrefs().getCacheFolderPath());
        }
        updateEnabledState();
    }

    /**
     * Choosing temporary writes policy 0 and leaves the stored folder untouched. Choosing
     * permanent always writes policy 1 with the trimmed path, so a loaded nonzero policy such as 2
     * is saved back as 1, and surrounding spaces never reach the setting.
     */
    private void saveSettingsFromControls() {
        try {
            if (tempRadio.isSelected()) {
                ClientSettings.getInstance().getLocalStoragePrefs().setCachePolicy(0);
            } else {
                ClientSettings.getInstance().getLocalStoragePrefs().setCachePolicy(1);
                ClientSettings.getInstance().getLocalStoragePrefs().setCacheFolderPath(pathField.getText().trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The path field and the browse button are usable only while the permanent radio button is
     * selected.
     */
    private void updateEnabledState() {
        pathField.setEnabled(permRadio.isSelected());
        browseButton.setEnabled(permRadio.isSelected());
    }

    /**
     * Opens a directories-only chooser that starts at the field's current text. On approval it
     * writes the chosen absolute path back; if the dialog is cancelled or closed, the field keeps
     * its old text.
     */
    private void chooseFile(JTextField aTextField) {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setSelectedFile(new File(aTextField.getText()));
        int retVal = chooser.showSaveDialog(this);
        if (retVal == JFileChooser.APPROVE_OPTION)
            aTextField.setText(chooser.getSelectedFile().getAbsolutePath());
    }

    /**
     * Starts in the temporary state with the path row disabled, which matches what
     * loadSettingsIntoControls sets for policy 0. The path field is never editable, so a path only
     * arrives through the browse button or from loaded settings.
     */
    private void initComponents() {
        storageGroup = new ButtonGroup();
        tempRadio = new JRadioButton();
        permRadio = new JRadioButton();
        pathField = new JTextField();
        browseButton = new JButton();

        storageGroup.add(tempRadio);
        tempRadio.setSelected(true);
        tempRadio.setText(ServiceLocator.getResources().getString("locStorageSettingsFrame.tempCacheCaption")); // NOI18N
        tempRadio.addActionListener(new TempCacheListener(this));

        storageGroup.add(permRadio);
        permRadio.setText(ServiceLocator.getResources().getString("locStorageSettingsFrame.permCacheCaption")); // NOI18N
        permRadio.addActionListener(new PermCacheListener(this));

        pathField.setEditable(false);
        pathField.setEnabled(false);

        // Unlike the two radio captions, the browse caption is read from the session's
        // viewerConfig rather than from ServiceLocator resources.
        browseButton.setText(ViewerSession.getInstance().viewerConfig.getString("locStorageSettingsFrame.browseCaption")); // NOI18N
        browseButton.setEnabled(false);
        browseButton.addActionListener(new BrowseListener(this));

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The 21-pixel gap indents the path row under the radio buttons, which shows that it
        // belongs to the permanent choice.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                                .addGap(21, 21, 21)
                                                .addComponent(pathField)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(browseButton))
                                        .addGroup(layout.createSequentialGroup()
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(tempRadio)
                                                        .addComponent(permRadio))
                                                .addGap(0, 343, Short.MAX_VALUE)))
                                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(tempRadio)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(permRadio)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(pathField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(browseButton))
                                .addContainerGap(288, Short.MAX_VALUE))
        );
    }

    final void onBrowseClicked (ActionEvent e) {
        chooseFile(pathField);
    }
    /**
     * Both radio handlers only refresh the enabled state. Nothing is saved until isSelectable or
     * isEditable runs.
     */
    final void onTempCacheSelected (ActionEvent e) {
        updateEnabledState();
    }
    final void onPermCacheSelected (ActionEvent e) {
        updateEnabledState();
    }
}
