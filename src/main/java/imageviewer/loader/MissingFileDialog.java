/*
 * Runnable that shows an error dialog, over the owner's viewer's primary viewer, saying that a
 * local path does not exist.
 */
package imageviewer.loader;

import imageviewer.utility.GUIUtil;
import elrono.resources.ServiceLocator;

         class MissingFileDialog implements Runnable
         {
            final String path;
            final LoadFilesetBuilder owner;
            
            MissingFileDialog(LoadFilesetBuilder owner, String path)
            {
               this.owner = owner;
               this.path = path;
            }
            @Override
            public void run()
            {
               // The message places the path between a prefix resource string and a suffix
               // resource string.
               GUIUtil.showMessageDialog(owner.viewer.getPrimaryViewer(),
                  ServiceLocator.getResources().getString("err.dlg.localFileDoesNotExistPreErr.msg") + path + ServiceLocator.getResources().getString("err.dlg.localFileDoesNotExistPostErr.msg"),
                  ServiceLocator.getResources().getString("err.dlg.generic.title"),
                  0);
            }
         }
