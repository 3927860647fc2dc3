/*
 * Shows the configured hanging protocols in a table and lets the user add, edit, duplicate,
 * reorder, remove and reset them. markReady first takes a working copy of the protocol model from
 * ClientSettings, then builds the table on that copy, so every button acts only on the copy. The
 * copy is written back to the settings model whenever isSelectable or isEditable is asked after
 * the panel is ready. Add and edit open HangingProtocolRuleDialog and keep reopening it while the
 * user confirms a name that another protocol in the table already has.
 */
package imageviewer.hangingprotocol;

import com.kitfox.svg.app.beans.SVGIcon;

import imageviewer.ImageViewer;
import imageviewer.hanging.HangingProtocol;
import imageviewer.hanging.HangingProtocolTableModel;
import imageviewer.settings.ClientSettings;
import imageviewer.utility.GUIUtil;
import elrono.resources.ServiceLocator;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

public class HangingProtocolPanel extends ViewerPanel {

    // Data
    private HangingProtocolTableModel protocolModel = null;

    // Components
    private JButton addButton;
    private JButton duplicateButton;
    private JPanel buttonPanel;
    private JButton modifyButton;
    private JButton moveDownButton;
    private JButton moveUpButton;
    private JButton removeAllButton;
    private JButton removeButton;
    private JButton resetButton;
    private JScrollPane tableScrollPane;
    /**
     * Single-selection table whose selected row is the index that the edit, duplicate, remove and
     * move actions work on.
     */
    private JTable protocolTable;

    //
    // Constructors
    //

    public HangingProtocolPanel(ImageViewer viewer, SettingsDialog overlay) {
        super(viewer, overlay);
    }

    /**
     * Loads the protocols and builds the components.
     */
    @Override
    public void markReady() {
        // The working copy must exist before initComponents, which installs it as the table's
        // model and sizes its first two columns.
        loadProtocols();

        // Now we can do the initialization
        initComponents();

        super.markReady();
    }

    @Override
    public boolean isSelectable() {
        // The guard skips saving before markReady, when there is no working copy yet; once ready,
        // the current copy is written to the settings, and true is returned either way.
        if (ready)
            saveProtocols();

        return true;
    }

    @Override
    public boolean isRemovable() {
        return true;
    }

    @Override
    public boolean isEditable() {
        // Same write-back as isSelectable: once ready, edits in the working copy reach the
        // settings model before true is returned.
        if (ready)
            saveProtocols();

        return true;
    }

    private void loadProtocols() {
        // The panel edits this copy, not the settings model itself, so table changes stay local
        // until saveProtocols copies them back.
        protocolModel = ClientSettings.getInstance().getHangingProtocols().copy();
    }

