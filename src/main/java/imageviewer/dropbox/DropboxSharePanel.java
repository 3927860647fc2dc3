/*
 * Shows a share dialog page with the sender and recipient access data of a share operation, where
 * each value has a button that copies it to the system clipboard or opens a share URL in the
 * browser. The Swing components and their GroupLayouts are built only when markInitialized is
 * called, and are then filled from the controller's current ShareOp. A page event with ID 3199
 * fills them again and leaves Finish enabled and Cancel disabled. The two share URLs are kept in
 * fields, so the copy and open actions use the same strings the URL buttons show. Each button's
 * action goes through a small listener class in this package that calls one of the package-private
 * handler methods here.
 */
package imageviewer.dropbox;

import com.jidesoft.dialog.PageEvent;
import com.jidesoft.swing.JideButton;
import com.kitfox.svg.app.beans.SVGIcon;

import imageviewer.ImageViewer;
import imageviewer.storage.SharingClient;
import imageviewer.storage.ShareOp;
import imageviewer.utility.GUIUtil;
import elrono.resources.ServiceLocator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

@SuppressWarnings("serial")
public class DropboxSharePanel extends DropboxPagePanel
{
    /**
     * One icon instance, loaded from Duplicate.svg when the class loads, is set on all six copy
     * buttons of every panel instance, so a change to it shows on all of them.
     */
    private static SVGIcon duplicateIcon = GUIUtil.loadSvgIcon("Duplicate.svg");

    /**
     * Sender share URL built by refreshValues. The sender URL button shows it, and the copy and
     * open handlers read it. It stays null until refreshValues first runs.
     */
    private String senderAccessData;
    /**
     * Recipient counterpart of senderAccessData, built from the recipient's email and the same
     * share-op id.
     */
    private String recipientAccessData;
    private JLabel finishLabel;
    private JideButton placeholderButton;
    private JLabel recipientAccessUrlLabel;
    private JideButton recipientUrlButton;
    private JideButton recipientUserIdCopyButton;
    private JideButton recipientShareOpIdCopyButton;
    private JideButton recipientShareOpPasswordCopyButton;
    private JideButton recipientAccessCopyButton;
    private JLabel recipientUserIdLabel;
    private JLabel recipientUserIdValueLabel;
    private JLabel recipientShareOpIdLabel;
    private JLabel recipientShareOpIdValueLabel;
    private JPanel recipientPanel;
    private JLabel recipientShareOpPasswordLabel;
    private JLabel recipientShareOpPasswordValueLabel;
    private JLabel senderAccessUrlLabel;
    private JideButton senderAccessUrlButton;
    private JideButton senderUserIdCopyButton;
    private JideButton senderAccessCopyButton;
    private JLabel senderUserIdLabel;
    private JLabel senderUserIdValueLabel;
    private JPanel senderPanel;
    private JLabel senderPasswordLabel;
    private JLabel senderPasswordValueLabel;

    /**
     * Static initializers run in textual order, so duplicateIcon is already loaded when this block
     * runs. The block makes the icon square at the tool icon size, and because the icon is shared,
     * every copy button shows it at that size.
     */
    static
    {
        duplicateIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
    }

    /**
     * Builds no components. They exist only after markInitialized, so refreshValues and the
     * handlers below must not run before that.
     */
    public DropboxSharePanel(final ImageViewer owner, ShareDialog dialog)
    {
        super(owner, dialog);
    }

    @Override
    public void markInitialized()
    {
        // initComponents must come first because refreshValues writes into the labels and buttons
        // it creates; in the other order those fields would still be null. The superclass is told
        // last, once the page is filled.
        initComponents();
        refreshValues();
        super.markInitialized();
    }

