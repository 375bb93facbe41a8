/*
 * Builds mask discarding orders for the VIMOS mask instrument and handles the replies, all through
 * one shared instance. generateOrder reads the selected OB ids and shows a confirmation dialog
 * that carries the per-OB report from getDiscardingReport. It then builds the order text through
 * getDiscardingText and getMaskIdsString, and marks the collected masks as pending discarded.
 * getMaskIdsString refills maskIdVec_ and cannotDisc_, and reportString and the status update read
 * those vectors afterwards, so it must run before them. receiveReport takes the returned PAF
 * report, sets the listed bar codes to discarded in the masks table and fires a mask status change
 * event.
 */
package org.renvivel.ohs.phase2.apps.masktracker;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.StringReader;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.renvivel.ohs.dbase.phase2.MaskDBIO;
import org.renvivel.ohs.dbase.phase2.MaskDBIO.IdInfo;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.MaskInstrument;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.MaskEvent;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueView;
import org.renvivel.ohs.phase2.apps.ot.util.DBUtil;
import org.renvivel.ohs.phase2.icdVcs.IcdVcsCfg;
import org.renvivel.ohs.utilities.PafData;
import org.renvivel.ohs.utilities.PafFile;
import org.renvivel.ohs.utilities.SqlUtils;
import org.renvivel.ohs.utilities.TextUtils;

public class MaskDiscarding extends MaskActionGenerator 
{

    /**
     * The database name is read once from the configuration, using the observation block suffix,
     * and it prefixes every table name in the update query built by receiveReport.
     */
    private static  String obrepDbName_ = Config.getCfg().getDbName( ObservationBlock.getSuffix());

    private static TextDisplayWidget log_ = new TextDisplayWidget( "Report");

    /**
     * Created lazily by getInstance, so every caller shares the same mask vectors and the same
     * selected mask list.
     */
    private static  MaskDiscarding instance_ = null;

    //keep/store mask ids
    private Vector  maskIdVec_ = new Vector();

    //keep/store masks that cannot be discarded;
    private Vector  cannotDisc_ = new Vector();


    private static  final int YES_OPTION = 0;
    private static  final int NO_OPTION = 1;
    private static  final int CANCEL_OPTION = 1;
    private static  final int REPORT_OPTION = 2;     


    private String[] buttons_  = { "Yes", "No", "Report" };

    /**
     * Mask ids picked by the user; in single-select mode only masks whose id is in this array go
     * into the order or the report.
     */
    private String[] selectedMaskList_;

    private  DisplayReportDialog reportDialog;


    /**
     * private constructor for singleton
     */

    private MaskDiscarding() {

        super();

    }//constructor


    /**
     * set the selected mask list
     */
    public void setSelectedMaskList(String[] list) {

      selectedMaskList_ = list;

    }//setSelectedMaskList


    /**
     * return true if maskId passed is in selected list
     */

    public boolean inSelectedMaskList(String maskId) {

	// Needs setSelectedMaskList to have been called first, because the array is read directly.
	// Matching is an exact equals against each entry.
	for (int i=0; i< selectedMaskList_.length; i++) {
	  if (selectedMaskList_[i].equals(maskId)) {
	    return true;
	  }
	}
	
	return false;

    }//inSelectedMaskList


    /**
     * get instance of MaskDiscarding
     */

    public static MaskDiscarding getInstance() {

        // The first call creates the instance and every later call returns that same object.
        if (instance_ == null ) {

            instance_ = new MaskDiscarding();
        }

        return instance_;

    }//getInstance


    /**
     * generate an icdorder
     * @param type selection type passed to IcdVcsCfg
     * @return actual text to send as an order
     */

