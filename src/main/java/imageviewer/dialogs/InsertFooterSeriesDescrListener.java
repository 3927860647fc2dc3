/*
 * Action listener that passes each button click, with its event, on to the owning print
 * preferences dialog's insertFooterSeriesDescr method.
 */
package imageviewer.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InsertFooterSeriesDescrListener implements ActionListener{
    final PrintPreferencesDialog owner;
    InsertFooterSeriesDescrListener(PrintPreferencesDialog owner){this.owner=owner;}
    @Override public void actionPerformed(ActionEvent evt){owner.insertFooterSeriesDescr(evt);}
}
