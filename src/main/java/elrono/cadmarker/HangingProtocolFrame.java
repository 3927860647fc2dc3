package elrono.cadmarker;

import java.awt.Color;

import elrono.dataset.DataSet;
import elrono.util.XmlUtil;
import elrono.resources.ServiceLocator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A hanging protocol frame: the criteria a data set has to match and the text overlay lines
 * shown in the four corners of the frame.
 */
public class HangingProtocolFrame implements Cloneable {
    /**
     * Criteria strings start as "" so that matches, describe and writeXml work on a frame built
     * with the no-argument constructor. A criterion string is only read when its match type is
     * non-zero.
     */
    private String description = "";
    private String modality = "";
    private String bodyPartEx = "";
    private String laterality = "";
    private String imageLaterality = "";
    private String frameLaterality = "";
    private String viewPosition = "";
    private String viewCode = "";
    /**
     * Besides 0, each match type takes 1 (contains), 2 (equal) or 3 (regular expression). Any
     * other value makes that criterion fail in matches and gives an empty operator name in
     * describe.
     */
    private int modalityMatchType = 0; //0 means the modality is ignored
    private int bodyPartExMatchType = 0; //0 means the body part is ignored
    private int lateralityMatchType = 0; //0 means the laterality is ignored
    private int imageLateralityMatchType = 0; //0 means the image laterality is ignored
    private int frameLateralityMatchType = 0; //0 means the frame laterality is ignored
    private int viewPositionMatchType = 0; //0 means the view position is ignored
    private int viewCodeMatchType = 0; //0 means the view code is ignored
    /**
     * These defaults equal the fallbacks in readXml (yellow and 1.0), so a frame read without
     * TextColor or FontSizeFactor looks like a new frame.
     */
    private Color textColor = Color.YELLOW; //text colour for the overlay text
    private double fontSizeFactor = 1.; //font size factor for the overlay text
    /**
     * The four groups are never replaced: copyFrom and readXml refill them in place, so a group
     * obtained from a getter stays attached to this frame.
     */
    private TextOverlayGroup topLeftLines = new TextOverlayGroup();
    private TextOverlayGroup topRightLines = new TextOverlayGroup();
    private TextOverlayGroup bottomLeftLines = new TextOverlayGroup();
    private TextOverlayGroup bottomRightLines = new TextOverlayGroup();

    /**
     * Overlay titles come from the ServiceLocator resources, so both constructors need those
     * resources to be available.
     */
    public HangingProtocolFrame() {
        initOverlays();
    }

    /**
     * Constructor
     * @param description The frame description
     * @param modality The modality the frame matches with
     */
    public HangingProtocolFrame(String description, String modality) {
        // The modality match type stays 0, so the given modality has no effect on matching until
        // setModalityMatchType is called.
        this.description = description;
        this.modality = modality;
        initOverlays();
    }

    /**
     * Check if the frame applies to any data set. In fact this means all matching criteria
     * are set to "any".
     * @return True if the frame is unrestricted
     */
    public boolean isUnrestricted() {
        // Only the match types are checked. Criterion strings left behind with a match type of 0
        // do not make the frame restricted.
        return modalityMatchType == 0 && bodyPartExMatchType == 0 && lateralityMatchType == 0 &&
                imageLateralityMatchType == 0 && frameLateralityMatchType == 0 && viewPositionMatchType == 0 &&
                viewCodeMatchType == 0;
    }

