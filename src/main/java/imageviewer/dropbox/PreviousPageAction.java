/*
 * Previous button action: it leaves the move to the current page's canGoBack, so each page decides
 * whether and how to step back.
 */
package imageviewer.dropbox;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class PreviousPageAction extends AbstractAction {
    final ShareDialog shareDialog;

    PreviousPageAction(ShareDialog dialog, String caption) {
        super(caption);
        shareDialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        DropboxDialogPage page = (DropboxDialogPage) shareDialog.getCurrentPage();
        page.canGoBack();
    }
}
