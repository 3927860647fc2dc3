package imageviewer.hangingprotocol;

import com.jidesoft.dialog.PageList;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import imageviewer.settings.UserSettings;
import elrono.AppSettings;

/**
 * Ends the dialog with result 0 after starting the apply job and copying the split criteria to
 * AppSettings.
 */
class OkAction extends AbstractAction {

        final SettingsDialog dialog;

       /**
        * Creates a new OkAction object.
        *
        * @param name the button text
        */
       OkAction(SettingsDialog dialog, String name) {
           super(name);
           this.dialog = dialog;
       }

       @Override
       public void actionPerformed(ActionEvent e) {
           boolean isValid = true;
           PageList pageList = this.dialog.getPageList();

           // Let each page validate until one refuses
           for (int i = 0; i < pageList.getPageCount() && isValid; i++) {
               SettingsPage page = (SettingsPage) pageList.getPage(i);
               isValid = page.validateForOk();
           }
           if (!isValid) {
               return;
           }

           // Apply all changes
           this.dialog.viewer.getViewCommands().promptStoreUserSettings(1, false, false, this.dialog);

           // Pass the series split criteria to the application settings
           AppSettings.getInstance().getViewSettings().copyFrom(UserSettings.getInstance().getViewSeriesSplitCriteria());

           // The result is set before hiding, so a caller blocked in the modal setVisible can read
           // it once that call returns.
           this.dialog.setDialogResult(0);
           this.dialog.setVisible(false);
           this.dialog.dispose();
       }

   }