    private void saveProtocols() {
        try {
            // Any exception from the copy-back is printed and swallowed, so callers such as
            // isSelectable still return true.
            ClientSettings.getInstance().getHangingProtocols().copyFrom(protocolModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // Frame Actions
    //

    public void confirmResetAll() {
        // JOptionPane.YES_OPTION and OK_OPTION share the value 0, so a Yes answer passes this
        // check; No or closing the dialog leaves the list untouched.
        if (GUIUtil.showWarningDialog(this, ServiceLocator.getResources().getString("hangingProtocolsFrame.resetAllToDefaultConfirm"), ServiceLocator.getResources().getString("warn.dlg.generic.title"), JOptionPane.YES_NO_OPTION) == JOptionPane.OK_OPTION) {
            // The list is emptied before loadDefaults runs, so the reset starts from no protocols
            // at all.
            protocolModel.clear();

            protocolModel.loadDefaults();
        }
    }

    public void addProtocol() {
        // Create a basic protocol
        String defaultName = "Hanging Protocol " + (protocolModel.protocolCount() + 1);

        HangingProtocol hangingProtocol = new HangingProtocol(defaultName);

        // Invoke the dialog
        HangingProtocolRuleDialog dialog = new HangingProtocolRuleDialog(viewer, overlay.getModel(), overlay, hangingProtocol);

        //
        // Ensure valid data before adding to table
        //

        boolean dialogGood = true;

        // The same dialog and protocol object are shown again after each rejected name, so the
        // user's other edits are kept; the loop ends on an accepted name or on any result other
        // than OK, and only an accepted name adds the protocol.
        do {
            dialog.setVisible(true);

            if (dialog.getResult() == JOptionPane.OK_OPTION) {
                // The name is read from the protocol object after the dialog closes, so the name
                // checked is the one the dialog left on it.
                if (protocolModel.getProtocolByName(hangingProtocol.getName()) != null) {
                    // In-table duplicate
                    dialogGood = false;

                    GUIUtil.showMessageDialog(this,
                            ServiceLocator.getResources().getString("hangingProtocolFrame.existingRuleNameError.msg"),
                            ServiceLocator.getResources().getString("err.dlg.generic.title"), JOptionPane.ERROR_MESSAGE);
                } else {
                    dialogGood = true;

                    protocolModel.addProtocol(hangingProtocol);
                }
            }
        } while (dialogGood == false && dialog.getResult() == JOptionPane.OK_OPTION);
    }

    public void editProtocol() {
        // This is -1 when nothing is selected, and the guard below makes the action do nothing
        // then.
        int index = protocolTable.getSelectedRow();

        if (index != -1) {
            HangingProtocol hangingProtocol = protocolModel.getProtocol(index);

            if (hangingProtocol != null) {
                // First, copy in the data
                HangingProtocol copy = hangingProtocol.copy();
                // Kept so that keeping the protocol's own name is not reported as a duplicate of
                // itself.
                String originalName = copy.getName();

                // Invoke the dialog
                HangingProtocolRuleDialog dialog = new HangingProtocolRuleDialog(viewer, overlay.getModel(), overlay, copy);

                //
                // Ensure the name is valid before copying data back
                //

                boolean dialogGood = true;

                do {
                    dialog.setVisible(true);

                    if (dialog.getResult() == JOptionPane.OK_OPTION) {
                        // Example: editing "A" and leaving the name "A" finds the original but
                        // matches originalName, so it is accepted; renaming it to "B" while
                        // another "B" exists is rejected and the dialog reopens.
                        if (protocolModel.getProtocolByName(copy.getName()) != null &&
                                !copy.getName().equals(originalName)) {
                            // In-table duplicate
                            dialogGood = false;

                            GUIUtil.showMessageDialog(this,
                                    ServiceLocator.getResources().getString("hangingProtocolFrame.existingRuleNameError.msg"),
                                    ServiceLocator.getResources().getString("err.dlg.generic.title"), JOptionPane.ERROR_MESSAGE);
                        } else {
                            dialogGood = true;

                            // Copy in the data & inform model
                            hangingProtocol.copyFrom(copy);

                            // The list itself is not changed through the model here, so the table
                            // is told to refresh to show the new values.
                            protocolModel.scheduleTableRefresh();
                        }
                    }
                } while (dialogGood == false && dialog.getResult() == JOptionPane.OK_OPTION);
            }
        }
    }

    public void duplicateProtocol() {
        int index = protocolTable.getSelectedRow();

        if (index != -1) {
            HangingProtocol protocol = protocolModel.getProtocol(index);

            if (protocol != null) {
                // Duplicate the protocol
                HangingProtocol copy = protocol.copy();

                // Rename properly
                String newName = copy.getName();
                // Suffixes are tried in order: for "CT" first "CT - Copy", then "CT - Copy 2", "CT
                // - Copy 3" and so on until a free name is found; i starts at 2 because the plain
                // "- Copy" is the first try.
                String name = newName + " - Copy";
                int i = 2;

                while (protocolModel.getProtocolByName(name) != null) {
                    name = newName + " - Copy " + i++;
                }

                copy.setName(name);

                protocolModel.addProtocol(copy);
            }
        }
    }

    public void removeProtocol() {
        int index = protocolTable.getSelectedRow();

        if (index != -1) {
            protocolModel.removeProtocol(index);

            // After removing row 3, row 2 is selected; removing row 0 sets no selection here.
            if (index > 0) {
                // Select the previous one
                protocolTable.getSelectionModel().setSelectionInterval(index - 1, index - 1);
            }
        }
    }

    public void resetAllProtocols() {
        // Empties the working copy with no confirmation and no defaults, unlike confirmResetAll.
        protocolModel.clear();
    }

    public void moveProtocolUp() {
        int index = protocolTable.getSelectedRow();

        // Rejects both no selection (-1) and the top row (0), which has nothing above to swap
        // with.
        if (index > 0) {
            // Both rows are fetched before either setProtocol call, since the first call
            // overwrites row index - 1.
            HangingProtocol iUp = protocolModel.getProtocol(index - 1);
            HangingProtocol i = protocolModel.getProtocol(index);

            // Swap
            protocolModel.setProtocol(i, index - 1);
            protocolModel.setProtocol(iUp, index);

            // The selection follows the moved protocol, so repeated clicks keep moving the same
            // one.
            protocolTable.getSelectionModel().setSelectionInterval(index - 1, index - 1);
        }
    }

    public void moveProtocolDown() {
        int index = protocolTable.getSelectedRow();

        // Valid rows are 0 through count - 2; e.g. with 5 protocols rows 0 to 3 can move down,
        // while the last row and no selection (-1) cannot.
        if (index >= 0 && index < protocolModel.protocolCount() - 1) {
            // Both rows are fetched before either setProtocol call, since the first call
            // overwrites row index + 1.
            HangingProtocol iDown = protocolModel.getProtocol(index + 1);
            HangingProtocol i = protocolModel.getProtocol(index);

            // Swap
            protocolModel.setProtocol(i, index + 1);
            protocolModel.setProtocol(iDown, index);

            // The selection follows the moved protocol, so repeated clicks keep moving the same
            // one.
            protocolTable.getSelectionModel().setSelectionInterval(index + 1, index + 1);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // Component initialization
    //

    private void initComponents() {
        buttonPanel = new JPanel();
        tableScrollPane = new JScrollPane();
        protocolTable = new JTable();
        addButton = new JButton();
        modifyButton = new JButton();
        removeButton = new JButton();
        removeAllButton = new JButton();
        moveUpButton = new JButton();
        moveDownButton = new JButton();
        duplicateButton = new JButton();
        resetButton = new JButton();

        buttonPanel.setBorder(BorderFactory.createTitledBorder(ServiceLocator.getResources().getString("hangingProtocolsFrame.frameTitle")));
        protocolTable.setFont(GUIUtil.defaultFont);
        // The table shows the working copy directly, so changes the actions make to the model
        // appear in it.
        protocolTable.setModel(protocolModel);
        // With auto-resize off, the preferred widths below are kept and a wider table scrolls
        // horizontally inside tableScrollPane.
        protocolTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Single selection keeps getSelectedRow meaningful as the one row each action targets.
        protocolTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        protocolTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                onTableMouse(evt);
            }
        });

        tableScrollPane.setViewportView(protocolTable);

        // The model must provide at least two columns, which get fixed preferred widths of 180 and
        // 400 pixels.
        protocolTable.getColumnModel().getColumn(0).setPreferredWidth(180);
        protocolTable.getColumnModel().getColumn(1).setPreferredWidth(400);
        protocolTable.setRowHeight(GUIUtil.fontLineHeight);

        addButton.setText(ServiceLocator.getResources().getString("hangingProtocolsFrame.addCaption"));
        addButton.setMargin(new Insets(2, 6, 2, 6));
        SVGIcon addIcon = GUIUtil.loadSvgIcon("Add.svg");
        addIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
        addButton.setIcon(addIcon);
        addButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onAddAction(evt);
            }
        });

