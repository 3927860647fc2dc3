/*
 * Forwards each action event from the study-index button into DataElementDialog2.onStudyIndex,
 * which inserts the <STUDYINDEX> token at the caret.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DataElementStudyIndexListener implements ActionListener
    {
    final DataElementDialog2 form;

    DataElementStudyIndexListener(DataElementDialog2 form)
        {
        this.form = form;
        }

    public void actionPerformed(ActionEvent e) { form.onStudyIndex(e); }
    }
