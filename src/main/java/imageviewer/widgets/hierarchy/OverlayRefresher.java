/*
 * Runnable that makes an InstanceTable start or stop its overlay to match the source's lock state.
 */
package imageviewer.widgets.hierarchy;

class OverlayRefresher implements Runnable {

    final InstanceTable owner;

    OverlayRefresher(InstanceTable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.refreshOverlay();
    }

}
