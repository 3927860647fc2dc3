/*
 * Menu and command handlers for loading DICOM data into a ScreenPanel and for changing a study's
 * status on a remote server. Local files go through a file chooser into a LoadFilesetBuilder;
 * remote file sets go through a LoadFileSetScanner; query-based loads pair a QueryServerHelper
 * with a SelectionLoader that listens for its status. The prev/next study methods step through the
 * list held in ViewerSession and call load with a fixed scope string. The status methods each
 * build a StudyStatusUpdater, run it on the calling thread, and mirror its outcome into the
 * Study's flags. Work started in the background is registered with the viewer's controller before
 * it starts.
 */
package imageviewer.commands;

import imageviewer.DemoLicense;
import imageviewer.ImageViewer;
import imageviewer.background.QueryServerHelper;
import imageviewer.background2.StudyStatusUpdater;
import imageviewer.commands.actions.ScreenAction;
import imageviewer.dialogs.LoadFromUrlDialog;
import imageviewer.error.MessageSink;
import imageviewer.jobs.ScreenPanel;
import imageviewer.loader.LoadFileSetScanner;
import imageviewer.loader.LoadFilesetBuilder;
import imageviewer.loader.LoadOptions;
import imageviewer.loader.SelectionLoader;
import imageviewer.settings.ClientSettings;
import imageviewer.settings.ServerSettings;
import imageviewer.settings.UserSettings;
import imageviewer.settings.ViewerSession;
import imageviewer.utility.ExtensionFileFilter;
import imageviewer.utility.GUIUtil;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import elrono.dataset.DataSetList;
import elrono.dicom2.ExportContext;
import elrono.dicom2.Record;
import elrono.model.DicomImage;
import elrono.model.Series;
import elrono.model.Study;
import elrono.resources.ServiceLocator;
import elrono.util.DicomGroup;

public class LoadMenuActions {

	/**
	 * Viewer shared by every handler for its controller, main window and as dialog parent; set
	 * once by the constructor.
	 */
	ImageViewer	viewer	= null;

	public LoadMenuActions(ImageViewer viewer) {
		this.viewer = viewer;
	}

	/**
	 * Starts a background scan of the given remote file set, with load options that only name the
	 * target screen.
	 */
	public void loadRemoteFileSet(ScreenPanel targetScreen, DicomGroup fileSet) {
		// Goes on only when checkDemoExpired returns true; otherwise it returns without loading.
		// openFileChooser, load, the prev/next methods and the load-original methods use the same
		// check.
		if (!DemoLicense.checkDemoExpired(viewer)) {
			return;
		}
		LoadOptions loadOptions = new LoadOptions();
		loadOptions.setScreen(targetScreen);
		// The scanner is registered with the controller before start(), so the controller knows of
		// it before it begins running.
		LoadFileSetScanner task = new LoadFileSetScanner(viewer, loadOptions, fileSet, true, "LoadRemoteFileSet", true);
		viewer.getController().register(task);
		task.start();
	}

