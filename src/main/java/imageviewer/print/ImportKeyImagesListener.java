/*
 * Forwards each action event unchanged to onImportKeyImages on the PrintToolPanel passed to the
 * constructor.
 */
package imageviewer.print;

class ImportKeyImagesListener implements java.awt.event.ActionListener {

    ImportKeyImagesListener(PrintToolPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        panel.onImportKeyImages(evt);
    }

    final PrintToolPanel panel;
}
