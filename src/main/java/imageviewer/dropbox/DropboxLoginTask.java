package imageviewer.dropbox;

import imageviewer.settings.ViewerSession;
import imageviewer.storage.CloudAccountInfo;
import imageviewer.storage.SharingClient;

import elrono.resources.ServiceLocator;

/**
 * Logs in through SharingClient with the stored user name and password, then puts the panel in the
 * logged-in, logged-out or cannot-login state.
 */
class DropboxLoginTask implements Runnable {
  
  final EspAccountPanel panel;
  final boolean showErrors;

  DropboxLoginTask(EspAccountPanel panel, boolean showErrors) {
    this.panel = panel;
    this.showErrors = showErrors;
  }

  @Override
  public void run() {
    try {
      
      ShareSettings settings = panel.getController().getShareOptions().getExportTarget();
      CloudAccountInfo accountInfo = panel.getController().getShareOptions().getSenderAccount();
      // Both tokens are cleared before the attempt, so a failed login leaves no earlier token in
      // place.
      panel.getController().getShareOptions().getExportTarget().setAccessToken("");
      accountInfo.setStorageAccessToken("");
      
      SharingClient client = new SharingClient(
          ViewerSession.getInstance().getSessionInfo().getAuthenticationToken(),
          ViewerSession.getInstance().getSessionInfo().getClientSessionId());
      CloudAccountInfo loginResult = client.getSharingAccount(accountInfo.getUserEmail(), accountInfo.getUserPassword());
      // Success needs the status "success", ignoring case. The new token goes to both the account
      // info and the share settings.
      if (loginResult != null && loginResult.getStatus().equalsIgnoreCase("success")) {
        accountInfo.setStorageAccessToken(loginResult.getStorageAccessToken());
        settings.setAccessToken(loginResult.getStorageAccessToken());
        accountInfo.setCanChangeStorageToken(loginResult.getCanChangeStorageToken());
        accountInfo.setCanBuyCredits(loginResult.getCanBuyCredits());
        accountInfo.setCreditsRemaining(loginResult.getCreditsRemaining());
        accountInfo.setCanChangeEspAccount(loginResult.getCanChangeEspAccount());
        panel.loginOnEsp();
        panel.showLoggedIn();
      }
      else {
        if (showErrors) {
          // The error detail is looked up under a resource key built from the status details.
          String errorDetail = ServiceLocator.getResources().getString("share.throughDropbox.statusDetails." + loginResult.getStatusDetails());
          panel.showError(ServiceLocator.getResources().getString("share.throughDropbox.espAccountLoginError"), errorDetail);
        }
        // After a failed login, the panel offers login again only when the account
        // may change its sharing account and the service is enabled.
        if (loginResult.getCanChangeEspAccount() && SharingClient.isEnabled()) {
          panel.showLoggedOut();
        }
        else {
          panel.showCannotLogin();
        }
      }
    }
    catch (Exception e) {
      // An exception is handled like a failed login but without a detail message, and only whether
      // the service is enabled is checked.
      e.printStackTrace();
      if (showErrors) {
        panel.showError(ServiceLocator.getResources().getString("share.throughDropbox.espAccountLoginError"), null);
      }
      if (SharingClient.isEnabled()) {
        panel.showLoggedOut();
      }
      else {
        panel.showCannotLogin();
      }
    }
  }
}
