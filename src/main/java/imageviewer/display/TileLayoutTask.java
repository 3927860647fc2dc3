/*
 * Runnable that rebuilds a series panel as a rows-by-columns grid with 2-pixel gaps. It adds each
 * image panel's scroll pane in vector order, then revalidates and repaints.
 */
package imageviewer.display;

import java.awt.GridLayout;
import java.util.Vector;

class TileLayoutTask implements Runnable{
	final int rows;
	final int columns;
	final Vector panels;
	final SeriesDisplayPanel display;
	
	TileLayoutTask(SeriesDisplayPanel display, int rows, int columns, Vector panels){
		this.display = display;
		this.rows = rows;
		this.columns = columns;
		this.panels = panels;
	}
	
	public void run(){
		display.removeAll();
		// Create grid layout manager
		GridLayout g = new GridLayout(rows,
				columns);
		g.setHgap(2);
		g.setVgap(2);
		display.setLayout(g);

		// Every element must be an ImageDisplayPanelStd or the cast fails. With rows nonzero,
		// GridLayout derives the column count from the number of panels: rows 2 and columns 2 with
		// 5 panels give 3 columns.
		for (int i = 0; i < panels.size(); i++) {
			ImageDisplayPanelStd p = (ImageDisplayPanelStd) panels
					.elementAt(i);
			display.add(p.getScrollPane());
		}

		display.validate();
		display.repaint();
	}
}
