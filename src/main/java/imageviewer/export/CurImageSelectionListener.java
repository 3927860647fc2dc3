/*
 * Passes the action events of curImageButton to ExportOptionsPanel.onCurImageSelected, which
 * re-evaluates whether cropping may be offered.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CurImageSelectionListener implements ActionListener
{
    /*------------------------------------------------------------------------------------------
                                    METHODS
    ------------------------------------------------------------------------------------------*/

    CurImageSelectionListener(ExportOptionsPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void  actionPerformed(ActionEvent evt)
    {
        // The event is handed on unchanged, but the handler ignores it and reads the radio
        // buttons' selected state itself.
        panel.onCurImageSelected(evt);
    }


    /*------------------------------------------------------------------------------------------
                                    FIELDS
    ------------------------------------------------------------------------------------------*/

    final ExportOptionsPanel panel;

} //end class CurImageSelectionListener