    public String generateOrder(int type) {

        String optionStr = "";

        try {

            // The OB ids chosen for this order type; both the report and the order text are built
            // from them.
            long[] selections = IcdVcsCfg.getCfg().getSelections(type);

            QueueView qv = MTViewManager.getInstance().getSelectedQueueView();

            // With no queue view selected, no order is produced and no mask status changes.
            if ( qv == null ){

                return "";

            }//if

            String msg = "Are you sure you to send a discarding order"  +
                         " for " + qv.getQueue().getName() + " ?";




	    // The report is computed before the dialog opens so that the user can check how many masks
	    // would be discarded before saying yes.
	    MaskActionGenerator.SelectionDialog dialog =
			 new MaskActionGenerator.SelectionDialog(this, qv, msg, "Mask Discarding", true,
                                             getDiscardingReport(selections),
                                             "Discarding Report Statistics");


            /*

               dialog will be displayed so that a check on numbers of Masks
               to be discarded can happen.

            */

            dialog.show();

            int value = dialog.getValue();

            /*

               close the dialog once the user has responded

            */


	    if ( value == 0 || value == 2)   {

		    // The dialog is hidden and disposed when the answer is 0 or 2; a value of 2 then ends
		    // without an order.
		    dialog.setVisible(false);
		    dialog.dispose();}

	    if (value == 2  ) { return ""; }



	     // The order text is built only after the dialog, and an empty text means there was no
	     // selection, so nothing is marked.
	     optionStr =  getDiscardingText(selections);
	     if (optionStr.length() == 0) { return ""; }


            // mark the masks of the order as pending discarded

            Instrument instr =
                         InstrumentList.getInstance().getInstrument("VIMOS");

            // Every id collected by getMaskIdsString during getDiscardingText is set to pending
            // discarded, along with the instrument's dummy naid.
            DBUtil.setMaskRowStatus(maskIdVec_, Mask.PENDING_DISCARDED, ((MaskInstrument)instr).getDummyNaid());

          }

         catch (java.lang.OutOfMemoryError ome ) {
 
            ome.printStackTrace();
            org.renvivel.ohs.utilities.OutOfMemoryReport.showMessage( );
 
            // After the report is shown the error is thrown again, so out-of-memory is not turned
            // into an empty order like other failures.
            throw ome;
 
        }

        catch (Exception e) {

	  e.printStackTrace();

	  // Any other failure, SQL errors included, yields an empty order, and in that case the
	  // pending-discarded update is skipped.
	  return "";

	}

	return optionStr.toString();

    }//generateOrder


    /**
     * generate text report String
     */


    public String reportString() {

              // Reads the vectors left by the last getMaskIdsString call, so the result is only
              // current after an order has been built.
              StringBuffer report_message = new StringBuffer();


             if ( maskIdVec_.size() >  0 ) {



                 for ( int i = 0 ; i < maskIdVec_.size() ; i++ ) {

                     report_message.append( maskIdVec_.elementAt(i)  + "\n");
                 }


                 if ( maskIdVec_.size() >  0 ) {

                     report_message.append("A total of " +  maskIdVec_.size() +
                                " will be discarded for these ob's\n");
                 }


             }


             else {

                 report_message.append("No masks will be discarded for these ob's");

             }


             // Masks that failed the status or id check are listed after the totals.
             if ( cannotDisc_.size() > 0 ) {

                 report_message.append("The following Masks could not be discarded\n");
                 report_message.append("Mask Status must be MaskStored and have a valid mask id \n");

                 for ( int i = 0 ; i < cannotDisc_.size() ; i++ ) {

                     report_message.append( cannotDisc_.elementAt(i).toString());
                     report_message.append( "\n");

                 }

             }

        return report_message.toString();

    }//reportString




    /**
     *  get  Discardings Order Text
     */

