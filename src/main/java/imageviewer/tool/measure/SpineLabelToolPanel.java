/*
 * Builds the options panel for the spine label tool in two complete variants: a wide one with
 * captions and buttons side by side, and a narrow single column. Each variant has its own copies
 * of the active-tool caption, the tool name and icon, and three delete buttons bound to actions
 * from the screen panel's actions manager. The constructor builds both trees once, then shows the
 * one matching the container's layout mode. Switching later only swaps which tree is the centre
 * child, and the preferred size follows the tree on show.
 */
package imageviewer.tool.measure;

import com.kitfox.svg.app.beans.SVGIcon;

import imageviewer.ImageViewer;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.ViewerSession;
import imageviewer.tool.Tool;
import imageviewer.utility.GUIUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import elrono.model.Study;

/**
 * Tool options panel for the spine label tool.
 * 
 */
public class SpineLabelToolPanel extends ToolPanelBase
{
	private Study panelHelper = null;
	/**
	 * Each widget exists twice, the plain-named one in wideLayoutPanel and the compact-prefixed
	 * twin in narrowLayoutPanel, because a Swing component can have only one parent.
	 */
	private JLabel activeToolLabel;
	private JLabel compactActiveToolLabel;
	private JLabel toolNameLabel;
	private JLabel compactToolNameLabel;
	private JButton deleteAllLabelsButton;
	private JButton compactDeleteAllLabelsButton;
	private JButton deleteLastLabelButton;
	private JButton compactDeleteLastLabelButton;
	private JButton deleteSelectedLabelsButton;
	private JButton compactDeleteSelectedLabelsButton;
	/**
	 * Root of the wide tree, shown for layout mode 1, which ToolOptionsContainer applies when
	 * docked north or south.
	 */
	private JPanel wideLayoutPanel;
	/**
	 * Used only in the wide tree, as the vertical divider between the caption column and the
	 * button column.
	 */
	private JSeparator separator;
	/**
	 * Root of the narrow tree, shown for layout mode 0, which ToolOptionsContainer applies when
	 * docked east or west.
	 */
	private JPanel narrowLayoutPanel;

	/**
	 * Creates a new SpineLabelToolPanel instance.
	 * 
	 * @param argViewer  viewer instance
	 * @param argPanelMgr  panel manager for the screen panel.
	 * @param argCTC  tool options container for this instance.
	 * @param argTool  reference to the spine labeling tool.
	 */
	public SpineLabelToolPanel(ImageViewer argViewer, ScreenPanel argPanelMgr, ToolOptionsContainer argCTC, Tool argTool)
	{
		// The base constructor stores activeTool and panelManager, which buildLayout reads, so it
		// must run first.
		super(argViewer, argPanelMgr, argCTC, argTool);
		
		// Must come before either show method, which adds wideLayoutPanel or narrowLayoutPanel;
		// both are null until this runs, and this also installs the BorderLayout those adds rely
		// on.
		buildLayout();

		// Any mode other than 1 falls through to the narrow layout.
		if (container.getLayoutMode() == 1)
		{
			showWideLayout();
		}
		else
		{
			showNarrowLayout();
		}
	}
	
	@Override
	public void removeListeners()
	{
		// Nothing extra to detach here; the base stops the refresh timer and unregisters from the
		// display panel, the selected panel and its image.
		super.removeListeners();
	}

	@Override
	public final void showWideLayout()
	{
		// Declared final, so a subclass cannot override a method the constructor calls. removeAll
		// drops whichever tree was showing, so repeated switches never stack both trees.
		removeAll();
		add(wideLayoutPanel, BorderLayout.CENTER);
		// The base sets layoutMode to 1, calls onLayoutChanged and clears the pending refresh;
		// getPreferredSize depends on that layoutMode update.
		super.showWideLayout();
	}
	
	@Override
	public final void showNarrowLayout()
	{
		removeAll();
		// Same as showWideLayout; the base then sets layoutMode to 0.
		add(narrowLayoutPanel, BorderLayout.CENTER);
		super.showNarrowLayout();
	}

	@Override
	public java.awt.Dimension getPreferredSize()
	{
		// ToolOptionsContainer.getPreferredSize returns this value, so the container sizes itself
		// to the tree currently shown.
		if (layoutMode == 1)
		{
			return wideLayoutPanel.getPreferredSize();
		}

		return narrowLayoutPanel.getPreferredSize();
	}

	@Override
	public void clearPendingRefresh()
	{
		// The base resets refreshPending; RefreshTimerListener and RefreshRunnable3 both end up
		// here.
		super.clearPendingRefresh();
		panelManager.getDisplayPanel().getSelectedPanel();
	}

