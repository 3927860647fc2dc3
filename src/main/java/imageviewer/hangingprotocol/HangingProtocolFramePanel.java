/*
 * Edits one HangingProtocolFrame through a Swing form: a description field, combo boxes for the
 * image attributes a frame is matched on, a text colour and a text size slider, with an
 * OverlayPreviewPanel filling the content area on the right. loadFromParams copies the frame into
 * the controls and saveToParams copies the controls back, so the frame object is the state every
 * handler shares. Each import handler finds the selected image in the viewer under the window's
 * centre, saves the form, writes one attribute from that image's DataSet into the frame, and
 * reloads the form. Each swap handler saves, exchanges two corner TextOverlayGroups of the frame,
 * and reloads. fieldNamesById is a separate static table that maps numeric overlay field ids to
 * resource keys and back.
 */
package imageviewer.hangingprotocol;

import com.jidesoft.combobox.ColorExComboBox;
import com.jidesoft.swing.JideButton;
import com.kitfox.svg.app.beans.SVGIcon;

import imageviewer.ImageViewer;
import imageviewer.display.ImagePanel;
import imageviewer.jobs.ScreenPanel;
import imageviewer.utility.GUIUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;

import elrono.cadmarker.HangingProtocolFrame;
import elrono.cadmarker.TextOverlayGroup;
import elrono.dataset.DataSet;
import elrono.model.DicomImage;
import elrono.resources.ServiceLocator;

/**
 * Form panel bound to the HangingProtocolFrame given at construction; the methods here never
 * reassign frameParams, so every load, save, import and swap works on that same object.
 */
public class HangingProtocolFramePanel extends JPanel
{
    /**
     * Codes offered by the view code combo, in display order: entry i appears at combo index i +
     * 1, after the any-value entry, and saveToParams turns a selected index back into
     * viewCodes[index - 1]. Reordering or inserting entries changes which code a given combo
     * position stands for. Each entry also needs a resource key made of
     * hangingProtocolFrame.viewCode. followed by the code.
     */
    public static final String[] viewCodes = new String[] {
        "R-10224", "R-10226",
        "R-10228", "R-10230",
        "R-10242", "R-10244",
        "R-102D0", "R-40AAA",
        "R-1024A", "R-1024B"
    };

    /**
     * Builds the whole form around the given frame but does not copy the frame's values into the
     * controls; they keep their initial defaults until loadFromParams runs.
     */
    public HangingProtocolFramePanel(HangingProtocolFrame frameParams)
    {
        super();

        this.frameParams = frameParams;

        // Icons must exist before initComponents, which hands importIcon, swapHorizIcon,
        // swapVertIcon and resetIcon to buttons; with the calls reversed those buttons would get
        // null icons.
        loadIcons();
        initComponents();

        // The preview is created last because it goes into contentPanel, which exists only after
        // initComponents has run; it receives this panel as its constructor argument.
        previewPanel = new OverlayPreviewPanel(this);
        previewPanel.buildUi();
        contentPanel.add(previewPanel, BorderLayout.CENTER);
    }

    public void onInit()
    {
    }

    /**
     * Loads the four SVG icons and gives each a square preferred size: the import and reset icons
     * at the tool size, the two swap icons at the large size. Each swap icon instance is later set
     * on two buttons, so a change to one icon shows on both.
     */
    private void loadIcons()
    {
        importIcon = GUIUtil.loadSvgIcon("ImportImage.svg");
        importIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
        swapHorizIcon = GUIUtil.loadSvgIcon("SwapHoriz.svg");
        swapHorizIcon.setPreferredSize(new Dimension(GUIUtil.getLargeIconSize(), GUIUtil.getLargeIconSize()));
        swapVertIcon = GUIUtil.loadSvgIcon("SwapVert.svg");
        swapVertIcon.setPreferredSize(new Dimension(GUIUtil.getLargeIconSize(), GUIUtil.getLargeIconSize()));
        resetIcon = GUIUtil.loadSvgIcon("Reset.svg");
        resetIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
    }

    /**
     * Maps numeric overlay field ids to resource keys. The declared type is HashMap but the
     * instance is a LinkedHashMap, so iteration follows insertion order, which is the ascending id
     * order written below; findFieldId depends on that order when two keys resolve to the same
     * text.
     */
    private static final HashMap fieldNamesById = new LinkedHashMap();
    /**
     * Filled once at class initialisation with 33 entries. The ids come in blocks with gaps, such
     * as 1103 followed by 1200, so they cannot be used as contiguous indexes.
     */
    static
    {
        fieldNamesById.put(0, "textOverlay.txtImmediateField");
        fieldNamesById.put(1000, "textOverlay.dcmAttributeField");
        fieldNamesById.put(1100, "textOverlay.imgSizesWarnField");
        fieldNamesById.put(1101, "textOverlay.imgEnhWarnField");
        fieldNamesById.put(1102, "textOverlay.imgModWarnField");
        fieldNamesById.put(1103, "textOverlay.imgLossyWarnField");
        fieldNamesById.put(1200, "textOverlay.imgSmartDateField");
        fieldNamesById.put(1201, "textOverlay.imgSmartTimeField");
        fieldNamesById.put(1202, "textOverlay.imgSmartLaterViewField");
        fieldNamesById.put(1203, "textOverlay.imgNumInSeriesField");
        fieldNamesById.put(1204, "textOverlay.imgWWWLField");
        fieldNamesById.put(1205, "textOverlay.imgSmartPatientAgeField");
        fieldNamesById.put(1300, "textOverlay.imgPeakKVField");
        fieldNamesById.put(1301, "textOverlay.imgXRayTubeCurrField");
        fieldNamesById.put(1302, "textOverlay.imgExpTimeField");
        fieldNamesById.put(1303, "textOverlay.imgExpField");
        fieldNamesById.put(1304, "textOverlay.imgSliceLocField");
        fieldNamesById.put(1305, "textOverlay.imgSliceThicknessField");
        fieldNamesById.put(1306, "textOverlay.imgImgPosPatientField");
        fieldNamesById.put(1307, "textOverlay.imgContrBolusAgentField");
        fieldNamesById.put(1400, "textOverlay.imgMREchoTimeField");
        fieldNamesById.put(1401, "textOverlay.imgMRRepTimeField");
        fieldNamesById.put(1402, "textOverlay.imgMRNumAvgsField");
        fieldNamesById.put(1403, "textOverlay.imgMRAcqMatrixField");
        fieldNamesById.put(1500, "textOverlay.imgMGBodyPartThicknessField");
        fieldNamesById.put(1501, "textOverlay.imgMGCompForceField");
        fieldNamesById.put(1502, "textOverlay.imgMGOrganDoseField");
        fieldNamesById.put(1503, "textOverlay.imgMGRefByCADField");
        fieldNamesById.put(1600, "textOverlay.imgUSStageViewField");
        fieldNamesById.put(2000, "textOverlay.dispZoomField");
        fieldNamesById.put(2001, "textOverlay.dispDFOVField");
        fieldNamesById.put(3000, "textOverlay.dispFPSField");
        fieldNamesById.put(4000, "textOverlay.thickSlabField");
    }

    /**
     * Returns the resource key, not the display text, for an id; an id absent from the table, such
     * as 5, gives null. A new Integer matches the autoboxed keys because Integer equality and
     * hashing compare the int value.
     */
    public static String getFieldKey(int fieldId)
    {
        return (String) fieldNamesById.get(new Integer(fieldId));
    }

