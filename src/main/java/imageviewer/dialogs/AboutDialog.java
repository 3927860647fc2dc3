/*
 * Builds and shows the about dialog with product, manufacturer and regulatory notices plus live
 * system details. The constructor runs three steps in a fixed order. First, buildComponents
 * creates every component with built-in default texts and images, lays them out and packs the
 * dialog. Next, loadResources overwrites some of them from the RebrandingManager descriptor when
 * branding is loaded. Then fillSystemInfo fills in the version placeholder and the OS, heap and
 * Java values, and only after that is the dialog centred on its owner. onOkClicked disposes the
 * dialog, and onResized re-packs and re-centres it.
 */
package imageviewer.dialogs;

import imageviewer.ImageViewer;
import imageviewer.rebranding.RebrandingManager;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.io.File;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.WindowConstants;

import elrono.util.NumberFormatter;
import elrono.util.StringReplacer;
import elrono.resources.ServiceLocator;

/**
 * About dialog, displays version and copyright info, together with general system information.
 */
public class AboutDialog extends JDialog
{
	//holds a pointer to the viewer's screen
	private ImageViewer viewer = null;

	//interface builder
	private JLabel ceMarkLabel;
	private JLabel ceStatementLabel;
	private JLabel heapSizeCaption;
	private JLabel heapSizeValue;
	private JLabel jreVersionCaption;
	private JLabel jreVersionValue;
	private JPanel  contentPanel;
	private JLabel  manufacturerLogoLabel;
	private JLabel  manufacturerDetailsLabel;
	private JLabel  manufacturerContactLabel;
	private JLabel  logoLabel;
	private JLabel  warningIconLabel;
	private JLabel  notDiagnosticLabel;
	private JButton okButton;
	private JLabel  osNameCaption;
	private JLabel  osNameValue;
	private JLabel  osVersionCaption;
	private JLabel  osVersionValue;
	private JLabel  suiteLabel;
	private JLabel  manualIconLabel;
	private JLabel  manualLabel;
	private JLabel  systemInfoLabel;
	private JSeparator topSeparator;
	private JSeparator bottomSeparator;
	/**
	 * Holds a default text containing the X.Y.Z placeholder, which fillSystemInfo replaces after
	 * any branded text has been applied.
	 */
	private JLabel  versionLabel;

	/** Creates new form AboutDialog */
	public AboutDialog(ImageViewer owner, Frame frame) 
	{
		// DOCUMENT_MODAL blocks input only to windows in the same document root as the given
		// frame, not to every window of the application.
		super(frame, Dialog.ModalityType.DOCUMENT_MODAL);
		this.viewer = owner;

		//build the interface
		buildComponents();

		//apply the rebranding resources, if any
		loadResources();

		//fill the system info panel
		fillSystemInfo();

		//defines where the dialog box must appear
		setLocationRelativeTo(getOwner());
	}

