package imageviewer.toolbar;

import com.jidesoft.swing.JideSplitButton;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * On-demand popup menu listener.
 * When the menu is selected, it will populate the menu dynamically with the studies of the patient of the
 * currently displayed image.
 */
class PriorsMenuListener implements MenuListener  {
    /**
     * Remember which button we are talking about
     */
    final JideSplitButton button;
    
    final PatientStudiesToolbar owner;

    PriorsMenuListener(PatientStudiesToolbar owner, JideSplitButton button)
    {
        this.owner = owner;
        this.button = button;
    }

    @Override
    public void menuCanceled(MenuEvent e)
    {
    }

    @Override
    public void menuDeselected(MenuEvent e)
    {
    }

    @Override
    public void menuSelected(MenuEvent e)
    {
        //remove any old studies
        button.getPopupMenu().removeAll();

        //add placeholder, so the menu is visible immediately
        button.getPopupMenu().add(owner.otherStudiesLabel);
        button.getPopupMenu().add(owner.searchingLabel);
        // Pack before showing so the popup resizes to fit the two placeholder rows.
        button.getPopupMenu().pack();
        button.getPopupMenu().revalidate();
        button.getPopupMenu().repaint();

        // The query runs on its own thread so the menu opens at once. PriorsMenuBuilder later
        // replaces the placeholders on the event thread.
        PriorsQueryTask r = new PriorsQueryTask(this);
        Thread thread = new Thread(r, "PriorsQueryThread");
        thread.setPriority(Thread.NORM_PRIORITY);
        thread.start();
    }
}
