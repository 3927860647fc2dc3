/*
 * Describes how one display panel is chosen and shown. It holds criteria tested against a DataSet
 * and display options such as alignment, forced zoom, forced view position, forced orientation
 * labels and an image row and column count. matches checks eight string attributes, each with its
 * own match type, then the SOP class UID, then the custom attribute rules, and returns false at
 * the first criterion that fails. Rules sort by panel number through compareTo. copyFrom,
 * saveToXml and loadFromXml all carry these fields over, and copyFrom and loadFromXml leave the
 * owner as it was.
 */
package imageviewer.hanging;

import elrono.dataset.DataSet;
import elrono.util.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Image hanging rule
 * 
 * Purpose:
 *  - contains rules for selection of an image
 *  - contains display options for a view panel
 */


public class PanelHangingRule implements Comparable {
    /**
     * Ordering key for compareTo; loadFromXml falls back to -1 when the element is missing.
     */
    private int panelNumber = -1; 
    
    /**
     * These alignment, forced zoom and forced view defaults equal the fallbacks in loadFromXml, so
     * a file without those elements yields the same values as a new rule.
     */
    private int alignHoriz = 1;
    private int alignVert = 1;
    
    private float forcedZoom = -1.0f;
    private int forcedViewX = Integer.MIN_VALUE, forcedViewY = Integer.MIN_VALUE;
    private String forcedMainOrientTopSide = "";
    private String forcedMainOrientLeftSide = "";
    
    /**
     * Criterion values, each paired with the match type of the same name below. An empty value
     * with match type 1 accepts any dataset, because every string contains the empty string.
     */
    private String bodyPartEx = "";
    private String laterality = "";
    private String imageLaterality = "";
    private String frameLaterality = "";
    private String viewPosition = "";
    private String viewCode = "";
    private String seriesDescr = "";
    private String seriesNumber = "";
    /**
     * Row and column counts, default 1 each. They are saved, loaded and copied but not read by
     * matches.
     */
    private int imageRows = 1;
    private int imageCols = 1;
    /**
     * Checked in matches without a match type of its own.
     */
    private String sopClassUid = "";
    
    /**
     * Match types: 0 sets no requirement, 1 is a case-insensitive substring test, 2 is
     * case-insensitive equality, and 3 is a regular expression tested with String.matches against
     * the whole original value, case-sensitive. Any other number leaves the check false and
     * rejects every dataset.
     */
    private int bodyPartExMatchType = 0;
    private int lateralityMatchType = 0;
    private int imageLateralityMatchType = 0;
    private int frameLateralityMatchType = 0;
    private int viewPositionMatchType = 0;
    private int viewCodeMatchType = 0;
    private int seriesDescrMatchType = 0;
    private int seriesNumberMatchType = 0;
    
    /**
     * Each rule owns its own model; copyFrom fills it through AttrMatchRuleTableModel.copyFrom
     * instead of sharing the other rule's instance.
     */
    private AttrMatchRuleTableModel customRules = new AttrMatchRuleTableModel();
    private ViewSpec owner = null;
    
    public PanelHangingRule(ViewSpec owner, int panelNumber) {
        this.owner = owner;    
        this.panelNumber = panelNumber;
    }
    
    @Override
    public Object clone() {
        // Builds a rule with the same owner and panel number, then copyFrom copies the rest. The
        // clone's custom rules live in their own model.
        PanelHangingRule copy = new PanelHangingRule(owner, panelNumber);
        copy.copyFrom(this);
        return copy;
    }
    
