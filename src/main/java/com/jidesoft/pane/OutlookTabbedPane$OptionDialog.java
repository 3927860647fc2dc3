/*
 * Dialog that lets the user reorder the tab titles and tick which ones are shown.
 * createContentPanel builds a check box list from pane.titles, ticks the rows whose tab buttons
 * are visible, and copies the titles into pane.optionTitles. The move buttons then reorder
 * optionTitles and rebuild the list model while carrying the ticks along. OK hands optionTitles to
 * applyOptions and hides the dialog, while Cancel only hides it. All working state lives in pane
 * fields: optionList, listModel, optionTitles and the move buttons.
 */
package com.jidesoft.pane;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.swing.CheckBoxList;
import com.jidesoft.swing.JideSwingUtilities;
import com.jidesoft.swing.JideTitledBorder;
import com.jidesoft.swing.PartialEtchedBorder;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

public class OutlookTabbedPane$OptionDialog extends StandardDialog {
    final OutlookTabbedPane pane;

    public OutlookTabbedPane$OptionDialog(OutlookTabbedPane pane, Frame frame, String title) {
        super(frame, title);
        this.pane = pane;
    }

    public OutlookTabbedPane$OptionDialog(OutlookTabbedPane pane, Dialog dialog, String title) {
        super(dialog, title);
        this.pane = pane;
    }

