/*
 * Forwards each action event unchanged to onImportScreen on the PrintToolPanel passed to the
 * constructor.
 */
package imageviewer.print;

class ImportScreenListener implements java.awt.event.ActionListener {

    ImportScreenListener(PrintToolPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        panel.onImportScreen(evt);
    }

    final PrintToolPanel panel;
}
