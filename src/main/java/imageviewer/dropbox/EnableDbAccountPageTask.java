/*
 * Sets the enabled flag of the wizard's dbAccountPage to the given value, then refreshes the
 * navigation buttons to match.
 */
package imageviewer.dropbox;

class EnableDbAccountPageTask implements Runnable
{
    final ShareDialog wizard;
    final boolean enabled;


    EnableDbAccountPageTask(ShareDialog wizard, boolean enabled)
    {
        this.wizard = wizard;
        this.enabled = enabled;
    }


    @Override
    public void run()
    {
        wizard.dbAccountPage.setPageEnabled(enabled);
        wizard.updateNavigationButtons();
    }
}