    /**
     * Builds the vertical column of Move Up, Move Down and Reset. Each label and mnemonic comes
     * from the pane's resource strings, and both move buttons are stored on the pane.
     */
    private ButtonPanel createMoveButtonPanel() {
        ButtonPanel panel;
        JButton resetButton;

        panel = new ButtonPanel(SwingConstants.VERTICAL);
        pane.moveUpButton = new JButton(pane.getResourceString("OutlookTabbedPane.option.moveUp"));
        // The mnemonic is the first character of the resource string, so an empty string here
        // throws StringIndexOutOfBoundsException.
        pane.moveUpButton.setMnemonic(pane.getResourceString("OutlookTabbedPane.option.moveUp.mnemonic").charAt(0));
        pane.moveDownButton = new JButton(pane.getResourceString("OutlookTabbedPane.option.moveDown"));
        pane.moveDownButton.setMnemonic(pane.getResourceString("OutlookTabbedPane.option.moveDown.mnemonic").charAt(0));
        resetButton = new JButton(pane.getResourceString("OutlookTabbedPane.option.reset"));
        resetButton.setMnemonic(pane.getResourceString("OutlookTabbedPane.option.reset.mnemonic").charAt(0));
        panel.addButton(pane.moveUpButton);
        panel.addButton(pane.moveDownButton);
        panel.addButton(resetButton);

        // Move Up starts disabled. createContentPanel selects row 0, which the handler below
        // refuses to move anyway because idx <= 0.
        pane.moveUpButton.setEnabled(false);
        pane.moveUpButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int iteration = OutlookTabbedPane.iteration;
                // Returns when no row is selected (-1) or when the top row is selected, since it
                // has nothing above it.
                int idx = pane.optionList.getSelectedIndex();
                if (idx <= 0) {
                    return;
                }
                Object origItem = pane.optionTitles[idx];
                // The ticks are copied out by index before the model is replaced and cleared
                // below. They are swapped along with the titles so each tick stays with its title.
                boolean[] sel = new boolean[pane.optionList.getModel().getSize()];
                for (int i = 0; i < sel.length; i++) {
                    sel[i] = pane.optionList.getCheckBoxListSelectionModel().isSelectedIndex(i);
                    if (iteration == 0) {
                        continue;
                    }
                    break;
                }

                // For example, titles [A, B, C] with B selected (idx 1) become [B, A, C], and row
                // 0 is then selected.
                pane.optionTitles[idx] = pane.optionTitles[idx - 1];
                pane.optionTitles[idx - 1] = (String) origItem;
                boolean tmp = sel[idx];
                sel[idx] = sel[idx - 1];
                sel[idx - 1] = tmp;
                // The model is rebuilt from optionTitles rather than edited in place. The moved
                // row is then reselected, the ticks are cleared, and the saved ticks are added
                // back one by one.
                pane.listModel = createListModel(pane.optionTitles);
                pane.optionList.setModel(pane.listModel);
                pane.optionList.setSelectedIndex(idx - 1);
                pane.optionList.getCheckBoxListSelectionModel().clearSelection();
                for (int i = 0; i < sel.length; i++) {
                    if (sel[i]) {
                        pane.optionList.getCheckBoxListSelectionModel().addSelectionInterval(i, i);
                    }
                    if (iteration == 0) {
                        continue;
                    }
                    break;
                }
            }
        });
        pane.moveDownButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int iteration = OutlookTabbedPane.iteration;
                int idx = pane.optionList.getSelectedIndex();
                if (idx < 0) {
                    return;
                }
                Object origItem = pane.optionTitles[idx];
                boolean[] sel = new boolean[pane.optionList.getModel().getSize()];
                for (int i = 0; i < sel.length; i++) {
                    sel[i] = pane.optionList.getCheckBoxListSelectionModel().isSelectedIndex(i);
                    if (iteration == 0) {
                        continue;
                    }
                    break;
                }

                // Mirrors Move Up in the other direction. For example, idx 1 in [A, B, C] gives
                // [A, C, B] with row 2 selected.
                pane.optionTitles[idx] = pane.optionTitles[idx + 1];
                pane.optionTitles[idx + 1] = (String) origItem;
                boolean tmp = sel[idx];
                sel[idx] = sel[idx + 1];
                sel[idx + 1] = tmp;
                pane.listModel = createListModel(pane.optionTitles);
                pane.optionList.setModel(pane.listModel);
                pane.optionList.setSelectedIndex(idx + 1);
                pane.optionList.getCheckBoxListSelectionModel().clearSelection();
                for (int i = 0; i < sel.length; i++) {
                    if (sel[i]) {
                        pane.optionList.getCheckBoxListSelectionModel().addSelectionInterval(i, i);
                    }
                    if (iteration == 0) {
                        continue;
                    }
                    break;
                }
            }
        });
        resetButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Restores the title order from pane.titles and re-derives the ticks from which
                // tab buttons are visible. This drops both the moves and the tick changes made in
                // the dialog but not yet applied.
                pane.optionTitles = pane.createTitles(pane.titles);
                pane.listModel = createListModel(pane.titles);
                pane.optionList.setModel(pane.listModel);
                updateSelection(pane.optionList);
            }
        });

        return panel;
    }


    /**
     * Builds the OK and Cancel row with labels for the pane's locale. OK passes optionTitles to
     * applyOptions with true and then hides the dialog. Cancel hides it without applying anything.
     * OK is also the dialog's default action and the root pane's default button, so Enter
     * confirms.
     */
    public ButtonPanel createButtonPanel() {
        ButtonPanel panel = new ButtonPanel();
        panel.setBorder(BorderFactory.createEmptyBorder(0, 10, 6, 10));

        AbstractAction okAction = new AbstractAction(JideSwingUtilities.getOKString(pane.getLocale())) {
            public void actionPerformed(ActionEvent e) {
                pane.applyOptions(pane.optionTitles, true);
                pane.optionDialog.setVisible(false);
            }
        };

        AbstractAction cancelAction = new AbstractAction(JideSwingUtilities.getCancelString(pane.getLocale())) {
            public void actionPerformed(ActionEvent e) {
                pane.optionDialog.setVisible(false);
            }
        };

        JButton okButton = new JButton(okAction);
        panel.addButton(okButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        JButton cancelButton = new JButton(cancelAction);
        panel.addButton(cancelButton, ButtonPanel.CANCEL_BUTTON);
        setDefaultCancelAction(cancelAction);

        setDefaultAction(okAction);
        getRootPane().setDefaultButton(okButton);

        return panel;
    }

    /**
     * Ticks row i when tab button i is visible, pairing rows with tabButtons by position. The list
     * must therefore have no more rows than tabButtons.
     */
    protected void updateSelection(CheckBoxList list) {
        int iteration = OutlookTabbedPane.iteration;
        list.getCheckBoxListSelectionModel().clearSelection();
        for (int i = 0; i < list.getModel().getSize(); i++) {
            boolean isVisible = ((AbstractButton) pane.tabButtons.elementAt(i)).isVisible();
            if (iteration == 0) {
                if (isVisible) {
                    list.getCheckBoxListSelectionModel().addSelectionInterval(i, i);
                }
            } else {
                break;
            }
        }
    }

    /**
     * Copies the vector's elements into a new DefaultListModel in order. An empty vector gives an
     * empty model.
     */
    protected ListModel createListModel(Vector titles) {
        int iteration = OutlookTabbedPane.iteration;
        DefaultListModel listModel = new DefaultListModel();
        for (Enumeration e = titles.elements(); ; ) {
            if (iteration == 0) {
                if (e.hasMoreElements()) {
                    {
                        listModel.addElement(e.nextElement());
                    }
                } else break;
            }
            if (iteration != 0) break;
        }
        return listModel;
    }

    /**
     * Does the same as the Vector overload for a String array; the move handlers use it to rebuild
     * the list from the edited optionTitles.
     */
    protected ListModel createListModel(String[] titles) {
        int iteration = OutlookTabbedPane.iteration;
        DefaultListModel listModel = new DefaultListModel();
        String[] arr = titles;
        for (int l = arr.length, i = 0; ; i++) {
            if (iteration == 0) {
                if (i < l) {
                    String title = arr[i];
                    if (iteration == 0) {
                        listModel.addElement(title);
                    }
                } else break;
            }
            if (iteration != 0) break;
        }
        return listModel;
    }


    /**
     * Returns null, so this dialog supplies no banner panel.
     */
    public JComponent createBannerPanel() {
        return null;
    }

    /**
     * Lays out the list and the move column inside a titled border. The move buttons are built
     * first, then the model from pane.titles, then the ticks from tab visibility, then row 0 is
     * selected. Only after that is optionTitles copied from pane.titles, so moves start from the
     * current title order.
     */
    public JComponent createContentPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout(12, 12));
        panel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(10, 6, 6, 6),
                new JideTitledBorder(new PartialEtchedBorder(1, 1), pane.getResourceString("OutlookTabbedPane.display"))));
        panel.add(createMoveButtonPanel(), BorderLayout.AFTER_LINE_ENDS);
        pane.listModel = createListModel(pane.titles);
        pane.optionList = new CheckBoxList(pane.listModel) {
            // Makes the viewport at least 200 pixels wide and keeps any wider preferred width
            // unchanged.
            public Dimension getPreferredScrollableViewportSize() {
                Dimension d = super.getPreferredScrollableViewportSize();
                if (OutlookTabbedPane.iteration == 0) {
                    if (d.width < 200) {
                        d.width = 200;
                    }
                }
                return d;
            }
        };
        pane.optionList.setVisibleRowCount(8);
        pane.optionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The single row selection chooses which title the move buttons act on. It is kept apart
        // from the check box ticks, which live in getCheckBoxListSelectionModel.
        pane.optionList.getSelectionModel().addListSelectionListener(new SelectionListener(this));
        updateSelection(pane.optionList);
        pane.optionList.setSelectedIndex(0);
        panel.add(new JScrollPane(pane.optionList));
        pane.optionTitles = pane.createTitles(pane.titles);
        return panel;
    }
}
