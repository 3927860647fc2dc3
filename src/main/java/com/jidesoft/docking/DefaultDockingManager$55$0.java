/*
 * Comparator that puts an outer docking manager before one nested in it; the global listener uses
 * it for focus-gained events.
 */
package com.jidesoft.docking;

import java.awt.Component;
import java.util.Comparator;

class DefaultDockingManager$55$0 implements Comparator<DockingManager> {
    final DefaultDockingManager$55 handler;

    DefaultDockingManager$55$0(DefaultDockingManager$55 handler) {
        this.handler = handler;
    }

    /**
     * Example: with A's main container inside B, compare(A, B) gives 1 and compare(B, A) gives -1;
     * unrelated pairs give 0, as does every case when controlFlag is nonzero.
     */
    public int compare(DockingManager m1, DockingManager m2) {
        boolean contained = DockingUtils.isContainedIn((Component)m1.getMainContainer(), (DockingManager)m2);
        if (DefaultDockingManager.controlFlag == 0 && contained) {
            return 1;
        } else {
            contained = DockingUtils.isContainedIn((Component)m2.getMainContainer(), (DockingManager)m1);
            if (DefaultDockingManager.controlFlag == 0 && contained) {
                return -1;
            } else {
                return 0;
            }
        }
    }
}