    /**
     * Provide human readable text describing the matching of this frame.
     * @return Description text
     */
    public String describe() {
        // Builds one clause for each criterion that is not ignored, in the same order as matches
        // tests them. Example: modality type 2 with "MG" plus laterality type 1 with "L" gives
        // "[Modality] is equal to [MG], [Laterality] contains [L]". An unrestricted frame gives
        // "".
        String result = "";
        if (this.modalityMatchType != 0) {
            result = result + "[Modality] ";
            result = result + matchTypeName(this.modalityMatchType) + " ";
            result = result + "[" + this.modality + "]";
        }
        if (this.bodyPartExMatchType != 0) {
            // The separator goes only before the second and later clauses, so the text never
            // starts with ", ".
            if (!result.isEmpty())
                result = result + ", ";
            result = result + "[Body Part Ex.] ";
            result = result + matchTypeName(this.bodyPartExMatchType) + " ";
            result = result + "[" + this.bodyPartEx + "]";
        }
        if (this.lateralityMatchType != 0) {
            if (!result.isEmpty())
                result = result + ", ";
            result = result + "[Laterality] ";
            result = result + matchTypeName(this.lateralityMatchType) + " ";
            result = result + "[" + this.laterality + "]";
        }
        if (this.imageLateralityMatchType != 0) {
            if (!result.isEmpty())
                result = result + ", ";
            result = result + "[Image Laterality] ";
            result = result + matchTypeName(this.imageLateralityMatchType) + " ";
            result = result + "[" + this.imageLaterality + "]";
        }
        if (this.frameLateralityMatchType != 0) {
            if (!result.isEmpty())
                result = result + ", ";
            result = result + "[Frame Laterality] ";
            result = result + matchTypeName(this.frameLateralityMatchType) + " ";
            result = result + "[" + this.frameLaterality + "]";
        }
        if (this.viewPositionMatchType != 0) {
            if (!result.isEmpty())
                result = result + ", ";
            result = result + "[View Position] ";
            result = result + matchTypeName(this.viewPositionMatchType) + " ";
            result = result + "[" + this.viewPosition + "]";
        }
        if (this.viewCodeMatchType != 0) {
            if (!result.isEmpty())
                result = result + ", ";
            result = result + "[View Code] ";
            result = result + matchTypeName(this.viewCodeMatchType) + " ";
            // Unlike the other criteria, the view code is shown through the resource key
            // "hangingProtocolFrame.viewCode." plus the code, not as the raw value that matches
            // compares.
            result = result + "[" + ServiceLocator.getResources().getString("hangingProtocolFrame.viewCode." + this.viewCode) + "]";
        }
        return result;
    }

    /**
     * An unknown type gives "", so describe then puts two spaces between the bracketed name and
     * the value.
     */
    private String matchTypeName(int typeVal) {
        if (typeVal == 0)
            return "has any value";
        if (typeVal == 1)
            return "contains";
        if (typeVal == 2)
            return "is equal to";
        if (typeVal == 3)
            return "matches reg ex";
        return "";
    }

    private void initOverlays() {
        this.topLeftLines.setTitle(ServiceLocator.getResources().getString("textOverlay.topLeft"));
        this.topRightLines.setTitle(ServiceLocator.getResources().getString("textOverlay.topRight"));
        this.bottomLeftLines.setTitle(ServiceLocator.getResources().getString("textOverlay.bottomLeft"));
        this.bottomRightLines.setTitle(ServiceLocator.getResources().getString("textOverlay.bottomRight"));
    }

    /**
     * Find a text line anywhere in the overlay.
     * @param lineId The id of the line (identifies the line type)
     * @return The first text line with this id which is found, else null
     */
    public TextLine findOverlayLine(int lineId) {
        // Corners are searched top-left, top-right, bottom-left, bottom-right. When the same id
        // sits in several corners, the first one in this order is returned.
        TextLine result;
        result = this.topLeftLines.findLine(lineId);
        if (result != null)
            return result;
        result = this.topRightLines.findLine(lineId);
        if (result != null)
            return result;
        result = this.bottomLeftLines.findLine(lineId);
        if (result != null)
            return result;
        result = this.bottomRightLines.findLine(lineId);
        if (result != null)
            return result;
        return null;
    }

