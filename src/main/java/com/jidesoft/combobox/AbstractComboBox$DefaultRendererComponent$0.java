/*
 * Mouse listener for a renderer component. A left-button press on an enabled combo box moves focus
 * to that combo box and calls its actionPerformed.
 */
package com.jidesoft.combobox;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

class AbstractComboBox$DefaultRendererComponent$0 extends MouseAdapter {
	final AbstractComboBox$DefaultRendererComponent rendererComponent;
	final AbstractComboBox box;
    
    AbstractComboBox$DefaultRendererComponent$0(final AbstractComboBox$DefaultRendererComponent rendererComponent, final AbstractComboBox abstractComboBox) {
    	this.rendererComponent = rendererComponent;
        this.box = abstractComboBox;
    }
    
    public void mousePressed(final MouseEvent mouseevent) {
        // Presses on a disabled combo and right or middle presses are ignored.
        if (!this.rendererComponent.comboBox.isEnabled() || !SwingUtilities.isLeftMouseButton(mouseevent)) {
            return;
        }
        this.rendererComponent.comboBox.requestFocus();
        // actionPerformed receives null here, so it must not rely on reading the event.
        this.rendererComponent.comboBox.actionPerformed(null);
    }
}
