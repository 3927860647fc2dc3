package imageviewer.hanging;

import javax.swing.KeyStroke;

import elrono.util.StringUtil;
import elrono.util.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Windowing and leveling presets
 */

public class WindowLevelPreset implements Cloneable {
    /**
     * An empty modality marks a preset for any modality. toXml omits the attribute when it is
     * empty, and fromXml reads a missing attribute back as "".
     */
    private String  modality = "";
    private String  description = "";
    /**
     * Defaults used only by the no-argument constructor; fromXml uses Integer.MAX_VALUE for
     * missing values instead.
     */
    private int     windowWidth = 256;
    private int     windowCenter = 128;
    private KeyStroke keyStroke;
    
    public WindowLevelPreset() {
    }
    
    public WindowLevelPreset(String descr, int width, int center) {
        description = descr;
        windowWidth = width;
        windowCenter = center;
    }
    
    /**
     * Return a complete, deep copy of the current object
     */
    public WindowLevelPreset copy() {
        WindowLevelPreset preset = new WindowLevelPreset();
        
        // Built through copyFrom so that copy() and clone() copy exactly the same members.
        preset.copyFrom(this);
        
        return preset;
    }
    
    /**
     * Copy all data from another window/level preset
     */
    public void copyFrom(WindowLevelPreset other) {
        // A null source leaves this preset unchanged.
        if (other != null) {
            // Copy all members
            modality = other.modality;
            description = other.description;
            windowWidth = other.windowWidth;
            windowCenter = other.windowCenter;
            
            // Deep copy keystroke
            if (other.keyStroke != null)
                keyStroke =
                    javax.swing.KeyStroke.getKeyStroke(
                        other.keyStroke.getKeyCode(), other.keyStroke.getModifiers(), 
                        other.keyStroke.isOnKeyRelease());
            else
                keyStroke = null;
        }
    }
    
    /**
     * Get description
     * @return String
     */
    public String getDescription() {
        return description;
    }
    
    /**
     * Get modality
     * @return String
     */
    public String getModality() {
        return modality;
    }
    
    /**
     * Get window width
     * @return int
     */
    public int getWindowWidth() {
        return windowWidth;
    }
    
    /**
     * Get window center
     * @return int
     */
    public int getWindowCenter() {
        return windowCenter;
    }
    
    /**
     * Get keystroke associated with this preset
     * @return KeyStroke
     */
    public KeyStroke getKeyStroke() {
        return keyStroke;
    }
    
    /**
     * Get preset as a printable string
     * @return String
     */
    @Override
    public String toString() {
        return description;
    }
    
    /**
     * Get identification of current preset
     */
    public String getIdentifier() {
        // E.g. "Lung_CT_1500_-600". The key stroke is not part of it, so presets that differ only
        // in key stroke share an identifier.
        return description + "_" + modality + "_" + windowWidth + "_" + windowCenter;
    }
    
    /**
     * Set description
     */
    public void setDescription(String descr) {
        description = descr;
    }
    
    /**
     * Set modality
     */
    public void setModality(String modality) {
        this.modality = modality;
    }
    
    /**
     * Set window width
     */
    public void setWindowWidth(int width) {
        windowWidth = width;
    }
    
    /**
     * Set window center
     */
    public void setWindowCenter(int center) {
        windowCenter = center;
    }
    
    /**
     * Set keystroke associated with this preset
     */
    public void setKeyStroke(KeyStroke stroke) {
        this.keyStroke = stroke;
    }
    
    /**
     * Check for equality
     */
    @Override
    public boolean equals(Object o2) {
        if (!(o2 instanceof WindowLevelPreset))
            return false;
        
        WindowLevelPreset p2 = (WindowLevelPreset)o2;
        
        if (modality.equals(p2.modality) &&
            description.equals(p2.description) &&
            (windowWidth == p2.windowWidth) && 
            (windowCenter == p2.windowCenter) &&
            StringUtil.areEqual(keyStroke, p2.keyStroke))
            return true;
        
        return false;
    }
    
    /**
     * Append XML representation of this preset
     */
    public void toXml(Document doc, Element parent) {
        // The empty modality is not written, matching the "" fallback in fromXml.
        if (this.getModality().length() > 0)
            parent.setAttribute("Modality", this.getModality());
        
        XmlUtil.addTextElement(doc, parent, "Description", this.getDescription());
        XmlUtil.addTextElement(doc, parent, "WindowWidth", "" + this.getWindowWidth());
        XmlUtil.addTextElement(doc, parent, "WindowCenter", "" + this.getWindowCenter());
        
        // No tag is written without a key stroke; fromXml then reads null.
        if (keyStroke != null)
            XmlUtil.writeKeyStroke(parent, "KeyStroke", keyStroke);
    }
    
    /**
     * Initialize from XML element
     */
    public void fromXml(Node node) {
        modality = XmlUtil.getAttribute(node, "Modality", "");
        description = XmlUtil.getString(node, "Description", "");
        // Missing width or center become Integer.MAX_VALUE, not the 256/128 constructor defaults.
        windowWidth = XmlUtil.getInt(node, "WindowWidth", Integer.MAX_VALUE);
        windowCenter = XmlUtil.getInt(node, "WindowCenter", Integer.MAX_VALUE);
        keyStroke = XmlUtil.readKeyStroke(node, "KeyStroke", (KeyStroke)null);
    }
    
    /**
     * Clone window/level preset
     */
    @Override
    public Object clone() {
        // Returns a deep copy through copy() instead of Object.clone().
        return copy();
    }
}
