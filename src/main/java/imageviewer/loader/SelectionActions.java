/*
 * Turns user actions on the patient/study table into load requests, queue additions, background
 * queries and a study context menu. Every load goes through the viewer's edit commands, with the
 * table's data source and the screen showing the table. Explicit loads build new options from
 * their flags, while mouse-press and double-click handlers reuse the options given to
 * setLoadOptions. Selecting a patient, study or series starts a non-recursive QueryServerHelper
 * registered with the viewer's controller. A study right-click builds a popup of read and verified
 * actions, depending on user settings.
 */
package imageviewer.loader;

import imageviewer.ImageViewer;
import imageviewer.background.QueryServerHelper;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.ServerSettings;
import imageviewer.settings.UserSettings;
import imageviewer.settings.ViewerSession;
import imageviewer.widgets.hierarchy.PatientStudyTable;
import imageviewer.widgets.hierarchy.SelectionListener;
import elrono.dicom2.PatientNode;
import elrono.dicom2.Record;
import elrono.dicom2.Series;
import elrono.dicom2.Study;
import elrono.resources.ServiceLocator;

import java.awt.GraphicsConfiguration;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JMenuItem;

//
//	Manager for functions related to user selection
//
public class SelectionActions implements SelectionListener {

	private PatientStudyTable widgetPanel = null;
	private ImageViewer viewer = null;

	/**
	 * Options used by the mouse handlers; it stays null until setLoadOptions runs, and that null
	 * is passed to every load they start.
	 */
	private LoadOptions selection = null;
	
	//
	//	Constructor
	//
	public SelectionActions(ImageViewer viewer, PatientStudyTable widgetPanel) {
		this.viewer = viewer;
		this.widgetPanel = widgetPanel;
		// From here on the table delivers mouse and selection callbacks to this object, possibly
		// before setLoadOptions has been called.
		widgetPanel.addDoubleClickListener(this);
	}
	
	public void setLoadOptions(LoadOptions optionsModel) {
		selection = optionsModel;
	}
	
	/**
	 * Matches the table's graphics configuration to a viewer screen, falling back to the primary
	 * viewer when none matches.
	 */
	private ScreenPanel findDisplayArea() {

		// find viewer on which query panel is currently active
		GraphicsConfiguration config = widgetPanel.getGraphicsConfiguration();
		ScreenPanel screen = viewer.findViewerByConfiguration(config);
		if (screen == null) {
			screen = viewer.getPrimaryViewer();
		}
		return screen;
	}
	
	//
	//	Loads current selection
	//
	public void loadSelection(boolean exclusive, boolean replace) {
		
		
		ArrayList selectedItems = widgetPanel.getSelectedItems(true);

		// compact whole selection into 1 load options object
		LoadOptions options = new LoadOptions();
		// Exclusive becomes the interactive flag and replace the open-new flag; one options object
		// is shared by every load in this call.
		options.setInteractive(exclusive);
		options.setOpenNew(replace);

		// iterate through all selected items
		for(int i = 0; i < selectedItems.size(); i++) {

			// Records that are neither patient, study nor series fall through to loadInstance, one
			// load per record.
			Record record = (Record)selectedItems.get(i);
			if(record instanceof PatientNode) {
				this.loadPatient((PatientNode)record, options);
			}
			else if(record instanceof Study) {
				this.loadStudy((Study)record, options);
			}
			else if(record instanceof Series) {
				this.loadSeries((Series)record, options);
			}
			else {
				this.loadInstance(record, options);
			}
		}
	}

