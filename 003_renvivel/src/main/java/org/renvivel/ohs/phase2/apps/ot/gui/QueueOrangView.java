package org.renvivel.ohs.phase2.apps.ot.gui;

import com.jeta.forms.components.image.ImageComponent;

import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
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
import org.renvivel.ohs.phase2.apps.ot.wizard.OrangEngine;
import org.renvivel.ohs.phase2.orang.OBScheduleInfo;
import org.renvivel.ohs.phase2.orang.OrangModel;
import org.renvivel.ohs.phase2.visiplot.VisiPlotOptions;

 /**
  This class is an implementation of the QueueView class
  for displaying the contents of a Queue using ORANG for priority ordering
 * */
 
public class QueueOrangView extends QueueView implements DbbQueryTerminatedListener {
     
    private VisiPlotOptions currentSettings_;    
    private OBScheduleInfo[] obs_;  
    private OrangModel model;
    private OrangEngine engine;
    private JMenu visiplotMenu;
 
   
    /**
     * Only stores its arguments. initQueueView or initRankedQueueView must be called before the
     * view is usable.
     */
    public QueueOrangView(OBScheduleInfo[] obs, OrangModel model, OrangEngine engine) {
        
        obs_ = obs;
        this.model = model;
        this.engine = engine;
        
    } 
        

    // ********************************************************************
    // loadImage: This method is used to load icons
    // ********************************************************************

    private ImageIcon loadImage(String imageName) {

        // Looks up the icon on the classpath. Throws IllegalArgumentException when the resource is
        // missing or loading fails, so the method never returns null.
        String imagePath = "org/renvivel/ohs/icons/" + imageName;
        try {
            ClassLoader classloader = getClass().getClassLoader();
            URL url = classloader.getResource(imagePath);
            if (url != null) {
                ImageIcon icon = new ImageIcon(url);
                return icon;

            }
        } catch (
                Exception e) {
            e
                    .printStackTrace();
        }
        throw new IllegalArgumentException("Unable to load image: " + imagePath);
    }

    @Override
    protected JPanel getTitlePanel() {

        //  BorderLayout cannot simply be used with the ImageComponent

        JPanel newPanel = new JPanel();

        // X_AXIS places the icon to the left of the queue properties panel.
        BoxLayout box = new BoxLayout(newPanel, BoxLayout.X_AXIS);

        newPanel.setLayout(box);

        com.jeta.forms.components.image.ImageComponent orange = new com.jeta.forms.components.image.ImageComponent();

        // The insets are 2 top, 2 left, 0 bottom and 5 right, which gives the icon a gap before
        // the properties panel.
        Border empty = BorderFactory.createEmptyBorder(2, 2, 0, 5);

        orange.setBorder(empty);

        //  Here I pass the method a String, NOT the imageId

        orange.setIcon(loadImage("orangeSmall.gif"));
        orange.setName("orange");

        newPanel.add(orange);

        newPanel.add(getQueuePropertiesView());

        return newPanel;
    }

    /**
     * ******************************************************************** Method: initQueueItemsBView
     * --------------------------- Initialize queue items and OB views
     * 
     * ********************************************************************
     */

    public void initQueueItemsBView() {

        obTreeView_ = new OBTreeView();

        // Non-ranked variant: it registers no query listener, so no Rank Score column is added.
        queueItemsView_ = QueueItemsBView.createNotObservableWizardQueue(queue_, obTreeView_);
    }

    /**
     * ******************************************************************** Method: initQueueItemsRankedBView
     * --------------------------- Initialize queue items and OB views
     * 
     *         ********************************************************************
     */

    public void initQueueItemsRankedBView() {

        obTreeView_ = new OBTreeView();

        // Only the ranked view listens for query completion, and only that view therefore receives
        // the Rank Score column.
        queueItemsView_ = QueueItemsBView.createObservableWizardQueue(queue_, obTreeView_);
        DbbView actualOrangView = queueItemsView_.getView().getDbbView();
        actualOrangView.addQueryTerminatedListener(this);
       
    }
    
    
    /**
     * ******************************************************************** Method: initQueueView
     * --------------------- Initialize view, assumes queueItemsBView set so
     * cannot be a NewQueue
     * 
     * @param newQueue the input Queue
     * 
     *            ********************************************************************
     */
      

