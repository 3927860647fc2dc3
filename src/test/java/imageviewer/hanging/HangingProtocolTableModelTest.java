/*
 * Exercises HangingProtocolTableModel with the built-in MR, CT and MG protocols. It covers finding
 * matches for a single image or a whole study, per-panel laterality rules, and saving to and
 * loading from XML. It also loads an older protocol layout. Test images are plain data sets
 * carrying a modality and an image laterality element; matches come back in an untyped ArrayList
 * that the tests cast.
 */
package imageviewer.hanging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.ArrayList;

import elrono.dataset.DataSet;
import elrono.dicom.CodeStringElement;
import elrono.model.Study;
import elrono.util.XmlUtil;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class HangingProtocolTableModelTest {

    private static DataSet image(String modality, String imageLaterality) {
        DataSet ds = new DataSet();
        ds.setModality(modality);
        // Laterality goes in as a code string element with tag 0020,0062, which the panel rule
        // test reads back.
        CodeStringElement lat = new CodeStringElement();
        lat.setTag("0020,0062");
        lat.setText(imageLaterality);
        ds.insertElement(lat);
        return ds;
    }

    private static HangingProtocolTableModel defaults() {
        HangingProtocolTableModel model = new HangingProtocolTableModel();
        model.addProtocol(HangingProtocol.createMrProtocol(0));
        model.addProtocol(HangingProtocol.createCtProtocol(0));
        model.addProtocol(HangingProtocol.createMgProtocol(0));
        return model;
    }

    @Test
    public void studyGetsTheProtocolAndViewOfItsModality() {
        // Lower-case ct still matches exactly one of the three protocols.
        ArrayList matched = defaults().findMatches(image("ct", ""));
        assertEquals(1, matched.size());
        HangingProtocol hp = (HangingProtocol) matched.get(0);
        assertEquals("CT Hanging Protocol", hp.getName());
        // The first step's first screen layout names the view; its series tiling is 3 columns by 2
        // rows.
        ScreenLayout sl = (ScreenLayout) hp.getStep(0).getViews(0).get(0);
        ViewSpec view = hp.getViewByName(sl.getHangingViewName());
        assertEquals(3, view.getSeriesCols());
        assertEquals(2, view.getSeriesRows());
        // A modality none of the defaults cover gives an empty list, not null.
        assertTrue(defaults().findMatches(image("XA", "")).isEmpty());
    }

    @Test
    public void studyMatchesWhenAnyOfItsSeriesValuesDoes() {
        // The initializer of an anonymous subclass fills the study's lists. With both CT and MR
        // among its keywords, the MR protocol, added first to defaults, comes first in the result.
        Study study = new Study(null, "study") {
            {
                keywords.add("CT");
                keywords.add("MR");
                physicians.add("CHEST");
            }
        };
        assertEquals("MR Hanging Protocol",
                ((HangingProtocol) defaults().findMatchesByFilter(study).get(0)).getName());

        HangingProtocol head = HangingProtocol.createMrProtocol(0);
        head.setBodyPartEx("head");
        head.setBodyPartExMatchType(1);
        // Under match type 1 the body part rule rejects this study, and type 0 turns it off again.
        assertFalse(head.matches(study));
        head.setBodyPartExMatchType(0);
        assertTrue(head.matches(study));
        // A manufacturer rule under type 1 makes the study fail again.
        head.setManufacturer("acme");
        head.setManufacturerMatchType(1);
        assertFalse(head.matches(study));
    }

    @Test
    public void panelRuleTakesOnlyImagesOfItsLaterality() {
        // Rule for panel 1. Type 2 compares laterality ignoring case, so r matches R, L does not,
        // and a null image never matches.
        PanelHangingRule rule = new PanelHangingRule(null, 1);
        rule.setImageLaterality("R");
        rule.setImageLateralityMatchType(2);
        assertTrue(rule.matches(image("MG", "r")));
        assertFalse(rule.matches(image("MG", "L")));
        assertFalse(rule.matches(null));
    }

    @Test
    public void protocolsSurviveSaveAndLoad() {
        HangingProtocolTableModel model = defaults();
        HangingProtocol mg = model.getProtocolByName("MG Hanging Protocol");
        // Adds an action and a custom attribute rule to the MG protocol so that the round trip has
        // to carry them too.
        ActionReference action = new ActionReference();
        action.setActionLevel(1);
        action.setActionId("invert");
        mg.getStep(1).addAction(action);
        AttrMatchRule custom = new AttrMatchRule();
        custom.setTagPath("0008,0068");
        custom.setValue("FOR PRESENTATION");
        // findRule(1, false) gives panel 1's rule in the CC view, which is also where the custom
        // rule is read back after loading.
        mg.getViewByName("Mammo CC view").findRule(1, false).getCustomRules().addRule(custom);

        Document doc = XmlUtil.newDocument();
        // The model writes under this element and loading reads the same in-memory element; no
        // text is produced in between.
        Element root = XmlUtil.addChild(doc, doc, "HangingProtocols", (String) null);
        model.saveToXml(doc, root);
        HangingProtocolTableModel loaded = new HangingProtocolTableModel();
        loaded.loadFromXml(root);

        assertEquals(3, loaded.protocolCount());
        // Matching an MG image against the loaded model shows the loaded protocol works, not
        // merely that it exists.
        HangingProtocol hp = (HangingProtocol) loaded.findMatches(image("MG", "R")).get(0);
        assertEquals("MG Hanging Protocol", hp.getName());
        assertEquals(3, hp.getViewCount());
        assertEquals("MLO Step", hp.getStep(1).getStepName());
        assertEquals("invert", hp.getStep(1).getAction(0).getActionId());
        assertEquals(1, hp.getStep(1).getAction(0).getActionLevel());
        ScreenLayout sl = (ScreenLayout) hp.getStep(1).getViews(0).get(0);
        assertEquals("Mammo MLO view", sl.getHangingViewName());
        // Panel 2 of the CC view must keep its laterality, view code and horizontal alignment from
        // the default MG protocol.
        PanelHangingRule left = hp.getViewByName("Mammo CC view").findRule(2, false);
        assertEquals("L", left.getImageLaterality());
        assertEquals("R-10242", left.getViewCode());
        assertEquals(0, left.getAlignHoriz());
        PanelHangingRule right = hp.getViewByName("Mammo CC view").findRule(1, false);
        assertEquals("FOR PRESENTATION", right.getCustomRules().getRule(0).getValue());
        assertFalse(hp.getViewByName("Mammo CC view").isAutoHanging());
    }

    @Test
    public void oldProtocolFormatLoadsAsEqualsMatchWithOneStep() throws Exception {
        // Older layout: a modality without a match type, a list of screen indexes and one rule for
        // the current study.
        String xml = "<HangingProtocol><ProtName>Old</ProtName><Modality>CT</Modality>"
                + "<OpenOnScreensDevIndexesCurStudy>1</OpenOnScreensDevIndexesCurStudy>"
                + "<HangingRulesCurStudy><HangingRuleStudy>"
                + "<ScreenDevIndex SortedByX=\"true\">1</ScreenDevIndex>"
                + "<HangingViewName>Axial</HangingViewName>"
                + "</HangingRuleStudy></HangingRulesCurStudy></HangingProtocol>";
        Document doc = XmlUtil.getDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        HangingProtocol hp = new HangingProtocol();
        hp.loadFromXml(doc.getDocumentElement());

        // The missing match type loads as 2, the case-insensitive comparison, so ct matches CT.
        assertEquals(2, hp.getModalityMatchType());
        assertTrue(hp.matches(image("ct", "")));
        assertEquals(1, hp.getStepCount());
        // Screen index 1 is the ScreenDevIndex given in the old rule.
        ScreenLayout sl = hp.getStep(0).getView(0, 1);
        assertEquals("Axial", sl.getHangingViewName());
    }
}
