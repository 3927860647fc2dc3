/*
 * Windows table-header UI that hands painting, preferred sizing and mouse handling to a pluggable
 * TableHeaderUIDelegate. installDefaults picks the delegate: a CellStyleTableHeader names a
 * UIManager key whose value is a class name, and that class is built reflectively from the header
 * and the renderer pane; when that lookup yields nothing, a BasicCellStyleTableHeaderUIDelegate is
 * used. The nested MouseInputHandler passes mouse events to the delegate while one is installed
 * and the header is enabled. The static fastPath flag skips those type, null and enabled checks
 * for every instance.
 */
package com.jidesoft.plaf.windows;

import com.jidesoft.grid.CellStyleTableHeader;
import com.jidesoft.plaf.DelegateTableHeaderUI;
import com.jidesoft.plaf.TableHeaderUIDelegate;
import com.jidesoft.plaf.basic.BasicCellStyleTableHeaderUIDelegate;
import com.jidesoft.utils.ReflectionUtils;
import com.jidesoft.utils.SystemInfo;
import com.sun.java.swing.plaf.windows.WindowsTableHeaderUI;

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

public class WindowsCellStyleTableHeaderUI extends WindowsTableHeaderUI implements DelegateTableHeaderUI {

    /**
     * Set in installDefaults and cleared in uninstallDefaults, so it is null while the UI is not
     * installed.
     */
    protected TableHeaderUIDelegate _delegate;

    /**
     * -1 means no column is under the mouse.
     */
    private int rolloverColumn = -1;

    public static ComponentUI createUI(JComponent h) {
        return new WindowsCellStyleTableHeaderUI();
    }

    @Override
    protected void installDefaults() {
        // BasicTableHeaderUI.installUI assigns header and rendererPane before calling
        // installDefaults, so both are ready for the delegate's constructor here.
        _delegate = createDelegate();
        super.installDefaults();
    }

    @Override
    protected void uninstallDefaults() {
        super.uninstallDefaults();
        // The delegate's listeners are removed before the reference is dropped, so it stops
        // reacting to the header.
        _delegate.uninstallAllListeners();
        _delegate = null;
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        // super.paint is never called, so a delegate of any other type paints nothing.
        if (fastPath || _delegate instanceof BasicCellStyleTableHeaderUIDelegate)
            ((BasicCellStyleTableHeaderUIDelegate) _delegate).paint(g, c);
    }

    @Override
    public Dimension getPreferredSize(JComponent c) {
        // Any other delegate type falls back to the Windows header's own size.
        if (!fastPath && _delegate instanceof BasicCellStyleTableHeaderUIDelegate) {
            return ((BasicCellStyleTableHeaderUIDelegate) _delegate).getPreferredSize(c);
        }
        else {
            return super.getPreferredSize(c);
        }
    }

    /**
     * Returns null at the first failed step so createDelegate can fall back: the header is not a
     * CellStyleTableHeader, the UIManager value is not a String, or the built object is not a
     * TableHeaderUIDelegate.
     */
    private TableHeaderUIDelegate lookupDelegate() {
        Object delegateUI = header;
        if (!fastPath) {
            if (header instanceof CellStyleTableHeader) {
                delegateUI = UIManager.getDefaults().get(((CellStyleTableHeader) header).getUIDelegateClassID());
            }
            else {
                return null;
            }
        }

        Object delegate = delegateUI;
        if (!fastPath) {
            if (delegateUI instanceof String) {
                // Needs a constructor taking exactly a JTableHeader and a CellRendererPane, given
                // the header and renderer pane in that order.
                delegate = ReflectionUtils.createInstance((String) delegateUI,
                        new Class[]{JTableHeader.class, CellRendererPane.class},
                        new Object[]{header, rendererPane});
            }
            else {
                return null;
            }
        }

        if (fastPath || delegate instanceof TableHeaderUIDelegate) {
            return (TableHeaderUIDelegate) delegate;
        }
        else {
            return null;
        }
    }


