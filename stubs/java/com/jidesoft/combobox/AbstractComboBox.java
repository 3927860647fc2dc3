// Stand-in for the commercial JIDE combobox class com.jidesoft.combobox.AbstractComboBox (not served): a JComboBox
// that installs no combo box UI and lays out plain Swing parts instead: an editor component (text field or renderer)
// and an arrow button; the arrow opens a PopupPanel made by the subclass, in a drop-down popup or (dialog style) in a
// modal dialog. It joins the in-tree AbstractComboBox$N parts. It declares no anonymous or member classes, whose
// class files would clash with them.
package com.jidesoft.combobox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.ItemSelectable;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.accessibility.AccessibleContext;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ComboBoxEditor;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListDataListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicArrowButton;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverter;
import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.popup.JidePopup;
import com.jidesoft.swing.DelegateAction;
import com.jidesoft.swing.JideSwingUtilities;

public abstract class AbstractComboBox extends JComboBox implements PopupMenuListener {
    public static final int DROPDOWN = 0;
    public static final int DIALOG = 1;

    /** What closing the popup without a choice does: keep what the popup selected, or go back to the value before. */
    public static final int POPUP_CANCEL_KEEP = 0;
    public static final int POPUP_CANCEL_REVERT = 2;

    private final int style;
    /** The model; the same as JComboBox's, declared here so the in-tree parts of this package can reach it. */
    protected ComboBoxModel dataModel;
    ComboBoxEditor _editor;
    PopupPanel _popupPanel;
    JComponent popupComponent;
    AbstractButton _popupButton;
    StandardDialog _dialog;
    private JidePopup popup;
    ItemListener popupItemListener;
    boolean _skipPopupSelection;
    boolean _ignoreSelectionChange;
    Component _nextFocusableComponent;
    Object cachedValue = "__UNINITIALIZED__";
    ObjectConverter converter;
    /** The combo box's own UI delegate: the stand-in paints with plain Swing parts and has none. */
    ComponentUI ui;

    private Class<?> type = String.class;
    private ConverterContext converterContext;
    private boolean buttonOnly;
    private boolean textFieldAppearance;
    private int popupCancelBehavior = POPUP_CANCEL_KEEP;
    private ComboBoxModel listenedModel;
    private ListDataListener listDataListener;

    public AbstractComboBox() {
        this(DROPDOWN);
    }

    public AbstractComboBox(int style) {
        super();
        this.style = style;
        setLayout(new BorderLayout());
        super.setEditable(true);
    }

    /** No combo box UI is installed: the parts are plain components laid out by the combo box itself. */
    @Override
    public void updateUI() {
        javax.swing.LookAndFeel.installColorsAndFont(this, "ComboBox.background", "ComboBox.foreground", "ComboBox.font");
        if (_editor instanceof Component) {
            javax.swing.SwingUtilities.updateComponentTreeUI((Component) _editor);
        }
    }

