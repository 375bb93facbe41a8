/*
 * Shows a mask queue window with three tabs (manufacturing, insertion and discarding), each a
 * vertical split with a queue-items browser above its execution sequence. createView builds the
 * parts through initLocalVars, lays them out relative to the screen, and adds a tab listener. The
 * listener makes the selected tab's browser the current items view, rebuilds the menus, and sets
 * the shared MaskListener type when MTViewManager reports this queue as selected. The other
 * methods keep the three browser and sequence pairs in step: appending OBs, re-querying, loading a
 * new queue, and releasing components on disposeNoSave.
 */
package org.renvivel.ohs.phase2.apps.masktracker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.dfs.MaskQueue;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.phase2.actions.ExportBOAction;
import org.renvivel.ohs.phase2.apps.ot.actions.CloseQueueAction;
import org.renvivel.ohs.phase2.apps.ot.actions.ReloadQueueAction;
import org.renvivel.ohs.phase2.apps.ot.actions.SaveAsQueueAction;
import org.renvivel.ohs.phase2.apps.ot.actions.SaveQueueAction;
import org.renvivel.ohs.phase2.apps.ot.gui.OBTreeView;
import org.renvivel.ohs.phase2.apps.ot.gui.QueuePropertiesView;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueView;

public class MaskQueueView extends QueueView {

    /**
     * These indices match the order in which createView adds the tabs, and both the tab listener
     * and getSelectedExecSequenceOBIds depend on it.
     */
    public static final int TAB_MAN = 0;
    public static final int TAB_INSERTED = 1;
    public static final int TAB_DISCARDED = 2;
    /**
     * One report window is shared by every instance, because the field is static.
     */
    private static TextDisplayWidget log_ = new TextDisplayWidget("Append Queue Items Report");

    private static final String CONFIG_KEYWORD = "MTQUEUEVIEW.CONFIG.CONFIGMENU";
    private MaskQueue maskQueue_;
    private JTabbedPane tabPane_;

    private OBTreeView obTreeView_;
    private MaskManQueueBrowser manQueueBrowser_;
    private MaskInsertedQueueBrowser insertQueueBrowser_;
    private MaskDiscardedQueueBrowser discardQueueBrowser_;

    private MaskExecSequence maskManSequence_;
    private MaskExecSequence maskInsertSequence_;
    private MaskExecSequence maskDiscardSequence_;


    public MaskQueueView(MaskQueue q) {
        super(q);
    }





    /**
     * Creates the tab pane with a magenta selected-tab colour, then creates each browser with its
     * matching sequence. The sequences are built first so that every browser receives a
     * constructed sequence.
     */
    private void initLocalVars(){
        tabPane_ = new JTabbedPane();
        tabPane_.setUI(new MyTabbedPaneUI(this, Color.MAGENTA));

        maskManSequence_ = new MaskManExecSequence((MaskQueue)queue_, this);

        maskInsertSequence_ = new MaskInsertExecSequence((MaskQueue)queue_, this);

        maskDiscardSequence_ = new MaskDiscardExecSequence((MaskQueue)queue_, this);
        manQueueBrowser_     = new MaskManQueueBrowser(queue_, this.obTreeView_, this.maskManSequence_, this);
        insertQueueBrowser_ = new MaskInsertedQueueBrowser(queue_, this.obTreeView_,this.maskInsertSequence_, this);
        discardQueueBrowser_ = new MaskDiscardedQueueBrowser(queue_, this.obTreeView_,
                                                             this.maskDiscardSequence_, this);


    }


   /**
    * Releases each sequence, detaches and releases its browser, and then disposes the window
    * through the superclass, with no save step here.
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

    public void finalize() throws Throwable {
        System.out.println("Finalising MaskQueueView");
        super.finalize();
    }


    protected String getOptionsKeyword(){
        return CONFIG_KEYWORD;

    }

    /**
     * Sets up the window. initLocalVars must run first, because every component used below is
     * created there.
     */
    protected void createView() {
        System.out.println("Creating Mask View");

        Dimension frameDim;
        int tw;
        int th;
        int x;
        int y;
        initLocalVars();



        JSplitPane split;
        split = new JSplitPane(JSplitPane.VERTICAL_SPLIT,manQueueBrowser_,maskManSequence_);
        tabPane_.add("Mask Manufacturing", split);
        queuePropertiesView_= new QueuePropertiesView(queue_);
        JSplitPane split1 = new JSplitPane(JSplitPane.VERTICAL_SPLIT,insertQueueBrowser_,maskInsertSequence_);
        tabPane_.add("Mask Insertion", split1);
        JSplitPane split2 = new JSplitPane(JSplitPane.VERTICAL_SPLIT,discardQueueBrowser_,maskDiscardSequence_);
        tabPane_.add("Mask Discarding", split2);
        // Manufacturing is the first tab added and is selected at the start, so its browser is the
        // initial items view.
        super.setQueueItemsBView(manQueueBrowser_);

        JPanel tp = new JPanel();
        tp.setLayout(new BorderLayout());
        tp.add(queuePropertiesView_, BorderLayout.NORTH);
        tp.add(tabPane_, BorderLayout.CENTER);

        getContentPane().add(tp, BorderLayout.CENTER);
        // The explicit size set below replaces the size chosen by pack.
        pack();

        // Set the size and the location
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        frameDim = toolkit.getScreenSize();
        // Integer division comes before the multiply. On a 1920x1080 screen, tw = 384*4 = 1536, th
        // = 108*9 = 972, and each divider is at 243*2 = 486.
        tw = frameDim.width / 5 * 4;
        th = frameDim.height / 10 * 9;
        split.setDividerLocation(th / 4 * 2);
        split1.setDividerLocation(th / 4 * 2);
        split2.setDividerLocation(th / 4 * 2);
        setSize(tw, th);
        // On 1920x1080, x = 1371 - 768 = 603, but 603 + 1536 is past 1920, so x becomes 384. y =
        // 360 - 486 = -126, which the floor below raises to 30.
        x = 5 * frameDim.width / 7 - tw / 2;
        if (x + tw > frameDim.width)
            x = frameDim.width - tw;
        if (x < 30)
            x = 30;
        y = frameDim.height / 3 - th / 2;
        if (y + th > frameDim.height)
            y = frameDim.height - th;
        if (y < 30)
            y = 30;

        tabPane_.addChangeListener( new MaskQueueView.TabChangeListener() );
        setLocation(x, y);
        buildMenu();
        setVisible(true);
    }

