/*
 * Builds the options strip for an annotation drawing tool, with two copies of every control: a
 * horizontal panel for the wide layout and a vertical panel for the narrow one, only one of them
 * attached at a time. A click on a check box or series toggle reaches actionPerformed. The handler
 * stores the choice in UserSettings, then applyOptionsToAnnotations copies those stored settings
 * onto the newest selected annotation of the selected image. In the other direction, drawZoomInfo
 * queues a RefreshRunnable whose clearPendingRefresh reads the panel overlay or a selected
 * annotation back into both copies of the check boxes. onLayoutChanged refreshes the tool caption
 * and series toggles and picks which options are visible from the annotation type string.
 */
package imageviewer.tool.measure;

import com.kitfox.svg.app.beans.SVGIcon;

import imageviewer.ImageViewer;
import imageviewer.display.ImagePanel;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.UserSettings;
import imageviewer.settings.ViewerSession;
import imageviewer.tool.Tool;
import imageviewer.utility.GUIUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;

import elrono.cadmarker.Annotation2;
import elrono.cadmarker.CircleAnnotation;
import elrono.cadmarker.ContourAnnotation;
import elrono.cadmarker.LineAnnotation;
import elrono.model.DicomImage;
import elrono.resources.ServiceLocator;

/**
 * The class registers itself as action listener for the series toggles and the three check boxes
 * of both panels. The delete buttons instead run actions fetched from the actions manager.
 */
public class AnnotationToolPanel extends ToolPanelBase implements ActionListener
{
  /**
   * Compared with literals such as "AnnotLine" or "AnnotText" to choose which options are visible
   * and which UserSettings setters a click writes. A value matching none of them leaves option
   * visibility as it was and writes no type-specific setting, but clicks still run
   * applyOptionsToAnnotations.
   */
  private String annotationType = "";
  /**
   * When true, onLayoutChanged disables both series toggles; nothing in this class disables the
   * check boxes.
   */
  private boolean readOnly = false;
  /**
   * The three flags record the last choice passed to setOptionVisibility, which sets the widgets'
   * visibility at the same time.
   */
  private boolean showClosedOption = true;
  private boolean showFilledOption = true;
  private boolean showAnchorOption = true;
  /**
   * Built once by createIcons and shared by the horizontal and vertical delete buttons.
   */
  private SVGIcon deleteSelIcon;
  private SVGIcon deleteAllIcon;

  /**
   * Each horizontal control has a vertical twin, and both sets live as long as the panel. Updates
   * write to both so the detached copy is current when the layout switches.
   */
  private JLabel horizontalActiveToolLabel;
  private JLabel verticalActiveToolLabel;
  private JLabel horizontalToolIconLabel;
  private JLabel verticalToolIconLabel;
  private JToggleButton horizontalApplyToSeriesToggle;
  private JToggleButton verticalApplyToSeriesToggle;
  private JCheckBox horizontalClosedCheckBox;
  private JCheckBox verticalClosedCheckBox;
  private JButton horizontalDeleteAllButton;
  private JButton verticalDeleteAllButton;
  private JButton horizontalDeleteSelButton;
  private JButton verticalDeleteSelButton;
  private JCheckBox horizontalFilledCheckBox;
  private JCheckBox verticalFilledCheckBox;
  private JPanel horizontalPanel;
  private JSeparator horizontalSeparator1;
  private JSeparator horizontalSeparator2;
  private JSeparator horizontalSeparator3;
  private JCheckBox horizontalAnchorCheckBox;
  private JCheckBox verticalAnchorCheckBox;
  private JPanel verticalPanel;

  public AnnotationToolPanel(ImageViewer app, ScreenPanel sp, ToolOptionsContainer opContainer, Tool tool, String annotationType, boolean readOnly)
  {
    super(app, sp, opContainer, tool);
    this.annotationType = annotationType;
    this.readOnly = readOnly;
    // createIcons must run before buildComponents, which puts these icons on the delete buttons;
    // in the reverse order the buttons would receive null icons.
    createIcons();
    buildComponents();

    // Layout mode 1 attaches the horizontal panel and any other mode the vertical one. Both panels
    // and the BorderLayout must already exist, which is why this comes after buildComponents.
    if (this.container.getLayoutMode() == 1)
      showWideLayout();
    else
      showNarrowLayout();
  }

