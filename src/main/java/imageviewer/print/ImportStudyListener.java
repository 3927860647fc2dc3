/*
 * Forwards each action event unchanged to onImportStudy on the PrintToolPanel passed to the
 * constructor.
 */
package imageviewer.print;

class ImportStudyListener implements java.awt.event.ActionListener {

    ImportStudyListener(PrintToolPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        panel.onImportStudy(evt);
    }

    final PrintToolPanel panel;
}
