package imageviewer.display;

import imageviewer.ImageViewer;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.ClientSettings;
import imageviewer.settings.ViewerSession;
import imageviewer.hanging.DisplayPreset;
import imageviewer.hanging.HangingProtocol;
import imageviewer.hanging.HangingProtocolStep;
import imageviewer.hanging.ScreenLayout;
import imageviewer.hanging.ViewSpec;

import java.util.ArrayList;

import elrono.dataset.DataSet;
import elrono.dicom.DateFormatter;
import elrono.dicom.TimeFormatter;
import elrono.dicom2.ExportContext;
import elrono.dicom2.PatientNode;
import elrono.model.Series;
import elrono.model.Study;
import elrono.util.StringUtil;

/**
 * Model a group of studies that qualify for the same
 * rule.
 *
 */
public class HangingGroup {


  /**
   * Studies are kept newest first by addImage. Every study beyond one counts as a prior in
   * satisfies.
   */
  private HangingProtocolStep spec;
  private ArrayList images = new ArrayList();
  private Study referenceImage;


  /**
   * Create a generic group with any qualifying rule
   * @param step - The hanging protocol step
   * @param study - the reference study
   * @return The new group
   */
  public static HangingGroup create(HangingProtocolStep step, Study study) {
    // Returns null when the study or step is missing, when the study has no primary data set, when
    // the protocol rejects the study, or when the prior count fails the step.
    if(study==null)
      return null ;

    // We need a step to continue
    if(step==null)
      return null;

    ClientSettings.getInstance().getHangingProtocols();
    HangingProtocol hp = step.getOwner();

    // Get an image instance
    DataSet img = study.findPrimaryDataSet();
    if(img == null)
      return null;


    Object item = null;
    // Deal with patient equality
    if( !hp.matches(study) ) {
      return null;
    }

    HangingGroup group = new HangingGroup();
    group.setSpec(step);
    group.setReferenceImage(study);
    group.images.add(study);
    // Other loaded studies join only if their patient record equals this one, so studies of other
    // patients are never grouped.
    PatientNode patient = img.createPatientRecord((ExportContext) null);
    ArrayList images = ViewerSession.getInstance().getClient().getPixelHandler().getSeriesList();



    for(int i1 = 0; i1<images.size(); ++i1) {
      DataSet ref_img = ((Study)images.get(i1)).findPrimaryDataSet();
      if(ref_img != null) {
        PatientNode patient2 = ref_img.createPatientRecord((ExportContext) null);
        // Skips the reference study by identity, so it is never added twice.
        if(images.get(i1) == study)
          continue;
        if( patient2.equals( patient )) {
          // Candidates are matched on their primary data set, while the reference study is matched
          // as a study.
          if( hp.matches( ref_img ) ) {
            group.addImage((Study)images.get(i1));
          }
        }
      }
    }

    // Return the group if it satisfies the condition of the
    // hanging protocol step (i.e. number of prior studies)
    if( !group.satisfies(step) )
      return null;

    return group;
  }


  /**
   * Create a group according to the settings. Returns null if a
   * group cannot be created.
   * @param study The study on which the group is based
   * @return A new HangingGroup instance if the possible image group satisfies
   *         the constraints. Otherwise returns null
   */
  public static HangingGroup createFor(Study study) {



    // Get an image instance
    DataSet img = study.findPrimaryDataSet();
    if(img == null)
      return null;

    // Get the current clients settings
    ClientSettings settings = ClientSettings.getInstance();

    // Build on matched protocols only
    ArrayList matched = settings.getHangingProtocols().findMatches(img);
    if( matched.isEmpty() )
      return null;

    // Create the image group. Scan all hanging protocols for a
    // valid image group
    for(int i = 0; i<matched.size(); i++) {
      HangingProtocol hp = (HangingProtocol)matched.get(i);


      for(int j=0; j<hp.getStepCount(); j++) {
        HangingGroup group = HangingGroup.create(hp.getStep(j), study);
        if(group != null)
          return group;
      }
    }

    return null;
  }


