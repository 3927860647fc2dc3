/*
 * Forwards the append-page button's click to PrintPageNavigator.onAppendPage, which adds a page at
 * the end and selects it.
 */
package imageviewer.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PrintAppendListener implements ActionListener {

    final PrintPageNavigator navigator;

    PrintAppendListener(PrintPageNavigator navigator) {
        this.navigator = navigator;
    }

    public void actionPerformed(ActionEvent e) {
        navigator.onAppendPage(e);
    }

}
