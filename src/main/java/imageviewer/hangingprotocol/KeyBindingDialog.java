/*
 * Edits one KeyBinding: the user picks one of the candidate actions that the manager for the
 * binding's context returns and presses a key combination, and both are written back into the
 * binding only on a valid OK. The constructor fills the combo model, builds the form, then loads
 * the current binding into it. Key events in the text field become the stored KeyStroke instead of
 * text. Once the dialog has closed, getResult tells the caller whether the binding was changed (0)
 * or left untouched (1).
 */
package imageviewer.hangingprotocol;

import imageviewer.commands.actions.BaseAction;
import imageviewer.commands.actions.ScreenActionsManager;
import imageviewer.commands.actions.StudyActionsManager;
import imageviewer.commands.actions.ViewerActionsManager;
import imageviewer.hanging.KeyBinding;
import imageviewer.utility.GUIUtil;
import elrono.resources.ServiceLocator;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * class KeyBindingDialog
 *
 * ==========================================================
 */
public class KeyBindingDialog extends javax.swing.JDialog {

  // ===================================
  // private members
  // ===================================
  private KeyBinding bindings;
  // 0 = confirmed, 1 = cancelled
  private int result = 1;
  /**
   * Key combination captured so far; null means none, which saveBinding refuses. It starts from
   * the binding, is replaced on each key press and cleared by the clear button.
   */
  private KeyStroke keyStroke = null;  
  /**
   * Candidate actions for the binding's context, filled by loadActions; actionModel holds this
   * same list.
   */
  private ArrayList actions; // tipo: BaseAction
  private ActionComboBoxModel actionModel; // modello per combo azioni
  private javax.swing.JLabel actionLabel;
  private javax.swing.JComboBox actionCombo;
  private javax.swing.JButton cancelButton;
  private javax.swing.JButton clearButton;
  private javax.swing.JPanel bindingPanel;
  private javax.swing.JLabel keyStrokeLabel;
  private javax.swing.JTextField keyStrokeField;
  private javax.swing.JButton okButton;
  // ===================================
  // constructor
  // ===================================
  /**
   * Creates new form KeyBindingDialog
   */
  public KeyBindingDialog(java.awt.Dialog parent, boolean modal, KeyBinding b) {
    super(parent, modal);
    
    this.bindings = b;

    // The model must exist before initComponents, which installs it on actionCombo, and
    // loadCurrentBinding must run after it, because it writes to keyStrokeField, which
    // initComponents creates.
    loadActions();
    
    initComponents();
    // initComponents has already packed the dialog, so the centring that follows uses its final
    // size.
    loadCurrentBinding();

    // centra dialog rispetto al suo owner
    this.setLocationRelativeTo(getOwner());
  }
  // ===================================
  // methods
  // ===================================
  /**
   * Carica azioni candidabili per binding
   */
  private void loadActions() {
    // The context is matched against three names ignoring case, so "Viewer" and "viewer" both pick
    // the viewer actions; any other context leaves actions null and the model built below has no
    // list to read.
    if (bindings.getContext().equalsIgnoreCase("viewer")) {
      actions = ViewerActionsManager.getAllActionsUnboundForKeyBindings();
    }
    else if (bindings.getContext().equalsIgnoreCase("screen")) {
      actions = ScreenActionsManager.getAllActionsUnboundForKeyBindings();
    }
    else if (bindings.getContext().equalsIgnoreCase("study")) {
      actions = StudyActionsManager.getAllActionsUnboundForKeyBindings();
    }

    actionModel = new ActionComboBoxModel(actions);    
    // Preselects the first candidate so the combo is not blank when there are entries;
    // loadCurrentBinding may then replace this choice.
    actionModel.selectFirst();
  }

  /**
   * Read once the dialog has closed: 0 after a successful OK, 1 for every other way of closing.
   */
  public int getResult() {
    return result;
  }
  /**
   * Carica binding corrente
   */
  private boolean loadCurrentBinding() {
    // If the binding's action ID matches no candidate, or is null, the first candidate picked in
    // loadActions stays selected.
    actionModel.selectActionById(bindings.getActionId());
    // The field only shows the stroke as text; the KeyStroke itself is kept in keyStroke, which is
    // what OK saves, and the text is never parsed back.
    keyStroke = bindings.getKeyStroke();
  
    keyStrokeField.setText(GUIUtil.keyStrokeToText(keyStroke));
 
    return true;
  }

