/*
 * Forwards every action event it receives to the owning HangingProtocolFramePanel's
 * importStudyField method, passing the event unchanged.
 */
package imageviewer.hangingprotocol;

class RemoveActionListener2 implements java.awt.event.ActionListener {

    final HangingProtocolFramePanel owner;

    RemoveActionListener2(HangingProtocolFramePanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(java.awt.event.ActionEvent e) {
        owner.importStudyField(e);
    }
}
