/*
 * Called with the firing panel each time DicomAttrMatchPanel.notifyListeners runs.
 */
package imageviewer.hangingprotocol;

public interface MatchPanelListener {

    public void onPanelChanged(DicomAttrMatchPanel panel);
}
