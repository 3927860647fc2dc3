/*
 * Settings page for the list of overlay text definitions and the HQ overlay text option. markReady
 * copies the overlay list from UserSettings into a private table model, builds the UI on it and
 * loads the checkbox. From then on, the add, edit, duplicate, remove, reorder and reset actions
 * change only that copy. saveSettings copies the working list back into the settings' own list and
 * stores the checkbox state; it runs each time isSelectable or isEditable is queried once ready is
 * set. The on...Clicked methods each delegate to one operation, and onTableMouse opens the editor
 * on a double-click.
 */
package imageviewer.hangingprotocol;

import imageviewer.ImageViewer;
import imageviewer.settings.UserSettings;
import imageviewer.hanging.OverlayTextTableModel;
import imageviewer.utility.GUIUtil;
import elrono.cadmarker.HangingProtocolFrame;
import elrono.resources.ServiceLocator;

public class OverlaySettingsPanel extends ViewerPanel {
    
    /**
     * Working copy shown in the table. It is null until markReady runs, so buildUi and every
     * operation depend on markReady having run.
     */
    private OverlayTextTableModel overlays = null;

    public OverlaySettingsPanel(ImageViewer viewer, SettingsDialog parent) {
        super(viewer, parent);
    }

    /**
     * Order matters: the copy must exist before buildUi sets it as the table model, and hqCheckBox
     * must exist before loadSettings writes into it.
     */
    @Override
    public void markReady() {
        overlays = UserSettings.getInstance().getOverlayTexts().copy();
        buildUi();
        loadSettings();
        super.markReady();
    }

    /**
     * Has a side effect: once ready, every query saves the working copy into the user settings. It
     * always returns true.
     */
    @Override
    public boolean isSelectable() {
        if (ready) {
            saveSettings();
        }
        return true;
    }

    @Override
    public boolean isRemovable() {
        return true;
    }

    /**
     * Saves in the same way as isSelectable and always returns true.
     */
    @Override
    public boolean isEditable() {
        if (ready) {
            saveSettings();
        }
        return true;
    }

    private void loadSettings() {
        hqCheckBox.setSelected(UserSettings.getInstance().isOverlayHqTextEnabled());
    }

