package imageviewer.widgets;

import imageviewer.utility.GUIUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * DisplayModeGrid swing component for showing a grid of choosable cells.
 */
public class DisplayModeGrid extends JLayeredPane implements ComponentListener, PropertyChangeListener {
    /**
     * Color for when the cell is both hovered and selected.
     */
    public static final Color BOTH_COLOR = new Color(217, 74, 36);
    /**
     * Color for when the cell is hovered but not selected.
     */
    public static final Color ROW_COLOR = new Color(190, 32, 38);
    /**
     * Color for when the cell has been selected.
     */
    public static final Color HIGHLIGHT_COLOR = new Color(244, 116, 33);
    /**
     * Default color for unselected cells.
     */
    public static final Color DEFAULT_COLOR = Color.DARK_GRAY;
    /**
     * Background images shared by all cells, one per color state.
     */
    static BufferedImage bothImage = null, rowImage = null, colImage = null,
            plainImage = null;
    /**
     * May be null; the grid then never syncs its hovered cells to an outside size.
     */
    private SizeSource sizeSource = null;
    /**
     * Popup owner component. A JPopupMenu is closed by a simulated click beside it,
     * any other component is hidden on cell click.
     */
    Component popupComponent = null;
    /**
     * The grid panel, layout, label and cells stay null until buildGrid runs, so hoverCells and
     * selectCells check for null.
     */
    private JPanel gridPanel = null;
    private GridLayout gridLayout = null;
    private JLabel sizeLabel = null;
    /**
     * Fixed 8 x 8 grid; buildGrid sizes the cell array from these two counts.
     */
    private int rowCount = 8;
    private int columnCount = 8;
    /**
     * The current rows and columns are the display mode shown by hovered cells. The selected
     * counts are 1-based and become 0 after the mouse leaves a cell.
     */
    private int currentRows = 1;
    private int currentCols = 1;
    private int selectedRows = 1;
    private int selectedCols = 1;
    private GridCell[][] cells;
    AbstractAction action = null;
    String actionPrefix = "";
    /**
     * Screen position of the last mouse release, written by GridCell so RobotClickTask can move
     * the pointer back after its click.
     */
    int mouseScreenX = 0;
    int mouseScreenY = 0;
    /**
     * Adds and click handling lock on this list, but SelectionNotifier reads it without the lock.
     */
    final ArrayList sizeListeners = new ArrayList();
    private static int instanceCount = 0;

    /**
     * Create a grid for cell selection.
     *
     * @param source SizeSource where the initially highlighted cells will be obtained.
     */
    public DisplayModeGrid(SizeSource source) {
        sizeSource = source;
        // 254 minus the 3-pixel border on each side leaves 248, which gives 8 cells of 31 pixels.
        setPreferredSize(new Dimension(254, 254));
        setOpaque(true);
    }

    /**
     * Must be called before the grid is shown. Calling it twice adds a second panel and label.
     */
    public void buildGrid() {
        setFocusable(false);
        gridPanel = new JPanel();
        gridPanel.setPreferredSize(this.getPreferredSize());

        Border back = BorderFactory.createLineBorder(Color.LIGHT_GRAY, 3);

        gridPanel.setBorder(back);
        gridPanel.setBackground(Color.LIGHT_GRAY);

        gridLayout = new GridLayout(rowCount, columnCount, 0, 0);

        gridPanel.setLayout(gridLayout);
        cells = new GridCell[rowCount][columnCount];

        for (int r = 0; r < rowCount; r++) {
            for (int c = 0; c < columnCount; c++) {
                cells[r][c] = new GridCell(this, this, r, c);
                gridPanel.add(cells[r][c]);
            }
        }
        add(gridPanel, JLayeredPane.DEFAULT_LAYER);
        // JLayeredPane does no layout of its own, so without explicit bounds the panel would have
        // zero size.
        gridPanel.setBounds(0, 0, getPreferredSize().width, getPreferredSize().height);

        int sx = (int) getPreferredSize().getHeight();

        // Font size is one sixth of the height, so 254 / 6 gives 42.
        sizeLabel = new JLabel(currentCols + " x " + currentRows);
        sizeLabel.setFont(new Font("Tahoma", Font.BOLD, sx / 6));
        // Translucent white, alpha 200, so the cells show through the size text.
        sizeLabel.setForeground(new Color(255, 255, 255, 200));
        sizeLabel.setOpaque(false);
        sizeLabel.setHorizontalAlignment(SwingConstants.CENTER);
        sizeLabel.setVerticalAlignment(SwingConstants.CENTER);

        sizeLabel.setBounds(0, 0, getPreferredSize().width, getPreferredSize().height);
        // POPUP_LAYER lies above DEFAULT_LAYER, so the label is drawn over the cells.
        add(sizeLabel, JLayeredPane.POPUP_LAYER);

        // Registered last so componentShown always finds the cells and label built.
        addComponentListener(this);

    }

    /**
     * Invoked when the component's size changes.
     *
     * @param e ComponentListerner's event object.
     */
    public void componentResized(ComponentEvent e) {
    }

    /**
     * Invoked when the component's position changes.
     *
     * @param e ComponentListerner's event object.
     */
    public void componentMoved(ComponentEvent e) {
    }

    /**
     * Invoked when the component has been shown.
     *
     * @param e ComponentListerner's event object.
     */
    public void componentShown(ComponentEvent e) {
        // Each time the grid is shown, the hovered rectangle is reset to the source's current
        // size.
        if (sizeSource != null) setDisplayMode(sizeSource.getRowCount(), sizeSource.getColumnCount());
    }

