package imageviewer.commands.actions;

import com.kitfox.svg.app.beans.SVGIcon;

import imageviewer.ImageViewer;
import imageviewer.display.AbstractDisplayPanel;
import imageviewer.display.StudyDisplayPanel;
import imageviewer.hanging.DisplayPreset;
import imageviewer.jobs.ScreenPanel;
import imageviewer.utility.GUIUtil;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.Action;

import elrono.model.Study;

/**
 * An action which applies a study view preset on one or more screens
 */
public class StudyViewPresetAction extends BaseAction {
	/**
	 * Field initializers and the static block run in textual order, so this icon already exists
	 * when the static block below sizes it.
	 */
	public static final SVGIcon hangViewIcon = GUIUtil.loadSvgIcon("HangingProtocol.svg");
	public static final SVGIcon usStageIcon;
	public static final SVGIcon usViewIcon;

	protected ImageViewer parent=null;
	protected StudyDisplayPanel parentStudyDisplayPanel=null;

	/** display Indexes at which these DisplayPresets should be shown */
	protected int[] studyViewPresetsDevIndexes=null;   // one Listed Display Preset can be used for multi screen hanging
	protected ArrayList studyViewPresets=new ArrayList(); // one Listed Display Preset can be used for multi screen hanging

	static{
		hangViewIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(),GUIUtil.getToolIconSize()));
		usStageIcon = GUIUtil.loadSvgIcon("Run.svg");
		usStageIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(),GUIUtil.getToolIconSize()));
		usViewIcon = GUIUtil.loadSvgIcon("Eye.svg");
		usViewIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(),GUIUtil.getToolIconSize()));
	}


	/** setup for SINGLE screen*/
	public StudyViewPresetAction(String name, ImageViewer parent, StudyDisplayPanel parentStudyDisplayPanel, DisplayPreset p) {
		super(name);
		this.parent=parent;
		this.parentStudyDisplayPanel=parentStudyDisplayPanel;

		studyViewPresets.add(p); // just 1 here
		studyViewPresetsDevIndexes=null;

		putValue(NAME,p.toString());
		// Kinds 1, 3 and 2 each pick an icon. Any other kind leaves the action without an icon.
		switch(p.getKind()){
			case 1:
				putValue(SMALL_ICON, hangViewIcon);
				putValue(Action.LARGE_ICON_KEY, hangViewIcon);
				break;
			case 3:
				putValue(SMALL_ICON, usStageIcon);
				putValue(Action.LARGE_ICON_KEY, usStageIcon);
				break;
			case 2:
				putValue(SMALL_ICON, usViewIcon);
				putValue(Action.LARGE_ICON_KEY, usViewIcon);
				break;
		}
	}

	/** setup for MULTI screen*/
	public StudyViewPresetAction(String name, ImageViewer parent, StudyDisplayPanel parentStudyDisplayPanel, int[] studyViewPresetsDevIndexes, ArrayList studyViewPresets) {
		super(name);
		this.parent=parent;
		this.parentStudyDisplayPanel=parentStudyDisplayPanel;

		this.studyViewPresetsDevIndexes=studyViewPresetsDevIndexes;
		this.studyViewPresets = studyViewPresets;

		// A null or empty list leaves the name and icon unset. actionPerformed then does nothing
		// beyond the reset.
		if(	studyViewPresets!=null	&&	studyViewPresets.size()>0) {
			String label="";
			DisplayPreset p1;
			for (int i=0;i<studyViewPresets.size();i++) {
				if (i>0) label +=" + ";
				p1= (DisplayPreset) studyViewPresets.get(i);
				// Screen numbers are shown 1-based: device index 0 appears as "Screen #1", giving
				// labels like "A [Screen #1] + B [Screen #3]". The index array needs at least as
				// many entries as there are presets.
				label +=   p1.getLabel() + " [Screen #"+(studyViewPresetsDevIndexes[i]+1)+"]" ;
			}
			putValue(NAME,label);

			// The icon follows the first preset only, even when later presets are of other kinds.
			DisplayPreset p=(DisplayPreset)studyViewPresets.get(0);
			switch(p.getKind()){
				case 1:
					putValue(SMALL_ICON, hangViewIcon);
					putValue(Action.LARGE_ICON_KEY, hangViewIcon);
					break;
				case 3:
					putValue(SMALL_ICON, usStageIcon);
					putValue(Action.LARGE_ICON_KEY, usStageIcon);
					break;
				case 2:
					putValue(SMALL_ICON, usViewIcon);
					putValue(Action.LARGE_ICON_KEY, usViewIcon);
					break;
			}
		}
	}


	/** The presets are applied here, when the Action is invoked by the user */
	@Override
	public void actionPerformed(ActionEvent e) {
		try{
			// The parent panel is reset before any preset is applied, including when there is
			// nothing to apply.
			parentStudyDisplayPanel.getParentPanel().reset();

			Study study = parentStudyDisplayPanel.getHangingProtocol();

			if(	studyViewPresets!=null	&&	studyViewPresets.size()>0) {
				if(studyViewPresetsDevIndexes==null) { // Single screen case
					parentStudyDisplayPanel.applyStudyViewPreset((DisplayPreset)studyViewPresets.get(0), true);
				} else { // Multi screen case
					int bOnAllScreensTheSameView=0;
					// With a single preset the flag stays 0, so it is applied through the
					// independent path below.
					if (studyViewPresets.size()>1) { // More than one screen on which this view can be drawn
						// check if it is the same view
						bOnAllScreensTheSameView=1;
						for(int i=0;i<studyViewPresets.size();i++) {// loop across all presets of this hanging
							// Stacking needs every preset to be non-null, of kind 1, and with a
							// ready source. The first failure drops to independent hanging.
							if (studyViewPresets.get(i)==null	||	((DisplayPreset)studyViewPresets.get(i)).getKind() != 1) {
								bOnAllScreensTheSameView=0;
								break;
							} else {
								if(	 ((DisplayPreset)studyViewPresets.get(i)).getSource()!=null	&&
										((DisplayPreset)studyViewPresets.get(i)).getSource().isAutoHanging()	) {
									bOnAllScreensTheSameView=1;
								} else {
									bOnAllScreensTheSameView=0;
									break;
								}
							}
						}
					}
					if(bOnAllScreensTheSameView==1) { 	// case 1/2. Stacked set, offsets accumulate across screens.
						// y is the running total of series panels. With 4 panels on each screen, the
						// screens start at series 0 and 4.
						int y=0;
						DisplayPreset p;
						ScreenPanel sp;
						// Both loops run over the index array but read the preset list by the same
						// i. A shorter preset list throws, and the exception is caught below.
						for(int i=0;i<studyViewPresetsDevIndexes.length;i++) {// loop across all ScreenPanels on which this hanging could be drawn
							p=(DisplayPreset)studyViewPresets.get(i);
							sp = parent.getViewerAt(studyViewPresetsDevIndexes[i]);
							StudyDisplayPanel spdp = sp.getDisplayPanel().getStudyPanel(study);
							if (spdp!=null) {
								sp.getDisplayPanel().closePanel((AbstractDisplayPanel) spdp);
								spdp.applyStudyViewPreset(p, false);
								spdp.showSeriesAt(y, true);
								y += spdp.getPanelCount();
							} else {
								spdp = new StudyDisplayPanel(parent, sp.getDisplayPanel());
								spdp.setHangingProtocol(study);
								spdp.attachListeners();
								spdp.applyStudyViewPreset(p, false);
								spdp.showSeriesAt(y, true);
								sp.getDisplayPanel().addStudyPanel(spdp, 16, 0, true);
								y += spdp.getPanelCount();
							}
						}
					} else { //  case 2/2. Mixed presets, each screen set independently.
						DisplayPreset p;
						ScreenPanel sp;
						for(int i=0;i<studyViewPresetsDevIndexes.length;i++) {// loop across all ScreenPanels on which this hanging could be drawn
							p=(DisplayPreset)studyViewPresets.get(i);
							sp = parent.getViewerAt(studyViewPresetsDevIndexes[i]);
							StudyDisplayPanel spdp = sp.getDisplayPanel().getStudyPanel(study);
							if (spdp!=null) {
								sp.getDisplayPanel().closePanel((AbstractDisplayPanel) spdp);
								spdp.applyStudyViewPreset(p, true);
							} else {
								spdp = new StudyDisplayPanel(parent, sp.getDisplayPanel());
								spdp.setHangingProtocol(study);
								spdp.attachListeners();
								spdp.applyStudyViewPreset(p, true);
								sp.getDisplayPanel().addStudyPanel(spdp, 16, 0, true);
							}
						}

					} // case 2 : mixed, several screens
				} // case Multi screeen
			}
		} catch (Exception ex) {
			// Every exception is printed and swallowed. Screens changed before the failure keep
			// their new state.
			ex.printStackTrace();
		}
	}

}