    /**
     * Reverse of getFieldKey that works on display text: each key is resolved through
     * ServiceLocator and compared with fieldName by exact, case-sensitive equals, so the caller
     * must pass the text in the current wording. The scan is linear and returns the first matching
     * id; with no match it returns -1, which no entry in the table uses.
     */
    public static int findFieldId(String fieldName)
    {
        for (Iterator entryIter = fieldNamesById.entrySet().iterator();
             entryIter.hasNext(); )
        {
            Map.Entry nextEntry = (Map.Entry) entryIter.next();
            if (ServiceLocator.getInstance().getString((String) nextEntry.getValue()).
                  equals(fieldName))
            {
                return ((Integer) nextEntry.getKey()).intValue();
            }
        }
        return -1;
    }

    /**
     * Finds the image panel the user has selected in the viewer beneath this panel's window; only
     * the window's centre point decides which viewer is used. Returns null with no window
     * ancestor, with no ScreenPanel or display panel at that point, or with nothing selected, and
     * every caller treats null as a reason to do nothing.
     */
    private ImagePanel getViewerAtCenter()
    {
        Window parentWindow = SwingUtilities.getWindowAncestor(HangingProtocolFramePanel.this);
        if (parentWindow == null)
            return null;
        // A 1x1 rectangle at the window's centre: for bounds x=100, y=50, width=800, height=600 it
        // is (500, 350, 1, 1). Integer division drops the odd half, so width 801 also gives x =
        // 500.
        Rectangle bounds = parentWindow.getBounds();
        Rectangle centerRect = new Rectangle(bounds.x + bounds.width / 2,
              bounds.y + bounds.height / 2, 1, 1);

        ScreenPanel screenPanel = ImageViewer.getInstance().
            findViewerContaining(centerRect);
        // These two cases return null silently, without any message to the user.
        if ((screenPanel == null) || (screenPanel.getDisplayPanel() == null))
            return null;
        ImagePanel selImgPanel = screenPanel.getDisplayPanel().getSelectedPanel();
        // Only the no-selection case shows an error dialog before returning null.
        if (selImgPanel == null)
        {
            GUIUtil.showMessageDialog(this,
                  ServiceLocator.getInstance().getString(
                        "hangingProtocolFrame.noSelStudyOnThisScreenError"),
                  ServiceLocator.getInstance().getString("err.dlg.generic.title"),
                  JOptionPane.ERROR_MESSAGE);
            return null;
        }
        return selImgPanel;
    }

    /**
     * Returns the preview created in the constructor, which is set before any other method can
     * run.
     */
    public OverlayPreviewPanel getPreviewPanel()
    {
        return previewPanel;
    }

    /**
     * Shows the preview's corner panels again without touching the frame; saveToParams is the step
     * that hides them.
     */
    public void resetPreview()
    {
        previewPanel.showCornerPanels();
    }

    /**
     * Adds four match-type labels in a fixed order whose resource keys read any value, contains,
     * equals and regular expression, at indexes 0 to 3. The selected index is stored directly as
     * the frame's modality and body part match type, so this order is part of the saved data, and
     * the import handlers that set type 2 pick the equals position.
     */
    private void populateMatchingTypes(JComboBox comboBox)
    {
        comboBox.setFont(GUIUtil.defaultFont);
        comboBox.addItem(ServiceLocator.getInstance().getString(
              "hangingProtocolFrame.matchingType.anyValueLabel"));
        comboBox.addItem(ServiceLocator.getInstance().getString(
              "hangingProtocolFrame.matchingType.containsLabel"));
        comboBox.addItem(ServiceLocator.getInstance().getString(
              "hangingProtocolFrame.matchingType.equalsLabel"));
        comboBox.addItem(ServiceLocator.getInstance().getString(
              "hangingProtocolFrame.matchingType.matchesRegEx"));
    }

    /**
     * Index 0 is the localized any-value label, 1 is R and 2 is L; loadFromParams and saveToParams
     * translate between these positions and the letters, so the three must change together.
     */
    private void populateLateralities()
    {
        lateralityCombo.setFont(GUIUtil.defaultFont);
        lateralityCombo.addItem(ServiceLocator.getInstance().getString(
              "hangingProtocolFrame.matchingType.anyValueLabel"));
        lateralityCombo.addItem("R (Right)");
        lateralityCombo.addItem("L (Left)");
    }

    /**
     * Same pattern with four letters: index 1 is R, 2 is L, 3 is U and 4 is B. The display text
     * carries an explanation after the letter, but only the index is mapped to the stored letter.
     */
    private void populateImageLateralities()
    {
        imageLateralityCombo.setFont(GUIUtil.defaultFont);
        imageLateralityCombo.addItem(ServiceLocator.getInstance().getString(
              "hangingProtocolFrame.matchingType.anyValueLabel"));
        imageLateralityCombo.addItem("R (Right)");
        imageLateralityCombo.addItem("L (Left)");
        imageLateralityCombo.addItem("U (Unpaired)");
        imageLateralityCombo.addItem("B (Both left and right)");
    }

    /**
     * Same list as the image laterality combo; saveToParams maps its indexes 1 to 4 onto R, L, U
     * and B in the same way.
     */
    private void populateFrameLateralities()
    {
        frameLateralityCombo.setFont(GUIUtil.defaultFont);
        frameLateralityCombo.addItem(ServiceLocator.getInstance().getString(
              "hangingProtocolFrame.matchingType.anyValueLabel"));
        frameLateralityCombo.addItem("R (Right)");
        frameLateralityCombo.addItem("L (Left)");
        frameLateralityCombo.addItem("U (Unpaired)");
        frameLateralityCombo.addItem("B (Both left and right)");
    }

    /**
     * Index 0 is the any-value label and the other entries are stored as their literal text, since
     * saveToParams writes the selected item itself. The combo is not editable, so only these
     * values can be chosen.
     */
    private void populateViewPositions()
    {
        viewPositionCombo.setFont(GUIUtil.defaultFont);
        viewPositionCombo.addItem(ServiceLocator.getInstance().getString(
              "hangingProtocolFrame.matchingType.anyValueLabel"));
        viewPositionCombo.addItem("AP");
        viewPositionCombo.addItem("PA");
        viewPositionCombo.addItem("LL");
        viewPositionCombo.addItem("RL");
        viewPositionCombo.addItem("RLD");
        viewPositionCombo.addItem("LLD");
        viewPositionCombo.addItem("RLO");
        viewPositionCombo.addItem("LLO");
    }

    /**
     * Shows localized text rather than the codes, one entry per viewCodes element after the
     * any-value label, so combo index i + 1 corresponds to viewCodes[i]. Loading goes from code to
     * text and selects by text; saving goes from index to code.
     */
    private void populateViewCodes()
    {
        viewCodeCombo.setFont(GUIUtil.defaultFont);
        viewCodeCombo.addItem(ServiceLocator.getInstance().getString(
              "hangingProtocolFrame.matchingType.anyValueLabel"));
        for (int i = 0; i < viewCodes.length; i++)
            viewCodeCombo.addItem(ServiceLocator.getInstance().getString(
                  "hangingProtocolFrame.viewCode." + viewCodes[i]));
    }

