/*
 * Holds the visible row of step slots for the panel's protocol and syncs it both ways.
 * rebuildSlots creates one slot per protocol step, with a placeholder before, between and after
 * them, and loadItems writes the step slots back into the protocol in row order. The other helpers
 * scan the children to find, select or return slots. A click on empty row space calls the panel's
 * removeCurrentStep.
 */
package imageviewer.hangingprotocol;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import imageviewer.hanging.HangingProtocolStep;
import elrono.util.StringUtil;

import javax.swing.JPanel;

public class SlotRowPanel extends JPanel implements MouseListener { 

    final HangingStepsPanel viewer;
    
    public SlotRowPanel(HangingStepsPanel viewer) {
        super();
        this.viewer = viewer;
    }

    /**
     * Sets up an empty row: a left-aligned flow with no horizontal gap, so slots sit edge to edge,
     * plus one placeholder to drop onto.
     */
    public void buildLayout() {
        this.setBackground(Color.WHITE);
        this.setBorder(null);
        
        FlowLayout layout = new FlowLayout();
        layout.setAlignment(FlowLayout.LEFT);
        layout.setHgap(0);
        this.setLayout(layout);
        
        ImageSlot placeholderSlot = new ImageSlot(null, true);
        placeholderSlot.init();
        
        this.add(placeholderSlot);
        
        this.addMouseListener(this);
    }
    
    /**
     * Replaces the protocol's steps with the items of the step slots, in component order; it
     * always returns true.
     */
    public boolean loadItems() {
        // Step items      
        viewer.protocol.clearSteps();

        Component comps[] = this.getComponents();
        for (int i = 0; i < comps.length; i++) {
            if (comps[i] instanceof ImageSlot) {
                if (!((ImageSlot)comps[i]).isPlaceholder() &&
                     ((ImageSlot)comps[i]).getItem() != null) // ignore placeholders                
                    viewer.protocol.addStep(((ImageSlot)comps[i]).getItem());
            }
        }
        
        return true;
    }
    
    /**
     * With n steps the row gets 2n+1 children: placeholders at even indices and step i at 2i+1,
     * which ImageSlot.drop relies on when converting indices. Each slot is initialised before it
     * is added.
     */
    public void rebuildSlots() {
        this.removeAll();

        ImageSlot placeholderSlot = new ImageSlot(null, true);
        placeholderSlot.init();
        this.add(placeholderSlot);

        for (int i = 0; i < viewer.protocol.getStepCount(); i++) {
            ImageSlot imageSlot = new ImageSlot(viewer.protocol.getStep(i), false);
            imageSlot.init();
            this.add(imageSlot);

            placeholderSlot = new ImageSlot(null, true);
            placeholderSlot.init();            
            this.add(placeholderSlot);
        }

        this.revalidate();
        this.repaint();        
    }

    /**
     * Returns the first slot whose item StringUtil.areEqual reports equal to the given one, or
     * null.
     */
    ImageSlot findSlot(HangingProtocolStep item) {
        Component comps[] = this.getComponents();
        for (int i = 0; i < comps.length; i++) {
            if (comps[i] instanceof ImageSlot) {
                if (StringUtil.areEqual(((ImageSlot)comps[i]).getItem(), item))
                    return ((ImageSlot)comps[i]);
            }
        }

        return null;
    }    
    
    /**
     * Clears every selection first, then selects the slot only if it is a child of this row; any
     * other slot leaves the row with nothing selected.
     */
    void selectSlot(ImageSlot slot) {
        clearSelection();

        Component comps[] = this.getComponents();
        for (int i = 0; i < comps.length; i++) {
            if (comps[i] instanceof ImageSlot) {
                if (comps[i] == slot)
                    slot.setSelected(true);
            }
        }
    }
    
    final void clearSelection() {
        Component comps[] = this.getComponents();
        for (int i = 0; i < comps.length; i++) {
            if (comps[i] instanceof ImageSlot) {
                ((ImageSlot)comps[i]).setSelected(false);
            }
        }
    }
    
    /**
     * Returns the first selected slot in row order, or null.
     */
    final ImageSlot getSelectedSlot() {
        Component comps[] = this.getComponents();
        for (int i = 0; i < comps.length; i++) {
            if (comps[i] instanceof ImageSlot) {
                
                if (((ImageSlot)comps[i]).isSelected())
                    return ((ImageSlot)comps[i]);
            }
        }
        
        return null;
    }
    
    /**
     * Scans from the end and skips placeholders; it returns null when the row has no steps.
     */
    final ImageSlot getLastItemSlot() {
        Component comps[] = this.getComponents();

        for (int i = comps.length - 1; i >= 0; i--) 
        {
            if (comps[i] instanceof ImageSlot) {
                if (!((ImageSlot)comps[i]).isPlaceholder())
                    return ((ImageSlot)comps[i]);
            }
        }
        
        return null;
    }

    /**
     * Only clicks that land on the panel itself reach here, since each slot has its own mouse
     * listener.
     */
    @Override
    public void mouseClicked(MouseEvent evt) {
        viewer.removeCurrentStep();
    }

    @Override
    public void mousePressed(MouseEvent evt) {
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
}
