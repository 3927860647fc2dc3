/*
 * Handles a pick from a menu whose item texts match the pane's titles. It finds the position of
 * the matching title and works out the content area left after the stacked tab buttons, the button
 * panel and extraHeight. It then hides every tab component and shows only the chosen one, sized to
 * that area.
 */
package com.jidesoft.pane;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JMenuItem;

class OutlookTabbedPane$MenuItemSelectionListener implements ActionListener {
    final OutlookTabbedPane pane;

    OutlookTabbedPane$MenuItemSelectionListener(OutlookTabbedPane pane) {
        this.pane = pane;
    }

    public void actionPerformed(ActionEvent evt) {
        int i = -1;
        int iteration = OutlookTabbedPane.iteration;
        JMenuItem mi = (JMenuItem) evt.getSource();
        for (int j = 0; j < pane.titles.size(); j++) {
            {
                if (iteration == 0) {
                    if (mi.getText().equals(pane.titles.elementAt(j))) {
                        i = j;
                        break;
                    }
                }
            }
            if (iteration != 0) {
                break;
            }
        }
        int[] indices = pane.createCounts();
        Insets tp = pane.getInsets();
        int bui = pane.getWidth() - tp.left - tp.right;
        int bh = indices.length;
        int bi = pane.getBottomButtonCount();
        {
            // bh is the number of entries from createCounts less the bottom button count, floored
            // at 0. For example, 6 entries with 2 bottom buttons give 4, and 1 entry with 3 bottom
            // buttons gives 0.
            if (iteration == 0) {
                if (bi > 0) {
                    if (bh >= bi) {
                        bh -= bi;
                    } else bh = 0;
                }
            } else bh = bi;
        }
        JButton button = (JButton) pane.getButtons().elementAt(0);
        pane.customizeButton(button);
        int bh2 = button.getPreferredSize().height;
        // The first button's preferred height stands for every stacked button. For example, height
        // 500, zero insets, 4 buttons of 30, a button panel of 40 and extraHeight 10 leave 500 -
        // 120 - 40 - 10 = 330.
        int ch = pane.getHeight() - tp.top - tp.bottom - bh * bh2 - pane.getButtonPanelHeight() - pane.extraHeight;
        if (iteration == 0)
            if (i < 0) return;


        for (int j = 0; j < pane.getTabCount(); j++) {
            pane.getComponentAt(j).setVisible(false);
        }
        pane.setSelectedIndex(i);
        Component c = pane.getComponentAt(indices[i]);
        c.setBounds(tp.left, tp.top, bui, ch);
        c.setVisible(true);
    }
}
