/*
 * Hosts a print composer inside the viewer's docking layout. buildUI creates the layout panel
 * first and surrounds it with a page navigator, a tool panel and one of two settings panels chosen
 * by mode. createDockableFrame wraps this panel in a docking frame and registers the panel as that
 * frame's listener, so a transfer of the frame moves the panel to the new ScreenDisplayPanel.
 * createFrame only hands back that frame, so createDockableFrame must run before it. refresh
 * unhooks the child panels through their own teardown calls.
 */
package imageviewer.print;

import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.event.DockableFrameEvent;
import com.jidesoft.docking.event.DockableFrameListener;
import com.kitfox.svg.app.beans.SVGIcon;

import imageviewer.ImageViewer;
import imageviewer.display.AbstractDisplayPanel;
import imageviewer.display.ScreenDisplayPanel;
import imageviewer.jobs.ScreenPanel;
import imageviewer.utility.GUIUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;

import elrono.resources.ServiceLocator;

public class PrintComposerPanel extends AbstractDisplayPanel implements DockableFrameListener {
   /**
    * A value of 1 makes buildUI create PrintSettingsPanel as the top bar; any other value creates
    * PrintSettingsPanel2, so only one of toolbarPanel and optionsPanel is ever set.
    */
   protected int mode;
   protected PrintSettingsPanel toolbarPanel;
   protected PrintSettingsPanel2 optionsPanel;
   protected PrintLayoutPanel2 viewerPanel;
   protected PrintToolPanel treePanel;
   protected PrintPageNavigator statusPanel;
   /**
    * Stays null until createDockableFrame builds it.
    */
   protected DockableFrame frame = null;

   public PrintComposerPanel(final ImageViewer viewer, final ScreenDisplayPanel parent, final int mode) {
      super(viewer, parent);
      this.mode = 0;
      this.mode = mode;
   }

   /**
    * Every step checks for null because the child panels exist only after buildUI has run, and
    * only one of the two settings panels exists at all.
    */
   @Override
   public void refresh() {
      if(viewerPanel != null) {
         viewerPanel.stopListening();
      }

      if(toolbarPanel != null) {
         toolbarPanel.removeListeners();
      }

      if(optionsPanel != null) {
         optionsPanel.detach();
      }

      if(statusPanel != null) {
         statusPanel.attach();
      }

   }

   /**
    * The layout panel is built and initialized first because the navigator, tool panel and both
    * settings panels take it in their constructors.
    */
   public void buildUI() {
      this.setLayout(new BorderLayout());
      this.setOpaque(true);
      this.setBackground(Color.DARK_GRAY);
      this.viewerPanel = new PrintLayoutPanel2(this.viewer, this);
      this.viewerPanel.initialize();
      this.statusPanel = new PrintPageNavigator(this.viewerPanel);
      // The navigator starts detached; refresh is where attach is called on it.
      this.statusPanel.detach();
      this.treePanel = new PrintToolPanel(this.viewerPanel);
      // Mode 1 gets the settings panel driven by addListeners; every other mode gets
      // PrintSettingsPanel2 driven by attach, matching the teardown calls used in refresh.
      if(this.mode == 1) {
         this.toolbarPanel = new PrintSettingsPanel(this.viewerPanel);
         this.toolbarPanel.addListeners();
         this.add(this.toolbarPanel, "North");
      } else {
         this.optionsPanel = new PrintSettingsPanel2(this.viewerPanel);
         this.optionsPanel.attach();
         this.add(this.optionsPanel, "North");
      }

      this.add(this.viewerPanel, "Center");
      this.add(this.treePanel, "West");
      this.add(this.statusPanel, "South");
   }

   public int getMode() {
      return this.mode;
   }

   public PrintLayoutPanel2 getViewerPanel() {
      return this.viewerPanel;
   }

   public ScreenDisplayPanel getScreenDisplayPanel() {
      return this.getParentPanel();
   }

   /**
    * Walks two levels up: the ScreenDisplayPanel this composer sits in, then that panel's own
    * parent.
    */
   public ScreenPanel getScreenPanel() {
      return this.getParentPanel().getParentPanel();
   }