    protected TableHeaderUIDelegate createDelegate() {
        TableHeaderUIDelegate delegate = lookupDelegate();
        // A null lookup result is replaced by the default delegate.
        if (fastPath || delegate != null) {
            return delegate;
        }
        else {
            return createDefaultDelegate();
        }
    }

    protected TableHeaderUIDelegate createDefaultDelegate() {
        return new BasicCellStyleTableHeaderUIDelegate(header, rendererPane);
    }

    @Override
    public TableHeaderUIDelegate getHeaderUIDelegate() {
        return _delegate;
    }

    @Override
    public int getRolloverColumn() {
        return rolloverColumn;
    }

    @Override
    public void setRolloverColumn(int rolloverColumn) {
        // Setting the same index again returns early, so no redundant rollover update is fired.
        if (!fastPath && this.rolloverColumn == rolloverColumn) {
            return;
        }
        int oldIndex = this.rolloverColumn;
        if (fastPath) {
            rolloverColumnUpdated(rolloverColumn, oldIndex);
            return;
        }
        this.rolloverColumn = rolloverColumn;
        // rolloverColumnUpdated exists only from JDK 6 on; it gets the old index, then the new, so
        // moving from column 2 to column 3 passes (2, 3).
        if (SystemInfo.isJdk6Above()) {
            // new method in JDK 6
            rolloverColumnUpdated(oldIndex, this.rolloverColumn);
        }
    }

    @Override
    protected MouseInputListener createMouseInputListener() {
        return new MouseInputHandler();
    }

    /**
     * Wraps the basic handler: mouseClicked, mouseMoved, mouseEntered and mouseExited run the
     * superclass first, mousePressed and mouseDragged go only to the delegate, and mouseReleased
     * runs the delegate first.
     */
    public class MouseInputHandler extends BasicTableHeaderUI.MouseInputHandler {

        @Override
        public void mouseClicked(MouseEvent e) {
            super.mouseClicked(e);
            // A missing delegate or a disabled header stops forwarding, though the superclass has
            // already handled the click.
            if (!fastPath) {
                if (_delegate == null)
                    return;
            }
            if (!fastPath) {
                if (!header.isEnabled())
                    return;
            }
            _delegate.mouseClicked(e);
        }

        @Override
        public void mousePressed(MouseEvent e) {
            if (!fastPath) {
                if (_delegate == null)
                    return;
            }
            if (!fastPath) {
                if (!header.isEnabled())
                    return;
            }
            _delegate.mousePressed(e);
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            super.mouseMoved(e);
            if (!fastPath) {
                if (_delegate == null)
                    return;
            }
            if (!fastPath) {
                if (!header.isEnabled())
                    return;
            }
            _delegate.mouseMoved(e);
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            if (!fastPath) {
                if (_delegate == null)
                    return;
            }
            if (!fastPath) {
                if (!header.isEnabled())
                    return;
            }
            _delegate.mouseDragged(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            if (!fastPath) {
                if (_delegate != null && header.isEnabled()) {
                    _delegate.mouseReleased(e);
                }
            }
            // Runs even when the header is disabled or no delegate is installed.
            super.mouseReleased(e);
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            super.mouseEntered(e);
            if (!fastPath) {
                if (_delegate == null)
                    return;
            }
            if (!fastPath) {
                if (!header.isEnabled())
                    return;
            }
            _delegate.mouseEntered(e);
        }

        @Override
        public void mouseExited(MouseEvent e) {
            super.mouseExited(e);
            if (!fastPath) {
                if (_delegate == null) {
                    return;
                }
            }
            if (!fastPath) {
                if (!header.isEnabled()) {
                    return;
                }
            }
            _delegate.mouseExited(e);
        }
    }

    /**
     * Static, so changing it affects every instance of this UI at once.
     */
    public static boolean fastPath = false;
}
