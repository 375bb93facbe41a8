/*
 * A queue browser for masks: it sets up SQL-backed columns and sort buttons over observation
 * block, mask and related tables, and lets the user set a mask status on the selected rows.
 * buildColumns registers the fixed columns and then calls addDefaultColumns, buildSort fills the
 * sort panel, and buildToolBar adds a status button whose mouse listener opens a popup of editable
 * statuses. markStatus writes the chosen status for each selected mask through QueueManager and
 * then fires a MaskEvent. Each registered browser gets the event in maskPropertyChange, which
 * re-saves the sequence if needed and re-runs the query. The "Mask Id" column links the column
 * setup to the code that turns table rows into unique mask ids.
 */
package org.renvivel.ohs.phase2.apps.masktracker;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import org.renvivel.ohs.core.dbb.client.DbbArrowButton;
import org.renvivel.ohs.core.dbb.client.DbbCheckBox;
import org.renvivel.ohs.core.dbb.client.DbbPanel;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.phase2.DbaseHandlerQueue;
import org.renvivel.ohs.dbase.phase2.QueueManager;
import org.renvivel.ohs.dbbohs.client.DbaseDec;
import org.renvivel.ohs.dbbohs.client.DbaseRA;
import org.renvivel.ohs.dbbohs.client.DbbExecutionTime;
import org.renvivel.ohs.dbbohs.client.MoonDistance;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.dfs.MaskQueue;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.MaskEvent;
import org.renvivel.ohs.persistence.MaskStatusListener;
import org.renvivel.ohs.phase2.apps.ot.gui.OBTreeView;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueItemsBView;
import org.renvivel.ohs.phase2.apps.ot.util.DBUtil;

public abstract class DefaultMaskBrowser extends QueueItemsBView implements MaskStatusListener
{
	/**
	 * Created in buildToolBar, so setEnabled and PopupListener expect buildToolBar to have run
	 * first.
	 */
	private JButton markButton_;  
    private MaskExecSequence maskExecSequence_;
    
   /**
    * Header text used both to register the mask id column and to find that column again by name
    * when reading ids from selected rows, so the two must stay the same.
    */
   private static final String MASK_ID = "Mask Id";
    
    /**
     * This constructor neither sets mkView_ nor registers for mask events; only the four-argument
     * constructor does both.
     */
    public DefaultMaskBrowser(Queue inqueue, OBTreeView inview)
    {
        super(inqueue,inview);
    }
    
    public DefaultMaskBrowser(Queue inqueue, OBTreeView inview,
                        MaskExecSequence inObExecSequence, MaskQueueView mkView) 
    {
        super(inqueue,inview, inObExecSequence);
        maskExecSequence_ = inObExecSequence;
        mkView_ = mkView;
        // Registering here is what routes later mask events into maskPropertyChange;
        // removeMaskListener undoes it.
        DBUtil.addMaskListener(this);
    }

    /**
     * Removes the items through the parent view, drops the same ids from the mask queue's
     * execution items, and then re-queries the mask queue view so it shows the new contents.
     */
    public void removeOBs(long [] obItems)
    {
        super.removeOBs(obItems);
        ((MaskQueue)queue).removeExecQueueItems(obItems);
        mkView_.reQueryView();
    }
 
    public void removeMaskListener()
    {
        DBUtil.removeMaskStatusListener(this);
    }
    
