/*
 * Event-thread task for the READY state: it shows Back and Next, enables Cancel, unlocks the
 * password fields and anonymize checkbox, hides the progress widgets and runs the password check
 * again.
 */
package imageviewer.dropbox;

class ShowReadyStateTask implements Runnable {
    
    final DropboxUploadPanel panel;
    
    ShowReadyStateTask(DropboxUploadPanel panel) {
        this.panel = panel;
    }
    
    @Override
    public void run() {
        
        panel.getController().setBackVisible(true);
        panel.getController().setNextVisible(true);
        panel.getController().setHelpVisible(false);
        
        // Next starts disabled; the password check at the end enables it only for a valid,
        // matching pair.
        panel.getController().getNextAction().setEnabled(false);
        panel.getController().getCancelAction().setEnabled(true);
        
        panel.nextLabel.setVisible(true);
        
        panel.passwordField.setEnabled(true);
        panel.confirmPasswordField.setEnabled(true);
        
        panel.anonymizeCheckBox.setEnabled(true);
        panel.prefsButton.setEnabled(panel.anonymizeCheckBox.isEnabled());
        
        panel.statusLabel.setVisible(false);
        panel.progressBar.setVisible(false);
        panel.abortButton.setVisible(false);
        
        panel.validatePasswords();
    }
}