  /**
   * Check if the hanging protocol step specifies views for the
   * given study of this group.
   * @param study  The image to check matching with hanging protocols
   * @return <code>true</code> If we can reuse the regular
   *          hanging protocol settings, <code>false<code>
   *          otherwise.
   */
  public boolean isReadyFor(Study study) {
    // If the study appears more than once, the last matching position decides which views are
    // checked.
    int index = -1;
    for(int i=0; i<images.size(); i++) {
      if(StringUtil.areEqual(study, images.get(i)))
        index = i;
    }
    if(index>=0) {
       ArrayList views = spec.getViews(index);
       if(views != null && !views.isEmpty())
         return true;
    }

    return false;
  }


  /**
   * Check if the group is shown as specified by the hanging protocol step.
   * @return <code>true</code> If all images of the group are present
   *         in the Viewer, <code>false</code> otherwise.
   */
  public boolean isComplete() {
    if(size()==0)
      return false;

    // Only positions 0 to 4 are checked. Studies beyond the fifth never make the group incomplete.
    for(int i=0; i<5; i++) {
      // First check if this image is actually available
      Study candidate = getImage(i);
      if(candidate != null) {
        // Get the viewsets for this image
        ArrayList views = spec.getViews(i);

        // If we have views for this image, do a match
        if(views!=null && !views.isEmpty()) {
          for(int j=0; j<views.size(); j++) {
            // ViewSet for this image
            ScreenLayout vs = (ScreenLayout)views.get(j);

            // Find its viewer
            StudyDisplayPanel studyPanel = findViewer(candidate, vs.getScreenDevIndex());
            if(studyPanel == null)
              return false;

            DisplayPreset preset = studyPanel.getStudyViewPreset();
            // A view counts as shown only if its screen has a panel for the study with a kind-1
            // preset whose source name equals the view name.
            if(preset==null || preset.getKind()!=1 || !StringUtil.areEqual(preset.getSource().getName(), vs.getHangingViewName()))
              return false;
          }
        }
        else {
          // If there clearly are no viewsets specified (which means no hanging protocol
          // specified), we should check if we are not yet shown
          if(isShownInViewers(candidate))
            return false;
        }
      }
      else {
        // Makes everything which should be empty, really empty
        ArrayList views = spec.getViews(i);
        // A position with views but no study means the layout expects a study that is absent.
        if(views!=null && !views.isEmpty()) {
          return false;
        }
      }
    }

    return true;
  }


