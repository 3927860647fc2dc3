/*
 * Sets the enabled flag of the wizard's uploadPage to the given value, then refreshes the
 * navigation buttons to match.
 */
package imageviewer.dropbox;

class EnableUploadPageTask implements Runnable
{
    final ShareDialog wizard;
    final boolean enabled;


    EnableUploadPageTask(ShareDialog wizard, boolean enabled)
    {
        this.wizard = wizard;
        this.enabled = enabled;
    }


    @Override
    public void run()
    {
        wizard.uploadPage.setPageEnabled(enabled);
        wizard.updateNavigationButtons();
    }
}
