/*
 * Forwards each action event from the file-index button into DataElementDialog2.onFileIndex, which
 * inserts the <FILEINDEX> token at the caret.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DataElementFileIndexListener implements ActionListener
    {
    final DataElementDialog2 form;

    DataElementFileIndexListener(DataElementDialog2 form)
        {
        this.form = form;
        }

    public void actionPerformed(ActionEvent e) { form.onFileIndex(e); }
    }
