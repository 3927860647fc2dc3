/*
 * Groups studies under a freshly generated uid, starting with the main panel's hanging protocol
 * and then any extra studies given. It also holds ImageGeometry values by string key. getMembers
 * returns the live member list itself.
 */
package imageviewer.display;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import elrono.model.Study;
import elrono.util.StringReplacer;

public class DisplaySetTemplate {
    
    private String uid;
    private ArrayList members = new ArrayList();
    private HashMap attributes = new HashMap();
    
    public DisplaySetTemplate(StudyDisplayPanel mainPanel, List additional) {
        uid = StringReplacer.generateUid();
        addMember(mainPanel.getHangingProtocol());
        if (additional != null) {
            for (int i=0; i<additional.size(); i++) {
                addMember( (Study) additional.get(i));
            }
        }
    }
    
    public String getUid() {
        return uid;
    }
    
    public ImageGeometry getAttribute(String key) {
        return (ImageGeometry) attributes.get(key);
    }
    
    public ArrayList getMembers() {
        return members;
    }
    
    public boolean containsMember(Study study) {
        return members.contains(study);
    }

    public void putAttribute(String key, ImageGeometry value) {
        attributes.put(key, value);
    }
    
    public final void addMember(Study study) {
        // Nulls and studies already present (by equals) are ignored, so the list never holds
        // duplicates. The method is final, so subclasses cannot override the calls the constructor
        // makes.
        if (study != null && !members.contains(study)) {
            members.add(study);
        }
    }
    
    public void removeMember(Study study) {
        members.remove(study);
    }

}
