/*
 * Hosts the docked internal panels of one screen panel and tracks its selected and hover image
 * panels. Study, MPR and print composer panels go into a shared list guarded by its own monitor,
 * and then a frame adder or remover runnable runs on the event thread to change the docking
 * layout. Selection changes fire events to weakly held listeners. They also spread to the other
 * dockable screen panels so that only one screen keeps a selection in the same study. Loader cycle
 * callbacks drive a busy flag. attach registers with the main window and installs a file drop
 * target, while detach unregisters.
 */
package imageviewer.display;

import com.jidesoft.docking.DockableHolderPanel;

import imageviewer.ImageViewer;
import imageviewer.jobs.ScreenPanel;
import imageviewer.loader.DicomLoader;
import imageviewer.loader.LoaderListener;
import imageviewer.print.PrintComposerPanel;
import imageviewer.render.LoggerHolder;
import imageviewer.settings.UserSettings;
import imageviewer.settings.ViewerSession;
import imageviewer.toolbar.CineHoverPanel;
import imageviewer.toolbar.HoverToolPanel;
import imageviewer.utility.GUIUtil;

import java.awt.Color;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBox;

import elrono.model.DicomImage;
import elrono.model.Series;
import elrono.model.Study;
import elrono.util.StringUtil;
import elrono.resources.ServiceLocator;

/**
 * Display panel of a screen panel.  Holds selection info and
 * docks the internal display panels.
 */
