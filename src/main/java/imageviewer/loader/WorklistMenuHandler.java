package imageviewer.loader;

import imageviewer.ImageViewer;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.ServerSettings;
import imageviewer.settings.UserSettings;
import imageviewer.widgets.hierarchy.StudyListTable;
import imageviewer.widgets.hierarchy.StudyClickListener;
import elrono.dicom2.Study;
import elrono.resources.ServiceLocator;

import java.awt.GraphicsConfiguration;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Attaches itself to the worklist at construction. A double-click loads studies, and a right-click
 * offers read/verified marking.
 */
public class WorklistMenuHandler implements StudyClickListener {
	private ImageViewer viewer = null;
	private StudyListTable worklist = null;
	
	public WorklistMenuHandler(ImageViewer viewer, StudyListTable wl) {
		this.viewer = viewer;
		this.worklist = wl;
		this.worklist.addClickListener(this);
	}

	/**
	 * Uses the viewer screen on the worklist's graphics configuration, or the primary viewer when
	 * none matches.
	 */
	private ScreenPanel findScreen() {
		GraphicsConfiguration conf = worklist.getGraphicsConfiguration();
		ScreenPanel pn = viewer.findViewerByConfiguration(conf);
		if (pn == null)
			pn = viewer.getPrimaryViewer();
		return pn;
	}

	public void loadSelected(boolean interact, boolean openNew) {
		ArrayList studies = worklist.getSelectedStudies(true);
		LoadOptions opts = new LoadOptions();
		opts.setInteractive(interact);
		opts.setOpenNew(openNew);
		// All selected studies share one options object.
		for (int i=0; i<studies.size(); i++) {
			loadStudy((Study) studies.get(i), opts);
		}
	}

	public void loadStudy(Study st, LoadOptions opts) {
    viewer.getEditCommands().load(st.getStore(), st, opts, 0, "*", "LoadStudyFromWorklist", null, findScreen(), worklist);
	}

	// - imp StudyClickListener
	@Override
	public void studyDoubleClicked(MouseEvent mouseEvent, Study st, ArrayList list) {
		for (int i=0; i<list.size(); i++) {
			// Loads every study in the list, not only st, and passes null options.
			loadStudy((Study) list.get(i), null); 
		}
	}

	@Override
	public void studyRightClicked(MouseEvent mouseEvent, Study st, ArrayList list) {
		// The marking menu is offered only when a proxy user is configured; otherwise a
		// right-click does nothing.
		if (ServerSettings.getInstance().proxyUser == null || ServerSettings.getInstance().proxyUser.isEmpty())
			return;
		// pop-up
		JPopupMenu menu = new JPopupMenu();
		boolean anyEnabled = false;
    if (UserSettings.getInstance().showReadStatus) {
			JMenuItem mi = new JMenuItem(ServiceLocator.getInstance().getString("findFrame.markSelAsUnread"));
			mi.addActionListener(new MarkUnreadAction(this, mouseEvent, list));
			menu.add(mi);
			anyEnabled = true; 
			mi = new JMenuItem(ServiceLocator.getInstance().getString("findFrame.markSelAsRead"));
			mi.addActionListener(new MarkReadAction(this, mouseEvent, list));
			menu.add(mi);
			anyEnabled = true; 
		}
    if (UserSettings.getInstance().enableMarkAsVerified) {
			// A separator appears only when read/unread items come before it.
			if (anyEnabled)
				menu.addSeparator();
			JMenuItem mi = new JMenuItem(ServiceLocator.getInstance().getString("findFrame.markSelAsUnverified"));
			mi.addActionListener(new MarkUnverifiedAction(this, mouseEvent, list));
			menu.add(mi);
			anyEnabled = true; 
			mi = new JMenuItem(ServiceLocator.getInstance().getString("findFrame.markSelAsVerified"));
			mi.addActionListener(new MarkVerifiedAction(this, mouseEvent, list));
			menu.add(mi);
			anyEnabled = true; 
		}
		// The menu is shown only if at least one setting added items.
		if (anyEnabled)
			menu.show(worklist, mouseEvent.getX(), mouseEvent.getY());
	}
}
