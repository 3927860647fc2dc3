package imageviewer.widgets;

import imageviewer.ImageViewer;
import imageviewer.hanging.ViewLayout;
import imageviewer.hangingprotocol.HangingProtocolRuleDialog;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JComponent;

/**
 *	ImageGridPanel represents a grid of ViewLayout objects.
 *	It draws the grid and handles the selection of a grid cell.
 */
public class ImageGridPanel extends JComponent implements MouseListener {

	private int columns = 1;
	private int rows = 1;
	/**
	 * -1 means no cell is selected, and painting then skips the highlight.
	 */
	private int selectedIndex = -1;
	private boolean numbersVisible = true;
	private boolean selectable = true;
	/**
	 * One ViewLayout per grid cell in row-major order; setGridSize keeps the count equal to
	 * columns * rows.
	 */
	private Vector cells = new Vector();
	private ImageViewer viewer = null;
	private HangingProtocolRuleDialog helper = null;
	private final ArrayList listeners = new ArrayList();

	/**
	 *	Creates a 1x1 grid by default.
	 */
	public ImageGridPanel(ImageViewer iv) {
		viewer = iv;
		columns = 1;
		rows = 1;
		cells.addElement(new ViewLayout(viewer));
		addMouseListener(this);
	}


	/**
	 * Registers an object to receive notification of events when the image
	 * grid is changed.
	 * @param listener Object which is notified when the selected grid is changed.
	 */
	public void addGridListener(GridListener listener) {
		synchronized(listeners) {
			listeners.add(listener);
		}
	}

	/**
	 * notifyListeners is called to notify the listeners if the selected grid has changed.
	 * This method is called from mousePressed.
	 *
	 * @param previousIndex The previously selected grid index
	 * @param newIndex The newly selected grid index
	 */
	public void notifyListeners(int previousIndex, int newIndex) {
		// The list lock is held while each listener runs.
		synchronized(listeners) {
			for(int i = 0; i < listeners.size(); i++) {
				((GridListener)listeners.get(i)).gridChanged(previousIndex, newIndex);
			}
		}
	}
	/**
	 * @return Returns the number of columns.
	 */
	public int getColumns() {
		return columns;
	}


