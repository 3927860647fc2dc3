package imageviewer.hangingprotocol;

import com.jidesoft.dialog.PageList;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Unlike OK, this leaves the dialog open and sets no dialog result.
 */
class ApplyAction extends AbstractAction {

        final SettingsDialog dialog;

       /**
        * Creates a new ApplyAction object.
        *
        * @param name the button text
        */
       ApplyAction(SettingsDialog dialog, String name) {
           super(name);
           this.dialog = dialog;
       }

       @Override
       public void actionPerformed(ActionEvent e) {
           boolean isValid = true;
           PageList pageList = this.dialog.getPageList();

           // Let each page apply until one refuses
           for (int i = 0; i < pageList.getPageCount() && isValid; i++) {
               SettingsPage page = (SettingsPage) pageList.getPage(i);
               isValid = page.validateForApply();
           }

           // During apply, synchronize all components from viewer on this
           this.dialog.viewer.getViewCommands().promptStoreUserSettings(1, false, false, this.dialog);

       }

   }