    /**
     * Fixed suggestions only: bodyPartCombo is made editable in initComponents, so typed text is
     * stored as well. There is no any-value entry here; bodyPartMatchCombo decides whether the
     * value is used.
     */
    private void populateBodyParts()
    {
        bodyPartCombo.setFont(GUIUtil.defaultFont);
        bodyPartCombo.addItem("ABDOMEN");
        bodyPartCombo.addItem("ANKLE");
        bodyPartCombo.addItem("ARM");
        bodyPartCombo.addItem("BREAST");
        bodyPartCombo.addItem("CHEST");
        bodyPartCombo.addItem("CLAVICLE");
        bodyPartCombo.addItem("COCCYX");
        bodyPartCombo.addItem("CSPINE");
        bodyPartCombo.addItem("ELBOW");
        bodyPartCombo.addItem("EXTREMITY");
        bodyPartCombo.addItem("FOOT");
        bodyPartCombo.addItem("HAND");
        bodyPartCombo.addItem("HEAD");
        bodyPartCombo.addItem("HEART");
        bodyPartCombo.addItem("HIP");
        bodyPartCombo.addItem("JAW");
        bodyPartCombo.addItem("KNEE");
        bodyPartCombo.addItem("LEG");
        bodyPartCombo.addItem("LSPINE");
        bodyPartCombo.addItem("NECK");
        bodyPartCombo.addItem("PELVIS");
        bodyPartCombo.addItem("SKULL");
        bodyPartCombo.addItem("SHOULDER");
        bodyPartCombo.addItem("SSPINE");
        bodyPartCombo.addItem("TSPINE");
    }

    /**
     * Unlike the other populate methods it clears the combo first, so calling it again does not
     * duplicate entries. The list has no any-value entry; modalityMatchCombo decides whether the
     * value applies.
     */
    private void populateModalities()
    {
        modalityCombo.removeAllItems();
        modalityCombo.addItem("AU");
        modalityCombo.addItem("BI");
        modalityCombo.addItem("CD");
        modalityCombo.addItem("CR");
        modalityCombo.addItem("CT");
        modalityCombo.addItem("DD");
        modalityCombo.addItem("DF");
        modalityCombo.addItem("DG");
        modalityCombo.addItem("DX");
        modalityCombo.addItem("ECG");
        modalityCombo.addItem("EPS");
        modalityCombo.addItem("ES");
        modalityCombo.addItem("GM");
        modalityCombo.addItem("HC");
        modalityCombo.addItem("HD");
        modalityCombo.addItem("IO");
        modalityCombo.addItem("IVUS");
        modalityCombo.addItem("KO");
        modalityCombo.addItem("LS");
        modalityCombo.addItem("MG");
        modalityCombo.addItem("MR");
        modalityCombo.addItem("NM");
        modalityCombo.addItem("OP");
        modalityCombo.addItem("OT");
        modalityCombo.addItem("PR");
        modalityCombo.addItem("PT");
        modalityCombo.addItem("PX");
        modalityCombo.addItem("RF");
        modalityCombo.addItem("RG");
        modalityCombo.addItem("RTDOSE");
        modalityCombo.addItem("RTIMAGE");
        modalityCombo.addItem("RTPLAN");
        modalityCombo.addItem("RTRECORD");
        modalityCombo.addItem("RTSTRUCT");
        modalityCombo.addItem("SC");
        modalityCombo.addItem("SM");
        modalityCombo.addItem("SMR");
        modalityCombo.addItem("SR");
        modalityCombo.addItem("ST");
        modalityCombo.addItem("TG");
        modalityCombo.addItem("US");
        modalityCombo.addItem("XA");
        modalityCombo.addItem("XC");
    }

    /**
     * Copies every frame value into the controls and refreshes the preview; with no frame it
     * returns before touching anything. Each control's listeners are taken off through GUIUtil
     * before its value is set and put back afterwards, so the programmatic change happens while
     * they are detached. That is why the enabled state of the modality and body part controls is
     * set here directly instead of through the match combo handlers.
     */
    public void loadFromParams()
    {
        if (frameParams == null)
            return;

        DocumentListener[] distDocListeners = null;
        ActionListener[] actionListeners = null;
        ChangeListener[] sizeSliderListeners = null;

        // Description
        distDocListeners = GUIUtil.removeDocumentListeners(descriptionField);
        descriptionField.setText(frameParams.getDescription());
        GUIUtil.restoreDocumentListeners(descriptionField, distDocListeners);

        // Modality
        actionListeners = GUIUtil.removeComboActionListeners(modalityMatchCombo);
        // The stored match type is used directly as the combo index (0 any, 1 contains, 2 equals,
        // 3 regular expression); JComboBox.setSelectedIndex throws IllegalArgumentException for an
        // index outside 0..3.
        modalityMatchCombo.setSelectedIndex(frameParams.getModalityMatchType());
        // Any type other than 0 enables the value combo and selects the stored modality; because
        // modalityCombo is created editable, a modality not in the list can still appear as typed
        // text.
        if (frameParams.getModalityMatchType() > 0)
        {
            modalityCombo.setEnabled(true);
            modalityCombo.setSelectedItem(frameParams.getModality());
        }
        else
        {
            modalityCombo.setEnabled(false);
            modalityCombo.setSelectedItem("");
        }
        GUIUtil.restoreComboActionListeners(modalityMatchCombo, actionListeners);

        // Body Part
        actionListeners = GUIUtil.removeComboActionListeners(bodyPartMatchCombo);
        bodyPartMatchCombo.setSelectedIndex(frameParams.getBodyPartExMatchType());
        // Same rule as modality, but the import button is enabled and disabled together with the
        // value combo.
        if (frameParams.getBodyPartExMatchType() > 0)
        {
            importBodyPartButton.setEnabled(true);
            bodyPartCombo.setEnabled(true);
            bodyPartCombo.setSelectedItem(frameParams.getBodyPartEx());
        }
        else
        {
            importBodyPartButton.setEnabled(false);
            bodyPartCombo.setEnabled(false);
            // bodyPartCombo stays editable throughout, so selecting empty text succeeds and a
            // later save writes an empty body part.
            bodyPartCombo.setSelectedItem("");
        }
        GUIUtil.restoreComboActionListeners(bodyPartMatchCombo, actionListeners);

        actionListeners = GUIUtil.removeComboActionListeners(lateralityCombo);
        // Match type 0 selects the any entry; for any other type only R or L, ignoring case,
        // selects an entry, and any other stored letter leaves whatever was selected before.
        if (frameParams.getLateralityMatchType() == 0)
            lateralityCombo.setSelectedIndex(0);
        else
        {
            String laterality = frameParams.getLaterality();
            if (laterality.equalsIgnoreCase("R"))
                lateralityCombo.setSelectedIndex(1);
            else if (laterality.equalsIgnoreCase("L"))
                lateralityCombo.setSelectedIndex(2);
        }
        GUIUtil.restoreComboActionListeners(lateralityCombo, actionListeners);

        actionListeners = GUIUtil.removeComboActionListeners(imageLateralityCombo);
        // Same mapping as the laterality combo, extended with U at index 3 and B at index 4.
        if (frameParams.getImageLateralityMatchType() == 0)
            imageLateralityCombo.setSelectedIndex(0);
        else
        {
            String imageLaterality = frameParams.getImageLaterality();
            if (imageLaterality.equalsIgnoreCase("R"))
                imageLateralityCombo.setSelectedIndex(1);
            else if (imageLaterality.equalsIgnoreCase("L"))
                imageLateralityCombo.setSelectedIndex(2);
            else if (imageLaterality.equalsIgnoreCase("U"))
                imageLateralityCombo.setSelectedIndex(3);
            else if (imageLaterality.equalsIgnoreCase("B"))
                imageLateralityCombo.setSelectedIndex(4);
        }
        GUIUtil.restoreComboActionListeners(imageLateralityCombo, actionListeners);

        actionListeners = GUIUtil.removeComboActionListeners(frameLateralityCombo);
        // Same mapping as image laterality, applied to the frame laterality value.
        if (frameParams.getFrameLateralityMatchType() == 0)
            frameLateralityCombo.setSelectedIndex(0);
        else
        {
            String frameLaterality = frameParams.getFrameLaterality();
            if (frameLaterality.equalsIgnoreCase("R"))
                frameLateralityCombo.setSelectedIndex(1);
            else if (frameLaterality.equalsIgnoreCase("L"))
                frameLateralityCombo.setSelectedIndex(2);
            else if (frameLaterality.equalsIgnoreCase("U"))
                frameLateralityCombo.setSelectedIndex(3);
            else if (frameLaterality.equalsIgnoreCase("B"))
                frameLateralityCombo.setSelectedIndex(4);
        }
        GUIUtil.restoreComboActionListeners(frameLateralityCombo, actionListeners);

        // View Position
        actionListeners = GUIUtil.removeComboActionListeners(viewPositionCombo);
        // The combo is not editable, so a stored position outside the fixed list, such as one
        // imported from an image, leaves the previous selection in place, as JComboBox does for
        // items it does not hold.
        if (frameParams.getViewPositionMatchType() == 0)
            viewPositionCombo.setSelectedIndex(0);
        else
            viewPositionCombo.setSelectedItem(frameParams.getViewPosition());
        GUIUtil.restoreComboActionListeners(viewPositionCombo, actionListeners);

        // View Code
        actionListeners = GUIUtil.removeComboActionListeners(viewCodeCombo);
        if (frameParams.getViewCodeMatchType() == 0)
            viewCodeCombo.setSelectedIndex(0);
        else
        {
            // The stored code is turned into its localized label and selected by that text, the
            // reverse of the index lookup in saveToParams. Unless the resolved text equals one of
            // the listed labels, the non-editable combo keeps its previous selection.
            String displayText = ServiceLocator.getInstance().getString(
                   "hangingProtocolFrame.viewCode." + frameParams.getViewCode());
            viewCodeCombo.setSelectedItem(displayText);
        }
        GUIUtil.restoreComboActionListeners(viewCodeCombo, actionListeners);

        // Text color
        actionListeners = GUIUtil.removeComboActionListeners(overlayColorCombo);
        overlayColorCombo.setSelectedColor(frameParams.getTextColor());
        GUIUtil.restoreComboActionListeners(overlayColorCombo, actionListeners);

        // Text size: the slider holds tenths of a power of two
        sizeSliderListeners = GUIUtil.removeSliderChangeListeners(sizeSlider);
        // Converts the stored factor to the slider's scale of tenths of a power of two: value =
        // round(log2(factor) * 10). A factor of 2.0 gives 10, 1.0 gives 0, and 1.5 gives
        // 5.85, rounded to 6. The slider spans only -10..10, so its model holds factors
        // outside 0.5..2.0 at the nearest end, and saveToParams then writes back 0.5 or 2.0.
        sizeSlider.setValue((int) Math.round((Math.log(frameParams.getFontSizeFactor()) / Math.log(2.0)) * 10));
        GUIUtil.restoreSliderChangeListeners(sizeSlider, sizeSliderListeners);

        GUIUtil.selectTextLater(descriptionField, true);

        // Runs last so the preview is refreshed only after every control holds the frame's values.
        previewPanel.refreshCornerPanels();
    }

