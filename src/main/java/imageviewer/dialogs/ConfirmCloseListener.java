package imageviewer.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards each action event unchanged to the owner's confirmAndClose method.
 */
class ConfirmCloseListener implements ActionListener{
    final ImageInfoDialog owner;
    ConfirmCloseListener(ImageInfoDialog owner){this.owner=owner;}
    @Override public void actionPerformed(ActionEvent evt){owner.confirmAndClose(evt);}
}
