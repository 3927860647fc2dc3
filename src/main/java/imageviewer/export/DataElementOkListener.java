/*
 * Forwards each OK button action event into DataElementDialog2.onOk, which validates the field
 * and, if the text is valid, stores it and closes.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DataElementOkListener implements ActionListener
    {
    final DataElementDialog2 form;

    DataElementOkListener(DataElementDialog2 form)
        {
        this.form = form;
        }

    public void actionPerformed(ActionEvent e) { form.onOk(e); }
    }