    /**
     * Copies the controls back into the frame and hides the preview's corner panels. It writes
     * every field on each call, so an import or swap that calls it first keeps edits the user made
     * in other controls before loadFromParams rewrites them all.
     */
    public void saveToParams()
    {
        frameParams.setDescription(descriptionField.getText());
        if (modalityCombo.getSelectedIndex() == 0)
            frameParams.setModality("");
        else
        {
            String modality = (String) modalityCombo.getSelectedItem();
            frameParams.setModality(modality);
        }
        frameParams.setModalityMatchType(modalityMatchCombo.getSelectedIndex());
        frameParams.setModality((String) modalityCombo.getSelectedItem());
        // The match type is the combo index itself and the body part is the combo's current text,
        // stored even when the match type is 0 and the combo is disabled.
        frameParams.setBodyPartExMatchType(bodyPartMatchCombo.getSelectedIndex());
        frameParams.setBodyPartEx((String) bodyPartCombo.getSelectedItem());
        // Any choice other than the any entry is saved with match type 2, the equals position of
        // the match-type lists, and the letter picked by index; the any entry pairs type 0 with an
        // empty laterality.
        if (lateralityCombo.getSelectedIndex() == 0)
        {
            frameParams.setLateralityMatchType(0);
            frameParams.setLaterality("");
        }
        else
        {
            frameParams.setLateralityMatchType(2);
            if (lateralityCombo.getSelectedIndex() == 1)
                frameParams.setLaterality("R");
            else if (lateralityCombo.getSelectedIndex() == 2)
                frameParams.setLaterality("L");
        }
        // Same rule for image laterality, with indexes 3 and 4 giving U and B.
        if (imageLateralityCombo.getSelectedIndex() == 0)
        {
            frameParams.setImageLateralityMatchType(0);
            frameParams.setImageLaterality("");
        }
        else
        {
            frameParams.setImageLateralityMatchType(2);
            if (imageLateralityCombo.getSelectedIndex() == 1)
                frameParams.setImageLaterality("R");
            else if (imageLateralityCombo.getSelectedIndex() == 2)
                frameParams.setImageLaterality("L");
            else if (imageLateralityCombo.getSelectedIndex() == 3)
                frameParams.setImageLaterality("U");
            else if (imageLateralityCombo.getSelectedIndex() == 4)
                frameParams.setImageLaterality("B");
        }
        // Same rule again for frame laterality.
        if (frameLateralityCombo.getSelectedIndex() == 0)
        {
            frameParams.setFrameLateralityMatchType(0);
            frameParams.setFrameLaterality("");
        }
        else
        {
            frameParams.setFrameLateralityMatchType(2);
            if (frameLateralityCombo.getSelectedIndex() == 1)
                frameParams.setFrameLaterality("R");
            else if (frameLateralityCombo.getSelectedIndex() == 2)
                frameParams.setFrameLaterality("L");
            else if (frameLateralityCombo.getSelectedIndex() == 3)
                frameParams.setFrameLaterality("U");
            else if (frameLateralityCombo.getSelectedIndex() == 4)
                frameParams.setFrameLaterality("B");
        }
        // Type 0 is written only when index 0 is selected and its item equals the any-value label;
        // every other choice, such as AP at index 1, is saved with type 2 and its literal text.
        if ((viewPositionCombo.getSelectedIndex() == 0) &&
            (viewPositionCombo.getSelectedItem().equals(ServiceLocator.getInstance().
                  getString("hangingProtocolFrame.matchingType.anyValueLabel"))))
        {
            frameParams.setViewPositionMatchType(0);
            frameParams.setViewPosition("");
        }
        else
        {
            frameParams.setViewPositionMatchType(2);
            frameParams.setViewPosition((String) viewPositionCombo.getSelectedItem());
        }
        // For any other choice the selected index minus one indexes viewCodes: index 3 gives
        // viewCodes[2], which is R-10228. This relies on populateViewCodes having added one label
        // per code in viewCodes order.
        if ((viewCodeCombo.getSelectedIndex() == 0) &&
            (viewCodeCombo.getSelectedItem().equals(ServiceLocator.getInstance().
                  getString("hangingProtocolFrame.matchingType.anyValueLabel"))))
        {
            frameParams.setViewCodeMatchType(0);
            frameParams.setViewCode("");
        }
        else
        {
            frameParams.setViewCodeMatchType(2);
            frameParams.setViewCode(viewCodes[viewCodeCombo.getSelectedIndex() - 1]);
        }
        frameParams.setTextColor(overlayColorCombo.getSelectedColor());
        // This is the inverse of the mapping in loadFromParams: factor = 2^(value / 10). Slider 10
        // gives 2.0, -10 gives 0.5, and 5 gives about 1.414, which loads back as round(5.0)
        // = 5. Slider positions therefore survive a save and reload unchanged.
        frameParams.setFontSizeFactor(Math.pow(2.0, (sizeSlider.getValue() / 10.0)));
        // Ends by hiding the preview's corner panels; the swap handlers show them before calling
        // this, and loadFromParams refreshes them afterwards.
        previewPanel.hideCornerPanels();
    }