    public void copyFrom(PanelHangingRule other) {
        // Copies every property and criterion, including the panel number, but not the owner,
        // which stays as this rule's.
        this.panelNumber = other.panelNumber;

        this.alignHoriz = other.alignHoriz;
        this.alignVert = other.alignVert;

        this.forcedZoom = other.forcedZoom;
        this.forcedViewX = other.forcedViewX;
        this.forcedViewY = other.forcedViewY;
        this.forcedMainOrientTopSide = other.forcedMainOrientTopSide;
        this.forcedMainOrientLeftSide = other.forcedMainOrientLeftSide;
        this.imageCols = other.imageCols;
        this.imageRows = other.imageRows;
        
        this.laterality = other.laterality;
        this.lateralityMatchType = other.lateralityMatchType;
        this.bodyPartEx = other.bodyPartEx;
        this.bodyPartExMatchType = other.bodyPartExMatchType;
        this.imageLaterality = other.imageLaterality;
        this.imageLateralityMatchType = other.imageLateralityMatchType;
        this.frameLaterality = other.frameLaterality;
        this.frameLateralityMatchType = other.frameLateralityMatchType;
        this.viewPosition = other.viewPosition;
        this.viewPositionMatchType = other.viewPositionMatchType;
        this.viewCode = other.viewCode;
        this.viewCodeMatchType = other.viewCodeMatchType;
        this.seriesDescr = other.seriesDescr;
        this.seriesDescrMatchType = other.seriesDescrMatchType;
        this.seriesDescr = other.seriesDescr;
        this.seriesDescrMatchType = other.seriesDescrMatchType;
        this.seriesNumber = other.seriesNumber;
        this.seriesNumberMatchType = other.seriesNumberMatchType;
        this.sopClassUid = other.sopClassUid;
        
        /* de regels: */
        this.customRules.copyFrom(other.customRules);
    }
  
    @Override
    public int compareTo(Object other) {
        // A non-rule argument throws ClassCastException. Otherwise rules order by ascending panel
        // number, e.g. panel 2 against panel 5 gives -3.
        if (!(other instanceof PanelHangingRule)) {
            throw new ClassCastException(
                    "Unable to compare PanelHangingRule with a different class");
        }
        
        PanelHangingRule pr = (PanelHangingRule) other;
        return this.panelNumber - pr.panelNumber;
    }
       
    /* ************************************ Property getters ************************************ */
    
    public AttrMatchRuleTableModel getCustomRules() {
        // Returns the live model, so edits through it change how this rule matches.
        return customRules;
    }
    
    public int getPanelNumber() {
        return panelNumber;
    }
            
    public int getAlignHoriz() {
        return alignHoriz;
    }

    public int getAlignVert() {
        return alignVert;
    }
    
    public float getForcedZoom() {
        return forcedZoom;
    }

    public int getForcedViewX() {
        return forcedViewX;
    }

    public int getForcedViewY() {
        return forcedViewY;
    }

    public String getForcedMainOrientTopSide() {
        return forcedMainOrientTopSide;
    }

    public String getForcedMainOrientLeftSide() {
        return forcedMainOrientLeftSide;
    }
    
    public int getImageRows() {
        return imageRows;
    }

    public int getImageCols() {
        return imageCols;
    }

    public String getBodyPartEx() {
        return bodyPartEx;
    }

    public String getLaterality() {
        return laterality;
    }

    public String getImageLaterality() {
        return imageLaterality;
    }

    public String getFrameLaterality() {
        return frameLaterality;
    }

    public String getViewPosition() {
        return viewPosition;
    }

    public String getViewCode() {
        return viewCode;
    }

    public String getSeriesDescr() {
        return seriesDescr;
    }

    public String getSeriesNumber() {
        return seriesNumber;
    }

    public int getBodyPartExMatchType() {
        return bodyPartExMatchType;
    }

    public int getLateralityMatchType() {
        return lateralityMatchType;
    }

    public int getImageLateralityMatchType() {
        return imageLateralityMatchType;
    }

    public int getFrameLateralityMatchType() {
        return frameLateralityMatchType;
    }

    public int getViewPositionMatchType() {
        return viewPositionMatchType;
    }

    public int getViewCodeMatchType() {
        return viewCodeMatchType;
    }

    public int getSeriesDescrMatchType() {
        return seriesDescrMatchType;
    }

    public int getSeriesNumberMatchType() {
        return seriesNumberMatchType;
    }

    public String getSopClassUid() {
        return sopClassUid;
    }    
    