    /**
     * Invoked when the component has been hidden.
     *
     * @param e ComponentListerner's event object.
     */
    public void componentHidden(ComponentEvent e) {
    }

    /**
     * Paints the component.
     *
     * @param g Graphics to use.
     */
    protected void paintComponent(Graphics g) {
        // Only re-marks the cells when the source's size differs from the one shown, not on every
        // paint.
        if (sizeSource != null && (currentCols != sizeSource.getColumnCount()
                || currentRows != sizeSource.getRowCount())) {
            setDisplayMode(sizeSource.getRowCount(), sizeSource.getColumnCount());
        }
        super.paintComponent(g);
    }

    /**
     * Marks all cells up to the given row and column as hovered, the others as not hovered.
     *
     * @param row last hovered row.
     * @param col last hovered column.
     */
    public void hoverCells(int row, int col) {
        // Marks the rectangle from the top-left corner to (row, col). A negative row or col
        // unmarks every cell.
        if (cells != null) {
            for (int r = 0; r < rowCount; r++) {
                for (int c = 0; c < columnCount; c++) {
                    if (r <= row && c <= col) cells[r][c].setHovered(true);
                    else cells[r][c].setHovered(false);
                }
            }
        }
        if (sizeLabel != null) sizeLabel.setText(currentCols + " x " + currentRows);
    }

    /**
     * Marks all cells up to the given row and column as selected, the others as not selected.
     *
     * @param row last selected row.
     * @param col last selected column.
     */
    public void selectCells(int row, int col) {
        // Stored as counts, so passing (-1, -1) leaves 0 and deselects all cells.
        selectedRows = row + 1;
        selectedCols = col + 1;
        if (cells != null) {
            for (int r = 0; r < rowCount; r++) {
                for (int c = 0; c < columnCount; c++) {
                    if (r <= row && c <= col) cells[r][c].setSelected(true);
                    else cells[r][c].setSelected(false);
                }
            }
        }

        if (sizeLabel != null) {
            // With zero counts, the label falls back to the current display mode.
            if (selectedCols > 0 && selectedRows > 0) sizeLabel.setText(selectedCols + " x " + selectedRows);
            else sizeLabel.setText(currentCols + " x " + currentRows);
        }
    }

    /**
     * Returns the currently selected row size.
     *
     * @return number of currently selected rows.
     */
    public int getSelectedRows() {
        return selectedRows;
    }

    /**
     * Returns the currently selected column size.
     *
     * @return number of currently selected columns.
     */
    public int getSelectedCols() {
        return selectedCols;
    }

    /**
     * Change's the grid state to the given number of columns and rows.
     *
     * @param rows number of rows.
     * @param cols number of columns.
     */
    public void setDisplayMode(int rows, int cols) {
        currentCols = cols;
        currentRows = rows;
        // A mode of n rows by m columns marks cells 0..n-1 by 0..m-1.
        hoverCells(currentRows - 1, currentCols - 1);
    }


    /**
     * Set a popup component for hiding.
     *
     * @param popupComponent Component to hide on cell click.
     */
    public void setPopupComponent(Component popupComponent) {
        this.popupComponent = popupComponent;
    }

    /**
     * Set an action on this command.
     *
     * @param a action which gets fired.
     */
    public void setAction(AbstractAction a) {
        // Detaches from the previous action so its enabled changes no longer reach this grid.
        if (this.action != null) this.action.removePropertyChangeListener(this);
        this.action = a;
        if (a != null) {
            // Syncs the enabled state at once instead of waiting for the next property change.
            updateEnabled();
            this.action.addPropertyChangeListener(this);
        }
    }

    public void setActionPrefix(String actionPrefix) {
        this.actionPrefix = actionPrefix;
    }

    /**
     * Update the enabled status.
     */
    private void updateEnabled() {
        if (this.action != null) {
            // When disabled, the cells ignore mouse enter and release.
            this.setEnabled(this.action.isEnabled());
        }
    }

    /**
     * Handle any propery change.
     *
     * @param e propery change event.
     */
    public void propertyChange(PropertyChangeEvent e) {
        updateEnabled();
    }

    /**
     * Add a size selection listener.
     *
     * @param listener listener to add.
     */
    public void addSizeListener(SizeListener listener) {
        synchronized (sizeListeners) {
            sizeListeners.add(listener);
        }
    }


    /**
     * Handle click event.
     *
     * @param row               row chosen.
     * @param col               col chosen.
     */
    public void handleCellClick(int row, int col) {
        synchronized (sizeListeners) {
            if (popupComponent != null) {
                // A JPopupMenu is closed from a separate thread by a robot click. That thread
                // sends the notification itself, so this return prevents a second one.
                if (popupComponent instanceof JPopupMenu) {
                    RobotClickTask r = new RobotClickTask(this, row, col);
                    Thread t = new Thread(r);
                    t.start();
                    return;
                } else {
                    // Any other popup component is hidden directly before listeners are notified.
                    popupComponent.setVisible(false);

                }
            }
            notifySelection(row, col);
        }
    }

    /**
     * Notify any selection listeners and the attached action.
     *
     * @param rowIndex row chosen.
     * @param colIndex column chosen.
     */
    protected void notifySelection(int rowIndex, int colIndex) {
        // The notifier takes the column index before the row index.
        Runnable r = new SelectionNotifier(this, colIndex, rowIndex, this);
        GUIUtil.runOnEventThread(r, false);

    }


}
