package imageviewer.widgets.hierarchy;

import java.awt.event.MouseEvent;
import java.util.ArrayList;

import elrono.dicom2.PatientNode;
import elrono.dicom2.Record;
import elrono.dicom2.Series;
import elrono.dicom2.Study;

/**
 * Mouse and selection callbacks for the patient, study, series and record hierarchy. Press and
 * release are overloaded by node type, so the static type of the node argument picks the method.
 * Studies get separate double-click and right-click callbacks instead. The clickedNodes list is a
 * raw ArrayList; this interface does not fix its element type.
 */
public interface SelectionListener {
   /**
    * The mouse was pressed on the tree patient node.
    *
    * @param event MouseEvent
    * @param node  PatientNode
    */
   void mousePressed(MouseEvent event, PatientNode node, ArrayList clickedNodes);

   /**
    * A study of the tree has been double clicked.
    *
    * @param event MouseEvent
    * @param study Study
    */
   void studyDoubleClicked(MouseEvent event, Study study, ArrayList clickedNodes);

   /**
    * The mouse was pressed on a series of the tree.
    *
    * @param event  MouseEvent
    * @param series Series
    */
   void mousePressed(MouseEvent event, Series series, ArrayList clickedNodes);

   /**
    * The mouse was pressed on a record of the tree.
    *
    * @param event  MouseEvent
    * @param record Record
    */
   void mousePressed(MouseEvent event, Record record, ArrayList clickedNodes);

   /**
    * The mouse was released on the tree patient node.
    *
    *
    * @param event MouseEvent
    * @param node  PatientNode
    */
   void mouseReleased(MouseEvent event, PatientNode node, ArrayList clickedNodes);

   /**
    * A study of the tree has been right clicked.
    *
    * @param event MouseEvent
    * @param study Study
    */
   void studyRightClicked(MouseEvent event, Study study, ArrayList clickedNodes);

   /**
    * The mouse was released on a series of the tree.
    *
    * @param event  MouseEvent
    * @param series Series
    */
   void mouseReleased(MouseEvent event, Series series, ArrayList clickedNodes);

   /**
    * The mouse was released on a record of the tree.
    *
    * @param event  MouseEvent
    * @param record Record
    */
   void mouseReleased(MouseEvent event, Record record, ArrayList clickedNodes);

   /**
    * A patient record has been selected.
    *
    * @param patient PatientNode
    */
   void itemSelected(PatientNode patient);

   /**
    * A study record has been selected.
    *
    * @param study Study
    */
   void itemSelected(Study study);

   /**
    * A series record has been selected.
    *
    * @param series Series
    */
   void itemSelected(Series series);
}
