/*
 * Event-thread task for the UPLOADING state: it hides Back, Next, Help and Close, disables Cancel,
 * locks every input and shows the status label, an indeterminate progress bar and an enabled abort
 * button.
 */
package imageviewer.dropbox;

class ShowUploadingStateTask implements Runnable {
    
    final DropboxUploadPanel panel;
    
    ShowUploadingStateTask(DropboxUploadPanel panel) {
        this.panel = panel;
    }
    
    @Override
    public void run() {
        
        panel.getController().setBackVisible(false);
        panel.getController().setNextVisible(false);
        panel.getController().setHelpVisible(false);
        panel.getController().setCloseVisible(false);
        
        panel.getController().getCancelAction().setEnabled(false);
        
        panel.nextLabel.setVisible(false);
        
        panel.passwordField.setEnabled(false);
        panel.confirmPasswordField.setEnabled(false);
        
        panel.anonymizeCheckBox.setEnabled(false);
        panel.prefsButton.setEnabled(false);
        
        panel.statusLabel.setVisible(true);
        // The bar stays indeterminate until the exporter's first non-"Global" phase start switches
        // it to a fixed range.
        panel.progressBar.setIndeterminate(true);
        panel.progressBar.setVisible(true);
        panel.abortButton.setVisible(true);
        panel.abortButton.setEnabled(true);
    }
}
