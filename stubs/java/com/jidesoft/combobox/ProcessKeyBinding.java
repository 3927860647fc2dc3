// Stand-in for the commercial JIDE combobox interface com.jidesoft.combobox.ProcessKeyBinding (not served): a
// component whose key binding processing can be called from outside, so a combo box can hand keys to it.
package com.jidesoft.combobox;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public interface ProcessKeyBinding {
    boolean processKeyBinding(KeyStroke keyStroke, KeyEvent event, int condition, boolean pressed);
}