	/**
	 * Appends load items to the menu according to user settings: local browse, load by URL, then
	 * one item per configured server. Nothing is added for a group whose setting is off, so the
	 * menu can come back empty.
	 */
	public void addLoadItems(JPopupMenu menu, ScreenPanel targetScreen) {
		// Counts the items added so far; it only decides whether a separator is needed before the
		// server items.
		int count = 0;
		JMenuItem browseMenuItem = new JMenuItem();
		JMenuItem loadUrlMenuItem = new JMenuItem();
		JMenuItem additionalFileMenuItem = null;

		browseMenuItem.setAction(targetScreen.getActionsManager().getAction("loadDICOMFromLocalDiskShowDialog"));
		loadUrlMenuItem.setAction(targetScreen.getActionsManager().getAction("loadDICOMFromURLShowDialog"));

		if (UserSettings.getInstance().enableLocalFileLoad) {
			menu.add(browseMenuItem);
			count++;
		}

		if (UserSettings.getInstance().enableLoadByUrl) {
			menu.add(loadUrlMenuItem);
			count++;
		}

		// Server items appear only when remote file-set loading is on and at least one server is
		// configured. A separator is added only if a local or URL item already precedes them, so
		// the menu never starts with a separator.
		if (UserSettings.getInstance().enableRemoteFilesetsLoad && ServerSettings.getInstance().getServerCount() > 0) {
			if (count > 0) {
				menu.addSeparator();
			}
			int fileSetIndex = 0;
			ScreenAction action = targetScreen.getActionsManager().getAction("loadFileSet");
			// One menu item per configured server, indexed the same way as
			// ServerSettings.getServer(i).
			JMenuItem[] fileSetItems = new JMenuItem[ServerSettings.getInstance().getServerCount()];
			for (int i = 0; i < fileSetItems.length; i++) {
				ServerSettings.getInstance().getServer(i);
				fileSetItems[i] = new JMenuItem();
				// All server items share the single "loadFileSet" action. setAction copies the
				// action's properties onto the item, so the command and text are set after it, or
				// they would be replaced by the action's values. The server name set as the
				// command is what tells the items apart.
				fileSetItems[i].setAction(action);
				fileSetItems[i].setActionCommand(ServerSettings.getInstance().getServer(i).getName());
				fileSetItems[i].setFont(GUIUtil.defaultFont);
				fileSetItems[i].setText(ServerSettings.getInstance().getServer(i).getName());
				menu.add(fileSetItems[i]);
				fileSetIndex++;
			}
		}

	}

	/**
	 * Builds a new popup holding only the items that addLoadItems chooses for this screen.
	 */
	public JPopupMenu createLoadMenu(ScreenPanel targetScreen) {
		JPopupMenu menu = new JPopupMenu();
		addLoadItems(menu, targetScreen);
		return menu;
	}

	/**
	 * Shows a LoadFromUrlDialog bound to this screen.
	 */
	public void showOptionsDialog(ScreenPanel targetScreen) {
		(new LoadFromUrlDialog(viewer, targetScreen, true)).setVisible(true);
	}

	/**
	 * Lets the user pick several local files or directories and loads them into the target screen.
	 * Nothing happens if the dialog is cancelled.
	 */
	public void openFileChooser(ScreenPanel targetScreen) {
		if (!DemoLicense.checkDemoExpired(viewer)) {
			return;
		}
		JFileChooser fc = new JFileChooser();
		// The filter accepts the listed extensions plus files named DICOMDIR, so a DICOM media
		// folder's index can be selected directly.
		ExtensionFileFilter ff = new ExtensionFileFilter();
		ff.addExtension("zip");
		ff.addExtension("dic");
		ff.addExtension("dcm");
		ff.addExtension("pre");
		ff.addExtension("ki");
		ff.addFilename("DICOMDIR");
		ff.setDescription("DICOM Files");
		fc.setFileFilter(ff);
		fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		fc.setMultiSelectionEnabled(true);

		// Opens at the path remembered from the last accepted selection.
		fc.setSelectedFile(new File(ClientSettings.getInstance().getDefaultLocalLoadPath()));
		int result = fc.showOpenDialog(targetScreen);
		if (result == JFileChooser.APPROVE_OPTION) {
			File[] selectedFiles = fc.getSelectedFiles();
			// Only the first selected entry is remembered. For example, picking a.dcm and b.dcm
			// stores the path of a.dcm as the next default.
			if (selectedFiles.length > 0) {
				ClientSettings.getInstance().setDefaultLocalLoadPath(selectedFiles[0].getAbsolutePath());
			}
			loadFiles(selectedFiles, targetScreen);
		}
	}

	/**
	 * Builds a file set from the given files in the background. A LoadDicomFilesListener, given
	 * this object, the builder and the target screen, receives its events. The listener is
	 * attached before start() so that no event is missed.
	 */
	public void loadFiles(File[] files, ScreenPanel loadTarget) {
		LoadFilesetBuilder builder = new LoadFilesetBuilder(viewer, files);
		viewer.getController().register(builder);
		builder.addListener(new LoadDicomFilesListener(this, builder, loadTarget));
		builder.start();
	}

