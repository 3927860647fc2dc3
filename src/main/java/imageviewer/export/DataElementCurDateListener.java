/*
 * Forwards each action event from the current-date button into DataElementDialog2.onCurDate, which
 * inserts the date token at the caret.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DataElementCurDateListener implements ActionListener
    {
    final DataElementDialog2 form;

    DataElementCurDateListener(DataElementDialog2 form)
        {
        this.form = form;
        }

    public void actionPerformed(ActionEvent e) { form.onCurDate(e); }
    }
