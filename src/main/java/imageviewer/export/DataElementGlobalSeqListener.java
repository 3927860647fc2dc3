/*
 * Forwards each action event from the global-sequence button into DataElementDialog2.onGlobalSeq,
 * which inserts the <GLOBALSEQ> token at the caret.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DataElementGlobalSeqListener implements ActionListener
    {
    final DataElementDialog2 form;

    DataElementGlobalSeqListener(DataElementDialog2 form)
        {
        this.form = form;
        }

    public void actionPerformed(ActionEvent e) { form.onGlobalSeq(e); }
    }
