/*
 * Builds a text report of exposure and execution times for the blocks shown in an object
 * container. The action collects all or only the selected ids of the displayed class, removes
 * duplicates, and hands an IncrementalReport to IncrementalActionAutomaton, which calls
 * startOfAction, then performStep once per index, then endOfAction. Rows and running totals build
 * up in the report's StringBuffer and counters. The finished text is shown in a static
 * TextDisplayWidget shared by every instance of the action.
 */
package org.renvivel.ohs.p2pp.actions;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.p2pp.ObjectContainer;
import org.renvivel.ohs.p2pp.Persistence;
import org.renvivel.ohs.phase2.apps.p2pp.dbb.P2PPView;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectIOException;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjUtils;

public class ExpTimeReportAction extends ActionSuperclass
{
    private ObjectContainer folderView_;
    private Media           device_;

    // true to report on all objects of the container, false for the selected ones
    private boolean folder_;
    // window showing the report
    private static TextDisplayWidget fileMenu_ = new TextDisplayWidget("Execution Time Report");

    /**
     * The container is cast to JComponent so the superclass can find its top-level window; orig
     * set to true reports on every object of the displayed class rather than on the selection.
     */
    public ExpTimeReportAction(ObjectContainer folderView, 
			       Media dev, boolean orig, String name) {
	super((JComponent)folderView, name);
	folderView_ = folderView;
	device_ = dev;
	folder_ = orig;

    }

    /**
     * Column widths: the id and the programme name are right-aligned to these widths with leading
     * spaces.
     */
    private static final int ID_PADDING = 8;
    private static final int OBSRUN_ID_PADDING  = 14;