  private boolean saveBinding() {
    
    // The selection is null when the candidate list was empty, since selectFirst then selects
    // nothing.
    BaseAction action = (BaseAction) actionModel.getSelectedItem();
    
    if (action == null)
    {
      GUIUtil.showMessageDialog(this, 
                                ServiceLocator.getResources().getString("keyBindings.invalidAction"), 
                                ServiceLocator.getResources().getString("err.dlg.generic.title"), 
                                JOptionPane.ERROR_MESSAGE);
      return false;      
    }
    
    // Each check returns before anything is written, so a refused OK leaves the binding exactly as
    // it was.
    if (this.keyStroke == null)
    {
      GUIUtil.showMessageDialog(this, 
                                ServiceLocator.getResources().getString("keyBindings.nullKeyStrokeError"), 
                                ServiceLocator.getResources().getString("err.dlg.generic.title"), 
                                JOptionPane.ERROR_MESSAGE);
      return false;      
    }
    
    // Stroke and action ID are written together, only after both checks pass.
    this.bindings.setKeyStroke(keyStroke);
    this.bindings.setActionId(action.getID());

    return true;
  }
  // ===================================
  // private methods
  // ===================================
  /**
   * This method is called from within the constructor to initialize the form.
   */
  @SuppressWarnings("unchecked")
  private void initComponents() {

    okButton = new javax.swing.JButton();
    cancelButton = new javax.swing.JButton();
    bindingPanel = new javax.swing.JPanel();
    actionLabel = new javax.swing.JLabel();
    actionCombo = new javax.swing.JComboBox();
    keyStrokeLabel = new javax.swing.JLabel();
    keyStrokeField = new javax.swing.JTextField();
    clearButton = new javax.swing.JButton();

    // Disposing on close without touching result makes the frame's close button count as cancel,
    // because result starts at 1.
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle(ServiceLocator.getResources().getString("keyBindings.keyBinding")); // NOI18N

    okButton.setText(ServiceLocator.getResources().getString("frame.generic.okCaption")); // NOI18N
    okButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        onOkPressed(evt);
      }
    });

    cancelButton.setText(ServiceLocator.getResources().getString("frame.generic.cancelCaption")); // NOI18N
    cancelButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        onCancelPressed(evt);
      }
    });

    bindingPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(ServiceLocator.getResources().getString("keyBindings.keyBinding"))); // NOI18N

    actionLabel.setText(ServiceLocator.getResources().getString("keyBindings.actionDescr")); // NOI18N
    // The colon is added in code, after the localized text.
    actionLabel.setText(actionLabel.getText() + ":");

    // The renderer shows each action by its key-binding description and icon rather than by its
    // toString text.
    actionCombo.setModel(this.actionModel);
    actionCombo.setRenderer(new ActionCellRenderer(this));

    keyStrokeLabel.setText(ServiceLocator.getResources().getString("keyBindings.keyStroke")); // NOI18N
    keyStrokeLabel.setText(keyStrokeLabel.getText() + ":");

    // All three key events are consumed, so the field never edits its own text; it changes only
    // through onKeyPressed, loadCurrentBinding and the clear button.
    keyStrokeField.addKeyListener(new KeyAdapter() {
        public void keyPressed(KeyEvent e) {
            onKeyPressed(e);
        }
        public void keyReleased(KeyEvent e) {
            onKeyReleased(e);
        }
        public void keyTyped(KeyEvent e) {
            onKeyTyped(e);
        }
    });

    clearButton.setText(ServiceLocator.getResources().getString("keyBindings.clearKeyStroke")); // NOI18N
    clearButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        onClearPressed(evt);
      }
    });

    javax.swing.GroupLayout bindingPanelLayout = new javax.swing.GroupLayout(bindingPanel);
    bindingPanel.setLayout(bindingPanelLayout);
    bindingPanelLayout.setHorizontalGroup(
      bindingPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(bindingPanelLayout.createSequentialGroup()
        .addContainerGap()
        .addGroup(bindingPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addGroup(bindingPanelLayout.createSequentialGroup()
            .addComponent(actionLabel)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(actionCombo, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
          .addGroup(bindingPanelLayout.createSequentialGroup()
            .addComponent(keyStrokeLabel)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(keyStrokeField, javax.swing.GroupLayout.DEFAULT_SIZE, 548, Short.MAX_VALUE)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(clearButton)))
        .addContainerGap())
    );

    // Gives both labels one width so the combo and the key field start at the same x.
    bindingPanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {actionLabel, keyStrokeLabel});

    bindingPanelLayout.setVerticalGroup(
      bindingPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(bindingPanelLayout.createSequentialGroup()
        .addContainerGap()
        .addGroup(bindingPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
          .addComponent(actionLabel)
          .addComponent(actionCombo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(bindingPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
          .addComponent(keyStrokeLabel)
          .addComponent(keyStrokeField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
          .addComponent(clearButton))
        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
    );

    bindingPanelLayout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {actionLabel, actionCombo});

    bindingPanelLayout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {keyStrokeLabel, keyStrokeField});

    javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
    getContentPane().setLayout(layout);
    layout.setHorizontalGroup(
      layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
        .addContainerGap()
        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addComponent(bindingPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
          .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
            .addGap(0, 0, Short.MAX_VALUE)
            .addComponent(okButton)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(cancelButton)))
        .addContainerGap())
    );

    // OK and Cancel share one width here and one height further down.
    layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {cancelButton, okButton});

    layout.setVerticalGroup(
      layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
        .addContainerGap()
        .addComponent(bindingPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        .addGap(18, 18, 18)
        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
          .addComponent(cancelButton)
          .addComponent(okButton))
        .addContainerGap())
    );

    layout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {cancelButton, okButton});

    pack();
  }

  private void onOkPressed(java.awt.event.ActionEvent evt) {
    // On a refused save the dialog stays open and result keeps its value, so the user can correct
    // the input.
    if(!saveBinding()) return;

    result = 0;
    this.dispose();
  }

  private void onCancelPressed(java.awt.event.ActionEvent evt) {
    result = 1;
    this.dispose();
  }
  
  /**
   * Each press replaces the stroke, so the last combination pressed before OK is the one saved.
   */
  private void onKeyPressed(KeyEvent evt) {
    evt.consume();
    this.keyStroke = GUIUtil.keyStrokeFromEvent(evt);
    String text = GUIUtil.keyStrokeToText(this.keyStroke);
    keyStrokeField.setText(text);
  }

  private void onKeyReleased(KeyEvent e) {
    e.consume();    
  }

  /**
   * keyTyped is where a text field inserts characters, so consuming it keeps the typed letter out
   * of the shown stroke text.
   */
  private void onKeyTyped(KeyEvent e) {
    e.consume();
  }

  private void onClearPressed(java.awt.event.ActionEvent evt) {
    // With the stroke null, OK shows an error until a new key is pressed.
    this.keyStroke = null;
    this.keyStrokeField.setText("");
  }
}
