/*
 * Keeps the panel, OPC subpanel and telescope selection for a panel browser table, derives two
 * columns from its time column, and draws a cutoff marker. calculateSubtotal builds a running
 * total per row, and addTimeUnit rewrites each time value as a labelled string. mark asks the
 * RankUpdater for the cutoff in nights and inserts a marker row before the first run whose running
 * total passes it. Each operation that needs the selection first runs checkCutoffConditions, which
 * also parses the subpanel into the integer opcSubpanel_ used by the rank lookup and the
 * service-time divisor.
 */
package org.renvivel.ohs.phrs.paneltool;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbb.client.DbbTable;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.phrs.common.DecimalValue;
import org.renvivel.ohs.phrs.common.ProposalType;
import org.renvivel.ohs.utilities.OHSConfig;

/**
 * The cutoff line manager to manage the time unit column of the
 * PanelBrowser's table.
 */
public class CutoffLineManager
{
    private static final String rcsid = "$Id: CutoffLineManager.java,v 1.12 2003/09/23 09:28:07 jdoe Exp $";
    private static Category stdlog_ = Category.getInstance(CutoffLineManager.class);
    private DbbView view_;
    private DbbTable table_;
    private RankUpdater rankMgr_;
    private JTable jtable;
    private String panel_ = null;
    private String telescope_ = null;     
    private String subpanel_ = null;
    /**
     * Integer form of subpanel_, set only by checkCutoffConditions; a failed parse leaves the
     * previous value.
     */
    private int opcSubpanel_ = -1;
		/**
		 * Running subtotals from the last calculateSubtotal call, one entry per table row.
		 */
		Object[] sub_tot;
    public static final String selError_ = "Select PANEL, OPC SUBPANEL and TELESCOPE ";

    protected static final DecimalValue decimalFormat_ =
    new DecimalValue(2);
    /**
     * Constructor.
     */
    public CutoffLineManager(DbbView view, RankUpdater rankMgr) {
        view_ = view;
        table_ = view_.getTable();
        rankMgr_ = rankMgr;
        jtable = table_.getTable();
    }


    /**
	 * Check the cuttoff line condition before to perform a relative operation. 
	 * Check if the PANEL, OPC SUBPANEL are correctly set, and also the TELESCOPE.
	 *
	 * @param error the message to show as an error
	 *        null if the message should not be displayed
	 *
	 * @return true if OK, false otherways
	 */
	public boolean checkCutoffConditions (String error)
	{
	   boolean ok = true;

       try
        {
              if (panel_ == null || panel_.equals("") )
                     ok = false;
              if (subpanel_ == null || subpanel_.equals("") )
                     ok = false;
              // Runs even after a failed test above. A null or non-numeric subpanel makes parseInt
              // throw, and the catch turns that into false, skipping the telescope test.
              opcSubpanel_ = Integer.parseInt(subpanel_);
              if (telescope_ == null || telescope_.equals("") )
                     ok = false;
        }
        catch (Exception e)
        {
               ok = false;
        }
       // A null error gives a silent check, as calculateSubtotal uses. Otherwise the message goes
       // both to a dialog and to the view's status line.
       if ((!ok) && (error != null))
       {
              JOptionPane.showMessageDialog 
                    (null, error, "Warning", 
                     JOptionPane.WARNING_MESSAGE);
              view_.setMessage(error);
       }
       return ok;
	}

    public void setPanel (String panel, String opcSubpanel, String telescope)
	{
	       panel_ = panel;
	       subpanel_ = opcSubpanel;
	       telescope_ = telescope;
	}

