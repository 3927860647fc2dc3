/*
 * Manages one study's grid of series display panels inside a dockable frame, with a toolbar strip
 * above the grid. Images arriving for the study are hung into panels according to the current
 * study view preset, and this class also drives the grid size, the tiling of each panel and paging
 * through series. The panel list, guarded by a private lock, is the shared state that layout,
 * hanging, saving and restoring, and the applicability checks all read and rewrite; refreshPanels
 * then hands a snapshot of it to GUIUtil.runOnEventThread for layout. attachListeners must run
 * after construction to build the toolbar and the first 1x1 grid, and refresh undoes what it
 * registered. Changes are reported to weakly held display-change listeners, and positions, markers
 * and zoom steps are passed on to image panels showing the same study on other dockable screens.
 */
package imageviewer.display;

import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.event.DockableFrameEvent;
import com.jidesoft.docking.event.DockableFrameListener;
import com.kitfox.svg.app.beans.SVGIcon;

import imageviewer.ImageViewer;
import imageviewer.commands.actions.StudyActionsManager;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.SettingsListener2;
import imageviewer.settings.UserSettings;
import imageviewer.hanging.DisplayPreset;
import imageviewer.hanging.ViewSpec;
import imageviewer.hanging.PanelHangingRule;
import imageviewer.hanging.HangingProtocolStep;
import imageviewer.toolbar.MainWindow;
import imageviewer.utility.GUIUtil;
import imageviewer.widgets.SizeSource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoundedRangeModel;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.Timer;

import elrono.dataset.DataSet;
import elrono.model.DicomImage;
import elrono.model.Series;
import elrono.model.Study;
import elrono.resources.ServiceLocator;
import elrono.util.StringUtil;

/**
 * A study panel: a dockable grid of series display panels showing the series of one study,
 * with a toolbar on top. It can be laid out from a study view preset and can keep its
 * image panels synchronized with those of other study panels.
 */
