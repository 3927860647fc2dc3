// Stand-in for the macOS look and feel's table header UI com.apple.laf.AquaTableHeaderUI, which the JDK has only
// on macOS: the basic table header UI, so the in-tree Aqua cell-style header UI compiles and runs elsewhere.
package com.apple.laf;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTableHeaderUI;

public class AquaTableHeaderUI extends BasicTableHeaderUI {
    public static ComponentUI createUI(JComponent c) {
        return new AquaTableHeaderUI();
    }

    @Override
    public void installDefaults() {
        super.installDefaults();
    }

    @Override
    public void uninstallDefaults() {
        super.uninstallDefaults();
    }
}
