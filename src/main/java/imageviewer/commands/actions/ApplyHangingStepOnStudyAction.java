package imageviewer.commands.actions;

import com.kitfox.svg.app.beans.SVGIcon;

import imageviewer.ImageViewer;
import imageviewer.display.StudyDisplayPanel;
import imageviewer.hanging.HangingProtocolStep;
import imageviewer.utility.GUIUtil;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * 
 * A generic action class for applying a certain hanging step configuration on a
 * study viewer.
 * 
 */
public class ApplyHangingStepOnStudyAction extends BaseAction {
	/*#####################################
	 *##### Static Members 
	 *#####################################*/

	/**
	 * The icon to show for the hanging step actions.
	 */
	public static final SVGIcon hangProtIcon = GUIUtil.loadSvgIcon("HangingProtocol.svg");

	static {
		// One square size for the shared icon, whatever the SVG's own aspect ratio. This differs
		// from the ratio-keeping scaling in BaseAction.
		hangProtIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
	}

	/*#####################################
	 *##### Attributes 
	 *#####################################*/

	/**
	 * A reference to the parent ImageViewer
	 */
	protected ImageViewer parent = null;

	/**
	 * A reference to the parent StudyDisplayPanel
	 */
	protected StudyDisplayPanel parentStudyDisplayPanel = null;

	/**
	 * The hanging step prescription to apply
	 */
	protected HangingProtocolStep hangingStep = null;

	/*#####################################
	 *##### Methods 
	 *#####################################*/

	/**
	 * Creates a new action command instance.
	 * 
	 * @param actionID
	 *            A special ID for the action.
	 * @param parent
	 *            A reference to the parent ImageViewer instance.
	 * @param parentstudyDisplayPanel
	 *            A reference to the study panel which the action is capable to
	 *            work upon.
	 * @param hangingStep
	 *            The actual hanging step to apply.
	 */
	public ApplyHangingStepOnStudyAction(String actionID, ImageViewer parent,
			StudyDisplayPanel parentstudyDisplayPanel, HangingProtocolStep hangingStep) {
		// Name and icons are set directly here instead of through loadActionPropertiesFromID. The
		// name comes from hangingStep.toString(), so a null hangingStep throws in this
		// constructor.
		super(actionID);
		this.parent = parent;
		this.parentStudyDisplayPanel = parentstudyDisplayPanel;
		this.hangingStep = hangingStep;

		// Assign the name and icon of the action
		putValue(Action.NAME, hangingStep.toString());
		// Every instance shares this one static SVGIcon for both keys, so resizing it changes all
		// hanging step actions at once.
		putValue(Action.SMALL_ICON, hangProtIcon);
		putValue(Action.LARGE_ICON_KEY, hangProtIcon);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// The study is read from the panel at click time, not when the action was built. Any
			// exception is printed and swallowed, so nothing reaches the Swing event dispatch.
			parent.getDisplayPanel().applyHangingStep(hangingStep,
					parentStudyDisplayPanel.getHangingProtocol());
			return;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
