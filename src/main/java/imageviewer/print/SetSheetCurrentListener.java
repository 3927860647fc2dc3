/*
 * Forwards each action event unchanged to onSetSheetCurrent on the PrintToolPanel passed to the
 * constructor.
 */
package imageviewer.print;

class SetSheetCurrentListener implements java.awt.event.ActionListener {

    SetSheetCurrentListener(PrintToolPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        panel.onSetSheetCurrent(evt);
    }

    final PrintToolPanel panel;
}