	/**
	 * Loads a selection in one of two ways. With a record s1, it first runs a QueryServerHelper
	 * built from nls with s1 as criteria, and the SelectionLoader waits as its status listener.
	 * With s1 null, the loader loads its selection at once. loadScope must be non-null when s1 is
	 * given, because it is lower-cased.
	 */
	public void load(ExportContext nls, Record s1, LoadOptions lo, int selectedSeq, String proxyText, String loadScope,
			MessageSink sender, ScreenPanel screen, Component senderPanel) {
		if (!DemoLicense.checkDemoExpired(viewer)) {
			return;
		}
		SelectionLoader loader = new SelectionLoader(nls, s1, lo, selectedSeq, loadScope, viewer, screen, senderPanel);
		if (s1 != null) {
			QueryServerHelper jth = new QueryServerHelper(nls);
			// The match ignores case, so a scope such as "WorklistLoad" sets query level 1.
			// "LoadPrevStudy" does not match and keeps the helper's default level.
			if (loadScope.toLowerCase().contains("worklist")) {
				jth.setQueryLevel(1);
			}
			viewer.getController().register(jth);
			if (sender != null) {
				jth.addStatusListener(sender);
			}
			if (screen != null) {
				jth.addErrorListener(screen.getLoader());
			}
			// The loader is added after the optional sender, so the query's status reaches the
			// loader that turns the results into a load.
			jth.addStatusListener(loader);
			jth.setModality(proxyText);
			jth.applyCriteria(s1);
			// A null LoadOptions never requests a refresh; only options with getOpenNew() true do.
			if (lo != null && lo.getOpenNew()) {
				jth.setRefresh(true);
			}
			jth.setRecursive(true);
			jth.start();
		} else {
			// With no record there is nothing to query, so the loader uses the selection and
			// context it was built with.
			loader.loadSelection();
		}
	}

	/**
	 * Loads the entry just before the given study in the session's options list, with "*" as
	 * modality and "LoadPrevStudy" as scope. It warns when the study is not in the list or is
	 * already first.
	 */
	public void loadPrevStudy(elrono.dicom2.Study study, ScreenPanel screen) {
		if (!DemoLicense.checkDemoExpired(viewer)) {
			return;
		}
		elrono.dicom2.Study prevStudy = null;
		int selectedIndex = ViewerSession.getInstance().getOptions().indexOf(study);
		if (selectedIndex >= 0) {
			// For example, a study at index 3 loads entry 2, and a study at index 0 gets the
			// no-previous-study warning.
			if (selectedIndex - 1 >= 0) {
				prevStudy = ViewerSession.getInstance().getOptions().getSeries(selectedIndex - 1);
				if (prevStudy != null) {
					load(null, prevStudy, null, 0, "*", "LoadPrevStudy", null, screen, null);
				}
			} else {
				GUIUtil.showMessageDialog(	screen, //
											ServiceLocator.getResources().getLabel("warn.dlg.noPrevStudyInWL.msg"), //
											ServiceLocator.getResources().getLabel("warn.dlg.generic.title"), //
											JOptionPane.WARNING_MESSAGE );
			}
		} else {
			GUIUtil.showMessageDialog(	screen, //
										ServiceLocator.getResources().getLabel("warn.dlg.studyNotFoundInWL.msg"), //
										ServiceLocator.getResources().getLabel("warn.dlg.generic.title"), //
										JOptionPane.WARNING_MESSAGE );
		}
	}

	/**
	 * Mirror of loadPrevStudy that loads the entry just after the given study, with scope
	 * "LoadNextStudy".
	 */
	public void loadNextStudy(elrono.dicom2.Study s, ScreenPanel screen) {
		if (!DemoLicense.checkDemoExpired(viewer)) {
			return;
		}
		elrono.dicom2.Study nextStudy = null;
		int selectedIndex = ViewerSession.getInstance().getOptions().indexOf(s);
		if (selectedIndex >= 0) {
			// With 5 entries, index 3 loads entry 4, while index 4 fails 4+1<5 and shows the
			// no-next-study warning.
			if (selectedIndex + 1 < ViewerSession.getInstance().getOptions().getSeriesCount()) {
				nextStudy = ViewerSession.getInstance().getOptions().getSeries(selectedIndex + 1);
				if (nextStudy != null) {
					load(null, nextStudy, null, 0, "*", "LoadNextStudy", null, screen, null);
				}
			} else {
				GUIUtil.showMessageDialog(	screen, //
											ServiceLocator.getResources().getLabel("warn.dlg.noNextStudyInWL.msg"), //
											ServiceLocator.getResources().getLabel("warn.dlg.generic.title"), //
											JOptionPane.WARNING_MESSAGE );
			}
		} else {
			GUIUtil.showMessageDialog(	screen, //
										ServiceLocator.getResources().getLabel("warn.dlg.studyNotFoundInWL.msg"), //
										ServiceLocator.getResources().getLabel("warn.dlg.generic.title"), //
										JOptionPane.WARNING_MESSAGE );
		}
	}

