package imageviewer.hangingprotocol;

import com.jidesoft.hints.AbstractListIntelliHints;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

import elrono.dicom.DicomAttributeEntry;
import elrono.dictionary.VrTable;
import elrono.resources.ServiceLocator;

/**
 * Hint popup for a text field. Suggestions are strings of the form "(tag) - description", both for
 * the defaults and for search results.
 */
class DicomTagHints extends AbstractListIntelliHints {

    protected JLabel hintLabel;
    final TextOverlayPanel dicomPanel;

    DicomTagHints(TextOverlayPanel dicomPanel, JTextComponent textComponent) {
        super(textComponent);
        this.dicomPanel = dicomPanel;
    }

    @Override
    public JComponent createHintsComponent() {
        JPanel main = (JPanel) super.createHintsComponent();

        hintLabel = new JLabel();
        main.add(hintLabel, BorderLayout.PAGE_START);

        return main;
    }

    @Override
    public boolean updateHints(Object input) {
        // Null input returns false, so no hint list is shown.
        if (input == null) {
            return false;
        }

        // Fill it with data
        Vector objects = new Vector();

        // Trimming means whitespace-only input counts as empty and gets the default list.
        input = input.toString().trim();
        int len = ((String) input).length();

        // When input is empty fill it with the most commonly used tags
        if (len == 0) {

            addDefaultTag(objects, "0010,0010"); // patient's name
            addDefaultTag(objects, "0010,0020"); // patient's id
            addDefaultTag(objects, "0010,0030"); // birth date
            addDefaultTag(objects, "0010,0040"); // sex
            addDefaultTag(objects, "0008,0020"); // study date
            addDefaultTag(objects, "0008,0030"); // study time
            addDefaultTag(objects, "0020,0010"); // study id
            addDefaultTag(objects, "0008,0050"); // accession number

            addDefaultTag(objects, "0008,0060"); // modality
            addDefaultTag(objects, "0008,0070"); // manufacturer
            addDefaultTag(objects, "0008,0090"); // phy name
            addDefaultTag(objects, "0008,1030"); // study description
            addDefaultTag(objects, "0008,0080"); // institution name

            addDefaultTag(objects, "0020,0011"); // series number

            addDefaultTag(objects, "0008,0021"); // series date
            addDefaultTag(objects, "0008,0031"); // series time
            addDefaultTag(objects, "0008,103E"); // series description
            addDefaultTag(objects, "0018,0015"); // body part

            addDefaultTag(objects, "0020,0060"); // laterality
            addDefaultTag(objects, "0020,0062"); // image laterality

            // The default list always has 20 entries, so this branch always returns true.
            this.setListData(objects);

            return (objects.size() > 0);
        }

        // Fill the list based on the full Tag Table
        try {

            // update GUI
            hintLabel.setForeground(Color.DARK_GRAY); // reset to normal text on each try
            hintLabel.setText(ServiceLocator.getResources().getString("textOverlay.matchingDcmAttributes"));

            Iterator iter = dicomPanel.lookupTable.iterator();
            DicomAttributeEntry row;

            // Determine which Entries match, at most 20
            while (iter.hasNext() && (objects.size() < 20)) {
                row = (DicomAttributeEntry) iter.next();
                String descr = "(" + row.getTag() + ") - " + row.getDescription(); // create representation without VR

                // Case-insensitive substring match on the whole string. For example, typing "0010"
                // matches any entry whose tag or description contains 0010.
                if (descr.toLowerCase().indexOf((((String) input).toLowerCase())) >= 0) {
                    objects.add(descr);
                }
            }

            this.setListData(objects);

            return (objects.size() > 0);
        } catch (Throwable e1) {
            this.setListData(new Object[0]);
            hintLabel.setForeground(Color.RED); // something went wrong
            hintLabel.setText(ServiceLocator.getResources().getString("textOverlay.matchingDcmAttributes") + " - Error");

            return true;
        }
    }

    private void addDefaultTag(Vector objects, String tag) {
        // Same format as the search results, so a default entry and a searched entry look alike.
        String data1 = "(" + tag + ") - " + VrTable.getDescription(tag);
        objects.add(data1);
    }
}