	/**
	 * Chunks given to engine_ become the fixed column set, and the remaining chunks become check
	 * boxes in colPanel_ that the user can toggle; the panel is then attached to the north of the
	 * view.
	 */
	public void addDefaultColumns() throws NotBoundException ,MalformedURLException ,SQLException,RemoteException
	{
		colPanel_ = new DbbPanel( "Selected Columns" ,7 );
		engine_.addDefaultColumnsChunk( new DbbSqlChunk(ob_table,"type","Type"));
		engine_.addDefaultColumnsChunk( new DbbSqlChunk(ob_table,"status","Status"));
		engine_.addDefaultColumnsChunk( new DbbSqlChunk(ob_table,"item_name","OB Name"));
		
    engine_.addDefaultColumnsChunk( new DbbSqlChunk(masks_table,"mask_status","Mask Status" ,MaskStatusType.class));
    engine_.addDefaultColumnsChunk( new DbbSqlChunk(masks_table,"mask_name","Mask Name"));
    engine_.addDefaultColumnsChunk( new DbbSqlChunk(masks_table,"mask_naid","Naid" ));
    engine_.addDefaultColumnsChunk( new DbbSqlChunk(masks_table,"bar_code","Barcode"));
    engine_.addDefaultColumnsChunk( new DbbSqlChunk(masks_table,"mask_slot_num","Slot Num"));
    engine_.addDefaultColumnsChunk( new DbbSqlChunk(obsblk_masks_table,"adp_index","Channel"));
		engine_.addDefaultColumnsChunk( new DbbSqlChunk(sr_table,"progid","ProgID",String.class));
		engine_.addDefaultColumnsChunk( new DbbSqlChunk(eu_table,"surname_dl","PI"));
		engine_.addDefaultColumnsChunk( new DbbSqlChunk(tp_table,"ra", "RA",DbaseRA.class));
		engine_.addDefaultColumnsChunk( new DbbSqlChunk(tp_table,"dec", "Dec", DbaseDec.class));
		// getSelectedMaskIds and getMaskId look this column up by its header, so removing or
		// renaming it breaks row-to-mask conversion.
		engine_.addDefaultColumnsChunk( new DbbSqlChunk(masks_table,"mask_id",MASK_ID));

		String tName = "Target";
    DbbSqlChunk tChunck = new DbbSqlChunk(tp_table,"item_name",tName);
    DbbCheckBox tBtn = new DbbCheckBox(tName,tChunck);
    colPanel_.addWidget(tBtn);
    
    String insName = "Instrument";
    DbbSqlChunk insNameChunck = new DbbSqlChunk(od_table,"instrument",insName);
    DbbCheckBox insNameBtn = new DbbCheckBox(insName,insNameChunck);
    colPanel_.addWidget(insNameBtn);
    
    String usrPName = "UsrP";
    DbbSqlChunk usrPChunck = new DbbSqlChunk(ob_table,"userPriority",usrPName);
    DbbCheckBox usrPBtn = new DbbCheckBox(usrPName,usrPChunck);
    colPanel_.addWidget(usrPBtn);
    
    String templName = "Templ";
    DbbSqlChunk templChunck = new DbbSqlChunk(ts_table,"item_name",templName);
    DbbCheckBox templBtn = new DbbCheckBox(templName,templChunck);
    colPanel_.addWidget(templBtn);
    
    String seeName = "Seeing";
    DbbSqlChunk seeChunck = new DbbSqlChunk(cs_table,"seeing",seeName);
    DbbCheckBox seeBtn = new DbbCheckBox(seeName,seeChunck);
    colPanel_.addWidget(seeBtn);
    
    String skyName = "SkyTran";
    DbbSqlChunk skyChunck = new DbbSqlChunk(cs_table,"sky_transparency",skyName);
    DbbCheckBox skyBtn = new DbbCheckBox(skyName,skyChunck);
    colPanel_.addWidget(skyBtn);
    
    String airName = "Airmass";
    DbbSqlChunk airChunck = new DbbSqlChunk(cs_table,"airmass",airName);
    DbbCheckBox airBtn = new DbbCheckBox(airName,airChunck);
    colPanel_.addWidget(airBtn);
    
    String fliName = "FLI";
    DbbSqlChunk fliChunck = new DbbSqlChunk(cs_table,"fli",fliName);
    DbbCheckBox fliBtn = new DbbCheckBox(fliName,fliChunck);
    colPanel_.addWidget(fliBtn);
    
    String moonName = "MoonDis";
    DbbSqlChunk moonChunck = new DbbSqlChunk(cs_table,
                    "moon_distance",moonName,MoonDistance.class);
    DbbCheckBox moonBtn = new DbbCheckBox(moonName,moonChunck);
    colPanel_.addWidget(moonBtn);
    
    String execTimeName = "ExecTime";
    DbbSqlChunk execTimeChunck = new DbbSqlChunk(ob_table,
                    "execution_time",execTimeName,DbbExecutionTime.class);
    DbbCheckBox execTimeBtn = new DbbCheckBox(execTimeName,execTimeChunck);
    colPanel_.addWidget(execTimeBtn);
    
    String rankClassesNm = "RankClass";
    DbbSqlChunk scChunck = new DbbSqlChunk(sr_table,"rank_class",rankClassesNm);
    DbbCheckBox scBtn = new DbbCheckBox(rankClassesNm,scChunck);
    colPanel_.addWidget(scBtn);
    
    String qcGradeName = "QC Grade";
    colPanel_.addWidget(new DbbCheckBox(qcGradeName,new DbbSqlChunk(ob_table,"obs_grade",qcGradeName)));
        	
		view_.setColumnsPanel(colPanel_,"North");            
	}
    
    
    /**
     * The parent's toolbar is built first, then the mask status button is appended and the popup
     * listener is attached to it.
     */
    public void buildToolBar()
    {
		super.buildToolBar();
        markButton_ = toolBar_.add(new MarkMaskStatusAction(this));
        DefaultMaskBrowser.PopupListener popupListener = new PopupListener(this);
        markButton_.addMouseListener(popupListener);
    }

