/*
 * Privileged action that unregisters the shared global AWT event listener from the default toolkit
 * and clears the static reference.
 */
package com.jidesoft.docking;

import java.awt.Toolkit;
import java.security.PrivilegedAction;

final class DefaultDockingManager$6 implements PrivilegedAction {
    public Object run() {
        // Removal also needs controlFlag 0; the field is cleared either way.
        if (DefaultDockingManager.controlFlag == 0 && DefaultDockingManager.globalEventListener != null) {
            Toolkit.getDefaultToolkit().removeAWTEventListener(DefaultDockingManager.globalEventListener);
        }

        DefaultDockingManager.globalEventListener = null;
        return null;
    }
}
