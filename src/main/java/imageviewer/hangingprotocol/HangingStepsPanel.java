/*
 * Edits the steps of one hanging protocol: a horizontal row of step slots sits on top, and below
 * it a detail panel shows the selected step's name, an optional prior-count condition, five study
 * tabs and a table of associated actions. The protocol is the shared model. User actions change
 * it, and while attach has registered this panel as a listener, step events rebuild the slot row
 * and refresh the details. The selected slot in SlotRowPanel decides which step is current.
 * refreshDetails pushes that step into every widget, and the widget handlers write values back
 * through applyStepFields. validateProtocol checks step names and per-screen view choices.
 */
package imageviewer.hangingprotocol;

import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.JideTabbedPane;
import com.kitfox.svg.app.beans.SVGIcon;

import imageviewer.ImageViewer;
import imageviewer.hanging.ActionReference;
import imageviewer.hanging.HangingProtocol;
import imageviewer.hanging.HangingProtocolListener;
import imageviewer.hanging.HangingProtocolStep;
import imageviewer.hanging.ScreenLayout;
import imageviewer.hanging.ViewSpec;
import imageviewer.jobs.ScreenPanel;
import imageviewer.utility.GUIUtil;
import imageviewer.widgets.SelectedTabColorProvider;
import imageviewer.widgets.hierarchy.PatientStudyTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import elrono.resources.ServiceLocator;

/**
 * Creating the panel does not subscribe it to the protocol; call attach to start receiving step
 * events and detach to stop.
 */
public class HangingStepsPanel extends JPanel implements HangingProtocolListener
{
	/**
	 * Only passed to each study panel at construction; no other method here reads it.
	 */
	private ScreenPanel context = null;
	/**
	 * May be null, in which case attach and detach skip it, validateProtocol returns false and
	 * reloadSteps returns at once.
	 */
	HangingProtocol protocol;
	/**
	 * Holds one slot per step and owns the current selection; most handlers read getSelectedSlot
	 * to find the step being edited.
	 */
	private SlotRowPanel slotRowPanel;
	/**
	 * Border of detailPanel whose marker x is set by updateDetailLocation from the selected slot's
	 * position.
	 */
	private SelectionBorder border;
	/**
	 * Icons are loaded once in the constructor. The add, duplicate, remove and remove-all icons
	 * are each shared by an action-table button and a step button, and initComponents sets their
	 * preferred size to the tool icon size.
	 */
	private SVGIcon addIcon;
    private SVGIcon editIcon;
    private SVGIcon duplicateIcon;
    private SVGIcon removeIcon;
    private SVGIcon removeAllIcon;
    private SVGIcon upIcon;
    private SVGIcon downIcon;
    private SVGIcon actionIcon;
    /**
     * One study editor per study tab. The length 5 fixes tab indexes 0 to 4 for studies and index
     * 5 for the associated-actions tab, and validateStudySelections loops over the same five study
     * indexes.
     */
    private HangingProtocolPanel2[] studyPanels = new HangingProtocolPanel2[5];

    /**
     * Order matters: the icons and study panels must exist before initComponents puts them on
     * buttons and tabs, and initComboBoxes needs the combos that initComponents creates.
     */
    public HangingStepsPanel(ScreenPanel context, HangingProtocol protocol)
    {
        this.context = context;
        this.protocol = protocol;

        addIcon = GUIUtil.loadSvgIcon("Add.svg");
        editIcon = GUIUtil.loadSvgIcon("Edit.svg");
        duplicateIcon = GUIUtil.loadSvgIcon("Duplicate.svg");
        removeIcon = GUIUtil.loadSvgIcon("Remove.svg");
        removeAllIcon = GUIUtil.loadSvgIcon("RemoveAll.svg");
        upIcon = GUIUtil.loadSvgIcon("Up.svg");
        downIcon = GUIUtil.loadSvgIcon("Down.svg");
        actionIcon = GUIUtil.loadSvgIcon("Action.svg");

        slotRowPanel = new SlotRowPanel(this);
        slotRowPanel.buildLayout();

        // Create the panels that interact with the hanging protocol.
        for (int i = 0; i < studyPanels.length; i++)
        {
            // Each panel is bound to study index i; the step it edits is supplied later through
            // setProtocol by setCurrentStep and refreshDetails.
            studyPanels[i] = new HangingProtocolPanel2(ImageViewer.getInstance(), this.context, protocol, null, i);
        }

        initComponents();
        initComboBoxes();

        // The override keeps the maximum height at or above the preferred height, so the layout
        // can always give the slot row its full preferred height.
        JScrollPane stepsScrollPane = new JScrollPane(slotRowPanel)
        {
            @Override
            public Dimension getMaximumSize()
            {
                Dimension d = super.getMaximumSize();
                d.height = Math.max(d.height, getPreferredSize().height);
                return d;
            }
        };

        // With the horizontal bar always present, the pane's height does not change when the steps
        // overflow the width; the row only scrolls sideways.
        stepsScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        stepsScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        stepsScrollPane.setBorder(BorderFactory.createEtchedBorder());

        stepsContainer.add(stepsScrollPane, BorderLayout.CENTER);

        // Installed after initComponents because detailPanel is created there.
        border = new SelectionBorder(this);
        detailPanel.setBorder(border);
    }

    /**
     * After this call, adding, removing, changing or clearing steps in the protocol reaches the
     * on-step handlers below.
     */
    public void attach()
    {
        if (protocol != null)
        {
            protocol.addListener(this);
        }
    }

    /**
     * Besides unregistering from the protocol, calls detachFromList on every study panel that
     * exists.
     */
    public void detach()
    {
        if (protocol != null)
        {
            protocol.removeListener(this);
        }

        if (studyPanels != null)
        {
            for (int i = 0; i < studyPanels.length; i++)
            {
                if (studyPanels[i] != null)
                {
                    studyPanels[i].detachFromList();
                }
            }
        }
    }

