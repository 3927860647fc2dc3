/*
 * Lets the user view and change three separate key binding lists, for the viewer, screen and study
 * contexts, each shown in its own tab with a table and add, modify, remove and remove-all buttons.
 * markReady first copies the lists from the user settings into working table models, then loads
 * the icons and builds the UI, an order the tables and buttons depend on. The buttons and tables
 * reach the package-private handlers here through small listener classes. Changes stay in the
 * working models until isSelectable or isEditable is called on a ready panel, which writes all
 * three back into the settings.
 */
package imageviewer.hangingprotocol;

import com.jidesoft.swing.JideTabbedPane;
import com.kitfox.svg.app.beans.SVGIcon;

import imageviewer.ImageViewer;
import imageviewer.settings.UserSettings;
import imageviewer.hanging.KeyBinding;
import imageviewer.hanging.KeyBindingTableModel;
import imageviewer.hanging.WindowLevelPreset;
import imageviewer.hanging.WindowLevelPresetList;
import imageviewer.utility.GUIUtil;
import imageviewer.widgets.SelectedTabColorProvider;
import elrono.resources.ServiceLocator;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;

/**
 * Uses the inherited ready flag to decide when saving is allowed, and the inherited overlay as the
 * owner of every modal binding dialog.
 */
public class KeyBindingsPanel extends ViewerPanel {
    /**
     * Icons are loaded once and shared, so each tab puts the same four icon objects on its
     * buttons.
     */
    private SVGIcon addIcon;
    private SVGIcon editIcon;
    private SVGIcon removeIcon;
    private SVGIcon removeAllIcon;
    /**
     * Working copies that the tables edit and saveModels writes back into the settings; all three
     * stay null until markReady runs.
     */
    private KeyBindingTableModel viewerModel;
    private KeyBindingTableModel screenModel;
    private KeyBindingTableModel studyModel;
    private JPanel viewerPanel;
    private JScrollPane viewerScrollPane;
    private JTable viewerTable;
    private JButton viewerAddButton;
    private JButton viewerModifyButton;
    private JButton viewerRemoveButton;
    private JButton viewerRemoveAllButton;
    private JPanel screenPanel;
    private JScrollPane screenScrollPane;
    private JTable screenTable;
    private JButton screenAddButton;
    private JButton screenModifyButton;
    private JButton screenRemoveButton;
    private JButton screenRemoveAllButton;
    private JPanel studyPanel;
    private JScrollPane studyScrollPane;
    private JTable studyTable;
    private JButton studyAddButton;
    private JButton studyModifyButton;
    private JButton studyRemoveButton;
    private JButton studyRemoveAllButton;
    private JideTabbedPane tabbedPane;

    /**
     * The constructor builds nothing: models, icons and components are all created in markReady,
     * so these fields are null until then.
     */
    public KeyBindingsPanel(ImageViewer imgViewer_, SettingsDialog settingsDlg_) {
        super(imgViewer_, settingsDlg_);
    }

    /**
     * Each icon gets a square preferred size of the tool icon size, so all four buttons show icons
     * of the same size.
     */
    private void loadIcons() {
        this.addIcon = GUIUtil.loadSvgIcon("Add.svg");
        this.addIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
        this.editIcon = GUIUtil.loadSvgIcon("Edit.svg");
        this.editIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
        this.removeIcon = GUIUtil.loadSvgIcon("Remove.svg");
        this.removeIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
        this.removeAllIcon = GUIUtil.loadSvgIcon("RemoveAll.svg");
        this.removeAllIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
    }

    /**
     * Returns the working screen model, not the settings list, so what it shows may not be saved
     * yet; it is null before markReady.
     */
    public KeyBindingTableModel getScreenModel() {
        return this.screenModel;
    }

    @Override
    public void markReady() {
        // Models come first because buildUi binds them to the tables and sets column widths from
        // them, and icons must exist before buildUi puts them on the buttons; the parent call
        // comes last, once the UI is complete.
        this.loadModels();
        this.loadIcons();
        this.buildUi();
        super.markReady();
    }

