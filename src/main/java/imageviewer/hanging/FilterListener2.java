/*
 * Callback interface through which a study filter reports which groups of its criteria changed.
 */
package imageviewer.hanging;

public interface FilterListener2 {
    public void filterChanged(StudyFilter newFilter,boolean patientInfoChanged,
                              boolean studyInfoChanged,boolean modalityChanged);        
}
