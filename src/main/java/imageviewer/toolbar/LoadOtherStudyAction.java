/*
 * Menu action for one entry in the lower, other-studies part of the priors popup. It loads that
 * study through the viewer's edit commands and passes the query results collected for the menu.
 */
package imageviewer.toolbar;

import imageviewer.loader.LoadOptions;
import elrono.dicom2.Study;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LoadOtherStudyAction implements ActionListener
{
    final PriorsMenuBuilder parent;

    final Study study;

    LoadOtherStudyAction(PriorsMenuBuilder parent, Study study)
    {
        this.parent = parent;
        this.study = study;
    }
    
    @Override
    public void actionPerformed(ActionEvent actionEvent)
    {
        LoadOptions loadOptions = new LoadOptions();
        loadOptions.setStartIndex(1);


        // The call matches the one in LoadPriorStudyAction, except that the fourth argument is 0
        // here instead of 1.
        parent.query.menuListener.owner.viewer.getEditCommands().load(parent.studyCollector, study, loadOptions, 0, "*", "LoadStudyFromFastPatientStudiesMenu", null, parent.query.menuListener.owner.viewerModel, parent.query.menuListener.owner);

    }
}