  /**
   * Refresh the hanging established by the Image Group
   * specification. Configure displays to match the
   * group or add up screens if necessary
   * @param rebind If <code>true</code>, rebind the panels
   *        to their respective Image Series.
   */
  public void refresh(boolean rebind) {
    boolean refreshNeeded = false;

    // Rebinding resets each docking viewer's viewing series before layout. rebindPositions then
    // reselects it afterwards.
    if(rebind)
      restoreDefaults();

    // Keeps the affected collection of panels
    ArrayList collect = new ArrayList();
    ArrayList studies = new ArrayList();
    HangingProtocol proto = spec.getOwner();

    // 1) Lay out the studies as specified by the hanging protocol step
    for(int i = 0; i<size(); i++) {
      // The spec to apply
      Study img2 = getImage(i);
      ArrayList views = spec.getViews(i);
      if( views == null || views.isEmpty() )
        continue;

      // Keep a set of all existing views to be laid out
      // collectively to the screen
      ArrayList group = new ArrayList();

      // Configure the layout of this view
      for(int j = 0; j<views.size(); j++) {
        ScreenLayout vs = (ScreenLayout)views.get(j);

        // Find the view specified
        ViewSpec spec = proto.getViewByName( vs.getHangingViewName() );

        // Find the target screen
        ScreenPanel target = ImageViewer.getInstance().showViewerByDisplayId(vs.getScreenDevIndex());
        // Views aimed at an unknown or non-docking screen are skipped silently.
        if(target==null || !target.isDockable()) {
          continue;
        }

        // Try to  reuse an existing panel in the target layout
        StudyDisplayPanel panel = target.getDisplayPanel().getStudyPanelOnSide(img2, vs.getScreenDockSide());

        // Filter panel existence if object has already been added
        if(panel!=null && collect.contains(panel))
          panel = null;

        // Create new panel if necessary
        if(panel==null) {
          panel = new StudyDisplayPanel(ImageViewer.getInstance(), target.getDisplayPanel());
          panel.setHangingProtocol(img2);
          panel.attachListeners();
          // The study at position 0 is appended; the others are inserted at the view's initial
          // index.
          boolean append = img2.getPosition()==0;

          target.getDisplayPanel().addStudyPanel(panel, vs.getScreenDockSide(), vs.getScreenDockInitIndex(), append);
          refreshNeeded=true;
        }

        // Set the view specification for this panel

        ViewSpec current = null;
        if(panel.getStudyViewPreset()!=null &&
           panel.getStudyViewPreset().getKind()==1)
          current = panel.getStudyViewPreset().getSource();
        // The preset is re-applied only when the screen index or view changed, so refreshNeeded
        // stays false for an unchanged hanging.
        if(panel.getScreenIndex() != i || !StringUtil.areEqual(current, spec)) {
          panel.setScreenIndex(i);
          panel.applyStudyViewPreset(new DisplayPreset(spec, 1), false);
          refreshNeeded = true;
        }

        // Update the display panel itself
        panel.setHangingStep(this.spec);

        // Register the modified collections
        group.add(panel);
        collect.add(panel);
        if(!studies.contains(img2))
          studies.add(img2);
      }

      // Re-apply the layout to all modified panels.
      if(refreshNeeded) {
        // refreshNeeded is not reset per study, so after one change every later study is also
        // re-laid out.
        applyLayout(img2, group);
      }
    }


    // Close the panels of this group's studies that were not laid out above
    attachToViewers(2, collect);


    // 2) Rebind all viewers which hanging image already
    if(refreshNeeded && rebind)
      rebindPositions(studies);


    // 3) Clear the current selection after applying
    clearSelection();
  }

  /**
   * Do the work for layout of single panels, or apply a grid
   * layout to the target screen.
   * @param reference The current active reference
   * @param group Holds a collection of panels to be applied again in layout
   */
  private void applyLayout(Study reference, ArrayList group) {
    boolean ignore_group = false;
    // A grid is used only for two or more panels that all have a kind-1 preset with an
    // auto-hanging source. A single panel always re-applies its own preset.
    if(group.size()>1) {
      // Check if we can layout as grid
      ignore_group = true;
      for(int i=0; i<group.size(); i++) {
        StudyDisplayPanel handler = (StudyDisplayPanel)group.get(i);
        if(!( handler.getStudyViewPreset()!=null && handler.getStudyViewPreset().getKind()==1 &&
              handler.getStudyViewPreset().getSource()!=null && handler.getStudyViewPreset().getSource().isAutoHanging()) ) {
          ignore_group = false;
          break;
        }
        ignore_group = true;
      }
    }
    // Use grid layout if possible to fit all panels
    if(ignore_group) {
      DisplayPanelGroup grid = new DisplayPanelGroup(ImageViewer.getInstance());
      grid.setSource(reference);


      for(int i=0; i<group.size(); i++) {
        grid.addPanel( (StudyDisplayPanel)group.get(i));
      }

      grid.shiftPanels(0);
    }
    else  {
      for(int j=0; j<group.size(); j++) {
        StudyDisplayPanel p = (StudyDisplayPanel)group.get(j);
        p.applyStudyViewPreset(p.getStudyViewPreset(), true);
      }
    }
  }

  /**
   * Set the viewing series of all docking viewers to their selected series.
   */
  public void restoreDefaults() {
    for(int i=0; i< ImageViewer.getInstance().getViewers().size(); i++) {
      if(ImageViewer.getInstance().getViewerAt(i).isDockable()) {
        ScreenDisplayPanel d = ImageViewer.getInstance().getViewerAt(i).getDisplayPanel();
        d.setViewingSeries( d.getSelectedSeries() );
      }
    }
  }

