package org.renvivel.ohs.ot.gui;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.table.DefaultTableModel;

import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.persistence.Config;

/**
 *  This modules implements a componet that displays the ordered list of
 *  observation blocks in a queue
 */
public class ExecutionSequenceView extends JPanel implements PropertyChangeListener{

	// the data contained in this view
	private Queue queue;	

	private JScrollPane scrollPane;
	private JTable table;
	
	private final static String[] columnNames = {"ID", "ObsRun", "Name", "Status"};
	private final static int NCOLUMNS = 4;

	private JToolBar toolBar;

	public JButton removeAllButton, displayButton;
  public JButton removeButton;
	public JButton moveUpButton;
	public JButton moveDownButton;
	
	/**
	 * map of the obs in the queue, so that the property change
	 * event can be interpreted correctly
	 */
	private Hashtable obTable; //ObservationBlock,Integer
	
	/**
	 *  Constructor
	 */
	public ExecutionSequenceView(Queue queue){
		// The queue must be stored before init, since later events and updateView unregister from
		// this.queue.
		this.queue = queue;
		
		//register to queue changes (includes ob changes)
		queue.addPropertyChangeListener(this);
		init(queue);
	}

	
	/**
	 * Update(repopulate) this view with values from this queue
	 * @param queue	a queue
	 */
	public void updateView(Queue queue){
		
		//unregister listener from old queue and its obs
		this.queue.removePropertyChangeListener(this);
		
		//register this Queue view as listeners to the new queue changes
		queue.addPropertyChangeListener(this);
		
		//unregister all of old obs
		for (int i = 0; i<this.queue.sizeES(); i++){
			// Listeners are removed from the old obs before this.queue is replaced; after the
			// assignment the old sequence could no longer be reached.
			this.queue.elementAtES(i).removePropertyChangeListener(this);
		}
		
		//add this ob view to the new ob
		obTable = new Hashtable();
		// obTable maps each ob to its row position, so it is rebuilt from scratch for every queue.
		for (int i = 0; i<queue.sizeES(); i++){
			queue.elementAtES(i).addPropertyChangeListener(this);
			//for future propagation
			obTable.put(queue.elementAtES(i),new Integer(i));
		}
		
		this.queue = queue;
		// A fresh model replaces the old one, which drops the current row selection.
		table.setModel(new MyTableModel(this, this.queue.getCollectionES( )));
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
  		// The column count passed here must match columnNames.
  		table.sizeColumnsToFit(NCOLUMNS);
	}
	
	
	/**
	 * Handle a change event, either from the observation block that we are
	 * listening to, or from the queue that we listen to.
	 *
	 * A change in one of the obs repopulates the view from the current queue.
	 * @param evt	this event
	 */
	public void propertyChange (PropertyChangeEvent evt) {
	
		// is this propogating up from an ob
		if(!(evt.getSource() instanceof Queue)){
			//find out which ob
			Integer obNo = (Integer) obTable.get((ObservationBlock) evt.getSource());
			System.out.println("-ExecutionSequenceView propagation ob event " + obNo);
  			// Any ob event rebuilds the whole view, re-registering on every ob; the event's row
  			// number is only printed.
  			updateView(queue);
  		} else{
			// we a a Queue, we must be changed if we are here
			if (evt.getPropertyName( ) != null && 
				evt.getPropertyName( ).equals("executionSequence") ){
  				System.out.println("--ExecutionSequenceView propagation managed--");
  				// Only the "executionSequence" property triggers a rebuild; other queue properties
  				// are ignored.
  				updateView((Queue) evt.getSource( ));
  			} else{
  				System.out.println("--ExecutionSequenceView propagation ignored--");
  			}
		}
	}
	
	/**
	 * Get the observation blocks that are curently seleted in this view
	 * @return the observation blocks, an empty array if no blocks selected
	 */
	public ObservationBlock[] getSelectedOBs ( ){
		// Row indexes map straight to execution sequence positions because the table is never
		// sorted or filtered.
		int[] nos = table.getSelectedRows( );
		ObservationBlock[] selectedOBs = new ObservationBlock[nos.length];
		for(int i = 0; i< nos.length; i++){
			selectedOBs[i] = queue.elementAtES(nos[i]);
		}
		
		return selectedOBs;
	}
	
	/**
	 * Get the numbers of the rows that curently selected in this view
	 * @return array of row numbers
	 */
	public int[] getSelectedRows ( ){
		return table.getSelectedRows( ) ;
	}
	
	
	/**
	 *	Initialise the display
	 */
	private void init(Queue queue){
		
		//add this ob view to the all obs in this queue
		obTable = new Hashtable();
		// Each ob is registered both in obTable and as an event source, matching what updateView
		// does.
		for (int i = 0; i<queue.sizeES(); i++){
			obTable.put(queue.elementAtES(i),new Integer(i));
			queue.elementAtES(i).addPropertyChangeListener(this);
		}
		
		table = new JTable(new MyTableModel(this, queue.getCollectionES( )));
		scrollPane = new JScrollPane(table);

		// The toolbar must exist before it is added to combinedPanel below.
		buildToolBar();

		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
  		table.sizeColumnsToFit(NCOLUMNS);


  		JPanel combinedPanel = new JPanel(new BorderLayout());
  		combinedPanel.add(toolBar, BorderLayout.NORTH);
  		combinedPanel.add(scrollPane, BorderLayout.CENTER);

  		this.setLayout(new BorderLayout());
		this.add(new JLabel("Execution Sequence"), BorderLayout.NORTH);
  		this.add(combinedPanel, BorderLayout.CENTER);
	}
	
	// build the button tool bar for remove/move tools
	private void buildToolBar() {
		toolBar = new JToolBar();
		toolBar.setFloatable(false);
		
		displayButton = new JButton("Display");
		removeButton = new JButton("Remove");	
		removeAllButton = new JButton("Remove All");
		moveUpButton = new JButton("Move up");
		moveDownButton = new JButton("Move Down");

		toolBar.add(removeAllButton);
		toolBar.add(displayButton);
		toolBar.add(removeButton);
		toolBar.add(moveUpButton);
		toolBar.add(moveDownButton);

	}
	
	/** overridden model for queue table
	 *  holds a parent reference to the executionSequenceView 
	 */
	static class MyTableModel extends DefaultTableModel{
	
		private ExecutionSequenceView executionSequenceView;
		
		/**
		  * Constructor
		  */
		public MyTableModel(ExecutionSequenceView executionSequenceView, Vector obs){
			// Built with zero rows; a null sequence leaves the table showing only the headers.
			super(columnNames, 0);
		
			this.executionSequenceView = executionSequenceView;
			
			if (obs == null) return;

			Config cfg = Config.getCfg();
			Object[][] rows = new Object[obs.size( )][NCOLUMNS];
			for (int i=0; i<obs.size( ); i++) {
				ObservationBlock ob = (ObservationBlock)obs.elementAt(i);
				// The internal unique id is converted to the shorter table id shown to users.
				rows[i][0] = new Long(cfg.uniqueToTableId(ob.getId( )));
				// Every ob needs an observing run, or getObsRun().getName() throws
				// NullPointerException.
				rows[i][1] = ob.getObsRun( ).getName( );
				rows[i][2] = ob.getName( );
				rows[i][3] = ob.getStatus( );
			}
			
			// The column headers are passed again because setDataVector also resets the column
			// identifiers.
			setDataVector(rows, columnNames);
		}
		
		/**
		  * no cells are editable ( overrides parent)
		  */
		public boolean isCellEditable(int row,int col){
			// Always false, so the view is read-only and changes go through the queue.
			return  false;
		}
			
	}
}
