/*
 * Wraps one settings panel as a page of the settings dialog. The three validate methods answer the
 * dialog's OK, Cancel and Apply actions by asking the panel. The page's content is built only when
 * the dialog library calls lazyInitialize, which places a banner above the panel inside a scroll
 * pane.
 */
package imageviewer.hangingprotocol;

import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.dialog.BannerPanel;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JScrollPane;

public class SettingsPage extends AbstractDialogPage {
    private SettingsDialog dialog;
    private ViewerPanel handler;
    private JScrollPane scrollPane;

    /**
     * Creates a new SettingsPage object.
     *
     * @param title page title
     * @param icon  page icon
     */
    public SettingsPage(SettingsDialog dialog, String title, Icon icon, ViewerPanel handler) {
        super(title, icon);

        this.dialog = dialog;
        this.handler = handler;
    }

    /**
     * A page with no panel never blocks OK; otherwise the panel's isEditable answer decides, and
     * false stops the dialog from asking any later page.
     */
    public boolean validateForOk() {
        if (this.handler != null) {
            return this.handler.isEditable();
        } else {
            return true;
        }
    }

    /**
     * A page with no panel never blocks cancelling; otherwise the panel's isRemovable answer
     * decides.
     */
    public boolean validateForCancel() {
        if (this.handler != null) {
            return this.handler.isRemovable();
        } else {
            return true;
        }
    }

    /**
     * A page with no panel returns true; otherwise the panel's isSelectable answer is returned.
     */
    public boolean validateForApply() {
        if (this.handler != null) {
            return this.handler.isSelectable();
        } else {
            return true;
        }
    }

    @Override
    public void lazyInitialize() {
        // The panel's markReady is called before buildContent adds the panel to the page.
        handler.markReady();
        buildContent();
    }

    public void buildContent() {
        this.setLayout(new BorderLayout());

        BannerPanel panel = new BannerPanel(getTitle(), null);

        panel.setForeground(Color.DARK_GRAY);
        panel.setBackground(new Color(177, 223, 248));
        panel.setBorder(BorderFactory.createBevelBorder(1, Color.white, Color.darkGray, Color.darkGray, Color.gray));

        this.scrollPane = new JScrollPane(handler);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        // Each arrow or wheel step scrolls 10 pixels.
        scrollPane.getVerticalScrollBar().setUnitIncrement(10);

        // Banner on top, the handler panel in a scrollpane below
        this.add(panel, BorderLayout.NORTH);
        this.add(scrollPane, BorderLayout.CENTER);
    }

    public ViewerPanel getHandler() {
        return handler;
    }
}
