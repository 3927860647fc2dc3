/*
 * Builds a modal dialog that lists the session display's entries in a table and lets the user
 * remove the selected row, remove every row, or close. The table's model is the object returned by
 * ViewerSession.getInstance().getDisplay(), and both remove actions call that same object, so the
 * table and the removals share one model. Each button gets a small listener class that calls back
 * into a package-private on...Clicked handler here. initComponents must run in the constructor
 * before the default button and location are set, because it creates closeButton and packs the
 * window.
 */
package imageviewer.dialogs;

import imageviewer.ImageViewer;
import imageviewer.settings.ViewerSession;
import imageviewer.utility.GUIUtil;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import imageviewer.jobs.ScreenPanel;

public class MediaContentDialog extends javax.swing.JDialog {

	private ImageViewer viewer = null;

	private ScreenPanel parentFrame = null;

	private JButton closeButton;

	private JScrollPane scrollPane;

	private JTable table;

	private ButtonGroup buttonGroup;

	private JPanel tablePanel;

	private ButtonGroup secondButtonGroup;

	private JButton removeAllButton;

	private JButton removeButton;

	/** Creates new form JDialog */
	public MediaContentDialog(ImageViewer imageViewer, 
			ScreenPanel parentFrame) {
		// The owner is the parent panel's owner frame, and the dialog is modal, so it blocks input
		// to that frame while shown.
		super(parentFrame.getOwnerFrame(), true);
		this.viewer = imageViewer;
		this.parentFrame = parentFrame;

		initComponents();

		// Making closeButton the root pane's default button lets the Enter key trigger it.
		closeButton.setDefaultCapable(true);
		getRootPane().setDefaultButton(closeButton);

		// Centering runs after initComponents has called pack(), so the final size is used.
		setLocationRelativeTo(getOwner());
	}

	public void removeSelected() {
	    // getSelectedRow returns the lowest selected index, or -1 when nothing is selected, so
	    // with several rows selected only the first is removed; the index goes straight to
	    // removeEntry and matches the model row because no sorter is installed on the table.
	    int row = table.getSelectedRow();
        if (row != -1) {
        	ViewerSession.getInstance().getDisplay().removeEntry(row);
        }
	}
	
	public void removeAllEntries() {
    	// Clears every entry through the same shared model that backs the table.
    	ViewerSession.getInstance().getDisplay().removeAllEntries();
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
    private void initComponents() {
        buttonGroup = new javax.swing.ButtonGroup();
        secondButtonGroup = new javax.swing.ButtonGroup();
        tablePanel = new javax.swing.JPanel();
        scrollPane = new javax.swing.JScrollPane();
        table = new javax.swing.JTable();
        removeButton = new javax.swing.JButton();
        removeAllButton = new javax.swing.JButton();
        closeButton = new javax.swing.JButton();
    
        // Closing from the title bar disposes the dialog, the same effect as the close button.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(ViewerSession.getInstance().
                viewerConfig.getString("viewEditMediaContentFrame.frameTitle"));
        tablePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(ViewerSession.getInstance().
                viewerConfig.getString("viewEditMediaContentFrame.frameTitle")));
        table.setFont(GUIUtil.defaultFont);
        // The session display object is the table model, so the column setup below needs it to
        // have at least two columns; getColumn throws otherwise.
        table.setModel(ViewerSession.getInstance().getDisplay());
        // Auto-resize is off so the preferred widths below (150 and 380 pixels, 530 in total,
        // wider than the 481-pixel scroll pane) are kept and the scroll pane scrolls horizontally
        // instead of squeezing the columns.
        table.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
        scrollPane.setViewportView(table);

        table.getColumnModel().getColumn(0).setPreferredWidth(150);
        table.getColumnModel().getColumn(1).setPreferredWidth(380);
        // Row height comes from GUIUtil.fontLineHeight to go with the font set on the table above.
        table.setRowHeight(GUIUtil.fontLineHeight);
        removeButton.setText(ViewerSession.getInstance().
                viewerConfig.getString("viewEditMediaContentFrame.removeCaption"));
        removeButton.addActionListener(new RemoveActionListener(this));

        removeAllButton.setText(ViewerSession.getInstance().
                viewerConfig.getString("viewEditMediaContentFrame.removeAllCaption"));
        removeAllButton.addActionListener(new RemoveAllActionListener(this));

        GroupLayout tablePanelLayout = new GroupLayout(tablePanel);
        tablePanel.setLayout(tablePanelLayout);
        // The scroll pane starts 481 pixels wide and stretches with the panel; the two remove
        // buttons sit left-aligned below it.
        tablePanelLayout.setHorizontalGroup(
            tablePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(tablePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(tablePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 481, Short.MAX_VALUE)
                    .addGroup(tablePanelLayout.createSequentialGroup()
                        .addComponent(removeButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(removeAllButton)))
                .addContainerGap())
        );
        // Linking the widths gives both remove buttons the width of the wider caption, whatever
        // text the configuration supplies.
        tablePanelLayout.linkSize(SwingConstants.HORIZONTAL, new java.awt.Component[] {removeAllButton, removeButton});

        // Vertically the scroll pane is held at 244 pixels, because its minimum and maximum are
        // its preferred size, so a taller dialog does not enlarge the table.
        tablePanelLayout.setVerticalGroup(
            tablePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(tablePanelLayout.createSequentialGroup()
                .addComponent(scrollPane, GroupLayout.PREFERRED_SIZE, 244, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(tablePanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(removeButton)
                    .addComponent(removeAllButton))
                .addContainerGap())
        );
        // Linking the heights keeps both buttons the same height on their baseline row.
        tablePanelLayout.linkSize(SwingConstants.VERTICAL, new java.awt.Component[] {removeAllButton, removeButton});

        closeButton.setText(ViewerSession.getInstance().
                viewerConfig.getString("viewEditMediaContentFrame.closeCaption"));
        closeButton.addActionListener(new CloseActionListener(this));

        // The outer layout stacks the titled table panel above the close button, which is
        // right-aligned, with an 18-pixel gap between them.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(tablePanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(closeButton, GroupLayout.Alignment.TRAILING))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(tablePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(closeButton)
                .addContainerGap())
        );
    
        // pack() sizes the dialog from the preferred sizes above; the constructor relies on this
        // before centering.
        pack();
    }

    /** Event Handling Code */

    final void onCloseClicked(java.awt.event.ActionEvent evt) {
    	// Disposes rather than hides, matching the close operation set in initComponents.
    	this.dispose();
    }

    final void onRemoveClicked(java.awt.event.ActionEvent evt) {
        this.removeSelected();
    }

    final void onRemoveAllClicked(java.awt.event.ActionEvent evt) {
        this.removeAllEntries();
    }

}
