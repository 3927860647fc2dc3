/*
 * Wraps a structured-report dataset and, on load, turns its coded items into Finding and Feature
 * objects that callers later filter per image. loadFromDataSet lets the superclass load first. It
 * then takes items whose concept name is DCM 111059 (from getSubjectNodes) and DCM 111015 (from
 * getImageNodes), skipping any whose parent code item carries one of those two names, so only the
 * outermost of a nested pair becomes an object. collectEntries and collectReferences only read
 * those lists, so they add nothing until loadFromDataSet has run. The static finders search a code
 * item's SCOORD children for given DCM concept names and return the first hit or null.
 */
package elrono.report;

import java.util.ArrayList;

import elrono.dataset.DataSet;
import elrono.model.DicomImage;

public class ContentNode extends StructuredReport {
	/**
	 * Findings built by loadFromDataSet in the order getSubjectNodes returns them; read by
	 * collectEntries.
	 */
	protected ArrayList subEntries = new ArrayList();
	/**
	 * Features built by loadFromDataSet from the image nodes; read by collectReferences.
	 */
	protected ArrayList subReferences = new ArrayList();

	public ContentNode() {
		templateVersion = "4000";
	}

	public ContentNode(DataSet node) {
		super(node);
		// Assigned after super(node) returns, so this value replaces anything the superclass
		// constructor set.
		templateVersion = "4000";
	}

	@Override
	public void loadFromDataSet() {
		// Runs before the item searches below so they see whatever the superclass has loaded.
		super.loadFromDataSet();

		ArrayList entries = getSubjectNodes();
		Finding entry;

		for (int i = 0; i < entries.size(); i++) {
			ContentItem parent = ((ConceptCodeItem) entries.get(i)).getParent();
			// A code-item parent named DCM 111059 or 111015 means this item sits inside another
			// matching item, so it is skipped. Items with no parent, a non-code parent, or a code
			// parent with any other name are all added; instanceof is already false for null.
			if (parent != null && parent instanceof ConceptCodeItem) {
				CodedConcept n = ((ConceptCodeItem) parent).getConceptName();
				if (!(n.getCodingScheme().equals("DCM") && n.getCodeValue().equals("111059"))) {
					if (!(n.getCodingScheme().equals("DCM") && n.getCodeValue().equals("111015"))) {
						entry = new Finding(this);
						entry.loadFromItem((ConceptCodeItem) entries.get(i));
						subEntries.add(entry);
					}
				}
			} else {
				entry = new Finding(this);
				entry.loadFromItem((ConceptCodeItem) entries.get(i));
				subEntries.add(entry);
			}
		}

		ArrayList features = getImageNodes();
		Feature feature;

		for (int i = 0; i < features.size(); i++) {
			ContentItem parent = ((ConceptCodeItem) features.get(i)).getParent();
			// Same parent filter as the findings loop, applied to the image nodes.
			if (parent != null && parent instanceof ConceptCodeItem) {
				CodedConcept n = ((ConceptCodeItem) parent).getConceptName();
				if (!(n.getCodingScheme().equals("DCM") && n.getCodeValue().equals("111059"))) {
					if (!(n.getCodingScheme().equals("DCM") && n.getCodeValue().equals("111015"))) {
						feature = new Feature(this);
						feature.loadFromItem((ConceptCodeItem) features.get(i));
						subReferences.add(feature);
					}
				}
			} else {
				feature = new Feature(this);
				feature.loadFromItem((ConceptCodeItem) features.get(i));
				subReferences.add(feature);
			}
		}
	}

	/**
	 * Appends to the caller's list without clearing it, keeping only findings that are measurement
	 * sources and match the image, in subEntries order.
	 */
	public void collectEntries(ArrayList entries, DicomImage image) {
		for (int ind = 0; ind < subEntries.size(); ind++) {
			if (((Finding) subEntries.get(ind)).isMeasurementSource() && ((Finding) subEntries.get(ind)).matchesReference(image)) {
				entries.add(subEntries.get(ind));
			}
		}
	}

	/**
	 * Unlike collectEntries, only the image match is tested here.
	 */
	public void collectReferences(ArrayList references, DicomImage image) {
		for (int ind = 0; ind < subReferences.size(); ind++) {
			if (((Feature) subReferences.get(ind)).matchesReference(image)) {
				references.add(subReferences.get(ind));
			}
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ContentNode))
			return false;

