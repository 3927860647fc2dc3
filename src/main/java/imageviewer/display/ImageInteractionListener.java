/*
 * Routes mouse, wheel and drag-and-drop events from one ImageDisplayPanelMPR2D to its two graphics
 * overlays and to the tools held by the viewer's layout manager. Mouse and wheel handlers offer
 * the event to overlay 0, then overlay 1, and only when neither reports it consumed does it go on
 * to the left, right or wheel tool. After that the cursor is matched to whichever overlay or
 * active tool handled it. Apart from the press handler, click, release, drag and move skip panels
 * that are not selected in their study panel, and most handlers ignore panels without an image.
 * Drops are always rejected: entering a drag only switches the visible study, and a drag starts
 * from the panel only in drag mode with the left button.
 */
package imageviewer.display;

import imageviewer.ImageViewer;
import imageviewer.graphics.LineTool;
import imageviewer.tool.Tool;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.Timer;

import elrono.model.DicomImage;
import elrono.model.ImageTransferable;
import elrono.model.Series;
import elrono.model.SeriesList;
import elrono.model.Study;
import elrono.model.StudyList;
import elrono.cadmarker.Annotation2;

/**
 * One instance serves one panel, because the constructor binds the drag gesture recognizer to that
 * panel and every handler works on it.
 */
