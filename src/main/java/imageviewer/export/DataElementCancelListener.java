/*
 * Forwards each action event from the cancel button it is attached to into
 * DataElementDialog2.onCancel, which disposes the dialog.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DataElementCancelListener implements ActionListener
    {
    final DataElementDialog2 form;

    DataElementCancelListener(DataElementDialog2 form)
        {
        this.form = form;
        }

    public void actionPerformed(ActionEvent e) { form.onCancel(e); }
    }