    public void setOwner(ViewSpec vs) {
        this.owner = vs;
    }    
    
    /* ************************************ Property setters ************************************ */
    
    public void setPanelNumber(int panelNumber) {
        this.panelNumber = panelNumber;
    }

    public void setAlignHoriz(int alignHoriz) {
        this.alignHoriz = alignHoriz;
    }

    public void setAlignVert(int alignVert) {
        this.alignVert = alignVert;
    }

    public void setForcedZoom(float forcedZoom) {
        this.forcedZoom = forcedZoom;
    }

    public void setForcedView(int viewX, int viewY) {
        // Both coordinates are set together. Each starts at Integer.MIN_VALUE.
        this.forcedViewX = viewX;
        this.forcedViewY = viewY;
    }

    public void setForcedMainOrientLeftSide(String forcedMainOrientLeftSide) {
        this.forcedMainOrientLeftSide = forcedMainOrientLeftSide;
    }

    public void setForcedMainOrientTopSide(String forcedMainOrientTopSide) {
        this.forcedMainOrientTopSide = forcedMainOrientTopSide;
    }

    public void setLaterality(String laterality) {
        this.laterality = laterality;
    }

    public void setImageLaterality(String imageLaterality) {
        this.imageLaterality = imageLaterality;
    }

    public void setFrameLaterality(String frameLaterality) {
        this.frameLaterality = frameLaterality;
    }

    public void setViewPosition(String viewPosition) {
        this.viewPosition = viewPosition;
    }

    public void setViewCode(String viewCode) {
        this.viewCode = viewCode;
    }

    public void setSeriesDescr(String seriesDescr) {
        this.seriesDescr = seriesDescr;
    }

    public void setSeriesNumber(String seriesNumber) {
        this.seriesNumber = seriesNumber;
    }

    public void setBodyPartEx(String bodyPartEx) {
        this.bodyPartEx = bodyPartEx;
    }

    public void setImageRows(int imageRows) {
        this.imageRows = imageRows;
    }

    public void setImageCols(int imageCols) {
        this.imageCols = imageCols;
    }    

    public void setBodyPartExMatchType(int bodyPartExMatchType) {
        this.bodyPartExMatchType = bodyPartExMatchType;
    }

    public void setLateralityMatchType(int lateralityMatchType) {
        this.lateralityMatchType = lateralityMatchType;
    }

    public void setImageLateralityMatchType(int imageLateralityMatchType) {
        this.imageLateralityMatchType = imageLateralityMatchType;
    }

    public void setFrameLateralityMatchType(int frameLateralityMatchType) {
        this.frameLateralityMatchType = frameLateralityMatchType;
    }

    public void setViewPositionMatchType(int viewPositionMatchType) {
        this.viewPositionMatchType = viewPositionMatchType;
    }

    public void setViewCodeMatchType(int viewCodeMatchType) {
        this.viewCodeMatchType = viewCodeMatchType;
    }

    public void setSeriesDescrMatchType(int seriesDescrMatchType) {
        this.seriesDescrMatchType = seriesDescrMatchType;
    }

    public void setSeriesNumberMatchType(int seriesNumberMatchType) {
        this.seriesNumberMatchType = seriesNumberMatchType;
    }    
    
    public void setSopClassUid(String sopClassUid) {
        this.sopClassUid = sopClassUid;
    }
    
