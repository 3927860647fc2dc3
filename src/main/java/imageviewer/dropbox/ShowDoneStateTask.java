package imageviewer.dropbox;

/**
 * Runs on the EDT. It leaves Next and Close visible, enables the publish page, hides the progress
 * widgets and moves the wizard forward itself.
 */
class ShowDoneStateTask implements Runnable {
    
    final DropboxUploadPanel panel;
    
    ShowDoneStateTask(DropboxUploadPanel panel) {
        this.panel = panel;
    }
    
    @Override
    public void run() {
        
        panel.getController().setBackVisible(false);
        panel.getController().setNextVisible(true);
        panel.getController().setFinishVisible(false);
        panel.getController().setCloseVisible(true);
        panel.getController().setHelpVisible(false);
        
        panel.getController().getCancelAction().setEnabled(true);
        
        panel.statusLabel.setVisible(false);
        panel.progressBar.setVisible(false);
        panel.abortButton.setVisible(false);
        
        // The page advances without waiting for the user to press Next.
        panel.getController().setPublishEnabled(true);
        panel.controller.goToNextPage();
    }
}
