package imageviewer.jobs;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import elrono.resources.ServiceLocator;

public class ClearFilterAction extends AbstractAction {
    /**
     * Creates a new instance of ClearFilterAction
     */
    public ClearFilterAction(PatientsStudiesPanel panel) {
        // The caption is read once, here; it does not follow later changes to the resources.
        super(ServiceLocator.getResources().getString("findFrame.clearFilterCaption"));
        this.outer = panel;
    }

    final PatientsStudiesPanel outer;

    /**
     * Performs the clear filter action by resetting the panel's filter state.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Clearing is done entirely by the panel; this action keeps no filter state.
        outer.resetFilterState();
    }
}