	/**
	 * Adds the study's entries to the main window again, but only when hasChanges() reports
	 * changes; otherwise it tells the user the study is already original. A null study is ignored.
	 */
	public void loadStudyOriginal(final Study study, ScreenPanel screen) {
		if (!DemoLicense.checkDemoExpired(viewer)) {
			return;
		}
		if (study == null) {
			return;
		}
		if (study.hasChanges()) {
			// buildEntries(true), then copyFiltered(false) and refreshStatus(1) prepare the list
			// that the main window receives.
			DataSetList list = study.buildEntries(true);
			list = list.copyFiltered(false);
			list.refreshStatus(1);
			viewer.getMainWindow().addDataSets(list);
		} else {
			GUIUtil.showMessageDialog(	screen, //
										ServiceLocator.getResources().getLabel("msg.dlg.studyAlreadyOrig.msg"), //
										ServiceLocator.getResources().getLabel("msg.dlg.generic.title"), //
										JOptionPane.INFORMATION_MESSAGE );
		}
	}

	/**
	 * Same flow as loadStudyOriginal, but for one series: the series is reloaded only when
	 * hasSpecialImages() is true.
	 */
	public void loadSeriesOriginal(final Series series, ScreenPanel screen) {
		if (!DemoLicense.checkDemoExpired(viewer)) {
			return;
		}
		if (series == null) {
			return;
		}
		if (series.hasSpecialImages()) {
			DataSetList list = series.toDataSetList(true);
			list = list.copyFiltered(false);
			list.refreshStatus(1);
			viewer.getMainWindow().addDataSets(list);
		} else {
			GUIUtil.showMessageDialog(	screen, //
										ServiceLocator.getResources().getLabel("msg.dlg.seriesAlreadyOrig.msg"), //
										ServiceLocator.getResources().getLabel("msg.dlg.generic.title"), //
										JOptionPane.INFORMATION_MESSAGE );
		}
	}

	/**
	 * Sends a status update to the server and returns true only if it succeeded. When the proxy
	 * user is empty or remote access is off, it does nothing, leaves the study untouched and
	 * returns false.
	 */
	public boolean lockStudy(ScreenPanel screen, Study study, boolean showProgress, boolean showDialog) {
		boolean result = false;
		if (ServerSettings.getInstance().proxyUser.length() > 0 && ServerSettings.getInstance().remoteEnabled) {
			StudyStatusUpdater task = new StudyStatusUpdater(viewer, screen);
			task.setQueryMode(0);
			task.setShowProgress(showProgress);
			task.setVerbose(false);
			// The updater's fields are filled from the study's getters as shown; the status
			// methods further down map them the same way.
			task.setPatientId(study.getStudyId());
			task.setIssuerOfPatientId(study.getStudyDate());
			task.setStudyInstanceUid(study.getStudyUid());
			task.setAccessionNumber(study.getDateLabel());
			task.setCalledAeTitle(study.getSubtitle());
			task.setCallingAeTitle(study.getTitle());
			// Seven status slots: "asis" leaves a slot as it is on the server, and only the last
			// slot is set, here to "true".
			task.setStudyStatuses("asis", "asis", "asis", "asis", "asis", "asis", "true");
			// run() is called directly rather than start(), so the update finishes on the calling
			// thread before isSucceeded() is read.
			task.run();
			if (task.isSucceeded()) {
				result = true;
				study.setReviewed(true);
				study.setReadOnly(false);
			} else {
				if (showDialog) {
					// The error dialog is handed to the event thread, so this method can be called
					// off it; the dialog does not change the return value.
					GUIUtil.runOnEventThread(new LockStudyErrorTask(this, study, task), true);
				}
				// On failure the study is marked unreviewed and read-only, which is what
				// confirmUnlockedStudy checks later.
				study.setReviewed(false);
				study.setReadOnly(true);
			}
			// Set whatever the outcome, but only inside the gated branch.
			study.setVisible(true);
		}
		return result;
	}

