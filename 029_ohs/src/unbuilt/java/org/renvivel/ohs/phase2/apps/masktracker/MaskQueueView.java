/*
 * Shows one mask queue in a window with three tabs: manufacturing, insertion and discarding. Each
 * tab is a vertical split of a queue browser above an execution-sequence summary. createView
 * builds these objects, and setQueue, appendOB, the requery methods and disposeNoSave all use
 * them, so createView must run first. Switching tabs sets the type on the MaskListener singleton
 * and makes that tab's browser the active queue items view, then rebuilds the OBs and reports
 * menus. getSelectedExecSequenceOBIds reads OB ids from the current tab's sequence.
 */
package org.renvivel.ohs.phase2.apps.masktracker;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.renvivel.ohs.dfs.MaskQueue;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.phase2.actions.ExportBOAction;
import org.renvivel.ohs.phase2.apps.ot.actions.CloseQueueAction;
import org.renvivel.ohs.phase2.apps.ot.actions.ReloadQueueAction;
import org.renvivel.ohs.phase2.apps.ot.actions.SaveAsQueueAction;
import org.renvivel.ohs.phase2.apps.ot.actions.SaveQueueAction;
import org.renvivel.ohs.phase2.apps.ot.gui.CommentDialog;
import org.renvivel.ohs.phase2.apps.ot.gui.OBTreeView;
import org.renvivel.ohs.phase2.apps.ot.gui.QueuePropertiesView;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueView;

/**
 * Description:  This class is in charge of the juxtaposition of tableBrowser and text Browser abstract classes
 * It recreates a View for the MaskTracker Application
 *@see QueueView.java
 */

public class MaskQueueView extends QueueView  {

    /**
     * These indices match the order in which createView adds the tabs. TabChangeListener and
     * getSelectedExecSequenceOBIds compare getSelectedIndex against them, so reordering the tabs
     * means changing these values as well.
     */
    public static final int TAB_MAN = 0;
    public static final int TAB_INSERTED = 1;
    public static final int TAB_DISCARDED = 2;

    /**
     * This field is static, so every view shares one report window. checkForDuplicates uses it
     * when more than one OB is already queued.
     */
    private static TextDisplayWidget log_ =  new TextDisplayWidget("Append Queue Items Report");
    /**
     * getOptionsKeyword returns this key to save and load the window presentation.
     */
    private static final String CONFIG_KEYWORD = "MTQUEUEVIEW.CONFIG.CONFIGMENU";


    /**
    * The masked queue we're viewing.
    *@see MaskQueue.java
    */
    private MaskQueue maskQueue_;

    /**
     * The tab pane to hold all the other panes for this view.
     */
    private JTabbedPane tabPane_;


    /**
     * Summary of queue items.
     */
    private OBTreeView obTreeView_;


    /**
     * Browser of Mask for the MAsk Manufaturing phase
     */
    private MaskManQueueBrowser manQueueBrowser_;

    /**
     * Browser of Mask for the the Mask insertion phase
     */
    private MaskInsertedQueueBrowser insertQueueBrowser_;

    /**
     * Browser of Mask for the the Mask discarding phase
     */
    private MaskDiscardedQueueBrowser discardQueueBrowser_;

    /**
     * Summary of mask phases.
     */
    private MaskExecSequence maskManSequence_;
   /**
    * Summary of mask Insert phases.
    */
    private MaskExecSequence maskInsertSequence_;
   /**
    * Summary of mask Discard phase.
    */
    private MaskExecSequence maskDiscardSequence_;


    /**
    * A summary browser for a Masked Queue.
    *@see Queue.java
    */
    public MaskQueueView( MaskQueue queue )  {
        super(queue);
    }

    /**
    * Specialise this method in concrete subclass to instantiate the correct object.
    */
    public void initLocalVars() {
        // This tree view is passed to all three browsers in createView. The properties view made
        // here is replaced there by a new one.
        obTreeView_ = new OBTreeView();
        queuePropertiesView_ = new QueuePropertiesView(queue_);
        commentDialog_ = new CommentDialog();
    }


