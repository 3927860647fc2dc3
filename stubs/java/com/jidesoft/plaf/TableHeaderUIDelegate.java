// Stand-in for the commercial JIDE interface com.jidesoft.plaf.TableHeaderUIDelegate (not served): what a
// DelegateTableHeaderUI hands its painting and mouse events to.
package com.jidesoft.plaf;

import java.awt.event.MouseEvent;

public interface TableHeaderUIDelegate {
    void uninstallAllListeners();

    void mouseClicked(MouseEvent e);

    void mousePressed(MouseEvent e);

    void mouseReleased(MouseEvent e);

    void mouseEntered(MouseEvent e);

    void mouseExited(MouseEvent e);

    void mouseMoved(MouseEvent e);

    void mouseDragged(MouseEvent e);
}
