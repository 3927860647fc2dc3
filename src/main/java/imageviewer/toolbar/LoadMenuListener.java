/*
 * Only opening the menu triggers work, a call to the toolbar's refreshLater. Closing and
 * cancelling are ignored, and the listener keeps no state beyond its owner.
 */
package imageviewer.toolbar;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Refills the load menus when the horizontal load split button opens its menu, so the entries follow the
 * current load sources.
 */
class LoadMenuListener implements MenuListener
{
    final PatientStudiesToolbar owner;

    LoadMenuListener(PatientStudiesToolbar owner)
    {
        this.owner = owner;
    }

    @Override
    public void menuSelected(MenuEvent e)
    {
        owner.refreshLater();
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