    /* ************************************* Business code ************************************* */  
    /**
     * Controleert of de dataset aan alle criteria van deze regel voldoet.
     */
    public boolean matches(DataSet firstPatDataSet) {
        // A null dataset never matches. Checks run in a fixed order and return at the first
        // failure, so later DataSet getters are not called once a criterion fails.
        if (firstPatDataSet == null)
            return false;
        
        {
          boolean bodyPartOk = false;
       
          // Body part is read with getBodyPartExamined. With rule value chest, type 1 accepts
          // CHEST PA and type 2 rejects it. With type 3, the pattern CHEST.* accepts it but
          // chest.* does not, since the pattern compares the original case.
          if (this.bodyPartExMatchType == 0)
              /* geen specifieke eis gesteld: */
              bodyPartOk = true;
          else {
                String firstVal = firstPatDataSet.getBodyPartExamined();
                // Lowercased once for types 1 and 2; type 3 uses firstVal as it came from the
                // dataset.
                String firstValLc = firstVal.toLowerCase();
              
                /* in-veld match */
                if (this.bodyPartExMatchType == 1) {
                    if (firstValLc.indexOf(this.bodyPartEx.toLowerCase()) != -1)
                        bodyPartOk = true;
                }
                else 
                    if (this.bodyPartExMatchType == 2) {
                        /* volledige match */
                        if (firstValLc.equals(this.bodyPartEx.toLowerCase()))           
                            bodyPartOk = true;
                    }
                    else 
                        if (this.bodyPartExMatchType == 3) {
                            /* patroon match: */
                            if (firstVal.matches(bodyPartEx))
                                bodyPartOk = true;
                        }
          }
          
          if (!bodyPartOk)
              return false;
        }
        
        {
          boolean lateralityOk = false;
          
          String firstVal;
          String firstValLc;
          
          // Laterality, read with getLaterality, follows the same four match types. A rule value
          // of L with type 2 accepts l or L but not LR, which type 1 would accept.
          if (this.lateralityMatchType == 0)
              /* geen specifieke eis gesteld: */
              lateralityOk = true;
          else {        
              firstVal = firstPatDataSet.getLaterality();
              firstValLc = firstVal.toLowerCase();
              
              /* in-veld match */
              if (this.lateralityMatchType == 1) {
                  if (firstValLc.indexOf(this.laterality.toLowerCase()) != -1)
                      lateralityOk = true;
              }
              else 
                  if (this.lateralityMatchType == 2) {
                      /* volledige match */
                      if (firstValLc.equals(this.laterality.toLowerCase()))           
                          lateralityOk = true;
                  }
                  else 
                      if (this.lateralityMatchType == 3) {
                          /* patroon match: */
                          if (firstVal.matches(laterality))
                              lateralityOk = true;
                      }
          }
          
          if (!lateralityOk)
              return false;
        }
            
        { /* imageLaterality match: */
          boolean imageLateralityOk = false;

          String firstVal;
          String firstValLc;
          
          // Image laterality uses getImageLaterality. With type 3 the pattern must cover the whole
          // value, so the pattern L accepts only an exact L.
          if (this.imageLateralityMatchType == 0)
              /* geen specifieke eis gesteld: */
              imageLateralityOk = true;
          else {
              firstVal = firstPatDataSet.getImageLaterality();
              firstValLc = firstVal.toLowerCase();
              
              /* in-veld match */
              if (this.imageLateralityMatchType == 1) {
                  if (firstValLc.indexOf(this.imageLaterality.toLowerCase()) != -1)
                      imageLateralityOk = true;
              }
              else 
                  if (this.imageLateralityMatchType == 2) {
                      /* volledige match */
                      if (firstValLc.equals(this.imageLaterality.toLowerCase()))           
                          imageLateralityOk = true;
                  }
                  else 
                      if (this.imageLateralityMatchType == 3) {
                          /* patroon match: */
                          if (firstVal.matches(imageLaterality))
                              imageLateralityOk = true;
                      }
          }
              
          if (!imageLateralityOk)
              return false;
        }
        
        { /* frameLaterality match: */
          boolean frameLateralityOk = false;

          String firstVal;
          String firstValLc;
          
          if (this.frameLateralityMatchType == 0)
              /* geen specifieke eis gesteld: */
              frameLateralityOk = true;
          else {
              /* alleen het eerste frame wordt bekeken: */
              firstVal = firstPatDataSet.getFrameLaterality(0);
              firstValLc = firstVal.toLowerCase();
              
              /* in-veld match */
              if (this.frameLateralityMatchType == 1) {
                  if (firstValLc.indexOf(this.frameLaterality.toLowerCase()) != -1)
                      frameLateralityOk = true;
              }
              else 
                  if (this.frameLateralityMatchType == 2) {
                      /* volledige match */
                      if (firstValLc.equals(this.frameLaterality.toLowerCase()))           
                          frameLateralityOk = true;
                  }
                  else 
                      if (this.frameLateralityMatchType == 3) {
                          /* patroon match: */
                          if (firstVal.matches(frameLaterality))
                              frameLateralityOk = true;
                      }
          }
        
          if (!frameLateralityOk)
              return false;
        }
        
        {
          boolean viewPositionOk = false;

          String firstVal;
          String firstValLc;
          
          // View position uses getViewPosition. A rule value of CC with type 1 accepts both CC and
          // XCCL after lowercasing, while type 2 accepts only cc in any case.
          if (this.viewPositionMatchType == 0)
              /* geen specifieke eis gesteld: */
              viewPositionOk = true;
          else {
              firstVal = firstPatDataSet.getViewPosition();
              firstValLc = firstVal.toLowerCase();
              
              /* in-veld match */
              if (this.viewPositionMatchType == 1) {
                  if (firstValLc.indexOf(this.viewPosition.toLowerCase()) != -1)
                      viewPositionOk = true;
              }
              else 
                  if (this.viewPositionMatchType == 2) {
                      /* volledige match */
                      if (firstValLc.equals(this.viewPosition.toLowerCase()))           
                          viewPositionOk = true;
                  }
                  else 
                      if (this.viewPositionMatchType == 3) {
                        /* patroon match: */
                        if (firstVal.matches(viewPosition))
                            viewPositionOk = true;
                      }
          }
          
          if (!viewPositionOk)
            return false;
        }
        
        {
          boolean viewCodeOk = false;
          
          String firstVal;
          String firstValLc;
          
          // View code is compared against getViewCodeValue with the same four match types.
          if (this.viewCodeMatchType == 0)
              /* geen specifieke eis gesteld: */
              viewCodeOk = true;
          else {
              firstVal = firstPatDataSet.getViewCodeValue();
              firstValLc = firstVal.toLowerCase();
              
              /* in-veld match */
              if (this.viewCodeMatchType == 1) {
                  if (firstValLc.indexOf(this.viewCode.toLowerCase()) != -1)
                      viewCodeOk = true;
              }
              else 
                  if (this.viewCodeMatchType == 2) {
                      /* volledige match */
                      if (firstValLc.equals(this.viewCode.toLowerCase()))           
                          viewCodeOk = true;
                  }
                  else 
                      if (this.viewCodeMatchType == 3) {
                      /* patroon match: */
                      if (firstVal.matches(viewCode))
                          viewCodeOk = true;
                  }
          }
          
          if (!viewCodeOk)
            return false;
        }
        
        {
          boolean seriesDescrOk = false;

          String firstVal;
          String firstValLc;
         
          // Series description uses getSeriesDescription. A rule value of axial with type 1
          // accepts T1 AXIAL POST; with type 2 it does not.
          if (this.seriesDescrMatchType == 0)
              /* geen specifieke eis gesteld: */
              seriesDescrOk = true;
          else {
              firstVal = firstPatDataSet.getSeriesDescription();
              firstValLc = firstVal.toLowerCase();
              
              /* in-veld match */
              if (this.seriesDescrMatchType == 1) {
                  if (firstValLc.indexOf(this.seriesDescr.toLowerCase()) != -1)
                      seriesDescrOk = true;
              }
              else 
                  if (this.seriesDescrMatchType == 2) {
                      /* volledige match */
                      if (firstValLc.equals(this.seriesDescr.toLowerCase()))           
                          seriesDescrOk = true;
                  }
                  else 
                      if (this.seriesDescrMatchType == 3) {
                        /* patroon match: */
                        if (firstVal.matches(seriesDescr))
                            seriesDescrOk = true;
                      }
          }
          
          if (!seriesDescrOk)
            return false;
        }
          
        {
          boolean seriesNumberOk = false;

          String firstVal;
          String firstValLc;
               
          // Series number is compared as text from getSeriesNumber, not as a number. Type 1 with 1
          // also accepts 10 and 21, and type 2 with 1 rejects 01.
          if (this.seriesNumberMatchType == 0)
              /* geen specifieke eis gesteld: */
              seriesNumberOk = true;
          else {
              firstVal = firstPatDataSet.getSeriesNumber();
              firstValLc = firstVal.toLowerCase();
              
              /* in-veld match */
              if (this.seriesNumberMatchType == 1) {
                  if (firstValLc.indexOf(this.seriesNumber.toLowerCase()) != -1)
                      seriesNumberOk = true;
              }
              else 
                  if (this.seriesNumberMatchType == 2) {
                      /* volledige match */
                      if (firstValLc.equals(this.seriesNumber.toLowerCase()))           
                          seriesNumberOk = true;
                  }
                  else 
                      if (this.seriesNumberMatchType == 3) {
                        /* patroon match: */
                        if (firstVal.matches(seriesNumber))
                            seriesNumberOk = true;
                      }
          }
          
          if (!seriesNumberOk)
            return false;
        }
        
        { /* sopClassUid */
            boolean sopClassOk = false;
            
            // An empty or null rule value skips this check. Anything else needs exact,
            // case-sensitive equality with getMediaStorageSopClassUid.
            if (this.sopClassUid == null || this.sopClassUid.isEmpty()) 
                sopClassOk = true;
            else {
                sopClassOk = 
                        firstPatDataSet.getMediaStorageSopClassUid().equals(this.sopClassUid);
            }
            
            if (!sopClassOk)
                return false;
        }
        
        /* custom regels: */
        if (!this.customRules.matches(firstPatDataSet))              
            return false;   
        
        // Reached only when every criterion above and the custom rules accepted the dataset.
        return true;
    }
    
