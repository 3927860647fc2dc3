// Stand-in for the commercial JIDE combobox class com.jidesoft.combobox.ListChooserPanel (not served): a popup panel
// with a list of the combo box model's items; clicking or pressing Enter on an item selects it.
package com.jidesoft.combobox;

import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ComboBoxModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;

public class ListChooserPanel extends PopupPanel {
    protected final JList list;
    private int maximumRowCount = 8;

    public ListChooserPanel(ComboBoxModel model) {
        setLayout(new BorderLayout());
        list = new JList(model);
        setupList(list);
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                if (isCommitOnClick()) {
                    setSelectedObject(list.getSelectedValue());
                }
            }
        });
        list.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER && isCommitOnClick()) {
                    setSelectedObject(list.getSelectedValue());
                }
            }
        });
        add(new JScrollPane(list), BorderLayout.CENTER);
        setDefaultFocusComponent(list);
    }

    protected void setupList(JList list) {
    }

    /** Whether a click (or Enter) on an item selects it at once. */
    protected boolean isCommitOnClick() {
        return true;
    }

    public JList getList() { return list; }

    public void setRenderer(ListCellRenderer renderer) {
        if (renderer != null) {
            list.setCellRenderer(renderer);
        }
    }

    public int getMaximumRowCount() { return maximumRowCount; }

    public void setMaximumRowCount(int count) {
        maximumRowCount = count;
        list.setVisibleRowCount(count);
    }

    @Override
    public void setSelectedObject(Object object) {
        super.setSelectedObject(object);
        if (list.getSelectedValue() != object) {
            list.setSelectedValue(object, true);
        }
    }

    @Override
    public boolean needsButtons() {
        return false;
    }
}