    /**
     * Same assignment as setPanel followed by mark(), so the new selection is what gets checked.
     */
    public int mark(String panel, String sub, String tele)
    {
        panel_ = panel;
        subpanel_ = sub;
        telescope_ = tele;
        return mark();
    }
    /**
     * Insert a cutoff row before the first run whose subtotal
     * exceeds the cutoff line.
     *
     * @return The cutoff line value.
     **/
    public synchronized int mark() {
	stdlog_.debug("BEGIN: Cutoff line");

	//check the condition before to do the cutoff line
	if (!checkCutoffConditions("Cannot display Cutoff Line:" + selError_))
	{
	   view_.setMessage(selError_);
           return -1;
        }

	int cutoffLine = rankMgr_.getCutoffLine
        (panel_, opcSubpanel_, telescope_);
       
	String message = 	"The cutoff line for "  + telescope_ + 
	    	" panel " + panel_ + 	opcSubpanel_ +
		" is set to "   + 
		cutoffLine + 	" nights ";


	boolean messageDone = false;

	try {

    	    int rowsNumber = jtable.getRowCount();
            int colsNumber = jtable.getColumnCount();
			stdlog_.debug("rows: " + rowsNumber + " cols: " + colsNumber);

            int subtotalCol = PanelBrowser.SUBTOTAL_COLUMN;
            int runIdCol = PanelBrowser.PROPOSALID_COLUMN;
            int runDescCol = PanelBrowser.RUNDESC_COLUMN;
	     
	    // Example: cutoff 10 and running subtotals 3.0, 7.5, 12.0 give a marker at index 2, and
	    // the message names the run at index 1 as the last above the line.
	    for (int i = 0; i < rowsNumber; ++i) {
	    	Object ptuCell = (Object) jtable.getValueAt(i, subtotalCol);

	    	
		// Only cells of class Float are compared, and messageDone stops further inserts once a
		// marker is placed. If the first row passing the cutoff is at index 0, nothing is inserted
		// and messageDone stays false, so a later passing row can still get the marker.
		if (ptuCell.getClass().equals(Float.class) &&
		Float.valueOf(ptuCell.toString()).floatValue() > cutoffLine &&
		messageDone == false) {
					
		    if (i > 0)
		    {
			Object runIdCell =  jtable.getValueAt(i-1, runIdCol);
			Object runDesc =  jtable.getValueAt(i-1, runDescCol);
	    
			String runId_SBD_10_char = runIdCell.toString();
			String runDesc_char = runDesc.toString();
			String idDescCombo = runId_SBD_10_char + "(" + runDesc_char +")";
		     
			message = message + " - Run above the cutoff line: " + idDescCombo;
			
			int column = jtable.getColumnCount();
	    
			Object row[] = new Object[column];
			row[0] = "- Cutoff -" ;
			for (int j = 1; j < column; ++j) {
				row[j] = null;
			}
			// The insert shifts the remaining rows down while rowsNumber keeps its old value; any
			// further matches among the shifted rows are ignored through messageDone.
			table_.insertRow(row, i);

			messageDone = true;
		    }
		}
	    }
	    
			
	} catch (Exception e) {
	   
	    // A failure during the scan, such as a null cell, is only logged; the message and the
	    // cutoff are still reported below.
	    stdlog_.warn("", e);
	}
	view_.setMessage(message);
	stdlog_.debug(message);

	stdlog_.debug("END: Cutoff line");

	// Returns the cutoff even when no marker row was inserted; -1 is returned only for a failed
	// check.
	return cutoffLine;
    }

