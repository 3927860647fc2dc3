/*
 * Base panel for the wizard pages that keeps the viewer and the ShareDialog controller and acts as
 * a JIDE page listener. Its navigation hooks move the controller directly and answer true, and
 * subclasses override them, markInitialized and onPageEntered to add their own behavior.
 */
package imageviewer.dropbox;

import com.jidesoft.dialog.PageEvent;
import com.jidesoft.dialog.PageListener;
import com.kitfox.svg.app.beans.SVGIcon;

import imageviewer.ImageViewer;
import imageviewer.utility.GUIUtil;

import java.awt.Dimension;

import javax.swing.JPanel;

public class DropboxPagePanel
    extends JPanel
    implements PageListener
{
    protected ImageViewer viewer = null;
    protected ShareDialog controller = null;
    public static final SVGIcon validIcon;
    public static final SVGIcon invalidIcon;
    protected boolean initialized = false;

    /**
     * Both icons load once per class and are sized to the tool icon size in both dimensions.
     */
    static
    {
        validIcon = GUIUtil.loadSvgIcon("ValidateOK.svg");
        validIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));

        invalidIcon = GUIUtil.loadSvgIcon("ValidateKO.svg");
        invalidIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
    }


    public DropboxPagePanel(ImageViewer viewer, ShareDialog controller)
    {
        super();

        this.viewer = viewer;
        this.controller = controller;
    }


    @Override
    public void pageEventFired(PageEvent evt)
    {
        // Page event ID 3199 makes the controller refresh its navigation buttons; other IDs are
        // ignored.
        if (evt.getID() == 3199)
        // Control enabled state of the Cancel and navigation buttons
        {
            this.getController().updateNavigationButtons();
        }
    }


    public ShareDialog getController()
    {
        return controller;
    }


    public void markInitialized()
    {
        initialized = true;
    }


    /**
     * Asking this has the side effect of moving the controller to the next page; canGoBack
     * likewise moves it back.
     */
    public boolean canGoNext()
    {
        controller.goToNextPage();
        return true;
    }


    public boolean canGoBack()
    {
        controller.goToPreviousPage();
        return true;
    }


    public boolean checkPageValid()
    {
        return true;
    }


    public void onPageEntered()
    {
    }


    public void showError(final String message, final String detail)
    {
        // The task is built with detail before message, matching ShowErrorTask's parameter order;
        // true is passed where the view switches of the account panel pass false.
        GUIUtil.runOnEventThread(new ShowErrorTask(this, detail, message), true);
    }
}
