/*
 * Builds a one-column tool strip for the print layout: two labels showing the mouse pan and wheel
 * zoom gestures, four import buttons, and two buttons that pass on the controller's
 * AnnotationManager. Each button has its own listener class holding this panel, which calls one of
 * the package-private handlers here; every handler delegates to the PrintLayoutPanel2 controller
 * given at construction. The import handlers call the controller's import methods directly. The
 * last two fetch the manager and pass it either to the selected sheet or back to the controller.
 * The eight SVG icons are loaded once per class in a static block.
 */
package imageviewer.print;

import com.kitfox.svg.app.beans.SVGIcon;

import imageviewer.utility.GUIUtil;

import java.awt.Dimension;

import elrono.resources.ServiceLocator;

/**
 * The icons are public static fields, so every panel and any other class using them share the same
 * objects and size.
 */
public class PrintToolPanel extends javax.swing.JPanel {
    public static final SVGIcon leftPanIcon;
    public static final SVGIcon wheelZoomIcon;
    public static final SVGIcon curScreenIcon;
    public static final SVGIcon curSeriesIcon;
    public static final SVGIcon curStudyIcon;
    public static final SVGIcon keyImagesIcon;
    public static final SVGIcon sheetIcon;
    public static final SVGIcon allSheetsIcon;
    
    static {        
        // Both sides use GUIUtil.getToolIconSize(), so every icon is square. A size of 24 gives all
        // eight icons 24x24.
        Dimension sz = new Dimension(GUIUtil.getToolIconSize(),GUIUtil.getToolIconSize());
        
        // Each icon is loaded from its SVG resource and given the square size at once; resizing
        // one here resizes it for every component showing it.
        leftPanIcon = GUIUtil.loadSvgIcon("MouseLeftPan.svg"); //$NON-NLS-1$
        leftPanIcon.setPreferredSize(sz);
        wheelZoomIcon = GUIUtil.loadSvgIcon("MouseWheelZoom.svg"); //$NON-NLS-1$
        wheelZoomIcon.setPreferredSize(sz);

        curScreenIcon = GUIUtil.loadSvgIcon("PrintImportCurScreen.svg"); //$NON-NLS-1$
        curScreenIcon.setPreferredSize(sz);
        
        curSeriesIcon = GUIUtil.loadSvgIcon("PrintImportCurSeries.svg"); //$NON-NLS-1$
        curSeriesIcon.setPreferredSize(sz);
        
        curStudyIcon = GUIUtil.loadSvgIcon("PrintImportCurStudy.svg"); //$NON-NLS-1$
        curStudyIcon.setPreferredSize(sz);
             
        keyImagesIcon = GUIUtil.loadSvgIcon("PrintImportKeyImages.svg"); //$NON-NLS-1$
        keyImagesIcon.setPreferredSize(sz);

        sheetIcon = GUIUtil.loadSvgIcon("PrintAllViewsAsSelCurSheet.svg"); //$NON-NLS-1$
        sheetIcon.setPreferredSize(sz);

        allSheetsIcon = GUIUtil.loadSvgIcon("PrintAllViewsAsSelAllSheets.svg"); //$NON-NLS-1$
        allSheetsIcon.setPreferredSize(sz);
                

    }
	
	/** Creates new form PrintToolPanel */
    public PrintToolPanel(PrintLayoutPanel2 controller) {
        // initComponents only creates listeners, which read controller when a button is clicked,
        // so assigning controller right after it is enough.
        initComponents();
        this.controller = controller;
    }