    /**
     * Created in the constructor after initComponents and placed at the centre of contentPanel;
     * the load, save and swap paths all call into it.
     */
    private OverlayPreviewPanel previewPanel;
    /**
     * The frame being edited, read and written by every load, save, import and swap call. It has
     * package visibility, unlike most fields here.
     */
    HangingProtocolFrame frameParams;
    /**
     * SVG icons loaded by loadIcons before initComponents reads them.
     */
    private SVGIcon importIcon;
    private SVGIcon swapHorizIcon;
    private SVGIcon swapVertIcon;
    private SVGIcon resetIcon;
    private JComboBox bodyPartCombo;
    private JComboBox bodyPartMatchCombo;
    private JComboBox frameLateralityCombo;
    private JLabel frameLateralityLabel;
    private JComboBox imageLateralityCombo;
    private JLabel imageLateralityLabel;
    private JideButton importBodyPartButton;
    private JideButton importFrameLateralityButton;
    private JideButton importImageLateralityButton;
    private JideButton importLateralityButton;
    private JideButton importModalityButton;
    private JideButton importViewCodeButton;
    private JideButton importViewPositionButton;
    private JComboBox lateralityCombo;
    private JLabel lateralityLabel;
    private JComboBox modalityCombo;
    private JLabel modalityLabel;
    private JComboBox modalityMatchCombo;
    private JLabel bodyPartLabel;
    private ColorExComboBox overlayColorCombo;
    private JLabel overlayColorLabel;
    private JLabel descriptionLabel;
    private JTextField descriptionField;
    private JPanel contentPanel;
    private JLabel sizeLabel;
    private JideButton resetSizeButton;
    /**
     * Holds the text size in tenths of a power of two, from -10 to 10 as set in initComponents.
     */
    private JSlider sizeSlider;
    private JPanel matchingPanel;
    private JPanel outputPanel;
    /**
     * The four swap buttons have package visibility, unlike the other controls; each gets a
     * listener object constructed with this panel in initComponents.
     */
    JideButton swapHorizTopButton;
    JideButton swapVertTopButton;
    JideButton swapVertBottomButton;
    JideButton swapHorizBottomButton;
    private JComboBox viewCodeCombo;
    private JLabel viewCodeLabel;
    private JComboBox viewPositionCombo;
    private JLabel viewPositionLabel;

