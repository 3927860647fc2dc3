/*
 * Builds a Swing options panel with a bold title, the active tool's icon and name, two check boxes
 * and a toggle, each bound to a startup flag in the UserSettings singleton. The constructor
 * creates the controls, then picks a layout from the container's layout mode. onLayoutChanged
 * loads the controls from the settings, and actionPerformed writes each user change back. The
 * toggle is enabled only while the annotation box is checked and the panel is not read-only.
 */
package imageviewer.tool.measure;

import imageviewer.ImageViewer;
import imageviewer.jobs.ScreenPanel;
import imageviewer.settings.UserSettings;
import imageviewer.tool.Tool;

import elrono.resources.ServiceLocator;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * Options panel for the area measurement tools (polygon and ellipse area): show the measurement on
 * screen, create an annotation from it, and apply it to the whole series. The controls write to
 * the shared user settings, as the other measurement panels do. The wide layout lines them up in a
 * row, the narrow one stacks them.
 */
public class AreaToolPanel extends ToolPanelBase implements ActionListener {

    /**
     * When true, the apply-to-whole-series toggle stays disabled.
     */
    private boolean readOnly = false;

    private JPanel contentPanel;
    private JLabel titleLabel;
    private JLabel toolLabel;
    private JCheckBox showCheck;
    private JCheckBox createCheck;
    private JToggleButton applyToggle;

    public AreaToolPanel(ImageViewer viewer, ScreenPanel screenPanel, ToolOptionsContainer container, Tool tool, boolean readOnly) {
        super(viewer, screenPanel, container, tool);
        this.readOnly = readOnly;
        // initComponents has to run before either layout method, because both replace the layout
        // of contentPanel, which it creates.
        initComponents();
        // Layout mode 1 gives the row layout; any other value gives the stacked one.
        if (this.container.getLayoutMode() == 1) {
            showWideLayout();
        } else {
            showNarrowLayout();
        }
    }

    @Override
    public void showWideLayout() {
        // The content panel gets its new manager before the base class acts, and revalidate then
        // makes Swing lay the panel out again with it.
        contentPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        super.showWideLayout();
        revalidate();
    }

    @Override
    public void showNarrowLayout() {
        // A BoxLayout is bound to the panel it lays out, so a new one is built for contentPanel
        // each time.
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
        super.showNarrowLayout();
        revalidate();
    }

    @Override
    public void onLayoutChanged() {
        // With no active tool, the label keeps whatever icon and text it showed before.
        if (activeTool != null) {
            toolLabel.setIcon(activeTool.getIcon());
            toolLabel.setText(activeTool.getDisplayName());
        }
        // setSelected does not fire action events, so loading the controls here never writes the
        // same values back through actionPerformed.
        showCheck.setSelected(UserSettings.getInstance().isShowOnScreenMeasEnabledOnStartup());
        createCheck.setSelected(UserSettings.getInstance().isCreateAnnotEnabledOnStartup());
        applyToggle.setSelected(UserSettings.getInstance().isApplyToWholeSeriesEnabledOnStartup());
        // The same enable rule as in actionPerformed, applied after the annotation box has been
        // loaded so that it reads the fresh state.
        applyToggle.setEnabled(!readOnly && createCheck.isSelected());
    }

    private void initComponents() {
        titleLabel = new JLabel(ServiceLocator.getResources().getString("tool.activeToolLabel"));
        // OR-ing BOLD into the current style keeps any other style bits the font already has.
        titleLabel.setFont(titleLabel.getFont().deriveFont(titleLabel.getFont().getStyle() | java.awt.Font.BOLD));
        toolLabel = new JLabel();
        showCheck = new JCheckBox(ServiceLocator.getResources().getString("tool.meas.showOnScreenMeasCaption"));
        createCheck = new JCheckBox(ServiceLocator.getResources().getString("tool.meas.createAnnotCaption"));
        applyToggle = new JToggleButton(ServiceLocator.getResources().getString("tool.meas.applyToWholeSeriesCaption"));

        // This panel is the single listener for all three controls; actionPerformed tells them
        // apart by the event source.
        showCheck.addActionListener(this);
        createCheck.addActionListener(this);
        applyToggle.addActionListener(this);

        contentPanel = new JPanel();
        contentPanel.add(titleLabel);
        contentPanel.add(toolLabel);
        contentPanel.add(showCheck);
        contentPanel.add(createCheck);
        contentPanel.add(applyToggle);

        setLayout(new BorderLayout());
        add(contentPanel, BorderLayout.CENTER);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Sources are compared by identity against the three fields; events from any other source
        // are ignored.
        if (e.getSource() == showCheck) {
            UserSettings.getInstance().setShowOnScreenMeasEnabledOnStartup(showCheck.isSelected());
        } else if (e.getSource() == createCheck) {
            UserSettings.getInstance().setCreateAnnotEnabledOnStartup(createCheck.isSelected());
            // applying to the whole series is only offered while annotations are created
            applyToggle.setEnabled(!readOnly && createCheck.isSelected());
        } else if (e.getSource() == applyToggle) {
            UserSettings.getInstance().setApplyToWholeSeriesEnabledOnStartup(applyToggle.isSelected());
        }
    }
}