    /**
     * Check if the frame matches with a data set.
     * @param dataSet
     * @return True if the frame matches with the data set
     */
    public boolean matches(DataSet dataSet) {
        // A null data set never matches, even for an unrestricted frame.
        if (dataSet == null)
            return false;
        //if the modality should be ignored then the modality is fine, otherwise it must compare
        boolean modalityOk = false;
        if (modalityMatchType == 0)
            modalityOk = true;
        else {
            // The data set value is lower-cased, so it must not be null whenever this match type
            // is non-zero.
            String compTo = dataSet.getModality();
            String compToLow = compTo.toLowerCase();
            // Types 1 and 2 ignore case through toLowerCase in the default locale. Type 3 uses
            // String.matches, which is case-sensitive and must cover the whole value, so "MG|DX"
            // matches "DX" but not "dx" or "DXA". An invalid pattern throws PatternSyntaxException
            // here. An empty criterion with type 1 matches any value, because indexOf("") is 0.
            if (this.modalityMatchType == 1)
                modalityOk = compToLow.indexOf(this.modality.toLowerCase()) != -1; //text contains the modality
            else if (this.modalityMatchType == 2)
                modalityOk = compToLow.equals(this.modality.toLowerCase()); //text is equal to the modality
            else if (this.modalityMatchType == 3)
                modalityOk = compTo.matches(this.modality); //modality matches the reg ex
        }
        // Each criterion returns false as soon as it fails, in the order modality, body part,
        // laterality, image laterality, frame laterality, view position, view code. Later data set
        // getters are not called once a criterion has failed.
        if (!modalityOk)
            return false;

        //if the body part should be ignored or the data set body part matches then body part is ok
        boolean bodyPartExOk = false;
        if (bodyPartExMatchType == 0)
            bodyPartExOk = true;
        else {
            // The same three comparison rules apply as for the modality. getBodyPartExamined must
            // not return null here.
            String compTo = dataSet.getBodyPartExamined();
            String compToLow = compTo.toLowerCase();
            if (this.bodyPartExMatchType == 1)
                bodyPartExOk = compToLow.indexOf(this.bodyPartEx.toLowerCase()) != -1; //text contains body part
            else if (this.bodyPartExMatchType == 2)
                bodyPartExOk = compToLow.equals(this.bodyPartEx.toLowerCase()); //text is equal to the body part
            else if (this.bodyPartExMatchType == 3)
                bodyPartExOk = compTo.matches(this.bodyPartEx); //body part matches the reg ex
        }
        if (!bodyPartExOk)
            return false;

        //if the laterality should be ignored or the data set laterality matches then laterality is ok
        boolean lateralityOk = false;
        if (lateralityMatchType == 0)
            lateralityOk = true;
        else {
            // The same comparison rules apply. getLaterality must not return null here.
            String compTo = dataSet.getLaterality();
            String compToLow = compTo.toLowerCase();
            if (this.lateralityMatchType == 1)
                lateralityOk = compToLow.indexOf(this.laterality.toLowerCase()) != -1; //text contains laterality
            else if (this.lateralityMatchType == 2)
                lateralityOk = compToLow.equals(this.laterality.toLowerCase()); //text is equal to the laterality
            else if (this.lateralityMatchType == 3)
                lateralityOk = compTo.matches(this.laterality); //laterality matches the reg ex
        }
        if (!lateralityOk)
            return false;

        //if the image laterality should be ignored or the data set image laterality matches then image laterality is ok
        boolean imageLateralityOk = false;
        if (imageLateralityMatchType == 0)
            imageLateralityOk = true;
        else {
            // The same comparison rules apply. getImageLaterality must not return null here.
            String compTo = dataSet.getImageLaterality();
            String compToLow = compTo.toLowerCase();
            if (this.imageLateralityMatchType == 1)
                imageLateralityOk = compToLow.indexOf(this.imageLaterality.toLowerCase()) != -1; //text contains image laterality
            else if (this.imageLateralityMatchType == 2)
                imageLateralityOk = compToLow.equals(this.imageLaterality.toLowerCase()); //text is equal to the image laterality
            else if (this.imageLateralityMatchType == 3)
                imageLateralityOk = compTo.matches(this.imageLaterality); //image laterality matches the reg ex
        }
        if (!imageLateralityOk)
            return false;

        //if the frame laterality should be ignored or the frame laterality matches then frame laterality is ok
        boolean frameLateralityOk = false;
        if (frameLateralityMatchType == 0)
            frameLateralityOk = true;
        else {
            // Only the frame laterality at index 0 is compared. Other indexes of the data set play
            // no part in matching.
            String compTo = dataSet.getFrameLaterality(0);
            String compToLow = compTo.toLowerCase();
            if (this.frameLateralityMatchType == 1)
                frameLateralityOk = compToLow.indexOf(this.frameLaterality.toLowerCase()) != -1; //text contains frame laterality
            else if (this.frameLateralityMatchType == 2)
                frameLateralityOk = compToLow.equals(this.frameLaterality.toLowerCase()); //text is equal to the frame laterality
            else if (this.frameLateralityMatchType == 3)
                frameLateralityOk = compTo.matches(this.frameLaterality); //frame laterality matches the reg ex
        }
        if (!frameLateralityOk)
            return false;

        //if the view position should be ignored or the view position matches then view position is ok
        boolean viewPositionOk = false;
        if (viewPositionMatchType == 0)
            viewPositionOk = true;
        else {
            // The same comparison rules apply. getViewPosition must not return null here.
            String compTo = dataSet.getViewPositionName();
            String compToLow = compTo.toLowerCase();
            if (this.viewPositionMatchType == 1)
                viewPositionOk = compToLow.indexOf(this.viewPosition.toLowerCase()) != -1; //text contains view position
            else if (this.viewPositionMatchType == 2)
                viewPositionOk = compToLow.equals(this.viewPosition.toLowerCase()); //text is equal to the view position
            else if (this.viewPositionMatchType == 3)
                viewPositionOk = compTo.matches(this.viewPosition); //view position matches the reg ex
        }
        if (!viewPositionOk)
            return false;

        //if the view code should be ignored or the view code matches then view code is ok
        boolean viewCodeOk = false;
        if (viewCodeMatchType == 0)
            viewCodeOk = true;
        else {
            // The stored code is compared here, not the resource text that describe shows.
            String compTo = dataSet.getViewCode();
            String compToLow = compTo.toLowerCase();
            if (this.viewCodeMatchType == 1)
                viewCodeOk = compToLow.indexOf(this.viewCode.toLowerCase()) != -1; //text contains view code
            else if (this.viewCodeMatchType == 2)
                viewCodeOk = compToLow.equals(this.viewCode.toLowerCase()); //text is equal to the view code
            else if (this.viewCodeMatchType == 3)
                viewCodeOk = compTo.matches(this.viewCode); //view code matches the reg ex
        }
        if (!viewCodeOk)
            return false;

        // Reached only when every criterion is either ignored or matched.
        return true;
    }

