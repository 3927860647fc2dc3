/*
 * Orders patient nodes by a selectable key. Ties are broken by patient id, and the result is
 * flipped for descending order.
 */
package elrono.sort;

import java.util.Comparator;

import elrono.dicom.DateFormatter;
import elrono.dicom.PersonNameElement;
import elrono.dicom2.PatientNode;

public class ItemComparator implements Comparator {

  // Sort key (0=patient name; 1=birth date)
  private int sortKey = 0;

  // Sort direction
  private boolean ascending = true;

  public void setSortKey(int sortKey){
    this.sortKey = sortKey;
  }

  public void setAscending(boolean ascending){
    this.ascending = ascending;
  }

  /**
   * Nodes equal by equals compare as 0 straight away. Key 0 compares formatted names ignoring
   * case. Key 1 compares formatted birth dates as plain strings. Any other key compares the raw
   * patient names ignoring case.
   */
  public int compareItems(PatientNode node1, PatientNode node2){
    if (node1.equals(node2)){
      return(0);
    }

    int compareResult=0;
    PatientNode rNode1=node1;

    if (sortKey == 0){
      String patName1 = PersonNameElement.formatName(node1.getPatientName());
      String patName2 = PersonNameElement.formatName(node2.getPatientName());
      compareResult = patName1.compareToIgnoreCase(patName2);
    } else if (sortKey == 1){
      String birthDate1 = DateFormatter.format(node1.getBirthDate());
      String birthDate2 = DateFormatter.format(node2.getBirthDate());
      compareResult = birthDate1.compareTo(birthDate2);
    } else {
      String rcn1 = node1.getPatientName();
      String rcn2 = node2.getPatientName();
      compareResult = rcn1.compareToIgnoreCase(rcn2);
    }

    if (compareResult == 0){	// when the sort key is equal, sort on patient id
      String pid1 = node1.getPatientId();
      String pid2 = node2.getPatientId();

      compareResult = pid1.compareTo(pid2);
    }

    // Negation comes last, so the patient-id tie-break is reversed too.
    if (!ascending){
      compareResult = -compareResult;
    }

    return(compareResult);
  }

  @Override
  public int compare(Object aObject1, Object aObject2){
    // Elements that are not PatientNode throw ClassCastException.
    return compareItems((PatientNode) aObject1, (PatientNode) aObject2);
  }

}
