package org.renvivel.ohs.phase2.apps.ot.gui;

import com.jeta.forms.components.image.ImageComponent;

import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.border.Border;

import org.renvivel.ohs.core.dbb.client.DbbTable;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.dbb.sql.DbbQueryTerminated;
import org.renvivel.ohs.core.dbb.sql.DbbQueryTerminatedListener;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.dfs.QueueItem;
import org.renvivel.ohs.persistence.ObjectContainer;
import org.renvivel.ohs.phase2.actions.OrangVisiplotAction;
import org.renvivel.ohs.phase2.apps.ot.wizard.OrangModel;
import org.renvivel.ohs.phase2.orang.OBScheduleInfo;
import org.renvivel.ohs.phase2.visiplot.VisiPlotOptions;

/**
 * This class is the view on the ranked queue. It is a subclass of QueueView
 */

public class QueueOrangView extends QueueView implements DbbQueryTerminatedListener  {
    /**
     * Read by createVisiplotMenu. Each init method assigns it before the menus are built.
     */
    private VisiPlotOptions currentSettings_ ;
    private OBScheduleInfo[] obs_ ;
    private OrangModel model ;
    /**
    * This is the constructor for the ranked queue view
    * 
    *	@param	obs array of OBScheduleInfo objects
    * @param model ranking model
    */
    
    
    public QueueOrangView ( OBScheduleInfo[] obs, OrangModel model ){
        super();
        this.obs_ = obs;
        this.model = model;
    }
    