    public String getDiscardingText(long[] selections) throws SQLException {

        // The caller gets the OBD header text, then the template text, then one SEQ.MDO line that
        // holds the whole discarding order as a quoted string.
        StringBuffer icdOrder = new StringBuffer();

        String ret = "";

        // With null or empty selections the result is an empty string, which generateOrder takes
        // as a signal to stop.
        if ( selections != null &&
             selections.length > 0 ) {

            StringBuffer line1 = new StringBuffer();
            StringBuffer header = new StringBuffer();

            line1.append(ReportHeaders.generateDiscardingOrderHeader());


            // This call also resets and refills maskIdVec_ and cannotDisc_, which the caller
            // relies on afterwards.
            line1.append(getMaskIdsString(selections)); /*<-- build up array */

            line1.append("\n");

            line1.append("TPL.FILE.DIRNAME   \"\"");



	    line1.append("\n");

            header.append(ReportHeaders.generateObdHeader());//header so far


            ret = line1.toString();



            //generate PAF FILE


            StringBuffer lastLine = new StringBuffer();


            header.append(ReportHeaders.getObdBody("Mask Discarding OB"));//header so far


	    header.append(ReportHeaders.generateMaskTemplate("VIMOS_mmu_Discarding_order"));





	    // The order text is escaped before it is wrapped in quotes, so its own quotes and newlines
	    // stay inside a single PAF value.
	    lastLine.append("SEQ.MDO\t\t\"" + TextUtils.escapedString(ret)  + "\"");

	    icdOrder.append(header.toString());

            icdOrder.append(lastLine.toString());



        }//if

        else {

            ret = "";   }


        return icdOrder.toString();

    }//getDiscardingOrderText





    /**
     * Builds the dialog report with one tab-separated line per kept mask, giving its adapter
     * index, id and name, plus a closing total. For example, take an OB with masks "A1" and "B2"
     * manufactured and a third mask with id "-99". The report gets two INS.MASK lines, the third
     * mask goes to cannotDisc_, and the closing line reads "A total of 2 masks will be discarded".
     */
    public String getDiscardingReport( long[] selections) throws SQLException {

        StringBuffer report = new StringBuffer();


        Instrument instr =
            InstrumentList.getInstance().getInstrument("VIMOS");


             int num = 0;


        // Unlike getMaskIdsString, this method does not clear cannotDisc_ first, so entries pile
        // up until the next getMaskIdsString call.
        for (int i = 0; i < selections.length; i++) {


            IdInfo[] tmpIdInfo =
                MaskDBIO.getMaskIdsForOB(selections[i]);


            Vector tmpMaskVec = new Vector();


            for (int kk = 0; kk < tmpIdInfo.length; kk++) {

                /*

                keep if mask status is manufactured and barcode <> -99

                */




                 if ( tmpIdInfo[kk].getMaskStatus().equals(Mask.MASK_MANUFACTURED) &&
                  !tmpIdInfo[kk].getMaskId().equals("-99")
                ) {


                      // In single-select mode a mask must also be in the user's selected list.
                      // Otherwise every kept mask of the OB counts.
                      if (isSingleSelect()) {

                        if (inSelectedMaskList(tmpIdInfo[kk].getMaskId())) {

                           // contains uses IdInfo.equals, so a mask listed twice for the same OB
                           // is reported once. Masks that repeat across OBs are not merged here.
                           if ( !tmpMaskVec.contains(tmpIdInfo[kk]) ) {


                                tmpMaskVec.addElement(tmpIdInfo[kk]);

                            }

                        }

                     }

                     else {
                           if ( !tmpMaskVec.contains(tmpIdInfo[kk]) ) {


                                tmpMaskVec.addElement(tmpIdInfo[kk]);

                           }
	           }


                 }//if



                else {

                     // Kept to list under "could not be discarded" in reportString.
                     cannotDisc_.addElement(tmpIdInfo[kk]);

                 }//else


            }//for kk


             // The filtered vector is copied back into an array of exactly its size before the
             // report lines are written.
             tmpIdInfo = new IdInfo[tmpMaskVec.size()];

             tmpMaskVec.copyInto(tmpIdInfo);



             for (int ii = 0; ii < tmpIdInfo.length; ii++) {

                 num++;

                 report.append("INS.MASK" +  tmpIdInfo[ii].getAdpIndex() + ".ID");

                 report.append("\t");

                 report.append( tmpIdInfo[ii].getMaskId());

                 report.append("\t");

                 report.append( tmpIdInfo[ii].getMaskName());

                 report.append("\n");

            }



        }





        // num counts report lines over all OBs, so the no-masks message appears only when no OB
        // yields a single kept mask.
        if ( num == 0 ) {

            report.append("No Masks will be discarded\n");

            report.append("Masks need to be mask stored and have a valid barcode to be discarded\n");

        }


        else {

            report.append("A total of " +  num + " masks will be discarded\n");

        }

        return report.toString();


    }//getDiscardingReport


