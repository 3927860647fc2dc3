/*
 * Reads one code content item of a structured report as a feature, turning its concept and some
 * child concepts into integer kinds, text fields and nested Feature and Finding objects.
 * loadFromItem does all of this once and must run before the getters, because getFeatureLabel,
 * getQualifierName and getFeatureScope read the stored content item directly. Features and
 * findings recurse into each other, and each new object shares the same ContentNode reference.
 * matchesReference asks the nested findings whether an image is referenced.
 */
package elrono.report;

import java.util.ArrayList;

import elrono.resources.ServiceLocator;
import elrono.model.DicomImage;

public class Feature
{

/**
 * Each kind field holds -1 when its concept matched none of the listed code pairs, and one of
 * these constants otherwise.
 */
private static final int FEATURE_GENERAL = 0;
private static final int FEATURE_LUNG = 1;
private static final int FEATURE_BREAST = 2;
private static final int FEATURE_COLON = 3;

private ConceptCodeItem contentItem = null;

private int featureKind = -1;
/**
 * Scheme and value must both match exactly: scheme DCM with value 111459 gives FEATURE_GENERAL,
 * while the same value under scheme SRT leaves -1.
 */
private void setFeatureKindFromConcept(CodedConcept codeConcept)
{
  this.featureKind = -1;

  if (codeConcept.getCodingScheme().equals("DCM") && codeConcept.getCodeValue().equals("111459"))
    this.featureKind = Feature.FEATURE_GENERAL;
  else if (codeConcept.getCodingScheme().equals("SRT") && codeConcept.getCodeValue().equals("F-01791"))
    this.featureKind = Feature.FEATURE_LUNG;
  else if (codeConcept.getCodingScheme().equals("SRT") && codeConcept.getCodeValue().equals("F-01792"))
    this.featureKind = Feature.FEATURE_BREAST;
  else if (codeConcept.getCodingScheme().equals("SRT") && codeConcept.getCodeValue().equals("F-01793"))
    this.featureKind = Feature.FEATURE_COLON;
}

private int sourceKind = -1;
/**
 * Uses Finding's SOURCE constants, so a feature and a finding read from the same context concept
 * store the same source number.
 */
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

private int qualifierKind = -1;
private void setQualifierKindFromConcept(CodedConcept codeConcept)
{
  this.qualifierKind = -1;

  if (codeConcept.getCodingScheme().equals("DCM") && codeConcept.getCodeValue().equals("111153"))
    this.qualifierKind = Feature.QUALIFIER_ABSOLUTE;
  else if (codeConcept.getCodingScheme().equals("DCM") && codeConcept.getCodeValue().equals("111154"))
    this.qualifierKind = Feature.QUALIFIER_RELATIVE;
  else if (codeConcept.getCodingScheme().equals("DCM") && codeConcept.getCodeValue().equals("111155"))
    this.qualifierKind = Feature.QUALIFIER_NOCHANGE;
}

private static final int QUALIFIER_ABSOLUTE = 0;
private static final int QUALIFIER_RELATIVE = 1;
private static final int QUALIFIER_NOCHANGE = 2;

private int trendKind = -1;
private void setTrendKindFromConcept(CodedConcept codeConcept)
{
  this.trendKind = -1;

  if (codeConcept.getCodingScheme().equals("DCM") && codeConcept.getCodeValue().equals("111156"))
    this.trendKind = Feature.TREND_INCREASE;
  else if (codeConcept.getCodingScheme().equals("DCM") && codeConcept.getCodeValue().equals("111157"))
    this.trendKind = Feature.TREND_DECREASE;
  else if (codeConcept.getCodingScheme().equals("DCM") && codeConcept.getCodeValue().equals("111158"))
    this.trendKind = Feature.TREND_NOCHANGE;
  else if (codeConcept.getCodingScheme().equals("DCM") && codeConcept.getCodeValue().equals("111159"))
    this.trendKind = Feature.TREND_NEW;
}

private static final int TREND_INCREASE = 0;
private static final int TREND_DECREASE = 1;
private static final int TREND_NOCHANGE = 2;
private static final int TREND_NEW = 3;

private String algorithmName = "";
private String algorithmSource = "";
private String algorithmVersion = "";
private String featureValueText = "";

private ContentNode report = null;
private Feature parentFeature = null;
private Finding parentFinding = null;
private ArrayList subFeatures = new ArrayList();
private ArrayList subFindings = new ArrayList();

public Feature(ContentNode srReference)
{
  this.report = srReference;
}

/**
 * Looks only at direct children (searchDeep false), and for single-valued fields it uses the first
 * match in child order. Each field is reset before its lookup, so an absent child leaves -1 or an
 * empty string. The sub-feature and sub-finding lists are not cleared, so a second call on the
 * same object appends to them.
 */
public void loadFromItem(ConceptCodeItem item)
{
  ConceptCodeItem codeContentItem = null;
  ConceptCodeItem contextItem = null;

  this.contentItem = item;

  CodedConcept codeConcept = null;
  codeConcept = item.getConceptCodeSequence();
  this.setFeatureKindFromConcept(codeConcept);

  this.sourceKind = -1;
  // The source kind comes from the node that ContentNode.findContentDateNode returns, not from
  // this item's children; a null result leaves -1.
  contextItem = ContentNode.findContentDateNode((ContentItem) item);
  if (contextItem != null)
  {
    codeConcept = contextItem.getConceptCodeSequence();
    this.setSourceKindFromConcept(codeConcept);
  }
  
  this.qualifierKind = -1;
  codeContentItem = null;
  ArrayList codeContentItems = new ArrayList();
  item.collectByConcept(codeContentItems, "111016", "DCM", false);   // qualifier
  if (codeContentItems.isEmpty() == false)
  {
    codeContentItem = (ConceptCodeItem) codeContentItems.get(0);
    if (codeContentItem != null)
    {
      codeConcept = codeContentItem.getConceptCodeSequence();
      this.setQualifierKindFromConcept(codeConcept);
    }
  }

  this.trendKind = -1;
  codeContentItem = null;
  ArrayList trendContentItems = new ArrayList();
  item.collectByConcept(trendContentItems, "111057", "DCM", false);   // trend
  if (trendContentItems.isEmpty() == false)
  {
    codeContentItem = (ConceptCodeItem) trendContentItems.get(0);
    if (codeContentItem != null)
    {
      codeConcept = codeContentItem.getConceptCodeSequence();
      this.setTrendKindFromConcept(codeConcept);
    }
  }

  ArrayList subItems = new ArrayList();

  this.algorithmName = "";
  subItems.clear();
  item.collectByConcept(subItems, "111001", "DCM", false);
  // These casts expect the matching child to be a TextItem; a child of another subclass with the
  // same concept raises ClassCastException.
  if (subItems.isEmpty() == false) this.algorithmName = ((TextItem) subItems.get(0)).getText();
  this.algorithmVersion = "";
  subItems.clear();
  item.collectByConcept(subItems, "111003", "DCM", false);
  if (subItems.isEmpty() == false) this.algorithmVersion = ((TextItem) subItems.get(0)).getText();
  this.algorithmSource = "";
  subItems.clear();
  item.collectByConcept(subItems, "111002", "DCM", false);
  if (subItems.isEmpty() == false) this.algorithmSource = ((TextItem) subItems.get(0)).getText();

  this.featureValueText = "";
  subItems.clear();
  item.collectByConcept(subItems, "111011", "DCM", false);
  if (subItems.isEmpty() == false) 
  {
    MeasuredValueItem mvi = (MeasuredValueItem) subItems.get(0);
    // Joins the numeric value and the code value of the item's concept code with one space, so a
    // value of 12.5 with code value mm gives "12.5 mm".
    this.featureValueText = "" + mvi.getNumericValue() + " " + mvi.getConceptCode().getCodeValue();
  }

  subItems.clear();
  item.collectByConcept(subItems, "111015", "DCM", false);
  for (int i = 0; i < subItems.size(); i++)
  {
    ConceptCodeItem ccc = (ConceptCodeItem) subItems.get(i);
    // Each nested feature gets the same report reference and recurses through its own children, so
    // the nesting depth follows the content tree.
    Feature feature =new Feature(report);
    feature.loadFromItem(ccc);
    feature.setParentFeature(this);
    this.subFeatures.add(feature);
  }

  subItems.clear();
  item.collectByConcept(subItems, "111059", "DCM", false);
  for (int i = 0; i < subItems.size(); i++)
  {
    ConceptCodeItem ccc = (ConceptCodeItem) subItems.get(i);
    Finding finding =new Finding(report);
    finding.loadFromItem(ccc);
    finding.setParentFeature(this);
    this.subFindings.add(finding);
  }

}

public ArrayList getSubFeatures() { return this.subFeatures; }
public ArrayList getSubFindings() { return this.subFindings; }
public ConceptCodeItem getContentItem() { return this.contentItem; }
public int getFeatureKind()     { return this.featureKind; }

/**
 * Builds the resource key from this item's concept (scheme DCM and value 111459 give
 * cadMarkers.feature.DCM.111459) and returns "Unknown" when the resources have no string for that
 * key.
 */
public String getFeatureLabel()
{
  CodedConcept codeConcept = this.contentItem.getConceptCodeSequence();
  String languageSettingName = "cadMarkers.feature." + codeConcept.getCodingScheme() + "." + codeConcept.getCodeValue();

  String resourceString = ServiceLocator.getResources().getString(languageSettingName);
  if (resourceString != null) return resourceString;
  return "Unknown";
}
  
public String getAlgorithmName() { return this.algorithmName; }
public String getAlgorithmSource() { return this.algorithmSource; }
public String getAlgorithmVersion() { return this.algorithmVersion; }
public String getFeatureValueText() { return this.featureValueText; }

/**
 * Repeats loadFromItem's first-child lookup of the qualifier code and builds a resource key from
 * its coded concept with the same cadMarkers.feature prefix. A missing child, a null concept or a
 * missing string each give "Unknown".
 */
public String getQualifierName()
{
  String resultText = "Unknown";

  ArrayList codeValueItems = new ArrayList();
  this.contentItem.collectByConcept(codeValueItems, "111016", "DCM", false);
  if (codeValueItems.isEmpty() == false)
  {
    ConceptCodeItem codeValueItem = (ConceptCodeItem) codeValueItems.get(0);
    if (codeValueItem != null)
    {
    CodedConcept codeConcept = codeValueItem.getConceptCodeSequence();
    if (codeConcept != null) 
    { 
      String languageSettingName = "cadMarkers.feature." + codeConcept.getCodingScheme() + "." + codeConcept.getCodeValue();
      resultText = ServiceLocator.getResources().getString(languageSettingName);
      if (resultText == null) resultText = "Unknown";
    }
  }  }

  return resultText;
}

/**
 * Works like getQualifierName, but on the first direct child with the concept that loadFromItem
 * uses for the trend kind.
 */
public String getFeatureScope()
{
  String resultText = "Unknown";

  ArrayList codeValueItems = new ArrayList();
  this.contentItem.collectByConcept(codeValueItems, "111057", "DCM", false);
  if (codeValueItems.isEmpty() == false)
  {
    ConceptCodeItem codeValueItem = (ConceptCodeItem) codeValueItems.get(0);
    if (codeValueItem != null)
    {
    CodedConcept codeConcept = codeValueItem.getConceptCodeSequence();
    if (codeConcept != null) 
    { 
      String languageSettingName = "cadMarkers.feature." + codeConcept.getCodingScheme() + "." + codeConcept.getCodeValue();
      resultText = ServiceLocator.getResources().getString(languageSettingName);
      if (resultText == null) resultText = "Unknown";
    }
  }  }

  return resultText;
}

/**
 * Consults only the nested findings, not the sub-features, and stops at the first match; with no
 * findings the result is false.
 */
public boolean matchesReference(DicomImage image)
{
  for (int c = 0; c < this.subFindings.size(); c++)
  {
    Finding f = (Finding) this.subFindings.get(c);
    if (f.matchesReference(image) == true) return true;
  }

  return false;
}

public void setParentFeature(Feature parentFeature) { this.parentFeature = parentFeature; }
public void setParentFinding(Finding parentFinding) { this.parentFinding = parentFinding; }

}