    /**
     * Hands the working list to copyFrom on the settings' own overlay list, then stores the
     * checkbox state. Any exception is printed and not rethrown, so the calling query still
     * returns true.
     */
    private void saveSettings() {
        try {
            UserSettings.getInstance().getOverlayTexts().copyFrom(overlays);
            UserSettings.getInstance().setOverlayHqTextEnabled(hqCheckBox.isSelected());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    

    /**
     * The default description is one past the current count; three entries give "Overlay text 4".
     * After removals that name may already exist, and the check below then rejects it until the
     * user renames it.
     */
    public void addOverlay() {
        String description = "Overlay text " + (overlays.getOverlayTextCount() + 1);
        HangingProtocolFrame newOverlay = new HangingProtocolFrame(description, "");
        TextOverlayDialog dlg = new TextOverlayDialog(getOverlay(), newOverlay);
        dlg.refreshEditor();
        // Dialog loop with three outcomes. Result 0 with a name already in the list shows an error
        // and reopens the same dialog, keeping the user's edits in newOverlay. Result 0 with a
        // free name adds the overlay. Any other result leaves without change.
        while (true) {
            dlg.setVisible(true);
            if (dlg.getResult() == 0) {
                HangingProtocolFrame existingFrame = overlays.findOverlayTextByName(newOverlay.getDescription());
                if (existingFrame != null) {
                    GUIUtil.showMessageDialog(this, ServiceLocator.getResources().getString("textOverlay.ovTextForDescrAlreadyExistsError"), ServiceLocator.getResources().getString("err.dlg.generic.title"), 0);
                } else {
                    overlays.addOverlayText(newOverlay);
                    break;
                }
            } else {
                break;
            }
        }

    }

    

    /**
     * Edits a duplicate, so a cancelled dialog leaves the stored frame untouched; with no selected
     * row (-1) nothing happens.
     */
    public void editOverlay() {
        int row = table.getSelectedRow();
        if (row != -1) {
            HangingProtocolFrame frame = overlays.getOverlayText(row);
            if (frame != null) {
                HangingProtocolFrame tmp = frame.duplicate();
                TextOverlayDialog dlg = new TextOverlayDialog(getOverlay(), tmp);
                dlg.refreshEditor();
                while (true) {
                    dlg.setVisible(true);
                    if (dlg.getResult() == 0) {
                        HangingProtocolFrame existingFrame = overlays.findOverlayTextByName(tmp.getDescription());
                        // The found frame is ignored when it is the one being edited, so keeping
                        // the current name is allowed.
                        if (existingFrame != null && existingFrame != frame) {
                            GUIUtil.showMessageDialog(this, ServiceLocator.getResources().getString("textOverlay.ovTextForDescrAlreadyExistsError"), ServiceLocator.getResources().getString("err.dlg.generic.title"), 0);
                        } else {
                            // Changes are copied into the stored object in place rather than
                            // through the model's setters, so the table is asked to refresh.
                            frame.copyFrom(tmp);
                            overlays.refreshTableAsync();
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Names the copy "<name> - Copy", then tries " - Copy 2", " - Copy 3" and so on until a name
     * is unused; with "CT - Copy" and "CT - Copy 2" present, "CT" yields "CT - Copy 3". The
     * selection is left unchanged.
     */
    protected void duplicateOverlay() {
        int row = table.getSelectedRow();
        if (row != -1) {
            HangingProtocolFrame frame = overlays.getOverlayText(row);
            if (frame != null) {
                HangingProtocolFrame tmp = frame.duplicate();
                String description = tmp.getDescription();
                String newDescription = description + " - Copy";
                int index = 2;
                while (overlays.findOverlayTextByName(newDescription) != null) {
                    newDescription = description + " - Copy " + (index++);
                }
                tmp.setDescription(newDescription);
                overlays.addOverlayText(tmp);
            }
        }
    }

    /**
     * With no selection (-1) nothing happens. After a confirmed removal, the row above is
     * selected, so removing row 3 selects row 2; removing row 0 leaves the selection to the table.
     */
    public void removeOverlay() {
        int row = table.getSelectedRow();
        if (row != -1) {
            // A warning dialog result of 0 is taken as confirmation; any other value keeps the
            // list.
            if (GUIUtil.showWarningDialog(this, ServiceLocator.getResources().getString("textOverlay.removeConfirm"), ServiceLocator.getResources().getString("warn.dlg.generic.title"), 0) == 0) {
                overlays.removeOverlayText(row);
                if (row > 0) {
                    table.getSelectionModel().setSelectionInterval(row - 1, row - 1);
                }
            }
        }
    }

    public void removeAllOverlays() {
        if (GUIUtil.showWarningDialog(this, ServiceLocator.getResources().getString("textOverlay.removeAllConfirm"), ServiceLocator.getResources().getString("warn.dlg.generic.title"), 0) == 0) {
            overlays.clear();
        }
    }

    /**
     * Replaces the working list with five built-in overlays in a fixed order; the change reaches
     * the user settings only on the next save.
     */
    protected void resetAllOverlays() {
        if (GUIUtil.showWarningDialog(this, ServiceLocator.getResources().getString("textOverlay.resetAllToDefaultConfirm"), ServiceLocator.getResources().getString("warn.dlg.generic.title"), 0) == 0) {
            overlays.clear();
            overlays.addOverlayText(UserSettings.createCtOverlay());
            overlays.addOverlayText(UserSettings.createMgOverlay());
            overlays.addOverlayText(UserSettings.createMrOverlay());
            overlays.addOverlayText(UserSettings.createUsOverlay());
            overlays.addOverlayText(UserSettings.createGenericOverlay());
        }
    }

    /**
     * Swaps the selected row with the one above and moves the selection with it; row 0 or no
     * selection (-1) is ignored.
     */
    public void moveOverlayUp() {
        int row = table.getSelectedRow();
        if (row > 0) {
            HangingProtocolFrame above = overlays.getOverlayText(row - 1);
            HangingProtocolFrame sel = overlays.getOverlayText(row);
            overlays.setOverlayText(row - 1, sel);
            overlays.setOverlayText(row, above);
            table.getSelectionModel().setSelectionInterval(row - 1, row - 1);
        }
    }


    public void moveOverlayDown() {
        int row = table.getSelectedRow();
        // Valid rows run from 0 to count - 2; with five entries, row 4 is ignored because there is
        // nothing below it.
        if (row >= 0 && row < overlays.getOverlayTextCount() - 1) {
            HangingProtocolFrame under = overlays.getOverlayText(row + 1);
            HangingProtocolFrame sel = overlays.getOverlayText(row);
            overlays.setOverlayText(row + 1, sel);
            overlays.setOverlayText(row, under);
            table.getSelectionModel().setSelectionInterval(row + 1, row + 1);
        }
    }
    /**
     * These components are created in buildUi and stay null before markReady.
     */
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton addButton;
    private javax.swing.JButton duplicateButton;
    private javax.swing.JButton editButton;
    private javax.swing.JButton moveDownButton;
    private javax.swing.JButton moveUpButton;
    private javax.swing.JButton removeAllButton;
    private javax.swing.JButton removeButton;
    private javax.swing.JScrollPane scrollPane;
    private javax.swing.JTable table;
    private javax.swing.JCheckBox hqCheckBox;
    private javax.swing.JButton resetButton;
    private javax.swing.JSeparator separator;

    private void buildUi() {
        buttonPanel = new javax.swing.JPanel();
        scrollPane = new javax.swing.JScrollPane();
        table = new javax.swing.JTable();
        addButton = new javax.swing.JButton();
        editButton = new javax.swing.JButton();
        removeButton = new javax.swing.JButton();
        removeAllButton = new javax.swing.JButton();
        moveUpButton = new javax.swing.JButton();
        moveDownButton = new javax.swing.JButton();
        duplicateButton = new javax.swing.JButton();
        hqCheckBox = new javax.swing.JCheckBox();
        separator = new javax.swing.JSeparator();
        resetButton = new javax.swing.JButton();

        buttonPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(ServiceLocator.getResources().getString("textOverlay.overlaysTitle")));
        table.setFont(GUIUtil.defaultFont);
        table.setModel(overlays);
        // Auto-resize is off, so the 200 and 400 pixel column widths are kept and the scroll pane
        // scrolls horizontally when needed.
        table.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
        table.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        table.addMouseListener(new TextOverlayMouseAdapter(this));
        scrollPane.setViewportView(table);
        // Assumes the model has at least two columns; getColumn throws otherwise.
        table.getColumnModel().getColumn(0).setPreferredWidth(200);
        table.getColumnModel().getColumn(1).setPreferredWidth(400);

        table.setRowHeight(GUIUtil.fontLineHeight);

        addButton.setText(ServiceLocator.getResources().getString("textOverlay.add"));
        addButton.setMargin(new java.awt.Insets(2, 6, 2, 6));

        // Each icon button gets a square SVG icon at the tool icon size; the same variable is
        // reused for every button.
        com.kitfox.svg.app.beans.SVGIcon svgIcon = GUIUtil.loadSvgIcon("Add.svg");
        svgIcon.setPreferredSize(new java.awt.Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
        addButton.setIcon(svgIcon);

        addButton.addActionListener(new TextOverlayActionListenerA(this));

        editButton.setText(ServiceLocator.getResources().getString("textOverlay.viewModify"));
        editButton.setMargin(new java.awt.Insets(2, 6, 2, 6));

        svgIcon = GUIUtil.loadSvgIcon("Edit.svg");
        svgIcon.setPreferredSize(new java.awt.Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
        editButton.setIcon(svgIcon);

        editButton.addActionListener(new TextOverlayActionListenerB(this));

        removeButton.setText(ServiceLocator.getResources().getString("textOverlay.remove"));
        removeButton.setMargin(new java.awt.Insets(2, 6, 2, 6));

        svgIcon = GUIUtil.loadSvgIcon("Remove.svg");
        svgIcon.setPreferredSize(new java.awt.Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
        removeButton.setIcon(svgIcon);

        removeButton.addActionListener(new TextOverlayActionListenerC(this));

        removeAllButton.setText(ServiceLocator.getResources().getString("textOverlay.removeAll"));
        removeAllButton.setMargin(new java.awt.Insets(2, 6, 2, 6));

        svgIcon = GUIUtil.loadSvgIcon("RemoveAll.svg");
        svgIcon.setPreferredSize(new java.awt.Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
        removeAllButton.setIcon(svgIcon);

        removeAllButton.addActionListener(new TextOverlayActionListenerD(this));

        // The move buttons carry only an icon and a tooltip, with no text.
        moveUpButton.setToolTipText(ServiceLocator.getResources().getString("winLevelPresetsFrame.moveUpCaption"));
        moveUpButton.setMargin(new java.awt.Insets(2, 6, 2, 6));

        svgIcon = GUIUtil.loadSvgIcon("Up.svg");
        svgIcon.setPreferredSize(new java.awt.Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
        moveUpButton.setIcon(svgIcon);

        moveUpButton.addActionListener(new TextOverlayActionListenerE(this));

        moveDownButton.setToolTipText(ServiceLocator.getResources().getString("winLevelPresetsFrame.moveDownCaption"));
        moveDownButton.setMargin(new java.awt.Insets(2, 6, 2, 6));

        svgIcon = GUIUtil.loadSvgIcon("Down.svg");
        svgIcon.setPreferredSize(new java.awt.Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
        moveDownButton.setIcon(svgIcon);

        moveDownButton.addActionListener(new TextOverlayActionListenerF(this));

        duplicateButton.setText(ServiceLocator.getResources().getString("textOverlay.duplicate"));
        duplicateButton.setMargin(new java.awt.Insets(2, 6, 2, 6));

        svgIcon = GUIUtil.loadSvgIcon("Duplicate.svg");
        svgIcon.setPreferredSize(new java.awt.Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
        duplicateButton.setIcon(svgIcon);

        duplicateButton.addActionListener(new TextOverlayActionListenerG(this));

        hqCheckBox.setText(ServiceLocator.getResources().getString("dispSettingsFrame.hqOverlayText"));

        resetButton.setText(ServiceLocator.getResources().getString("textOverlay.resetAllToDefault"));
        resetButton.setMargin(new java.awt.Insets(2, 6, 2, 6));

        resetButton.addActionListener(new TextOverlayActionListenerH(this));

        // Inside the titled panel, from top to bottom: the checkbox, a separator, the table with
        // the move buttons to its right, a row of add, edit, duplicate and reset, and a row of
        // remove and remove all.
        javax.swing.GroupLayout buttonPanelLayout = new javax.swing.GroupLayout(buttonPanel);
        buttonPanel.setLayout(buttonPanelLayout);
        buttonPanelLayout.setHorizontalGroup(
                buttonPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(buttonPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(buttonPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(separator)
                .addGroup(buttonPanelLayout.createSequentialGroup()
                .addComponent(scrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 625, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(buttonPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(moveUpButton, javax.swing.GroupLayout.Alignment.TRAILING)
                .addComponent(moveDownButton, javax.swing.GroupLayout.Alignment.TRAILING)))
                .addGroup(buttonPanelLayout.createSequentialGroup()
                .addGroup(buttonPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(hqCheckBox)
                .addGroup(buttonPanelLayout.createSequentialGroup()
                .addComponent(removeButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(removeAllButton))
                .addGroup(buttonPanelLayout.createSequentialGroup()
                .addComponent(addButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(editButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(duplicateButton)
                .addGap(18, 18, 18)
                .addComponent(resetButton)))
                .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
                );
        // Linked sizes give the two move buttons one width and the five action buttons one width;
        // reset is left out here but joins their shared height below.
        buttonPanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[]{moveDownButton, moveUpButton});

        buttonPanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[]{addButton, duplicateButton, editButton, removeAllButton, removeButton});

        buttonPanelLayout.setVerticalGroup(
                buttonPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(buttonPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(hqCheckBox)
                .addGap(18, 18, 18)
                .addComponent(separator, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addGroup(buttonPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(scrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 283, Short.MAX_VALUE)
                .addGroup(buttonPanelLayout.createSequentialGroup()
                .addComponent(moveUpButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(moveDownButton)
                .addGap(0, 0, Short.MAX_VALUE)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(buttonPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(addButton)
                .addComponent(editButton)
                .addComponent(duplicateButton)
                .addComponent(resetButton))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(buttonPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(removeButton)
                .addComponent(removeAllButton))
                .addContainerGap())
                );

        buttonPanelLayout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[]{addButton, duplicateButton, editButton, removeAllButton, removeButton, resetButton});

        // The titled panel fills this page, with the default container gaps around it.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(buttonPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
                );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(buttonPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
                );
    }

    /**
     * Only a double-click opens the editor, for the currently selected row; passing a null event
     * works because onEditClicked does not read it.
     */
    final void onTableMouse(java.awt.event.MouseEvent evt) {
        if (evt.getClickCount() == 2) {
            onEditClicked(null);
        }
    }

    /**
     * Each on...Clicked handler ignores its event and calls one operation.
     */
    final void onAddClicked(java.awt.event.ActionEvent evt) {
        addOverlay();
    }

    final void onEditClicked(java.awt.event.ActionEvent evt) {
        editOverlay();
    }

    final void onRemoveClicked(java.awt.event.ActionEvent evt) {
        removeOverlay();
    }

    final void onRemoveAllClicked(java.awt.event.ActionEvent evt) {
        removeAllOverlays();
    }

    final void onMoveUpClicked(java.awt.event.ActionEvent evt) {
        moveOverlayUp();
    }

    final void onMoveDownClicked(java.awt.event.ActionEvent evt) {
        moveOverlayDown();
    }

    final void onDuplicateClicked(java.awt.event.ActionEvent evt) {
        duplicateOverlay();
    }

    final void onResetClicked(java.awt.event.ActionEvent evt) {
        resetAllOverlays();
    }
}