     /**
      * Enables or disables the status button along with the rest of the browser; a disabled button
      * also stops PopupListener from showing its menu.
      */
     public void setEnabled(boolean enable)
    {
		super.setEnabled(enable);
        markButton_.setEnabled(enable);
    }
 
    /*
     * Returns the unique ids of the masks in the selected rows.
    */
    public Long[] getSelectedMaskIds()
    {
        int [] selectedRows = view_.getSelectedRows();        
        ArrayList alist = new ArrayList();
        int numRows = selectedRows.length;
        int maskIdCol = view_.getTable().getTable().getColumnModel()
                    .getColumnIndex(MASK_ID);
        for (int i = 0; i < numRows; i++) 
        {
                Long mId = new Long(view_.getValueAt(selectedRows[i],maskIdCol).toString());
                alist.add(mId);
        }
        Long [] masks = new Long[alist.size()];
        for (int i=0;i<masks.length;i++) 
        {
            long maskTableId=((Long)alist.get(i)).longValue();
            Long queueId = new Long(
                Config.getCfg().tableToUniqueId(maskTableId,Mask.class));
            masks[i] = queueId;
        }
        return masks;
    }
 
	/**
	 * Each sort criterion is an arrow button over one table column, placed in a panel on the west
	 * of the view.
	 */
	public void buildSort()
	{
		DbbPanel panel = new DbbPanel("Sorting Criteria",0);
		
		String seqName   = "sequence";
		DbbSqlChunk seqChunck = new DbbSqlChunk(si_table,"sequence",seqName);
		seqWidget = new DbbArrowButton(seqName,seqChunck,1);
		panel.addWidget(seqWidget);
        // Calls the sequence button's own handler once with a synthetic event, as if it had been
        // clicked, so the sequence criterion is applied from the start.
        seqWidget.actionPerformed(new ActionEvent(this,0,null));
		
		String obIdName   = "OB ID";
		DbbSqlChunk obIdChunck = new DbbSqlChunk(ob_table,"ob_id",obIdName);
		panel.addWidget(new DbbArrowButton(obIdName,obIdChunck));
	
		String obNameName   = "OB Name";
		DbbSqlChunk obNameChunck = new DbbSqlChunk(ob_table,"item_name",obNameName);
		panel.addWidget(new DbbArrowButton(obNameName,obNameChunck));
		
        String maskStatTblName = this.masks_table;
        String maskStatName = "mask_status";		DbbSqlChunk maskStatusModel = new DbbSqlChunk(maskStatTblName, maskStatName, "Mask Status");
		DbbArrowButton maskStatBtn = new DbbArrowButton("Mask Status",maskStatusModel);
		panel.addWidget(maskStatBtn);

        String nmTblName = this.masks_table;
        String nmName = "mask_name";
		DbbSqlChunk nmModel = new DbbSqlChunk(nmTblName, nmName, "Mask Name");
		DbbArrowButton nmBtn = new DbbArrowButton("Mask Name", nmModel);
		panel.addWidget(nmBtn);
		
        String smsTblName = this.masks_table;
        String smsName = "mask_slot_num";		DbbSqlChunk smsModel = new DbbSqlChunk(smsTblName, smsName, "Slot Num");
		DbbArrowButton smsBtn = new DbbArrowButton("Slot Num", smsModel);
		panel.addWidget(smsBtn);
		
        String achTblName = this.obsblk_masks_table;
        String achName = "adp_index";
		DbbSqlChunk achModel = new DbbSqlChunk(achTblName, achName, "Channel");
		DbbArrowButton achBtn = new DbbArrowButton("Channel", achModel);
		panel.addWidget(achBtn);

		String pIDName   = "ProgID";
		DbbSqlChunk pIDChunck = new DbbSqlChunk(sr_table,"progid",pIDName);
		panel.addWidget(new DbbArrowButton(pIDName,pIDChunck));
		
		String raName   = "RA";
		DbbSqlChunk raChunck =
        new DbbSqlChunk(tp_table,"ra",raName);
		panel.addWidget(new DbbArrowButton(raName,raChunck));
		
		String decName   = "Dec";
		DbbSqlChunk decChunck = 
            new DbbSqlChunk(tp_table,"dec",decName);
		panel.addWidget(new DbbArrowButton(decName,decChunck));
		
		String seeName = "Seeing";
		DbbSqlChunk seeChunck = new DbbSqlChunk(cs_table,"seeing",seeName);
		panel.addWidget(new DbbArrowButton(seeName,seeChunck));
		
		String airName = "Airmass";
		DbbSqlChunk airChunck = new DbbSqlChunk(cs_table,"airmass",airName);
		panel.addWidget(new DbbArrowButton(airName,airChunck));
    
		String fliName = "FLI";
		DbbSqlChunk fliChunck = new DbbSqlChunk(cs_table,"fli",fliName);
		panel.addWidget(new DbbArrowButton(fliName,fliChunck));
		
        String moonName = "MoonDis";
		DbbSqlChunk moonChunck = new DbbSqlChunk(cs_table,
                    "moon_distance",moonName);
		panel.addWidget(new DbbArrowButton(moonName,moonChunck));
    
        String skyName = "SkyTran";
        DbbSqlChunk skyChunck = new DbbSqlChunk(cs_table,"sky_transparency",skyName);
    	panel.addWidget(new DbbArrowButton(skyName,skyChunck));
        
        String rankClassesName = "RankClass";
        DbbSqlChunk scChunck = new DbbSqlChunk(sr_table,"rank_class",rankClassesName);
        panel.addWidget(new DbbArrowButton(rankClassesName,scChunck));
        
        String execTimeName = "ExecTime";
        DbbSqlChunk execTimeChunck = 
            new DbbSqlChunk(ob_table,"execution_time",execTimeName);                                    
		panel.addWidget(new DbbArrowButton(execTimeName,execTimeChunck));
        

        String rankClassName = "RankClass";
        DbbSqlChunk rankClassChunck = 
                new DbbSqlChunk(sr_table,"rank_class",rankClassName);
		panel.addWidget(new DbbArrowButton(rankClassName,rankClassChunck));
        

        view_.setSortPanel(panel,"West");
        view_.setSortPanel(panel,"West",true);
	}		
	
