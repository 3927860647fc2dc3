/*
 * Aqua table-header UI that hands painting, sizing and mouse handling to a TableHeaderUIDelegate.
 * installDefaults picks the delegate: either a class named in UIManager under the header's
 * delegate class ID, or a BasicCellStyleTableHeaderUIDelegate as the fallback. uninstallDefaults
 * releases it. The static forceDelegate flag, shared by every instance, changes how painting,
 * sizing, rollover tracking and the mouse handler treat the delegate.
 */
package com.jidesoft.plaf.aqua;

import com.apple.laf.AquaTableHeaderUI;
import com.jidesoft.grid.CellStyleTableHeader;
import com.jidesoft.plaf.DelegateTableHeaderUI;
import com.jidesoft.plaf.TableHeaderUIDelegate;
import com.jidesoft.plaf.basic.BasicCellStyleTableHeaderUIDelegate;
import com.jidesoft.utils.ReflectionUtils;
import com.jidesoft.utils.SystemInfo;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.JTableHeader;

public class AquaCellStyleTableHeaderUI extends AquaTableHeaderUI implements DelegateTableHeaderUI {

    protected TableHeaderUIDelegate _delegate;

    /**
     * Creates the TableHeaderUI implementation for Aqua Laf
     *
     * @param c a component
     * @return the TableHeaderUI implementation
     */
    public static ComponentUI createUI(final JComponent c) {
        // The component argument is ignored; each call returns a fresh UI, so no state is shared
        // between headers except forceDelegate.
        return new AquaCellStyleTableHeaderUI();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void installDefaults() {
        // The delegate is built from header and rendererPane, which BasicTableHeaderUI.installUI
        // sets before calling installDefaults, so it exists before the base defaults are
        // installed.
        _delegate = createDelegate();
        super.installDefaults();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void uninstallDefaults() {
        super.uninstallDefaults();
        // Once the delegate is nulled, the mouse handler's null checks stop forwarding events to
        // it unless forceDelegate is set.
        _delegate.uninstallAllListeners();
        _delegate = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void paint(Graphics g, JComponent c) {
        if (forceDelegate || (_delegate instanceof BasicCellStyleTableHeaderUIDelegate)) {
            ((BasicCellStyleTableHeaderUIDelegate) _delegate).paint(g, c);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Dimension getPreferredSize(JComponent c) {
        // The Aqua size is used unless the flag is off and the delegate is the basic cell-style
        // delegate.
        if (!forceDelegate && (_delegate instanceof BasicCellStyleTableHeaderUIDelegate)) {
            return ((BasicCellStyleTableHeaderUIDelegate) _delegate).getPreferredSize(c);
        }
        else {
            return super.getPreferredSize(c);
        }
    }

    private TableHeaderUIDelegate resolveDelegate() {
        // Without forceDelegate, only a CellStyleTableHeader gets a UIManager lookup. A String
        // value there is taken as a class name and built reflectively with the (JTableHeader,
        // CellRendererPane) constructor. Anything that is not a TableHeaderUIDelegate yields null.
        // With forceDelegate, the header itself is returned as the delegate.
        Object delegate = forceDelegate ? header : ((header instanceof CellStyleTableHeader) ? UIManager.getDefaults().get(((CellStyleTableHeader) header).getUIDelegateClassID()) : null);
        delegate =  forceDelegate ? delegate : ((delegate instanceof String) ? ReflectionUtils.createInstance((String) delegate, new Class[] {JTableHeader.class, CellRendererPane.class}, new Object[] {
                header, rendererPane}) : null);
        return forceDelegate ? (TableHeaderUIDelegate) delegate : (delegate instanceof TableHeaderUIDelegate) ? (TableHeaderUIDelegate) delegate : null;
    }

    protected TableHeaderUIDelegate createDelegate() {
        TableHeaderUIDelegate delegate = resolveDelegate();
        // A null delegate falls back to the default delegate only when forceDelegate is off.
        if (forceDelegate || delegate != null) {
            return delegate;
        }
        else {
            return createDefaultDelegate();
        }
    }

    protected TableHeaderUIDelegate createDefaultDelegate() {
        return new BasicCellStyleTableHeaderUIDelegate(header, rendererPane);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TableHeaderUIDelegate getHeaderUIDelegate() {
        return _delegate;
    }

    /**
     * -1 means no column is under the mouse.
     */
    private int rolloverColumn = -1;

    @Override
    public int getRolloverColumn() {
        return rolloverColumn;
    }

    @Override
    public void setRolloverColumn(int rolloverColumn) {
        if (forceDelegate) {
            // the stored column is left unchanged in this mode
            this.rolloverColumnUpdated(rolloverColumn, this.rolloverColumn);
            return;
        }
        // Repeated calls with the same column do nothing. For example, moving from -1 to 2 stores
        // 2, and on JDK 6 or later calls rolloverColumnUpdated(-1, 2).
        if (this.rolloverColumn != rolloverColumn) {
            int oldRolloverColumn = this.rolloverColumn;
            this.rolloverColumn = rolloverColumn;
            if (SystemInfo.isJdk6Above()) {
                this.rolloverColumnUpdated(oldRolloverColumn, this.rolloverColumn);
            }
        }
    }

    @Override
    protected MouseInputListener createMouseInputListener() {
        return new MouseInputHandler();
    }

    /**
     * Static, so setting it changes the behaviour of every header using this UI at once.
     */
    public static boolean forceDelegate = false;

    /**
     * Forwards mouse events to the header UI delegate when the header is enabled.
     */
    public class MouseInputHandler extends BasicTableHeaderUI.MouseInputHandler {

        public MouseInputHandler() {
            super();
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            super.mouseClicked(e);
            // The condition amounts to forceDelegate, or a non-null delegate on an enabled header.
            // The base handler runs first, then the delegate.
            if (forceDelegate || (_delegate != null && (forceDelegate || (header.isEnabled())))) {
                _delegate.mouseClicked(e);
            }
            
        }

        @Override
        public void mousePressed(MouseEvent e) {
            // Press goes to the delegate only; the base handler's mousePressed is not called.
            if (forceDelegate || (_delegate != null && (forceDelegate || (header.isEnabled())))) {
                _delegate.mousePressed(e);
            }
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            super.mouseMoved(e);
            if (forceDelegate || (_delegate != null && (forceDelegate || (header.isEnabled())))) {
                _delegate.mouseMoved(e);
            }
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            // Drag goes to the delegate only; the base handler's mouseDragged is not called.
            if (forceDelegate || (_delegate != null && (forceDelegate || (header.isEnabled())))) {
                _delegate.mouseDragged(e);
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            // Unlike the other events, release reaches the delegate only when forceDelegate is
            // off. It reaches the delegate before the base handler.
            if (!forceDelegate && (_delegate != null && header.isEnabled())) {
                _delegate.mouseReleased(e);
            }
            super.mouseReleased(e);
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            super.mouseEntered(e);
            if (forceDelegate || (_delegate != null && (forceDelegate || (header.isEnabled())))) {
                _delegate.mouseEntered(e);
            }
        }

        @Override
        public void mouseExited(MouseEvent e) {
            super.mouseExited(e);
            if (forceDelegate || (_delegate != null && (forceDelegate || (header.isEnabled())))) {
                _delegate.mouseExited(e);
            }
        }
    }
}