    public void initQueueView(Queue newQueue, VisiPlotOptions settings) {

        // Stored here because createVisiplotMenu reads currentSettings_.
        currentSettings_ = settings;
        
        newQueue(newQueue);
        setQueuePropertiesView(new QueuePropertiesView(newQueue));

        initQueueItemsBView();

        // menuItems must exist before buildMenu, which calls into it.
        menuItems = new QueueViewMenuItems(this, getQueueItemsView().getView(), getQueueItemsView().getView().getJTable(), getQueueItemsView());

        menuItems.buildCompleteMainMenu();

        buildMenu(queueItemsView_.getView().getJTable());

        createView();
        
        setTitle("Queue view: " + "ORANG" + " ");

        // Runs the default menu action once, if one is set.
        if (actionMenuDefault_ != null) {
            actionMenuDefault_.actionPerformedImpl(new ActionEvent(actionMenuDefault_, 0, ""));
        }

        // Replaces the visibility plot menu with one built from the ORANG settings and schedule
        // info.
        menuItems.overrideVisiplotMenu(getQueueItemsView().getView(), settings, obs_);

    }
    
    protected void createVisiplotMenu(ObjectContainer container) {
        
        visiplotMenu = new JMenu("Visibility Plots");
         
        visiplotMenu.add(new OrangVisiplotAction(container, true, "All observation blocks", currentSettings_, obs_));
        visiplotMenu.add(new OrangVisiplotAction(container, false, "Selected observation blocks", currentSettings_, obs_));
        
    }

    /**
     * ******************************************************************** Method: buildMenu
     * --------------------------------------- Method builds the menu
     * 
     * @param comp the JComponent on which the menu is built
     * 
     *            ********************************************************************
     */

    protected void buildMenu(JComponent comp) {

        try {
            menuItems.buildFileMenu();
            menuItems.buildEditMenu();
            //  OBs menu without the move entries
            menuItems.buildOBsMenuNoMove();

            menuItems.addSomeOrangQueueViewMenus(queueItemsView_.getView(), comp);


           }
        catch (ObjectIOException e) {
            stdlog_.error(e);
        }
    }

      /**
     *   Overrides the QueueView method for closing a windows
     *   and updating the model
     */
     
      @Override
      public boolean closeQueue() {
                    
          int index;
          OTViewManager otMgr = OTViewManager.getOTViewMgr();
          
          //  Update the queue model, then forget the view
          index = otMgr.getQueueViews().indexOf(this);          
          // Always writes the GUI values back to the queue and forgets the view without asking the
          // user. It always returns true, so askAndQuit never stops at an ORANG view.
          updateQueue();
          
          // indexOf returns -1 when this view is not registered; in that case nothing is
          // forgotten.
          if (index!=-1)  forgetQueue(index);          
          
          return true;
      }

    
    /**
     * ********************************************************************
     * Method: initRankedQueueView
     * -------------------------------  Initialize view, assumes queueItemsBView set so cannot be a NewQueue
     *
     * @param   newQueue  the input Queue
     * ********************************************************************
     */

    public void initRankedQueueView(Queue newQueue, VisiPlotOptions settings) {

        currentSettings_ = settings;

        newQueue(newQueue);
        setQueuePropertiesView(new QueuePropertiesView(newQueue));

        initQueueItemsRankedBView();
        menuItems = new QueueViewMenuItems(this, getQueueItemsView().getView(), getQueueItemsView().getView().getJTable(), getQueueItemsView());

        menuItems.buildCompleteMainMenu();

        buildMenu(queueItemsView_.getView().getJTable());
        createView();

        
        setTitle("Queue view: " + "ORANG" + " ");

        if (actionMenuDefault_ != null) {
            actionMenuDefault_.actionPerformedImpl(new ActionEvent(actionMenuDefault_, 0, ""));
        }

        menuItems.overrideVisiplotMenu(getQueueItemsView().getView(), settings, obs_);

        // Only ranked views get the justify-ranking menu, which uses the engine.
        menuItems.addJustifyRankingMenu(getQueueItemsView().getView(), getQueueItemsView().getView().getJTable(), engine);

    }

