package com.jidesoft.combobox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener that refreshes the preview font of this$0 on every action.
 */
class FontChooserPanel$2 implements ActionListener {
    final FontChooserPanel this$0;

    FontChooserPanel$2(FontChooserPanel jidechooserpanel) {
        this.this$0 = jidechooserpanel;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent) {
        this.this$0.setPreviewLabelFont();
    }

}
