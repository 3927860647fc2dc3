/*
 * Refills the load-items popups of the toolbar's horizontal and vertical load split buttons from
 * the viewer's edit commands, using the same viewer model for both.
 */
package imageviewer.toolbar;

/**
 * Refills the popup menus of both load split buttons.
 */
class PopupMenuRefreshTask implements Runnable
{
    final PatientStudiesToolbar owner;

    PopupMenuRefreshTask(PatientStudiesToolbar owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        // Clearing the popup first stops repeated runs from stacking duplicate items.
        owner.loadSplitButton.getPopupMenu().removeAll();
        owner.viewer.getEditCommands().addLoadItems(owner.loadSplitButton.getPopupMenu(), owner.viewerModel);

        owner.verticalLoadSplitButton.getPopupMenu().removeAll();
        owner.viewer.getEditCommands().addLoadItems(owner.verticalLoadSplitButton.getPopupMenu(), owner.viewerModel);
    }

}
