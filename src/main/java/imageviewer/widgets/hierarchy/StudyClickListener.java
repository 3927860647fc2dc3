/*
 * Callbacks for a left double-click or single right-click on a study row, given the mouse event,
 * clicked study and all selected studies.
 */
package imageviewer.widgets.hierarchy;

import java.awt.event.MouseEvent;
import java.util.ArrayList;

import elrono.dicom2.Study;

public interface StudyClickListener
{
    void studyDoubleClicked(MouseEvent e, Study study, ArrayList selectedInstances);
    void studyRightClicked(MouseEvent e, Study study, ArrayList selectedInstances);
}
