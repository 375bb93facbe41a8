package org.renvivel.ohs.phrs.paneltool;

import javax.swing.JTable;

import org.renvivel.ohs.dbb.client.DbbTable;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.phrs.common.DecimalValue;

/**
 * Provides the functions related to the cutoff line and time for the TAC panel tool.
 * The implemented functions are:<br>
 * - Mark the cutoff line in the table<br>
 * - Add units to the time's numbers<br>
 * - Calculate the given time subtotals.
 */
public class CutoffLineManager {
	
  /** This is the view of the browser: the interface (DbbView) */
  private DbbView view_;

  /** This is the data structure that saves the actual information */
  private DbbTable table_;
  
  /** This holds the RankUpdater object, to keep the list of proposals */
  private RankUpdater rankMgr_;

  private JTable jtable;

  private String panel_;
  private String telescope_;
  private String subpanel_;
  
  /** Intial value for the subpanel */
  private int opcSubpanel_ = -1;
  
  Float[] sub_tot; 
  
  
  /** Selecting error constant to inform the user */
  public static final String selError_ = "Select PANEL, OPC SUBPANEL and TELESCOPE before running display the Cutoff Line";
  
  /** Rounds numbers to 2 decimals */
  protected static final DecimalValue decimalFormat_ = new DecimalValue(2);
  	
  /** Cached String class, used as the type of the added columns */
  static Class stringClass;
  	
  /** Creates a new CutoffLineManager.
   * Sets the variable values and gets the jtable content using the table_ object.
    @param view A DbbView
    @param rankMgr A RankUpdater object
    */
  public CutoffLineManager(DbbView view, RankUpdater rankMgr) {
	this.view_ = view;
	this.table_ = this.view_.getTable();
	this.rankMgr_ = rankMgr;
	this.jtable = table_.getTable();
  }
  
  /** Checks the class panel, opcSubpanel_ and telescope values oculd be initialised or not.
  @return true if all the values could be initialised, false otherwise.
  */
  private boolean checkCutoffConditions(){
    // Any null or empty panel, subpanel or telescope makes the check fail; telescope is tested
    // only after the subpanel has parsed.
    boolean everythingFine = true;
    try {
      if (panel_ == null) {
        everythingFine = false;
      }
      else if (panel_.equals("")) {
        everythingFine = false;
      }
      else if (subpanel_ == null) {
        everythingFine = false;
      }
      else if (subpanel_ .equals("")) {
        everythingFine = false;
      }
      else {
        // Parsing here sets opcSubpanel_ as a side effect; a non-numeric subpanel throws, which
        // the catch turns into false, so callers never see a stale number from an unparseable
        // string.
        opcSubpanel_ = Integer.parseInt(subpanel_);
        if (telescope_ == null) {
          everythingFine = false;
        }
        else if (telescope_.equals("")) {
        	everythingFine = false;
        }
      }
    }
    catch (Exception e) {
      everythingFine = false;
    }
    return everythingFine;
  }
  
  /** Sets the class panel, subpanel and telescope values according to the user selections.
   *
   * @param panel Defines the new panel
   * @param subpanel Defines the new subpanel
   * @param telescope Defines the new telescope
   */
  public void setPanel(String panel, String subpanel, String telescope) {
    this.panel_ = panel;
	this.subpanel_ = subpanel;
	this.telescope_ = telescope;
  }
  
  /** Given the new values, and in case that it is possible, the cutoff line is drawn.
   * If a Exception is triggered it is printed.
   *
   * @param panel Defines the new panel
   * @param subpanel Defines the new subpanel
   * @param telescope Defines the new telescope
   */
  public void mark(String panel, String subpanel, String telescope) {
	this.panel_ = panel;
	this.subpanel_ = subpanel;
	this.telescope_ = telescope;
	mark();
  }

  /** In case that it is possible, the cutoff line is drawn.
   * If a Exception is triggered it is printed.
   */
  public synchronized void mark() {
		
		System.out.println("BEGIN: Cutoff line");
		
		if (!checkCutoffConditions()) {
			view_.setMessage(selError_);
			return;
		}
		
        // Runs only after the check has passed, so opcSubpanel_ holds the parsed subpanel and not
        // the initial -1.
        int cutoffLine = rankMgr_.getCutoffLine(panel_, opcSubpanel_, telescope_);
        
        String finalMessage = "The cutoff line for "+telescope_+" panel "+panel_+opcSubpanel_+" is "+cutoffLine;
    
    	try {
          int rows = jtable.getRowCount();
          int cols = jtable.getColumnCount();
          
          System.out.println("rows: "+rows+" cols: "+cols);
          
          int subTotalColumn = PanelBrowser.SUBTOTAL_COLUMN;
          int proposalOrder = PanelBrowser.PROPOSALID_COLUMN;
          int runIdOrder = PanelBrowser.RUNDESC_COLUMN;
          
    	  // inserts the line before the first run whose subtotal exceeds the cutoff
    	  boolean ready = false;
    	  for (int row=0; row < rows; row++) {
    		// Requires every cell in the subtotal column to parse as a number; a blank or text
    		// cell throws, which ends the loop and leaves finalMessage without a run label.
    		Float runValue = Float.valueOf((jtable.getValueAt(row,subTotalColumn)).toString());
    		// Row 0 is never marked, so a first run already above the cutoff gets no line. Once
    		// ready is set, later rows are skipped, so at most one line is inserted.
    		if (runValue > cutoffLine && !ready && row > 0) {
    		  // The label names the run just before the line, i.e. the last run still within the
    		  // cutoff.
    		  Object prID = jtable.getValueAt(row-1,proposalOrder);
    	 	  Object runID = jtable.getValueAt(row-1,runIdOrder);

    		  String labelString = prID.toString()+"("+runID.toString()+")";
    		  finalMessage += " - Run above the cutoff line: "+labelString;

              // Reads the column count again instead of reusing cols, so the row width matches the
              // table at insertion time.
              int totalCol = jtable.getColumnCount(); 
              Object[] finalCutoff = new Object[totalCol];
              finalCutoff[0] = "- Cutoff -";
              for (int j=1; j<totalCol; j++) {
        		finalCutoff[j] = null;
              }
              // Inserting at the current row shifts later rows down; rows is not updated, so the
              // loop stops one row short of the new end.
              table_.insertRow(finalCutoff, row);
    		  ready=true;
    		}
    	  }
    	}
    	catch (Exception ce) {
    	  ce.printStackTrace();
    	}

		view_.setMessage(finalMessage);
		System.out.println(finalMessage);
		
		System.out.println("END: Cutoff line");
  }
  