    /**
     * @return The frame description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @return The modality to match. This is only relevant if the modality match type is not 0.
     */
    public String getModality() {
        return modality;
    }

    /**
     * @return The modality match type.
     * 0 means no match needed
     * 1 means the modality text should contain this modality
     * 2 means the modality text should be equal to this modality
     * 3 means the modality text should match this reg ex
     */
    public int getModalityMatchType() {
        return modalityMatchType;
    }

    /**
     * @return The body part to match. This is only relevant if the body part match type is not 0.
     */
    public String getBodyPartEx() {
        return bodyPartEx;
    }

    /**
     * @return The laterality to match. This is only relevant if the laterality match type is not 0.
     */
    public String getLaterality() {
        return laterality;
    }

    /**
     * @return The image laterality to match. This is only relevant if the image laterality match type is not 0.
     */
    public String getImageLaterality() {
        return imageLaterality;
    }

    /**
     * @return The frame laterality to match. This is only relevant if the frame laterality match type is not 0.
     */
    public String getFrameLaterality() {
        return frameLaterality;
    }

    /**
     * @return The view position to match. This is only relevant if the view position match type is not 0.
     */
    public String getViewPosition() {
        return viewPosition;
    }

    /**
     * @return The view code to match. This is only relevant if the view code match type is not 0.
     */
    public String getViewCode() {
        return viewCode;
    }

    /**
     * @return The body part match type.
     * 0 means no match needed
     * 1 means the body part text should contain this body part
     * 2 means the body part text should be equal to this body part
     * 3 means the body part text should match this reg ex
     */
    public int getBodyPartExMatchType() {
        return bodyPartExMatchType;
    }

