/*
 * Forwards each action event it receives to insertGlobalSeq on the DataElementDialog passed to its
 * constructor.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ForwardingActionListener implements ActionListener
    {
    final DataElementDialog form;

    ForwardingActionListener(DataElementDialog form)
        {
        this.form = form;
        }

    public void actionPerformed(ActionEvent e) { form.insertGlobalSeq(e); }
    }
