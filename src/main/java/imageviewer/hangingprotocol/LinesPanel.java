/*
 * Shows the FormSection lines of the owner's model as a vertical stack of TextOverlay cells
 * separated by placeholders, and ties selection to the enclosing HangingProtocolFramePanel
 * preview. reload builds the stack from the model and commitLines writes the real cells back.
 * select, deselectAll and the mouse handler reset, show or hide the preview popup; when no frame
 * panel encloses this panel, the popup is left alone.
 */
package imageviewer.hangingprotocol;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.JPanel;

import imageviewer.utility.VerticalStackLayout;
import elrono.cadmarker.FormSection;
import elrono.util.StringUtil;

public class LinesPanel extends JPanel implements MouseListener {

  private VerticalStackLayout layout;
  final TextOverlayPanel2 owner;

  public LinesPanel(TextOverlayPanel2 owner) {
    super();

    this.owner = owner;
  }

  /**
   * Must run before use: stacks cells with no vertical gap and alignment 0, keeps the layout for
   * getLineLayout, and listens to its own clicks.
   */
  public void initialize() {
    layout = new VerticalStackLayout();
    layout.setAlignment(0);
    layout.setVgap(0);
    this.setLayout(layout);

    addMouseListener(this);
  }

  public void commitLines() {
    // Empties the model, then re-adds each real cell's section in top-to-bottom order;
    // placeholders and cells without a section are skipped.
    owner.model.clear();

    Component[] components = getComponents();
    for (int i = 0; i < components.length; ++i) {
      if (components[i] instanceof TextOverlay) {
        if (((TextOverlay) components[i]).isPlaceholder()) {
          continue;
        }

        if (((TextOverlay) components[i]).getSection() == null) {
          continue;
        }

        owner.model.addOverlay(((TextOverlay) components[i]).getSection());
      }
    }
  }

  /**
   * Unlike the strip panel, an empty model yields no cells at all; two sections give placeholder,
   * line, placeholder, line, placeholder.
   */
  public void reload() {
    removeAll();

    ArrayList list = owner.model.getItems();
    for (int i = 0; i < list.size(); ++i) {

      // a leading placeholder only before the first line
      if (getComponentCount() == 0) {
        TextOverlay c1 = new TextOverlay(null, true);
        c1.setup();
        add(c1);
      }

      TextOverlay c2 = new TextOverlay((FormSection) list.get(i), false);
      c2.setup();
      add(c2);

      TextOverlay c3 = new TextOverlay(null, true);
      c3.setup();
      add(c3);
    }

    revalidate();
    repaint();
  }

  TextOverlay findLine(FormSection item) {
    Component[] components = getComponents();
    for (int i = 0; i < components.length; ++i) {
      if (components[i] instanceof TextOverlay) {
        if (StringUtil.areEqual(((TextOverlay) components[i]).getSection(), item)) {
          return (TextOverlay) components[i];
        }
      }
    }

    return null;
  }

  void select(TextOverlay line) {
    // With an enclosing frame panel, its resetPreview runs instead of deselectAll; otherwise the
    // cells are cleared here.
    HangingProtocolFramePanel overlay = owner.getParentOverlay();
    if (overlay != null) {
      overlay.resetPreview();
    } else {
      deselectAll();
    }

    Component[] components = getComponents();
    for (int i = 0; i < components.length; ++i) {
      if (components[i] instanceof TextOverlay) {
        if (components[i] == line) {
          line.setSelected(true);

          // Only when a TextOverlayPanel owner is set does selecting a cell push its section to
          // that owner and then, if a frame panel exists, show the preview popup.
          if (owner.owner != null) {
            owner.owner.setModel(line.getSection());

            if (overlay != null) {
              overlay.getPreviewPanel().showPopup();
            }
          }
        }
      }
    }
  }

  final void deselectAll() {
    Component[] components = getComponents();
    for (int i = 0; i < components.length; ++i) {
      if (components[i] instanceof TextOverlay) {
        ((TextOverlay) components[i]).setSelected(false);
      }
    }

    // Hides the preview popup after clearing, so dropping the selection also closes the popup.
    HangingProtocolFramePanel overlay = owner.getParentOverlay();
    if (overlay != null) {
      overlay.getPreviewPanel().hidePopup();
    }
  }

  final TextOverlay getLastLine() {
    Component[] components = getComponents();
    // Scans from the bottom past placeholders; null when no real cell exists.
    for (int i = components.length - 1; i >= 0; --i) {
      if (components[i] instanceof TextOverlay) {
        if (((TextOverlay) components[i]).isPlaceholder()) {
          continue;
        }

        return (TextOverlay) components[i];
      }
    }

    return null;
  }

  final TextOverlay getSelectedLine() {
    Component[] components = getComponents();
    for (int i = 0; i < components.length; ++i) {
      if (components[i] instanceof TextOverlay) {
        if (((TextOverlay) components[i]).isSelected()) {
          return (TextOverlay) components[i];
        }
      }
    }

    return null;
  }

  public VerticalStackLayout getLineLayout() {
    return layout;
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    // A click on this panel drops the selection through the same frame-panel-or-local choice as
    // select.
    HangingProtocolFramePanel overlay = owner.getParentOverlay();
    if (overlay != null) {
      overlay.resetPreview();
    } else {
      deselectAll();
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
