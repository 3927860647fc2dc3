/*
 * Stand-in for the commercial JIDE AutoHideContainer (not served): the bar on one side of the
 * manager with a button for each autohidden frame of that side.
 */
package com.jidesoft.docking;

import java.awt.FlowLayout;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.MouseInputListener;

public class AutoHideContainer extends JPanel {
    private final int side;
    private final AutoHideContainer$MouseInputCreator creator;

    public AutoHideContainer(int side, AutoHideContainer$MouseInputCreator creator) {
        this.side = side;
        this.creator = creator;
        boolean vertical = side == DockContext.DOCK_SIDE_EAST || side == DockContext.DOCK_SIDE_WEST;
        if (vertical) {
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        } else {
            setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
        }
    }

    public int getSide() {
        return side;
    }

    /** Adds the side button of an autohidden frame. */
    public JButton addFrame(DockableFrame frame) {
        JButton button = new JButton(frame.getSideTitle(), frame.getFrameIcon());
        button.setName(frame.getKey());
        button.setFocusable(false);
        MouseInputListener listener = creator.createAutoHideMouseInputListener(frame, side);
        if (listener != null) {
            button.addMouseListener(listener);
            button.addMouseMotionListener(listener);
        }
        add(button);
        return button;
    }
}
