/*
 * Resizes the HangingProtocolRuleDialog that owns the viewer dialog: a partial refresh saves its
 * bounds and shrinks it to minimum size, and a full refresh restores the saved bounds.
 */
package imageviewer.hangingprotocol;

class ViewerRefreshTask implements Runnable
{
    final ViewerUpdateThread thread;
    
    ViewerRefreshTask(ViewerUpdateThread thread) { this.thread = thread; }
    
    @Override
    public void run() {
        if (!thread.fullRefresh) {
            ((HangingProtocolRuleDialog)thread.owner.owner).saveBounds();
            ((HangingProtocolRuleDialog)thread.owner.owner).shrinkToMinimum();
        }
        else {
            ((HangingProtocolRuleDialog)thread.owner.owner).restoreBounds();
        }
    }        
}