	//
	//	Adds current selection to the load-queue
	//
	public void addSelectedToQueue() {
		
		// Only patients and studies are queued; series and instance records in the selection are
		// skipped.
		ArrayList selectedItems = widgetPanel.getSelectedItems(true);
		for(int i = 0; i < selectedItems.size(); i++) {

			Record record = (Record)selectedItems.get(i);
			if(record instanceof PatientNode) {

				PatientNode node = (PatientNode)record;
				// Each study under the patient goes to the session options' addSeries; a patient
				// with no studies adds nothing.
				Vector studies = node.getChildrenByType("STUDY", true, null);
				for(int j = 0; j < studies.size(); j++) {
					ViewerSession.getInstance().getOptions().addSeries((Study)studies.get(j));
				}
			}
			else if(record instanceof Study) {
				Study study = (Study)record;
				ViewerSession.getInstance().getOptions().addSeries(study);
			}
		}
	}	

	
	//
	//	Adds all displayed top-level items to the load-queue
	//
	public void addTopLevelToQueue() {
		
		// Same rules as addSelectedToQueue, but applied to the items shown at top level instead of
		// the selection.
		ArrayList topLevelItems = widgetPanel.getDisplayedItems();
		for(int i = 0; i < topLevelItems.size(); i++) {

			Record record = (Record)topLevelItems.get(i);
			if(record instanceof PatientNode) {
				
				PatientNode node = (PatientNode)record;
				Vector studies = node.getChildrenByType("STUDY", true, null);
				for(int j = 0; j < studies.size(); j++) {
					ViewerSession.getInstance().getOptions().addSeries((Study)studies.get(j));
				}
			}
			else if(record instanceof Study) {
				Study study = (Study)record;
				ViewerSession.getInstance().getOptions().addSeries(study);
			}
		}
	}

	//
	//	Loads the given patient with the given options
	//
	public void loadPatient(PatientNode patient, LoadOptions options) {

		// The four load methods differ only in the record and the job name string; all pass 0, "*"
		// and null, and look up the target screen again on each call.
		viewer.getEditCommands().load(
				widgetPanel.getDataSource(), 
				patient, 
				options, 
				0,			
				"*", 
				"LoadPatientFromBasicDirectory",
				null, 
				findDisplayArea(), 
				widgetPanel);

	}

	//
	//	Loads the given study with the given options
	//
	public void loadStudy(Study study, LoadOptions options) {

		viewer.getEditCommands().load(
				widgetPanel.getDataSource(), 
				study, 
				options, 
				0,
				"*", 
				"LoadStudyFromBasicDirectory",
				null, 
				findDisplayArea(), 
				widgetPanel);

	}


	//
	//	Loads the given series with the given options
	//
	public void loadSeries(Series series, LoadOptions options) {

		viewer.getEditCommands().load(
				widgetPanel.getDataSource(), 
				series, 
				options, 
				0,
				"*", 
				"LoadSeriesFromBasicDirectory",
				null, 
				findDisplayArea(), 
				widgetPanel);

	}

	//
	//	Loads the given instance with the given options
	//
	public void loadInstance(Record record, LoadOptions options) {

		viewer.getEditCommands().load(
				widgetPanel.getDataSource(), 
				record, 
				options, 
				0,
				"*", 
				"LoadInstanceFromBasicDirectory",
				null, 
				findDisplayArea(), 
				widgetPanel);

	}

	@Override
	public void mousePressed(MouseEvent e, PatientNode node, ArrayList selected) {
		// Loads every selected patient, not just the pressed node, each as its own load with the
		// stored options.
		for(int i = 0; i < selected.size(); i++) {
			this.loadPatient((PatientNode)selected.get(i), selection);
		}
	}

	/**
	 * Release does nothing; loading starts on press.
	 */
	@Override
	public void mouseReleased(MouseEvent e, PatientNode node, ArrayList selected) {
	}

	@Override
	public void studyDoubleClicked(MouseEvent e, Study study, ArrayList selected) {
		for(int i = 0; i < selected.size(); i++) {
			this.loadStudy((Study)selected.get(i), selection);
		}
	}

