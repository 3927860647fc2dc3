/*
 * Forwards every action event it receives to the owning HangingProtocolFramePanel's
 * onModalityChanged method, passing the event unchanged.
 */
package imageviewer.hangingprotocol;

class EditActionListener2 implements java.awt.event.ActionListener {

    final HangingProtocolFramePanel owner;

    EditActionListener2(HangingProtocolFramePanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(java.awt.event.ActionEvent e) {
        owner.onModalityChanged(e);
    }
}
