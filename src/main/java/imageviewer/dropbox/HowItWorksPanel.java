/*
 * Shows a white, bordered intro box with a bold title, an explanation, a close button and a
 * know-more button. Closing collapses the box to zero size by saving its four sizes and pinning
 * them to 0×0, and restore puts the saved sizes back; both revalidate the parent so the
 * surrounding layout gives or reclaims the space. Know-more opens a help page in the browser,
 * picked by the current locale. The listener classes forward button clicks to the two handlers.
 */
package imageviewer.dropbox;

import com.jidesoft.swing.JideButton;
import com.kitfox.svg.app.beans.SVGIcon;

import imageviewer.ImageViewer;
import imageviewer.storage.SharingClient;
import imageviewer.utility.GUIUtil;
import elrono.resources.ServiceLocator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

/**
 * Shows a small introduction to the content of the feature.
 *
 * While expanded, it has normal size. When collapsed, it has zero size.
 */
public class HowItWorksPanel
    extends JPanel
{
    /**
     * These four sizes are filled only by collapse and read only by restore.
     */
    private Dimension savedMinimumSize;
    private Dimension savedMaximumSize;
    private Dimension savedPreferredSize;
    private Dimension savedSize;
    private JideButton closeButton;
    private JLabel explanationLabel;
    private JideButton knowMoreButton;
    private JLabel titleLabel;
    // End of variables declaration


    /**
     * Constructor.
     */
    public HowItWorksPanel()
    {
        // All widgets are built in the constructor, so the panel is complete as soon as it exists.
        buildLayout();
    }



    /**
     * Collapses the panel.
     */
    public void collapse()
    {
        // Sizes are saved before being overwritten; calling collapse twice stores the zero sizes,
        // and restore then keeps the panel at zero.
        savedSize = getSize();
        savedMinimumSize = getMinimumSize();
        savedMaximumSize = getMaximumSize();
        savedPreferredSize = getPreferredSize();

        // All of preferred, minimum, maximum and current size are pinned, so no layout manager can
        // give the box any space.
        Dimension dim = new Dimension(0, 0);
        this.setPreferredSize(dim);
        this.setMinimumSize(dim);
        this.setMaximumSize(dim);
        this.setSize(dim);

        // Without a parent there is no layout to redo; the sizes still change.
        if (getParent() != null)
        {
            getParent().revalidate();
        }
    }


    /**
     * Restores the panel.
     */
    public void restore()
    {
        // Before any collapse the saved sizes are null, and restore does nothing.
        if (savedPreferredSize == null || savedMinimumSize == null || savedMaximumSize == null || savedSize == null)
        {
            return;
        }

        // Setting the saved preferred size pins it, so afterwards it no longer follows the size
        // the layout would compute.
        this.setPreferredSize(savedPreferredSize);
        this.setMinimumSize(savedMinimumSize);
        this.setMaximumSize(savedMaximumSize);
        this.setSize(savedSize);

        if (getParent() != null)
        {
            getParent().revalidate();
        }
    }


    /**
     * Designs the panel.
     */
    private void buildLayout()
    {
        // Initialize components.

        titleLabel = new JLabel();
        explanationLabel = new JLabel();
        closeButton = new JideButton();
        knowMoreButton = new JideButton();

        // Set up form.

        setBackground(new Color(255, 255, 255));
        setBorder(BorderFactory.createEtchedBorder());

        // Bold is added to the label's own style and the size grows by one point, for example
        // 12-point plain becomes 13-point bold.
        titleLabel.setFont(titleLabel.getFont().deriveFont(titleLabel.getFont().getStyle() | Font.BOLD,
            titleLabel.getFont().getSize() + 1));
        titleLabel.setText(ServiceLocator.getResources().getString("share.throughDropbox.howItWorksTitleLong"));

        explanationLabel.setText(ServiceLocator.getResources().getString("share.throughDropbox.howItWorksExpl"));
        explanationLabel.setToolTipText("");

        // The close button shows an icon only, its caption being in the tooltip.
        SVGIcon icon = GUIUtil.loadSvgIcon("Delete.svg");
        icon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));

        closeButton.setIcon(icon);
        closeButton.setToolTipText(ServiceLocator.getResources().getString("frame.generic.closeCaption"));
        closeButton.setFocusPainted(false);
        // Clicks reach onCloseClicked through CloseHowItWorksListener.
        closeButton.addActionListener(new CloseHowItWorksListener(this));

        knowMoreButton.setText(ServiceLocator.getResources().getString("frame.generic.knowMore"));
        knowMoreButton.setFocusPainted(false);
        knowMoreButton.setFont(knowMoreButton.getFont().deriveFont(knowMoreButton.getFont().getStyle() | Font.BOLD));
        knowMoreButton.setMargin(new Insets(3, 4, 3, 4));
        // Clicks reach onKnowMoreClicked through KnowMoreListener.
        knowMoreButton.addActionListener(new KnowMoreListener(this));

        // Compute layout.

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The title row puts the close button at the right with a stretchable gap, and the
        // explanation row lets the text grow while the know-more button keeps its preferred size.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(titleLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                        .addComponent(closeButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(explanationLabel, -1, 914, Short.MAX_VALUE)
                        .addGap(1, 1, 1)
                        .addComponent(knowMoreButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
            );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(closeButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                        .addComponent(knowMoreButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(titleLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(explanationLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(-1, Short.MAX_VALUE))
            );
    }


    /**
     * "Close" button was clicked.
     */
    final void onCloseClicked(ActionEvent evt)
    {
        // Collapsing is the only reaction; this code offers no way back to the expanded state
        // other than calling restore.
        this.collapse();
    }


    /**
     * "Know more" button was clicked.
     */
    final void onKnowMoreClicked(ActionEvent evt)
    {
        try
        // Load website
        {
            // The locale is appended with a literal "?", so the base URL must carry no query
            // string of its own.
            String url = SharingClient.getHowItWorksUrl() + "?locale=" + ServiceLocator.getResources().getString("locale");
            ImageViewer.openInBrowser(new URL(url));
        }
        catch (Exception ex)
        {
            // A malformed URL or a browser failure is printed and swallowed.
            ex.printStackTrace();
        }
    }
}
