/*
 * Reads one code content item of a structured report as a finding. Its concept becomes a finding
 * kind, and selected direct children become algorithm texts, up to seven formatted measurement
 * strings, and nested Feature and Finding objects. loadFromItem must run first, because the
 * getters and matchesReference read the stored content item. The ContentNode given to the
 * constructor is passed to every nested object, and matchesReference needs it to resolve which
 * images a marker selects.
 */
package elrono.report;

import java.util.ArrayList;

import elrono.resources.ServiceLocator;
import elrono.model.DicomImage;

public class Finding
{
  
private ConceptCodeItem contentItem = null;

/**
 * findingKind takes six distinct values, 0 to 5, across these constants and the ones declared
 * further down, and -1 when no code pair matched.
 */
private static final int FINDING_UNIFOCAL = 0;
private static final int FINDING_MULTIFOCAL = 1;
private static final int FINDING_DIFFUSE = 2;
private int findingKind = -1;

/**
 * These are package-private so that Feature can store the same source numbers.
 */
static final int SOURCE_PRIMARY = 0;
static final int SOURCE_PRIOR = 1;
static final int SOURCE_COMBINED = 2;
/**
 * Each branch requires an exact scheme and value pair. The mass code is the only one accepted
 * under two schemes, so T-04100 under SRT or under SNM3 gives FINDING_MASS.
 */
private void setFindingKindFromConcept(CodedConcept codeConcept)
{
  this.findingKind = -1;

  if (codeConcept.getCodingScheme().equals("SRT") && codeConcept.getCodeValue().equals("F-01796"))
    this.findingKind = Finding.FINDING_UNIFOCAL;
  else if (codeConcept.getCodingScheme().equals("SRT") && codeConcept.getCodeValue().equals("F-01776"))
    this.findingKind = Finding.FINDING_MULTIFOCAL;
  else if (codeConcept.getCodingScheme().equals("SRT") && codeConcept.getCodeValue().equals("F-01775"))
    this.findingKind = Finding.FINDING_DIFFUSE;
  else if (codeConcept.getCodingScheme().equals("DCM") && codeConcept.getCodeValue().equals("111102"))
    this.findingKind = Finding.FINDING_GROWTH;
  else if (codeConcept.getCodingScheme().equals("DCM") && codeConcept.getCodeValue().equals("111100"))
    this.findingKind = Finding.FINDING_CALCIFICATION;
  else if ((codeConcept.getCodingScheme().equals("SRT") || codeConcept.getCodingScheme().equals("SNM3")) && 
    codeConcept.getCodeValue().equals("T-04100"))
    this.findingKind = Finding.FINDING_MASS;
}

private int sourceKind = -1;
private void setSourceKindFromConcept(CodedConcept codeConcept)
{
  this.sourceKind = -1;

  if (codeConcept.getCodingScheme().equals("DCM") && codeConcept.getCodeValue().equals("111150"))
    this.sourceKind = Finding.SOURCE_PRIMARY;
  else if (codeConcept.getCodingScheme().equals("DCM") && codeConcept.getCodeValue().equals("111151"))
    this.sourceKind = Finding.SOURCE_PRIOR;
  else if (codeConcept.getCodingScheme().equals("DCM") && codeConcept.getCodeValue().equals("111152"))
    this.sourceKind = Finding.SOURCE_COMBINED;
}

private static final int FINDING_GROWTH = 5;
private static final int FINDING_CALCIFICATION = 3;
private static final int FINDING_MASS = 4;

private String algorithmName = "";
private String algorithmSource = "";
private String algorithmVersion = "";
private String primaryMeasure = "";
private String secondaryMeasure = "";
private String tertiaryMeasure = "";
/**
 * The trailing comments give the concept code that loadFromItem reads each field from.
 */
private String gradeText = "";       // G-A185
private String annotationA = "";     // R2cn010
private String annotationB = "";     // R2cn012
private String annotationC = "";     // R2cn011

private ContentNode report = null;
private Feature parentFeature = null;
private Finding parentFinding = null;
private ArrayList features = new ArrayList();
private ArrayList subFindings = new ArrayList();

public Finding(ContentNode srReference)
{
  this.report = srReference;
}

/**
 * Every lookup checks direct children only and takes the first match. Each field is reset first,
 * so a missing child leaves an empty string. The features and sub-findings lists are not cleared,
 * so a second call on the same object appends to them.
 */
public void loadFromItem(ConceptCodeItem item)
{
  this.contentItem = item;

  CodedConcept codeConcept = null;
  codeConcept = item.getConceptCodeSequence();
  this.setFindingKindFromConcept(codeConcept);

  this.sourceKind = -1;
  // The source kind comes from the node that ContentNode.findContentDateNode returns for this
  // item; null leaves -1.
  ConceptCodeItem contextItem = ContentNode.findContentDateNode((ContentItem) item);
  if (contextItem != null)
  {
    codeConcept = contextItem.getConceptCodeSequence();
    this.setSourceKindFromConcept(codeConcept);
  }

  ArrayList subItems = new ArrayList();
  this.algorithmName = "";
  subItems.clear();
  item.collectByConcept(subItems, "111001", "DCM", false);
  if (subItems.isEmpty() == false) this.algorithmName = ((TextItem) subItems.get(0)).getText();
  this.algorithmVersion = "";
  subItems.clear();
  item.collectByConcept(subItems, "111003", "DCM", false);
  if (subItems.isEmpty() == false) this.algorithmVersion = ((TextItem) subItems.get(0)).getText();
  this.algorithmSource = "";
  subItems.clear();
  item.collectByConcept(subItems, "111002", "DCM", false);
  if (subItems.isEmpty() == false) this.algorithmSource = ((TextItem) subItems.get(0)).getText();


  this.primaryMeasure = "";
  subItems.clear();
  item.collectByConcept(subItems, "111012", "DCM", false);
  if (subItems.isEmpty() == false) 
  {
    // Formats the numeric value, one space, then the code value of the item's concept code. The
    // cast expects a MeasuredValueItem and throws ClassCastException for any other subclass
    // carrying this concept.
    MeasuredValueItem mvi = (MeasuredValueItem) subItems.get(0);
    this.primaryMeasure = "" + mvi.getNumericValue() + " " + mvi.getConceptCode().getCodeValue();
  }
  this.secondaryMeasure = "";
  subItems.clear();
  item.collectByConcept(subItems, "121242", "DCM", false);
  if (subItems.isEmpty() == false)     
  {
    MeasuredValueItem mvi = (MeasuredValueItem) subItems.get(0);
    this.secondaryMeasure = "" + mvi.getNumericValue() + " " + mvi.getConceptCode().getCodeValue();
  }
  this.tertiaryMeasure = "";
  subItems.clear();
  item.collectByConcept(subItems, "121244", "DCM", false);
  if (subItems.isEmpty() == false)    
  {
    MeasuredValueItem mvi = (MeasuredValueItem) subItems.get(0);
    this.tertiaryMeasure = "" + mvi.getNumericValue() + " " + mvi.getConceptCode().getCodeValue();
  }

  this.gradeText = "";
  subItems.clear();
  // Unlike the measures above, the grade and the three annotations are matched under schemes other
  // than DCM, and the scheme string must also match exactly.
  item.collectByConcept(subItems, "G-A185", "SNM3", false);
  if (subItems.isEmpty() == false)    
  {
    MeasuredValueItem mvi = (MeasuredValueItem) subItems.get(0);
    this.gradeText = "" + mvi.getNumericValue() + " " + mvi.getConceptCode().getCodeValue();
  }

  this.annotationA = "";
  subItems.clear();
  item.collectByConcept(subItems, "R2cn010", "99R2TECH", false);
  if (subItems.isEmpty() == false)    
  {
    MeasuredValueItem mvi = (MeasuredValueItem) subItems.get(0);
    this.annotationA = "" + mvi.getNumericValue() + " " + mvi.getConceptCode().getCodeValue();
  }

  this.annotationB = "";
  subItems.clear();
  item.collectByConcept(subItems, "R2cn012", "99R2TECH", false);
  if (subItems.isEmpty() == false)    
  {
    MeasuredValueItem mvi = (MeasuredValueItem) subItems.get(0);
    this.annotationB = "" + mvi.getNumericValue() + " " + mvi.getConceptCode().getCodeValue();
  }
  this.annotationC = "";
  subItems.clear();
  item.collectByConcept(subItems, "R2cn011", "99R2TECH", false);
  if (subItems.isEmpty() == false)    
  {
    MeasuredValueItem mvi = (MeasuredValueItem) subItems.get(0);
    this.annotationC = "" + mvi.getNumericValue() + " " + mvi.getConceptCode().getCodeValue();
  }

  subItems.clear();
  item.collectByConcept(subItems, "111015", "DCM", false); // feature
  for (int i = 0; i < subItems.size(); i++)
  {
    ConceptCodeItem ccc = (ConceptCodeItem) subItems.get(i);
    // Nested features and findings recurse with the same report reference, so one call builds the
    // whole subtree under this item.
    Feature feature =new Feature(report);
    feature.loadFromItem(ccc);
    feature.setParentFinding(this);
    this.features.add(feature);
  }

  subItems.clear();
  item.collectByConcept(subItems, "111059", "DCM", false);
  for (int i = 0; i < subItems.size(); i++)
  {
    ConceptCodeItem ccc = (ConceptCodeItem) subItems.get(i);
    Finding finding =new Finding(report);
    finding.loadFromItem(ccc);
    finding.setParentFinding(this);
    this.subFindings.add(finding);
  }

}

public ArrayList getFeatures() { return this.features; }
public ArrayList getSubFindings() { return this.subFindings; }
public ConceptCodeItem getContentItem() { return this.contentItem; }
public int getFindingKind()     { return this.findingKind; }

/**
 * Uses the cadMarkers.finding prefix, so the same code pair can have a different label here than
 * in Feature; a missing resource gives "Unknown".
 */
public String getFindingName()
{
  CodedConcept codeConcept = this.contentItem.getConceptCodeSequence();
  String languageSettingName = "cadMarkers.finding." + codeConcept.getCodingScheme() + "." + codeConcept.getCodeValue();

  String resourceString = ServiceLocator.getResources().getString(languageSettingName);
  if (resourceString != null) return resourceString;
  return "Unknown";
}
 
public String getAlgorithmName() { return this.algorithmName; }
public String getAlgorithmSource() { return this.algorithmSource; }
public String getAlgorithmVersion() { return this.algorithmVersion; }
public String getPrimaryMeasure() { return this.primaryMeasure; }
public String getSecondaryMeasure() { return this.secondaryMeasure; }
public String getTertiaryMeasure() { return this.tertiaryMeasure; }
public String getGradeText() { return this.gradeText; }
public String getAnnotationA() { return this.annotationA; }
public String getAnnotationB() { return this.annotationB; }
public String getAnnotationC() { return this.annotationC; }

/**
 * Repeats the context lookup instead of using the stored source kind. It returns true only for the
 * two DCM codes that setSourceKindFromConcept maps to SOURCE_PRIMARY and SOURCE_PRIOR, so a
 * SOURCE_COMBINED context gives false.
 */
public boolean isMeasurementSource()
{
  ConceptCodeItem contextItem = ContentNode.findContentDateNode((ContentItem) this.getContentItem());
  if (contextItem == null) return false;
  if ((contextItem.getConceptCodeSequence().getCodingScheme().equals("DCM") && contextItem.getConceptCodeSequence().getCodeValue().equals("111150")) ||
      (contextItem.getConceptCodeSequence().getCodingScheme().equals("DCM") && contextItem.getConceptCodeSequence().getCodeValue().equals("111151")))
    return true;
  return false;
}

public boolean matchesReference(DicomImage image)
{
  // A spatial coordinate marker is preferred; the image region lookup runs only when none is
  // found.
  GraphicItem marker = ContentNode.findSpatialCoordinate(this.getContentItem());
  if (marker == null) marker = ContentNode.findImageRegion(this.getContentItem());

  // Without a marker or a report reference nothing can be resolved, so the result is false.
  // Otherwise it returns true at the first selected image reference whose isReferencedBy accepts
  // the image.
  if ((marker != null) && (this.report != null))
  {
    ArrayList images = marker.collectSelectedImages(this.report);
    for (int c = 0; c < images.size(); c++)
    {
      ImageReferenceItem reference = (ImageReferenceItem) images.get(c);
      if (reference.isReferencedBy(image) == true) return true;
    }
  }

  return false;
}

public void setParentFeature(Feature parentFeature) { this.parentFeature = parentFeature; }
public void setParentFinding(Finding parentFinding) { this.parentFinding = parentFinding; }

}
