/*
 * Edits one hanging protocol step as up to five screen rows, each pairing a view from the shared
 * view list with a dock side and a dock index. Data flows both ways: updateAll reads the step at
 * protocolIndex into the check boxes and combos, and user actions write back through
 * storeScreenIndexes and storeViews, which clear and rebuild the step's layouts from the visible
 * rows. The create and edit dialogs report back through onViewCreated and onViewEdited. View
 * changes in protocolList schedule a deferred refresh, and programmatic updates detach Swing
 * listeners so filling a control never triggers a write-back.
 */
package imageviewer.hangingprotocol;

import com.jidesoft.swing.JideButton;
import com.kitfox.svg.app.beans.SVGIcon;

import imageviewer.ImageViewer;
import imageviewer.hanging.HangingProtocol;
import imageviewer.hanging.HangingProtocolListener;
import imageviewer.hanging.HangingProtocolStep;
import imageviewer.hanging.ScreenLayout;
import imageviewer.hanging.ViewSpec;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.ClientSettings;
import imageviewer.utility.GUIUtil;
import elrono.util.StringUtil;
import elrono.resources.ServiceLocator;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * GUI used to define a single hanging protocol step
 *
 */
public class HangingProtocolPanel2 extends JPanel implements HangingProtocolListener, ActionFilter
{

    /**
     * Passed unchanged to each HangingViewDialog that createView and editView open; this class
     * makes no other use of it.
     */
    private ImageViewer viewer = null;
    /**
     * Handed to the view dialogs together with viewer when a view is created or edited; nothing
     * else here reads it.
     */
    private ScreenPanel studyModel = null;
    /**
     * Shared source of the views listed in every view combo, and the place where new, duplicated
     * and removed views go. The constructor registers this panel as its listener, and storeViews
     * builds each ScreenLayout against it.
     */
    private HangingProtocol protocolList = null;
    /**
     * Step being edited, and it may be null. In that case updateScreenCheckBoxes disables the
     * screen boxes, updateSelections leaves the combos as they are and storeScreenIndexes returns
     * false. setProtocol replaces it.
     */
    private HangingProtocolStep protocol = null;
    /**
     * Passed as the first argument to every step call here (screen indexes, getView, clearViews,
     * addView), so reads and writes always address the same entry of the step.
     */
    private int protocolIndex = 0;

    /**
     * View being edited, set by editView from the row's combo selection. onViewEdited copies the
     * dialog's accepted result into this same object, so every holder of that reference, the combo
     * included, sees the change without it being added again.
     */
    private ViewSpec selectedView = null;
    /**
     * Row combo that last opened a create or edit dialog; onViewCreated selects the new view in
     * it. It is null until the first create or edit and keeps its value after the dialog closes.
     */
    private JComboBox currentCombo = null;

    /**
     * The icons are static, so every panel shares these four SVGIcon objects and the size the
     * static block gives them.
     */
    private static final SVGIcon addIcon = GUIUtil.loadSvgIcon("Add.svg");
    private static final SVGIcon duplicateIcon = GUIUtil.loadSvgIcon("Duplicate.svg");
    private static final SVGIcon removeIcon = GUIUtil.loadSvgIcon("Remove.svg");
    private static final SVGIcon editIcon = GUIUtil.loadSvgIcon("Edit.svg");

    /**
     * Runs once when the class loads and gives each icon the same square size from
     * GUIUtil.getToolIconSize. All twenty tool buttons, four per row, therefore render at one size
     * whatever the SVG's own dimensions are.
     */
    static
    {
        Dimension iconSize = new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize());

