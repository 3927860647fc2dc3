/*
 * Forwards every action event it receives to the owning HangingProtocolFramePanel's
 * importModalityFromImage method, passing the event unchanged.
 */
package imageviewer.hangingprotocol;

class ResetActionListener implements java.awt.event.ActionListener {

    final HangingProtocolFramePanel owner;

    ResetActionListener(HangingProtocolFramePanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(java.awt.event.ActionEvent e) {
        owner.importModalityFromImage(e);
    }
}
