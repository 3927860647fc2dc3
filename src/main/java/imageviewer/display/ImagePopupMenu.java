/*
 * Builds the context menu for image panels from actions that live elsewhere: tiling, series
 * alignment and the viewer's layout menus are always present. Geometry, filter, key-image and
 * reset entries are added only when user settings and license flags allow them. Everything is
 * assembled once in the constructor; each later show call first points the tiling grid at the
 * clicked panel's series.
 */
package imageviewer.display;

import imageviewer.DemoLicense;
import imageviewer.ImageViewer;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.UserSettings;
import imageviewer.utility.GUIUtil;
import imageviewer.widgets.DisplayModeGrid;
import elrono.resources.ServiceLocator;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class ImagePopupMenu extends JPopupMenu{
	
	/**
	 * Supplies the layout manager whose menus are inserted; assigned once in the constructor.
	 */
	private ImageViewer viewer = null;
	/**
	 * Its parent screen panel supplies every action the create methods look up, so it must be
	 * assigned before any of them runs.
	 */
	private ScreenDisplayPanel panelManager = null;

	/**
	 * Java runs all field initialisers before this body, so the item fields declared further down
	 * already exist when the create methods configure them. The order of the add calls below is
	 * the order on screen, with a separator between groups.
	 */
	public ImagePopupMenu(ImageViewer viewer, ScreenDisplayPanel panelManager) {
		this.viewer = viewer;
		this.panelManager = panelManager;
		
		//build tiling menu
		tilingMenu = createTilingMenu();
		add(tilingMenu);
		
		//build alignment menu
		alignMenu = createAlignMenu();
		add(alignMenu);
		
		// Layout menus are created for indices 0, 2 and 1 and added in that order, so index 2 sits
		// in the middle.
		firstMenu = this.viewer.getLayoutManager().createMenu(0);
		thirdMenu = this.viewer.getLayoutManager().createMenu(2);
		secondMenu = this.viewer.getLayoutManager().createMenu(1);
		
			addSeparator();
			add(firstMenu);
			add(thirdMenu);
			add(secondMenu);
		
		//build geometry menu
		if(UserSettings.getInstance().enableGeomOps) {
			geometryMenu = createGeometryMenu();
			addSeparator();
			add(geometryMenu);
		}		
		
		// Filters need both the enhancement setting and license flag 512; if either is missing,
		// the filter items are never configured or shown.
		if(UserSettings.getInstance().enableEnhancOps && DemoLicense.isFlagSet(512)){
			filterMenu = createFilterMenu();
			addSeparator();
			add(filterMenu);
		}
	    
		// License flag 1024 gates both key-image items. Inside it, the toggle item also needs the
		// mark-key-images setting, while the view item is always added.
		if(DemoLicense.isFlagSet(1024)){
			//build DICOM key menu
			createKeyImageItems();
			addSeparator();
			if(UserSettings.getInstance().enableMarkKeyImages)
				add(toggleKeyImageItem);
			add(viewKeyImagesItem);
		}
			
		// Reset items are listed by scope, from a single image up to the whole study.
		if(UserSettings.getInstance().enableReset){
			createResetMenuItems();
			addSeparator();
			add(resetImageItem);
			add(resetSeriesItem);
			add(resetStudyItem);
		}
	}
	
	/**
	 * Syncing before super.show makes the tiling grid match the panel that was clicked, not the
	 * one from the previous showing.
	 */
	public void show(Component aComponent, int x, int y) {				
		updateFromComponent(aComponent);
		super.show(aComponent, x, y);
	}
	
	/**
	 * Only standard image display panels lead to a series to sync with. For any other component,
	 * the grid keeps the action and mode from the last standard panel, or its initial state if
	 * there was none.
	 */
	private void updateFromComponent(Component aComponent) {
		if(aComponent instanceof ImageDisplayPanelStd){
			ImageDisplayPanelStd imgPanel = (ImageDisplayPanelStd)aComponent;
			SeriesDisplayPanel seriesPanel = imgPanel.getDisplayModel();
			ScreenPanel screenPanel = seriesPanel.getStudyPanel().getParentPanel().getParentPanel();

			// Binding the grid to this series panel's own displayChangeMode action means a choice
			// in the grid fires that panel's action.
			tilingWidget.setAction(seriesPanel.getActionsManager().getAction("displayChangeMode"));
			// The grid is given the series' current rows and columns, so it starts from the tiling
			// now in use.
			tilingWidget.setDisplayMode(seriesPanel.getTileRows(), seriesPanel.getTileColumns());
		}
	}
					
	//*******************************************************
	//Tiling menu
	//*******************************************************
	private JMenu tilingMenu;
	/**
	 * Shared by createTilingMenu and updateFromComponent. It is built with a null action and gets
	 * a real one only once the menu is shown over a standard image panel.
	 */
	private DisplayModeGrid tilingWidget;
	private JMenu createTilingMenu() {
		JMenu menu;
		menu = new JMenu();
		menu.setFont(GUIUtil.defaultFont);
		menu.setText(ServiceLocator.getResources().getString("operation.imageTiling"));
		tilingWidget = new DisplayModeGrid(null);
		tilingWidget.buildGrid();
		tilingWidget.setPopupComponent(this);
		tilingWidget.setActionPrefix("imageTiling");
		menu.add(tilingWidget);
		return(menu);
	}
	
	//*******************************************************
	//Alignment menu
	//*******************************************************	
	private JMenu alignMenu;
	private JMenuItem alignTopLeftItem = new JMenuItem();
	private JMenuItem alignTopCenterItem = new JMenuItem();
	private JMenuItem alignTopRightItem = new JMenuItem();
	private JMenuItem alignCenterLeftItem = new JMenuItem();
	private JMenuItem alignCenterCenterItem = new JMenuItem();
	private JMenuItem alignCenterRightItem = new JMenuItem();
	private JMenuItem alignBottomLeftItem = new JMenuItem();
	private JMenuItem alignBottomCenterItem = new JMenuItem();
	private JMenuItem alignBottomRightItem = new JMenuItem();
	/**
	 * The menu takes its label from the seriesAlignment action set on the JMenu itself. The nine
	 * items follow in row-major order: top row first, each row left to right.
	 */
	private JMenu createAlignMenu() {
		ScreenPanel sp = panelManager.getParentPanel();
		JMenu menu;
		menu = new JMenu();		
		menu.setAction(sp.getActionsManager().getAction("seriesAlignment"));
		
		alignTopLeftItem.setAction(sp.getActionsManager().getAction("seriesAlignTopLeft"));
		alignTopCenterItem.setAction(sp.getActionsManager().getAction("seriesAlignTopCenter"));
		alignTopRightItem.setAction(sp.getActionsManager().getAction("seriesAlignTopRight"));
		alignCenterLeftItem.setAction(sp.getActionsManager().getAction("seriesAlignCenterLeft"));
		alignCenterCenterItem.setAction(sp.getActionsManager().getAction("seriesAlignCenterCenter"));
		alignCenterRightItem.setAction(sp.getActionsManager().getAction("seriesAlignCenterRight"));
		alignBottomLeftItem.setAction(sp.getActionsManager().getAction("seriesAlignBottomLeft"));
		alignBottomCenterItem.setAction(sp.getActionsManager().getAction("seriesAlignBottomCenter"));
		alignBottomRightItem.setAction(sp.getActionsManager().getAction("seriesAlignBottomRight"));
		
		//each row - three elements
		menu.add(alignTopLeftItem);
		menu.add(alignTopCenterItem);
		menu.add(alignTopRightItem);
		
		menu.add(alignCenterLeftItem);
		menu.add(alignCenterCenterItem);
		menu.add(alignCenterRightItem);

		menu.add(alignBottomLeftItem);
		menu.add(alignBottomCenterItem);
		menu.add(alignBottomRightItem);	
		
		return(menu);
	}
	
	//*******************************************************
	//Geometry menu
	//*******************************************************
	private JMenu firstMenu;
	private JMenu secondMenu;
	private JMenu thirdMenu;
	/**
	 * geometryMenu and filterMenu start as empty JMenus. The create methods replace them only when
	 * their feature is enabled; otherwise the empty menus are never added.
	 */
	private JMenu geometryMenu = new JMenu();
	private JMenuItem rotateCounterClockwiseItem = new JMenuItem();
	private JMenuItem rotateClockwiseItem = new JMenuItem();
	private JMenuItem flipHorizontalItem = new JMenuItem();
	private JMenuItem flipVerticalItem = new JMenuItem();
	/**
	 * The menu label comes from the resource bundle. Each item uses its action's short description
	 * as its label and clears the tooltip that Swing's setAction would also fill from that
	 * description.
	 */
	private JMenu createGeometryMenu() {
		
		ScreenPanel sp = panelManager.getParentPanel();
		JMenu menu;
		menu = new JMenu();		

		menu.setFont(GUIUtil.defaultFont);
		menu.setText(ServiceLocator.getResources().getString("operation.geometry.groupCaption"));

		rotateClockwiseItem.setAction(sp.getActionsManager().getAction("imageRotateClockwise"));
		// The action lookup must return an action, because its short description is read straight
		// away; the same holds for each item below.
		rotateClockwiseItem.setText((String)rotateClockwiseItem.getAction().getValue(Action.SHORT_DESCRIPTION));
		rotateClockwiseItem.setToolTipText(null);
		
		rotateCounterClockwiseItem.setAction(sp.getActionsManager().getAction("imageRotateCounterClockwise"));
		rotateCounterClockwiseItem.setText((String)rotateCounterClockwiseItem.getAction().getValue(Action.SHORT_DESCRIPTION));
		rotateCounterClockwiseItem.setToolTipText(null);
		
		flipHorizontalItem.setAction(sp.getActionsManager().getAction("imageFlipHorizontal"));
		flipHorizontalItem.setText((String)flipHorizontalItem.getAction().getValue(Action.SHORT_DESCRIPTION));
		flipHorizontalItem.setToolTipText(null);
		
		flipVerticalItem.setAction(sp.getActionsManager().getAction("imageFlipVertical"));
		flipVerticalItem.setText((String)flipVerticalItem.getAction().getValue(Action.SHORT_DESCRIPTION));
		flipVerticalItem.setToolTipText(null);
		
		menu.add(rotateClockwiseItem);
		menu.add(rotateCounterClockwiseItem);
		menu.add(flipHorizontalItem);
		menu.add(flipVerticalItem);
		
		return(menu);
	}
	
	//*******************************************************
	//Filters menu
	//*******************************************************
	private JMenu filterMenu = new JMenu();
	private JMenuItem unsharpMaskItem = new JMenuItem();
	private JMenuItem sharpenItem = new JMenuItem();
	private JMenuItem softenItem = new JMenuItem();
	private JMenuItem sobelHorizontalItem = new JMenuItem();
	private JMenuItem sobelVerticalItem = new JMenuItem();
	private JMenuItem prewittHorizontalItem = new JMenuItem();
	private JMenuItem prewittVerticalItem = new JMenuItem();
	/**
	 * Unlike the geometry menu, this submenu itself carries the imageFilter action, and its label
	 * is swapped for that action's short description with the tooltip cleared. The seven filter
	 * items keep the labels and tooltips their actions supply.
	 */
	private JMenu createFilterMenu() {
		
		ScreenPanel sp = panelManager.getParentPanel();
		JMenu menu;
		menu = new JMenu();		
		
		menu.setAction(sp.getActionsManager().getAction("imageFilter"));
		menu.setText((String)menu.getAction().getValue(Action.SHORT_DESCRIPTION));
		menu.setToolTipText(null);
		
		unsharpMaskItem.setAction(sp.getActionsManager().getAction("imageUnsharpMask"));
		sharpenItem.setAction(sp.getActionsManager().getAction("imageSharpen"));
		softenItem.setAction(sp.getActionsManager().getAction("imageSoften"));
		sobelHorizontalItem.setAction(sp.getActionsManager().getAction("imageSobelHorizontal"));
		sobelVerticalItem.setAction(sp.getActionsManager().getAction("imageSobelVertical"));
		prewittHorizontalItem.setAction(sp.getActionsManager().getAction("imagePrewittHorizontal"));
		prewittVerticalItem.setAction(sp.getActionsManager().getAction("imagePrewittVertical"));
		
		menu.add(unsharpMaskItem);
		menu.add(sharpenItem);
		menu.add(softenItem);
		menu.add(sobelHorizontalItem);
		menu.add(sobelVerticalItem);
		menu.add(prewittHorizontalItem);
		menu.add(prewittVerticalItem);
		
		return(menu);
	}
	
	
	//*******************************************************
	//Key images menu items
	//*******************************************************	
	private JMenuItem toggleKeyImageItem = new JMenuItem();
	private JMenuItem viewKeyImagesItem = new JMenuItem();
	/**
	 * The toggle item keeps the label its action supplies, while the view item shows the action's
	 * short description. Both are configured even when the setting later leaves the toggle out of
	 * the menu.
	 */
	private void createKeyImageItems() {
		ScreenPanel sp = panelManager.getParentPanel();
		toggleKeyImageItem.setAction(sp.getActionsManager().getAction("imageToggleKeyImageOnSelImage"));
		
		viewKeyImagesItem.setAction(sp.getActionsManager().getAction("imageViewKeyImagesOfSelStudy"));
		viewKeyImagesItem.setText((String)viewKeyImagesItem.getAction().getValue(Action.SHORT_DESCRIPTION));
	}
		
	//*******************************************************
	//Reset menu items
	//*******************************************************
	private JMenuItem resetStudyItem = new JMenuItem();
	private JMenuItem resetSeriesItem = new JMenuItem();
	private JMenuItem resetImageItem = new JMenuItem();
	/**
	 * Only binds actions to the three items; the constructor decides whether and in what order
	 * they appear.
	 */
	private void createResetMenuItems() {
		ScreenPanel sp = panelManager.getParentPanel();
		
		resetImageItem.setAction(sp.getActionsManager().getAction("imageResetSelImage"));
		resetSeriesItem.setAction(sp.getActionsManager().getAction("imageResetSelSeries"));
		resetStudyItem.setAction(sp.getActionsManager().getAction("imageResetSelStudy"));
	}
}
