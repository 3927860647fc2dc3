package imageviewer.print;

/**
 * Reapplies the owner's current image and keepZoom setting while holding owner.lock, then repaints
 * only when asked.
 */
class DeferredRepaintTask implements Runnable {

    final boolean repaintFlag;
    final AnnotationManager owner;

    DeferredRepaintTask(AnnotationManager owner, boolean repaintFlag) {
        this.owner = owner;
        this.repaintFlag = repaintFlag;
    }

    public void run() {

        synchronized (owner.lock) {
            owner.setImage(owner.image, owner.keepZoom);
            if (repaintFlag)
                owner.repaint();
        }

    }

}
