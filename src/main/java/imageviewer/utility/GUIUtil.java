/*
 * Static helpers shared by the Swing UI: a size index and a font index each pick one column from
 * parallel five-entry tables of icon sizes, font sizes and line spacings, and setting either index
 * writes matching values into the UIManager defaults. Icon loaders read bitmap and SVG images from
 * /imageviewer/images/ on the class path and can join several icons into one strip. Dialog helpers
 * wrap JOptionPane, and the list variants show one dialog per component through
 * runDialogsInternal. Screen helpers sort devices by position and convert between unsorted and
 * sorted indices, unless a fixed configuration overrides them. The rest turns keystrokes into
 * text, filters accepted keys, detaches and reattaches listeners, runs code on the event thread
 * and puts a wait layer over dialogs.
 */
package imageviewer.utility;

import com.kitfox.svg.app.beans.SVGIcon;

import imageviewer.widgets.WaitLayerUI;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.net.URI;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLayer;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.LayerUI;
import javax.swing.text.AbstractDocument;
import javax.swing.text.JTextComponent;

public class GUIUtil {
   // indexed 0 to 4
   public static final int[] menuIconSizes = { 10, 10, 15, 20, 24 };
   /**
    * Each table holds one entry per size index, and the getters pick the entry at sizeIndex, so
    * setSizeIndex(3) gives tool icons of 26, buttons of 36, large icons of 48 and huge icons of
    * 96.
    */
   public static final int[] toolIconSizes = { 18, 18, 22, 26, 32 };
   public static final int[] buttonIconSizes = { 20, 24, 30, 36, 44 };
   public static final int[] largeIconSizes = { 24, 32, 40, 48, 64 };
   public static final int[] hugeIconSizes = { 48, 64, 80, 96, 96 };

   /**
    * These tables are indexed by fontIndex, not by sizeIndex. setFontIndex takes the font size
    * from smallFontSizes and stores the fontSizes entry in fontLineHeight, so index 2 gives a
    * 14-point default font and a fontLineHeight of 25.
    */
   public static final int[] smallFontSizes = { 10, 11, 14, 17, 20 };
   public static final int[] fontSizes = { 18, 20, 25, 30, 36 };
   // used as the line height
   public static final int[] lineSpacings = { 16, 18, 22, 28, 36 };
   public static final int[] tabHeights = { 46, 48, 50, 52, 54 };

   // keystrokes that are always accepted by isNavigationKey
   public static final HashSet navigationKeys;

   /**
    * Selects the column of the icon tables. It starts at 1 and must stay within 0 to 4, because
    * the getters index the arrays directly and setSizeIndex does no range check.
    */
   private static int sizeIndex = 1;

   /**
    * Starts at size 11, which is the smallFontSizes entry for the initial fontIndex of 1.
    * setFontIndex replaces it whenever the index changes.
    */
   public static Font defaultFont = new Font("Tahoma", Font.PLAIN, 11);
   /**
    * setFontIndex overwrites this with a fontSizes entry. getFontLineHeight reads lineSpacings
    * instead of this field.
    */
   public static int fontLineHeight = 18;

   /**
    * Selects the column of the font tables. It starts at 1 and has the same 0 to 4 range as
    * sizeIndex.
    */
   private static int fontIndex = 1;

   // when set, this is used as the only screen
   private static GraphicsConfiguration fixedConfiguration = null;

   //------------------------------------------------------------------------------

