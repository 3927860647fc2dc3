/*
 * Wraps a DropboxPagePanel in a JIDE wizard page topped by a colored banner. The panel is
 * registered as the page's listener in the constructor, and the navigation and validity queries
 * are forwarded to it, answering true when there is no panel. Layout is deferred to
 * lazyInitialize, which first lets the panel build its components and then places banner and
 * panel.
 */
package imageviewer.dropbox;

import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.dialog.BannerPanel;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.border.BevelBorder;

public class DropboxDialogPage
    extends AbstractDialogPage
{
    protected String pageTitle;
    protected String bannerText;
    protected ShareDialog wizard;
    protected DropboxPagePanel pageListener;


    public DropboxDialogPage(ShareDialog wizard, String pageTitle, String bannerText, Icon pageIcon,
        DropboxPagePanel pageListener)
    {
        super(pageTitle, pageIcon);

        this.pageTitle = pageTitle;
        this.bannerText = bannerText;
        this.wizard = wizard;
        this.pageListener = pageListener;

        // Registering the panel here lets it receive page events such as ID 3199 from the first
        // one on.
        addPageListener(this.pageListener);
    }


    public boolean canGoNext()
    {
        // With no panel, moving on, going back and validity all default to true.
        if (pageListener != null)
        {
            return pageListener.canGoNext();
        }
        else
        {
            return true;
        }
    }


    public boolean canGoBack()
    {
        if (pageListener != null)
        {
            return pageListener.canGoBack();
        }
        else
        {
            return true;
        }
    }


    public boolean checkPageValid()
    {
        if (pageListener != null)
        {
            return pageListener.checkPageValid();
        }
        else
        {
            return true;
        }
    }


    @Override
    public void lazyInitialize()
    {
        // Needs a non-null panel; its components are built before layoutPage adds it to this page.
        pageListener.markInitialized();

        this.layoutPage();
    }


    public void onPageEntered()
    {
        if (pageListener != null)
        {
            pageListener.onPageEntered();
        }
    }


    public void layoutPage()
    {
        this.setLayout(new BorderLayout());
        // The banner takes the north edge and the panel the center, so the panel gets all the
        // remaining space.
        BannerPanel banner = new BannerPanel(bannerText, null);
        banner.setForeground(Color.DARK_GRAY);
        banner.setBackground(new Color(177, 223, 248));
        banner.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.white, Color.darkGray,
            Color.darkGray, Color.gray));
        this.add(banner, BorderLayout.NORTH);
        this.add(pageListener, BorderLayout.CENTER);
    }
}