   @Override
   public JPanel createContent() {
      return this;
   }

   /**
    * Returns whatever createDockableFrame last built, or null if it has not been called.
    */
   @Override
   public DockableFrame createFrame() {
      return this.frame;
   }

   public DockableFrame createDockableFrame() {
      this.frame = new DockableFrame("PrintComposerMainPanel.DockableFrame");
      this.frame.setAvailableButtons(17);
      String tabCaptionKey = "printFrame.frameTitle";
      // One localized string looked up by key serves as the frame's title, side title and tab
      // title.
      String tabCaption = ServiceLocator.getInstance().getString(tabCaptionKey);
      this.frame.setTitle(tabCaption);
      this.frame.setSideTitle(tabCaption);
      this.frame.setTabTitle(tabCaption);
      this.frame.getContentPane().add(this, "Center");
      this.frame.getContext().setInitMode(4);
      this.frame.getContext().setInitSide(4);
      this.frame.getContext().setInitIndex(0);
      // The printer icon is sized as a square of the tool icon size on both axes.
      SVGIcon iconName = GUIUtil.loadSvgIcon("Printer.svg");
      iconName.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
      this.frame.setFrameIcon(iconName);
      this.frame.setDockedWidth(600);
      this.frame.setDockedHeight(600);
      this.frame.setUndockedBounds(new Rectangle(32, 32, 400, 400));
      this.frame.setAutohideWidth(400);
      this.frame.setAutohideHeight(400);
      // Closing the frame runs the viewer's shared genericCloseAllPrintComposers action.
      this.frame.setCloseAction(this.viewer.getActionsManager().getAction("genericCloseAllPrintComposers"));
      this.frame.setMaximizable(false);
      this.frame.setFloatable(false);
      // Registering this panel is what makes dockableFrameTransferred run; of all the listener
      // callbacks, only that one has a body.
      this.frame.addDockableFrameListener(this);
      return this.frame;
   }

   /**
    * This callback and the following ones up to dockableFrameTransferred do nothing.
    */
   @Override
   public void dockableFrameActivated(final DockableFrameEvent arg0) {
   }

   @Override
   public void dockableFrameAdded(final DockableFrameEvent arg0) {
   }

   @Override
   public void dockableFrameAutohidden(final DockableFrameEvent arg0) {
   }

   @Override
   public void dockableFrameAutohideShowing(final DockableFrameEvent arg0) {
   }

   @Override
   public void dockableFrameDeactivated(final DockableFrameEvent arg0) {
   }

   @Override
   public void dockableFrameDocked(final DockableFrameEvent arg0) {
   }

   @Override
   public void dockableFrameFloating(final DockableFrameEvent arg0) {
   }

   @Override
   public void dockableFrameHidden(final DockableFrameEvent arg0) {
   }

   @Override
   public void dockableFrameMaximized(final DockableFrameEvent arg0) {
   }

   @Override
   public void dockableFrameMoved(final DockableFrameEvent arg0) {
   }

   @Override
   public void dockableFrameRemoved(final DockableFrameEvent arg0) {
   }

   @Override
   public void dockableFrameRestored(final DockableFrameEvent arg0) {
   }

   @Override
   public void dockableFrameShown(final DockableFrameEvent arg0) {
   }

   @Override
   public void dockableFrameTabHidden(final DockableFrameEvent arg0) {
   }

   @Override
   public void dockableFrameTabShown(final DockableFrameEvent arg0) {
   }

   @Override
   public void dockableFrameTransferred(final DockableFrameEvent event) {
      // Only a move into a container that is a ScreenDisplayPanel is handled; for any other
      // container the panel keeps its old parent.
      Container c = event.getDockableFrame().getDockingManager().getContentContainer();
      if(c instanceof ScreenDisplayPanel) {
         // The panel leaves the old parent, joins the new one, and then updates its parent
         // reference so getScreenDisplayPanel and getScreenPanel resolve through the new host.
         ScreenDisplayPanel old = this.getParentPanel();
         old.detachPanel(this);
         ScreenDisplayPanel _new = (ScreenDisplayPanel)c;
         _new.addPanel(this);
         this.setParentPanel(_new);
      }
   }
}