public class ImageInteractionListener implements DragGestureListener, DropTargetListener, MouseListener, MouseMotionListener,
        MouseWheelListener {
    /**
     * Viewer that supplies the layout manager (button, wheel and active tools) and the display
     * panel whose drag mode gates overlay and tool handling.
     */
    private ImageViewer m = null;

    /**
     * Panel this listener serves: event coordinates are relative to it, and every overlay, cursor
     * and image call goes to it.
     */
    private ImageDisplayPanelMPR2D i = null;

    // -----------------------------------------------------------------------------
    public ImageInteractionListener(ImageViewer m, ImageDisplayPanelMPR2D i) {
        // Stores the collaborators before the recognizer is created, because dragGestureRecognized
        // reads both fields.
        this.m = m;
        this.i = i;
        // Registers this object as the drag gesture listener on the panel for copy or move; mouse,
        // wheel and drop-target registration is not done here.
        DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(this.i,
                DnDConstants.ACTION_COPY_OR_MOVE, this);
    };

    // -----------------------------------------------------------------------------
    @Override
    public void mouseClicked(MouseEvent e) {
        // if passive return
        if (!i.getStudyPanel().isSelected(i))
            return;

        // Clicks on a panel without an image stop here, before overlays or tools see them.
        DicomImage image = i.getImage();

        if (image == null)
            return;

        System.currentTimeMillis();

        // The button comes from getButton, which names the button whose state changed;
        // mouseDragged instead reads the down masks because several buttons can be held.
        boolean isLeftMbD = (e.getButton() == MouseEvent.BUTTON1) ? true : false;
        boolean isMiddleMbD = (e.getButton() == MouseEvent.BUTTON2) ? true : false;
        boolean isRightMbD = (e.getButton() == MouseEvent.BUTTON3) ? true : false;

        // Ctrl with any button ends the click here, whereas in mousePressed Ctrl plus left clears
        // the selection.
        boolean isControlDown = ((e.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) == KeyEvent.CTRL_DOWN_MASK);

        // if control is down, do nothing
        if (isControlDown) {
            return;
        }

        // Becomes true once an overlay claims the click, which keeps the button tools from also
        // acting on it.
        boolean consumed = false;

        // check if over graphics and set cursor
        if (isLeftMbD && (!m.getDisplayPanel().isDragMode())) {
            // Only single and double clicks reach overlays; a triple click matches neither branch,
            // so consumed stays false and it then matches no tool branch either, leaving only the
            // cursor sync.
            if (e.getClickCount() == 1) {
                // Overlay 0 gets the first chance, and overlay 1 is asked only when overlay 0 is
                // absent or declines, so a point claimed by both goes to overlay 0.
                LineTool line = i.getOverlay(0);
                if (line != null) {
                    consumed = line.mouseClicked(i, e.getX(), e.getY(), e.getModifiersEx());
                    if (consumed) {
                        // The cursor is set only when it differs from the current one, which
                        // avoids a setCursor call on every event.
                        if (!i.getCursor().equals(line.getCursor()))
                            i.setCursor(line.getCursor());
                    }
                }

                if (!consumed) {
                    line = i.getOverlay(1);
                    if (line != null) {
                        consumed = line.mouseClicked(i, e.getX(), e.getY(), e.getModifiersEx());
                        if (consumed) {
                            if (!i.getCursor().equals(line.getCursor()))
                                i.setCursor(line.getCursor());
                        }
                    }
                }
            } else if (e.getClickCount() == 2) {
                // Double clicks follow the same overlay-first order but call mouseDoubleClicked.
                LineTool line = i.getOverlay(0);
                if (line != null) {
                    consumed = line.mouseDoubleClicked(i, e.getX(), e.getY(), e.getModifiersEx());
                    if (consumed) {
                        if (!i.getCursor().equals(line.getCursor()))
                            i.setCursor(line.getCursor());
                    }
                }

                if (!consumed) {
                    line = i.getOverlay(1);
                    if (line != null) {
                        consumed = line.mouseDoubleClicked(i, e.getX(), e.getY(), e.getModifiersEx());
                        if (consumed) {
                            if (!i.getCursor().equals(line.getCursor()))
                                i.setCursor(line.getCursor());
                        }
                    }
                }
            }
        }

        // The left tool acts only outside drag mode, while the right-button branch below runs
        // whether or not drag mode is on.
        if (!consumed) {
            if (isLeftMbD && (!m.getDisplayPanel().isDragMode())) {
                if (e.getClickCount() == 1) {
                    Tool tool = m.getLayoutManager().getLeftButtonTool();
                    if (tool != null) {
                        // A locked image blocks every tool except one whose name is exactly
                        // "SelectStack"; any other tool on a locked image gets no call at all.
                        if ((!image.isLocked()) || ((tool.getToolName()).equals("SelectStack"))) {
                            tool.mouseClicked(i, e.getX(), e.getY(), e.getModifiersEx());
                        }
                    }
                } else if (e.getClickCount() == 2) {
                    Tool tool = m.getLayoutManager().getLeftButtonTool();
                    if (tool != null) {
                        if ((!image.isLocked()) || ((tool.getToolName()).equals("SelectStack"))) {
                            tool.mouseDoubleClicked(i, e.getX(), e.getY(), e.getModifiersEx());
                        }
                    }
                }
            } else if (isRightMbD) {
                // Right-click dispatch mirrors the left branch, using the right button tool.
                if (e.getClickCount() == 1) {
                    Tool tool = m.getLayoutManager().getRightButtonTool();
                    if (tool != null) {
                        if ((!image.isLocked()) || ((tool.getToolName()).equals("SelectStack"))) {
                            tool.mouseClicked(i, e.getX(), e.getY(), e.getModifiersEx());
                        }
                    }
                } else if (e.getClickCount() == 2) {
                    Tool tool = m.getLayoutManager().getRightButtonTool();
                    if (tool != null) {
                        if ((!image.isLocked()) || ((tool.getToolName()).equals("SelectStack"))) {
                            tool.mouseDoubleClicked(i, e.getX(), e.getY(), e.getModifiersEx());
                        }
                    }
                }
            }
            // Whatever the tools did, the cursor is then aligned with the layout manager's active
            // tool, which may not be the tool just called.
            if (m.getLayoutManager().getActiveTool() != null) {
                if (!i.getCursor().equals(m.getLayoutManager().getActiveTool().getCursor()))
                    i.setCursor(m.getLayoutManager().getActiveTool().getCursor());
            }
        }
    }

    // --------------------------------------------------------------------------------
    @Override
    public void mousePressed(MouseEvent e) {
        // request focus
        i.requestFocusInWindow();

        // Unlike the other mouse handlers, a press does not return on an unselected panel, because
        // pressing is what selects it.
        ScreenDisplayPanel study = i.getStudyPanel();

        // Activity is reported before any check, so presses on empty or unselected panels still
        // count.
        study.notifyUserActivity();

        DicomImage image = i.getImage();

        boolean isLeftMbD = (e.getButton() == MouseEvent.BUTTON1) ? true : false;
        boolean isMiddleMbD = (e.getButton() == MouseEvent.BUTTON2) ? true : false;
        boolean isRightMbD = (e.getButton() == MouseEvent.BUTTON3) ? true : false;

        boolean isControlDown = ((e.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) == KeyEvent.CTRL_DOWN_MASK);
        boolean isShiftDown = ((e.getModifiersEx() & KeyEvent.SHIFT_DOWN_MASK) == KeyEvent.SHIFT_DOWN_MASK);

        // Shortcuts are tested in this order and each returns early, so the order decides ties:
        // Ctrl+Shift+left clears the selection, but Ctrl+Shift+right opens popup menu 1 because
        // the Shift+right test comes first.
        if (isControlDown && isLeftMbD) {
            // The null is cast to ImagePanel to pick that overload of setSelectedPanel.
            study.setSelectedPanel((ImagePanel) null);
            return;
        } else if (isShiftDown && isLeftMbD) {
            // Shift with left, right or middle opens popup menu 0, 1 or 2 at the press point.
            m.getLayoutManager().createPopupMenu(0).show(i, e.getX(), e.getY());
            return;
        } else if (isShiftDown && isRightMbD) {
            m.getLayoutManager().createPopupMenu(1).show(i, e.getX(), e.getY());
            return;
        } else if (isShiftDown && isMiddleMbD) {
            m.getLayoutManager().createPopupMenu(2).show(i, e.getX(), e.getY());
            return;
        } else if (isControlDown && isRightMbD) {
            study.setSelectedPanel(i);
            // Ctrl+right selects this panel before showing the print composer helper at the
            // pointer.
            study.getPrintComposerHelper().show(i, e.getX(), e.getY());
            return;
        } else if (isMiddleMbD) {
            // A plain middle press selects the panel and starts zoom-move, and never reaches the
            // overlays or tools below.
            study.setSelectedPanel(i);
            // init zoom move
            i.getViewerContainer().initZoomMove(i);
            return;
        }

        // Selection happens before the image check, so the first press on a passive panel selects
        // it and, if it has an image, also goes on to overlays and tools.
        study.setSelectedPanel(i);
        // A panel with no image stays selected but gets no overlay or tool handling.
        if (image == null)
            return;

        // check if over graphics and set cursor
        boolean consumed = false;
        // In drag mode left presses skip the overlays, leaving the press for the drag gesture
        // recognizer.
        if (isLeftMbD && (!m.getDisplayPanel().isDragMode())) {
            if (e.getClickCount() == 1) {
                LineTool line = i.getOverlay(0);
                if (line != null) {
                    consumed = line.mousePressed(i, e.getX(), e.getY(), e.getModifiersEx());
                    if (consumed) {
                        if (!i.getCursor().equals(line.getCursor()))
                            i.setCursor(line.getCursor());
                    }
                }

                if (!consumed) {
                    line = i.getOverlay(1);
                    if (line != null) {
                        consumed = line.mousePressed(i, e.getX(), e.getY(), e.getModifiersEx());
                        if (consumed) {
                            if (!i.getCursor().equals(line.getCursor()))
                                i.setCursor(line.getCursor());
                        }
                    }
                }
            } else if (e.getClickCount() == 2) {
                LineTool line = i.getOverlay(0);
                if (line != null) {
                    // A second press of a double click goes to mouseDoublePressed instead of
                    // mousePressed.
                    consumed = line.mouseDoublePressed(i, e.getX(), e.getY(), e.getModifiersEx());
                    if (consumed) {
                        if (!i.getCursor().equals(line.getCursor()))
                            i.setCursor(line.getCursor());
                    }
                }

                if (!consumed) {
                    line = i.getOverlay(1);
                    if (line != null) {
                        consumed = line.mouseDoublePressed(i, e.getX(), e.getY(), e.getModifiersEx());
                        if (consumed) {
                            if (!i.getCursor().equals(line.getCursor()))
                                i.setCursor(line.getCursor());
                        }
                    }
                }
            }
        }

        if (!consumed) {
            // Both tools are read up front because the active tool is switched before any
            // dispatch.
            Tool leftTool = m.getLayoutManager().getLeftButtonTool();
            Tool rightTool = m.getLayoutManager().getRightButtonTool();

            // The active tool follows the pressed button, even in drag mode or on a locked image,
            // and this choice drives the cursor sync here and in later move, wheel and enter
            // events.
            if (isLeftMbD) {
                m.getLayoutManager().setActiveTool(leftTool);
            } else if (isRightMbD) {
                m.getLayoutManager().setActiveTool(rightTool);
            }

            // As in mouseClicked, left dispatch is blocked in drag mode but right dispatch is not.
            if (isLeftMbD && (!m.getDisplayPanel().isDragMode())) {
                if (e.getClickCount() == 1) {
                    if (leftTool != null) {
                        // Same lock rule: on a locked image only a tool named "SelectStack"
                        // receives the press.
                        if ((!image.isLocked()) || ((leftTool.getToolName()).equals("SelectStack"))) {
                            leftTool.mousePressed(i, e.getX(), e.getY(), e.getModifiersEx());
                        }
                    }
                } else if (e.getClickCount() == 2) {
                    if (leftTool != null) {
                        if ((!image.isLocked()) || ((leftTool.getToolName()).equals("SelectStack"))) {
                            leftTool.mouseDoublePressed(i, e.getX(), e.getY(), e.getModifiersEx());
                        }
                    }
                }
            } else if (isRightMbD) {
                if (e.getClickCount() == 1) {
                    if (rightTool != null) {
                        if ((!image.isLocked()) || ((rightTool.getToolName()).equals("SelectStack"))) {
                            rightTool.mousePressed(i, e.getX(), e.getY(), e.getModifiersEx());
                        }
                    }
                } else if (e.getClickCount() == 2) {
                    if (rightTool != null) {
                        if ((!image.isLocked()) || ((rightTool.getToolName()).equals("SelectStack"))) {
                            rightTool.mouseDoublePressed(i, e.getX(), e.getY(), e.getModifiersEx());
                        }
                    }
                }
            }

            // The cursor switches to the tool just made active, for example the right tool's
            // cursor right after a right press.
            if (m.getLayoutManager().getActiveTool() != null) {
                if (!i.getCursor().equals(m.getLayoutManager().getActiveTool().getCursor()))
                    i.setCursor(m.getLayoutManager().getActiveTool().getCursor());
            }
        }
    }

    // --------------------------------------------------------------------------------
    @Override
    public void mouseReleased(MouseEvent e) {
        // if passive return
        if (!i.getStudyPanel().isSelected(i))
            return;

        // Releases are ignored on unselected panels, so a press that selected the panel is
        // followed by a release that is handled.
        DicomImage image = i.getImage();

        boolean isLeftMbD = (e.getButton() == MouseEvent.BUTTON1) ? true : false;
        boolean isMiddleMbD = (e.getButton() == MouseEvent.BUTTON2) ? true : false;
        boolean isRightMbD = (e.getButton() == MouseEvent.BUTTON3) ? true : false;

        boolean isControlDown = ((e.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) == KeyEvent.CTRL_DOWN_MASK);

        // Both the missing-image and Ctrl checks return without touching the cursor.
        if (image == null)
            return;

        // if control is down, do nothing
        if (isControlDown) {
            return;
        }

        boolean consumed = false;

        // check if over graphics and set cursor
        if (isLeftMbD && (!m.getDisplayPanel().isDragMode())) {
            // Releases have no click-count split: every left release outside drag mode is offered
            // to the overlays.
            LineTool line = i.getOverlay(0);
            if (line != null) {
                consumed = line.mouseReleased(i, e.getX(), e.getY(), e.getModifiersEx());
                if (consumed) {
                    if (!i.getCursor().equals(line.getCursor()))
                        i.setCursor(line.getCursor());
                }
            }

            if (!consumed) {
                line = i.getOverlay(1);
                if (line != null) {
                    consumed = line.mouseReleased(i, e.getX(), e.getY(), e.getModifiersEx());
                    if (consumed) {
                        if (!i.getCursor().equals(line.getCursor()))
                            i.setCursor(line.getCursor());
                    }
                }
            }
        }

        // Tools get the release only when no overlay consumed it; left again requires drag mode
        // off.
        if (!consumed) {
            if (isLeftMbD && (!m.getDisplayPanel().isDragMode())) {
                Tool tool = m.getLayoutManager().getLeftButtonTool();
                if (tool != null) {
                    // Lock rule as in the other handlers: only "SelectStack" runs on a locked
                    // image.
                    if ((!image.isLocked()) || ((tool.getToolName()).equals("SelectStack"))) {
                        tool.mouseReleased(i, e.getX(), e.getY(), e.getModifiersEx());
                    }
                }
            } else if (isRightMbD) {
                Tool tool = m.getLayoutManager().getRightButtonTool();
                if (tool != null) {
                    if ((!image.isLocked()) || ((tool.getToolName()).equals("SelectStack"))) {
                        tool.mouseReleased(i, e.getX(), e.getY(), e.getModifiersEx());
                    }
                }
            }
            // Cursor sync after the release, matching the active tool chosen on press.
            if (m.getLayoutManager().getActiveTool() != null) {
                if (!i.getCursor().equals(m.getLayoutManager().getActiveTool().getCursor()))
                    i.setCursor(m.getLayoutManager().getActiveTool().getCursor());
            }
        }
    }

    // --------------------------------------------------------------------------------
    @Override
    public void mouseDragged(MouseEvent e) {
        // if passive return
        if (!i.getStudyPanel().isSelected(i))
            return;

        // Drags on a panel without an image are dropped after the selection check.
        DicomImage image = i.getImage();

        // getButton has no meaning during a drag, so the held buttons are read from the extended
        // modifier masks, and more than one may be set.
        boolean isLeftMbD = ((e.getModifiersEx() & KeyEvent.BUTTON1_DOWN_MASK) == KeyEvent.BUTTON1_DOWN_MASK);
        boolean isMiddleMbD = ((e.getModifiersEx() & KeyEvent.BUTTON2_DOWN_MASK) == KeyEvent.BUTTON2_DOWN_MASK);
        boolean isRightMbD = ((e.getModifiersEx() & KeyEvent.BUTTON3_DOWN_MASK) == KeyEvent.BUTTON3_DOWN_MASK);

        boolean isControlDown = ((e.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) == KeyEvent.CTRL_DOWN_MASK);

        if (image == null)
            return;

        // check if over graphics and set cursor
        boolean consumed = false;
        // Overlays only see left-button drags, and only outside drag mode.
        if (isLeftMbD && (!m.getDisplayPanel().isDragMode())) {
            LineTool line = i.getOverlay(0);
            if (line != null) {
                consumed = line.mouseDragged(i, e.getX(), e.getY(), e.getModifiersEx());
                if (consumed) {
                    if (!i.getCursor().equals(line.getCursor()))
                        i.setCursor(line.getCursor());
                }
            }

            if (!consumed) {
                line = i.getOverlay(1);
                if (line != null) {
                    consumed = line.mouseDragged(i, e.getX(), e.getY(), e.getModifiersEx());
                    if (consumed) {
                        if (!i.getCursor().equals(line.getCursor()))
                            i.setCursor(line.getCursor());
                    }
                }
            }
        }

        if (!consumed) {
            // With left and right both held outside drag mode, only the left tool receives the
            // drag because of the else-if; in drag mode the same pair goes to the right tool.
            if (isLeftMbD && (!m.getDisplayPanel().isDragMode())) {
                Tool tool = m.getLayoutManager().getLeftButtonTool();
                if (tool != null) {
                    // A locked image lets only the "SelectStack" tool drag.
                    if ((!image.isLocked()) || ((tool.getToolName()).equals("SelectStack"))) {
                        tool.mouseDragged(i, e.getX(), e.getY(), e.getModifiersEx());
                    }
                }
            } else if (isRightMbD) {
                Tool tool = m.getLayoutManager().getRightButtonTool();
                if (tool != null) {
                    if ((!image.isLocked()) || ((tool.getToolName()).equals("SelectStack"))) {
                        tool.mouseDragged(i, e.getX(), e.getY(), e.getModifiersEx());
                    }
                }
            }
            // The cursor follows the active tool after each drag step that no overlay took.
            if (m.getLayoutManager().getActiveTool() != null) {
                if (!i.getCursor().equals(m.getLayoutManager().getActiveTool().getCursor()))
                    i.setCursor(m.getLayoutManager().getActiveTool().getCursor());
            }
        }
    }

    // --------------------------------------------------------------------------------
    @Override
    public void mouseMoved(MouseEvent e) {

        // Assigned on every path that reaches the overlays, before it is read.
        boolean consumed;

        ScreenDisplayPanel study = i.getStudyPanel();

        // Hover is updated on every move, before the selection check, so unselected panels still
        // track hover.
        study.setHoverPanel(i);

        // if pos in bottom 20%
        Rectangle clipRect = i.getViewRect2();
        // bottom part
        if (e.getY() > clipRect.y + clipRect.height * 0.8) {
            // For example, with a view rect at y 0 and height 500, any pointer y above 400 shows
            // the selection helper; this handler only ever shows it, never hides it.
            study.getSelectionHelper().setShown(true);
        }

        // if passive return
        if (!study.isSelected(i))
            return;

        // The steps below run only for the selected panel with an image.
        DicomImage image = i.getImage();

        if (image == null)
            return;

        // check if over graphics and set cursor for the 2 hovering overlays
        consumed = false;
        // Each overlay is asked only outside drag mode, so in drag mode the cursor falls to the
        // active tool.
        LineTool line = i.getOverlay(0);
        if (line != null) {
            if (!m.getDisplayPanel().isDragMode()) {
                consumed = line.mouseMoved(i, e.getX(), e.getY(), e.getModifiersEx());
                if (consumed) {
                    if (!i.getCursor().equals(line.getCursor())) {
                        i.setCursor(line.getCursor());
                    }
                }
            }
        }
        if (!consumed) {
            line = i.getOverlay(1);
            if (line != null) {
                if (!m.getDisplayPanel().isDragMode()) {
                    consumed = line.mouseMoved(i, e.getX(), e.getY(), e.getModifiersEx());
                    if (consumed) {
                        if (!i.getCursor().equals(line.getCursor())) {
                            i.setCursor(line.getCursor());
                        }
                    }
                }
            }
        }

        // call mouseMoved on all other cases
        if (!consumed) {
            // On a locked image no tool gets the move, "SelectStack" included, unlike the click,
            // press, release and drag handlers.
            if (!image.isLocked()) {
                // Both button tools get every move, since no button is involved; the left tool is
                // called first.
                Tool tool = m.getLayoutManager().getLeftButtonTool();
                if (tool != null) {
                    tool.mouseMoved(i, e.getX(), e.getY(), e.getModifiersEx());
                }
                tool = m.getLayoutManager().getRightButtonTool();
                if (tool != null) {
                    tool.mouseMoved(i, e.getX(), e.getY(), e.getModifiersEx());
                }
            }
            // The cursor returns to the active tool's once the pointer leaves an overlay that had
            // set its own.
            if (m.getLayoutManager().getActiveTool() != null) {
                if (!i.getCursor().equals(m.getLayoutManager().getActiveTool().getCursor()))
                    i.setCursor(m.getLayoutManager().getActiveTool().getCursor());
            }
        }
    }

    // --------------------------------------------------------------------------------
    @Override
    public void mouseEntered(MouseEvent e) {
        ScreenDisplayPanel study = i.getStudyPanel();
        // The cursor is reset without the equality check, replacing the exit cursor set in
        // mouseExited.
        if (m.getLayoutManager().getActiveTool() != null)
            i.setCursor(m.getLayoutManager().getActiveTool().getCursor());
    }

    // --------------------------------------------------------------------------------
    @Override
    public void mouseExited(MouseEvent e) {
        ScreenDisplayPanel study = i.getStudyPanel();

        // Any overlay or tool cursor is replaced as soon as the pointer leaves.
        i.setCursor(Annotation2.EXIT_CURSOR);

        // Runs on each exit regardless of selection or image, clearing all three indices together.
        i.setSliceIndices(-1, -1, -1);
    }

    // --------------------------------------------------------------------------------
    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        ScreenDisplayPanel study = i.getStudyPanel();
        // Activity is reported before the age check, so even dropped wheel events count.
        study.notifyUserActivity();

        // consume it immediately
        e.consume();

        // ignore wheel events older than 250 ms
        long t2 = e.getWhen();
        // Worked example: an event stamped at 1000 ms and handled at 1300 ms is 300 ms old and
        // dropped; handled at 1200 ms it is 200 ms old and kept. Either way it was already
        // consumed above.
        long t1 = System.currentTimeMillis();

        if ((t1 - t2) > 250)
            return;

        // check if over graphics
        boolean consumed = false;
        // The wheel goes to overlays with no selection, image or drag-mode check, passing the
        // rotation along with the position.
        LineTool line = i.getOverlay(0);
        if (line != null) {
            consumed = line.mouseWheelMoved(i, e.getX(), e.getY(), e.getWheelRotation(), e.getModifiersEx());
            if (consumed) {
                if (!i.getCursor().equals(line.getCursor()))
                    i.setCursor(line.getCursor());
            }
        }

        if (!consumed) {
            line = i.getOverlay(1);
            if (line != null) {
                consumed = line.mouseWheelMoved(i, e.getX(), e.getY(), e.getWheelRotation(), e.getModifiersEx());
                if (consumed) {
                    if (!i.getCursor().equals(line.getCursor()))
                        i.setCursor(line.getCursor());
                }
            }
        }

        // The wheel tool's three-argument mouseClicked receives the study's selected panel, which
        // may not be this one, and the wheel rotation (negative when turned away from the user)
        // instead of coordinates; page (block) scrolls are skipped.
        if (!consumed) {
            // mouseWheel allowed ONLY if it is NOT a page
            // scroll
            if (m.getLayoutManager().getWheelTool() != null
                    && e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL)
                m.getLayoutManager().getWheelTool().mouseClicked(study.getSelectedPanel(), e.getWheelRotation(),
                        e.getModifiersEx());

            // The cursor is synced with the active tool after the wheel tool runs.
            if (m.getLayoutManager().getActiveTool() != null) {
                if (!i.getCursor().equals(m.getLayoutManager().getActiveTool().getCursor()))
                    i.setCursor(m.getLayoutManager().getActiveTool().getCursor());
            }
        }
    }

    // --------------------------------------------------------------------------------
    @Override
    public void drop(DropTargetDropEvent dtde) {
        // Every drop is rejected, so nothing is ever imported through this panel; dragEnter is the
        // only drop-side handler with an effect.
        dtde.rejectDrop();
        return;
    }

    // --------------------------------------------------------------------------------
    @Override
    public void dragEnter(final DropTargetDragEvent dtde) {
        // The study screen comes from the viewer container's parent, not from getStudyPanel as in
        // the mouse handlers.
        final ScreenDisplayPanel study = i.getViewerContainer().getParentPanel();

        Study selectedStudy = null;

        // Flavors are tried in this order, image, series, study, and the first one supported
        // decides the study.
        DataFlavor imageFlavor = ImageTransferable.createImageFlavor();
        DataFlavor seriesFlavor = SeriesList.getLocalFlavor();
        DataFlavor studyFlavor = StudyList.getLocalFlavor();

        // The source stays empty unless an image or series payload supplies a label or name.
        String source = "";
        try {
            // retrieve data

            // if images dragged
            if (dtde.isDataFlavorSupported(imageFlavor)) {
                ImageTransferable it = (ImageTransferable) (dtde.getTransferable()
                        .getTransferData(imageFlavor));

                // The label records where the drag began; dragGestureRecognized sets
                // "DragFromMPR2DToPrintComposer" for drags from this panel.
                source = it.getLabel();

                // select Study
                Series series = it.getImage(0).getImageStack();
                // The study comes from the first image's series; an image without a series leaves
                // no study and nothing is switched.
                if (series != null)
                    selectedStudy = series.getStudy();
            } else if (dtde.isDataFlavorSupported(seriesFlavor)) {
                SeriesList st = (SeriesList) (dtde.getTransferable().getTransferData(seriesFlavor));

                source = st.getName();

                // select Study
                Series series = st.get(0);
                // Only the first series in the list decides the study.
                if (series != null)
                    selectedStudy = series.getStudy();
            } else if (dtde.isDataFlavorSupported(studyFlavor)) {
                // An empty study list leaves selectedStudy null, so no panel is switched.
                StudyList st = (StudyList) (dtde.getTransferable().getTransferData(studyFlavor));

                // select Study
                if (st.size() > 0)
                    selectedStudy = st.get(0);
            }

            if (selectedStudy != null) {
                // Drags that began in an MPR2D panel do not switch studies, so dragging out of a
                // panel leaves the current layout in place.
                if (!source.equals("DragFromMPR2DToPrintComposer")) {
                    // If the study already has a panel it is activated; otherwise the first
                    // unpinned panel found is activated instead, and if none exists nothing
                    // happens.
                    StudyDisplayPanel selectedSdp = study.getStudyPanel(selectedStudy);

                    // A final copy is needed because the anonymous listener can only capture
                    // effectively final locals.
                    final Study selectedStudy2 = selectedStudy;

                    if (selectedSdp != null) {
                        // A one-shot 50 ms Swing timer defers the switch; it fires on the event
                        // thread, so it always runs after this drag-enter callback has returned.
                        Timer t = new Timer(50, new ActionListener() {
                            @Override
                            public void actionPerformed(ActionEvent e) {
                                study.activateStudyPanel(selectedStudy2);
                            }
                        });
                        t.setRepeats(false);
                        t.start();
                    } else {
                        // With no panel for the study, an unpinned panel is brought forward
                        // instead of the study's own.
                        final StudyDisplayPanel unpinnedSdp = study.findUnpinnedStudyPanel();
                        if (unpinnedSdp != null) {
                            Timer t = new Timer(50, new ActionListener() {
                                @Override
                                public void actionPerformed(ActionEvent e) {
                                    study.activatePanel((AbstractDisplayPanel) unpinnedSdp);
                                }
                            });
                            t.setRepeats(false);
                            t.start();
                        }

                    }
                }
            }
        } catch (Exception e) {
            // Any failure while reading the transfer data, such as an unsupported flavor or a
            // failed cast, is printed and swallowed, and the drag goes on.
            e.printStackTrace();
        }
    }

    // --------------------------------------------------------------------------------
    @Override
    public void dragExit(DropTargetEvent dte) {
        // Leaving the drop area needs no cleanup because dragEnter only schedules a panel switch.
        return;
    }

    // --------------------------------------------------------------------------------
    @Override
    public void dragOver(DropTargetDragEvent dtde) {
        // No per-move feedback is given while dragging over the panel.
        return;
    }

    // --------------------------------------------------------------------------------
    @Override
    public void dropActionChanged(DropTargetDragEvent dtde) {
        // Changes of drop action are ignored, since every drop is rejected anyway.
        return;
    }

    // --------------------------------------------------------------------------------
    @Override
    public void dragGestureRecognized(DragGestureEvent dge) {
        // if image NULL or study panel NULL

        if ((i.getImage() == null) || (i.getStudyPanel() == null))
            return;

        // dragging allowed ONLY in drag mode
        if (!m.getDisplayPanel().isDragMode()) {
            // Outside drag mode the gesture is left to the normal mouse handlers.
            return;
        }

        // prepare ImageTransferable
        ImageTransferable it = new ImageTransferable();

        // set source to be 'DragFromMPR2DToPrintComposer'
        it.setLabel("DragFromMPR2DToPrintComposer");
        // The payload is the panel's current image only, already checked to be non-null above.
        it.addImage(i.getImage());

        // check which mouse button started the drag
        boolean isLeftMbD = false;
        boolean isRightMbD = false;
        // A trigger that is not a mouse event leaves both flags false, so no drag starts.
        InputEvent ie = dge.getTriggerEvent();
        if (ie instanceof MouseEvent) {
            MouseEvent me = (MouseEvent) ie;
            isLeftMbD = ((me.getModifiersEx() & KeyEvent.BUTTON1_DOWN_MASK) == KeyEvent.BUTTON1_DOWN_MASK) ? true
                    : false;
            isRightMbD = ((me.getModifiersEx() & KeyEvent.BUTTON3_DOWN_MASK) == KeyEvent.BUTTON3_DOWN_MASK) ? true
                    : false;
        }

        // Only a gesture with button 1 held starts a drag.
        if (isLeftMbD) {
            // Shows the copy-drop cursor with a capture of the panel as the drag image, offset 32
            // pixels above the pointer, and uses the viewer's display panel as the drag source
            // listener.
            dge.startDrag(DragSource.DefaultCopyDrop, i.captureImage(),
                    new Point(0, -32), it, m.getDisplayPanel());
        }
    }
}
