/*
 * Wraps an export panel as a lazily built page of a JIDE dialog. The first banner text becomes the
 * page title through the superclass, while the second is drawn in a coloured banner strip across
 * the top. Nothing is laid out in the constructor; when the dialog first needs the page,
 * lazyInitialize has the content panel build itself and then places the banner above it and the
 * panel in the centre.
 */
package imageviewer.export;

import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.dialog.BannerPanel;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.border.BevelBorder;

public class ExportPage extends AbstractDialogPage {
    protected String banner;
    protected String banner2;
    protected ExportDialog2 context;
    protected ExportPanelBase content;

    public ExportPage(ExportDialog2 context, String bannerText, String banner2Text, Icon icon, ExportPanelBase content) {
        super(bannerText, icon);
        this.banner = bannerText;
        this.banner2 = banner2Text;
        this.context = context;
        this.content = content;
    }

    @Override
    public void lazyInitialize() {
        // The panel builds its components inside markInitialized, so this must run before
        // buildLayout adds the panel to the page.
        content.markInitialized();
        buildLayout();
    }

    public void buildLayout() {
        setLayout(new BorderLayout());
        // The strip shows banner2, not the title passed to the superclass, and is given no icon.
        final BannerPanel bannerText = new BannerPanel( banner2, null );
        bannerText.setForeground( Color.DARK_GRAY );
        bannerText.setBackground( new Color( 177, 223, 248 ) );
        bannerText.setBorder( BorderFactory.createBevelBorder( BevelBorder.LOWERED, Color.white, Color.darkGray, Color.darkGray, Color.gray ) );
        add( bannerText, BorderLayout.NORTH );
        add(content, BorderLayout.CENTER );
    }
}
