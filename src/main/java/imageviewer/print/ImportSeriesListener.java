/*
 * Forwards each action event unchanged to onImportSeries on the PrintToolPanel passed to the
 * constructor.
 */
package imageviewer.print;

class ImportSeriesListener implements java.awt.event.ActionListener {

    ImportSeriesListener(PrintToolPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        panel.onImportSeries(evt);
    }

    final PrintToolPanel panel;
}
