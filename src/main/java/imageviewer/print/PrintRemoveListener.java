/*
 * Forwards the remove-page button's click to PrintPageNavigator.onRemovePage, which asks before
 * deleting the selected page.
 */
package imageviewer.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PrintRemoveListener implements ActionListener {

    final PrintPageNavigator navigator;

    PrintRemoveListener(PrintPageNavigator navigator) {
        this.navigator = navigator;
    }

    public void actionPerformed(ActionEvent e) {
        navigator.onRemovePage(e);
    }

}