		ContentNode peer = (ContentNode) obj;
		// Identity is the SOP instance UID alone, which is what lets registerNode's contains check
		// reject a second copy of the same report.
		return getSopInstanceUid().equals(peer.getSopInstanceUid());
	}

	public boolean hasImageMatch(DicomImage image) {
		ArrayList roots = new ArrayList();
		// Only the first DCM 111028 item is searched; IMAGE items under any later one are ignored,
		// and false comes back when none exists.
		collectItems(roots, "111028", "DCM", false);

		if (!roots.isEmpty()) {
			ContentItem root = (ContentItem) roots.get(0);

			ArrayList images = new ArrayList();
			root.collectByValueType(images, "IMAGE", false);

			for (int i = 0; i < images.size(); i++) {
				ImageReferenceItem item = (ImageReferenceItem) images.get(i);
				if (item.isReferencedBy(image))
					return true;
			}
		}

		return false;
	}

	public String getCodeValue() {
		ArrayList names = new ArrayList();
		// Reads the code of the first DCM 111017 item; returns an empty string when there is no
		// such item or it has no code, so callers never get null.
		collectItems(names, "111017", "DCM", false);

		if (!names.isEmpty()) {
			ConceptCodeItem name = (ConceptCodeItem) names.get(0);
			CodedConcept n = name.getConceptCodeSequence();

			if (n != null)
				return n.getCodeValue();
		}

		return "";
	}

	/**
	 * Same lookup as getCodeValue, returning the code meaning instead.
	 */
	public String getCodeMeaning() {
		ArrayList names = new ArrayList();
		collectItems(names, "111017", "DCM", false);

		if (!names.isEmpty()) {
			ConceptCodeItem name = (ConceptCodeItem) names.get(0);
			CodedConcept n = name.getConceptCodeSequence();

			if (n != null)
				return n.getCodeMeaning();
		}

		return "";
	}

	/**
	 * True when the DCM 111017 item carries a code meaning, the flag set on the images the node
	 * marks.
	 */
	public boolean getCodeMeaningFlag() {
		return getCodeMeaning().length() > 0;
	}

	public ArrayList getSubjectNodes() {
		ArrayList nodes = new ArrayList();

		ArrayList entries = new ArrayList();
		// Gathers every CODE item, then keeps those whose concept name is DCM 111059, in
		// collection order.
		collectItemsByName(entries, "CODE", true);

		ConceptCodeItem item;
		CodedConcept name;

		for (int i = 0; i < entries.size(); i++) {
			item = (ConceptCodeItem) entries.get(i);
			name = item.getConceptName();

			if (name.getCodingScheme().equals("DCM") && name.getCodeValue().equals("111059")) {
				nodes.add((ConceptCodeItem) entries.get(i));
			}
		}

		return nodes;
	}

	public ArrayList getImageNodes() {
		ArrayList nodes = new ArrayList();

		ArrayList entries = new ArrayList();
		// Same scan as getSubjectNodes, keyed on DCM 111015.
		collectItemsByName(entries, "CODE", true);

		ConceptCodeItem item;
		CodedConcept name;

		for (int i = 0; i < entries.size(); i++) {
			item = (ConceptCodeItem) entries.get(i);
			name = item.getConceptName();

			if (name.getCodingScheme().equals("DCM") && name.getCodeValue().equals("111015")) {
				nodes.add((ConceptCodeItem) entries.get(i));
			}
		}

		return nodes;
	}

	public static ConceptCodeItem findContentDateNode(ContentItem root) {
		ArrayList nodes = new ArrayList();
		// First DCM 111056 item under root, or null when there is none.
		root.collectByConcept(nodes, "111056", "DCM", false);

		if (!nodes.isEmpty()) {
			return (ConceptCodeItem) nodes.get(0);
		} else
			return null;
	}

	public static GraphicItem findSpatialCoordinate(ConceptCodeItem codeItem) {
		ArrayList graphics = new ArrayList();
		codeItem.collectByValueType(graphics, "SCOORD", false);

		// Returns the first SCOORD child named DCM 111010; later matches are ignored.
		for (int i = 0; i < graphics.size(); i++) {
			GraphicItem item = (GraphicItem) graphics.get(i);

			CodedConcept n = item.getConceptName();
			if (n.getCodingScheme().equals("DCM") && n.getCodeValue().equals("111010")) {
				return item;
			}
		}

		return null;
	}

	public static GraphicItem findImageRegion(ConceptCodeItem codeItem) {
		ArrayList graphics = new ArrayList();
		codeItem.collectByValueType(graphics, "SCOORD", false);

		for (int i = 0; i < graphics.size(); i++) {
			GraphicItem item = (GraphicItem) graphics.get(i);

			CodedConcept n = item.getConceptName();
			// Any of three DCM names qualifies, and the first SCOORD in collection order wins; no
			// code is preferred over another.
			if (n.getCodingScheme().equals("DCM") && (n.getCodeValue().equals("111041")
					|| n.getCodeValue().equals("111007")
					|| n.getCodeValue().equals("111045")
			)) {
				return item;
			}
		}

		return null;
	}

}
