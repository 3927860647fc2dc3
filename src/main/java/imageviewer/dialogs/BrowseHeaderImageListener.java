package imageviewer.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards each action event unchanged to the owner's browseHeaderImage method.
 */
class BrowseHeaderImageListener implements ActionListener{
    final ImageInfoDialog owner;
    BrowseHeaderImageListener(ImageInfoDialog owner){this.owner=owner;}
    @Override public void actionPerformed(ActionEvent evt){owner.browseHeaderImage(evt);}
}