	/**
	 * Same gating as lockStudy, but the last slot is set to "false". On failure the study's
	 * flags are left unchanged.
	 */
	public boolean applyAsIsFalse(ScreenPanel screen, Study study, boolean showProgress, boolean showDialog) {
		boolean result = false;
		if (ServerSettings.getInstance().proxyUser.length() > 0 && ServerSettings.getInstance().remoteEnabled) {
			StudyStatusUpdater task = new StudyStatusUpdater(viewer, screen);
			task.setQueryMode(0);
			task.setShowProgress(showProgress);
			task.setVerbose(false);
			task.setPatientId(study.getStudyId());
			task.setIssuerOfPatientId(study.getStudyDate());
			task.setStudyInstanceUid(study.getStudyUid());
			task.setAccessionNumber(study.getDateLabel());
			task.setCalledAeTitle(study.getSubtitle());
			task.setCallingAeTitle(study.getTitle());
			task.setStudyStatuses("asis", "asis", "asis", "asis", "asis", "asis", "false");
			task.run();
			if (task.isSucceeded()) {
				result = true;
				// Success only clears the reviewed flag; the read-only flag stays as it was.
				study.setReviewed(false);
			} else {
				if (showDialog) {
					GUIUtil.runOnEventThread(new UnlockStudyErrorTask(this, study, task), true);
				}
			}
		}
		return result;
	}

	/**
	 * Sets the first status slot to "true" and, on success, stars the study. Unlike lockStudy,
	 * this is gated only on a non-empty proxy user, not on remoteEnabled.
	 */
	public boolean markRead(ScreenPanel screen, Study study, boolean showProgress, boolean showDialog) {
		boolean result = false;
		if (ServerSettings.getInstance().proxyUser.length() > 0) {
			final int canAccess[] = new int[1];
			canAccess[0] = JOptionPane.YES_OPTION;
			if (canAccess[0] == JOptionPane.YES_OPTION) {
				StudyStatusUpdater task = new StudyStatusUpdater(viewer, screen);
				task.setQueryMode(0);
				task.setShowProgress(showProgress);
				task.setVerbose(false);
				task.setPatientId(study.getStudyId());
				task.setIssuerOfPatientId(study.getStudyDate());
				task.setStudyInstanceUid(study.getStudyUid());
				task.setAccessionNumber(study.getDateLabel());
				task.setStudyStatuses("true", "asis", "asis", "asis", "asis", "asis", "asis");
				task.setCallingAeTitle(study.getTitle());
				task.setCalledAeTitle(study.getSubtitle());
				task.run();
				if (task.isSucceeded()) {
					result = true;
					study.setStarred(true);
				} else {
					if (showDialog) {
						GUIUtil.runOnEventThread(new MarkAsReadErrorTask(this, screen, study, task), true);
					}
				}
			}
			// The study is expanded after any attempt, successful or not, whenever the proxy user
			// is set.
			study.setExpanded(true);
		}
		return result;
	}

	/**
	 * Inverse of markRead: the first slot is set to "false", and the star is cleared only on
	 * success.
	 */
	public boolean markUnread(ScreenPanel screen, Study study, boolean showProgress, boolean showDialog) {
		boolean result = false;
		if (ServerSettings.getInstance().proxyUser.length() > 0) {
			StudyStatusUpdater task = new StudyStatusUpdater(viewer, screen);
			task.setQueryMode(0);
			task.setShowProgress(showProgress);
			task.setVerbose(false);
			task.setPatientId(study.getStudyId());
			task.setIssuerOfPatientId(study.getStudyDate());
			task.setStudyInstanceUid(study.getStudyUid());
			task.setAccessionNumber(study.getDateLabel());
			task.setStudyStatuses("false", "asis", "asis", "asis", "asis", "asis", "asis");
			task.setCallingAeTitle(study.getTitle());
			task.setCalledAeTitle(study.getSubtitle());
			task.run();
			if (task.isSucceeded()) {
				result = true;
				study.setStarred(false);
			} else {
				if (showDialog) {
					GUIUtil.runOnEventThread(new MarkAsUnreadErrorTask(this, screen, study, task), true);
				}
			}
		}
		return result;
	}

