/*
 * Modal dialog for choosing a font family, size, bold and italic effects and a color, with a live
 * preview label. setAttributes copies the caller's text attributes and loads them into the
 * controls. OK or Cancel then stores a result code and disposes the dialog. Afterwards getResult
 * tells which button closed it, and getAttributes writes the control values back into the copy.
 * Each control change reaches updatePreview through the small listener classes, and updatePreview
 * rebuilds the preview font and color.
 */
package imageviewer.widgets;

import imageviewer.ImageViewer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ToolTipManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class FontChooserDialog extends JDialog {

	private ImageViewer viewer=null;
	

  /**
   * Stays -1 unless OK or Cancel is pressed; their listeners set JOptionPane.OK_OPTION or
   * CANCEL_OPTION.
   */
  protected int result = -1;
  protected ListComboBox nameChooser = new ListComboBox(fontFamilies,"Name:");
  protected ListComboBox sizeChooser = new ListComboBox(fontSizes,"Size:");

  /**
   * Private copy made by setAttributes. It is null until then, and in that state getAttributes
   * returns null.
   */
  protected MutableAttributeSet attributes;

  protected JCheckBox boldBox = new JCheckBox("Bold");
  protected JCheckBox italicBox = new JCheckBox("Italic");
  protected ColorComboBox colorBox;
  protected PreviewLabel previewLabel;

  /**
   * Read once, when the class loads, from the font families installed in the local graphics
   * environment.
   */
  public static String[] fontFamilies = GraphicsEnvironment.
    getLocalGraphicsEnvironment().getAvailableFontFamilyNames();

  /**
   * Sizes are offered as strings and read back as numbers through getSelectedInt.
   */
  public static String[] fontSizes = { "8", "9", "10", "11", "12", "14",
      "16", "18", "20", "22", "24", "26", "28", "36", "48", "72" };

  public FontChooserDialog(JDialog parent,ImageViewer viewer) {
    super(parent, "Font Chooser", true);
    this.viewer = viewer;
    buildUi();
  }

  private void buildUi() {
    getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

    JPanel p = new JPanel(new GridLayout(1, 2, 10, 2));
    p.setBorder(new TitledBorder(new EtchedBorder(), "Font"));
    p.add(nameChooser);
    p.add(sizeChooser);
    getContentPane().add(p);

    p = new JPanel(new GridLayout(1, 2, 10, 5));
    p.setBorder(new TitledBorder(new EtchedBorder(), "Effects"));
    p.add(boldBox);
    p.add(italicBox);
    getContentPane().add(p);

    getContentPane().add(Box.createVerticalStrut(5));

    p = new JPanel();
    p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
    p.add(Box.createHorizontalStrut(10));
    JLabel label = new JLabel("Color:");
    p.add(label);
    p.add(Box.createHorizontalStrut(20));

    colorBox = new ColorComboBox();
    // Ties the label to the combo, so the label names the combo for accessibility.
    label.setLabelFor(colorBox);
    colorBox.setToolTipText("Font color");
    ToolTipManager.sharedInstance().registerComponent(colorBox);
    p.add(colorBox);
    p.add(Box.createHorizontalStrut(10));
    getContentPane().add(p);

    p = new JPanel(new BorderLayout());
    p.setBorder(new TitledBorder(new EtchedBorder(), "Preview"));
    previewLabel = new PreviewLabel("Preview Font");
    p.add(previewLabel, BorderLayout.CENTER);
    getContentPane().add(p);

    JPanel pp = new JPanel(new FlowLayout());
    p = new JPanel(new GridLayout(1, 2, 10, 2));

    JButton btOK = new JButton("OK");
    btOK.setToolTipText("Save and exit");
    
    // Pressing Enter in the dialog triggers OK.
    getRootPane().setDefaultButton(btOK);

    btOK.addActionListener(new OkListener(this));
    p.add(btOK);

    JButton btCancel = new JButton("Cancel");  
    btCancel.setToolTipText("Exit without save");
    btCancel.addActionListener(new CancelListener(this));
    p.add(btCancel);
    pp.add(p);
    getContentPane().add(pp);

    pack();
    setResizable(false);

    // Listeners are attached only after the layout is packed. Each change in a chooser, a checkbox
    // or the color combo calls updatePreview.
    FontSelectionListener lst = new FontSelectionListener(this);
    nameChooser.addListSelectionListener(lst);
    sizeChooser.addListSelectionListener(lst);

    PreviewUpdateListener lst1 = new PreviewUpdateListener(this);
    boldBox.addActionListener(lst1);
    italicBox.addActionListener(lst1);
    colorBox.addActionListener(lst1);

    // Centers the dialog over the parent passed to the constructor.
    setLocationRelativeTo(getOwner());
  }

  public void setPreviewText(String text) {
    previewLabel.setText(text);
  }

  public void setAttributes(AttributeSet a) {
    // getAttributes writes into this copy, not into the caller's set.
    attributes = new SimpleAttributeSet(a);
    String fontFamilyName = StyleConstants.getFontFamily(a);
    nameChooser.setSelected(fontFamilyName);

    int fontSize = StyleConstants.getFontSize(a);
    sizeChooser.setSelectedInt(fontSize);

    boolean isBold = StyleConstants.isBold(a);
    boldBox.setSelected(isBold);

    boolean isItalic = StyleConstants.isItalic(a);
    italicBox.setSelected(isItalic);
     
    Color c = StyleConstants.getForeground(a);
    // A non-editable JComboBox selects a color only if it equals one of its 64 entries. Any other
    // foreground leaves the selection as it was.
    colorBox.setSelectedItem(c);

    updatePreview();
  }

  public AttributeSet getAttributes() {
    // setAttributes must be called first, because the values are written into its copy.
    if (attributes == null)
      return null;
    StyleConstants.setFontFamily(attributes, nameChooser.getSelected());
    StyleConstants.setFontSize(attributes, sizeChooser.getSelectedInt());
    StyleConstants.setBold(attributes, boldBox.isSelected());
    StyleConstants.setItalic(attributes, italicBox.isSelected());
    // Every item in the color combo is a Color, so the cast holds for any selected entry.
    Color c = (Color) colorBox.getSelectedItem();
    StyleConstants.setForeground(attributes, c);
    return attributes;
  }

  public int getResult() {
    return result;
  }
  
  protected void updatePreview() {
    String name = nameChooser.getSelected();
    int size = sizeChooser.getSelectedInt();
    // A size of zero or less leaves the preview unchanged.
    if (size <= 0)
      return;
    // Style flags combine by OR, so bold plus italic gives Font.BOLD | Font.ITALIC, which is 3.
    int style = Font.PLAIN;
    if (boldBox.isSelected())
      style |= Font.BOLD;
    if (italicBox.isSelected())
      style |= Font.ITALIC;
    Font fn = new Font(name, style, size);
    previewLabel.setFont(fn);
    Color c = (Color) colorBox.getSelectedItem();
    previewLabel.setForeground(c);
    previewLabel.repaint();
  }
}
