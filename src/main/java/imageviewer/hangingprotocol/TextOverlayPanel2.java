/*
 * Edits one TextOverlayGroup as a titled panel: a LinesPanel in the centre shows the group's
 * FormSection lines, and a bottom bar holds add, remove and remove-all buttons above a coloured
 * title strip. Button clicks arrive through small listener objects and call onAddLine,
 * onRemoveLine and onRemoveAllLines, which change the model. Once attach has registered this
 * panel, model notifications to it call onChanged, which rebuilds the cells. commitChanges goes
 * the other way, writing the cells back into the model. Selection is delegated to the LinesPanel,
 * which also pushes the selected section to the TextOverlayPanel owner.
 */
package imageviewer.hangingprotocol;

import com.jidesoft.swing.JideButton;
import com.kitfox.svg.app.beans.SVGIcon;

import imageviewer.utility.GUIUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

import elrono.cadmarker.FormSection;
import elrono.cadmarker.TextOverlayGroup;
import elrono.cadmarker.TextOverlayGroupListener;
import elrono.resources.ServiceLocator;

public class TextOverlayPanel2 extends JPanel implements TextOverlayGroupListener {

  /**
   * The group being edited; when null, attach, commitChanges and the three button handlers do
   * nothing. LinesPanel reads and writes it directly.
   */
  TextOverlayGroup model;
  private LinesPanel linesPanel;
  /**
   * Set through setOwner; LinesPanel.select hands it the chosen section and skips that step while
   * it is null.
   */
  TextOverlayPanel owner;

  private JideButton addButton;
  private JideButton removeAllButton;
  private JideButton removeButton;
  private JPanel buttonPanel;
  private JPanel centerPanel;
  private JLabel titleLabel;
  private JPanel titlePanel;
  private JSeparator separator;

  public TextOverlayPanel2(TextOverlayGroup group) {
    model = group;

    // buildUi installs the BorderLayout, so it must run before linesPanel is added at CENTER; the
    // button bar already sits at PAGE_END.
    buildUi();

    linesPanel = new LinesPanel(this);
    linesPanel.initialize();

    this.add(linesPanel, BorderLayout.CENTER);
  }

  public void attach() {
    // The constructor does not register the listener, so until this runs model notifications do
    // not reach onChanged.
    if (model != null) {
      model.addListener(this);
    }
  }

  public TextOverlayGroup getModel() {
    return model;
  }

  public LinesPanel getLinesPanel() {
    return linesPanel;
  }

  public HangingProtocolFramePanel getParentOverlay() {
    // Nearest enclosing HangingProtocolFramePanel, or null when this panel is not inside one;
    // LinesPanel uses the null case to fall back to plain deselection.
    return (HangingProtocolFramePanel)
        SwingUtilities.getAncestorOfClass(HangingProtocolFramePanel.class, this);
  }

  public void setTitle(String title) {
    // Replaces the resource text buildUi put in the label.
    titleLabel.setText(title);
  }

  public void setOwner(TextOverlayPanel owner) {
    this.owner = owner;
  }

  /**
   * The listener is detached while committing. If clear notified it, onChanged would
   * rebuild the cells from the emptied model before commitLines reads them back.
   */
  public void commitChanges() {
    // Ends with the listener registered even if attach was never called.
    if (model != null) {
      model.removeListener(this);

      linesPanel.commitLines();

      model.addListener(this);
    }
  }

  public void refreshLines() {
    // Rebuilds the cells on demand, the same way onChanged does.
    linesPanel.reload();
  }

  public void showLine(FormSection item) {
    TextOverlay line = linesPanel.findLine(item);
    // Nothing happens when no cell holds the item.
    if (line != null) {
      selectLine(line);
    }
  }

  public void selectLine(TextOverlay line) {
    // Goes through LinesPanel.select, so with an enclosing frame panel the preview is reset and,
    // when owner is set, the popup shown for the new cell.
    linesPanel.select(line);
  }

  public void clearSelection() {
    // Also hides the frame panel's preview popup when there is one.
    linesPanel.deselectAll();
  }

  public TextOverlay getLastLine() {
    // Last real cell, skipping placeholders; null when no lines are shown.
    return linesPanel.getLastLine();
  }

  public TextOverlay getSelectedLine() {
    return linesPanel.getSelectedLine();
  }

  @Override
  public void onChanged(TextOverlayGroup group) {
    // Rebuilds every cell from the model, so TextOverlay references obtained earlier no longer
    // belong to the panel.
    linesPanel.reload();
  }

