/*
 * Puts accountInUsePanel on the account panel in a busy state. The stored account's name and email
 * are shown, the updating label and progress bar appear, and the link button and the account,
 * encryption and cancel controls are disabled.
 */
package imageviewer.dropbox;

import com.dropbox.core.v2.users.FullAccount;

import java.awt.BorderLayout;

class LoggedInViewUpdater implements Runnable {

    final DropboxAccountPanel controller;

    LoggedInViewUpdater(DropboxAccountPanel controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        // The link button is shown only when the sender account may change its storage token, and
        // here it is disabled either way.
        controller.linkNewButton.setVisible(
                controller.getController().getShareOptions().getSenderAccount().getCanChangeStorageToken());
        controller.linkNewButton.setEnabled(false);

        // With no stored Dropbox account, both values read "-".
        if (controller.getController().getShareOptions().getDropboxAccount() != null) {
            FullAccount account = controller.getController().getShareOptions().getDropboxAccount();
            controller.displayNameValue.setText(account.getName().getDisplayName());
            controller.userIdValue.setText(account.getEmail());
        } else {
            controller.displayNameValue.setText("-");
            controller.userIdValue.setText("-");
        }
        controller.nextExplLabel.setVisible(false);

        controller.updatingLabel.setVisible(true);
        controller.updatingProgress.setVisible(true);
        controller.getController().setAccountEnabled(false);
        controller.getController().setEncryptionEnabled(false);
        controller.getController().getCancelAction().setEnabled(false);
        // The panel's children are replaced, so revalidate and repaint must follow for the swap to
        // appear.
        controller.removeAll();
        controller.add(controller.accountInUsePanel, BorderLayout.CENTER);
        controller.revalidate();
        controller.repaint();
        // Unlike LoggedOutViewUpdater, this one also repaints the viewer screen after the swap.
        controller.getController().getViewerSettings().repaint();
    }

}
