/*
 * Stand-in for the commercial JIDE ContainerContainer (not served): the split container that
 * holds the frame groups of one dock side, side by side or one above another.
 */
package com.jidesoft.docking;

import com.jidesoft.swing.JideSplitPane;

public class ContainerContainer extends JideSplitPane {
    public ContainerContainer(int orientation) {
        super(orientation);
    }
}
