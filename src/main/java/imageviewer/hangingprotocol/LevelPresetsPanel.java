/*
 * Settings page for editing the contrast presets in a table, with buttons to add, edit, duplicate,
 * remove, clear and reorder them. markReady loads a working list from the presets stored in
 * UserSettings and then builds the table with that list as its model, so each button acts on the
 * working list and the table shows the result. Whenever the page is asked whether it is selectable
 * or editable after it is ready, savePresets writes the working list back into the stored presets.
 * Add and edit keep reopening a preset dialog until the entry passes uniqueness checks against the
 * other presets and the screen key bindings, or until the dialog ends with a non-zero result.
 */
package imageviewer.hangingprotocol;

import com.kitfox.svg.app.beans.SVGIcon;

import imageviewer.ImageViewer;
import imageviewer.settings.UserSettings;
import imageviewer.hanging.KeyBinding;
import imageviewer.hanging.KeyBindingTableModel;
import imageviewer.hanging.WindowLevelPreset;
import imageviewer.hanging.WindowLevelPresetList;
import imageviewer.utility.GUIUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;

import elrono.resources.ServiceLocator;

/**
 * The viewer, overlay and ready fields used below are not declared here, so they are inherited
 * from ViewerPanel.
 */
public class LevelPresetsPanel extends ViewerPanel {
    /**
     * Working list filled by loadPresets. It is also the table model, so changes to the list show
     * up in the table.
     */
    private WindowLevelPresetList presets = null;
    private JButton addButton;
    private JButton duplicateButton;
    private JPanel buttonPanel;
    private JButton modifyButton;
    private JButton moveDownButton;
    private JButton moveUpButton;
    private JTable presetTable;
    private JButton removeAllButton;
    private JButton removeButton;
    private JScrollPane tableScrollPane;

    public LevelPresetsPanel(ImageViewer viewer, SettingsDialog settingsDialog) {
        super(viewer, settingsDialog);
    }

    /**
     * Returns the working list itself, not the stored settings. It is null until markReady has
     * run.
     */
    public WindowLevelPresetList getPresets() {
        return this.presets;
    }

    @Override
    public void markReady() {
        this.loadPresets();
        this.buildComponents();
        super.markReady();
    }

    @Override
    public boolean isSelectable() {
        if(this.ready) {
            this.savePresets();
        }

        return true;
    }

    @Override
    public boolean isRemovable() {
        return true;
    }

    @Override
    public boolean isEditable() {
        if(this.ready) {
            this.savePresets();
        }

        return true;
    }

    private void loadPresets() {
        // The table edits the list returned by copy(). The stored presets change only when
        // savePresets passes this list to copyFrom.
        this.presets = UserSettings.getInstance().getWindowLevelPresets().copy();
    }

