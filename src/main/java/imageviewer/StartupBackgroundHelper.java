/*
 * Runs the startup sequence on one thread, step by step: it locates DICOMDIRs, builds a fileset
 * from the scan folder, and builds the initial tree when a local host address is set. Next it
 * either scans pending and configured filesets in push mode or queries studies in query mode, and
 * finally it loads whatever the startup selection names. Each step is registered with the viewer's
 * controller and run on this thread, and a cancelled step ends the run early. Whatever happens,
 * the finally block sets the session's closing flag to true, which releases the waiting loops in
 * JavascriptStartupAction and RemoteFileLoadAction.
 */
package imageviewer;

import imageviewer.background.InitialTreeBuilder;
import imageviewer.loader.DicomdirLocator;
import imageviewer.loader.LoadFileSetScanner;
import imageviewer.loader.LoadFilesetBuilder;
import imageviewer.loader.LoadOptions;
import imageviewer.settings.ServerSettings;
import imageviewer.settings.UserSettings;
import imageviewer.settings.ViewerSession;
import imageviewer.hanging.StudyFilter;
import imageviewer.utility.DebugLog;
import imageviewer.utility.GUIUtil;

import java.io.File;
import java.util.Vector;

import elrono.dicom2.ImageNode;
import elrono.dicom2.PatientNode;
import elrono.dicom2.Series;
import elrono.dicom2.Study;
import elrono.util.DicomGroup;

public class StartupBackgroundHelper implements Runnable {
			
	/**
	 * Package-visible so StudyBrowserRefresh can reach the viewer.
	 */
	ImageViewer viewer = null;
	private Thread thread = null;

	public StartupBackgroundHelper(ImageViewer viewer) {
		this.viewer = viewer;
	}

	/**
	 * Runs run() on a new thread; run() also records the current thread, so a direct call to run()
	 * still sets this field.
	 */
	public Thread start() {
		thread = new Thread(this, this.getClass().getSimpleName());
		thread.setPriority(Thread.NORM_PRIORITY);
		thread.start();
		return thread;
	}

	public void run() {
		thread = Thread.currentThread();
		try {
			DebugLog.log(viewer, "Find tree building thread started...");
			DicomdirLocator dicomdirLocator = new DicomdirLocator(viewer);
			viewer.getController().register(dicomdirLocator);
			// Called through run(), not start(), so each step finishes on this thread before the
			// next one begins.
			dicomdirLocator.run();
			if (dicomdirLocator.isCancelled())
				return;
			// An empty scan folder path skips this step; a null or empty fileset from the builder
			// is dropped, and any other fileset is added as a server.
			if (UserSettings.getInstance().scanFolderPath.length() > 0) {
				File[] target = { new File(UserSettings.getInstance().scanFolderPath) };
				LoadFilesetBuilder loadFilesetBuilder = new LoadFilesetBuilder(viewer, target);
				viewer.getController().register(loadFilesetBuilder);
				loadFilesetBuilder.run();
				if (loadFilesetBuilder.isCancelled())
					return;
				DicomGroup fileGroup = loadFilesetBuilder.getFileset();
				if (fileGroup != null) {
					if (fileGroup.size() > 0) {
						ServerSettings.getInstance().addServer(fileGroup);
					}
				}
			}
			if (ServerSettings.getInstance().localHostAddress.length() > 0) {
				InitialTreeBuilder treeBuilder = new InitialTreeBuilder(viewer);
				viewer.getController().register(treeBuilder);
				treeBuilder.run();
				if (treeBuilder.isCancelled())
					return;
			}
			// transferMode is matched ignoring case; any value other than push or query goes
			// straight to the startup selection.
			if (ServerSettings.getInstance().transferMode.equalsIgnoreCase("push")) {
				LoadFileSetScanner dicomdirLoader = loadDicomDirs();
				// A null loader means there were no pending transfers, and the run goes on.
				if (dicomdirLoader != null) {
					if (dicomdirLoader.isCancelled())
						return;
				}
				// Configured filesets are scanned only while the server is running.
				if (ServerSettings.getInstance().isServerRunning()) {
					LoadFileSetScanner fileSetLoader = loadFilesetFromSettings();
					if (fileSetLoader != null) {
						if (fileSetLoader.isCancelled())
							return;
					}
				}
			} else if (ServerSettings.getInstance().transferMode.equalsIgnoreCase("query")) {
				// Query mode runs the study query only when secureConnection is set.
				if (ServerSettings.getInstance().secureConnection) {
					runQueryAction();
				}
			}
			loadStartupSelection();
		} finally {
			ViewerSession.getInstance().closing = true;
			DebugLog.log(viewer, "Exiting tree building thread (ImageViewerStartupBackgroundHelper)");
		}
	}

