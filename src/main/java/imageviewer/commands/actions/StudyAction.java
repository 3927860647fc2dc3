/*
 * Implements the study-level commands as one Swing action per public handler method.
 * StudyActionsManager creates an instance per method name. actionPerformed calls the method whose
 * name equals the action ID, passing the event and the screen panel two levels above the study
 * panel. Handlers change series and image tiling, step through hanging protocol steps, toggle
 * synchronized scrolling and cine playback, and load related or original studies. They also open
 * MPR and share dialogs and set the data set panel's function flags.
 */
package imageviewer.commands.actions;

import imageviewer.ImageViewer;
import imageviewer.display.DisplayListener;
import imageviewer.display.HangingGroup;
import imageviewer.display.SeriesDisplayPanel;
import imageviewer.display.StudyDisplayPanel;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.UserSettings;
import imageviewer.hanging.HangingProtocol;
import imageviewer.hanging.HangingProtocolStep;
import imageviewer.dropbox.ShareDialog;
import imageviewer.utility.GUIUtil;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;

import elrono.model.Study;
import elrono.resources.ServiceLocator;

public class StudyAction extends BaseAction {

	protected ImageViewer parent = null;
	protected StudyDisplayPanel parentStudyDisplayPanel = null;

	public StudyAction(String id, ImageViewer parent,
			StudyDisplayPanel parentStudyDisplayPanel) {
		super(id);

		this.parent = parent;
		this.parentStudyDisplayPanel = parentStudyDisplayPanel;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		try {
			// Instances built with a null panel, such as those from
			// getAllActionsUnboundForKeyBindings, stop here, so firing them does nothing.
			if (this.parentStudyDisplayPanel == null)
				return;

			ScreenPanel screenPanel = this.parentStudyDisplayPanel
					.getParentPanel().getParentPanel();

			// dispatch to the public method named like this action's ID
			getClass().getMethod(getID(),
					new Class[] { ActionEvent.class, ScreenPanel.class })
					.invoke(this, new Object[] { e, screenPanel });

		} catch (Exception ex) {
			// A missing handler with exactly (ActionEvent, ScreenPanel) parameters, or an
			// exception thrown inside a handler and wrapped by reflection, is only printed.
			ex.printStackTrace();
		}
	}

	/**
	 * The close policy is read from the user settings when the action fires, so a changed setting
	 * applies to the next close without rebuilding the actions.
	 */
	public void closeStudyPanel(ActionEvent e, ScreenPanel screenPanel) {

		screenPanel.getDisplayPanel().closeStudyPanel(
				this.parentStudyDisplayPanel,
				UserSettings.getInstance().getCloseStudyPolicy());
	}

	// empty dummy func
	public void displayMode(ActionEvent e, ScreenPanel screenPanel) {
		return;
	}

	/**
	 * Handles two command forms. seriesTiling_<cols>x<rows> sets the study's series grid directly.
	 * imageTiling_<cols>x<rows> sets image tiling, asking where to apply it when more than one
	 * series panel is shown. Parsing matches SeriesAction: seriesTiling_2x3 gives 2 and 3, a wrong
	 * token count leaves 1x1, and a failed parse keeps the values parsed before it.
	 */
	public void displayChangeMode(ActionEvent e, ScreenPanel screenPanel) {

		String actionCommand = e.getActionCommand();

		if (actionCommand == null)
			return;

		if (actionCommand.startsWith("seriesTiling_")) {

			int xTiles = 1;
			int yTiles = 1;

			String tilesCode = actionCommand.substring("seriesTiling_"
					.length());
			String[] tokens = tilesCode.split("x");
			if (tokens.length == 2) {
				try {
					xTiles = Integer.parseInt(tokens[0]);
					yTiles = Integer.parseInt(tokens[1]);
				} catch (Exception ex2) {
					ex2.printStackTrace();
				}
			}

			this.parentStudyDisplayPanel.setSeriesTiling(xTiles, yTiles);

		} else if (actionCommand.startsWith("imageTiling_")) {

			int xTiles = 1;
			int yTiles = 1;

			String tilesCode = actionCommand.substring("imageTiling_"
					.length());
			String[] tokens = tilesCode.split("x");
			if (tokens.length == 2) {
				try {
					xTiles = Integer.parseInt(tokens[0]);
					yTiles = Integer.parseInt(tokens[1]);
				} catch (Exception ex2) {
					ex2.printStackTrace();
				}
			}

			int curSeriesXTiling = this.parentStudyDisplayPanel.getColumns();
			int curSeriesYTiling = this.parentStudyDisplayPanel.getRows();
			if (curSeriesXTiling == 1 && curSeriesYTiling == 1) {
				// only one panel in the study display.. go ahead and apply
				// the
				// tiling immediately without asking
				this.parentStudyDisplayPanel.setSeriesTiling(xTiles, yTiles);

			} else {
				// several panels present - ask user whether to apply the
				// settings to only the current panel or to all of them
				String singleMonCaption = ServiceLocator.getInstance()
						.getString("display.applyToCurSeriesPanelCaption");
				String dualMonCaption = ServiceLocator.getInstance()
						.getString("display.applyToAllSeriesPanelsCaption");

				Object[] buttons = new Object[] { singleMonCaption,
						dualMonCaption };

				String question = ServiceLocator.getInstance()
						.getString("display.applyImageTilingToCaption");
				String title = ServiceLocator.getInstance()
						.getString("display.imageTilingCaption");

				Object selectedButton = GUIUtil.showOptionsDialog(
						this.parentStudyDisplayPanel, question, title, buttons);

				// The first caption applies the tiling only to the selected image panel, and only
				// if ensureImagePanelSelected(true) returns true. Any other answer sends the
				// values to setSeriesTiling for the whole study.
				if (selectedButton.equals(singleMonCaption)) {
					if (screenPanel.getDisplayPanel()
							.ensureImagePanelSelected(true))
						screenPanel.getDisplayPanel()
								.getSelectedImage().setTiling(xTiles, yTiles);

				} else
					this.parentStudyDisplayPanel.setSeriesTiling(xTiles, yTiles);
			}
		}
	}