    @Override
    public void pageEventFired(PageEvent pageEvent)
    {
        // Only page events with ID 3199 are handled; all others are ignored. For this event the
        // values are read again, so the page shows the share options as they are when the event
        // arrives, not as they were at initialization.
        if(pageEvent.getID() == 3199)
        {
            getController().updateNavigationButtons();
            refreshValues();
            // These two settings are made after updateNavigationButtons, so whatever that call set
            // for the Cancel and Finish actions is replaced here.
            getController().getCancelAction().setEnabled(false);
            getController().getFinishAction().setEnabled(true);
        }
    }

    /**
     * Reads the current share options and copies them into the fields and labels. It throws a
     * NullPointerException if the options, either account, the export target or its crypto info
     * are null.
     */
    private void refreshValues()
    {
        // Each call reads the controller's share options afresh, so every label reflects the
        // ShareOp that is current at the time of the call.
        ShareOp shareOp = getController().getShareOptions();

        String senderUserid = shareOp.getSenderAccount().getUserEmail();
        // The same share-op id goes into both URLs; only the email argument differs between the
        // two buildShareUrl calls.
        senderAccessData = SharingClient.buildShareUrl(senderUserid, shareOp.getShareOpId());
        senderAccessUrlButton.setText(senderAccessData);
        senderUserIdValueLabel.setText(shareOp.getSenderAccount().getUserEmail());
        // The sender password is never shown: its label always gets this fixed mask, and the
        // sender panel has no copy button for it.
        senderPasswordValueLabel.setText("******");

        String recipientUserid = shareOp.getRecipientAccount().getUserEmail();
        recipientAccessData = SharingClient.buildShareUrl(recipientUserid, shareOp.getShareOpId());
        recipientUrlButton.setText(recipientAccessData);
        recipientUserIdValueLabel.setText(shareOp.getRecipientAccount().getUserEmail());
        recipientShareOpIdValueLabel.setText(shareOp.getShareOpId());
        // Unlike the sender password, the recipient password is shown as stored in the export
        // target's crypto info, and its copy button copies that text.
        recipientShareOpPasswordValueLabel.setText(shareOp.getExportTarget().getCryptoInfo().getPassword());
    }