	private void runQueryAction() {
		StudyFilter studyFilter = new StudyFilter();
		// Queries with a new StudyFilter and then calls awaitDone() on the result before
		// returning.
		viewer.getDisplayManager().queryStudies(studyFilter).awaitDone();
	}
	
	/**
	 * Returns null when pendingTransfers is null or empty; otherwise it scans every pending entry
	 * as one group named DICOMDIRs, with local download turned off.
	 */
	private LoadFileSetScanner loadDicomDirs() {
		LoadFileSetScanner dicomdirLoader = null;
		Vector fileSets = ServerSettings.getInstance().pendingTransfers;
		if (fileSets != null && !fileSets.isEmpty()) {
			DicomGroup fileGroup = new DicomGroup("DICOMDIRs");
			for (int loop = 0; loop < fileSets.size(); loop++) {
				fileGroup.add((String) fileSets.elementAt(loop), null);
			}
			dicomdirLoader = new LoadFileSetScanner(viewer, null, fileGroup, false, null, false);
			viewer.getController().register(dicomdirLoader);
			dicomdirLoader.setDownloadLocal(false);
			dicomdirLoader.scanFileSets();
		}
		return dicomdirLoader;
	}
	
	/**
	 * Scans a copy of the configured servers, with local download turned on only when the client
	 * is running.
	 */
	private LoadFileSetScanner loadFilesetFromSettings() {		
		Vector fileSets = (Vector) ServerSettings.getInstance().getServersCopy();
		LoadFileSetScanner fileSetLoader;
		fileSetLoader = new LoadFileSetScanner(viewer, null, fileSets, false, null, false);
		viewer.getController().register(fileSetLoader);
		fileSetLoader.setDownloadLocal(ServerSettings.getInstance().isClientRunning());
		fileSetLoader.scanFileSets();
		return fileSetLoader;
	}
	
