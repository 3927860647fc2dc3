/*
 * Builds a bar for one DraggableDockableFrame with a horizontal dot grip on top, two JideButtons
 * side by side beneath it and a separator below. It mirrors the frame's docking state in the
 * buttons. The constructor registers the bar as the frame's listener, builds the layout and hands
 * the grip to the frame as a drag handle. The first added event binds the buttons to the frame's
 * autohide and floating actions; docked, autohidden and floating events then swap icons and toggle
 * visibility. The other callbacks are empty.
 */
package imageviewer.toolbar;

import com.jidesoft.docking.event.DockableFrameEvent;
import com.jidesoft.docking.event.DockableFrameListener;
import com.jidesoft.swing.JideButton;

import java.awt.Insets;

import javax.swing.Action;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * JideButton bar to toggle autohide and floating operation of the instance of
 * {@link DraggableDockableFrame}
 */
public class DockButtonBarTop extends JPanel implements DockableFrameListener {
	/**
	 * Frame that feeds this bar its events and actions, and that takes the grip panel as a drag
	 * handle; set once in the constructor.
	 */
	protected DraggableDockableFrame dockable = null;
	/**
	 * Flipped to true by syncButtons so the action binding and initial icons are applied just
	 * once.
	 */
	protected boolean initialized = false;

	/**
	 * Autohide toggle; the icon shows pinned while docked and unpinned after autohide, floating or
	 * the first binding.
	 */
	private JideButton autohideButton;
	/**
	 * Floating toggle; the icon becomes the dock icon while floating, and the button is visible
	 * only if the frame is floatable.
	 */
	private JideButton floatButton;
	/**
	 * DotGripPanel with orientation 1, a row of dots; the frame installs its drag listeners on it.
	 */
	private JPanel buttonPanel;
	private JSeparator separator;

	/**
	 * buildLayout must run before attachDragListeners, because buildLayout is what creates
	 * buttonPanel.
	 */
	public DockButtonBarTop(DraggableDockableFrame dockable) {
		this.dockable = dockable;
		this.dockable.addDockableFrameListener(this);
		buildLayout();
		this.dockable.attachDragListeners(buttonPanel);
	}

	/**
	 * One-shot binding guarded by initialized. setAction copies the action's name and icon onto
	 * the button, so the text is blanked and the icons are reassigned after it, or the action's
	 * values would win.
	 */
	private void syncButtons() {
		if (initialized) {
			return;
		}

		Action autohide = dockable.getAutohideAction();
		dockable.getDockableAction();
		Action floating = dockable.getFloatingAction(true);
		autohideButton.setAction(autohide);
		floatButton.setAction(floating);
		// Removes the action name that setAction copied so only icons show.
		autohideButton.setText("");
		floatButton.setText("");
		autohideButton.setIcon(ToolbarIcons.unpinnedIcon);
		floatButton.setIcon(ToolbarIcons.floatIcon);
		autohideButton.setVisible(true);
		// The float button is hidden for frames that cannot float.
		floatButton.setVisible(dockable.isFloatable());

		initialized = true;
	}

	@Override
	public void dockableFrameDocked(DockableFrameEvent dockableFrameEvent) {
		// Docked: pinned icon, autohide visible, float visible if the frame is floatable.
		autohideButton.setIcon(ToolbarIcons.pinnedIcon);
		floatButton.setIcon(ToolbarIcons.floatIcon);
		autohideButton.setVisible(true);
		floatButton.setVisible(dockable.isFloatable());
	}

	@Override
	public void dockableFrameMoved(DockableFrameEvent dockableFrameEvent) {
	}

	@Override
	public void dockableFrameActivated(DockableFrameEvent dockableFrameEvent) {
	}

	@Override
	public void dockableFrameAdded(DockableFrameEvent dockableFrameEvent) {
		// Binding waits for the frame's add event; later add events return early once initialized
		// is set.
		syncButtons();
	}

	@Override
	public void dockableFrameAutohidden(DockableFrameEvent dockableFrameEvent) {
		// Autohidden: like docked, but the autohide icon switches to unpinned.
		autohideButton.setIcon(ToolbarIcons.unpinnedIcon);
		floatButton.setIcon(ToolbarIcons.floatIcon);
		autohideButton.setVisible(true);
		floatButton.setVisible(dockable.isFloatable());
	}