	/**
	 * The queue id and OB id chunks are registered before the shared default columns, so they come
	 * ahead of them in the engine's list.
	 */
	public void buildColumns() 
						throws NotBoundException,
							MalformedURLException,
							SQLException,
							RemoteException 
	{
		engine_.addDefaultColumnsChunk( new DbbSqlChunk(si_table,"sch_id","QueueID"));
		engine_.addDefaultColumnsChunk( new DbbSqlChunk(si_table,"ob_id","OB ID"));
		addDefaultColumns();
	}
    

	/**
	 * Runs on every mask event from DBUtil while this browser is registered.
	 */
	public void maskPropertyChange(MaskEvent event)
	{
      if (isOutOfOrder())
      {
        try
        {
          // When the local order is marked out of order, the current OB sequence of the whole
          // queue is written to the temporary schedule items before the refresh.
          QueueManager.updateOBsSequences(queue.getAllUniqueOBIds(),queue.getId(),DbaseHandlerQueue.TMP_SCHEDULE_ITEMS);
          // The dirty flag is cleared only after a successful write; on an ObjectIOException it
          // stays set, so the next event tries again.
          setOrderDirtyFlag(false);
        }
        catch (ObjectIOException e)
        {
          JOptionPane.showMessageDialog(null,"Error: " + e.getMessage(),"ERROR" ,JOptionPane.ERROR_MESSAGE);
        }        
      }
      
      // Re-queries in every case, so the table shows the new mask status even when no reorder was
      // needed.
      startQuery();
	}
  