	private void buildLayout()
	{
		wideLayoutPanel = new JPanel();
		activeToolLabel = new JLabel();
		toolNameLabel = new JLabel();
		separator = new JSeparator();
		deleteSelectedLabelsButton = new JButton();
		deleteAllLabelsButton = new JButton();
		deleteLastLabelButton = new JButton();
		
		narrowLayoutPanel = new JPanel();
		compactActiveToolLabel = new JLabel();
		compactToolNameLabel = new JLabel();
		compactDeleteSelectedLabelsButton = new JButton();
		compactDeleteAllLabelsButton = new JButton();
		compactDeleteLastLabelButton = new JButton();

		// OR-ing with BOLD keeps any existing style bit: PLAIN 0 | BOLD 1 gives 1, while ITALIC 2
		// | BOLD 1 gives 3, bold italic.
		activeToolLabel.setFont(activeToolLabel.getFont().deriveFont(
				activeToolLabel.getFont().getStyle()
						| java.awt.Font.BOLD));
		activeToolLabel.setText(ViewerSession.getInstance().viewerConfig.getString("tool.activeToolLabel"));

		// Name and icon come from the Tool passed to the constructor, not from a later active-tool
		// lookup.
		toolNameLabel.setText(activeTool.getDisplayName());
		toolNameLabel.setIcon(activeTool.getIcon());
		
		separator.setOrientation(SwingConstants.VERTICAL);

		// setAction takes the button's text and icon from the action. The icon must be an SVGIcon,
		// since a different icon type throws ClassCastException and no icon throws
		// NullPointerException; it is then sized to a square of GUIUtil.getToolIconSize().
		deleteSelectedLabelsButton.setAction(panelManager.getActionsManager().getAction("imageDeleteSelSpineLabelsSeq"));
		((SVGIcon)deleteSelectedLabelsButton.getIcon())
				.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));

		deleteAllLabelsButton.setAction(panelManager.getActionsManager().getAction("imageDeleteAllSpineLabelsSeqs"));
		((SVGIcon)deleteAllLabelsButton.getIcon())
				.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));

		deleteLastLabelButton.setAction(panelManager.getActionsManager().getAction("imageDeleteLastSpineLabel"));
		((SVGIcon)deleteLastLabelButton.getIcon())
				.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
		
		// GroupLayout requires every component to appear in both the horizontal and the vertical
		// group, otherwise layout fails.
		GroupLayout layoutCamera = new GroupLayout(wideLayoutPanel);
		wideLayoutPanel.setLayout(layoutCamera);
		
		// Left to right: container gap, caption column, 22 px, separator at its preferred width,
		// 18 px, button column, then a trailing gap preferring 389 px that can grow to
		// Short.MAX_VALUE and absorbs extra width.
		layoutCamera.setHorizontalGroup(
				layoutCamera.createParallelGroup(GroupLayout.Alignment.LEADING)
		            .addGroup(layoutCamera.createSequentialGroup()
		            		.addContainerGap()
		                	.addGroup(layoutCamera.createParallelGroup(GroupLayout.Alignment.LEADING)
		                		.addComponent(toolNameLabel)
		                		.addComponent(activeToolLabel)
		                	)
		                	.addGap(22, 22, 22)
		                	.addComponent(separator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
		                	.addGap(18, 18, 18)
		                	.addGroup(layoutCamera.createParallelGroup(GroupLayout.Alignment.LEADING)
		                		.addComponent(deleteAllLabelsButton)
		                		.addComponent(deleteLastLabelButton)
		                		.addComponent(deleteSelectedLabelsButton)
		                	)
		                    .addContainerGap(389, Short.MAX_VALUE)
			    )
		       );
		
		// Linked components share the widest preferred width, so the two captions and the three
		// buttons each form an even column.
		layoutCamera.linkSize(SwingConstants.HORIZONTAL, new java.awt.Component[] { activeToolLabel, toolNameLabel });
		layoutCamera.linkSize(SwingConstants.HORIZONTAL, new java.awt.Component[] {deleteAllLabelsButton, deleteLastLabelButton, deleteSelectedLabelsButton });
		
		// Top to bottom: the stacked buttons and the stacked captions start at the same top edge,
		// side by side. A gap of 0 to 61 px below them grows to absorb extra height. The separator
		// sits in parallel with that whole sequence.
		layoutCamera.setVerticalGroup(
							layoutCamera.createParallelGroup(GroupLayout.Alignment.LEADING)
		            		.addGroup(layoutCamera.createSequentialGroup()
			    	            	.addContainerGap()
			    	            	.addGroup(layoutCamera.createParallelGroup(GroupLayout.Alignment.LEADING)
			    	            		.addComponent(separator)
			    	            		.addGroup(layoutCamera.createSequentialGroup()
			    		            			.addGroup(layoutCamera.createParallelGroup(GroupLayout.Alignment.LEADING)
			    									.addGroup(layoutCamera.createSequentialGroup()
			    											.addComponent(deleteSelectedLabelsButton)
			    											.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)	    											
						    		            			.addComponent(deleteAllLabelsButton)
						    		            			.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						    		            			.addComponent(deleteLastLabelButton)
					    		            		)
			    									.addGroup(layoutCamera.createSequentialGroup()
		            		    						.addComponent(activeToolLabel)
		            		    						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
		            		                    		.addComponent(toolNameLabel)
					    		            		)
			    								)
			    								.addGap(0,61, Short.MAX_VALUE)
			    					)
			    			)
			    	            	.addContainerGap()
                    )
		);

		// Gives the three buttons one common height.
		layoutCamera.linkSize(SwingConstants.VERTICAL, new java.awt.Component[] {deleteAllLabelsButton, deleteLastLabelButton, deleteSelectedLabelsButton });
		// The narrow tree repeats the wide setup on the compact twins, using the same config key
		// and the same three action names.
		compactActiveToolLabel.setFont(compactActiveToolLabel.getFont().deriveFont(
				compactActiveToolLabel.getFont().getStyle()
						| java.awt.Font.BOLD));
		compactActiveToolLabel.setText(ViewerSession.getInstance().viewerConfig.getString("tool.activeToolLabel"));

		compactToolNameLabel.setText(activeTool.getDisplayName());
		compactToolNameLabel.setIcon(activeTool.getIcon());
		
		compactDeleteSelectedLabelsButton.setAction(panelManager.getActionsManager().getAction("imageDeleteSelSpineLabelsSeq"));
		((SVGIcon)compactDeleteSelectedLabelsButton.getIcon())
				.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));

		compactDeleteAllLabelsButton.setAction(panelManager.getActionsManager().getAction("imageDeleteAllSpineLabelsSeqs"));
		((SVGIcon)compactDeleteAllLabelsButton.getIcon())
				.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));

		compactDeleteLastLabelButton.setAction(panelManager.getActionsManager().getAction("imageDeleteLastSpineLabel"));
		((SVGIcon)compactDeleteLastLabelButton.getIcon())
				.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
		
		// The narrow tree is a single column with no separator.
		GroupLayout layoutPan = new GroupLayout(narrowLayoutPanel);
		narrowLayoutPanel.setLayout(layoutPan);
		// All five components share one left-aligned column; the trailing gap prefers 145 px and
		// can grow.
		layoutPan.setHorizontalGroup(
				layoutPan.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addGroup(layoutPan.createSequentialGroup()
						.addContainerGap()
							.addGroup(layoutPan.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(compactToolNameLabel)
					            .addComponent(compactActiveToolLabel)
							    .addComponent(compactDeleteAllLabelsButton)
							    .addComponent(compactDeleteLastLabelButton)
							    .addComponent(compactDeleteSelectedLabelsButton)
							)
							.addContainerGap(145, Short.MAX_VALUE)
				)
		);

		// Equal widths keep the stacked compact buttons aligned as one block.
		layoutPan.linkSize(SwingConstants.HORIZONTAL, new java.awt.Component[] {compactDeleteAllLabelsButton, compactDeleteLastLabelButton, compactDeleteSelectedLabelsButton });
		// Caption, tool name, 18 px, then the three buttons with related spacing; the final
		// container gap grows to take any extra height.
		layoutPan.setVerticalGroup(
			layoutPan.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layoutPan.createSequentialGroup()
					.addContainerGap()
					.addComponent(compactActiveToolLabel)
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addComponent(compactToolNameLabel)
					.addGap(18, 18, 18)
					.addComponent(compactDeleteSelectedLabelsButton)
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                	.addComponent(compactDeleteAllLabelsButton)
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(compactDeleteLastLabelButton)
					.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				)
		);

		layoutPan.linkSize(SwingConstants.VERTICAL, new java.awt.Component[] {compactDeleteAllLabelsButton, compactDeleteLastLabelButton, compactDeleteSelectedLabelsButton });
		setPreferredSize(new Dimension(155, 80));
		// Replaces JPanel's default FlowLayout, which ignores constraints, so the
		// BorderLayout.CENTER add in the show methods makes the tree fill this panel.
		setLayout(new BorderLayout());
    }
}
