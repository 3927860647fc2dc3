/*
 * Each time the menu opens, it reads the owner's viewer, split button and model anew, so the item
 * states follow the model of that moment. Closing and cancelling the menu do nothing.
 */
package imageviewer.toolbar;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Updates the enabled state of the horizontal export menu's items each time the menu opens.
 */
class ExportMenuListener implements MenuListener
{
    final PatientStudiesToolbar owner;

    ExportMenuListener(PatientStudiesToolbar owner)
    {
        this.owner = owner;
    }

    @Override
    public void menuSelected(MenuEvent e)
    {
        owner.viewer.getCommandSet().updateExportMenuItemStates(owner.exportSplitButton.getPopupMenu(), owner.viewerModel);
    }

    @Override
    public void menuDeselected(MenuEvent e)
    {
    }

    @Override
    public void menuCanceled(MenuEvent e)
    {
    }
}
