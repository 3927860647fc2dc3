/*
 * Shows a model's text lines as a left-aligned horizontal row of StudyCell components, with a
 * placeholder cell before, between and after the real ones. reload builds the row from owner.model
 * and commitLines writes it back. findLine, select, getLastLine and getSelectedLine look up cells
 * by walking the children in display order. A click on the strip itself calls owner.refresh().
 */
package imageviewer.hangingprotocol;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.JPanel;

import elrono.cadmarker.TextLine;
import elrono.util.StringUtil;

/**
 * A horizontal strip of line cells inside a {@link TextOverlayPanel}, with a mouse listener that
 * refreshes the owner on click.
 */
public class LineStripPanel extends JPanel implements MouseListener {

  final TextOverlayPanel owner;

  public LineStripPanel(TextOverlayPanel owner) {
    super();
    this.owner = owner;
  }

  /**
   * Must run once after construction: sets a zero-gap left FlowLayout so cells sit flush, adds the
   * single leading placeholder, and registers the panel as its own mouse listener.
   */
  public void setup() {
    this.setBackground(Color.WHITE);
    this.setBorder(null);
    FlowLayout layout = new FlowLayout();
    layout.setAlignment(FlowLayout.LEFT);
    layout.setHgap(0);
    this.setLayout(layout);

    StudyCell dc = new StudyCell(null, true);
    dc.setup();
    this.add(dc);

    addMouseListener(this);
  }

  /** Writes the lines of the non-placeholder cells back into the model. */
  public void commitLines() {
    // Clears the model first, then re-adds the line of each real cell in display order, so the
    // model ends up matching the strip; placeholders and cells with no line are skipped.
    owner.model.clearFields();

    Component[] components = getComponents();
    for (int i = 0; i < components.length; ++i) {
      if (components[i] instanceof StudyCell) {
        if (((StudyCell) components[i]).isPlaceholder()) {
          continue;
        }

        if (((StudyCell) components[i]).getStudy() == null) {
          continue;
        }

        owner.model.addItem(((StudyCell) components[i]).getStudy());
      }
    }
  }

  /**
   * Rebuilds every cell from the model, so n lines give 2n+1 cells: for two lines, placeholder,
   * line, placeholder, line, placeholder; an empty model leaves one placeholder.
   */
  public void reload() {
    removeAll();

    StudyCell dc = new StudyCell(null, true);
    dc.setup();
    add(dc);

    ArrayList lines = owner.model.getFields();
    for (int i = 0; i < lines.size(); ++i) {
      StudyCell c2 = new StudyCell((TextLine) lines.get(i), false);
      c2.setup();
      add(c2);

      StudyCell dc2 = new StudyCell(null, true);
      dc2.setup();
      add(dc2);
    }

    revalidate();
    repaint();
  }

  StudyCell findLine(TextLine item) {
    Component[] components = getComponents();
    for (int i = 0; i < components.length; ++i) {
      if (components[i] instanceof StudyCell) {
        if (StringUtil.areEqual(((StudyCell) components[i]).getStudy(), item)) {
          return (StudyCell) components[i];
        }
      }
    }

    return null;
  }

  /**
   * Clears every selection first, then selects the given cell only if it is a child of this strip,
   * so a foreign or null cell leaves nothing selected.
   */
  void select(StudyCell line) {
    deselectAll();

    Component[] components = getComponents();
    for (int i = 0; i < components.length; ++i) {
      if (components[i] instanceof StudyCell) {
        if (components[i] == line) {
          line.setSelected(true);
        }
      }
    }
  }

  final void deselectAll() {
    Component[] components = getComponents();
    for (int i = 0; i < components.length; ++i) {
      if (components[i] instanceof StudyCell) {
        ((StudyCell) components[i]).setSelected(false);
      }
    }
  }

  final StudyCell getLastLine() {
    Component[] components = getComponents();
    // Walks backwards past trailing placeholders; returns null when the strip holds placeholders
    // only.
    for (int i = components.length - 1; i >= 0; --i) {
      if (components[i] instanceof StudyCell) {
        if (((StudyCell) components[i]).isPlaceholder()) {
          continue;
        }

        return (StudyCell) components[i];
      }
    }

    return null;
  }

  /**
   * Returns the first selected cell in display order, or null if none is selected.
   */
  final StudyCell getSelectedLine() {
    Component[] components = getComponents();
    for (int i = 0; i < components.length; ++i) {
      if (components[i] instanceof StudyCell) {
        if (((StudyCell) components[i]).isSelected()) {
          return (StudyCell) components[i];
        }
      }
    }

    return null;
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    owner.refresh();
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
