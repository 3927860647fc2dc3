/*
 * Tool-options panel that shows the active tool, the title of the loaded series, the frame
 * position and the zoom of the selected image panel, in a wide or a narrow layout built once and
 * then swapped. onImageAdded only marks a refresh as pending. clearPendingRefresh, after the base
 * step, reads the selected panel, its image and the image's series, and passes one updater per
 * value to GUIUtil.runOnEventThread. FrameLabelUpdater, LoadedLabelUpdater and ZoomLabelUpdater
 * each write both the horizontal and the vertical label, so both layouts hold the same values.
 */
package imageviewer.tool.measure;

import imageviewer.ImageViewer;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.ViewerSession;
import imageviewer.tool.Tool;
import imageviewer.utility.GUIUtil;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;

import elrono.model.Series;

public class StackToolPanel extends ToolPanelBase {

    // Start of variables declaration
    private javax.swing.JPanel widePanel;
    /**
     * Every caption and value exists once per panel. The value labels are package-private because
     * the updater classes write them directly.
     */
    private javax.swing.JLabel horizontalActiveToolLabel;
    private javax.swing.JLabel horizontalToolName;
    private javax.swing.JLabel horizontalLoadedLabel;
    javax.swing.JLabel horizontalLoadedValue;
    private javax.swing.JLabel horizontalFrameLabel;
    javax.swing.JLabel horizontalFrameValue;
    private javax.swing.JLabel horizontalZoomLabel;
    javax.swing.JLabel horizontalZoomValue;
    private javax.swing.JSeparator firstSeparator;
    private javax.swing.JSeparator secondSeparator;
    private javax.swing.JSeparator thirdSeparator;
    private javax.swing.JPanel narrowPanel;
    private javax.swing.JLabel verticalActiveToolLabel;
    private javax.swing.JLabel verticalToolName;
    private javax.swing.JLabel verticalLoadedLabel;
    javax.swing.JLabel verticalLoadedValue;
    private javax.swing.JLabel verticalFrameLabel;
    javax.swing.JLabel verticalFrameValue;
    private javax.swing.JLabel verticalZoomLabel;
    javax.swing.JLabel verticalZoomValue;
    // End of variables declaration

    public StackToolPanel(ImageViewer vw, ScreenPanel pnt, ToolOptionsContainer toolOptionsContainer, Tool tool) {

        // initComponents reads the inherited activeTool, so it runs after the super constructor.
        super(vw, pnt, toolOptionsContainer, tool);

        initComponents();
        // layout mode 1 is the wide layout
        if (this.container.getLayoutMode() == 1) {
            showWideLayout();
        } else {
            showNarrowLayout();
        }
    }

    /**
     * Display the wide format.
     */
    @Override
    public void showWideLayout() {
        // Drops the narrow panel first; adding at CENTER alone would leave it among this
        // container's children.
        removeAll();
        add(widePanel, BorderLayout.CENTER);

        super.showWideLayout();


    }

    /**
     * Display the narrow format.
     */
    @Override
    public void showNarrowLayout() {
        // Same swap with the narrow panel as the only child.
        removeAll();

        add(narrowPanel, BorderLayout.CENTER);

        super.showNarrowLayout();

    }

    @Override
    public java.awt.Dimension getPreferredSize() {
        java.awt.Dimension dim;

        // Follows the current child panel; the fixed 155x80 set in initComponents is never
        // returned, because this override does not call super.
        if (layoutMode == 1) {
            dim = widePanel.getPreferredSize();
        } else {
            dim = narrowPanel.getPreferredSize();
        }

        return dim;
    }

    @Override
    public synchronized void onImageAdded(Series seq, elrono.model.DicomImage img) {
        markPendingRefresh();
    }

    @Override
    public void clearPendingRefresh() {
        // The base step runs first. The values are then read from the selected panel, not from the
        // added image, so the labels describe what is selected.
        super.clearPendingRefresh();

        Series serie = null;
        elrono.model.DicomImage img = null;
        imageviewer.display.ImagePanel pnl = null;


        // Follows panel, image, series, stopping at the first null; each missing step leaves the
        // later ones null.
        pnl = panelManager.getDisplayPanel().getSelectedPanel();
        if (pnl != null) {
            img = pnl.getImage();
            if (img != null) {
                serie = img.getImageStack();
            }
        }

        // If the image or series is missing, the frame labels show "? / ?" and the loaded labels
        // "-". Otherwise a position of 4 in a 20-image series shows "5 / 20" together with the
        // series label.
        if ((serie == null) || (img == null)) {

            setFrameLabels(-1, -1, true);
            setLoadedLabels("-");
        } else {

            setFrameLabels(img.getPositionInSeries(), serie.getImageCount(), true);
            setLoadedLabels(serie.getLabel());
        }
        // The zoom depends only on the panel, so a panel without an image still shows its zoom. -1
        // for no panel makes ZoomLabelUpdater write "-".
        if (pnl != null) {
            setZoomLabels(pnl.getZoom());
        } else {
            setZoomLabels(-1);
        }
    }