	/**
	 * @return Returns the number of rows.
	 */
	public int getRows() {
		return rows;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * An index out of range gives null rather than an exception.
	 */
	public ViewLayout getCell(int index) {
		if(index < 0 || index >= cells.size()) {
			return null;
		}
		return (ViewLayout)cells.elementAt(index);
	}

	/**
	 * Sets the grid size.
	 *
	 * @param columns The number of columns in the grid
	 * @param rows The number of rows in the grid
	 */
	public void setGridSize(int columns, int rows) {
		this.columns = columns;
		this.rows = rows;

		// Shrinking drops cells from the end and growing appends new ones, so cells that remain
		// keep their layouts.
		while(cells.size() > this.columns * this.rows) {
			cells.removeElementAt(cells.size() - 1);
		}

		while(cells.size() < this.columns * this.rows) {
			ViewLayout vl = new ViewLayout(viewer);
			// A new cell is given its own position as its selected index.
			vl.setSelectedIndex(cells.size());
			cells.addElement(vl);
		}

		this.repaint();
	}


	/**
	 * Sets the grid size of the cell at the given index.
	 *
	 * @param cellIndex The index of the cell
	 * @param columns The number of columns in the cell grid
	 * @param rows The number of rows in the cell grid
	 */
	public void setCellGrid(int cellIndex, int columns, int rows) {
		ViewLayout vl = getCell(cellIndex);
		if(vl != null) {
			vl.setGridSize(columns, rows);
			this.repaint();
		}
	}

	/**
	 * Sets the selected grid
	 */
	public void setSelectedIndex(int index) {
		selectedIndex = index;
		this.repaint();
	}

	/**
	 * Is called automatically when this component needs repainting.
	 */
	public synchronized void paintComponent(Graphics g) {
		Graphics2D g2d1 = (Graphics2D)g;

		double width = this.getWidth();
		double height = this.getHeight();
		Stroke savedStroke = g2d1.getStroke();
		Color savedColor = g2d1.getColor();
		Font savedFont = g2d1.getFont();

		g2d1.setColor(this.getBackground());
		g2d1.fillRect(0, 0, (int)width, (int)height);

		Color lightBlue = new Color(122, 138, 153);
		Color cellColor = Color.DARK_GRAY;
		Stroke stroke1 = new BasicStroke(3);
		Stroke stroke2 = new BasicStroke(1);

		g2d1.setColor(Color.BLACK);
		// A 3-pixel background border surrounds the black grid, so all cell geometry is offset by
		// 3 and shrunk by 6. E.g. width 306 with 3 columns gives 100-pixel cells starting at 3,
		// 103 and 203.
		g2d1.fillRect(3, 3, (int)(width - 6 + 0.5), (int)(height - 6 + 0.5));

		double cellWidth = (width - 6.0) / (double)(columns);
		double cellHeight = (height - 6.0) / (double)(rows);

		g2d1.setColor(cellColor);
		g2d1.setStroke(stroke2);
		int index = 0;
		// The thin lines inside each cell are drawn first; the thick cell separators then go over
		// them.
		for(int r = 0; r < rows; r++) {
			for(int c = 0; c < columns; c++) {
				ViewLayout cell = getCell(index);
				if(cell != null) {
					double cellWidth2 = cellWidth / (double)cell.getRows();
					double cellHeight2 = cellHeight / (double)cell.getColumns();
					double x = 3.0 + (double)c * cellWidth;
					double y = 3.0 + (double)r * cellHeight;
					for(int i = 1; i < cell.getRows(); i++) {
						g2d1.drawLine((int)(x + (double)i * cellWidth2 + 0.5), (int)(y + 0.5), (int)(x + (i * cellWidth2) + 0.5), (int)(y + cellHeight + 0.5));
					}
					for(int i = 1; i < cell.getColumns(); i++) {
						g2d1.drawLine((int)(x + 0.5), (int)(y + (double)i * cellHeight2 + 0.5), (int)(x + cellWidth + 0.5), (int)(y + (i * cellHeight2) + 0.5));
					}
				}
				index++;
			}
		}

		g2d1.setColor(lightBlue);
		g2d1.setStroke(stroke1);
		for(int c = 1; c < columns; c++) {
			g2d1.drawLine((int)(3 + (double)c * cellWidth + 0.5), 3, (int)(3 + (double)c * cellWidth + 0.5), (int)(height - 3 + 0.5));
		}
		for(int r = 1; r < rows; r++) {
			g2d1.drawLine(3, (int)(3 + (double)r * cellHeight + 0.5), (int)(width - 3 + 0.5), (int)(3 + (double)r * cellHeight + 0.5));
		}

		g2d1.setColor(lightBlue);
		g2d1.setStroke(stroke1);
		g2d1.drawRect(3, 3, (int)(width - 6 + 0.5), (int)(height - 6 + 0.5));

		if(numbersVisible) {
			FontMetrics fm = g2d1.getFontMetrics(g2d1.getFont());
			int number = 1;
			for(int r = 0; r < rows; r++) {
				// Numbers run from 1 in row-major order. Half the ascent lowers the baseline so
				// the text sits roughly centred in the cell.
				double y = 3.0 + (r * cellHeight) + (cellHeight / 2.0);
				for(int c = 0; c < columns; c++) {
					double x = 3.0 + (c * cellWidth) + (cellWidth / 2.0);
					String s = "" + number;
					int ww = fm.stringWidth(s);
					int hh = fm.getAscent();
					g2d1.drawString(s, (int)(x - ww / 2 + 0.5), (int)(y + hh / 2 + 0.5));
					number++;
				}
			}
		}

		if(selectedIndex != -1) {
			// The selected index is mapped back to a row and column in row-major order.
			int r = selectedIndex / columns;
			int c = selectedIndex % columns;
			//paint the selected grid
			g2d1.setColor(Color.YELLOW);
			float[] dash = {4, 3};
			g2d1.setStroke(new BasicStroke(2, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash, 0));
			// The dashed frame is inset 1 pixel inside the selected cell.
			g2d1.drawRect((int)(3 + (c * cellWidth) + 1.0 + 0.5), (int)(3 + (r * cellHeight) + 1.0 + 0.5), (int)(cellWidth - 2.0 + 0.5), (int)(cellHeight - 2.0 + 0.5));
		}

		// The caller's stroke, color and font are restored.
		g2d1.setStroke(savedStroke);
		g2d1.setColor(savedColor);
		g2d1.setFont(savedFont);
	}



	/**
	 * implements mouseClick of MouseListener.
	 */
	public void mouseClicked(MouseEvent me) {}

	/**
	 * implements mouseEntered of MouseListener.
	 */
	public void mouseEntered(MouseEvent me) {
	}
	/**
	 * implements mouseExited of MouseListener.
	 */
	public void mouseExited(MouseEvent me) {
	}

	/**
	 * implements mousePressed of MouseListener.
	 */
	public void mousePressed(MouseEvent me) {
		if(selectable) {
			int previousIndex = selectedIndex;
			double width = this.getWidth();
			double height = this.getHeight();
			int x = me.getX();
			int y = me.getY();
			double cellWidth = (width - 6.0) / (double)(columns);
			double cellHeight = (height - 6.0) / (double)(rows);
			// The border is removed before dividing, e.g. x 253 with 100-pixel cells gives column
			// 2. The cast truncates toward zero, so clicks in the left or top border land in the
			// first column or row.
			int c = (int)((x - 3) / cellWidth);
			int r = (int)((y - 3) / cellHeight);
			// Clicks on the right or bottom border would give index columns or rows, so they are
			// clamped to the last cell.
			if(c >= columns) c = columns - 1;
			if(r >= rows) r = rows - 1;
			selectedIndex = r * columns + c;
			this.repaint();
			// Listeners are notified even when the same cell is pressed again.
			notifyListeners(previousIndex, selectedIndex);
		}
	}

	/**
	 * implements mouseReleased of MouseListener.
	 */
	public void mouseReleased(MouseEvent me) {
	}


}
