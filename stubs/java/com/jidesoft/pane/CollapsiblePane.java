/*
 * Stand-in for the commercial JIDE CollapsiblePane (not served): a title button and a content
 * pane; clicking the title (or setCollapsed) hides or shows the content and tells the
 * CollapsiblePaneListeners before and after. The content slides out in the sliding direction
 * (SOUTH: below the title, EAST: to its right, ...). No animation.
 */
package com.jidesoft.pane;

import com.jidesoft.pane.event.CollapsiblePaneEvent;
import com.jidesoft.pane.event.CollapsiblePaneListener;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class CollapsiblePane extends JPanel {
    public static final int PANE_EXPANDING = 3099;
    public static final int PANE_EXPANDED = 3100;
    public static final int PANE_COLLAPSING = 3101;
    public static final int PANE_COLLAPSED = 3102;

    /** Title styles. */
    public static final int TREE_STYLE = 0;
    public static final int PLAIN_STYLE = 1;
    public static final int DROPDOWN_STYLE = 2;
    public static final int SEPARATOR_STYLE = 3;

    private final JButton titleButton = new JButton();
    private final JPanel contentPane = new JPanel();
    private String title;
    private Icon icon;
    private Icon titleIcon;
    private boolean collapsed;
    private boolean collapsible = true;
    private boolean rotateIcon = true;
    private boolean showExpandButton = true;
    private boolean contentAreaFilled = true;
    private boolean contentBorderVisible = true;
    private boolean emphasized;
    private int slidingDirection = SwingConstants.SOUTH;
    private int style = TREE_STYLE;
    private int titleLabelGap = 4;

    public CollapsiblePane() {
        this(null);
    }

    public CollapsiblePane(String title) {
        this(title, null);
    }

    public CollapsiblePane(String title, Icon icon) {
        super(new BorderLayout());
        this.title = title;
        this.icon = icon;
        titleButton.setHorizontalAlignment(SwingConstants.LEADING);
        titleButton.setFocusable(false);
        titleButton.setMargin(new Insets(1, 2, 1, 2));
        titleButton.setAction(new ToggleAction(this));
        updateTitle();
        layoutPane();
    }

    /** The title button's action: collapses or expands the pane. */
    static class ToggleAction extends AbstractAction {
        private final CollapsiblePane pane;

        ToggleAction(CollapsiblePane pane) {
            this.pane = pane;
        }

        public void actionPerformed(ActionEvent e) {
            if (pane.isCollapsible()) {
                pane.setCollapsed(!pane.isCollapsed());
            }
        }
    }

    private void updateTitle() {
        titleButton.setText(title);
        titleButton.setIcon(titleIcon != null ? titleIcon : icon);
        titleButton.setIconTextGap(titleLabelGap);
        titleButton.setContentAreaFilled(contentAreaFilled);
        titleButton.setBorderPainted(style != PLAIN_STYLE && showExpandButton);
        Font font = titleButton.getFont();
        if (font != null) {
            titleButton.setFont(font.deriveFont(emphasized ? Font.BOLD : Font.PLAIN));
        }
        contentPane.setOpaque(contentAreaFilled);
    }

    /** Puts the title on the side opposite to the sliding direction. */
    private void layoutPane() {
        removeAll();
        String titlePlace;
        switch (slidingDirection) {
            case SwingConstants.NORTH:
                titlePlace = BorderLayout.SOUTH;
                break;
            case SwingConstants.EAST:
                titlePlace = BorderLayout.WEST;
                break;
            case SwingConstants.WEST:
                titlePlace = BorderLayout.EAST;
                break;
            default:
                titlePlace = BorderLayout.NORTH;
                break;
        }
        super.add(titleButton, titlePlace);
        super.add(contentPane, BorderLayout.CENTER);
        contentPane.setVisible(!collapsed);
        revalidate();
        repaint();
    }

    public JPanel getContentPane() {
        return contentPane;
    }

    public JButton getTitleComponent() {
        return titleButton;
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    public boolean isExpanded() {
        return !collapsed;
    }

    /**
     * Collapses (true) or expands the pane. Listeners hear the "-ing" event first and the "-ed"
     * event after the content is hidden or shown; a vetoable change listener on "collapsed" can
     * refuse it.
     */
    public void setCollapsed(boolean collapsed) {
        if (this.collapsed == collapsed) {
            return;
        }
        try {
            // A veto is caught here and the call simply returns with nothing changed, whereas the
            // JIDE pane's setCollapsed declares PropertyVetoException and passes the veto on to
            // its caller.
            fireVetoableChange("collapsed", this.collapsed, collapsed);
        } catch (PropertyVetoException e) {
            return;
        }
        fireCollapsiblePaneEvent(collapsed ? PANE_COLLAPSING : PANE_EXPANDING);
        this.collapsed = collapsed;
        contentPane.setVisible(!collapsed);
        revalidate();
        repaint();
        firePropertyChange("collapsed", !collapsed, collapsed);
        fireCollapsiblePaneEvent(collapsed ? PANE_COLLAPSED : PANE_EXPANDED);
    }

    public void collapse(boolean collapse) {
        setCollapsed(collapse);
    }

    public boolean isCollapsible() {
        return collapsible;
    }

    public void setCollapsible(boolean collapsible) {
        this.collapsible = collapsible;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        updateTitle();
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
        updateTitle();
    }

    public Icon getTitleIcon() {
        return titleIcon;
    }

    public void setTitleIcon(Icon titleIcon) {
        this.titleIcon = titleIcon;
        updateTitle();
    }

    public boolean isRotateIcon() {
        return rotateIcon;
    }

    public void setRotateIcon(boolean rotateIcon) {
        this.rotateIcon = rotateIcon;
    }

    public boolean isShowExpandButton() {
        return showExpandButton;
    }

    public void setShowExpandButton(boolean showExpandButton) {
        this.showExpandButton = showExpandButton;
        updateTitle();
    }

    public boolean isContentAreaFilled() {
        return contentAreaFilled;
    }

    public void setContentAreaFilled(boolean contentAreaFilled) {
        this.contentAreaFilled = contentAreaFilled;
        updateTitle();
    }

    public boolean isContentBorderVisible() {
        return contentBorderVisible;
    }

    public void setContentBorderVisible(boolean contentBorderVisible) {
        this.contentBorderVisible = contentBorderVisible;
        if (!contentBorderVisible) {
            contentPane.setBorder(BorderFactory.createEmptyBorder());
        }
    }

    public boolean isEmphasized() {
        return emphasized;
    }

    public void setEmphasized(boolean emphasized) {
        this.emphasized = emphasized;
        updateTitle();
    }

    public int getSlidingDirection() {
        return slidingDirection;
    }

    public void setSlidingDirection(int slidingDirection) {
        this.slidingDirection = slidingDirection;
        layoutPane();
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
        updateTitle();
    }

    public int getTitleLabelGap() {
        return titleLabelGap;
    }

    public void setTitleLabelGap(int titleLabelGap) {
        this.titleLabelGap = titleLabelGap;
        updateTitle();
    }

    public void setIconTextGap(int gap) {
        setTitleLabelGap(gap);
    }

    public void addCollapsiblePaneListener(CollapsiblePaneListener listener) {
        listenerList.add(CollapsiblePaneListener.class, listener);
    }

    public void removeCollapsiblePaneListener(CollapsiblePaneListener listener) {
        listenerList.remove(CollapsiblePaneListener.class, listener);
    }

    public CollapsiblePaneListener[] getCollapsiblePaneListeners() {
        return listenerList.getListeners(CollapsiblePaneListener.class);
    }

    protected void fireCollapsiblePaneEvent(int id) {
        CollapsiblePaneEvent event = new CollapsiblePaneEvent(this, id);
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] != CollapsiblePaneListener.class) {
                continue;
            }
            CollapsiblePaneListener l = (CollapsiblePaneListener) listeners[i + 1];
            switch (id) {
                case PANE_EXPANDING: l.paneExpanding(event); break;
                case PANE_EXPANDED: l.paneExpanded(event); break;
                case PANE_COLLAPSING: l.paneCollapsing(event); break;
                case PANE_COLLAPSED: l.paneCollapsed(event); break;
                default: break;
            }
        }
    }
}