        modifyButton.setText(ServiceLocator.getResources().getString("hangingProtocolsFrame.modifyCaption"));
        modifyButton.setMargin(new Insets(2, 6, 2, 6));
        SVGIcon editIcon = GUIUtil.loadSvgIcon("Edit.svg");
        editIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
        modifyButton.setIcon(editIcon);
        modifyButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onEditAction(evt);
            }
        });

        removeButton.setText(ServiceLocator.getResources().getString("hangingProtocolsFrame.removeCaption"));
        removeButton.setMargin(new Insets(2, 6, 2, 6));
        SVGIcon removeIcon = GUIUtil.loadSvgIcon("Remove.svg");
        removeIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
        removeButton.setIcon(removeIcon);
        removeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onRemoveAction(evt);
            }
        });

        removeAllButton.setText(ServiceLocator.getResources().getString("hangingProtocolsFrame.removeAllCaption"));
        removeAllButton.setMargin(new Insets(2, 6, 2, 6));
        SVGIcon resetIcon = GUIUtil.loadSvgIcon("RemoveAll.svg");
        resetIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
        removeAllButton.setIcon(resetIcon);
        // Remove-all runs resetAllProtocols, which clears without asking, while resetButton below
        // asks first and reloads defaults.
        removeAllButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onResetAllAction(evt);
            }
        });

        // The move buttons get only a tooltip and an icon, no caption.
        moveUpButton.setToolTipText(ServiceLocator.getResources().getString("hangingProtocolsFrame.moveUpCaption"));
        moveUpButton.setHorizontalAlignment(SwingConstants.LEFT);
        moveUpButton.setMargin(new Insets(2, 6, 2, 6));
        SVGIcon upIcon = GUIUtil.loadSvgIcon("Up.svg");
        upIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
        moveUpButton.setIcon(upIcon);
        moveUpButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onMoveUpAction(evt);
            }
        });

        moveDownButton.setToolTipText(ServiceLocator.getResources().getString("hangingProtocolsFrame.moveDownCaption"));
        moveDownButton.setHorizontalAlignment(SwingConstants.LEFT);
        moveDownButton.setMargin(new Insets(2, 6, 2, 6));
        SVGIcon downIcon = GUIUtil.loadSvgIcon("Down.svg");
        downIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
        moveDownButton.setIcon(downIcon);
        moveDownButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onMoveDownAction(evt);
            }
        });

        duplicateButton.setText(ServiceLocator.getResources().getString("hangingProtocolsFrame.duplicateCaption"));
        duplicateButton.setMargin(new Insets(2, 6, 2, 6));
        SVGIcon duplicateIcon = GUIUtil.loadSvgIcon("Duplicate.svg");
        duplicateIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
        duplicateButton.setIcon(duplicateIcon);
        duplicateButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onDuplicateAction(evt);
            }
        });

        resetButton.setText(ServiceLocator.getResources().getString("hangingProtocolsFrame.resetAllToDefault"));
        resetButton.setMargin(new Insets(2, 6, 2, 6));
        resetButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onConfirmResetAction(evt);
            }
        });

        GroupLayout buttonPanelLayout = new GroupLayout(buttonPanel);

        buttonPanel.setLayout(buttonPanelLayout);

        // Horizontal layout: the table, with the up and down buttons in a column to its right;
        // below, add, modify, duplicate, an 18-pixel gap and reset on one row, and remove and
        // remove-all on another, with a trailing gap taking any extra width.
        buttonPanelLayout.setHorizontalGroup(buttonPanelLayout.createParallelGroup(Alignment.LEADING).addGroup(buttonPanelLayout.createSequentialGroup().addContainerGap().addGroup(buttonPanelLayout.createParallelGroup(Alignment.LEADING).addGroup(Alignment.TRAILING, buttonPanelLayout.createSequentialGroup().addComponent(tableScrollPane).addPreferredGap(ComponentPlacement.RELATED).addGroup(buttonPanelLayout.createParallelGroup(Alignment.LEADING).addComponent(moveUpButton).addComponent(moveDownButton, Alignment.TRAILING))).addGroup(buttonPanelLayout.createSequentialGroup().addGroup(buttonPanelLayout.createParallelGroup(Alignment.LEADING).addGroup(buttonPanelLayout.createSequentialGroup().addComponent(removeButton).addPreferredGap(ComponentPlacement.RELATED).addComponent(removeAllButton)).addGroup(buttonPanelLayout.createSequentialGroup().addComponent(addButton).addPreferredGap(ComponentPlacement.RELATED).addComponent(modifyButton).addPreferredGap(ComponentPlacement.RELATED).addComponent(duplicateButton).addGap(18, 18, 18).addComponent(resetButton))).addGap(0, 0, Short.MAX_VALUE))).addContainerGap()));

        buttonPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[]{moveDownButton, moveUpButton});

        // Reset is left out, so it keeps its own width while these five share one width.
        buttonPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[]{addButton, duplicateButton, modifyButton, removeAllButton, removeButton});

        // Vertically the table prefers 310 pixels and can grow, the up and down buttons sit
        // top-aligned beside it, and the two button rows follow on shared baselines.
        buttonPanelLayout.setVerticalGroup(buttonPanelLayout.createParallelGroup(Alignment.LEADING).addGroup(buttonPanelLayout.createSequentialGroup().addContainerGap().addGroup(buttonPanelLayout.createParallelGroup(Alignment.LEADING).addGroup(buttonPanelLayout.createSequentialGroup().addComponent(moveUpButton).addPreferredGap(ComponentPlacement.RELATED).addComponent(moveDownButton).addGap(0, 0, Short.MAX_VALUE)).addComponent(tableScrollPane, GroupLayout.DEFAULT_SIZE, 310, Short.MAX_VALUE)).addPreferredGap(ComponentPlacement.UNRELATED).addGroup(buttonPanelLayout.createParallelGroup(Alignment.BASELINE).addComponent(addButton).addComponent(modifyButton).addComponent(duplicateButton).addComponent(resetButton)).addPreferredGap(ComponentPlacement.RELATED).addGroup(buttonPanelLayout.createParallelGroup(Alignment.BASELINE).addComponent(removeButton).addComponent(removeAllButton)).addContainerGap()));

        // All six captioned buttons, reset included, share one height.
        buttonPanelLayout.linkSize(SwingConstants.VERTICAL, new Component[]{addButton, duplicateButton, modifyButton, removeAllButton, removeButton, resetButton});

        buttonPanelLayout.linkSize(SwingConstants.VERTICAL, new Component[]{moveDownButton, moveUpButton});

        GroupLayout layout = new GroupLayout(this);

        this.setLayout(layout);

        // The titled button panel fills this panel, with container gaps on each side.
        layout.setHorizontalGroup(layout.createParallelGroup(Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(buttonPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap()));

        layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(buttonPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap()));
    }

    private void onTableMouse(MouseEvent evt) {
        // onEditAction ignores its event, so the null passed on a double click is never read.
        if (evt.getClickCount() == 2)
            // Double-click
            onEditAction(null);
    }

    private void onAddAction(ActionEvent evt) {
        addProtocol();
    }

    final void onEditAction(ActionEvent evt) {
        editProtocol();
    }

    final void onRemoveAction(ActionEvent evt) {
        removeProtocol();
    }

    final void onResetAllAction(ActionEvent evt) {
        resetAllProtocols();
    }

    final void onMoveUpAction(ActionEvent evt) {
        moveProtocolUp();
    }

    final void onMoveDownAction(ActionEvent evt) {
        moveProtocolDown();
    }

    final void onDuplicateAction(ActionEvent evt) {
        duplicateProtocol();
    }

    final void onConfirmResetAction(ActionEvent evt) {
        confirmResetAll();
    }
}
