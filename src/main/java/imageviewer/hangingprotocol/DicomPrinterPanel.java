/*
 * Settings page that edits a working copy of the user's DICOM printer list. markReady copies the
 * printer model from UserSettings and builds a table plus buttons around that copy; small listener
 * classes route the button clicks to the on...Clicked handlers, which add, edit, duplicate, remove
 * or reorder entries in the copy. The copy goes back to UserSettings only when isSelectable or
 * isEditable is called once ready is set. Add and edit reopen the printer settings dialog until
 * the chosen name is unused or the dialog ends with a result other than 0.
 */
package imageviewer.hangingprotocol;

import com.kitfox.svg.app.beans.SVGIcon;

import imageviewer.ImageViewer;
import imageviewer.hanging.DicomPrinter;
import imageviewer.hanging.DicomPrinterTableModel;
import imageviewer.settings.UserSettings;
import imageviewer.settings.ViewerSession;
import imageviewer.utility.GUIUtil;
import elrono.resources.ServiceLocator;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

/**
 * Panel holding Dicom Printers
 */
public class DicomPrinterPanel extends ViewerPanel
{
	//data

	/**
	 * Data model
	 */
	private DicomPrinterTableModel printerModel=null;
	
	//gui
	private JButton addButton;
    private JButton duplicateButton;
    private JButton editButton;
    private JButton moveDownButton;
    private JButton moveUpButton;
    private JPanel listPanel;
    private JScrollPane tableScrollPane;
    private JTable printerTable;
    private JButton removeAllButton;
    private JButton removeButton;
	
	/**
	 * Constructor
	 * @param viewer managing viewer
	 * @param overlay overlay object
	 */
	public DicomPrinterPanel(ImageViewer viewer,SettingsDialog overlay)
	{
		super(viewer,overlay);
	}//DicomPrinterPanel
	

	/**
	 * Initialize this setting page (build gui etc)
	 */
	@Override
	public void markReady()
	{
		// loadPrinters must run before buildLayout, which hands printerModel to the table;
		// super.markReady runs last, once the controls exist.
		loadPrinters();
		buildLayout();
		super.markReady();
	}//markReady
	
	
	/**
	 * Overridden
	 * @return
	 */
	@Override
	public boolean isSelectable()
	{
		// Copies the working list back each time the host asks, but only when ready is set; the
		// answer is true either way.
		if (this.ready) this.savePrinters();
		
		return true;
	}//isSelectable
	
	
	/**
	 * Overridden
	 * @return
	 */
	@Override
	public boolean isRemovable()
	{
		// Always true; nothing is saved here.
		return true;
	}//isRemovable

	
	/**
	 * Overridden
	 * @return
	 */
	@Override
	public boolean isEditable()
	{
		// Same save-then-true step as isSelectable.
		if (this.ready) this.savePrinters();

		return true;
	}//isEditable


	/**
	 * Load printers from user settings to data model
	 */
	private void loadPrinters()
	{
		// Works on a copy so changes on this page don't touch the user settings until savePrinters
		// copies them back.
		this.printerModel=UserSettings.getInstance().dicomPrinters.copy();

	}//loadPrinters
		
	
	/**
	 * Save printers to user settings
	 */
	private void savePrinters()
	{
		try
		{
			// Overwrites the stored list with the working copy; any exception is only printed, and
			// the stored list stays as copyFrom left it.
			UserSettings.getInstance().dicomPrinters.copyFrom(this.printerModel);
		}
		catch(Exception err)
		{
			err.printStackTrace();
		}
	}//savePrinters