    /**
     * For each tab, the sequence is released, the browser is detached from the mask listener, and
     * then the browser is released. Finally super.dispose() runs; nothing is saved here. All six
     * objects come from createView, so it must have run first.
     */
    public void disposeNoSave(){
    	maskManSequence_.makeComponentsAavailableForGC();
        
    	manQueueBrowser_.removeMaskListener();
    	manQueueBrowser_.makeComponentsAavailableForGC();
    	
    	maskInsertSequence_.makeComponentsAavailableForGC();
    	insertQueueBrowser_.removeMaskListener();
    	insertQueueBrowser_.makeComponentsAavailableForGC();
    	
    	maskDiscardSequence_.makeComponentsAavailableForGC();
    	discardQueueBrowser_.removeMaskListener();
    	discardQueueBrowser_.makeComponentsAavailableForGC();
        
        super.dispose();
    }

    /**
     * Logs that finalization happened, then defers to the superclass.
     */
    public void finalize() throws Throwable{
    	System.out.println("Finalising MaskQueueView");
    	super.finalize();
    }
    /**
    * Specialise this method in concrete subclass to return the correct string.
    * The string is used to save/load the window presentation.
    */
    protected String getOptionsKeyword() {
        return CONFIG_KEYWORD;
    }



    /**
    * Construct and arrange GUI elements.
    */
    public void createView() {
     // Create a tab pane for all other panes.
        tabPane_ = new JTabbedPane();

        // The sequences are created first because each browser constructor takes its tab's
        // sequence.
        maskManSequence_ =  new MaskManExecSequence( (MaskQueue)queue_, this) ;
        maskInsertSequence_ =  new MaskInsertExecSequence( (MaskQueue)queue_, this) ;
        maskDiscardSequence_ =  new MaskDiscardExecSequence( (MaskQueue)queue_, this) ;
        
        manQueueBrowser_ = new MaskManQueueBrowser(queue_,  obTreeView_,  maskManSequence_, this);
        insertQueueBrowser_ = new MaskInsertedQueueBrowser(queue_, obTreeView_,  maskInsertSequence_,  this);
        discardQueueBrowser_ = new MaskDiscardedQueueBrowser(queue_, obTreeView_,  maskDiscardSequence_, this);

        JSplitPane pane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
				     manQueueBrowser_,maskManSequence_);