  /**
   * Clear the viewing series on all existing docking frames
   */
  public void clearSelection() {

    // Remove viewing series from all viewers
    for(int i=0; i< ImageViewer.getInstance().getViewers().size(); i++) {
      // Clear active panels
      if(ImageViewer.getInstance().getViewerAt(i).isDockable())
        ImageViewer.getInstance().getViewerAt(i).getDisplayPanel().setViewingSeries((Series)null);
    }
  }


  /**
   * Rebind all viewers to their registered image, if an image
   * is matched.
   *
   * @param filter Additionally filter only <b>some</b> members
   */
  public void rebindPositions(ArrayList filter) {

    // Rebind the viewing series of all docking viewers
    for(int i=0; i< ImageViewer.getInstance().getViewers().size(); i++) {
      if(ImageViewer.getInstance().getViewerAt(i).isDockable()) {
        ScreenDisplayPanel d = ImageViewer.getInstance().getViewerAt(i).getDisplayPanel();
        if(d.getViewingSeries() != null) {
          Study study = d.getViewingSeries().getStudy();
          // A null filter rebinds every docking viewer. Otherwise viewers whose viewing study is
          // null or not in the filter are left alone.
          if(filter != null && (study==null || !filter.contains(study)) )
            continue;
          d.selectSeries(d.getViewingSeries());
          d.activateStudyPanel(d.getViewingSeries().getStudy());
        }
      }
    }
  }


  /**
   * Check if the number of current priors satisfies the minimum
   * and maximum number of priors required by the given
   * hanging protocol step
   * @return <code>true</code> if number of prior studies held matches
   *         the criteria of the hanging protocol, <code>false</code>
   *         otherwise
   */
  public boolean satisfies(HangingProtocolStep stp) {

    // For every valid condition we should have a prior specified
    if(stp.getCondNumPriorsMatchType() == 0) {
      // Condition NUMBER_OF_PRIORS: Less than
      return (images.size()-1) < stp.getCondNumPriors();
    }
    else if(stp.getCondNumPriorsMatchType() == 1) {
      // Condition NUMBER_OF_PRIORS: Equal
      return (images.size()-1) == stp.getCondNumPriors();
    }
    else if(stp.getCondNumPriorsMatchType() == 2) {
      // Condition NUMBER_OF_PRIORS: Greater than
      return (images.size()-1) > stp.getCondNumPriors();
    }
    return true;
  }

  /**
   * set the current reference image
   * @param referenceImage  The current reference
   * image
   */
  public void setReferenceImage(Study referenceImage) {
    this.referenceImage = referenceImage;
  }

  /**
   * Add a new image to the image group
   * @param img   The new image to add
   */
  public void addImage(Study img) {
    boolean joined = false;

    // Insert in right position
    for(int i=0; i<images.size() && !joined; i++) {
      // The key is the formatted start date plus the formatted end time. Keys are compared as
      // strings.
      String curK = DateFormatter.format(img.getStartTime()) +
                          "-" +
                          TimeFormatter.format(img.getEndTime());
      String imgK = DateFormatter.format(((Study)images.get(i)).getStartTime()) +
                          "-" +
                          TimeFormatter.format(((Study)images.get(i)).getEndTime());
      int compare = curK.compareTo(imgK);

      // Inserts before the first study with a smaller key, keeping descending order. Ties fall
      // back to the primary data set's series date and time.
      if (compare > 0) {
        images.add(i, img);
        joined = true;
      } else if (compare == 0) {
        // The study time stamps are equal. Compare the
        // series time stamps
        DataSet vol_ref = img.findPrimaryDataSet();
        DataSet vol_cur = ((Study)images.get(i)).findPrimaryDataSet();

        if (vol_ref != null && vol_cur != null) {
          curK = DateFormatter.format(vol_ref.getSeriesDate()) +
                            "-" +
                            TimeFormatter.format(vol_ref.getSeriesTime());
          imgK = DateFormatter.format(vol_cur.getSeriesDate()) +
                            "-" +
                            TimeFormatter.format(vol_cur.getSeriesTime());
          compare = curK.compareTo(imgK);

          if(compare > 0) {
            images.add(i, img);
            joined = true;
          }
        }
      }
    }

    // Reached when no existing key is smaller, including an empty list, so the study goes last.
    if(!joined) {
      images.add(img);
    }
  }

