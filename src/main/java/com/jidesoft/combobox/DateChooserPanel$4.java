package com.jidesoft.combobox;

import com.jidesoft.swing.NullLabel;

import java.awt.Dimension;

class DateChooserPanel$4 extends NullLabel {
    final DateChooserPanel this$0;

    DateChooserPanel$4(DateChooserPanel panel, String s) {
        super(s);
        this.this$0 = panel;
    }

    /**
     * Grows the label to at least the panel's week-of-year cell width and height. A larger text
     * size is kept as is.
     */
    public Dimension getPreferredSize() {
        Dimension dimension = super.getPreferredSize();
        if (dimension.width < this.this$0._cellWeekOfYearWidth)
            dimension.width = this.this$0._cellWeekOfYearWidth;
        if (dimension.height < this.this$0._cellWeekOfYearHeight)
            dimension.height = this.this$0._cellWeekOfYearHeight;
        return dimension;
    }
}
