/*
 * Modal dialog that edits a window width/center preset with a description, an optional modality
 * and an optional keyboard shortcut. The constructor builds the widgets, then copies the values of
 * a given preset into them; with no preset the fields keep their defaults. Each listener class
 * holds the dialog and calls one static handle method, which reaches a private on-method. OK
 * parses and range-checks the numbers, requires a description, writes everything into the existing
 * preset or a newly created one, sets the result to 0 and disposes. Cancel or closing the window
 * leaves the result at 1, which callers read through getResult once the modal dialog returns.
 */
package imageviewer.hangingprotocol;

import imageviewer.ImageViewer;
import imageviewer.hanging.WindowLevelPreset;
import imageviewer.jobs.ScreenPanel;
import imageviewer.utility.GUIUtil;
import elrono.resources.ServiceLocator;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

/**
 * A dialog that allows a user to register a preset of a window width and window center along with
 * a description and a keyboard combination.
 */
public class WinLevelPresetDialog extends JDialog
{
    private ImageViewer viewer = null;
    private ScreenPanel presetRepository = null;
    /**
     * Starts at 1, meaning "not confirmed". Only a fully successful onOk sets it to 0, so closing
     * through the window frame also reports 1.
     */
    private int result = 1;

    /** Window level preset */
    private WindowLevelPreset preset = null;

    /** Window width */
    private int windowWidth = 0;

    /** Window center */
    private int windowCenter = 0;

    /** The keyboard shortcut */
    private KeyStroke shortcut = null;

    /** Creates new form WinLevelPresetDialog */
    public WinLevelPresetDialog(ImageViewer viewer, ScreenPanel presetRepository, Dialog parent, WindowLevelPreset preset)
    {
        // The second argument makes the dialog modal, so showing it blocks the caller until
        // dispose is called from OK, Cancel or the window close.
        super(parent, true);

        this.viewer = viewer;
        this.presetRepository = presetRepository;
        this.preset = preset;

        // The order matters. initComponents creates the fields and fills the modality list, and
        // populateFields writes into those fields and selects by index, so it must run second.
        initComponents();
        populateFields();

        // Marking OK as the root pane's default button lets the Enter key trigger onOk from any
        // field.
        okButton.setDefaultCapable(true);
        this.getRootPane().setDefaultButton(okButton);

        // Locate the dialog relative to the parent otherwise it will be placed in the upper left
        // corner of the screen
        this.setLocationRelativeTo(getOwner());
    }

    /**
     * Gets the return value of the dialog
     *
     * @return  <code>0</code> if the dialog was closed with its OK button,
     *          or <code>1</code> otherwise
     */
    public int getResult()
    {
        return result;
    }

    /** Add the choices to the modality drop down list */
    public void addModalityItems()
    {
        // Index 0 is the localized "any modality" entry. populateFields and onOk both treat index
        // 0 as the empty modality string, so it must stay first. Each call appends the whole list
        // again.
        modalityCombo.setFont(GUIUtil.defaultFont);

        modalityCombo.addItem(ServiceLocator.getResources().getString("winLevelPresetFrame.anyModalityLabel"));
        // The remaining entries are fixed modality codes, and onOk stores the chosen one verbatim
        // as the preset's modality.
        modalityCombo.addItem("CR");
        modalityCombo.addItem("CT");
        modalityCombo.addItem("DX");
        modalityCombo.addItem("ES");
        modalityCombo.addItem("MG");
        modalityCombo.addItem("MR");
        modalityCombo.addItem("NM");
        modalityCombo.addItem("OT");
        modalityCombo.addItem("PT");
        modalityCombo.addItem("PX");
        modalityCombo.addItem("RF");
        modalityCombo.addItem("RTDOSE");
        modalityCombo.addItem("RTIMAGE");
        modalityCombo.addItem("RTPLAN");
        modalityCombo.addItem("RTRECORD");
        modalityCombo.addItem("RTSTRUCT");
        modalityCombo.addItem("SC");
        modalityCombo.addItem("US");
        modalityCombo.addItem("XA");
    }