    /**
     * Creates every control, fills the combo lists, attaches listener objects and lays the panel
     * out with three GroupLayouts: the matching panel, the output panel, and this panel holding
     * both beside contentPanel. In the addComponent calls -2 is GroupLayout.PREFERRED_SIZE, -1 is
     * DEFAULT_SIZE and 32767 is Short.MAX_VALUE, so (c, -2, -1, -2) fixes c at its preferred size
     * while a maximum of 32767 lets c stretch.
     */
    private void initComponents() {
        swapHorizBottomButton = new JideButton();
        swapHorizTopButton = new JideButton();
        swapVertTopButton = new JideButton();
        swapVertBottomButton = new JideButton();
        descriptionLabel = new JLabel();
        descriptionField = new JTextField();
        contentPanel = new JPanel();
        matchingPanel = new JPanel();
        modalityLabel = new JLabel();
        modalityMatchCombo = new JComboBox<>();
        modalityCombo = new JComboBox<>();
        bodyPartLabel = new JLabel();
        bodyPartMatchCombo = new JComboBox<>();
        bodyPartCombo = new JComboBox<>();
        lateralityLabel = new JLabel();
        lateralityCombo = new JComboBox<>();
        imageLateralityLabel = new JLabel();
        imageLateralityCombo = new JComboBox<>();
        frameLateralityLabel = new JLabel();
        frameLateralityCombo = new JComboBox<>();
        viewPositionLabel = new JLabel();
        viewPositionCombo = new JComboBox<>();
        viewCodeLabel = new JLabel();
        viewCodeCombo = new JComboBox<>();
        importBodyPartButton = new JideButton();
        importLateralityButton = new JideButton();
        importFrameLateralityButton = new JideButton();
        importImageLateralityButton = new JideButton();
        importModalityButton = new JideButton();
        importViewPositionButton = new JideButton();
        importViewCodeButton = new JideButton();
        outputPanel = new JPanel();
        overlayColorLabel = new JLabel();
        overlayColorCombo = new ColorExComboBox();
        sizeLabel = new JLabel();
        sizeSlider = new JSlider();
        resetSizeButton = new JideButton();

        // Each swap button gets a 4-pixel margin on every side, an opaque background, one of the
        // shared swap icons and a listener object that receives this panel.
        swapHorizBottomButton.setMargin(new Insets(4, 4, 4, 4));
        swapHorizBottomButton.setOpaque(true);
        swapHorizBottomButton.setIcon(swapHorizIcon);
        swapHorizBottomButton.addActionListener(new PrimaryActionListener(this));

        swapHorizTopButton.setMargin(new Insets(4, 4, 4, 4));
        swapHorizTopButton.setOpaque(true);
        swapHorizTopButton.setIcon(swapHorizIcon);
        swapHorizTopButton.addActionListener(new SwapBottomRowPairListener(this));

        swapVertTopButton.setMargin(new Insets(4, 4, 4, 4));
        swapVertTopButton.setOpaque(true);
        swapVertTopButton.setIcon(swapVertIcon);
        swapVertTopButton.addActionListener(new SwapFirstColumnPairListener(this));

        swapVertBottomButton.setMargin(new Insets(4, 4, 4, 4));
        swapVertBottomButton.setOpaque(true);
        swapVertBottomButton.setIcon(swapVertIcon);
        swapVertBottomButton.addActionListener(new SwapSecondColumnPairListener(this));

        descriptionLabel.setText(ServiceLocator.getInstance().getString("textOverlay.overlayTextDescr"));
        // The label shows the resource string with a colon appended.
        descriptionLabel.setText(descriptionLabel.getText() + ":");

        contentPanel.setLayout(new BorderLayout());

        matchingPanel.setBorder(BorderFactory.createTitledBorder(ServiceLocator.getInstance().getString("textOverlay.matchingParamsTitle")));

        modalityLabel.setText(ServiceLocator.getInstance().getString("hangingProtocolFrame.modalityLabel"));

        // Both match combos get the same four-entry list, so the same index means the same match
        // type for modality and body part.
        populateMatchingTypes(modalityMatchCombo);
        modalityMatchCombo.addActionListener(new EditActionListener2(this));

        // Editable so modalities outside the populated list can be typed; onModalityChanged turns
        // editing off again when the match type is set to any.
        modalityCombo.setEditable(true);

        populateModalities();

        bodyPartLabel.setText(ServiceLocator.getInstance().getString("hangingProtocolFrame.bodyPartExaminedLabel"));

        populateMatchingTypes(bodyPartMatchCombo);
        bodyPartMatchCombo.addActionListener(new ForwardActionListener(this));

        lateralityLabel.setText(ServiceLocator.getInstance().getString("hangingProtocolFrame.lateralityLabel"));

        populateLateralities();

        imageLateralityLabel.setText(ServiceLocator.getInstance().getString("hangingProtocolFrame.imageLateralityLabel"));

        populateImageLateralities();

        frameLateralityLabel.setText(ServiceLocator.getInstance().getString("hangingProtocolFrame.frameLateralityLabel"));

        populateFrameLateralities();

        viewPositionLabel.setText(ServiceLocator.getInstance().getString("hangingProtocolFrame.viewPositionLabel"));

        populateViewPositions();

        viewCodeLabel.setText(ServiceLocator.getInstance().getString("hangingProtocolFrame.viewCodeLabel"));

        populateViewCodes();

        // Made editable so typed body parts are accepted as values alongside the listed ones.
        bodyPartCombo.setEditable(true);

        populateBodyParts();

        // The seven import buttons share one tooltip text and one icon and do not paint a focus
        // indicator; each receives its own listener object built with this panel.
        importModalityButton.setToolTipText(ServiceLocator.getInstance().getString("hangingProtocolFrame.importFromImage"));

        importModalityButton.setFocusPainted(false);

        importModalityButton.setIcon(importIcon);
        importModalityButton.addActionListener(new ResetActionListener(this));

        importBodyPartButton.setToolTipText(ServiceLocator.getInstance().getString("hangingProtocolFrame.importFromImage"));

        importBodyPartButton.setFocusPainted(false);

        importBodyPartButton.setIcon(importIcon);
        importBodyPartButton.addActionListener(new RemoveAllActionListener2(this));

        importLateralityButton.setToolTipText(ServiceLocator.getInstance().getString("hangingProtocolFrame.importFromImage"));

        importLateralityButton.setFocusPainted(false);

        importLateralityButton.setIcon(importIcon);
        importLateralityButton.addActionListener(new RemoveActionListener2(this));

        importImageLateralityButton.setToolTipText(ServiceLocator.getInstance().getString("hangingProtocolFrame.importFromImage"));

        importImageLateralityButton.setFocusPainted(false);

        importImageLateralityButton.setIcon(importIcon);
        importImageLateralityButton.addActionListener(new SecondaryActionListener(this));

        importFrameLateralityButton.setToolTipText(ServiceLocator.getInstance().getString("hangingProtocolFrame.importFromImage"));

        importFrameLateralityButton.setFocusPainted(false);

        importFrameLateralityButton.setIcon(importIcon);
        importFrameLateralityButton.addActionListener(new TertiaryActionListener(this));

        importViewPositionButton.setToolTipText(ServiceLocator.getInstance().getString("hangingProtocolFrame.importFromImage"));

        importViewPositionButton.setFocusPainted(false);

        importViewPositionButton.setIcon(importIcon);
        importViewPositionButton.addActionListener(new QuaternaryActionListener(this));

        importViewCodeButton.setToolTipText(ServiceLocator.getInstance().getString("hangingProtocolFrame.importFromImage"));

        importViewCodeButton.setFocusPainted(false);

        importViewCodeButton.setIcon(importIcon);
        importViewCodeButton.addActionListener(new ImportPositionFieldListener(this));

        GroupLayout matchingPanelLayout = new GroupLayout(matchingPanel);
        matchingPanel.setLayout(matchingPanelLayout);
        // Horizontally the modality and body part rows let their value combo stretch, while the
        // five laterality and view rows keep preferred sizes and end with a gap that absorbs the
        // remaining width.
        matchingPanelLayout.setHorizontalGroup(
            matchingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(matchingPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(matchingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(matchingPanelLayout.createSequentialGroup()
                        .addComponent(bodyPartLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(bodyPartMatchCombo, -2, -1, -2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(bodyPartCombo, 0, -1, 32767)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(importBodyPartButton, -2, -1, -2))
                    .addGroup(matchingPanelLayout.createSequentialGroup()
                        .addGroup(matchingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(matchingPanelLayout.createSequentialGroup()
                                .addComponent(lateralityLabel)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(lateralityCombo, -2, -1, -2)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(importLateralityButton, -2, -1, -2))
                            .addGroup(matchingPanelLayout.createSequentialGroup()
                                .addComponent(imageLateralityLabel)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(imageLateralityCombo, -2, -1, -2)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(importImageLateralityButton, -2, -1, -2))
                            .addGroup(matchingPanelLayout.createSequentialGroup()
                                .addComponent(frameLateralityLabel)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(frameLateralityCombo, -2, -1, -2)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(importFrameLateralityButton, -2, -1, -2))
                            .addGroup(matchingPanelLayout.createSequentialGroup()
                                .addComponent(viewPositionLabel)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(viewPositionCombo, -2, -1, -2)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(importViewPositionButton, -2, -1, -2))
                            .addGroup(matchingPanelLayout.createSequentialGroup()
                                .addComponent(viewCodeLabel)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(viewCodeCombo, -2, -1, -2)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(importViewCodeButton, -2, -1, -2)))
                        .addGap(0, 0, 32767))
                    .addGroup(matchingPanelLayout.createSequentialGroup()
                        .addComponent(modalityLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(modalityMatchCombo, -2, -1, -2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(modalityCombo, 0, -1, 32767)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(importModalityButton, -2, -1, -2)))
                .addContainerGap())
        );
        // Linking gives all seven first-column combos one common width and all seven labels
        // another, so the rows line up in columns.
        matchingPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {bodyPartMatchCombo, frameLateralityCombo, imageLateralityCombo, lateralityCombo, modalityMatchCombo, viewCodeCombo, viewPositionCombo});
        matchingPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {frameLateralityLabel, imageLateralityLabel, bodyPartLabel, lateralityLabel, modalityLabel, viewCodeLabel, viewPositionLabel});
        // Vertically the rows stack as modality, body part, laterality, image laterality, frame
        // laterality, view position and view code, each aligning its label and combos on the text
        // baseline.
        matchingPanelLayout.setVerticalGroup(
            matchingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(matchingPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(matchingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(matchingPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(modalityLabel)
                        .addComponent(modalityCombo, -2, -1, -2)
                        .addComponent(modalityMatchCombo, -2, -1, -2))
                    .addComponent(importModalityButton, -2, -1, -2))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(matchingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(matchingPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(bodyPartLabel)
                        .addComponent(bodyPartMatchCombo, -2, -1, -2)
                        .addComponent(bodyPartCombo, -2, -1, -2))
                    .addComponent(importBodyPartButton, -2, -1, -2))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(matchingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(matchingPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(lateralityLabel)
                        .addComponent(lateralityCombo, -2, -1, -2))
                    .addComponent(importLateralityButton, -2, -1, -2))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(matchingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(matchingPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(imageLateralityLabel)
                        .addComponent(imageLateralityCombo, -2, -1, -2))
                    .addComponent(importImageLateralityButton, -2, -1, -2))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(matchingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(importFrameLateralityButton, -2, -1, -2)
                    .addGroup(matchingPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(frameLateralityLabel)
                        .addComponent(frameLateralityCombo, -2, -1, -2)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(matchingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(importViewPositionButton, -2, -1, -2)
                    .addGroup(matchingPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(viewPositionLabel)
                        .addComponent(viewPositionCombo, -2, -1, -2)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(matchingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(importViewCodeButton, -2, -1, -2)
                    .addGroup(matchingPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(viewCodeLabel)
                        .addComponent(viewCodeCombo, -2, -1, -2)))
                .addContainerGap(-1, 32767))
        );
        // Each import button is linked in height to its row's combos, so buttons and combos in a
        // row have one height.
        matchingPanelLayout.linkSize(SwingConstants.VERTICAL, new Component[] {imageLateralityCombo, importImageLateralityButton});
        matchingPanelLayout.linkSize(SwingConstants.VERTICAL, new Component[] {importLateralityButton, lateralityCombo});
        matchingPanelLayout.linkSize(SwingConstants.VERTICAL, new Component[] {frameLateralityCombo, importFrameLateralityButton});
        matchingPanelLayout.linkSize(SwingConstants.VERTICAL, new Component[] {importViewPositionButton, viewPositionCombo});
        matchingPanelLayout.linkSize(SwingConstants.VERTICAL, new Component[] {importViewCodeButton, viewCodeCombo});
        matchingPanelLayout.linkSize(SwingConstants.VERTICAL, new Component[] {bodyPartCombo, bodyPartMatchCombo, importBodyPartButton});
        matchingPanelLayout.linkSize(SwingConstants.VERTICAL, new Component[] {modalityCombo, modalityMatchCombo, importModalityButton});

        // The output panel holds the text colour and text size controls under its own titled
        // border.
        outputPanel.setBorder(BorderFactory.createTitledBorder(ServiceLocator.getInstance().getString("textOverlay.outputParamsTitle")));

        overlayColorLabel.setText(ServiceLocator.getInstance().getString("textOverlay.overlayTextColor"));

        // The colour combo offers no default-colour choice and does not show the colour value as
        // text.
        overlayColorCombo.setAllowDefaultColor(false);
        overlayColorCombo.setColorValueVisible(false);

        sizeLabel.setText(ServiceLocator.getInstance().getString("textOverlay.overlayTextSize"));

        // A new JSlider starts at 0..100 with value 50; setting the maximum first clamps the value
        // to 10, then the minimum and value give the range -10..10 at 0, which stands for a size
        // factor of 1.0.
        sizeSlider.setMaximum(10);
        sizeSlider.setMinimum(-10);
        sizeSlider.setValue(0);

        resetSizeButton.setText(ServiceLocator.getInstance().getString("generic.reset"));

        resetSizeButton.setMargin(new Insets(4, 4, 4, 4));
        resetSizeButton.setIcon(resetIcon);
        // The reset button carries both text and the reset icon, with a listener object built with
        // this panel.
        resetSizeButton.addActionListener(new ResetSizeSliderListener(this));

        GroupLayout outputPanelLayout = new GroupLayout(outputPanel);
        outputPanel.setLayout(outputPanelLayout);
        // The colour combo has a preferred width of 120 and the slider a preferred width of 0;
        // linkSize below gives both the larger of their widths, and the non-resizable parallel
        // group keeps the two rows at that shared width.
        outputPanelLayout.setHorizontalGroup(
            outputPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(outputPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(outputPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addGroup(outputPanelLayout.createSequentialGroup()
                        .addComponent(overlayColorLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(overlayColorCombo, -2, 120, -2))
                    .addGroup(outputPanelLayout.createSequentialGroup()
                        .addComponent(sizeLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(sizeSlider, -2, 0, 32767)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(resetSizeButton, -2, -1, -2)
                .addContainerGap(-1, 32767))
        );
        // Linking the two labels aligns the colour combo and the slider at the same left edge.
        outputPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {overlayColorLabel, sizeLabel});
        outputPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {overlayColorCombo, sizeSlider});
        outputPanelLayout.setVerticalGroup(
            outputPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(outputPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(outputPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(overlayColorLabel)
                    .addComponent(overlayColorCombo, -2, -1, -2))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(outputPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(sizeLabel)
                    .addComponent(sizeSlider, -2, -1, -2)
                    .addComponent(resetSizeButton, -2, -1, -2))
                .addContainerGap(-1, 32767))
        );
        outputPanelLayout.linkSize(SwingConstants.VERTICAL, new Component[] {overlayColorCombo, overlayColorLabel});
        // The size label, slider and reset button share one height so the last row lines up.
        outputPanelLayout.linkSize(SwingConstants.VERTICAL, new Component[] {sizeLabel, resetSizeButton, sizeSlider});

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // The top row holds the description label and field with a fixed 190-pixel gap after the
        // field; below it the matching and output panels share one column, and contentPanel, which
        // holds the preview, takes the rest of the width with a preferred width of 558.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(descriptionLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(descriptionField)
                        .addGap(190, 190, 190))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(matchingPanel, -1, -1, 32767)
                            .addComponent(outputPanel, -1, -1, 32767))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(contentPanel, -1, 558, 32767)))
                .addContainerGap())
        );
        // Vertically the matching panel keeps its preferred height, an 18-pixel gap follows, and
        // the output panel stretches to fill the rest, while contentPanel beside them has a
        // preferred height of 481 and can grow.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(descriptionLabel)
                    .addComponent(descriptionField, -2, -1, -2))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(contentPanel, -1, 481, 32767)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(matchingPanel, -2, -1, -2)
                        .addGap(18, 18, 18)
                        .addComponent(outputPanel, -1, -1, 32767)))
                .addContainerGap())
        );
    }

    /**
     * Enables the body part value combo and its import button for any match type other than index
     * 0, and disables both for index 0. loadFromParams sets the same states itself because it runs
     * with the match combo's listeners removed.
     */
    final void onBodyPartChanged(ActionEvent evt)
    {
        if (bodyPartMatchCombo.getSelectedIndex() > 0)
        {
            importBodyPartButton.setEnabled(true);
            bodyPartCombo.setEnabled(true);
        }
        else
        {
            importBodyPartButton.setEnabled(false);
            bodyPartCombo.setEnabled(false);
        }
    }

    /**
     * Enables the modality value combo and makes it editable for any match type other than index
     * 0, and disables it and turns editing off for index 0. Unlike the body part handler it leaves
     * the modality import button alone.
     */
    final void onModalityChanged(ActionEvent evt)
    {
        if (modalityMatchCombo.getSelectedIndex() > 0)
        {
            modalityCombo.setEnabled(true);
            modalityCombo.setEditable(true);
        }
        else
        {
            modalityCombo.setEnabled(false);
            modalityCombo.setEditable(false);
        }
    }

    /**
     * Imports laterality from the selected image. The form is saved first because the final
     * loadFromParams rewrites every control from the frame, so unsaved edits would be lost without
     * it. The laterality is stored with match type 2; after the reload the combo can show only R
     * or L, and any other letter leaves it as it was.
     */
    final void importStudyField(ActionEvent evt)
    {
        ImagePanel selImgPanel = getViewerAtCenter();
        if(selImgPanel == null)
        {
            return;
        }

        saveToParams();
        DicomImage dicomImage = selImgPanel.getImage();
        // If the image or its DataSet is absent, the save and reload still run with no attribute
        // changed.
        if (dicomImage != null)
        {
            DataSet dset = dicomImage.getDataSet();
            if (dset != null)
            {
                frameParams.setLaterality(dset.getLaterality());
                frameParams.setLateralityMatchType(2);
            }
        }
        loadFromParams();
    }

    /**
     * Same sequence for image laterality, which the form can show as R, L, U or B after the
     * reload.
     */
    final void importSeriesField(ActionEvent evt)
    {
        ImagePanel selImgPanel = getViewerAtCenter();
        if (selImgPanel == null)
        {
            return;
        }

        saveToParams();
        DicomImage dicomImage = selImgPanel.getImage();
        if (dicomImage != null)
        {
            DataSet dset = dicomImage.getDataSet();
            if (dset != null)
            {
                frameParams.setImageLaterality(dset.getImageLaterality());
                frameParams.setImageLateralityMatchType(2);
            }
        }
        loadFromParams();
    }

    /**
     * Same sequence for frame laterality, read at dicomImage.getStackIndex(), so the value can
     * differ between stack positions of the same DataSet.
     */
    final void importInstanceField(ActionEvent evt)
    {
        ImagePanel selImgPanel = getViewerAtCenter();
        if(selImgPanel == null)
        {
            return;
        }

        saveToParams();
        DicomImage dicomImage = selImgPanel.getImage();
        if (dicomImage != null)
        {
            DataSet dset = dicomImage.getDataSet();
            if (dset != null)
            {
                frameParams.setFrameLaterality(dset.getFrameLaterality(dicomImage.getStackIndex()));
                frameParams.setFrameLateralityMatchType(2);
            }
        }
        loadFromParams();
    }

    /**
     * Same sequence for view position; a position outside the fixed list is stored in the frame,
     * but the non-editable combo cannot display it after the reload.
     */
    final void importAcquisitionField(ActionEvent evt)
    {
        ImagePanel selImgPanel = getViewerAtCenter();
        if(selImgPanel == null)
        {
            return;
        }

        saveToParams();
        DicomImage dicomImage = selImgPanel.getImage();
        if (dicomImage != null)
        {
            DataSet dset = dicomImage.getDataSet();
            if (dset != null)
            {
                frameParams.setViewPosition(dset.getViewPosition());
                frameParams.setViewPositionMatchType(2);
            }
        }
        loadFromParams();
    }

    /**
     * Same sequence for view code; loadFromParams shows the code through its localized label, so
     * only codes whose label is in the combo list appear there.
     */
    final void importPositionField(ActionEvent evt)
    {
        ImagePanel selImgPanel = getViewerAtCenter();
        if(selImgPanel == null)
        {
            return;
        }

        saveToParams();
        DicomImage dicomImage = selImgPanel.getImage();
        if (dicomImage != null)
        {
            DataSet dset = dicomImage.getDataSet();
            if (dset != null)
            {
                frameParams.setViewCode(dset.getViewCode());
                frameParams.setViewCodeMatchType(2);
            }
        }
        loadFromParams();
    }

    /**
     * Unlike the laterality and view imports, an existing non-zero match type such as contains (1)
     * or regular expression (3) is kept; only type 0 is raised to equals (2), so importing into a
     * contains rule keeps the contains rule.
     */
    final void importModalityFromImage(ActionEvent evt)
    {
        ImagePanel selImgPanel = getViewerAtCenter();
        if(selImgPanel == null)
        {
            return;
        }

        saveToParams();
        DicomImage dicomImage = selImgPanel.getImage();
        if (dicomImage != null)
        {
            DataSet dset = dicomImage.getDataSet();
            if (dset != null)
            {
                if (frameParams.getModalityMatchType() == 0)
                    frameParams.setModalityMatchType(2);
                frameParams.setModality(dset.getModality());
            }
        }
        loadFromParams();
    }

    /**
     * Same rule as the modality import: type 0 becomes 2, any other type is kept, and the body
     * part text from the DataSet is stored as given.
     */
    final void importBodyPartFromImage(ActionEvent evt)
    {
        ImagePanel selImgPanel = getViewerAtCenter();
        if(selImgPanel == null)
        {
            return;
        }

        saveToParams();
        DicomImage dicomImage = selImgPanel.getImage();
        if (dicomImage != null)
        {
            DataSet dset = dicomImage.getDataSet();
            if (dset != null)
            {
                if (frameParams.getBodyPartExMatchType() == 0)
                    frameParams.setBodyPartExMatchType(2);
                frameParams.setBodyPartEx(dset.getBodyPartExamined());
            }
        }
        loadFromParams();
    }

    /**
     * Exchanges the top-left and top-right overlay line groups of the frame, saving the form first
     * and reloading it last so edits survive the swap. tempGroup is duplicated before the first
     * copyFrom changes the top-left group, so it still holds the earlier top-left lines when they
     * are copied into top-right.
     */
    final void swapTopRowPair(ActionEvent evt)
    {
        // The corner panels are shown here, hidden again inside saveToParams, and refreshed by
        // loadFromParams at the end.
        this.previewPanel.showCornerPanels();

        saveToParams();
        TextOverlayGroup tempGroup = frameParams.getTopLeftLines().duplicate();
        frameParams.getTopLeftLines().copyFrom(frameParams.getTopRightLines().duplicate());
        frameParams.getTopRightLines().copyFrom(tempGroup);
        loadFromParams();
    }

    /**
     * Same three-step swap for the bottom-left and bottom-right groups.
     */
    final void swapBottomRowPair(ActionEvent evt)
    {
        this.previewPanel.showCornerPanels();

        saveToParams();
        TextOverlayGroup tempGroup = frameParams.getBottomLeftLines().duplicate();
        frameParams.getBottomLeftLines().copyFrom(frameParams.getBottomRightLines().duplicate());
        frameParams.getBottomRightLines().copyFrom(tempGroup);
        loadFromParams();
    }

    /**
     * Same swap down the left column: top-left and bottom-left exchange lines.
     */
    final void swapFirstColumnPair(ActionEvent evt)
    {
        this.previewPanel.showCornerPanels();

        saveToParams();
        TextOverlayGroup tempGroup = frameParams.getTopLeftLines().duplicate();
        frameParams.getTopLeftLines().copyFrom(frameParams.getBottomLeftLines().duplicate());
        frameParams.getBottomLeftLines().copyFrom(tempGroup);
        loadFromParams();
    }

    /**
     * Same swap down the right column: top-right and bottom-right exchange lines.
     */
    final void swapSecondColumnPair(ActionEvent evt)
    {
        this.previewPanel.showCornerPanels();

        saveToParams();
        TextOverlayGroup tempGroup = frameParams.getTopRightLines().duplicate();
        frameParams.getTopRightLines().copyFrom(frameParams.getBottomRightLines().duplicate());
        frameParams.getBottomRightLines().copyFrom(tempGroup);
        loadFromParams();
    }

    /**
     * Puts the slider back to 0, which saveToParams turns into a factor of 2^0 = 1.0. The slider's
     * change listeners are off while the value is set, and the frame keeps its old factor until
     * the next save.
     */
    final void resetSizeSlider(ActionEvent evt)
    {
        ChangeListener[] listListeners = GUIUtil.removeSliderChangeListeners(sizeSlider);
        sizeSlider.setValue(0);
        GUIUtil.restoreSliderChangeListeners(sizeSlider, listListeners);
    }
}
