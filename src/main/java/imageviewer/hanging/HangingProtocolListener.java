/*
 * Callbacks HangingProtocol sends to its weakly held listeners: onChanged for any criteria,
 * prior-flag or tool change, and add, remove, change and clear events for views and steps.
 */
package imageviewer.hanging;

public interface HangingProtocolListener {
    public void onChanged();
    public void onViewAdded(ViewSpec view);
    public void onViewRemoved(ViewSpec view);
    public void onViewChanged(ViewSpec view);
    public void onViewsCleared();
    public void onStepAdded(HangingProtocolStep step);
    public void onStepRemoved(HangingProtocolStep step);
    public void onStepChanged(HangingProtocolStep step);
    public void onStepsCleared();
}
