/*
 * Forwards the remove-all button's click to PrintPageNavigator.onRemoveAllPages, which asks for
 * confirmation before clearing every page.
 */
package imageviewer.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PrintRemoveAllListener implements ActionListener {

    final PrintPageNavigator navigator;

    PrintRemoveAllListener(PrintPageNavigator navigator) {
        this.navigator = navigator;
    }

    public void actionPerformed(ActionEvent e) {
        navigator.onRemoveAllPages(e);
    }

}