  	/** Changes the time displayed in the table, adding a timeUnit string according to the observing mode (n or h).
  	 * Classes used : JTable and PanelBrowser.
  	 */
  	public synchronized void addTimeUnit() {
  	  int rows = jtable.getRowCount();
      
      int timeOrder = PanelBrowser.TIME_COLUMN;
  	  int telescopeOrder = PanelBrowser.TELESCOPE_COLUMN;
  	  int observingOrder = PanelBrowser.OBSMODE_COLUMN;

  	  String[] newTime = new String[rows];
  	  for(int row=0; row < rows; row++) {
  	    String timeUnit;
  	    String obsMode = (String) jtable.getValueAt(row,observingOrder);
  	    String telescope = (String) jtable.getValueAt(row,telescopeOrder);

        float time = Float.valueOf((jtable.getValueAt(row,timeOrder)).toString());
        // Stored times are tenths, so a stored 35 is shown as 3.5.
        float runValue = time/(float)10.0;
  	    // Negative values between -1 and 0 get an empty label; exactly -1 and exactly 0 are the
  	    // not-feasible and problem markers set when a run is saved.
  	    if (runValue < (float)0.0 && runValue > (float)-1.0) {
          timeUnit = ""; 
       	}
  	    else if (runValue == (float)-1.0) {
          timeUnit = "(NF) -1"; 
  	    }
  	    else if (runValue == (float)0.0) {
          timeUnit = "(P) 0"; 
  	    }
       	else {
  	      // Hours are used for mode "s" or the SEST telescope, nights otherwise; a null mode or
  	      // telescope throws.
  	      if (obsMode.equals("s") || telescope.equals("SEST")) {
            timeUnit = "h "+runValue; 
  	      }
  	  	  else {
            timeUnit = "n "+runValue; 
  	      }
  	   	}
  	  		
  	    newTime[row] = timeUnit;
  	   	}
        // The String class is looked up once and then reused from the static field.
        Class columnClass = (stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"));
        table_.setColumn("Time", newTime, columnClass, PanelBrowser.TIME_COLUMN);
  	  }

  	/** Calculates the subtotals of the time and adds them to each line.
  	 * Classes used : PanelBrowser.
  	 */
  	public synchronized void calculateSubtotal() {
  	  if (!checkCutoffConditions()) {
		return;
  	  }
  	  
  	  int rows = jtable.getRowCount();
      jtable.getColumnCount();
      
      int timeOrder = PanelBrowser.TIME_COLUMN;
  	  int observingOrder = PanelBrowser.OBSMODE_COLUMN;
  	  
      // One subtotal per row, which is how mark() later finds the cutoff position.
      sub_tot = new Float[rows];

  	  double sub = 0.0;
  	  for(int row=0; row < rows; row++) {
  		  
  		String obsMode = (String) jtable.getValueAt(row,observingOrder);
        double time = Double.valueOf((jtable.getValueAt(row,timeOrder)).toString());
  		double runValue;
  	    // Negative times (the -1 and 0 markers from saving) add nothing, but their row still gets
  	    // the running total.
  	    if (time >= 0.0) {
          // Mode "s" uses a divisor of 100 against 10 for the others, so a stored 50 adds 0.5 in
          // mode "s" and 5.0 otherwise.
          if (obsMode.equals("s")) {
            runValue = time/(double)100.0;
          }
        else {
        runValue = time/(double)10.0;
        }
  		  sub += runValue;
  		}
    	// Only the stored value is rounded to 2 decimals; the running sum keeps full precision, so
    	// rounding errors do not build up across rows.
    	sub_tot[row] = new Float(decimalFormat_.round(sub));
       	}
  	  	

        Class columnClass = (stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"));
 	    table_.addColumn("Sub", sub_tot, columnClass, PanelBrowser.SUBTOTAL_COLUMN);
  		  
  	 }
  	 

  	/** Loads a class by name, rethrowing a missing class as NoClassDefFoundError.
   	 * @param className String containing the class name
   	 */
  	static Class loadClass(String className) {
	  try {
	    return Class.forName(className);
	  } 
	  catch (ClassNotFoundException e) {
	    // Converts the checked exception so that callers need no throws clause.
	    throw new NoClassDefFoundError(e.getMessage());
	  }
  	 }

}