    /**
     * @return The laterality match type.
     * 0 means no match needed
     * 1 means the laterality text should contain the laterality
     * 2 means the laterality text should be equal to the laterality
     * 3 means the laterality text should match the reg ex
     */
    public int getLateralityMatchType() {
        return lateralityMatchType;
    }

    /**
     * @return The image laterality match type.
     * 0 means no match needed
     * 1 means the image laterality text should contain the laterality
     * 2 means the image laterality text should be equal to the laterality
     * 3 means the image laterality text should match the reg ex
     */
    public int getImageLateralityMatchType() {
        return imageLateralityMatchType;
    }

    /**
     * @return The frame laterality match type.
     * 0 means no match needed
     * 1 means the frame laterality text should contain the laterality
     * 2 means the frame laterality text should be equal to the laterality
     * 3 means the frame laterality text should match the reg ex
     */
    public int getFrameLateralityMatchType() {
        return frameLateralityMatchType;
    }

    /**
     * @return The view position match type.
     * 0 means no match needed
     * 1 means the view position text should contain the view position
     * 2 means the view position text should be equal to the view position
     * 3 means the view position text should match the reg ex
     */
    public int getViewPositionMatchType() {
        return viewPositionMatchType;
    }

    /**
     * @return The view code match type.
     * 0 means no match needed
     * 1 means the view code text should contain the view code
     * 2 means the view code text should be equal to the view code
     * 3 means the view code text should match the reg ex
     */
    public int getViewCodeMatchType() {
        return viewCodeMatchType;
    }

    /**
     * @return The colour to use for any text on the frame
     */
    public Color getTextColor() {
        return textColor;
    }

    /**
     * @return The font size factor used for rendering any text
     */
    public double getFontSizeFactor() {
        return fontSizeFactor;
    }

    /**
     * @return Description of the text lines for the top left of the frame
     */
    public TextOverlayGroup getTopLeftLines() {
        return topLeftLines;
    }

    /**
     * @return Description of the text lines for the top right of the frame
     */
    public TextOverlayGroup getTopRightLines() {
        return topRightLines;
    }

    /**
     * @return Description of the text lines for the bottom left of the frame
     */
    public TextOverlayGroup getBottomLeftLines() {
        return bottomLeftLines;
    }

    /**
     * @return Description of the text lines for the bottom right of the frame
     */
    public TextOverlayGroup getBottomRightLines() {
        return bottomRightLines;
    }

    /**
     * Set the frame description.
     * @param description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Set the modality to match. The matching depends on the modality match type
     * and is reflected by {@link #matches(DataSet)}
     * @param modality
     */
    public void setModality(String modality) {
        this.modality = modality;
    }

    /**
     * @param modalityMatchType Set the modality match type
     * 0 means no match needed for the modality
     * 1 means the modality text should contain the modality
     * 2 means the modality text should be equal to the modality
     * 3 means the modality text should match the reg ex
     */
    public void setModalityMatchType(int modalityMatchType) {
        this.modalityMatchType = modalityMatchType;
    }

    /**
     * Set the body part to match. The matching depends on the body part match type
     * and is reflected by {@link #matches(DataSet)}
     * @param bodyPartEx
     */
    public void setBodyPartEx(String bodyPartEx) {
        this.bodyPartEx = bodyPartEx;
    }

    /**
     * Set the laterality to match. The matching depends on the laterality match type
     * and is reflected by {@link #matches(DataSet)}
     * @param laterality
     */
    public void setLaterality(String laterality) {
        this.laterality = laterality;
    }

    /**
     * Set the image laterality to match. The matching depends on the image laterality match type
     * and is reflected by {@link #matches(DataSet)}
     * @param imageLaterality
     */
    public void setImageLaterality(String imageLaterality) {
        this.imageLaterality = imageLaterality;
    }

    /**
     * Set the frame laterality to match. The matching depends on the frame laterality match type
     * and is reflected by {@link #matches(DataSet)}
     * @param frameLaterality
     */
    public void setFrameLaterality(String frameLaterality) {
        this.frameLaterality = frameLaterality;
    }

    /**
     * Set the view position to match. The matching depends on the view position match type
     * and is reflected by {@link #matches(DataSet)}
     * @param viewPosition
     */
    public void setViewPosition(String viewPosition) {
        this.viewPosition = viewPosition;
    }

