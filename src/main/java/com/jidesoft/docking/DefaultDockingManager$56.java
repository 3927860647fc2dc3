package com.jidesoft.docking;

import java.awt.Toolkit;
import java.security.PrivilegedAction;

final class DefaultDockingManager$56 implements PrivilegedAction {
    public Object run() {
        // focus, mouse, mouse motion and window focus events
        Toolkit.getDefaultToolkit().addAWTEventListener(DefaultDockingManager.globalEventListener, 524340L);
        return null;
    }
}
