/*
 * Shows the localized query connection error in an error dialog over the updater's parent dialog;
 * StudyStatusUpdater.showConnectionError runs it on the Swing event thread and waits for it.
 */
package imageviewer.background2;

import imageviewer.utility.GUIUtil;
import elrono.resources.ServiceLocator;

import javax.swing.JOptionPane;

class ConnectionErrorNotifier implements Runnable {
        final StudyStatusUpdater owner;
        ConnectionErrorNotifier(StudyStatusUpdater owner) {
            this.owner = owner;
        }
        public void run() {
            GUIUtil.showMessageDialog(owner.parentDialog,
                                        ServiceLocator.getResources().getString("err.dlg.queryURLConnectionErr.msg"),
                                        ServiceLocator.getResources().getString("err.dlg.queryURLConnectionErr.title"),
                                        JOptionPane.ERROR_MESSAGE);
        }
    }
