package com.jidesoft.combobox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener that refreshes the preview font of fontChooserPanel on every action.
 */
class FontChooserPanel$2 implements ActionListener {
    final FontChooserPanel fontChooserPanel;

    FontChooserPanel$2(FontChooserPanel jidechooserpanel) {
        this.fontChooserPanel = jidechooserpanel;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent) {
        this.fontChooserPanel.setPreviewLabelFont();
    }

}
