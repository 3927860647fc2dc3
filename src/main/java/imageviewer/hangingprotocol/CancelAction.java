/*
 * Handles the settings dialog's Cancel button. Each page, in page-list order, is asked whether it
 * allows cancelling, and the dialog records result -1, hides and disposes only if no page refuses.
 */
package imageviewer.hangingprotocol;

import com.jidesoft.dialog.PageList;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CancelAction extends AbstractAction {

        final SettingsDialog dialog;

       /**
        * Creates a new CancelAction object.
        *
        * @param name the button text
        */
       CancelAction(SettingsDialog dialog, String name) {
           super(name);
           this.dialog = dialog;
       }

       @Override
       public void actionPerformed(ActionEvent e) {
           boolean isValid = true;
           PageList pageList = this.dialog.getPageList();

           // Let each page handle the cancel until one refuses
           for (int i = 0; i < pageList.getPageCount() && isValid; i++) {
               SettingsPage page = (SettingsPage) pageList.getPage(i);
               isValid = page.validateForCancel();
           }

           // A refusing page keeps the dialog open with no result set, and the pages after it are
           // never asked.
           if (!isValid) {
               return;
           }

           // The result is set before hiding, because a modal show call returns as soon as the
           // dialog is hidden.
           this.dialog.setDialogResult(-1);
           this.dialog.setVisible(false);
           this.dialog.dispose();
       }
   }
