/*
 * Action listener that passes each button click, event included, to the owning print preferences
 * dialog's insertFooterStudyTime method.
 */
package imageviewer.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InsertFooterStudyTimeListener implements ActionListener{
    final PrintPreferencesDialog owner;
    InsertFooterStudyTimeListener(PrintPreferencesDialog owner){this.owner=owner;}
    @Override public void actionPerformed(ActionEvent evt){owner.insertFooterStudyTime(evt);}
}