    //////////////////////////////////////////////////////


    /**
     *  get discardings of masks Ids for an ob
     */

    public String getMaskIdsString( long[] selections) throws SQLException {

        // Both vectors are emptied so that they hold only the masks of this order.
        maskIdVec_.removeAllElements();

        cannotDisc_.removeAllElements();



        StringBuffer report = new StringBuffer();


        Instrument instr =
            InstrumentList.getInstance().getInstrument("VIMOS");


        int num = 0;


        int maxMaskCount = 0;


        int totalSelectedCount = 0;




        maxMaskCount = MaskDBIO.getNumMasksForStatus(Mask.MASK_INSERTED) +

                       MaskDBIO.getNumMasksForStatus(Mask.PENDING_INSERTION);



        // Each OB is filtered by the same rule as getDiscardingReport: status manufactured and an
        // id other than "-99".
        for (int i = 0; i < selections.length; i++) {


            int toBeSelected = ((MaskInstrument)instr).getMaxMaskCount();




	    IdInfo[] tmpIdInfo =
		MaskDBIO.getMaskIdsForOB(selections[i]);


	    Vector tmpMaskVec = new Vector();


	    for (int kk = 0; kk < tmpIdInfo.length; kk++) {

         /*

            keep if mask status is manufactured and barcode <> -99

            */



                if ( tmpIdInfo[kk].getMaskStatus().equals(Mask.MASK_MANUFACTURED) &&
                   !tmpIdInfo[kk].getMaskId().equals("-99")
                ) {


		    if (isSingleSelect()) {

                	if (inSelectedMaskList(tmpIdInfo[kk].getMaskId())) {

                           tmpMaskVec.addElement(tmpIdInfo[kk]);

                        }

                    }

                    else {

                               tmpMaskVec.addElement(tmpIdInfo[kk]);
    		    }


                }//if



		else {

		    cannotDisc_.addElement(tmpIdInfo[kk]);

		}//else


            }//for kk


            tmpIdInfo = new IdInfo[tmpMaskVec.size()];

            tmpMaskVec.copyInto(tmpIdInfo);


          for (int ii = 0; ii < tmpIdInfo.length; ii++) {


                    // Duplicates are removed by mask id across all OBs. A mask shared by two OBs
                    // therefore gets one line and one entry in maskIdVec_, and the first OB that
                    // lists it sets its adapter index.
                    if ( !maskIdVec_.contains(tmpIdInfo[ii].getMaskId() )) {

                    maskIdVec_.addElement(tmpIdInfo[ii].getMaskId());


                    // Each line takes the form INS.MASKn.ID followed by two tabs and the quoted
                    // mask id, which is the keyword form placed inside the order.
                    report.append("INS.MASK" +  tmpIdInfo[ii].getAdpIndex() + ".ID");


                   report.append("\t\t");

                   report.append( "\"" + tmpIdInfo[ii].getMaskId() + "\"");

		   report.append("\n");


                 }

           }

        }




        return report.toString();

    }//getMaskIdsString