	/**
	 * Sets the sixth status slot to "true"; on success the study's exported flag is set.
	 */
	public boolean markVerified(ScreenPanel screen, Study study, boolean showProgress, boolean showDialog) {
		boolean result = false;
		if (ServerSettings.getInstance().proxyUser.length() > 0) {
			StudyStatusUpdater task = new StudyStatusUpdater(viewer, screen);
			task.setQueryMode(0);
			task.setShowProgress(showProgress);
			task.setVerbose(false);
			task.setPatientId(study.getStudyId());
			task.setIssuerOfPatientId(study.getStudyDate());
			task.setStudyInstanceUid(study.getStudyUid());
			task.setAccessionNumber(study.getDateLabel());
			task.setStudyStatuses("asis", "asis", "asis", "asis", "asis", "true", "asis");
			task.setCallingAeTitle(study.getTitle());
			task.setCalledAeTitle(study.getSubtitle());
			task.run();
			if (task.isSucceeded()) {
				result = true;
				study.setExported(true);
			} else {
				if (showDialog) {
					GUIUtil.runOnEventThread(new MarkAsVerifiedErrorTask(this, screen, study, task), true);
				}
			}
		}
		return result;
	}

	/**
	 * Sets the sixth status slot to "false"; on success the exported flag is cleared.
	 */
	public boolean markUnverified(ScreenPanel screen, Study study, boolean showProgress, boolean showDialog) {
		boolean result = false;
		if (ServerSettings.getInstance().proxyUser.length() > 0) {
			StudyStatusUpdater task = new StudyStatusUpdater(viewer, screen);
			task.setQueryMode(0);
			task.setShowProgress(showProgress);
			task.setVerbose(false);
			task.setPatientId(study.getStudyId());
			task.setIssuerOfPatientId(study.getStudyDate());
			task.setStudyInstanceUid(study.getStudyUid());
			task.setAccessionNumber(study.getDateLabel());
			task.setStudyStatuses("asis", "asis", "asis", "asis", "asis", "false", "asis");
			task.setCallingAeTitle(study.getTitle());
			task.setCalledAeTitle(study.getSubtitle());
			task.run();
			if (task.isSucceeded()) {
				result = true;
				study.setExported(false);
			} else {
				if (showDialog) {
					GUIUtil.runOnEventThread(new MarkAsUnverifiedErrorTask(this, screen, study, task), true);
				}
			}
		}
		return result;
	}

	/**
	 * Decides whether work on the selected image may go on. It returns false when no image is
	 * selected, or when the user answers no for a read-only or unknown study while remote access
	 * and the proxy user are set; in all other cases it returns true.
	 */
	public boolean confirmUnlockedStudy(ScreenPanel screen) {
		DicomImage img = screen.getDisplayPanel().getSelectedImageData();
		if (img == null) {
			// no image - nothing to do
			return false;
		}
		Study study = img.getImageStack().getStudy();
		if (ServerSettings.getInstance().remoteEnabled && ServerSettings.getInstance().proxyUser.length() > 0) {
			// A null study is treated like a read-only one, so the question is asked in both
			// cases.
			if ((study != null && study.isReadOnly()) || study == null) {
				final int canAccess[] = new int[1];
				canAccess[0] = JOptionPane.YES_OPTION;
				canAccess[0] = GUIUtil.showQuestionDialog(	screen, //
															ServiceLocator.getResources().getLabel("warn.dlg.continueWithUnlockedStudyPre.msg") + "\r\n"
																	+ study + "\r\n"
																	+ ServiceLocator.getResources().getLabel("warn.dlg.continueWithUnlockedStudyPost.msg"), //
															ServiceLocator.getResources().getLabel("warn.dlg.generic.title"), //
															JOptionPane.YES_NO_OPTION);
				if (canAccess[0] == JOptionPane.YES_OPTION) {
					return true;
				} else {
					return false;
				}
			}
		}
		// With remote access off or no proxy user, lock state is not checked and the caller always
		// proceeds.
		return true;
	}

}
