/*
 * Button panel that clears its own font and colors after each look-and-feel refresh, so AWT takes
 * them from its parent.
 */
package com.jidesoft.combobox;

import com.jidesoft.dialog.ButtonPanel;

class DateChooserPanel$0 extends ButtonPanel {
    final DateChooserPanel dateChooserPanel;

    DateChooserPanel$0(DateChooserPanel panel) {
        this.dateChooserPanel = panel;
    }

    public void updateUI() {
        super.updateUI();
        // Runs after super.updateUI so that any values the refresh installed are dropped rather
        // than kept.
        clearStyleOverrides();
    }

    private void clearStyleOverrides() {
        setFont(null);
        setBackground(null);
        setForeground(null);
    }
}
