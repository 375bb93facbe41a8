/*
 * Keeps one shared browser for the execution sequence: the queue table sits above a tree in a
 * split pane, with a toolbar for removing and reordering rows. appendOBs runs each requested id
 * through a series of checks and writes only the accepted ids to the database; it lists the
 * rejects in a shared log window and then reloads the table through startQuery. Removing and
 * moving rows changes three things through QueueManager with exec_tmp: the stored sequence, the
 * table rows and the Queue object. buildColumns, buildRows and buildSort set up the SQL column,
 * where and sort panels that drive the query.
 */
package org.renvivel.ohs.ot.gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbase.QueueManager;
import org.renvivel.ohs.dbb.client.DbbArrowButton;
import org.renvivel.ohs.dbb.client.DbbPanel;
import org.renvivel.ohs.dbb.client.DbbTextField;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.evm.P2PPEvmExecutor;
import org.renvivel.ohs.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.instruments.TemplateSignatureFactory;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OBEvent;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.TextUtils;

public class ExecutionSequenceBView extends OTQueueBrowserView{

    static private Category stdlog_ = Category.getInstance(ExecutionSequenceBView.class);

    /**
     * The only button declared here; the remove, move up and move down buttons come from the
     * parent class.
     */
    private JButton moveToTopButton;

    /**
     * Created when the class loads, with an empty Queue and a new tree. The constructor is
     * private, so getInstance is the only way to reach a view.
     */
    private static ExecutionSequenceBView execSequence_ = new ExecutionSequenceBView(new Queue(), new OBTreeView());

    /**
     * One report window shared by every appendOBs call; its text is cleared before each new report
     * is written.
     */
    private static TextDisplayWidget log_ = new TextDisplayWidget("Execution Sequence Report");

    /**
     * Evaluated once when the class is initialized, so the timestamp shows when the class was
     * loaded, not when a report is shown.
     */
    private static final String HEADER="EXECUTION MESSAGE LOG "+TextUtils.currentISODateTime()+"(UT)\n"
        +"=================================================="+ "\n\n";

    private ExecutionSequenceBView(Queue qu, OBTreeView tr) {
        super(qu,"",false,false,false,tr, 0, 1, 2);
        // Initial size of 650 by 600 pixels; layoutBrowser does not change it.
        setSize(new Dimension(650, 600));
    }

    /**
     Lays out the Browser
     */

    public void layoutBrowser(){

        Container content = new JPanel();
        content.setLayout(new BorderLayout());
        // Puts the table in the top pane and the tree in the bottom pane; the divider starts 300
        // pixels from the top.
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, view_, tree_);
	split.setDividerLocation(300);
        content.add(split, BorderLayout.CENTER );
        content.add(toolBar_, BorderLayout.SOUTH);