public class ScreenDisplayPanel
	extends DockableHolderPanel
	implements LoaderListener, DropTargetListener
{
	/** synchronization object */
	private static final Object LOCK = new Object ();
	/** next panel id */
	private static int nextId = 0;
	/** image viewer program object */
	ImageViewer viewer;
	/** parent screen panel */
	private ScreenPanel parentPanel;
	/** id */
	private int panelId;
	/** collection of internal panels */
	private final ArrayList panels;
	/** selected image panel */
	private ImagePanel selectedPanel;
	/** hover image panel */
	private ImagePanel hoverPanel;
	/** viewing series */
	private Series viewingSeries;
	/** cine hover panel */
	private CineHoverPanel selectionHelper;
	/** hover overview panel */
	private HoverToolPanel overviewHelper;
	/** popup helper */
	private ImagePopupMenu printComposerHelper;
	/** listeners */
	private final ArrayList listeners;
	/** a loader cycle is running */
	private volatile boolean busy = false;

	/** constructor */
	public ScreenDisplayPanel (ImageViewer vw, ScreenPanel psp)
	{
		panels = new ArrayList ();
		viewer = null;
		parentPanel = null;
		panelId = 0;
		selectedPanel = null;
		hoverPanel = null;
		viewingSeries = null;
		selectionHelper = null;
		overviewHelper = null;
		printComposerHelper = null;
		listeners = new ArrayList ();
		// Ids come from a static counter under a class-wide lock, so no two instances share one:
		// the first panel created gets 0, the next 1. The id keys the saved docking profile.
		synchronized (LOCK)
		{
			panelId = ScreenDisplayPanel.nextId;
			ScreenDisplayPanel.nextId ++;
		}
		viewer = vw;
		parentPanel = psp;
		// Runs last, after panelId is assigned, because configureDockingManager builds the profile
		// key from it.
		this.initLayout ();
	}
	public void detach ()
	{
		viewer.getMainWindow
			().removeDisplayPanel (this);
	}
	public void attach ()
	{
		viewer.getMainWindow
			().addDisplayPanel (this);
		// This panel receives its own drag and drop events through this target, and each call to
		// attach creates a new one.
		new DropTarget (this,
			DnDConstants.ACTION_COPY_OR_MOVE,
			this
			);
	}
	/**
	 * LoaderListener implementation
	 */
	@Override
	public void onSeriesAdded (Study study)
	{
	}
	@Override
	public void onSeriesRemoved (Study study)
	{
	}
	@Override
	public void onCycleStart ()
	{
		// Volatile, so isBusy on another thread sees the value most recently set by onCycleStart
		// or onCycleEnd.
		this.busy = true;
	}
	@Override
	public void onCycleEnd ()
	{
		this.busy = false;
	}
	/** true while the loader runs a load cycle */
	public boolean isBusy ()
	{
		return this.busy;
	}
	@Override
	public void onError (final String errorMsg)
	{
	}

	/** configure docking manager */
	private void configureDockingManager ()
	{
		this.getDockingManager ().setXmlFormat (true);
		// Each instance stores its docking layout under a key holding its own id, e.g. panel 2
		// uses "ScreenDisplayPanel.2.DockingManager", so screens don't overwrite each other's
		// layouts.
		this.getDockingManager ().setProfileKey ("ScreenDisplayPanel." + this.panelId + ".DockingManager");
		this.getDockingManager ().setShowGripper (true);
		this.getDockingManager ().setShowWorkspace (true);
		this.getDockingManager ().setOutlineMode (3);
		this.getDockingManager ().setEasyTabDock (true);
		this.getDockingManager ().setAllowedDockSides (31);
		this.getDockingManager ().setCrossDraggingAllowed (true);
		this.getDockingManager ().setCrossDroppingAllowed (true);
		this.getDockingManager ().setInitCenterSplit (0);
		this.getDockingManager ().setInitWestSplit (0);
		this.getDockingManager ().setInitEastSplit (0);
		this.getDockingManager ().setInitNorthSplit (1);
		this.getDockingManager ().setInitSouthSplit (1);
		// Both customizers receive this panel, so tabs and frame popup menus are configured for
		// this screen's docking manager.
		this.getDockingManager ().setTabbedPaneCustomizer (new DockingTabCustomizer (this));
		this.getDockingManager ().setPopupMenuCustomizer (new DockingPopupCustomizer (this));
		this.getDockingManager ().getWorkspace ().setLayoutConstraint ("flexible");
		this.getDockingManager ().getWorkspace ().setAcceptDockableFrame (true);
		this.getDockingManager ().getWorkspace ().setOpaque (true);
		this.getDockingManager ().getWorkspace ().setBackground (Color.DARK_GRAY);
	}

	/** initialize UI layout */
	private void initLayout ()
	{
		this.setOpaque (true);
		this.setBackground (Color.GREEN);
		this.setFocusable (true);
		this.configureDockingManager ();
		// A layout load is begun and the manager is then reset to its default layout, so a new
		// panel starts from the default rather than a saved arrangement.
		this.getDockingManager ().beginLoadLayoutData ();
		this.getDockingManager ().resetToDefault ();
	}

	/** make sure a panel is selected */
	public boolean ensureImagePanelSelected (boolean showMsg)
	{
		// Returns false when no image panel is selected. It shows a warning dialog over the parent
		// screen panel only when showMsg is true.
		if (this.getSelectedPanel () == null)
		{
			if (showMsg)
			{
				GUIUtil.showMessageDialog
					(this.parentPanel,
					ServiceLocator.getResources ().getString ("warn.dlg.noImagePanelSelectedWarn.msg"),
					ServiceLocator.getResources ().getString ("warn.dlg.generic.title"),
					javax.swing.JOptionPane.WARNING_MESSAGE
					);
			}
			return false;
		}
		return true;
	}

	/** make sure a panel is selected and has an image set */
	public boolean canUseSelectedPanel (boolean displayMessage)
	{
		// Short-circuits: the image check runs only once a panel is selected, and that panel
		// decides for itself whether to show a message.
		if (! this.ensureImagePanelSelected (displayMessage))
		{
			return false;
		}
		if (!this.getSelectedPanel ().checkImagePresent (displayMessage))
		{
			return false;
		}
		return true;
	}

	/** activate a panel for a study */
	public StudyDisplayPanel activateStudyPanel (Study study)
	{
		ArrayList panelCopy;
		// The list is cloned under its lock, so the search and frame activation run without
		// holding it. The first study panel whose hanging protocol equals the study wins, and null
		// means none matched.
		synchronized (this.panels)
		{
			panelCopy = (ArrayList) this.panels.clone ();
		}
		for (int i = 0; i < panelCopy.size (); i++)
		{
			if (panelCopy.get (i) instanceof StudyDisplayPanel)
			{
				StudyDisplayPanel sdp = (StudyDisplayPanel) panelCopy.get(i);
				if ((sdp != null) && StringUtil.areEqual(sdp.getHangingProtocol(),study))
				{
					this.getDockingManager ().activateFrame
						(sdp.createFrame ().getKey ());
					return sdp;
				}
			}
		}
		return null;
	}

	/** activate a panel */
	public AbstractDisplayPanel activatePanel (AbstractDisplayPanel panel)
	{
		// Matches by identity (==), not equals, under the lock. Activation runs outside the lock,
		// and any failure there is printed and swallowed. Every path returns null.
		AbstractDisplayPanel foundDsp = null;
		synchronized (this.panels)
		{
			for (int i = 0; i < this.panels.size (); i++)
			{
				if (this.panels.get(i) == panel)
				{
					foundDsp = (AbstractDisplayPanel) this.panels.get(i);
					break;
				}
			}
		}
		if (foundDsp != null)
		{
			if (foundDsp.createFrame () != null)
			{
				try
				{
					this.getDockingManager ().activateFrame
						(foundDsp.createFrame ().getKey ());
				}
				catch (Throwable t)
				{
					t.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * add any internal panel to manager
	 * @param panel panel to add
	 */
	public void addPanel (AbstractDisplayPanel panel)
	{
		// Only records the panel in the list. No frame adder runs here, unlike the addStudyPanel,
		// addMPRPanel and addComposerPanel methods.
		synchronized (this.panels)
		{
			this.panels.add (panel);
		}
	}

	/**
	 * remove internal panel from manager
	 */
	public void detachPanel (AbstractDisplayPanel panel)
	{
		// Only drops the panel from the list. Its docked frame is not removed, unlike closePanel.
		synchronized (this.panels)
		{
			this.panels.remove (panel);
		}
	}

	/**
	 * add a StudyDisplayPanel
	 * @param panel panel to add
	 * @return the StudyDisplayPanel added (for caller's convenience)
	 */
	public StudyDisplayPanel addStudyPanel (StudyDisplayPanel panel,
		int prefDockSide,
		int loc,
		boolean activatePanel)
	{
		// The panel enters the list before its frame adder runs on the event thread. Listeners
		// hear of the new panel only after runOnEventThread returns.
		synchronized (this.panels)
		{
			this.panels.add (panel);
		}
		Runnable r = new StudyFrameAdder (this,panel,prefDockSide,loc,activatePanel);
		GUIUtil.runOnEventThread (r,true);
		this.fireStudyPanelAdded (panel);
		return panel;
	}

	/**
	 * add an MprFrame
	 * @param panel panel to add
	 * @return the MprFrame added (for caller's convenience)
	 */
	public MprFrame addMPRPanel (MprFrame panel, boolean activatePanel)
	{
		synchronized (this.panels)
		{
			this.panels.add (panel);
		}
		// Same flow as addStudyPanel but with an MPR-specific adder, and no listener event is
		// fired.
		Runnable r = new MprFrameAdder (this,panel,activatePanel);
		GUIUtil.runOnEventThread (r,true);
		return panel;
	}

	/**
	 * add a PrintComposerPanel
	 * @param panel print composer panel to add
	 * @return the PrintComposerPanel added (for caller's convenience)
	 */
	public PrintComposerPanel addComposerPanel (PrintComposerPanel panel, boolean activatePanel)
	{
		synchronized (this.panels)
		{
			this.panels.add (panel);
		}
		// Print composers use the generic FrameAdder, and no listener event is fired.
		Runnable r = new FrameAdder (this,panel,activatePanel);
		GUIUtil.runOnEventThread (r,true);
		return panel;
	}

	/**
	 * close and remove a panel
	 * @param panel panel to remove
	 */
	public void closePanel (AbstractDisplayPanel panel)
	{
		// Matches with equals and removes by index while holding the lock. The matched panel is
		// refreshed before removal. The frame key is read and the FrameRemover is queued after the
		// lock is released. A panel not in the list leaves everything unchanged.
		AbstractDisplayPanel foundPanel = null;
		synchronized (this.panels)
		{
			for (int i = 0; i < this.panels.size (); i++)
			{
				if (this.panels.get (i).equals (panel))
				{
					foundPanel = (AbstractDisplayPanel) this.panels.get (i);
					((AbstractDisplayPanel)this.panels.get (i)).refresh ();
					this.panels.remove (i);
					break;
				}
			}
		}
		if (foundPanel != null)
		{
			String key = foundPanel.createFrame ().getKey ();
			GUIUtil.runOnEventThread (new FrameRemover (this,key),true);
			// Only study panels fire a removal event. MPR and composer panels close silently.
			if (foundPanel instanceof StudyDisplayPanel)
			{
				this.fireStudyPanelRemoved ((StudyDisplayPanel) foundPanel);
			}
		}
	}

	/**
	 * checks if there's a PrintComposerPanel docked
	 * @return true if there's a print composer panel
	 */
	public boolean hasPrintComposer ()
	{
		synchronized (this.panels)
		{
			for (int i = 0; i < this.panels.size (); i++)
			{
				if (this.panels.get(i) instanceof PrintComposerPanel)
					return true;
			}
			return false;
		}
	}

	/**
	 * close and remove a PrintComposerPanel
	 */
	public void closeComposerPanel ()
	{
		// Closes at most one composer, the first in list order. It uses DockFrameRemover instead
		// of FrameRemover and fires no listener event.
		AbstractDisplayPanel foundPanel = null;
		synchronized (this.panels)
		{
			for (int i = 0; i < this.panels.size (); i++)
			{
				if (this.panels.get(i) instanceof PrintComposerPanel)
				{
					foundPanel = (AbstractDisplayPanel) this.panels.get(i);
					((AbstractDisplayPanel)this.panels.get(i)).refresh ();
					this.panels.remove (i);
					break;
				}
			}
		}
		if (foundPanel != null)
		{
			String key = foundPanel.createFrame ().getKey ();
			GUIUtil.runOnEventThread (new DockFrameRemover (this,key),true);
		}
	}

	/**
	 * close panels
	 */
	public void closeAllPanels (int closeAction)
	{
		// Closing edits the list, so targets are gathered under the lock and closed after it is
		// released. Print composer panels and other panel kinds stay open.
		ArrayList panelsToClose = new ArrayList ();
		synchronized (this.panels)
		{
			for (int i = 0; i < this.panels.size (); i++)
			{
				if (this.panels.get(i) instanceof StudyDisplayPanel)
				{
					panelsToClose.add (this.panels.get(i));
				}
				else if (this.panels.get(i) instanceof MprFrame)
				{
					panelsToClose.add (this.panels.get(i));
				}
			}
		}
		for (int i = 0; i < panelsToClose.size (); i++)
		{
			if (panelsToClose.get(i) instanceof StudyDisplayPanel)
			{
				this.closeStudyPanel ((StudyDisplayPanel) panelsToClose.get(i),
					closeAction);
			}
			else if (panelsToClose.get(i) instanceof MprFrame)
			{
				this.closeMPRPanel ((MprFrame) panelsToClose.get(i));
			}
		}
	}

	/**
	 * close panels for a study
	 */
	public void closePanelsForStudy (Study study, int closeAction)
	{
		// Works from a clone. Study panels match when their hanging protocol equals the study, and
		// MPR frames match when their image set equals it. Panels with null values never match.
		ArrayList panelsToClose = new ArrayList ();
		ArrayList panelsCopy;
		synchronized (this.panels)
		{
			panelsCopy = (ArrayList) this.panels.clone ();
		}
		for (int i = 0; i < panelsCopy.size (); i++)
		{
			if (panelsCopy.get(i) instanceof StudyDisplayPanel)
			{
				StudyDisplayPanel sdp = (StudyDisplayPanel) panelsCopy.get(i);
				if ((sdp.getHangingProtocol () != null) && 
					sdp.getHangingProtocol ().equals(study))
				{
					panelsToClose.add (sdp);
				}
			}
			else if (panelsCopy.get(i) instanceof MprFrame)
			{
				MprFrame mp = (MprFrame) panelsCopy.get(i);
				if ((mp.getImageSet () != null) && 
					mp.getImageSet ().equals(study))
				{
					panelsToClose.add (mp);
				}
			}
		}
		for (int i = 0; i < panelsToClose.size (); i++)
		{
			if (panelsToClose.get(i) instanceof StudyDisplayPanel)
			{
				this.closeStudyPanel ((StudyDisplayPanel) panelsToClose.get(i),
					closeAction
					);
			}
			else if (panelsToClose.get(i) instanceof MprFrame)
			{
				this.closeMPRPanel ((MprFrame) panelsToClose.get(i));
			}
		}
	}

	/**
	 * close a study panel
	 * @param panel the panel
	 * @param closeAction close action
	 */
	public void closeStudyPanel (StudyDisplayPanel panel, int closeAction)
	{
		Study study = panel.getHangingProtocol ();
		boolean removeStudy = false;
		StudyDisplayPanel sameStudyPanel = null;
		// Searches every dockable screen panel, this one included, and stops at the first other
		// study panel showing the same study. If one exists, the study stays loaded whatever
		// closeAction says.
		for (int i = 0; ((i < this.viewer.getViewerCount ()) && (sameStudyPanel == null)); i++)
		{
			if (this.viewer.getViewerAt(i).isDockable ())
			{
				ScreenDisplayPanel sdp = this.viewer.getViewerAt(i).getDisplayPanel ();
				for (int j = 0; ((j < sdp.getPanelCount ()) && (sameStudyPanel == null)); j++)
				{
					AbstractDisplayPanel dsp = sdp.getPanel (j);
					if (dsp instanceof StudyDisplayPanel)
					{
						if ((dsp != panel) && 
							(((StudyDisplayPanel)dsp).getHangingProtocol () != null) &&
							((StudyDisplayPanel)dsp).getHangingProtocol ().equals(study))
						{
							sameStudyPanel = (StudyDisplayPanel) dsp;
						}

					}	
				}
			}
		}
		// Without another panel on the study, closeAction 3 asks and 1 removes. Any other value,
		// for example 2, just closes this panel and keeps the study loaded.
		if (sameStudyPanel == null)
		{
			// 3: ask the user
			if (closeAction == 3)
			{
				String strKeepInMem =
					ServiceLocator.getResources ().getString ("closeStudy.keepInMemory");
				String strRemFromMem =
					ServiceLocator.getResources ().getString ("closeStudy.remFromMemory");
				String strCancel =
					ServiceLocator.getResources ().getString ("frame.generic.cancelCaption");
				JCheckBox cbDontAsk =
					new JCheckBox (ServiceLocator.getResources ().getString ("msg.dontAskAgain"));
				Object[] options = new Object[] 
				{
					strKeepInMem,
					strRemFromMem,
					strCancel,
					cbDontAsk
				};
				Object choice = GUIUtil.showOptionsDialog
					(panel,
					ServiceLocator.getResources ().getString ("closeStudy.closingLastPanelForStudy"),
					ServiceLocator.getResources ().getString ("warn.dlg.generic.title"),
					options
					);
				// A dismissed dialog (null) or Cancel returns before closePanel, so the panel
				// stays open.
				if (choice == null) return;
				if (StringUtil.areEqual(choice,strCancel) ) return;
				if (StringUtil.areEqual(choice,strRemFromMem))
				{
					removeStudy = true;
					// With "don't ask again" ticked, choosing remove stores policy 1 and choosing
					// keep stores policy 2.
					if (cbDontAsk.isSelected ())
					{
						// then don't ask again, just use remove
						UserSettings.getInstance ().setCloseStudyPolicy
							(1);
					}
				}
				else if (StringUtil.areEqual(choice,strKeepInMem))
				{
					if (cbDontAsk.isSelected ())
					{
						// then don't ask again, just use keep
						UserSettings.getInstance ().setCloseStudyPolicy
							(2);
					}
				}
			}
			// 1: always remove from memory
			else if (closeAction == 1)
			{
				removeStudy = true;
			}
		}
		this.closePanel (panel);
		if (removeStudy)
		{
			// Removal cancels any pending load of the study's UID, invalidates it in the session
			// client, then requests a garbage collection between log lines. A null study skips all
			// of this.
			if (study != null)
			{
				DicomLoader.getInstance ().cancelPath (study.getStudyUid ());
				ViewerSession.getInstance ().getClient ().invalidate
					(study.getStudyUid ());
				LoggerHolder.getInstance ().getLogger ().info
					("ScreenDisplayPanel.closeStudyPanel().GC() - START");
				System.gc ();
				LoggerHolder.getInstance ().getLogger ().info
					("ScreenDisplayPanel.closeStudyPanel().GC() - END");
			}
		}
	}
	/**
	 * close an MPR panel
	 * @param panel the panel
	 */
	public void closeMPRPanel (MprFrame panel)
	{
		this.closePanel (panel);
		// The GarbageCollectTask is handed to the event thread with the flag false, and a
		// collection is also requested directly on the calling thread.
		GUIUtil.runOnEventThread (new GarbageCollectTask (this),false);
			LoggerHolder.getInstance ().getLogger ().info
				("ScreenDisplayPanel.closeMPRMainPanel().GC() - START");
		System.gc ();
			LoggerHolder.getInstance ().getLogger ().info
				("ScreenDisplayPanel.closeMPRMainPanel().GC() - END");
	}

	/**
	 * close a print composer panel
	 */
	public void closePrintComposerPanel ()
	{
		// Unlike closeComposerPanel alone, this also requests a garbage collection afterward.
		this.closeComposerPanel ();
			LoggerHolder.getInstance ().getLogger ().info
				("ScreenDisplayPanel.closePrintComposerPanel().GC() - START");
		System.gc ();
			LoggerHolder.getInstance ().getLogger ().info
				("ScreenDisplayPanel.closePrintComposerPanel().GC() - END");
	}


	/**
	 * add a listener
	 * @param listener listener to add
	 */
	public void addListener (ScreenDisplayListener listener)
	{
		synchronized (this.listeners)
		{
			// Held through a WeakReference, so registering does not keep a listener reachable.
			// Once collected, its entry is pruned by removeListener or liveListeners.
			this.listeners.add (new WeakReference (listener));
		}
	}
	/**
	 * remove a listener
	 * @param listener listener to remove
	 */
	public void removeListener (ScreenDisplayListener listener)
	{
		int iPos = 0;
		// Walks by index, taking the lock once per step. Cleared references are removed without
		// advancing the index. The walk stops at the first entry equal to the listener, so a
		// listener added twice loses only one entry.
		for (boolean done = false; !done; )
		{
			synchronized (this.listeners)
			{
				if (iPos < this.listeners.size ())
				{
					ScreenDisplayListener sl = 
						(ScreenDisplayListener) ((WeakReference) this.listeners.get(iPos)).get ();
					if (sl != null)
					{
						if (sl.equals(listener))
						{
							this.listeners.remove (iPos);
							done = true;
						}
						iPos ++;
					}
					else
					{
						this.listeners.remove (iPos);
					}
				}
				else
				{
					done = true;
				}
			}
		}
	}
	/**
	 * get live listeners
	 * @return listeners
	 */
	protected ArrayList liveListeners ()
	{
		// Returns null, not an empty list, when no live listener remains, which is why every fire
		// method checks for null. Cleared references found along the way are removed through the
		// iterator.
		ArrayList list = null;
		synchronized (this.listeners)
		{
			if (!this.listeners.isEmpty ())
			{
				Iterator it = this.listeners.iterator ();
				while (it.hasNext ())
				{
					ScreenDisplayListener sl = 
						(ScreenDisplayListener) ((WeakReference)it.next()).get ();
					if (sl != null)
					{
						if (list == null)
						{
							list = new ArrayList ();
						}
						list.add (sl);
					}
					else
					{
						it.remove ();
					}
				}
			}
		}
		return list;
	}
	/**
	 * fire selected panel changed event
	 * @param oldP old panel
	 * @param newP new panel
	 */
	public void fireSelectedPanelChanged (ImagePanel oldP, ImagePanel newP)
	{
		// Listeners are called from the snapshot in registration order, outside the listener lock,
		// so a listener may add or remove listeners during the callback.
		ArrayList lc = this.liveListeners ();
		for (int i = 0; ((lc != null) && (i < lc.size ())); i++)
		{
			((ScreenDisplayListener) lc.get(i)).selectedImageDisplayPanelChanged
				(oldP,newP);
		}
	}
	/**
	 * fire hover panel changed event
	 * @param oldP old panel
	 * @param newP new panel
	 */
	public void fireHoverPanelChanged (ImagePanel oldP, ImagePanel newP)
	{
		ArrayList lc = this.liveListeners ();
		for (int i = 0; ((lc != null) && (i < lc.size ())); i++)
		{
			((ScreenDisplayListener) lc.get(i)).hoverImageDisplayPanelChanged
				(oldP,newP);
		}
	}
	/**
	 * fire displayed image changed event
	 * @param panel the StudyDisplayPanel changed
	 * @param seriesPanel the SeriesDisplayPanel containing the changed image panel
	 * @param imgPanel the image panel
	 * @param oldImg old image
	 * @param newImg new image
	 */
	public void fireDisplayedImageChanged (StudyDisplayPanel panel,
		SeriesDisplayPanel seriesPanel,
		ImagePanel imgPanel,
		DicomImage oldImg,
		DicomImage newImg)
	{
		ArrayList lc = this.liveListeners ();
		for (int i = 0; ((lc != null) && (i < lc.size ())); i++)
		{
			((ScreenDisplayListener) lc.get(i)).displayedImageChangedInStudyPanel
				(panel, seriesPanel, imgPanel, oldImg,newImg);
		}
	}
	/**
	 * fire viewing series changed event
	 * @param panel the StudyDisplayPanel changed
	 * @param seriesPanel the SeriesDisplayPanel containing the changed viewing series
	 * @param oldSer old series
	 * @param newSer new series
	 */
	public void fireViewingSeriesChanged (StudyDisplayPanel panel,
		SeriesDisplayPanel seriesPanel,
		Series oldSer,
		Series newSer)
	{
		ArrayList lc = this.liveListeners ();
		for (int i = 0; ((lc != null) && (i < lc.size ())); i++)
		{
			((ScreenDisplayListener) lc.get(i)).displayedViewingSeriesChangedInStudyPanel
				(panel, seriesPanel,oldSer,newSer);
		}
	}
	/**
	 * fire series tiling changed event
	 * @param panel the StudyDisplayPanel changed
	 * @param oldRows old # rows
	 * @param oldCols old # cols
	 * @param newRows new # rows
	 * @param newCols new # cols
	 */
	public void fireSeriesTilingChanged (StudyDisplayPanel panel, 
		int oldRows,
		int oldCols,
		int newRows,
		int newCols)
	{
		ArrayList lc = this.liveListeners ();
		for (int i = 0; ((lc != null) && (i < lc.size ())); i++)
		{
			((ScreenDisplayListener) lc.get(i)).seriesTilingChangedInStudyPanel
				(panel,oldRows,oldCols,newRows,newCols);
		}
	}
	/**
	 * fire study panel added event
	 * @param panel the StudyDisplayPanel added
	 */
	public void fireStudyPanelAdded (StudyDisplayPanel panel)
	{
		ArrayList lc = this.liveListeners ();
		for (int i = 0; ((lc != null) && (i < lc.size ())); i++)
		{
			((ScreenDisplayListener) lc.get(i)).studyDisplayPanelAdded (panel);
		}
	}
	/**
	 * fire study panel removed event
	 * @param panel the StudyDisplayPanel removed
	 */
	public void fireStudyPanelRemoved (StudyDisplayPanel panel)
	{
		ArrayList lc = this.liveListeners ();
		for (int i = 0; ((lc != null) && (i < lc.size ())); i++)
		{
			((ScreenDisplayListener) lc.get(i)).studyDisplayPanelRemoved (panel);
		}
	}

	/**
	 * create a new study panel
	 * @return a new study panel
	 */
	public StudyDisplayPanel createStudyPanel (Study study)
	{
		// Builds a fresh panel on each call, pinned and with its listeners attached, before it is
		// docked with fixed side and location codes.
		StudyDisplayPanel panel = null;
		if (panel == null)
		{
			panel = new StudyDisplayPanel (this.viewer,this);
			panel.setPinned (true);
			panel.attachListeners ();
		}
		StudyDisplayPanel sdp = null;
		// With a null study sdp stays null, so the new panel is always activated.
		if (study != null)
		{
			sdp = this.getStudyPanel (study);
		}
		// activate only if no panel shows the study yet
		this.addStudyPanel (panel,
			16,
			0,
			sdp == null
			);
		return panel;
	}

	/**
	 * close an unpinned panel
	 */
	public void closeUnpinnedStudyPanel ()
	{
		ArrayList panelCopy;
		synchronized (this.panels)
		{
			panelCopy = (ArrayList) this.panels.clone ();
		}
		// Closes at most one panel, the first unpinned study panel in list order, working from a
		// clone.
		for (int i = 0; i < panelCopy.size (); i++)
		{
			if (panelCopy.get (i) instanceof StudyDisplayPanel)
			{
				StudyDisplayPanel sdp = (StudyDisplayPanel) panelCopy.get(i);
				if (sdp.isUnpinned ())
				{
					this.closePanel (sdp);
					return;
				}
			}
		}
		return;
	}

	/**
	 * find an unpinned panel
	 */
	public StudyDisplayPanel findUnpinnedStudyPanel ()
	{
		// Returns the first unpinned study panel in list order while holding the lock, or null if
		// every study panel is pinned.
		synchronized (this.panels)
		{
			for (int i = 0; i < this.panels.size (); i++)
			{
				if (this.panels.get (i) instanceof StudyDisplayPanel)
				{
					StudyDisplayPanel sdp = (StudyDisplayPanel) this.panels.get(i);
					if (sdp.isUnpinned ())
					{
						return sdp;
					}
				}
			}
			return null;
		}
	}

	/** get the number of internal panels */
	public int getPanelCount ()
	{
		synchronized (this.panels)
		{
			return this.panels.size ();
		}
	}

	/** get a display panel by index */
	public AbstractDisplayPanel getPanel (int i)
	{
		synchronized (this.panels)
		{
			// An index at or past the end yields null. A negative index still reaches
			// ArrayList.get and throws IndexOutOfBoundsException.
			if (i < this.panels.size ())
			{
				return (AbstractDisplayPanel) this.panels.get (i);
			}
			return null;
		}
	}

	/** get an AbstractDisplayPanel by key */
	public AbstractDisplayPanel getPanelByKey (String key)
	{
		synchronized (this.panels)
		{
			for (int i = 0; i < this.panels.size (); i++)
			{
				// Keys come from each panel's createFrame().getKey(). The first equal key wins,
				// and null means no match.
				if (((AbstractDisplayPanel) this.panels.get(i)).createFrame ().
					getKey ().equals (key))
				{
					return (AbstractDisplayPanel) this.panels.get(i);
				}
			}
			return null;
		}
	}

	/** return true if any StudyDisplayPanel has the series */
	public boolean hasSeries (Series series)
	{
		// A null series is never found. Otherwise the result is true at the first study panel that
		// reports containing it.
		if (series == null)
			return false;
		for (int i = 0; i < this.panels.size (); i++)
		{
			AbstractDisplayPanel sdp = (AbstractDisplayPanel) this.panels.get(i);
			if ((sdp != null) && (sdp instanceof StudyDisplayPanel))
			{
				if (((StudyDisplayPanel)sdp).containsSeries (series))
				{
					return true;
				}
			}
		}
		return false;
	}

	/** return true if any StudyDisplayPanel has the image */
	public boolean hasImage (DicomImage image)
	{
		if (image == null)
			return false;
		for (int i = 0; i < this.panels.size (); i++)
		{
			AbstractDisplayPanel sdp = (AbstractDisplayPanel) this.panels.get(i);
			if ((sdp != null) && (sdp instanceof StudyDisplayPanel))
			{
				if (((StudyDisplayPanel)sdp).containsImage (image))
				{
					return true;
				}
			}
		}
		return false;
	}

	/** get StudyDisplayPanel containing a DicomImage */
	public StudyDisplayPanel getStudyPanelForImage (DicomImage img)
	{
		// img must be non-null, as must its image stack. The search is getStudyPanel on the
		// stack's study.
		return this.getStudyPanel (img.getImageStack ().getStudy ());
	}

	/** get StudyDisplayPanel for a study */
	public StudyDisplayPanel getStudyPanel (Study study)
	{
		ArrayList panelCopy;
		synchronized (this.panels)
		{
			panelCopy = (ArrayList) this.panels.clone ();
		}
		for (int i = 0; i < panelCopy.size (); i++)
		{
			if (panelCopy.get (i) instanceof StudyDisplayPanel)
			{
				StudyDisplayPanel sdp = (StudyDisplayPanel) panelCopy.get(i);
				// Returns the first study panel in list order whose hanging protocol equals the
				// study. Later panels on the same study are not reached.
				if ((sdp.getHangingProtocol () != null) && sdp.getHangingProtocol ().equals (study))
				{
					return sdp;
				}
			}
		}
		return null;
	}
	/** get StudyDisplayPanel for a study docked on a side */
	public StudyDisplayPanel getStudyPanelOnSide (Study study, int side)
	{
		ArrayList panelCopy;
		synchronized (this.panels)
		{
			panelCopy = (ArrayList) this.panels.clone ();
		}
		for (int i = 0; i < panelCopy.size (); i++)
		{
			if (panelCopy.get (i) instanceof StudyDisplayPanel)
			{
				StudyDisplayPanel sdp = (StudyDisplayPanel) panelCopy.get(i);
				// Panels without a frame or dock context are skipped. The first one whose current
				// dock side equals side is returned.
				if ((sdp.getHangingProtocol () != null) && 
					sdp.getHangingProtocol ().equals (study) &&
					(sdp.createFrame () != null) &&
					(sdp.createFrame ().getContext () != null)
					)
				{
					if (sdp.createFrame ().getContext ().getCurrentDockSide () == side)
					{
						return sdp;
					}
				}
			}
		}
		return null;
	}

	/** get StudyDisplayPanels for all studies */
	public ArrayList getStudyPanels ()
	{
		// Returns a new list on each call, so callers can iterate it while panels are added or
		// removed.
		ArrayList sps = new ArrayList ();
		synchronized (this.panels)
		{
			for (int i = 0; i < this.panels.size (); i++)
			{
				if (this.panels.get (i) instanceof StudyDisplayPanel)
				{
					sps.add (((StudyDisplayPanel)this.panels.get (i)));
				}
			}
		}
		return sps;
	}

	/** collect the image panels showing a study */
	public void collectSeries (Study study, ArrayList series)
	{
		// Appends to the caller's list without clearing it. Every matching study panel contributes
		// its image panels, so one study docked twice adds both sets.
		ArrayList panelCopy;
		synchronized (this.panels)
		{
			panelCopy = (ArrayList) this.panels.clone ();
		}
		for (int i = 0; i < panelCopy.size (); i++)
		{
			if (panelCopy.get (i) instanceof StudyDisplayPanel)
			{
				StudyDisplayPanel sdp = (StudyDisplayPanel) panelCopy.get(i);
				if ((sdp.getHangingProtocol () != null) && sdp.getHangingProtocol ().equals (study))
				{
					// The image panels are appended to the caller's list, which treats every item
					// as an ImageDisplayPanelStd.
					series.addAll(sdp.getAllImagePanels ());
				}
			}
		}
	}

	/** get cine hover panel */
	public CineHoverPanel getSelectionHelper ()
	{
		// Created on first request and reused afterward. getOverviewHelper and
		// getPrintComposerHelper follow the same pattern.
		if (this.selectionHelper == null)
		{
			this.selectionHelper = new CineHoverPanel (this.viewer,this);
		}
		return this.selectionHelper;
	}

	/** user input on an image: a shown cine hover panel hides after its delay */
	public void notifyUserActivity ()
	{
		// Checks the field directly instead of calling getSelectionHelper, so user activity never
		// creates a cine hover panel.
		if (this.selectionHelper != null && this.selectionHelper.isShown ())
		{
			this.selectionHelper.scheduleHide ();
		}
	}

	/** clear the hover panel and hide the cine hover panel */
	public void reset ()
	{
		// Clearing the hover fires an event only if a hover panel was set. The cine panel is
		// hidden only if it already exists.
		this.setHoverPanel (null);
		if (this.selectionHelper != null)
		{
			this.selectionHelper.hidePanel ();
		}
	}

	/** get hover tool panel */
	public HoverToolPanel getOverviewHelper ()
	{
		if (this.overviewHelper == null)
		{
			this.overviewHelper = new HoverToolPanel (this.viewer,this);
		}
		return this.overviewHelper;
	}

	/** set hover panel */
	public void setHoverPanel (ImagePanel panel)
	{
		ImagePanel oldP = this.hoverPanel;
		ImagePanel newP = panel;
		this.hoverPanel = panel;
		// Nothing fires when the panel is unchanged: setting the same panel twice notifies only
		// once. A change also refreshes the cine panel layout, creating that panel if needed.
		if (!StringUtil.areEqual(oldP,newP))
		{
			this.fireHoverPanelChanged (oldP,newP);
			this.getSelectionHelper ().refreshLayout ();
		}
	}

	/** set selected series */
	public void selectSeries (Series series)
	{
		// A null series clears the selection. Otherwise the first image panel of the first series
		// panel showing the series is selected. With no match, the selection stays as it was.
		if (series == null) 
		{
			this.setSelectedPanel ((ImagePanel)null);
			return;
		}
		synchronized (this.panels)
		{
			for (int i = 0; i < this.panels.size (); i++)
			{
				if (this.panels.get(i) instanceof StudyDisplayPanel)
				{
					StudyDisplayPanel sdp = 
						(StudyDisplayPanel) this.panels.get(i);
					for (int j = 0; j < sdp.getPanelCount (); j++)
					{
						SeriesDisplayPanel sdto = 
							sdp.getPanel (j);
						if (StringUtil.areEqual(series,sdto.getDisplayedSeries ()))
						{
							ImageDisplayPanelStd istd =
								sdto.findFirstImagePanel ();
							if (istd != null)
							{
								this.setSelectedPanel (istd);
								return;
							}
						}
					}
				}
			}
		}
	}

	/** set selected panel */
	public void setSelectedPanel (ImagePanel panel)
	{
		ImagePanel oldP = this.selectedPanel;
		ImagePanel newP = panel;
		this.selectedPanel = panel;
		// Only the listener event depends on a change. The cross-screen sync and
		// applyToMatchingSeries below run on every call.
		if (!StringUtil.areEqual(oldP,newP))
		{
			this.fireSelectedPanelChanged (oldP,newP);
		}
		StudyDisplayPanel selStudyPanel = this.getSelectedStudyPanel ();
		if (selStudyPanel != null)
		{
			Study study = selStudyPanel.getHangingProtocol ();
			if (study != null)
			{
				ArrayList viewers = this.viewer.getViewers ();
				for (int i = 0; i < viewers.size (); i++)
				{
					if (((ScreenPanel)viewers.get(i)).isDockable ())
					{
						// For each other dockable screen: if its selected study panel shows the
						// same study, its selection is cleared and its study tab selected. If it
						// has no selected study panel, only the tab is selected. The cleared
						// screen then finds no selected study panel, so propagation stops there.
						if (!((ScreenPanel)viewers.get(i)).equals(this.getParentPanel ()))
						{
							StudyDisplayPanel sdp2 = 
								((ScreenPanel)viewers.get(i)).getDisplayPanel ().getSelectedStudyPanel ();
							if (sdp2 != null)
							{
								Study study2 = ((StudyDisplayPanel)sdp2).getHangingProtocol ();
								if ((study2 != null) && StringUtil.areEqual(study2,study))
								{
									((ScreenPanel)viewers.get(i)).
										getDisplayPanel ().setSelectedPanel ((ImagePanel) null);
									((ScreenPanel)viewers.get(i)).
										getNavigationPanel ().selectStudyTab (study);
								}
							}
							else
							{
								((ScreenPanel)viewers.get(i)).
									getNavigationPanel ().selectStudyTab (study);
							}
						}
					}
				}
			}
		}
		// Runs on every call, including clears, when selStudyPanel is null.
		this.viewer.getDisplayPanel ().applyToMatchingSeries 
			(selStudyPanel,"setSelImageDisplayPanel");
	}
	/** get viewing series */
	public Series getViewingSeries ()
	{
		return this.viewingSeries;
	}
	/** set viewing series */
	public void setViewingSeries (Series series)
	{
		// Only stores the series. No event fires here, since fireViewingSeriesChanged is a
		// separate call.
		this.viewingSeries = series;
	}

	/** get popup */
	public ImagePopupMenu getPrintComposerHelper ()
	{
		if (this.printComposerHelper == null)
		{
			this.printComposerHelper = new ImagePopupMenu (this.viewer,this);
		}
		return this.printComposerHelper;
	}

	/** repaint the image panels of all study panels */
	public void refreshPanels ()
	{
		// Works on the snapshot from getStudyPanels, so repainting runs without holding the panel
		// lock.
		ArrayList studyPanels = this.getStudyPanels ();
		for (int i = 0; i < studyPanels.size (); i++)
		{
			((StudyDisplayPanel) studyPanels.get (i)).refreshImagePanels ();
		}
	}

	/** check if panel selected */
	public boolean isSelected (ImagePanel panel)
	{
		// Uses equals on the stored panel, so with nothing selected every panel, null included,
		// gives false.
		if (this.selectedPanel != null)
		{
			if (this.selectedPanel.equals (panel))
			{
				return true;
			}
		}
		return false;
	}

	/** get selected panel */
	public ImagePanel getSelectedPanel ()
	{
		return this.selectedPanel;
	}

	/** get selected series image */
	public SeriesDisplayPanel getSelectedImage ()
	{
		// Only ImageDisplayPanelStd panels carry a series display model. Other ImagePanel kinds
		// give null, as does no selection.
		if ((this.selectedPanel != null) && 
			(this.selectedPanel instanceof ImageDisplayPanelStd))
		{
			return ((ImageDisplayPanelStd)this.selectedPanel).getDisplayModel ();
		}
		else
		{
			return null;
		}
	}

	/** get selected study panel */
	public StudyDisplayPanel getSelectedStudyPanel ()
	{
		// Goes from the selected image panel to its series display panel, then to the enclosing
		// study panel. It returns null when either step is missing.
		SeriesDisplayPanel sdp = this.getSelectedImage ();
		if (sdp != null)
		{
			return sdp.getStudyPanel ();
		}
		return null;
	}

	/** get hover panel */
	public ImagePanel getHoverPanel ()
	{
		return this.hoverPanel;
	}

	/** get selected series hover */
	public SeriesDisplayPanel getHoverImage ()
	{
		if ((this.hoverPanel != null) && 
			(this.hoverPanel instanceof ImageDisplayPanelStd))
		{
			return ((ImageDisplayPanelStd)this.hoverPanel).getDisplayModel ();
		}
		else
		{
			return null;
		}
	}

	/** get selected image data */
	public DicomImage getSelectedImageData ()
	{
		if (this.selectedPanel == null) return null;
		return this.selectedPanel.getImage ();
	}

	/** get selected series data */
	public Series getSelectedSeries ()
	{
		if (this.selectedPanel == null) return null;
		return this.selectedPanel.getDisplaySeries ();
	}

	/** get selected study data */
	public Study getSelectedStudy ()
	{
		if (this.selectedPanel == null) return null;
		return this.selectedPanel.getSeries ();
	}

	/** parent screen panel */
	public ScreenPanel getParentPanel ()
	{
		return this.parentPanel;
	}

	@Override
	public void dragEnter (DropTargetDragEvent dtde)
	{
		// With local file loading disabled or no file list offered, the drag is neither accepted
		// nor rejected here.
		if (!UserSettings.getInstance ().enableLocalFileLoad) return;
		if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
        {
            dtde.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
        }
	}
	@Override
    public void dragOver(DropTargetDragEvent dtde)
	{
	}

	@Override
    public void dropActionChanged(DropTargetDragEvent dtde)
	{
	}

	@Override
    public void dragExit(DropTargetEvent dte)
	{
	}
	@Override
    public void drop(DropTargetDropEvent dtde)
	{
		// acceptDrop comes before getTransferData, as AWT drag and drop requires. The file list
		// becomes an array handed to loadFiles for the parent screen panel. An empty list loads
		// nothing, and a failed transfer is printed, not rethrown.
		if (UserSettings.getInstance ().enableLocalFileLoad &&
			dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
		{
			dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
			try
			{
				Transferable tr = dtde.getTransferable();
				List l = (List)tr.getTransferData(DataFlavor.javaFileListFlavor);
				if ((l != null) && (l.size () > 0))
				{
					File[] files = new File[l.size ()];
					l.toArray (files);
					viewer.getEditCommands ().loadFiles (files,this.getParentPanel ());
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			// Drops are rejected when local file loading is off or the data is not a file list.
			dtde.rejectDrop();
		}
	}

}