	@Override
	public void dockableFrameAutohideShowing(DockableFrameEvent dockableFrameEvent) {
	}

	@Override
	public void dockableFrameDeactivated(DockableFrameEvent dockableFrameEvent) {
	}

	@Override
	public void dockableFrameFloating(DockableFrameEvent dockableFrameEvent) {
		// Floating hides the autohide button and gives the float button the dock icon, still
		// subject to isFloatable.
		autohideButton.setIcon(ToolbarIcons.unpinnedIcon);
		floatButton.setIcon(ToolbarIcons.dockIcon);
		autohideButton.setVisible(false);
		floatButton.setVisible(dockable.isFloatable());
	}

	@Override
	public void dockableFrameHidden(DockableFrameEvent dockableFrameEvent) {
	}

	@Override
	public void dockableFrameMaximized(DockableFrameEvent dockableFrameEvent) {
	}

	@Override
	public void dockableFrameRemoved(DockableFrameEvent dockableFrameEvent) {
	}

	@Override
	public void dockableFrameRestored(DockableFrameEvent dockableFrameEvent) {
	}

	@Override
	public void dockableFrameShown(DockableFrameEvent dockableFrameEvent) {
	}

	@Override
	public void dockableFrameTabHidden(DockableFrameEvent dockableFrameEvent) {
	}

	@Override
	public void dockableFrameTabShown(DockableFrameEvent dockableFrameEvent) {
	}

	@Override
	public void dockableFrameTransferred(DockableFrameEvent dockableFrameEvent) {
	}

	/**
	 * Creates the grip, the buttons and the separator. Top to bottom it lays out the grip
	 * stretched across the width, the two buttons side by side, then the separator, with 2-pixel
	 * gaps.
	 */
	private void buildLayout() {
		buttonPanel = new DotGripPanel(1);
		autohideButton = new JideButton();
		floatButton = new JideButton();
		separator = new JSeparator();

		// create a group layout for button panel that has 0 width and height, or has no button components
		// so that the avialable space would be given to the empty panel, create such an empty panel just to
		// draw bumps when docked
		GroupLayout jPanel1Layout = new GroupLayout(buttonPanel);
		buttonPanel.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(
				jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGap(0, 0, Short.MAX_VALUE)
		);
		jPanel1Layout.setVerticalGroup(
				jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGap(0, 0, Short.MAX_VALUE)
		);

		// Starts with the pinned icon until a frame event or syncButtons changes it.
		autohideButton.setIcon(ToolbarIcons.pinnedIcon);
		autohideButton.setFocusPainted(false);
		autohideButton.setFocusable(false);
		// Tight 2-pixel margins keep the button row short.
		autohideButton.setMargin(new Insets(2, 2, 2, 2));

		floatButton.setIcon(ToolbarIcons.floatIcon);
		floatButton.setToolTipText("");
		floatButton.setFocusPainted(false);
		floatButton.setFocusable(false);
		floatButton.setMargin(new Insets(2, 2, 2, 2));

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		// Horizontally the grip and separator share a column that stretches up to Short.MAX_VALUE,
		// while the buttons sit left-aligned, pushed there by a trailing flexible gap.
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(layout.createSequentialGroup()
								.addGap(2, 2, 2)
								.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addGroup(layout.createSequentialGroup()
												.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
														.addComponent(separator)
														.addComponent(buttonPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
												.addGap(2, 2, 2))
										.addGroup(layout.createSequentialGroup()
												.addComponent(autohideButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
												.addGap(2, 2, 2)
												.addComponent(floatButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
												.addGap(0, 0, Short.MAX_VALUE)))));
		// Vertically each row takes its preferred height, so the bar is as tall as grip plus
		// buttons plus separator and the gaps between them.
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(layout.createSequentialGroup()
								.addGap(2, 2, 2)
								.addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addGap(2, 2, 2)
								.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(autohideButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.addComponent(floatButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
								.addGap(2, 2, 2)
								.addComponent(separator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addGap(0, 0, 0)));
	}
}
