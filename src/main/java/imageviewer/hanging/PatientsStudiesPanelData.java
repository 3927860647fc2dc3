/*
 * Holds an opaque byte array of panel layout data and stores it as a binary LayoutData element
 * inside its own PatientsStudiesPanelData element.
 */
package imageviewer.hanging;

import elrono.util.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PatientsStudiesPanelData {
    private byte[] layoutData = null;

    public byte[] getLayoutData() {
        return layoutData;
    }

    public void setLayoutData( final byte[] newVal) {
        layoutData = newVal;
    }

    public Element saveTo(final Document doc, final Element elem) {

        final Element pnlElem = XmlUtil.appendElement( doc, elem, "PatientsStudiesPanelData", (String)null);

        XmlUtil.addBinaryElement( doc, pnlElem, "LayoutData", layoutData);

        return pnlElem;
    }

    /**
     * Expects the PatientsStudiesPanelData element that saveTo returns, not that element's parent.
     * A null element keeps the current data.
     */
    public void loadFrom( final Element elem) {
        if ( elem != null) {
            layoutData = XmlUtil.getBytes( elem, "LayoutData", layoutData);
        }
    }
}
