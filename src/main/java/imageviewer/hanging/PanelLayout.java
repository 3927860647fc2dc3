package imageviewer.hanging;

import elrono.util.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Store visual frame settings. These include whether certain toolbars are visible and which
 * options of the image toolbar are active.
 * <p>Title: Layout/Settings for a specific viewer panel
 * <p>Description:  Maintain visual layout of a panel</p>
 */
public class PanelLayout {

    /**
     * Panel identification
     */
    private int panelId = -1;

    /**
     * Layout data
     */
    private byte[] layoutData = null;

    /**
     * Toolbar settings
     */
    private boolean mainToolbarExpanded = true;
    private boolean mouseToolsExpanded = true;
    private boolean dispOptionsExpanded = false;
    private boolean zoomExpanded = false;
    private boolean contrastExpanded = false;
    private boolean geomExpanded = false;
    private boolean keyExpanded = false;
    private boolean reportingToolbarExpanded = true;
    private boolean customToolbarExpanded = true;

    public PanelLayout() {
    }

    /**
     * Restores layoutData to null and every toolbar flag to its initial value. panelId is left
     * unchanged, so a reset panel keeps its identity.
     */
    public void reset() {
        layoutData = null;

        mainToolbarExpanded = true;
        mouseToolsExpanded = true;
        dispOptionsExpanded = false;
        zoomExpanded = false;
        contrastExpanded = false;
        geomExpanded = false;
        keyExpanded = false;
        reportingToolbarExpanded = true;
        customToolbarExpanded = true;
    }

    /**
     * Get layout data
     * @return byte[]
     */
    public byte[] getLayoutData() {
        // Returns the stored array itself, so changes made by the caller also change this layout.
        return layoutData;
    }

    /**
     * Get panel ID
     * @return int
     */
    public int getPanelId() {
        return panelId;
    }

    /**
     * Is main toolbar expanded?
     * @return boolean
     */
    public boolean getMainToolbarExpanded() {
        return mainToolbarExpanded;
    }

    /**
     * Is mouse tools in image toolbar expanded?
     * @return boolean
     */
    public boolean getMouseToolsExpanded() {
        return mouseToolsExpanded;
    }

    /**
     * Is display options in image toolbar expanded?
     * @return boolean
     */
    public boolean getDispOptionsExpanded() {
        return dispOptionsExpanded;
    }

    /**
     * Is zoom in image toolbar expanded?
     * @return boolean
     */
    public boolean getZoomExpanded() {
        return zoomExpanded;
    }

    /**
     * Is contrast in image toolbar expanded?
     * @return boolean
     */
    public boolean getContrastExpanded() {
        return contrastExpanded;
    }

    /**
     * Is geometric transformations in image toolbar expanded?
     * @return boolean
     */
    public boolean getGeomExpanded() {
        return geomExpanded;
    }

    /**
     * Is 'show key' in image toolbar expanded?
     * @return boolean
     */
    public boolean getKeyExpanded() {
        return keyExpanded;
    }

    /**
     * Is the custom toolbar expanded?
     * @return boolean
     */
    public boolean getCustomToolbarExpanded() {
        return customToolbarExpanded;
    }

    /**
     * Set layout data
     * @param layoutData byte[]
     */
    public void setLayoutData(byte[] layoutData) {
        // Stores the given reference without copying it; null means no layout data.
        this.layoutData = layoutData;
    }

    /**
     * Set panel ID
     * @param panelId int
     */
    public void setPanelId(int panelId) {
        this.panelId = panelId;
    }

    /**
     * Set main toolbar expanded
     * @param mainToolbarExpanded boolean
     */
    public void setMainToolbarExpanded(boolean mainToolbarExpanded) {
        this.mainToolbarExpanded = mainToolbarExpanded;
    }

    /**
     * Set mouse tools in image toolbar expanded
     * @param mouseToolsExpanded boolean
     */
    public void setMouseToolsExpanded(boolean mouseToolsExpanded) {
        this.mouseToolsExpanded = mouseToolsExpanded;
    }

    /**
     * Set display options in image toolbar expanded
     * @param dispOptionsExpanded boolean
     */
    public void setDispOptionsExpanded(boolean dispOptionsExpanded) {
        this.dispOptionsExpanded = dispOptionsExpanded;
    }

    /**
     * Set zoom in image toolbox expanded
     * @param zoomExpanded boolean
     */
    public void setZoomExpanded(boolean zoomExpanded) {
        this.zoomExpanded = zoomExpanded;
    }

