package imageviewer.hangingprotocol;

/**
 * Forwards the action event to the owner's onBodyPartChanged handler.
 */
class ForwardActionListener implements java.awt.event.ActionListener {

    final HangingProtocolFramePanel owner;

    ForwardActionListener(HangingProtocolFramePanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(java.awt.event.ActionEvent e) {
        owner.onBodyPartChanged(e);
    }
}