    @Override
    public boolean isSelectable() {
        // Writes the working copies back only on a ready panel; the result is true whether or not
        // saving happens, so saving never blocks the selection.
        if (this.ready) {
            this.saveModels();
        }

        return true;
    }

    @Override
    public boolean isRemovable() {
        // Always true, with no check of the binding models.
        return true;
    }

    @Override
    public boolean isEditable() {
        // Same save-on-ready step as isSelectable, so either query commits pending edits to the
        // settings.
        if (this.ready) {
            this.saveModels();
        }

        return true;
    }

    // Work on copies so that changes only reach the settings when saved.
    private void loadModels() {
        this.viewerModel = UserSettings.getInstance().getViewerKeyBindings().copy();
        this.screenModel = UserSettings.getInstance().getScreenKeyBindings().copy();
        this.studyModel = UserSettings.getInstance().getStudyKeyBindings().copy();
    }

    /**
     * copyFrom fills each settings list from the matching working model. All three calls share one
     * try block, so an exception in an earlier call skips the later ones; the exception is only
     * printed and the caller is not told.
     */
    private void saveModels() {
        try {
            UserSettings.getInstance().getViewerKeyBindings().copyFrom(this.viewerModel);
            UserSettings.getInstance().getScreenKeyBindings().copyFrom(this.screenModel);
            UserSettings.getInstance().getStudyKeyBindings().copyFrom(this.studyModel);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Creates every component new, then sets up the three tabs the same way: a table bound to its
     * model, four buttons with the shared icons and their own listeners, and a GroupLayout. Last,
     * the tabs go into the tabbed pane and the pane fills this panel.
     */
    private void buildUi() {
        this.viewerPanel = new JPanel();
        this.viewerScrollPane = new JScrollPane();
        this.viewerTable = new JTable();
        this.viewerAddButton = new JButton();
        this.viewerModifyButton = new JButton();
        this.viewerRemoveButton = new JButton();
        this.viewerRemoveAllButton = new JButton();
        this.screenPanel = new JPanel();
        this.screenScrollPane = new JScrollPane();
        this.screenTable = new JTable();
        this.screenAddButton = new JButton();
        this.screenModifyButton = new JButton();
        this.screenRemoveButton = new JButton();
        this.screenRemoveAllButton = new JButton();
        this.studyPanel = new JPanel();
        this.studyScrollPane = new JScrollPane();
        this.studyTable = new JTable();
        this.studyAddButton = new JButton();
        this.studyModifyButton = new JButton();
        this.studyRemoveButton = new JButton();
        this.studyRemoveAllButton = new JButton();
        this.tabbedPane = new JideTabbedPane();
        this.viewerTable.setModel(this.viewerModel);
        // Column 0 is three tool icon sizes wide, column 1 500 pixels and column 2 120 pixels, so
        // the model must offer at least three columns.
        this.viewerTable.getColumnModel().getColumn(0).setPreferredWidth(GUIUtil.getToolIconSize() * 3);
        this.viewerTable.getColumnModel().getColumn(1).setPreferredWidth(500);
        this.viewerTable.getColumnModel().getColumn(2).setPreferredWidth(120);
        // Row height follows the font line height, so each row fits one line of text.
        this.viewerTable.setRowHeight(GUIUtil.fontLineHeight);
        // Mode 0 is AUTO_RESIZE_OFF: the widths above are kept and the scroll pane scrolls
        // sideways when the table is wider than the view.
        this.viewerTable.setAutoResizeMode(0);
        // Mode 0 is single selection, which suits edit and remove because they act on
        // getSelectedRow alone.
        this.viewerTable.setSelectionMode(0);
        // The mouse listener sends clicks to onViewerTableClick, where a double click opens the
        // editor.
        this.viewerTable.addMouseListener(new ViewerTableMouseListener(this));
        this.viewerScrollPane.setViewportView(this.viewerTable);
        this.viewerAddButton.setText(ServiceLocator.getResources().getString("keyBindings.add"));
        // All twelve buttons in the three tabs use this same margin of 2 by 6 pixels.
        this.viewerAddButton.setMargin(new Insets(2, 6, 2, 6));
        this.viewerAddButton.setIcon(this.addIcon);
        this.viewerAddButton.addActionListener(new ViewerBindingAddListener(this));
        this.viewerModifyButton.setText(ServiceLocator.getResources().getString("keyBindings.viewModify"));
        this.viewerModifyButton.setMargin(new Insets(2, 6, 2, 6));
        this.viewerModifyButton.setIcon(this.editIcon);
        this.viewerModifyButton.addActionListener(new ViewerBindingEditListener(this));
        this.viewerRemoveButton.setText(ServiceLocator.getResources().getString("keyBindings.remove"));
        this.viewerRemoveButton.setMargin(new Insets(2, 6, 2, 6));
        this.viewerRemoveButton.setIcon(this.removeIcon);
        this.viewerRemoveButton.addActionListener(new ViewerBindingRemoveListener(this));
        this.viewerRemoveAllButton.setText(ServiceLocator.getResources().getString("keyBindings.removeAll"));
        this.viewerRemoveAllButton.setMargin(new Insets(2, 6, 2, 6));
        this.viewerRemoveAllButton.setIcon(this.removeAllIcon);
        this.viewerRemoveAllButton.addActionListener(new ViewerRemoveAllListener(this));
        final GroupLayout viewerPanelLayout = new GroupLayout(this.viewerPanel);
        this.viewerPanel.setLayout(viewerPanelLayout);
        // The scroll pane spans the full width: -1 is the default minimum, 580 the preferred width
        // and 32767 a maximum that lets it grow. Below it, add and modify sit on the left and the
        // two remove buttons are pushed to the right by the stretchable gap between them.
        viewerPanelLayout
                .setHorizontalGroup(viewerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(
                                viewerPanelLayout.createSequentialGroup().addContainerGap()
                                        .addGroup(
                                                viewerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(this.viewerScrollPane, -1, 580, 32767)
                                                        .addGroup(viewerPanelLayout.createSequentialGroup()
                                                                .addComponent(this.viewerAddButton)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(this.viewerModifyButton)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, 32767)
                                                                .addComponent(this.viewerRemoveButton)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(this.viewerRemoveAllButton)))
                                        .addContainerGap()));
        // Axis 0 is horizontal, so the four buttons share one width, the widest of them.
        viewerPanelLayout.linkSize(0, this.viewerAddButton, this.viewerModifyButton, this.viewerRemoveAllButton,
                this.viewerRemoveButton);
        // Vertically the scroll pane takes the spare height, with 444 preferred, and the button
        // row sits beneath it, aligned on the text baseline.
        viewerPanelLayout
                .setVerticalGroup(viewerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                        viewerPanelLayout.createSequentialGroup().addContainerGap()
                                .addComponent(this.viewerScrollPane, -1, 444, 32767)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(
                                        viewerPanelLayout
                                                .createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                .addComponent(this.viewerAddButton).addComponent(this.viewerModifyButton)
                                                .addComponent(this.viewerRemoveAllButton).addComponent(this.viewerRemoveButton))
                                .addContainerGap()));
        // Axis 1 is vertical, so the four buttons also share one height.
        viewerPanelLayout.linkSize(1, this.viewerAddButton, this.viewerModifyButton, this.viewerRemoveAllButton,
                this.viewerRemoveButton);
        // The screen tab repeats the viewer tab's table setup, buttons and layout, with its own
        // model, table and listeners.
        this.screenTable.setModel(this.screenModel);
        this.screenTable.getColumnModel().getColumn(0).setPreferredWidth(GUIUtil.getToolIconSize() * 3);
        this.screenTable.getColumnModel().getColumn(1).setPreferredWidth(500);
        this.screenTable.getColumnModel().getColumn(2).setPreferredWidth(120);
        this.screenTable.setRowHeight(GUIUtil.fontLineHeight);
        this.screenTable.setAutoResizeMode(0);
        this.screenTable.setSelectionMode(0);
        this.screenTable.addMouseListener(new ScreenTableMouseListener(this));
        this.screenScrollPane.setViewportView(this.screenTable);
        this.screenAddButton.setText(ServiceLocator.getResources().getString("keyBindings.add"));
        this.screenAddButton.setMargin(new Insets(2, 6, 2, 6));
        this.screenAddButton.setIcon(this.addIcon);
        this.screenAddButton.addActionListener(new ScreenAddListener(this));
        this.screenModifyButton.setText(ServiceLocator.getResources().getString("keyBindings.viewModify"));
        this.screenModifyButton.setMargin(new Insets(2, 6, 2, 6));
        this.screenModifyButton.setIcon(this.editIcon);
        this.screenModifyButton.addActionListener(new ScreenEditListener(this));
        this.screenRemoveButton.setText(ServiceLocator.getResources().getString("keyBindings.remove"));
        this.screenRemoveButton.setMargin(new Insets(2, 6, 2, 6));
        this.screenRemoveButton.setIcon(this.removeIcon);
        this.screenRemoveButton.addActionListener(new ScreenRemoveListener(this));
        this.screenRemoveAllButton.setText(ServiceLocator.getResources().getString("keyBindings.removeAll"));
        this.screenRemoveAllButton.setMargin(new Insets(2, 6, 2, 6));
        this.screenRemoveAllButton.setIcon(this.removeAllIcon);
        this.screenRemoveAllButton.addActionListener(new ScreenRemoveAllListener(this));
        final GroupLayout screenPanelLayout = new GroupLayout(this.screenPanel);
        this.screenPanel.setLayout(screenPanelLayout);
        screenPanelLayout
                .setHorizontalGroup(screenPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(
                                screenPanelLayout.createSequentialGroup().addContainerGap()
                                        .addGroup(
                                                screenPanelLayout
                                                        .createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(this.screenScrollPane, -1, 580, 32767)
                                                        .addGroup(screenPanelLayout.createSequentialGroup()
                                                                .addComponent(this.screenAddButton)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(this.screenModifyButton)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, 32767)
                                                                .addComponent(this.screenRemoveButton)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(this.screenRemoveAllButton))).addContainerGap()));
        screenPanelLayout.linkSize(0, this.screenAddButton, this.screenModifyButton, this.screenRemoveAllButton,
                this.screenRemoveButton);
        screenPanelLayout
                .setVerticalGroup(screenPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                        screenPanelLayout.createSequentialGroup().addContainerGap()
                                .addComponent(this.screenScrollPane, -1, 444, 32767)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(
                                        screenPanelLayout
                                                .createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                .addComponent(this.screenAddButton).addComponent(this.screenModifyButton)
                                                .addComponent(this.screenRemoveAllButton)
                                                .addComponent(this.screenRemoveButton))
                                .addContainerGap()));
        screenPanelLayout.linkSize(1, this.screenAddButton, this.screenModifyButton, this.screenRemoveAllButton,
                this.screenRemoveButton);
        // The study tab follows the same pattern a third time.
        this.studyTable.setModel(this.studyModel);
        this.studyTable.getColumnModel().getColumn(0).setPreferredWidth(GUIUtil.getToolIconSize() * 3);
        this.studyTable.getColumnModel().getColumn(1).setPreferredWidth(500);
        this.studyTable.getColumnModel().getColumn(2).setPreferredWidth(120);
        this.studyTable.setRowHeight(GUIUtil.fontLineHeight);
        this.studyTable.setAutoResizeMode(0);
        this.studyTable.setSelectionMode(0);
        this.studyTable.addMouseListener(new StudyTableMouseListener(this));
        this.studyScrollPane.setViewportView(this.studyTable);
        this.studyAddButton.setText(ServiceLocator.getResources().getString("keyBindings.add"));
        this.studyAddButton.setMargin(new Insets(2, 6, 2, 6));
        this.studyAddButton.setIcon(this.addIcon);
        this.studyAddButton.addActionListener(new StudyAddListener(this));
        this.studyModifyButton.setText(ServiceLocator.getResources().getString("keyBindings.viewModify"));
        this.studyModifyButton.setMargin(new Insets(2, 6, 2, 6));
        this.studyModifyButton.setIcon(this.editIcon);
        this.studyModifyButton.addActionListener(new StudyEditListener(this));
        this.studyRemoveButton.setText(ServiceLocator.getResources().getString("keyBindings.remove"));
        this.studyRemoveButton.setMargin(new Insets(2, 6, 2, 6));
        this.studyRemoveButton.setIcon(this.removeIcon);
        this.studyRemoveButton.addActionListener(new StudyRemoveListener(this));
        this.studyRemoveAllButton.setText(ServiceLocator.getResources().getString("keyBindings.removeAll"));
        this.studyRemoveAllButton.setMargin(new Insets(2, 6, 2, 6));
        this.studyRemoveAllButton.setIcon(this.removeAllIcon);
        this.studyRemoveAllButton.addActionListener(new StudyRemoveAllListener(this));
        final GroupLayout studyPanelLayout = new GroupLayout(this.studyPanel);
        this.studyPanel.setLayout(studyPanelLayout);
        studyPanelLayout
                .setHorizontalGroup(studyPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(
                                studyPanelLayout.createSequentialGroup().addContainerGap()
                                        .addGroup(
                                                studyPanelLayout
                                                        .createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(this.studyScrollPane, -1, 580, 32767)
                                                        .addGroup(studyPanelLayout.createSequentialGroup()
                                                                .addComponent(this.studyAddButton)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(this.studyModifyButton)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, 32767)
                                                                .addComponent(this.studyRemoveButton)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(this.studyRemoveAllButton)))
                                        .addContainerGap()));
        studyPanelLayout.linkSize(0, this.studyAddButton, this.studyModifyButton, this.studyRemoveAllButton,
                this.studyRemoveButton);
        studyPanelLayout
                .setVerticalGroup(studyPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                        studyPanelLayout.createSequentialGroup().addContainerGap()
                                .addComponent(this.studyScrollPane, -1, 444, 32767)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(
                                        studyPanelLayout
                                                .createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                .addComponent(this.studyAddButton).addComponent(this.studyModifyButton)
                                                .addComponent(this.studyRemoveAllButton).addComponent(this.studyRemoveButton))
                                .addContainerGap()));
        studyPanelLayout.linkSize(1, this.studyAddButton, this.studyModifyButton, this.studyRemoveAllButton,
                this.studyRemoveButton);
        // Tab order is viewer, screen, study; the color provider is given the pane it colors.
        this.tabbedPane.setTabColorProvider(new SelectedTabColorProvider(this.tabbedPane));
        this.tabbedPane.addTab(ServiceLocator.getResources().getString("keyBindings.viewerBindings"), this.viewerPanel);
        this.tabbedPane.addTab(ServiceLocator.getResources().getString("keyBindings.screenBindings"), this.screenPanel);
        this.tabbedPane.addTab(ServiceLocator.getResources().getString("keyBindings.studyBindings"), this.studyPanel);
        // The tabbed pane fills this panel inside container gaps, preferring 680 by 386 and
        // growing without limit.
        final GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                layout.createSequentialGroup().addContainerGap()
                        .addComponent(this.tabbedPane, -1, 680, 32767).addContainerGap()));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                layout.createSequentialGroup().addContainerGap()
                        .addComponent(this.tabbedPane, -1, 386, 32767).addContainerGap()));
    }

    /**
     * Creates a new binding with context viewer and edits it in a modal dialog owned by overlay,
     * so setVisible blocks until the dialog closes. A result of 0 counts as acceptance, and any
     * other value ends the loop with nothing added. The same binding object goes back to the
     * dialog on every pass.
     */
    void addViewerBinding(ActionEvent e) {
        final KeyBinding binding = new KeyBinding();
        binding.setContext("viewer");
        final KeyBindingDialog dlg = new KeyBindingDialog(this.overlay, true, binding);
        boolean done = false;
        // Reopen the dialog until the keystroke is free or the user cancels.
        do {
            dlg.setVisible(true);
            // On a non-zero result, continue jumps to the while test, which fails on that same
            // result and leaves the loop.
            if (dlg.getResult() != 0) continue;
            final KeyStroke ks = binding.getKeyStroke();
            // Duplicates are checked by keystroke in the viewer model only; screen and study
            // bindings are not consulted. Example: if the viewer list already holds the chosen
            // keystroke, the error is shown and the dialog opens again, while a free keystroke is
            // added and ends the loop.
            final KeyBinding existingBinding = this.viewerModel.findBinding(ks);
            if (existingBinding == null) {
                done = true;
                this.viewerModel.addBinding(binding);
                continue;
            }
            done = false;
            GUIUtil.showMessageDialog(this,
                    ServiceLocator.getResources().getString("keyBindings.bindingForKeyStrokeAlreadyExistsError"),
                    ServiceLocator.getResources().getString("err.dlg.generic.title"), 0);
        } while (!done && dlg.getResult() == 0);
    }

    /**
     * Edits the selected row. With no selection (-1), or no binding at that row, it returns
     * without opening a dialog. The event is not used, so the double-click path passes null.
     */
    void editViewerBinding(ActionEvent evt) {
        final int rowIdx = this.viewerTable.getSelectedRow();
        if (rowIdx == -1) {
            return;
        }
        final KeyBinding binding = this.viewerModel.getBinding(rowIdx);
        if (binding == null) {
            return;
        }
        // The dialog works on a copy, so the stored binding changes only after its keystroke
        // passes the check; a non-zero result leaves it untouched.
        final KeyBinding editableBinding = binding.copy();
        editableBinding.setContext("viewer");
        final KeyBindingDialog dlg = new KeyBindingDialog(this.overlay, true, editableBinding);
        boolean done = false;
        do {
            dlg.setVisible(true);
            if (dlg.getResult() != 0) continue;
            final KeyStroke ks = editableBinding.getKeyStroke();
            final KeyBinding existingBinding = this.viewerModel.findBinding(ks);
            // The clash test skips the binding being edited by comparing identity. Example:
            // confirming a binding with its own unchanged keystroke finds that same object and is
            // accepted, not reported as a duplicate.
            if (existingBinding != null && existingBinding != binding) {
                done = false;
                GUIUtil.showMessageDialog(this,
                        ServiceLocator.getResources().getString("keyBindings.bindingForKeyStrokeAlreadyExistsError"),
                        ServiceLocator.getResources().getString("err.dlg.generic.title"), 0);
                continue;
            }
            done = true;
            // copyFrom updates the object already in the model in place, so the model is asked to
            // refresh its table rather than getting a new row.
            binding.copyFrom(editableBinding);
            this.viewerModel.refreshTableAsync();
        } while (!done && dlg.getResult() == 0);
    }

    /**
     * Removes the selected row, then selects the row above it, so repeated removes move upward.
     * Example: removing row 3 selects row 2, while removing row 0 sets no new selection.
     */
    void removeViewerBinding(ActionEvent evt) {
        final int rowIdx = this.viewerTable.getSelectedRow();
        if (rowIdx == -1) {
            return;
        }
        this.viewerModel.removeBinding(rowIdx);
        if (rowIdx > 0) {
            this.viewerTable.getSelectionModel().setSelectionInterval(rowIdx - 1, rowIdx - 1);
        }
    }

    /**
     * Empties only the working viewer model; the settings keep their list until the next save.
     */
    final void removeAllViewerBindings(ActionEvent evt) {
        this.viewerModel.clear();
    }

    /**
     * Same flow as addViewerBinding, with context screen and an extra check against window/level
     * preset keystrokes.
     */
    final void addScreenBinding(ActionEvent e) {
        final KeyBinding binding = new KeyBinding();
        binding.setContext("screen");
        final KeyBindingDialog dlg = new KeyBindingDialog(this.overlay, true, binding);
        boolean done = false;
        do {
            dlg.setVisible(true);
            if (dlg.getResult() != 0) continue;
            final KeyStroke ks = binding.getKeyStroke();
            final KeyBinding existingBinding = this.screenModel.findBinding(ks);
            // Screen keystrokes must not clash with window/level preset shortcuts either.
            WindowLevelPreset existingPreset = null;
            // Uses the presets of the contrast page and falls back to the stored presets
            // when that returns null. If both are null, only binding clashes are checked.
            WindowLevelPresetList presets = ((LevelPresetsPanel) this.overlay.getContrastPage().getHandler())
                    .getPresets();
            if (presets == null) {
                presets = UserSettings.getInstance().getWindowLevelPresets();
            }
            if (presets != null) {
                existingPreset = presets.findPresetByKeyStroke(ks);
            }
            // A binding clash is reported ahead of a preset clash, and the binding is added only
            // when neither exists. The presets lookup above runs on every confirmed pass and needs
            // the contrast page's handler to be a LevelPresetsPanel for the cast to succeed.
            if (existingBinding != null) {
                done = false;
                GUIUtil.showMessageDialog(this,
                        ServiceLocator.getResources().getString("keyBindings.bindingForKeyStrokeAlreadyExistsError"),
                        ServiceLocator.getResources().getString("err.dlg.generic.title"), 0);
            } else if (existingPreset != null) {
                done = false;
                GUIUtil.showMessageDialog(this,
                        ServiceLocator.getResources()
                                .getString("keyBindings.winLevelPresetForKeyStrokeAlreadyExistsError"),
                        ServiceLocator.getResources().getString("err.dlg.generic.title"), 0);
            } else {
                done = true;
                this.screenModel.addBinding(binding);
            }
        } while (!done && dlg.getResult() == 0);
    }

    /**
     * Same flow as editViewerBinding with context screen, plus the preset check from
     * addScreenBinding.
     */
    final void editScreenBinding(ActionEvent evt) {
        final int rowIdx = this.screenTable.getSelectedRow();
        if (rowIdx == -1) {
            return;
        }
        final KeyBinding binding = this.screenModel.getBinding(rowIdx);
        if (binding == null) {
            return;
        }
        final KeyBinding editableBinding = binding.copy();
        editableBinding.setContext("screen");
        final KeyBindingDialog dlg = new KeyBindingDialog(this.overlay, true, editableBinding);
        boolean done = false;
        do {
            dlg.setVisible(true);
            if (dlg.getResult() != 0) continue;
            final KeyStroke ks = editableBinding.getKeyStroke();
            final KeyBinding existingBinding = this.screenModel.findBinding(ks);
            WindowLevelPreset existingPreset = null;
            WindowLevelPresetList presets = ((LevelPresetsPanel) this.overlay.getContrastPage().getHandler())
                    .getPresets();
            if (presets == null) {
                presets = UserSettings.getInstance().getWindowLevelPresets();
            }
            if (presets != null) {
                existingPreset = presets.findPresetByKeyStroke(ks);
            }
            // Only the binding check skips the binding being edited; a preset holding the
            // keystroke stops the edit even when the binding keeps its own keystroke.
            if (existingBinding != null && existingBinding != binding) {
                done = false;
                GUIUtil.showMessageDialog(this,
                        ServiceLocator.getResources().getString("keyBindings.bindingForKeyStrokeAlreadyExistsError"),
                        ServiceLocator.getResources().getString("err.dlg.generic.title"), 0);
            } else if (existingPreset != null) {
                done = false;
                GUIUtil.showMessageDialog(this,
                        ServiceLocator.getResources()
                                .getString("keyBindings.winLevelPresetForKeyStrokeAlreadyExistsError"),
                        ServiceLocator.getResources().getString("err.dlg.generic.title"), 0);
            } else {
                done = true;
                binding.copyFrom(editableBinding);
                this.screenModel.refreshTableAsync();
            }
        } while (!done && dlg.getResult() == 0);
    }

    /**
     * Same remove-then-select-above behaviour as removeViewerBinding, on the screen table.
     */
    final void removeScreenBinding(ActionEvent evt) {
        final int rowIdx = this.screenTable.getSelectedRow();
        if (rowIdx == -1) {
            return;
        }
        this.screenModel.removeBinding(rowIdx);
        if (rowIdx > 0) {
            this.screenTable.getSelectionModel().setSelectionInterval(rowIdx - 1, rowIdx - 1);
        }
    }

    /**
     * Clears the working screen model only; the settings change on the next save.
     */
    final void removeAllScreenBindings(ActionEvent evt) {
        this.screenModel.clear();
    }

    /**
     * Study version of addViewerBinding: context study, a check against the study model alone, and
     * no preset check.
     */
    final void addStudyBinding(ActionEvent e) {
        final KeyBinding binding = new KeyBinding();
        binding.setContext("study");
        final KeyBindingDialog dlg = new KeyBindingDialog(this.overlay, true, binding);
        boolean done = false;
        do {
            dlg.setVisible(true);
            if (dlg.getResult() != 0) continue;
            final KeyStroke ks = binding.getKeyStroke();
            final KeyBinding existingBinding = this.studyModel.findBinding(ks);
            if (existingBinding != null) {
                done = false;
                GUIUtil.showMessageDialog(this,
                        ServiceLocator.getResources().getString("keyBindings.bindingForKeyStrokeAlreadyExistsError"),
                        ServiceLocator.getResources().getString("err.dlg.generic.title"), 0);
                // continue goes to the while test, where done is false and the result is still 0,
                // so the dialog opens again.
                continue;
            }
            done = true;
            this.studyModel.addBinding(binding);
        } while (!done && dlg.getResult() == 0);
    }

    /**
     * Study version of editViewerBinding, with the same identity test that lets the edited binding
     * keep its keystroke.
     */
    final void editStudyBinding(ActionEvent evt) {
        final int rowIdx = this.studyTable.getSelectedRow();
        if (rowIdx == -1) {
            return;
        }
        final KeyBinding binding = this.studyModel.getBinding(rowIdx);
        if (binding == null) {
            return;
        }
        final KeyBinding editableBinding = binding.copy();
        editableBinding.setContext("study");
        final KeyBindingDialog dlg = new KeyBindingDialog(this.overlay, true, editableBinding);
        boolean done = false;
        do {
            dlg.setVisible(true);
            if (dlg.getResult() != 0) continue;
            final KeyStroke ks = editableBinding.getKeyStroke();
            final KeyBinding existingBinding = this.studyModel.findBinding(ks);
            if (existingBinding != null && existingBinding != binding) {
                done = false;
                GUIUtil.showMessageDialog(this,
                        ServiceLocator.getResources().getString("keyBindings.bindingForKeyStrokeAlreadyExistsError"),
                        ServiceLocator.getResources().getString("err.dlg.generic.title"), 0);
                continue;
            }
            done = true;
            binding.copyFrom(editableBinding);
            this.studyModel.refreshTableAsync();
        } while (!done && dlg.getResult() == 0);
    }

    /**
     * Removes the selected study row and selects the row above, as in the viewer tab.
     */
    final void removeStudyBinding(ActionEvent evt) {
        final int rowIdx = this.studyTable.getSelectedRow();
        if (rowIdx == -1) {
            return;
        }
        this.studyModel.removeBinding(rowIdx);
        if (rowIdx > 0) {
            this.studyTable.getSelectionModel().setSelectionInterval(rowIdx - 1, rowIdx - 1);
        }
    }

    /**
     * Clears the working study model; the settings change only when the models are saved.
     */
    final void removeAllStudyBindings(ActionEvent evt) {
        this.studyModel.clear();
    }

    /**
     * Only a double click opens the editor. The first click of it has already selected the row
     * through the table's own handling, and editViewerBinding reads that row.
     */
    void onViewerTableClick(MouseEvent evt) {
        if (evt.getClickCount() == 2) {
            this.editViewerBinding(null);
        }
    }

    /**
     * Double click on the screen table opens the screen binding editor for the selected row.
     */
    void onScreenTableClick(MouseEvent evt) {
        if (evt.getClickCount() == 2) {
            this.editScreenBinding(null);
        }
    }

    /**
     * Double click on the study table opens the study binding editor for the selected row.
     */
    void onStudyTableClick(MouseEvent evt) {
        if (evt.getClickCount() == 2) {
            this.editStudyBinding(null);
        }
    }
}