    /**
     * receiveReport( String ) receive report generated by mask discarding
     * process in icd.
     * @param report PAF report text
     */
    public void receiveReport(String report) {

        System.out.println("$$$$$$$$$ Mask Discarding Report sent " + report);

        try {

            MaskInstrument mi = (MaskInstrument)InstrumentList.getInstance().getInstrument("VIMOS");

            StringReader reader = new StringReader( report );


            // The report is parsed as a PAF file. Only identifiers that begin with INS.MASK and
            // end with .ID are taken as bar codes.
            PafFile pafFile = new PafFile( reader );

	    PafData dList[] = pafFile.getIdentifierList();

            StringBuffer sb = new StringBuffer();

	    for (int i = 0; i < dList.length ; i++){

		String name = dList[i].getIdentifier();

		System.out.println( "Name = " + name);

		if( name.startsWith("INS.MASK") &&  name.endsWith(".ID")) {

                   // Values are joined with commas for the SQL IN list. For example, the values
                   // 123 and 45 become '123','45'.
                   if( sb.length() > 0 ) {

                       sb.append(',');

                   }//if

		   // single quotes are doubled so a value cannot end the SQL string literal
		   sb.append("'" + String.valueOf(dList[i].getValue()).replace("'", "''") + "'");

                }//if




            }//for i


            // With no mask ids in the report the method returns here, before any update and before
            // the status change event.
            if ( sb.length() == 0  ) {

                return;

            }

            String str = sb.toString();

            // Only rows whose bar code is in the list and whose mask_slot_num is -99 change to
            // discarded.
            String updateQry = "UPDATE " + obrepDbName_ + "..masks set " +
                               obrepDbName_ + "..masks.mask_status = " + SqlUtils.sqlEscapedString(Mask.MASK_DISCARDED) +


            " WHERE " + obrepDbName_ + "..masks.bar_code in (" + str   + ") " + "AND "

                + obrepDbName_ + "..masks.mask_slot_num = " + -99 ;



           executeUpdate( updateQry );

       }

       catch (SQLException e) {

           // SQL and parse errors are only printed, and the status change event below still fires.
           e.printStackTrace();



       }


        catch (IOException ioe) {


             ioe.printStackTrace();


        }


      // Listeners are told that mask status changed to discarded, so that views can refresh.
      DBUtil.fireMaskPropertyChange(new MaskEvent("MaskStatus", Mask.MASK_DISCARDED));


    }//receiveReport



    /**
     * Runs one update statement on a pooled connection for the observation block database.
     */
    private void executeUpdate( String sqlCmd ) throws SQLException {
       java.sql.Connection con = null;
        java.sql.Statement stmt = null;

        org.renvivel.ohs.utilities.ConnectionPool pool = org.renvivel.ohs.utilities.ConnectionPool.getPool();

        try {

            con = pool.acquireConnection
                  ( org.renvivel.ohs.persistence.Config.getCfg().getUrl( ObservationBlock.getSuffix()),
                    org.renvivel.ohs.persistence.Config.getCfg().getDbUserName(),
                    org.renvivel.ohs.persistence.Config.getCfg().getDbPassword()
                  );


            stmt = con.createStatement();

            System.out.println("sql = " + sqlCmd);

            stmt.executeUpdate(sqlCmd);


        } finally {
            // The connection goes back to the pool only when one was acquired. The statement is
            // closed first, and any close error is ignored.
            if ( con != null ) {
                try{stmt.close();} catch (SQLException e){}
                pool.releaseConnection( con );
            }
        }
    }//executeUpdate



    /**
     *
     * inner Class  for handling icd actions
     *
     */


   static  class SelectionDialog extends JDialog {

        /**
         * Modal Yes/No/Report dialog that records the user's choice in value.
         */
        private JOptionPane optionPane;

        private long[]    obIdList;

        private String value_;

        private JButton okButton_, cancelButton_, reportButton_, buttonArray[];

        /**
         * Holds 0 after Yes and 2 after No. It also starts at 2, so closing the window counts as
         * No.
         */
        int value;


