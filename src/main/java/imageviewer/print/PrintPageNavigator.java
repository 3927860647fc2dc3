/*
 * Builds a toolbar panel for the print layout that edits and pages through the pages held by a
 * PrintLayoutPanel2 controller. Each button gets its own small forwarding ActionListener, which
 * calls one of the package-private on* handlers here; those handlers call the controller, and the
 * three destructive ones ask for confirmation first. The "current / total" label is rebuilt from
 * the controller on each page-count or selection notification, so it stays current only while this
 * panel is registered with the controller as a PrintLayoutListener.
 */
package imageviewer.print;

import com.kitfox.svg.app.beans.SVGIcon;

import imageviewer.utility.GUIUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import elrono.resources.ServiceLocator;

public class PrintPageNavigator extends javax.swing.JPanel implements PrintLayoutListener {

    /**
     * The icons are static, so every navigator shares the same instances, and the size set in the
     * static block applies to all of them.
     */
    public static final SVGIcon nextPageIcon;
    public static final SVGIcon prevPageIcon;
    public static final SVGIcon appendPageIcon;
    public static final SVGIcon insertPageIcon;
    public static final SVGIcon removePageIcon;
    public static final SVGIcon clearPageIcon;
    public static final SVGIcon removeAllPagesIcon;

    static {
        // The icon size is square, with both sides taken from GUIUtil.getButtonIconSize(), and
        // this one Dimension object is handed to all seven icons.
        final Dimension iconSize = new Dimension(GUIUtil.getButtonIconSize(), GUIUtil.getButtonIconSize());
        nextPageIcon = GUIUtil.loadSvgIcon("PrintNextPage.svg");
        nextPageIcon.setPreferredSize(iconSize);
        prevPageIcon = GUIUtil.loadSvgIcon("PrintPrevPage.svg");
        prevPageIcon.setPreferredSize(iconSize);
        appendPageIcon = GUIUtil.loadSvgIcon("PrintAppendPage.svg");
        appendPageIcon.setPreferredSize(iconSize);
        insertPageIcon = GUIUtil.loadSvgIcon("PrintInsertPage.svg");
        insertPageIcon.setPreferredSize(iconSize);
        clearPageIcon = GUIUtil.loadSvgIcon("PrintClearPage.svg");
        clearPageIcon.setPreferredSize(iconSize);
        removePageIcon = GUIUtil.loadSvgIcon("PrintRemovePage.svg");
        removePageIcon.setPreferredSize(iconSize);
        removeAllPagesIcon = GUIUtil.loadSvgIcon("PrintRemoveAllPages.svg");
        removeAllPagesIcon.setPreferredSize(iconSize);

    }
    /**
     * This is the source of the page data and the target of every button action. It is assigned
     * after initComponents, so initComponents must not use it; the handlers read it only on
     * clicks, after construction.
     */
    protected PrintLayoutPanel2 controller;

    public PrintPageNavigator(PrintLayoutPanel2 controller) {
        initComponents();
        this.controller = controller;
    }

    /**
     * Unregisters this panel from the controller's layout notifications; while it is unregistered,
     * the page label is not refreshed.
     */
    public void attach() {
        controller.removeListener(this);
    }

    /**
     * Registers this panel for the controller's page-count and selection notifications, which
     * drive updatePageNumber.
     */
    public void detach() {
        controller.addListener(this);
    }

    private void updatePageNumber() {
        // The + 1 is evaluated as integer addition before the string concatenation, which turns
        // the zero-based index into a one-based page number: index 2 of 5 pages shows "3 / 5".
        pageNumberLabel.setText(controller.getSelectedIndex() + 1 + " / " + controller.getPageCount());
    }

    /**
     * Both callbacks ignore their arguments and re-read the index and the count from the
     * controller.
     */
    @Override
    public void onPageCountChanged(PrintLayoutPanel2 panel, int prevCount) {
        updatePageNumber();
    }

    @Override
    public void onSelectionChanged(PrintLayoutPanel2 panel, PrintLayoutPanel prevPage, PrintLayoutPanel curPage, int pageIndex) {
        updatePageNumber();
    }

