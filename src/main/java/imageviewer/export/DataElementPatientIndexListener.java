/*
 * Forwards each action event from the patient-index button into DataElementDialog2.onPatientIndex,
 * which inserts the <PATIENTINDEX> token at the caret.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DataElementPatientIndexListener implements ActionListener
    {
    final DataElementDialog2 form;

    DataElementPatientIndexListener(DataElementDialog2 form)
        {
        this.form = form;
        }

    public void actionPerformed(ActionEvent e) { form.onPatientIndex(e); }
    }
