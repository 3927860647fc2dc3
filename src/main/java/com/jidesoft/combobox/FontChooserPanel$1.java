package com.jidesoft.combobox;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Listener that refreshes the preview font of this$0 on every change event.
 */
class FontChooserPanel$1 implements ChangeListener {
    final FontChooserPanel this$0;

    FontChooserPanel$1(FontChooserPanel jidechooserpanel) {
        this.this$0 = jidechooserpanel;
    }

    @Override
    public void stateChanged(ChangeEvent changeevent) {
        this.this$0.setPreviewLabelFont();
    }

}