    private void initComponents() {

        appendButton = new com.jidesoft.swing.JideButton();
        insertButton = new com.jidesoft.swing.JideButton();
        clearButton = new com.jidesoft.swing.JideButton();
        removeButton = new com.jidesoft.swing.JideButton();
        removeAllButton = new com.jidesoft.swing.JideButton();
        prevButton = new com.jidesoft.swing.JideButton();
        pageTitleLabel = new javax.swing.JLabel();
        pageNumberLabel = new javax.swing.JLabel();
        nextButton = new com.jidesoft.swing.JideButton();

        appendButton.setIcon(appendPageIcon);
        appendButton.setToolTipText(ServiceLocator.getResources().getString("printFrame.appendPage"));
        // Wires the button to its forwarding listener; each of the other buttons below follows the
        // same pattern with its own listener class.
        appendButton.addActionListener(new PrintAppendListener(this));

        insertButton.setIcon(insertPageIcon);
        insertButton.setToolTipText(ServiceLocator.getResources().getString("printFrame.insertPage"));
        insertButton.addActionListener(new PrintInsertListener(this));

        clearButton.setIcon(clearPageIcon);
        clearButton.setToolTipText(ServiceLocator.getResources().getString("printFrame.clearPage"));
        clearButton.addActionListener(new PrintClearListener(this));

        removeButton.setIcon(removePageIcon);
        removeButton.setToolTipText(ServiceLocator.getResources().getString("printFrame.deletePage"));
        removeButton.addActionListener(new PrintRemoveListener(this));

        removeAllButton.setIcon(removeAllPagesIcon);
        removeAllButton.setToolTipText(ServiceLocator.getResources().getString("printFrame.deleteAllPages"));
        removeAllButton.addActionListener(new PrintRemoveAllListener(this));

        prevButton.setIcon(prevPageIcon);
        prevButton.setToolTipText(ServiceLocator.getResources().getString("printFrame.prevPage"));
        prevButton.addActionListener(new PrevPageActionListener(this));

        pageTitleLabel.setText(ServiceLocator.getResources().getString("printFrame.curPage"));

        // This text is a placeholder until the first controller notification calls
        // updatePageNumber.
        pageNumberLabel.setText("1 / 1");

        nextButton.setIcon(nextPageIcon);
        nextButton.setToolTipText(ServiceLocator.getResources().getString("printFrame.nextPage"));
        nextButton.addActionListener(new NextPageActionListener(this));

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // Horizontally, a leading gap of at least 89 pixels, which can stretch up to
        // Short.MAX_VALUE, pushes all controls to the right edge. The five edit buttons are kept
        // apart from the prev/title/number/next group by a fixed 50-pixel gap.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap(89, Short.MAX_VALUE).addComponent(appendButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(insertButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(clearButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(removeButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(removeAllButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addGap(50, 50, 50).addComponent(prevButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(pageTitleLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(pageNumberLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(nextButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap()));
        // Vertically, every control sits in one parallel row between fixed 4-pixel margins, and
        // the two labels are aligned on their text baseline.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addGap(4, 4, 4).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(clearButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(removeAllButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(insertButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(removeButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(nextButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(appendButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(prevButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(pageNumberLabel).addComponent(pageTitleLabel))).addGap(4, 4, 4)));

        // Gives all seven buttons and both labels the same height, namely the largest preferred
        // height among them.
        layout.linkSize(SwingConstants.VERTICAL, new Component[]{appendButton, clearButton, removeAllButton, removeButton, insertButton, nextButton, pageTitleLabel, pageNumberLabel, prevButton});

    }

    void onNextPage(ActionEvent evt) {
        controller.selectNext();
    }

    void onAppendPage(ActionEvent evt) {
        // The page count is read after addPage, so the new last page is the one selected: with 3
        // pages, addPage makes 4, and index 3 is selected.
        controller.addPage();
        controller.setSelectedIndex(controller.getPageCount() - 1);
    }

    void onRemovePage(ActionEvent evt) {
        // Only an explicit NO_OPTION cancels; any other result the dialog returns goes on to
        // remove the selected page.
        if (GUIUtil.showQuestionDialog(controller.getContext(),
                ServiceLocator.getResources().getString("warn.removeCurPageConfirm.msg"),
                ServiceLocator.getResources().getString("warn.dlg.generic.title"),
                JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
            return;
        }
        controller.removePage(controller.getSelectedIndex());
    }

    void onInsertPage(ActionEvent evt) {
        // Inserts at the selected index with no confirmation, and this handler does not change the
        // selection.
        controller.insertPage(controller.getSelectedIndex());
    }

    void onRemoveAllPages(ActionEvent evt) {
        // Follows the same confirmation rule as onRemovePage, then removes every page through
        // clearPages.
        if (GUIUtil.showQuestionDialog(controller.getContext(),
                ServiceLocator.getResources().getString("warn.removeAllPagesConfirm.msg"),
                ServiceLocator.getResources().getString("warn.dlg.generic.title"),
                JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
            return;
        }
        controller.clearPages();
    }

    void onClearPage(ActionEvent evt) {
        if (GUIUtil.showQuestionDialog(controller.getContext(),
                ServiceLocator.getResources().getString("warn.clearCurPageConfirm.msg"),
                ServiceLocator.getResources().getString("warn.dlg.generic.title"),
                JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
            return;
        }
        // The selected page may be null, and the check keeps the reset from running in that case.
        // The page itself is kept; only its views are reset.
        if (controller.getSelectedPage() != null)
            controller.getSelectedPage().resetAllViews();
    }

    void onPrevPage(ActionEvent evt) {
        controller.selectPrevious();
    }

    /**
     * These controls are created in initComponents, and the layout places all nine of them.
     */
    private com.jidesoft.swing.JideButton appendButton;
    private com.jidesoft.swing.JideButton clearButton;
    private com.jidesoft.swing.JideButton removeAllButton;
    private com.jidesoft.swing.JideButton removeButton;
    private com.jidesoft.swing.JideButton insertButton;
    private com.jidesoft.swing.JideButton nextButton;
    private javax.swing.JLabel pageTitleLabel;
    private javax.swing.JLabel pageNumberLabel;
    private com.jidesoft.swing.JideButton prevButton;
}
