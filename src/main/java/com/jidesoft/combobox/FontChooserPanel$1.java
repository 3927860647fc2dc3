package com.jidesoft.combobox;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Listener that refreshes the preview font of fontChooserPanel on every change event.
 */
class FontChooserPanel$1 implements ChangeListener {
    final FontChooserPanel fontChooserPanel;

    FontChooserPanel$1(FontChooserPanel jidechooserpanel) {
        this.fontChooserPanel = jidechooserpanel;
    }

    @Override
    public void stateChanged(ChangeEvent changeevent) {
        this.fontChooserPanel.setPreviewLabelFont();
    }

}