	/**
	 * Compares keywords such as firstSet ignoring case and the prefixes studyUID_, patientID_ and
	 * seriesUID_ with case. A value that matches none of them loads nothing and shows no warning,
	 * while a match that finds nothing shows the nothing-to-load warning.
	 */
	private void loadStartupSelection() {
		viewer.getPrimaryViewer().closeDialog();
		LoadOptions loadOptions = new LoadOptions();
		loadOptions.setInteractive(true);
		loadOptions.setOpenNew(ServerSettings.getInstance().isInProgress());
		if (UserSettings.getInstance().startupSelection.equalsIgnoreCase("firstSet")) {
			// firstSet loads server 0 through a new scanner thread, while the cache-based choices
			// below call load directly on this thread.
			if (ServerSettings.getInstance().getServerCount() > 0) {
				DicomGroup fileset = ServerSettings.getInstance().getServer(0);
				LoadFileSetScanner fileSetLoader = new LoadFileSetScanner(viewer, loadOptions, fileset, true, "LoadFirstSetOnStartup", true);
				viewer.getController().register(fileSetLoader);
				fileSetLoader.start();
			} else {
				viewer.getPrimaryViewer().showNothingToLoadWarning();
			}
		} else if (UserSettings.getInstance().startupSelection.equalsIgnoreCase("allSets")) {
			if (ServerSettings.getInstance().getServerCount() > 0) {
				// allSets gathers every server into one vector, so a single scanner handles them
				// all.
				Vector allfiles = new Vector();
				for (int loop = 0; loop < ServerSettings.getInstance().getServerCount(); loop++)
					allfiles.add(ServerSettings.getInstance().getServer(loop));
				LoadFileSetScanner fileSetLoader = new LoadFileSetScanner(viewer, loadOptions, allfiles, true, "LoadAllSetsOnStartup", true);
				viewer.getController().register(fileSetLoader);
				fileSetLoader.start();
			} else {
				viewer.getPrimaryViewer().showNothingToLoadWarning();
			}
		} else if (UserSettings.getInstance().startupSelection.equalsIgnoreCase("firstSeries")) {
			Series series = null;
			// Takes the first series in the order the cache returns them.
			Vector allSeries = ViewerSession.getInstance().getCache().getAllSeries();
			if (allSeries.size() > 0)
				series = (Series) allSeries.elementAt(0);
			if (series != null) {
				viewer.getEditCommands().load(ViewerSession.getInstance().getCache(), series, null, 0, "*", "LoadFirstSeriesOnStartup", null, viewer.getPrimaryViewer(), null);
			} else {
				viewer.getPrimaryViewer().showNothingToLoadWarning();
			}
		} else if (UserSettings.getInstance().startupSelection.equalsIgnoreCase("firstStudy")) {
			Study study = null;
			Vector allStudies = ViewerSession.getInstance().getCache().getChildrenByType("STUDY", true, null);
			if (allStudies.size() > 0)
				study = (Study) allStudies.elementAt(0);
			if (study != null) {
				viewer.getEditCommands().load(ViewerSession.getInstance().getCache(), study, null, 0, "*", "LoadFirstStudyOnStartup", null, viewer.getPrimaryViewer(), null);
			} else {
				viewer.getPrimaryViewer().showNothingToLoadWarning();
			}
		} else if (UserSettings.getInstance().startupSelection.equalsIgnoreCase("firstPatient")) {
			PatientNode patient = (PatientNode) ViewerSession.getInstance().getCache().getFirstOfType("PATIENT");
			if (patient != null) {
				viewer.getEditCommands().load(ViewerSession.getInstance().getCache(), patient, null, 0, "*", "LoadFirstPatientOnStartup", null, viewer.getPrimaryViewer(), null);
			} else {
				viewer.getPrimaryViewer().showNothingToLoadWarning();
			}
		} else if (UserSettings.getInstance().startupSelection.equalsIgnoreCase("allSeries")) {
			if (!ViewerSession.getInstance().getCache().isEmpty()) {
				// With more than one study, the viewer dialog is opened on the event thread and
				// nothing is loaded.
				int studyCount = ViewerSession.getInstance().getCache().getChildrenOfType("STUDY").size();
				if(studyCount > 1) {
					GUIUtil.runOnEventThread(new StudyBrowserRefresh(this), true);
				} else {  // at most one study
					// A null record asks load for the whole cache.
					viewer.getEditCommands().load(ViewerSession.getInstance().getCache(), null, null, 0, "*", "LoadAllSeriesOnStartup", null, viewer.getPrimaryViewer(), null);
				}
			} else {
				viewer.getPrimaryViewer().showNothingToLoadWarning();
			}
		} else if (UserSettings.getInstance().startupSelection.startsWith("studyUID_")) {
			// For studyUID_1.2.3 the first underscore is at position 8 and val becomes 1.2.3; a
			// bare studyUID_ leaves val as "-", so the lookup never gets an empty string.
			int pos = UserSettings.getInstance().startupSelection.indexOf("_");
			String val = "-";
			if (UserSettings.getInstance().startupSelection.length() > pos + 1)
				val = UserSettings.getInstance().startupSelection.substring(pos + 1);
			Study study = ViewerSession.getInstance().getCache().findStudyByUid(val);
			if (study != null) {
				viewer.getEditCommands().load(ViewerSession.getInstance().getCache(), study, null, 0, "*", "LoadStudyUIDOnStartup", null, viewer.getPrimaryViewer(), null);
			} else {
				viewer.getPrimaryViewer().showNothingToLoadWarning();
			}
		} else if (UserSettings.getInstance().startupSelection.startsWith("patientID_")) {
			// Only the first underscore, which is part of the prefix, is used, so a patient ID
			// that contains underscores is kept whole.
			int pos = UserSettings.getInstance().startupSelection.indexOf("_");
			String val = "-";
			if (UserSettings.getInstance().startupSelection.length() > pos + 1)
				val = UserSettings.getInstance().startupSelection.substring(pos + 1);
			PatientNode patient = ViewerSession.getInstance().getCache().findPatientById(val);
			if (patient != null) {
				viewer.getEditCommands().load(ViewerSession.getInstance().getCache(), patient, null, 0, "*", "LoadPatientIDOnStartup", null, viewer.getPrimaryViewer(), null);
			} else {
				viewer.getPrimaryViewer().showNothingToLoadWarning();
			}
		} else if (UserSettings.getInstance().startupSelection.equalsIgnoreCase("firstImage")) {
			ImageNode image = (ImageNode) ViewerSession.getInstance().getCache().getFirstOfType("IMAGE");
			if (image != null) {
				viewer.getEditCommands().load(ViewerSession.getInstance().getCache(), image, null, 0, "*", "LoadFirstImageOnStartup", null, viewer.getPrimaryViewer(), null);
			} else {
				viewer.getPrimaryViewer().showNothingToLoadWarning();
			}
		} else if (UserSettings.getInstance().startupSelection.startsWith("seriesUID_")) {
			// Parsed the same way as studyUID_: the text after the first underscore, or "-" when
			// nothing follows it.
			int pos = UserSettings.getInstance().startupSelection.indexOf("_");
			String val = "-";
			if (UserSettings.getInstance().startupSelection.length() > pos + 1)
				val = UserSettings.getInstance().startupSelection.substring(pos + 1);
			Series series = ViewerSession.getInstance().getCache().findSeriesByUid(val);
			if (series != null) {
				viewer.getEditCommands().load(ViewerSession.getInstance().getCache(), series, null, 0, "*", "LoadSeriesUIDOnStartup", null, viewer.getPrimaryViewer(), null);
			} else {
				viewer.getPrimaryViewer().showNothingToLoadWarning();
			}
		}
	}
}
