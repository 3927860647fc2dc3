package elrono.report;

import java.util.ArrayList;

import elrono.dataset.DataSet;
import elrono.dicom.DataElement;
import elrono.dicom.FloatElement;
import elrono.dicom.SequenceItem;

/**
 * Content item holding graphic data and the label of the graphic layer it belongs to.
 */
public class GraphicItem extends ContentItem {
    
    /**
     * Content item holding graphic data and the label of the graphic layer it belongs to.
     * Coordinates stay null when 0070,0022 is absent, and the label stays empty when 0070,0023 is
     * absent.
     */
    protected float[] coordinates = null;
    protected String layerLabel = "";
    
    @Override
    public void loadFromItem(DataSet ds, SequenceItem content) {
        super.loadFromItem(ds, content);
        
        // Grab the coordinates of the graphical annotation
        FloatElement coordinatesElement = (FloatElement)content.getElement("0070,0022");
        if (coordinatesElement != null) coordinates = coordinatesElement.getFloatValues();
        
        // Grab the label of the graphical layer that this annotation belongs to
        DataElement el = content.getElement("0070,0023");
        if (el != null) layerLabel = el.getValue();
    }
    
    @Override
    public void saveToItem(SequenceItem content, int group, DataSet ds, String creator) {
        super.saveToItem(content, group, ds, creator);
    }
    
    public float[] getCoordinates() {
        return coordinates;
    }
    
    public String getLayerLabel() {
        return layerLabel;
    }
    
    /**
     * Extracts a linear arrayList of all images referenced in the "selected from" tags.
     * 
     * @param report report used to look up referenced content items
     * @return arrayList of the referenced image items
     */
    public ArrayList collectSelectedImages(StructuredReport report) {
        // Returns an empty list when there are no children. Only "SELECTED FROM" children are
        // considered, with relationship and value type compared ignoring case.
        ArrayList selImages = new ArrayList();
        
        for (int idx = 0; idx < children.size(); idx++) {
            ContentItem item = (ContentItem)children.get(idx);
            
            // Annotations can be selected from an image directly using a "SELECTED FROM" tag
            if (item.getRelationshipType().equalsIgnoreCase("SELECTED FROM") &&
                item.getValueType().equalsIgnoreCase("IMAGE")) {
                 
                // Assumes any child with value type IMAGE is an ImageReferenceItem.
                ImageReferenceItem img = (ImageReferenceItem)item;
                selImages.add(img);
            
            // A "SELECTED FROM" item may also refer to another content item of the report;
            // that item is used when it is an image.
            } else if (item.getRelationshipType().equalsIgnoreCase("SELECTED FROM") && 
                       item.getReferencedSegments() != null) {
                
                // Reached only for non-IMAGE children. The referenced segments are resolved
                // through the report, and a link that resolves to nothing is skipped.
                ContentItem linked = report.findItem(item.getReferencedSegments());
                if (linked != null && linked.getValueType().equalsIgnoreCase("IMAGE")) {
                    selImages.add((ImageReferenceItem)linked);
                }
            }
        }
        
        return selImages;
    }
    
    @Override
    public void printTo(ContentVisitor visitor, StringBuffer sb, int level, Object context) {
        if (visitor != null) visitor.visitGraphic(this, sb, level, context);
    }
}