	/**
	 * Build gui layout
	 */
	private void buildLayout()
	{
		
        this.listPanel = new JPanel();
        this.tableScrollPane = new JScrollPane();
        this.printerTable = new JTable();
        this.addButton = new JButton();
        this.editButton = new JButton();
        this.removeButton = new JButton();
        this.moveUpButton = new JButton();
        this.moveDownButton = new JButton();
        this.duplicateButton = new JButton();
        this.removeAllButton = new JButton();
        
        // The group title and the add, edit and remove captions come from ViewerSession's
        // viewerConfig; the other captions come from ServiceLocator resources.
        listPanel.setBorder(BorderFactory.createTitledBorder(ViewerSession.getInstance().viewerConfig.getString("dicomPrinter.listGroupCaption")));
		printerTable.setModel(this.printerModel);
		// Single selection, because every handler acts on the one row that getSelectedRow returns.
		printerTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Clicks on the table go to handleListMouseClick, where a double click opens the editor.
		printerTable.addMouseListener(new PrinterListMouseAdapter(this));
		tableScrollPane.setViewportView(printerTable);
		// Row height follows the font line height so rows fit the text.
		printerTable.setRowHeight(GUIUtil.fontLineHeight);
 
        addButton.setText(ViewerSession.getInstance().viewerConfig.getString("dicomPrinter.addCaption"));
        addButton.setMargin(new Insets(2, 6, 2, 6));
        SVGIcon addIcon=GUIUtil.loadSvgIcon("Add.svg");
		// Each icon is sized to a square of the tool icon size.
		addIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(),GUIUtil.getToolIconSize()));
        addButton.setIcon(addIcon);
        addButton.addActionListener(new AddActionListener(this));

        editButton.setText(ViewerSession.getInstance().viewerConfig.getString("dicomPrinter.modifyCaption"));
        editButton.setMargin(new Insets(2, 6, 2, 6));
        SVGIcon editIcon=GUIUtil.loadSvgIcon("Edit.svg");
		editIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(),GUIUtil.getToolIconSize()));
        editButton.setIcon(editIcon);
        editButton.addActionListener(new EditActionListener(this));

        removeButton.setText(ViewerSession.getInstance().viewerConfig.getString("dicomPrinter.removeCaption"));
        removeButton.setMargin(new Insets(2, 6, 2, 6));
        SVGIcon removeIcon=GUIUtil.loadSvgIcon("Remove.svg");
		removeIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(),GUIUtil.getToolIconSize()));
        removeButton.setIcon(removeIcon);
        removeButton.addActionListener(new RemoveActionListener(this));

        // The move buttons carry only an icon and a tooltip, no text.
        moveUpButton.setToolTipText(ServiceLocator.getResources().getString("dicomPrinter.moveUpCaption"));
        moveUpButton.setMargin(new Insets(2, 6, 2, 6));
        SVGIcon upIcon=GUIUtil.loadSvgIcon("Up.svg");
		upIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(),GUIUtil.getToolIconSize()));
        moveUpButton.setIcon(upIcon);
        moveUpButton.addActionListener(new MoveUpActionListener(this));

        moveDownButton.setToolTipText(ServiceLocator.getResources().getString("dicomPrinter.moveDownCaption"));
        moveDownButton.setMargin(new Insets(2, 6, 2, 6));
        SVGIcon downIcon=GUIUtil.loadSvgIcon("Down.svg");
		downIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(),GUIUtil.getToolIconSize()));
        moveDownButton.setIcon(downIcon);
        moveDownButton.addActionListener(new MoveDownActionListener(this));

        // Unlike the other buttons, the duplicate button gets no explicit margin.
        duplicateButton.setText(ServiceLocator.getResources().getString("dicomPrinter.duplicateCaption"));
        SVGIcon duplicateIcon=GUIUtil.loadSvgIcon("Duplicate.svg");
		duplicateIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(),GUIUtil.getToolIconSize()));
        duplicateButton.setIcon(duplicateIcon);
        duplicateButton.addActionListener(new DuplicateActionListener(this));

        removeAllButton.setText(ServiceLocator.getResources().getString("dicomPrinter.removeAllCaption"));
        removeAllButton.setMargin(new Insets(2, 6, 2, 6));
        SVGIcon removeAllIcon=GUIUtil.loadSvgIcon("RemoveAll.svg");
		removeAllIcon.setPreferredSize(new Dimension(GUIUtil.getToolIconSize(),GUIUtil.getToolIconSize()));
        removeAllButton.setIcon(removeAllIcon);
        removeAllButton.addActionListener(new RemoveAllActionListener(this));

        // The table sits with the move buttons to its right; below it are add, edit and duplicate,
        // then remove and remove all.
        GroupLayout listLayout=new GroupLayout(listPanel);
        listPanel.setLayout(listLayout);
        listLayout.setHorizontalGroup(
            listLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(listLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(listLayout.createParallelGroup(Alignment.LEADING)
                    .addGroup(listLayout.createSequentialGroup()
                        .addComponent(tableScrollPane, GroupLayout.DEFAULT_SIZE, 625, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(listLayout.createParallelGroup(Alignment.LEADING)
                            .addComponent(moveUpButton, Alignment.TRAILING)
                            .addComponent(moveDownButton, Alignment.TRAILING)))
                    .addGroup(listLayout.createSequentialGroup()
                        .addGroup(listLayout.createParallelGroup(Alignment.LEADING)
                            .addGroup(listLayout.createSequentialGroup()
                                .addComponent(removeButton)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(removeAllButton))
                            .addGroup(listLayout.createSequentialGroup()
                                .addComponent(addButton)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(editButton)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(duplicateButton)))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // The five captioned buttons get equal widths.
        listLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {addButton, duplicateButton, editButton, removeAllButton, removeButton});

        listLayout.setVerticalGroup(
            listLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(Alignment.TRAILING, listLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(listLayout.createParallelGroup(Alignment.LEADING)
                    .addGroup(listLayout.createSequentialGroup()
                        .addComponent(moveUpButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(moveDownButton)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(tableScrollPane, GroupLayout.DEFAULT_SIZE, 310, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(listLayout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(addButton)
                    .addComponent(editButton)
                    .addComponent(duplicateButton))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(listLayout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(removeButton)
                    .addComponent(removeAllButton))
                .addContainerGap())
        );
        // And equal heights.
        listLayout.linkSize(SwingConstants.VERTICAL, new Component[] {addButton, duplicateButton, editButton, removeAllButton, removeButton});

        // The titled list panel fills the page inside the container gaps.
        GroupLayout panelLayout=new GroupLayout(this);
        this.setLayout(panelLayout);
        panelLayout.setHorizontalGroup(
            panelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(panelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(listPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        panelLayout.setVerticalGroup(
            panelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(panelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(listPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
		
	}//buildLayout
	
	
	/**
	 * Handle mouse click on printer list
	 * 
	 * @param evt
	 */
	void handleListMouseClick(MouseEvent evt)
	{
		// Only a double click edits; the null event is fine because onEditClicked ignores it, and
		// editPrinter returns if no row is selected.
		if (evt.getClickCount()==2)
		{
			//edit selected printer
			this.onEditClicked(null);
		}
	}//handleListMouseClick


	/**
	 * User clicked the add printer button
	 * @param evt
	 */
	void onAddClicked(ActionEvent evt)
	{
		// Delegates to addPrinter, which does the naming and the uniqueness checks.
		this.addPrinter();
	}//onAddClicked
	
	
	/**
	 * User clicked the edit printer button
	 * @param evt
	 */
	final void onEditClicked(ActionEvent evt)
	{
		this.editPrinter();
	}//onEditClicked
	
	
	/**
	 * User clicked the remove printer button
	 * @param evt
	 */
	final void onRemoveClicked(ActionEvent evt)
	{
		this.removePrinter();
	}//onRemoveClicked
	
 
	/**
	 * User clicked the move down button
	 * @param evt
	 */
	final void onMoveDownClicked(ActionEvent evt)
	{
		// Example: with four printers and row 1 selected, the printers at rows 1 and 2 swap and
		// the selection moves to 2; row 3 is last, and since 3 < 3 is false it stays put.
		int selection=this.printerTable.getSelectedRow();
		if (selection!=-1)
		{
			if (selection<(printerModel.getPrinterCount()-1))
			{
				DicomPrinter p1=this.printerModel.getPrinter(selection);
				DicomPrinter p2=this.printerModel.getPrinter(selection+1);
				
				this.printerModel.setPrinter(p1,selection+1);
				this.printerModel.setPrinter(p2,selection);
				
				// The selection follows the moved printer, so repeated clicks keep moving the same
				// entry.
				this.printerTable.getSelectionModel().setSelectionInterval(selection+1,selection+1);
			}
		}
	}//onMoveDownClicked


	/**
	 * User clicked the move up button
	 * @param evt
	 */
 	final void onMoveUpClicked(ActionEvent evt)
	{
		// Mirror of onMoveDownClicked: the selected printer swaps with the one above it.
		int selection=this.printerTable.getSelectedRow();
		if (selection!=-1)
		{
			// Row 0 has nothing above it, so it is left as is.
			if (selection>0)
			{
				DicomPrinter p1=this.printerModel.getPrinter(selection);
				DicomPrinter p2=this.printerModel.getPrinter(selection-1);
				
				this.printerModel.setPrinter(p1,selection-1);
				this.printerModel.setPrinter(p2,selection);
				
				// The selection moves up with the printer.
				this.printerTable.getSelectionModel().setSelectionInterval(selection-1,selection-1);
			}
		}
	}//onMoveUpClicked


	/**
	 * User clicked the remove all button
	 * @param evt
	 */
    final void onRemoveAllClicked(ActionEvent evt)
    {
    	// Clears the working list without asking; the stored settings change only at the next
    	// save.
    	this.removeAllPrinters();
    }//onRemoveAllClicked


    /**
     * User clicked the Duplicate button
     * @param evt
     */
    final void onDuplicateClicked(ActionEvent evt)
    {
    	// Delegates to duplicatePrinter, which works on the selected row.
    	this.duplicatePrinter();
    }//onDuplicateClicked

    
	/**
	 * Add a printer
	 */
	protected void addPrinter()
	{
        //calc name of printer
        final String DEFAULT_PRINTER_NAME="DICOM Printer "+(this.printerModel.getPrinterCount()+1);

	    // The default name numbers the new printer one past the current count, e.g. with 3
	    // printers it is "DICOM Printer 4"; that name can still clash, and the loop below catches
	    // it.
	    DicomPrinter printer;
	    DicomPrinterSettingsDialog dialog;
	    boolean completed;

	    // The new printer goes into the model only after the dialog is accepted with an unused
	    // name.
	    printer=new DicomPrinter();
	    printer.setName(DEFAULT_PRINTER_NAME);

	    //display dialog
	    dialog=new DicomPrinterSettingsDialog(viewer,printer,overlay,true);

	    //make sure that printer's name is unique; dialog result 0 means ok
	    completed=true;
	    // The same dialog and printer object are shown again after a clash, so the user's other
	    // entries are kept; the loop ends on a result other than 0 or once the name is free.
	    do 
	    {
	        dialog.setVisible(true);

	        if (dialog.getResult()==0)
	        {
	        	// Any existing printer with the same name counts as a clash.
	        	if (this.printerModel.findPrinterByName(printer.getName())!=null)
	        	{
	        		GUIUtil.showMessageDialog(this,
	                        ServiceLocator.getResources().getString("err.dlg.duplicatePrinterName.msg"),
	                        ServiceLocator.getResources().getString("err.dlg.generic.title"),
	                        JOptionPane.ERROR_MESSAGE);
	        		completed=false;
	        	}
	        	else
	        	{
	        		//everything ok
	        		completed=true;
	        		
	        		//add new printer
	        		this.printerModel.addPrinter(printer);
	        	}
	        }
	    } 
	    while ((!completed) && (dialog.getResult()==0));
	}//addPrinter


	/**
	 * Edit selected printer
	 */
	protected void editPrinter()
	{
		int selection;
        DicomPrinter result;
        DicomPrinter printer;
        DicomPrinterSettingsDialog dialog;
        String oldName;
        boolean completed;

        selection=this.printerTable.getSelectedRow();
        // Without a selected row there is nothing to edit.
        if (selection==-1) return;

		//get printer
        printer=this.printerModel.getPrinter(selection);
        
        // A null printer from the model also ends the edit.
        if (printer==null) return;

        //copy printer so we can store old name
        result=printer.copyPrinter();
        // The dialog edits a copy, so the listed printer changes only after OK with a valid name;
        // oldName lets the printer keep its own name without failing the check.
        oldName=result.getName();

       //display dialog
		dialog=new DicomPrinterSettingsDialog(viewer,result,overlay,true);
        
		//make sure that name is unique; dialog result 0 means ok
		completed=true;
        do 
        {
            dialog.setVisible(true);
            if (dialog.getResult()==0)
            {
                // A clash needs another printer holding the name: renaming "A" to "B" while "B"
                // exists fails, but keeping "A" passes because it equals oldName.
                if ((this.printerModel.findPrinterByName(result.getName())!=null)&&
                    (!result.getName().equals(oldName)))
                {
                	 GUIUtil.showMessageDialog(this,
                             ServiceLocator.getResources().getString("err.dlg.duplicatePrinterName.msg"),
                             ServiceLocator.getResources().getString("err.dlg.generic.title"),
                             JOptionPane.ERROR_MESSAGE);
                	 
                	 completed=false;
                }
                else 
                {
                	// Fields are copied into the object the model already holds, so its row stays
                	// in place; refreshView then redraws the table.
                	completed=true;
                	
                	//copy values; this will also change name so that it will be maintained
                	printer.copyPrinterFrom(result);
                	this.printerModel.refreshView();
                }
            }
        } 
        while ((!completed) && (dialog.getResult()==0));
        
	}//editPrinter


	/**
	 * Remove selected printer
	 */
	protected void removePrinter()
	{
        int selection;

        selection=this.printerTable.getSelectedRow();
        // Without a selected row there is nothing to remove.
        if (selection==-1) return;

  		this.printerModel.removePrinter(selection);
  		// After removal the row above is selected; removing row 0 leaves the selection to the
  		// table.
  		if (selection>0) this.printerTable.getSelectionModel().setSelectionInterval(selection-1,selection-1);
	}//removePrinter

 	
	/**
	 * Remove all printers from list
	 */
	protected void removeAllPrinters()
	{
		// Empties the working model in one call.
		this.printerModel.removeAllPrinters();
	}//removeAllPrinters

	
	/**
	 * Duplicate selected printer
	 */
	protected void duplicatePrinter()
	{
		int selection;
        DicomPrinter printer;

        selection=this.printerTable.getSelectedRow();
        // Without a selected row there is nothing to copy.
        if (selection==-1) return;

		//get printer
        printer=this.printerModel.getPrinter(selection);
        // A null printer from the model also ends it.
        if (printer==null) return;
        
        //copy printer 
        DicomPrinter result=printer.copyPrinter();
        
        //rename copy
        String baseName=result.getName();
        // Copy names grow until one is free: "Laser" gives "Laser - Copy", and if that is taken,
        // "Laser - Copy 2", then "Laser - Copy 3" and so on.
        String workName=baseName+" - Copy";
        // Numbering starts at 2 because the unnumbered "- Copy" name counts as the first copy.
        int count=2;
        while (this.printerModel.findPrinterByName(workName)!=null)
        {
        	workName=baseName+" - Copy "+count;
        	count++;
        }
        
        //assign new name and add to list
        result.setName(workName);
        // The copy joins the model under its new name; the selection is not changed.
        this.printerModel.addPrinter(result);
	}//duplicatePrinter

 
}//DicomPrinterPanel