    public void actionPerformedImpl(ActionEvent evt) {

	// The class the container currently displays decides which ids are fetched.
	Class ofInterest = folderView_.getDisplayedObjectClass();

	Long[] ids = null;
	if (!folder_)
	    ids = folderView_.getAllSelected(ofInterest);
	else
	    ids = folderView_.getAll(ofInterest);

	// weed out duplicates

	ids = (Long[])ObjUtils.uniqueOccurrences(ids);

	// After duplicates are removed, an empty list ends the action here with an error dialog, so no
	// automaton is created.
	if (ids.length <= 0) {
	    JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
					  new Object[] {
					      "There are no selected business objects",
					      " ",
					      "You must first select business objects to report on."
					  },
					  "Nothing selected",
					  JOptionPane.ERROR_MESSAGE);
	    return;

	}
	// The automaton schedules itself on the Swing event thread from its constructor, so no
	// reference to it is kept.
	new IncrementalActionAutomaton(new IncrementalReport(device_, ofInterest, ids), (JFrame)folderView_.getTopLevelAncestor(), "Reports...");
    }

    public class IncrementalReport implements IncrementalAction {

	private Persistence objMgr = Persistence.getInstance();

	private Long[] idLongs_;
	private Class   objType_;
	private Media      device_;
	private int      totExpTime_;
	private int     totExecTime_;
	private int       numProcessed;
	private int      failedVerify;
        StringBuffer buf = new StringBuffer();

	public IncrementalReport(Media dev, Class objType, Long[] idLongs) {
	    device_ = dev;
	    objType_ = objType;
	    idLongs_ = idLongs;
	}

	/**
	 * Delegates to ObjUtils.howManyNotNull with the ids and the counter; the automaton keeps
	 * calling performStep until this returns zero or the user stops.
	 */
	public int getNumStepsRemaining(int counter) {

	    return ObjUtils.howManyNotNull(idLongs_, counter);

	}
	
	/**
	 * Must run before any step: it hides and clears the shared widget, zeroes the counters and
	 * writes the column header.
	 */
	public void startOfAction() {
	    // Lets reset text pane.
	    fileMenu_.clearTextArea();
	    fileMenu_.setVisible(false);

	    totExpTime_ = 0;
	    totExecTime_ = 0;
	    numProcessed = 0;
	    failedVerify = 0;
	    buf.append("OB Execution Time Report\n");
	    buf.append("------------------------\n");
	    buf.append("\n");
	    buf.append("  Programme Id        Id OB Name                           Exptime    Exectime\n");

	}

	public void endOfAction() {
	    System.out.println("End of action");

	    // The totals line appears only if at least one block produced a row; blocks that failed
	    // verification are reported as a count.
	    if (numProcessed > 0) {
		buf.append(new StringBuffer("  Totals                                                 OT").append(convertToHoursMinsSecs(totExpTime_)).append(" ").append("OT").append(convertToHoursMinsSecs(totExecTime_)).toString());
	    }
	    if (failedVerify > 0) {
		buf.append(new StringBuffer("\n").append(failedVerify).append(" Failed Verification\n").toString());
	    }
	    if (numProcessed <= 0) {
		buf.append("\nUnable to report on any of the selected ob's\n");
	    }
	    // Show buf in the text display widget
	    fileMenu_.setTextArea(buf.toString());
	    fileMenu_.setSize(new Dimension(600,400));
	    fileMenu_.setVisible(true);
	}
	
	// Converts a number of seconds into HH:MM:SS
	private String convertToHoursMinsSecs(int totalTime) {
	    System.out.println(new StringBuffer("Tot Seconds ").append(totalTime).toString());

	    // Declare a string buffer to append the time to
	    StringBuffer strBuf = new StringBuffer();

	    // Set some placeholder variables which will be overwritten
	    int hrs  = 0;
	    int mins = 0;
	    int secs = 0;

	    int hrsToSeconds  = 0;
	    int minsToSeconds = 0;
	    int secsLeft      = 0;

	    // Calculate how many hours in totalTime
	    if (totalTime >= 3600) {
		hrs = totalTime/3600;
	    }

	    // Get seconds of hours.
	    hrsToSeconds = hrs*3600;
	   
	    // Work out how many seconds we have left
	    secsLeft = totalTime - hrsToSeconds;
	    System.out.println(new StringBuffer("Seconds left ").append(secsLeft).toString());

	    // Work out how many minutes in seconds left
	    if (secsLeft >= 60) {
		mins = secsLeft/60;
	    }

	    // Work out total seconds to remove from the totalTime
	    minsToSeconds = hrsToSeconds + mins*60;

	    // Work out how many seconds left  (this should always be < 60 )
	    secs = totalTime - minsToSeconds;

	    if (hrs <= 0) {
		strBuf.append("00");
	    } else {
		if (hrs <= 9) {
		    strBuf.append("0");
		    strBuf.append(new Integer(hrs).toString());
		} else {
		    strBuf.append(new Integer(hrs).toString());
		}
	    }
	    strBuf.append(":");

	    if (mins <= 0) {
		strBuf.append("00");
	    } else {
		if (mins <= 9) {
		    strBuf.append("0");
		    strBuf.append(new Integer(mins).toString());
		} else {
		    strBuf.append(new Integer(mins).toString());
		}
	    }
	    strBuf.append(":");

	    if (secs <= 0) {
		strBuf.append("00");
	    } else {
		if (secs <= 9) {
		    strBuf.append("0");
		    strBuf.append(new Integer(secs).toString());
		} else {
		    strBuf.append(new Integer(secs).toString());
		}
	    }
	    return strBuf.toString();
	}

	/**
	 * The counter is used directly as the array index; null entries are skipped and add nothing to
	 * the report.
	 */
	public void performStep(int counter) {
	    if (idLongs_[counter] != null)
		doExpTime(idLongs_[counter]);
	}

	/**
	 * For the database, the class of each id is looked up from the view, because one container may
	 * hold several classes; other media keep the class given to the constructor.
	 */
	public void doExpTime(long id) {
	    
	    // The try for all the stuff
	    try {

		// for the database the class is taken from the view for each id
		if ((device_).equals(Media.DBASE))
		    objType_ = ((P2PPView)folderView_).getClassForId(Config.getCfg().uniqueToTableId(id));
		
		BusinessObject bo = (BusinessObject)objMgr.getBusObj(device_, 
								     id, 
								     objType_);

		// skip exectime total over obs's that fail to verify (e.g no exptime)
		if (bo instanceof ObservationBlock) {
		    // A non-empty verify result counts as a failure; such a block gets no row and adds
		    // nothing to the totals.
		    if (((ObservationBlock)bo).verify().length() > 0) {
			failedVerify++;
			return;
		    }
		} else if (bo instanceof CalibrationBlock) {
		    if (((CalibrationBlock)bo).verify().length() > 0) {
			failedVerify++;
			return;
		    }
		}

		// report
		int check_total         = 0;
		int secon_total         = 0;
		String prjName    = "";
		long primid        = 0;

		// The programme name is the part of the run name before its first '/'; a name without '/'
		// makes substring throw, and the RuntimeException handler below prints and rethrows it.
		prjName = ((CalibrationBlock)bo).getObsRun().getName();
		prjName = prjName.substring(0, prjName.indexOf('/'));

 		// Right-aligns the name to 14 characters: "ABC" gets 11 spaces, and a name of 14 or more
 		// characters gets none.
 		for (int i = 0; i < ((OBSRUN_ID_PADDING) - prjName.length()); i++) {
		    buf.append(" ");
		}
		buf.append(prjName);
		buf.append("  ");		
		
		// Example: id 12345 gives 8 - 5 = 3 spaces, plus 2 when the medium is not the database; an
		// id of zero gets all 8 spaces and no number is printed.
		int pad = 0;
		primid = 0;
		if (bo.getDbaseId() != 0) {
		    pad = ID_PADDING - (new Long(bo.getDbaseId())).toString().length();

		    if (!device_.equals(Media.DBASE)) {
			pad += 2;
		    }
		} else {
		    pad = ID_PADDING;
		}

		for (int i = 0; i < pad; i++) {
		    buf.append(" ");
		}
		    
		if (bo.getDbaseId() != 0) {	
		    primid = 0;
		    if ((device_).equals(Media.DBASE)) {
			primid = bo.getDbaseId();
		    } else {
			// For media other than the database, the stored id is converted with uniqueToTableId
			// before printing.
			primid = Config.getCfg().uniqueToTableId(bo.getDbaseId());		    
		    }
		    buf.append((new Long(primid)).toString());
		}
		
		buf.append(" ");

		int padding = 0;
		String tmpStr = null;
		// Names are cut to the configured maximum and shorter ones are padded to it, so the time
		// columns line up.
		int nameLength = Config.getCfg().getMaxNameLength();
		if (bo.getName().length() > nameLength)
		    tmpStr = bo.getName().substring(0, nameLength);
		else
		    tmpStr = bo.getName();

		buf.append(tmpStr);
		if (bo.getName().length() < nameLength)
		    padding = nameLength - tmpStr.length();
		for (int i = 0; i < padding; i++) {
		    buf.append(" ");
		}
		
		buf.append("  ");

		if (bo instanceof ObservationBlock) {
		    // The times are cast to int and formatted as seconds.
		    buf.append(convertToHoursMinsSecs((int)((ObservationBlock)bo).getExpTime()));
		    buf.append("   ");
		    buf.append(convertToHoursMinsSecs((int)((ObservationBlock)bo).getExecTime()));
		} else {
		    buf.append(convertToHoursMinsSecs((int)((CalibrationBlock)bo).getExpTime()));
		    buf.append("   ");
		    buf.append(convertToHoursMinsSecs((int)((CalibrationBlock)bo).getExecTime()));
		}

		buf.append("\n");

                // Totals add the same int-cast values that were printed in the row.
                if (bo instanceof ObservationBlock) {
		    totExpTime_ += (int)((ObservationBlock)bo).getExpTime();
		    totExecTime_ += (int)((ObservationBlock)bo).getExecTime();
		} else {
		    totExpTime_ += (int)((CalibrationBlock)bo).getExpTime();
		    totExecTime_ += (int)((CalibrationBlock)bo).getExecTime();
		}
		numProcessed++;
	    }
	    catch (ObjectNotFoundException e) {
		// Not-found and IO errors are shown against the window and the report goes on with the
		// next id; other checked exceptions are only printed.
		ErrorMessages.announceNoObject(folderView_.getTopLevelAncestor(), e);
	    } 
	    catch (ObjectIOException e) {
		ErrorMessages.announceIOError(folderView_.getTopLevelAncestor(), e);
	    }
	    catch (RuntimeException e) {
		e.printStackTrace();
		throw e;
	    }
	    catch (Exception e) {
		e.printStackTrace();
	    }
	}
    }
}