	/**
	 * Applies the rebranding resources, if they are loaded
	 */
	private void loadResources()
	{
		String test;
		File   file;
		ImageIcon icon;

		// Without loaded branding nothing here runs and every default from buildComponents stays;
		// with branding, each descriptor key below overrides one component.
		if(RebrandingManager.getInstance().isLoaded())
		{
			//load the main logo image
			file = RebrandingManager.getInstance().getFile(RebrandingManager.getInstance().getDescriptorValue("aboutMainLogoImage")); //NOI18N
			// Once branding is loaded, a main logo file that cannot be resolved clears the logo
			// entirely instead of keeping the built-in one.
			if (file != null)
			{
			   try
			   {
				  // Turning the file into a URL can throw, and any exception while creating the
				  // icon also leaves the label without an image.
				  icon = new ImageIcon(file.toURI().toURL());
				  logoLabel.setIcon(icon);
			   }
			   catch (Exception ex)
			   {
				  logoLabel.setIcon(null);
			   }
			}
			else
			{
			   logoLabel.setIcon(null);
			}

			//version info
			test = RebrandingManager.getInstance().getDescriptorValue("aboutVersionInfo"); //NOI18N
			// A null descriptor value keeps the default text; the same rule holds for the
			// manufacturer texts and the CE statement below.
			if (test != null)
				versionLabel.setText(test);

			//manufacturer details
			test = RebrandingManager.getInstance().getDescriptorValue("aboutManufaturerDetails"); //NOI18N
			// The key is looked up with the exact spelling aboutManufaturerDetails, so the
			// descriptor entry must use that spelling to be found.
			if (test != null)
				manufacturerDetailsLabel.setText(test);

			//manufacturer contacts
			test = RebrandingManager.getInstance().getDescriptorValue("aboutManufaturerContact"); //NOI18N
			if (test != null)
				manufacturerContactLabel.setText(test);

			//suite
			suiteLabel.setText(RebrandingManager.getInstance().getDescriptorValue("aboutModulePartOfSuite")); //NOI18N

			//CE mark image
			test = RebrandingManager.getInstance().getDescriptorValue("aboutCEImage"); //NOI18N
			// The default CE mark is kept when the descriptor has no entry, but it is cleared when
			// the entry names a file that cannot be resolved or loaded.
			if (test != null)
			{
			   file = RebrandingManager.getInstance().getFile(test);
			   if (file != null)
			   {
				  try
				  {
					 icon = new ImageIcon(file.toURI().toURL());
					 ceMarkLabel.setIcon(icon);
				  }
				  catch (Exception ex)
				  {
					 ceMarkLabel.setIcon(null);
				  }
			   }
			   else
			   {
				  ceMarkLabel.setIcon(null);
			   }
			}

			//CE statement
			test = RebrandingManager.getInstance().getDescriptorValue("aboutCEStatement"); //NOI18N
			if (test != null)
				ceStatementLabel.setText(test);
		}
	}

	/**
	 * Displays some system info
	 */
	private void fillSystemInfo()
	{
		// Replaces the X.Y.Z placeholder in whatever text the label holds now, default or branded,
		// with 9.2.2. This step has to run after loadResources, or a branded text would skip the
		// substitution.
		versionLabel.setText(StringReplacer.replace(versionLabel.getText() , "X.Y.Z" , "9.2.2")); //NOI18N
		// os.name, os.version, java.version and os.arch are standard Java system properties, read
		// each time a dialog is built.
		osNameValue.setText(System.getProperty("os.name")); //NOI18N
		osVersionValue.setText(System.getProperty("os.version")); //NOI18N
		// maxMemory is divided by 1048576 in long arithmetic before the cast, so the fraction is
		// dropped. For example, 1,600,000,000 bytes gives 1525 rather than 1525.88. That number is
		// passed to NumberFormatter.format with 1 and suffixed with MB.
		heapSizeValue.setText(NumberFormatter.format((double)(Runtime.getRuntime().maxMemory() / (1024*1024)), 1) + " MB"); //NOI18N
		// Shows the Java version followed by the processor architecture in parentheses.
		jreVersionValue.setText(System.getProperty("java.version") + " (" + System.getProperty("os.arch") + ")"); //NOI18N
	}