        public SelectionDialog(final MaskDiscarding mt, QueueView qView,

                               String message, boolean modal, long[] ids) 
	{

            super(qView,message,modal);



            /* create buttons
             */

            okButton_ = new JButton( "Yes" );
            cancelButton_ = new JButton( "No" );
            reportButton_ = new JButton( "Report" );


            buttonArray = new JButton[3];



            buttonArray[0] = okButton_;
            buttonArray[1] = cancelButton_;
            buttonArray[2] = reportButton_;

            value = 2;

            // The three buttons are passed as the pane's options, so the pane shows them instead
            // of its own OK/Cancel buttons.
            optionPane = new JOptionPane(
                                         "Are you sure you to send a discarding order"  +
                                         " for " + qView.getQueue().getName() + " ?",
                                         JOptionPane.QUESTION_MESSAGE,
                                         JOptionPane.OK_CANCEL_OPTION,
                                         null,
					 buttonArray,
                                         "Yes");

            this.getContentPane().add( optionPane, BorderLayout.CENTER );

            pack();
            this.setResizable(false);

            obIdList = ids;

            // When the queue window is iconified the dialog is centred on the screen rather than
            // placed next to it.
            if ( qView.getState() == qView.ICONIFIED ) {

                Dimension d = Toolkit.getDefaultToolkit().getScreenSize();

                setLocation( (d.width-getSize().width)/2,
                             (d.height-getSize().height)/2 );

            }//if

        else {

                setLocationRelativeTo( qView );

            }


            // The listener is an inner class of MaskDiscarding and needs an outer instance, which
            // is why it is created through mt.
            reportButton_.addActionListener(mt.new ReportActionListener(this));






            // Yes only records 0 and hides the dialog. The caller then reads the value and
            // disposes the dialog.
            okButton_.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {

			value = 0;
			setVisible(false);
                    }
                } );


            cancelButton_.addActionListener ( new ActionListener() {
                    public void actionPerformed( ActionEvent e ) {

			value = 2;			
			setVisible(false);
                    }
                } ) ;



        }//constructor


	public int getValue() { return value; }

    }//inner class SelectionDialog


    /**
     * Opens the report dialog on top of the given dialog when Report is pressed. The choice dialog
     * stays open underneath.
     */
    private class ReportActionListener  implements ActionListener {


        private JDialog dialog_;

        public ReportActionListener (JDialog dialog) {

            dialog_ = dialog;

        }//ReportAction


        public void actionPerformed(ActionEvent e) {

            // The new dialog is stored in the outer reportDialog field, replacing any earlier one.
            reportDialog =  new DisplayReportDialog(MaskDiscarding.this, dialog_,"Discard Reports Statistics");

	    reportDialog.show();

        }//actionPerformed


    }//inner class


    /**
     * Modal report window with a scrolling text area and a single Cancel option. It closes itself
     * when the option pane reports a value.
     */
    static private class DisplayReportDialog extends JDialog implements PropertyChangeListener  {

        JOptionPane optionPane;

        private String[] options;


        public DisplayReportDialog(final MaskDiscarding mt, JDialog id_, String reportGenTitle ) {


            // Owned by the choice dialog and modal, so the choice dialog cannot be used until this
            // one is closed.
            super( id_,reportGenTitle,true);

            options = new String[1];

            options[0] = "Cancel";


            optionPane = new JOptionPane(null, JOptionPane.PLAIN_MESSAGE,

                                         JOptionPane.DEFAULT_OPTION, null,

                                         options, options[0]);

            // The option pane's property changes let propertyChange close this dialog when Cancel
            // is pressed.
            optionPane.addPropertyChangeListener(this);


            JTextArea jta = new JTextArea (20,45);

            this.getContentPane().add(new JScrollPane(jta), BorderLayout.CENTER);

            this.getContentPane().add(optionPane, BorderLayout.SOUTH);

            setLocationRelativeTo(id_);

            pack();



        }






        // This method reacts to state changes in the option pane.

        public void propertyChange(PropertyChangeEvent e) {

            String prop = e.getPropertyName();


            // Only a change of the chosen value closes the dialog. Other option pane property
            // changes are ignored.
            if( prop.equals( JOptionPane.VALUE_PROPERTY )){


                this.setVisible(false);

                this.dispose();



            }


        }//propertyChange


    }//innter class DisplayReportDialog
}//MaskDiscarding
