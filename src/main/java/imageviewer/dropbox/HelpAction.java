/*
 * Help button action: it restores the dialog's How It Works banner and does nothing when
 * createBannerPanel has not yet created it.
 */
package imageviewer.dropbox;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

class HelpAction extends AbstractAction {
    final ShareDialog shareDialog;

    HelpAction(ShareDialog dialog, String caption, Icon helpIcon) {
        super(caption, helpIcon);
        shareDialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        if (shareDialog.bannerPanel != null)
            shareDialog.bannerPanel.restore();
    }
}
