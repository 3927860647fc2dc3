package imageviewer.jobs;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import elrono.resources.ServiceLocator;

public class FilterAction extends AbstractAction {
    /**
     * Creates a new instance of FilterAction
     */
    public FilterAction(PatientsStudiesPanel panel) {
        // The caption is read once, here; it does not follow later changes to the resources.
        super(ServiceLocator.getResources().getString("findFrame.filterCaption"));
        this.outer = panel;
    }

    final PatientsStudiesPanel outer;

    /**
     * Performs the filter action, which calls the search() method of the panel.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // The search runs in the handler, on whatever thread delivers the event.
        outer.search();
    }
}
