/*
 * Runs the upload panel's password check again after every insert, removal or attribute change in
 * either password field, so the status icons and the Next action follow each keystroke.
 */
package imageviewer.dropbox;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class PasswordFieldListener implements DocumentListener {
    
    final DropboxUploadPanel panel;
    
    PasswordFieldListener(DropboxUploadPanel panel) {
        this.panel = panel;
    }
    
    @Override
    public void insertUpdate(DocumentEvent event) {
        panel.validatePasswords();
    }
    
    @Override
    public void removeUpdate(DocumentEvent event) {
        panel.validatePasswords();
    }
    
    @Override
    public void changedUpdate(DocumentEvent event) {
        panel.validatePasswords();
    }
}
