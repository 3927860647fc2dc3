package imageviewer.print;

/**
 * Updates the owner's preferred size from its current image and rendering while holding
 * owner.imageLock, then repaints only when asked.
 */
class DeferredRepaintTask implements Runnable {

    final boolean repaintFlag;
    final AnnotationManager owner;

    DeferredRepaintTask(AnnotationManager owner, boolean repaintFlag) {
        this.owner = owner;
        this.repaintFlag = repaintFlag;
    }

    public void run() {

        synchronized (owner.imageLock) {
            owner.updatePreferredSize(owner.image, owner.rendering);
            if (repaintFlag)
                owner.repaint();
        }

    }

}
