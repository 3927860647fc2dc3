package imageviewer.widgets;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.plaf.ComboBoxUI;

/**
 *	A combobox that displays a number of rows and columns and allows user
 *	to interactively define the dimensions of a grid.
 */
public class DisplayModeChooserComboBox extends JComboBox implements ComponentListener {

	protected boolean initialized = false;
	protected int rows = 2;
	protected int columns = 3;
	protected JWindow popup;
	protected DisplayModeGrid chooser;
	private final ArrayList listeners = new ArrayList();

	/**
	 *	Constructor, initializes the custom UI.
	 */
	public DisplayModeChooserComboBox() {
		installCustomUI();
	}


	/**
	 * installCustomUI installs a custom UI which wraps the current UI
	 * and suppresses the normal popup.
	 */
	protected final void installCustomUI() {
		//Set the maximumRowCount to zero in order to avoid the normal popup to be shown
		setMaximumRowCount(0);
		ComboBoxUI oldUI = this.getUI();
		// The current UI is wrapped rather than replaced, so painting and sizing stay with the
		// look and feel.
		setUI(new DisplayModeChooserComboBox$NoPopupComboBoxUI(this, this, oldUI));
		// Resize, move and show events trigger the first initPopup.
		addComponentListener(this);
	}

	/**
	 * initPopup instantiates the JWindow popup and sets up the popup for use.
	 * Note: this popup only gets instantiated when the component is first
	 * resized, moved or shown.
	 */
	protected void initPopup() {
		// The popup and listeners are built only once; the listeners registered below would
		// otherwise receive every event twice.
		if(initialized) return;

		setEditable(false);

		int w = getWidth();
		// Before layout the width is 0; 254 is used instead, and the popup is always square.
		if(w == 0) w = 254;

		Dimension size = new Dimension(w, w);

		chooser = new DisplayModeGrid(null);
		chooser.setPreferredSize(size);
		chooser.buildGrid();
		chooser.setDisplayMode(columns, rows);

		Window parent;
		for (
		        parent = SwingUtilities.getWindowAncestor(this);
		        !((parent == null) ||
		                (parent instanceof Frame) ||
		                (parent instanceof Dialog) ||
		                (parent instanceof Window));
		        parent = SwingUtilities.getWindowAncestor(parent)
		) {}
		popup = new JWindow(parent);
		// Showing the popup must not take focus from the combo box.
		popup.setFocusable(false);
		popup.setFocusableWindowState(false);
		popup.setPreferredSize(size);
		popup.setSize(size);
		popup.getContentPane().setLayout(new BorderLayout());
		popup.getContentPane().add(chooser, BorderLayout.CENTER);
		popup.pack();

		chooser.addSizeListener(new ComboSizeListener(this));
		refreshLabel();
		this.addActionListener(new ComboActionListener(this));
		this.addPopupMenuListener(new ComboPopupListener(this));

		initialized = true;
	}

	/**
	 * Registers an object to receive notification of events when the user
	 * makes a selection in the chooser.
	 * @param listener Object which is notified when the displaymode is choosen.
	 */
	public void addSelectionListener(SizeListener listener) {
		synchronized(listeners) {
			listeners.add(listener);
		}
	}

	/**
	 * notifyListeners is called to notify the listeners if the display mode has changed.
	 * This method is called from onPopupHide.
	 *
	 * @param columns The number of columns in the new display mode.
	 * @param rows The number of rows in the new display mode
	 */
	public void notifyListeners(int columns, int rows) {
		// The lock is held only while fetching each listener, not during the callback, so a
		// callback may register listeners; those added during the loop are called too.
		int ndx = 0;
		boolean running = true;
		while(running) {
			SizeListener listener = null;
			synchronized(listeners) {
				if(ndx < listeners.size()) {
					listener = (SizeListener)listeners.get(ndx++);
				}
				else {
					running = false;
				}
			}
			if(listener != null) {
				listener.onSizeChosen(columns, rows);
			}
		}
	}



	/**
	 * refreshLabel is called from initPopup and from setGridSize
	 * to show the current display mode.
	 */
	protected void refreshLabel() {
		this.removeAllItems();
		// The single item shows "rows x columns" and is kept selected.
		this.addItem("" + rows + " x " + columns);
		setSelectedIndex(0);
	}

	/**
	 * @return Returns the columns.
	 */
	public int getColumns() {
		return columns;
	}


	/**
	 * @return Returns the rows.
	 */
	public int getRows() {
		return rows;
	}


	/**
	 * @return Returns the initialized.
	 */
	public boolean isInitialized() {
		return initialized;
	}


	/**
	 * @return Returns the popup.
	 */
	public JWindow getPopup() {
		return popup;
	}


	/**
	 * Sets the grid size. This method is called from onPopupHide.
	 *
	 * @param columns The number of columns in the grid
	 * @param rows The number of rows in the grid
	 */
	public void setGridSize(int columns, int rows) {
		// The label is rebuilt only when the size actually changes.
		if(this.rows != rows || this.columns != columns) {
			this.rows = rows;
			this.columns = columns;

			refreshLabel();
		}
	}


	/**
	 * Sets the grid size and notifies the listeners.
	 *
	 * @param columns The number of columns in the grid
	 * @param rows The number of rows in the grid
	 */
	public void setSizeAndNotify(int columns, int rows) {
		setGridSize(columns, rows);
		notifyListeners(columns, rows);
	}


	/**
	 * onPopupShow is called from the interface PopupMenuListener.
	 */
	public void onPopupShow(PopupMenuEvent pme) {
		chooser.setDisplayMode(columns, rows);
		Point p = this.getLocationOnScreen();
		// The popup opens directly below the combo box on screen.
		popup.setLocation(p.x, p.y + this.getHeight());
		popup.setVisible(true);
		popup.pack();
	}

	/**
	 * onPopupCancel is called from the interface PopupMenuListener.
	 */
	public void onPopupCancel(PopupMenuEvent pme) {
	}

	/**
	 * onPopupHide is called from the interface PopupMenuListener.
	 */
	public void onPopupHide(PopupMenuEvent pme) {

		if(popup.isVisible()) {
			popup.dispose();
		}

		int rows = chooser.getSelectedRows();
		int columns = chooser.getSelectedCols();
		// A selection with zero rows or columns is ignored and not reported.
		if(rows > 0 && columns > 0) {
			setGridSize(rows, columns);
			notifyListeners(rows, columns);
		}
	}


	public void onAction(ActionEvent ae) {
	}


	/**
	 * componentResized is called from the interface ComponentListener.
	 */
	public void componentResized(ComponentEvent e) {

		if(!initialized) {
			initPopup();
		}
	}

	/**
	 * componentMoved is called from the interface ComponentListener.
	 */
	public void componentMoved(ComponentEvent e) {
		if(!initialized) {
			initPopup();
		}
	}

	/**
	 * componentShown is called from the interface ComponentListener.
	 */
	public void componentShown(ComponentEvent e) {
		if(!initialized) {
			initPopup();
		}
	}

	/**
	 * componentHidden is called from the interface ComponentListener.
	 */
	public void componentHidden(ComponentEvent e) {
	}
}
