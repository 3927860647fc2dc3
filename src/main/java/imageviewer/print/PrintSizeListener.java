/*
 * Size-choice listener that ignores the chosen column and row counts and has the panel push its
 * display mode to the model first, then to the controller.
 */
package imageviewer.print;

import imageviewer.widgets.SizeListener;

class PrintSizeListener implements SizeListener { final PrintSettingsPanel2 panel;
    PrintSizeListener(PrintSettingsPanel2 panel) { this.panel = panel; }
    @Override
    public void onSizeChosen(int columns, int rows) {
        panel.pushDisplayModeToModel();
        panel.pushDisplayModeToController();
    }
}
