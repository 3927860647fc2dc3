package imageviewer.loader;

import imageviewer.ImageViewer;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.ViewerSession;
import elrono.dicom2.PatientNode;
import elrono.dicom2.Study;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

/**
 * Menu action that sets the verified mark on each selected study. It looks up the screen under the
 * right-click that opened the popup. For each tree study and its patient node it builds a new
 * model study and passes it to markVerified. The tree study is marked verified only if that call
 * returns true; a false result leaves the table entry unchanged.
 */
class MarkVerifiedListener implements ActionListener {
	
	/**
	 * Right-click event that opened the popup; its point, not the menu click, picks the screen.
	 */
	final MouseEvent e;
	/**
	 * Entries are cast to Study one by one, so a non-study entry throws ClassCastException partway
	 * through.
	 */
	final ArrayList selectedItems;
	final SelectionActions owner;

	MarkVerifiedListener(SelectionActions ac, MouseEvent ev, ArrayList selected) {
		this.owner = ac;
		this.e = ev;
		this.selectedItems = selected;
	}

	@Override
	public void actionPerformed(ActionEvent outerE) {

		// find screen that currently contains mouse cursor
		Point p = e.getPoint();
		// Screen coordinates are needed here because the following rectangle is matched against
		// whole screens.
		SwingUtilities.convertPointToScreen(p, e.getComponent());

		java.awt.Rectangle selectionArea = new java.awt.Rectangle(p.x, p.y, 1, 1);

		ScreenPanel display = ImageViewer.getInstance().findViewerContaining(selectionArea);
		if (display == null) {
			display = ImageViewer.getInstance().getPrimaryViewer();
		}

		for(int i = 0; i < selectedItems.size(); i++) {
			Study study = (Study)selectedItems.get(i);
			PatientNode parentNode = (PatientNode) study.getParent();
			
			elrono.model.Study s = new elrono.model.Study(ViewerSession.getInstance().getClient().getPixelHandler(), "Study");
			// A null parent leaves the patient-derived fields of the model study unset.
			if (parentNode != null) {
				s.setStudyId(parentNode.getPatientId());
				s.setStudyDate(parentNode.getIssuerId());
				s.setPatientName(parentNode.getPatientName());
				s.setStudyTime(parentNode.getBirthDate());
				s.setDescription(parentNode.getPatientSex());
			}
			s.setStudyUid(study.getStudyInstanceUid());
			s.setDisplayName(study.getStudyDescription());
			s.setStartTime(study.getStudyDate());
			s.setEndTime(study.getStudyTime());
			s.setDateLabel(study.getAccessionNumber());
			s.setCustomSubtitle(study.getOperatorName());
			s.setCustomSubtitle(study.getInstitutionName());
			
			// update the local status only if the server accepted the change
			if(ImageViewer.getInstance().getEditCommands().markVerified(display, s, true, true)) {
				study.setStatusVerified(true);
			}
		}
	}
}