    /**
     * Populate dialog fields with data from the preset object passed to this dialog.
     */
    public void populateFields()
    {
        // With a null preset nothing is copied. The fields keep 256 and 128, an empty description,
        // the first modality item and no shortcut.
        if (preset != null)
        {
            // An empty modality string maps back to the "any modality" entry at index 0.
            if (preset.getModality().length() == 0)
            {
                modalityCombo.setSelectedIndex(0); // modality empty
            }
            else
            {
                // For this non-editable combo box, a modality string that is not in the list
                // leaves the current selection unchanged.
                modalityCombo.setSelectedItem(preset.getModality());
            }

            descriptionField.setText(preset.getDescription());

            // Concatenating with an empty string turns the int values into their decimal text.
            windowWidthField.setText("" + preset.getWindowWidth());
            windowCenterField.setText("" + preset.getWindowCenter());

            // Copying the keystroke into the field means OK writes the same shortcut back unless
            // the user presses a new key or clears it.
            shortcut = preset.getKeyStroke();
            shortcutField.setText(GUIUtil.keyStrokeToText(shortcut));
        }
    }

    /**
     * Parses and range checks the window width and center fields.
     *
     * @param showErrors  whether an error dialog is shown for invalid input
     * @return  <code>true</code> if both values are valid
     */
    public boolean validateInput(boolean showErrors)
    {
        // Trimming lets surrounding spaces pass, so " 400 " parses as 400.
        String strWindowWidth = windowWidthField.getText().trim();
        String strWindowCenter = windowCenterField.getText().trim();

        try
        {
            // The parsed values go straight into the fields, and onOk reads them only after this
            // method returns true. If the width fails to parse, the center is not parsed at all.
            // Empty text or text like "12a" lands in the catch.
            this.windowWidth = Integer.parseInt(strWindowWidth);
            this.windowCenter = Integer.parseInt(strWindowCenter);
        }
        catch (Exception ignore)
        {
            // With showErrors false the method only returns the verdict, without any dialog.
            if (showErrors)
            {
                GUIUtil.showMessageDialog(this,
                                          ServiceLocator.getResources().getString("winLevelPresetFrame.invalidWinWidthCenterError.msg"),
                                          ServiceLocator.getResources().getString("err.dlg.generic.title"),
                                          JOptionPane.ERROR_MESSAGE);
            }
            return false;
        }

        // Range check window width and center values
        if ((this.windowWidth <= 0) || (this.windowWidth > 65536) ||
            (this.windowCenter < -32768) || (this.windowCenter > 65535))
        {
            if (showErrors)
            {
                GUIUtil.showMessageDialog(this,
                                          ServiceLocator.getResources().getString("winLevelPresetFrame.invalidWinWidthCenterError.msg"),
                                          ServiceLocator.getResources().getString("err.dlg.generic.title"),
                                          JOptionPane.ERROR_MESSAGE);
            }
            return false;
        }

        return true;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {
        okButton = new JButton();
        cancelButton = new JButton();
        borderPanel = new JPanel();
        descriptionLabel = new JLabel();
        descriptionField = new JTextField();
        modalityLabel = new JLabel();
        modalityCombo = new JComboBox<>();
        windowWidthLabel = new JLabel();
        windowWidthField = new JTextField();
        windowCenterLabel = new JLabel();
        windowCenterField = new JTextField();
        shortcutLabel = new JLabel();
        shortcutField = new JTextField();
        clearButton = new JButton();

        // Closing through the window frame disposes the dialog without touching result, so
        // getResult still reports 1.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(ServiceLocator.getResources().getString("winLevelPresetFrame.frameTitle"));
        okButton.setText(ServiceLocator.getResources().getString("frame.generic.okCaption"));
        // Each listener keeps a reference to this dialog and forwards to a static handler, because
        // the on-methods are private.
        okButton.addActionListener(new OkListener2(this));

        cancelButton.setText(ServiceLocator.getResources().getString("frame.generic.cancelCaption"));
        cancelButton.addActionListener(new CancelListener2(this));

        // The titled border reuses the dialog title text.
        borderPanel.setBorder(BorderFactory.createTitledBorder(ServiceLocator.getResources().getString("winLevelPresetFrame.frameTitle")));
        descriptionLabel.setText(ServiceLocator.getResources().getString("winLevelPresetFrame.presetDescrLabel"));

        modalityLabel.setText(ServiceLocator.getResources().getString("winLevelPresetFrame.modalityLabel"));

        windowWidthLabel.setText(ServiceLocator.getResources().getString("winLevelPresetFrame.winWidthLabel"));

        // These defaults remain visible only when no preset is passed, because populateFields
        // overwrites them otherwise.
        windowWidthField.setText("256");

        windowCenterLabel.setText(ServiceLocator.getResources().getString("winLevelPresetFrame.winCenterLabel"));

        windowCenterField.setText("128");

        shortcutLabel.setText(ServiceLocator.getResources().getString("winLevelPresetFrame.keyboardShortcut"));

        // The key listener on this field turns key presses into a keystroke instead of letting the
        // user type text.
        shortcutField.addKeyListener(new ShortcutKeyListener(this));

        clearButton.setText(ServiceLocator.getResources().getString("winLevelPresetFrame.clearShortcut"));
        clearButton.addActionListener(new ClearShortcutListener(this));

        // Horizontally, labels form one column and inputs a second one after an 18-pixel gap. The
        // description field stretches, while the shortcut field sits beside the clear button.
        GroupLayout borderPanelLayout = new GroupLayout(borderPanel);
        borderPanel.setLayout(borderPanelLayout);
        borderPanelLayout.setHorizontalGroup(
            borderPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(borderPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(borderPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(descriptionLabel)
                    .addComponent(modalityLabel)
                    .addComponent(windowWidthLabel)
                    .addComponent(windowCenterLabel)
                    .addComponent(shortcutLabel))
                .addGap(18, 18, 18)
                .addGroup(borderPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(descriptionField, GroupLayout.DEFAULT_SIZE, 319, Short.MAX_VALUE)
                    .addGroup(borderPanelLayout.createSequentialGroup()
                        .addGroup(borderPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(borderPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                .addComponent(windowCenterField, GroupLayout.Alignment.LEADING)
                                .addComponent(windowWidthField, GroupLayout.Alignment.LEADING)
                                .addComponent(modalityCombo, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 129, GroupLayout.PREFERRED_SIZE))
                            .addGroup(borderPanelLayout.createSequentialGroup()
                                .addComponent(shortcutField, GroupLayout.PREFERRED_SIZE, 129, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(clearButton)))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // Linking the sizes gives every label, and in the next call every short input, one common
        // width, so the columns line up.
        borderPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {descriptionLabel, shortcutLabel, modalityLabel, windowCenterLabel, windowWidthLabel});

        borderPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {shortcutField, modalityCombo, windowCenterField, windowWidthField});

        borderPanelLayout.setVerticalGroup(
            borderPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(borderPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(borderPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(descriptionLabel)
                    .addComponent(descriptionField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(borderPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(modalityLabel)
                    .addComponent(modalityCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(borderPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(windowWidthLabel)
                    .addComponent(windowWidthField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(borderPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(windowCenterLabel)
                    .addComponent(windowCenterField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(borderPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(shortcutLabel)
                    .addComponent(shortcutField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(clearButton))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // The items are added here, inside initComponents, so they already exist when the
        // constructor calls populateFields and selects by index.
        addModalityItems();

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(borderPanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(okButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cancelButton)))
                .addContainerGap())
        );
        // OK and Cancel share a width. Below, they sit under the bordered panel with an 18-pixel
        // gap.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {cancelButton, okButton});

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(borderPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(cancelButton)
                    .addComponent(okButton))
                .addContainerGap())
        );
        // pack sizes the window to its preferred layout before the constructor centres it on the
        // owner.
        pack();
    }

    /** Triggered when the user clicks on Cancel */
    private void onCancel(ActionEvent evt)
    {
        // Setting 1 makes getResult report the cancellation before dispose releases the modal
        // wait.
        this.result = 1;
        this.dispose();
    }

    /** Triggered when the user clicks on OK */
    private void onOk(ActionEvent evt)
    {
        // Check values
        if (!validateInput(true))
        {
            // validateInput has already shown the error, so the dialog simply stays open for
            // correction.
            return;
        }

        // Trimming makes a description of only spaces count as empty, and it is rejected below.
        String description = descriptionField.getText().trim();

        // Both branches reject an empty description before anything is written. An existing preset
        // is therefore never partly modified when the input is invalid.
        if (preset != null)
        {
            if (description.length() == 0)
            {
                GUIUtil.showMessageDialog(this,
                                          ServiceLocator.getResources().getString("winLevelPresetFrame.invalidPresetDescrError.msg"),
                                          ServiceLocator.getResources().getString("err.dlg.generic.title"),
                                          JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        else
        {
            if (description.length() == 0)
            {
                GUIUtil.showMessageDialog(this,
                                          ServiceLocator.getResources().getString("winLevelPresetFrame.invalidPresetDescrError.msg"),
                                          ServiceLocator.getResources().getString("err.dlg.generic.title"),
                                          JOptionPane.ERROR_MESSAGE);
                return;
            }

            // Create new preset
            preset = new WindowLevelPreset(description, this.windowWidth, this.windowCenter);
        }

        // Assign new values to the new or existing preset
        preset.setDescription(description);
        // The "any modality" choice at index 0 is stored as an empty string, the same value
        // populateFields maps back to index 0.
        if (modalityCombo.getSelectedIndex() == 0)
        {
            preset.setModality("");
        }
        else
        {
            preset.setModality((String)modalityCombo.getSelectedItem());
        }
        preset.setWindowWidth(this.windowWidth);
        preset.setWindowCenter(this.windowCenter);
        // The shortcut may be null when none was set or it was cleared, and null is stored as is.
        preset.setKeyStroke(shortcut);

        // The result becomes 0 only after every value is written, right before dispose ends the
        // modal wait.
        this.result = 0;
        this.dispose();
    }

    /**
     * All widgets are created in initComponents. The constructor calls it before anything else
     * uses them.
     */
    private JButton cancelButton;
    private JButton clearButton;
    private JLabel descriptionLabel;
    private JTextField descriptionField;
    private JLabel shortcutLabel;
    private JTextField shortcutField;
    private JComboBox modalityCombo;
    private JLabel modalityLabel;
    private JButton okButton;
    private JLabel windowCenterLabel;
    private JTextField windowCenterField;
    private JPanel borderPanel;
    private JLabel windowWidthLabel;
    private JTextField windowWidthField;

    /** The user pressed a key while in the shortcut field */
    private void onKeyPressed(KeyEvent evt) 
    {
        // Each press, including a press of a modifier key alone, overwrites the stored shortcut,
        // so the last key pressed wins.
        shortcut = GUIUtil.keyStrokeFromEvent(evt);
        String keyToText = GUIUtil.keyStrokeToText(shortcut);
        // Setting the text programmatically is the only way text reaches this field, since
        // onKeyTyped consumes typed characters.
        shortcutField.setText(keyToText);
    }

    /** Triggered when a key was released */
    private void onKeyReleased(KeyEvent evt) 
    {
        // Do not process
        evt.consume();
    }

    /** Triggered when the user hit Key Typed in the shortcut field */
    private void onKeyTyped(KeyEvent evt) 
    {
        // Do not process
        evt.consume();
    }

    /** Clear keyboard shortcut field */
    private void onClearShortcut(ActionEvent evt) 
    {
        // Null means "no shortcut", and onOk stores it into the preset as is.
        shortcut = null;
        shortcutField.setText("");
    }

    /** Forwards an OK click from the listener to the dialog */
    static void handleOk(WinLevelPresetDialog dialog, ActionEvent evt)
    {
        // A package-private static entry point lets the separate listener classes reach the
        // private handler without exposing it publicly.
        dialog.onOk(evt);
    }

    /** Forwards a Cancel click from the listener to the dialog */
    static void handleCancel(WinLevelPresetDialog dialog, ActionEvent evt)
    {
        dialog.onCancel(evt);
    }

    /** Forwards a key press in the shortcut field to the dialog */
    static void handleKeyPressed(WinLevelPresetDialog dialog, KeyEvent evt)
    {
        // Called for each key press in the shortcut field.
        dialog.onKeyPressed(evt);
    }

    /** Forwards a key release in the shortcut field to the dialog */
    static void handleKeyReleased(WinLevelPresetDialog dialog, KeyEvent evt)
    {
        // Key releases are consumed and otherwise ignored.
        dialog.onKeyReleased(evt);
    }

    /** Forwards a typed key in the shortcut field to the dialog */
    static void handleKeyTyped(WinLevelPresetDialog dialog, KeyEvent evt)
    {
        // Consuming the typed event keeps the text field from inserting the character over the
        // keystroke text.
        dialog.onKeyTyped(evt);
    }

    /** Forwards a click on the clear shortcut button to the dialog */
    static void handleClearShortcut(WinLevelPresetDialog dialog, ActionEvent evt)
    {
        // Runs when the clear button is clicked and resets both the stored shortcut and its
        // displayed text.
        dialog.onClearShortcut(evt);
    }
}
