/*
 * Renders a field of the edited line as a bordered label, or a narrow grey "+" placeholder. It
 * turns clicks into calls on the owner of its parent LineStripPanel. setup builds the look once,
 * and setSelected and refreshText redraw it later. updateLook derives the background and border
 * from the selected and placeholder flags.
 */
package imageviewer.hangingprotocol;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import elrono.cadmarker.TextLine;

/**
 * One cell of a {@link LineStripPanel}: a field of the edited line, or a narrow placeholder
 * between fields. Clicking a field selects it for editing; clicking a placeholder inserts a new
 * field there.
 */
public class StudyCell extends JPanel implements MouseListener {

  private final TextLine study;
  private final boolean placeholder;
  private boolean selected = false;
  private final JLabel label = new JLabel();

  public StudyCell(TextLine study, boolean placeholder) {
    super(new BorderLayout());
    this.study = study;
    this.placeholder = placeholder;
  }

  /** Call once after construction. */
  public void setup() {
    setOpaque(true);
    if (placeholder) {
      label.setText("+");
      label.setForeground(Color.GRAY);
      // The label text is set first so its preferred height fits the font; 4 pixels are added, and
      // the width is fixed at 12 to keep placeholders narrow.
      setPreferredSize(new Dimension(12, label.getPreferredSize().height + 4));
    } else {
      refreshText();
    }
    add(label, BorderLayout.CENTER);
    updateLook();
    addMouseListener(this);
  }

  /** Shows the current text of the field again, after the field was edited. */
  public void refreshText() {
    if (!placeholder) {
      // The spaces keep the text off the cell's line border.
      label.setText(" " + TextOverlayPanel.describe(study) + " ");
    }
  }

  public TextLine getStudy() {
    return study;
  }

  public boolean isPlaceholder() {
    return placeholder;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
    updateLook();
  }

  private void updateLook() {
    setBackground(selected ? new Color(0xC8DCF0) : Color.WHITE);
    // Placeholders never get a border, only the selection background.
    setBorder(placeholder ? null : BorderFactory.createLineBorder(selected ? Color.BLUE : Color.LIGHT_GRAY));
    repaint();
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    // Clicks on a cell outside a LineStripPanel are ignored, since the owner is reached only
    // through the strip.
    if (!(getParent() instanceof LineStripPanel)) {
      return;
    }
    LineStripPanel strip = (LineStripPanel) getParent();
    if (placeholder) {
      strip.owner.insertField(this);
    } else {
      // The strip highlights this cell before the owner loads its field into the editors.
      strip.select(this);
      strip.owner.showField(study);
    }
  }

  @Override
  public void mousePressed(MouseEvent e) {}

  @Override
  public void mouseReleased(MouseEvent e) {}

  @Override
  public void mouseEntered(MouseEvent e) {}

  @Override
  public void mouseExited(MouseEvent e) {}
}
