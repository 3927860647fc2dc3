/*
 * Comparator that puts an outer docking manager before one whose main container lies inside it;
 * unrelated pairs compare equal.
 */
package com.jidesoft.docking;

import java.awt.Component;
import java.util.Comparator;

class DefaultDockingManager$MenuChangeStateListener$0 implements Comparator<DockingManager> {
    final DefaultDockingManager$MenuChangeStateListener menuChangeStateListener;

    DefaultDockingManager$MenuChangeStateListener$0(DefaultDockingManager$MenuChangeStateListener listener) {
        this.menuChangeStateListener = listener;
    }

    /**
     * Example: with A inside B, compare(A, B) returns 1 and compare(B, A) returns -1; each nonzero
     * result also requires controlFlag 0.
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