    /**
     * Refreshes the superclass view first, then gives all sequences and browsers this.queue_ as
     * left by super.updateView rather than q. The SQLException is passed on to the caller.
     */
    public void setQueue(Queue q) throws SQLException{
        super.updateView( q );
        maskManSequence_.setQueue(this.queue_);
        maskInsertSequence_.setQueue(this.queue_);
        maskDiscardSequence_.setQueue(this.queue_);
        maskManSequence_.updateView(this.queue_);
        maskInsertSequence_.updateView(this.queue_);
        maskDiscardSequence_.updateView(this.queue_);

        manQueueBrowser_.updateView(this.queue_);
        discardQueueBrowser_.updateView(this.queue_);
        insertQueueBrowser_.updateView(this.queue_);

    }

    /**
     * Counts the given OBs that are already queue items. With none, nothing is shown. With one, a
     * warning dialog appears (type 2 is WARNING_MESSAGE). With several, the shared report window
     * is cleared and filled with one converted id per line.
     */
    public void checkForDuplicates(long obs[]){
        Vector<Long> uniqueObVect = new Vector<Long>() ;
        int result = -1;
        StringBuffer warningMessage = new StringBuffer();
        int cnt = 0;

        for ( int i=0; i<obs.length; i++ ) {
            if ( queue_.inQueueItems( obs[i] )){
                cnt = cnt+1;
                warningMessage.append("\n");
                // Each id is shown through uniqueToTableId instead of its raw long value.
                warningMessage.append( Config.getCfg().uniqueToTableId( obs[i] ));
            }
        }
        if (cnt==1){
                JOptionPane.showMessageDialog(null, new StringBuffer().append("OB ").append(warningMessage.toString()).append(" already inserted into the Queue").toString(), "Warning", 2);
        }

        if (cnt>1){
            log_.clearTextArea();
            String msg = new StringBuffer().append("The following OBS are already inserted into the queue\n").append(warningMessage.toString()).toString();
            log_.setTextArea(msg);
            log_.setVisible(true);
        }
    }

    /**
     * Appends the same OBs to all three browsers, re-querying each one right after its append.
     */
    public void appendOB(long obs[]){
        manQueueBrowser_.appendOBsWithoutMessge(obs);
        manQueueBrowser_.startQuery();
        discardQueueBrowser_.appendOBsWithoutMessge(obs);
        discardQueueBrowser_.startQuery();
        insertQueueBrowser_.appendOBsWithoutMessge(obs);
        insertQueueBrowser_.startQuery();
    }

    /**
     * Re-queries only the three execution sequences and leaves the browsers as they are.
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

    public int getTabPaneIndex(){
        return tabPane_.getSelectedIndex();
    }

    /** Deal with the changes of tabs       */
    public class TabChangeListener implements ChangeListener {
            /**
             * Runs three separate index checks, so an index outside 0 to 2 leaves the items view
             * unchanged. The menus are rebuilt from whichever view is current after these checks.
             */
            public void stateChanged (ChangeEvent e) {
                MaskListener l = MaskListener.getInstance();
                if (tabPane_.getSelectedIndex()==TAB_MAN)
                    setQueueItemsBView(manQueueBrowser_);
                if (tabPane_.getSelectedIndex()==TAB_INSERTED)
                    setQueueItemsBView(insertQueueBrowser_);
                if (tabPane_.getSelectedIndex()==TAB_DISCARDED)
                    setQueueItemsBView(discardQueueBrowser_);
             reinitOBsMenu();
             reinitReportsMenu(getQueueItemsBView().getView());
             reinitFCPrintMenu();

             // When this queue is not the selected one, the MaskListener type is left as it was
             // and only the view and menus change.
             if (!MTViewManager.getInstance().isQueueSelected(queue_))
                return;


             if (tabPane_.getSelectedIndex()== TAB_MAN)
                l.setType(MaskManufacturing.getInstance());
             if (tabPane_.getSelectedIndex()== TAB_INSERTED)
                l.setType(MaskInsertion.getInstance());
             if (tabPane_.getSelectedIndex()== TAB_DISCARDED)
                l.setType(MaskDiscarding.getInstance());


            }

    }


