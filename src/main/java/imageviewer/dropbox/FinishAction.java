/*
 * Finish button action: it closes and disposes the share dialog with result 0, but only after the
 * pages in its page list report themselves valid.
 */
package imageviewer.dropbox;

import com.jidesoft.dialog.PageList;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class FinishAction extends AbstractAction {
    final ShareDialog shareDialog;

    FinishAction(ShareDialog dialog, String caption) {
        super(caption);
        shareDialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        PageList pages = shareDialog.getPageList();
        boolean canFinish = true;
        // Stops at the first page whose checkPageValid returns false and leaves the dialog open;
        // every page must be a DropboxDialogPage or the cast fails.
        for (int i = 0; i < pages.getPageCount() && canFinish; i++) {
            DropboxDialogPage p = (DropboxDialogPage) pages.getPage(i);
            canFinish = p.checkPageValid();
        }
        if (!canFinish) return;

        shareDialog.setDialogResult(0);
        shareDialog.setVisible(false);
        shareDialog.dispose();
    }
}
