/*
 * Applies a stored window width and center to the selected image of one screen through the
 * viewer's window commands. When the image has no window operation, the preset is first rescaled
 * by the image's scale and offset. When no preset is held, the window level is reset instead.
 */
package imageviewer.commands.actions;

import imageviewer.ImageViewer;
import imageviewer.hanging.WindowLevelPreset;
import imageviewer.jobs.ScreenPanel;

import java.awt.event.ActionEvent;

import elrono.model.DicomImage;

/**
 * An action which applies a specific Window Level preset to a screen
 */
public class WinLevelPresetScreenAction extends ScreenAction {
	protected ImageViewer parent=null;
	protected ScreenPanel parentScreenPanel=null;

	/** The window level preset applied by this action */
	protected WindowLevelPreset winLevelPreset = null;

	public WinLevelPresetScreenAction(String name, ImageViewer parent, ScreenPanel parentScreenPanel,WindowLevelPreset winLevelPreset) {
		super(name, parent, parentScreenPanel);
		this.parent = parent;
		this.parentScreenPanel = parentScreenPanel;
		this.winLevelPreset = winLevelPreset;
		// The menu label is the preset's description, so a null preset cannot be passed here.
		putValue(NAME, this.winLevelPreset.getDescription());
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if (parentScreenPanel==null)
				return;

			DicomImage oi = parentScreenPanel.getDisplayPanel().getSelectedImageData();

			if (oi==null)
				return;

			if(winLevelPreset!=null) {
				if(oi.getWindowOp()!=null) {
					parent.getWindowCommands().setWindowLevel(parentScreenPanel,winLevelPreset.getWindowWidth(),winLevelPreset.getWindowCenter());
				} else {
					// The offset shifts only the center, e.g. width 400, center 40, scale 2,
					// offset -1024 gives width 800 and center -944, and the int casts truncate
					// toward zero.
					parent.getWindowCommands().setWindowLevel(parentScreenPanel, (int)(winLevelPreset.getWindowWidth()*oi.getScale()), (int)(winLevelPreset.getWindowCenter()*oi.getScale()+oi.getOffset()));
				}
			} else {
				parent.getWindowCommands().resetWindowLevel(parentScreenPanel);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

    public WindowLevelPreset getWinLevelPreset(){ return winLevelPreset;}
}
