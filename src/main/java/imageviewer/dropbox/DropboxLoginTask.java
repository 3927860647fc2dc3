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
      panel.getController().getShareOptions().getExportTarget().setToken("");
      accountInfo.setStorageAccessToken("");
      
      SharingClient client = new SharingClient(
          ViewerSession.getInstance().getClient().getAuthenticationToken(),
          ViewerSession.getInstance().getClient().getDestinationAeTitle());
      CloudAccountInfo loginResult = client.login(accountInfo.getUserName(), accountInfo.getUserPassword());
      // Success needs the status "success", ignoring case. The new token goes to both the account
      // info and the share settings.
      if (loginResult != null && loginResult.getStatus().equalsIgnoreCase("success")) {
        accountInfo.setToken(loginResult.getStorageAccessToken());
        settings.setToken(loginResult.getStorageAccessToken());
        accountInfo.setUserName(loginResult.getUserName());
        accountInfo.setAccountType(loginResult.getAccountType());
        accountInfo.setQuota(loginResult.getQuota());
        accountInfo.setRegistered(loginResult.isRegistered());
        panel.loginOnEsp();
        panel.showLoggedIn();
      }
      else {
        if (showErrors) {
          // The error detail is looked up under a resource key built from the status code.
          String errorDetail = ServiceLocator.getInstance().getString("share.throughDropbox.statusDetails." + loginResult.getStatusCode());
          panel.showError(ServiceLocator.getInstance().getString("share.throughDropbox.espAccountLoginError"), errorDetail);
        }
        // After a failed login, the panel offers login again only when the account is registered
        // and the service is available.
        if (loginResult.isRegistered() && SharingClient.isAvailable()) {
          panel.showLoggedOut();
        }
        else {
          panel.showCannotLogin();
        }
      }
    }
    catch (Exception e) {
      // An exception is handled like a failed login but without a detail message, and only service
      // availability is checked.
      e.printStackTrace();
      if (showErrors) {
        panel.showError(ServiceLocator.getInstance().getString("share.throughDropbox.espAccountLoginError"), null);
      }
      if (SharingClient.isAvailable()) {
        panel.showLoggedOut();
      }
      else {
        panel.showCannotLogin();
      }
    }
  }
}
