/*
 * Stand-in for the commercial JIDE SlidingAnimator (not served): shows an autohidden frame in
 * the manager's sliding container next to its side bar, at once and without animation, and
 * hides it again.
 */
package com.jidesoft.docking;

import java.awt.Component;
import java.awt.Container;

public class SlidingAnimator {
    private final DockableFrame slidingFrame;
    private final Container slidingContainer;
    private final SlidingAnimator$Handler handler;
    private boolean showing;

    public SlidingAnimator(DockableFrame slidingFrame, Container slidingContainer, SlidingAnimator$Handler handler) {
        this.slidingFrame = slidingFrame;
        this.slidingContainer = slidingContainer;
        this.handler = handler;
    }

    public DockableFrame getSlidingFrame() {
        return slidingFrame;
    }

    public Component getSlidingComponent() {
        return showing ? slidingFrame : null;
    }

    public boolean isShowing() {
        return showing;
    }

    /** Puts the frame into the sliding container and reports it open. */
    public void show() {
        handler.handleBeginShowing(slidingFrame);
        slidingContainer.removeAll();
        slidingContainer.add(slidingFrame);
        slidingContainer.setVisible(true);
        showing = true;
        slidingContainer.revalidate();
        slidingContainer.repaint();
        handler.handleOpened(slidingFrame);
    }

    /** Takes the frame out of the sliding container and reports it hidden. */
    public void hideImmediately() {
        boolean wasShowing = showing;
        showing = false;
        slidingContainer.remove(slidingFrame);
        slidingContainer.setVisible(false);
        slidingContainer.revalidate();
        slidingContainer.repaint();
        if (wasShowing) {
            handler.handleHidden(slidingFrame);
        } else {
            handler.handleShowingCancelled(slidingFrame);
        }
    }
}