    /* serialization ********************************************************/

    /**
     * Writes every element that loadFromXml reads.
     */
    public void saveToXml(Document doc, Element elem) {
        // Renaming an element here needs the same change in loadFromXml, or that value falls back
        // to its default on reload.
        XmlUtil.addChild(doc, elem, "PanelNumber", panelNumber);
        XmlUtil.addChild(doc, elem, "BodyPartEx", bodyPartEx);
        XmlUtil.addChild(doc, elem, "BodyPartExMatchType", bodyPartExMatchType);
        XmlUtil.addChild(doc, elem, "Laterality", laterality);
        XmlUtil.addChild(doc, elem, "LateralityMatchType", lateralityMatchType);
        XmlUtil.addChild(doc, elem, "ImageLaterality", imageLaterality);
        XmlUtil.addChild(doc, elem, "ImageLateralityMatchType", imageLateralityMatchType);
        XmlUtil.addChild(doc, elem, "FrameLaterality", frameLaterality);
        XmlUtil.addChild(doc, elem, "FrameLateralityMatchType", frameLateralityMatchType);
        XmlUtil.addChild(doc, elem, "ViewPosition", viewPosition);
        XmlUtil.addChild(doc, elem, "ViewPositionMatchType", viewPositionMatchType);
        XmlUtil.addChild(doc, elem, "ViewCode", viewCode);
        XmlUtil.addChild(doc, elem, "ViewCodeMatchType", viewCodeMatchType);
        XmlUtil.addChild(doc, elem, "SeriesDescr", seriesDescr);
        XmlUtil.addChild(doc, elem, "SeriesDescrMatchType", seriesDescrMatchType);
        XmlUtil.addChild(doc, elem, "SeriesNumber", seriesNumber);
        XmlUtil.addChild(doc, elem, "SeriesNumberMatchType", seriesNumberMatchType);
        XmlUtil.addChild(doc, elem, "ImageCols", imageCols);
        XmlUtil.addChild(doc, elem, "ImageRows", imageRows);
        XmlUtil.addChild(doc, elem, "AlignHoriz", alignHoriz);
        XmlUtil.addChild(doc, elem, "AlignVert", alignVert);
        XmlUtil.addChild(doc, elem, "ForcedZoom", forcedZoom);
        XmlUtil.addChild(doc, elem, "ForcedViewX", forcedViewX);
        XmlUtil.addChild(doc, elem, "ForcedViewY", forcedViewY);
        XmlUtil.addChild(doc, elem, "ForcedMainOrientTopSide", forcedMainOrientTopSide);
        XmlUtil.addChild(doc, elem, "ForcedMainOrientLeftSide", forcedMainOrientLeftSide);
        XmlUtil.addChild(doc, elem, "SOPClassUID", sopClassUid);
        // Custom rules are written inside their own CustDcmAttrMatchRuleRepo child element.
        customRules.saveToXml(doc, XmlUtil.addChild(doc, elem, "CustDcmAttrMatchRuleRepo", (String) null));
    }
    
