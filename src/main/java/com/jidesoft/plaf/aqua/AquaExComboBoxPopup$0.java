package com.jidesoft.plaf.aqua;

import javax.swing.JList;

/**
 * Popup list whose ensureIndexIsVisible ignores -1, so having no item never triggers scrolling.
 */
class AquaExComboBoxPopup$0 extends JList {

    final AquaExComboBoxPopup owner;


    AquaExComboBoxPopup$0(AquaExComboBoxPopup aquaExComboBoxPopup) {
        owner = aquaExComboBoxPopup;
    }

    /**
     * Scrolls the item at <code>index</code> into view, ignoring -1 (no item).
     *
     * @param index the index of the item to make visible
     */
    @Override
    public void ensureIndexIsVisible(int index) {
        if (index != -1) {
            super.ensureIndexIsVisible(index);
        }
    }
}
