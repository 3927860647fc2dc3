// Stand-in for the Windows look and feel's table header UI com.sun.java.swing.plaf.windows.WindowsTableHeaderUI,
// which the JDK has only on Windows: the basic table header UI, so the in-tree Windows cell-style header UI
// compiles and runs elsewhere.
package com.sun.java.swing.plaf.windows;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTableHeaderUI;

public class WindowsTableHeaderUI extends BasicTableHeaderUI {
    public static ComponentUI createUI(JComponent c) {
        return new WindowsTableHeaderUI();
    }
}
