/*
 * Shows one overlay line as the space-joined descriptions of its fields, or as a 10 by 4
 * placeholder gap. A line cell stays current by listening to its FormSection. Clicks on a line
 * cell go to selectLine of the nearest TextOverlayPanel2 ancestor, and setSelected only changes
 * the highlight.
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
import javax.swing.SwingUtilities;

import elrono.cadmarker.FormSection;
import elrono.cadmarker.FormSectionListener;
import elrono.cadmarker.TextLine;

/**
 * One cell of a corner's {@link LinesPanel}: an overlay line (a FormSection), shown as the text
 * of its fields, or a thin placeholder between lines. Clicking a line selects it in the owning
 * {@link TextOverlayPanel2}, which opens it in the popup editor.
 */
public class TextOverlay extends JPanel implements MouseListener, FormSectionListener {

  private final FormSection section;
  private final boolean placeholder;
  private boolean selected = false;
  private final JLabel label = new JLabel();

  public TextOverlay(FormSection section, boolean placeholder) {
    super(new BorderLayout());
    this.section = section;
    this.placeholder = placeholder;
  }

  /**
   * Call once after construction. A line cell follows later changes of its section; the section
   * holds this listener only weakly, and the cell lives as long as it is shown.
   */
  public void setup() {
    setOpaque(true);
    if (placeholder) {
      // A placeholder gets no label, no mouse listener and no section listener, so clicks on it do
      // nothing and it never redraws on change.
      setPreferredSize(new Dimension(10, 4));
    } else {
      refreshText();
      add(label, BorderLayout.CENTER);
      addMouseListener(this);
      section.addListener(this);
    }
    updateLook();
  }

  private void refreshText() {
    StringBuilder text = new StringBuilder();
    // Fields are joined with single spaces and none at either end: free text "Name" followed by a
    // field described as "[Age]" gives "Name [Age]".
    for (int i = 0; i < section.getFields().size(); i++) {
      if (i > 0) {
        text.append(' ');
      }
      text.append(TextOverlayPanel.describe((TextLine) section.getFields().get(i)));
    }
    // An empty line still needs some height to be clickable.
    label.setText(text.length() > 0 ? text.toString() : " ");
  }

  public FormSection getSection() {
    return section;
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
    // The unselected 1-pixel empty border matches the width of the selected line border, so
    // selecting a cell does not shift its text.
    setBorder(selected ? BorderFactory.createLineBorder(Color.BLUE) : BorderFactory.createEmptyBorder(1, 1, 1, 1));
    repaint();
  }

  @Override
  public void onChanged(FormSection changed) {
    refreshText();
    // The new text can change the preferred width, so the layout is redone before repainting.
    revalidate();
    repaint();
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    // The owner is searched up the whole ancestor chain, not just the parent; when there is none,
    // the click is ignored.
    TextOverlayPanel2 owner = (TextOverlayPanel2) SwingUtilities.getAncestorOfClass(TextOverlayPanel2.class, this);
    if (owner != null) {
      owner.selectLine(this);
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