    /**
     * Covers only the associated-actions table, its header and its seven buttons. The name field,
     * the condition controls and the tabs are switched by refreshDetails and clearDetails.
     */
    public void setEditingEnabled(boolean editingEnabled)
    {
        stepTable.setEnabled(editingEnabled);
        stepTable.getTableHeader().setEnabled(editingEnabled);
        addButton.setEnabled(editingEnabled);
        modifyButton.setEnabled(editingEnabled);
        duplicateButton.setEnabled(editingEnabled);
        removeAllButton.setEnabled(editingEnabled);
        removeButton.setEnabled(editingEnabled);
        moveUpButton.setEnabled(editingEnabled);
        moveDownButton.setEnabled(editingEnabled);
    }

    /**
     * Returns true only when the slot items load and all step names and screen views pass. A
     * failing name or view check selects the offending step and shows a warning.
     */
    public final boolean validateProtocol()
    {
        if (protocol == null)
            return false;

        boolean retVal = true;

        // Unregisters while loading and validating, so protocol events raised by loadItems or by
        // selecting steps do not run reloadSteps mid-check; the listener is added back before the
        // method returns.
        this.protocol.removeListener(this);

        // The &= operator does not short-circuit, so validateStepNames runs, and may warn, even
        // when loadItems fails. The study check below runs only when both have passed.
        retVal &= slotRowPanel.loadItems();
        retVal &= validateStepNames();

        if (retVal)
        {
            retVal &= validateStudySelections();
        }

        this.protocol.addListener(this);

        return retVal;
    }

    /**
     * Rebuilds the slots from the protocol. If no slot is selected afterwards and the protocol has
     * steps, the first step is selected.
     */
    public final void reloadSteps()
    {
        if (protocol == null)
            return;

        slotRowPanel.rebuildSlots();
        if (slotRowPanel.getSelectedSlot() == null && protocol.getStepCount() > 0)
        {
            // selectStep already ends in refreshDetails. The call below refreshes again so that an
            // empty protocol, or a kept selection, also gets its details updated.
            selectStep(protocol.getStep(0));
        }

        refreshDetails();
        GUIUtil.selectTextLater(stepNameField, true);
    }

    /**
     * Copies the name field and the condition controls into the selected step, and returns false
     * when no slot is selected or the slot has no step. Combo positions are stored directly:
     * conditionCombo's position (0, 1 or 2, in initComboBoxes order) becomes the match type, and
     * indexCombo's position equals its shown digit. For example, ticking the box with the second
     * condition and "2" stores 1 and 2.
     */
    public final boolean applyStepFields()
    {
        if (slotRowPanel.getSelectedSlot() != null)
        {
            HangingProtocolStep step = slotRowPanel.getSelectedSlot().getItem();
            if (step == null)
                return false;

            step.setStepName(stepNameField.getText());

            if (conditionCheckBox.isSelected())
            {
                step.setCondNumPriorsMatchType(conditionCombo.getSelectedIndex());
                step.setCondNumPriors(indexCombo.getSelectedIndex());
            }
            else
            {
                // An unticked box is stored as match type -1 with count 0; refreshDetails reads -1
                // as "no condition".
                step.setCondNumPriorsMatchType(-1);
                step.setCondNumPriors(0);
            }
            return true;
        }

        return false;
    }

    /**
     * Loads the selected step into every detail widget, or clears them when nothing is selected.
     * Each programmatic change is wrapped in removing and restoring that control's listeners. The
     * handlers call applyStepFields, which would otherwise write half-updated widget values back
     * into the step.
     */
    public final void refreshDetails()
    {
        // The marker is moved first, so it follows the selection even when the slot's step is null
        // below.
        updateDetailLocation();

        if (slotRowPanel.getSelectedSlot() != null)
        {
            HangingProtocolStep step = slotRowPanel.getSelectedSlot().getItem();
            if (step == null)
                return;

            // setText fires document events. Without removing the listeners, onStepNameChanged
            // would store the new name together with the previous step's condition settings, which
            // the combos still show at that moment.
            DocumentListener[] docListeners = GUIUtil.removeDocumentListeners(stepNameField);

            stepNameLabel.setEnabled(true);
            stepNameField.setEnabled(true);
            stepNameField.setText(step.getStepName());

            GUIUtil.restoreDocumentListeners(stepNameField, docListeners);

            ActionListener[] btnActionListeners = GUIUtil.removeActionListeners(conditionCheckBox);

            conditionCheckBox.setEnabled(true);
            // The box is ticked when the step has a condition, that is, when its match type is not
            // -1.
            conditionCheckBox.setSelected(step.getCondNumPriorsMatchType() != -1);

            GUIUtil.restoreActionListeners(conditionCheckBox, btnActionListeners);

            // With no condition, the combos are disabled and reset to positions 1 and 0. Those
            // positions are the values stored if the user later ticks the box.
            if (step.getCondNumPriorsMatchType() == -1)
            {
                ActionListener[] comboActionListeners = GUIUtil.removeComboActionListeners(conditionCombo);
                conditionCombo.setEnabled(false);
                conditionCombo.setSelectedIndex(1);
                GUIUtil.restoreComboActionListeners(conditionCombo, comboActionListeners);
                comboActionListeners = GUIUtil.removeComboActionListeners(indexCombo);
                indexCombo.setEnabled(false);
                indexCombo.setSelectedIndex(0);
                GUIUtil.restoreComboActionListeners(indexCombo, comboActionListeners);
            }
            else
            {
                ActionListener[] comboActionListeners = GUIUtil.removeComboActionListeners(conditionCombo);
                conditionCombo.setEnabled(true);
                // The stored values must fall within the combo ranges (0 to 2 and 0 to 4);
                // JComboBox.setSelectedIndex throws IllegalArgumentException below -1 or at or
                // beyond the item count.
                conditionCombo.setSelectedIndex(step.getCondNumPriorsMatchType());
                GUIUtil.restoreComboActionListeners(conditionCombo, comboActionListeners);

                comboActionListeners = GUIUtil.removeComboActionListeners(indexCombo);
                indexCombo.setEnabled(true);
                indexCombo.setSelectedIndex(step.getCondNumPriors());
                GUIUtil.restoreComboActionListeners(indexCombo, comboActionListeners);
            }

            // Refresh study panels.
            for (int i = 0; i < studyPanels.length; i++)
            {
                // Tabs 0 to 4 are the study tabs. Each panel is given the step and then updateAll
                // is called on it.
                studyTabs.setEnabledAt(i, true);
                studyPanels[i].setProtocol(step);
                studyPanels[i].updateAll();
            }

            // Index studyPanels.length is the associated-actions tab, which initComponents adds
            // last.
            studyTabs.setEnabledAt(studyPanels.length, true);
            setEditingEnabled(true);

            // With columns auto-created from the model (the JTable default), setModel rebuilds the
            // column model and drops earlier widths, so the widths are set again after every model
            // change. The model needs at least three columns, or getColumn(2) throws. With a
            // 16-pixel tool icon, the middle column asks for 48.
            stepTable.setModel(step.createTableModel());
            stepTable.getColumnModel().getColumn(0).setPreferredWidth(180);
            stepTable.getColumnModel().getColumn(1).setPreferredWidth(GUIUtil.getToolIconSize() * 3);
            stepTable.getColumnModel().getColumn(2).setPreferredWidth(450);
        }
        else
        {
            // clearDetails disables the controls. The study panels are then emptied, and the table
            // gets a model from a newly built step, so the previous step's actions no longer
            // appear.
            clearDetails();

            // Clear study panels.
            for (int i = 0; i < studyPanels.length; i++)
            {
                studyPanels[i].setProtocol((HangingProtocolStep) null);
                studyPanels[i].updateAll();
            }

            HangingProtocolStep step = new HangingProtocolStep();
            stepTable.setModel(step.createTableModel());
            stepTable.getColumnModel().getColumn(0).setPreferredWidth(180);
            stepTable.getColumnModel().getColumn(1).setPreferredWidth(GUIUtil.getToolIconSize() * 3);
            stepTable.getColumnModel().getColumn(2).setPreferredWidth(450);
        }
    }

