/*
 * Forwards each action event unchanged to onSetAllBoxesCurrent on the PrintToolPanel passed to the
 * constructor.
 */
package imageviewer.print;

class SetAllBoxesCurrentListener implements java.awt.event.ActionListener {

    SetAllBoxesCurrentListener(PrintToolPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        panel.onSetAllBoxesCurrent(evt);
    }

    final PrintToolPanel panel;
}