    /**
     * Same conversion as getSelectedMaskIds but for one row; here the cell value is cast to
     * String, so the mask id column must hold strings or a ClassCastException follows.
     */
    public long getMaskId(int row)
    {
        int maskIdCol = view_.getTable().getTable().getColumnModel()
                    .getColumnIndex(MASK_ID);
        Long mId = new Long((String)view_.getValueAt(row,maskIdCol));
        long maskTableId = mId.longValue();
        long queueId =
            Config.getCfg().tableToUniqueId(maskTableId,Mask.class);
        return queueId;
    }
    
    /**
     * Mask queue view re-queried after removals; set only by the four-argument constructor.
     */
    private MaskQueueView mkView_;

  /**
   * maskStatusInd must be a valid index into Mask.getEditableMaskStatuses(). Masks are updated in
   * selection order; if one update throws, the loop stops there, masks already updated keep their
   * new status, and the event below is still fired.
   */
  public void markStatus(int maskStatusInd)
  {
    Long[] maskIds = getSelectedMaskIds();
    String[] maskStatuses = Mask.getEditableMaskStatuses();
    try 
    {
        for (int i = 0; i < maskIds.length;i++) 
            QueueManager.updateMaskStatus(maskIds[i],maskStatuses[maskStatusInd]);
    } 
    catch(ObjectIOException ioe)
    {
        ErrorMessages.announceIOError(null,ioe);
    }
    // Notifies all registered listeners, including this browser, so every open mask view
    // re-queries.
    DBUtil.fireMaskPropertyChange(new MaskEvent("MaskStatus",maskStatuses[maskStatusInd]));
  }
	
  public static class MarkMaskStatusAction extends AbstractAction 
  {
    private final DefaultMaskBrowser browser;
						
    public MarkMaskStatusAction(DefaultMaskBrowser inbrowser)
    {
      // Through toolBar_.add, the action's name becomes the text of the toolbar button.
      super("Mask Status");
      browser = inbrowser;
    }
						
    public void actionPerformed(java.awt.event.ActionEvent e)
    {
    }
  }

	/**
		Shows the mask status popup menu when the mark button is pressed.
	*/
	public static class PopupListener extends MouseAdapter 
	{
	    /**
	     * Browser whose button state is checked before the menu is shown.
	     */
	    final DefaultMaskBrowser browser;
	    
	    public PopupListener(DefaultMaskBrowser inbrowser) 
	    {
	        browser = inbrowser;
	    }
	    
	    /**
	     * Replaced on every press, so it always lists the editable statuses returned at that
	     * moment.
	     */
	    JPopupMenu popup;
	    
	    public void mousePressed(MouseEvent e) 
	    {
	        // A disabled status button shows no menu.
	        if (browser.markButton_.isEnabled() == false)
	        {
	            return;
	        }
	        if (e.getID() == MouseEvent.MOUSE_PRESSED)
	        {
	            createPopupMenu();
	            // The menu opens at the press point, relative to the component that was pressed.
	            popup.show(e.getComponent(), e.getX(), e.getY());
	        }
	    }
	    
	    /**
	    * Builds a new popup menu with one item per editable mask status.
	    */
	    private void createPopupMenu() 
	    {
	        // Each menu item keeps its index v in the editable display statuses along with its
	        // label, and both go to a DefaultMaskBrowserClosure built with this listener.
	        popup = new JPopupMenu();
	        String obMasks[] = Mask.getEditableMaskDisplayStatuses();
	        for (int v=0; v < obMasks.length; v++)
	        {
	        	final int maskStatusInd = v;
	        	final String maskStatusLabel = obMasks[v];
	            JMenuItem maskStatus = new JMenuItem(obMasks[v]);
	            popup.add(maskStatus);
	            maskStatus.addActionListener(new DefaultMaskBrowserClosure(this, maskStatusLabel, maskStatusInd));
	        }
	    }
	}
}
