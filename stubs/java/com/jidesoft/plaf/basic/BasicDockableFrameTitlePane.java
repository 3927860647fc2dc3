/*
 * Stand-in for the commercial JIDE dockable frame title pane (not served; jide-oss lacks it):
 * a plain bar with the frame's icon and title and a button per available frame action.
 */
package com.jidesoft.plaf.basic;

import com.jidesoft.docking.DockableFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class BasicDockableFrameTitlePane extends JPanel {
    private final DockableFrame frame;
    private final JLabel titleLabel = new JLabel();
    private final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 1, 0));

    public BasicDockableFrameTitlePane(DockableFrame frame) {
        super(new BorderLayout());
        this.frame = frame;
        setBorder(BorderFactory.createEmptyBorder(1, 4, 1, 1));
        buttons.setOpaque(false);
        add(titleLabel, BorderLayout.CENTER);
        add(buttons, BorderLayout.EAST);
        refresh();
    }

    public DockableFrame getDockableFrame() {
        return frame;
    }

    /** Takes the title, icon, buttons and active colours from the frame again. */
    public void refresh() {
        titleLabel.setText(frame.getTitle());
        titleLabel.setIcon(frame.getFrameIcon());
        buttons.removeAll();
        int available = frame.getAvailableButtons();
        addButton(available, DockableFrame.BUTTON_FLOATING, frame.getFloatingAction());
        addButton(available, DockableFrame.BUTTON_AUTOHIDE, frame.getAutohideAction());
        addButton(available, DockableFrame.BUTTON_HIDE_AUTOHIDE, frame.getHideAutohideAction());
        addButton(available, DockableFrame.BUTTON_MAXIMIZE, frame.getMaximizeAction());
        addButton(available, DockableFrame.BUTTON_CLOSE, frame.getCloseAction());
        Color background = frame.isActive() ? UIManager.getColor("activeCaption") : UIManager.getColor("inactiveCaption");
        Color foreground = frame.isActive() ? UIManager.getColor("activeCaptionText") : UIManager.getColor("inactiveCaptionText");
        setBackground(background != null ? background : Color.LIGHT_GRAY);
        titleLabel.setForeground(foreground != null ? foreground : Color.BLACK);
        revalidate();
        repaint();
    }

    private void addButton(int available, int flag, Action action) {
        if ((available & flag) == 0 || action == null) {
            return;
        }
        JButton button = new JButton(action);
        // text only as the tooltip, so the bar stays small
        button.setText(null);
        Object name = action.getValue(Action.NAME);
        if (button.getIcon() == null && name != null && name.toString().length() > 0) {
            button.setText(name.toString().substring(0, 1));
        }
        button.setMargin(new Insets(0, 2, 0, 2));
        button.setFocusable(false);
        button.setEnabled(action.isEnabled());
        buttons.add(button);
    }
}
