package imageviewer.hangingprotocol;

/**
 * Each run refreshes the owner's view rows; it holds no other state.
 */
class RefreshRunnable implements Runnable {

    final HangingProtocolPanel2 owner;

    RefreshRunnable(HangingProtocolPanel2 argOwner) {
        owner = argOwner;
    }

    @Override
    public void run() {
        owner.updateAll();
    }
}
