/*
 * Action for the wizard's Cancel button that asks for confirmation in a yes/no warning dialog
 * before closing anything; declining leaves the wizard open and untouched.
 */
package imageviewer.dropbox;

import imageviewer.utility.GUIUtil;
import elrono.resources.ServiceLocator;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * "Cancel" button action.
 */
class CancelShareAction extends AbstractAction
{
    final ShareDialog wizard;


    CancelShareAction(ShareDialog wizard, String name)
    {
        super(name);

        this.wizard = wizard;
    }


    @Override
    public void actionPerformed(ActionEvent evt)
    {
        int res = GUIUtil.showWarningDialog(wizard, ServiceLocator.getResources().getString("share.throughDropbox.confirmCancel"),
            ServiceLocator.getResources().getString("warn.dlg.generic.title"), JOptionPane.YES_NO_OPTION);

        // Only a result of 0, JOptionPane's YES_OPTION value, closes the wizard: the dialog result
        // is set to -1 first, then it is hidden and disposed.
        if (res == 0)
        {
            wizard.setDialogResult(-1);
            wizard.setVisible(false);
            wizard.dispose();
        }
    }
}
