/*
 * Shows a floating, undecorated, slightly translucent dialog just below a 3D MPR canvas. It holds
 * five mutually exclusive toggles, grouped in a collapsible pane and bound to mouse-wheel actions
 * of the canvas's MPR frame, plus a reset-camera button beside the pane. The dialog is created
 * lazily on the first visibility query, made at least as wide as the canvas and kept within the
 * bounds of the canvas's screen. It hides as soon as it loses focus or the pointer leaves it
 * through a side or the bottom; no timer is involved.
 */
package imageviewer.toolbar;

import com.jidesoft.pane.CollapsiblePane;
import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.JideToggleButton;
import com.kitfox.svg.app.beans.SVGIcon;

import imageviewer.display.MprCanvasPanel;
import imageviewer.utility.BaselineFlowLayout;
import imageviewer.utility.GUIUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class MouseWheelToolPopup extends JPanel implements MouseListener, WindowFocusListener {
    //-------------------------------------------------------------------
    // Attributes
    private MprCanvasPanel display3D = null;
    /**
     * Dialog hosting this panel; ensurePopup builds it once, with the canvas's window as owner,
     * and nothing here rebuilds it.
     */
    private JDialog popup = null;
    private boolean mouseInside = false;
    private CollapsiblePane collapsePane;
    private JideToggleButton moveSelPlaneToggle;
    private JideToggleButton zoomCamToggle;
    private JideToggleButton azimuthCamToggle;
    private JideToggleButton elevateCamToggle;
    private JideToggleButton rollCamToggle;
    private JideButton resetCamButton;

    //-------------------------------------------------------------------
    // Constructor
    public MouseWheelToolPopup(MprCanvasPanel display3D) {
        this.display3D = display3D;
        buildLayout();
    }

    //-------------------------------------------------------------------
    // Methods

    public boolean isPopupVisible() {
        // Because the dialog is built on the first query, hidePopup can create it too.
        ensurePopup();
        return popup.isVisible();
    }

    /**
     * Sets the popup visible.
     * @param visible
     */
    public void setPopupVisible(boolean visible) {
        ensurePopup();
        if(popup != null) {
            // The dialog is packed before showing; positionPopup then raises its width to the
            // canvas width and places it.
            popup.pack();
            popup.setVisible(visible);
        }
        positionPopup();
    }

    public void hidePopup() {
        if(isPopupVisible()) {
            setPopupVisible(false);
        }
    }

    private JDialog ensurePopup() {
        if(popup == null) {
            popup = new JDialog(SwingUtilities.getWindowAncestor(display3D));
            // The dialog is made undecorated first because Window.setOpacity throws on decorated
            // windows; where translucency is unsupported, the catch leaves it opaque.
            popup.setUndecorated(true);

            try {
                popup.setOpacity(0.9f);
            } catch(Throwable t) {
                //Setting opacity can generate an exception
            }

            popup.getContentPane().setLayout(new BorderLayout());
            popup.getContentPane().add(this, BorderLayout.CENTER);
            popup.pack();
            // Losing focus and a pointer exit are both routes to hidePopup.
            popup.addWindowFocusListener(this);
            popup.addMouseListener(this);
        }

        return popup;
    }

    public void positionPopup() {
        if(display3D != null && popup != null) {
            Dimension size = new Dimension(display3D.getWidth(), 20);
            // Window.setMinimumSize enlarges a smaller dialog, so the popup spans at least the
            // canvas width; 20 is only a height floor.
            popup.setMinimumSize(size);

            Point point = display3D.getLocationOnScreen();
            // The popup's top edge lands on the canvas's bottom edge.
            point.translate(0, display3D.getHeight());

            // Clamps to the bounds of the screen the canvas is on. For example, with screen height
            // 1080, point.y 1050 and popup height 40, the total of 1090 exceeds 1080, so y becomes
            // 1040.
            Rectangle gcBounds = display3D.getGraphicsConfiguration().getBounds();

            if(point.x + popup.getWidth() > gcBounds.x + gcBounds.width) {
                point.x = gcBounds.x + gcBounds.width - popup.getWidth();
            }

            if(point.y + popup.getHeight() > gcBounds.y + gcBounds.height) {
                point.y = gcBounds.y + gcBounds.height - popup.getHeight();
            }

            popup.setLocation(point);
        }
    }

    //-------------------------------------------------------------------
    // Events
    @Override
    public void mouseClicked(MouseEvent e) {

    }

    @Override
    public void mousePressed(MouseEvent e) {

    }

    @Override
    public void mouseReleased(MouseEvent e) {

    }

    @Override
    public void mouseEntered(MouseEvent e) {
        mouseInside = true;
    }

    @Override
    public void mouseExited(MouseEvent e) {
        if(popup != null) {
            Point point = e.getPoint();
            Rectangle bounds = getBounds();
            // The panel bounds shrink by 2 px on each side, so 0,0,300,40 becomes 2,2,296,36.
            bounds.x += 2;
            bounds.y += 2;
            bounds.width -= 4;
            bounds.height -= 4;

            // No test is made on the top edge. An exit at y -1 keeps the popup, while y 39 exceeds
            // 2 + 36 and hides it, as does x 1 on the left.
            if(point.x < bounds.x || point.x > bounds.x + bounds.width || point.y > bounds.y + bounds.height) {
                mouseInside = false;
                hidePopup();
            }
        }
    }

    @Override
    public void windowGainedFocus(WindowEvent e) {

    }

    @Override
    public void windowLostFocus(WindowEvent e) {
        // Any loss of focus hides the popup immediately.
        hidePopup();
    }

    //-------------------------------------------------------------------
    // Utilities
    private void buildLayout() {
        BaselineFlowLayout flowLayout = new BaselineFlowLayout(0, 0, 0);
        flowLayout.setFillHeight(true);
        this.setLayout(flowLayout);

        // One icon size, shared by every button in this panel.
        Dimension parentDim = new Dimension(GUIUtil.getButtonIconSize(), GUIUtil.getButtonIconSize());

        moveSelPlaneToggle = new JideToggleButton();
        moveSelPlaneToggle.setAction(display3D.getMprFrame().getActionsManager().getAction("mpr3DAssocMoveSelPlaneToMouseWheel"));
        ((SVGIcon) moveSelPlaneToggle.getIcon()).setPreferredSize(parentDim);

        zoomCamToggle = new JideToggleButton();
        zoomCamToggle.setAction(display3D.getMprFrame().getActionsManager().getAction("mpr3DAssocZoomCamToMouseWheel"));
        ((SVGIcon) zoomCamToggle.getIcon()).setPreferredSize(parentDim);

        azimuthCamToggle = new JideToggleButton();
        azimuthCamToggle.setAction(display3D.getMprFrame().getActionsManager().getAction("mpr3DAssocAzimuthCamToMouseWheel"));
        ((SVGIcon) azimuthCamToggle.getIcon()).setPreferredSize(parentDim);

        elevateCamToggle = new JideToggleButton();
        elevateCamToggle.setAction(display3D.getMprFrame().getActionsManager().getAction("mpr3DAssocElevateCamToMouseWheel"));
        ((SVGIcon) elevateCamToggle.getIcon()).setPreferredSize(parentDim);

        rollCamToggle = new JideToggleButton();
        rollCamToggle.setAction(display3D.getMprFrame().getActionsManager().getAction("mpr3DAssocRollCamToMouseWheel"));
        ((SVGIcon) rollCamToggle.getIcon()).setPreferredSize(parentDim);

        // The button group lets at most one of the five toggles be selected at a time.
        ButtonGroup gp = new ButtonGroup();
        gp.add(moveSelPlaneToggle);
        gp.add(zoomCamToggle);
        gp.add(azimuthCamToggle);
        gp.add(elevateCamToggle);
        gp.add(rollCamToggle);

        // Holds the five toggles behind the icon loaded below, with the expand button hidden.
        collapsePane = new CollapsiblePane();
        BaselineFlowLayout collapseLayout = new BaselineFlowLayout(0, 0, 0);
        collapseLayout.setFillHeight(true);
        collapsePane.setRotateIcon(false);
        collapsePane.getContentPane().setLayout(collapseLayout);
        collapsePane.getContentPane().setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY, 1));
        collapsePane.setStyle(1);
        collapsePane.setShowExpandButton(false);
        collapsePane.setContentBorderVisible(true);
        collapsePane.setContentAreaFilled(false);
        collapsePane.setSlidingDirection(3);
        collapsePane.setTitleLabelGap(0);
        collapsePane.setIconTextGap(0);

        SVGIcon svgIcon = GUIUtil.loadSvgIcon("action.imageToolAssocToMouseWheel.svg");
        svgIcon.setPreferredSize(new Dimension(GUIUtil.getButtonIconSize(), GUIUtil.getButtonIconSize()));
        collapsePane.setIcon(svgIcon);

        // Only the toggles go inside the collapsible pane; the reset button is added beside it,
        // outside the pane, so it stays visible.
        collapsePane.getContentPane().add(moveSelPlaneToggle);
        collapsePane.getContentPane().add(zoomCamToggle);
        collapsePane.getContentPane().add(azimuthCamToggle);
        collapsePane.getContentPane().add(elevateCamToggle);
        collapsePane.getContentPane().add(rollCamToggle);

        this.add(collapsePane);

        resetCamButton = new JideButton();
        resetCamButton.setAction(display3D.getMprFrame().getActionsManager().getAction("mpr3DResetCamView"));
        ((SVGIcon) resetCamButton.getIcon()).setPreferredSize(parentDim);
        this.add(resetCamButton);
    }
}
