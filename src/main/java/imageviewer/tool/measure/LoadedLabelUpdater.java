/*
 * Writes one series title into both loaded-value labels of a StackToolPanel when run, as both text
 * and tooltip; StackToolPanel creates one instance in setLoadedLabels.
 */
package imageviewer.tool.measure;

class LoadedLabelUpdater implements Runnable {

    final StackToolPanel owner;
    final String loadedText;

    LoadedLabelUpdater(StackToolPanel issuer, String seriesTitle) {
        this.owner = issuer;
        this.loadedText = seriesTitle;
    }

    @Override
    public void run() {
        owner.horizontalLoadedValue.setText(loadedText);
        owner.horizontalLoadedValue.setToolTipText(loadedText);
        owner.verticalLoadedValue.setText(loadedText);
        owner.verticalLoadedValue.setToolTipText(loadedText);
    }
}
