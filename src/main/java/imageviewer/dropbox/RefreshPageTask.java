/*
 * Calls onPageEntered on the wizard's dbAccountPage again, repeating its page-entry handling.
 */
package imageviewer.dropbox;

class RefreshPageTask implements Runnable
{
    final ShareDialog wizard;


    RefreshPageTask(ShareDialog wizard)
    {
        this.wizard = wizard;
    }


    @Override
    public void run()
    {
        wizard.dbAccountPage.onPageEntered();
    }
}