    /**
     * Set the view code to match. The matching depends on the view code match type
     * and is reflected by {@link #matches(DataSet)}
     * @param viewCode
     */
    public void setViewCode(String viewCode) {
        this.viewCode = viewCode;
    }

    /**
     * @param bodyPartExMatchType Set the body part match type
     * 0 means no match needed for the body part
     * 1 means the body part text should contain the body part
     * 2 means the body part text should be equal to the body part
     * 3 means the body part text should match the reg ex
     */
    public void setBodyPartExMatchType(int bodyPartExMatchType) {
        this.bodyPartExMatchType = bodyPartExMatchType;
    }

    /**
     * @param lateralityMatchType Set the laterality match type
     * 0 means no match needed for the laterality
     * 1 means the laterality text should contain the laterality
     * 2 means the laterality text should be equal to the laterality
     * 3 means the laterality text should match the reg ex
     */
    public void setLateralityMatchType(int lateralityMatchType) {
        this.lateralityMatchType = lateralityMatchType;
    }

    /**
     * @param imageLateralityMatchType Set the image laterality match type
     * 0 means no match needed for the image laterality
     * 1 means the image laterality text should contain the laterality
     * 2 means the image laterality text should be equal to the laterality
     * 3 means the image laterality text should match the reg ex
     */
    public void setImageLateralityMatchType(int imageLateralityMatchType) {
        this.imageLateralityMatchType = imageLateralityMatchType;
    }

    /**
     * @param frameLateralityMatchType Set the frame laterality match type
     * 0 means no match needed for the frame laterality
     * 1 means the frame laterality text should contain the laterality
     * 2 means the frame laterality text should be equal to the laterality
     * 3 means the frame laterality text should match the reg ex
     */
    public void setFrameLateralityMatchType(int frameLateralityMatchType) {
        this.frameLateralityMatchType = frameLateralityMatchType;
    }

    /**
     * @param viewPositionMatchType Set the view position match type
     * 0 means no match needed for the view position
     * 1 means the view position text should contain the view position
     * 2 means the view position text should be equal to the view position
     * 3 means the view position text should match the reg ex
     */
    public void setViewPositionMatchType(int viewPositionMatchType) {
        this.viewPositionMatchType = viewPositionMatchType;
    }

    /**
     * @param viewCodeMatchType Set the view code match type
     * 0 means no match needed for the view code
     * 1 means the view code text should contain the view code
     * 2 means the view code text should be equal to the view code
     * 3 means the view code text should match the reg ex
     */
    public void setViewCodeMatchType(int viewCodeMatchType) {
        this.viewCodeMatchType = viewCodeMatchType;
    }

    /**
     * @param textColor The color to use for rendering the text lines of the frame
     */
    public void setTextColor(Color textColor) {
        this.textColor = textColor;
    }

    /**
     * @param fontSizeFactor The font size factor to use for rendering text of the frame
     */
    public void setFontSizeFactor(double fontSizeFactor) {
        this.fontSizeFactor = fontSizeFactor;
    }

    /**
     * Add a form section to the overlay on top left group
     * @param section
     */
    public void addTopLeftOverlay(FormSection section) {
        this.topLeftLines.addOverlay(section);
    }

    /**
     * Add a form section to the overlay on top right group
     * @param section
     */
    public void addTopRightOverlay(FormSection section) {
        this.topRightLines.addOverlay(section);
    }

    /**
     * Add a form section to the overlay on bottom left group
     * @param section
     */
    public void addBottomLeftOverlay(FormSection section) {
        this.bottomLeftLines.addOverlay(section);
    }

    /**
     * Add a form section to the overlay on bottom right group
     * @param section
     */
    public void addBottomRightOverlay(FormSection section) {
        this.bottomRightLines.addOverlay(section);
    }

    /**
     * Create a full duplicate of the frame.
     * @return A clone of the frame
     */
    public HangingProtocolFrame duplicate() {
        // Built through the no-argument constructor, so the copy gets its own overlay groups with
        // resource titles before copyFrom fills them. The new frame shares no group object with
        // this one.
        HangingProtocolFrame dup = new HangingProtocolFrame();
        dup.copyFrom(this);
        return dup;
    }