	/**
	 * Builds the interface
	 */
	private void buildComponents()
	{
		//initialize the interface components
		contentPanel = new JPanel();
		// Every component must exist before the layout groups below reference it and before
		// loadResources and fillSystemInfo write into it.
		logoLabel = new JLabel();
		versionLabel = new JLabel();
		topSeparator = new JSeparator();
		manufacturerLogoLabel = new JLabel();
		manufacturerDetailsLabel = new JLabel();
		manufacturerContactLabel = new JLabel();
		warningIconLabel = new JLabel();
		notDiagnosticLabel = new JLabel();
		manualIconLabel = new JLabel();
		manualLabel = new JLabel();
		suiteLabel = new JLabel();
		ceMarkLabel = new JLabel();
		ceStatementLabel = new JLabel();
		bottomSeparator = new JSeparator();
		systemInfoLabel = new JLabel();
		osNameCaption = new JLabel();
		osNameValue = new JLabel();
		osVersionCaption = new JLabel();
		osVersionValue = new JLabel();
		heapSizeCaption = new JLabel();
		heapSizeValue = new JLabel();
		jreVersionCaption = new JLabel();
		jreVersionValue = new JLabel();
		okButton = new JButton();

		// Closing through the window frame disposes the dialog just as onOkClicked does. Because
		// the dialog is not resizable, its size changes only through pack.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// The title and three label texts come from the resource bundle, while the other texts set
		// here are literal.
		setTitle(ServiceLocator.getResources().getString("aboutFrame.frameTitle")); //NOI18N
		setResizable(false);
		// Resize events of the content panel go to a listener object built with this dialog;
		// onResized below is the dialog's handler for re-fitting and re-centring.
		contentPanel.addComponentListener(new ViewerResizeForwarder(this));
		// These images are loaded from the class path; getResource returns null for a missing path
		// and the ImageIcon constructor then fails, so each resource must be present.
		logoLabel.setIcon(new ImageIcon(getClass().getResource("/imageviewer/images/LELogo.png"))); //NOI18N
		// The HTML markup lets the label break lines at the br tags; the X.Y.Z token must stay in
		// this text for the version substitution to find it.
		versionLabel.setText("<html> <strong>LocalEye Viewer, version X.Y.Z</strong><br/>DICOM media viewer<br/>" +
				"Copyright (c) 2002-2018 - ExampleSoft<br/></html>"); //NOI18N
		manufacturerLogoLabel.setIcon(new ImageIcon(getClass().getResource("/imageviewer/images/Manufacturer.png"))); //NOI18N
		manufacturerDetailsLabel.setText("<html>\nExampleSoft Ltd.<br/>\nExample Street, 1<br/>\n00000 - Sampletown<br/>\nExampleland</html>"); //NOI18N
		manufacturerContactLabel.setText("<html>\nContact ExampleSoft at:<br/>\n<a href='mailto:info@examplesoft.example'>info@examplesoft.example</a><br/>\n" +
				"<a href='http://www.examplesoft.example'>http://www.examplesoft.example<br/>\n</html>"); //NOI18N
		warningIconLabel.setIcon(new ImageIcon(getClass().getResource("/imageviewer/images/Warning.png"))); //NOI18N
		// OR-ing in BOLD keeps any style the current font already has, so an italic font would
		// become bold italic.
		notDiagnosticLabel.setFont(notDiagnosticLabel.getFont().deriveFont(notDiagnosticLabel.getFont().getStyle() | Font.BOLD));
		notDiagnosticLabel.setText(ServiceLocator.getResources().getString("aboutFrame.notDiagnosticUsageLabel")); //NOI18N
		manualIconLabel.setIcon(new ImageIcon(getClass().getResource("/imageviewer/images/ReadManualBeforeUse.png"))); //NOI18N
		manualLabel.setText(ServiceLocator.getResources().getString("aboutFrame.readManualBeforeUseLabel")); //NOI18N
		suiteLabel.setText("<html>LocalEye Viewer is part of the <b>RemotEye Suite</b> product.</html>"); //NOI18N
		ceMarkLabel.setIcon(new ImageIcon(getClass().getResource("/imageviewer/images/CEMark.png"))); //NOI18N
		ceStatementLabel.setText("<html> According to the guidelines stated in Directive 93/42 of the European Community, as later modified by Directive 2007/47, " +
				"LocalEye Viewer is a Class I Medical Device. " +
				"LocalEye Viewer satisfies the requirements for bearing the CE mark on its labeling. </html>"); //NOI18N
		systemInfoLabel.setText("<html><b>System information</b></html>"); //NOI18N
		osNameCaption.setText("OS name:"); //NOI18N
		osVersionCaption.setText("OS version:"); //NOI18N
		heapSizeCaption.setText("Max heap size:"); //NOI18N
		jreVersionCaption.setText("JRE version:"); //NOI18N
		okButton.setText("OK");
		// Clicks go to a listener object built with this dialog; onOkClicked is the handler that
		// disposes it.
		okButton.addActionListener(new ViewerActionForwarder(this));
		
		// The horizontal group stacks each row as a sequence inside one leading-aligned column
		// between container gaps, with both separators spanning the full width. The CE statement
		// is fixed at 692 pixels because its minimum and maximum are both its preferred size. A
		// gap that can grow without limit pushes the OK button to the right edge.
		GroupLayout contentLayout = new GroupLayout(contentPanel);
		contentPanel.setLayout(contentLayout);
		contentLayout.setHorizontalGroup(
				contentLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(contentLayout.createSequentialGroup()
						.addContainerGap()
						.addGroup(contentLayout.createParallelGroup(Alignment.LEADING)
								.addComponent(bottomSeparator)
								.addComponent(topSeparator, Alignment.TRAILING)
								.addGroup(contentLayout.createSequentialGroup()
										.addGroup(contentLayout.createParallelGroup(Alignment.LEADING)
												.addComponent(systemInfoLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
												.addGroup(contentLayout.createSequentialGroup()
														.addComponent(manufacturerLogoLabel)
														.addGap(18, 18, 18)
														.addComponent(manufacturerDetailsLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
														.addGap(50, 50, 50)
														.addComponent(manufacturerContactLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
														.addGroup(contentLayout.createSequentialGroup()
																.addGroup(contentLayout.createParallelGroup(Alignment.LEADING)
																		.addComponent(warningIconLabel)
																		.addComponent(manualIconLabel))
																		.addGap(18, 18, 18)
																		.addGroup(contentLayout.createParallelGroup(Alignment.LEADING)
																				.addComponent(manualLabel)
																				.addComponent(notDiagnosticLabel)
																				.addComponent(suiteLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
																				.addGroup(contentLayout.createSequentialGroup()
																						.addComponent(ceMarkLabel)
																						.addGap(18, 18, 18)
																						.addComponent(ceStatementLabel, GroupLayout.PREFERRED_SIZE, 692, GroupLayout.PREFERRED_SIZE))
																						.addGroup(contentLayout.createSequentialGroup()
																								.addComponent(logoLabel)
																								.addGap(18, 18, 18)
																								.addComponent(versionLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
																								.addGroup(contentLayout.createSequentialGroup()
																										.addComponent(osNameCaption)
																										.addGap(18, 18, 18)
																										.addComponent(osNameValue)
																										.addGap(50, 50, 50)
																										.addComponent(heapSizeCaption)
																										.addGap(18, 18, 18)
																										.addComponent(heapSizeValue))
																										.addGroup(contentLayout.createSequentialGroup()
																												.addComponent(osVersionCaption)
																												.addGap(18, 18, 18)
																												.addComponent(osVersionValue)
																												.addGap(50, 50, 50)
																												.addComponent(jreVersionCaption)
																												.addGap(18, 18, 18)
																												.addComponent(jreVersionValue)))
																												.addGap(0, 0, Short.MAX_VALUE))
																												.addGroup(GroupLayout.Alignment.TRAILING, contentLayout.createSequentialGroup()
																														.addGap(0, 0, Short.MAX_VALUE)
																														.addComponent(okButton, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)))
																														.addContainerGap())
				);
		// Gives all four icon labels the width of the widest one, so the texts beside them start
		// at the same horizontal position in every row.
		contentLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {ceMarkLabel, manufacturerLogoLabel, warningIconLabel, manualIconLabel});
		// The caption and value pairs of the OS name and OS version rows are linked, here and in
		// the next three calls, so the two system info rows form aligned columns.
		contentLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {osNameCaption, osVersionCaption});
		contentLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {heapSizeCaption, jreVersionCaption});
		contentLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {osNameValue, osVersionValue});
		contentLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {heapSizeValue, jreVersionValue});
		// Vertically the rows run top to bottom, with fixed 18 pixel gaps around the separators
		// and unrelated-style gaps between the notice rows. The gap above the OK button can grow
		// without limit, so any extra height lands there.
		contentLayout.setVerticalGroup(
				contentLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(contentLayout.createSequentialGroup()
						.addGap(18, 18, 18)
						.addGroup(contentLayout.createParallelGroup(Alignment.LEADING)
								.addComponent(versionLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(logoLabel))
								.addGap(18, 18, 18)
								.addComponent(topSeparator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addGap(18, 18, 18)
								.addGroup(contentLayout.createParallelGroup(Alignment.LEADING)
										.addGroup(contentLayout.createParallelGroup(Alignment.BASELINE)
												.addComponent(manufacturerDetailsLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
												.addComponent(manufacturerContactLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
												.addComponent(manufacturerLogoLabel))
												.addPreferredGap(ComponentPlacement.UNRELATED)
												.addGroup(contentLayout.createParallelGroup(Alignment.LEADING)
														.addComponent(notDiagnosticLabel)
														.addComponent(warningIconLabel))
														.addPreferredGap(ComponentPlacement.UNRELATED)
														.addGroup(contentLayout.createParallelGroup(Alignment.LEADING)
																.addComponent(manualLabel)
																.addComponent(manualIconLabel))
																.addPreferredGap(ComponentPlacement.UNRELATED)
																.addComponent(suiteLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
																.addPreferredGap(ComponentPlacement.UNRELATED)
																.addGroup(contentLayout.createParallelGroup(Alignment.LEADING)
																		.addComponent(ceMarkLabel)
																		.addComponent(ceStatementLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
																		.addGap(18, 18, 18)
																		.addComponent(bottomSeparator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
																		.addGap(18, 18, 18)
																		.addComponent(systemInfoLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
																		.addPreferredGap(ComponentPlacement.UNRELATED)
																		.addGroup(contentLayout.createParallelGroup(Alignment.LEADING)
																				.addComponent(osNameCaption)
																				.addComponent(osNameValue)
																				.addComponent(heapSizeCaption)
																				.addComponent(heapSizeValue))
																				.addPreferredGap(ComponentPlacement.RELATED)
																				.addGroup(contentLayout.createParallelGroup(Alignment.LEADING)
																						.addComponent(osVersionCaption)
																						.addComponent(osVersionValue)
																						.addComponent(jreVersionCaption)
																						.addComponent(jreVersionValue))
																						.addGap(18, 18, Short.MAX_VALUE)
																						.addComponent(okButton)
																						.addContainerGap())
				);
		// Each icon gets the same height as its text label, so the taller of the pair sets the row
		// height.
		contentLayout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {manualIconLabel, manualLabel});
		contentLayout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {ceMarkLabel, ceStatementLabel});
		contentLayout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {warningIconLabel, notDiagnosticLabel});
		// All eight system info labels share one height, keeping the two rows even.
		contentLayout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {heapSizeCaption, heapSizeValue, jreVersionCaption, jreVersionValue, osNameCaption, osNameValue, osVersionCaption, osVersionValue});

		// The content pane holds only the content panel, at its fixed preferred size, so the
		// dialog size follows that panel.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(Alignment.LEADING)
				.addComponent(contentPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(Alignment.LEADING)
				.addComponent(contentPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
		);
		// pack sizes the dialog from these preferred sizes; it runs here, before the constructor
		// centres the dialog, because centring uses the current size.
		pack();
	}

	//OK button clicked
	final void onOkClicked(ActionEvent e)
	{
		// Disposing releases the window and its native resources, the same result as closing it
		// given DISPOSE_ON_CLOSE.
		AboutDialog.this.dispose();
	}

	//resize handling
	final void onResized(ComponentEvent e)
	{
		// Re-packing first fits the dialog to the panel's new preferred size; the dialog is then
		// re-centred on its owner because the size change shifts its centre.
		pack();
		revalidate();
		setLocationRelativeTo(getOwner());
		repaint();
	}
}
