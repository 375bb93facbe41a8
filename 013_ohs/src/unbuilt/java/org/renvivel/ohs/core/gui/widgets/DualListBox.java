package org.renvivel.ohs.core.gui.widgets;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.ArrayListTransferHandler;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.gui.models.ValidationAddDualList;

/**
 * DualListbox
 * Dialog with a source list and a destination list; items are moved
 * between them with the transfer buttons.
 *
 */
public class DualListBox extends JDialog implements ActionListener{
	
	/**
	 * One handler instance is installed on every list that has drag enabled.
	 */
	ArrayListTransferHandler arrayListHandler;
	
	/**
	 * init maps any value other than these four to DRAG_NONE.
	 */
	public static final int DRAG_NONE = 0;
	public static final int DRAG_SOURCE = 1;
	public static final int DRAG_DESTINATION = 2;
	public static final int DRAG_BOTH = 3;
	
	/**
	 * Only matters for drag types. init forces it to false for DRAG_NONE and unknown types, so no
	 * sort/drag radio buttons appear.
	 */
	public static final boolean RUNTIME_SWITCHABLE = true;
	public static final boolean RUNTIME_NOT_SWITCHABLE = false;
	
	private final Color autoSortedColor = new Color(250,250,250);
	private final Color dragColor = Color.white;
	
	// Return status
	private int returnValue_ = -1;
	
	
	// The source list label
	private JLabel labelSourceList_=new JLabel();

	// Interface to enable calling class to decide on action to perform on selection
	private ValidationAddDualList addValidation_ = null;

	// The source List
	private JList source_;

	// The destination list label
	private JLabel label2_ = new JLabel();

	// The destination List
	private JList destination_;

	// The source list model
	private DefaultListModel srcModel_;

	// The destination list model
	private DefaultListModel destModel_;

	// Buttons
	// Button for moving item(s) from source_ to target
	private JButton addOne_=null;

	// Button for moving item(s) from target to source_
	private JButton removeOne_=null;

	private JButton ok_=null;

	private JButton cancel_=null;
	
	/**
	 * Both start true even for drag types, so moves keep re-sorting until the Drag radio button or
	 * a setter turns sorting off.
	 */
	private boolean isDestSorted = true;
	private boolean isSourceSorted = true;
	
	private JFrame parentFrame_;
	
	private int type = DRAG_NONE;
	private boolean isRuntimeSwitchable = RUNTIME_NOT_SWITCHABLE;
	
	// set the GUI default size
	private Dimension windowPreferredSize = new Dimension(400,500);
	
	private final String AUTOSORT = "AutoSort";
	private final String DRAG = "Drag & Drop";
	
	private ArrayList startingSelection = new ArrayList();
	
    private static Logger stdlog_ = Logger.getLogger(DbbView.class);
	