    /**
     * Loads the image from the class path under org/renvivel/ohs/icons/. A missing resource or a load
     * failure ends in IllegalArgumentException; a failure's stack trace is printed first.
     */
    private ImageIcon loadImage(String imageName)
    {
        String imagePath = "org/renvivel/ohs/icons/" + imageName;
        try
        {
            ClassLoader classloader = getClass().getClassLoader();
            URL url = classloader.getResource(imagePath);
            if (url != null)
            {
               ImageIcon icon =  new ImageIcon(url);
               return icon;
            }
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        throw new IllegalArgumentException("Unable to load image: " + imagePath);
    }




    /**
    * This method creates a new panel containing the ORANG logo (image) and
    * the queue properties view.
    *
    * @return   a new qPanel
    */
    protected JPanel getTitlePanel() {
        
        // First create and build our new panel with a horizontal box layout.
        JPanel newPanel = new JPanel();
        // X_AXIS places the logo to the left of the queue properties view.
        BoxLayout box = new BoxLayout(newPanel, BoxLayout.X_AXIS);
        newPanel.setLayout(box);
        
        
        ImageComponent orange = new ImageComponent();
        // put a little padding in
        Border empty = BorderFactory.createEmptyBorder(2,2,0,5);
        orange.setBorder(empty);
        // Throws if the image resource is missing, so the title panel cannot be built without it.
        orange.setIcon(loadImage("orangeSmall.gif"));
        orange.setName("orange");
        newPanel.add(orange);
        
        newPanel.add(this.getQueuePropertiesView());

        return newPanel;
    }
    
	
	/**
    * Creates a new QueueItemsBView (which is a QueueItemsView)
    *	@see	QueueItemsBView
    *	@see	QueueItemsView
    */
   public void initQueueItemsBView () {
	//  Create a view of the contents of the queue, namely a view
	//  of the queue items.
       obTreeView_ = new OBTreeView();
	  QueueItemsBView queueDbbView = new QueueItemsBView () ;
	  // Unranked setup: no query-terminated listener is registered, so no Rank Score column
	  // appears.
	  queueDbbView.initObjNoSort(queue_, obTreeView_ ) ;

	  queueDbbView.initNoMove() ;

	  queueItemsView_ = (QueueItemsView) queueDbbView ;
   }
   
   /**
    * Creates a new QueueItemsBView (which is a QueueItemsView)
    *	This method provides a view on a Ranked queue. 
    *  1.  Set's up an OBTreeView (which is a view on OBs, since ranked queues
    *      are only composed of OBs.)
    *  2.  Create a new QueueItemsBView
    *  3.  Initialise the QueueItemsBView
    *  4.  Set up a DbbView listener that we can catch and process (add the 
    *      column).
    * 
    * @see    QueueItemsBView
    * @see    QueueItemsView
    */
   
   public void initQueueItemsRankedBView (  ) {
	//  Set up the queue view
      obTreeView_ = new OBTreeView();
	  QueueItemsBView queueDbbView = new QueueItemsBView () ;
	  queueDbbView.initOrangObj(queue_, obTreeView_ ) ;
	  queueDbbView.initNoMove() ;  // Items can't be moved in this view
	  queueItemsView_ = (QueueItemsView) queueDbbView ;
      DbbView actualOrangView = queueItemsView_.getView();
      // Registers this view so that queryTerminatedAction adds the Rank Score column after each
      // query on the items view.
      actualOrangView.addQueryTerminatedListener( this );
   }
   /**
    * This method overrides the one in QueueView to provide:
    *  1.  Initialisation of objects specific to a ranked queue.
    *  2.  Build Menus
    *  3.  Create the Queue View 
    *  4.  Set's the title of the view to 'Queue view: ORANG'
    *  
    * From QueueView:
    *	Provides a default queue property view.
    *
    * @param newQueue	The queue to display
    * @param settings	The visibility plot settings
    * @see  QueueView
    */
   public void initQueueView( Queue newQueue, VisiPlotOptions settings ) {

      // Set first because buildMenu leads to createVisiplotMenu, which reads currentSettings_.
      currentSettings_ = settings;
      // Associate the current view to the supplied queue.
      newQueue ( newQueue ) ;

      // Some business object independent part Views
      setQueuePropertiesView ( new QueuePropertiesView ( newQueue ) ) ;

      // Build the business object specific part View.
      initQueueItemsBView () ;
      buildMainMenu () ;
      buildMenu() ;
      createView () ;
      this.setTitle("Queue view: ORANG ");
      
      // Runs the default menu action once after the view is built, if one is defined, with event
      // ID 0 and an empty command.
      if ( actionMenuDefault_ != null ) {
	     actionMenuDefault_.actionPerformedImpl
					( new ActionEvent(actionMenuDefault_, 0, ""));
	  }
	 
   }

   /** Create the menu containing the visibility plots actions.
    * Note: This method overrides the one in QueueView. It needs
    * the variable "currentSettings_" and the OBScheduleInfo
    *  array "obs_", which are set when the QueueOrangView is set up.
    *  
    * @param container
    */
   protected void createVisiplotMenu ( ObjectContainer container ) {

      visiplotMenu = new JMenu( "Visibility Plots" ) ;

      // Set the menu for what objects to use in the visibility plot.
      visiplotMenu.add ( new OrangVisiplotAction( container, true,
					                            "All observation blocks",currentSettings_, obs_ ) ) ;
      visiplotMenu.add ( new OrangVisiplotAction( container, false,
					                            "Selected observation blocks", currentSettings_, obs_ ) ) ;
   }
   
   
   /** Create the ranked queue menu. The OBs menu is built
    *  without the ability to move queue items.
    * 
    */
   protected void buildMenu(){
      // An ObjectIOException is only logged, and the view goes on with whatever menus were built
      // before the failure.
      try{
 		 // Create and add the menu to the frame
 		 // Set up the main menu for the queue view.
 		 buildFileMenu () ;
 		 buildEditMenu () ;
 		 buildOBsMenuNoMove () ;  // Now we build one with no move queue ability.
         
         addSomeMenus();
      }catch ( ObjectIOException e ){
         stdlog_.error ( e ) ;
      }
   }
	/** Close the queue view, updating the queue and forgetting the view
    * if it is in the OTViewManager's list of queue views.
    */
   public boolean closeQueue() {
      // Always returns true, so this view never blocks OTViewManager.askAndQuit.
      OTViewManager otMgr = OTViewManager.getOTViewMgr() ;
      int index = otMgr.getQueueViews().indexOf ( this ) ;
      // The queue is updated from the GUI before the view is dropped from the manager. An index of
      // -1 means the view was never registered.
      updateQueue() ;
      if ( index != -1 ) {
         forgetQueue ( index ) ;
      }
      return true ;
   }
   
	/** Create a ranked queue view.
	 *
	 * @param       newQueue     The queue to display
	 * @param       settings     The visibility plot settings
     */
    public void initRankedQueueView( Queue newQueue, VisiPlotOptions settings ) {

      currentSettings_ = settings;
      // Associate the current view to the supplied queue.
      newQueue ( newQueue ) ;

      // Some business object independent part Views
      setQueuePropertiesView ( new QueuePropertiesView ( newQueue ) ) ;

      // Build the business object specific part View.
      initQueueItemsRankedBView () ;
      buildMainMenu () ;
      buildMenu() ;
	  createView () ;
      this.setTitle("Queue view: ORANG ");

	 if ( actionMenuDefault_ != null ) {
		 actionMenuDefault_.actionPerformedImpl
					( new ActionEvent(actionMenuDefault_, 0, ""));
	 }
   }
   
   
   /** Setup the ranked column, by table index.
    * 
    * 
    * 	When the query has terminated, we can add our extra
    * 	column (Rank Score). To do this, we require access to the actual
    * 	table which is held by the DBB framework, through the view.
*/      
      public void queryTerminatedAction(DbbQueryTerminated ev )
      {
    	  // Replaces each row's Rank string with its position in sorted order. Ranks are compared
    	  // as strings: rows "3","10","2" sort to "10","2","3", so the column reads 2,0,1. The
    	  // sort is stable, so equal ranks keep table order.
    	  stdlog_.debug("query terminated action");
         DbbView view = queueItemsView_.getView();
         DbbTable table = view.getTable();
         int rows = view.getRows();
         // One entry per table row. After the second sort, entry i belongs to row i.
         Integer[] rankCounter = new Integer[ rows ];
         ArrayList rankStringList =  new ArrayList();
         for( int i = 0; i < rows; i++ ){
            RankInfo rankInfo = new RankInfo ( (String) view.getValueAt( i, "Rank" ), i );
            rankStringList.add( rankInfo );
         }
         Collections.sort( rankStringList );
         for ( int i = 0; i< rankStringList.size(); i++ ){
            RankInfo currentOrderedRank = (RankInfo) rankStringList.get(i); 
            currentOrderedRank.setRankCounter( new Integer(i)) ;
         }
         // Table indexes are unique and run from 0 to rows-1, so sorting by them restores the
         // original row order.
         Collections.sort( rankStringList, new TableIndexComparator() );
         
         for ( int i = 0; i < rankStringList.size(); i++ ){
            RankInfo currentOrderedRank = (RankInfo) rankStringList.get(i);
            rankCounter[i] = currentOrderedRank.getRankCounter();
        }
         // Inserted at column 0, which shifts the existing columns one place to the right.
         table.addColumn( "Rank Score", rankCounter, Integer.class, 0 /* Insert the column in 0 position */ );

      }

      
 
 public void appendQueueItems( QueueItem[] selectedOBIDs ){
     // Success only prints a line to standard output. A false result is ignored.
     if( ( (QueueItemsView)getQueueItemsView()).appendQueueItems( selectedOBIDs )
     ){
         System.out.println("It worked");
     };
 }

 
      /** This class is used purely to hold information on table indexes. 
       * The class TableIndexComparator needs this extra information to work.
       */
      public class RankInfo implements Comparable
      {
         /**
          * Pairs a row's rank string with its table index. rankCounter stays null until
          * queryTerminatedAction assigns the sorted position.
          */
         String rankString = null;
         Integer tableIndex = null;
         Integer rankCounter = null;
         

   public RankInfo ( String rank, int tableIndex )
         {
            setRankString (rank );
            setTableIndex ( tableIndex );
            
         }
         
         private void setTableIndex ( int tableIndex )
         {
            this.tableIndex  = new Integer( tableIndex );
         }
         /**
          * @see java.lang.Comparable#compareTo(java.lang.Object)
          */
         public int compareTo ( Object o )
         {
            int result = 0 ;

            // Returns 0, meaning equal, when either rank is null or o is not a RankInfo.
            if ( this.getRankString() != null && o != null && o instanceof RankInfo ) {
               RankInfo rankClass = (RankInfo) o;
               if ( rankClass.getRankString() != null ) {
                  result = this.getRankString().compareTo( rankClass.getRankString() );
               }
            }
            return result;
         }

         /**
          * Returns the rankCounter.
          * @return Integer
          */
         public Integer getRankCounter()
         {
            return rankCounter;
         }
         
         public Integer getTableIndex()
         {
            return tableIndex;
         }

         /**
          * Sets the rankCounter.
          * @param rankCounter The rankCounter to set
          */
       private void setRankCounter ( Integer rankCounter )
         {
            this.rankCounter = rankCounter;
         }

         /**
          * Returns the rankString.
          * @return String
          */
         public String getRankString()
         {
            return rankString;
         }

         /**
          * Sets the rankString.
          * @param rankString The rankString to set
          */
         private void setRankString ( String rankString )
         {
            this.rankString = rankString;
         }

      }

      /** Comparator class to sort the rank info class.
       *  This class compares the table indexes of entries in
       *  a list
       *     */

      public class TableIndexComparator implements Comparator
      {

         /**
          * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
          */
         public int compare ( Object o1, Object o2 )
         {
            int result = 0 ;

            // Anything that is not a RankInfo compares as equal.
            if ( o1 instanceof RankInfo && o2 instanceof RankInfo ) {
         
            RankInfo rank1 = (RankInfo) o1;
            RankInfo rank2 = (RankInfo) o2;
            
            result = rank1.getTableIndex().compareTo( rank2.getTableIndex() ); 
            }
            return result;
         }
      }
   }
