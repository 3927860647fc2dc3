/*
 * Action listener that passes each button click, with its event, on to the owning print
 * preferences dialog's insertHeaderSeriesDescr method.
 */
package imageviewer.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InsertHeaderSeriesDescrListener implements ActionListener{
    final PrintPreferencesDialog owner;
    InsertHeaderSeriesDescrListener(PrintPreferencesDialog owner){this.owner=owner;}
    @Override public void actionPerformed(ActionEvent evt){owner.insertHeaderSeriesDescr(evt);}
}
