/*
 * Stand-in for the commercial JIDE Workspace (not served): the centre area of a docking
 * manager, a plain panel that the program fills (BorderLayout).
 */
package com.jidesoft.docking;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class Workspace extends JPanel {
    private String layoutConstraint = "flexible";
    private boolean acceptDockableFrame;

    public Workspace() {
        super(new BorderLayout());
    }

    public String getLayoutConstraint() {
        return layoutConstraint;
    }

    public void setLayoutConstraint(String layoutConstraint) {
        this.layoutConstraint = layoutConstraint;
    }

    public boolean isAcceptDockableFrame() {
        return acceptDockableFrame;
    }

    public void setAcceptDockableFrame(boolean acceptDockableFrame) {
        this.acceptDockableFrame = acceptDockableFrame;
    }
}