    public void loadFromXml(Node node) {
        // Every missing element falls back to the same default as the field initializer. A missing
        // match type, for example, becomes 0, so an absent criterion sets no requirement.
        panelNumber = XmlUtil.getInt(node, "PanelNumber", -1);
        bodyPartEx = XmlUtil.getString(node, "BodyPartEx", "");
        bodyPartExMatchType = 
                XmlUtil.getInt(node, "BodyPartExMatchType", 0);
        laterality = XmlUtil.getString(node, "Laterality", "");
        lateralityMatchType = 
                XmlUtil.getInt(node, "LateralityMatchType", 0);
        imageLaterality = XmlUtil.getString(node, "ImageLaterality", "");
        imageLateralityMatchType = 
                XmlUtil.getInt(node, "ImageLateralityMatchType", 0);
        frameLaterality = XmlUtil.getString(node, "FrameLaterality", "");
        frameLateralityMatchType = 
                XmlUtil.getInt(node, "FrameLateralityMatchType", 0);
        viewPosition = XmlUtil.getString(node, "ViewPosition", "");
        viewPositionMatchType = 
                XmlUtil.getInt(node, "ViewPositionMatchType", 0);
        viewCode = XmlUtil.getString(node, "ViewCode", "");
        viewCodeMatchType = 
                XmlUtil.getInt(node, "ViewCodeMatchType", 0);
        seriesDescr =  XmlUtil.getString(node, "SeriesDescr", "");
        seriesDescrMatchType = 
                 XmlUtil.getInt(node, "SeriesDescrMatchType", 0);
        seriesNumber = XmlUtil.getString(node, "SeriesNumber", "");
        seriesNumberMatchType = 
                XmlUtil.getInt(node, "SeriesNumberMatchType", 0); 
        
        imageCols = XmlUtil.getInt(node, "ImageCols", 1);
        imageRows = XmlUtil.getInt(node, "ImageRows", 1);
        
        this.alignHoriz = XmlUtil.getInt(node, "AlignHoriz", 1);
        this.alignVert = XmlUtil.getInt(node, "AlignVert", 1);
        
        // Missing forced values fall back to -1.0 and Integer.MIN_VALUE, the same values a new
        // rule has.
        forcedZoom = XmlUtil.getFloat(node, "ForcedZoom", -1.0f);
        forcedViewX = XmlUtil.getInt(node, "ForcedViewX", Integer.MIN_VALUE);
        forcedViewY = XmlUtil.getInt(node, "ForcedViewY", Integer.MIN_VALUE);
        forcedMainOrientTopSide = 
                XmlUtil.getString(node, "ForcedMainOrientTopSide", "");
        forcedMainOrientLeftSide = 
                XmlUtil.getString(node, "ForcedMainOrientLeftSide", "");
        sopClassUid = XmlUtil.getString(node, "SOPClassUID", "");
       
        // Without a CustDcmAttrMatchRuleRepo element the custom rules are left as they were, not
        // cleared, so loading into a rule already in use can keep old entries.
        Node repo = XmlUtil.findChild(node, "CustDcmAttrMatchRuleRepo");
        if (repo != null) {
            customRules.loadFromXml(repo);
        }
    }
}