    /**
     * Copy all data from another frame into this frame
     * @param source
     */
    public void copyFrom(HangingProtocolFrame source) {
        // A null source leaves this frame unchanged.
        if (source != null) {
            this.description = source.description;
            this.modality = source.modality;
            this.bodyPartEx = source.bodyPartEx;
            this.laterality = source.laterality;
            this.imageLaterality = source.imageLaterality;
            this.frameLaterality = source.frameLaterality;
            this.viewPosition = source.viewPosition;
            this.viewCode = source.viewCode;
            this.modalityMatchType = source.modalityMatchType;
            this.bodyPartExMatchType = source.bodyPartExMatchType;
            this.lateralityMatchType = source.lateralityMatchType;
            this.imageLateralityMatchType = source.imageLateralityMatchType;
            this.frameLateralityMatchType = source.frameLateralityMatchType;
            this.viewPositionMatchType = source.viewPositionMatchType;
            this.viewCodeMatchType = source.viewCodeMatchType;
            // The colour is rebuilt from its components, including alpha. source.textColor must
            // not be null here.
            this.textColor = new Color(source.textColor.getRed(), source.textColor.getGreen(),
                source.textColor.getBlue(), source.textColor.getAlpha());
            this.fontSizeFactor = source.fontSizeFactor;
            // Groups are filled in place rather than replaced, keeping this frame's group objects.
            this.topLeftLines.copyFrom(source.topLeftLines);
            this.topRightLines.copyFrom(source.topRightLines);
            this.bottomLeftLines.copyFrom(source.bottomLeftLines);
            this.bottomRightLines.copyFrom(source.bottomRightLines);
        }
    }

    /**
     * Write the frame data into an xml Document Object Model target node
     * @param factory The Document Object Model
     * @param targetNode The target node to write into
     */
    public void writeXml(Document factory, Element targetNode) {
        // Match types are written as decimal text and criteria strings as given. Every attribute
        // name must stay the same here and in readXml, or stored frames lose that value on
        // reading.
        targetNode.setAttribute("Description", this.description);
        targetNode.setAttribute("Modality", getModality());
        targetNode.setAttribute("ModalityMatchType", this.getModalityMatchType() + "");
        targetNode.setAttribute("BodyPartEx", getBodyPartEx());
        targetNode.setAttribute("BodyPartExMatchType", this.getBodyPartExMatchType() + "");
        targetNode.setAttribute("Laterality", getLaterality());
        targetNode.setAttribute("LateralityMatchType", this.getLateralityMatchType() + "");
        targetNode.setAttribute("ImageLaterality", getImageLaterality());
        targetNode.setAttribute("ImageLateralityMatchType", this.getImageLateralityMatchType() + "");
        targetNode.setAttribute("FrameLaterality", getFrameLaterality());
        targetNode.setAttribute("FrameLateralityMatchType", this.getFrameLateralityMatchType() + "");
        targetNode.setAttribute("ViewPosition", getViewPosition());
        targetNode.setAttribute("ViewPositionMatchType", this.getViewPositionMatchType() + "");
        targetNode.setAttribute("ViewCode", getViewCode());
        targetNode.setAttribute("ViewCodeMatchType", this.getViewCodeMatchType() + "");
        XmlUtil.writeColor(targetNode, "TextColor", this.textColor);
        // Written with Double.toString, so 1.0 becomes "1.0".
        targetNode.setAttribute("FontSizeFactor", "" + getFontSizeFactor());

        // Each corner becomes a child element that readXml looks up by the same name with
        // findChild. The names must stay equal in both methods.
        Element topLeftGroup = XmlUtil.createGroup(factory, targetNode, "TopLeftOvTextLinesGroup", null);
        this.topLeftLines.writeXml(factory, topLeftGroup);
        Element topRightGroup = XmlUtil.createGroup(factory, targetNode, "TopRightOvTextLinesGroup", null);
        this.topRightLines.writeXml(factory, topRightGroup);
        Element bottomLeftGroup = XmlUtil.createGroup(factory, targetNode, "BottomLeftOvTextLinesGroup", null);
        this.bottomLeftLines.writeXml(factory, bottomLeftGroup);
        Element bottomRightGroup = XmlUtil.createGroup(factory, targetNode, "BottomRightOvTextLinesGroup", null);
        this.bottomRightLines.writeXml(factory, bottomRightGroup);
    }

