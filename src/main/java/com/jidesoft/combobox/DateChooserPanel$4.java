/*
 * Label whose preferred size is at least the owning panel's week-of-year cell width and height;
 * each dimension that falls short is raised to that minimum.
 */
package com.jidesoft.combobox;

import com.jidesoft.swing.NullLabel;

import java.awt.Dimension;

class DateChooserPanel$4 extends NullLabel {
    final DateChooserPanel dateChooserPanel;

    DateChooserPanel$4(DateChooserPanel panel, String s) {
        super(s);
        this.dateChooserPanel = panel;
    }

    public Dimension getPreferredSize() {
        // Example: text that needs 12 by 14 with cell sizes of 20 by 16 gives 20 by 16, while text
        // wider than 20 keeps its own width.
        Dimension dimension = super.getPreferredSize();
        if (dimension.width < this.dateChooserPanel._cellWeekOfYearWidth)
            dimension.width = this.dateChooserPanel._cellWeekOfYearWidth;
        if (dimension.height < this.dateChooserPanel._cellWeekOfYearHeight)
            dimension.height = this.dateChooserPanel._cellWeekOfYearHeight;
        return dimension;
    }
}
