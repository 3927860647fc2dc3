/*
 * Draws one cell of a horizontal row of protocol steps. A step cell shows the step's icon and name
 * on a rounded bar, and a placeholder cell is a narrow gap between steps that widens and gets a
 * red border while a drag hovers over it. Every cell is both a drag source and a drop target. A
 * drag carries the source's component index as text, and a drop turns component indices into step
 * indices, removes the step from the owner's protocol and reinserts it. Cells find their
 * HangingStepsPanel by walking up the component tree and refresh when the step they show reports a
 * change.
 */
package imageviewer.hangingprotocol;

import com.kitfox.svg.app.beans.SVGIcon;

import imageviewer.hanging.HangingProtocolStep;
import imageviewer.hanging.ViewListener;
import imageviewer.utility.GUIUtil;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public class ImageSlot extends JLabel implements ViewListener, DragGestureListener, DragSourceListener, DropTargetListener, MouseListener {
    
    /**
     * Fixed at construction; it decides the painting, insets, sizing and drop index arithmetic
     * below.
     */
    private boolean placeholder = false;
    private boolean selected = false;
    private boolean dirty = false;
    /**
     * Set while a drag hovers over this placeholder. getPreferredSize makes a marked placeholder
     * four times as wide as an unmarked one: with slotSize 26 that is 52 instead of 13.
     */
    private boolean marked = false;
    
    /**
     * Zero until init sets it to the tool icon size plus two; before that, getPreferredSize
     * neither widens placeholders nor enforces a minimum height.
     */
    private int slotSize = 0;
    
    private HangingProtocolStep item;
    
    /**
     * All three borders are one pixel on each side, so swapping them never changes a slot's size;
     * only the highlight border is visible.
     */
    private static Border plainBorder;
    private static Border selectedBorder;
    private static Border highlightBorder;
    
    /**
     * SelectionBorder also uses this color for its band and marker tab when a marker is set.
     */
    public static Color selectedBackground;
    public static Color lineColor;
    
    public final static SVGIcon hangingIcon;
    static {
        hangingIcon = GUIUtil.loadSvgIcon("HangingProtocol.svg");
        hangingIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
        
        plainBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);
        selectedBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);
        highlightBorder = BorderFactory.createLineBorder(Color.RED, 1);
        
        selectedBackground = new Color(168, 206, 232);
        lineColor = Color.DARK_GRAY.brighter().brighter();
    }

    /**
     * Only stores state; init must follow before the slot takes part in dragging, dropping, mouse
     * selection or step updates.
     */
    public ImageSlot(HangingProtocolStep item, boolean placeholder) {
        this.item = item;
        
        this.placeholder = placeholder;
        if (this.placeholder)
            this.setText(" "); // To enforce a height of the slot
    }
    
    public void init() {
        this.slotSize = GUIUtil.getToolIconSize() + 2;
        setBorder(plainBorder);

        // SlotRowPanel calls init before adding the slot to the row, so refresh finds no owner
        // panel yet and skips that part.
        refresh();

        DragSource dragSource = DragSource.getDefaultDragSource(); 
        // Only move gestures start a drag, while as a drop target the slot accepts copy or move.
        dragSource.createDefaultDragGestureRecognizer(this, 
                                                      DnDConstants.ACTION_MOVE,
                                                      this);  
        new DropTarget(this, DnDConstants.ACTION_COPY_OR_MOVE, this);
        
        this.addMouseListener(this);
        
        // Placeholders have no item and so receive no change notices.
        if (this.item != null)
            this.item.addListener(this);
    }
    
    @Override
    public void doLayout() {
        super.doLayout();
        
        // Each layout pass calls the enclosing steps panel's updateDetailLocation, so the call
        // follows any size change of the slot, such as a placeholder widening while marked.
        HangingStepsPanel owner = (HangingStepsPanel)SwingUtilities.getAncestorOfClass(HangingStepsPanel.class, this);        
        if (owner != null) {
            owner.updateDetailLocation();
        }
    }
    
    public HangingStepsPanel getOwnerPanel() {
        HangingStepsPanel owner = (HangingStepsPanel)SwingUtilities.getAncestorOfClass(HangingStepsPanel.class, this);        
        return owner;
    }

    /**
     * Resets text, icon and opacity from the placeholder flag and the item, and unmarks a
     * placeholder. For step slots, paintComponent later replaces the white foreground set here
     * with one based on the selection state.
     */
    public void refresh() {

        setForeground(new Color(255, 255, 255)); // Always render label in white
        
        if (isPlaceholder()) {
            this.setText(" ");
            this.setMarked(false);
            this.setOpaque(false);
        }
        else {
            if (this.item == null) {
                this.setIcon(null);
                this.setText("");
                this.setOpaque(false);
            }
            else {
                this.setIcon(ImageSlot.hangingIcon);
                this.setText(this.item.getStepName());
                this.setOpaque(false);
            }
        }
        
        this.revalidate();
        this.repaint();

        // The owner panel is revalidated as well, since a changed step name or placeholder width
        // alters the layout of the whole row.
        HangingStepsPanel owner = getOwnerPanel();
        if (owner != null) {
            owner.revalidate();
            owner.repaint();
        }
    }
    
    /**
     * Returns the slot's position among its parent's children, or -1 without a parent. In a row
     * built by SlotRowPanel.rebuildSlots, step i sits at 2i+1 and placeholders sit at even
     * indices.
     */
    public int getIndex() {
        Container p = this.getParent();
        if (p != null) {
            Component comps[] = p.getComponents();
            for (int i = 0; i < comps.length; i++) {
                if (comps[i] == this)
                    return i;
            }
        }
            
        return -1;
    }

    /**
     * Marking changes getPreferredSize, so the revalidate is what makes the row lay out the wider
     * gap.
     */
    private static void highlightSlot(ImageSlot slot) {
        slot.setMarked(true);
        slot.setBorder(highlightBorder);
        
        slot.revalidate();
        slot.repaint();
    }
    
    private static void unhighlightSlot(ImageSlot slot) {
        slot.setMarked(false);
        slot.setBorder(plainBorder);
        
        slot.revalidate();
        slot.repaint();
    }
    
    /**
     * Returns the slot just before this one only if it is a placeholder, otherwise null; index 0
     * has no left neighbor.
     */
    private ImageSlot findLeftNeighbor() {
        int index = this.getIndex();
        if (index > 0) {
            Container p = this.getParent();
            if (p != null) {
                ImageSlot slot = (ImageSlot)p.getComponent(index - 1);
                if (slot != null && slot.isPlaceholder())
                    return slot;
            }
        }
        
        return null;
    }
    
    /**
     * Returns the slot just after this one only if it is a placeholder; in a rebuilt row, each
     * step is followed by one.
     */
    private ImageSlot findRightNeighbor() {
        int index = this.getIndex();
        if (index >= 0) {
            Container p = this.getParent();
            if (p != null) {
                ImageSlot slot = (ImageSlot)p.getComponent(index + 1);
                if (slot != null && slot.isPlaceholder())
                    return slot;
            }
        }
        
        return null;
    }
    
    private void highlightLeft() {
        ImageSlot slot = findLeftNeighbor();
        
        if (slot != null)
            highlightSlot(slot);
    }
    
    private void highlightRight() {
        ImageSlot slot = findRightNeighbor();
        
        if (slot != null)
            highlightSlot(slot);
    }
    
    private void unhighlightLeft() {
        ImageSlot slot = findLeftNeighbor();
        
        if (slot != null)
            unhighlightSlot(slot);
    }
    
    private void unhighlightRight() {
        ImageSlot slot = findRightNeighbor();
        
        if (slot != null)
            unhighlightSlot(slot);
    }
    
    /**
     * For a step slot, marks the gap on the cursor's side and clears the other gap, so the mark
     * follows the cursor across the midpoint. Example: with width 100, x 50 marks the left gap and
     * x 51 the right one.
     */
    private void updateDropHighlight(DropTargetDragEvent dtde) {
        Point loc = dtde.getLocation();
        if (loc.x <= getWidth() / 2) { // Cursor is on the left half
            highlightLeft();
            unhighlightRight();
        }
        else {
            highlightRight();
            unhighlightLeft();
        }
    }
    
    /**
     * Both borders are empty, so the visible selection comes from paintComponent's bar color, not
     * from the border.
     */
    private void updateBorder() {
        if (this.selected)
            this.setBorder(selectedBorder);
        else
            this.setBorder(plainBorder);
        
        this.repaint();
    }
    
    public boolean isPlaceholder() {
        return this.placeholder;
    }
    
    public boolean isSelected() {
        return this.selected;
    }
    
    public boolean isMarked() {
        return this.marked;
    }
    
    public HangingProtocolStep getItem() {
        return this.item;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        updateBorder();
    }
    
    /**
     * Only stores the flag; callers such as highlightSlot revalidate and repaint so the width
     * change shows.
     */
    public void setMarked(boolean marked) {
        this.marked = marked;        
    }
    
    /**
     * Called by the shown step when it changes, which refreshes text and icon.
     */
    @Override
    public void onViewChanged(HangingProtocolStep item) {
        refresh();
    }

    @Override
    public void mouseClicked(MouseEvent evt) {
    }

    /**
     * Calls the owner's removeCurrentStep first and then, for a step slot only, setCurrentStep
     * with this slot. Pressing a placeholder makes only the first call, and nothing happens
     * without an owner panel.
     */
    @Override
    public void mousePressed(MouseEvent evt) {
        HangingStepsPanel parent = getOwnerPanel();
        if (parent != null) {
            parent.removeCurrentStep();
            
            if (!isPlaceholder())
                parent.setCurrentStep(this);
        }
    }

    @Override
    public void mouseReleased(MouseEvent evt) {
    }

    @Override
    public void mouseEntered(MouseEvent evt) {
    }

    @Override
    public void mouseExited(MouseEvent evt) {
    }
    
    // -------------------- DragGestureListener
    
    @Override
    public void dragGestureRecognized(DragGestureEvent dge) {
        // Builds a half-transparent snapshot of the bar and label to show under the cursor while
        // dragging.
        BufferedImage img = new BufferedImage(this.getWidth(), this.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = img.createGraphics();
        Composite oldComposite = g2d.getComposite();
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
        paintComponent(g2d);
        g2d.setComposite(oldComposite);
        g2d.dispose();

        Point origin = dge.getDragOrigin();
        // The transfer data is the component index at drag start, as text; drop parses it back and
        // looks up that child in the owner's step list.
        dge.startDrag(DragSource.DefaultMoveDrop, img, origin, new StringSelection("" + getIndex()), this);
    }

    // -------------------- DragSourceListener
    
    @Override
    public void dragEnter(DragSourceDragEvent dsde) {
    }

    @Override
    public void dragOver(DragSourceDragEvent dsde) {
    }

    @Override
    public void dropActionChanged(DragSourceDragEvent dsde) {
    }

    @Override
    public void dragExit(DragSourceEvent dse) {
    }

    @Override
    public void dragDropEnd(DragSourceDropEvent dsde) {
    }

    // -------------------- DropTargetListener
    
    @Override
    public void dragEnter(DropTargetDragEvent dtde) {
        // A placeholder marks itself, while a step slot marks a neighboring gap instead, so the
        // mark shows where the step would land.
        if (isPlaceholder()) {
            highlightSlot(this);
        }
        else {
            updateDropHighlight(dtde);
        }        
    }

    @Override
    public void dragOver(DropTargetDragEvent dtde) {        
        if (isPlaceholder()) {
            highlightSlot(this);
        }
        else {
            updateDropHighlight(dtde);
        }  
    }

    @Override
    public void dropActionChanged(DropTargetDragEvent dtde) {        
    }

    /**
     * Clears what dragEnter or dragOver marked; a step slot clears both gaps because the cursor
     * side is no longer tracked.
     */
    @Override
    public void dragExit(DropTargetEvent dte) {
        if (isPlaceholder()) {
            unhighlightSlot(this);
        }
        else {
            unhighlightLeft();
            unhighlightRight();
        }        
    }

    @Override
    public void drop(DropTargetDropEvent dtde) {
        // The marks are cleared before the move is attempted, whatever its outcome.
        if (isPlaceholder()) {
            unhighlightSlot(this);
        }
        else {
            unhighlightLeft();
            unhighlightRight();
        }    
        
        Point loc = dtde.getLocation();
        // Dropping on a placeholder or on the left half of a step keeps that index; the right half
        // of a step moves it one past.
        int dropToIndex = getIndex();
        if (dropToIndex != -1) { // If no valid index found for this source object, the drag is aborted  
            if (!isPlaceholder() && loc.x > getWidth() / 2) // dropped on the right half of a step: insert after it
                dropToIndex++;
        
            HangingStepsPanel owner = getOwnerPanel();
            if (owner != null) {
                if (dtde.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                    try {
                        String str = (String)dtde.getTransferable().getTransferData(DataFlavor.stringFlavor);
                        // A non-numeric payload or an index outside the row throws here and goes
                        // to the catch below before the protocol is touched.
                        int dragFromIndex = Integer.parseInt(str);

                        Component com = owner.getStepList().getComponent(dragFromIndex);
                        if (com != null && com instanceof ImageSlot) {
                            ImageSlot slot = (ImageSlot)com;
                        
                            HangingProtocolStep step = slot.getItem();
                            // Integer halving maps a step at 2i+1 and the gap before it at 2i to
                            // the same step index i. Example with steps A, B, C at 1, 3, 5:
                            // dragging A (1 gives 0) onto the gap at 4 (gives 2) decrements to 1,
                            // so A is removed and reinserted at 1, giving B, A, C.
                            dragFromIndex /= 2; // from component index to step index
                            dropToIndex /= 2; // from component index to step index
                            if (dropToIndex > dragFromIndex)
                                dropToIndex--; // removing the dragged step shifts the later steps
                            // The decrement above assumes this order, removal before insertion.
                            owner.getProtocol().removeStep(step);
                            owner.getProtocol().insertStep(dropToIndex, step);
                            owner.selectStep(step);                            
                        }
                    }
                    catch (Exception ex) {
                        // Failures are only printed to standard error.
                        ex.printStackTrace();
                    }
                }
            }  
        }
    }
    
    @Override
    public Insets getInsets() {
        // Pads step slots left and right by half of the font's ascent plus descent plus two, which
        // keeps icon and text in from the rounded ends of the bar. Example: ascent 12 and descent
        // 3 give 17, so 8 pixels per side. Placeholders keep the plain insets.
        if (!isPlaceholder()) {
            Insets insets = super.getInsets();

            int width = 0;
            Font f = getFont();
            if (f != null) {
                FontMetrics fm = this.getFontMetrics(f);
                width = fm.getAscent() + fm.getDescent() + 2;
            }

            insets.set(insets.top, insets.left + width / 2, insets.bottom, insets.right + width / 2);
            return insets;
        }
        else {
            return super.getInsets();
        }
    }
    
    @Override
    public Insets getInsets(Insets insets) {
        // Applies the same padding rule as getInsets(), but fills the caller's Insets object; the
        // two overrides must stay in step.
        if (!isPlaceholder()) {
            Insets insts = super.getInsets(insets);

            int width = 0;
            Font f = getFont();
            if (f != null) {
                FontMetrics fm = this.getFontMetrics(f);
                width = fm.getAscent() + fm.getDescent() + 2;
            }

            insts.set(insts.top, insts.left + width / 2, insts.bottom, insts.right + width / 2);

            return insts;
        }
        else {
            return super.getInsets(insets);
        }
    }
    
    @Override
    protected void paintComponent(Graphics g) {

        Graphics2D g2d = (Graphics2D)g;

        // Placeholders paint only their label, a blank space, so they are invisible apart from a
        // highlight border.
        if (!isPlaceholder()) {

            // Antialiasing
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

            // Save current settings
            Stroke oldStroke = g2d.getStroke();
            Paint oldPaint = g2d.getPaint();
            Color c = g2d.getColor();
            
            // The foreground is chosen here on each paint, overriding refresh: dark text on the
            // light selected bar, white text on the gray bar.
            if (this.isSelected()) {
                g2d.setColor(ImageSlot.selectedBackground);
                this.setForeground(Color.DARK_GRAY);
            }
            else {
                g2d.setColor(ImageSlot.lineColor);
                this.setForeground(Color.WHITE);            
            }

            int h = this.getHeight();
            // A stroke as thick as the slot, with round caps, turns the line into a pill shape,
            // since the caps reach h/2 past each end. Example: height 26 and width 120 draw from x
            // 14 to 105, and the caps extend to 1 and 118.
            BasicStroke stroke = new BasicStroke(h, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
            g2d.setStroke(stroke);
            g2d.drawLine(h / 2 + 1, this.getHeight() / 2, this.getWidth() - (h / 2 + 2), this.getHeight() / 2);

            // Reset to old settings
            g2d.setStroke(oldStroke);
            g2d.setPaint(oldPaint);
            g2d.setColor(c);
    
        }
        // The label is painted after the bar, so icon and text sit on top of it.
        super.paintComponent(g);
    }
    
    @Override
    public Dimension getPreferredSize() {
        // A placeholder's width depends only on its mark state, not its text; every slot is at
        // least slotSize tall, so empty placeholders match step height.
        Dimension dim = super.getPreferredSize();
        
        if (isPlaceholder()) {
            if (isMarked())
                dim.width = slotSize * 2;
            else
                dim.width = slotSize / 2;
        }
        
        if (dim.height < slotSize)
            dim.height = slotSize;
        
        return dim;
    }
}
