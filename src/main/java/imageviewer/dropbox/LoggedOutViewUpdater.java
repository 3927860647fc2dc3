/*
 * Puts accountInUsePanel on the account panel in an idle state, the reverse of
 * LoggedInViewUpdater. The link button, Next explanation and the account, encryption and cancel
 * controls are shown or enabled, and the updating indicators are hidden.
 */
package imageviewer.dropbox;

import com.dropbox.core.v2.users.FullAccount;

import java.awt.BorderLayout;

class LoggedOutViewUpdater implements Runnable {

    final DropboxAccountPanel controller;

    LoggedOutViewUpdater(DropboxAccountPanel controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        // Visibility still depends on whether the sender account may change its storage token.
        controller.linkNewButton.setVisible(
                controller.getController().getShareOptions().getSenderAccount().getCanChangeStorageToken());
        controller.linkNewButton.setEnabled(true);

        // Name and email come from the stored FullAccount; without one, both read "-".
        if (controller.getController().getShareOptions().getDropboxAccount() != null) {
            FullAccount account = controller.getController().getShareOptions().getDropboxAccount();
            controller.displayNameValue.setText(account.getName().getDisplayName());
            controller.userIdValue.setText(account.getEmail());
        } else {
            controller.displayNameValue.setText("-");
            controller.userIdValue.setText("-");
        }
        controller.nextExplLabel.setVisible(true);

        controller.updatingLabel.setVisible(false);
        controller.updatingProgress.setVisible(false);
        controller.getController().setAccountEnabled(true);
        controller.getController().setEncryptionEnabled(true);
        controller.getController().getCancelAction().setEnabled(true);
        // Clearing first leaves accountInUsePanel as the only child before the layout is redone.
        controller.removeAll();
        controller.add(controller.accountInUsePanel, BorderLayout.CENTER);
        controller.revalidate();
        controller.repaint();
    }

}
