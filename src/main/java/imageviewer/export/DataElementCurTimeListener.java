/*
 * Forwards each action event from the current-time button into DataElementDialog2.onCurTime, which
 * inserts the time token at the caret.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DataElementCurTimeListener implements ActionListener
    {
    final DataElementDialog2 form;

    DataElementCurTimeListener(DataElementDialog2 form)
        {
        this.form = form;
        }

    public void actionPerformed(ActionEvent e) { form.onCurTime(e); }
    }
