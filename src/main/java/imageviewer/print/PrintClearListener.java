/*
 * Forwards the clear-page button's click to PrintPageNavigator.onClearPage, which asks before
 * resetting the selected page's views.
 */
package imageviewer.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PrintClearListener implements ActionListener {

    final PrintPageNavigator navigator;

    PrintClearListener(PrintPageNavigator navigator) {
        this.navigator = navigator;
    }

    public void actionPerformed(ActionEvent e) {
        navigator.onClearPage(e);
    }

}