	@Override
	public void studyRightClicked(MouseEvent e, final Study study, final ArrayList selectedItems) {
		// Tracks whether any item was added, both to place the separator and to avoid showing an
		// empty popup.
		boolean addedAny = false;
		// With no proxy user set, or an empty one, no menu appears.
		if (ServerSettings.getInstance().proxyUser == null || ServerSettings.getInstance().proxyUser.isEmpty())
			return;

		javax.swing.JPopupMenu popupMenu = new javax.swing.JPopupMenu();

		if (UserSettings.getInstance().showReadStatus) {
			JMenuItem markUnreadMenu = new JMenuItem(ServiceLocator.getInstance().getString("findFrame.markSelAsUnread"));
			// Each listener keeps this right-click event and selection list for use when its item
			// is chosen.
			markUnreadMenu.addActionListener(new MarkUnreadListener(this, e, selectedItems));
			popupMenu.add(markUnreadMenu);
			addedAny = true;

			JMenuItem markReadMenu = new JMenuItem(ServiceLocator.getInstance().getString("findFrame.markSelAsRead"));
			markReadMenu.addActionListener(new MarkReadListener(this, e, selectedItems));
			popupMenu.add(markReadMenu);
			addedAny = true;
		}

		if (UserSettings.getInstance().enableMarkAsVerified) {

			// The separator appears only when read-status items come before the verification
			// items.
			if (addedAny) {
				popupMenu.addSeparator();
			}

			JMenuItem markUnverifiedMenu = new JMenuItem(ServiceLocator.getInstance().getString("findFrame.markSelAsUnverified"));
			markUnverifiedMenu.addActionListener(new MarkUnverifiedListener(this, e, selectedItems));
			popupMenu.add(markUnverifiedMenu);
			addedAny = true;

			JMenuItem markVerifiedMenu = new JMenuItem(ServiceLocator.getInstance().getString("findFrame.markSelAsVerified"));
			markVerifiedMenu.addActionListener(new MarkVerifiedListener(this, e, selectedItems));
			popupMenu.add(markVerifiedMenu);
			addedAny = true;
		}

		if (addedAny) {
			// The event's x and y are used as coordinates relative to widgetPanel.
			popupMenu.show(widgetPanel, e.getX(), e.getY());
		}
	}

	@Override
	public void mousePressed(MouseEvent e, Series series, ArrayList selected) {
		for(int i = 0; i < selected.size(); i++) {
			this.loadSeries((Series)selected.get(i), selection);
		}
	}

	@Override
	public void mouseReleased(MouseEvent e, Series series, ArrayList selected) {
	}

	/**
	 * Any other record type is loaded as an instance, one load per selected item.
	 */
	@Override
	public void mousePressed(MouseEvent e, Record node, ArrayList selected) {
		for(int i = 0; i < selected.size(); i++) {
			this.loadInstance((Record)selected.get(i), selection);
		}
	}

	@Override
	public void mouseReleased(MouseEvent e, Record node, ArrayList selected) {
	}

	@Override
	public void itemSelected(PatientNode node) {
		// Each selection creates a new helper on the table's data source and registers it with the
		// controller before configuring and starting it.
		QueryServerHelper helper = new QueryServerHelper(this.widgetPanel.getDataSource());
		viewer.getController().register(helper);
		helper.applyCriteria((Record)node);
		helper.setRecursive(false);
		helper.start();

	}

	@Override
	public void itemSelected(Study node) {
		QueryServerHelper helper = new QueryServerHelper(this.widgetPanel.getDataSource());
		viewer.getController().register(helper);
		helper.applyCriteria((Record)node);
		helper.setRecursive(false);
		// Only the study query sets modality to "*"; patient and series queries leave it at the
		// helper's default.
		helper.setModality("*");
		helper.start();

	}

	@Override
	public void itemSelected(Series node) {
		
		QueryServerHelper helper = new QueryServerHelper(this.widgetPanel.getDataSource());
		viewer.getController().register(helper);
		helper.applyCriteria((Record)node);
		helper.setRecursive(false);
		helper.start();
	}
}