    /**
     * Walks every step, each of the five studies, and every screen index of that study. It fails
     * on the first screen whose view is missing or has a null or empty hanging view name. Before
     * warning, it brings forward the enclosing JideTabbedPane tab that contains this panel,
     * selects the step and switches to study tab j, so the user lands on the unfilled screen.
     */
    private boolean validateStudySelections()
    {
        if (protocol == null)
        {
            return false;
        }

        for (int i = 0; i < protocol.getStepCount(); i++)
        {
            HangingProtocolStep step = protocol.getStep(i);
            // The limit 5 matches studyPanels.length and therefore the study tab indexes selected
            // below.
            for (int j = 0; j < 5; j++)
            {
                int[] screenIndexes = step.getScreenIndexes(j);
                for (int k = 0; k < screenIndexes.length; k++)
                {
                    ScreenLayout viewRef = step.getView(j, screenIndexes[k]);
                    if ((viewRef == null) || (viewRef.getHangingViewName() == null) || (viewRef.getHangingViewName().isEmpty()))
                    {
                        // Unselected view found for screen.
                        JideTabbedPane pane = (JideTabbedPane) SwingUtilities.getAncestorOfClass(JideTabbedPane.class, this);
                        if (pane != null)
                        {
                            // This panel may sit anywhere below a tab's component, not only
                            // directly in it, hence the descendant test rather than an identity
                            // check.
                            for (int l = 0; l < pane.getComponentCount(); l++)
                            {
                                if (SwingUtilities.isDescendingFrom(this, pane.getComponentAt(l)))
                                {
                                    pane.setSelectedComponent(pane.getComponentAt(l));
                                    break;
                                }
                            }
                        }

                        selectStep(step);
                        studyTabs.setSelectedIndex(j);

                        GUIUtil.showMessageDialog(this, ServiceLocator.getResources().getString("hangingProtocolFrame.noViewSelectedForScreenWarn.msg"), ServiceLocator.getResources().getString("warn.dlg.generic.title"), JOptionPane.WARNING_MESSAGE);
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Fails on the first step whose name is null or blank after trimming, or whose name lookup
     * returns a different step object, which means two steps share that name. The lookup is given
     * the name as stored, untrimmed.
     */
    private boolean validateStepNames()
    {
        if (protocol == null)
        {
            return false;
        }

        for (int i = 0; i < protocol.getStepCount(); i++)
        {
            HangingProtocolStep step = protocol.getStep(i);

            if ((step.getStepName() == null) || (step.getStepName().trim().isEmpty()))
            {
                selectStep(step);
                GUIUtil.showMessageDialog(this, ServiceLocator.getResources().getString("hangingProtocolFrame.emptyStepNameWarn.msg"),
                ServiceLocator.getResources().getString("warn.dlg.generic.title"), JOptionPane.WARNING_MESSAGE);
                return false;
            }

            // When two steps share a name, which one gets selected depends on which step
            // getStepByName returns.
            HangingProtocolStep namedStep = protocol.getStepByName(step.getStepName());
            if ((namedStep != null) && (namedStep != step))
            {
                selectStep(step);
                GUIUtil.showMessageDialog(this, ServiceLocator.getResources().getString("hangingProtocolFrame.duplicateStepNameWarn.msg"),
                ServiceLocator.getResources().getString("warn.dlg.generic.title"), JOptionPane.WARNING_MESSAGE);
                return false;
            }
        }

        return true;
    }

    /**
     * Computes the selected slot's horizontal centre in detailPanel coordinates and passes it to
     * the selection border, or -1 when nothing is selected. For example, a slot at x 120 that is
     * 80 wide gives 160 in its parent's coordinates; convertPoint then shifts that by the offset
     * between the parent and detailPanel.
     */
    public void updateDetailLocation()
    {
        if (slotRowPanel.getSelectedSlot() != null)
        {
            Point p = slotRowPanel.getSelectedSlot().getLocation();
            p.x += slotRowPanel.getSelectedSlot().getWidth() / 2;
            p = SwingUtilities.convertPoint(slotRowPanel.getSelectedSlot().getParent(), p, detailPanel);
            border.setMarkerX(p.x);
        }
        else
        {
            border.setMarkerX(-1);
        }
        // Revalidate and repaint so the border is laid out and drawn again with the new marker
        // position.
        detailPanel.revalidate();
        detailPanel.repaint();
    }

    /**
     * Disables the name, condition and tab controls and the action editing without touching the
     * protocol. The document listeners are removed while the field is emptied, so clearing it does
     * not run onStepNameChanged.
     */
    private void clearDetails()
    {
    	DocumentListener[] docListeners = GUIUtil.removeDocumentListeners(stepNameField);

    	stepNameLabel.setEnabled(false);
    	stepNameField.setEnabled(false);
    	stepNameField.setText("");

    	conditionCheckBox.setEnabled(false);
    	conditionCombo.setEnabled(false);
    	indexCombo.setEnabled(false);

    	GUIUtil.restoreDocumentListeners(stepNameField, docListeners);

    	for (int i = 0; i < studyPanels.length; i++)
    	{
    		studyTabs.setEnabledAt(i, false);
    	}

    	studyTabs.setEnabledAt(studyPanels.length, false);
    	setEditingEnabled(false);
    }

    public HangingProtocol getProtocol()
    {
    	return protocol;
    }

    public SlotRowPanel getStepList()
    {
    	return slotRowPanel;
    }

    /**
     * Does nothing when findSlot returns no slot for the step.
     */
    public void selectStep(HangingProtocolStep step)
    {
    	ImageSlot slot = slotRowPanel.findSlot(step);
    	if (slot != null)
    	{
    		setCurrentStep(slot);
    	}
    }

    /**
     * The slot row is updated first because refreshDetails reads the selection back from it. A
     * null slot clears the study panels' step.
     */
    public void setCurrentStep(ImageSlot slot)
    {
    	slotRowPanel.selectSlot(slot);

    	if (slot != null)
    	{
    		for (int i = 0; i < studyPanels.length; i++)
    		{
    			studyPanels[i].setProtocol(slot.getItem());
    		}
    	}
    	else
    	{
    		for (int i = 0; i < studyPanels.length; i++)
    		{
    			studyPanels[i].setProtocol((HangingProtocolStep) null);
    		}
    	}

    	refreshDetails();
    }

    /**
     * Clears only the selection and the detail area; the protocol's steps are not changed here.
     */
    public void removeCurrentStep()
    {
    	slotRowPanel.clearSelection();
    	refreshDetails();
    }

    public ImageSlot getCurrentStep()
    {
    	return slotRowPanel.getSelectedSlot();
    }

    /**
     * Read right after addStep to find the slot of the step just appended.
     */
    public ImageSlot getLastStep()
    {
    	return slotRowPanel.getLastItemSlot();
    }

    /**
     * View-level events are ignored by this panel; only step events cause a rebuild.
     */
    @Override
    public void onChanged()
    {
    }

    @Override
    public void onViewAdded(ViewSpec view)
    {
    }

    @Override
    public void onViewRemoved(ViewSpec view)
    {
    }

    @Override
    public void onViewChanged(ViewSpec view)
    {
    }

    @Override
    public void onViewsCleared()
    {
    }

    /**
     * Rebuilds the slot row and refreshes details. onAddStep and onDuplicateStep select the new
     * step themselves through getLastStep.
     */
    @Override
    public void onStepAdded(HangingProtocolStep step)
    {
        // Unlike the other step events, this skips reloadSteps, so the first step is not selected
        // as a fallback here.
        slotRowPanel.rebuildSlots();
        refreshDetails();
    }

    @Override
    public void onStepRemoved(HangingProtocolStep step)
    {
        // Removal, change and clearing all go through reloadSteps, which selects the first step
        // when the rebuild left nothing selected.
        reloadSteps();
    }

    @Override
    public void onStepChanged(HangingProtocolStep step)
    {
        reloadSteps();
    }

    @Override
    public void onStepsCleared()
    {
        reloadSteps();
    }

    /**
     * The condition items are added in the order that applyStepFields stores as match types 0, 1
     * and 2. The index combo lists 0 to 4 so that each item's position equals its number.
     * Reordering either list changes the values written into steps.
     */
    private void initComboBoxes()
    {
        conditionCombo.removeAllItems();
        conditionCombo.addItem(ServiceLocator.getResources().getString("hangingProtocolFrame.stepCondLT"));
        conditionCombo.addItem(ServiceLocator.getResources().getString("hangingProtocolFrame.stepCondET"));
        conditionCombo.addItem(ServiceLocator.getResources().getString("hangingProtocolFrame.stepCondGT"));

        indexCombo.removeAllItems();
        indexCombo.addItem("0");
        indexCombo.addItem("1");
        indexCombo.addItem("2");
        indexCombo.addItem("3");
        indexCombo.addItem("4");
    }

    /**
     * Creates and lays out all widgets and wires their events to the on-methods below. It must run
     * after the icons and study panels exist, because it reads both.
     */
    private void initComponents()
    {
    	stepsPanel = new JPanel();
    	stepScrollPane = new JScrollPane();
    	stepTable = new JTable();
    	addButton = new JButton();
    	modifyButton = new JButton();
    	removeButton = new JButton();
    	removeAllButton = new JButton();
    	moveUpButton = new JButton();
    	moveDownButton = new JButton();
    	duplicateButton = new JButton();
    	stepsLabel = new JLabel();
    	stepsContainer = new JPanel();
    	addStepButton = new JideButton();
    	duplicateStepButton = new JideButton();
    	removeStepButton = new JideButton();
    	removeAllStepsButton = new JideButton();
    	detailPanel = new JPanel();
    	stepNameLabel = new JLabel();
    	stepNameField = new JTextField();
    	studyTabs = new JideTabbedPane();
    	conditionCheckBox = new JCheckBox();
    	conditionCombo = new JComboBox<>();
    	indexCombo = new JComboBox<>();

    	//======== stepsPanel ========
    	{

    		//---- stepTable ----
    		stepTable.setFont(GUIUtil.defaultFont);
    		stepTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    		stepTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    		// Every click is passed on; onStepTableDoubleClick acts only when the click count is
    		// exactly 2.
    		stepTable.addMouseListener(new MouseAdapter() {
    			@Override
    			public void mouseClicked(MouseEvent e) {
    				onStepTableDoubleClick(e);
    			}
    		});
    		stepScrollPane.setViewportView(stepTable);
    		// Row height follows the shared font line height used by the table font.
    		stepTable.setRowHeight(GUIUtil.fontLineHeight);

    		//---- addButton ----
    		addButton.setText(ServiceLocator.getResources().getString("generic.add"));
    		addButton.setMargin(new Insets(2, 6, 2, 6));

    		// The same icon instance is sized again for addStepButton further down.
    		addIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
    		addButton.setIcon(addIcon);
    		addButton.addActionListener(new ActionListener() {
    			@Override
    			public void actionPerformed(ActionEvent e) {
    				onAddAssociation(e);
    			}
    		});

    		//---- modifyButton ----
    		modifyButton.setText(ServiceLocator.getResources().getString("generic.modify"));
    		modifyButton.setMargin(new Insets(2, 6, 2, 6));

    		editIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
    		modifyButton.setIcon(editIcon);
    		modifyButton.addActionListener(new ActionListener() {
    			@Override
    			public void actionPerformed(ActionEvent e) {
    				onEditAssociation(e);
    			}
    		});

    		//---- removeButton ----
    		removeButton.setText(ServiceLocator.getResources().getString("generic.remove"));
    		removeButton.setMargin(new Insets(2, 6, 2, 6));

    		removeIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
    		removeButton.setIcon(removeIcon);
    		removeButton.addActionListener(new ActionListener() {
    			@Override
    			public void actionPerformed(ActionEvent e) {
    				onRemoveAssociation(e);
    			}
    		});

    		//---- removeAllButton ----
    		removeAllButton.setText(ServiceLocator.getResources().getString("generic.removeAll"));
    		removeAllButton.setMargin(new Insets(2, 6, 2, 6));

    		removeAllIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
    		removeAllButton.setIcon(removeAllIcon);
    		removeAllButton.addActionListener(new ActionListener() {
    			@Override
    			public void actionPerformed(ActionEvent e) {
    				onRemoveAllAssociations(e);
    			}
    		});

    		//---- moveUpButton ----
    		moveUpButton.setToolTipText(ServiceLocator.getResources().getString("generic.moveUp"));
    		moveUpButton.setHorizontalAlignment(SwingConstants.LEFT);
    		moveUpButton.setMargin(new Insets(2, 6, 2, 6));

    		upIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
    		moveUpButton.setIcon(upIcon);
    		moveUpButton.addActionListener(new ActionListener() {
    			@Override
    			public void actionPerformed(ActionEvent e) {
    				onMoveAssociationUp(e);
    			}
    		});

    		//---- moveDownButton ----
    		moveDownButton.setToolTipText(ServiceLocator.getResources().getString("generic.moveDown"));
    		moveDownButton.setHorizontalAlignment(SwingConstants.LEFT);
    		moveDownButton.setMargin(new Insets(2, 6, 2, 6));

    		downIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
    		moveDownButton.setIcon(downIcon);
    		moveDownButton.addActionListener(new ActionListener() {
    			@Override
    			public void actionPerformed(ActionEvent e) {
    				onMoveAssociationDown(e);
    			}
    		});

    		//---- duplicateButton ----
    		duplicateButton.setText(ServiceLocator.getResources().getString("generic.duplicate"));
    		duplicateButton.setMargin(new Insets(2, 6, 2, 6));

    		duplicateIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
    		duplicateButton.setIcon(duplicateIcon);
    		duplicateButton.addActionListener(new ActionListener() {
    			@Override
    			public void actionPerformed(ActionEvent e) {
    				onDuplicateAssociation(e);
    			}
    		});

    		// Horizontally, the table has the up/down column on its right. Below it are the
    		// add/modify/duplicate row and the remove/remove-all row, left aligned and followed by
    		// a stretchable gap.
    		GroupLayout stepsPanelLayout = new GroupLayout(stepsPanel);
    		stepsPanel.setLayout(stepsPanelLayout);
    		stepsPanelLayout.setHorizontalGroup(
    			stepsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
    				.addGroup(stepsPanelLayout.createSequentialGroup()
    					.addContainerGap()
    					.addGroup(stepsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
    						.addGroup(GroupLayout.Alignment.TRAILING, stepsPanelLayout.createSequentialGroup()
    							.addComponent(stepScrollPane)
    							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
    							.addGroup(stepsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
    								.addComponent(moveUpButton)
    								.addComponent(moveDownButton, GroupLayout.Alignment.TRAILING)))
    						.addGroup(stepsPanelLayout.createSequentialGroup()
    							.addGroup(stepsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
    								.addGroup(stepsPanelLayout.createSequentialGroup()
    									.addComponent(removeButton)
    									.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
    									.addComponent(removeAllButton))
    								.addGroup(stepsPanelLayout.createSequentialGroup()
    									.addComponent(addButton)
    									.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
    									.addComponent(modifyButton)
    									.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
    									.addComponent(duplicateButton)))
    							.addGap(0, 0, Short.MAX_VALUE)))
    					.addContainerGap())
    		);
    		// linkSize gives the five text buttons one shared width and the two arrow buttons
    		// another.
    		stepsPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {addButton, duplicateButton, modifyButton, removeAllButton, removeButton});
    		stepsPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {moveDownButton, moveUpButton});
    		// In the table's vertical entry, 333 is the preferred height passed to addComponent;
    		// the minimum is the default and the maximum is unbounded, so the table takes any
    		// extra height.
    		stepsPanelLayout.setVerticalGroup(
    			stepsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
    				.addGroup(stepsPanelLayout.createSequentialGroup()
    					.addContainerGap()
    					.addGroup(stepsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
    						.addGroup(stepsPanelLayout.createSequentialGroup()
    							.addComponent(moveUpButton)
    							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
    							.addComponent(moveDownButton)
    							.addGap(0, 0, Short.MAX_VALUE))
    						.addComponent(stepScrollPane, GroupLayout.DEFAULT_SIZE, 333, Short.MAX_VALUE))
    					.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
    					.addGroup(stepsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
    						.addComponent(addButton)
    						.addComponent(modifyButton)
    						.addComponent(duplicateButton))
    					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
    					.addGroup(stepsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
    						.addComponent(removeButton)
    						.addComponent(removeAllButton))
    					.addContainerGap())
    		);
    		stepsPanelLayout.linkSize(SwingConstants.VERTICAL, new Component[] {addButton, duplicateButton, modifyButton, removeAllButton, removeButton});
    		stepsPanelLayout.linkSize(SwingConstants.VERTICAL, new Component[] {moveDownButton, moveUpButton});
    	}

    	//---- stepsLabel ----
    	stepsLabel.setText(ServiceLocator.getResources().getString("hangingProtocolFrame.hangingSteps"));

    	//======== stepsContainer ========
    	{
    		// BorderLayout lets the constructor place the steps scroll pane in the centre, filling
    		// the container.
    		stepsContainer.setBackground(new Color(255, 255, 255));
    		stepsContainer.setLayout(new BorderLayout());
    	}

    	//---- addStepButton ----
    	addStepButton.setToolTipText(ServiceLocator.getResources().getString("hangingProtocolFrame.addHangingStep"));
    	addStepButton.setFocusPainted(false);

    	addIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
    	addStepButton.setIcon(addIcon);
    	addStepButton.addActionListener(new ActionListener() {
    		@Override
    		public void actionPerformed(ActionEvent e) {
    			onAddStep(e);
    		}
    	});

    	//---- duplicateStepButton ----
    	duplicateStepButton.setToolTipText(ServiceLocator.getResources().getString("hangingProtocolFrame.duplicateHangingStep"));
    	duplicateStepButton.setFocusPainted(false);

    	duplicateIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
    	duplicateStepButton.setIcon(duplicateIcon);
    	duplicateStepButton.addActionListener(new ActionListener() {
    		@Override
    		public void actionPerformed(ActionEvent e) {
    			onDuplicateStep(e);
    		}
    	});

    	//---- removeStepButton ----
    	removeStepButton.setToolTipText(ServiceLocator.getResources().getString("hangingProtocolFrame.remHangingStep"));
    	removeStepButton.setFocusPainted(false);

    	removeIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
    	removeStepButton.setIcon(removeIcon);
    	removeStepButton.addActionListener(new ActionListener() {
    		@Override
    		public void actionPerformed(ActionEvent e) {
    			onRemoveStep(e);
    		}
    	});

    	//---- removeAllStepsButton ----
    	removeAllStepsButton.setToolTipText(ServiceLocator.getResources().getString("hangingProtocolFrame.remAllHangingSteps"));
    	removeAllStepsButton.setFocusPainted(false);

    	removeAllIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
    	removeAllStepsButton.setIcon(removeAllIcon);
    	removeAllStepsButton.addActionListener(new ActionListener() {
    		@Override
    		public void actionPerformed(ActionEvent e) {
    			onRemoveAllSteps(e);
    		}
    	});

    	//======== detailPanel ========
    	{

    		//---- stepNameLabel ----
    		stepNameLabel.setText(ServiceLocator.getResources().getString("hangingProtocolFrame.hangingStep"));

    		//---- stepNameField ----
    		stepNameField.getDocument().addDocumentListener(new DocumentListener() {
    			// Every insert, removal or attribute change stores the whole field set into the
    			// selected step immediately, so the name is saved keystroke by keystroke.
    			// refreshDetails and clearDetails detach this listener while they set the text.
    			@Override
    			public void changedUpdate(DocumentEvent e) {
    				onStepNameChanged(null);
    			}
    			@Override
    			public void insertUpdate(DocumentEvent e) {
    				onStepNameChanged(null);
    			}
    			@Override
    			public void removeUpdate(DocumentEvent e) {
    				onStepNameChanged(null);
    			}
    		});

    		//======== studyTabs ========
    		{
    			studyTabs.setTabColorProvider(new SelectedTabColorProvider(studyTabs));
    		}

    		//---- conditionCheckBox ----
    		conditionCheckBox.setText(ServiceLocator.getResources().getString("hangingProtocolFrame.stepCond"));
    		// Toggling the box stores the condition state at once and enables or disables both
    		// combos.
    		conditionCheckBox.addActionListener(new ActionListener() {
    			@Override
    			public void actionPerformed(ActionEvent e) {
    				onConditionToggled(e);
    			}
    		});

    		//---- conditionCombo ----
    		conditionCombo.addActionListener(new ActionListener() {
    			// Both combos use the same handler, because applyStepFields rereads all condition
    			// controls together.
    			@Override
    			public void actionPerformed(ActionEvent e) {
    				onConditionChanged(e);
    			}
    		});

    		//---- indexCombo ----
    		indexCombo.addActionListener(new ActionListener() {
    			@Override
    			public void actionPerformed(ActionEvent e) {
    				onConditionChanged(e);
    			}
    		});

    		// Three stacked rows: the name label and field, then the condition box with its two
    		// combos, then the study tabs, which take the remaining height.
    		GroupLayout detailPanelLayout = new GroupLayout(detailPanel);
    		detailPanel.setLayout(detailPanelLayout);
    		detailPanelLayout.setHorizontalGroup(
    			detailPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
    				.addGroup(detailPanelLayout.createSequentialGroup()
    					.addContainerGap()
    					.addGroup(detailPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
    						.addGroup(detailPanelLayout.createSequentialGroup()
    							.addComponent(conditionCheckBox)
    							.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
    							.addComponent(conditionCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
    							.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
    							.addComponent(indexCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
    							.addGap(0, 0, Short.MAX_VALUE))
    						.addComponent(studyTabs, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
    						.addGroup(detailPanelLayout.createSequentialGroup()
    							.addComponent(stepNameLabel)
    							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
    							.addComponent(stepNameField, GroupLayout.DEFAULT_SIZE, 529, Short.MAX_VALUE)))
    					.addContainerGap())
    		);
    		detailPanelLayout.setVerticalGroup(
    			detailPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
    				.addGroup(detailPanelLayout.createSequentialGroup()
    					.addContainerGap()
    					.addGroup(detailPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
    						.addComponent(stepNameLabel)
    						.addComponent(stepNameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
    					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
    					.addGroup(detailPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
    						.addComponent(conditionCheckBox)
    						.addComponent(conditionCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
    						.addComponent(indexCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
    					.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
    					.addComponent(studyTabs, GroupLayout.DEFAULT_SIZE, 330, Short.MAX_VALUE)
    					.addContainerGap())
    		);
    	}

    	{
    		// Add the study panels and the associated actions panel to the tabbed pane.
    		for (int i = 0; i < studyPanels.length; i++)
    		{
    			// Tab titles come from resource keys suffixed with the study index. The disabled
    			// icon is set to the normal icon so disabled tabs still show it.
    			studyTabs.addTab(ServiceLocator.getResources().getString("hangingProtocolFrame.whichStudy." + i),
    			PatientStudyTable.STUDY_ICON, studyPanels[i]);
    			studyTabs.setDisabledIconAt(i, PatientStudyTable.STUDY_ICON);
    		}

    		actionIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
    		// Added after the five study tabs, this tab gets index 5, the index that
    		// refreshDetails and clearDetails enable and disable.
    		studyTabs.addTab(ServiceLocator.getResources().getString("associatedActions.heading"), actionIcon, stepsPanel);
    		studyTabs.setDisabledIconAt(studyTabs.getTabCount() - 1, actionIcon);
    	}

    	// From top to bottom: the steps label, the slot row with the four step buttons to its
    	// right, and the detail panel, which takes the rest of the height.
    	GroupLayout thisLayout = new GroupLayout(this);
    	setLayout(thisLayout);
    	thisLayout.setHorizontalGroup(
    		thisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
    			.addGroup(thisLayout.createSequentialGroup()
    				.addContainerGap()
    				.addGroup(thisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
    					.addComponent(detailPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
    					.addGroup(thisLayout.createSequentialGroup()
    						.addComponent(stepsContainer, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
    						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
    						.addComponent(addStepButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
    						.addGap(2, 2, 2)
    						.addComponent(duplicateStepButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
    						.addGap(2, 2, 2)
    						.addComponent(removeStepButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
    						.addGap(2, 2, 2)
    						.addComponent(removeAllStepsButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
    					.addGroup(thisLayout.createSequentialGroup()
    						.addComponent(stepsLabel)
    						.addGap(0, 0, Short.MAX_VALUE)))
    				.addContainerGap())
    	);
    	thisLayout.setVerticalGroup(
    		thisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
    			.addGroup(thisLayout.createSequentialGroup()
    				.addContainerGap()
    				.addComponent(stepsLabel)
    				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
    				.addGroup(thisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
    					.addGroup(thisLayout.createSequentialGroup()
    						.addGroup(thisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
    							.addComponent(removeAllStepsButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
    							.addComponent(removeStepButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
    							.addComponent(addStepButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
    							.addComponent(stepsContainer, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
    						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
    						.addComponent(detailPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
    					.addGroup(thisLayout.createSequentialGroup()
    						.addComponent(duplicateStepButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
    						.addGap(0, 0, Short.MAX_VALUE)))
    				.addContainerGap())
    	);
    }

    /**
     * Names the new step after the current count, so a protocol with three steps gets "Step 4".
     * The slot is looked up after addStep because onStepAdded, which runs only while this panel is
     * attached, rebuilds the slot row. The new step is then made current.
     */
    void onAddStep(ActionEvent e)
    {
        HangingProtocolStep step = new HangingProtocolStep();
        step.setStepName("Step " + (protocol.getStepCount() + 1));
        protocol.addStep(step);

        ImageSlot slot = getLastStep();
        if (slot != null)
        {
            setCurrentStep(slot);
        }
    }

    /**
     * Removing the step fires onStepRemoved, whose reloadSteps may select the first remaining
     * step; removeCurrentStep then clears the selection, so the panel ends with no step selected.
     */
    void onRemoveStep(ActionEvent e)
    {
        ImageSlot slot = slotRowPanel.getSelectedSlot();
        if (slot != null)
        {
            protocol.removeStep(slot.getItem());
        }
        removeCurrentStep();
    }

    /**
     * After clearing, no slot remains selected, so removeCurrentStep leaves the detail area
     * disabled.
     */
    void onRemoveAllSteps(ActionEvent e)
    {
        protocol.clearSteps();
        removeCurrentStep();
    }

    /**
     * The step is updated first, then the combos are enabled to match the box. When the box is
     * ticked, the combos' current positions become the stored condition.
     */
    void onConditionToggled(ActionEvent e)
    {
        applyStepFields();
        indexCombo.setEnabled(conditionCheckBox.isSelected());
        conditionCombo.setEnabled(conditionCheckBox.isSelected());
    }

    /**
     * Both field handlers ignore their event argument and rewrite every step field from the
     * widgets.
     */
    final void onStepNameChanged(ActionEvent e)
    {
    	applyStepFields();
    }

    final void onConditionChanged(ActionEvent e)
    {
    	applyStepFields();
    }

    /**
     * Copies the current step and gives the copy an unused name. "Scan" becomes "Scan - Copy", or
     * "Scan - Copy 2", "Scan - Copy 3" and so on while the earlier names are taken. count starts
     * at 0 and the shown number is count + 1, so the numbered series starts at 2.
     */
    final void onDuplicateStep(ActionEvent e)
    {
        ImageSlot slot = getCurrentStep();
        if (slot != null)
        {
            HangingProtocolStep hps = slot.getItem();
            HangingProtocolStep copy = hps.copy();

            int count = 0;
            String newName = hps.getStepName() + " - Copy";
            while (protocol.getStepByName(newName) != null)
            {
                count++;
                newName = hps.getStepName() + " - Copy " + (count + 1);
            }

            copy.setStepName(newName);

            protocol.addStep(copy);

            // As in onAddStep, the appended copy is found through the rebuilt slot row and made
            // current.
            ImageSlot lastSlot = getLastStep();
            if (lastSlot != null)
            {
                setCurrentStep(lastSlot);
            }
        }
    }

    /**
     * The second click of a double click reports a count of 2; a third rapid click reports 3 and
     * is ignored.
     */
    void onStepTableDoubleClick(MouseEvent e)
    {
        if (e.getClickCount() == 2)
        {
            onEditAssociation(null);
        }
    }

    /**
     * Opens the action dialog on a new action preset to level 0 and a fixed action id. A result of
     * 0 adds the action to the selected step; any other result leaves the step unchanged. The
     * window ancestor must be a Dialog, or the cast throws ClassCastException.
     */
    final void onAddAssociation(ActionEvent e)
    {
        ActionReference action = new ActionReference();
        action.setActionLevel(0);
        action.setActionId("imageToolAssocToLeftMouseBtn");

        AssociatedActionDialog dialog = new AssociatedActionDialog((Dialog) SwingUtilities.getWindowAncestor(this), true, action);

        boolean done = false;

        do
        {
            dialog.setVisible(true);

            if (dialog.getResult() == 0)
            {
                done = true;
            }

            // A confirmed action is added only when a step is selected; otherwise it is dropped.
            if (done)
            {
                if (slotRowPanel.getSelectedSlot() != null)
                {
                    HangingProtocolStep step = slotRowPanel.getSelectedSlot().getItem();
                    if (step == null)
                    {
                        return;
                    }
                    step.addAction(action);
                }
            }
        }
        while (!done && dialog.getResult() == 0);
    }

    /**
     * Edits a copy of the selected row's action, so cancelling leaves the step's action untouched.
     * Only a result of 0 writes the copy back into the same row. Nothing happens without a
     * selected row (-1) or a selected step.
     */
    final void onEditAssociation(ActionEvent e)
    {
        int row = stepTable.getSelectedRow();
        if ((row >= 0) && (slotRowPanel.getSelectedSlot() != null))
        {
            HangingProtocolStep step = slotRowPanel.getSelectedSlot().getItem();
            if (step == null)
            {
                return;
            }

            ActionReference action = step.getAction(row);
            if (action == null)
            {
                return;
            }

            ActionReference copy = action.copy();
            AssociatedActionDialog dialog = new AssociatedActionDialog((Dialog) SwingUtilities.getWindowAncestor(this), true, copy);
            dialog.setVisible(true);
            if (dialog.getResult() == 0)
            {
                step.setAction(copy, row);
            }
        }
    }

    /**
     * The table's row index is used as the action index, so table rows must follow the step's
     * action order.
     */
    final void onRemoveAssociation(ActionEvent e)
    {
        int row = stepTable.getSelectedRow();
        if ((row >= 0) && (slotRowPanel.getSelectedSlot() != null))
        {
            HangingProtocolStep step = slotRowPanel.getSelectedSlot().getItem();
            if (step == null)
            {
                return;
            }
            step.removeAction(row);
        }
    }

    /**
     * Clears all actions of the selected step without asking for confirmation.
     */
    final void onRemoveAllAssociations(ActionEvent e)
    {
        if (slotRowPanel.getSelectedSlot() != null)
        {
            HangingProtocolStep step = slotRowPanel.getSelectedSlot().getItem();
            if (step == null)
            {
                return;
            }
            step.clearActions();
        }
    }

    /**
     * Swaps the selected action with the one above, then reselects the moved row so repeated
     * clicks keep moving it. Row 0 and no selection (-1) do nothing. For example, selecting row 2
     * swaps actions 2 and 1 and selects row 1.
     */
    final void onMoveAssociationUp(ActionEvent e)
    {
        if (slotRowPanel.getSelectedSlot() != null)
        {
            HangingProtocolStep step = slotRowPanel.getSelectedSlot().getItem();
            if (step == null)
            {
                return;
            }
            int row = stepTable.getSelectedRow();
            if (row > 0)
            {
                ActionReference action = step.getAction(row);
                ActionReference temp = step.getAction(row - 1);
                step.setAction(action, row - 1);
                step.setAction(temp, row);
                stepTable.getSelectionModel().setSelectionInterval(row - 1, row - 1);
            }
        }
    }

    /**
     * Mirror of moving up: only rows 0 to count-2 can move. With three actions, row 2 is last and
     * stays where it is.
     */
    final void onMoveAssociationDown(ActionEvent e)
    {
        if (slotRowPanel.getSelectedSlot() != null)
        {
            HangingProtocolStep step = slotRowPanel.getSelectedSlot().getItem();
            if (step == null)
            {
                return;
            }
            int row = stepTable.getSelectedRow();
            if ((row >= 0) && (row < (step.getActionCount() - 1)))
            {
                ActionReference action = step.getAction(row);
                ActionReference temp = step.getAction(row + 1);
                step.setAction(action, row + 1);
                step.setAction(temp, row);
                stepTable.getSelectionModel().setSelectionInterval(row + 1, row + 1);
            }
        }
    }

    /**
     * Adds a copy of the selected row's action to the step and leaves the original row in place.
     */
    final void onDuplicateAssociation(ActionEvent e)
    {
        int row = stepTable.getSelectedRow();
        if ((row >= 0) && (slotRowPanel.getSelectedSlot() != null))
        {
            HangingProtocolStep step = slotRowPanel.getSelectedSlot().getItem();
            if (step == null)
            {
                return;
            }
            ActionReference action = step.getAction(row);
            if (action != null)
            {
                step.addAction(action.copy());
            }
        }
    }

    /**
     * These widgets are created by initComponents and stay null until it runs, which is why the
     * constructor calls it before touching stepsContainer or detailPanel.
     */
    private JPanel stepsPanel;
    private JScrollPane stepScrollPane;
    private JTable stepTable;
    private JButton addButton;
    private JButton modifyButton;
    private JButton removeButton;
    private JButton removeAllButton;
    private JButton moveUpButton;
    private JButton moveDownButton;
    private JButton duplicateButton;
    private JLabel stepsLabel;
    private JPanel stepsContainer;
    private JideButton addStepButton;
    private JideButton duplicateStepButton;
    private JideButton removeStepButton;
    private JideButton removeAllStepsButton;
    private JPanel detailPanel;
    private JLabel stepNameLabel;
    private JTextField stepNameField;
    private JideTabbedPane studyTabs;
    private JCheckBox conditionCheckBox;
    private JComboBox<String> conditionCombo;
    private JComboBox<String> indexCombo;
}