	public void displayAutoSetSeTiling(ActionEvent e, ScreenPanel screenPanel) {

		this.parentStudyDisplayPanel.autoSetSeriesTiling();
	}

	public void displayEnterFullScreen(ActionEvent e, ScreenPanel screenPanel) {

		DisplayListener listener = new DisplayListener(parent,
				screenPanel, this.parentStudyDisplayPanel);

		listener.enterFullScreen();
	}

	/**
	 * Walks backwards from the current step of the owning hanging protocol. It applies the nearest
	 * earlier step for which HangingGroup.create accepts the study, through the viewer's display
	 * panel. With the current step at index 3, steps 2, 1 and 0 are tried in that order. If none
	 * fits, or the current index is 0 or negative, nothing changes.
	 */
	public void displayApplyPrevHangStep(ActionEvent e,
			ScreenPanel screenPanel) {

		Study parentStudy = this.parentStudyDisplayPanel.getHangingProtocol();
		if (parentStudy == null)
			return;

		HangingProtocolStep curStep = this.parentStudyDisplayPanel
				.getHangingStep();

		if (curStep == null)
			return;

		HangingProtocol parentHangProt = curStep.getOwner();
		if (parentHangProt == null)
			return;

		// find current step index
		int curStepIdx = parentHangProt.getStepIndex(curStep);
		for (int hpSIdx = -1; (hpSIdx + curStepIdx) >= 0; hpSIdx--) {
			HangingProtocolStep prevStep = parentHangProt
					.getStep(hpSIdx + curStepIdx);

			// check whether we can set this step
			if (HangingGroup.create(prevStep, parentStudy) == null)
				continue;

			// previous step is valid for this study
			this.parent.getDisplayPanel().applyHangingStep(prevStep,
					parentStudy);
			break;
		}
	}

	/**
	 * Forward mirror of the previous-step search: from index 1 of a five-step protocol it tries
	 * steps 2, 3 and 4 and applies the first one HangingGroup.create accepts. A negative current
	 * index ends the search before any step is tried.
	 */
	public void displayApplyNextHangStep(ActionEvent e,
			ScreenPanel screenPanel) {

		Study parentStudy = this.parentStudyDisplayPanel.getHangingProtocol();
		if (parentStudy == null)
			return;

		HangingProtocolStep curStep = this.parentStudyDisplayPanel
				.getHangingStep();

		if (curStep == null)
			return;

		HangingProtocol parentHangProt = curStep.getOwner();
		if (parentHangProt == null)
			return;

		// find current step index
		int curStepIdx = parentHangProt.getStepIndex(curStep);
		for (int hpSIdx = 1; (curStepIdx >= 0)
				&& ((curStepIdx + hpSIdx) < parentHangProt.getStepCount()); hpSIdx++) {
			HangingProtocolStep nextStep = parentHangProt
					.getStep(curStepIdx + hpSIdx);

			// check whether we can set this step
			if (HangingGroup.create(nextStep, parentStudy) == null)
				continue;

			// next step is valid for this study
			this.parent.getDisplayPanel().applyHangingStep(nextStep,
					parentStudy);
			break;
		}
	}

	public void navigateManualSyncSeriesScrollToggle(ActionEvent e,
			ScreenPanel screenPanel) {

		// Each toggle reads the state the study panel reports at that moment and calls the
		// opposite method, so repeated presses alternate.
		if (this.parentStudyDisplayPanel.isManualSyncEnabled())
			this.parentStudyDisplayPanel.disableManualSync(true);
		else
			this.parentStudyDisplayPanel.enableManualSync(true);
	}

