package imageviewer.loader;

import imageviewer.ImageViewer;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.ViewerSession;
import elrono.dicom2.PatientNode;
import elrono.dicom2.Study;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

/**
 * Asks the edit commands to mark each listed study read. The local status changes only where that
 * call returns true.
 */
class MarkReadAction implements ActionListener {
	final MouseEvent event;
	final ArrayList studies;
	final WorklistMenuHandler owner;

	MarkReadAction(WorklistMenuHandler owner, MouseEvent mouseEvent, ArrayList list) {
		this.owner = owner;
		this.event = mouseEvent;
		this.studies = list;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// The right-click point, in screen coordinates, picks the viewer screen under it. If no
		// screen contains it, the primary viewer is used.
		Point p = this.event.getPoint();
		// getPoint returns a copy, so converting it in place leaves the event unchanged.
		SwingUtilities.convertPointToScreen(p, this.event.getComponent());
		Rectangle r = new Rectangle(p.x, p.y, 1, 1);
		ScreenPanel sp = ImageViewer.getInstance().findViewerContaining(r);
		if (sp == null)
			sp = ImageViewer.getInstance().getPrimaryViewer();
		for (int i=0; i<studies.size(); i++) {
			Study st = (Study) studies.get(i); 
			PatientNode pat = (PatientNode) st.getParent();
			elrono.model.Study info = new elrono.model.Study(ViewerSession.getInstance().getClient().getPixelHandler(), "Study");
			// A study without a patient parent is still marked, just without patient fields.
			if (pat != null) {
				info.setStudyId(pat.getPatientId());
				info.setStudyDate(pat.getIssuerId());
				info.setPatientName(pat.getPatientName());
				info.setStudyTime(pat.getBirthDate());
				info.setDescription(pat.getPatientSex());
			}
			info.setStudyUid(st.getStudyInstanceUid());
			info.setDisplayName(st.getStudyDescription());
			info.setStartTime(st.getStudyDate());
			info.setEndTime(st.getStudyTime());
			info.setDateLabel(st.getAccessionNumber());
			info.setCustomSubtitle(st.getOperatorName());
			info.setCustomSubtitle(st.getInstitutionName());
		  if (ImageViewer.getInstance().getEditCommands().markRead(sp, info, true, true)) {
				// marking successful => mark displayed
				st.setStatusRead(true);
			}
		}
	}
}
