/*
 * Focus listener that repaints the renderer component's combo box on each focus gain or loss
 * reported to it, so the combo is redrawn to match the new focus state.
 */
package com.jidesoft.combobox;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

class AbstractComboBox$DefaultRendererComponent$1 implements FocusListener {
	final AbstractComboBox$DefaultRendererComponent rendererComponent;
	final AbstractComboBox box;
    
    AbstractComboBox$DefaultRendererComponent$1(final AbstractComboBox$DefaultRendererComponent rendererComponent, final AbstractComboBox abstractComboBox) {
    	this.rendererComponent = rendererComponent;
    	this.box = abstractComboBox;
    }
    
    public void focusGained(final FocusEvent focusevent) {
        this.rendererComponent.comboBox.repaint();
    }
    
    /**
     * Losing focus repaints too, otherwise the combo would keep drawing itself as focused.
     */
    public void focusLost(final FocusEvent focusevent) {
        this.rendererComponent.comboBox.repaint();
    }
}
