package org.renvivel.ohs.dbb.client;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbb.server.DbbQuery;
import org.renvivel.ohs.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.dbb.sql.DbbCountStarted;
import org.renvivel.ohs.dbb.sql.DbbInvalidSqlOperatorType;
import org.renvivel.ohs.dbb.sql.DbbQueryReset;
import org.renvivel.ohs.dbb.sql.DbbQueryStarted;
import org.renvivel.ohs.dbb.sql.DbbQueryStopped;
import org.renvivel.ohs.dbb.sql.DbbQueryTerminated;
import org.renvivel.ohs.dbb.sql.DbbQueryTerminatedListener;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.dbb.sql.DbbSqlListener;
import org.renvivel.ohs.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.dbb.sql.DbbSqlQueryChunks;
import org.renvivel.ohs.dbb.sql.DbbSqlQueryResult;
import org.renvivel.ohs.dbb.sql.DbbSqlTable;

/**

   <p>
   User view of the DBB framework.

   <p>
   The view holds selection panels, a summary table of query results,
   command buttons and a message field. The state of the selection panels
   is gathered into <code>DbbSqlChunk</code>s and passed to a
   <code>DbbSqlEngine</code> that executes the query; the fetched rows
   are then added to the summary table.

 */
public class DbbView 
    extends JPanel 
    implements DbbSqlListener, DbbTableListener 
 {

    /** 

    Worker thread that runs the query on the SQL engine.
 
    <dl><dt><b><em>Responsibilities:</em></b>
    <dd> Reads the result of a query from the data base and adds the
    rows to the summary table. The query is run again as long as
    further query requests are pending.

    <p>  Nested class of <code>DbbView</code>.

     */

    protected static class DBIOThread 
	extends Thread 
     {

	/**  View that receives the fetched rows.  */
	protected DbbView view_;

	/** Flag to break the data fetching loop.  */
	private boolean breakQueryThreadFlag_;

	/**  View that runs the query and holds the request counter.  */
	final DbbView outer;



        /**  Acknowledge that the gui called "stop query".
         */
        synchronized public void stopQuery() 
         {
             // Both stop methods only set the flag; the query thread checks it before reading each
             // batch.
             breakQueryThreadFlag_=true;
	 } /* end of stopQuery. */

        /**  Stop reading rows from the server.
         */
        synchronized public void stopQueryThread() 
         {
             breakQueryThreadFlag_=true;
	 } /* end of stopQueryThread. */


	/**
           Behavior of the thread.
	   Except for the <code>stopQuery()</code> which acknowledges
	   a condition variable shared with the main thread of control,
	   everything happens in this function.
	 */
        public void run() 
         {
	     while (true) 
	     {
		 boolean succeeded=false;

		 try 
		   {
		       // Each run starts with an empty table and with column types to be set again by the
		       // first batch. This includes reruns for pending requests.
		       this.outer.summaryTable_.clear();
		       this.outer.columnClassesDefined_ = false;
		 
		       long startTime=System.currentTimeMillis();

		       final DbbQuery qobj=this.outer.runQuery();
		       
		       while (qobj.hasMoreRows()) 
			 {
			     // The stop flag is only checked between batches. The batch being read when stop
			     // is pressed is still added, and the end steps below still run: re-enable,
			     // terminated event and close.
			     if (this.breakQueryThreadFlag_) 
			     {
				 stdlog_.debug("Query stopped,"
				     +" close the result set cursor");

				 break;
			     }
			     
			     qobj.readRows();

			 // invokeAndWait keeps this thread from reading the next batch until the event
			 // dispatch thread has added the current one. The result object is therefore not
			 // refilled while it is being read.
			 SwingUtilities.invokeAndWait(new Runnable() {
				 public final void run()  
				 {
				     try 
				     {
					 view_.addRows(qobj.getResult());
					 view_.updateDisplayedRowCount();
				     } 
				     catch (RemoteException e) 
				     {
					 throw new RuntimeException(e);
				     }
				 }
			     });
			 
			 } /* end while there are more rows. */
		       
		       // This runs after both a normal end and a stop, and before the query is closed, so
		       // the terminated listeners see the final table.
		       SwingUtilities.invokeAndWait(new Runnable() {
			       public final void run() 
			       {
				   view_.setEnabled(true);
				   view_.updateDisplayedRowCount();
				   view_.fireQueryTerminatedAction();
			       }
			   });
		       
		       // Elapsed time is only formatted and logged when debug logging is on.
		       if (stdlog_.isDebugEnabled()) 
		       {
			   long totalTime=System.currentTimeMillis()-startTime;
			   SimpleDateFormat timeFormat=
			     new SimpleDateFormat("mmm:ss.SSS");
			   stdlog_.debug("Query execution time: "
					 +timeFormat.format(new Date(totalTime)));
		       }
		       
		       qobj.close();
		       succeeded = true;
		   } 
		 catch (SQLException e) 
		   {
		       stdlog_.error("Fatal SQLException in Dbase IO Thread",e);
		   }
		 catch (InterruptedException e) 
		   {
		       stdlog_.error("Fatal InterruptedException "+
				     "in Dbase IO Thread",e);
		   } 
		 catch (RemoteException e) 
		   {
		       stdlog_.error("Fatal RemoteException in Dbase IO Thread",e);
		   } 
		 catch (InvocationTargetException e) 
		   {
		       stdlog_.error("Fatal InvocationTargetException "+
				     "in Dbase IO Thread",e);
		     } 
		 catch (MalformedURLException e) 
		   {
		     } 
		 catch (NotBoundException e) 
		   { 
		     }
		 
		 // Every caught exception ends here. The view is re-enabled and the error dialog shown on
		 // the event dispatch thread. Since invokeAndWait waits, this thread does not touch the
		 // counter until the modal dialog is closed.
		 if (!succeeded) 
		 {
	     try 
	     {
		 SwingUtilities.invokeAndWait(new Runnable() {
		     public final void run() 
		     {
			 view_.queryFailed();
		     }
		 });
	     } 
	     catch (InterruptedException e) 
	     {
	     } 
	     catch (InvocationTargetException e) 
	     {
	     }
		 }


	     // Run the query again while further requests are pending.
	     synchronized (view_) 
	     {
		 stdlog_.debug("Counter "+view_.counter_);
		 // This runs under the same lock as sqlStartAction, so no start request can slip in
		 // between this decrement and marking the thread completed. A nonzero result means
		 // requests arrived during the run, and the loop clears the table and queries again with
		 // the current panel state.
		 if (this.outer.decrementCounter() != 0) 
		 {
		     this.breakQueryThreadFlag_=false;
		     continue;
		 }
		 
		 view_.setThreadCompleted(true);

		 return;
	     }
	 } /* end of forever */
         } /* end of run(). */


         private final void initFields() 
         {
	     breakQueryThreadFlag_ = false;
         }


	/**
           <p><em><b>Constructs</b></em> a <code>DBIOThread</code>.
           @param container View that runs the query.
           @param view View that receives the fetched rows.
	 */
        public DBIOThread(DbbView container,DbbView view) 
         {
	     super();
	     // The counter and the query chunks come from the container, and the rows go to view.
	     // sqlStartAction passes the same view for both, so the counter check in run() and
	     // sqlStartAction use one lock.
	     this.outer=container;
	     this.initFields();

	     this.view_=view;


             // Run one step below the priority of the creating thread.
             int priority=this.getPriority()-1;
             // A new thread starts with the priority of the thread that creates it, so the query
             // thread runs one level below its creator.
             this.setPriority(priority);

         } /* end of new(). */

     } /* end of nested class  DBIOThread. */




    /** Thread running the current query.  */
    private DBIOThread ioThread_;

    /** Frame that possesses this container.  */
    private JFrame frame_;

    /** Reference on the glass pane of the frame. */
    protected JPanel glassPane_; 

 private boolean inProgress_;




    /**
       Listener on the glass pane of the frame. While a query is in
       progress, a click on the position of the stop button hides the
       glass pane and clicks the stop button.
       <p>
       Nested class of <code>DbbView</code>.
     */
    private class PanelMouseListener 
	implements MouseListener
     {
	/** Stop button of the summary buttons. */
	private JButton stopButton_;


	/** Return true if the selected position are at the stop button.  */
	private final boolean stopButtonClicked(Point point) 
	{
	    Dimension buttonSize=stopButton_.getSize();
	    // The point arrives in glass pane coordinates. Converting it to the button's own
	    // coordinates lets the bounds test start at 0. Both ends are inclusive, so a 60 by 20
	    // button accepts x from 0 to 60 and y from 0 to 20.
	    Point buttonPoint=
		SwingUtilities.convertPoint(glassPane_,point,stopButton_);
	    boolean xOK=0<=buttonPoint.x && buttonPoint.x <= buttonSize.width;
	    boolean yOK=0<=buttonPoint.y && buttonPoint.y <= buttonSize.height;

	    if (xOK && yOK) 
	    {
		return true;
	    } 
	    else 
	    {
		return false;
	    }
	}


	/** Process the mouse click. */
	private final void consume(MouseEvent e) 
	{
	    // Only a click that lands on the stop button while a query runs is passed on; other clicks
	    // on the glass pane are dropped. The glass pane is hidden before the button is clicked.
	    if (inProgress_ && this.stopButtonClicked(e.getPoint())) 
	      {
		glassPane_.setVisible(false);
		this.stopButton_.doClick();
	      }
	 }


	/**  Layer between pane and mouse events.  */
	public void mouseClicked(MouseEvent e) {this.consume(e);}

	/**  Layer between pane and mouse events.  */
	public void mousePressed(MouseEvent e) {}

	/**  Layer between pane and mouse events.  */
	public void mouseReleased(MouseEvent e) {}

	/**  Layer between pane and mouse events.  */
	public void mouseEntered(MouseEvent e) {}

	/**  Layer between pane and mouse events.  */
	public void mouseExited(MouseEvent e) {}


         /**
	   Construct a PanelMouseListener for the stop button of the summary buttons.
	 */
	 public PanelMouseListener()  
	  {
	      // This needs summaryButtons_, so the listener can only be created after buildView.
	      stopButton_=summaryButtons_.getStopButton();
	  } 


      }; /* end nested class PanelMouseListener. */



     /** Mouse click capturer. */
    private PanelMouseListener mouseListener_;


    /**  Number of query requests the query thread still has to serve. */
    private int counter_;



    /**  Whether the view is enabled. */
    private boolean enableFlag_;


    /**  Listeners of the query-terminated and sort-terminated events. */
    protected EventListenerList listenerList_;


    /** This is the event that marks the completion of a DbbQuery.  */
    protected DbbQueryTerminated queryTerminatedEvent_;



    /** This is the event that marks the completion of a DbbSort.  */
    protected DbbSortTerminated querySortedEvent_;

    /** Is data colecting thread ended. */
    private boolean isThreadCompleted_;


    /**  <em>Sets</em> the status of the data collecting thread.  */
    private final void setThreadCompleted(boolean completed) 
    {
	isThreadCompleted_=completed;
    }

    /**  <em>Tells</em> if the data collecting thread is completed.  */
    synchronized private final boolean isThreadCompleted() 
    {
	return isThreadCompleted_;
    }

     /**  Increment the pending request counter.  */
   private final void incrementCounter() {counter_++;}

    /**  Decrement the pending request counter.  */
   private final int decrementCounter() {return --counter_;}


  /**
   * Start the query built from the selection panels on the SQL engine.
   */
  protected DbbQuery runQuery() 
    throws RemoteException,SQLException,MalformedURLException,NotBoundException 
   {
     	DbbQuery queryObject=this.sqlEngine_.startQuery(this.getQueryChunks());

	return queryObject;
   }


   /**  Logging console.  */
   private static Category stdlog_ 
       = Category.getInstance(DbbView.class);


    /**
       CVS revision identifier.
     */
    public final static String cvsID_ = "$Id: DbbView.java,v 1.70 2003/11/10 15:27:34 devuser Exp $";



    /**
       Removes the mouse listener from the glass pane.
     */
    public void removeGlassPaneMouseListener() 
     {
         glassPane_.removeMouseListener(mouseListener_);
     } /* end of removeGlassPaneMouseListener. */



    /**
      Build the summary grid printed in the middle of the base,
     */
    protected void buildGrid() 
     {
       summaryTable_ = new DbbTable();
       this.add(summaryTable_.getScrollPanel(),BorderLayout.CENTER);
     } /* end buildGrid. */


    /** 
       <p>Build the frame for the GUI:
       <ul>
       <li>Menu bar and a container for panels in the north zone.
       <li>Summary table in the center zone.
       <li>Summary buttons, message field and a container for panels
       in the south zone.
       <li>Containers for panels in the east and west zones.
       </ul>
     */
    protected void buildView() 
      {

	// Add the summary table to the CENTER zone.
	this.setLayout(new BorderLayout());
	buildGrid();

	JPanel northContainer = new JPanel(true);
	northContainer.setOpaque(true);
	northContainer.setLayout(new BorderLayout());

	// Add menubar and selection panels to north zone.
	northPanel_ = new DbbViewContainer();
	menubarPanel_ = new MenuBarPanel();
	northContainer.add(menubarPanel_,BorderLayout.NORTH);
	northContainer.add(northPanel_,BorderLayout.CENTER);
	this.add(northContainer,BorderLayout.NORTH);

	// Add buttons, message field and a container to south zone.
	JPanel southContainer = new JPanel(true);
	southContainer.setOpaque(true);
	southContainer.setLayout(new BorderLayout());

	// Add button panel to the south container.
	summaryButtons_ = new DbbButtonPanel();
	summaryButtons_.addListener(this);
	summaryButtons_.addTableListener(this);
	southContainer.add(summaryButtons_,BorderLayout.NORTH);

	// Read-only message field.
	message_ = new JTextField();
	message_.setEditable(false);
	southContainer.add(message_,BorderLayout.SOUTH);

	southPanel_ = new DbbViewContainer();
	southContainer.add(southPanel_,BorderLayout.CENTER);
	this.add(southContainer,BorderLayout.SOUTH);

	// Add extra space to east and west zones.
	eastPanel_ = new DbbViewContainer();
	this.add(eastPanel_,BorderLayout.EAST);

	westPanel_ = new DbbViewContainer();
	this.add(westPanel_,BorderLayout.WEST);

      } /* end buildView. */



    /**
      Add a panel at a certain location.
      @param panel Panel to add at the given location.
      @param location one of "NORTH", "SOUTH", "WEST", "EAST".
      @param x Horizontal location, starting at 0.
      @param y Vertical location, starting at 0.
      */
     protected void addJPanel(JPanel panel,String location,int x,int y) 
    {

    // A null location or a null panel adds nothing.
    if (location!=null)
	{
	     if (panel!=null) 
	      {
	       location=location.toUpperCase().trim();

	    DbbViewContainer container;
	    // Only the first character counts after upper-casing and trimming, so "north", " n" and
	    // "Nowhere" all select the north container. Any other first letter adds nothing.
	    switch (location.charAt(0)) 
	     {
	      case 'N': 
		container=northPanel_;
		break;
	      case 'S': 
		container=southPanel_;
		break;
	      case 'W': 
		container=westPanel_;
		break;
	      case 'E': 
		container=eastPanel_;
		break;
	      default: return;
	     }

	    // Set the location of the panel.
	    if( x<0 || y<0 ) 
	     {
	      // Negative x or y appends the panel on a new row of its own. A gridwidth of 0 is
	      // GridBagConstraints.REMAINDER, and gridy moves one past the last row used. The
	      // container starts at row 0, so the first three appended panels land on rows 1, 2 and 3.
	      container.gbc.gridwidth = 0;
	      container.gbc.gridheight = 1;
	      container.gbc.gridx = 0;
	      container.gbc.gridy++;
	     } 
	    else 
	     {
	      container.gbc.gridwidth = 1;
	      container.gbc.gridheight = 1;
	      // An explicit cell also moves the row counter: after a panel at (0,5), the next appended
	      // panel goes to row 6.
	      container.gbc.gridx = x;
	      container.gbc.gridy = y;
	     }
	    container.gbc.anchor=GridBagConstraints.NORTHWEST;
	    container.gbc.fill=GridBagConstraints.HORIZONTAL;
	    // The container's constraints object is reused for every add. GridBagLayout keeps its own
	    // copy for each component, so later changes do not move panels already added.
	    container.add(panel,container.gbc);
	      }
	}
    } /* end of addJPanel. */



    /**
      Get a pointer to the named menu, creating it if needed. */
     protected JMenu getMenu(String name) 
    {

	boolean found = false;
	JMenu menu=null;

	// Create an empty menu bar if none was set.
	if (menubar_==null) 
	{
	    // The menu bar is created on first use, so items can be added without calling setMenuBar.
	    menubar_=new JMenuBar();

	    menubarPanel_.addMenuBar(menubar_);
	}


	int m;
	// Menus are matched by exact text and the first match wins. A new menu goes to the end of the
	// bar.
	int N=menubar_.getMenuCount();
	for (m=0;m<N;m++) 
	  {
	    menu=menubar_.getMenu(m);
	    if (menu.getText().equals(name)) 
	     {
	      found=true;
	      break;
	     }
	  } 
	if (!found) 
	  {
	     menu = new JMenu(name);
	     menubar_.add(menu);
	  }

	return menu;
    } /* End of getMenu. */




  /**
   * Returns the titles and data types of the displayed columns as
   * alternating entries: first those of the active chunks of the
   * columns panel, then those of the default column chunks of the engine.
   */
    protected Vector getColumnChunkClasses() 
    {
	// Entries alternate title and data type, with columns panel chunks first. Two active column
	// chunks and one default chunk give six entries: title1, type1, title2, type2, default title,
	// default type.
	Vector displayClasses=new Vector();
	if (this.columnsPanel_ != null) 
	{
	    DbbSqlChunk[] columnsChunks=this.columnsPanel_.getActiveChunks();

	    if (columnsChunks != null) 
	    {
		for (int i = 0; i<columnsChunks.length; i++) 
		{
		    displayClasses.addElement
			(columnsChunks[i].getColumnTitle());
		    displayClasses.addElement
			(columnsChunks[i].getDataType());
		}
	    }
	}
	// Get the default column chunks of the engine.
	try 
	{
	    DbbSqlChunk[] baseChunks=sqlEngine_.getDefaultColumnsChunk();
	    for (int i=0;i<baseChunks.length;i++) 
	    {
		displayClasses.addElement
		    (baseChunks[i].getColumnTitle());
		displayClasses.addElement
		    (baseChunks[i].getDataType());
	    }
	} 
	catch (Exception exception) 
	{
	    // If the engine call fails, the list holds only the columns panel entries.
	    stdlog_.warn("",exception);
	}

	return displayClasses;
    }


  /**
   * Returns the SQL chunks of the query, collected from all
   * the selection panels managed by this view.
   */  
  protected DbbSqlQueryChunks getQueryChunks() 
     {

    DbbSqlQueryChunks queryChunk=new DbbSqlQueryChunks();
    if (this.wherePanel_ != null) 
     {
      // Where rows come before the additional rows of the columns panel. The active columns
      // replace the column list rather than append to it.
      queryChunk.appendRows(this.wherePanel_.getActiveChunks());
      queryChunk.appendRows(this.wherePanel_.getAdditionalChunks());
     }

   if (this.columnsPanel_ != null) 
    {
      queryChunk.columns=this.columnsPanel_.getActiveChunks();
      queryChunk.appendRows(this.columnsPanel_.getAdditionalChunks());
    }

    if (this.sortPanel_ != null) 
     {
      queryChunk.sort = this.sortPanel_.getActiveChunks();
     }

    if (this.groupPanel_ != null) 
     {
      queryChunk.group = this.groupPanel_.getActiveChunks();
     }

    return queryChunk;
  }

  /**
    Returns the SQL chunks used for a 'union' query.
    The where chunks come from the union where panel instead of
    the where panel.
  */  
  protected DbbSqlQueryChunks getUnionChunks() 
     {

    // Same as getQueryChunks, except that the where rows come from whereUnionPanel_.
    DbbSqlQueryChunks queryChunk=new DbbSqlQueryChunks();
    if (this.whereUnionPanel_ != null) 
     {
      queryChunk.appendRows(this.whereUnionPanel_.getActiveChunks());
      queryChunk.appendRows(this.whereUnionPanel_.getAdditionalChunks());
     }

   if (this.columnsPanel_ != null) 
    {
      queryChunk.columns=this.columnsPanel_.getActiveChunks();
      queryChunk.appendRows(this.columnsPanel_.getAdditionalChunks());
    }

    if (this.sortPanel_ != null) 
     {
      queryChunk.sort = this.sortPanel_.getActiveChunks();
     }

    if (this.groupPanel_ != null) 
     {
      queryChunk.group = this.groupPanel_.getActiveChunks();
     }

    return queryChunk;
  }

   /**
   * Show the row count of the summary table in the message field.
   */
    public void updateDisplayedRowCount() 
    {
	this.setMessage("Rows: "+this.summaryTable_.getRows());
    }



  /**
    Returns the number of rows in the summary table.
    */  
  public int getRows() 
    {
      return this.summaryTable_.getRows();
    }


 /**
   * Add a column to be displayed in the summary table.
   */  
  public void addDefaultColumnsChunk(DbbSqlChunk column)
    throws SQLException, RemoteException,
    MalformedURLException, NotBoundException 
   {
     // The engine is told first; if it throws, the chunk is not recorded here. defaultChunks_
     // keeps each chunk once, compared with equals.
     this.sqlEngine_.addDefaultColumnsChunk(column);

      if (!this.defaultChunks_.contains(column)) 
       {
	  this.defaultChunks_.addElement(column);
       }
   }


    /**
       Add a column to be displayed in the summary table.
       @param show Whether the column should be visible.
    */
    public void addDefaultColumnsChunk(DbbSqlChunk column,boolean show)
       throws SQLException, RemoteException,
	    MalformedURLException, NotBoundException 
      {
	 this.addDefaultColumnsChunk(column);

        if (!show) 
         {
	   // The column is hidden by its label without quotes.
	   summaryTable_.hideColumn(column.getLabelWithoutQuotes());
         }

     } /* end of addDefaultColumnsChunk. */


  /**
   * Add a panel provading means to select output columns.
   */  
    public void setColumnsPanel(DbbPanel panel,String location) 
    {
	this.setColumnsPanel(panel,location,true,-1,-1);
    }


  /**
   * Add a panel provading means to select output columns.
   */  
  public void setColumnsPanel(DbbPanel panel,String location,
			      boolean visible) 
    {
      this.setColumnsPanel(panel,location,visible,-1,-1);
    }


  /**
   * Add a panel providing means to select output columns.
   */  
  public void setColumnsPanel(DbbPanel panel,String location,
			      boolean visible, int x,int y) 
  {

      // The panel takes part in queries even when its location selects no container and it is not
      // shown.
      this.columnsPanel_=panel;
      this.addJPanel(panel,location,x,y);
      panel.setVisible(visible);

      // Each column widget gets a listener that clears the sort widgets
      // of the same column when the column is deselected.
      DbbWidget[] innerWidgets=this.columnsPanel_.getAllWidgets();
      for (int i=0;i<innerWidgets.length;i++) 
      {
	  try {
	      final String selectCol=innerWidgets[i].getSqlChunk().getColumn();
	      final DbbSqlTable selectTbl=innerWidgets[i].getSqlChunk().getTable();

	      innerWidgets[i].addListener(new DbbWidgetListener() {
		      public final void dbbWidgetAction(DbbWidgetEvent e) {

			  // Process this event only if the widget is deselected.
			  String value=((DbbCheckBox)e.getSource()).get();
			  // A column widget counts as deselected when its value is "0" or "false" in any case;
			  // any other value leaves the sort widgets alone. The event source must be a
			  // DbbCheckBox.
			  if( !value.equals("0") && !value.equalsIgnoreCase("false") )  return;

			  // The sort panel is looked up when the event arrives, so it may be set after the
			  // columns panel.
			  if( DbbView.this.sortPanel_==null ) return;

			  // Clear each sort widget of the deselected column.
			  DbbWidget[] innerWidgets=DbbView.this.sortPanel_.getAllWidgets();
			  for (int j=0;j<innerWidgets.length;j++) 
			      {
				  try 
				      {
					  String column=innerWidgets[j].getSqlChunk().getColumn();
					  DbbSqlTable table=innerWidgets[j].getSqlChunk().getTable();
					  // Columns match by name and by the identity of their table object, so a
					  // column of the same name in another table is not cleared.
					  if( column.equals(selectCol) && table==selectTbl ) 
					  {
						  innerWidgets[j].set("0");
						  // Firing the action lets the sort widget's own listeners react. The sort
						  // listener ignores a value of "0", so this does not bounce back to the
						  // columns panel.
						  innerWidgets[j].fireDbbWidgetAction();
					  }
				      } 
				  catch (DbbInvalidSqlOperatorType ex) 
				      {
					  ex.printStackTrace();
				      }
			      }
		      }
		  });
	  
	  } 
	  catch (DbbInvalidSqlOperatorType exception) 
	  {
	      // A widget whose chunk cannot be read gets no listener; the remaining widgets still do.
	      exception.printStackTrace();
	  }
	  

      }
  } /* end of setColumnsPanel. */


   /**
   * Add a panel provading means to restrict query in WHERE clause.
   */  
    public void setWherePanel(DbbPanel panel,String location) 
    {
	this.setWherePanel(panel,location,true,-1,-1);
    }

  /**
   * Add a panel provading means to restrict query in WHERE clause.
   */  
  public void setWherePanel(DbbPanel panel,String location, boolean visible) 
    {
	this.setWherePanel(panel,location,visible,-1,-1);
    }

 /**
   * Add a panel providing means to restrict query in WHERE clause.
   */  
  public void setWherePanel(DbbPanel panel,String location, 
			    boolean visible,int x,int y) 
    {
	this.wherePanel_ = panel;
	this.addJPanel(panel,location,x,y);
	panel.setVisible(visible);
    }


   /**
   * Add a panel provading means to select sort criteria on SQL chunks.
   */  
    public void setSortPanel(DbbPanel panel,String location) 
    {
	this.setSortPanel(panel,location,true,-1,-1);
    }


  /**
   * Add a panel provading means to select sort crieria on SQL chunks.
   */  
    public void setSortPanel(DbbPanel panel,String location, boolean visible) 
    {
	this.setSortPanel(panel,location,visible,-1,-1);
    }



  /**
   * Add a panel providing means to select sort crieria on SQL chunks.
   */  
  public void setSortPanel(DbbPanel panel,String location, 
			   boolean visible,int x,int y) 
    {

      this.sortPanel_ = panel;
      this.addJPanel(panel,location,x,y);
      panel.setVisible(visible);

      // Each sort widget gets a listener that selects the column widgets
      // of the same column when a sort direction is chosen.
      DbbWidget[] innerWidgets=this.sortPanel_.getAllWidgets();
      for (int i=0;i<innerWidgets.length;i++) 
      {
	  try {
	      final String sortCol=innerWidgets[i].getSqlChunk().getColumn();
	      final DbbSqlTable sortTbl=innerWidgets[i].getSqlChunk().getTable();
	      innerWidgets[i].addListener(new DbbWidgetListener() {
		      public final void dbbWidgetAction(DbbWidgetEvent e) {

			  // Do nothing if the widget is not a selected DbbArrowButton.
			  // This is an exact class comparison, so subclasses of DbbArrowButton do not trigger
			  // it. A value of "0" means no sort direction is chosen.
			  if( e.getSource().getClass() != DbbArrowButton.class
			      || ((DbbArrowButton)e.getSource()).get().equals("0")
			      || DbbView.this.columnsPanel_==null ) return;

			  DbbWidget[] innerWidgets=DbbView.this.columnsPanel_.getAllWidgets();
			  for (int j=0;j<innerWidgets.length;j++) 
			      {
				  try 
				      {
					  String selectCol=innerWidgets[j].getSqlChunk().getColumn();
					  DbbSqlTable selectTbl=innerWidgets[j].getSqlChunk().getTable();
					  
					  if( sortCol.equals(selectCol) && sortTbl==selectTbl ) 
					  {
						  innerWidgets[j].set("1");
						  // "1" is not a deselection, so the column listener fired here leaves the
						  // sort widgets as they are.
						  innerWidgets[j].fireDbbWidgetAction();
					  }
				      } 
				  catch (DbbInvalidSqlOperatorType ex) 
				      {
					  ex.printStackTrace();
				      }
			      }
		      }
		  });
	      
	  } 
	  catch (DbbInvalidSqlOperatorType exception) 
	  {
	      exception.printStackTrace();
	  }
	  
      }
  } /* end of setSortPanel. */


  /**
   * Returns the sort panel.
   */  
  public DbbPanel getSortPanel()  {
	    return sortPanel_;
	}



  /**
   * Returns the columns panel.
   */  
    public DbbPanel getColumnsPanel()  {
	    return columnsPanel_;
	}


  /**
   * Returns the where panel.
   */  
    public DbbPanel getWherePanel()  {
	    return wherePanel_;
	}


   /**
   * Add a panel providing the group chunks of the query.
   */  
    public void setGroupPanel(DbbPanel panel, String location) 
    {
	this.setGroupPanel(panel,location,true,-1,-1);
    }

  /**
   * Add a panel providing the group chunks of the query.
   */  
  public void setGroupPanel(DbbPanel panel,String location, boolean visible,int x,int y) 
    {
      this.groupPanel_ = panel;
      this.addJPanel(panel,location,x,y);
      panel.setVisible(visible);
    }


   /**
   * Add a panel.
   */  
    public void addPanel(DbbPanel panel,String location) 
    {
	this.addJPanel(panel,location,-1,-1);
    }

   /**
   * Add a panel.
   */  
   public void addPanel(DbbPanel panel,String location, 
			int x,int y) 
    {
      this.addJPanel(panel,location,x,y);
    }


  /**
   * A container to display the record detail. 
   * It displays rows selected by the user in the summary grid.
   */  
  public void setDetailView(JPanel panel,String location) 
    {
      this.addJPanel(panel,location,-1,-1);
      detail_ = panel;
    }

 /**
   * Returns the detail view pane.
   */  
  public JPanel getDetailView()    {
	    return detail_;
	}



 /**
   * Set the menu bar and add it to the menu bar panel.
   */  
  public void setMenuBar(JMenuBar menubar) {
      menubar_=menubar;
	menubarPanel_.addMenuBar(this.menubar_);
    }


  /**
   * Add a menu item to a menu fo the menu bar.
   *
   * @param menu Name of the drop-down menu in the menu bar.
   * @param action Action of the menu item to add.
   *
   * @return A pointer to the added menu item.
   */  
  public JMenuItem addMenuItem(String menu,Action action) {

    JMenu thisMenu=getMenu(menu);
    return thisMenu.add(action);
  }


  /**
   * Add a menu component to a menu in the menu bar.
   */  
  public void addMenuComponent(String menu,Component component) {
    getMenu(menu).add(component);
  }


  /**
   * Add a sub menu to a menu item in the menu bar.
   */  
  public JMenuItem addSubMenu(String menu,JMenuItem subMenu) {
    return getMenu(menu).add(subMenu);

  }


  /**
   * Add a separator in the menu (from JMenu superclass).
   */  
  public void addSeparator(String menu) {
    getMenu(menu).addSeparator();
  }


  /**
   * Add a button to the summary button panel.
   */  
  public void addSummaryButton(JButton butt) {
    this.summaryButtons_.addButton(butt);
  }


        public void addNotify() 
       {
     	    super.addNotify();

           // Precondition: the view sits in a JFrame when it becomes displayable. The cast and the
           // glass pane lookup rely on it.
           this.frame_ = (JFrame)getTopLevelAncestor();

          // Listen for clicks on the glass pane of the frame.
          glassPane_ = (JPanel)this.frame_.getGlassPane();
          mouseListener_ = new PanelMouseListener();        
          // Each call to addNotify adds a new listener, and removeGlassPaneMouseListener removes
          // only the latest one.
          glassPane_.addMouseListener(mouseListener_);
       }


       /**
         Set whether a query is in progress. While it is, a click on the
	 glass pane at the position of the stop button clicks that button.
	 @param state True iff a query is in progress.
	*/
       public void setInProgress(boolean state) 
        { 
          inProgress_=state; 
         }

   /**
     Show or hide the glass pane of the frame.
    */
   public void setGlassPaneVisible(boolean flag) 
     {
       glassPane_.setVisible(flag);
     }

  /**
   * Hide/Show the count button.
   */  
  public void hideCountButton() {
    this.summaryButtons_.hideCountButton();
  }

  /**
   * Hide/Show the stop button.	
   */  
  public void hideStopButton() {
    this.summaryButtons_.hideStopButton();
  }


  /**
   * Hide/Show the reset button.
   */  
  public void hideResetButton() {
    this.summaryButtons_.hideResetButton();
  }

  /**
   * Hide/Show the sort button.
   */  
  public void hideSortButton() {
    this.summaryButtons_.hideSortButton();
  }

  /**
   * Hide/Show the query button.
   */  
  public void hideQueryButton() {
    this.summaryButtons_.hideQueryButton();
  }


  /**
   * Returns the panel containing the command buttons
   * of the summary table.
   */  
   public DbbButtonPanel getSummaryButtons() 
    {
      return this.summaryButtons_;
    }


   /**
   * Sets the text of the message field.
   */  
   public void setMessage(String msg) 
    {
      message_.setText(msg);
    }

  
  /**
   * Get the enable/disable status of the entire view in one method.
   */  
  public boolean getEnabled() 
    {
      return this.enableFlag_;
    }

  /**
   * Let the programmer disable the entire view in one method.
   * <dl><dt><b><em>Responsibilities:</em></b>
   * <dd> Shows the glass pane while disabled and enables or disables
   * the summary buttons.
   */  
  public void setEnabled(boolean flag) 
    {
      this.enableFlag_=flag;

      // While disabled, the glass pane covers the view and takes the mouse clicks. inProgress_ is
      // set at the same time, so PanelMouseListener lets only a click on the stop button through.
      this.setInProgress(!flag);
      this.setGlassPaneVisible(!flag);
      this.summaryButtons_.setEnabled(flag);

	if (!flag) 
	{
	    // Moves keyboard focus onto the glass pane while the view is disabled.
	    this.glassPane_.requestFocus();
	}
    }

    /**
      Return an array with the currently selected rows.
     */
    public int[] getSelectedRows() 
    {
	return this.summaryTable_.getSelectedRows();
    }

    /**
      Return a reference on the table in the summary view of the application.
     */
    public DbbTable getTable() 
    {
	return this.summaryTable_;
    }


    /**
      Return the index of the selected row of the table.
     */
    public int getSelectedRow() 
    {
	return this.summaryTable_.getSelectedRow();
    }



    /**
      Select the given row of the table.
     */
    public void setSelectedRow(int row) 
    {
	  this.summaryTable_.setSelectedRow(row);
    }


    /**
      Deselect the given row of the table.
     */
    public void deselectRow(int row) 
    {
	  this.summaryTable_.deselectRow(row);
    }


    /**
      Select all rows in the table.
     */
    public void selectAllRows() 
    {
	this.summaryTable_.selectAllRows();
    }


    /**
      Clear the entire selection, i.e. make no rows selected in the table.
     */
    public void clearSelection() 
    {
	this.summaryTable_.clearSelection();
    }


    /**
      Return the value of the table at the given row and column.
     */
    public Object getValueAt(int row,int col) 
    {
	return this.summaryTable_.getValueAt(row,col);
    }


    /**
      Return the value of the table at the given row and named column.
     */
    public Object getValueAt(int row,String column) 
    {
	return this.summaryTable_.getValueAt(row,column);
    }


   /**
    Add a listener of DbbView.
    @param l Listener to add to the list.
   */
   public void addSortTerminatedListener(DbbSortTerminatedListener l)
     {
       listenerList_.add(DbbSortTerminatedListener.class,l);
     }


  /**
    Remove a listener.
    @param l Listener to remove from the list.
  */
  public void removeSortTerminatedListener(DbbSortTerminatedListener l)
    {
      listenerList_.remove(DbbSortTerminatedListener.class,l);
    }


  /**
   Add a listener of DbbView.
   @param l Listener to add to the list.
  */
  public void addQueryTerminatedListener(DbbQueryTerminatedListener l)
    {
      listenerList_.add(DbbQueryTerminatedListener.class,l);
    }

  /**
   Remove a listener.
   @param l Listener to remove from the list.
  */
  public void removeQueryTerminatedListener(DbbQueryTerminatedListener l)
    {
      listenerList_.remove(DbbQueryTerminatedListener.class,l);
    }


 /**
    Fire a query-terminated event to all query-terminated listeners
    of the view, the last added first.
  */
  public void fireQueryTerminatedAction() 
     {
        Object[] listeners = listenerList_.getListenerList();

        // getListenerList holds pairs of listener class and listener. Stepping back by two from
        // the last pair calls the most recently added listener first. With three pairs the array
        // has 6 entries and i takes 4, 2 and 0.
        for (int i=listeners.length-2; i>=0; i-=2) 
         {
           // Classes are compared by identity, so only listeners registered under
           // DbbQueryTerminatedListener are called.
           if (listeners[i] == 
	         DbbQueryTerminatedListener.class
              ) 
           {

            // The event object is created once and reused.
	    if (queryTerminatedEvent_ == null) 
	      {
	        // One event object is shared by all listeners and all later queries.
	        queryTerminatedEvent_ = new DbbQueryTerminated(this);
	      }
        ((DbbQueryTerminatedListener)listeners[i+1]).queryTerminatedAction(queryTerminatedEvent_);
      }
     }
   }


  /**
    Fire a sorted event to all sort-terminated listeners of the view,
    the last added first.
  */
  public void fireQuerySortedAction() 
     {
        Object[] listeners = listenerList_.getListenerList();

        for (int i=listeners.length-2; i>=0; i-=2) 
         {
           if (listeners[i] == 
	         DbbSortTerminatedListener.class
              ) 
           {

            // The event object is created once and reused.
	    if (querySortedEvent_ == null) 
	      {
	        // One event object is shared by all listeners and all later sorts.
	        querySortedEvent_ = new DbbSortTerminated(this);
	      }
        ((DbbSortTerminatedListener)listeners[i+1]).sortTerminatedAction(querySortedEvent_);
      }
     }
   }


     /**
       Add a selection listener to the list selection model of the summaryTable_.
      */
     public void addListSelectionListener(ListSelectionListener l) 
      {
	  this.summaryTable_.getTable().getSelectionModel().addListSelectionListener(l);
      }

     /**
       Remove a selection listener from the list selection model of the summaryTable_.
      */
     public void removeListSelectionListener(ListSelectionListener l) 
      {
	  this.summaryTable_.getTable().getSelectionModel().removeListSelectionListener(l);
      }



    /**
     * Incorporate the result of a SQL query in table content.
     * The column types of the result are set from the displayed
     * columns the first time rows arrive for a query.
     *
     * @param sqlResult SQL result chunk describing column names and list of rows
     * in tuple fashion.
     */
   public void addRows(DbbSqlQueryResult sqlResult) 
   {
  // Column types are set once per query, from the first non-null batch. A null first batch only
  // refreshes the row count and leaves the flag unset, so the next batch still sets the types.
  if (!this.columnClassesDefined_) 
      {
        // No result, only refresh the row count.
        if (sqlResult == null) 
	  {
            this.updateDisplayedRowCount();
	    return;
          }


       sqlResult.updateColumnTypes(this.getColumnChunkClasses());
       this.columnClassesDefined_=true;
    }

     this.summaryTable_.addRows(sqlResult);
     this.updateDisplayedRowCount();
   }




          /**
	    Start the query in a new query thread, unless a query thread
	    is still running.
	   */
	   synchronized public void sqlStartAction(DbbQueryStarted event) 
	    { 
		 // The check and the increment run under the view's lock. The query thread takes the same
		 // lock before it decrements the counter and decides to end. So a start request is either
		 // counted for the running thread or finds the thread completed and starts a new one, and
		 // no request is lost.
		 if( !this.isThreadCompleted() )
		   {
		     // The running query thread will run the query once more.
		     this.incrementCounter();
		     // Example: one start runs the query with the counter at 1. Two more starts during
		     // that run raise it to 3, so the thread runs the query three times in all, each time
		     // with the panel state current at that run.
		     return;
		   }

	       this.setEnabled(false);
	       this.summaryTable_.clear();
	       this.setMessage("Searching...");

	       // The column types are to be recomputed for the new query.
	       this.columnClassesDefined_=false;

	       this.setEnabled(false);

	       this.ioThread_ = new DBIOThread(this,this);
             
	       // The first run of the new thread serves this request.
	       this.counter_=1;
	       this.ioThread_.start();

	       // This is still inside the lock, so the new thread cannot reach its final check and
	       // mark itself completed before this line marks it running.
	       this.setThreadCompleted(false);

	    } /* end of sqlStartAction. */



  /**
   * Implements the SqlListener interface. 
   * Counts the rows of the current query and shows the count.
   */
  public void sqlCountAction(DbbCountStarted countEvent) 
    {
	try 
	{
	    this.setMessage("Counting rows...");
	    // This runs on the calling thread and blocks it until the engine returns. Errors are only
	    // logged, leaving "Counting rows..." in the message field.
	    int rowCount = this.sqlEngine_.execSqlCount(this.getQueryChunks());
	    this.setMessage("Pre-counted "+rowCount+" rows (including duplicates)");
	} 
	catch (SQLException exception) 
	{
	    stdlog_.warn("",exception);
	} 
	catch (MalformedURLException exception) 
	{
	    stdlog_.warn("",exception);
	} 
	catch (NotBoundException exception) 
	{
	    stdlog_.warn("",exception);
	} 
	catch (RemoteException exception) 
	{
	    stdlog_.warn("",exception);
	}
    }


  /**
   Implements the SqlListener interface.
   */
  public void sqlStopAction(DbbQueryStopped stopEvent) 
    {

      // Ask a running query thread to stop.
      if( ioThread_!=null && ! this.isThreadCompleted() ) 
      {
	  // This only sets the thread's stop flag; the thread ends by itself after the current batch.
	  this.ioThread_.stopQueryThread();
      }

      // The count is taken when stop is requested, so rows of a batch still being added are not
      // included.
      String msg="Query aborted after "+summaryTable_.getRows()+" rows";
      this.setMessage(msg);
      stdlog_.debug(msg);
    }


  /**
    Method to be called back by a SqlResetEvent.
    Resets the columns, where, where union and sort panels.
   */
  public void sqlResetAction(DbbQueryReset event) 
   {
      if (this.columnsPanel_!=null) 
       {this.columnsPanel_.reset();}

      if (this.wherePanel_!=null) 
       {this.wherePanel_.reset();}

      if (this.whereUnionPanel_!=null) 
       {this.whereUnionPanel_.reset();}

      if (this.sortPanel_!=null) 
       {this.sortPanel_.reset();}
   }


  /**
   * Sort the summary table by the active chunks of the sort panel,
   * descending where their operator is "descending", and notify the
   * sort listeners.
   */
  public void tableSortAction(DbbTableSortEvent sortEvent) 
    {

	String sortMsg="Sorting by ";
	String sortColumnLabel;
	DbbSqlOperator sortOperator;Boolean ascending;

    // With no sort panel, nothing is sorted, the message stays and no sort event is fired.
    if( this.sortPanel_==null ) return;

	DbbSqlChunk[] sortChunks=this.sortPanel_.getActiveChunks();
	Vector columnVector=new Vector();
	Vector ascendingVector=new Vector();
	for (int i=0;i<sortChunks.length;i++) 
	  {
	    sortColumnLabel=sortChunks[i].getLabelWithoutQuotes();
	    sortOperator=sortChunks[i].getOperator();

	    String operatorString=null;
	    if( sortOperator != null ) operatorString=sortOperator.get();
            else 
            {
	      stdlog_.debug("Operator is not set for chuck having label: "+sortColumnLabel);
	    }

	    // Only the operator value "descending" sorts descending; a missing operator or any other
	    // value sorts ascending.
	    if (operatorString!=null && operatorString.equals("descending")) 
	      {
		ascending=new Boolean(false);
	      } 
	    else 
	      {
		ascending=new Boolean(true);
	      }

	    columnVector.addElement(sortColumnLabel);
	    sortMsg=sortMsg+sortColumnLabel+", ";
	    // columnVector and ascendingVector stay parallel: entry i of one belongs to entry i of the
	    // other.
	    ascendingVector.addElement(ascending);

	    stdlog_.debug("Columns to sort: "+sortColumnLabel+" "+operatorString);
	  }
    if (columnVector.size()>0) 
     {
	// Drops the trailing ", " and appends "...": sorting by A and B shows "Sorting by A, B...".
	sortMsg=sortMsg.substring(0,sortMsg.length()-2)+"...";
	this.setMessage(sortMsg);
	stdlog_.debug(sortMsg);

	// Compute sort order of selected columns
	this.summaryTable_.sort(columnVector,ascendingVector);
	this.setMessage("Sorted "+summaryTable_.getRows()+" rows");
     }
    else  // Nothing to sort.
     {
      this.setMessage("Nothing to sort.");
     }

   // Sort listeners are notified even when there was nothing to sort.
   this.fireQuerySortedAction();
  }
              

   /**
     Print the underlying table of cells.
    */
    public String printTable() 
     {
	return this.summaryTable_.printTable();
     } /* end of printTable. */


   /**
      Fire a query started action through the summary buttons.
    */
    public void fireDbbQueryStartedAction()
     {
	 this.summaryButtons_.fireDbbQueryStartedAction();
     } /* end of fireDbbQueryStartedAction. */



    /**
      Re-enable the view and report the failed query to the user.
     */
protected void queryFailed() 
   {
        stdlog_.error("database query failed");

	this.setEnabled(true);
	this.setMessage("");

	JOptionPane.showMessageDialog
	(this.frame_, "A Database error has occured.\n" +
	 "Please inform your Database Administrator",
	 "Database Error",JOptionPane.ERROR_MESSAGE);
    }




    private final void initFields() 
     {
        // Class-description fields.
        columnClassesDefined_ = false;

	// Application-related fields.
	columnsPanel_=null;
	wherePanel_=null;
	whereUnionPanel_=null;
	sortPanel_=null;
	groupPanel_=null;
	summaryTable_=null;
	summaryButtons_=null;
	message_=null;
	defaultChunks_=new Vector();
	detail_=null;

	// Swing-related fields.
	menubar_=null;
	menubarPanel_=null;

	// DbbView fields.
        inProgress_ = false;
         mouseListener_ = null;


         // Counter and state fields. 
         counter_ = 0;
	 enableFlag_=true;

     // The listener list must exist before any listener is added.
     this.listenerList_=new EventListenerList();
     this.queryTerminatedEvent_=null;
     this.querySortedEvent_=null;

        // A completed thread state lets the first start request create a query thread.
        isThreadCompleted_=true;
    } /* end of initFields. */



    /**
     Construct a DbbView.
     @param engine Engine that runs the queries.
    */
   public DbbView(DbbSqlEngine engine) 
    {
        super(true); // Double buffered.

        // Fields are reset before buildView, because buildView creates the panels that initFields
        // sets to null.
        this.initFields();

        this.setOpaque(true);

        this.sqlEngine_ = engine;

      stdlog_.debug("Before build view");
      this.buildView();
   }



    private static class MenuBarPanel 
	extends JPanel 
     {
	/////////////  Swing stuff.
	
	/** Used to add the menu bar.  */
	protected GridBagConstraints gbc_;
	
	
	public void addMenuBar(JMenuBar menubar) 
	    {
		// Every menu bar is added with the same constraints, at cell (0,0) across the full width.
		this.add(menubar,gbc_);
	    } /* end of addMenubar. */

	public MenuBarPanel() 
	{
	    super(true);
	    this.setLayout(new GridBagLayout());
	    this.setOpaque(true);
	    
	    gbc_=new GridBagConstraints();
	    
	    
             gbc_.insets=new Insets(0,0,0,0);
	    gbc_.gridx=0;
	    gbc_.gridy=0;
	    gbc_.fill=GridBagConstraints.HORIZONTAL;
            gbc_.weightx=10.0;
             gbc_.weighty=0.1;
	    gbc_.gridwidth=GridBagConstraints.REMAINDER;
	    gbc_.gridheight=1;
	}
    }


    private static class DbbViewContainer 
	extends JPanel 
     {

	/////////////  Swing stuff.
	
	/** Used to place the panels added to this container.  */
	public GridBagConstraints gbc;



	public void add(Component comp,Object constraints) 
        {
           super.add(comp,constraints);
        }

	private final void initFields() 
	 {gbc=new GridBagConstraints();}


	public DbbViewContainer() 
          {
	   super(true);

           this.initFields();

	    this.setOpaque(true);
	    this.setLayout(new GridBagLayout());
	    
	    
  	    // addJPanel changes these constraints on every add. Because the row starts at 0, appended
  	    // panels go to row 1 onwards.
  	    gbc.gridx=0;
	    gbc.gridy=0;
	    gbc.fill=GridBagConstraints.HORIZONTAL;
	    gbc.anchor=GridBagConstraints.NORTHWEST;
            gbc.weightx=1.0;
            gbc.weighty=1.0;
	 } /* end new. */
    }



    /**  The default column chunks added to the SQL engine.  */
    protected Vector defaultChunks_;


    /////////////  Swing stuff.

    /**
     Container for the panels placed in the north zone.
     */
    protected DbbViewContainer northPanel_;

    /**
     Container for the panels placed in the south zone.
     */
    protected DbbViewContainer southPanel_;


    /**
     Container for the panels placed in the east zone.
     */
    protected DbbViewContainer eastPanel_;


    /**
     Container for the panels placed in the west zone.
     */
    protected DbbViewContainer westPanel_;


    /**
     Menu bar of the view.
    */
    protected JMenuBar menubar_;

    
     /** Panel holding the menu bar.  */
    protected MenuBarPanel menubarPanel_;



   /**
     This is where is put the command buttons.
    */
    protected DbbButtonPanel summaryButtons_;


    /**
     Swing selection panel for 'columns' clause.
     */
    protected DbbPanel columnsPanel_;


     /**
     Swing selection panel for 'where' clause.
     */
    protected DbbPanel wherePanel_;


     /**
     Swing selection panel for 'where union' clause.
     */
    protected DbbPanel whereUnionPanel_;


     /**
     Swing selection panel for 'sort' clause.
     */
    protected DbbPanel sortPanel_;

     /**
     Swing selection panel for 'group' clause.
     */
    protected DbbPanel groupPanel_;


    /**
     Summary table with displayed columns.
     */
    protected DbbTable summaryTable_;



    /**
     Message field, e.g. for the row count.
     */
    protected JTextField message_;

    /**
     Detail view panel.
     */
    protected JPanel detail_;



    ///////////////  Server-related field.

    /**  The database back-end.  */
    protected DbbSqlEngine sqlEngine_;




    ///////////  State variable declaration.

    /**  Whether the column types of the current query result are set.  */
    protected boolean columnClassesDefined_;

};
