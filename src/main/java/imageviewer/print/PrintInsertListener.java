/*
 * Forwards the insert-page button's click to PrintPageNavigator.onInsertPage, which inserts a page
 * at the currently selected index.
 */
package imageviewer.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PrintInsertListener implements ActionListener {

    final PrintPageNavigator navigator;

    PrintInsertListener(PrintPageNavigator navigator) {
        this.navigator = navigator;
    }

    public void actionPerformed(ActionEvent e) {
        navigator.onInsertPage(e);
    }

}