	public void navigateAutoSyncSeriesScrollToggle(ActionEvent e,
			ScreenPanel screenPanel) {

		if (this.parentStudyDisplayPanel.isSeriesSyncEnabled())
			this.parentStudyDisplayPanel.disableAutoSync();
		else
			this.parentStudyDisplayPanel.enableAutoSync();
	}

	public void cinePlayMovie(ActionEvent e, ScreenPanel screenPanel) {

		this.parentStudyDisplayPanel.playMovie();
	}

	public void cinePauseMovie(ActionEvent e, ScreenPanel screenPanel) {

		this.parentStudyDisplayPanel.pauseMovie();
	}

	public void cineStopMovie(ActionEvent e, ScreenPanel screenPanel) {

		this.parentStudyDisplayPanel.stopMovie();
	}

	public void cineApplyDefaultFPS(ActionEvent e, ScreenPanel screenPanel) {

		// Every element of the panel list is cast to SeriesDisplayPanel; a failed cast ends the
		// loop, and actionPerformed prints the error.
		List openedSeries = this.parentStudyDisplayPanel.getPanelList();

		for (int i = 0; i < openedSeries.size(); i++) {
			SeriesDisplayPanel s = (SeriesDisplayPanel) openedSeries.get(i);

			s.getOverlayController().adjustFpsToSeries();
		}
	}

	/**
	 * Previous and next study loading both pass findStudyInfo of the study from getHangingProtocol
	 * and differ only in the edit command they call.
	 */
	public void loadPreviousStudy(ActionEvent e, ScreenPanel screenPanel) {

		elrono.dicom2.Study prevStudy = this.parentStudyDisplayPanel
				.getHangingProtocol().findStudyInfo();

		this.parent.getEditCommands().loadPrevStudy(prevStudy,
				screenPanel);
	}

	public void loadNextStudy(ActionEvent e, ScreenPanel screenPanel) {

		elrono.dicom2.Study nextStudy = this.parentStudyDisplayPanel
				.getHangingProtocol().findStudyInfo();

		this.parent.getEditCommands().loadNextStudy(nextStudy,
				screenPanel);
	}

	public void loadOriginalStudyVersion(ActionEvent e,
			ScreenPanel screenPanel) {

		Study displayedStudy = this.parentStudyDisplayPanel.getHangingProtocol();

		this.parent.getEditCommands().loadStudyOriginal(displayedStudy,
				screenPanel);
	}

	public void imagePerformMPR(ActionEvent e, ScreenPanel screenPanel) {

		this.parent.getWindowCommands().openMprWindow(
				this.parentStudyDisplayPanel);
	}

	// empty dummy func
	public void functionsToggle(ActionEvent e, ScreenPanel screenPanel) {
		return;
	}

	/**
	 * Each of the three function toggles reads SELECTED_KEY from the action registered under its
	 * own name in the study panel's actions manager. A missing value counts as false, and the
	 * result is pushed to the data set panel.
	 */
	public void functionsToggleMPREnabled(ActionEvent e,
			ScreenPanel screenPanel) {

		Boolean selected = (Boolean) this.parentStudyDisplayPanel
				.getActionsManager().getAction("functionsToggleMPREnabled")
				.getValue(Action.SELECTED_KEY);
		if (selected == null)
			selected = Boolean.FALSE;

		this.parentStudyDisplayPanel.getDataSetPanel().setMprEnabled(selected.booleanValue());
	}

	public void functionsToggleCineEnabled(ActionEvent e,
			ScreenPanel screenPanel) {

		Boolean selected = (Boolean) this.parentStudyDisplayPanel
				.getActionsManager().getAction("functionsToggleCineEnabled")
				.getValue(Action.SELECTED_KEY);
		if (selected == null)
			selected = Boolean.FALSE;

		this.parentStudyDisplayPanel.getDataSetPanel().setCineEnabled(selected.booleanValue());
	}

	public void functionsToggleSyncScrollEnabled(ActionEvent e,
			ScreenPanel screenPanel) {

		Boolean selected = (Boolean) this.parentStudyDisplayPanel
				.getActionsManager().getAction("functionsToggleSyncScrollEnabled")
				.getValue(Action.SELECTED_KEY);
		if (selected == null)
			selected = Boolean.FALSE;

		this.parentStudyDisplayPanel.getDataSetPanel().setSyncScrollEnabled(selected.booleanValue());
	}

	public void shareStudyThroughDropbox(ActionEvent e,
			ScreenPanel screenPanel) {

		ShareDialog shareDlg = new ShareDialog(this.parent,
				this.parentStudyDisplayPanel);

		// Modality is set before showing, so setVisible blocks until the share dialog is closed.
		shareDlg.setModal(true);
		shareDlg.setVisible(true);
	}
}
