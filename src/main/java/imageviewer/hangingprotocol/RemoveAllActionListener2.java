/*
 * Forwards every action event it receives to the owning HangingProtocolFramePanel's
 * importBodyPartFromImage method, passing the event unchanged.
 */
package imageviewer.hangingprotocol;

class RemoveAllActionListener2 implements java.awt.event.ActionListener {

    final HangingProtocolFramePanel owner;

    RemoveAllActionListener2(HangingProtocolFramePanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(java.awt.event.ActionEvent e) {
        owner.importBodyPartFromImage(e);
    }
}