    /**
     * Returns the OB ids of the selected tab's sequence, or an empty array when no tab index
     * matches. As a side effect, the manufacturing tab stores its selected mask naids in
     * MaskManufacturing, and the discarding tab stores its selected mask ids in MaskDiscarding.
     */
    public long[] getSelectedExecSequenceOBIds(){
        long[] ob_ids = new long[0];

        if (tabPane_.getSelectedIndex()== TAB_MAN){
            ob_ids  = maskManSequence_.getAllOBsId(false);
                /** *
                 * set the list of naids of the selected masks to be manufactured anybody subsequently calling
                 * asking for masks can use this property to get the list.
                 */
              long[] naids = maskManSequence_.getSelectedMaskNaids();
                    MaskManufacturing.getInstance().setSelectedNaidList(naids );
         }
        if (tabPane_.getSelectedIndex()== TAB_INSERTED){
            ob_ids = maskInsertSequence_.getAllOBsId(false);
        }
        if (tabPane_.getSelectedIndex()== TAB_DISCARDED){
            ob_ids = maskDiscardSequence_.getAllOBsId(false);

                 /**
                 * set the list of ids of the selected masks to be discarded anybody subsequently calling
                 * asking for masks can use this property to get the list.
                 */
                long naids[] = maskDiscardSequence_.getSelectedMaskIds();
                MaskDiscarding.getInstance().setSelectedMaskList(naids);

        }

        return ob_ids;

    }

    /**
     * Sets Ctrl+R to Revert, Ctrl+W to Close and Ctrl+S to Save. Export is bound to the items view
     * that is current at the moment this runs.
     */
    public void buildFileMenu() {
        reloadQueueMenuItem = fileMenu.add(new ReloadQueueAction(this, "Revert"));
        reloadQueueMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R,
                KeyEvent.CTRL_MASK));
        closeQueueMenuItem = fileMenu.add(new CloseQueueAction(this, "Close"));
        fileMenu.addSeparator();
        saveQueueMenuItem = fileMenu.add(new SaveQueueAction(this, "Save"));
        saveAsQueueMenuItem = fileMenu.add(new SaveAsQueueAction(this,
                "Save As"));
        fileMenu.add(
               new ExportBOAction(Media.DBASE, queueItemsView_.getView(),
                                   "Export...", true, true));
        fileMenu.addSeparator();

        closeQueueMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W,
                KeyEvent.CTRL_MASK));
        closeQueueMenuItem.setMnemonic(KeyEvent.VK_Y);
        saveQueueMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
                KeyEvent.CTRL_MASK));
        saveQueueMenuItem.setMnemonic(KeyEvent.VK_U);

    }


    /**
     * Paints tab backgrounds so the selected tab uses a chosen colour. It also leaves a 1-pixel
     * top inset on the content border and none on the other sides.
     */
    private static class MyTabbedPaneUI extends BasicTabbedPaneUI{
        Color selectedTabBgColor;
        Insets contentBorderInsets;
        private final MaskQueueView owner;

        public MyTabbedPaneUI(MaskQueueView owner, Color selTabBgColor){
            super();

            // The colour passed in replaces this look-and-feel default straight away.
            selectedTabBgColor =  UIManager.getColor("TabbedPane.lightHighlight");
            contentBorderInsets=new Insets(1, 0, 0, 0);
            this.owner = owner;
            this.selectedTabBgColor = selTabBgColor;
        }


        public void setSelectedTabBgColor(Color b){
         this.selectedTabBgColor = b;
        }
        protected Insets getContentBorderInsets(int tabPlacement){
            return contentBorderInsets;
        }

       protected void paintTabBackground(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h, boolean isSelected){
           // An unselected tab keeps its own background colour, and a selected tab is painted with
           // selectedTabBgColor.
           g.setColor(tabPane.getBackgroundAt(tabIndex));
           if ( isSelected) {
               g.setColor( selectedTabBgColor  );
           }
           // The fill is inset per placement to stay inside the tab outline. TOP and any unknown
           // placement share the default rectangle.
           switch(tabPlacement) {
             case LEFT:
                 g.fillRect(x + 1, y + 1, w-2, h-3);
                 break;
             case RIGHT:
                 g.fillRect(x,   y + 1, w-2, h-3);
                 break;
             case BOTTOM:
                 g.fillRect(x + 1, y,   w-3, h-1);
                 break;
             case TOP:
             default:
                 g.fillRect(x + 1, y + 1, w-3, h-1);
             }
        }

    }




}
