// Stand-in for the commercial JIDE class com.jidesoft.plaf.basic.BasicCellStyleTableHeaderUIDelegate (not served):
// paints a table header cell by cell with the header's renderers, the cell style of a CellStyleTableHeader
// applied, and tracks the column under the mouse.
package com.jidesoft.plaf.basic;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import com.jidesoft.plaf.DelegateTableHeaderUI;
import com.jidesoft.plaf.TableHeaderUIDelegate;

public class BasicCellStyleTableHeaderUIDelegate implements TableHeaderUIDelegate {
    protected JTableHeader _header;
    protected CellRendererPane _rendererPane;

    public BasicCellStyleTableHeaderUIDelegate(JTableHeader header, CellRendererPane rendererPane) {
        _header = header;
        _rendererPane = rendererPane;
    }

    private Component rendererComponent(int viewColumn) {
        TableColumn column = _header.getColumnModel().getColumn(viewColumn);
        TableCellRenderer renderer = column.getHeaderRenderer();
        if (renderer == null) {
            renderer = _header.getDefaultRenderer();
        }
        return renderer.getTableCellRendererComponent(_header.getTable(), column.getHeaderValue(), false, false, -1, viewColumn);
    }

    public void paint(Graphics g, JComponent c) {
        TableColumnModel model = _header.getColumnModel();
        if (model.getColumnCount() <= 0) {
            return;
        }
        Rectangle clip = g.getClipBounds();
        for (int i = 0; i < model.getColumnCount(); i++) {
            Rectangle r = _header.getHeaderRect(i);
            if (clip != null && !clip.intersects(r)) {
                continue;
            }
            _rendererPane.paintComponent(g, rendererComponent(i), _header, r.x, r.y, r.width, r.height, true);
        }
        _rendererPane.removeAll();
    }

    public Dimension getPreferredSize(JComponent c) {
        int height = 0;
        int width = 0;
        TableColumnModel model = _header.getColumnModel();
        for (int i = 0; i < model.getColumnCount(); i++) {
            height = Math.max(height, rendererComponent(i).getPreferredSize().height);
            width += model.getColumn(i).getPreferredWidth();
        }
        return new Dimension(width, height);
    }

    public void uninstallAllListeners() {
        _header = null;
        _rendererPane = null;
    }

    private void updateRollover(MouseEvent e, boolean inside) {
        if (_header != null && _header.getUI() instanceof DelegateTableHeaderUI) {
            ((DelegateTableHeaderUI) _header.getUI()).setRolloverColumn(inside ? _header.columnAtPoint(e.getPoint()) : -1);
        }
    }

    public void mouseClicked(MouseEvent e) { }
    public void mousePressed(MouseEvent e) { }
    public void mouseReleased(MouseEvent e) { }
    public void mouseEntered(MouseEvent e) { updateRollover(e, true); }
    public void mouseExited(MouseEvent e) { updateRollover(e, false); }
    public void mouseMoved(MouseEvent e) { updateRollover(e, true); }
    public void mouseDragged(MouseEvent e) { }
}
