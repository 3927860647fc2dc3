/*
 * Runs off the event thread to close a popup menu by a synthetic left click just beside it, then
 * reports the chosen cell.
 */
package imageviewer.widgets;

import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;

class RobotClickTask implements Runnable {

	final int row;
	final int col;
	final DisplayModeGrid owner;

	RobotClickTask(DisplayModeGrid owner, int row, int col) {
		this.owner = owner;
		this.row = row;
		this.col = col;
	}

	public void run() {
		try {
			Robot bot = new Robot();
			Point p = owner.popupComponent.getLocationOnScreen();

			// Click just beside the popup to close it, then return the mouse.
			bot.mouseMove(p.x - 8, p.y);
			bot.mousePress(InputEvent.BUTTON1_MASK);
			bot.mouseRelease(InputEvent.BUTTON1_MASK);
			// Returns the pointer to where the user released it; the pause lets the closing click
			// be handled before the selection is reported.
			bot.mouseMove(owner.mouseScreenX, owner.mouseScreenY);
			bot.delay(100);
			owner.notifySelection(row, col);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