public class StudyDisplayPanel extends AbstractDisplayPanel
								implements DockableFrameListener, ScreenDisplayListener, ViewListener, SettingsListener2 {
	/**
	 * The study whose series this panel shows. It is set from the study of each added image and is
	 * used for paging, for the series count and for the title.
	 */
	private Study hangingProtocol=null;
	/**
	 * Chooses the suffix that updateTitle adds to the title: 1 to 4 and 10 each map to a resource
	 * string, and any other value adds nothing.
	 */
	private int priorIndex = 0;
	/**
	 * While true, activation and docking events neither select a first image nor ask the display
	 * panel to apply to matching series.
	 */
	private boolean frozen=false;
	/**
	 * The center area that holds the series panels. resetLayout replaces it, and captureImage
	 * paints it.
	 */
	JPanel contentPanel=null;
	/**
	 * Guards panels and savedPanels. Java monitors are reentrant, so a method holding it can call
	 * getPanel or getPanelForSeries, which take it again.
	 */
	private final Object lock=new Object();
	/**
	 * The series panels in grid order. After a layout change, removeExtraPanels and
	 * addMissingPanels bring its size to exactly rows*columns.
	 */
	private ArrayList panels=null;
	/**
	 * The grid size. resetLayout sets both to 0 so that its setLayout2(1,1) is not skipped as an
	 * unchanged size.
	 */
	int rows=0;
	int columns=0;
	/**
	 * While manual sync is on, one object is shared by all member study panels: enableManualSync
	 * stores it in each of them, and disableManualSync finds partners by its uid.
	 */
	private DisplaySetTemplate syncSettings;
	/**
	 * Auto sync and manual sync exclude each other: enabling one calls the disable method of the
	 * other.
	 */
	private boolean seriesSyncEnabled=false;
	private boolean manualSyncEnabled=false;
	// number of series in the study when the last image was added
	private int lastImageCount=0;
	/**
	 * A one-shot timer. Each scheduleRefresh restarts it, so a burst of added images ends in a
	 * single firing one second after the last restart.
	 */
	private final Timer refreshTimer;
	private long lastRefreshTime=0;
	/**
	 * Null means no preset. Kind 1 carries a ViewSpec source, kind 2 a view name and kind 3 a
	 * stage name; for hanging images, kind 0 behaves like null.
	 */
	private DisplayPreset studyViewPreset=null;
	// layout saved before switching to a single image
	private ArrayList savedPanels=null;
	private int savedRows=0;
	private int savedColumns=0;
	/**
	 * The series panel whose image panels were saved with savePanels; only this panel runs
	 * restorePanels in restoreSavedLayout.
	 */
	private SeriesDisplayPanel savedActivePanel=null;
	// the whole panel is wrapped in a DockableFrame
	DockableFrame dockableFrame=null;
	String title;
	/**
	 * The toolbar shown above the grid inside the scroll pane. buildLayout attaches it and refresh
	 * detaches it.
	 */
	private MainWindow studyGrid;
	private JScrollPane scrollPane;
	/** Scroll bar sharing its model with the horizontal scroll bar of the scroll pane,
	 *  shown when the toolbar does not fit in the width of the panel */
	private JScrollBar horizontalScrollBar;
	private JPanel wrapperPanel;	// contains scrollPane & horizontalScrollBar
	/**
	 * Listeners are told of a change through fireHangingStepChanged only when the step really
	 * differs.
	 */
	private HangingProtocolStep hangingStep = null;
	private StudyActionsManager actionsManager;
	private long lastEventTime=0;

	/**
	 * Holds WeakReference entries, so this panel does not keep a listener reachable. Dead entries
	 * are pruned whenever the list is read.
	 */
	private final ArrayList listeners=new ArrayList();
	private boolean pinned=false;
	/**
	 * Stays -1 until setScreenIndex is called.
	 */
	private int screenIndex=-1;

	public StudyDisplayPanel(ImageViewer viewer,ScreenDisplayPanel parent) {
		super(viewer,parent);
		// The actions manager is created and initialized first because createDockableFrame takes
		// the close action from it.
		this.actionsManager=new StudyActionsManager(viewer,this);
		actionsManager.initialize();
		// The untitled caption is used until a study is set and updateTitle builds a real title.
		title = ServiceLocator.getResources().getString("display.untitledStudyPanelCaption");
		PanelActionListener actionListener = new PanelActionListener(this);
		// The timer fires once, one second after its last restart, into a PanelActionListener
		// bound to this panel.
		this.refreshTimer = new Timer(1000,actionListener);
		refreshTimer.setRepeats(false);
	}

	public void attachListeners() {
		// The layout is built first: it creates the toolbar, the content panel and the first
		// series panel, which the listeners and every method using the panel list depend on.
		buildLayout();
		parentPanel.addListener((ScreenDisplayListener)this);
		if (parentPanel.getSelectedPanel()!=null) {
			// Follows the image panel selected now, if any; selectedImageDisplayPanelChanged moves
			// this registration as the selection changes.
			parentPanel.getSelectedPanel().addListener2(this);
		}
		UserSettings.getInstance().addListener(this);
		// Sync settings start with no members here. The sync methods later replace this object
		// with new templates that keep its member list.
		this.syncSettings = new DisplaySetTemplate(this,null);
	}
	@Override
	public void refresh() {
		// Removes every registration made by attachListeners before the series panels are
		// refreshed.
		parentPanel.removeListener((ScreenDisplayListener)this);
		if (parentPanel.getSelectedPanel()!=null) {
			parentPanel.getSelectedPanel().removeListener2(this);
		}
		UserSettings.getInstance().removeListener(this);
		if (studyGrid!=null) {
			studyGrid.detach();
		}
		synchronized (lock) {
			if (panels!=null) {
				for (int i=0; i<panels.size(); i++) {
					SeriesDisplayPanel panel=(SeriesDisplayPanel)panels.get(i);
					panel.refresh();
				}
			}
			// Saved panels are refreshed too, because after setSingleImage most of them are held
			// only in savedPanels.
			if (savedPanels!=null) {
				for (int s=0; s<savedPanels.size(); s++) {
					((SeriesDisplayPanel)savedPanels.get(s)).refresh();
				}
			}
		}
		// Uses the same monitor as syncImages and scheduleRefresh, so stopping the timer does not
		// interleave with a sync pass.
		synchronized (refreshTimer) {
			refreshTimer.stop();
		}
		if (dockableFrame!=null) {
			dockableFrame.removeDockableFrameListener(this);
		}
	}
	/**
	 * Create the dockable frame wrapping this panel.
	 */
	public DockableFrame createDockableFrame(int initSide,int initIndex) {
		dockableFrame = new DockableFrame("StudyPanel."+getInstanceId()+".DockableFrame");
	    dockableFrame.setAvailableButtons(17);
	    // Called only after dockableFrame is assigned, because setTitle does nothing while the
	    // frame is null.
	    setTitle(title);
		dockableFrame.getContentPane().add(this,BorderLayout.CENTER);
		dockableFrame.getContext().setInitMode(4);
		dockableFrame.getContext().setInitSide(initSide);
		dockableFrame.getContext().setInitIndex(initIndex);
		// A panel that already has a study gets the study icon; an empty panel gets the add icon,
		// which updateTitle swaps for the study icon once a study arrives.
		if (getHangingProtocol()!=null) {
			SVGIcon frameIcon = GUIUtil.loadSvgIcon("Study.svg");
			frameIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(),GUIUtil.getToolIconSize()));
			dockableFrame.setFrameIcon(frameIcon);
		}
		else {
			SVGIcon frameIcon = GUIUtil.loadSvgIcon("Add.svg");
			frameIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(),GUIUtil.getToolIconSize()));
			dockableFrame.setFrameIcon(frameIcon);
		}
	    dockableFrame.setDockedWidth(600);
	    dockableFrame.setDockedHeight(600);
	    dockableFrame.setUndockedBounds(new Rectangle(32,32,400,400));
	    dockableFrame.setAutohideWidth(400);
	    dockableFrame.setAutohideHeight(400);
	    // Closing the frame runs the study's closeStudyPanel action.
	    dockableFrame.setCloseAction(getActionsManager().getAction("closeStudyPanel"));
	    dockableFrame.setMaximizable(false);
	    dockableFrame.setFloatable(false);
	    dockableFrame.addDockableFrameListener(this);
	    // Copying this panel's ancestor input map and its action map onto the frame lets key
	    // bindings registered on the panel act while focus is anywhere inside the frame.
	    dockableFrame.setInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT,getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT));
	    dockableFrame.setActionMap(getActionMap());
	    return dockableFrame;
	}
	@Override
	public DockableFrame createFrame() {
		// Returns the frame made by createDockableFrame, or null if that has not run yet.
		return dockableFrame;
	}
	/**
	 * When a study panel becomes active, select its first image panel
	 * if not frozen and none of its image panels is selected
	 */
	@Override
	public void dockableFrameActivated(DockableFrameEvent dockableFrameEvent) {
		// Focus moves to the frame first, so its copied key bindings become active.
		if (dockableFrame!=null) {
			dockableFrame.requestFocusInWindow();
		}
		if (!isFrozen()) {
			// getSelectedImagePanel is null when the screen's selection lies in another study
			// panel, so activating this frame pulls the selection into it.
			if (getSelectedImagePanel()==null) {
				selectFirstImage();
			}
		}
		// recompute the constraints to update the horizontal scroll bar
		revalidateLayout();
	}
	@Override
	public void dockableFrameAdded(DockableFrameEvent dockableFrameEvent) {
		if (!isFrozen()) {
			// isSingleSeries is true when no series panel yields an image panel, so an empty study
			// panel never asks for matching. The same frozen and empty checks guard the docked,
			// moved, tab-shown and transferred events.
			if (!isSingleSeries()) {
				viewer.getDisplayPanel().applyToMatchingSeries(this,"dockableFrameAdded");
			}
		}
	}
	@Override
	public void dockableFrameAutohidden(DockableFrameEvent dockableFrameEvent) {}
	@Override
	public void dockableFrameAutohideShowing(DockableFrameEvent dockableFrameEvent) {}
	@Override
	public void dockableFrameDeactivated(DockableFrameEvent dockableFrameEvent) {}
	@Override
	public void dockableFrameDocked(DockableFrameEvent dockableFrameEvent) {
		if (!isFrozen()) {
			if (!isSingleSeries()) {
				viewer.getDisplayPanel().applyToMatchingSeries(this,"dockableFrameDocked");
			}
		}
	}
	@Override
	public void dockableFrameFloating(DockableFrameEvent dockableFrameEvent) {}
	@Override
	public void dockableFrameHidden(DockableFrameEvent dockableFrameEvent) {}
	@Override
	public void dockableFrameMaximized(DockableFrameEvent dockableFrameEvent) {}
	@Override
	public void dockableFrameMoved(DockableFrameEvent dockableFrameEvent) {
		if (!isFrozen()) {
			if (!isSingleSeries()) {
				viewer.getDisplayPanel().applyToMatchingSeries(this,"dockableFrameMoved");
			}
		}
	}
	@Override
	public void dockableFrameRemoved(DockableFrameEvent dockableFrameEvent) {}
	@Override
	public void dockableFrameRestored(DockableFrameEvent dockableFrameEvent) {}
	@Override
	public void dockableFrameShown(DockableFrameEvent dockableFrameEvent) {}
	@Override
	public void dockableFrameTabHidden(DockableFrameEvent dockableFrameEvent) {}
	@Override
	public void dockableFrameTabShown(DockableFrameEvent dockableFrameEvent) {
		if (dockableFrame!=null) {
			dockableFrame.requestFocusInWindow();
		}
		if (!isFrozen()) {
			// Unlike dockableFrameActivated, this checks the screen's whole selection, so a
			// selection held by another study panel stays where it is.
			if (parentPanel.getSelectedPanel()==null) {
				selectFirstImage();
			}
		}
		// recompute the constraints to update the horizontal scroll bar
		revalidateLayout();
		if (!isFrozen()) {
			if (!isSingleSeries()) {
				viewer.getDisplayPanel().applyToMatchingSeries(this,"dockableFrameTabShown");
			}
		}
	}
	@Override
	public void dockableFrameTransferred(DockableFrameEvent dockableFrameEvent) {
		// After a transfer, the docking manager's content container may be another
		// ScreenDisplayPanel; in that case this panel moves its membership there.
		Container container =
			dockableFrameEvent.getDockableFrame().getDockingManager().getContentContainer();
		if (container instanceof ScreenDisplayPanel) {
			ScreenDisplayPanel panel=getParentPanel();
			ScreenDisplayPanel newPanel=(ScreenDisplayPanel)container;
			// Detaching and adding happen before setParentPanel, which then moves the listeners,
			// the activation of the series panels and the selection from the old parent to the new
			// one.
			panel.detachPanel(this);
			newPanel.addPanel((AbstractDisplayPanel)this);
			setParentPanel(newPanel);
		}
		if (!isFrozen()) {
			if (!isSingleSeries()) {
				viewer.getDisplayPanel().applyToMatchingSeries(this,"dockableFrameTransferred");
			}
		}
	}

	/*- DISPLAY CHANGE LISTENERS (held through weak references) --*/

	public void addListener(DisplayChangeListener listener) {
		// Only a weak reference is stored, so the caller must keep the listener reachable for as
		// long as it wants events.
		synchronized (listeners) {listeners.add(new WeakReference(listener));}
	}
	public void removeListener(DisplayChangeListener listener) {
		// The lock is taken once per step rather than around the whole loop. Each step either
		// drops a dead reference, removes the match and stops, or moves on to the next entry.
		int i=0;
		boolean keepLooking=true;
		while (keepLooking) {
			synchronized (listeners) {
				if (i<listeners.size()) {
					DisplayChangeListener panel=(DisplayChangeListener)((WeakReference)listeners.get(i)).get();
					if (panel!=null) {
						if (panel.equals(listener)) {
							listeners.remove(i);
							keepLooking=false;
						}
						i++;
					}
					else {
						// The index is not advanced after a removal, because the next entry has
						// moved into slot i.
						listeners.remove(i);
					}
				}
				else {
					keepLooking=false;
				}
			}
		}
	}
	/**
	 * @return the listeners still alive, null if none; dead references are removed
	 */
	protected ArrayList getLiveListeners() {
		// Live listeners are copied out so that notifications run without the listeners lock held;
		// a callback can then add or remove listeners.
		ArrayList cloneList=null;
		DisplayChangeListener panel=null;
		synchronized (listeners) {
			if (!listeners.isEmpty()) {
				Iterator iter=listeners.iterator();
				while (iter.hasNext()) {
					panel=(DisplayChangeListener)((WeakReference)iter.next()).get();
					if (panel!=null) {
						if (cloneList==null) {
							cloneList=new ArrayList();
						}
						cloneList.add(panel);
					}
					else {
						iter.remove();
					}
				}
			}
		}
		// Returns null rather than an empty list when no listener is alive, which is why every
		// notifier tests list!=null in its loop.
		return cloneList;
	}

	/*- COMMANDS NOTIFYING LISTENERS --*/
	public void notifyImageHung(DicomImage image) {
		// Each notifier takes a fresh snapshot of live listeners and calls one
		// DisplayChangeListener method on each of them, in the order they were added.
		ArrayList list = getLiveListeners();
		for (int i=0; list!=null && i<list.size(); i++) {
			((DisplayChangeListener)list.get(i)).newDICOMImageHung(image);
		}
	}
	public void notifyParentChanged(ScreenDisplayPanel oldPanel,ScreenDisplayPanel newPanel) {
		ArrayList list = getLiveListeners();
		for (int i=0; list!=null && i<list.size(); i++) {
			((DisplayChangeListener)list.get(i)).parentScreenDisplayPanelChanged(oldPanel,newPanel);
		}
	}
	/**
	 * Tell listeners the displayed image changed
	 */
	public void onImageChanged(ImagePanel imagePanel,DicomImage oldImage,DicomImage newImage) {
		// FIRST, drop the study view preset if it no longer applies
		if (this.studyViewPreset!=null) {
			// Becomes true only when the image panel is a standard one whose series panel's movie
			// player is playing. In that case the preset is kept without being checked.
			boolean imagePresetSet=false;
			if (imagePanel instanceof ImageDisplayPanelStd) {
				SeriesDisplayPanel seriesPanel = ((ImageDisplayPanelStd)imagePanel).getDisplayModel();
				if (seriesPanel!=null) {
					if (seriesPanel.getOverlayController()!=null) {
						if (seriesPanel.getOverlayController().isPlaying()) {
							imagePresetSet=true;
						}
					}
				}
			}
			if (!imagePresetSet) {
				if (!isPresetApplicable(studyViewPreset)) {
					setStudyViewPreset(null);
				}
			}
		}
		// THEN, notify listeners
		ArrayList list = getLiveListeners();
		for (int i=0; list!=null && i<list.size(); i++) {
			((DisplayChangeListener)list.get(i)).displayedImageChanged(imagePanel,oldImage,newImage);
		}
		// Marker and selection sync runs last, after the listeners have seen the new image.
		onImageUpdated(imagePanel,oldImage,newImage);
	}

	/**
	 * Tell listeners the displayed series changed
	 */
	public void onViewingSeriesChanged(SeriesDisplayPanel seriesPanel,Series oldSeries,Series newSeries) {
		ArrayList list = getLiveListeners();
		for (int i=0; list!=null && i<list.size(); i++) {
			((DisplayChangeListener)list.get(i)).displayedViewingSeriesChanged(seriesPanel,oldSeries,newSeries);
		}
	}
	public void fireStudyViewPresetChanged(DisplayPreset oldPreset,DisplayPreset newPreset) {
		ArrayList list = getLiveListeners();
		for (int i=0; list!=null && i<list.size(); i++) {
			((DisplayChangeListener)list.get(i)).studyViewPresetChanged(this,oldPreset,newPreset);
		}
	}
	public void fireHangingStepChanged(HangingProtocolStep oldStep,HangingProtocolStep newStep) {
		ArrayList list = getLiveListeners();
		for (int i=0; list!=null && i<list.size(); i++) {
			((DisplayChangeListener)list.get(i)).appliedHangingStepChanged(this,oldStep,newStep);
		}
	}
	/**
	 * Tell listeners the layout changed
	 */
	public void notifyTilingChanged(int oldRows,int oldColumns,int rows,int columns) {
		// FIRST, drop the study view preset if it no longer applies
		if (studyViewPreset!=null) {
			if (!isPresetApplicable(studyViewPreset)) {
				setStudyViewPreset(null);
			}
		}
		// THEN, notify listeners
		ArrayList list = getLiveListeners();
		for (int i=0; list!=null && i<list.size(); i++) {
			((DisplayChangeListener)list.get(i)).seriesTilingChanged(this,oldRows,oldColumns,rows,columns);
		}
	}
	public void notifyMprEnabledChanged(boolean old,boolean enabled) {
		ArrayList list = getLiveListeners();
		for (int i=0; list!=null && i<list.size(); i++) {
			((DisplayChangeListener)list.get(i)).functionsMPREnabledChanged(this,old,enabled);
		}
	}
	public void notifyCineEnabledChanged(boolean old,boolean enabled) {
		ArrayList list = getLiveListeners();
		for (int i=0; list!=null && i<list.size(); i++) {
			((DisplayChangeListener)list.get(i)).functionsCineEnabledChanged(this,old,enabled);
		}
	}
	public void notifySyncScrollEnabledChanged(boolean old,boolean enabled) {
		ArrayList list = getLiveListeners();
		for (int i=0; list!=null && i<list.size(); i++) {
			((DisplayChangeListener)list.get(i)).functionsSyncScrollEnabledChanged(this,old,enabled);
		}
	}
	/*- END OF COMMANDS NOTIFYING LISTENERS --*/
	public SizeSource getStudyGrid() {
		// Both size sources wrap this panel and differ only in the int passed to GridSizeProvider.
		return new GridSizeProvider(this,0);
	}
	public SizeSource getDataSetHolder() {
		return new GridSizeProvider(this,1);
	}
	public StudyActionsManager getActionsManager() {
		return actionsManager;
	}
	/**
	 * Called for each image added to the study: hang it according to the study view preset
	 */
	public void addImage(DicomImage image) {
		synchronized (lock) {
			// The study of every image is recorded first, because the branches below and the
			// auto-hang test read hangingProtocol.
			setHangingProtocol(image.getImageStack().getStudy());
			// No preset, kind 0, or a kind 1 layout that auto-hangs places images in series order.
			// A fixed kind 1 layout places them by cell rule, and kinds 2 and 3 keep only images
			// with the preset's view or stage name. A preset matching no branch, such as kind 2
			// with an empty name, hangs nothing.
			if (studyViewPreset==null || studyViewPreset.getKind()==0
					|| (studyViewPreset.getKind()==1 && studyViewPreset.getSource()!=null && studyViewPreset.getSource().isAutoHanging())) {
				addImageDefault(image);
			}
			else if (studyViewPreset.getKind()==1 && studyViewPreset.getSource()!=null && !studyViewPreset.getSource().isAutoHanging()) {
				addImageToLayout(image,studyViewPreset.getSource());
			}
			else if (studyViewPreset.getKind()==2 && studyViewPreset.getViewName().length()>0) {
				addImageForViewName(image,studyViewPreset.getViewName());
			}
			else if (studyViewPreset.getKind()==3 && studyViewPreset.getStageName().length()>0) {
				addImageForStageName(image,studyViewPreset.getStageName());
			}
			// With no layout preset and the user setting on, the grid is laid out again each time
			// the series count grows. For example, the first image of a third series raises the
			// count from 2 to 3 and triggers loadHangingProtocol; later images of that series do
			// not.
			if ((studyViewPreset==null || studyViewPreset.getKind()==0) && UserSettings.getInstance().autoSetDispModeOnStudyLoad
					&& lastImageCount<hangingProtocol.getGroupCount()) {
				loadHangingProtocol();
			}
			lastImageCount=hangingProtocol.getGroupCount();
		}
		// Scheduled after the lock is released.
		scheduleRefresh();
	}
	// add the image to the panel showing its series, or to a free or new panel in series order
	private void addImageDefault(DicomImage image) {
		Series series=image.getImageStack();
		boolean added=false;
		setHangingProtocol(image.getImageStack().getStudy());
		synchronized (lock) {
			// An image whose series is already on screen joins that panel. Otherwise the scan
			// stops at the first empty panel, which takes the image, or at the first unlocked
			// panel whose series compareTo places after the new one. If neither is found, the
			// image is not hung.
			SeriesDisplayPanel panel=getPanelForSeries(series);
			if (panel==null) {
				for (int i=0; i<panels.size(); i++) {
					Series displayed=((SeriesDisplayPanel)panels.get(i)).getDisplayedSeries();
					if (displayed==null) {
						((SeriesDisplayPanel)panels.get(i)).hangImage(image);
						break;
					}
					if (!((SeriesDisplayPanel)panels.get(i)).isLocked() && series.compareTo(displayed)<0) {
						added=true;
						SeriesDisplayPanel newPanel=new SeriesDisplayPanel(viewer,this,i);
						newPanel.hangImage(image);
						// The insertion shifts later panels one slot right, so the grid briefly
						// holds one panel too many and removeExtraPanels drops the last one.
						// Example: a 2x1 grid showing series A and C; adding B gives A, B, C, and
						// C's panel is refreshed and removed.
						panels.add(i,newPanel);
						break;
					}
				}
			}
			else {
				panel.hangImage(image);
			}
			if (added) {
				// If the selection was in the dropped panel, removeExtraPanels cleared it; the
				// first image is then selected so the study keeps a selection.
				ImageDisplayPanelStd oldSelected=getSelectedImagePanel();
				removeExtraPanels();
				ImageDisplayPanelStd newSelected=getSelectedImagePanel();
				if (oldSelected!=null && newSelected==null) {
					selectFirstImage();
				}
				// The insertion shifted the indexes, so the panels are renumbered and the grid is
				// laid out again.
				refreshPanels(false);
			}
		}
	}
	// add the image to the first free panel whose layout cell matches it
	private void addImageToLayout(DicomImage image,ViewSpec layout) {
		DataSet dataSet=image.getDataSet();
		Series series=image.getImageStack();
		boolean placed=false;
		setHangingProtocol(image.getImageStack().getStudy());
		synchronized (lock) {
			SeriesDisplayPanel panel=null;
			// Only layouts with one panel per series look for the panel already showing the
			// series; otherwise each image may go to a cell of its own.
			if (layout.isSinglePanelPerSeries()) {
				panel=getPanelForSeries(series);
			}
			if (panel!=null) {
				panel.hangImage(image);
			}
			else {
				for (int i=0; i<panels.size(); i++) {
					SeriesDisplayPanel current=getPanel(i);
					Series displayed=((SeriesDisplayPanel)panels.get(i)).getDisplayedSeries();
					boolean placedHere=false;
					if (!placed && displayed==null) {
						// Rule numbers start at 1, so panel i uses rule i+1. The image is shown in
						// at most one empty panel whose rule matches, because placed blocks
						// further placement, and panels already showing the same series also get
						// it through hangImage.
						PanelHangingRule cell=layout.findRule(i+1,false);
						if (cell!=null && cell.matches(dataSet)) {
							current.showImage(image,0,1.0F,true,false,true);
							current.syncPanelsFrom(0,1.0F,true);
							placed=true;
							placedHere=true;
						}
					}
					if (!placedHere && displayed!=null && displayed.equals(series)) {
						current.hangImage(image);
					}
				}
			}
		}
	}
	private void addImageForViewName(DicomImage image,String viewName) {
		DataSet dataSet=image.getDataSet();
		Series series=image.getImageStack();
		boolean added=false;
		setHangingProtocol(image.getImageStack().getStudy());
		// Images whose data set has a different view name are ignored. Placement then follows
		// addImageDefault, except that a locked panel does not stop the insertion.
		if (!dataSet.getViewName().equals(viewName)) {
			return;
		}
		synchronized (lock) {
			SeriesDisplayPanel panel=getPanelForSeries(series);
			if (panel==null) {
				for (int i=0; i<panels.size(); i++) {
					Series displayed=((SeriesDisplayPanel)panels.get(i)).getDisplayedSeries();
					if (displayed==null) {
						((SeriesDisplayPanel)panels.get(i)).hangImage(image);
						break;
					}
					if (series.compareTo(displayed)<0) {
						added=true;
						SeriesDisplayPanel newPanel=new SeriesDisplayPanel(viewer,this,i);
						newPanel.hangImage(image);
						panels.add(i,newPanel);
						break;
					}
				}
			}
			else {
				panel.hangImage(image);
			}
			if (added) {
				removeExtraPanels();
				refreshPanels(false);
			}
		}
	}
	private void addImageForStageName(DicomImage image,String stageName) {
		DataSet dataSet=image.getDataSet();
		Series series=image.getImageStack();
		boolean added=false;
		setHangingProtocol(image.getImageStack().getStudy());
		// Images whose data set has a different stage name are ignored. Placement then follows
		// addImageDefault, except that a locked panel does not stop the insertion.
		if (!dataSet.getStageName().equals(stageName)) {
			return;
		}
		synchronized (lock) {
			SeriesDisplayPanel panel=getPanelForSeries(series);
			if (panel==null) {
				for (int i=0; i<panels.size(); i++) {
					Series displayed=((SeriesDisplayPanel)panels.get(i)).getDisplayedSeries();
					if (displayed==null) {
						((SeriesDisplayPanel)panels.get(i)).hangImage(image);
						break;
					}
					if (series.compareTo(displayed)<0) {
						added=true;
						SeriesDisplayPanel newPanel=new SeriesDisplayPanel(viewer,this,i);
						newPanel.hangImage(image);
						panels.add(i,newPanel);
						break;
					}
				}
			}
			else {
				panel.hangImage(image);
			}
			if (added) {
				removeExtraPanels();
				refreshPanels(false);
			}
		}
	}
	public void setTitle(String title) {
		// Does nothing before a frame exists; createDockableFrame passes the title field in once
		// the frame has been made.
		if (dockableFrame!=null) {
			this.dockableFrame.setTitle(title);
			this.dockableFrame.setSideTitle(title);
			this.dockableFrame.setTabTitle(title);
		}
	}
	/**
	 * @return null if not set
	 */
	public DisplayPreset getStudyViewPreset() {
		return this.studyViewPreset;
	}
	public Study getHangingProtocol() {
		return hangingProtocol;
	}
	public DisplaySetTemplate getSyncSettings() {
		return syncSettings;
	}
	public void setSyncSettings(DisplaySetTemplate settings) {
		this.syncSettings=settings;
	}
	public void setHangingProtocol(Study protocol) {
		// The title is rebuilt only when StringUtil.areEqual reports a different study, so
		// repeated images of one study do not touch the frame.
		if (!StringUtil.areEqual(hangingProtocol,protocol)) {
			hangingProtocol=protocol;
			updateTitle();
		}
	}
	public boolean isSingleSeries() {
		// True when none of the series panels yields an image panel, which includes an empty grid.
		return (getFirstImagePanel()==null);
	}
	public boolean isSeriesSyncEnabled() {
		return this.seriesSyncEnabled;
	}
	public boolean isManualSyncEnabled() {
		return this.manualSyncEnabled;
	}
	public boolean containsImage(DicomImage image) {
		// Asks each series panel whether it contains the image; null entries are skipped.
		for (int i=0; i<panels.size(); i++) {
			SeriesDisplayPanel panel=(SeriesDisplayPanel)panels.get(i);
			if (panel!=null && panel.containsImage(image)) {
				return true;
			}
		}
		return false;
	}
	public boolean containsSeries(Series series) {
		for (int i=0; i<panels.size(); i++) {
			SeriesDisplayPanel panel=(SeriesDisplayPanel)panels.get(i);
			if (panel!=null && panel.getDisplayedSeries()!=null && panel.getDisplayedSeries().equals(series)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * The first panel showing an equal series wins; returns null when the series is not on screen.
	 */
	public SeriesDisplayPanel getPanelForSeries(Series series) {
		synchronized (lock) {
			for (int i=0; i<panels.size(); i++) {
				if (((SeriesDisplayPanel)panels.get(i)).getDisplayedSeries()!=null && ((SeriesDisplayPanel)panels.get(i)).getDisplayedSeries().equals(series)) {
					return (SeriesDisplayPanel)panels.get(i);
				}
			}
			return null;
		}
	}
	/**
	 * Follow the selected image panel with the image panel listener
	 * and resync the images when the selection moves in or out of this study panel
	 */
	@Override
	public void selectedImageDisplayPanelChanged(ImagePanel oldPanel,ImagePanel newPanel) {
		// The image-panel listener is moved only between image panels that belong to this study,
		// so several study panels on one screen each follow only their own selection.
		boolean containsOld=false;
		boolean containsNew=false;
		if (oldPanel!=null) {
			containsOld=containsImagePanel(oldPanel);
			if (containsOld) {
				oldPanel.removeListener2(this);
			}
		}
		if (newPanel!=null) {
			containsNew=containsImagePanel(newPanel);
			if (containsNew) {
				newPanel.addListener2(this);
			}
		}
		if (containsOld || containsNew) {
			// Images are synced without forcing when the selection enters or leaves this study and
			// any of the three sync settings is on.
			if (UserSettings.getInstance().isSyncSelection() || UserSettings.getInstance().isSyncStartMarkers() || UserSettings.getInstance().isSyncEndMarkers()) {
				syncImages(false);
			}
		}
	}
	@Override
	public void hoverImageDisplayPanelChanged(ImagePanel oldPanel,ImagePanel hoverPanel) {}
	@Override
	public void displayedImageChangedInStudyPanel(StudyDisplayPanel studyPanel,SeriesDisplayPanel seriesPanel,ImagePanel imagePanel,DicomImage oldImage,DicomImage newImage) {}
	@Override
	public void displayedViewingSeriesChangedInStudyPanel(StudyDisplayPanel studyPanel,SeriesDisplayPanel seriesPanel,Series oldSeries,Series newSeries) {}
	@Override
	public void seriesTilingChangedInStudyPanel(StudyDisplayPanel studyPanel,int oldRows,int oldColumns,int rows,int columns) {}
	@Override
	public void studyDisplayPanelAdded(StudyDisplayPanel thisParent) {}
	@Override
	public void studyDisplayPanelRemoved(StudyDisplayPanel thisParent) {}
	public void onImageUpdated(ImagePanel imagePanel,DicomImage oldClient,DicomImage newClient) {
		// Any of the three sync settings triggers a forced sync. refLinesSettingsChanged below
		// syncs without forcing.
		if (UserSettings.getInstance().isSyncSelection() || UserSettings.getInstance().isSyncStartMarkers() || UserSettings.getInstance().isSyncEndMarkers()) {
			syncImages(true);
		}
	}
	@Override
	public void onPanelRemoved(ImagePanel imagePanel) {}
	@Override
	public void onPanelChanged(ImagePanel imagePanel) {}
	@Override
	public void annotSettingsChanged() {}
	@Override
	public void imageDisplaySettingsChanged() {}
	@Override
	public void measSettingsChanged() {}
	@Override
	public void refLinesSettingsChanged() {
		syncImages(false);
	}
	@Override
	public void toggleKeyImageActionChanged() {}
	@Override
	public void resetActionChanged() {}
	public BufferedImage captureImage() {
		// The capture takes the content panel's current size. A width or height of zero makes the
		// BufferedImage constructor throw IllegalArgumentException, so the panel must already be
		// laid out.
		BufferedImage image = new BufferedImage(contentPanel.getWidth(),contentPanel.getHeight(),BufferedImage.TYPE_3BYTE_BGR);
		Graphics g = image.getGraphics();
		contentPanel.paint(g);
		return image;
	}
	public HangingProtocolStep getHangingStep() {
		return hangingStep;
	}
	public void setHangingStep(HangingProtocolStep step) {
		if (!StringUtil.areEqual(hangingStep,step)) {
			HangingProtocolStep oldStep=hangingStep;
			hangingStep=step;
			fireHangingStepChanged(oldStep,step);
		}
	}
	public int getPriorIndex() {
		return this.priorIndex;
	}
	public boolean isFrozen() {
		return frozen;
	}
	public MainWindow getDataSetPanel() {
		return this.studyGrid;
	}
	public int getRows() {
		return this.rows;
	}
	public int getColumns() {
		return this.columns;
	}
	public int getPanelCount() {
		synchronized (lock) {
			return panels.size();
		}
	}
	public ArrayList getPanelList() {
		// Returns the live list, not a copy, so callers see later layout changes.
		return panels;
	}
	public Vector getAllImagePanels() {
		// Gathers the image panels of every series panel into a new Vector. containsImagePanel and
		// getSelectedImagePanel rebuild it on each call.
		Vector list=new Vector();
		synchronized (lock) {
			for (int i=0; i<panels.size(); i++) {
				list.addAll(getPanel(i).getPanels());
			}
		}
		return list;
	}
	public boolean containsImagePanel(ImagePanel panel) {
		return getAllImagePanels().contains(panel);
	}
	public ImageDisplayPanelStd getFirstImagePanel() {
		synchronized (lock) {
			for (int i=0; i<panels.size(); i++) {
				ImageDisplayPanelStd firstImagePanel=getPanel(i).findFirstImagePanel();
				if (firstImagePanel!=null) {
					return firstImagePanel;
				}
			}
			return null;
		}
	}
	/**
	 * @return null if index outside valid range
	 */
	public SeriesDisplayPanel getPanel(int index1) {
		synchronized (lock) {
			// Returns null for an index at or beyond the list size, which lets selectFirstImage
			// and step cope with a short or empty grid.
			if (index1<panels.size()) {
				return (SeriesDisplayPanel)panels.get(index1);
			}
			return null;
		}
	}
	public boolean containsPanel(SeriesDisplayPanel panel) {
		synchronized (lock) {
			for (int i=0; i<panels.size(); i++) {
				if (((SeriesDisplayPanel)panels.get(i)).equals(panel)) {
					return true;
				}
			}
			return false;
		}
	}
	public ImageDisplayPanelStd getSelectedImagePanel() {
		// The screen's selection counts only if it belongs to this study's image panels; a
		// selection elsewhere gives null.
		ImagePanel panel=parentPanel.getSelectedPanel();
		if (containsImagePanel(panel)) {
			return (ImageDisplayPanelStd)panel;
		}
		return null;
	}
	public SeriesDisplayPanel getActivePanel() {
		// Returns the screen's selected series panel only when this study's list holds it.
		SeriesDisplayPanel activePanel = parentPanel.getSelectedImage();
		if (panels.contains(activePanel)) {
			return activePanel;
		}
		return null;
	}
	public boolean isSelectedImagePanel(ImageDisplayPanelStd panel) {
		ImageDisplayPanelStd selectedPanel=getSelectedImagePanel();
		if (panel!=null && selectedPanel!=null) {
			return selectedPanel.equals(panel);
		}
		return false;
	}
	/**
	 * @return true if every panel shows a series and the series positions are contiguous
	 */
	public boolean allPanelsHaveSeries() {
		// Example: first images from series at positions 3, 4 and 5 give true; 3 then 5 gives
		// false. Any panel without an image panel gives false, and an empty grid gives true.
		int index=-1;
		synchronized (lock) {
			for (int i=0; i<panels.size(); i++) {
				ImageDisplayPanelStd panel=getPanel(i).findFirstImagePanel();
				if (panel==null) {
					return false;
				}
				Series series=panel.getImage().getImageStack();
				if (index!=-1 && series.getPosition()!=index+1) {
					return false;
				}
				index=series.getPosition();
			}
			return true;
		}
	}
	@Override
	public void setParentPanel(ScreenDisplayPanel newParent) {
		// Null over null, or the same parent again, is ignored, so listeners are never registered
		// twice.
		if (this.parentPanel==null && newParent==null) {
			return;
		}
		if (this.parentPanel!=null && newParent!=null && this.parentPanel.equals(newParent)) {
			return;
		}
		ScreenDisplayPanel oldParent=this.parentPanel;
		ImageDisplayPanelStd selectedPanel=null;
		if (this.parentPanel!=null) {
			this.parentPanel.removeListener((ScreenDisplayListener)this);
			if (this.parentPanel.getSelectedPanel()!=null) {
				this.parentPanel.getSelectedPanel().removeListener2(this);
				// If this study held the old screen's selection, the selected image panel is
				// remembered and the old selection cleared before the series panels are
				// deactivated. The image panel is selected again on the new screen below.
				StudyDisplayPanel selectedStudy=this.parentPanel.getSelectedStudyPanel();
				if (selectedStudy!=null && selectedStudy.equals(this)) {
					selectedPanel=selectedStudy.getSelectedImagePanel();
					this.parentPanel.setSelectedPanel((ImagePanel)null);
				}
			}
			synchronized (lock) {
				for (int i=0; i<panels.size(); i++) {
					((SeriesDisplayPanel)panels.get(i)).deactivate(true);
				}
			}
		}
		this.parentPanel=newParent;
		if (this.parentPanel!=null) {
			this.parentPanel.addListener((ScreenDisplayListener)this);
			if (this.parentPanel.getSelectedPanel()!=null) {
				this.parentPanel.getSelectedPanel().addListener2(this);
			}
			synchronized (lock) {
				for (int i=0; i<panels.size(); i++) {
					((SeriesDisplayPanel)panels.get(i)).activate(true);
				}
			}
			if (selectedPanel!=null) {
				this.parentPanel.setSelectedPanel(selectedPanel);
			}
		}
		// Listeners hear of the move only after the new parent is fully set up.
		notifyParentChanged(oldParent,newParent);
	}
	public void selectFirstImage() {
		// Selects tile 0 of series panel 0; nothing happens if either is missing.
		SeriesDisplayPanel panel=getPanel(0);
		if (panel!=null) {
			ImageDisplayPanelStd imagePanel=panel.getPanel(0);
			if (imagePanel!=null) {
				parentPanel.setSelectedPanel(imagePanel);
			}
		}
	}
	public void clearSavedPanels() {
		synchronized (lock) {
			if (savedPanels!=null) {
				for (int s=0; s<savedPanels.size(); s++) {
					SeriesDisplayPanel panel=(SeriesDisplayPanel)savedPanels.get(s);
					panel.clearSavedPanels();
					// Saved panels that are back in the grid are left running, and only those no
					// longer shown are refreshed. After restoreSavedLayout every saved panel is in
					// the grid again, so this call only clears their saved state.
					if (!containsPanel(panel)) {
						panel.refresh();
					}
				}
			}
			savedPanels=null;
			savedActivePanel=null;
		}
		savedRows=0;
		savedColumns=0;
	}
	// save the current layout so that it can be restored after showing a single image
	public void saveLayout(ImageDisplayPanelStd imagePanel) {
		// Any earlier saved layout is released first, so only one layout can be saved at a time.
		clearSavedPanels();
		SeriesDisplayPanel activePanel=imagePanel.getDisplayModel();
		savedActivePanel=activePanel;
		synchronized (lock) {
			for (int i=0; i<panels.size(); i++) {
				SeriesDisplayPanel panel=(SeriesDisplayPanel)panels.get(i);
				if (panel.equals(activePanel)) {
					// The series panel holding the image panel saves its own tile arrangement; the
					// other panels drop any saved state.
					panel.savePanels(imagePanel);
				}
				else {
					panel.clearSavedPanels();
				}
			}
			// A shallow copy: while the single image is shown, the same series panel objects stay
			// in both lists.
			savedPanels=(ArrayList)panels.clone();
		}
		savedRows=rows;
		savedColumns=columns;
	}
	public void restoreSavedLayout() {
		if (savedPanels!=null) {
			synchronized (lock) {
				// The saved list becomes the live list itself. clearSavedPanels at the end then
				// drops the reference without refreshing these panels, because all of them are
				// contained again.
				panels=savedPanels;
				for (int i=0; i<panels.size(); i++) {
					SeriesDisplayPanel panel=(SeriesDisplayPanel)panels.get(i);
					if (panel.equals(savedActivePanel)) {
						panel.restorePanels();
					}
				}
			}
			rows=savedRows;
			columns=savedColumns;
			// Rebuild is set, so every series panel runs updatePanels before the grid is laid out
			// again.
			refreshPanels(true);
			clearSavedPanels();
		}
	}
	public boolean hasSavedLayout(DicomImage image) {
		// True whenever any layout is saved.
		if (savedPanels!=null) {
			return true;
		}
		return false;
	}
	private void buildLayout() {
		this.setLayout(new BorderLayout());
		studyGrid=new MainWindow(viewer,this);
		scrollPane=new JScrollPane(studyGrid);
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		// The scroll pane never shows its own bars. The separate horizontalScrollBar built below
		// is shown by revalidateLayout when the toolbar is wider than the panel.
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		this.scrollPane.addComponentListener(new PanelComponentListener(this));
		GUIUtil.disableScrollKeys(this.scrollPane);
		// separate horizontal scroll bar sharing the model of the scroll pane's one
		this.horizontalScrollBar = new JScrollBar();
		this.horizontalScrollBar.setBorder(BorderFactory.createEmptyBorder());
		this.horizontalScrollBar.setOrientation(JScrollBar.HORIZONTAL);
		this.horizontalScrollBar.setUnitIncrement(10);	// pixels
		// The new bar's model is first given the scroll pane's current range and is then installed
		// in the scroll pane's own horizontal bar. Both bars share one model, so moving the
		// visible bar scrolls the toolbar viewport.
		BoundedRangeModel scrollPaneModel = scrollPane.getHorizontalScrollBar().getModel();
		BoundedRangeModel horizontalScrollBarModel = this.horizontalScrollBar.getModel();
		horizontalScrollBarModel.setRangeProperties(	scrollPaneModel.getValue(),
				scrollPaneModel.getExtent(),
				scrollPaneModel.getMinimum(),
				scrollPaneModel.getMaximum(),
				scrollPaneModel.getValueIsAdjusting());
		scrollPane.getHorizontalScrollBar().setModel(horizontalScrollBarModel);
		wrapperPanel=new JPanel();
		wrapperPanel.setLayout(new BorderLayout());
		wrapperPanel.add(scrollPane,BorderLayout.CENTER);
		// The bar sits east of the scroll pane inside wrapperPanel. The wrapper goes in the north
		// of this panel, with contentPanel in the center.
		wrapperPanel.add(horizontalScrollBar,BorderLayout.EAST);
		// resetLayout runs before studyGrid.attach and before the wrapper is added; it creates the
		// content panel and the first 1x1 grid.
		resetLayout();
		studyGrid.attach();
		add(wrapperPanel,BorderLayout.NORTH);
	}
	/**
	 * Show the horizontal scroll bar only when the toolbar is wider than the panel
	 */
	final void revalidateLayout() {
		// The first validate updates the wrapper's bounds before they are compared with the
		// toolbar's width; the second lays out again after the bar's visibility may have changed.
		// Example: a 500-pixel-wide panel with a 650-pixel toolbar shows the bar.
		wrapperPanel.validate();
		Rectangle viewPortBounds = scrollPane.getViewport().getView().getBounds();
			if (wrapperPanel.getBounds().width<viewPortBounds.width) {
				horizontalScrollBar.setVisible(true);
			}
			else {
				horizontalScrollBar.setVisible(false);
			}
		wrapperPanel.validate();
	}
	@Override
	public JPanel createContent() {
		return contentPanel;
	}
	/**
	 * Replace the content panel and start again with an empty 1x1 layout
	 */
	public void resetLayout() {
		if (contentPanel!=null) {
			this.remove(contentPanel);
			contentPanel=null;
		}
		contentPanel = new JPanel();
		contentPanel.setBackground(new Color(122,138,153));
		this.add(contentPanel,BorderLayout.CENTER);
		this.validate();
		// The new empty list means that addMissingPanels, called from setLayout2, creates the
		// single series panel of the 1x1 grid.
		this.rows=0;
		this.columns=0;
		synchronized (lock) {
			panels=new ArrayList();
		}
		this.setLayout2(1,1);	// succeeds as rows==0 here
	}
	// lay out the panels so that all series of the study are shown
	public void loadHangingProtocol() {
		Study protocol = getHangingProtocol();
		if (protocol != null) {
			// The grid is sized for the study's series count, each series panel gets one tile, and
			// series are shown from position 0. Example: 7 series give a 4x2 grid, and the eighth
			// panel is emptied.
			setLayoutForCount(protocol.getGroupCount(),false);
			setSeriesTiling(1,1);
			showSeriesAt(0,false);
		}
	}
	public void setSingleImage(ImageDisplayPanelStd imagePanel) {
		// The grid becomes 1x1 without setLayout2, so no tiling notifications are sent and
		// savedPanels is kept.
		rows=1;
		columns=1;
		SeriesDisplayPanel panel=imagePanel.getDisplayModel();
		synchronized (lock) {
			// The image's series panel stays as the only panel and is asked, through
			// showSinglePanel, to show just the given image panel.
			panels.clear();
		}
		panels.add(panel);
		panel.showSinglePanel(imagePanel);
		refreshPanels(true);
	}
	public void setLayout2(int newRows,int newColumns) {
		if (rows==newRows && columns==newColumns) {
			return;
		}
		// Contiguity is measured on the old grid, before any panel is removed or added.
		boolean wasContiguous=allPanelsHaveSeries();
		int oldRows=rows;
		int oldColumns=columns;
		rows=newRows;
		columns=newColumns;
		// Removal runs before addition, so a smaller grid drops panels from the end and a larger
		// grid appends empty panels at the end.
		removeExtraPanels();
		boolean paned = addMissingPanels();
		refreshPanels(false);
		// With a kind 2 or kind 3 preset, the grid is filled again with the matching series
		// instead of continuing a run.
		if (studyViewPreset!=null && studyViewPreset.getKind()==2 && studyViewPreset.getViewName().length()>0) {
			filterByStudyDate(studyViewPreset.getViewName());
		}
		else if (studyViewPreset!=null && studyViewPreset.getKind()==3 && studyViewPreset.getStageName().length()>0) {
			filterBySeriesDate(studyViewPreset.getStageName());
		}
		// panels were added to a contiguous run of series: continue the run
		else if (wasContiguous && paned) {
			ImageDisplayPanelStd panel = getPanel(0).findFirstImagePanel();
			if (panel!=null) {
				// Example: a 2x1 grid showing positions 3 and 4, changed to 2x2, shows positions
				// 3, 4, 5 and 6.
				showSeriesAt(panel.getImage().getImageStack().getPosition(),false);
			}
		}
		// clear the backup collection unless the layout is 1x1
		if (rows!=1 || columns!=1) {
			clearSavedPanels();
		}
		// This panel's listeners are told first, then the screen's listeners through the parent.
		notifyTilingChanged(oldRows,oldColumns,rows,columns);
		if (parentPanel!=null) {
			parentPanel.fireSeriesTilingChanged(this,oldRows,oldColumns,rows,columns);
		}
	}
	/**
	 * @return true if the selected panel was among the removed ones
	 */
	private boolean removeExtraPanels() {
		boolean selectionCleared=false;
		synchronized (lock) {
			// Panels are taken from the end until the count equals rows*columns. Each removed
			// panel is refreshed, and if it was the selected series panel, the screen's selection
			// is cleared first.
			while (panels.size()>rows*columns) {
				SeriesDisplayPanel panel=getPanel(panels.size()-1);
				SeriesDisplayPanel selectedPanel=parentPanel.getSelectedImage();
				if (selectedPanel!=null && selectedPanel.equals(panel)) {
					parentPanel.setSelectedPanel((ImagePanel)null);
					selectionCleared=true;
				}
				panel.refresh();
				panels.remove(panels.size()-1);
			}
		}
		return selectionCleared;
	}
	private boolean addMissingPanels() {
		boolean added=false;
		synchronized (lock) {
			while (panels.size()<rows*columns) {
				// A new panel gets its list position as its index and stays empty until a series
				// or an image is hung in it.
				SeriesDisplayPanel panel=new SeriesDisplayPanel(viewer,this,panels.size());
				panels.add(panel);
				added=true;
			}
		}
		return added;
	}
	private void refreshPanels(boolean rebuild) {
		ArrayList list;
		synchronized (lock) {
			for (int i=0; i<panels.size(); i++) {
				SeriesDisplayPanel panel=(SeriesDisplayPanel)panels.get(i);
				// Indexes are rewritten from list positions, because the insertions in the
				// addImage methods shift them.
				panel.setPanelIndex(i);
				if (rebuild) {
					panel.updatePanels();
				}
			}
			// A copy of the list goes to GridLayoutUpdater, so later changes to panels do not
			// affect the pending layout.
			list=(ArrayList)panels.clone();
		}
		GUIUtil.runOnEventThread(new GridLayoutUpdater(this,list),false);
	}
	// switch between the full layout and the given image panel alone
	public void toggleSingleImage(ImageDisplayPanelStd imagePanel) {
		DicomImage image=imagePanel.getImage();
		// The view counts as single only when both the grid and the first series panel are 1x1. In
		// that case a saved layout, if any, is restored; otherwise the current layout is saved and
		// reduced to the given image panel.
		if (getRows()==1 && getColumns()==1 && getPanel(0).getTileColumns()==1 && getPanel(0).getTileRows()==1) {
			if (hasSavedLayout(image)) {
				restoreSavedLayout();
			}
		}
		else {
			saveLayout(imagePanel);
			setSingleImage(imagePanel);
		}
		repaint();
	}
	public void setPriorIndex(int priorType) {
		if (this.priorIndex!=priorType) {
			this.priorIndex=priorType;
			updateTitle();
		}
	}
	public void setFrozen(boolean newState) {
		this.frozen=newState;
	}
	/**
	 * Choose a layout big enough for the given number of series
	 */
	public void setLayoutForCount(int count,boolean clear) {
		// Grid sizes by count, as rows by columns: 1 or less gives 1x1, 2 gives 2x1, up to 4 gives
		// 2x2, up to 6 gives 2x3, up to 8 gives 4x2, 9 gives 3x3 and up to 12 gives 4x3. Squares
		// from 4x4 to 9x9 follow. Above 81 the grid stays 10x10, and series past the hundredth do
		// not fit.
		int newRows;
		int newColumns;
		if (count<=1) {
			newRows=1;
			newColumns=1;
		}
		else if (count<=2) {
			newRows=2;
			newColumns=1;
		}
		else if (count<=4) {
			newRows=2;
			newColumns=2;
		}
		else if (count<=6) {
			newRows=2;
			newColumns=3;
		}
		else if (count<=8) {
			newRows=4;
			newColumns=2;
		}
		else if (count<=9) {
			newRows=3;
			newColumns=3;
		}
		else if (count<=12) {
			newRows=4;
			newColumns=3;
		}
		else if (count<=16) {
			newRows=4;
			newColumns=4;
		}
		else if (count<=25) {
			newRows=5;
			newColumns=5;
		}
		else if (count<=36) {
			newRows=6;
			newColumns=6;
		}
		else if (count<=49) {
			newRows=7;
			newColumns=7;
		}
		else if (count<=64) {
			newRows=8;
			newColumns=8;
		}
		else if (count<=81) {
			newRows=9;
			newColumns=9;
		}
		else {
			newRows=10;
			newColumns=10;
		}
		setLayout2(newRows,newColumns);
		// When clear is set, every panel's images are released after the new grid has been set.
		if (clear) {
			clearPanels();
		}
	}
	public void setStudyViewPreset(DisplayPreset newPreset) {
		if (!StringUtil.areEqual(this.studyViewPreset,newPreset)) {
			DisplayPreset oldPreset = this.studyViewPreset;
			this.studyViewPreset=newPreset;
			// Equal presets, as judged by StringUtil.areEqual, change nothing. Otherwise the
			// display panel applies the change to matching series before listeners hear of the new
			// preset.
			viewer.getDisplayPanel().applyToMatchingSeries(this,"setStudyViewPreset");
			fireStudyViewPresetChanged(oldPreset,this.studyViewPreset);
		}
	}
	// set the tiling of every series panel
	public void setSeriesTiling(int first,int second) {
		// Tiling is set on each grid slot up to rows*columns, which is the panel count after
		// setLayout2.
		for (int i=0; i<rows*columns; i++) {
			getPanel(i).setTiling(first,second);
		}
	}
	public void clearPanels() {
		synchronized (lock) {
			if (panels!=null) {
				for (int i=0; i<panels.size(); i++) {
					((SeriesDisplayPanel)panels.get(i)).releaseImages();
				}
			}
		}
	}
	public void refreshImagePanels() {
		Vector list=getAllImagePanels();
		for (int i=0; i<list.size(); i++) {
			((ImageDisplayPanelStd)list.elementAt(i)).repaint();
		}
	}
	// if the panels show contiguous series, show the next ones
	public void showNextSeriesPage() {
		boolean contiguous=true;
		int last=-1;
		// Only non-empty panels count toward the run: each shown series must be one position after
		// the previous shown one, and empty panels between them are ignored. Example: 4, empty, 5
		// is contiguous with last 5, so paging shows from 6 if the study has at least 7 series.
		// With nothing shown, last stays -1 and paging starts at 0.
		for (int i=0; i<panels.size(); i++) {
			SeriesDisplayPanel panel=getPanel(i);
			if (panel.getDisplayedSeries()!=null) {
				if (last==-1) {
					last=panel.getDisplayedSeries().getPosition();
				}
				else {
					if (panel.getDisplayedSeries().getPosition()!=last+1) {
						contiguous=false;
						break;
					}
					last=panel.getDisplayedSeries().getPosition();
				}
			}
		}
		if (contiguous) {
			int next=last+1;
			if (next<hangingProtocol.getGroupCount()) {
				showSeriesAt(next,true);
			}
		}
	}
	// if the panels show contiguous series, show the previous ones
	public void showPreviousSeriesPage() {
		boolean contiguous=true;
		int first=-1;
		// The scan runs backward so that first ends at the lowest position. The new start lies one
		// full grid earlier and is clamped to 0: with 4 panels, first 6 gives 2 and first 2 gives
		// 0. First 0, or no series shown, leaves the view as it is.
		for (int i=panels.size()-1; i>=0; i--) {
			SeriesDisplayPanel panel=getPanel(i);
			if (panel.getDisplayedSeries()!=null) {
				if (first==-1) {
					first=panel.getDisplayedSeries().getPosition();
				}
				else {
					if (panel.getDisplayedSeries().getPosition()!=first-1) {
						contiguous=false;
						break;
					}
					first=panel.getDisplayedSeries().getPosition();
				}
			}
		}
		if (contiguous) {
			int start=first-rows*columns;
			if (start<0 && first>0) {
				start=0;
			}
			if (start>=0) {
				showSeriesAt(start,true);
			}
		}
	}
	/**
	 * Show the series of the study from the given position on, one per panel;
	 * clears all panels if the position is out of range
	 */
	public void showSeriesAt(int index,boolean update) {
		Study study=getHangingProtocol();
		if (study==null) {
			return;
		}
		// Series fill the panels in order until either runs out, and panels past the last series
		// are emptied. A locked panel is skipped only when it already shows that same series.
		// Example: 4 panels starting at position 5 of a 7-series study show 5 and 6 and empty the
		// other two.
		if (index>=0 && index<study.getGroupCount()) {
			int seriesIndex=index;
			int panelIndex=0;
			synchronized (lock) {
				for (; seriesIndex<study.getGroupCount() && panelIndex<panels.size(); seriesIndex++, panelIndex++) {
					SeriesDisplayPanel panel=getPanel(panelIndex);
					Series series=study.getGroup(seriesIndex);
					Series displayed=panel.getDisplayedSeries();
					if (!panel.isLocked() || !StringUtil.areEqual(series,displayed)) {
						panel.showSeries(series,false,update);
					}
				}
				for (; panelIndex<panels.size(); panelIndex++) {
					getPanel(panelIndex).releaseImages();
				}
			}
			return;
		}
		clearPanels();
	}
	/**
	 * Null and kind 0 always apply, unknown kinds never do, and kinds 1 to 3 are checked against
	 * what the grid shows now.
	 */
	public boolean isPresetApplicable(DisplayPreset preset) {
		if (preset==null) {
			return true;
		}
		switch (preset.getKind()) {
			case 0:
				return true;
			case 1:
				return isLayoutApplicable(preset.getSource());
			case 2:
				return isViewNameApplicable(preset.getViewName());
			case 3:
				return isStageNameApplicable(preset.getStageName());
			default:
				return false;
		}
	}
	public boolean isLayoutApplicable(ViewSpec layout) {
		if (layout==null) {
			return true;
		}
		// A fixed layout applies only when the grid has exactly its size. Unless the layout
		// auto-hangs, every panel's first image must also match the rule numbered panel index plus
		// one; empty panels and panels without a rule pass.
		if (layout.getSeriesRows()==rows && layout.getSeriesCols()==columns) {
			synchronized (lock) {
				if (!layout.isAutoHanging()) {
					for (int i=0; i<rows*columns; i++) {
						ImagePanel panel=getPanel(i).findFirstImagePanel();
						PanelHangingRule cell=layout.findRule(i+1,false);
						if (panel!=null && cell!=null && !cell.matches(panel.getImage().getDataSet())) {
							return false;
						}
					}
					return true;
				}
				return true;
			}
		}
		return false;
	}
	public boolean isViewNameApplicable(String viewName) {
		// Every panel's first image must carry the view name; empty panels pass, and a null or
		// empty name always applies.
		if (viewName!=null && viewName.length()!=0) {
			synchronized (lock) {
				for (int i=0; i<rows*columns; i++) {
					ImagePanel panel=getPanel(i).findFirstImagePanel();
					if (panel!=null && !panel.getImage().getDataSet().getViewName().equals(viewName)) {
						return false;
					}
				}
				return true;
			}
		}
		return true;
	}
	public boolean isStageNameApplicable(String stageName) {
		// Every panel's first image must carry the stage name; empty panels pass, and a null or
		// empty name always applies.
		if (stageName!=null && stageName.length()!=0) {
			synchronized (lock) {
				for (int i=0; i<rows*columns; i++) {
					ImagePanel panel=getPanel(i).findFirstImagePanel();
					if (panel!=null && !panel.getImage().getDataSet().getStageName().equals(stageName)) {
						return false;
					}
				}
				return true;
			}
		}
		return true;
	}
	public void applyStudyViewPreset(DisplayPreset preset,boolean hang) {
		if (preset!=null) {
			// The preset is applied before it is recorded, so tiling notifications raised while
			// applying check the previous preset. Kind 0 only records the preset.
			switch (preset.getKind()) {
				case 1:
					applyHangingLayout(preset.getSource(),hang);
					break;
				case 2:
					applyViewName(preset.getViewName());
					break;
				case 3:
					applyStageName(preset.getStageName());
					break;
				default:
					break;
			}
			setStudyViewPreset(preset);
		}
		else {
			setStudyViewPreset(null);
		}
	}
	protected void applyHangingLayout(ViewSpec layout,boolean hang) {
		if (layout!=null) {
			// The grid and cell settings are set up with clearing; images from the study are hung
			// only when hang is true.
			setupLayout(layout,true);
			if (hang) {
				hangImages(layout,false);
			}
		}
	}
	protected void applyViewName(String viewName) {
		if (viewName!=null && viewName.length()>0) {
			// Series whose first image has the view name are counted to size the grid, and
			// filterByStudyDate then fills it. Example: 5 matching series give a 2x3 grid with the
			// sixth panel emptied. With no study, the count is 0 and the grid becomes 1x1.
			ArrayList list=new ArrayList();
			if (hangingProtocol!=null) {
				hangingProtocol.collectGroups(list);
				Iterator iter=list.iterator();
				while (iter.hasNext()) {
					if (!((Series)iter.next()).getImage(0).getDataSet().getViewName().equals(viewName)) {
						iter.remove();
					}
				}
			}
			setLayoutForCount(list.size(),false);
			filterByStudyDate(viewName);
		}
	}
	protected void applyStageName(String stageName) {
		if (stageName!=null && stageName.length()>0) {
			// Series whose first image has the stage name are counted to size the grid, and
			// filterBySeriesDate then fills it.
			ArrayList list=new ArrayList();
			if (hangingProtocol!=null) {
				hangingProtocol.collectGroups(list);
				Iterator iter=list.iterator();
				while (iter.hasNext()) {
					if (!((Series)iter.next()).getImage(0).getDataSet().getStageName().equals(stageName)) {
						iter.remove();
					}
				}
			}
			setLayoutForCount(list.size(),false);
			filterBySeriesDate(stageName);
		}
	}
	// show the series with the given view name, one per panel
	protected void filterByStudyDate(String viewName) {
		// A series is kept, in collectGroups order, when its image 0 has the given view name.
		// Matches beyond the panel count are not shown, panels beyond the matches are emptied, and
		// nothing changes when no study is set.
		ArrayList list=new ArrayList();
		if (hangingProtocol!=null) {
			hangingProtocol.collectGroups(list);
			Iterator iter=list.iterator();
			while (iter.hasNext()) {
				if (!((Series)iter.next()).getImage(0).getDataSet().getViewName().equals(viewName)) {
					iter.remove();
				}
			}
			int seriesIndex=0;
			int panelIndex=0;
			synchronized (lock) {
				for (; seriesIndex<list.size() && panelIndex<panels.size(); seriesIndex++, panelIndex++) {
					Series series=(Series)list.get(seriesIndex);
					getPanel(panelIndex).showSeries(series,false,true);
				}
				for (; panelIndex<panels.size(); panelIndex++) {
					getPanel(panelIndex).releaseImages();
				}
			}
		}
	}
	// show the series with the given stage name, one per panel
	protected void filterBySeriesDate(String stageName) {
		// A series is kept, in collectGroups order, when its image 0 has the given stage name.
		// Matches beyond the panel count are not shown, panels beyond the matches are emptied, and
		// nothing changes when no study is set.
		ArrayList list=new ArrayList();
		if (hangingProtocol!=null) {
			hangingProtocol.collectGroups(list);
			Iterator iter=list.iterator();
			while (iter.hasNext()) {
				if (!((Series)iter.next()).getImage(0).getDataSet().getStageName().equals(stageName)) {
					iter.remove();
				}
			}
			int seriesIndex=0;
			int panelIndex=0;
			synchronized (lock) {
				for (; seriesIndex<list.size() && panelIndex<panels.size(); seriesIndex++, panelIndex++) {
					Series series=(Series)list.get(seriesIndex);
					getPanel(panelIndex).showSeries(series,false,true);
				}
				for (; panelIndex<panels.size(); panelIndex++) {
					getPanel(panelIndex).releaseImages();
				}
			}
		}
	}
	/**
	 * Put in each panel the first image of the study matching its layout cell
	 */
	public void hangImages(ViewSpec layout,boolean update) {
		if (layout==null) {
			// Without a layout, series are shown from the first one and every series panel then
			// reloads its images.
			showSeriesAt(0,true);
			resetPanels();
			return;
		}
		if (layout!=null && !layout.isAutoHanging()) {
			int count=rows*columns;
			Study study=getHangingProtocol();
			if (study!=null) {
				// With one panel per series, each panel takes the first matching image from the
				// series not yet used, and that whole series is then removed, so a series fills at
				// most one cell. Otherwise each single image can be used once. Cells without a
				// rule or a match are emptied. Example: if rules 1 and 2 both match series A, cell
				// 1 gets A and cell 2 the next matching series.
				if (layout.isSinglePanelPerSeries()) {
					ArrayList list=new ArrayList();
					study.collectGroups(list);
					for (int i=0; i<count; i++) {
						SeriesDisplayPanel panel=getPanel(i);
						PanelHangingRule cell=layout.findRule(i+1,false);
						if (cell!=null) {
							DicomImage image=findImageInSeries(list,cell);
							if (image!=null) {
								panel.showImage(image,0,1.0F,true,false,update);
								panel.syncPanelsFrom(0,1.0F,true);
								list.remove(image.getImageStack());
							}
							else {
								panel.releaseImages();
							}
						}
						else {
							panel.releaseImages();
						}
					}
				}
				else {
					ArrayList list=new ArrayList();
					study.collectItems(list);
					for (int i=0; i<count; i++) {
						SeriesDisplayPanel panel=getPanel(i);
						PanelHangingRule cell=layout.findRule(i+1,false);
						if (cell!=null) {
							DicomImage image=findImage(list,cell);
							if (image!=null) {
								panel.showImage(image,0,1.0F,true,false,update);
								panel.syncPanelsFrom(0,1.0F,true);
								list.remove(image);
							}
							else {
								panel.releaseImages();
							}
						}
						else {
							panel.releaseImages();
						}
					}
				}
			}
		}
		else {
			// Layouts that auto-hang show series in study order from position 0.
			showSeriesAt(0,update);
		}
	}
	private DicomImage findImageInSeries(ArrayList seriesList,PanelHangingRule cell) {
		// Searches series in list order, then the images of each series in order; the first match
		// wins.
		for (int i=0; i<seriesList.size(); i++) {
			Series series=(Series)seriesList.get(i);
			for (int j=0; j<series.getImageCount(); j++) {
				DicomImage image=series.getImage(j);
				if (cell.matches(image.getDataSet())) {
					return image;
				}
			}
		}
		return null;
	}
	private DicomImage findImage(ArrayList images,PanelHangingRule cell) {
		// Returns the first image in list order whose data set the rule matches, or null.
		for (int i=0; i<images.size(); i++) {
			DicomImage image=(DicomImage)images.get(i);
			if (cell.matches(image.getDataSet())) {
				return image;
			}
		}
		return null;
	}
	/**
	 * Set the panel layout and the settings of each series panel from the hanging layout
	 */
	public void setupLayout(ViewSpec layout,boolean clear) {
		// Clearing runs before the grid changes, so the old images are released first.
		if (clear) {
			clearPanels();
		}
		if (layout==null) {
			return;
		}
		setLayout2(layout.getSeriesRows(),layout.getSeriesCols());
		for (int i=0; i<columns*rows; i++) {
			PanelHangingRule cell=layout.findRule(i+1,false);
			SeriesDisplayPanel panel=getPanel(i);
			if (cell!=null) {
				// Cells without a rule get one tile.
				panel.setTiling(cell.getImageCols(),cell.getImageRows());
				panel.setHorizontalAlign(cell.getAlignHoriz());
				panel.setVerticalAlign(cell.getAlignVert());
				panel.setAnnotations(cell.getForcedMainOrientTopSide(),cell.getForcedMainOrientLeftSide());
				// a forced zoom of 0 or less means none; the view position is unset at Integer.MIN_VALUE
				if (cell.getForcedZoom()>0) {
					// Example: a forced view X of Integer.MIN_VALUE and a Y of 40 apply the zoom
					// at position 0, 40.
					panel.applyZoomLevel(cell.getForcedZoom(),Math.max(cell.getForcedViewX(),0),Math.max(cell.getForcedViewY(),0));
				}
			}
			else {
				panel.setTiling(1,1);
			}
		}
	}
	public void enableAutoSync() {
		// Manual sync is switched off in every study panel sharing these settings before auto sync
		// starts, because the two modes exclude each other.
		disableManualSync(true);
		getActionsManager().getAction("navigateAutoSyncSeriesScrollToggle").putValue(Action.SELECTED_KEY,Boolean.TRUE);
		getActionsManager().getAction("navigateManualSyncSeriesScrollToggle").putValue(Action.SELECTED_KEY,Boolean.FALSE);
		this.seriesSyncEnabled=true;
		// A new template keeps the member list, and the other panels are aligned with the selected
		// image at once.
		syncSettings=new DisplaySetTemplate(this,syncSettings.getMembers());
		syncToSelected();
	}
	public void disableAutoSync() {
		getActionsManager().getAction("navigateAutoSyncSeriesScrollToggle").putValue(Action.SELECTED_KEY,Boolean.FALSE);
		this.seriesSyncEnabled=false;
		this.syncSettings=new DisplaySetTemplate(this,syncSettings.getMembers());
	}
	public void enableManualSync(boolean all) {
		disableAutoSync();
		getActionsManager().getAction("navigateAutoSyncSeriesScrollToggle").putValue(Action.SELECTED_KEY,Boolean.FALSE);
		getActionsManager().getAction("navigateManualSyncSeriesScrollToggle").putValue(Action.SELECTED_KEY,Boolean.TRUE);
		this.manualSyncEnabled=true;
		this.syncSettings=new DisplaySetTemplate(this,syncSettings.getMembers());
		// Manual sync runs with one tile per series panel.
		setSeriesTiling(1,1);
		// share the sync settings with the other study panels of the set and record their view states
		if (all) {
			// When all is true, every study panel on a dockable screen whose study is a member
			// switches to manual sync and then receives this same settings object. The order
			// matters, because enableManualSync(false) first installs a template of its own.
			ArrayList allPanels = viewer.getViewers();
			for (int i=0; i<allPanels.size(); i++) {
				if (((ScreenPanel)allPanels.get(i)).isDockable() && ((ScreenPanel)allPanels.get(i)).getDisplayPanel()!=null) {
					for (int j=0; j<((ScreenPanel)allPanels.get(i)).getDisplayPanel().getPanelCount(); j++) {
						if (((ScreenPanel)allPanels.get(i)).getDisplayPanel().getPanel(j) instanceof StudyDisplayPanel) {
							StudyDisplayPanel studyPanel=(StudyDisplayPanel)((ScreenPanel)allPanels.get(i)).getDisplayPanel().getPanel(j);
							if (syncSettings.containsMember(studyPanel.getHangingProtocol())) {
								if (!StringUtil.areEqual(this,studyPanel)) {
									studyPanel.enableManualSync(false);
									studyPanel.setSyncSettings(this.syncSettings);
								}
								// The current view state of each image panel, this panel's
								// included, is recorded under its series uid; isPanelSynced later
								// measures movement from these points.
								Vector list = studyPanel.getAllImagePanels();
								for (int a=0; a<list.size(); a++) {
									ImageDisplayPanelStd panel=(ImageDisplayPanelStd)list.get(a);
									DicomImage image=panel.getImage();
									if (image!=null) {
										Series series = image.getImageStack();
										ImageGeometry point = panel.getViewState();
										syncSettings.putAttribute(series.getUid(),point);
									}
								}
							}
						}
					}
				}
			}
		}
	}
	public void disableManualSync(boolean all) {
		if (all) {
			// Partners are found by settings uid before this panel replaces its own settings,
			// since after that the uids would no longer match.
			ArrayList allPanels = viewer.getViewers();
			for (int i=0; i<allPanels.size(); i++) {
				if (((ScreenPanel)allPanels.get(i)).isDockable() && ((ScreenPanel)allPanels.get(i)).getDisplayPanel()!=null) {
					for (int j=0; j<((ScreenPanel)allPanels.get(i)).getDisplayPanel().getPanelCount(); j++) {
						if (((ScreenPanel)allPanels.get(i)).getDisplayPanel().getPanel(j) instanceof StudyDisplayPanel) {
							StudyDisplayPanel studyPanel=(StudyDisplayPanel)((ScreenPanel)allPanels.get(i)).getDisplayPanel().getPanel(j);
							if (!StringUtil.areEqual(studyPanel,this) && StringUtil.areEqual(studyPanel.getSyncSettings().getUid(),syncSettings.getUid())) {
								studyPanel.disableManualSync(false);
							}
						}
					}
				}
			}
		}
		getActionsManager().getAction("navigateManualSyncSeriesScrollToggle").putValue(Action.SELECTED_KEY,Boolean.FALSE);
		this.manualSyncEnabled=false;
		this.syncSettings=new DisplaySetTemplate(this,syncSettings.getMembers());
	}
	/**
	 * Align the image panels of all panels showing this study with the selected image
	 */
	public void syncToSelected() {
		// Returns silently, with no message, when no image of this study is selected.
		if (!ensureSelectedImage(false)) {
			return;
		}
		setSeriesTiling(1,1);
		DicomImage image = getSelectedImagePanel().getImage();
		DataSet dataSet = image.getDataSet();
		if (dataSet==null) {
			return;
		}
		// The selected image's geometry is read once and passed to alignPanel for each other image
		// panel collected for this study on the dockable screens.
		String uid = dataSet.getFrameOfReferenceUid();
		double xSpacing = image.getPixelSpacingX();
		double ySpacing = image.getPixelSpacingY();
		double zSpacing = image.getSliceThickness();
		double xx = image.getDirectionX();
		double xy = image.getDirectionY();
		double xz = image.getDirectionZ();
		double cx = image.getOriginX();
		double cy = image.getOriginY();
		double cz = image.getOriginZ();
		ArrayList list = new ArrayList();
		ArrayList allPanels = this.viewer.getViewers();
		for (int i=0; i<allPanels.size(); i++) {
			if (((ScreenPanel)allPanels.get(i)).isDockable() && ((ScreenPanel)allPanels.get(i)).getDisplayPanel()!=null) {
				((ScreenPanel)allPanels.get(i)).getDisplayPanel().collectSeries(hangingProtocol,list);
			}
		}
		for (int i=0; i<list.size(); i++) {
			ImageDisplayPanelStd panel = (ImageDisplayPanelStd)list.get(i);
			if (!isSelectedImagePanel(panel)) {
				alignPanel(panel,uid,xSpacing,ySpacing,zSpacing,xx,xy,xz,cx,cy,cz);
			}
		}
	}
	/**
	 * Scroll the series of the selected panel
	 * @param number positive to scroll forward, negative to scroll backward
	 */
	public void scrollSeries(int number,boolean msb) {
		if (!ensureSelectedImage(true)) {
			return;
		}
		setSeriesTiling(1,1);
		ImageDisplayPanelStd image = getSelectedImagePanel();
		SeriesDisplayPanel panel = image.getDisplayModel();
		// A positive count steps forward by that many images. Zero or a negative count goes
		// through showFrameOffset with the sign flipped, so -3 passes 3.
		if (number>0) {
			panel.showNextFrame(image,number,msb);
		} else {
			panel.showFrameOffset(image,-number,msb);
		}
		// The other panels are then aligned with the image now shown.
		isPanelSynced(image);
	}
	/**
	 * Step every shown series panel by number images
	 * @param number positive to step forward, negative to step backward
	 */
	public void step(int number,boolean msb) {
		for (int i=0; i<rows*columns; i++) {
			// getPanel returns null for slots beyond the list, and those slots are skipped.
			SeriesDisplayPanel panel=getPanel(i);
			if (panel==null) {
				continue;
			}
			// Without a given tile the series panel steps from its first (or last) image tile,
			// and its other tiles follow.
			if (number>0) {
				panel.showNextFrame(null,number,msb);
			} else {
				panel.showFrameOffset(null,-number,msb);
			}
		}
	}
	public void scrollImages(int number,boolean msb) {
		if (!ensureSelectedImage(true)) {
			return;
		}
		setSeriesTiling(1,1);
		ImageDisplayPanelStd image = getSelectedImagePanel();
		SeriesDisplayPanel panel = image.getDisplayModel();
		Series series=null;
		if (panel!=null) {
			series=panel.getDisplayedSeries();
		}
		// number is an image index, not a step: in a 20-image series, 5 shows index 5 and 25 does
		// nothing.
		if (series!=null && number<series.getImageCount()) {
			panel.showFrameAtIndex(image,number,msb);
			isPanelSynced(image);
		}
	}
	/**
	 * Show in the panel the image of its series whose plane is parallel to the given one
	 * (same frame of reference if uid is not null) and closest to the given position.
	 * @return true if such an image was found
	 */
	private boolean alignPanel(ImageDisplayPanelStd panel,String uid,double xSpacing,double ySpacing,double zSpacing,double xx,double xy,double xz,double cx,double cy,double cz) {
		if (panel==null) {
			return false;
		}
		if (panel.getImage()==null) {
			return false;
		}
		// normal of the reference plane: cross product of its two direction vectors
		double normalX=ySpacing*xz-zSpacing*xy;
		double normalY=-(xSpacing*xz-zSpacing*xx);
		double normalZ=xSpacing*xy-ySpacing*xx;
		SeriesDisplayPanel seriesPanel = panel.getDisplayModel();
		DicomImage seriesImage = panel.getImage();
		DataSet dataSet = seriesImage.getDataSet();
		Series displayedSeries = seriesImage.getImageStack();
		if (dataSet==null) {
			return false;
		}
		if (displayedSeries==null) {
			return false;
		}
		Vector images = displayedSeries.getImages();
		if (images==null) {
			return false;
		}
		// The candidate closest along the normal wins. On a tie the earlier image is kept, because
		// only a strictly smaller distance replaces it.
		double minDistance=Double.MAX_VALUE;
		DicomImage nextImage = null;
		for (int i=0; i<images.size(); i++) {
			DicomImage iterImage=(DicomImage)(images.elementAt(i));
			DataSet iterDataSet = iterImage.getDataSet();
			if (iterDataSet==null) {
				continue;
			}
			String iterUsage = iterDataSet.getFrameOfReferenceUid();
			double xSpacing2 = iterImage.getPixelSpacingX();
			double ySpacing2 = iterImage.getPixelSpacingY();
			double zSpacing2 = iterImage.getSliceThickness();
			double xx2 = iterImage.getDirectionX();
			double xy2 = iterImage.getDirectionY();
			double xz2 = iterImage.getDirectionZ();
			double cx2 = iterImage.getOriginX();
			double cy2 = iterImage.getOriginY();
			double cz2 = iterImage.getOriginZ();
			// skip images with unknown orientation or position
			if (xSpacing2==Double.MAX_VALUE || cx2==Double.MAX_VALUE) {
				continue;
			}
			// The candidate's normal is built the same way, and its dot product with the reference
			// normal is taken as an absolute value, so planes facing opposite ways count as
			// parallel. Normals (0,0,1) and (0,0,-1) give 1; perpendicular normals give 0.
			double dot=Math.abs(normalX*(ySpacing2*xz2-zSpacing2*xy2)-
								normalY*(xSpacing2*xz2-zSpacing2*xx2)+
								normalZ*(xSpacing2*xy2-ySpacing2*xx2));
			// keep only (nearly) parallel planes of the same frame of reference
			if (uid!=null && !iterUsage.equals(uid) || dot<0.966) {
				continue;
			}
			double dx=0;
			double dy=0;
			double dz=0;
			// A reference coordinate equal to Double.MAX_VALUE adds no offset on that axis.
			if (cx!=Double.MAX_VALUE) {
				dx=cx2-cx;
			}
			if (cy!=Double.MAX_VALUE) {
				dy=cy2-cy;
			}
			if (cz!=Double.MAX_VALUE) {
				dz=cz2-cz;
			}
			// Example: with normal (0,0,1), a reference origin at z 10 and a candidate at z 14
			// give 4.
			double positionOffset=Math.abs(dx*normalX+dy*normalY+dz*normalZ);	// projected distance
			if (positionOffset<minDistance) {
				minDistance=positionOffset;
				nextImage=iterImage;
			}
		}
		if (nextImage!=null) {
			// The image is shown only when its series' position is not -1, but a found image still
			// returns true.
			if (displayedSeries.getPosition()!=-1) {
				seriesPanel.showImage(nextImage,panel.getPanelIndex(),false,false);
			}
			return(true);
		}
		return false;
	}
	/**
	 * Show the extra images of the study, one per panel
	 */
	public void reloadSeries(boolean expand) {
		ArrayList list = new ArrayList();
		// Extra images from collectExtras are shown one per panel. With no extras nothing changes,
		// and with expand false, extras beyond the panel count are left out.
		getHangingProtocol().collectExtras(list);
		if (list.size() > 0) {
			clearPanels();
			if (expand) {
				setLayoutForCount(list.size(),false);
			}
			setSeriesTiling(1,1);
			for (int i=0; i<list.size() && i<panels.size(); i++) {
				getPanel(i).showImage((DicomImage)list.get(i),0,1.0F,true,false,true);
			}
			selectFirstImage();
		}
	}
	/**
	 * Restart the refresh timer; sync the images now if the last sync is more than a second old
	 */
	public void scheduleRefresh() {
		// Each call pushes the timer's firing back by a second, and a sync also runs at once if
		// the last one is more than a second old. Example: after a sync at -2000 ms, calls at 0,
		// 300 and 700 ms sync at once only at 0 (if that sync runs), then wait for the timer.
		long currentTime=System.currentTimeMillis();
		synchronized (refreshTimer) {
			refreshTimer.restart();
		}
		if (currentTime-lastRefreshTime>1000L) {
			syncImages(false);
		}
	}
	/**
	 * Update the selection and markers of all image panels showing this study
	 * from the selected image panel
	 */
	public void syncImages(boolean force) {
		ImageDisplayPanelStd panel=null;
		ImageDisplayPanelStd selectedPanel=getSelectedImagePanel();
		if (selectedPanel!=null) {
			DicomImage selectedImage=selectedPanel.getImage();
			if (selectedImage!=null) {
				// A selected image whose origin is unknown on any axis (Double.MAX_VALUE) stops
				// the sync. A selected panel without an image still goes on.
				if (selectedImage.getOriginX()==Double.MAX_VALUE) {
					return;
				}
				if (selectedImage.getOriginY()==Double.MAX_VALUE) {
					return;
				}
				if (selectedImage.getOriginZ()==Double.MAX_VALUE) {
					return;
				}
			}
			ArrayList list = new ArrayList();
			ArrayList allPanels = viewer.getViewers();
			for (int i=0; i<allPanels.size(); i++) {
				if (((ScreenPanel)allPanels.get(i)).isDockable() && ((ScreenPanel)allPanels.get(i)).getDisplayPanel()!=null) {
					((ScreenPanel)allPanels.get(i)).getDisplayPanel().collectSeries(hangingProtocol,list);
				}
			}
			// Held on the timer's monitor so that stopping or restarting the timer does not
			// interleave with a pass.
			synchronized (refreshTimer) {
					lastRefreshTime=System.currentTimeMillis();
					for (int i=0; i<list.size(); i++) {
						panel=(ImageDisplayPanelStd)list.get(i);
						// hasMarkers is read before clearing, so a panel that loses its markers
						// can still be redrawn.
						boolean hasMarkers=panel.hasMarkers();
							// Markers are cleared on every collected panel, the selected one
							// included, and are then copied from the selected panel to the others
							// as the settings allow.
							panel.clearMarkers();
							if (panel.equals(selectedPanel)==false) {
								if (UserSettings.getInstance().isSyncSelection()) {
									panel.setSelectionFrom(selectedPanel);
								}
								if (UserSettings.getInstance().isSyncStartMarkers()) {
									panel.addStartMarkers(selectedPanel);
								}
								if (UserSettings.getInstance().isSyncEndMarkers()) {
									panel.addEndMarkers(selectedPanel);
								}
							}
							boolean posted=panel.hasMarkers();
						// redraw panels that have markers or lost them
						if ((posted==true) || (hasMarkers!=posted)) {
							panel.repaintNow(force);
						}
					}
			}
		}
	}
	/**
	 * @param btnState 2 for all panels showing this study, 1 for the panels of the selected series panel,
	 * otherwise the selected image panel only
	 */
	public void applyResetTool(boolean rightButton,int btnState) {
		if (btnState==2) {	// to all panels
			// Gathers the image panels showing this study on every dockable screen; each of them
			// gets zoomStep with the button flag.
			ArrayList list = new ArrayList();
			ArrayList allPanels = viewer.getViewers();
			for (int i=0; i<allPanels.size(); i++) {
				if (((ScreenPanel)allPanels.get(i)).isDockable() && ((ScreenPanel)allPanels.get(i)).getDisplayPanel()!=null) {
					((ScreenPanel)allPanels.get(i)).getDisplayPanel().collectSeries(hangingProtocol,list);
				}
			}
			for (int i=0; i<list.size(); i++) {
				((ImageDisplayPanelStd)list.get(i)).zoomStep(rightButton);
			}
		} else if (btnState==1) {	// to active panel
			if (!ensureSelectedPanel(true)) {
				return;
			}
			SeriesDisplayPanel actPanel = getSelectedImagePanel().getDisplayModel();
			if (actPanel!=null) {
				// Loops over the tile count of the selected series panel, columns times rows, and
				// calls zoomStep on each tile.
				for (int i=0; i<actPanel.getTileColumns()*actPanel.getTileRows(); i++) {
					actPanel.getPanel(i).zoomStep(rightButton);
				}
			}
		} else {	// to activated image only
			if (!ensureSelectedImage(true)) {
				return;
			}
			getSelectedImagePanel().zoomStep(rightButton);
		}
	}
	public void applyTool(int btnState) {
		// Same scopes as applyResetTool, but zoomStep always receives true; applyToolAll below
		// passes false.
		if (btnState==2) {	// to all panels
			ArrayList list = new ArrayList();
			ArrayList allPanels = viewer.getViewers();
			for (int i=0; i<allPanels.size(); i++) {
				if (((ScreenPanel)allPanels.get(i)).isDockable() && ((ScreenPanel)allPanels.get(i)).getDisplayPanel()!=null) {
					((ScreenPanel)allPanels.get(i)).getDisplayPanel().collectSeries(hangingProtocol,list);
				}
			}
			for (int i=0; i<list.size(); i++) {
				((ImageDisplayPanelStd)list.get(i)).zoomStep(true);
			}
		} else if (btnState==1) {	// to active panel
			if (!ensureSelectedPanel(true)) {
				return;
			}
			SeriesDisplayPanel actPanel = getSelectedImagePanel().getDisplayModel();
			if (actPanel!=null) {
				for (int i=0; i<actPanel.getTileColumns()*actPanel.getTileRows(); i++) {
					actPanel.getPanel(i).zoomStep(true);
				}
			}
		} else {	// to activated image only
			if (!ensureSelectedImage(true)) {
				return;
			}
			getSelectedImagePanel().zoomStep(true);
		}
	}
	public void applyToolAll(int btnState) {
		if (btnState==2) {	// to all panels
			ArrayList list = new ArrayList();
			ArrayList allPanels = viewer.getViewers();
			for (int i=0; i<allPanels.size(); i++) {
				if (((ScreenPanel)allPanels.get(i)).isDockable() && ((ScreenPanel)allPanels.get(i)).getDisplayPanel()!=null) {
					((ScreenPanel)allPanels.get(i)).getDisplayPanel().collectSeries(hangingProtocol,list);
				}
			}
			for (int i=0; i<list.size(); i++) {
				((ImageDisplayPanelStd)list.get(i)).zoomStep(false);
			}
		} else if (btnState==1) {	// to active panel
			if (!ensureSelectedPanel(true)) {
				return;
			}
			SeriesDisplayPanel actPanel = getSelectedImagePanel().getDisplayModel();
			if (actPanel!=null) {
				for (int i=0; i<actPanel.getTileColumns()*actPanel.getTileRows(); i++) {
					actPanel.getPanel(i).zoomStep(false);
				}
			}
		} else {	// to activated image only
			if (!ensureSelectedImage(true)) {
				return;
			}
			getSelectedImagePanel().zoomStep(false);
		}
	}
	/**
	 * @return false, after warning the user if asked to, when no image panel of this study is selected
	 */
	public boolean ensureSelectedPanel(boolean messageOnlyIfFalse) {
		// The screen panel serves only as the parent of the warning dialog.
		ScreenPanel screenPanel = parentPanel.getParentPanel();
		if (getSelectedImagePanel()==null) {
			if (messageOnlyIfFalse) {
				GUIUtil.showMessageDialog(screenPanel,ServiceLocator.getResources().getString("warn.dlg.noImagePanelSelectedWarn.msg"),ServiceLocator.getResources().getString("warn.dlg.generic.title"),JOptionPane.WARNING_MESSAGE);
			}
			return false;
		}
		return true;
	}
	/**
	 * Make sure a panel is selected, then that it shows an image
	 */
	public boolean ensureSelectedImage(boolean messageOnlyIfFalse) {
		if (!ensureSelectedPanel(messageOnlyIfFalse)) {
			return false;
		}
		// checkImagePresent receives the same message flag.
		if (!getSelectedImagePanel().checkImagePresent(messageOnlyIfFalse)) {
			return false;
		}
		return true;
	}
	public void resetPanels() {
		synchronized (lock) {
			// Every series panel reloads its images while the lock is held.
			for (int i=0; i<panels.size(); i++) {
				((SeriesDisplayPanel)panels.get(i)).reloadImages();
			}
		}
	}
	public void clearAnnotations() {
		synchronized (lock) {
			// releaseImages empties every series panel; the grid size is kept.
			for (int i=0; i<panels.size(); i++) {
				((SeriesDisplayPanel)panels.get(i)).releaseImages();
			}
		}
	}
	public void toggleAnnotations() {
		synchronized (lock) {
			for (int i=0; i<panels.size(); i++) {
				// Only series panels with sync enabled reset their layout.
				if (((SeriesDisplayPanel)panels.get(i)).isSyncEnabled()) {
					((SeriesDisplayPanel)panels.get(i)).resetLayout();
				}
			}
		}
	}
	public void reloadPanels() {
		synchronized (lock) {
			// Overlays are hidden in every series panel; updateMeasurements below shows them
			// again.
			for (int i=0; i<panels.size(); i++) {
				((SeriesDisplayPanel)panels.get(i)).hideOverlays();
			}
		}
	}
	public void updateMeasurements() {
		synchronized (lock) {
			for (int i=0; i<panels.size(); i++) {
				((SeriesDisplayPanel)panels.get(i)).showOverlays();
			}
		}
	}
	// title from the study and its prior index
	private void updateTitle() {
		// Nothing changes without a study. Example: priorIndex 2 appends the study.secondPrior
		// resource string after the study's toString.
		if (getHangingProtocol()!=null) {
			title=getHangingProtocol().toString();
			if (getPriorIndex()==1) {
				title+=" "+ServiceLocator.getResources().getString("study.firstPrior");
			}
			else if (getPriorIndex()==2) {
				title+=" "+ServiceLocator.getResources().getString("study.secondPrior");
			}
			else if (getPriorIndex()==3) {
				title+=" "+ServiceLocator.getResources().getString("study.thirdPrior");
			}
			else if (getPriorIndex()==4) {
				title+=" "+ServiceLocator.getResources().getString("study.fourthPrior");
			}
			else if (getPriorIndex()==10){
				title+=" "+ServiceLocator.getResources().getString("study.other");
			}
			// The frame is copied to a final local before the study icon update is handed to
			// GUIUtil.runOnEventThread through FrameIconUpdater.
			final DockableFrame localRef=dockableFrame;
			if  (localRef!=null) {
				SVGIcon frameIcon = GUIUtil.loadSvgIcon("Study.svg");
				frameIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(),GUIUtil.getToolIconSize()));
				GUIUtil.runOnEventThread(new FrameIconUpdater(this,frameIcon),false);
			}
		}
	}
	/**
	 * Align the other image panels with the given one: in manual sync mode by the offsets
	 * recorded in the sync settings, otherwise by the position of its image.
	 * @return true if nothing was aligned
	 */
	public boolean isPanelSynced(ImageDisplayPanelStd panel) {
		DicomImage image=panel.getImage();
		DataSet dataSet;
		if (image!=null) {
			dataSet=image.getDataSet();
		}
		else {
			dataSet=null;
		}
		// Returns true, meaning nothing was aligned, when there is no image or no data set, and
		// also when the image's geometry is unknown.
		if (dataSet==null) {
			return true;
		}
		String uid = dataSet.getFrameOfReferenceUid();
		double xSpacing = image.getPixelSpacingX();
		double ySpacing = image.getPixelSpacingY();
		double zSpacing = image.getSliceThickness();
		double xx = image.getDirectionX();
		double xy = image.getDirectionY();
		double xz = image.getDirectionZ();
		double cx = image.getOriginX();
		double cy = image.getOriginY();
		double cz = image.getOriginZ();
		if (xSpacing!=Double.MAX_VALUE && cx!=Double.MAX_VALUE) {
			if (isManualSyncEnabled()) {
				// In manual sync, the movement is this image's origin minus the point recorded for
				// its series when manual sync was enabled. A series without a recorded point
				// aligns nothing.
				ImageGeometry point = syncSettings.getAttribute(image.getImageStack().getUid());
				if (point==null) {
					return true;
				}
				double imageX=cx-point.getX();
				double imageY=cy-point.getY();
				double imageZ=cz-point.getZ();
				// collect the image panels of all study panels sharing the sync settings
				ArrayList allImages=new ArrayList();
				ArrayList allPanels = this.viewer.getViewers();
				for (int i=0; i<allPanels.size(); i++) {
					if (((ScreenPanel)allPanels.get(i)).isDockable() && ((ScreenPanel)allPanels.get(i)).getDisplayPanel()!=null) {
						for (int j=0; j<((ScreenPanel)allPanels.get(i)).getDisplayPanel().getPanelCount(); j++) {
							if (((ScreenPanel)allPanels.get(i)).getDisplayPanel().getPanel(j) instanceof StudyDisplayPanel) {
								StudyDisplayPanel studyPanel=(StudyDisplayPanel)((ScreenPanel)allPanels.get(i)).getDisplayPanel().getPanel(j);
								if (syncSettings.containsMember(studyPanel.getHangingProtocol())) {
									Vector list = studyPanel.getAllImagePanels();
									for (int a=0; a<list.size(); a++) {
										ImageDisplayPanelStd otherPanel=(ImageDisplayPanelStd)list.get(a);
										if (!allImages.contains(otherPanel)) {
											allImages.add(otherPanel);
										}
									}
								}
							}
						}
					}
				}
				for (int i=0; i<allImages.size(); i++) {
					ImageDisplayPanelStd otherPanel=(ImageDisplayPanelStd)allImages.get(i);
					if (!StringUtil.areEqual(otherPanel,panel)) {
						DicomImage otherImage = otherPanel.getImage();
						DataSet otherDataSet=null;
						if (otherImage!=null) {
							otherDataSet=otherImage.getDataSet();
						}
						if (otherDataSet!=null) {
							ImageGeometry otherPoint = syncSettings.getAttribute(otherImage.getImageStack().getUid());
							if (otherPoint!=null) {
								// Each other panel is aligned to its own recorded point shifted by
								// the same movement, with no frame-of-reference check. Example:
								// recorded z 100 and current z 130 here move a partner recorded at
								// z 50 to its image nearest z 80.
								alignPanel(otherPanel,null,xSpacing,ySpacing,zSpacing,xx,xy,xz,otherPoint.getX()+imageX,otherPoint.getY()+imageY,otherPoint.getZ()+imageZ);
							}
						}
					}
				}
			} else {
				// Otherwise, the other panels showing this study are aligned to this image's
				// position within its frame of reference.
				ArrayList list = new ArrayList();
				ArrayList allPanels = this.viewer.getViewers();
				for (int i=0; i<allPanels.size(); i++) {
					if (((ScreenPanel)allPanels.get(i)).isDockable() && ((ScreenPanel)allPanels.get(i)).getDisplayPanel()!=null) {
						((ScreenPanel)allPanels.get(i)).getDisplayPanel().collectSeries(hangingProtocol,list);
					}
				}
				for (int i=0; i<list.size(); i++) {
					ImageDisplayPanelStd thisPanel=(ImageDisplayPanelStd)list.get(i);
					if (!StringUtil.areEqual(thisPanel,panel)) {
						alignPanel(thisPanel,uid,xSpacing,ySpacing,zSpacing,xx,xy,xz,cx,cy,cz);
					}
				}
			}
			return false;
		}
		return true;
	}
	/**
	 * A pinned study panel stays open; an unpinned one is replaced by the next study shown
	 */
	public void setPinned(boolean pinned) {
		this.pinned=pinned;
	}
	public boolean isUnpinned() {
		return !pinned;
	}
	/**
	 * Set the selected flag of the series shown in the active series panel
	 */
	public void setSelectionActive(boolean selected) {
		SeriesDisplayPanel panel=getActivePanel();
		// Nothing happens without an active series panel of this study or a shown series.
		if (panel!=null && panel.getDisplayedSeries()!=null) {
			panel.getDisplayedSeries().setSelected(selected);
		}
	}
	/**
	 * @return the series shown in the series panels, in panel order
	 */
	public ArrayList getSeriesList() {
		// Empty series panels are skipped, so the list can be shorter than the grid.
		ArrayList list=new ArrayList();
		synchronized (lock) {
			for (int i=0; i<panels.size(); i++) {
				Series series=((SeriesDisplayPanel)panels.get(i)).getDisplayedSeries();
				if (series!=null) {
					list.add(series);
				}
			}
		}
		return list;
	}
	public boolean isMultiPanel() {
		// True once the grid holds more than one series panel, whether or not they show images.
		return getPanelCount()>1;
	}
	/**
	 * @return true if the active series panel shows more than one tile
	 */
	public boolean isTiled() {
		SeriesDisplayPanel panel=getActivePanel();
		return panel!=null && panel.getTileColumns()*panel.getTileRows()>1;
	}
	/**
	 * Choose the grid for the number of series of the study and show them from the first one
	 */
	public void autoSetSeriesTiling() {
		Study study=getHangingProtocol();
		if (study!=null) {
			// Sizes the grid for the series count, as in loadHangingProtocol, but keeps each
			// panel's tiling and passes update as true.
			setLayoutForCount(study.getGroupCount(),false);
			showSeriesAt(0,true);
		}
	}
	/**
	 * Open the cine controls of this study's toolbar; nothing is played
	 */
	public void openCine() {
		if (studyGrid!=null) {
			studyGrid.showCineControls();
		}
	}
	// cine commands act on the movie player of the active series panel
	public void playMovie() {
		SeriesDisplayPanel panel=getActivePanel();
		if (panel!=null) {
			// Cine commands need an active series panel of this study; without one they do
			// nothing.
			panel.getOverlayController().play();
		}
	}
	public void pauseMovie() {
		SeriesDisplayPanel panel=getActivePanel();
		if (panel!=null) {
			panel.getOverlayController().pause();
		}
	}
	public void stopMovie() {
		SeriesDisplayPanel panel=getActivePanel();
		if (panel!=null) {
			panel.getOverlayController().stop();
		}
	}
	/**
	 * Clear the annotation selection of all image panels before a geometry transform
	 */
	public void prepareForTransform() {
		Vector list=getAllImagePanels();
		// resetImageState is called on every image panel of every series panel.
		for (int i=0; i<list.size(); i++) {
			((ImageDisplayPanelStd)list.elementAt(i)).resetImageState();
		}
	}
	/**
	 * @return the index of the screen the hanging group placed this panel on
	 */
	public int getScreenIndex() {
		return screenIndex;
	}
	public DisplayState getDisplayState() {
		ImageDisplayPanelStd first=getFirstImagePanel();
		// Records the grid's row count and the image of the first image panel, or null when no
		// series panel has one.
		return new DisplayState(rows,first!=null ? first.getImage() : null);
	}
	/**
	 * Start or stop cine: scope 2 (zoomOpsApplyTo) runs it in every series panel of the study,
	 * any other scope in the active series panel
	 */
	public void setCineEnabled(boolean enabled,int scope) {
		// Targets are copied under the lock, and the players are driven outside it. With no active
		// panel and a scope other than 2, nothing happens.
		ArrayList targets=new ArrayList();
		if (scope==2) {
			synchronized (lock) {
				targets.addAll(panels);
			}
		}
		else if (getActivePanel()!=null) {
			targets.add(getActivePanel());
		}
		for (int i=0; i<targets.size(); i++) {
			SeriesMoviePlayer player=((SeriesDisplayPanel)targets.get(i)).getOverlayController();
			if (enabled) {
				player.play();
			}
			else {
				player.stop();
			}
		}
	}
	public void setScreenIndex(int screenIndex) {
		this.screenIndex=screenIndex;
	}
}
