/*
 * Callbacks that PresentationRegistry calls when presentations are added or removed.
 */
package elrono.model2;

public interface PresentationListener {
    void onPresentationAdded(PresentationState2 presentation);
    void onPresentationRemoved(PresentationState2 presentation);
}