    /**
     * Creates the two labels and six buttons and gives each button an icon, a tooltip from the
     * resources and its own listener. It then lays them all out from top to bottom.
     */
    private void initComponents() {
        leftPanLabel = new javax.swing.JLabel();
        wheelZoomLabel = new javax.swing.JLabel();
        separator = new javax.swing.JSeparator();
        importScreenButton = new com.jidesoft.swing.JideButton();
        importSeriesButton = new com.jidesoft.swing.JideButton();
        importStudyButton = new com.jidesoft.swing.JideButton();
        keyImagesButton = new com.jidesoft.swing.JideButton();
        sheetBoxesButton = new com.jidesoft.swing.JideButton();
        allBoxesButton = new com.jidesoft.swing.JideButton();

        // The mouse labels only show icons and tooltips; they have no listeners.
        leftPanLabel.setIcon(leftPanIcon);
        leftPanLabel.setToolTipText(ServiceLocator.getResources().getString("printFrame.mouseLeftPan")); // NOI18N

        wheelZoomLabel.setIcon(wheelZoomIcon);
        wheelZoomLabel.setToolTipText(ServiceLocator.getResources().getString("printFrame.mouseWheelZoom")); // NOI18N

        // Each listener keeps a reference to this panel and calls the matching on-handler, which
        // is why those handlers are package-private.
        importScreenButton.setIcon(curScreenIcon);
        importScreenButton.setToolTipText(ServiceLocator.getResources().getString("printFrame.importCurStudyScreen")); // NOI18N
        importScreenButton.addActionListener(new ImportScreenListener(this));

        importSeriesButton.setIcon(curSeriesIcon);
        importSeriesButton.setToolTipText(ServiceLocator.getResources().getString("printFrame.importCurSeries")); // NOI18N
        importSeriesButton.addActionListener(new ImportSeriesListener(this));

        importStudyButton.setIcon(curStudyIcon);
        importStudyButton.setToolTipText(ServiceLocator.getResources().getString("printFrame.importCurStudy")); // NOI18N
        importStudyButton.addActionListener(new ImportStudyListener(this));

        keyImagesButton.setIcon(keyImagesIcon);
        keyImagesButton.setToolTipText(ServiceLocator.getResources().getString("printFrame.importKeyImages")); // NOI18N
        keyImagesButton.addActionListener(new ImportKeyImagesListener(this));

        // The last two buttons use the sheet and all-sheets icons and act on image boxes rather
        // than importing.
        sheetBoxesButton.setIcon(sheetIcon);
        sheetBoxesButton.setToolTipText(ServiceLocator.getResources().getString("printFrame.setAllImgBoxesInSheetAsCurrent")); // NOI18N
        sheetBoxesButton.addActionListener(new SetSheetCurrentListener(this));

        allBoxesButton.setIcon(allSheetsIcon);
        allBoxesButton.setToolTipText(ServiceLocator.getResources().getString("printFrame.setAllImgBoxesAsCurrent")); // NOI18N
        allBoxesButton.addActionListener(new SetAllBoxesCurrentListener(this));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        // Every item starts 4 pixels from the left edge, with further 4-pixel gaps on the right.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addGap(4, 4, 4)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(leftPanLabel)
                                    .addComponent(wheelZoomLabel)))
                            .addGroup(layout.createSequentialGroup()
                                .addGap(4, 4, 4)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(importScreenButton, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addComponent(importSeriesButton, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addComponent(importStudyButton, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addComponent(keyImagesButton, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addComponent(sheetBoxesButton, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addComponent(allBoxesButton, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))))
                        .addGap(4, 4, 4))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(4, 4, 4)
                        .addComponent(separator)))
                .addGap(4, 4, 4))
        );
        // Linking the sizes gives the two labels and six buttons one width, the largest preferred
        // width among them, so the column has an even edge.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {importSeriesButton, importStudyButton, importScreenButton, keyImagesButton, leftPanLabel, wheelZoomLabel, allBoxesButton, sheetBoxesButton});

        // From top to bottom: the two labels, an 18-pixel gap, a 2-pixel separator, another
        // 18-pixel gap, the four import buttons, 18 more pixels, then the two apply buttons. The
        // last gap takes any extra height, so the items stay at the top.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(leftPanLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(wheelZoomLabel)
                .addGap(18, 18, 18)
                .addComponent(separator, javax.swing.GroupLayout.PREFERRED_SIZE, 2, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(importScreenButton, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(importSeriesButton, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(importStudyButton, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(keyImagesButton, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(sheetBoxesButton, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(allBoxesButton, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(-1, Short.MAX_VALUE))
        );
    }
    
    /**
     * The import handlers ignore the event and call straight into the controller, so the
     * controller decides what the current screen, series, study or key images are.
     */
    final void onImportScreen(java.awt.event.ActionEvent evt) {                                        
		controller.importCurrentScreen();
    }                   

    final void onImportSeries(java.awt.event.ActionEvent evt) {                                          
		controller.importCurrentSeries();
    }                           

    /**
     * Imports the current study through the controller; the event object is not used.
     */
    final void onImportStudy(java.awt.event.ActionEvent evt) {                                           
		controller.importCurrentStudy();
    }                          

    final void onImportKeyImages(java.awt.event.ActionEvent evt) {                                              
		controller.importKeyImages();
    }                             

    /**
     * Applies the controller's AnnotationManager to the selected sheet only; it does nothing if
     * the controller returns no manager or no sheet is selected.
     */
    final void onSetSheetCurrent(java.awt.event.ActionEvent evt) {                                          
		AnnotationManager manager = controller.getLookup();
		if (manager != null) {
			// Only the selected page is touched; other sheets keep their current state.
			PrintLayoutPanel sheet = controller.getSelectedPage();
			if (sheet != null) {
				sheet.applyViewState(manager);
			}
		}
    }   

    /**
     * Passes the manager back to the controller's applyLookup instead of to one sheet, so no
     * selected sheet is needed; a null manager makes the click a no-op.
     */
    final void onSetAllBoxesCurrent(java.awt.event.ActionEvent evt) {                                            
		AnnotationManager manager = controller.getLookup();
		if (manager != null) {
			controller.applyLookup(manager);
		}
    }                 
        
    // Variables declaration - do not modify                     
    private com.jidesoft.swing.JideButton allBoxesButton;
    private com.jidesoft.swing.JideButton importScreenButton;
    private com.jidesoft.swing.JideButton importSeriesButton;
    private com.jidesoft.swing.JideButton importStudyButton;
    private com.jidesoft.swing.JideButton keyImagesButton;
    private javax.swing.JLabel leftPanLabel;
    private com.jidesoft.swing.JideButton sheetBoxesButton;
    private javax.swing.JSeparator separator;
    private javax.swing.JLabel wheelZoomLabel;
    /**
     * Protected so subclasses can reach it; it is assigned in the constructor and used by every
     * handler.
     */
    protected PrintLayoutPanel2 controller;
    // End of variables declaration                   
    
}