        this.setLayout(new BorderLayout());
        this.add(content, BorderLayout.CENTER);
        this.add(new JLabel(title_), BorderLayout.NORTH);

    }

    public static ExecutionSequenceBView getInstance(){

        return execSequence_;

    }

    public void obPropertyChange(OBEvent event){

        // The event value must be non-null, because equals is called on it directly.
        Object val=event.getValue();

        // Only "Delete" events are handled here; every other event goes to the parent's handling.
        if(val.equals("Delete")) {

            long[] ids=event.getOBsId();
            // A null or empty id array is ignored, so no database call is made.
            if(ids!=null && ids.length>0) removeOBs(ids);

        }else

            super.obPropertyChange(event);


    }

    /**
       removeOBs method updates table display and
       database which mirrors the remove action on
       table.
     */

    public void removeOBs(long ids[]){
         try{
            // The database delete runs first. If it throws ObjectIOException, the table rows and
            // the Queue are left untouched, because the lines after it are never reached.
            QueueManager.deleteOBsFromQueueTable( ids, queue.getId(), QueueManager.exec_tmp);
            // Rows are found by OB id before the ids are removed from the queue.
            removeRows(getRowIDs(ids));
            queue.removeQueueItems(ids);
            setCurrentSelection();
        }catch (ObjectIOException exp){
            ErrorMessages.announceIOError(view_.getTable().getTable(), exp);
        }

    }

    /**
       Builds toolbar with buttons for removing and reordering items
     */

    protected void buildToolBar(){
	// The parent's toolbar items are added first, so they appear before the buttons added here.
	super.buildToolBar();

        /* Added removeAllQueueItems to ExecutionSequence */

        toolBar_.add(removeAllQueueItemsAction);

	removeButton = new JButton("Remove");
	removeButton.addActionListener(new ActionListener(){
	        public void actionPerformed(ActionEvent e){
		    // Calls the no-argument removeOBs overload, which is a different method from
		    // removeOBs(long[]) above.
		    removeOBs();
		}
	    });

	toolBar_.add(removeButton);

	moveUpButton = new JButton("Move Up");
	moveUpButton.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent e){
		    try{
			// The rows are moved locally, then the full on-screen id order is stored, then the
			// Queue list is rebuilt from the rows. If the store fails, the rows stay moved but the
			// queue-list update is skipped.
			moveUpRows();
			QueueManager.updateOBsSequences(getAllOBsId(false), queue.getId(), QueueManager.exec_tmp);
			getQueue().setQueueList(getQueueItems());

		    }catch (ObjectIOException exp){
	                ErrorMessages.announceIOError(view_.getTable().getTable(), exp);
		    }
		}
	    });


	moveDownButton = new JButton("Move Down");
	moveDownButton.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent e){
		    try{
			// Same three steps as Move Up, in the other direction.
			moveDownRows();
			QueueManager.updateOBsSequences(getAllOBsId(false), queue.getId(), QueueManager.exec_tmp);
			getQueue().setQueueList(getQueueItems());

		    }catch (ObjectIOException exp){
	                ErrorMessages.announceIOError(view_.getTable().getTable(), exp);
		    }
		}
	    });

        moveToTopButton = new JButton("Move To Top");
	moveToTopButton.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent e){
		    try{
			// Same three steps as Move Up, but the selected rows go to the first position.
			moveToTop();
			QueueManager.updateOBsSequences(getAllOBsId(false), queue.getId(), QueueManager.exec_tmp);
			getQueue().setQueueList(getQueueItems());

		    }catch (ObjectIOException exp){
	                ErrorMessages.announceIOError(view_.getTable().getTable(), exp);
		    }
		}
	    });




	toolBar_.add(moveUpButton);
	toolBar_.add(moveDownButton);
	toolBar_.add(moveToTopButton);
	toolBar_.add(displayAction);

	// Every control starts disabled until some caller passes true to setEnabled.
	setEnabled(false);
    }

    /**
       Enables/disables the buttons as needed
       @param State a boolean to set true for enabled or false for disabled.
     */
    public void setEnabled(boolean State){
	// Only the toolbar controls listed here are toggled; super.setEnabled is not called.
	removeAllQueueItemsAction.setEnabled(State);
	removeButton.setEnabled(State);
	moveUpButton.setEnabled(State);
	moveDownButton.setEnabled(State);
	moveToTopButton.setEnabled(State);
	displayAction.setEnabled(State);
    }

    /**
       <P>This method returns a list of OB ID's for the first
       numrows of the Execution Sequence View.</P>
       In case the numrows is greater than the actual
       row number, then the actual number of rows is
       used.
     */
    public long[] getOBsIdFromExecutionSequence(int numrows){
	long ids[]=null;
	try{
	    // Clamps the request to the rows that exist. For example, asking for 10 ids with 4 rows
	    // gives 4 ids, and asking for 0 gives an empty array.
	    if(numrows>getView().getRows()) numrows=getView().getRows();
	    ids=new long[numrows];
	    for(int i=0;i<numrows;i++)
		ids[i]=getOBID(i);
	}catch(NumberFormatException exp){
	    stdlog_.error(exp);
	    ids=null;
	}
	return ids;
    }

    public boolean isOBSelected(){

        // True as soon as at least one row is selected.
        if(getSelectedRows().length==0) return false;

        return true;

    }


    /**
       Checks the given OBs and appends the valid ones to the
       execution sequence; the rejected ones are reported in
       the log window.
       @param id the OBs to be added to the list
     */

    public void appendOBs(long id[]){

        // validId collects the raw ids that pass every check. The four buffers collect the reject
        // reasons for the report.
        Vector validId=new Vector();
        StringBuffer already=new StringBuffer();
        StringBuffer failedVerification =new StringBuffer();
        StringBuffer missing = new StringBuffer();
        StringBuffer corrupted = new StringBuffer();

        view_.getTable().getTable();

        // Counts ids that are already in the table. The count makes every entry after the first
        // start on a new line: ids 5 and 7 both present give "5 \n7 ".
        int containsErrorCount = 0;


        //make sure all error messages is clear other wise it simply appends
	//previous errors  saved in list

	TemplateSignatureFactory.errorList.removeAllElements();
	TemplateSignatureFactory.errorListMsg.removeAllElements();

        //we split live in two, first those already in the queue then the rest

       for(int i =0;i< id.length;i++)
            {
                // The check uses the raw id, while the messages show the table id from
                // uniqueToTableId.
                if(containsOB(id[i]))
                    {
                        containsErrorCount++;

                        if(containsErrorCount >= 2 ) already.append("\n");

                        already.append(Config.getCfg().uniqueToTableId(id[i]) +" ");

                    }
                else
                    {
                        // obid is the table id, used in every message. The raw id[i] is still used
                        // for lookups and for validId.
                        long obid = Config.getCfg().uniqueToTableId(id[i]);
                        CalibrationBlock ob = null;

                        try {

                            Class cl = Config.getCfg().getClassFromId(id[i]);

                            ObjectManager manager = ObjectManager.getObjectManager();
                            // The object is refreshed recursively from the database before it is
                            // fetched, so the checks below see the stored state.
                            manager.refreshBusObjRecursive(Media.DBASE,id[i],cl);
                            ob = (CalibrationBlock)
                                (manager.getBusObj(Media.DBASE,id[i],cl));

                            //we check here for  unsigned verification

                            if(ob.verify().length() > 0)
                                {

                                    // A non-empty verify() result rejects the object. Only its id
                                    // is recorded, not the verify text, and continue skips the
                                    // later checks.
                                    failedVerification.append("\n");
                                    failedVerification.append(obid);

                                    continue;

                                }
                            // A non-null message from the signature error list marks the object as
                            // corrupted; the message text is appended as it is.
                            String tmp = TemplateSignatureFactory.getErrorListMsg(obid);

                            if(tmp != null)
                                {

                                    corrupted.append(tmp);
                                    corrupted.append("\n");

                                }
                            else
                                {

                                    // Starts as true, so when no EVM is configured an object that
                                    // passed the earlier checks is accepted.
                                    boolean bValid = true;

                                    String verificationMessage ="";

                                    StringBuffer evmSuccess = new StringBuffer();
                                    StringBuffer evmWarning = new StringBuffer();
                                    StringBuffer evmErrors = new StringBuffer();

                                    //secondly if we have any EVM instance

                                    if(P2PPEvmExecutor.evmConfigured()){

                                        //we check if we can have the instance

                                        P2PPEvmExecutor evm = P2PPEvmExecutor.getInstance();

                                        // If an EVM is configured but not initialized, the object
                                        // is rejected with no explanation text added.
                                        if(evm.isInitialized()){

                                            bValid = evm.verify(ob,evmSuccess,evmWarning,evmErrors);

                                            // Only the success buffer goes into the report; the
                                            // warning and error buffers are filled but not shown.
                                            verificationMessage = "\n\n"+evmSuccess.toString().trim()+"\n";

                                        }else{
                                            //just add in the failed list
                                            bValid = false;

                                        }

                                    }

                                    if(!bValid){

                                        // The verification message is empty unless the EVM
                                        // actually ran the check.
                                        failedVerification.append(obid+" FAILED Verification\n");
                                        failedVerification.append(verificationMessage.toString());

                                    }else{

                                        //add just the suitable items
                                        validId.addElement(new Long(id[i]));

                                    }

                                }

                        }catch (ObjectNotFoundException nf_exp){
                            // An object missing from the database goes to its own section.
                            missing.append(obid);
                            missing.append("\n");

                        }catch (ObjectIOException blowup){
                            // A read failure counts as corrupted and carries the exception
                            // message.
                            corrupted.append(obid+" ");
                            corrupted.append(blowup.getMessage());
                            corrupted.append("\n");
                        }
                    }

            }

        //we construct the message to the operator
         //if he has duplicates or  corrupted items

        if(containsErrorCount > 0 ||
           missing.length() >0||
           corrupted.length() > 0 ||
           failedVerification.length() > 0
           ){

            // The report is rebuilt from scratch each time, so earlier reports are not repeated.
            log_.clearTextArea();

            StringBuffer tmp = new StringBuffer();


            // The sections always appear in this order: duplicates, corrupted, missing, failed
            // verification. Empty sections are left out.
            if(containsErrorCount > 0 ){

                tmp.append(
                           "The following OBS/CBS have already been added to the execution Sequence \n"+
                           already.toString()+"\n\n"
                           );
            }


            if(corrupted.length()>0){

                tmp.append(
                   "The following OBS/CBS have corrupted or missing data \n"+
                   "Thus they cannot be added to the Execution Sequence \n\n"+
                   corrupted.toString()
                   );

            }

            if(missing.length() >0){

                tmp.append(
                   "The following OBS/CBS no longer exist in the database \n"+
                   "Thus they cannot be added to the Execution Sequence \n\n" +
                   missing.toString()
                   );

            }

            if(failedVerification.length()>0){

                tmp.append(
                           "The following OBS/CBS failed verification \n"+
                           "Thus they cannot be added to the Execution Sequence \n\n" +
                           failedVerification.toString() );
            }


            if(tmp.length() >0){

                // The header is placed before the sections, and the window is shown at 700 by 300
                // pixels.
                log_.setTextArea(HEADER+ tmp.toString());
                log_.setSize(new Dimension(700,300));
                log_.setVisible(true);

            }

        }

        //insert the remaining items which are not
        //in the table and are valid

        if(validId.size() > 0){

            try{

                // If the rows were reordered but not stored, the current on-screen order is
                // written first, so the appended ids follow a stored sequence that matches the
                // table.
                if(isOutOfOrder()){
                    QueueManager.updateOBsSequences(getAllOBsId(false), queue.getId(), QueueManager.exec_tmp);
                }

                Long[] bot = new Long[validId.size()];
                validId.copyInto(bot);

                // The current row count is passed along with the accepted ids. The ids keep the
                // order in which they were accepted.
                QueueManager.appendOBsToExecSequence(bot, queue.getId(), view_.getRows() );
                // Clears the order-dirty flag, since the stored sequence now matches the table.
                setOrderDirtyFlag(false);

                // The table is reloaded from the database instead of having rows inserted locally.
                // An append failure is logged and reported to the operator.
                startQuery();

            }catch(ObjectIOException exp){
                // The failure is both logged and shown to the operator; the table is not reloaded.
                stdlog_.error(exp);
                ErrorMessages.announceIOError(view_.getTable().getTable(), exp);
            }

        }

    }


    /**
       Opens up all of the columns for viewing
     */

    public void buildColumns()throws NotBoundException,
           MalformedURLException,  SQLException, RemoteException{

        // The OB ID column is added before the defaults, which makes it column 0. Type and Status
        // then become columns 1 and 2.
        engine_.addDefaultColumnsChunk(new DbbSqlChunk(es_table, "ob_id", "OB ID"));
        addDefaultColumns();

        DbbPanel panel= new DbbPanel("Selected Columns",9);
        view_.setColumnsPanel(panel,"North",false);
    }
    // end buildColumns()

    /**
       Sets the Where Panel in the view_ with a set chunk that selects
       queue_id equals to this queue.getId(). Note that it doesn't set
       the OPid.
     */

    public void buildRows(){

        // Builds the filter that limits the query to this queue's rows.
        DbbPanel panel = new DbbPanel("Selection Criteria", 5);

        DbbSqlOperator opequal = null;
        DbbSqlOperator opleq = null;
        DbbSqlOperator opgeq = null;
        DbbSqlOperator oplike = null;
        DbbSqlOperator opin = null;

        DbbSqlChunk buildChunk = null;

        try{
            opequal = new DbbSqlOperator("=");
            opleq = new DbbSqlOperator("<=");
            opgeq = new DbbSqlOperator(">=");
            oplike = new DbbSqlOperator("like");
            // Operator creation errors are only logged, so a failed operator stays null and is
            // still passed into the chunk below.
            opin = new DbbSqlOperator("in");

        }catch (Exception exp){

            stdlog_.error(exp);
        }


        String qid = "Queue ID";
        buildChunk =
            new DbbSqlChunk(es_table, "sch_id",qid,opequal, Integer.class);
        // The field filters sch_id by this queue's table id and is disabled, so the user cannot
        // change which queue is shown.
        queueIDTF = new DbbTextField(qid,buildChunk);
        panel.addWidget(queueIDTF);
        queueIDTF.set(new Long(Config.getCfg().uniqueToTableId(queue.getId())));
        queueIDTF.setEnabled(false);

        qid = "Queue ID";
        buildChunk =
            new DbbSqlChunk(es_table, "sch_id",qid,opequal, Integer.class);
        queueIDTF = new DbbTextField(qid,buildChunk);
        panel.addWidget(queueIDTF);
        queueIDTF.set(new Long(Config.getCfg().uniqueToTableId(queue.getId())));
        queueIDTF.setEnabled(false);

	view_.setWherePanel(panel, "North",false);
    }
    /**
     * Appends without any of appendOBs's checks. The vector must hold only Long elements, because
     * copyInto into a Long array throws ArrayStoreException for any other type.
     */
    public void mustAppendOBs(Vector vector){


        view_.getTable().getTable();
        try{

            // Same sequence as the end of appendOBs: store any pending reorder, append, clear the
            // dirty flag, then reload.
            if(isOutOfOrder()){
                QueueManager.updateOBsSequences(getAllOBsId(false), queue.getId(), QueueManager.exec_tmp);
            }

            Long[] bot = new Long[vector.size()];
            vector.copyInto(bot);

            QueueManager.appendOBsToExecSequence(bot, queue.getId(), view_.getRows() );
            setOrderDirtyFlag(false);

            startQuery();

        }catch(ObjectIOException exp){
            stdlog_.error(exp);
            ErrorMessages.announceIOError(view_.getTable().getTable(), exp);
        }

    }

    /**
     * Columns are registered in display order. Status lands at index 2, which is the column
     * refreshViewsStatus writes to.
     */
    public void addDefaultColumns()throws NotBoundException, MalformedURLException, SQLException, RemoteException{

        engine_.addDefaultColumnsChunk(new DbbSqlChunk(ob_table,"type","Type"));
        engine_.addDefaultColumnsChunk(new DbbSqlChunk(ob_table,"status","Status"));
	engine_.addDefaultColumnsChunk(new DbbSqlChunk(sr_table, "progid", "ProgID", String.class));
 	engine_.addDefaultColumnsChunk(new DbbSqlChunk(ob_table,"item_name","OB Name"));
	engine_.addDefaultColumnsChunk(new DbbSqlChunk(eu_table,"surname_dl","PI"));
	engine_.addDefaultColumnsChunk(new DbbSqlChunk(tp_table,"ra","RA", org.renvivel.ohs.dbb.client.DbaseRA.class));
	engine_.addDefaultColumnsChunk(new DbbSqlChunk(tp_table, "dec","Dec", org.renvivel.ohs.dbb.client.DbaseDec.class));
	engine_.addDefaultColumnsChunk(new DbbSqlChunk(cs_table,"sky_transparency","SkyTran"));
	engine_.addDefaultColumnsChunk(new DbbSqlChunk(cs_table,"airmass","Airmass"));
	engine_.addDefaultColumnsChunk(new DbbSqlChunk(cs_table,"fli","FLI"));
	engine_.addDefaultColumnsChunk(new DbbSqlChunk(cs_table,"moon_distance","MoonDis", org.renvivel.ohs.dbb.client.MoonDistance.class));
	engine_.addDefaultColumnsChunk(new DbbSqlChunk(cs_table,"seeing","Seeing"));
	engine_.addDefaultColumnsChunk(new DbbSqlChunk(ob_table,"execution_time","ExecTime", org.renvivel.ohs.dbb.client.DbbExecutionTime.class));

    }


    /**
       Sets the Sort Panel in the view_ with a set chunk that sorts
       according to sequence. Note that it doesn't set
       the OPid.
     */
    public void buildSort(){

        DbbPanel panel = new DbbPanel("Sorting Criteria", 1);

	String cname = "sequence";
        // Sorting on the sequence column keeps the table in stored execution order.
        DbbSqlChunk strchunk = new DbbSqlChunk(es_table, "sequence", cname);
        DbbArrowButton button = new DbbArrowButton(cname, strchunk,
						   1);
        panel.addWidget(button);

	//Have to force the sort to start on initialization
	button.actionPerformed(new ActionEvent(this, 0, null));

        // The sort panel is placed on the west side of the view.
        view_.setSortPanel(panel, "West", false);
    }
    //end buildSort()


    private void refreshViewsStatus(long obID, String status){

	// Writes the new status into column 2 of every row showing this OB. When at least one row
	// matches, the first one becomes the current row before the selection is refreshed.
	int r[]=getRowsForOBID(obID);
	for(int i=0;i<r.length;i++){
	    view_.setValueAt(status, r[i], 2);
	}
	if(r.length>0) currentRow_=r[0];
	setCurrentSelection();
    }


}
