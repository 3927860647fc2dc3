/*
 * Forwards each row and column choice from a size selection straight to the combo through
 * setSizeAndNotify.
 */
package imageviewer.widgets;

class ComboSizeListener implements SizeListener {
    final DisplayModeChooserComboBox combo;

    ComboSizeListener(DisplayModeChooserComboBox combo) {
        this.combo = combo;
    }

    public void onSizeChosen(int rows, int cols) {
        combo.setSizeAndNotify(rows, cols);
    }
}