   static {
      // A stroke matches an entry only if its key code, modifiers and release flag all agree.
      // Every entry is built with the release flag false, so a release stroke from
      // keyStrokeFromEvent never matches here and falls through to the character-key test in
      // isNavigationKey.
      navigationKeys = new HashSet();
      navigationKeys.add( KeyStroke.getKeyStroke( KeyEvent.VK_T, KeyEvent.CTRL_DOWN_MASK | KeyEvent.CTRL_MASK, false ) );
      navigationKeys.add( KeyStroke.getKeyStroke( KeyEvent.VK_END, 0, false ) );
      navigationKeys.add( KeyStroke.getKeyStroke( KeyEvent.VK_O, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK | KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK, false ) );
      navigationKeys.add( KeyStroke.getKeyStroke( KeyEvent.VK_INSERT, KeyEvent.SHIFT_DOWN_MASK | KeyEvent.SHIFT_MASK, false ) );
      navigationKeys.add( KeyStroke.getKeyStroke( KeyEvent.VK_RIGHT, KeyEvent.SHIFT_DOWN_MASK | KeyEvent.SHIFT_MASK, false ) );
      navigationKeys.add( KeyStroke.getKeyStroke( KeyEvent.VK_HOME, 0, false ) );
      navigationKeys.add( KeyStroke.getKeyStroke( KeyEvent.VK_V, KeyEvent.CTRL_DOWN_MASK | KeyEvent.CTRL_MASK, false ) );
      navigationKeys.add( KeyStroke.getKeyStroke( KeyEvent.VK_H, KeyEvent.CTRL_DOWN_MASK | KeyEvent.CTRL_MASK, false ) );
      navigationKeys.add( KeyStroke.getKeyStroke( KeyEvent.VK_PAGE_UP, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK | KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK, false ) );
      navigationKeys.add( KeyStroke.getKeyStroke( 0xE2, 0, false ) );
      navigationKeys.add( KeyStroke.getKeyStroke( KeyEvent.VK_BACK_SPACE, KeyEvent.SHIFT_DOWN_MASK | KeyEvent.SHIFT_MASK, false ) );
      navigationKeys.add( KeyStroke.getKeyStroke( KeyEvent.VK_LEFT, 0, false ) );
      navigationKeys.add( KeyStroke.getKeyStroke( KeyEvent.VK_PAGE_DOWN, KeyEvent.SHIFT_DOWN_MASK | KeyEvent.SHIFT_MASK, false ) );
      navigationKeys.add( KeyStroke.getKeyStroke( KeyEvent.VK_X, KeyEvent.CTRL_DOWN_MASK | KeyEvent.CTRL_MASK, false ) );
      navigationKeys.add( KeyStroke.getKeyStroke( 0xE3, 0, false ) );
      navigationKeys.add( KeyStroke.getKeyStroke( KeyEvent.VK_END, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK | KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK, false ) );
      navigationKeys.add( KeyStroke.getKeyStroke( KeyEvent.VK_UP, 0, false ) );
      navigationKeys.add( KeyStroke.getKeyStroke( KeyEvent.VK_T, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK | KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK, false ) );
      navigationKeys.add( KeyStroke.getKeyStroke( KeyEvent.VK_SPACE, KeyEvent.CTRL_DOWN_MASK | KeyEvent.CTRL_MASK, false ) );
      navigationKeys.add( KeyStroke.getKeyStroke( KeyEvent.VK_COPY, 0, false ) );
      navigationKeys.add( KeyStroke.getKeyStroke( KeyEvent.VK_HOME, KeyEvent.SHIFT_DOWN_MASK | KeyEvent.SHIFT_MASK, false ) );
      navigationKeys.add( KeyStroke.getKeyStroke( KeyEvent.VK_RIGHT, 0, false ) );
      navigationKeys.add( KeyStroke.getKeyStroke( KeyEvent.VK_LEFT, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK | KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK, false ) );
      navigationKeys.add( KeyStroke.getKeyStroke( KeyEvent.VK_INSERT, KeyEvent.CTRL_DOWN_MASK | KeyEvent.CTRL_MASK, false ) );
      navigationKeys.add( KeyStroke.getKeyStroke( KeyEvent.VK_DELETE, KeyEvent.CTRL_DOWN_MASK | KeyEvent.CTRL_MASK, false ) );
      navigationKeys.add( KeyStroke.getKeyStroke( KeyEvent.VK_DOWN, 0, false ) );
      navigationKeys.add( KeyStroke.getKeyStroke( KeyEvent.VK_PASTE, 0, false ) );
      navigationKeys.add( KeyStroke.getKeyStroke( KeyEvent.VK_UP, KeyEvent.SHIFT_DOWN_MASK | KeyEvent.SHIFT_MASK, false ) );
      navigationKeys.add( KeyStroke.getKeyStroke( KeyEvent.VK_END, KeyEvent.CTRL_DOWN_MASK | KeyEvent.CTRL_MASK, false ) );
      navigationKeys.add( KeyStroke.getKeyStroke( KeyEvent.VK_RIGHT, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK | KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK, false ) );
      navigationKeys.add( KeyStroke.getKeyStroke( KeyEvent.VK_BACK_SLASH, KeyEvent.CTRL_DOWN_MASK | KeyEvent.CTRL_MASK, false ) );
      navigationKeys.add( KeyStroke.getKeyStroke( KeyEvent.VK_HOME, KeyEvent.CTRL_DOWN_MASK | KeyEvent.CTRL_MASK, false ) );
      navigationKeys.add( KeyStroke.getKeyStroke( KeyEvent.VK_BACK_SPACE, KeyEvent.CTRL_DOWN_MASK | KeyEvent.CTRL_MASK, false ) );
      navigationKeys.add( KeyStroke.getKeyStroke( KeyEvent.VK_PAGE_UP, KeyEvent.SHIFT_DOWN_MASK | KeyEvent.SHIFT_MASK, false ) );
      navigationKeys.add( KeyStroke.getKeyStroke( KeyEvent.VK_A, KeyEvent.CTRL_DOWN_MASK | KeyEvent.CTRL_MASK, false ) );
      navigationKeys.add( KeyStroke.getKeyStroke( KeyEvent.VK_CUT, 0, false ) );
      navigationKeys.add( KeyStroke.getKeyStroke( KeyEvent.VK_LEFT, KeyEvent.CTRL_DOWN_MASK | KeyEvent.CTRL_MASK, false ) );
      navigationKeys.add( KeyStroke.getKeyStroke( KeyEvent.VK_DOWN, KeyEvent.SHIFT_DOWN_MASK | KeyEvent.SHIFT_MASK, false ) );
      navigationKeys.add( KeyStroke.getKeyStroke( KeyEvent.VK_PAGE_DOWN, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK | KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK, false ) );
      navigationKeys.add( KeyStroke.getKeyStroke( KeyEvent.VK_BACK_SPACE, 0, false ) );
      navigationKeys.add( KeyStroke.getKeyStroke( KeyEvent.VK_C, KeyEvent.CTRL_DOWN_MASK | KeyEvent.CTRL_MASK, false ) );
      navigationKeys.add( KeyStroke.getKeyStroke( KeyEvent.VK_END, KeyEvent.SHIFT_DOWN_MASK | KeyEvent.SHIFT_MASK, false ) );
      navigationKeys.add( KeyStroke.getKeyStroke( KeyEvent.VK_RIGHT, KeyEvent.CTRL_DOWN_MASK | KeyEvent.CTRL_MASK, false ) );
      navigationKeys.add( KeyStroke.getKeyStroke( KeyEvent.VK_DELETE, 0, false ) );
      navigationKeys.add( KeyStroke.getKeyStroke( KeyEvent.VK_HOME, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK | KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK, false ) );
      navigationKeys.add( KeyStroke.getKeyStroke( KeyEvent.VK_TAB, 0, false ) );
      navigationKeys.add( KeyStroke.getKeyStroke( KeyEvent.VK_PAGE_UP, 0, false ) );
      navigationKeys.add( KeyStroke.getKeyStroke( KeyEvent.VK_DELETE, KeyEvent.SHIFT_DOWN_MASK | KeyEvent.SHIFT_MASK, false ) );
      navigationKeys.add( KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0, false ) );
      navigationKeys.add( KeyStroke.getKeyStroke( KeyEvent.VK_LEFT, KeyEvent.SHIFT_DOWN_MASK | KeyEvent.SHIFT_MASK, false ) );
      navigationKeys.add( KeyStroke.getKeyStroke( KeyEvent.VK_PAGE_DOWN, 0, false ) );
      }

   //------------------------------------------------------------------------------

   public static int getFontIndex() {
      return( fontIndex );
      }

   /**
    * Stores the index and then always rewrites MenuItem.shadowWidth as the tool icon size plus 4;
    * for example, index 3 gives 26 + 4 = 30. An index outside 0 to 4 is stored first, and then
    * getToolIconSize throws ArrayIndexOutOfBoundsException. Menu items created earlier keep the
    * old default until their UI is installed again.
    */
   public static void setSizeIndex( int size ) {
      if( sizeIndex != size ) {
         sizeIndex = size;
         }
      // the menu item shadow width follows the tool icon size
      UIManager.getDefaults().put( "MenuItem.shadowWidth", getToolIconSize()+4 );
      }

   public static void setFontIndex( int index ) {
      if( fontIndex != index ) {
         fontIndex = index;
         // The font family stays fixed and only the size follows the index: index 0 gives 10
         // points and index 4 gives 20.
         defaultFont = new Font( "Tahoma", Font.PLAIN, GUIUtil.smallFontSizes[fontIndex] );
         fontLineHeight = GUIUtil.fontSizes[fontIndex];
         }
      // the font is applied even when the index is unchanged
      applyFontToDefaults( defaultFont );
      }

   /**
    * Passing null restores normal screen lookup. While a configuration is set, getScreenCount
    * reports 1 and both screen-configuration getters return it for any index, but
    * getSortedScreenDevices and indexOfScreenConfiguration still see every real device.
    */
   public static void setFixedConfiguration( GraphicsConfiguration configuration ) {
      fixedConfiguration = configuration;
      }

   //------------------------------------------------------------------------------

   public static int getMenuIconSize() {
      // Like the other icon getters, this reads its table at sizeIndex; with the initial index 1
      // it returns 10.
      return( menuIconSizes[sizeIndex] );
      }

   public static int getToolIconSize() {
      return( toolIconSizes[sizeIndex] );
      }

   public static int getButtonIconSize() {
      return( buttonIconSizes[sizeIndex] );
      }

   public static int getLargeIconSize() {
      return( largeIconSizes[sizeIndex] );
      }

   public static int getHugeIconSize() {
      return( hugeIconSizes[sizeIndex] );
      }

   public static int getFontLineHeight() {
      // Returns the lineSpacings entry for fontIndex, the same value as getFontLineSpacing; with
      // the initial index 1 this is 18.
      return lineSpacings[ fontIndex];
      }

   public static int getFontLineSpacing() {
      return( lineSpacings[ fontIndex] );
      }

   //------------------------------------------------------------------------------

   public static void applyFontToDefaults( Font font ) {
      // The bold copy is used only for title fonts. deriveFont keeps the family and size of the
      // given font.
      Font boldFont = font.deriveFont( Font.BOLD );
      Enumeration i = UIManager.getDefaults().keys();
      while( i.hasMoreElements() ) {
         Object key = i.nextElement();
         String keyName = "";
         if( key instanceof String ) {
            // Keys are trimmed and lower-cased before the suffix test, so "Label.font" matches
            // ".font" and "TitledBorder.titleFont" matches ".titlefont". A title key does not also
            // end in ".font", because the character before "font" is not a dot. Keys that are not
            // strings are skipped.
            keyName = ((String)key).trim().toLowerCase();
            if( keyName.endsWith( ".font" ) ||
                keyName.endsWith( ".messagefont" ) ||
                keyName.endsWith( ".buttonfont") ||
                keyName.endsWith( ".acceleratorfont" ) ||
                keyName.endsWith( ".selectedtabfont" ) ) {
               // UIManager.put stores the value in the developer defaults, which UIManager.get
               // checks before the look-and-feel defaults. Components therefore pick it up when
               // their UI is installed.
               UIManager.put( key, font );
               }
            else if( keyName.endsWith( ".titlefont" ) ) {
               UIManager.put( key, boldFont );
               }
            }
         }
      }

   //------------------------------------------------------------------------------

   public static ImageIcon loadScaledImageIcon( String filename, float scale ) {
      // filename is relative to /imageviewer/images/ on the class path.
      ImageIcon icon = new ImageIcon( GUIUtil.class.getResource( "/imageviewer/images/"+filename ) );
      // A scale of exactly 1.0 returns the icon as loaded, without a copy.
      if( scale != 1.0f ) {
         Image image = icon.getImage();
         // The target size is truncated: a 15-pixel side at scale 1.5 becomes 22, not 23. A scale
         // small enough to make either side 0 makes the BufferedImage constructor throw
         // IllegalArgumentException.
         BufferedImage bufImage = new BufferedImage( (int)(icon.getIconWidth()*scale),
                                                     (int)(icon.getIconHeight()*scale),
                                                     BufferedImage.TYPE_INT_ARGB );
         Graphics2D g2 = bufImage.createGraphics();
         g2.setRenderingHint( RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC );
         g2.setRenderingHint( RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY );
         g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
         // Drawing into the full target rectangle lets Graphics2D do the resampling under the
         // quality hints set above.
         g2.drawImage( image, 0, 0, bufImage.getWidth(), bufImage.getHeight(), null );
         g2.dispose();
         icon = new ImageIcon( bufImage );
         }
      return( icon );
      }

   public static SVGIcon loadSvgIcon( String filename ) {
      if( filename != null ) {
         try {
            // getResource returns null for a missing file. The NullPointerException that toURI
            // then throws is caught together with any other failure, so the caller gets null
            // instead of an exception.
            URI svgURI = GUIUtil.class.getResource( "/imageviewer/images/"+filename ).toURI();
            return( loadSvgIconFromUri( svgURI ) );
            }
         catch( Exception e ) {
            return( null );
            }
         }
      else {
         return( null );
         }
      }

   /**
    * Synchronized on GUIUtil.class, so concurrent loads run one at a time. The icon scales its
    * drawing to fit its size with anti-aliasing on. A null URI or any exception during setup gives
    * null.
    */
   public static synchronized SVGIcon loadSvgIconFromUri( URI svgurl ) {
      if( svgurl != null ) {
         try {
            SVGIcon icon = new SVGIcon();
            icon.setSvgURI( svgurl );
            icon.setInterpolation( 2 );
            icon.setScaleToFit( true );
            icon.setAntiAlias( true );
            return( icon );
            }
         catch( Exception e ) {
            return( null );
            }
         }
      else {
         return( null );
         }
      }

   public static ImageIcon combineIcons( Icon[] icons ) {
      // The strip is as wide as all icons together and as tall as the tallest one. An empty array
      // gives width 0, and the BufferedImage constructor then throws IllegalArgumentException.
      int width = 0;
      int height = 0;
      for( int i=0; i<icons.length; i++ ) {
         width += icons[i].getIconWidth();
         height = Math.max( height, icons[i].getIconHeight() );
         }
      BufferedImage buffered = new BufferedImage( width, height, BufferedImage.TYPE_4BYTE_ABGR );
      Graphics2D g2d = (Graphics2D)buffered.getGraphics();
      int drawX = 0;
      // Icons are drawn left to right and aligned to the bottom edge. For a 16x16 icon followed by
      // a 24x20 icon, the strip is 40x20, the first icon is drawn at (0,4) and the second at
      // (16,0).
      for( int i=0; i<icons.length; i++ ) {
         if( icons[i] instanceof SVGIcon ) {
            ((SVGIcon)icons[i]).paintIcon( null, g2d, drawX, height-icons[i].getIconHeight() );
            }
         else {
            icons[i].paintIcon( null, g2d, drawX, height-icons[i].getIconHeight() );
            }
         drawX += icons[i].getIconWidth();
         }
      g2d.dispose();
      g2d = null;
      return( new ImageIcon( buffered ) );
      }

   //------------------------------------------------------------------------------

   public static KeyStroke keyStrokeFromEvent( KeyEvent e ) {
      // Uses the extended key code and the extended modifiers, so the stroke compares equal to
      // strokes built from the *_DOWN_MASK constants. Only KEY_RELEASED events give a release
      // stroke; any other event ID gives a press stroke.
      return( KeyStroke.getKeyStroke( e.getExtendedKeyCode(), e.getModifiersEx(), (e.getID()==KeyEvent.KEY_RELEASED) ) );
      }

   public static String keyStrokeToText( KeyStroke stroke ) {
      if( stroke == null ) {
         return( "" );
         }
      // getModifiersExText reads only the extended modifier bits and joins their names with "+",
      // for example "Ctrl+Shift", which is upper-cased here.
      String modifiers = KeyEvent.getModifiersExText( stroke.getModifiers() ).toUpperCase().trim();
      // When the key is itself a modifier key, its name is already in the modifier text, so only
      // that text is returned. Ctrl+Shift+S gives "CTRL+SHIFT+S", while a Shift key stroke that
      // carries the shift modifier gives just "SHIFT".
      if( (stroke.getKeyCode() != KeyEvent.VK_ALT) && (stroke.getKeyCode() != KeyEvent.VK_ALT_GRAPH) &&
          (stroke.getKeyCode() != KeyEvent.VK_CONTROL) && (stroke.getKeyCode() != KeyEvent.VK_SHIFT) &&
          (stroke.getKeyCode() != KeyEvent.VK_META)) {
         if( modifiers.length() > 0 ) {
            modifiers = modifiers+"+";
            }
         modifiers = modifiers+KeyEvent.getKeyText( stroke.getKeyCode() );
         }
      return( modifiers );
      }

   //------------------------------------------------------------------------------

   public static Object showOptionsDialog( Component parent, String message, String title, Object[] optionsNames ) {
      // optionsNames must hold at least one entry, because its first element becomes the initially
      // selected option. The result is the pressed option object, or null when the dialog is
      // closed without a choice.
      return( createDialogInternal( parent, message, title, JOptionPane.QUESTION_MESSAGE, -1, optionsNames, optionsNames[0] ) );
      }

   public static int showQuestionDialog( Component parent, String message, String title, int optionsContinueCancel ) {
      // Shown with the warning message type. A closed dialog leaves a null value, which is
      // reported as CANCEL_OPTION. optionsContinueCancel is the JOptionPane option type that
      // decides which buttons appear.
      Object returnValue = createDialogInternal( parent, message, title, JOptionPane.WARNING_MESSAGE, optionsContinueCancel, null, null );
      return( (returnValue != null) ? ((Integer)returnValue).intValue() : JOptionPane.CANCEL_OPTION );
      }

   public static int showWarningDialog( Component parent, String message, String title, int optionsContinueCancel ) {
      // Works like showQuestionDialog, but the dialog uses the question message type.
      Object returnValue = createDialogInternal( parent, message, title, JOptionPane.QUESTION_MESSAGE, optionsContinueCancel, null, null );
      return( (returnValue != null) ? ((Integer)returnValue).intValue() : JOptionPane.CANCEL_OPTION );
      }

   public static void showMessageDialog( Component parent, String message, String title, int INFORMATION_MESSAGE ) {
      // The last parameter is the message type handed to JOptionPane. An option type of -1 equals
      // DEFAULT_OPTION, so the pane shows a single OK button.
      createDialogInternal( parent, message, title, INFORMATION_MESSAGE, -1, null, null );
      }

   public static String showInputDialog( Component parent, String message, String title, int messageType, String initial ) {
      // create a text field for user to type into
      JOptionPane pane = new JOptionPane( message, messageType, JOptionPane.OK_CANCEL_OPTION );
      pane.setWantsInput( true );
      pane.setInitialSelectionValue( initial );
      // The dialog from createDialog is modal, so setVisible blocks until the user answers, and
      // the pane's values can be read right after it returns.
      JDialog dialog = pane.createDialog( parent, title );
      dialog.setLocationRelativeTo( parent );
      dialog.setVisible( true );
      // closing the dialog leaves no Integer value
      Object value = pane.getValue();
      int result = (value instanceof Integer) ? ((Integer)value).intValue() : JOptionPane.CLOSED_OPTION;
      // Only OK returns the typed text, which may be an empty string. Cancel or closing the window
      // gives null.
      return( (result == JOptionPane.OK_OPTION) ? (String)pane.getInputValue() : null );
      }

   //------------------------------------------------------------------------------

   public static Object showListOptionsDialog( ArrayList list, String message, String title, Object[] optionsNames ) {
      // Same contract as showOptionsDialog, but with one dialog per component in list;
      // optionsNames must not be empty.
      return( runDialogsInternal( list, message, title, JOptionPane.QUESTION_MESSAGE, -1, optionsNames, optionsNames[0] ) );
      }

   public static int showListQuestionDialog( ArrayList list, String message, String title, int optionsContinueCancel ) {
      // The shared result starts as CANCEL_OPTION, so a null or empty list gives CANCEL_OPTION.
      // The cast requires whatever is stored in the shared result to be an Integer.
      return( ((Integer)runDialogsInternal( list, message, title, JOptionPane.WARNING_MESSAGE, optionsContinueCancel, null, null )).intValue() );
      }

   public static void showListMessageDialog( ArrayList list, String message, String title, int INFORMATION_MESSAGE ) {
      runDialogsInternal( list, message, title, INFORMATION_MESSAGE, -1, null, null );
      }

   //------------------------------------------------------------------------------

   private static Object createDialogInternal( Component parent, String message, String title, int messageType, int optionType, Object[] optionsNames, Object initialValue ) {
      Object returnValue = null;
      JOptionPane optionPane = null;
      // Without option names, the pane builds its own buttons from optionType. With names,
      // optionType is not used: the pane gets DEFAULT_OPTION and the given objects as its options.
      if( optionsNames == null ) {
         optionPane = new JOptionPane( message, messageType, optionType );
         }
      else {
         Object[] options = new Object[optionsNames.length];
         for( int i=0; i<options.length; i++ ) {
            // selectable actions are shown as check boxes
            if( optionsNames[i] instanceof SelectableAction ) {
               SelectableAction action = (SelectableAction)optionsNames[i];
               // The action is passed to the JCheckBox constructor, which configures the check box
               // from the action's properties. The options array holds the check box, not the
               // action.
               options[i] = new JCheckBox( action );
               }
            else {
               options[i] = optionsNames[i];
               }
            }
         // The pane preselects initialValue only when it is one of the options; showOptionsDialog
         // passes the first name.
         if( initialValue != null ) {
            optionPane = new JOptionPane( message,
                                          messageType,
                                          JOptionPane.DEFAULT_OPTION,
                                          null,
                                          options,
                                          initialValue );
            }
         else {
            optionPane = new JOptionPane( message,
                                          messageType,
                                          JOptionPane.DEFAULT_OPTION,
                                          null,
                                          options );
            }
         }
      JDialog dialog = optionPane.createDialog( parent, title );
      dialog.setLocationRelativeTo( parent );
      dialog.setVisible( true );
      // Because setVisible blocked until the dialog closed, getValue now holds the pressed option:
      // an Integer for built-in buttons, the option object for custom ones, or null after the
      // window was closed.
      returnValue = optionPane.getValue();
      return( returnValue );
      }

   private static Object runDialogsInternal( ArrayList list, String message, String title, int messageType, int optionType, Object[] optionsNames, Object initialValue ) {
      // shows one dialog for each parent component in the list
      if( (list == null) || list.isEmpty()) {
         // Autoboxed to an Integer, the same type as the default in values, so the list methods
         // that cast the result to Integer work on this path too.
         return( JOptionPane.CANCEL_OPTION );
         }
      // shared result, filled in by the dialog runners
      Object[] values = { JOptionPane.CANCEL_OPTION };
      // One list is passed to every runner together with values; this method never reads it
      // afterwards.
      ArrayList dialogs = new ArrayList();
      for( int i=0; i<list.size(); i++ ) {
         Component comp = (Component)list.get(i);
         Runnable command = new OptionDialogRunner( optionsNames, message, messageType, optionType, initialValue, comp, title, values, dialogs );
         // the last dialog runs on the calling thread, the others on their own threads
         if( i == (list.size()-1) ) {
            // run is synchronous here, so values[0] is read only after the last runner returns.
            // The threads started for earlier components are not joined and may still be running
            // at that point.
            command.run();
            }
         else {      
            EdtRunnable edtRunner = new EdtRunnable( command );
            Thread dialogThread = new Thread( edtRunner );
            // MAX_PRIORITY is 10, so these threads get priority 5, the same as NORM_PRIORITY.
            dialogThread.setPriority( Thread.MAX_PRIORITY-5 );
            dialogThread.start();
            }
         }
      return( values[0] );
      }

   //------------------------------------------------------------------------------

   public static GraphicsDevice[] getSortedScreenDevices() {
      // returns the screen devices sorted by x position, then by y position
      GraphicsEnvironment graphics = GraphicsEnvironment.getLocalGraphicsEnvironment();
      GraphicsDevice[] unsortedDevices = graphics.getScreenDevices();
      // Sorting a copy leaves the array returned by getScreenDevices untouched.
      GraphicsDevice[] devices = new GraphicsDevice[ unsortedDevices.length ];
      for( int i=0; i<unsortedDevices.length; i++ ) {
         devices[i] = unsortedDevices[i];
         }
      // simple bubble sort
      boolean sorting = true;
      while( sorting ) {
         sorting = false;
         for( int i=0; i<devices.length-1; i++ ) {
            GraphicsDevice d1 = devices[i];
            GraphicsDevice d2 = devices[i+1];
            GraphicsConfiguration g1 = d1.getDefaultConfiguration();
            GraphicsConfiguration g2 = d2.getDefaultConfiguration();
            boolean rearrange = false;
            // A pair where either device has no default configuration is never swapped, so such a
            // device keeps its place relative to its neighbours. Screens at x=1920 and x=0 are
            // swapped so x=0 comes first, and two screens at the same x are ordered by y.
            if( ((g1 != null) && (g2 != null)) == true ) {
               if( g1.getBounds().x > g2.getBounds().x ) {
                  rearrange = true;
                  }
               else if( (g1.getBounds().x == g2.getBounds().x) &&
                        (g1.getBounds().y > g2.getBounds().y) ) {
                  rearrange = true;
                  }
               }
            if( rearrange ) {
               GraphicsDevice d = devices[i];
               devices[i] = devices[i+1];
               devices[i+1] = d;
               // since we've done a swap, set a marker to loop over it again
               sorting = true;
               }
            }
         }
      return( devices );
      }

   public static int getScreenCount() {
      if( fixedConfiguration != null ) {
         return( 1 ); // only the one screen
         }
      GraphicsDevice[] devices = getSortedScreenDevices();
      return( devices.length );
      }

   public static GraphicsConfiguration getScreenConfiguration( int screenIndex ) {
      if( fixedConfiguration != null ) {
         return( fixedConfiguration );
         }
      GraphicsEnvironment graphics = GraphicsEnvironment.getLocalGraphicsEnvironment();
      GraphicsDevice[] devices = graphics.getScreenDevices();
      // screenIndex counts in the environment's own device order, not in sorted order. A negative
      // or too large index gives null.
      if( (screenIndex >= 0) && (screenIndex < devices.length) ) {
            return( devices[screenIndex].getDefaultConfiguration() );
         }
      else {
         return( null );
         }
      }

   public static GraphicsConfiguration getSortedScreenConfiguration( int screenIndex ) {
      if( fixedConfiguration != null ) {
         return( fixedConfiguration );
         }
      GraphicsDevice[] devices = getSortedScreenDevices();
      // This index counts in sorted order. Callers must pass a non-negative index: only the upper
      // bound is checked, and a negative index throws ArrayIndexOutOfBoundsException.
      if( screenIndex < devices.length ) {
            return( devices[screenIndex].getDefaultConfiguration() );
         }
      else {
         return( null );
         }
      }

   public static int indexOfScreenConfiguration( GraphicsConfiguration graphicsConfiguration ) {
      // find the screen configuration in our sorted screen devices
      GraphicsDevice[] devices = getSortedScreenDevices();
      for( int i=0; i<devices.length; i++ ) {
         // Compared by reference, so only the same configuration object matches, not an equal one.
         // No match gives -1, and fixedConfiguration is not consulted here.
         if( graphicsConfiguration == devices[i].getDefaultConfiguration() ) {
            return( i );
            }
         }
      return( -1 );
      }

   public static int resolveScreenIndex( int preferredScreen ) {
      // maps an unsorted screen index to its sorted index
      int screenIndex = -1;
      // Suppose the environment lists a screen at x=1920 first and a screen at x=0 second:
      // preferredScreen 0 then maps to sorted index 1. When the index is out of range or its
      // configuration is not found among the sorted devices, preferredScreen is returned
      // unchanged.
      GraphicsConfiguration configuration = getScreenConfiguration( preferredScreen );
      if( configuration != null ) {
         screenIndex = GUIUtil.indexOfScreenConfiguration( configuration );
         }
      if( screenIndex < 0 ) {
         screenIndex = preferredScreen;
         }
      return( screenIndex );
      }

   public static void printScreenInfo() {
      GraphicsEnvironment graphics = GraphicsEnvironment.getLocalGraphicsEnvironment();
      GraphicsDevice[] devices = graphics.getScreenDevices();
      for( int i=0; i<devices.length; i++ ) {
         // Lists every configuration of each device, in the environment's unsorted order, with its
         // bounds on standard output.
         System.out.println( "Screen device # "+i+": "+devices[i].getIDstring() );
         GraphicsConfiguration[] configs = devices[i].getConfigurations();
         for( int j=0; j<configs.length; j++ ) {
            System.out.println( "Screen device # "+i+", configuration # "+j+":" );
            System.out.println( "Bounds.x = "+configs[j].getBounds().x );
            System.out.println( "Bounds.y = "+configs[j].getBounds().y );
            System.out.println( "Bounds.width = "+configs[j].getBounds().width );
            System.out.println( "Bounds.height = "+configs[j].getBounds().height );
            System.out.println( " " );
            }
         System.out.println( " " );
         }
      }

   //------------------------------------------------------------------------------

   public static void disableScrollKeys( JScrollPane scrollPane ) {
      // Binding a stroke to the action name "none" makes it do nothing, unless an action of that
      // name is registered. All three maps are set, so the keys are ignored when the scroll pane
      // has focus, when one of its children has focus, or when the focused window contains it.
      // Only unmodified arrows, Page Up, Page Down and Home are covered.
      InputMap im1 = scrollPane.getInputMap( JComponent.WHEN_FOCUSED);
      InputMap im2 = scrollPane.getInputMap( JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
      InputMap im3 = scrollPane.getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW);
      im1.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "none");
      im2.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "none");
      im3.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "none");
      im1.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "none");
      im2.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "none");
      im3.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "none");
      im1.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "none");
      im2.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "none");
      im3.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "none");
      im1.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "none");
      im2.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "none");
      im3.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "none");
      im1.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0), "none");
      im2.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0), "none");
      im3.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0), "none");
      im1.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0), "none");
      im2.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0), "none");
      im3.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0), "none");
      im1.put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0), "none");
      im2.put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0), "none");
      im3.put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0), "none");
      }

   //------------------------------------------------------------------------------

   public static void selectTextLater( JTextField editor, boolean isMouse ) {
      // The Swing Timer fires the listener once, 100 ms later, on the event thread. When this is
      // called on the event thread, the current event therefore finishes before the listener runs.
      FieldSelectionListener listener = new FieldSelectionListener( editor, isMouse );
      Timer timer = new Timer( 100, listener );
      timer.setRepeats( false );
      timer.start();
      }

   public static boolean isNavigationKey( KeyStroke keyStroke ) {
      // Strokes in navigationKeys pass whatever their modifiers. Any other stroke must be a
      // character key, pressed with no modifier or with shift alone.
      if( navigationKeys.contains( keyStroke ) ) {
         return( true );
         }
      int code = keyStroke.getKeyCode();
      int metas = keyStroke.getModifiers();
      boolean canTest = false;
      boolean result = false;
      // a stroke holds both the old and the new shift-down modifier
      int caps = KeyEvent.SHIFT_DOWN_MASK | KeyEvent.SHIFT_MASK;
      // character keys
      if( ((code >= 0x2C) && (code <= 0x6F)) || (code == 0x20) || (code == 0xC0) || (code == 0xDE)
          || (code == 0xDE)
          || ((code >= 0x80) && (code <= 0x8F)) // dead keys
          || ((code >= 0x96) && (code <= 0x99)) // symbol keys
          || ((code >= 0xA0) && (code <= 0xA2)) // symbol keys
          || ((code >= 0x200) && (code <= 0x20B)) ) { // symbol keys
         canTest = true;
         }
      if( canTest ) {
         // accepted without modifiers or with shift only
         if( metas != 0 ) {
            // Shift+A has metas equal to caps and is accepted. Alt+A and Ctrl+Shift+A are
            // rejected, and Ctrl+A passes only because it is in navigationKeys.
            result = ((metas == caps)?true:false);
            }
         else {
            result = true;
            }
         }
      return( result );
      }

   //------------------------------------------------------------------------------

   public static void removeMouseListeners( Component comp ) {
      if( comp == null ) {
         return;
         }
      // getListeners returns an empty array when there are no listeners. Mouse wheel listeners are
      // not touched.
      MouseListener[] mouseList = (MouseListener[])(comp.getListeners( MouseListener.class ) );
      if( mouseList != null ) {
         for( int i=0; i<mouseList.length; i++ ) {
            comp.removeMouseListener( mouseList[i] );
            }
         }
      MouseMotionListener[] mouseMotionList = (MouseMotionListener[])(comp.getListeners( MouseMotionListener.class ) );
      if( mouseMotionList != null ) {
         for( int i=0; i<mouseMotionList.length; i++ ) {
            comp.removeMouseMotionListener( mouseMotionList[i] );
            }
         }
      }

   //------------------------------------------------------------------------------

   public static DocumentListener[] removeDocumentListeners( JTextComponent fileName ) {
      // The document must be an AbstractDocument, or the cast throws ClassCastException. Passing
      // the returned array to restoreDocumentListeners reattaches the same listeners.
      DocumentListener[] listeners = ((AbstractDocument)(fileName.getDocument())).getDocumentListeners();
      if( listeners != null ) {
         for( int i=0; i<listeners.length; i++ ) {
            fileName.getDocument().removeDocumentListener( listeners[i] );
            }
         }
      return( listeners );
      }

   public static ActionListener[] removeActionListeners( AbstractButton button ) {
      // Listeners removed here receive no action events until restoreActionListeners gets the
      // returned array back.
      ActionListener[] listeners = button.getActionListeners();
      if( listeners != null ) {
         for( int i=0; i<listeners.length; i++ ) {
            button.removeActionListener( listeners[i] );
            }
         }
      return( listeners );
      }

   //------------------------------------------------------------------------------

   public static void restoreDocumentListeners( JTextComponent fileName, DocumentListener[] listeners ) {
      // A null array is ignored. Each listener is added again, so restoring the same array twice
      // registers every listener twice.
      if( listeners != null ) {
         for( int i=0; i<listeners.length; i++ ) {
            fileName.getDocument().addDocumentListener( listeners[i] );
            }
         }
      }

   public static void restoreActionListeners( AbstractButton button, ActionListener[] listeners ) {
      if( listeners != null ) {
         for( int i=0; i<listeners.length; i++ ) {
            button.addActionListener( listeners[i] );
            }
         }
      }

   //------------------------------------------------------------------------------

   public static ActionListener[] removeComboActionListeners( JComboBox combo ) {
      // Selection changes made while these listeners are detached fire no actionPerformed to them;
      // restoreComboActionListeners reattaches the returned array.
      ActionListener[] listeners = combo.getActionListeners();
      if( listeners != null ) {
         for( int i=0; i<listeners.length; i++ ) {
            combo.removeActionListener( listeners[i] );
            }
         }
      return( listeners );
      }

   public static ChangeListener[] removeSpinnerChangeListeners( JSpinner spinner ) {
      // Value changes made while these listeners are detached do not reach them;
      // restoreSpinnerChangeListeners reattaches the returned array.
      ChangeListener[] listeners = spinner.getChangeListeners();
      if( listeners != null ) {
         for( int i=0; i<listeners.length; i++ ) {
            spinner.removeChangeListener( listeners[i] );
            }
         }
      return( listeners );
      }

   public static ChangeListener[] removeSliderChangeListeners( JSlider slider ) {
      // Value changes made while these listeners are detached do not reach them;
      // restoreSliderChangeListeners reattaches the returned array.
      ChangeListener[] listeners = slider.getChangeListeners();
      if( listeners != null ) {
         for( int i=0; i<listeners.length; i++ ) {
            slider.removeChangeListener( listeners[i] );
            }
         }
      return( listeners );
      }

   //------------------------------------------------------------------------------

   public static void restoreComboActionListeners( JComboBox combo, ActionListener[] listeners ) {
      if( listeners != null ) {
         for( int i=0; i<listeners.length; i++ ) {
            combo.addActionListener( listeners[i] );
            }
         }
      }

   public static void restoreSpinnerChangeListeners( JSpinner spinner, ChangeListener[] listeners ) {
      if( listeners != null ) {
         for( int i=0; i<listeners.length; i++ ) {
            spinner.addChangeListener( listeners[i] );
            }
         }
      }

   public static void restoreSliderChangeListeners( JSlider slider, ChangeListener[] listeners ) {
      if( listeners != null ) {
         for( int i=0; i<listeners.length; i++ ) {
            slider.addChangeListener( listeners[i] );
            }
         }
      }

   //------------------------------------------------------------------------------

   public static void runOnEventThread( Runnable runner, boolean order ) {
      // simple way to execute something on the event thread
      if( SwingUtilities.isEventDispatchThread() ) {
         // On the event thread the runner runs at once, because invokeAndWait throws an Error when
         // called from the event thread itself.
         runner.run();
         }
      else {
         if( order ) {
            try {
               // Blocks until the runner finishes. An interruption, or an exception thrown by the
               // runner, is printed and not rethrown.
               SwingUtilities.invokeAndWait( runner );
               }
            catch( Exception e ) {
               e.printStackTrace();
               }
            }
         else {
            // Returns at once, and the runner is queued behind pending events.
            SwingUtilities.invokeLater( runner );
            }
         }
      }

   //------------------------------------------------------------------------------

   public static void wrapDialogWithWaitLayer( JDialog dialog ) {
      if( dialog == null ) {
         return;
         }
      Component[] dialogComps = dialog.getContentPane().getComponents();
      // Only a content pane with exactly one child is wrapped, and that child must be a JComponent
      // or the cast throws ClassCastException. Wrapping a dialog twice puts a second layer around
      // the first.
      if( dialogComps.length == 1 ) {
         JComponent comp = (JComponent)dialogComps[0];
         WaitLayerUI waitLayerUI = new WaitLayerUI();
         JLayer<JComponent> jlayer = new JLayer<JComponent>( comp, waitLayerUI );
         // The child is removed and added back inside the layer, so the layer takes the child's
         // place in the content pane.
         dialog.getContentPane().removeAll();
         dialog.getContentPane().add( jlayer );
         }
      }

   public static WaitLayerUI getDialogWaitLayer( JDialog dialog ) {
      if( dialog == null ) {
         return( null );
         }
      Component[] dialogComps = dialog.getContentPane().getComponents();
      // Looks for the single layer added by wrapDialogWithWaitLayer; any other content, or a layer
      // with a different UI, gives null. After a double wrap this finds the outer layer.
      if( (dialogComps.length == 1) && (dialogComps[0] instanceof JLayer) ) {
         LayerUI layerUI = ((JLayer)( dialogComps[0] )).getUI();
         if( (layerUI != null) && (layerUI instanceof WaitLayerUI) ) {
            WaitLayerUI waitLayerUI = (WaitLayerUI)layerUI;
            return( waitLayerUI );
            }
         else {
            return( null );
            }
         }
      else {
         return( null );
         }
      }

   //------------------------------------------------------------------------------

   // available for testing
   public static void main( String[] args ) {
      // Writes the device and configuration list to standard output.
      printScreenInfo();
      }

   }