    /**
     * Read the frame from an xml Document Object Model node
     * @param node The node containing frame data
     */
    public void readXml(Node node) {
        // Missing attributes fall back to "" for strings and 0 for match types, except the
        // modality match type below.
        this.description = XmlUtil.readString(node, "Description", "");
        this.setModality(XmlUtil.readString(node, "Modality", ""));
        // -1 marks a missing ModalityMatchType. A frame with Modality "CT" and no match type is
        // read as type 2, an exact case-insensitive match on "CT". An empty modality is read as 0.
        // An explicit -1 in the file is handled the same way.
        this.setModalityMatchType(XmlUtil.readInt(node, "ModalityMatchType", -1));
        if (getModalityMatchType() == -1) {
            if (getModality().isEmpty())
                this.setModalityMatchType(0);
            else
                this.setModalityMatchType(2);
        }
        this.setBodyPartEx(XmlUtil.readString(node, "BodyPartEx", ""));
        this.setBodyPartExMatchType(XmlUtil.readInt(node, "BodyPartExMatchType", 0));
        this.setLaterality(XmlUtil.readString(node, "Laterality", ""));
        this.setLateralityMatchType(XmlUtil.readInt(node, "LateralityMatchType", 0));
        this.setImageLaterality(XmlUtil.readString(node, "ImageLaterality", ""));
        this.setImageLateralityMatchType(XmlUtil.readInt(node, "ImageLateralityMatchType", 0));
        this.setFrameLaterality(XmlUtil.readString(node, "FrameLaterality", ""));
        this.setFrameLateralityMatchType(XmlUtil.readInt(node, "FrameLateralityMatchType", 0));
        this.setViewPosition(XmlUtil.readString(node, "ViewPosition", ""));
        this.setViewPositionMatchType(XmlUtil.readInt(node, "ViewPositionMatchType", 0));
        this.setViewCode(XmlUtil.readString(node, "ViewCode", ""));
        this.setViewCodeMatchType(XmlUtil.readInt(node, "ViewCodeMatchType", 0));
        // Same defaults as the field initializers.
        this.textColor = XmlUtil.readColor(node, "TextColor", Color.YELLOW);
        this.fontSizeFactor = XmlUtil.readDouble(node, "FontSizeFactor", 1.0);

        // Cleared first, so a corner whose group element is absent ends up empty instead of
        // keeping lines from before the read.
        this.topLeftLines.clear();
        this.topRightLines.clear();
        this.bottomLeftLines.clear();
        this.bottomRightLines.clear();
        Node topLeftGroup = XmlUtil.findChild(node, "TopLeftOvTextLinesGroup");
        if (topLeftGroup != null)
            this.topLeftLines.readXml(topLeftGroup);
        Node topRightGroup = XmlUtil.findChild(node, "TopRightOvTextLinesGroup");
        if (topRightGroup != null)
            this.topRightLines.readXml(topRightGroup);
        Node bottomLeftGroup = XmlUtil.findChild(node, "BottomLeftOvTextLinesGroup");
        if (bottomLeftGroup != null)
            this.bottomLeftLines.readXml(bottomLeftGroup);
        Node bottomRightGroup = XmlUtil.findChild(node, "BottomRightOvTextLinesGroup");
        if (bottomRightGroup != null)
            this.bottomRightLines.readXml(bottomRightGroup);
    }

    /**
     * Create a full duplicate of the frame
     * @return A clone of this frame
     */
    @Override
    public Object clone() {
        // Delegates to duplicate instead of super.clone, so no CloneNotSupportedException arises
        // and no overlay group is shared. Callers cast the result to HangingProtocolFrame.
        return this.duplicate();
    }
}
