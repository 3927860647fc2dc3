/*
 * Next button action: it leaves the move to the current page's canGoNext, so each page decides
 * whether and how to advance.
 */
package imageviewer.dropbox;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class NextPageAction extends AbstractAction {
    final ShareDialog shareDialog;

    NextPageAction(ShareDialog dialog, String caption) {
        super(caption);
        shareDialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        DropboxDialogPage page = (DropboxDialogPage) shareDialog.getCurrentPage();
        page.canGoNext();
    }
}
