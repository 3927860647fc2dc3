/*
 * Draws a preview area for editing corner text overlays. It is a dark panel whose JLayeredPane has
 * no layout manager and stacks five kinds of child: a centered placeholder icon, four corner
 * panels filled from the owner's frameParams line lists, four swap buttons taken from the owner,
 * and one popup shared by the corner panels. buildUi must run once before the panel is laid out or
 * painted, because doLayout uses the components it creates without null checks. Each doLayout pins
 * every piece to its edge or corner and then calls positionPopup, which places the popup beside
 * the first selected corner line it finds. Clicks on the panel clear the selections in all four
 * corners.
 */
package imageviewer.hangingprotocol;

import com.kitfox.svg.app.beans.SVGIcon;

import imageviewer.utility.GUIUtil;
import elrono.resources.ServiceLocator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class OverlayPreviewPanel extends JPanel implements MouseListener {

    /**
     * Has a null layout, so its children have no bounds until doLayout sets them.
     */
    private JLayeredPane layers;
    private TextOverlayPanel2 topLeftPanel;
    private TextOverlayPanel2 topRightPanel;
    private TextOverlayPanel2 bottomLeftPanel;
    private TextOverlayPanel2 bottomRightPanel;
    /**
     * The one popup handed to all four corner panels through setOwner; it starts hidden, and
     * showPopup and hidePopup toggle its visibility.
     */
    private TextOverlayPanel popup;
    private JLabel placeholderLabel;
    private SVGIcon placeholderIcon;
    /**
     * Supplies frameParams, whose four line lists back the corner panels, and the four swap
     * buttons that this panel positions.
     */
    final HangingProtocolFramePanel owner;

    /**
     * Creates no child components; buildUi has to be called before the first layout or paint.
     */
    public OverlayPreviewPanel(HangingProtocolFramePanel owner) {
        super();
        this.owner = owner;
    }

    public void buildUi() {
        // Loaded first so that doLayout and paintComponent can size it; both skip it when it is
        // null.
        placeholderIcon = GUIUtil.loadSvgIcon("Image.svg");
        setBackground(Color.DARK_GRAY);
        setLayout(new BorderLayout());
        layers = new JLayeredPane();
        layers.setLayout(null);

        placeholderLabel = new JLabel();
        placeholderLabel.setIcon(placeholderIcon);
        placeholderLabel.setHorizontalAlignment(SwingConstants.CENTER);
        placeholderLabel.setVerticalAlignment(SwingConstants.CENTER);
        // Layer order from bottom to top: the placeholder on DEFAULT_LAYER, corner panels on
        // PALETTE_LAYER, swap buttons on MODAL_LAYER and the popup on POPUP_LAYER, so the popup is
        // drawn over everything else.
        layers.add(placeholderLabel, javax.swing.JLayeredPane.DEFAULT_LAYER);

        // Built with a null argument and kept hidden until showPopup is called.
        popup = new TextOverlayPanel(null);
        popup.registerListener();
        popup.setVisible(false);
        layers.add(popup, javax.swing.JLayeredPane.POPUP_LAYER);

        topLeftPanel = new TextOverlayPanel2(owner.frameParams.getTopLeftLines());
        topLeftPanel.attach();
        // Left-hand corners get alignment value 5 and right-hand corners get 6, matching the side
        // each is pinned to in doLayout.
        topLeftPanel.getLinesPanel().getLineLayout().setAlignment(5);
        // Links this corner panel to the shared popup, as is done for each of the four corners.
        topLeftPanel.setOwner(popup);
        topLeftPanel.setTitle(ServiceLocator.getResources().getString("textOverlay.topLeft"));
        layers.add(topLeftPanel, javax.swing.JLayeredPane.PALETTE_LAYER);

        topRightPanel = new TextOverlayPanel2(owner.frameParams.getTopRightLines());
        topRightPanel.attach();
        topRightPanel.getLinesPanel().getLineLayout().setAlignment(6);
        topRightPanel.setOwner(popup);
        topRightPanel.setTitle(ServiceLocator.getResources().getString("textOverlay.topRight"));
        layers.add(topRightPanel, javax.swing.JLayeredPane.PALETTE_LAYER);

        bottomLeftPanel = new TextOverlayPanel2(owner.frameParams.getBottomLeftLines());
        bottomLeftPanel.attach();
        bottomLeftPanel.getLinesPanel().getLineLayout().setAlignment(5);
        bottomLeftPanel.setOwner(popup);
        bottomLeftPanel.setTitle(ServiceLocator.getResources().getString("textOverlay.bottomLeft"));
        layers.add(bottomLeftPanel, javax.swing.JLayeredPane.PALETTE_LAYER);

        bottomRightPanel = new TextOverlayPanel2(owner.frameParams.getBottomRightLines());
        bottomRightPanel.attach();
        bottomRightPanel.getLinesPanel().getLineLayout().setAlignment(6);
        bottomRightPanel.setTitle(ServiceLocator.getResources().getString("textOverlay.bottomRight"));
        bottomRightPanel.setOwner(popup);
        layers.add(bottomRightPanel, javax.swing.JLayeredPane.PALETTE_LAYER);

        // A Swing component has one parent, so adding the owner's buttons here moves them into
        // this layered pane, on MODAL_LAYER above the corner panels.
        layers.add(owner.swapHorizBottomButton, javax.swing.JLayeredPane.MODAL_LAYER);
        layers.add(owner.swapHorizTopButton, javax.swing.JLayeredPane.MODAL_LAYER);
        layers.add(owner.swapVertTopButton, javax.swing.JLayeredPane.MODAL_LAYER);
        layers.add(owner.swapVertBottomButton, javax.swing.JLayeredPane.MODAL_LAYER);

        add(layers, BorderLayout.CENTER);
        // The panel listens to its own mouse events, and mouseClicked is the only handler that
        // acts.
        addMouseListener(this);
    }

    /**
     * Lays out every child by hand, because layers has no layout manager; this runs on each
     * validation of the panel.
     */
    @Override
    public void doLayout() {
        // BorderLayout stretches layers over the whole panel, so the positions below are computed
        // from this panel's width and height and applied inside layers.
        super.doLayout();

        int w = getWidth();
        int h = getHeight();
        int margin = 5;

        if (placeholderIcon != null) {
            // The icon side is 80% of the shorter panel side, truncated; a 500 x 300 panel gives
            // 240.
            int iconSize = (int) (Math.min(getWidth(), getHeight()) * 0.8);
            placeholderIcon.setPreferredSize(new Dimension(iconSize, iconSize));
        }
        placeholderLabel.setSize(w, h);
        placeholderLabel.setLocation(0, 0);

        // Corner panels take their preferred size, and this must happen first because the right
        // and bottom positions below read these sizes.
        topLeftPanel.setSize(topLeftPanel.getPreferredSize());
        topRightPanel.setSize(topRightPanel.getPreferredSize());
        bottomLeftPanel.setSize(bottomLeftPanel.getPreferredSize());
        bottomRightPanel.setSize(bottomRightPanel.getPreferredSize());

        topLeftPanel.setLocation(margin, margin);
        // Right and bottom anchors subtract the margin and the panel's size; a width of 800 and a
        // 150-wide panel give x = 645.
        topRightPanel.setLocation(w - margin - topRightPanel.getWidth(), margin);
        bottomLeftPanel.setLocation(margin, h - margin - bottomLeftPanel.getHeight());
        bottomRightPanel.setLocation(w - margin - bottomRightPanel.getWidth(), h - margin - bottomRightPanel.getHeight());

        owner.swapHorizBottomButton.setSize(owner.swapHorizBottomButton.getPreferredSize());
        // swapHorizBottomButton is centered on the top edge; a width of 800 and a 40-wide button
        // give x = 380 and y = 5.
        owner.swapHorizBottomButton.setLocation(w / 2 - owner.swapHorizBottomButton.getWidth() / 2, margin);

        owner.swapHorizTopButton.setSize(owner.swapHorizTopButton.getPreferredSize());
        // swapHorizTopButton is centered horizontally on the bottom edge.
        owner.swapHorizTopButton.setLocation(w / 2 - owner.swapHorizTopButton.getWidth() / 2, h - margin - owner.swapHorizTopButton.getHeight());

        owner.swapVertTopButton.setSize(owner.swapVertTopButton.getPreferredSize());
        // swapVertTopButton is vertically centered on the left edge, and swapVertBottomButton on
        // the right edge.
        owner.swapVertTopButton.setLocation(margin, h / 2 - owner.swapVertTopButton.getHeight() / 2);

        owner.swapVertBottomButton.setSize(owner.swapVertBottomButton.getPreferredSize());
        owner.swapVertBottomButton.setLocation(w - margin - owner.swapVertBottomButton.getWidth(), h / 2 - owner.swapVertBottomButton.getHeight() / 2);

        // positionPopup reads the popup's width and height, so its size must be set before the
        // call.
        popup.setSize(popup.getPreferredSize());
        positionPopup();
    }

    /**
     * Calls clearSelection on each of the four corner panels and changes no visibility itself.
     */
    public void showCornerPanels() {
        topLeftPanel.clearSelection();
        topRightPanel.clearSelection();
        bottomLeftPanel.clearSelection();
        bottomRightPanel.clearSelection();
    }

    /**
     * Calls commitChanges on each corner panel and hides nothing itself.
     */
    public void hideCornerPanels() {
        topLeftPanel.commitChanges();
        topRightPanel.commitChanges();
        bottomLeftPanel.commitChanges();
        bottomRightPanel.commitChanges();

    }

    /**
     * After the corner panels reload their lines, revalidate lets doLayout resize them to their
     * new preferred sizes, and repaint redraws them.
     */
    public void refreshCornerPanels() {
        topLeftPanel.refreshLines();
        topRightPanel.refreshLines();
        bottomLeftPanel.refreshLines();
        bottomRightPanel.refreshLines();
        revalidate();
        repaint();
    }

    /**
     * Returns the first selected line in the order top-left, top-right, bottom-left, bottom-right,
     * so an earlier corner wins when several corners have a selection; returns null when none is
     * selected.
     */
    public TextOverlay findSelectedCorner() {

        TextOverlay selected = null;
        selected = topLeftPanel.getSelectedLine();
        if (selected != null) {
            return selected;
        }

        selected = topRightPanel.getSelectedLine();
        if (selected != null) {
            return selected;
        }

        selected = bottomLeftPanel.getSelectedLine();
        if (selected != null) {
            return selected;
        }

        selected = bottomRightPanel.getSelectedLine();
        if (selected != null) {
            return selected;
        }

        return selected;
    }

    /**
     * Places the popup beside the selected line with its pointer aimed at the line's vertical
     * middle, or centers the popup when nothing is selected.
     */
    public void positionPopup() {

        TextOverlay selected = findSelectedCorner();
        if (selected != null) {

            java.awt.Point availPosition = selected.getLocation();
            // The line's location is relative to its parent, so it is converted into this panel's
            // coordinates before the y values below are compared with the panel height.
            java.awt.Point thisPosition = javax.swing.SwingUtilities.convertPoint(selected.getParent(), availPosition, this);

            // Gap in pixels between a corner panel's edge and the popup.
            int offsetFromCorner = 2;

            int x = 0;
            int y = 0;

            // Left corners put the popup to the right of the corner panel with pointer side 0;
            // right corners put it to the left with side 1.
            if (javax.swing.SwingUtilities.isDescendingFrom(selected, topLeftPanel)) {
                java.awt.Point cornerPos = topLeftPanel.getLocation();
                popup.getPointer().setSide(0);
                // Top corners measure the pointer from the popup's top. With line y 40, line
                // height 20 and default offset 15, y = 40 + 10 - 15 = 35, so the pointer lands at
                // 50, the line's middle.
                popup.getPointer().setOffset(popup.getPointer().getDefaultOffset());
                x = cornerPos.x + topLeftPanel.getWidth() + offsetFromCorner;
                y = thisPosition.y + selected.getHeight() / 2 - popup.getPointer().getDefaultOffset();
                // Limits the popup's width to the space between x and the panel's right edge.
                popup.setMaximumSize(new Dimension(getWidth() - x, getHeight()));

            } else if (javax.swing.SwingUtilities.isDescendingFrom(selected, bottomLeftPanel)) {
                java.awt.Point cornerPos = bottomLeftPanel.getLocation();
                popup.getPointer().setSide(0);
                // Bottom corners measure the pointer from the popup's bottom, so the popup extends
                // upward. With line y 500, height 20, popup height 200 and default 15, y = 325 and
                // the offset is 185, which again lands at 510.
                popup.getPointer().setOffset(popup.getHeight() - popup.getPointer().getDefaultOffset());
                x = cornerPos.x + bottomLeftPanel.getWidth() + offsetFromCorner;
                y = thisPosition.y + (selected.getHeight() / 2 - popup.getHeight() + popup.getPointer().getDefaultOffset());
                popup.setMaximumSize(new Dimension(getWidth() - x, getHeight()));

            } else if (javax.swing.SwingUtilities.isDescendingFrom(selected, topRightPanel)) {
                java.awt.Point cornerPos = topRightPanel.getLocation();
                popup.getPointer().setSide(1);
                popup.getPointer().setOffset(popup.getPointer().getDefaultOffset());
                // The popup's right edge ends offsetFromCorner pixels left of the corner panel,
                // and its maximum width is the space to the left of that.
                x = cornerPos.x - popup.getWidth() - offsetFromCorner;
                y = thisPosition.y + selected.getHeight() / 2 - popup.getPointer().getDefaultOffset();
                popup.setMaximumSize(new Dimension(cornerPos.x - offsetFromCorner, getHeight()));

            } else if (javax.swing.SwingUtilities.isDescendingFrom(selected, bottomRightPanel)) {
                java.awt.Point cornerPos = bottomRightPanel.getLocation();
                popup.getPointer().setSide(1);
                popup.getPointer().setOffset(popup.getHeight() - popup.getPointer().getDefaultOffset());
                x = cornerPos.x - popup.getWidth() - offsetFromCorner;
                y = thisPosition.y + (selected.getHeight() / 2 - popup.getHeight() + popup.getPointer().getDefaultOffset());
                popup.setMaximumSize(new Dimension(cornerPos.x - offsetFromCorner, getHeight()));
            }

            // shift the popup so it does not exceed the panel bounds
            int correction = 0;
            // If the popup is taller than the panel, both tests hold and the second one wins, so
            // the popup's bottom edge is aligned with the panel's bottom.
            if (y < 0) {
                correction = -y;
            }
            if (y + popup.getHeight() > getHeight()) {
                correction = getHeight() - (y + popup.getHeight());
            }

            popup.setLocation(x, y + correction);
            // The pointer offset moves opposite to the popup so it keeps aiming at the same panel
            // y; a popup shifted up by 100 gets an offset 100 larger.
            popup.getPointer().setOffset(popup.getPointer().getOffset() - correction);

        } else {
            // With no selected line, the popup is centered in the panel.
            popup.setLocation((getWidth() - popup.getWidth()) / 2, (getHeight() - popup.getHeight()) / 2);
        }

    }

    public void showPopup() {
        popup.setVisible(true);
        revalidate();
        repaint();

    }

    public void hidePopup() {
        popup.setVisible(false);
        revalidate();
        repaint();
    }

    /**
     * Any click on the panel clears the selection in all four corner panels.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        showCornerPanels();
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    /**
     * Paints the placeholder icon at the same 80% size that doLayout uses, then calls
     * super.paintComponent.
     */
    @Override
    protected void paintComponent(Graphics g) {

        Graphics2D g2d = (Graphics2D) g;
        // The hints are set on the shared Graphics before any drawing, so the icon and the default
        // painting both use them.
        g2d.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING, java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(java.awt.RenderingHints.KEY_RENDERING, java.awt.RenderingHints.VALUE_RENDER_QUALITY);

        if (placeholderIcon != null) {
            int iconSize = (int) (Math.min(getWidth(), getHeight()) * 0.8);
            placeholderIcon.setPreferredSize(new Dimension(iconSize, iconSize));
            // The icon is centered; a 500 x 300 panel gives a side of 240 drawn at (130, 30).
            placeholderIcon.paintIcon(this, g2d, (getWidth() - iconSize) / 2, (getHeight() - iconSize) / 2);
        }
        super.paintComponent(g);

    }

}
