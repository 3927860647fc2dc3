/*
 * Forwards action events to ExportOptionsPanel.onAllImgsSsSelected. The panel registers one on
 * allImgsSsButton, and that handler only recomputes the crop checkbox.
 */
package imageviewer.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AllImgsSsSelectionListener implements ActionListener
{
    /*------------------------------------------------------------------------------------------
                                    METHODS
    ------------------------------------------------------------------------------------------*/

    AllImgsSsSelectionListener(ExportOptionsPanel  panel) /*constructor*/
    {
        // The panel reference is kept for the listener's lifetime. A null panel does not fail
        // here; it fails with a NullPointerException when the first event arrives.
        this.panel = panel;
    }

    @Override
    public void  actionPerformed(ActionEvent evt)
    {
        panel.onAllImgsSsSelected(evt);

    } //end actionPerformed()


    /*------------------------------------------------------------------------------------------
                                    FIELD
    ------------------------------------------------------------------------------------------*/

    final ExportOptionsPanel  panel;

} //end class AllImgsSsSelectionListener
