package org.renvivel.ohs.phase2.icdVcs;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

import org.apache.log4j.Category;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.phase2.evm.EVMException;
import org.renvivel.ohs.phase2.evm.P2PPEvmExecutor;
import org.renvivel.ohs.utilities.OutOfMemoryReport;

/**
 * Holds any shared data between commands,
 * and handles all the BOB commands.
 */
public class ScriptCmds implements ScriptCmdListener
{
    private static Category stdlog_ = Category.getInstance(ScriptCmds.class);

    /**
     * This blocks the caller until the update has run on the Swing event thread. Calling it from
     * that thread makes invokeAndWait throw an Error.
     */
    public void setBusObjStatusFromEventType(String eventType, String id)
    {

	ProcessOBStatusEvents processOb = 
	    new ProcessOBStatusEvents(eventType, id);

	try {
	    SwingUtilities.invokeAndWait(processOb);
	}
	catch(InterruptedException ie){
	    ie.printStackTrace();
	} catch(InvocationTargetException ite){
	    ite.printStackTrace();
	}
    }

    public void setTemplateStatusFromEventType( String eventType,  String obId,  String tsNoString)
    {
	// Template events are ignored unless in visitor mode, or in engineering mode with clone mode
	// on.
	if (IcdVcsCfg.getCfg().isInVisitorMode() ||
	    (IcdVcsCfg.getCfg().isInEngineeringMode() && IcdVcsCfg.getCfg().isInCloneMode() ) )
	    {
		// The id is parsed as a long and then narrowed, so large values wrap. For example,
		// 4294967297 becomes 1.
		int lObId = (int) new Long(obId).longValue();
		int tsNo = (int) Integer.valueOf(tsNoString).intValue();

		// The received template number becomes a zero-based index: "3" becomes 2.
		ProcessTemplateStatusEvents processTS = 
	    new ProcessTemplateStatusEvents(eventType, lObId, (tsNo-1));

	try {
	    SwingUtilities.invokeAndWait(processTS);
	}
	catch(InterruptedException ie){
	    ie.printStackTrace();
	} catch(InvocationTargetException ite){
	    ite.printStackTrace();
	}
    }
    }

    /**
     * Returns the selected OB in OBD format. It returns "" for an end tag, when no OB is selected,
     * or when any exception occurs.
     */
    public String NextObsBlocks(int stepNo, Boolean endTag)
    {
	stdlog_.debug(">>> Cmds.NextObsBlocks("+stepNo+", "+endTag+")");
	if ( Boolean.TRUE.equals( endTag ))
	{
	    // End tag only - no need to send a message
	    return "";
	}

	// run the checker in the Swing thread
	try {
	    // get the best ob from the obqueue from the disk
	    OBChecker ob = new OBChecker(Media.LOCAL);
	
	    // OB selection runs on the Swing thread. This call waits for it to finish before the
	    // result is read.
	    SwingUtilities.invokeAndWait(ob);
	    // get the selected OB
	    CalibrationBlock cb = ob.getOB();

	    // for FLAMES, let the EVM calculate the ETCs if it is available
	    if (cb != null && cb.isFlames() && P2PPEvmExecutor.evmConfigured())
	    {
		P2PPEvmExecutor evm = P2PPEvmExecutor.getInstance();

		// only if the EVM is ready
		if (evm.isInitialized())
		{

		    // An ETC calculation failure does not stop the OB from being returned.
		    try{
			evm.calculateETCS(cb);
		    }catch(EVMException evme){
			// ignored
		    }
		}
		
	    }
	    if (cb != null) {
		return cb.toOBDFormat(true);
	    }

	} catch(InterruptedException ie){
	  ie.printStackTrace();
	} catch(InvocationTargetException ite){
	  ite.printStackTrace();
	} catch (Exception ee){
	    ee.printStackTrace();
	} catch (OutOfMemoryError oome){
	    // An out-of-memory error is shown to the user and then rethrown, not swallowed.
	    oome.printStackTrace();
	    OutOfMemoryReport.showMessage();
	    throw (oome);
	}

	return "";
    }
}