    @Override
    protected void paintComponent(java.awt.Graphics g) {
        // Only the background is painted here, and the editor and arrow button paint themselves as
        // child components; the JIDE class paints through its combo box UI delegate instead.
        if (isOpaque()) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean isFocusTraversable() {
        return isEnabled() && !isEditable();
    }

    public int getStyle() { return style; }

    /** Builds the parts with an empty model; the subclass constructor calls it. */
    protected void initComponent() {
        initComponent(null);
    }

    protected void initComponent(ComboBoxModel model) {
        addPropertyChangeListener(new AbstractComboBox$PropertyChangeHandler(this));
        _popupButton = createPopupButton();
        _popupButton.addActionListener(this);
        setModel(model != null ? model : new DefaultComboBoxModel());
        if (_editor == null) {
            _editor = createEditorComponent();
            _editor.setItem(getSelectedItem());
            add((Component) _editor, BorderLayout.CENTER);
            if (_editor instanceof AbstractComboBox$EditorComponent) {
                ((AbstractComboBox$EditorComponent) _editor).setEditable(isEditable());
            }
        }
        for (Object key : getDelegateKeyStrokes()) {
            KeyStroke keyStroke = (KeyStroke) key;
            DelegateAction.replaceAction(this, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, keyStroke,
                    new AbstractComboBox$LazyDelegateAction(this, keyStroke));
        }
        updateLayout();
    }

    protected AbstractButton createPopupButton() {
        return new BasicArrowButton(BasicArrowButton.SOUTH);
    }

    /** The editor for the current editable state: a text field, or a renderer when not editable. */
    public AbstractComboBox$EditorComponent createEditorComponent() {
        if (isEditable()) {
            return new AbstractComboBox$DefaultTextFieldEditorComponent(this, getType());
        }
        return new AbstractComboBox$DefaultRendererComponent(this, getType());
    }

    /** The panel the popup shows. */
    public abstract PopupPanel createPopupComponent();

    JTextField createTextField() {
        return new AbstractComboBox$ComboBoxTextField();
    }

    void updateLayout() {
        if (_popupButton != null) {
            remove(_popupButton);
            add(_popupButton, getComponentOrientation().isLeftToRight() ? BorderLayout.EAST : BorderLayout.WEST);
            _popupButton.setVisible(true);
        }
        revalidate();
        repaint();
    }

    void updateToolTipTextForChildren() {
        String text = getToolTipText();
        if (_editor != null && _editor.getEditorComponent() instanceof JComponent) {
            ((JComponent) _editor.getEditorComponent()).setToolTipText(text);
        }
        if (_popupButton != null) {
            _popupButton.setToolTipText(text);
        }
    }

    void rendererComponentCreated() {
    }

    // ---- model and selection

    @Override
    public void setModel(ComboBoxModel model) {
        dataModel = model;
        super.setModel(model);
    }

    /** The list data of the model reaches the combo box through the in-tree listener (AbstractComboBox$2) alone. */
    @Override
    public void contentsChanged(javax.swing.event.ListDataEvent e) {
    }

    @Override
    public void intervalAdded(javax.swing.event.ListDataEvent e) {
    }

    @Override
    public void intervalRemoved(javax.swing.event.ListDataEvent e) {
    }

    /** Moves the list data listener to the new model and shows its selected item. */
    void modelUpdated(ComboBoxModel model) {
        if (listenedModel != null && listDataListener != null) {
            listenedModel.removeListDataListener(listDataListener);
        }
        if (listDataListener == null) {
            listDataListener = new AbstractComboBox$2(this);
        }
        listenedModel = model;
        model.addListDataListener(listDataListener);
        selectedItemReminder = cloneSelectedItem();
        if (_editor != null) {
            _editor.setItem(model.getSelectedItem());
        }
    }

    void listDataChanged() {
        revalidate();
        repaint();
    }

    public Object getSelectedItem() {
        return dataModel == null ? null : dataModel.getSelectedItem();
    }

    public Object[] getSelectedObjects() {
        Object selected = getSelectedItem();
        return selected == null ? new Object[0] : new Object[]{selected};
    }

    public void setSelectedItem(Object item) {
        setSelectedItem(item, true);
    }

    /** Selects the item; with notify off no item or action events are fired. */
    public void setSelectedItem(Object item, boolean notify) {
        if (dataModel == null || (!isEditable() && !validateValueForNonEditable(item))) {
            return;
        }
        boolean oldIgnore = _ignoreSelectionChange;
        _ignoreSelectionChange = !notify;
        try {
            if (JideSwingUtilities.equals(dataModel.getSelectedItem(), item, true)) {
                if (_editor != null && !JideSwingUtilities.equals(_editor.getItem(), item, true)) {
                    _editor.setItem(item);
                }
                return;
            }
            dataModel.setSelectedItem(item);
        } finally {
            _ignoreSelectionChange = oldIgnore;
        }
        if (!notify) {
            selectedItemReminder = cloneSelectedItem();
        }
        repaint();
    }

    /** A value can be selected in a non-editable combo box when its list holds it, or it has no list. */
    protected boolean validateValueForNonEditable(Object value) {
        if (value == null || !(dataModel instanceof ListModel) || dataModel.getSize() == 0) {
            return true;
        }
        for (int i = 0; i < dataModel.getSize(); i++) {
            if (JideSwingUtilities.equals(dataModel.getElementAt(i), value, true)) {
                return true;
            }
        }
        return false;
    }

    Object cloneSelectedItem() {
        return getSelectedItem();
    }

    /** Fires the deselection of the item selected before and the selection of the new one. */
    protected void selectedItemChanged() {
        if (selectedItemReminder != null) {
            fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, selectedItemReminder, ItemEvent.DESELECTED));
        }
        selectedItemReminder = cloneSelectedItem();
        if (selectedItemReminder != null) {
            fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, selectedItemReminder, ItemEvent.SELECTED));
        }
    }

    /** Tells the action listeners that the selection changed. */
    protected void notifySelectionChanged() {
        fireActionEvent();
    }


    // ---- editor, converter and look

    @Override
    public ComboBoxEditor getEditor() { return _editor; }

    public Class<?> getType() { return type; }

    public void setType(Class<?> type) {
        Class<?> old = this.type;
        this.type = type;
        if (_editor instanceof AbstractComboBox$EditorComponent) {
            ((AbstractComboBox$EditorComponent) _editor)._class = type;
            _editor.setItem(getSelectedItem());
        }
        firePropertyChange("type", old, type);
    }

    public ObjectConverter getConverter() { return converter; }

    public void setConverter(ObjectConverter converter) { this.converter = converter; }

    public ConverterContext getConverterContext() { return converterContext; }

    public void setConverterContext(ConverterContext context) { converterContext = context; }


    public boolean isButtonOnly() { return buttonOnly; }

    public void setButtonOnly(boolean buttonOnly) { this.buttonOnly = buttonOnly; }

    public boolean isTextFieldAppearance() { return textFieldAppearance; }

    public void setTextFieldAppearance(boolean appearance) { textFieldAppearance = appearance; }

    /** Whether the renderer shows the value as selected: the combo box has the focus. */
    boolean comboBoxSelected() {
        return hasFocus();
    }

    public Color getDisabledForeground() {
        Color color = UIManager.getColor("ComboBox.disabledForeground");
        return color != null ? color : Color.GRAY;
    }

    public Color getDisabledBackground() {
        Color color = UIManager.getColor("ComboBox.disabledBackground");
        return color != null ? color : getBackground();
    }

    @Override
    protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
        return super.processKeyBinding(ks, e, condition, pressed);
    }

    /** Takes the editor's value as the selection, as when the editor loses the focus. */
    void commitEditWithFocusLostBehavior(boolean hidePopup) {
        if (_editor != null && isEditable()) {
            Object item = _editor.getItem();
            if (!JideSwingUtilities.equals(item, getSelectedItem(), true)) {
                setSelectedItem(item);
            }
        }
        if (hidePopup && isPopupVisible()) {
            hidePopup();
        }
    }

    @Override
    public void setNextFocusableComponent(Component component) {
        _nextFocusableComponent = component;
        JideSwingUtilities.setRecursively(this, new AbstractComboBox$4(this));
    }

    /** The listener that makes the combo box follow its action's description and enabled state. */
    @Override
    protected java.beans.PropertyChangeListener createActionPropertyChangeListener(Action action) {
        return new AbstractComboBox$1(this, this, action);
    }

    @Override
    public AccessibleContext getAccessibleContext() {
        if (accessibleContext == null) {
            accessibleContext = new AbstractComboBox$AccessibleJComboBox(this);
        }
        return accessibleContext;
    }

    // ---- popup

    public PopupPanel getPopupPanel() { return _popupPanel; }

    /** A volatile popup is created anew each time it is shown. */
    public boolean isPopupVolatile() { return false; }

    /** Whether a selection in the popup reaches the combo box at once. */
    protected boolean isUpdateFromPopupOnFly() { return true; }

    public int getPopupCancelBehavior() { return popupCancelBehavior; }

    public void setPopupCancelBehavior(int behavior) { popupCancelBehavior = behavior; }

    /** The OK action of the popup: takes the popup's selection. */
    public Action getDefaultOKAction() {
        return style == DIALOG ? new AbstractComboBox$6(this) : new AbstractComboBox$8(this);
    }

    /** The Cancel action of the popup: closes it. */
    public Action getDefaultCancelAction() {
        return style == DIALOG ? new AbstractComboBox$7(this) : new AbstractComboBox$9(this);
    }

    /** The keys that go to the popup while it shows. */
    protected List getDelegateKeyStrokes() {
        List<KeyStroke> list = new ArrayList<KeyStroke>();
        list.add(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0));
        list.add(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.CTRL_DOWN_MASK));
        list.add(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0));
        list.add(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0));
        list.add(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0));
        list.add(KeyStroke.getKeyStroke(KeyEvent.VK_END, 0));
        return list;
    }

    /** The component in the popup that the delegated keys go to. */
    protected JComponent getDelegateTarget() {
        return getDelegateTarget(getPopupPanel());
    }

    protected JComponent getDelegateTarget(PopupPanel popupPanel) {
        return popupPanel;
    }

    protected void customizePopup(JidePopup popup) {
        popup.setResizable(_popupPanel != null && _popupPanel.isResizable());
    }

    public void resetPopup() {
        _popupPanel = null;
        popupComponent = null;
        popup = null;
    }

    private void preparePopupPanel() {
        if (_popupPanel == null || isPopupVolatile()) {
            _popupPanel = createPopupComponent();
            popupComponent = _popupPanel;
            if (_popupPanel != null && style == DROPDOWN && isUpdateFromPopupOnFly()) {
                if (popupItemListener == null) {
                    popupItemListener = new AbstractComboBox$3(this);
                }
                _popupPanel.addItemListener(popupItemListener);
            }
        }
        if (_popupPanel != null) {
            _skipPopupSelection = true;
            try {
                _popupPanel.setSelectedObject(cloneSelectedItem());
            } finally {
                _skipPopupSelection = false;
            }
        }
    }

    public void showPopup() {
        if (isPopupVisible() || !isEnabled()) {
            return;
        }
        preparePopupPanel();
        if (_popupPanel == null) {
            return;
        }
        if (style == DIALOG) {
            showPopupDialog();
            return;
        }
        popup = new JidePopup();
        popup.getContentPane().setLayout(new BorderLayout());
        popup.getContentPane().add(_popupPanel, BorderLayout.CENTER);
        popup.setOwner(this);
        popup.addPopupMenuListener(this);
        customizePopup(popup);
        if (_popupPanel.getDefaultFocusComponent() != null) {
            popup.setDefaultFocusComponent(_popupPanel.getDefaultFocusComponent());
        }
        popup.showPopup(0, getHeight(), this);
    }

    private void showPopupDialog() {
        Window window = SwingUtilities.getWindowAncestor(this);
        String title = _popupPanel.getTitle();
        if (window instanceof Dialog) {
            _dialog = new AbstractComboBox$PopupDialog(this, (Dialog) window, title, true, _popupPanel, getDefaultOKAction(), getDefaultCancelAction());
        } else {
            _dialog = new AbstractComboBox$PopupDialog(this, window instanceof Frame ? (Frame) window : null, title, true, _popupPanel,
                    getDefaultOKAction(), getDefaultCancelAction());
        }
        _dialog.pack();
        _dialog.setLocationRelativeTo(this);
        _dialog.setVisible(true);
        _dialog.dispose();
        _dialog = null;
    }

    public void hidePopup() {
        if (popup != null && popup.isPopupVisible()) {
            popup.hidePopup();
        }
        if (_dialog != null && _dialog.isVisible()) {
            _dialog.setVisible(false);
        }
    }

    public boolean isPopupVisible() {
        return (popup != null && popup.isPopupVisible()) || (_dialog != null && _dialog.isVisible());
    }

    public void setPopupVisible(boolean visible) {
        if (visible) {
            showPopup();
        } else {
            hidePopup();
        }
    }

    /** The arrow button and a click on the renderer open or close the popup. */
    public void actionPerformed(ActionEvent e) {
        if (isPopupVisible()) {
            hidePopup();
        } else {
            showPopup();
        }
    }

    /** The drop-down popup's events go on to the combo box's popup menu listeners. */
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        firePopupMenuWillBecomeVisible();
    }

    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        firePopupMenuWillBecomeInvisible();
    }

    public void popupMenuCanceled(PopupMenuEvent e) {
        if (getPopupCancelBehavior() == POPUP_CANCEL_REVERT && getPopupPanel() != null
                && !JideSwingUtilities.equals(getSelectedItem(), getPopupPanel().getPreviousSelectedObject(), true)) {
            setSelectedItem(getPopupPanel().getPreviousSelectedObject());
        }
        firePopupMenuCanceled();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (!enabled) {
            hidePopup();
        }
    }
}
