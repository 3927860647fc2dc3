/*
 * Sets the enabled flag of the wizard's espAccountPage to the given value, then refreshes the
 * navigation buttons to match.
 */
package imageviewer.dropbox;

class EnableEspAccountPageTask implements Runnable
{
    final ShareDialog wizard;
    final boolean enabled;


    EnableEspAccountPageTask(ShareDialog wizard, boolean enabled)
    {
        this.wizard = wizard;
        this.enabled = enabled;
    }


    @Override
    public void run()
    {
        wizard.espAccountPage.setPageEnabled(enabled);
        wizard.updateNavigationButtons();
    }
}
