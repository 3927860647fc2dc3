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
 * A "HangingStepOnStudyAction" is an action that when performed, it
 * will set a hanging protocol prescription to a given study viewer panel. It
 * maintains a reference to the ImageViewer window, the display to operate upon
 * and the hanging prescription to be applied.
 * 
 * 
 */
public class HangingStepOnStudyAction extends BaseAction {

	/**
	 * The svg icon to show for hanging step actions.
	 */
	public static final SVGIcon hangProtIcon = GUIUtil
			.loadSvgIcon("HangingProtocol.svg");
	
	static {
		// Set the icon dimension to the global tool icon dimension
		hangProtIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
	}
	
	/**
	 * Maintain a reference to the ImageViewer window
	 */
	protected ImageViewer parent = null;

	/**
	 * Maintain a reference to the StudyDisplayPanel
	 */
	protected StudyDisplayPanel parentStudyDisplayPanel = null;

	/**
	 * The actual hanging step prescription to apply
	 */
	protected HangingProtocolStep hangingStep = null;

	/**
	 * Constructor
	 * 
	 * @param actionID
	 *            The ID of the action.
	 * @param parent
	 *            A reference to the respective ImageViewer
	 * @param parentstudyDisplayPanel
	 *            A reference to the display panel where the action-listener is
	 *            assigned.
	 * @param hangingStep
	 *            The hanging step prescription to apply
	 */
	public HangingStepOnStudyAction(String actionID, ImageViewer parent,
			StudyDisplayPanel parentstudyDisplayPanel, HangingProtocolStep hangingStep) {
		// Name and icons are set here instead of through loadActionPropertiesFromID. The name
		// comes from hangingStep.toString(), so a null hangingStep throws in this constructor.
		super(actionID);
		this.parent = parent;
		this.parentStudyDisplayPanel = parentstudyDisplayPanel;
		this.hangingStep = hangingStep;

		// Assign the name and icon of the action
		putValue(Action.NAME, hangingStep.toString());
		// The static SVGIcon is shared by every instance and used for both keys, so resizing it
		// affects all of them.
		putValue(Action.SMALL_ICON, hangProtIcon);
		putValue(Action.LARGE_ICON_KEY, hangProtIcon);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// Applies the step to whichever study the panel shows when clicked. Any exception is
			// printed and swallowed rather than propagated.
			parent.getDisplayPanel().applyHangingStep(hangingStep,
					parentStudyDisplayPanel.getHangingProtocol());
			return;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