    /**
     * Transform the value and the flags in the 'time' column into
     * a string. Show if the selected Ob Mode and the Telescope.
     **/
    public synchronized void addTimeUnit() {

    	int number_of_rows = jtable.getRowCount();
        int timeCol = PanelBrowser.TIME_COLUMN;
        int niteCol = PanelBrowser.TELESCOPE_COLUMN;
        int obsModeColumn = PanelBrowser.OBSMODE_COLUMN;
        
	
	String multiTelSubtot[] = new String[number_of_rows] ;
	for (int i=0; i < number_of_rows; i++)
	{
     	    String obsMode = (String) jtable.getValueAt(i, obsModeColumn);
			
	     String p = (String) jtable.getValueAt(i, niteCol);
	     
	     Object timeCell = (Object) jtable.getValueAt(i,  timeCol);
	     // The time cell holds tenths, so it is divided by 10; the flags -1 and 0 are therefore
	     // stored as -10 and 0.
	     float tt = Float.valueOf(timeCell.toString()).floatValue();

	     tt= tt/10;
	     // Example: stored 35 in mode "v" on another telescope gives "n 3.5", and the same value
	     // in mode "s" or on SEST gives "h 3.5". Stored values strictly between -10 and 0 become
	     // empty, and values below -10 fall through to the h/n branches.
	     if (tt < 0 && tt > -1.0) {
	     	multiTelSubtot[i] = (String) "";
             }
	     else if (tt == -1) {
	     	multiTelSubtot[i] = (String) "(NF) -1";
             }
	     else if (tt == 0) {
	     	multiTelSubtot[i] = (String) "(P) 0";
             }
	     else if (obsMode.equals("s")|| p.equals("SEST"))
	     {
		multiTelSubtot[i] = (String) ("h " + tt);
	     }
	     else 
	     {
	        multiTelSubtot[i] = (String) ("n "+ tt);
	     }
	}
	String column_name = "Time";
		
	table_.setColumn(column_name, multiTelSubtot,
	String.class, PanelBrowser.TIME_COLUMN);
    }
	
    /**
     * Calculate the subtotal column
     **/
    public synchronized void calculateSubtotal(int opcSubpanel) {

     int cloudFactor = 10;
     // divisor applied to service mode time
     int windFactor;

     // Even subpanel numbers divide service time by 8, odd ones by 10.
     if (opcSubpanel%2 ==0 ) 
         windFactor = 8;
     else
         windFactor = 10;
     	     
		// check the condition before to do the subtotal calculation
	    if (!checkCutoffConditions(null)) {
                return;
            }
		
    	int number_of_rows = jtable.getRowCount();
        int timeCol = PanelBrowser.TIME_COLUMN;
        int obsModeColumn = PanelBrowser.OBSMODE_COLUMN;
     
        
	double subTot = 0;
        sub_tot = new Object[number_of_rows] ;
	for (int i=0; i < number_of_rows; i++)
	{
	     // Leave out the GTO time if configured
	     Integer progType = (Integer) view_.getValueAt(i, "Prog. Type");
             stdlog_.debug("the type =========== " + progType + "is " + progType.getClass());
             stdlog_.debug("the type =========== " + ProposalType.GTO_INT + "is " + progType.getClass());
             stdlog_.debug("the type =========== " + ProposalType.GTO_INT + "b " + progType.equals(ProposalType.GTO_INT));
             stdlog_.debug("the type =========== " + ProposalType.GTO_INT + "c " + OHSConfig.getInstance().getBoolean("phrs.paneltool.excludeGtoTime"));
	     // A GTO row excluded by configuration gets the configured value in place of a subtotal
	     // and adds nothing to the running sum.
	     if (progType.equals(ProposalType.GTO_INT) &&
                OHSConfig.getInstance().getBoolean("phrs.paneltool.excludeGtoTime"))
	     {
                sub_tot[i] = OHSConfig.getInstance().getValue("phrs.paneltool.subTotalGto");
	     }
	     else
             {
	   
     	          String obsMode = (String) jtable.getValueAt(i, obsModeColumn);
                 // The cell must hold a plain number in tenths; a labelled string like those
                 // addTimeUnit builds would make Double.valueOf throw.
                 double tt = Double.valueOf(jtable.getValueAt(i,  timeCol).toString()).doubleValue();
	
	         // Negative flag values are not added, but the row still shows the running total so
	         // far. Example: subpanel 4 (divisor 8) with rows 40 visitor, 80 service and -10 gives
	         // subtotals 4.0, 5.0 and 5.0.
	         if (tt >= 0) {
	            tt = tt/10;
	            if(obsMode.equals("s"))
	            {
	                  tt /= windFactor;
	            }
	         
	             subTot += tt;
	         }

	         sub_tot[i] = new Float(decimalFormat_.round(subTot));
               }
	  }
	String column_name = "SubTotal";
		
	// Adds the column at SUBTOTAL_COLUMN, where mark reads it.
	table_.addColumn(column_name, sub_tot,
                    String.class, PanelBrowser.SUBTOTAL_COLUMN);
     }
}