    /**
     * Each setter wraps its value in a new updater and hands it to GUIUtil.runOnEventThread with
     * false; the labels are touched only inside the updater's run.
     */
    private void setZoomLabels(float value) {

        GUIUtil.runOnEventThread(new ZoomLabelUpdater(this, value), false);
    }

    private void setLoadedLabels(String seriesTitle) {

        GUIUtil.runOnEventThread(new LoadedLabelUpdater(this, seriesTitle), false);
    }

    private void setFrameLabels(int imageNumber, int nrImages, boolean isComplete) {

        GUIUtil.runOnEventThread(new FrameLabelUpdater(this, imageNumber, nrImages, isComplete), false);
    }

    /**
     * Builds both panels and all their components once; the show methods swap the finished panels
     * later.
     */
    private void initComponents() {
        widePanel = new javax.swing.JPanel();
        horizontalActiveToolLabel = new javax.swing.JLabel();
        horizontalToolName = new javax.swing.JLabel();
        horizontalLoadedLabel = new javax.swing.JLabel();
        horizontalLoadedValue = new javax.swing.JLabel();
        horizontalFrameLabel = new javax.swing.JLabel();
        horizontalFrameValue = new javax.swing.JLabel();
        horizontalZoomLabel = new javax.swing.JLabel();
        horizontalZoomValue = new javax.swing.JLabel();
        firstSeparator = new javax.swing.JSeparator();
        secondSeparator = new javax.swing.JSeparator();
        thirdSeparator = new javax.swing.JSeparator();
        narrowPanel = new javax.swing.JPanel();
        verticalActiveToolLabel = new javax.swing.JLabel();
        verticalToolName = new javax.swing.JLabel();
        verticalLoadedLabel = new javax.swing.JLabel();
        verticalLoadedValue = new javax.swing.JLabel();
        verticalFrameLabel = new javax.swing.JLabel();
        verticalFrameValue = new javax.swing.JLabel();
        verticalZoomLabel = new javax.swing.JLabel();
        verticalZoomValue = new javax.swing.JLabel();

        horizontalActiveToolLabel.setFont(horizontalActiveToolLabel.getFont().deriveFont(horizontalActiveToolLabel.getFont().getStyle() | java.awt.Font.BOLD));
        horizontalActiveToolLabel.setText(ViewerSession.getInstance().viewerConfig.getString("tool.activeToolLabel")); // NOI18N

        horizontalToolName.setText(activeTool.getDisplayName());
        horizontalToolName.setIcon(activeTool.getIcon());

        horizontalLoadedLabel.setFont(horizontalLoadedLabel.getFont().deriveFont(horizontalLoadedLabel.getFont().getStyle() | java.awt.Font.BOLD));
        horizontalLoadedLabel.setText(ViewerSession.getInstance().viewerConfig.getString("tool.selectStack.curLoadedLabel")); // NOI18N

        // "[]" marks the values as not yet filled in until the first clearPendingRefresh; the zoom
        // label starts at "100.0 %".
        horizontalLoadedValue.setText("[]");
        // Top alignment keeps a long series title aligned with its caption.
        horizontalLoadedValue.setVerticalAlignment(javax.swing.SwingConstants.TOP);

        horizontalFrameLabel.setFont(horizontalFrameLabel.getFont().deriveFont(horizontalFrameLabel.getFont().getStyle() | java.awt.Font.BOLD));
        horizontalFrameLabel.setText(ViewerSession.getInstance().viewerConfig.getString("tool.selectStack.curFrameLabel")); // NOI18N

        horizontalFrameValue.setText("[]");

        horizontalZoomLabel.setFont(horizontalZoomLabel.getFont().deriveFont(horizontalZoomLabel.getFont().getStyle() | java.awt.Font.BOLD));
        horizontalZoomLabel.setText(ViewerSession.getInstance().viewerConfig.getString("tool.selectStack.curZoomLabel")); // NOI18N

        horizontalZoomValue.setText("100.0 %");

        firstSeparator.setOrientation(javax.swing.SwingConstants.VERTICAL);

        secondSeparator.setOrientation(javax.swing.SwingConstants.VERTICAL);

        thirdSeparator.setOrientation(javax.swing.SwingConstants.VERTICAL);

        GroupLayout jPanel2Layout = new GroupLayout(widePanel);
        widePanel.setLayout(jPanel2Layout);
        // One row of four label/value columns: tool, loaded series, frame and zoom. They are split
        // by vertical separators with gaps of 22 and 18 px, and end in a trailing gap of at least
        // 36 px that may grow.
        jPanel2Layout.setHorizontalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel2Layout.createSequentialGroup().addContainerGap().addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(horizontalToolName).addComponent(horizontalActiveToolLabel)).addGap(22, 22, 22).addComponent(firstSeparator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addGap(18, 18, 18).addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(horizontalLoadedValue).addComponent(horizontalLoadedLabel)).addGap(22, 22, 22).addComponent(secondSeparator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addGap(18, 18, 18).addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(horizontalFrameValue).addComponent(horizontalFrameLabel)).addGap(18, 18, 18).addComponent(thirdSeparator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addGap(18, 18, 18).addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(horizontalZoomValue).addComponent(horizontalZoomLabel)).addContainerGap(36, Short.MAX_VALUE)));
        // Each linkSize call gives the caption and the value of one column the width of the wider
        // of the two, so the column edges follow the larger text.
        jPanel2Layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new Component[]{horizontalActiveToolLabel, horizontalToolName});

        jPanel2Layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new Component[]{horizontalLoadedLabel, horizontalLoadedValue});

        jPanel2Layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new Component[]{horizontalFrameLabel, horizontalFrameValue});

        jPanel2Layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new Component[]{horizontalZoomLabel, horizontalZoomValue});

        // All columns start at the top with the caption above its value. The zero-minimum growable
        // gap lets the separators take the full height while the text stays at the top.
        jPanel2Layout.setVerticalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel2Layout.createSequentialGroup().addContainerGap().addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(thirdSeparator).addComponent(firstSeparator).addComponent(secondSeparator).addGroup(jPanel2Layout.createSequentialGroup().addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel2Layout.createSequentialGroup().addComponent(horizontalZoomLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(horizontalZoomValue)).addGroup(jPanel2Layout.createSequentialGroup().addComponent(horizontalFrameLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(horizontalFrameValue)).addGroup(jPanel2Layout.createSequentialGroup().addComponent(horizontalActiveToolLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(horizontalToolName)).addGroup(jPanel2Layout.createSequentialGroup().addComponent(horizontalLoadedLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(horizontalLoadedValue))).addGap(0, 0, Short.MAX_VALUE))).addContainerGap()));

        verticalActiveToolLabel.setFont(verticalActiveToolLabel.getFont().deriveFont(verticalActiveToolLabel.getFont().getStyle() | java.awt.Font.BOLD));
        verticalActiveToolLabel.setText(ViewerSession.getInstance().viewerConfig.getString("tool.activeToolLabel")); // NOI18N

        verticalToolName.setText(activeTool.getDisplayName());
        verticalToolName.setIcon(activeTool.getIcon());

        verticalLoadedLabel.setFont(verticalLoadedLabel.getFont().deriveFont(verticalLoadedLabel.getFont().getStyle() | java.awt.Font.BOLD));
        verticalLoadedLabel.setText(ViewerSession.getInstance().viewerConfig.getString("tool.selectStack.curLoadedLabel")); // NOI18N

        verticalLoadedValue.setText("[]");
        verticalLoadedValue.setVerticalAlignment(javax.swing.SwingConstants.TOP);

        verticalFrameLabel.setFont(verticalFrameLabel.getFont().deriveFont(verticalFrameLabel.getFont().getStyle() | java.awt.Font.BOLD));
        verticalFrameLabel.setText(ViewerSession.getInstance().viewerConfig.getString("tool.selectStack.curFrameLabel")); // NOI18N

        verticalFrameValue.setText("[]");

        verticalZoomLabel.setFont(verticalZoomLabel.getFont().deriveFont(verticalZoomLabel.getFont().getStyle() | java.awt.Font.BOLD));
        verticalZoomLabel.setText(ViewerSession.getInstance().viewerConfig.getString("tool.selectStack.curZoomLabel")); // NOI18N

        verticalZoomValue.setText("100.0 %");

        GroupLayout jPanel3Layout = new GroupLayout(narrowPanel);
        narrowPanel.setLayout(jPanel3Layout);
        // A single left-aligned column holding all eight labels, so the narrow panel is as wide as
        // its widest label.
        jPanel3Layout.setHorizontalGroup(
                jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel3Layout.createSequentialGroup().addContainerGap().addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(verticalToolName).addComponent(verticalActiveToolLabel).addComponent(verticalLoadedLabel).addComponent(verticalLoadedValue).addComponent(verticalFrameLabel).addComponent(verticalFrameValue).addComponent(verticalZoomLabel).addComponent(verticalZoomValue)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        // Caption/value pairs stacked top to bottom with 18 px between groups; the bottom gap can
        // grow so extra height collects at the bottom.
        jPanel3Layout.setVerticalGroup(
                jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel3Layout.createSequentialGroup().addContainerGap().addComponent(verticalActiveToolLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(verticalToolName).addGap(18, 18, 18).addComponent(verticalLoadedLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(verticalLoadedValue).addGap(18, 18, 18).addComponent(verticalFrameLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(verticalFrameValue).addGap(18, 18, 18).addComponent(verticalZoomLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(verticalZoomValue).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        // The show methods add the chosen panel at CENTER of this BorderLayout.
        setPreferredSize(new java.awt.Dimension(155, 80));
        setLayout(new java.awt.BorderLayout());

    }
}