  private void buildUi() {

    titlePanel = new JPanel();

    titleLabel = new JLabel();

    buttonPanel = new JPanel();

    separator = new JSeparator();

    addButton = new JideButton();

    removeButton = new JideButton();

    removeAllButton = new JideButton();

    centerPanel = new JPanel();

    // The title strip gets fixed colours and a 2-pixel gap above and below the label, which starts
    // with the resource text under textOverlay.topLeft.
    titlePanel.setBackground(new Color(0, 102, 153));
    titleLabel.setForeground(new Color(255, 255, 255));
    titleLabel.setText(ServiceLocator.getResources().getString("textOverlay.topLeft"));

    GroupLayout titlePanelLayout = new GroupLayout(titlePanel);
    titlePanel.setLayout(titlePanelLayout);

    // The label sits between container gaps, with the trailing gap free to stretch.
    titlePanelLayout.setHorizontalGroup(
        titlePanelLayout
            .createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(
                titlePanelLayout
                    .createSequentialGroup()
                    .addContainerGap()
                    .addComponent(titleLabel)
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
    titlePanelLayout.setVerticalGroup(
        titlePanelLayout
            .createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(
                titlePanelLayout
                    .createSequentialGroup()
                    .addGap(2, 2, 2)
                    .addComponent(titleLabel)
                    .addGap(2, 2, 2)));

    // The etched border and BorderLayout apply to this panel itself, not to the title strip.
    setBorder(BorderFactory.createEtchedBorder());
    setLayout(new BorderLayout());

    addButton.setToolTipText(ServiceLocator.getResources().getString("textOverlay.addLine"));
    addButton.setFocusPainted(false);
    // Each button gets a square SVG icon sized GUIUtil.getToolIconSize() on both sides and a
    // listener that calls back into this panel.
    SVGIcon svg = GUIUtil.loadSvgIcon("Add.svg");
    svg.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
    addButton.setIcon(svg);
    addButton.addActionListener(new AddLineListener(this));

    removeButton.setToolTipText(ServiceLocator.getResources().getString("textOverlay.removeLine"));
    removeButton.setFocusPainted(false);
    SVGIcon svg1 = GUIUtil.loadSvgIcon("Remove.svg");
    svg1.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
    removeButton.setIcon(svg1);
    removeButton.addActionListener(new RemoveLineListener(this));

    removeAllButton.setToolTipText(
        ServiceLocator.getResources().getString("textOverlay.removeAllLines"));
    removeAllButton.setFocusPainted(false);
    SVGIcon svg2 = GUIUtil.loadSvgIcon("RemoveAll.svg");
    svg2.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
    removeAllButton.setIcon(svg2);
    removeAllButton.addActionListener(new RemoveAllLinesListener(this));

    centerPanel.setLayout(new BorderLayout());

    centerPanel.add(titlePanel, BorderLayout.CENTER);

    GroupLayout buttonPanelLayout = new GroupLayout(buttonPanel);
    buttonPanel.setLayout(buttonPanelLayout);

    // Horizontally the separator and buttons sit between container gaps with spare width after the
    // last button, and centerPanel stretches across the full width.
    buttonPanelLayout.setHorizontalGroup(
        buttonPanelLayout
            .createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(
                GroupLayout.Alignment.TRAILING,
                buttonPanelLayout
                    .createSequentialGroup()
                    .addContainerGap()
                    .addGroup(
                        buttonPanelLayout
                            .createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(separator)
                            .addGroup(
                                buttonPanelLayout
                                    .createSequentialGroup()
                                    .addComponent(
                                        addButton,
                                        GroupLayout.PREFERRED_SIZE,
                                        GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(
                                        removeButton,
                                        GroupLayout.PREFERRED_SIZE,
                                        GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(
                                        removeAllButton,
                                        GroupLayout.PREFERRED_SIZE,
                                        GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.PREFERRED_SIZE)
                                    .addGap(0, 0, Short.MAX_VALUE)))
                    .addContainerGap())
            .addComponent(
                centerPanel,
                GroupLayout.Alignment.TRAILING,
                GroupLayout.DEFAULT_SIZE,
                GroupLayout.DEFAULT_SIZE,
                Short.MAX_VALUE));
    // Vertically: separator, the buttons on one row, then the title strip, with all spare height
    // left below it.
    buttonPanelLayout.setVerticalGroup(
        buttonPanelLayout
            .createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(
                GroupLayout.Alignment.TRAILING,
                buttonPanelLayout
                    .createSequentialGroup()
                    .addGap(0, 0, 0)
                    .addComponent(
                        separator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                        GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(
                        buttonPanelLayout
                            .createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(
                                removeAllButton,
                                GroupLayout.PREFERRED_SIZE,
                                GroupLayout.DEFAULT_SIZE,
                                GroupLayout.PREFERRED_SIZE)
                            .addComponent(
                                removeButton,
                                GroupLayout.PREFERRED_SIZE,
                                GroupLayout.DEFAULT_SIZE,
                                GroupLayout.PREFERRED_SIZE)
                            .addComponent(
                                addButton,
                                GroupLayout.PREFERRED_SIZE,
                                GroupLayout.DEFAULT_SIZE,
                                GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(
                        centerPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                        GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 0, Short.MAX_VALUE)));

    // The whole bar, title strip included, sits at the bottom of this panel.
    add(buttonPanel, BorderLayout.PAGE_END);
  }

  void onAddLine(ActionEvent evt) {
    if (getModel() != null) {

      FormSection item = new FormSection();
      // Numbers the line from the current count: with description G and two items the new line is
      // "G - line #3"; after removing one of three lines, the next add reuses #3.
      item.setDescription(getModel().getDescription() + " - line #" + (getModel().getItems().size() + 1));

      getModel().addOverlay(item);

      // Selecting the last line assumes addOverlay has already rebuilt the cells through
      // onChanged. Otherwise the previous last line is picked.
      TextOverlay lastLine = getLastLine();
      if (lastLine != null) {
        selectLine(lastLine);
      }
    }
  }

  final void onRemoveLine(ActionEvent evt) {
    if (getModel() != null) {
      // Removes only the selected cell's section; clearSelection runs even when nothing was
      // selected, which also hides the preview popup.
      TextOverlay selectedLine = getSelectedLine();
      if (selectedLine != null) {
        getModel().removeTextLine(selectedLine.getSection());
      }

      clearSelection();
    }
  }

  final void onRemoveAllLines(ActionEvent evt) {
    if (getModel() != null) {
      // Clears the model, then the selection and any preview popup.
      getModel().clear();

      clearSelection();
    }
  }
}