    /**
     * Runs after each query of the ranked items view finishes, and adds the Rank Score column to
     * the rows it loaded.
     */
    public void queryTerminatedAction(DbbQueryTerminated ev) {
         
        stdlog_.debug("query terminated action");
        
         DbbView view = queueItemsView_.getView().getDbbView();
 
         QueueOrangView.addRankColumn(view);
         
    } 

    /**
     *  It adds a "Rank Score" column which represents ranking associated to a rank.
     *  Please note that the generated Rank Score reflects the rank description order.
     *  This implies that, for example, in queue with ranks (B,A,C,C) this method
     *  will generate the following values (B=2, A=1, C=3, C=3).
     */
         
    public static void addRankColumn(DbbView view)  {
        
         DbbTable table = view.getTable();
         int rows = view.getRows();
         // One score per table row. After the re-sort by table index, entry i belongs to row i.
         Integer[] rankCounter = new Integer[rows];
         ArrayList<RankInfo> rankStringList = new ArrayList<RankInfo>();
         
         // Each row's Rank value is paired with its row index, so table order can be restored
         // after sorting.
         for (int i=0;i<rows;i++)  {
             String  currentRankString = (String) view.getValueAt(i, "Rank");
             stdlog_.debug("Rank: " + currentRankString + " index " + i);
             RankInfo  rankInfo = new RankInfo(currentRankString, i);
             rankStringList.add(rankInfo);                    
         }
         
         //  Order the list by rank
         
         Collections.sort(rankStringList);
         
         //  At this point, the loop accumulates the rank
         
         if (rankStringList.size()>0) {
             // For an empty table no scores are computed, and an empty column is still added.
             RankInfo previousRank = rankStringList.get(0);
             previousRank.setRankCounter(new Integer(1));
             
             // Dense numbering: equal neighbours share a score and each new rank string adds 1, so
             // scores run from 1 to the number of distinct ranks with no gaps. For example, rows
             // (C,A,A,B) sort to A,A,B,C, which score 1,1,2,3; in table order this gives 3,1,1,2.
             for (int i=1; i< rankStringList.size();i++) {            
                 
                 RankInfo currentOrderedRank = rankStringList.get(i);           
                 
                 // Only adjacent entries are compared, so equal strings must be next to each other
                 // after the sort.
                 String previousRankString = previousRank.getRankString();
                 if (previousRankString == null ? currentOrderedRank.getRankString() == null
                         : previousRankString.equals(currentOrderedRank.getRankString()))   {                                               
                     //  Previous rank and current have same string so I will
                     //  use the previous counter
                     currentOrderedRank.setRankCounter(previousRank.getRankCounter());
                 }
                 else   {
                     //  Previous rank and current have not the same string, so
                     //  I need to increase the counter
                     currentOrderedRank.setRankCounter(new Integer(previousRank.getRankCounter().intValue()+1));                     
                 }
                 
                 previousRank = currentOrderedRank;                
             }          
             
         }   
         
         //  Now I need to recreate the natural order
         
         Collections.sort(rankStringList, new TableIndexComparator());
         
         //  At this point I can use the rankStringList i-th natural order (according to the table) 
         //  and I can set the rank id
         
         for (int i=0; i< rankStringList.size();i++) {            
             
             // The list is now back in table order, so position i matches table row i.
             RankInfo currentOrderedRank = rankStringList.get(i);           
             
             rankCounter[i] = currentOrderedRank.getRankCounter();
             
             stdlog_.debug("Rank: " + currentOrderedRank.getRankDescription() + " rank id " + rankCounter[i] + " index "+ currentOrderedRank.getPosition());
         }
         
         //  Finally add rank id column 
         
         table.addColumn("Rank Score", rankCounter, Integer.class, 0);   
         
     }
 
    public void appendQueueItems(QueueItem[] selectedOBIDs) {

        // The result of the append is not acted on.
        if (getQueueItemsView().appendQueueItems(selectedOBIDs)) {
        }

    }
}