    /**
     * Set contrast in image toolbox expanded
     * @param contrastExpanded boolean
     */
    public void setContrastExpanded(boolean contrastExpanded) {
        this.contrastExpanded = contrastExpanded;
    }

    /**
     * Set geometric transformations in image toolbox expanded
     * @param geomExpanded boolean
     */
    public void setGeomExpanded(boolean geomExpanded) {
        this.geomExpanded = geomExpanded;
    }

    /**
     * Set 'show key' in image toolbox expanded
     * @param keyExpanded boolean
     */
    public void setKeyExpanded(boolean keyExpanded) {
        this.keyExpanded = keyExpanded;
    }

    /**
     * Set reporting toolbar to be expanded
     */
    public void setReportingToolbarExpanded(boolean expanded) {
        reportingToolbarExpanded = expanded;
    }

    /**
     * Set the custom toolbar to be expanded
     */
    public void setCustomToolbarExpanded(boolean expanded) {
        customToolbarExpanded = expanded;
    }

    /**
     * Write XML element from object
     * @param doc Document
     * @param parent Element - parent of created XML element
     * @return Element - newly created element
     */
    public Element toXml(Document doc, Element parent) {
        // The cast to String selects the String overload of addTextElement for the null text.
        Element elm = XmlUtil.addTextElement(doc, parent, "ViewerScreenPanelData", (String)null);
        // Numbers and flags are written as their string form, e.g. "-1" or "true". Tag names must
        // stay identical to those read back in fromXml.
        XmlUtil.addTextElement(doc, elm, "PanelID", "" + this.panelId);
        XmlUtil.addBinaryElement(doc, elm, "LayoutData", this.layoutData);
        XmlUtil.addTextElement(doc, elm, "MainTlbExpanded", "" + this.mainToolbarExpanded);
        XmlUtil.addTextElement(doc, elm, "ImgTlbMouseToolsExpanded", "" + this.mouseToolsExpanded);
        XmlUtil.addTextElement(doc, elm, "ImgTlbDispOptionsExpanded", "" + this.dispOptionsExpanded);
        XmlUtil.addTextElement(doc, elm, "ImgTlbZoomExpanded", "" + this.zoomExpanded);
        XmlUtil.addTextElement(doc, elm, "ImgTlbContrastExpanded", "" + this.contrastExpanded);
        XmlUtil.addTextElement(doc, elm, "ImgTlbGeomExpanded", "" + this.geomExpanded);
        XmlUtil.addTextElement(doc, elm, "ImgTlbKeyExpanded", "" + this.keyExpanded);
        XmlUtil.addTextElement(doc, elm, "ReportingTlbExpanded", "" + this.reportingToolbarExpanded);
        XmlUtil.addTextElement(doc, elm, "CustomTlbExpanded", "" + this.customToolbarExpanded);

        return elm;
    }

    /**
     * Initialize object from XML element
     * @param elm Element
     */
    public void fromXml(Element elm) {
        // A null element leaves every field unchanged.
        if (elm == null)
            return;

        // Each read passes the current value as the fallback, so a tag that is absent keeps what
        // the object already holds. Call reset() first to fall back to the initial values instead.
        this.panelId = XmlUtil.getInt(elm, "PanelID", this.panelId);
        this.layoutData = XmlUtil.getBytes(elm, "LayoutData", this.layoutData);
        this.mainToolbarExpanded = XmlUtil.getBoolean(elm, "MainTlbExpanded", this.mainToolbarExpanded);
        this.mouseToolsExpanded = XmlUtil.getBoolean(elm, "ImgTlbMouseToolsExpanded", this.mouseToolsExpanded);
        this.dispOptionsExpanded = XmlUtil.getBoolean(elm, "ImgTlbDispOptionsExpanded", this.dispOptionsExpanded);
        this.zoomExpanded = XmlUtil.getBoolean(elm, "ImgTlbZoomExpanded", this.zoomExpanded);
        this.contrastExpanded = XmlUtil.getBoolean(elm, "ImgTlbContrastExpanded", this.contrastExpanded);
        this.geomExpanded = XmlUtil.getBoolean(elm, "ImgTlbGeomExpanded", this.geomExpanded);
        this.keyExpanded = XmlUtil.getBoolean(elm, "ImgTlbKeyExpanded", this.keyExpanded);
        this.reportingToolbarExpanded = XmlUtil.getBoolean(elm, "ReportingTlbExpanded", this.reportingToolbarExpanded);
        this.customToolbarExpanded = XmlUtil.getBoolean(elm, "CustomTlbExpanded", this.customToolbarExpanded);
    }

}