	/**
	 * The given models are used in place, so callers see every move. init also sorts them before
	 * the dialog is shown.
	 */
	public DualListBox(JFrame f, DefaultListModel srcModel,DefaultListModel destModel){		

		// Modal, so setVisible(true) blocks the caller until OK or Cancel hides the dialog.
		super(f, "Export", true);
		srcModel_ = srcModel;
		destModel_ = destModel;
		parentFrame_ = f;
		// init must run before the listeners are attached, because it creates ok_, cancel_ and the
		// transfer buttons.
		init();
		
		// Create press actions
		ok_.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent arg0) {
				okDualAction();
			}
		});

		cancel_.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent arg0) {
				cancelAction();
			}
		});

		// Add the Listeners
		addListeners();

		// This packs the Window
		pack();
		
	}

	public DualListBox(JFrame f, DefaultListModel srcModel,DefaultListModel destModel, int type, boolean isSwitchable){		

		super(f, "Export", true);
		srcModel_ = srcModel;
		destModel_ = destModel;
		parentFrame_ = f;
		// Both values are stored before init, which reads them to set up drag support and the
		// radio buttons.
		this.type = type;
		this.isRuntimeSwitchable = isSwitchable;

		init();
		
		// Create press actions
		ok_.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent arg0) {
				okDualAction();
			}
		});

		cancel_.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent arg0) {
				cancelAction();
			}
		});

		// Add the Listeners
		addListeners();

		// This packs the Window
		pack();
		
	}


	
	// return the value
	public int getValue()
	{
		return returnValue_;
	}



	/**
	 * Set the source list data
	 * @param srcData Vector of data
	 */
	public void setSourceModel(Vector srcData){
		// Appends to the current items without clearing them first.
		for(int i = 0; i < srcData.size(); i++){			
			addSrcElement(srcData.elementAt(i));
		}
		if (isSourceSorted) sortListModel(srcModel_);
	}
	
	public void removeFromSourceList(Object[] srcRemoveList){
		if (srcRemoveList != null){
			for(int i = 0; i < srcRemoveList.length; i++){
				// removeElement removes only the first equal element, so a duplicate in the model
				// survives one removal.
				srcModel_.removeElement(srcRemoveList[i]);
			}			
		}
	}

	/**
	 * The source is filled first, then entries also in destList are removed, then the destination
	 * is filled, so shared items end up only in the destination. Neither array may be null,
	 * because both setters read its length.
	 */
	public void setDataRemovingDuplicationFromSource(Object[] srcList, Object[] destList){
		setSourceModel(srcList);
		removeFromSourceList(destList);
		setDestModel(destList);
	}
	
	public void removeFromDestList(Object[] destRemoveList){
		if (destRemoveList != null){
			for(int i = 0; i < destRemoveList.length; i++){
				destModel_.removeElement(destRemoveList[i]);
			}			
		}
	}

	/**
	 * Add an element into the source list
	 * 
	 * @param element Object element
	 */
	private void addSrcElement(Object element){
		srcModel_.addElement(element);
	}

	/**
	 * Add an element into the destination list
	 * 
	 * @param element Object element
	 */
	private void addDestElement(Object element){
		destModel_.addElement(element);
	}

	
	/**
	 * Set the source list data
	 * @param srcData Object[] of data
	 */
	public void setSourceModel(Object[] srcData){
		for(int i = 0; i < srcData.length; i++){			
			addSrcElement(srcData[i]);
		}
		if (isSourceSorted) sortListModel(srcModel_);
	}

	
	/**
	 * Set the destination list data
	 * @param destData Vector of data
	 */
	public void setDestModel(Vector destData){
		for(int i = 0; i < destData.size(); i++){			
			addDestElement(destData.elementAt(i));
		}
		if (isDestSorted) sortListModel(destModel_);
	}

	
	/**
	 * Set the destination list data
	 * @param destData Object[] of data
	 */
	public void setDestModel(Object[] destData){
		for(int i = 0; i < destData.length; i++){			
			addDestElement(destData[i]);
		}
		if (isDestSorted) sortListModel(destModel_);
	}

	public Object[] getDestModel(){
		return destModel_.toArray();
	}
	
	
	/**
	 * Set the lists
	 */
	public void setLists(Vector srcData, Vector destData){
		srcModel_ = new DefaultListModel();
		for(int i = 0; i < srcData.size(); i++){			
			srcModel_.addElement(srcData.elementAt(i));
		}
		if (isSourceSorted) sortListModel(srcModel_);
			
		source_.setModel(srcModel_);

		destModel_ = new DefaultListModel();
		for(int i = 0; i < destData.size(); i++){			
			destModel_.addElement(destData.elementAt(i));
		}
		if (isDestSorted) sortListModel(destModel_);
		destination_.setModel(destModel_);
	}



	
	/**
	* Set CellRenderers for both lists
	* @param renderer renderer obj
	*/	
    public void setCellRenderers(ListCellRenderer  renderer){
        source_.setCellRenderer(renderer);
        destination_.setCellRenderer(renderer);
    }
    

	
    /**
	 * Set Source Title
	 *
	 * @param title as String
	 */	
	public void setSourceTitle(String title){
		labelSourceList_.setText(title);
	}

    /**
	 * Set Destination Title
	 *
	 * @param title as String
	 */	
	public void setDestinationTitle(String title){
		label2_.setText(title);
	}
	
	/**
	 * Initialise the DualListBox
	 * It creates and sets the GUI
	 */
	private void init(){


		// ---------------------------------------------------------------
		// 1. Create the components (buttons, etc.)
		//
		// 2. Set the layout for "this" DualListBox
		//
		// 3. Add the components to this container
		// ---------------------------------------------------------------

		// Create the components
		// ---------------------
		source_ = new JList(srcModel_);
		destination_ = new JList(destModel_);
		
		arrayListHandler = new ArrayListTransferHandler();

		source_.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		destination_.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		
		// Case 0 is DRAG_NONE.
		switch(type){
		case 0:
			source_.setBackground(autoSortedColor);
			destination_.setBackground(autoSortedColor);
			isRuntimeSwitchable = RUNTIME_NOT_SWITCHABLE;
			break;
		case DRAG_SOURCE:
			source_.setTransferHandler(arrayListHandler);
			source_.setDragEnabled(true);
			source_.setBackground(dragColor);
			destination_.setBackground(autoSortedColor);
			break;
		case DRAG_DESTINATION:
			source_.setBackground(autoSortedColor);
			destination_.setTransferHandler(arrayListHandler);
			destination_.setDragEnabled(true);
			destination_.setBackground(dragColor);
			break;
		case DRAG_BOTH:
			source_.setTransferHandler(arrayListHandler);
			source_.setDragEnabled(true);
			source_.setBackground(dragColor);
			destination_.setTransferHandler(arrayListHandler);
			destination_.setDragEnabled(true);
			destination_.setBackground(dragColor);
			break;
		default:
			source_.setBackground(autoSortedColor);
			destination_.setBackground(autoSortedColor);
			// Unknown types are normalised here, so the switches in actionPerformed treat them as
			// no-ops.
			type = DRAG_NONE;
			isRuntimeSwitchable = RUNTIME_NOT_SWITCHABLE;
		}
		
		if (isSourceSorted) sortListModel(srcModel_);
		if (isDestSorted) sortListModel(destModel_);

		// Set the layout to BoxLayout.
		// ----------------------------
		// Note we use BoxLayout for the
		// JButton and JList components
		// ----------------------------
		// The main window is in vertical BoxLayout mode
		JPanel panel = new JPanel();
		JPanel panelContainer = new JPanel();
		panelContainer.setLayout(new BoxLayout(panelContainer, BoxLayout.Y_AXIS));
		
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

		// The Label and List together in a vertical box
		JPanel sourceListPanel = new JPanel();
		sourceListPanel.setLayout(new BoxLayout(sourceListPanel, BoxLayout.Y_AXIS)); // label on top

		// Buttons in a vertical box layout
		JPanel buttonTransferPanel = new JPanel();
		buttonTransferPanel.setLayout(new BoxLayout(buttonTransferPanel, BoxLayout.Y_AXIS)); // buttons inside vertically

		// The 2. Label and the Destination List together
		JPanel destListPanel = new JPanel();
		destListPanel.setLayout(new BoxLayout(destListPanel, BoxLayout.Y_AXIS)); // label on top

		// The buttons in horizontal
		JPanel buttonListPanel = new JPanel();
	    buttonListPanel.setLayout(new BoxLayout(buttonListPanel, BoxLayout.X_AXIS)); // buttons inside	
		
		// Add the components
		// ------------------

		// --- Line 1: Source Label and list
		Dimension preferredListSize = new Dimension(200, 200);
		labelSourceList_.setText("Source list");
		JScrollPane srcScrollPane = new JScrollPane(source_, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		srcScrollPane.setPreferredSize(preferredListSize);
		sourceListPanel.add(labelSourceList_);
		sourceListPanel.add(srcScrollPane);

		// --- Some more components (Buttons)
		addOne_ = new JButton(">");
		removeOne_ = new JButton("<");

		// Check on the size based on the font
		FontMetrics fm = addOne_.getFontMetrics(addOne_.getFont()); 
		// The button size follows the font. For example, a 15-pixel line height and an 8-pixel '>'
		// give 48 by 40.
		int y = fm.getHeight()+25; 
		int x = fm.charWidth('>')+40; 

		Dimension preferredSize = new Dimension(x, y);
		
		// Add firstly to the transfer panel
		buttonTransferPanel.add(addOne_);
		// Minimum, maximum and preferred sizes are set equal so BoxLayout cannot stretch the
		// buttons.
		addOne_.setMaximumSize(preferredSize);
		addOne_.setMinimumSize(preferredSize);
		addOne_.setPreferredSize(preferredSize);
		buttonTransferPanel.add(removeOne_);
		removeOne_.setMaximumSize(preferredSize);
		removeOne_.setMinimumSize(preferredSize);
		removeOne_.setPreferredSize(preferredSize);

		// Add margin to the buttons
		Border border = addOne_.getBorder();
		Border margin = new javax.swing.border.EmptyBorder(2,2,2,2);
		// Both buttons get the margin outside the same border object, taken from addOne_.
		addOne_.setBorder(new javax.swing.border.CompoundBorder(margin,border));
		removeOne_.setBorder(new javax.swing.border.CompoundBorder(margin,border));
		
		// Align the buttons
		addOne_.setAlignmentX(Component.CENTER_ALIGNMENT);
		addOne_.setAlignmentY(Component.CENTER_ALIGNMENT);
		removeOne_.setAlignmentX(Component.CENTER_ALIGNMENT);
		removeOne_.setAlignmentY(Component.CENTER_ALIGNMENT);

		// --- Line 2: The second label and destination list
		label2_.setText("Destination list");
		destListPanel.add(label2_);
		JScrollPane destScrollPane = new JScrollPane(destination_, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		destScrollPane.setPreferredSize(preferredListSize);
		destListPanel.add(destScrollPane);

		// --- Line 3: The two buttons OK and cancel
		ok_ = new JButton("OK");
		buttonListPanel.add(ok_);
		cancel_ = new JButton("Cancel");
		buttonListPanel.add(cancel_);
		
        if (isRuntimeSwitchable){
	        // Create radio buttons
			ButtonGroup group = new ButtonGroup();
			// A radio button's text is its action command, which actionPerformed compares with
			// AUTOSORT and DRAG.
			JRadioButton addButton = new JRadioButton(AUTOSORT, false);
			buttonListPanel.add(addButton);
			group.add(addButton);
			// Add an action listener to the button
			addButton.addActionListener(this);

			addButton = new JRadioButton(DRAG, true);
			buttonListPanel.add(addButton);
			group.add(addButton);
			addButton.addActionListener(this);
			actionPerformed(new ActionEvent(addButton, ActionEvent.ACTION_PERFORMED, DRAG));
        }
		

		// Add all the panels
		// ----------------------------
		// ++ 1. The source list and Label
		// ++ 2. The transfer buttons
		// ++ 3. The destination list and Label
		// ++ 4. The OK and Cancel buttons
		panel.add(sourceListPanel);
		panel.add(buttonTransferPanel);
		panel.add(destListPanel);
		panelContainer.add(panel);
		panelContainer.add(buttonListPanel);
		panelContainer.setPreferredSize(windowPreferredSize);
	
		// Set the content pane with this configuration
		setContentPane(panelContainer);

	}

	
	/**
	 * Add listeners
	 */
	protected void addListeners(){
		// Add Add-listeners
		addOne_.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(java.awt.event.ActionEvent event){
				addAction(event);
			}

		});

		// Add Remove-listeners
		removeOne_.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(java.awt.event.ActionEvent event){
				removeAction(event);
			}
		});

	}

    public void addOkActionListener(ActionListener okAction)
    {
		ok_.addActionListener(okAction);
    }
    
    public void addCancelActionListener(ActionListener cancelAction)
    {
		cancel_.addActionListener(cancelAction);
    }
    
    


	// --------------------------------------------------------------------------------------------------
	// Event Handling (Listeners)
	//

	/**
	 * Handle "add one" action
	 */
	void addAction(ActionEvent e){

		// Move items selected in the source list to the destination list
		// ------------------------------------------------------------
		//
		// Get selected element(s) from the source list.
		// Copy them to the destination list and
		// delete selected elements(objects) from the source model

		// Collect selected item(s) from the source list ..
		Object[] srcSelList = getSourceSelected();

		// Check whether there exists some validation concerning the presence
		// of the one of the data on the destination list...
		if (getAddValidation() != null){
			// The validator may return a filtered array but not null, because its length is read
			// next.
			srcSelList = getAddValidation().validateDataAction(srcSelList);
		}

		if (srcSelList.length > 0){
			// remove selected data from source list and
			// add it to the destination list...
			for (int i=0; i < srcSelList.length; i++){
				//  Add selected items to the destination list ..
				destModel_.addElement(srcSelList[i]);
				//  Remove selected items from the source list ..
				srcModel_.removeElement(srcSelList[i]);
			}
		}

		// When sorting is off, moved items stay appended at the end of the list.
		if (isSourceSorted) sortListModel(srcModel_);
		if (isDestSorted) sortListModel(destModel_);	

		// Clears selections so that indices left over from before the move or re-sort do not mark
		// other items.
		source_.clearSelection();
		destination_.clearSelection();
	}


	
	/**
	 * Return item(s) selected in the source list
	 * 
	 * @return Object[]
	 */
	public Object[] getSourceSelected(){
			return source_.getSelectedValues();
	}
	
	private void sortLists(){
		sortListModel(srcModel_);
		sortListModel(destModel_);
	}

	/**
	 * Collections.sort needs mutually Comparable elements, otherwise it throws ClassCastException.
	 * The model is emptied and refilled, which fires the model's remove and add events. The sort
	 * is stable, so equal elements keep their order.
	 */
	private void sortListModel(DefaultListModel srcModel){
		Object[] elemList = srcModel.toArray();
		List list = new ArrayList();
		if (elemList != null){
			for(int i = 0; i < elemList.length; i++){
				list.add((Object)elemList[i]);
			}
		}
		Collections.sort(list);
		srcModel.removeAllElements();
		for(int i = 0; i < list.size(); i++){
			srcModel.addElement(list.get(i));
		}
	}

	/**
	 * Handle "remove one" action
	 */
	void removeAction(ActionEvent e) {
		// Take item(s) from destination_ list and move them to source_ ...
		// ----------------------------------------------------------------
		//
		// Get selected element(s) from the destination list.
		// Copy them to the source list and
		// delete selected item(s) in the destination list ...

		// Collect selected item(s) from the destination list ..
		Object[] destSelList = destination_.getSelectedValues();

		if (destSelList.length > 0){
			// Add the Object in the destination list
			// To the source list and remove it from the destination..
			for (int i=0; i < destSelList.length; i++){
				//  Add selected items to the source list ..
				srcModel_.addElement(destSelList[i]);
				//  Remove selected items from the destination list ..
				destModel_.removeElement(destSelList[i]);
			}
		}

		if (isSourceSorted) sortListModel(srcModel_);
		if (isDestSorted) sortListModel(destModel_);	

		source_.clearSelection();
		destination_.clearSelection();
	}


	/**
	 * Performs the ok action
	 *
	 */
	public void okDualAction()
	{
		// Callers read this through getValue after the modal dialog returns.
		returnValue_ = JOptionPane.YES_OPTION;
		setVisible(false);
	}


	/**
	 * Performs the cancel op
	 */
	void cancelAction()
	{
		returnValue_ = JOptionPane.CANCEL_OPTION;
		setVisible(false);
	}



	/**
	 * Add validation (a listener) on the "Add" press request
	 * @param addValidation_
	 */	
	public void setAddValidation(ValidationAddDualList addValidation_)
	{
		this.addValidation_ = addValidation_;
	}



	/**
	 * Get addValidation
	 * 
	 * @return ValidationAddDualList
	 */	
	private ValidationAddDualList getAddValidation()
	{
		return addValidation_;
	}



	/**
	 * isDestSorted
	 *
	 * @return boolean
	 */
	public boolean isDestSorted() {
		return isDestSorted;
	}



	/**
	 * setDestSorted
	 *
	 * @param b
	 */
	public void setDestSorted(boolean b) {
		isDestSorted = b;
		if (isDestSorted){
			// For the destination list, automatic sorting and drag-and-drop are switched together:
			// sorting disables drag, and unsorting enables it.
			destination_.setDragEnabled(false);
			stdlog_.debug("The destination list is now automatically sorted. You cannot change the order by drag&drop items"); 
			sortListModel(destModel_);
		} else{
			destination_.setDragEnabled(true);
			stdlog_.debug("Autosorting is disable. You can now change the order by drag&drop items");
		}
	}



	/**
	 * isSourceSorted
	 *
	 * @return boolean
	 */
	public boolean isSourceSorted() {
		return isSourceSorted;
	}



	/**
	 * setSourceSorted
	 *
	 * @param b
	 */
	public void setSourceSorted(boolean b) {
		isSourceSorted = b;
		sortListModel(srcModel_);
	}



	/** 
	 * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if (command.equals(DRAG)){
			// type decides which lists the radio buttons affect. DRAG_NONE never gets here,
			// because no radio buttons are created for it.
			switch (type) {
				case DRAG_SOURCE:
					source_.setBackground(Color.white);
					setSourceSorted(false);
					break;
				case DRAG_DESTINATION:
					destination_.setBackground(Color.white);
					setDestSorted(false);
					break;
				case DRAG_BOTH:
					source_.setBackground(Color.white);
					destination_.setBackground(Color.white);
					setSourceSorted(false);
					setDestSorted(false);
					break;
				default:
					//NOOP		
			
			}
		} else if (command.equals(AUTOSORT)){
			switch (type) {
				case DRAG_SOURCE:
					source_.setBackground(Color.lightGray);
					setSourceSorted(true);
					break;
				case DRAG_DESTINATION:
					destination_.setBackground(Color.lightGray);
					setDestSorted(true);
					break;
				case DRAG_BOTH:
					source_.setBackground(Color.lightGray);
					destination_.setBackground(Color.lightGray);
					setSourceSorted(true);
					setDestSorted(true);
					break;
				default:
					//NOOP		
			}
		}
	}



	/**
	 * getWindowPreferredSize
	 *
	 * @return Dimension
	 */
	public Dimension getWindowPreferredSize() {
		return windowPreferredSize;
	}



	/**
	 * setWindowPreferredSize
	 *
	 * @param dimension
	 */
	public void setWindowPreferredSize(Dimension dimension) {
		windowPreferredSize = dimension;
	}

}
