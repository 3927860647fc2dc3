/*
 * Describes how one hanging-protocol screen is placed: a screen device index, a dock side, an
 * initial dock index, and the name of the hanging view shown. copy, clone and copyFrom duplicate
 * these four values, while the copy keeps this object's parent. saveTo writes them as child
 * elements and marks the index SortedByX. loadFrom reads them back and remaps any index saved
 * without that mark through GUIUtil.resolveScreenIndex.
 */
package imageviewer.hanging;

import imageviewer.utility.GUIUtil;

import elrono.util.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ScreenLayout {
    /**
     * The owning protocol. copy() hands it to the new object, but copyFrom does not take it over.
     */
    private HangingProtocol parent = null;

    private int screenDevIndex = 0;
    private int screenDockSide = 16;
    private int screenDockInitIndex = 0;

    private String hangingViewName = "";


    public ScreenLayout( final HangingProtocol parent) {
        this.parent = parent;
    }

    public ScreenLayout( final HangingProtocol parent, final int screenDevIndex, final String hangingViewName) {
        this.parent = parent;
        this.screenDevIndex = screenDevIndex;
        this.hangingViewName = hangingViewName;
    }


    public ScreenLayout copy() {
        final ScreenLayout newScrLayout = new ScreenLayout( parent);
        newScrLayout.copyFrom( this);
        return newScrLayout;
    }

    public void copyFrom( final ScreenLayout the) {
        // A null source throws NullPointerException. The parent is left as it was.
        screenDevIndex = the.screenDevIndex;
        hangingViewName = the.hangingViewName;
        screenDockSide = the.screenDockSide;
        screenDockInitIndex = the.screenDockInitIndex;
    }


    public int getScreenDevIndex() {
        return screenDevIndex;
    }
    public int getScreenDockSide() {
        return screenDockSide;
    }
    public int getScreenDockInitIndex() {
        return screenDockInitIndex;
    }
    public String getHangingViewName() {
        return hangingViewName;
    }

    public void setParent( final HangingProtocol parent) {
        this.parent = parent;
    }
    public void setScreenDevIndex( final int scrDevIdx) {
        screenDevIndex = scrDevIdx;
    }
    public void setScreenDockSide( final int dockSide) {
        screenDockSide = dockSide;
    }
    public void setScreenDockInitIndex( final int dockInitIdx) {
        screenDockInitIndex = dockInitIdx;
    }
    public void setHangingViewName( final String hangingViewName) {
        this.hangingViewName = hangingViewName;
    }



    private static final String  SCROLLIST_SCR_LAYOUT_SAVETO_TAG_SCR_INDEX = "ScreenDevIndex";
    private static final String  SCROLLIST_SCR_LAYOUT_SAVETO_TAG_SCR_DOCK_SIDE = "ScreenDockSide";
    private static final String  SCROLLIST_SCR_LAYOUT_SAVETO_TAG_SCR_DOCK_INIT_IDX = "ScreenDockInitIndex";
    private static final String  SCROLLIST_SCR_LAYOUT_SAVETO_TAG_HANG_VIEW = "HangingViewName";


    /**
     * Writes the values read by loadFrom. The index is marked SortedByX, so loading it back does
     * not remap it.
     */
    public void saveTo(final Document doc, final Element elem) {
        final Element indexElement = XmlUtil.addChild( doc, elem, SCROLLIST_SCR_LAYOUT_SAVETO_TAG_SCR_INDEX, screenDevIndex);
        indexElement.setAttribute( "SortedByX", "true");
        XmlUtil.addChild( doc, elem, SCROLLIST_SCR_LAYOUT_SAVETO_TAG_SCR_DOCK_SIDE, screenDockSide);
        XmlUtil.addChild( doc, elem, SCROLLIST_SCR_LAYOUT_SAVETO_TAG_SCR_DOCK_INIT_IDX, screenDockInitIndex);
        XmlUtil.addChild( doc, elem, SCROLLIST_SCR_LAYOUT_SAVETO_TAG_HANG_VIEW, hangingViewName);
    }

    public void loadFrom(final Node node) {
        screenDevIndex = XmlUtil.readInt( node, SCROLLIST_SCR_LAYOUT_SAVETO_TAG_SCR_INDEX, screenDevIndex);
        final Node indexElement = XmlUtil.findChild( node, SCROLLIST_SCR_LAYOUT_SAVETO_TAG_SCR_INDEX);
        // With no ScreenDevIndex element, sortedByX stays true and the index is not changed. An
        // element without the attribute reads as false. For example,
        // <ScreenDevIndex>2</ScreenDevIndex> without SortedByX sends 2 through
        // GUIUtil.resolveScreenIndex, while the same element with SortedByX="true" keeps 2.
        boolean sortedByX = true;
        if( indexElement != null)
            sortedByX = XmlUtil.readBooleanAttribute( indexElement, "SortedByX", false);
        // an index not stored in X-sorted order is mapped by GUIUtil
        if( (! sortedByX) && indexElement != null)
            screenDevIndex = GUIUtil.resolveScreenIndex( screenDevIndex);
        // The current values are passed as the fallback argument for each of the remaining reads.
        screenDockSide = XmlUtil.readInt( node, SCROLLIST_SCR_LAYOUT_SAVETO_TAG_SCR_DOCK_SIDE, screenDockSide);
        screenDockInitIndex = XmlUtil.readInt( node, SCROLLIST_SCR_LAYOUT_SAVETO_TAG_SCR_DOCK_INIT_IDX, screenDockInitIndex );
        hangingViewName = XmlUtil.readString( node, SCROLLIST_SCR_LAYOUT_SAVETO_TAG_HANG_VIEW, hangingViewName);
    }


    @Override
    public Object clone() {
        return this.copy();
    }
}
