package imageviewer.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards each action event unchanged to the owner's updateFooterTextControls method.
 */
class FooterTextControlsListener implements ActionListener{
    final ImageInfoDialog owner;
    FooterTextControlsListener(ImageInfoDialog owner){this.owner=owner;}
    @Override public void actionPerformed(ActionEvent evt){owner.updateFooterTextControls(evt);}
}