        // A null tree view is only logged; building carries on.
        if(obTreeView_ == null)
        {
            System.out.println("Problem initialising tree control");
        }
        tabPane_.add("Mask Manufacturing", pane);
        // Replaces the properties view created in initLocalVars; this instance is the one placed
        // in the window.
        queuePropertiesView_= new QueuePropertiesView(queue_);
        JSplitPane pane2 = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                   insertQueueBrowser_,maskInsertSequence_);
        tabPane_.add("Mask Insertion", pane2);

        JSplitPane pane3 = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                      discardQueueBrowser_,maskDiscardSequence_);
        tabPane_.add("Mask Discarding", pane3);
        // The manufacturing browser is the active queue items view at start.
        setQueueItemsBView(manQueueBrowser_);
        // Place our components in the main window.
        JPanel queuePanel = new JPanel();
        queuePanel.setLayout(new BorderLayout());
        queuePanel.add(queuePropertiesView_,BorderLayout.NORTH);
        queuePanel.add(tabPane_,BorderLayout.CENTER);

        getContentPane().add(queuePanel, BorderLayout.CENTER);

        pack();

        // Size the view according to the screen dimensions.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Worked example on a 1920x1080 screen: width = 4*(1920/5) = 1536 and height = 9*(1080/10)
        // = 972. Each divider goes to 2*(972/4) = 486, about half the height.
        int width = 4 * (screenSize.width / 5);
        int height = 9 * (screenSize.height / 10);
        Dimension d = new Dimension( width, height);
        pane.setDividerLocation(2*(height/4));
        pane2.setDividerLocation(2*(height/4));
        pane3.setDividerLocation(2*(height/4));
        setSize(width, height);
        // With the same screen, x = 9600/7 - 768 = 603. Since 603 + 1536 > 1920, x becomes 384.
        // Likewise y = 360 - 486 = -126, which the lower clamp raises to 30.
        int x = ( 5 * screenSize.width / 7 ) - ( d.width / 2 ) ;
        if ( (x + d.width)  > screenSize.width)
            x = screenSize.width - d.width ;
        if ( x < 30 )
            x=30 ;

        int y = ( screenSize.height / 3 ) - ( d.height / 2 ) ;
        if ( (y + d.height) > screenSize.height)
            y = screenSize.height-d.height ;
        if ( y < 30)
            y=30 ;
        // The listener is attached after the initial setQueueItemsBView call, so the starting
        // tab's state is set directly and not through a change event.
        tabPane_.addChangeListener(new TabChangeListener()) ;
        setLocation(x, y);
        setVisible(true);


    }

     /**
      * Refreshes the base view first and then hands queue_ to each sequence. Browsers are updated
      * last because, as noted below, they depend on loaded sequence info. An SQLException from any
      * step stops the remaining updates.
      */
     public void setQueue(Queue queue) throws SQLException{
            super.updateView(queue);
            maskManSequence_.setQueue(queue_);
            maskInsertSequence_.setQueue(queue_);
            maskDiscardSequence_.setQueue(queue_);
            maskManSequence_.updateView(queue_);
            maskInsertSequence_.updateView(queue_);
            maskDiscardSequence_.updateView(queue_);
            // Update the browsers after loading sequence info
            manQueueBrowser_.updateView(queue_);
            discardQueueBrowser_.updateView(queue_);
            insertQueueBrowser_.updateView(queue_);
      }

      /**
       * Counts the given ids already present in the queue. With none nothing is shown, with
       * exactly one a modal warning appears, and with more the shared log window lists them all.
       * For example, ids {5, 7, 9} with 7 and 9 queued give a count of 2 and a log with two
       * entries.
       */
      public void checkForDuplicates(long[] obIds){
        Vector duplicatedOBsIds = new Vector();
        int count=-1;
        StringBuffer duplicatedOBs = new StringBuffer();
        int message = 0;
        for(int i=0; i<obIds.length;i++) {
            if( queue_.inQueueItems(obIds[i])) {
                message++;
                duplicatedOBs.append("\n");
                // The listing shows the table id obtained from Config, not the raw unique id.
                duplicatedOBs.append( Config.getCfg().uniqueToTableId(obIds[i]));
            }
        }

        if (message==1)
            JOptionPane.showMessageDialog(null, "OB "+ duplicatedOBs.toString() + " already inserted into the Queue", "Warning", JOptionPane.WARNING_MESSAGE);
        if(message >1){
            log_.clearTextArea();
            StringBuffer changes = new StringBuffer("The following OBS are already inserted into the queue");
            changes.append("\n");
            changes.append(duplicatedOBs.toString());
            log_.setTextArea(changes.toString());
            log_.setVisible(true);
        }
    }


    /**
     * Appends the same ids to all three browsers and requeries each one, so every tab shows the
     * new OBs.
     */
    public void appendOB(long obIds[]){
        this.manQueueBrowser_.appendOBsWithoutMessge(obIds);
        this.manQueueBrowser_.startQuery();
        this.discardQueueBrowser_.appendOBsWithoutMessge(obIds);
        this.discardQueueBrowser_.startQuery();
        this.insertQueueBrowser_.appendOBsWithoutMessge(obIds);
        this.insertQueueBrowser_.startQuery();
    }


    /**
     * Requeries only the three sequence summaries; reQueryView also requeries the browsers.
     */
    public void reQueryExecSequence(){
    maskManSequence_.startQuery();
    maskInsertSequence_.startQuery();
    maskDiscardSequence_.startQuery();
    }

    public void reQueryView(){
        manQueueBrowser_.startQuery();
        discardQueueBrowser_.startQuery();
        insertQueueBrowser_.startQuery();
        maskManSequence_.startQuery();
        maskInsertSequence_.startQuery();
        maskDiscardSequence_.startQuery();
    }


    public int getTabPaneIndex(){return tabPane_.getSelectedIndex();}
    /**
     * Keeps the mask listener type and the active queue items view in step with the selected tab.
     */
    public class TabChangeListener implements ChangeListener {


        public void stateChanged(ChangeEvent e)  {
            MaskListener listener = MaskListener.getInstance();
            // These are three separate checks. An index outside 0 to 2, such as -1 when no tab is
            // selected, changes neither the listener nor the view, but the menus are still rebuilt
            // from the current view.
            if(tabPane_.getSelectedIndex() ==TAB_MAN){

                listener.setType(MaskManufacturing.getInstance());
                setQueueItemsBView(manQueueBrowser_);
            }
            if(tabPane_.getSelectedIndex() == TAB_INSERTED){
                listener.setType(MaskInsertion.getInstance());
                setQueueItemsBView(insertQueueBrowser_);
            }

            if(tabPane_.getSelectedIndex() == TAB_DISCARDED){
                listener.setType(MaskDiscarding.getInstance());
                setQueueItemsBView(discardQueueBrowser_);
            }
            // Rebuild the OBs and reports menus for the selected tab
            reinitOBsMenu();
            reinitReportsMenu(getQueueItemsBView().getView());

        }
    }

    /**
     * Returns an empty array when no known tab is selected. The manufacturing tab also stores the
     * selected mask naids in its singleton, and the discarding tab stores the selected mask ids.
     * The insertion tab only returns OB ids.
     */
    public long[] getSelectedExecSequenceOBIds(){
        long[] obIds = new long[0];
        if(tabPane_.getSelectedIndex()  == TAB_MAN) {
                 obIds  = maskManSequence_.getAllOBsId(false);
                 MaskManufacturing.getInstance().setSelectedNaidList(maskManSequence_.getSelectedMaskNaids());}
        if(tabPane_.getSelectedIndex() == TAB_INSERTED) {
                 obIds = maskInsertSequence_.getAllOBsId(false);
        }
        if(tabPane_.getSelectedIndex() == TAB_DISCARDED) {
                obIds = maskDiscardSequence_.getAllOBsId(false);
                MaskDiscarding.getInstance().setSelectedMaskList(maskDiscardSequence_.getSelectedMaskIds());
        }
        return obIds;
    }
    /**
     * The Export action receives queueItemsView_.getView() once, at the moment this runs. Later
     * tab switches do not rebind it here. Accelerators are Ctrl+R for Revert, Ctrl+W for Close and
     * Ctrl+S for Save.
     */
    public void buildFileMenu(){
       reloadQueueMenuItem = fileMenu.add(new ReloadQueueAction(this,"Revert"));
       reloadQueueMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R,
                      KeyEvent.CTRL_MASK));
       closeQueueMenuItem = fileMenu.add(new CloseQueueAction(this,"Close"));
    
       fileMenu.addSeparator();
       saveQueueMenuItem =    fileMenu.add( new SaveQueueAction(this, "Save"));
       saveAsQueueMenuItem =  fileMenu.add(new SaveAsQueueAction(this, "Save As"));
       fileMenu.add(new ExportBOAction(Media.DBASE, queueItemsView_.getView(), "Export...", true, true));
       fileMenu.addSeparator();

       closeQueueMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, KeyEvent.CTRL_MASK));
       closeQueueMenuItem.setMnemonic(KeyEvent.VK_Y);
       saveQueueMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK));
       saveQueueMenuItem.setMnemonic(KeyEvent.VK_U);
       }

}