  /**
   * Get number of images in the list represented by
   * this image group
   * @return The size of the image list
   */
  public int size() {
    return images.size();
  }


  /**
   * Get image at given index.
   * @param num The images index
   * @return The image, or null
   */
  public Study getImage(int num) {
    // Indices at or past the end give null. A negative index throws from ArrayList.get.
    if(num<images.size())
      return (Study)images.get(num);

    return null;
  }

  /**
   * Get the hanging protocol specification that applies
   * to the image group
   * @return The current hanging protocol specification
   */
  public HangingProtocolStep getSpec() {
    return spec;
  }

  /**
   * Set the hanging protocol specification
   * @param spec The specification to set
   */
  public void setSpec(HangingProtocolStep spec) {
    this.spec = spec;
  }




  /**
   * Close the panels showing studies of this image
   * group on all docking viewers.
   * @param plus2 Mode passed on when closing the panels
   * @param exclude Panels to keep open, or null
   * @return <code>true</code> if something needed to be closed,
   *         <code>false</code> if nothing was closed.
   */
  public boolean attachToViewers(int plus2, ArrayList exclude) {
    ArrayList collect = new ArrayList();
    boolean closed = false;

    for(int i=0; i<ImageViewer.getInstance().getViewers().size(); i++) {
      // Consider only docking frames
      if(ImageViewer.getInstance().getViewerAt(i).isDockable()) {
        // Find panels matching an image of this group
        collect.clear();
        ScreenDisplayPanel panelDisplay = ImageViewer.getInstance().getViewerAt(i).getDisplayPanel();
        int count = panelDisplay.getPanelCount();
        for(int j=0; j<count; j++) {
          AbstractDisplayPanel panel = panelDisplay.getPanel(j);
          if(panel instanceof StudyDisplayPanel) {
            StudyDisplayPanel panel2 = (StudyDisplayPanel)panel;
            if(images.contains(panel2.getHangingProtocol())) {
              if(exclude==null || !exclude.contains(panel2))
                collect.add(panel2);
            }

          }
        }

        // Close the panels found
        for(int j=0; j<collect.size(); j++) {
          // Returns true if any close call was made, whatever the panel does with it.
          panelDisplay.closeStudyPanel( (StudyDisplayPanel)collect.get(j), plus2 );
          closed = true;
        }
      }
    }

    return closed;
  }


  /**
   * Tells whether an image of the group is currently shown
   * @param img The study to look for
   * @return <code>true</code> if a docking viewer shows the study
   */
  private boolean isShownInViewers(Study img) {
    for(int j=0; j<ImageViewer.getInstance().getViewerCount(); j++) {
      ScreenPanel v = ImageViewer.getInstance().getViewerAt(j);
      if(v.isDockable() && v.getDisplayPanel().getStudyPanel(img)!=null)
        return true;
    }
    return false;
  }


  /**
   * Find a StudyDisplayPanel matching the specified criteria
   * @param img   The image to match
   * @param deviceID The screen device ID
   * @return The matching panel, or null
   */
  private StudyDisplayPanel findViewer(Study img, int deviceID) {
    ScreenPanel viewer = ImageViewer.getInstance().showViewerByDisplayId(deviceID);
    if(viewer==null)
      return null;

    // Ask viewer if he holds a panel for this image
    StudyDisplayPanel hold = null;
    // Null when no viewer exists for the device or when it has no display panel.
    if(viewer.getDisplayPanel()!=null)
      hold = viewer.getDisplayPanel().getStudyPanel(img);

    return hold;
  }


}
