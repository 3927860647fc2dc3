/*
 * Orders study records by study date and time, or by their parent patients through an embedded
 * ItemComparator. The setters keep that comparator's key and direction in step. Ties left after
 * the chosen key are broken by the study instance UID before the direction is applied.
 */
package elrono.sort;

import java.util.Comparator;

import elrono.dicom.DateFormatter;
import elrono.dicom.TimeFormatter;
import elrono.dicom2.PatientNode;
import elrono.dicom2.Study;

public class RecordComparator implements Comparator {

  // Sort key (0=patient name; 1=birth date, 2=record date)
  private int sortKey = 2;	// default: on study date/time
  private boolean ascending = false;	// default: descending (= first recent)
  /**
   * Receives sort key 0 or 1 and the direction, so patient ordering matches.
   */
  private ItemComparator itemComparator;

  public RecordComparator(){
    itemComparator = new ItemComparator();
  }

  public void setSortKey(int sortKey){
    this.sortKey = sortKey;
    // Other keys leave the embedded comparator's key unchanged, since it is consulted only for
    // keys 0 and 1.
    if ((sortKey == 0) || (sortKey == 1)){
      itemComparator.setSortKey(sortKey);
    }
  }

  public void setAscending(boolean ascending){
    this.ascending = ascending;
    itemComparator.setAscending(ascending);
  }

  public int compareRecords(Study aStudyRecord1, Study aStudyRecord2){
    if (aStudyRecord1.equals(aStudyRecord2)){
      return(0);
    }

    int compareResult=0;
    // Date and time are joined as formatted text, so the comparison is lexicographic on those
    // strings.
    String studyDateTime1 = DateFormatter.format(aStudyRecord1.getStudyDate()) + "-" +
        TimeFormatter.format(aStudyRecord1.getStudyTime());
    String studyDateTime2 = DateFormatter.format(aStudyRecord2.getStudyDate()) + "-" +
        TimeFormatter.format(aStudyRecord2.getStudyTime());

    if (sortKey == 2){
      compareResult = studyDateTime1.compareTo(studyDateTime2);
      /* When the study date&time are equal, use the reference date&time to compare values: */
      if ((compareResult == 0)
          && (aStudyRecord1.getReferenceDate() != null) && (aStudyRecord1.getReferenceTime() != null)
          && (aStudyRecord2.getReferenceDate() != null) && (aStudyRecord2.getReferenceTime() != null)
          && (!aStudyRecord1.getReferenceDate().isEmpty())
          && (!aStudyRecord2.getReferenceDate().isEmpty())) {
        String studyDateTime1Ref = DateFormatter.format(aStudyRecord1.getReferenceDate()) + "-" +
            TimeFormatter.format(aStudyRecord1.getReferenceTime());
        String studyDateTime2Ref = DateFormatter.format(aStudyRecord2.getReferenceDate()) + "-" +
            TimeFormatter.format(aStudyRecord2.getReferenceTime());
        compareResult = studyDateTime1Ref.compareTo(studyDateTime2Ref);
      }
    } else if ((sortKey == 0) || (sortKey == 1)){
      // If either study has no parent, the patient comparison is skipped and the study date and
      // time decide.
      PatientNode node1=(PatientNode) aStudyRecord1.getParent();
      PatientNode node2=(PatientNode) aStudyRecord2.getParent();
      if ((node1 != null) && (node2 != null)){
        compareResult = itemComparator.compareItems(node1, node2);
      }

      // ItemComparator has already applied the direction, so this result is returned before the
      // negation below to avoid flipping it twice.
      if (compareResult != 0){
        return(compareResult);
      }

      // Same patient: the study date and time decide, and this result is negated below when
      // descending.
      compareResult = studyDateTime1.compareTo(studyDateTime2);
    }

    // A sort key outside 0 to 2 leaves compareResult at 0, so only the UID decides.
    if (compareResult == 0){	// when the sort key is equal, sort on study instance uid
      String uid1 = aStudyRecord1.getStudyInstanceUid();
      String uid2 = aStudyRecord2.getStudyInstanceUid();

      compareResult = uid1.compareTo(uid2);
    }

    if (!ascending){
      compareResult = -compareResult;
    }

    return(compareResult);
  }


  @Override
  public int compare(Object aObject1, Object aObject2){
    // Elements that are not Study throw ClassCastException.
    return compareRecords((Study) aObject1, (Study) aObject2);
  }

}