  private void createIcons()
  {
    // Both icons get a square preferred size of GUIUtil.getToolIconSize() on each side, so the two
    // delete buttons show icons of equal size.
    deleteSelIcon = GUIUtil.loadSvgIcon("Delete.svg");
    deleteSelIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
    deleteAllIcon = GUIUtil.loadSvgIcon("DeleteAll.svg");
    deleteAllIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(), GUIUtil.getToolIconSize()));
  }

  @Override
  public void showWideLayout()
  {
    // removeAll drops whichever panel was attached before, so switching layouts never leaves both
    // panels as children.
    removeAll();
    add(horizontalPanel, BorderLayout.CENTER);
    super.showWideLayout();
  }

  @Override
  public void showNarrowLayout()
  {
    removeAll();
    add(verticalPanel, BorderLayout.CENTER);
    super.showNarrowLayout();
  }

  @Override
  public java.awt.Dimension getPreferredSize()
  {
    // Uses the inherited layoutMode field, where 1 means the horizontal panel as in the
    // constructor. The reported size therefore follows the attached panel rather than the fixed
    // size set in buildComponents.
    if (layoutMode == 1)
      return horizontalPanel.getPreferredSize();
    else
      return verticalPanel.getPreferredSize();
  }

  /**
   * Each flag drives the matching check box in both panels. For example (false, true, false) for a
   * rectangle shows only the Filled box in each panel and keeps horizontalSeparator3 visible.
   */
  public void setOptionVisibility(boolean bShowClosed, boolean bShowFilled, boolean bShowAnchor)
  {
    showClosedOption = bShowClosed;
    showFilledOption = bShowFilled;
    showAnchorOption = bShowAnchor;

    horizontalClosedCheckBox.setVisible(bShowClosed);
    verticalClosedCheckBox.setVisible(bShowClosed);

    horizontalFilledCheckBox.setVisible(bShowFilled);
    verticalFilledCheckBox.setVisible(bShowFilled);

    horizontalAnchorCheckBox.setVisible(bShowAnchor);
    verticalAnchorCheckBox.setVisible(bShowAnchor);

    // Hide the separator to the right of these options if none of the check boxes
    // are shown.  We don't have to worry about the vertical panel, because it doesn't 
    // have one.
    if (!bShowClosed && !bShowFilled && !bShowAnchor)
      horizontalSeparator3.setVisible(false);
    else
      horizontalSeparator3.setVisible(true);

    repaint();
  }

  @Override
  public void drawZoomInfo(DicomImage image)
  {
    // Wraps the refresh in a RefreshRunnable, which calls clearPendingRefresh, and passes it to
    // GUIUtil.runOnEventThread instead of updating the check boxes directly here.
    GUIUtil.runOnEventThread(new RefreshRunnable(this), false);
  }

  @Override
  public void onLayoutChanged()
  {
    // Both labels take the active tool's icon and name, the same values buildComponents set at
    // construction.
    horizontalToolIconLabel.setIcon(activeTool.getIcon());
    verticalToolIconLabel.setIcon(activeTool.getIcon());

    horizontalToolIconLabel.setText(activeTool.getDisplayName());
    verticalToolIconLabel.setText(activeTool.getDisplayName());

    // Both toggles are reset from the stored startup setting, which the toggle handlers write, so
    // the two copies agree after a layout change.
    horizontalApplyToSeriesToggle.setSelected(UserSettings.getInstance().isApplyToWholeSeriesEnabledOnStartup());
    horizontalApplyToSeriesToggle.setEnabled(!readOnly);

    verticalApplyToSeriesToggle.setSelected(UserSettings.getInstance().isApplyToWholeSeriesEnabledOnStartup());
    verticalApplyToSeriesToggle.setEnabled(!readOnly);

    // Line shows no options. Polyline, interpolated and free-hand show Closed and Filled.
    // Rectangle and ellipse show only Filled, and text shows only the anchor box. Any other type
    // leaves visibility unchanged.
    if (annotationType.equals("AnnotLine"))
      setOptionVisibility(false, false, false);
    else if (annotationType.equals("AnnotPolyline"))
      setOptionVisibility(true, true, false);
    else if (annotationType.equals("AnnotInterpolated"))
      setOptionVisibility(true, true, false);
    else if (annotationType.equals("AnnotFreeHand"))
      setOptionVisibility(true, true, false);
    else if (annotationType.equals("AnnotRectangle"))
      setOptionVisibility(false, true, false);
    else if (annotationType.equals("AnnotEllipse"))
      setOptionVisibility(false, true, false);
    else if (annotationType.equals("AnnotText"))
      setOptionVisibility(false, false, true);
  }

  @Override
  public void clearPendingRefresh()
  {
    super.clearPendingRefresh();

    // Looks for state in priority order: the selected panel's overlay first, then the newest
    // selected circle, contour or line annotation of its image, otherwise nothing.
    ImagePanel ip = panelManager.getDisplayPanel().getSelectedPanel();

    DicomImage image = null;
    boolean bAppliedSelected = false;

    if (ip != null)
    {
      image = ip.getImage();

      // An overlay wins even when annotations are also selected, and the image's annotation list
      // is then not searched at all.
      if (ip.getOverlay() != null)
      {
        bAppliedSelected = true;
        applyAnnotationState(ip.getOverlay());
      }
    }

    if (!bAppliedSelected && image != null)
    {
      Vector v = image.getAnnotations();

      if (v != null)
      {
        // Start at the last annotation
        for (int i = v.size() - 1; i >= 0 && !bAppliedSelected; i--)
        {
          Annotation2 annot = (Annotation2)v.elementAt(i);

          if (annot.isSelected())
          {
            // Selected annotations of other classes are skipped and the search continues. With a
            // selected circle at index 0 and a selected annotation of another class at index 1,
            // index 1 is passed over and the circle is applied.
            if (annot instanceof ContourAnnotation || annot instanceof CircleAnnotation || annot instanceof LineAnnotation)
            {
              bAppliedSelected = true;
              applyAnnotationState(annot);
            }
          }
        }
      }
    }

    // With null, applyAnnotationState matches no instanceof test and changes nothing, so the check
    // boxes keep their last values when nothing suitable is selected.
    if (!bAppliedSelected)
      applyAnnotationState((Annotation2)null);
  }

  /**
   * Copies one annotation's flags into the check boxes of both panels. Each box is null-checked,
   * so a call before buildComponents has created them does nothing. Circles set Filled and line
   * annotations set the anchor box; any class or contour type not listed changes nothing.
   */
  public void applyAnnotationState(Annotation2 annot)
  {
    if (annot instanceof CircleAnnotation)
    {
      if (horizontalFilledCheckBox != null)
        horizontalFilledCheckBox.setSelected(((CircleAnnotation)annot).isFilled());

      if (verticalFilledCheckBox != null)
        verticalFilledCheckBox.setSelected(((CircleAnnotation)annot).isFilled());
    }
    else if (annot instanceof ContourAnnotation)
    {
      // Contour types 1, 2 and 4 read Filled and Closed the same way. applyOptionsToAnnotations
      // writes them from the polyline, interpolated and free-hand settings respectively.
      if (((ContourAnnotation)annot).getContourType() == 1)
      {
        if (horizontalFilledCheckBox != null)
          horizontalFilledCheckBox.setSelected(((ContourAnnotation)annot).isFilled());

        if (verticalFilledCheckBox != null)
          verticalFilledCheckBox.setSelected(((ContourAnnotation)annot).isFilled());

        if (horizontalClosedCheckBox != null)
          horizontalClosedCheckBox.setSelected(((ContourAnnotation)annot).isClosed());

        if (verticalClosedCheckBox != null)
          verticalClosedCheckBox.setSelected(((ContourAnnotation)annot).isClosed());
      }
      else if (((ContourAnnotation)annot).getContourType() == 2)
      {
        if (horizontalFilledCheckBox != null)
          horizontalFilledCheckBox.setSelected(((ContourAnnotation)annot).isFilled());

        if (verticalFilledCheckBox != null)
          verticalFilledCheckBox.setSelected(((ContourAnnotation)annot).isFilled());

        if (horizontalClosedCheckBox != null)
          horizontalClosedCheckBox.setSelected(((ContourAnnotation)annot).isClosed());

        if (verticalClosedCheckBox != null)
          verticalClosedCheckBox.setSelected(((ContourAnnotation)annot).isClosed());
      }
      else if (((ContourAnnotation)annot).getContourType() == 4)
      {
        if (horizontalFilledCheckBox != null)
          horizontalFilledCheckBox.setSelected(((ContourAnnotation)annot).isFilled());

        if (verticalFilledCheckBox != null)
          verticalFilledCheckBox.setSelected(((ContourAnnotation)annot).isFilled());

        if (horizontalClosedCheckBox != null)
          horizontalClosedCheckBox.setSelected(((ContourAnnotation)annot).isClosed());

        if (verticalClosedCheckBox != null)
          verticalClosedCheckBox.setSelected(((ContourAnnotation)annot).isClosed());
      }
      else if (((ContourAnnotation)annot).getContourType() == 3)
      {
        // Type 3 takes the rectangle setting in applyOptionsToAnnotations, which has no closed
        // value, so only Filled is read here.
        if (horizontalFilledCheckBox != null)
          horizontalFilledCheckBox.setSelected(((ContourAnnotation)annot).isFilled());

        if (verticalFilledCheckBox != null)
          verticalFilledCheckBox.setSelected(((ContourAnnotation)annot).isFilled());
      }
    }
    else if (annot instanceof LineAnnotation)
    {
      if (horizontalAnchorCheckBox != null)
        horizontalAnchorCheckBox.setSelected(((LineAnnotation)annot).isAnchorShown());

      if (verticalAnchorCheckBox != null)
        verticalAnchorCheckBox.setSelected(((LineAnnotation)annot).isAnchorShown());
    }
  }

  // Applies the user's annotation settings to the last selected annotation
  // of the current image.
  public void applyOptionsToAnnotations()
  {
    // Returns without change when no panel is selected, the panel has no image, or the image has
    // no annotation list.
    ImagePanel ip = panelManager.getDisplayPanel().getSelectedPanel();
    DicomImage image = null;

    if (ip != null)
      image = ip.getImage();

    if (image == null)
      return;

    Vector v = image.getAnnotations();
    boolean bAppliedSelected = false;

    if (v == null)
      return;

    // Start at the last annotation
    for (int i = v.size() - 1; i >= 0 && !bAppliedSelected; i--)
    {
      // Walking from the end means only the newest selected annotation gets the settings. With
      // selected annotations at indices 1 and 4, index 4 is updated, the loop stops, and index 1
      // keeps its old flags.
      Annotation2 annot = (Annotation2)v.elementAt(i);

      if (annot.isSelected())
      {
        // Values come from UserSettings, not from the check boxes, so every click handler must
        // store its setting before calling this method. The circle test comes before the contour
        // test.
        if (annot instanceof CircleAnnotation)
          ((CircleAnnotation)annot).setFilled(UserSettings.getInstance().isEllipseFilled());
        else if (annot instanceof ContourAnnotation)
        {
          if (((ContourAnnotation)annot).getContourType() == 1)
          {
            ((ContourAnnotation)annot).setFilled(UserSettings.getInstance().isPolylineFilled());
            ((ContourAnnotation)annot).setClosed(UserSettings.getInstance().isPolylineClosed());
          }

          else if (((ContourAnnotation)annot).getContourType() == 2)
          {
            ((ContourAnnotation)annot).setFilled(UserSettings.getInstance().isInterpolatedFilled());
            ((ContourAnnotation)annot).setClosed(UserSettings.getInstance().isInterpolatedClosed());
          }

          else if (((ContourAnnotation)annot).getContourType() == 4)
          {
            ((ContourAnnotation)annot).setFilled(UserSettings.getInstance().isFreeHandFilled());
            ((ContourAnnotation)annot).setClosed(UserSettings.getInstance().isFreeHandClosed());
          }

          else if (((ContourAnnotation)annot).getContourType() == 3)
            ((ContourAnnotation)annot).setFilled(UserSettings.getInstance().isRectangleFilled());
        }
        else if (annot instanceof LineAnnotation)
          ((LineAnnotation)annot).setAnchorShown(UserSettings.getInstance().isTextAnchorShown());

        // Set for any selected annotation, even one no branch above handles, so such a newest
        // selection ends the loop with nothing changed. clearPendingRefresh instead skips those
        // and keeps searching.
        bAppliedSelected = true;
      }
    }
  }

  private void buildComponents()
  {
    // Every widget is created before any is configured, because the GroupLayout calls below refer
    // to all of them together.
    horizontalPanel = new javax.swing.JPanel();
    horizontalActiveToolLabel = new javax.swing.JLabel();
    horizontalToolIconLabel = new javax.swing.JLabel();
    horizontalSeparator1 = new javax.swing.JSeparator();
    horizontalApplyToSeriesToggle = new javax.swing.JToggleButton();
    horizontalSeparator2 = new javax.swing.JSeparator();
    horizontalAnchorCheckBox = new javax.swing.JCheckBox();
    horizontalFilledCheckBox = new javax.swing.JCheckBox();
    horizontalClosedCheckBox = new javax.swing.JCheckBox();
    horizontalSeparator3 = new javax.swing.JSeparator();
    horizontalDeleteSelButton = new javax.swing.JButton();
    horizontalDeleteAllButton = new javax.swing.JButton();
    verticalPanel = new javax.swing.JPanel();
    verticalActiveToolLabel = new javax.swing.JLabel();
    verticalToolIconLabel = new javax.swing.JLabel();
    verticalApplyToSeriesToggle = new javax.swing.JToggleButton();
    verticalAnchorCheckBox = new javax.swing.JCheckBox();
    verticalFilledCheckBox = new javax.swing.JCheckBox();
    verticalClosedCheckBox = new javax.swing.JCheckBox();
    verticalDeleteSelButton = new javax.swing.JButton();
    verticalDeleteAllButton = new javax.swing.JButton();

    horizontalActiveToolLabel.setFont(horizontalActiveToolLabel.getFont().deriveFont(horizontalActiveToolLabel.getFont().getStyle() | Font.BOLD));
    // Captions for labels, toggles and check boxes come from ViewerSession's viewerConfig keys;
    // the delete button captions come from ServiceLocator resources.
    horizontalActiveToolLabel.setText(ViewerSession.getInstance().viewerConfig.getString("tool.activeToolLabel"));

    horizontalToolIconLabel.setText(activeTool.getDisplayName());
    horizontalToolIconLabel.setIcon(activeTool.getIcon());

    horizontalSeparator1.setOrientation(javax.swing.SwingConstants.VERTICAL);
    horizontalApplyToSeriesToggle.setText(ViewerSession.getInstance().viewerConfig.getString("tool.meas.applyToWholeSeriesCaption"));
    horizontalApplyToSeriesToggle.setMargin(new java.awt.Insets(1, 14, 1, 14));
    horizontalApplyToSeriesToggle.addActionListener(this);
    horizontalSeparator2.setOrientation(javax.swing.SwingConstants.VERTICAL);
    horizontalAnchorCheckBox.setText(ViewerSession.getInstance().viewerConfig.getString("tool.annot.showAnchorPointCaption"));
    horizontalAnchorCheckBox.addActionListener(this);
    horizontalFilledCheckBox.setText(ViewerSession.getInstance().viewerConfig.getString("tool.annot.filledCaption"));
    horizontalFilledCheckBox.addActionListener(this);
    horizontalClosedCheckBox.setText(ViewerSession.getInstance().viewerConfig.getString("tool.annot.closedCaption"));
    horizontalClosedCheckBox.addActionListener(this);
    horizontalSeparator3.setOrientation(javax.swing.SwingConstants.VERTICAL);
    // setAction copies the action's properties, such as its name and icon, onto the button. The
    // setText and setIcon calls after it override those; placed before it, they would be replaced
    // by the action's values.
    horizontalDeleteSelButton.setAction(panelManager.getActionsManager().getAction("imageDelSelAnnotsSelImage"));
    horizontalDeleteSelButton.setText(ServiceLocator.getResources().getString("tool.annot.delSelectedCaption"));
    horizontalDeleteSelButton.setMargin(new java.awt.Insets(1, 14, 1, 14));
    horizontalDeleteSelButton.setIcon(deleteSelIcon);
    horizontalDeleteAllButton.setAction(panelManager.getActionsManager().getAction("imageDeleteAllNonMeasAnnotations"));
    horizontalDeleteAllButton.setText(ServiceLocator.getResources().getString("tool.annotText.delAllAnnotCaption"));
    horizontalDeleteAllButton.setMargin(new java.awt.Insets(1, 14, 1, 14));
    horizontalDeleteAllButton.setIcon(deleteAllIcon);

    // Horizontally a single row: tool caption over tool name, separator, the three buttons
    // stacked, separator, the Closed, Filled and Anchor boxes side by side, then separator 3 and a
    // trailing gap that can stretch to Short.MAX_VALUE.
    javax.swing.GroupLayout horizontalPanelLayout = new javax.swing.GroupLayout(horizontalPanel);
    horizontalPanel.setLayout(horizontalPanelLayout);
    horizontalPanelLayout.setHorizontalGroup(
            horizontalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(horizontalPanelLayout.

                    createSequentialGroup().addContainerGap().addGroup(horizontalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(horizontalToolIconLabel).addComponent(horizontalActiveToolLabel)).addGap(22, 22, 22).addComponent(horizontalSeparator1, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE).addGap(18, 18, 18).addGroup(horizontalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(horizontalApplyToSeriesToggle).addComponent(horizontalDeleteSelButton).addComponent(horizontalDeleteAllButton)).addGap(16, 16, 16).addComponent(horizontalSeparator2, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE).addGap(18, 18, 18).addComponent(horizontalClosedCheckBox).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED).addComponent(horizontalFilledCheckBox).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED).addComponent(horizontalAnchorCheckBox).addGap(18, 18, 18).addComponent(horizontalSeparator3, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE).addContainerGap(156, Short.MAX_VALUE)));
    // Gives the two labels one shared width and the three buttons another, so each column lines
    // up.
    horizontalPanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[]
            {horizontalActiveToolLabel, horizontalToolIconLabel});
    horizontalPanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[]
            {horizontalApplyToSeriesToggle, horizontalDeleteAllButton, horizontalDeleteSelButton});
    // Vertically the separators span the full height beside a stack. Its first band holds the
    // check boxes on a shared baseline, the series toggle over Delete Selected, and the caption
    // over the tool name; Delete All sits below that band with a stretchable gap under it.
    horizontalPanelLayout.setVerticalGroup(
            horizontalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(horizontalPanelLayout.

                    createSequentialGroup().addContainerGap().addGroup(horizontalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(horizontalSeparator3).addComponent(horizontalSeparator2).addComponent(horizontalSeparator1).addGroup(horizontalPanelLayout.createSequentialGroup().addGroup(horizontalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(horizontalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(horizontalClosedCheckBox).addComponent(horizontalFilledCheckBox).addComponent(horizontalAnchorCheckBox)).addGroup(horizontalPanelLayout.createSequentialGroup().addComponent(horizontalApplyToSeriesToggle).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(horizontalDeleteSelButton)).addGroup(horizontalPanelLayout.createSequentialGroup().addComponent(horizontalActiveToolLabel).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(horizontalToolIconLabel))).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(horizontalDeleteAllButton).addGap(0, 6, Short.MAX_VALUE))).addContainerGap()));
    // The three buttons also share one height, so the stack in the middle column stays even.
    horizontalPanelLayout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[]
            {horizontalApplyToSeriesToggle, horizontalDeleteAllButton, horizontalDeleteSelButton});

    // The vertical panel repeats the horizontal setup for the same captions, listeners and
    // actions, so either layout drives the same settings.
    verticalActiveToolLabel.setFont(verticalActiveToolLabel.getFont().deriveFont(verticalActiveToolLabel.getFont().getStyle() | Font.BOLD));
    verticalActiveToolLabel.setText(ViewerSession.getInstance().viewerConfig.getString("tool.activeToolLabel"));

    verticalToolIconLabel.setText(activeTool.getDisplayName());
    verticalToolIconLabel.setIcon(activeTool.getIcon());

    verticalApplyToSeriesToggle.setText(ViewerSession.getInstance().viewerConfig.getString("tool.meas.applyToWholeSeriesCaption"));
    verticalApplyToSeriesToggle.addActionListener(this);
    verticalAnchorCheckBox.setText(ViewerSession.getInstance().viewerConfig.getString("tool.annot.showAnchorPointCaption"));
    verticalAnchorCheckBox.addActionListener(this);

    verticalFilledCheckBox.setText(ViewerSession.getInstance().viewerConfig.getString("tool.annot.filledCaption"));
    verticalFilledCheckBox.addActionListener(this);
    verticalClosedCheckBox.setText(ViewerSession.getInstance().viewerConfig.getString("tool.annot.closedCaption"));
    verticalClosedCheckBox.addActionListener(this);

    verticalDeleteSelButton.setAction(panelManager.getActionsManager().getAction("imageDelSelAnnotsSelImage"));
    verticalDeleteSelButton.setText(ServiceLocator.getResources().getString("tool.annot.delSelectedCaption"));
    // The vertical delete buttons keep default margins, unlike the horizontal ones set to 1, 14,
    // 1, 14.
    verticalDeleteSelButton.setIcon(deleteSelIcon);
    verticalDeleteAllButton.setAction(panelManager.getActionsManager().getAction("imageDeleteAllNonMeasAnnotations"));
    verticalDeleteAllButton.setText(ServiceLocator.getResources().getString("tool.annotText.delAllAnnotCaption"));
    verticalDeleteAllButton.setIcon(deleteAllIcon);

    javax.swing.GroupLayout verticalPanelLayout = new javax.swing.GroupLayout(verticalPanel);
    verticalPanel.setLayout(verticalPanelLayout);
    // The narrow layout is one left-aligned column holding all eight controls and no separators.
    verticalPanelLayout.setHorizontalGroup(
            verticalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(verticalPanelLayout.

                    createSequentialGroup().addContainerGap().addGroup(verticalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(verticalAnchorCheckBox).addComponent(verticalFilledCheckBox).addComponent(verticalClosedCheckBox).addComponent(verticalToolIconLabel).addComponent(verticalActiveToolLabel).addComponent(verticalApplyToSeriesToggle).addComponent(verticalDeleteSelButton).addComponent(verticalDeleteAllButton)).addContainerGap(-1, Short.MAX_VALUE)));
    verticalPanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[]
            {verticalApplyToSeriesToggle, verticalDeleteAllButton, verticalDeleteSelButton});
    // Top to bottom: caption, tool name, series toggle, Closed, Filled, Anchor, Delete Selected,
    // Delete All, with 18-pixel gaps before the toggle, the check boxes and the delete buttons.
    verticalPanelLayout.setVerticalGroup(
            verticalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(verticalPanelLayout.

                    createSequentialGroup().addContainerGap().addComponent(verticalActiveToolLabel).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(verticalToolIconLabel).addGap(18, 18, 18).addComponent(verticalApplyToSeriesToggle).addGap(18, 18, 18).addComponent(verticalClosedCheckBox).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(verticalFilledCheckBox).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(verticalAnchorCheckBox).addGap(18, 18, 18).addComponent(verticalDeleteSelButton).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(verticalDeleteAllButton).addContainerGap(-1, Short.MAX_VALUE)));
    setPreferredSize(new java.awt.Dimension(150, 85));
    // The BorderLayout set here is what the BorderLayout.CENTER constraint in showWideLayout and
    // showNarrowLayout relies on, so it must be in place before the constructor picks a layout.
    setLayout(new BorderLayout());
  }

  @Override
  public void actionPerformed(ActionEvent ev)
  {
    // Dispatches on the source object's identity. A horizontal control and its vertical twin reach
    // handlers that write the same UserSettings key, and no handler sets the twin's check state
    // itself.
    if (ev.getSource() == horizontalApplyToSeriesToggle)
      onHorizontalSeriesToggle(ev);
    else if (ev.getSource() == horizontalAnchorCheckBox)
      onHorizontalAnchorChanged(ev);
    else if (ev.getSource() == horizontalFilledCheckBox)
      onHorizontalFilledChanged(ev);
    else if (ev.getSource() == horizontalClosedCheckBox)
      onHorizontalClosedChanged(ev);
    else if (ev.getSource() == verticalApplyToSeriesToggle)
      onVerticalSeriesToggle(ev);
    else if (ev.getSource() == verticalAnchorCheckBox)
      onVerticalAnchorChanged(ev);
    else if (ev.getSource() == verticalFilledCheckBox)
      onVerticalFilledChanged(ev);
    else if (ev.getSource() == verticalClosedCheckBox)
      onVerticalClosedChanged(ev);
  }

  private void onHorizontalSeriesToggle(ActionEvent ev)
  {
    // Only the stored startup preference changes here; this class takes no other action on the
    // toggle.
    UserSettings.getInstance().setApplyToWholeSeriesEnabledOnStartup(horizontalApplyToSeriesToggle.isSelected());
  }

  private void onHorizontalAnchorChanged(ActionEvent ev)
  {
    // Only the text type stores the anchor preference. For other types the click still runs
    // applyOptionsToAnnotations, using whatever values are already stored.
    if (annotationType.equals("AnnotText"))
      UserSettings.getInstance().setTextAnchorShown(horizontalAnchorCheckBox.isSelected());

    applyOptionsToAnnotations();
  }

  private void onHorizontalFilledChanged(ActionEvent ev)
  {
    // Each type writes its own filled setting; line, text and unknown types write none.
    if (annotationType.equals("AnnotPolyline"))
      UserSettings.getInstance().setPolylineFilled(horizontalFilledCheckBox.isSelected());
    else if (annotationType.equals("AnnotInterpolated"))
      UserSettings.getInstance().setInterpolatedFilled(horizontalFilledCheckBox.isSelected());
    else if (annotationType.equals("AnnotFreeHand"))
      UserSettings.getInstance().setFreeHandFilled(horizontalFilledCheckBox.isSelected());
    else if (annotationType.equals("AnnotRectangle"))
      UserSettings.getInstance().setRectangleFilled(horizontalFilledCheckBox.isSelected());
    else if (annotationType.equals("AnnotEllipse"))
      UserSettings.getInstance().setEllipseFilled(horizontalFilledCheckBox.isSelected());

    // Runs after the setting is written, since applyOptionsToAnnotations reads UserSettings rather
    // than the check box.
    applyOptionsToAnnotations();
  }

  private void onHorizontalClosedChanged(ActionEvent ev)
  {
    // Rectangle and ellipse have no closed setting here; onLayoutChanged hides this box for those
    // types.
    if (annotationType.equals("AnnotPolyline"))
      UserSettings.getInstance().setPolylineClosed(horizontalClosedCheckBox.isSelected());
    else if (annotationType.equals("AnnotInterpolated"))
      UserSettings.getInstance().setInterpolatedClosed(horizontalClosedCheckBox.isSelected());
    else if (annotationType.equals("AnnotFreeHand"))
      UserSettings.getInstance().setFreeHandClosed(horizontalClosedCheckBox.isSelected());


    applyOptionsToAnnotations();
  }

  private void onVerticalSeriesToggle(ActionEvent ev)
  {
    // Writes the same setting as the horizontal toggle, read from the vertical copy.
    UserSettings.getInstance().setApplyToWholeSeriesEnabledOnStartup(verticalApplyToSeriesToggle.isSelected());
  }

  private void onVerticalAnchorChanged(ActionEvent ev)
  {
    // Same rule as the horizontal anchor handler: only the text type stores the preference before
    // the settings are applied.
    if (annotationType.equals("AnnotText"))
      UserSettings.getInstance().setTextAnchorShown(verticalAnchorCheckBox.isSelected());

    applyOptionsToAnnotations();
  }

  private void onVerticalFilledChanged(ActionEvent ev)
  {
    // Mirrors onHorizontalFilledChanged, reading the vertical box, so both layouts update the same
    // per-type filled settings.
    if (annotationType.equals("AnnotPolyline"))
      UserSettings.getInstance().setPolylineFilled(verticalFilledCheckBox.isSelected());
    else if (annotationType.equals("AnnotInterpolated"))
      UserSettings.getInstance().setInterpolatedFilled(verticalFilledCheckBox.isSelected());
    else if (annotationType.equals("AnnotFreeHand"))
      UserSettings.getInstance().setFreeHandFilled(verticalFilledCheckBox.isSelected());
    else if (annotationType.equals("AnnotRectangle"))
      UserSettings.getInstance().setRectangleFilled(verticalFilledCheckBox.isSelected());
    else if (annotationType.equals("AnnotEllipse"))
      UserSettings.getInstance().setEllipseFilled(verticalFilledCheckBox.isSelected());

    applyOptionsToAnnotations();
  }

  private void onVerticalClosedChanged(ActionEvent ev)
  {
    // Mirrors onHorizontalClosedChanged; rectangle, ellipse, line and text types store nothing
    // here.
    if (annotationType.equals("AnnotPolyline"))
      UserSettings.getInstance().setPolylineClosed(verticalClosedCheckBox.isSelected());
    else if (annotationType.equals("AnnotInterpolated"))
      UserSettings.getInstance().setInterpolatedClosed(verticalClosedCheckBox.isSelected());
    else if (annotationType.equals("AnnotFreeHand"))
      UserSettings.getInstance().setFreeHandClosed(verticalClosedCheckBox.isSelected());

    // The setting is stored first so the selected annotation picks up the new closed value.
    applyOptionsToAnnotations();
  }
}