        addIcon.setPreferredSize(iconSize);
        duplicateIcon.setPreferredSize(iconSize);
        removeIcon.setPreferredSize(iconSize);
        editIcon.setPreferredSize(iconSize);
    }

    /**
     * @param viewer the viewer application instance
     * @param studyModel	the displayed study's model
     * @param protocolList	the hanging protocol for which to display the details
     */
    public HangingProtocolPanel2(ImageViewer viewer, ScreenPanel studyModel,
                                 HangingProtocol protocolList, HangingProtocolStep protocol, int protIndex)
    {
        // The constructor does not call updateAll(), so the rows stay empty until the caller does.
        this.viewer = viewer;
        this.studyModel = studyModel;
        this.protocolList = protocolList;
        this.protocol = protocol;
        this.protocolIndex = protIndex;

        // Every component is built before the listener registration below. View callbacks lead to
        // refreshLater, and the refresh touches every combo and check box, so all of them must
        // already exist.
        initComponents();

        // This registration lasts until detachFromList(). Without it, protocolList keeps this panel and
        // refreshes it after it is gone.
        this.protocolList.addListener(this);
    }

    /**
     * Cleans up all resources allocated by this instance.
     */
    public void detachFromList()
    {
        // Only the listener registration is undone. Components and field references stay, so
        // updateAll still works when called directly, but changes in protocolList no longer reach
        // this panel.
        protocolList.removeListener(this);
    }

    /**
     * Updates the protocol currently under edit
     */
    public void setProtocol(HangingProtocolStep protocol)
    {
        // Only the reference changes here. The screen shows the new step only after updateAll() runs.
        if (!StringUtil.areEqual(this.protocol, protocol))
        {
            this.protocol = protocol;
        }
    }

    /**
     * Listener callback, ignored.
     */
    @Override
    public void onChanged()
    {
    }

    /**
     * Listener callback, refreshes the UI.
     */
    @Override
    public void onViewAdded(ViewSpec view)
    {
        // Each view-level callback only calls refreshLater. No component is touched inside the
        // callback itself, and the refresh rebuilds all five rows rather than only the one
        // affected.
        refreshLater();
    }

    /**
     * Listener callback, refreshes the UI.
     */
    @Override
    public void onViewRemoved(ViewSpec view)
    {
        // Removal reaches the combos only through the deferred refresh, which rebuilds their item
        // lists from protocolList and then reapplies the step's selections.
        refreshLater();
    }

    /**
     * Listener callback, refreshes the UI.
     */
    @Override
    public void onViewChanged(ViewSpec view)
    {
        // A changed view takes the same full refresh path as an added one: item lists are rebuilt
        // and the step's choices are selected again.
        refreshLater();
    }

    /**
     * Listener callback, refreshes the UI.
     */
    @Override
    public void onViewsCleared()
    {
        // Once views are cleared, the refresh leaves every combo without items, so every row ends
        // with no view selected.
        refreshLater();
    }

    /**
     * Listener callback, ignored.
     */
    @Override
    public void onStepAdded(HangingProtocolStep step)
    {
    }

    /**
     * Listener callback, ignored.
     */
    @Override
    public void onStepRemoved(HangingProtocolStep step)
    {
    }

    /**
     * Listener callback, ignored.
     */
    @Override
    public void onStepChanged(HangingProtocolStep step)
    {
    }

    /**
     * Listener callback, ignored.
     */
    @Override
    public void onStepsCleared()
    {
    }

    /**
     * Callback from the create dialog. It returns false to reject a view whose name is already
     * taken in protocolList. Otherwise it returns true after adding the view, selecting it in the
     * row that opened the dialog and rewriting the step.
     */
    @Override
    public boolean onViewCreated(ViewSpec view)
    {
        // success starts true and only a name clash clears it; storeViews further down runs only
        // for an accepted view.
        boolean success = true;

        // Names must be unique across protocolList. Example: with views 'A' and 'B', a new view
        // named 'B' is rejected, and nothing is added or stored.
        if (protocolList.getViewByName(view.getName()) != null)
        {
            success = false;
        }
        else
        {
            // The view joins the shared list before any row refers to it, because storeViews saves
            // view names that updateSelections later resolves through getViewByName.
            protocolList.addView(view);

            // currentCombo is null when no create or edit dialog has been opened from this panel;
            // then no row selection changes.
            if (currentCombo != null)
            {
                // Listeners are detached so the selection change does not fire that row's view
                // listener; storeViews is called once, explicitly, below.
                ActionListener[] l = GUIUtil.removeComboActionListeners(currentCombo);
                currentCombo.setSelectedItem(view);
                GUIUtil.restoreComboActionListeners(currentCombo, l);
            }
        }

        if (success)
        {
            // Rebuilds the step from the rows, now including the new view in whichever row it was
            // selected.
            storeViews();
        }

        return success;
    }

    /**
     * Callback from the edit dialog, given the edited copy and the name it had before editing. It
     * rejects a rename onto another existing name. Otherwise it copies the result into
     * selectedView and, if the name changed, renames the step's references.
     */
    @Override
    public boolean onViewEdited(ViewSpec view, String oldName)
    {
        // The boolean returned tells the dialog whether the edit was accepted; this path does not
        // call storeViews.
        boolean success = true;

        // A name found in protocolList is a clash only when the name changed. Example: editing 'A'
        // and keeping 'A' finds 'A' itself and passes; renaming 'A' to 'B' while 'B' exists fails.
        if (protocolList.getViewByName(view.getName()) != null
                && !view.getName().equals(oldName))
        {
            success = false;
        }
        else
        {
            // The dialog worked on a copy made in editView, so the original view object changes
            // only here, when the edit has been accepted.
            selectedView.copyFrom(view);
        }

        if (success && !view.getName().equals(oldName))
        {
            // Step layouts refer to views by name. A rename must therefore be carried into the
            // step, or its layouts would keep naming oldName.
            protocol.replaceViewAttribute(oldName, view.getName());
        }

        return success;
    }

    /**
     * Updates this instance, using the protocol with which it was initialised
     */
    public final void updateAll()
    {
        // Order matters. The boxes come first because updateRowVisibility reads their selection,
        // and the combos are filled before updateSelections because setSelectedItem only selects
        // an item already in the list.
        updateScreenCheckBoxes();
        updateRowVisibility();
        // Refilling can leave the first view selected in a combo that had no selection before.
        // updateSelections, which runs next, replaces that with the step's own choice or with no
        // selection whenever a step is set.
        populateViewCombos();
        updateSelections();
    }

    private void updateScreenCheckBoxes()
    {
        // With a step, each box shows whether its screen index is in the step's list; without one,
        // every box is cleared and disabled.
        if (protocol != null)
        {
            hangOnScreensLabel.setEnabled(true);

            // May be null; the inner loop's null test then leaves every box unchecked.
            int[] screens = protocol.getScreenIndexes(protocolIndex);

            int screenCount = 0;
            // Boxes at or beyond this count are hidden and unchecked. The loop always covers
            // exactly five boxes, so a count above five adds nothing.
            screenCount = GUIUtil.getScreenCount();

            // Array position i maps box i to screen index i, the same zero-based numbering that
            // storeScreenIndexes writes and the five view rows use.
            JCheckBox[] checkBoxes = {screenCheckBox1, screenCheckBox2, screenCheckBox3, screenCheckBox4, screenCheckBox5};
            for (int i = 0; i < 5; i++)
            {
                boolean check = false;
                // Linear search of the step's screen indexes for i. Example: screens {0, 2} marks
                // boxes one and three of the five.
                for (int a = 0; screens != null && a < screens.length; a++)
                {
                    if (screens[a] == i)
                    {
                        check = true;
                        break;
                    }
                }

                // The screen must also be selected as a main-window device in ClientSettings for
                // its box to show at all.
                boolean visible = ClientSettings.getInstance().isMainWinDevSelected(i);

                // Detaching keeps this display refresh from running the screen box handlers, which
                // would write screen indexes and views back into the step.
                ActionListener[] l = GUIUtil.removeActionListeners(checkBoxes[i]);
                checkBoxes[i].setEnabled(true);
                // A box is checked only if its screen exists, is a selected device and is in the
                // step's list. Example: screens {0, 2}, three screens, all devices selected: boxes
                // one and three checked, box two shown unchecked, boxes four and five hidden.
                checkBoxes[i].setSelected(i < screenCount && visible && check);
                // Visibility does not depend on the step. storeScreenIndexes skips hidden boxes
                // even when they are selected.
                checkBoxes[i].setVisible(i < screenCount && visible);
                GUIUtil.restoreActionListeners(checkBoxes[i], l);
            }

        }
        else
        {
            // No step to edit: the label and boxes are disabled and cleared, but the same
            // screen-count and device rules decide which boxes show.
            hangOnScreensLabel.setEnabled(false);

            int screenCount = 0;
            screenCount = GUIUtil.getScreenCount();

            JCheckBox[] checkBoxes = {screenCheckBox1, screenCheckBox2, screenCheckBox3, screenCheckBox4, screenCheckBox5};
            for (int i = 0; i < 5; i++)
            {
                boolean visible = ClientSettings.getInstance().isMainWinDevSelected(i);
                ActionListener[] l = GUIUtil.removeActionListeners(checkBoxes[i]);
                // Disabled boxes cannot be clicked, so no box handler can try to write screen
                // indexes into a missing step.
                checkBoxes[i].setEnabled(false);
                checkBoxes[i].setSelected(false);
                checkBoxes[i].setVisible(i < screenCount && visible);
                GUIUtil.restoreActionListeners(checkBoxes[i], l);
            }

        }
    }

    /**
     * Shows only the rows of the screens whose check box is selected.
     */
    public void updateRowVisibility()
    {
        // Each row's twelve components are shown or hidden together according to that row's screen
        // box. Because the layout ignores invisible components, a hidden row also gives up its
        // space.
        boolean visible = screenCheckBox1.isSelected();
        preLabel1.setVisible(visible);
        screenNumberLabel1.setVisible(visible);
        postLabel1.setVisible(visible);
        // storeViews tests the view combo's visibility to decide whether a row belongs to the
        // step, so this flag must follow the box state before any store runs.
        viewCombo1.setVisible(visible);
        addButton1.setVisible(visible);
        duplicateButton1.setVisible(visible);
        removeButton1.setVisible(visible);
        editButton1.setVisible(visible);
        dockSideLabel1.setVisible(visible);
        dockSideCombo1.setVisible(visible);
        dockIndexLabel1.setVisible(visible);
        dockIndexCombo1.setVisible(visible);

        visible = screenCheckBox2.isSelected();
        preLabel2.setVisible(visible);
        screenNumberLabel2.setVisible(visible);
        postLabel2.setVisible(visible);
        viewCombo2.setVisible(visible);
        addButton2.setVisible(visible);
        duplicateButton2.setVisible(visible);
        removeButton2.setVisible(visible);
        editButton2.setVisible(visible);
        dockSideLabel2.setVisible(visible);
        dockSideCombo2.setVisible(visible);
        dockIndexLabel2.setVisible(visible);
        dockIndexCombo2.setVisible(visible);

        visible = screenCheckBox3.isSelected();
        preLabel3.setVisible(visible);
        screenNumberLabel3.setVisible(visible);
        postLabel3.setVisible(visible);
        viewCombo3.setVisible(visible);
        addButton3.setVisible(visible);
        duplicateButton3.setVisible(visible);
        removeButton3.setVisible(visible);
        editButton3.setVisible(visible);
        dockSideLabel3.setVisible(visible);
        dockSideCombo3.setVisible(visible);
        // dockIndexLabel32 is the dock index label laid out in row three, alongside
        // dockIndexCombo3.
        dockIndexLabel32.setVisible(visible);
        dockIndexCombo3.setVisible(visible);

        visible = screenCheckBox4.isSelected();
        preLabel4.setVisible(visible);
        screenNumberLabel4.setVisible(visible);
        postLabel4.setVisible(visible);
        viewCombo4.setVisible(visible);
        addButton4.setVisible(visible);
        duplicateButton4.setVisible(visible);
        removeButton4.setVisible(visible);
        editButton4.setVisible(visible);
        dockSideLabel4.setVisible(visible);
        dockSideCombo4.setVisible(visible);
        dockIndexLabel4.setVisible(visible);
        dockIndexCombo4.setVisible(visible);

        visible = screenCheckBox5.isSelected();
        preLabel5.setVisible(visible);
        screenNumberLabel5.setVisible(visible);
        postLabel5.setVisible(visible);
        viewCombo5.setVisible(visible);
        addButton5.setVisible(visible);
        duplicateButton5.setVisible(visible);
        removeButton5.setVisible(visible);
        editButton5.setVisible(visible);
        dockSideLabel5.setVisible(visible);
        dockSideCombo5.setVisible(visible);
        dockIndexLabel5.setVisible(visible);
        dockIndexCombo5.setVisible(visible);

        // The enclosing steps panel, if any, is revalidated and repainted so its layout and scroll
        // area adapt to the changed row count. If this panel has no such ancestor, nothing outside
        // it is revalidated here.
        HangingStepsPanel holder = (HangingStepsPanel) SwingUtilities.getAncestorOfClass(HangingStepsPanel.class, this);
        if (holder != null)
        {
            holder.revalidate();
            holder.repaint();
        }
    }

    /**
     * This method will refresh the UI as soon as it is allowed to do so.
     */
    public void refreshLater()
    {
        // Each call hands a new RefreshRunnable for this panel, with false, to
        // GUIUtil.runOnEventThread. Several callbacks in a row therefore each pass their own
        // runnable.
        GUIUtil.runOnEventThread(new RefreshRunnable(this), false);
    }

    /**
     * Populates the view combo boxes with the data from the hanging protocol currently in use.
     */
    public void populateViewCombos()
    {
        // All five combos get the full view list whether their rows are visible or not, so showing
        // a row later needs no refill.
        populateViewCombo(viewCombo1);
        populateViewCombo(viewCombo2);
        populateViewCombo(viewCombo3);
        populateViewCombo(viewCombo4);
        populateViewCombo(viewCombo5);
    }

    private void populateViewCombo(JComboBox c)
    {
        // Listeners are removed first, because clearing and refilling changes the selection and
        // would otherwise run storeViews against a half-built list.
        ActionListener[] l = GUIUtil.removeComboActionListeners(c);
        // The previous selection is kept by reference and re-selected after the refill. If the
        // refilled list has no equal item, the combo keeps whatever selection the refill itself
        // produced.
        Object selected = c.getSelectedItem();

        c.removeAllItems();

        int count = protocolList.getViewCount();
        for (int i = 0; i < count; i++)
        {
            // With the default combo model, adding the first item to an empty list selects it. A
            // combo that had views before therefore never ends this loop with nothing selected.
            c.addItem(protocolList.getView(i));
        }

        if (selected != null)
        {
            c.setSelectedItem(selected);
        }

        GUIUtil.restoreComboActionListeners(c, l);

    }

    private void populateDockSideCombo(JComboBox c)
    {
        ActionListener[] l = GUIUtil.removeComboActionListeners(c);

        c.removeAllItems();
        c.addItem(ServiceLocator.getResources().getString("hangingProtocolFrame.dockSideCenter"));
        c.addItem(ServiceLocator.getResources().getString("hangingProtocolFrame.dockSideNorth"));
        c.addItem(ServiceLocator.getResources().getString("hangingProtocolFrame.dockSideWest"));
        c.addItem(ServiceLocator.getResources().getString("hangingProtocolFrame.dockSideEast"));
        c.addItem(ServiceLocator.getResources().getString("hangingProtocolFrame.dockSideSouth"));

        GUIUtil.restoreComboActionListeners(c, l);
    }

    /**
     * The items are the strings 0 to 4 in order, so a selected position equals the number shown.
     * storeViews saves that position directly as the dock init index.
     */
    private void populateDockIndexCombo(JComboBox c)
    {
        ActionListener[] l = GUIUtil.removeComboActionListeners(c);

        c.removeAllItems();
        c.addItem("0");
        c.addItem("1");
        c.addItem("2");
        c.addItem("3");
        c.addItem("4");

        GUIUtil.restoreComboActionListeners(c, l);
    }

    /**
     * Maps a dock side combo index (center, north, west, east, south) to its dock side flag.
     */
    private int toDockSide(int index)
    {
        // Position i holds the flag for combo item i. Example: west is item 2, so intKeys[2] gives
        // 8; item 0, center, gives 16.
        int[] intKeys = {16, 1, 8, 4, 2};

        if (index >= 0 && index < intKeys.length)
        {
            return intKeys[index];
        }

        // Any position outside 0 to 4, including -1 when nothing is selected, falls back to 16,
        // the same flag as center.
        return 16;
    }

    /**
     * Maps a dock side flag back to its index in the dock side combo.
     */
    private int toDockSideIndex(int value)
    {
        switch (value)
        {
            case 1:
                return 1;
            case 2:
                return 4;
            case 4:
                return 3;
            case 8:
                return 2;
            case 16:
                return 0;
            // Unknown flags, such as 0 or a combination like 3, select center, so the combo always
            // receives a valid position.
            default:
                return 0;
        }
    }

    /**
     * Reads the step's layout for each screen index 0 to 4 and resolves its view name through
     * protocolList. It then sets that row's view, dock side and dock index combos, each with its
     * listeners detached so nothing is written back.
     */
    private void updateSelections()
    {
        ViewSpec v1 = null;
        ViewSpec v2 = null;
        ViewSpec v3 = null;
        ViewSpec v4 = null;
        ViewSpec v5 = null;

        ScreenLayout attr1 = null;
        ScreenLayout attr2 = null;
        ScreenLayout attr3 = null;
        ScreenLayout attr4 = null;
        ScreenLayout attr5 = null;

        // Without a step the method returns before touching any combo, so their current selections
        // stay as they were.
        if (protocol == null)
        {
            return;
        }

        // A null layout means the step has nothing for this screen; the row then falls back to no
        // view, center and dock index 0.
        attr1 = protocol.getView(protocolIndex, 0);
        if (attr1 != null)
        {
            // If protocolList has no view of that name, v1 stays null and the row shows no view,
            // even though the step still holds a layout for the screen.
            v1 = protocolList.getViewByName(attr1.getHangingViewName());
        }

        attr2 = protocol.getView(protocolIndex, 1);
        if (attr2 != null)
        {
            v2 = protocolList.getViewByName(attr2.getHangingViewName());
        }

        attr3 = protocol.getView(protocolIndex, 2);
        if (attr3 != null)
        {
            v3 = protocolList.getViewByName(attr3.getHangingViewName());
        }

        attr4 = protocol.getView(protocolIndex, 3);
        if (attr4 != null)
        {
            v4 = protocolList.getViewByName(attr4.getHangingViewName());
        }

        attr5 = protocol.getView(protocolIndex, 4);
        if (attr5 != null)
        {
            v5 = protocolList.getViewByName(attr5.getHangingViewName());
        }

        // setSelectedItem on a non-editable combo only selects an item already in its list, which
        // is why updateAll fills the combos first; -1 clears the selection.
        ActionListener[] l1 = GUIUtil.removeComboActionListeners(viewCombo1);
        if (v1 != null)
        {
            viewCombo1.setSelectedItem(v1);
        }
        else
        {
            viewCombo1.setSelectedIndex(-1);
        }
        GUIUtil.restoreComboActionListeners(viewCombo1, l1);

        ActionListener[] l2 = GUIUtil.removeComboActionListeners(dockSideCombo1);
        if (attr1 != null)
        {
            dockSideCombo1.setSelectedIndex(toDockSideIndex(attr1.getScreenDockSide()));
        }
        else
        {
            // No layout for this screen, so the dock side resets to item 0, center.
            dockSideCombo1.setSelectedIndex(0);
        }
        GUIUtil.restoreComboActionListeners(dockSideCombo1, l2);

        ActionListener[] l3 = GUIUtil.removeComboActionListeners(dockIndexCombo1);
        if (attr1 != null)
        {
            // The stored dock init index must be between 0 and 4, since setSelectedIndex accepts
            // only positions of the five items.
            dockIndexCombo1.setSelectedIndex(attr1.getScreenDockInitIndex());
        }
        else
        {
            dockIndexCombo1.setSelectedIndex(0);
        }
        GUIUtil.restoreComboActionListeners(dockIndexCombo1, l3);

        // Rows two to five repeat the same three steps with their own combos, layouts and listener
        // arrays l4 to l15.
        ActionListener[] l4 = GUIUtil.removeComboActionListeners(viewCombo2);
        if (v2 != null)
        {
            viewCombo2.setSelectedItem(v2);
        }
        else
        {
            viewCombo2.setSelectedIndex(-1);
        }
        GUIUtil.restoreComboActionListeners(viewCombo2, l4);

        ActionListener[] l5 = GUIUtil.removeComboActionListeners(dockSideCombo2);
        if (attr2 != null)
        {
            dockSideCombo2.setSelectedIndex(toDockSideIndex(attr2.getScreenDockSide()));
        }
        else
        {
            dockSideCombo2.setSelectedIndex(0);
        }
        GUIUtil.restoreComboActionListeners(dockSideCombo2, l5);

        ActionListener[] l6 = GUIUtil.removeComboActionListeners(dockIndexCombo2);
        if (attr2 != null)
        {
            dockIndexCombo2.setSelectedIndex(attr2.getScreenDockInitIndex());
        }
        else
        {
            dockIndexCombo2.setSelectedIndex(0);
        }
        GUIUtil.restoreComboActionListeners(dockIndexCombo2, l6);

        ActionListener[] l7 = GUIUtil.removeComboActionListeners(viewCombo3);
        if (v3 != null)
        {
            viewCombo3.setSelectedItem(v3);
        }
        else
        {
            viewCombo3.setSelectedIndex(-1);
        }
        GUIUtil.restoreComboActionListeners(viewCombo3, l7);

        ActionListener[] l8 = GUIUtil.removeComboActionListeners(dockSideCombo3);
        if (attr3 != null)
        {
            dockSideCombo3.setSelectedIndex(toDockSideIndex(attr3.getScreenDockSide()));
        }
        else
        {
            dockSideCombo3.setSelectedIndex(0);
        }
        GUIUtil.restoreComboActionListeners(dockSideCombo3, l8);

        ActionListener[] l9 = GUIUtil.removeComboActionListeners(dockIndexCombo3);
        if (attr3 != null)
        {
            dockIndexCombo3.setSelectedIndex(attr3.getScreenDockInitIndex());
        }
        else
        {
            dockIndexCombo3.setSelectedIndex(0);
        }
        GUIUtil.restoreComboActionListeners(dockIndexCombo3, l9);

        ActionListener[] l10 = GUIUtil.removeComboActionListeners(viewCombo4);
        if (v4 != null)
        {
            viewCombo4.setSelectedItem(v4);
        }
        else
        {
            viewCombo4.setSelectedIndex(-1);
        }
        GUIUtil.restoreComboActionListeners(viewCombo4, l10);

        ActionListener[] l11 = GUIUtil.removeComboActionListeners(dockSideCombo4);
        if (attr4 != null)
        {
            dockSideCombo4.setSelectedIndex(toDockSideIndex(attr4.getScreenDockSide()));
        }
        else
        {
            dockSideCombo4.setSelectedIndex(0);
        }
        GUIUtil.restoreComboActionListeners(dockSideCombo4, l11);

        ActionListener[] l12 = GUIUtil.removeComboActionListeners(dockIndexCombo4);
        if (attr4 != null)
        {
            dockIndexCombo4.setSelectedIndex(attr4.getScreenDockInitIndex());
        }
        else
        {
            dockIndexCombo4.setSelectedIndex(0);
        }
        GUIUtil.restoreComboActionListeners(dockIndexCombo4, l12);

        ActionListener[] l13 = GUIUtil.removeComboActionListeners(viewCombo5);
        if (v5 != null)
        {
            viewCombo5.setSelectedItem(v5);
        }
        else
        {
            viewCombo5.setSelectedIndex(-1);
        }
        GUIUtil.restoreComboActionListeners(viewCombo5, l13);

        ActionListener[] l14 = GUIUtil.removeComboActionListeners(dockSideCombo5);
        if (attr5 != null)
        {
            dockSideCombo5.setSelectedIndex(toDockSideIndex(attr5.getScreenDockSide()));
        }
        else
        {
            dockSideCombo5.setSelectedIndex(0);
        }
        GUIUtil.restoreComboActionListeners(dockSideCombo5, l14);

        ActionListener[] l15 = GUIUtil.removeComboActionListeners(dockIndexCombo5);
        if (attr5 != null)
        {
            dockIndexCombo5.setSelectedIndex(attr5.getScreenDockInitIndex());
        }
        else
        {
            dockIndexCombo5.setSelectedIndex(0);
        }
        GUIUtil.restoreComboActionListeners(dockIndexCombo5, l15);

    }

    /**
     * Writes the checked, visible boxes to the step as an ascending array of zero-based screen
     * indexes. It returns false, writing nothing, when there is no step.
     */
    private boolean storeScreenIndexes()
    {
        if (protocol == null)
        {
            return false;
        }

        // The first pass only counts so the array can be sized exactly. The second pass fills it
        // using the same tests in the same order, so counter ends equal to newCount.
        int newCount = 0;

        // A box counts only if it is both visible and selected. A box hidden by screen count or
        // device settings is therefore dropped from the step even if it was selected earlier.
        if (screenCheckBox1.isVisible() && screenCheckBox1.isSelected())
        {
            newCount++;
        }
        if (screenCheckBox2.isVisible() && screenCheckBox2.isSelected())
        {
            newCount++;
        }
        if (screenCheckBox3.isVisible() && screenCheckBox3.isSelected())
        {
            newCount++;
        }
        if (screenCheckBox4.isVisible() && screenCheckBox4.isSelected())
        {
            newCount++;
        }
        if (screenCheckBox5.isVisible() && screenCheckBox5.isSelected())
        {
            newCount++;
        }

        int counter = 0;
        int[] newScreens = new int[newCount];

        // Example: boxes one and three visible and checked, box two visible and unchecked, boxes
        // four and five hidden: newCount is 2 and newScreens becomes {0, 2}.
        if (screenCheckBox1.isVisible() && screenCheckBox1.isSelected())
        {
            newScreens[counter++] = 0;
        }
        if (screenCheckBox2.isVisible() && screenCheckBox2.isSelected())
        {
            newScreens[counter++] = 1;
        }
        if (screenCheckBox3.isVisible() && screenCheckBox3.isSelected())
        {
            newScreens[counter++] = 2;
        }
        if (screenCheckBox4.isVisible() && screenCheckBox4.isSelected())
        {
            newScreens[counter++] = 3;
        }
        if (screenCheckBox5.isVisible() && screenCheckBox5.isSelected())
        {
            newScreens[counter++] = 4;
        }

        // The whole index list is replaced. With nothing checked, an empty array is written rather
        // than null.
        this.protocol.setScreenIndexes(protocolIndex, newScreens);

        return true;
    }

    /**
     * Rebuilds the step's layouts at protocolIndex from the rows. The step's views are cleared,
     * then one ScreenLayout is added per visible row that has a view selected. The result is false
     * when a visible row among rows two to five has no view.
     */
    private boolean storeViews()
    {
        boolean allSet = true;

        // Clearing first makes every call write the full current state; a row that is hidden, or
        // shows no view, has no layout afterwards.
        protocol.clearViews(protocolIndex);

        // Row one only adds a layout when visible with a view selected. Whether it is empty does
        // not affect allSet, which tracks rows two to five.
        if (viewCombo1.isVisible() && viewCombo1.getSelectedItem() != null)
        {
            // The layout stores the view by name, together with the row's zero-based screen index,
            // and the dock side position is converted to its flag. Example: row one, view 'A',
            // west, dock index 2 gives screen 0, name 'A', flag 8, init index 2.
            ScreenLayout layout = new ScreenLayout(protocolList, 0, ((ViewSpec) viewCombo1.getSelectedItem()).getName());
            layout.setScreenDockSide(toDockSide(dockSideCombo1.getSelectedIndex()));
            layout.setScreenDockInitIndex(dockIndexCombo1.getSelectedIndex());

            protocol.addView(protocolIndex, layout);
        }

        if (viewCombo2.isVisible())
        {
            if (viewCombo2.getSelectedItem() != null)
            {
                ScreenLayout layout = new ScreenLayout(protocolList, 1, ((ViewSpec) viewCombo2.getSelectedItem()).getName());
                layout.setScreenDockSide(toDockSide(dockSideCombo2.getSelectedIndex()));
                layout.setScreenDockInitIndex(dockIndexCombo2.getSelectedIndex());

                protocol.addView(protocolIndex, layout);
            }
            else
            {
                // A visible row without a view makes the result false but does not stop the
                // remaining rows from being stored.
                allSet = false;
            }
        }

        if (viewCombo3.isVisible())
        {
            if (viewCombo3.getSelectedItem() != null)
            {
                ScreenLayout layout = new ScreenLayout(protocolList, 2, ((ViewSpec) viewCombo3.getSelectedItem()).getName());
                layout.setScreenDockSide(toDockSide(dockSideCombo3.getSelectedIndex()));
                layout.setScreenDockInitIndex(dockIndexCombo3.getSelectedIndex());

                protocol.addView(protocolIndex, layout);
            }
            else
            {
                allSet = false;
            }
        }

        if (viewCombo4.isVisible())
        {
            if (viewCombo4.getSelectedItem() != null)
            {
                ScreenLayout layout = new ScreenLayout(protocolList, 3, ((ViewSpec) viewCombo4.getSelectedItem()).getName());
                layout.setScreenDockSide(toDockSide(dockSideCombo4.getSelectedIndex()));
                layout.setScreenDockInitIndex(dockIndexCombo4.getSelectedIndex());

                protocol.addView(protocolIndex, layout);
            }
            else
            {
                allSet = false;
            }
        }

        if (viewCombo5.isVisible())
        {
            if (viewCombo5.getSelectedItem() != null)
            {
                ScreenLayout layout = new ScreenLayout(protocolList, 4, ((ViewSpec) viewCombo5.getSelectedItem()).getName());
                layout.setScreenDockSide(toDockSide(dockSideCombo5.getSelectedIndex()));
                layout.setScreenDockInitIndex(dockIndexCombo5.getSelectedIndex());

                protocol.addView(protocolIndex, layout);
            }
            else
            {
                allSet = false;
            }
        }
        return allSet;
    }

    /**
     * Creates every component, sets texts from ServiceLocator resources, fills the dock combos and
     * wires the listeners. It then lays out five two-line rows in a scrolling content panel
     * beneath a line of five screen boxes. The dock combos are filled and set to position 0 before
     * their listeners are attached, so setup runs none of their handlers.
     */
    private void initComponents()
    {

        hangOnScreensLabel = new JLabel();
        screenCheckBox1 = new JCheckBox();
        screenCheckBox2 = new JCheckBox();
        screenCheckBox3 = new JCheckBox();
        screenCheckBox4 = new JCheckBox();
        screenCheckBox5 = new JCheckBox();
        scrollPane = new JScrollPane();
        contentPanel = new JPanel();
        preLabel1 = new JLabel();
        screenNumberLabel1 = new JLabel();
        postLabel1 = new JLabel();
        viewCombo1 = new JComboBox<>();
        addButton1 = new JideButton();
        duplicateButton1 = new JideButton();
        removeButton1 = new JideButton();
        editButton1 = new JideButton();
        dockSideLabel1 = new JLabel();
        dockSideCombo1 = new JComboBox<>();
        preLabel2 = new JLabel();
        screenNumberLabel2 = new JLabel();
        postLabel2 = new JLabel();
        viewCombo2 = new JComboBox<>();
        addButton2 = new JideButton();
        duplicateButton2 = new JideButton();
        removeButton2 = new JideButton();
        editButton2 = new JideButton();
        dockSideLabel2 = new JLabel();
        dockSideCombo2 = new JComboBox<>();
        preLabel3 = new JLabel();
        screenNumberLabel3 = new JLabel();
        postLabel3 = new JLabel();
        viewCombo3 = new JComboBox<>();
        addButton3 = new JideButton();
        duplicateButton3 = new JideButton();
        removeButton3 = new JideButton();
        editButton3 = new JideButton();
        dockSideLabel3 = new JLabel();
        dockSideCombo3 = new JComboBox<>();
        preLabel4 = new JLabel();
        screenNumberLabel4 = new JLabel();
        postLabel4 = new JLabel();
        viewCombo4 = new JComboBox<>();
        addButton4 = new JideButton();
        duplicateButton4 = new JideButton();
        removeButton4 = new JideButton();
        editButton4 = new JideButton();
        dockSideLabel4 = new JLabel();
        dockSideCombo4 = new JComboBox<>();
        preLabel5 = new JLabel();
        screenNumberLabel5 = new JLabel();
        postLabel5 = new JLabel();
        viewCombo5 = new JComboBox<>();
        addButton5 = new JideButton();
        duplicateButton5 = new JideButton();
        removeButton5 = new JideButton();
        editButton5 = new JideButton();
        dockSideLabel5 = new JLabel();
        dockSideCombo5 = new JComboBox<>();
        dockIndexLabel1 = new JLabel();
        dockIndexCombo1 = new JComboBox<>();
        dockIndexLabel2 = new JLabel();
        dockIndexCombo2 = new JComboBox<>();
        dockIndexLabel32 = new JLabel();
        dockIndexCombo3 = new JComboBox<>();
        dockIndexLabel4 = new JLabel();
        dockIndexCombo4 = new JComboBox<>();
        dockIndexLabel5 = new JLabel();
        dockIndexCombo5 = new JComboBox<>();

        // Every visible text comes from ServiceLocator resources; only the row and box numbers are
        // fixed in code.
        hangOnScreensLabel.setText(ServiceLocator.getResources().getString("hangingProtocolFrame.hangOnScreensLabel"));

        // Box text is the resource's screen label plus a one-based number; box one stands for
        // screen index 0.
        screenCheckBox1.setText(ServiceLocator.getResources().getString("hangingProtocolFrame.screenLabel"));
        screenCheckBox1.setText(screenCheckBox1.getText() + " "
                + "1");
        // Boxes one and two use method references. Boxes three to five use listener objects built
        // on this panel, and their handlers onScreenCheckBox3Changed to onScreenCheckBox5Changed
        // have package access, so classes in this package can call them.
        screenCheckBox1.addActionListener(this::screenCheckBox1ActionPerformed);

        screenCheckBox2.setText(ServiceLocator.getResources().getString("hangingProtocolFrame.screenLabel"));
        screenCheckBox2.setText(screenCheckBox2.getText() + " "
                + "2");
        screenCheckBox2.addActionListener(this::screenCheckBox2ActionPerformed);

        screenCheckBox3.setText(ServiceLocator.getResources().getString("hangingProtocolFrame.screenLabel"));
        screenCheckBox3.setText(screenCheckBox3.getText() + " "
                + "3");
        screenCheckBox3.addActionListener(new ScreenCheckBox3Listener(this));

        screenCheckBox4.setText(ServiceLocator.getResources().getString("hangingProtocolFrame.screenLabel"));
        screenCheckBox4.setText(screenCheckBox4.getText() + " "
                + "4");
        screenCheckBox4.addActionListener(new ScreenCheckBox4Listener(this));

        screenCheckBox5.setText(ServiceLocator.getResources().getString("hangingProtocolFrame.screenLabel"));
        screenCheckBox5.setText(screenCheckBox5.getText() + " "
                + "5");
        screenCheckBox5.addActionListener(new ScreenCheckBox5Listener(this));

        preLabel1.setText(ServiceLocator.getResources().getString("hangingProtocolFrame.onScreenUseViewPreLabel"));

        // The screen number is bold, derived from the label's current font so its family and size
        // are kept.
        screenNumberLabel1.setFont(screenNumberLabel1.getFont().deriveFont(screenNumberLabel1.getFont().getStyle() | Font.BOLD));
        screenNumberLabel1.setText("1");

        postLabel1.setHorizontalAlignment(SwingConstants.TRAILING);
        postLabel1.setText(ServiceLocator.getResources().getString("hangingProtocolFrame.onScreenUseViewPostLabel"));

        // Each row's view combo gets its own ViewSelectionChanged1Listener built on this panel.
        // The panel's change handlers onViewSelectionChanged1 and onViewSelectionChanged2 both
        // just call storeViews.
        viewCombo1.addActionListener(new ViewSelectionChanged1Listener(this));

        // The four icons are the shared static instances. The 2-pixel margins here and the 2-pixel
        // gaps in the layout keep the tool buttons tight beside the combo.
        addButton1.setIcon(addIcon);    // NOI18N
        addButton1.setToolTipText(ServiceLocator.getResources().getString("hangingProtocolFrame.addHangingView"));
        addButton1.setFocusPainted(false);
        addButton1.setMargin(new Insets(2, 2, 2, 2));
        // Row one's add button uses a method reference, while its duplicate, remove and edit
        // buttons use DuplicateView1Listener, FirstActionRelay and SecondActionRelay objects built
        // on this panel.
        addButton1.addActionListener(this::addButton1ActionPerformed);

        duplicateButton1.setIcon(duplicateIcon);    // NOI18N
        duplicateButton1.setToolTipText(ServiceLocator.getResources().getString("hangingProtocolFrame.duplicateHangingView"));
        duplicateButton1.setFocusPainted(false);
        duplicateButton1.setMargin(new Insets(2, 2, 2, 2));
        duplicateButton1.addActionListener(new DuplicateView1Listener(this));

        removeButton1.setIcon(removeIcon);    // NOI18N
        removeButton1.setToolTipText(ServiceLocator.getResources().getString("hangingProtocolFrame.remHangingView"));
        removeButton1.setFocusPainted(false);
        removeButton1.setMargin(new Insets(2, 2, 2, 2));
        removeButton1.addActionListener(new FirstActionRelay(this));

        editButton1.setIcon(editIcon);    // NOI18N
        editButton1.setToolTipText(ServiceLocator.getResources().getString("hangingProtocolFrame.editHangingView"));
        editButton1.setFocusPainted(false);
        editButton1.setMargin(new Insets(2, 2, 2, 2));
        editButton1.addActionListener(new SecondActionRelay(this));

        dockSideLabel1.setHorizontalAlignment(SwingConstants.TRAILING);
        dockSideLabel1.setText(ServiceLocator.getResources().getString("hangingProtocolFrame.onScreenDockSide"));

        populateDockSideCombo(dockSideCombo1);
        // Position 0 is center. It is set before the listener is attached, so nothing is stored
        // during setup.
        dockSideCombo1.setSelectedIndex(0);
        // Every row's dock side combo gets a ViewSelectionChanged2Listener built on this panel.
        dockSideCombo1.addActionListener(new ViewSelectionChanged2Listener(this));

        preLabel2.setText(ServiceLocator.getResources().getString("hangingProtocolFrame.onScreenUseViewPreLabel"));

        screenNumberLabel2.setFont(screenNumberLabel2.getFont().deriveFont(screenNumberLabel2.getFont().getStyle() | Font.BOLD));
        screenNumberLabel2.setText("2");

        postLabel2.setText(ServiceLocator.getResources().getString("hangingProtocolFrame.onScreenUseViewPostLabel"));

        viewCombo2.addActionListener(new ViewSelectionChanged1Listener(this));

        addButton2.setIcon(addIcon);    // NOI18N
        addButton2.setToolTipText(ServiceLocator.getResources().getString("hangingProtocolFrame.addHangingView"));
        addButton2.setFocusPainted(false);
        addButton2.setMargin(new Insets(2, 2, 2, 2));
        // Row two's add and duplicate buttons use ImageRefreshListener and ImageCloseListener
        // objects built on this panel; its remove and edit buttons use method references.
        addButton2.addActionListener(new ImageRefreshListener(this));

        duplicateButton2.setIcon(duplicateIcon);    // NOI18N
        duplicateButton2.setToolTipText(ServiceLocator.getResources().getString("hangingProtocolFrame.duplicateHangingView"));
        duplicateButton2.setFocusPainted(false);
        duplicateButton2.setMargin(new Insets(2, 2, 2, 2));
        duplicateButton2.addActionListener(new ImageCloseListener(this));

        removeButton2.setIcon(removeIcon);    // NOI18N
        removeButton2.setToolTipText(ServiceLocator.getResources().getString("hangingProtocolFrame.remHangingView"));
        removeButton2.setFocusPainted(false);
        removeButton2.setMargin(new Insets(2, 2, 2, 2));
        removeButton2.addActionListener(this::removeButton2ActionPerformed);

        editButton2.setIcon(editIcon);    // NOI18N
        editButton2.setToolTipText(ServiceLocator.getResources().getString("hangingProtocolFrame.editHangingView"));
        editButton2.setFocusPainted(false);
        editButton2.setMargin(new Insets(2, 2, 2, 2));
        editButton2.addActionListener(this::editButton2ActionPerformed);

        dockSideLabel2.setHorizontalAlignment(SwingConstants.TRAILING);
        dockSideLabel2.setText(ServiceLocator.getResources().getString("hangingProtocolFrame.onScreenDockSide"));

        populateDockSideCombo(dockSideCombo2);
        dockSideCombo2.setSelectedIndex(0);
        dockSideCombo2.addActionListener(new ViewSelectionChanged2Listener(this));

        preLabel3.setText(ServiceLocator.getResources().getString("hangingProtocolFrame.onScreenUseViewPreLabel"));

        screenNumberLabel3.setFont(screenNumberLabel3.getFont().deriveFont(screenNumberLabel3.getFont().getStyle() | Font.BOLD));
        screenNumberLabel3.setText("3");

        postLabel3.setText(ServiceLocator.getResources().getString("hangingProtocolFrame.onScreenUseViewPostLabel"));

        viewCombo3.addActionListener(new ViewSelectionChanged1Listener(this));

        addButton3.setIcon(addIcon);    // NOI18N
        addButton3.setToolTipText(ServiceLocator.getResources().getString("hangingProtocolFrame.addHangingView"));
        addButton3.setFocusPainted(false);
        addButton3.setMargin(new Insets(2, 2, 2, 2));
        // Rows three to five wire all four buttons through method references to that row's
        // handlers.
        addButton3.addActionListener(this::addButton3ActionPerformed);

        duplicateButton3.setIcon(duplicateIcon);    // NOI18N
        duplicateButton3.setToolTipText(ServiceLocator.getResources().getString("hangingProtocolFrame.duplicateHangingView"));
        duplicateButton3.setFocusPainted(false);
        duplicateButton3.setMargin(new Insets(2, 2, 2, 2));
        duplicateButton3.addActionListener(this::duplicateButton3ActionPerformed);

        removeButton3.setIcon(removeIcon);    // NOI18N
        removeButton3.setToolTipText(ServiceLocator.getResources().getString("hangingProtocolFrame.remHangingView"));
        removeButton3.setFocusPainted(false);
        removeButton3.setMargin(new Insets(2, 2, 2, 2));
        removeButton3.addActionListener(this::removeButton3ActionPerformed);

        editButton3.setIcon(editIcon);    // NOI18N
        editButton3.setToolTipText(ServiceLocator.getResources().getString("hangingProtocolFrame.editHangingView"));
        editButton3.setFocusPainted(false);
        editButton3.setMargin(new Insets(2, 2, 2, 2));
        editButton3.addActionListener(this::editButton3ActionPerformed);

        dockSideLabel3.setHorizontalAlignment(SwingConstants.TRAILING);
        dockSideLabel3.setText(ServiceLocator.getResources().getString("hangingProtocolFrame.onScreenDockSide"));

        populateDockSideCombo(dockSideCombo3);
        dockSideCombo3.setSelectedIndex(0);
        dockSideCombo3.addActionListener(new ViewSelectionChanged2Listener(this));

        preLabel4.setText(ServiceLocator.getResources().getString("hangingProtocolFrame.onScreenUseViewPreLabel"));

        screenNumberLabel4.setFont(screenNumberLabel4.getFont().deriveFont(screenNumberLabel4.getFont().getStyle() | Font.BOLD));
        screenNumberLabel4.setText("4");

        postLabel4.setText(ServiceLocator.getResources().getString("hangingProtocolFrame.onScreenUseViewPostLabel"));

        viewCombo4.addActionListener(new ViewSelectionChanged1Listener(this));

        addButton4.setIcon(addIcon);    // NOI18N
        addButton4.setToolTipText(ServiceLocator.getResources().getString("hangingProtocolFrame.addHangingView"));
        addButton4.setFocusPainted(false);
        addButton4.setMargin(new Insets(2, 2, 2, 2));
        addButton4.addActionListener(this::addButton4ActionPerformed);

        duplicateButton4.setIcon(duplicateIcon);    // NOI18N
        duplicateButton4.setToolTipText(ServiceLocator.getResources().getString("hangingProtocolFrame.duplicateHangingView"));
        duplicateButton4.setFocusPainted(false);
        duplicateButton4.setMargin(new Insets(2, 2, 2, 2));
        duplicateButton4.addActionListener(this::duplicateButton4ActionPerformed);

        removeButton4.setIcon(removeIcon);    // NOI18N
        removeButton4.setToolTipText(ServiceLocator.getResources().getString("hangingProtocolFrame.remHangingView"));
        removeButton4.setFocusPainted(false);
        removeButton4.setMargin(new Insets(2, 2, 2, 2));
        removeButton4.addActionListener(this::removeButton4ActionPerformed);

        editButton4.setIcon(editIcon);    // NOI18N
        editButton4.setToolTipText(ServiceLocator.getResources().getString("hangingProtocolFrame.editHangingView"));
        editButton4.setFocusPainted(false);
        editButton4.setMargin(new Insets(2, 2, 2, 2));
        editButton4.addActionListener(this::editButton4ActionPerformed);

        dockSideLabel4.setHorizontalAlignment(SwingConstants.TRAILING);
        dockSideLabel4.setText(ServiceLocator.getResources().getString("hangingProtocolFrame.onScreenDockSide"));

        populateDockSideCombo(dockSideCombo4);
        dockSideCombo4.setSelectedIndex(0);
        dockSideCombo4.addActionListener(new ViewSelectionChanged2Listener(this));

        preLabel5.setText(ServiceLocator.getResources().getString("hangingProtocolFrame.onScreenUseViewPreLabel"));

        screenNumberLabel5.setFont(screenNumberLabel5.getFont().deriveFont(screenNumberLabel5.getFont().getStyle() | Font.BOLD));
        screenNumberLabel5.setText("5");

        postLabel5.setText(ServiceLocator.getResources().getString("hangingProtocolFrame.onScreenUseViewPostLabel"));

        viewCombo5.addActionListener(new ViewSelectionChanged1Listener(this));

        addButton5.setIcon(addIcon);    // NOI18N
        addButton5.setToolTipText(ServiceLocator.getResources().getString("hangingProtocolFrame.addHangingView"));
        addButton5.setFocusPainted(false);
        addButton5.setMargin(new Insets(2, 2, 2, 2));
        addButton5.addActionListener(this::addButton5ActionPerformed);

        duplicateButton5.setIcon(duplicateIcon);    // NOI18N
        duplicateButton5.setToolTipText(ServiceLocator.getResources().getString("hangingProtocolFrame.duplicateHangingView"));
        duplicateButton5.setFocusPainted(false);
        duplicateButton5.setMargin(new Insets(2, 2, 2, 2));
        duplicateButton5.addActionListener(this::duplicateButton5ActionPerformed);

        removeButton5.setIcon(removeIcon);    // NOI18N
        removeButton5.setToolTipText(ServiceLocator.getResources().getString("hangingProtocolFrame.remHangingView"));
        removeButton5.setFocusPainted(false);
        removeButton5.setMargin(new Insets(2, 2, 2, 2));
        removeButton5.addActionListener(this::removeButton5ActionPerformed);

        editButton5.setIcon(editIcon);    // NOI18N
        editButton5.setToolTipText(ServiceLocator.getResources().getString("hangingProtocolFrame.editHangingView"));
        editButton5.setFocusPainted(false);
        editButton5.setMargin(new Insets(2, 2, 2, 2));
        editButton5.addActionListener(this::editButton5ActionPerformed);

        dockSideLabel5.setHorizontalAlignment(SwingConstants.TRAILING);
        dockSideLabel5.setText(ServiceLocator.getResources().getString("hangingProtocolFrame.onScreenDockSide"));

        populateDockSideCombo(dockSideCombo5);
        dockSideCombo5.setSelectedIndex(0);
        dockSideCombo5.addActionListener(new ViewSelectionChanged2Listener(this));

        dockIndexLabel1.setHorizontalAlignment(SwingConstants.TRAILING);
        dockIndexLabel1.setText(ServiceLocator.getResources().getString("hangingProtocolFrame.onScreenDockIndex"));

        // Each dock index combo gets its own DockSelectionListener object, numbered 1 to 5 by row;
        // the panel's onDockSelectionChanged handler only calls storeViews.
        populateDockIndexCombo(dockIndexCombo1);
        dockIndexCombo1.setSelectedIndex(0);
        dockIndexCombo1.addActionListener(new DockSelectionListener1(this));

        dockIndexLabel2.setHorizontalAlignment(SwingConstants.TRAILING);
        dockIndexLabel2.setText(ServiceLocator.getResources().getString("hangingProtocolFrame.onScreenDockIndex"));

        populateDockIndexCombo(dockIndexCombo2);
        dockIndexCombo2.setSelectedIndex(0);
        dockIndexCombo2.addActionListener(new DockSelectionListener2(this));

        // Row three's dock index combo is set up before its label dockIndexLabel32; the order has
        // no effect on the result.
        populateDockIndexCombo(dockIndexCombo3);
        dockIndexCombo3.setSelectedIndex(0);
        dockIndexCombo3.addActionListener(new DockSelectionListener3(this));

        dockIndexLabel32.setHorizontalAlignment(SwingConstants.TRAILING);
        dockIndexLabel32.setText(ServiceLocator.getResources().getString("hangingProtocolFrame.onScreenDockIndex"));

        dockIndexLabel4.setHorizontalAlignment(SwingConstants.TRAILING);
        dockIndexLabel4.setText(ServiceLocator.getResources().getString("hangingProtocolFrame.onScreenDockIndex"));

        populateDockIndexCombo(dockIndexCombo4);
        dockIndexCombo4.setSelectedIndex(0);
        dockIndexCombo4.addActionListener(new DockSelectionListener4(this));

        dockIndexLabel5.setHorizontalAlignment(SwingConstants.TRAILING);
        dockIndexLabel5.setText(ServiceLocator.getResources().getString("hangingProtocolFrame.onScreenDockIndex"));

        populateDockIndexCombo(dockIndexCombo5);
        dockIndexCombo5.setSelectedIndex(0);
        dockIndexCombo5.addActionListener(new DockSelectionListener5(this));

        // GroupLayout skips invisible components by default, which lets updateRowVisibility
        // collapse a whole row instead of leaving a gap.
        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        // Horizontally each row has a trailing-aligned label column, with the pre, number and post
        // labels above the dock side label. Beside it sits a column with the view combo and four
        // buttons above the dock side and dock index controls. Row one's combo prefers 371 pixels
        // and the others the default size. All can stretch, so they share one column width.
        contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                                .addComponent(preLabel1)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(screenNumberLabel1)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(postLabel1))
                                                        .addComponent(dockSideLabel1))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                                .addComponent(dockSideCombo1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(18, 18, 18)
                                                                .addComponent(dockIndexLabel1)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(dockIndexCombo1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(0, 0, Short.MAX_VALUE))
                                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                                .addComponent(viewCombo1, 0, 371, Short.MAX_VALUE)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(addButton1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(2, 2, 2)
                                                                .addComponent(duplicateButton1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(2, 2, 2)
                                                                .addComponent(removeButton1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(2, 2, 2)
                                                                .addComponent(editButton1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                                .addComponent(preLabel2)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(screenNumberLabel2)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(postLabel2))
                                                        .addComponent(dockSideLabel2))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                                .addComponent(dockSideCombo2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(18, 18, 18)
                                                                .addComponent(dockIndexLabel2)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(dockIndexCombo2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(0, 0, Short.MAX_VALUE))
                                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                                .addComponent(viewCombo2, 0, -1, Short.MAX_VALUE)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(addButton2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(2, 2, 2)
                                                                .addComponent(duplicateButton2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(2, 2, 2)
                                                                .addComponent(removeButton2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(2, 2, 2)
                                                                .addComponent(editButton2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                                .addComponent(preLabel3)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(screenNumberLabel3)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(postLabel3))
                                                        .addComponent(dockSideLabel3))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                                .addComponent(dockSideCombo3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(18, 18, 18)
                                                                .addComponent(dockIndexLabel32)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(dockIndexCombo3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(0, 0, Short.MAX_VALUE))
                                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                                .addComponent(viewCombo3, 0, -1, Short.MAX_VALUE)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(addButton3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(2, 2, 2)
                                                                .addComponent(duplicateButton3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(2, 2, 2)
                                                                .addComponent(removeButton3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(2, 2, 2)
                                                                .addComponent(editButton3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                                .addComponent(preLabel4)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(screenNumberLabel4)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(postLabel4))
                                                        .addComponent(dockSideLabel4))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                                .addComponent(dockSideCombo4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(18, 18, 18)
                                                                .addComponent(dockIndexLabel4)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(dockIndexCombo4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(0, 0, Short.MAX_VALUE))
                                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                                .addComponent(viewCombo4, 0, -1, Short.MAX_VALUE)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(addButton4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(2, 2, 2)
                                                                .addComponent(duplicateButton4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(2, 2, 2)
                                                                .addComponent(removeButton4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(2, 2, 2)
                                                                .addComponent(editButton4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                                .addComponent(preLabel5)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(screenNumberLabel5)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(postLabel5))
                                                        .addComponent(dockSideLabel5))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                                .addComponent(dockSideCombo5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(18, 18, 18)
                                                                .addComponent(dockIndexLabel5)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(dockIndexCombo5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(0, 0, Short.MAX_VALUE))
                                                        .addGroup(contentPanelLayout.createSequentialGroup()
                                                                .addComponent(viewCombo5, 0, -1, Short.MAX_VALUE)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(addButton5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(2, 2, 2)
                                                                .addComponent(duplicateButton5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(2, 2, 2)
                                                                .addComponent(removeButton5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(2, 2, 2)
                                                                .addComponent(editButton5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))))
                                .addContainerGap())
        );

        // Linking each row's post label and dock side label to one width makes the row's second
        // line start exactly under its view combo.
        contentPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {dockSideLabel1, postLabel1});

        contentPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {dockSideLabel2, postLabel2});

        contentPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {dockSideLabel3, postLabel3});

        contentPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {dockSideLabel4, postLabel4});

        contentPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {dockSideLabel5, postLabel5});

        // Vertically each row is two baseline-aligned lines, the view line and then the dock line.
        // Rows are separated by 18 pixels, and a stretchable gap at the bottom keeps them packed
        // at the top.
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                .addComponent(preLabel1)
                                                .addComponent(screenNumberLabel1)
                                                .addComponent(postLabel1)
                                                .addComponent(viewCombo1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                        .addComponent(addButton1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(removeButton1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(editButton1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(duplicateButton1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                .addComponent(dockIndexCombo1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(dockIndexLabel1))
                                        .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                .addComponent(dockSideCombo1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(dockSideLabel1)))
                                .addGap(18, 18, 18)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                .addComponent(preLabel2)
                                                .addComponent(screenNumberLabel2)
                                                .addComponent(postLabel2)
                                                .addComponent(viewCombo2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                        .addComponent(addButton2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(removeButton2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(editButton2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(duplicateButton2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                .addComponent(dockIndexCombo2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(dockIndexLabel2))
                                        .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                .addComponent(dockSideCombo2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(dockSideLabel2)))
                                .addGap(18, 18, 18)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                .addComponent(preLabel3)
                                                .addComponent(screenNumberLabel3)
                                                .addComponent(postLabel3)
                                                .addComponent(viewCombo3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                        .addComponent(addButton3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(removeButton3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(editButton3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(duplicateButton3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                .addComponent(dockIndexCombo3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(dockIndexLabel32))
                                        .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                .addComponent(dockSideCombo3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(dockSideLabel3)))
                                .addGap(18, 18, 18)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                .addComponent(preLabel4)
                                                .addComponent(screenNumberLabel4)
                                                .addComponent(postLabel4)
                                                .addComponent(viewCombo4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                        .addComponent(addButton4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(removeButton4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(editButton4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(duplicateButton4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                .addComponent(dockIndexCombo4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(dockIndexLabel4))
                                        .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                .addComponent(dockSideCombo4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(dockSideLabel4)))
                                .addGap(18, 18, 18)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                .addComponent(preLabel5)
                                                .addComponent(screenNumberLabel5)
                                                .addComponent(postLabel5)
                                                .addComponent(viewCombo5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                        .addComponent(addButton5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(removeButton5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(editButton5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(duplicateButton5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                .addComponent(dockIndexCombo5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(dockIndexLabel5))
                                        .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                .addComponent(dockSideCombo5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(dockSideLabel5)))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The four icon buttons are linked to the view combo's height so each row's first line
        // lines up evenly.
        contentPanelLayout.linkSize(SwingConstants.VERTICAL, new Component[] {addButton1, duplicateButton1, editButton1, viewCombo1, removeButton1});

        contentPanelLayout.linkSize(SwingConstants.VERTICAL, new Component[] {addButton2, duplicateButton2, editButton2, viewCombo2, removeButton2});

        contentPanelLayout.linkSize(SwingConstants.VERTICAL, new Component[] {addButton3, duplicateButton3, editButton3, viewCombo3, removeButton3});

        contentPanelLayout.linkSize(SwingConstants.VERTICAL, new Component[] {addButton4, duplicateButton4, editButton4, viewCombo4, removeButton4});

        contentPanelLayout.linkSize(SwingConstants.VERTICAL, new Component[] {addButton5, duplicateButton5, editButton5, viewCombo5, removeButton5});

        // Only the content panel scrolls; the label and screen boxes stay fixed above it.
        scrollPane.setViewportView(contentPanel);

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // The label and the box line share the left edge, the boxes indented by 10 pixels with 18
        // pixels between them, and the scroll pane takes the full width.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(scrollPane)
                                        .addGroup(layout.createSequentialGroup()
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addGroup(layout.createSequentialGroup()
                                                                .addGap(10, 10, 10)
                                                                .addComponent(screenCheckBox1)
                                                                .addGap(18, 18, 18)
                                                                .addComponent(screenCheckBox2)
                                                                .addGap(18, 18, 18)
                                                                .addComponent(screenCheckBox3)
                                                                .addGap(18, 18, 18)
                                                                .addComponent(screenCheckBox4)
                                                                .addGap(18, 18, 18)
                                                                .addComponent(screenCheckBox5))
                                                        .addComponent(hangOnScreensLabel))
                                                .addGap(0, 0, Short.MAX_VALUE)))
                                .addContainerGap())
        );
        // Top to bottom: label, then the boxes on one baseline, then the scroll pane, which takes
        // all remaining height.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(hangOnScreensLabel)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(screenCheckBox1)
                                        .addComponent(screenCheckBox2)
                                        .addComponent(screenCheckBox3)
                                        .addComponent(screenCheckBox4)
                                        .addComponent(screenCheckBox5))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(scrollPane)
                                .addContainerGap())
        );
    }

    /**
     * Remembers the row, builds a new view with a default name and opens the dialog in create mode
     * with this panel as its view listener.
     */
    private void createView(JComboBox c)
    {
        currentCombo = c;
        // The default name counts existing views plus one. Example: with 3 views the new one is
        // 'Hanging View 4'. If that name already exists, onViewCreated rejects the view.
        ViewSpec view = new ViewSpec("Hanging View " + (protocolList.getViewCount() + 1));

        // mode 0: create a new view
        HangingViewDialog dlg = new HangingViewDialog(
                viewer, studyModel, (Dialog) SwingUtilities.getWindowAncestor(this), view,
                0);
        // The window holding this panel is cast to Dialog as the dialog's owner, so the panel must
        // sit in a dialog window. This panel, as ActionFilter, is the listener the dialog
        // receives.
        dlg.setViewListener(this);

        dlg.setVisible(true);
    }

    /**
     * Copies the row's selected view under a free name, adds it to protocolList, selects it in the
     * same row and rewrites the step. With no view selected it returns without any change.
     */
    private void duplicateView(JComboBox c)
    {
        ViewSpec view = (ViewSpec) c.getSelectedItem();
        if (view == null)
        {
            return;
        }

        // Create a copy with a new name
        ViewSpec copy = view.copy();
        // Names are tried as 'X - Copy', 'X - Copy 2', 'X - Copy 3' and so on until getViewByName
        // finds no match. Example: if 'X - Copy' and 'X - Copy 2' exist, count reaches 2 and the
        // name becomes 'X - Copy 3'.
        String newName = view.getName() + " - Copy";
        int count = 0;
        while (protocolList.getViewByName(newName) != null)
        {
            newName = view.getName() + " - Copy " + (++count + 1);
        }
        copy.setName(newName);

        // The copy is added beside the original, so other rows that show the original keep it.
        protocolList.addView(copy);

        // The selection is set with listeners detached, so storeViews runs once, below, rather
        // than also from the combo listener.
        ActionListener[] l = GUIUtil.removeComboActionListeners(c);
        c.setSelectedItem(copy);
        GUIUtil.restoreComboActionListeners(c, l);

        storeViews();
    }

    /**
     * Asks for confirmation and removes the selected view from protocolList on yes. storeViews
     * runs whatever the answer, and also when no view is selected.
     */
    private void removeView(JComboBox c)
    {
        ViewSpec view = (ViewSpec) c.getSelectedItem();

        if (view != null)
        {
            // Only YES_OPTION removes the view; any other answer keeps it.
            if ((GUIUtil.showQuestionDialog(this,
                    ServiceLocator.getResources().getString("hangingProtocolFrame.deleteHangViewInUseWarn.msg"),
                    ServiceLocator.getResources().getString("warn.dlg.generic.title"),
                    JOptionPane.YES_NO_OPTION)) == JOptionPane.YES_OPTION)
            {
                protocolList.removeView(view);
            }
        }

        // Runs even without a removal, rewriting the step from the rows as they stand.
        storeViews();
    }

    /**
     * Records the row and its view in currentCombo and selectedView, then opens the dialog in edit
     * mode on a copy. With no view selected no dialog opens, though currentCombo is still updated.
     */
    private void editView(JComboBox c)
    {
        currentCombo = c;
        selectedView = (ViewSpec) c.getSelectedItem();

        if (selectedView != null)
        {
            // Editing a copy keeps the original unchanged until onViewEdited accepts the result
            // and copies it back.
            ViewSpec copy = selectedView.copy();

            // mode 1: edit an existing view
            HangingViewDialog dlg = new HangingViewDialog(
                    viewer,
                    studyModel,
                    (Dialog) SwingUtilities.getWindowAncestor(this),
                    copy, 1
            );
            dlg.setViewListener(this);

            dlg.setVisible(true);
        }
    }

    /**
     * Each add, remove and edit handler passes its own row's view combo, so the shared helpers act
     * only on that row.
     */
    private void addButton1ActionPerformed(ActionEvent evt)
    {
        createView(viewCombo1);
    }

    /**
     * Several handlers are final with package access rather than private, so classes in this
     * package, such as listener objects built on this panel, can call them.
     */
    final void removeButton1ActionPerformed(ActionEvent evt)
    {
        removeView(viewCombo1);
    }

    final void editButton1ActionPerformed(ActionEvent evt)
    {
        editView(viewCombo1);
    }

    final void addButton2ActionPerformed(ActionEvent evt)
    {
        createView(viewCombo2);
    }

    private void removeButton2ActionPerformed(ActionEvent evt)
    {
        removeView(viewCombo2);
    }

    private void editButton2ActionPerformed(ActionEvent evt)
    {
        editView(viewCombo2);
    }

    private void addButton3ActionPerformed(ActionEvent evt)
    {
        createView(viewCombo3);
    }

    final void removeButton3ActionPerformed(ActionEvent evt)
    {
        removeView(viewCombo3);
    }

    final void editButton3ActionPerformed(ActionEvent evt)
    {
        editView(viewCombo3);
    }

    final void addButton4ActionPerformed(ActionEvent evt)
    {
        createView(viewCombo4);
    }

    final void removeButton4ActionPerformed(ActionEvent evt)
    {
        removeView(viewCombo4);
    }

    final void editButton4ActionPerformed(ActionEvent evt)
    {
        editView(viewCombo4);
    }

    final void addButton5ActionPerformed(ActionEvent evt)
    {
        createView(viewCombo5);
    }

    final void removeButton5ActionPerformed(ActionEvent evt)
    {
        removeView(viewCombo5);
    }

    final void editButton5ActionPerformed(ActionEvent evt)
    {
        editView(viewCombo5);
    }

    /**
     * Order matters: row visibility comes first because storeViews keeps only rows whose view
     * combo is visible. Screen indexes and views are then written from the same box state.
     */
    final void screenCheckBox1ActionPerformed(ActionEvent evt)
    {
        updateRowVisibility();
        storeScreenIndexes();
        storeViews();
    }

    final void screenCheckBox2ActionPerformed(ActionEvent evt)
    {
        updateRowVisibility();
        storeScreenIndexes();
        storeViews();
    }

    /**
     * Boxes three to five run the same three steps under different handler names.
     */
    final void onScreenCheckBox3Changed(ActionEvent evt)
    {
        updateRowVisibility();
        storeScreenIndexes();
        storeViews();
    }

    final void onScreenCheckBox4Changed(ActionEvent evt)
    {
        updateRowVisibility();
        storeScreenIndexes();
        storeViews();
    }

    final void onScreenCheckBox5Changed(ActionEvent evt)
    {
        updateRowVisibility();
        storeScreenIndexes();
        storeViews();
    }

    /**
     * A view choice in any row rewrites all of the step's layouts, not just the changed row.
     */
    final void onViewSelectionChanged1(ActionEvent evt)
    {
        storeViews();
    }

    /**
     * Dock side changes take the same path as view changes, rewriting the whole step.
     */
    final void onViewSelectionChanged2(ActionEvent evt)
    {
        storeViews();
    }

    /**
     * onDuplicateView1 and onDuplicateView2 have package access; duplicate buttons three to five
     * use the method references below.
     */
    final void onDuplicateView1(ActionEvent evt)
    {
        duplicateView(viewCombo1);
    }

    final void onDuplicateView2(ActionEvent evt)
    {
        duplicateView(viewCombo2);
    }

    final void duplicateButton3ActionPerformed(ActionEvent evt)
    {
        duplicateView(viewCombo3);
    }

    final void duplicateButton4ActionPerformed(ActionEvent evt)
    {
        duplicateView(viewCombo4);
    }

    final void duplicateButton5ActionPerformed(ActionEvent evt)
    {
        duplicateView(viewCombo5);
    }

    /**
     * A dock index change in any row rewrites the step through storeViews, storing the selected
     * position as the init index.
     */
    final void onDockSelectionChanged(ActionEvent evt)
    {
        storeViews();
    }

    /**
     * Component fields for the five rows: the number suffix gives the row, one to five, and
     * dockIndexLabel32 is row three's dock index label.
     */
    private JideButton addButton5;
    private JideButton addButton4;
    private JideButton addButton1;
    private JideButton addButton3;
    private JideButton addButton2;
    private JComboBox dockIndexCombo5;
    private JLabel dockIndexLabel5;
    private JComboBox dockIndexCombo4;
    private JLabel dockIndexLabel4;
    private JComboBox dockIndexCombo1;
    private JLabel dockIndexLabel1;
    private JComboBox dockIndexCombo3;
    private JLabel dockIndexLabel32;
    private JComboBox dockIndexCombo2;
    private JLabel dockIndexLabel2;
    private JComboBox dockSideCombo5;
    private JLabel dockSideLabel5;
    private JComboBox dockSideCombo4;
    private JLabel dockSideLabel4;
    private JComboBox dockSideCombo1;
    private JLabel dockSideLabel1;
    private JComboBox dockSideCombo3;
    private JLabel dockSideLabel3;
    private JComboBox dockSideCombo2;
    private JLabel dockSideLabel2;
    private JideButton duplicateButton5;
    private JideButton duplicateButton4;
    private JideButton duplicateButton1;
    private JideButton duplicateButton3;
    private JideButton duplicateButton2;
    private JideButton editButton5;
    private JideButton editButton4;
    private JideButton editButton1;
    private JideButton editButton3;
    private JideButton editButton2;
    /**
     * Label above the screen boxes; updateScreenCheckBoxes enables it only while a step is set.
     */
    private JLabel hangOnScreensLabel;
    private JComboBox viewCombo5;
    private JComboBox viewCombo4;
    private JComboBox viewCombo1;
    private JComboBox viewCombo3;
    private JComboBox viewCombo2;
    /**
     * Holds the five rows and is the scroll pane's viewport view.
     */
    private JPanel contentPanel;
    private JScrollPane scrollPane;
    private JLabel postLabel5;
    private JLabel preLabel5;
    private JLabel postLabel4;
    private JLabel preLabel4;
    private JLabel postLabel1;
    private JLabel preLabel1;
    private JLabel postLabel3;
    private JLabel preLabel3;
    private JLabel postLabel2;
    private JLabel preLabel2;
    private JideButton removeButton5;
    private JideButton removeButton4;
    private JideButton removeButton1;
    private JideButton removeButton3;
    private JideButton removeButton2;
    /**
     * Screen boxes: box n stands for screen index n - 1 in the step's screen list.
     */
    private JCheckBox screenCheckBox5;
    private JLabel screenNumberLabel5;
    private JCheckBox screenCheckBox4;
    private JLabel screenNumberLabel4;
    private JCheckBox screenCheckBox1;
    private JLabel screenNumberLabel1;
    private JCheckBox screenCheckBox3;
    private JLabel screenNumberLabel3;
    private JCheckBox screenCheckBox2;
    private JLabel screenNumberLabel2;

}