    private void savePresets() {
        // Any exception from copyFrom is printed and swallowed, so the caller carries on as if the
        // save had worked.
        try {
            UserSettings.getInstance().getWindowLevelPresets().copyFrom(this.presets);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addPreset() {
        // The default name follows the current count: with 3 presets the new one is "Contrast
        // preset 4". It starts with the values 256 and 128, and the dialog edits this same object.
        String description = "Contrast preset " + (this.presets.getPresetCount() + 1);
        WindowLevelPreset preset = new WindowLevelPreset(description, 256, 128);
        WinLevelPresetDialog dialog = new WinLevelPresetDialog(this.viewer, this.overlay.getModel(), this.overlay, preset);

        boolean valid;

        // Show the dialog again until the entered preset is accepted or the dialog is cancelled.
        do {
            dialog.setVisible(true);

            // Any result other than 0 ends the method without adding the preset.
            if(dialog.getResult() != 0) {
                return;
            }

            valid = true;
            // Descriptions must be unique. On a clash an error is shown, valid is false, and the
            // same dialog opens again.
            if(this.presets.findPresetByDescription(preset.getDescription()) != null) {
                valid = false;
                GUIUtil.showMessageDialog(this, ServiceLocator.getResources().getString("winLevelPresetsFrame.presetForDescrAlreadyExistsError"), ServiceLocator.getResources().getString("err.dlg.generic.title"), 0);
            } else {
                // The key stroke may not be used by another preset or by a screen key binding. The
                // key bindings page's model is used when it exists; otherwise the screen bindings
                // from UserSettings are checked.
                WindowLevelPreset existingPreset = this.presets.findPresetByKeyStroke(preset.getKeyStroke());
                KeyBindingsPanel keyBindingsPanel = (KeyBindingsPanel)this.overlay.getKeyBindingsPage().getHandler();
                KeyBindingTableModel screenModel = keyBindingsPanel.getScreenModel();
                KeyBinding existingBinding = null;
                if(screenModel == null) {
                    screenModel = UserSettings.getInstance().getScreenKeyBindings();
                }

                if(screenModel != null) {
                    existingBinding = screenModel.findBinding(preset.getKeyStroke());
                }

                // Preset clashes are checked before key binding clashes, so each attempt reports
                // at most one error.
                if(existingPreset != null) {
                    valid = false;
                    GUIUtil.showMessageDialog(this, ServiceLocator.getResources().getString("winLevelPresetsFrame.presetForKeyStrokeAlreadyExistsError"), ServiceLocator.getResources().getString("err.dlg.generic.title"), 0);
                } else if(existingBinding != null) {
                    valid = false;
                    GUIUtil.showMessageDialog(this, ServiceLocator.getResources().getString("winLevelPresetsFrame.screenActionForKeyStrokeAlreadyExistsError"), ServiceLocator.getResources().getString("err.dlg.generic.title"), 0);
                } else {
                    // The preset is added only after every check passes. The loop then ends
                    // because valid is true and the result is 0.
                    this.presets.addPreset(preset, false);
                }
            }
        } while(!valid || dialog.getResult() != 0);

    }

    /**
     * The dialog works on the object returned by preset.copy(). The listed preset changes only
     * through copyFrom, and only after the same checks as addPreset pass; a non-zero dialog result
     * returns with the listed preset untouched.
     */
    public void editPreset() {
        int selectedRow = this.presetTable.getSelectedRow();
        if(selectedRow != -1) {
            final WindowLevelPreset preset = this.presets.getPreset(selectedRow);
            if(preset != null) {
                final WindowLevelPreset editedPreset = preset.copy();
                WinLevelPresetDialog dialog = new WinLevelPresetDialog(this.viewer, this.overlay.getModel(), this.overlay, editedPreset);

                boolean valid;
                do {
                    dialog.setVisible(true);
                    if(dialog.getResult() != 0) {
                        return;
                    }

                    valid = true;
                    WindowLevelPreset sameDescriptionPreset = this.presets.findPresetByDescription(editedPreset.getDescription());
                    // The listed preset itself, compared by identity, is excluded, so keeping its
                    // own description passes. The key stroke check below excludes it the same way.
                    if(sameDescriptionPreset != null && sameDescriptionPreset != preset) {
                        valid = false;
                        GUIUtil.showMessageDialog(this, ServiceLocator.getResources().getString("winLevelPresetsFrame.presetForDescrAlreadyExistsError"), ServiceLocator.getResources().getString("err.dlg.generic.title"), 0);
                    } else {
                        KeyStroke keyStroke = editedPreset.getKeyStroke();
                        WindowLevelPreset sameKeyStrokePreset = this.presets.findPresetByKeyStroke(keyStroke);
                        KeyBindingsPanel keyBindingsPanel = (KeyBindingsPanel)this.overlay.getKeyBindingsPage().getHandler();
                        KeyBindingTableModel screenModel = keyBindingsPanel.getScreenModel();
                        KeyBinding existingBinding = null;
                        if(screenModel == null) {
                            screenModel = UserSettings.getInstance().getScreenKeyBindings();
                        }

                        if(screenModel != null) {
                            existingBinding = screenModel.findBinding(keyStroke);
                        }

                        if(sameKeyStrokePreset != null && sameKeyStrokePreset != preset) {
                            valid = false;
                            GUIUtil.showMessageDialog(this, ServiceLocator.getResources().getString("winLevelPresetsFrame.presetForKeyStrokeAlreadyExistsError"), ServiceLocator.getResources().getString("err.dlg.generic.title"), 0);
                        } else if(existingBinding != null) {
                            valid = false;
                            GUIUtil.showMessageDialog(this, ServiceLocator.getResources().getString("winLevelPresetsFrame.screenActionForKeyStrokeAlreadyExistsError"), ServiceLocator.getResources().getString("err.dlg.generic.title"), 0);
                        } else {
                            valid = true;
                            preset.copyFrom(editedPreset);
                            // The list entry is updated in place rather than replaced through the
                            // list, so the list is told here that its table data changed.
                            this.presets.notifyTableChanged();
                        }
                    }
                } while(!valid || dialog.getResult() != 0);

            }
        }
    }

    /**
     * Appends a copy of the selected preset under a free description. For "Lung" it tries "Lung -
     * Copy", then "Lung - Copy 2", "Lung - Copy 3" and so on, until no preset has that
     * description. With no row selected it does nothing.
     */
    protected void duplicatePreset() {
        int selectedRow = this.presetTable.getSelectedRow();
        if(selectedRow != -1) {
            WindowLevelPreset preset = this.presets.getPreset(selectedRow);
            if(preset != null) {
                WindowLevelPreset duplicate = preset.copy();
                String description = duplicate.getDescription();

                String newDescription = description + " - Copy";
                int copyNumber = 2;
                while(this.presets.findPresetByDescription(newDescription) != null) {
                    newDescription = description + " - Copy " + copyNumber++;
                }

                duplicate.setDescription(newDescription);
                // The key stroke is cleared so the duplicate cannot clash with the original's
                // shortcut.
                duplicate.setKeyStroke((KeyStroke)null);
                this.presets.addPreset(duplicate, false);
            }
        }
    }

    /**
     * After a removal the row above becomes selected: removing row 3 selects row 2. Removing row 0
     * leaves the selection to the table. With no selection (-1) nothing happens.
     */
    public void removePreset() {
        int selectedRow = this.presetTable.getSelectedRow();
        if(selectedRow != -1) {
            this.presets.removePreset(selectedRow);
            if(selectedRow > 0) {
                this.presetTable.getSelectionModel().setSelectionInterval(selectedRow - 1, selectedRow - 1);
            }
        }

    }

    /**
     * Empties the working list without asking. The stored presets change only at the next save.
     */
    public void removeAllPresets() {
        this.presets.clear();
    }

    public void moveUpPreset() {
        int selectedRow = this.presetTable.getSelectedRow();
        // Row 0 and no selection (-1) are ignored. The two setPreset calls swap the entries, and
        // the selection follows the moved preset, so repeated clicks keep moving the same one.
        if(selectedRow > 0) {
            WindowLevelPreset previousPreset = this.presets.getPreset(selectedRow - 1);
            WindowLevelPreset selectedPreset = this.presets.getPreset(selectedRow);
            this.presets.setPreset(selectedRow - 1, selectedPreset);
            this.presets.setPreset(selectedRow, previousPreset);
            this.presetTable.getSelectionModel().setSelectionInterval(selectedRow - 1, selectedRow - 1);
        }

    }

    public void moveDownPreset() {
        int selectedRow = this.presetTable.getSelectedRow();
        // Mirrors moveUpPreset. The last row and no selection are ignored: with 5 presets, only
        // rows 0 to 3 can move down.
        if(selectedRow >= 0 && selectedRow < this.presets.getPresetCount() - 1) {
            WindowLevelPreset nextPreset = this.presets.getPreset(selectedRow + 1);
            WindowLevelPreset selectedPreset = this.presets.getPreset(selectedRow);
            this.presets.setPreset(selectedRow + 1, selectedPreset);
            this.presets.setPreset(selectedRow, nextPreset);
            this.presetTable.getSelectionModel().setSelectionInterval(selectedRow + 1, selectedRow + 1);
        }

    }

    /**
     * Must run after loadPresets, because the table takes the presets as its model and sets
     * preferred widths for columns 0 to 3, which that model must provide.
     */
    private void buildComponents() {
        this.buttonPanel = new JPanel();
        this.tableScrollPane = new JScrollPane();
        this.presetTable = new JTable();
        this.addButton = new JButton();
        this.modifyButton = new JButton();
        this.removeButton = new JButton();
        this.removeAllButton = new JButton();
        this.moveUpButton = new JButton();
        this.moveDownButton = new JButton();
        this.duplicateButton = new JButton();
        this.buttonPanel.setBorder(BorderFactory.createTitledBorder(ServiceLocator.getResources().getString("winLevelPresetsFrame.frameTitle")));
        this.presetTable.setFont(GUIUtil.defaultFont);
        this.presetTable.setModel(this.presets);
        // Here 0 is JTable.AUTO_RESIZE_OFF, and on the next line it is
        // ListSelectionModel.SINGLE_SELECTION. Single selection matches the edit, move and remove
        // methods, which read only getSelectedRow.
        this.presetTable.setAutoResizeMode(0);
        this.presetTable.setSelectionMode(0);
        this.presetTable.addMouseListener(new PresetTableMouseListener(this));
        this.tableScrollPane.setViewportView(this.presetTable);
        this.presetTable.getColumnModel().getColumn(0).setPreferredWidth(220);
        this.presetTable.getColumnModel().getColumn(1).setPreferredWidth(80);
        this.presetTable.getColumnModel().getColumn(2).setPreferredWidth(140);
        this.presetTable.getColumnModel().getColumn(3).setPreferredWidth(140);
        this.presetTable.setRowHeight(GUIUtil.fontLineHeight);
        this.addButton.setText(ServiceLocator.getResources().getString("winLevelPresetsFrame.addCaption"));
        this.addButton.setMargin(new Insets(2, 6, 2, 6));
        SVGIcon addIcon = GUIUtil.loadSvgIcon("Add.svg");
        addIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
        this.addButton.setIcon(addIcon);
        this.addButton.addActionListener(new AddPresetListener(this));
        this.modifyButton.setText(ServiceLocator.getResources().getString("winLevelPresetsFrame.modifyCaption"));
        this.modifyButton.setMargin(new Insets(2, 6, 2, 6));
        SVGIcon editIcon = GUIUtil.loadSvgIcon("Edit.svg");
        editIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
        this.modifyButton.setIcon(editIcon);
        this.modifyButton.addActionListener(new ModifyPresetListener(this));
        this.removeButton.setText(ServiceLocator.getResources().getString("winLevelPresetsFrame.removeCaption"));
        this.removeButton.setMargin(new Insets(2, 6, 2, 6));
        SVGIcon removeIcon = GUIUtil.loadSvgIcon("Remove.svg");
        removeIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
        this.removeButton.setIcon(removeIcon);
        this.removeButton.addActionListener(new RemovePresetListener(this));
        this.removeAllButton.setText(ServiceLocator.getResources().getString("winLevelPresetsFrame.removeAllCaption"));
        this.removeAllButton.setMargin(new Insets(2, 6, 2, 6));
        SVGIcon removeAllIcon = GUIUtil.loadSvgIcon("RemoveAll.svg");
        removeAllIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
        this.removeAllButton.setIcon(removeAllIcon);
        this.removeAllButton.addActionListener(new RemoveAllPresetsListener(this));
        // The move buttons get their caption only as a tooltip, so they show just an icon.
        this.moveUpButton.setToolTipText(ServiceLocator.getResources().getString("winLevelPresetsFrame.moveUpCaption"));
        this.moveUpButton.setMargin(new Insets(2, 6, 2, 6));
        SVGIcon moveUpIcon = GUIUtil.loadSvgIcon("Up.svg");
        moveUpIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
        this.moveUpButton.setIcon(moveUpIcon);
        this.moveUpButton.addActionListener(new MoveUpPresetListener(this));
        this.moveDownButton.setToolTipText(ServiceLocator.getResources().getString("winLevelPresetsFrame.moveDownCaption"));
        this.moveDownButton.setMargin(new Insets(2, 6, 2, 6));

        SVGIcon moveDownIcon = GUIUtil.loadSvgIcon("Down.svg");
        moveDownIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
        this.moveDownButton.setIcon(moveDownIcon);
        this.moveDownButton.addActionListener(new MoveDownPresetListener(this));

        this.duplicateButton.setText(ServiceLocator.getResources().getString("winLevelPresetsFrame.duplicateCaption"));
        this.duplicateButton.setMargin(new Insets(2, 6, 2, 6));
        SVGIcon se5 = GUIUtil.loadSvgIcon("Duplicate.svg");
        se5.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
        this.duplicateButton.setIcon(se5);
        this.duplicateButton.addActionListener(new DuplicatePresetListener(this));

        // Inner layout: the table fills the top, with the up and down buttons on its right. Below
        // it sit one row with add, modify and duplicate and another row with remove and remove
        // all. linkSize gives each button group a shared width (axis 0) or height (axis 1).
        GroupLayout layout = new GroupLayout(this.buttonPanel);
        this.buttonPanel.setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(this.tableScrollPane, GroupLayout.DEFAULT_SIZE, 625, 32767).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.moveUpButton, GroupLayout.Alignment.TRAILING).addComponent(this.moveDownButton, GroupLayout.Alignment.TRAILING))).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(this.removeButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.removeAllButton)).addGroup(layout.createSequentialGroup().addComponent(this.addButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.modifyButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.duplicateButton))).addGap(0, 0, 32767))).addContainerGap()));
        layout.linkSize(0, new Component[]{this.moveDownButton, this.moveUpButton});
        layout.linkSize(0, new Component[]{this.addButton, this.duplicateButton, this.modifyButton, this.removeAllButton, this.removeButton});
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(this.moveUpButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.moveDownButton).addGap(0, 0, 32767)).addComponent(this.tableScrollPane, GroupLayout.DEFAULT_SIZE, 310, 32767)).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.addButton).addComponent(this.modifyButton).addComponent(this.duplicateButton)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.removeButton).addComponent(this.removeAllButton)).addContainerGap()));
        layout.linkSize(1, new Component[]{this.addButton, this.duplicateButton, this.modifyButton, this.removeAllButton, this.removeButton});
        // The outer layout only lets the titled panel fill this page, with container gaps around
        // it.
        GroupLayout se7 = new GroupLayout(this);
        this.setLayout(se7);
        se7.setHorizontalGroup(se7.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(se7.createSequentialGroup().addContainerGap().addComponent(this.buttonPanel, -1, -1, 32767).addContainerGap()));
        se7.setVerticalGroup(se7.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(se7.createSequentialGroup().addContainerGap().addComponent(this.buttonPanel, -1, -1, 32767).addContainerGap()));
    }

    void handleTableClick(MouseEvent e) {
        // Only double clicks open the editor. Passing a null event works because onEditClicked
        // ignores its argument.
        if(e.getClickCount() == 2) {
            this.onEditClicked((ActionEvent)null);
        }

    }

    /**
     * These on...Clicked methods are the targets of the listener classes. Each one ignores its
     * event and calls the matching preset method.
     */
    void onAddClicked(ActionEvent e) {
        this.addPreset();
    }

    final void onEditClicked(ActionEvent e) {
        this.editPreset();
    }

    final void onRemoveClicked(ActionEvent e) {
        this.removePreset();
    }

    final void onRemoveAllClicked(ActionEvent e) {
        this.removeAllPresets();
    }

    final void onMoveUpClicked(ActionEvent e) {
        this.moveUpPreset();
    }

    final void onMoveDownClicked(ActionEvent e) {
        this.moveDownPreset();
    }

    final void onDuplicateClicked(ActionEvent e) {
        this.duplicatePreset();
    }
}