    /**
     * Creates every component, sets its text, tooltip and listener, then builds three
     * GroupLayouts, one for each titled panel and one for the page. Visible texts come from
     * ServiceLocator resources by key. Value labels start as a single space instead of empty text,
     * which gives each label a nonzero text height until refreshValues sets the real value.
     */
    private void initComponents() {
        placeholderButton = new JideButton();
        finishLabel = new JLabel();
        senderPanel = new JPanel();
        senderAccessUrlLabel = new JLabel();
        senderAccessUrlButton = new JideButton();
        senderAccessCopyButton = new JideButton();
        senderUserIdLabel = new JLabel();
        senderUserIdValueLabel = new JLabel();
        senderUserIdCopyButton = new JideButton();
        senderPasswordLabel = new JLabel();
        senderPasswordValueLabel = new JLabel();
        recipientPanel = new JPanel();
        recipientAccessUrlLabel = new JLabel();
        recipientUrlButton = new JideButton();
        recipientAccessCopyButton = new JideButton();
        recipientUserIdLabel = new JLabel();
        recipientUserIdValueLabel = new JLabel();
        recipientUserIdCopyButton = new JideButton();
        recipientShareOpIdLabel = new JLabel();
        recipientShareOpIdValueLabel = new JLabel();
        recipientShareOpIdCopyButton = new JideButton();
        recipientShareOpPasswordLabel = new JLabel();
        recipientShareOpPasswordValueLabel = new JLabel();
        recipientShareOpPasswordCopyButton = new JideButton();

        //---- placeholderButton ----
        placeholderButton.setText("jideButton1");

        //---- finishLabel ----
        finishLabel.setText(ServiceLocator.getResources().getString("share.throughDropbox.finishExpl"));

        //======== senderPanel ========
        {
            senderPanel.setBorder(BorderFactory.createTitledBorder(ServiceLocator.getResources().getString("share.throughDropbox.senderAccessData")));

            //---- senderAccessUrlLabel ----
            senderAccessUrlLabel.setText(ServiceLocator.getResources().getString("share.throughDropbox.senderAccessURL"));

            //---- senderAccessUrlButton ----
            senderAccessUrlButton.setForeground(new Color(0, 153, 204));
            senderAccessUrlButton.setText("URL");
            senderAccessUrlButton.setButtonStyle(3);
            // Clicking the URL text passes senderAccessData to the browser through
            // SenderUrlOpenListener and openSenderUrl.
            senderAccessUrlButton.addActionListener(new SenderUrlOpenListener(this));

            //---- senderAccessCopyButton ----
            senderAccessCopyButton.setIcon(duplicateIcon);
            senderAccessCopyButton.setToolTipText(ServiceLocator.getResources().getString("action.genericCopyToClipb.shortDescr"));
            // Copies the senderAccessData field, not the button's text; after refreshValues both
            // hold the same string.
            senderAccessCopyButton.addActionListener(new SenderAccessCopyListener(this));

            //---- senderUserIdLabel ----
            senderUserIdLabel.setText(ServiceLocator.getResources().getString("share.throughDropbox.senderUserId"));

            //---- senderUserIdValueLabel ----
            senderUserIdValueLabel.setText(" ");

            //---- senderUserIdCopyButton ----
            senderUserIdCopyButton.setIcon(duplicateIcon);
            senderUserIdCopyButton.setToolTipText(ServiceLocator.getResources().getString("action.genericCopyToClipb.shortDescr"));
            // Copies the text of senderUserIdValueLabel, so what goes to the clipboard is exactly
            // what the label shows at click time.
            senderUserIdCopyButton.addActionListener(new SenderUserIdCopyListener(this));

            //---- senderPasswordLabel ----
            senderPasswordLabel.setText(ServiceLocator.getResources().getString("share.throughDropbox.senderPassword"));

            //---- senderPasswordValueLabel ----
            senderPasswordValueLabel.setText(" ");

            // Horizontally the three rows are left-aligned in one column. Each row is a label, a
            // fixed 18-pixel gap and its value, and the first two rows add another 18-pixel gap
            // and a copy button at its preferred size. The trailing container gap can stretch to
            // Short.MAX_VALUE, so extra width goes to the right edge instead of into the
            // components.
            GroupLayout senderPanelLayout = new GroupLayout(senderPanel);
            senderPanel.setLayout(senderPanelLayout);
            senderPanelLayout.setHorizontalGroup(
                    senderPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(senderPanelLayout.createSequentialGroup()
                                    .addContainerGap()
                                    .addGroup(senderPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                            .addGroup(senderPanelLayout.createSequentialGroup()
                                                    .addComponent(senderAccessUrlLabel)
                                                    .addGap(18, 18, 18)
                                                    .addComponent(senderAccessUrlButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                    .addGap(18, 18, 18)
                                                    .addComponent(senderAccessCopyButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                            .addGroup(senderPanelLayout.createSequentialGroup()
                                                    .addComponent(senderUserIdLabel)
                                                    .addGap(18, 18, 18)
                                                    .addComponent(senderUserIdValueLabel)
                                                    .addGap(18, 18, 18)
                                                    .addComponent(senderUserIdCopyButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                            .addGroup(senderPanelLayout.createSequentialGroup()
                                                    .addComponent(senderPasswordLabel)
                                                    .addGap(18, 18, 18)
                                                    .addComponent(senderPasswordValueLabel)))
                                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            );
            // Linking the three row labels to one width puts every value in the same column, and
            // the widest label sets that width: labels 80, 95 and 110 pixels wide all become 110.
            senderPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {senderAccessUrlLabel, senderUserIdLabel, senderPasswordLabel});
            // Vertically the rows are stacked with related gaps between them, and the trailing
            // container gap takes any extra height.
            senderPanelLayout.setVerticalGroup(
                    senderPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(senderPanelLayout.createSequentialGroup()
                                    .addContainerGap()
                                    .addGroup(senderPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                            .addGroup(senderPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                                    .addComponent(senderAccessCopyButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                    .addComponent(senderAccessUrlLabel))
                                            .addComponent(senderAccessUrlButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addGroup(senderPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                            .addGroup(GroupLayout.Alignment.TRAILING, senderPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                    .addComponent(senderUserIdLabel)
                                                    .addComponent(senderUserIdValueLabel))
                                            .addComponent(senderUserIdCopyButton, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addGroup(senderPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                            .addComponent(senderPasswordLabel)
                                            .addComponent(senderPasswordValueLabel))
                                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            );
            // Each row's components are linked to one height, the largest among them. A copy
            // button taller than its label therefore makes the label just as tall, and the row
            // stays aligned.
            senderPanelLayout.linkSize(SwingConstants.VERTICAL, new Component[] {senderUserIdCopyButton, senderUserIdLabel, senderUserIdValueLabel});
            senderPanelLayout.linkSize(SwingConstants.VERTICAL, new Component[] {senderPasswordLabel, senderPasswordValueLabel});
            senderPanelLayout.linkSize(SwingConstants.VERTICAL, new Component[] {senderAccessUrlLabel, senderAccessUrlButton, senderAccessCopyButton});
        }

        //======== recipientPanel ========
        {
            recipientPanel.setBorder(BorderFactory.createTitledBorder(ServiceLocator.getResources().getString("share.throughDropbox.recipientAccessData")));

            //---- recipientAccessUrlLabel ----
            recipientAccessUrlLabel.setText(ServiceLocator.getResources().getString("share.throughDropbox.recipientAccessURL"));

            //---- recipientUrlButton ----
            recipientUrlButton.setForeground(new Color(0, 153, 204));
            recipientUrlButton.setText("URL");
            recipientUrlButton.setButtonStyle(3);
            // The button text and recipientAccessData are set together by refreshValues, so
            // clicking opens the URL the button shows.
            recipientUrlButton.addActionListener(new RecipientUrlOpenListener(this));

            //---- recipientAccessCopyButton ----
            recipientAccessCopyButton.setIcon(duplicateIcon);
            recipientAccessCopyButton.setToolTipText(ServiceLocator.getResources().getString("action.genericCopyToClipb.shortDescr"));
            // Copies recipientAccessData, the same string the recipient URL button shows.
            recipientAccessCopyButton.addActionListener(new RecipientAccessCopyListener(this));

            //---- recipientUserIdLabel ----
            recipientUserIdLabel.setText(ServiceLocator.getResources().getString("share.throughDropbox.recipientUserId"));

            //---- recipientUserIdValueLabel ----
            recipientUserIdValueLabel.setText(" ");

            //---- recipientUserIdCopyButton ----
            recipientUserIdCopyButton.setIcon(duplicateIcon);
            recipientUserIdCopyButton.setToolTipText(ServiceLocator.getResources().getString("action.genericCopyToClipb.shortDescr"));
            recipientUserIdCopyButton.addActionListener(new RecipientUserIdCopyListener(this));

            //---- recipientShareOpIdLabel ----
            recipientShareOpIdLabel.setText(ServiceLocator.getResources().getString("share.throughDropbox.recipientShareOpId"));

            //---- recipientShareOpIdValueLabel ----
            recipientShareOpIdValueLabel.setText(" ");

            //---- recipientShareOpIdCopyButton ----
            recipientShareOpIdCopyButton.setIcon(duplicateIcon);
            recipientShareOpIdCopyButton.setToolTipText(ServiceLocator.getResources().getString("action.genericCopyToClipb.shortDescr"));
            // Copies the share-op id label text, which refreshValues sets from the id used in both
            // URLs.
            recipientShareOpIdCopyButton.addActionListener(new RecipientShareOpIdCopyListener(this));

            //---- recipientShareOpPasswordLabel ----
            recipientShareOpPasswordLabel.setText(ServiceLocator.getResources().getString("share.throughDropbox.recipientShareOpPassword"));

            //---- recipientShareOpPasswordValueLabel ----
            recipientShareOpPasswordValueLabel.setText(" ");

            //---- recipientShareOpPasswordCopyButton ----
            recipientShareOpPasswordCopyButton.setIcon(duplicateIcon);
            recipientShareOpPasswordCopyButton.setToolTipText(ServiceLocator.getResources().getString("action.genericCopyToClipb.shortDescr"));
            recipientShareOpPasswordCopyButton.addActionListener(new RecipientShareOpPasswordCopyListener(this));

            GroupLayout recipientPanelLayout = new GroupLayout(recipientPanel);
            recipientPanel.setLayout(recipientPanelLayout);
            // Repeats the sender layout with four rows, and here every row, including the password
            // row, ends in a copy button.
            recipientPanelLayout.setHorizontalGroup(
                    recipientPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(recipientPanelLayout.createSequentialGroup()
                                    .addContainerGap()
                                    .addGroup(recipientPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                            .addGroup(recipientPanelLayout.createSequentialGroup()
                                                    .addComponent(recipientAccessUrlLabel)
                                                    .addGap(18, 18, 18)
                                                    .addComponent(recipientUrlButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                    .addGap(18, 18, 18)
                                                    .addComponent(recipientAccessCopyButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                            .addGroup(recipientPanelLayout.createSequentialGroup()
                                                    .addComponent(recipientUserIdLabel)
                                                    .addGap(18, 18, 18)
                                                    .addComponent(recipientUserIdValueLabel)
                                                    .addGap(18, 18, 18)
                                                    .addComponent(recipientUserIdCopyButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                            .addGroup(recipientPanelLayout.createSequentialGroup()
                                                    .addComponent(recipientShareOpIdLabel)
                                                    .addGap(18, 18, 18)
                                                    .addComponent(recipientShareOpIdValueLabel)
                                                    .addGap(18, 18, 18)
                                                    .addComponent(recipientShareOpIdCopyButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                            .addGroup(recipientPanelLayout.createSequentialGroup()
                                                    .addComponent(recipientShareOpPasswordLabel)
                                                    .addGap(18, 18, 18)
                                                    .addComponent(recipientShareOpPasswordValueLabel)
                                                    .addGap(18, 18, 18)
                                                    .addComponent(recipientShareOpPasswordCopyButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            );
            // As in the sender panel, the four row labels share one width so that the values start
            // in one column.
            recipientPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {recipientAccessUrlLabel, recipientUserIdLabel, recipientShareOpIdLabel, recipientShareOpPasswordLabel});
            // The three value labels are linked to one width too, so the copy buttons of those
            // rows line up: values 150, 60 and 100 pixels wide all become 150, and each button
            // sits 18 pixels past that column.
            recipientPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {recipientUserIdValueLabel, recipientShareOpIdValueLabel, recipientShareOpPasswordValueLabel});
            recipientPanelLayout.setVerticalGroup(
                    recipientPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(recipientPanelLayout.createSequentialGroup()
                                    .addContainerGap()
                                    .addGroup(recipientPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                            .addComponent(recipientAccessUrlLabel)
                                            .addComponent(recipientAccessCopyButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(recipientUrlButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addGroup(recipientPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                            .addGroup(recipientPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                    .addComponent(recipientUserIdLabel)
                                                    .addComponent(recipientUserIdValueLabel))
                                            .addComponent(recipientUserIdCopyButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addGroup(recipientPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                            .addGroup(recipientPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                    .addComponent(recipientShareOpIdLabel)
                                                    .addComponent(recipientShareOpIdValueLabel))
                                            .addComponent(recipientShareOpIdCopyButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addGroup(recipientPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                            .addGroup(recipientPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                    .addComponent(recipientShareOpPasswordLabel)
                                                    .addComponent(recipientShareOpPasswordValueLabel))
                                            .addComponent(recipientShareOpPasswordCopyButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            );
            // Each row's components take the height of the tallest one, as in the sender panel.
            recipientPanelLayout.linkSize(SwingConstants.VERTICAL, new Component[] {recipientUserIdCopyButton, recipientUserIdLabel, recipientUserIdValueLabel});
            recipientPanelLayout.linkSize(SwingConstants.VERTICAL, new Component[] {recipientShareOpPasswordCopyButton, recipientShareOpPasswordLabel, recipientShareOpPasswordValueLabel});
            recipientPanelLayout.linkSize(SwingConstants.VERTICAL, new Component[] {recipientShareOpIdCopyButton, recipientShareOpIdLabel, recipientShareOpIdValueLabel});
            recipientPanelLayout.linkSize(SwingConstants.VERTICAL, new Component[] {recipientAccessUrlLabel, recipientUrlButton, recipientAccessCopyButton});
        }

        // The page stacks the explanation label, the sender panel and the recipient panel from top
        // to bottom.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // Both panels may widen up to Short.MAX_VALUE, so they fill the page width while the
        // finish label keeps its own preferred width.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(senderPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(recipientPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(finishLabel))
                                .addContainerGap())
        );
        // Vertically every part keeps its preferred height, with 18-pixel gaps between them. The
        // bottom container gap prefers 35 pixels and can grow to take any extra height.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(finishLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(senderPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(recipientPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(35, Short.MAX_VALUE))
        );
    }

    /**
     * The event argument is unused. StringSelection is passed as both the contents and their
     * owner, since it implements ClipboardOwner, and the copy replaces whatever the system
     * clipboard held.
     */
    final void copySenderAccessData(ActionEvent event) {
        StringSelection sel = new StringSelection(senderAccessData);
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(sel, sel);
    }

    /**
     * Reads the label rather than the ShareOp, so it copies what is on screen, as refreshValues
     * last set it.
     */
    final void copySenderUserId(ActionEvent event) {
        StringSelection sel = new StringSelection(senderUserIdValueLabel.getText());
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(sel, sel);
    }

    /**
     * Copies recipientAccessData as built by the latest refreshValues call.
     */
    final void copyRecipientAccessData(ActionEvent event) {
        StringSelection sel = new StringSelection(recipientAccessData);
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(sel, sel);
    }

    /**
     * Copies the recipient email as currently shown in its label.
     */
    final void copyRecipientUserId(ActionEvent event) {
        StringSelection sel = new StringSelection(recipientUserIdValueLabel.getText());
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(sel, sel);
    }

    /**
     * Copies the share-op id as currently shown in its label.
     */
    final void copyRecipientShareOpId(ActionEvent event) {
        StringSelection sel = new StringSelection(recipientShareOpIdValueLabel.getText());
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(sel, sel);
    }

    /**
     * Copies the password label's text; the sender side has no equivalent, because only a mask is
     * shown there.
     */
    final void copyRecipientShareOpPassword(ActionEvent event) {
        StringSelection sel = new StringSelection(recipientShareOpPasswordValueLabel.getText());
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(sel, sel);
    }

    /**
     * Converts the stored string to java.net.URL before handing it to ImageViewer.openInBrowser. A
     * string that is not a valid URL makes the constructor throw MalformedURLException, which the
     * catch below handles.
     */
    final void openSenderUrl(ActionEvent event) {
        try
        {
            ImageViewer.openInBrowser(new URL(senderAccessData));
        }
        catch (Exception e)
        {
            // Any failure, whether from URL parsing or from opening the browser, is only printed
            // to standard error. The user sees no message and the page stays as it is.
            e.printStackTrace();
        }
    }

    /**
     * Works like openSenderUrl, but uses recipientAccessData.
     */
    final void openRecipientUrl(ActionEvent event) {
        try
        {
            ImageViewer.openInBrowser(new URL(recipientAccessData));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
