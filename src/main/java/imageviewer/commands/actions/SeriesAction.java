/*
 * Turns each public handler method of this class into a Swing action for one series panel.
 * SeriesActionsManager creates one instance per handler name. When the action fires,
 * actionPerformed looks up the method whose name equals the action ID and calls it reflectively.
 * It passes the event, the screen panel and the study panel, found by walking up from the series
 * panel. Handlers act on the series panel directly or forward it to the viewer's navigation and
 * edit commands.
 */
package imageviewer.commands.actions;

import imageviewer.ImageViewer;
import imageviewer.display.SeriesDisplayPanel;
import imageviewer.display.StudyDisplayPanel;
import imageviewer.jobs.ScreenPanel;

import java.awt.event.ActionEvent;

import elrono.model.Series;

public class SeriesAction extends BaseAction {

	protected ImageViewer parent = null;
	protected SeriesDisplayPanel parentSeriesDisplayPanel = null;

	public SeriesAction(String id, ImageViewer parent,
			SeriesDisplayPanel parentSeriesDisplayPanel) {
		super(id);

		this.parent = parent;
		this.parentSeriesDisplayPanel = parentSeriesDisplayPanel;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		try {
			// Without a series panel there is nothing to act on, so the event is dropped before
			// any lookup.
			if (this.parentSeriesDisplayPanel == null)
				return;

			StudyDisplayPanel studyPanel = this.parentSeriesDisplayPanel
					.getStudyPanel();
			ScreenPanel screenPanel = studyPanel.getParentPanel()
					.getParentPanel();

			// dispatch to the public method named like this action's ID
			getClass().getMethod(getID(),
					new Class[] { ActionEvent.class, ScreenPanel.class,
							StudyDisplayPanel.class }).invoke(this,
					new Object[] { e, screenPanel, studyPanel });

		} catch (Exception ex) {
			// Failures are only printed and the event is otherwise ignored. These include an ID
			// with no public method taking exactly (ActionEvent, ScreenPanel, StudyDisplayPanel)
			// and an exception thrown inside a handler, which reflection delivers wrapped.
			ex.printStackTrace();
		}
	}

	/**
	 * Sets the series panel's image grid from a command of the form imageTiling_<columns>x<rows>;
	 * other commands are ignored. For imageTiling_3x2 the suffix 3x2 splits into 3 and 2. Any
	 * other token count leaves 1x1. A parse failure keeps what was parsed before it, so
	 * imageTiling_3xb gives 3x1.
	 */
	public void displayChangeMode(ActionEvent e, ScreenPanel screenPanel,
			StudyDisplayPanel studyPanel) {

		String actionCommand = e.getActionCommand();

		if ((actionCommand != null)
				&& actionCommand.startsWith("imageTiling_")) {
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

			this.parentSeriesDisplayPanel.setTiling(xTiles, yTiles);
		}
	}

	/**
	 * Frame and scene navigation go through the viewer's navigation commands, with this series
	 * panel as the target.
	 */
	public void navigateNextFrame(ActionEvent e, ScreenPanel screenPanel,
			StudyDisplayPanel studyPanel) {

		this.parent.getNavigationCommands().nextFrame(
				this.parentSeriesDisplayPanel);
	}

	public void navigatePreviousFrame(ActionEvent e, ScreenPanel screenPanel,
			StudyDisplayPanel studyPanel) {

		this.parent.getNavigationCommands().previousFrame(
				this.parentSeriesDisplayPanel);
	}

	public void navigateNextScene(ActionEvent e, ScreenPanel screenPanel,
			StudyDisplayPanel studyPanel) {

		this.parent.getNavigationCommands().nextImage(
				this.parentSeriesDisplayPanel);
	}

	public void navigatePreviousScene(ActionEvent e, ScreenPanel screenPanel,
			StudyDisplayPanel studyPanel) {

		this.parent.getNavigationCommands().previousImage(
				this.parentSeriesDisplayPanel);
	}

	public void navigateNextSeries(ActionEvent e, ScreenPanel screenPanel,
			StudyDisplayPanel studyPanel) {

		this.parentSeriesDisplayPanel.showNextSeries(true);
	}

	public void navigatePreviousSeries(ActionEvent e, ScreenPanel screenPanel,
			StudyDisplayPanel studyPanel) {

		this.parentSeriesDisplayPanel.showPreviousSeries(true);
	}

	public void loadOriginalSeriesVersion(ActionEvent e,
			ScreenPanel screenPanel, StudyDisplayPanel studyPanel) {

		Series displayedSeries = this.parentSeriesDisplayPanel
				.getDisplayedSeries();

		this.parent.getEditCommands().loadSeriesOriginal(displayedSeries, screenPanel);
	}

	public void cinePlayMovie(ActionEvent e, ScreenPanel screenPanel,
			StudyDisplayPanel studyPanel) {

		this.parentSeriesDisplayPanel.resetLayout();
	}

	public void cinePauseMovie(ActionEvent e, ScreenPanel screenPanel,
			StudyDisplayPanel studyPanel) {

		this.parentSeriesDisplayPanel.showOverlays();
	}

	public void cineStopMovie(ActionEvent e, ScreenPanel screenPanel,
			StudyDisplayPanel studyPanel) {

		this.parentSeriesDisplayPanel.hideOverlays();
	}

	/**
	 * Only this panel's overlay controller is adjusted; StudyAction's handler of the same name
	 * does this for every series panel of the study.
	 */
	public void cineApplyDefaultFPS(ActionEvent e, ScreenPanel screenPanel,
			StudyDisplayPanel studyPanel) {

		this.parentSeriesDisplayPanel.getOverlayController().adjustFpsToSeries();
	}
}
