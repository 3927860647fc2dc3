/*
 * Loads the report rendering templates and fills the owner's template combo, keeping the dialog's
 * wait layer on for at least 300 ms, as RenderTextTask does. A non-empty configured path is read
 * as a URL; a malformed URL or a failed load leaves the templates null. With null templates the
 * SRRenderingTemplates.xml resource is loaded instead. If any templates are present, the combo is
 * filled on the event thread through TemplateListPopulator, and the calling thread waits for that
 * step to finish.
 */
package imageviewer.dialogs;

import imageviewer.settings.ServerSettings;
import imageviewer.structuredreport.SRRenderingTemplatesXMLRep;
import imageviewer.utility.GUIUtil;
import imageviewer.widgets.WaitLayerUI;

import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.SwingUtilities;

class TemplateLoadTask implements Runnable {

    final SRViewDialog owner;

    TemplateLoadTask( SRViewDialog owner ) {

        this.owner = owner;
    }

    @Override
    public void run() {

        long t = System.currentTimeMillis();

        try {
            WaitLayerUI waitUi = GUIUtil.getDialogWaitLayer(owner);

            if ( waitUi != null ) {
                waitUi.start();
            }

            try {
                // With an empty path the templates field is not replaced, so a non-null value
                // already held by the owner is kept.
                if ( !ServerSettings.getInstance().reportTemplatePath.isEmpty() ) {
                    try {
                        URL url = new URL(ServerSettings.getInstance().reportTemplatePath);

                        owner.templates = new SRRenderingTemplatesXMLRep(url);

                        if ( !owner.templates.load() ) {
                            owner.templates = null;
                        }
                    }
                    catch ( MalformedURLException xcp ) {
                        xcp.printStackTrace();
                        owner.templates = null;
                    }
                }

                if ( owner.templates == null ) {
                    // getResource resolves the name relative to the package of
                    // SRRenderingTemplatesXMLRep.
                    URL url = SRRenderingTemplatesXMLRep.class.getResource("SRRenderingTemplates.xml");

                    owner.templates = new SRRenderingTemplatesXMLRep(url);
                    owner.templates.load();
                }

                // Cleared so that TemplateListPopulator selects the first screen template.
                owner.selectedTemplate = null;

                // Select the first template for "screen"
                if ( owner.templates.getTemplateCount() > 0 ) {
                    // invokeAndWait throws when called on the event thread, so this task has to
                    // run on another thread; with no templates the combo is not touched.
                    SwingUtilities.invokeAndWait( new TemplateListPopulator(this) );
                }
            }

            catch ( Exception xcp ) {
                xcp.printStackTrace();
            }
        }
        catch ( Exception xcp ) {
            xcp.printStackTrace();
        }

        finally {

            t = System.currentTimeMillis() - t;

            if ( t < 300 ) {
                try {
                    Thread.sleep(300-t);
                }
                catch ( Exception e ) {
                }
            }

            WaitLayerUI waitUi = GUIUtil.getDialogWaitLayer(owner);

            if ( waitUi != null ) {
                waitUi.stop();
            }
        }
    }
}
