/*
 * Takes requests and PAF results from the scripting side and routes them to the mask handlers.
 * NextObsBlocks returns an order from the MaskActionGenerator most recently installed through
 * setType. It returns an empty string when no generator is set or PAF output is not requested.
 * GetPAFResult keeps a copy of an incoming PAF in the PAF directory while it is handled. It then
 * passes the PAF, by the last part of PAF.NAME, to the manufacturing, insertion or discarding
 * report handler, and deletes the copy afterwards.
 */
package org.renvivel.ohs.masktracker;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.StringTokenizer;

import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.icdVcs.EventCmdListener;
import org.renvivel.ohs.icdVcs.ScriptCmdListener;
import org.renvivel.ohs.utilities.FileIOUtils;
import org.renvivel.ohs.utilities.PafFile;

/*  Singleton facade decoupling the scripting module from this module. */

public class MaskListener
    implements ScriptCmdListener, EventCmdListener
{
    /**
     * Null until setType is called; while it is null, NextObsBlocks returns an empty string.
     */
    private MaskActionGenerator generator_;

    private static MaskListener instance_ = null;

    public static MaskListener getInstance()
    {
        if (instance_ == null)
        {
	    instance_ = new MaskListener();
	}
	return instance_;
    }

    public String NextObsBlocks(int runId, Boolean pafTrue)
    {
  	String obs = "";

        // Boolean.TRUE.equals treats a null pafTrue as false.
        if ( ! Boolean.TRUE.equals( pafTrue) ) {
	    return obs;
        }

	if (generator_ == null)
	{
 	    return obs;
	}

	return generator_.generateOrder(runId);
    }

    /**
     * Block and template status events are accepted and ignored.
     */
    public void ObsBlockStatus(String obId,
			       String status,
			       String description,
			       String details)
    {}

    public void TemplateStatus(String obId, 
			       String status,
			       String description,
			       String details)
    {}

    public void GetPAFResult(String pafText)
    { //need to look at result and spawn the correct update.
	System.out.println(">>> GetPAFResult( '"+pafText+"' )");
			 
	try {
	    PafFile paf = new PafFile(new StringReader(pafText)); 
	    // Text that is not a PAF is ignored without an error.
	    if (! paf.isPafFile() ) {
		return;
	    }
			
	    String pafName = paf.readLine("PAF.NAME");

            String pafExt = "";
            // pafExt ends as the last dot-separated token: example.mir gives mir, and a name with
            // no dot gives the whole name.
            StringTokenizer t = new StringTokenizer(pafName, ".");

            while (t.hasMoreTokens()) {
		pafExt = t.nextToken();
	    }

	    System.out.println(">>> GetPAFResult: PAF.NAME: <"+pafName+">");
	    System.out.println(">>> GetPAFResult: pafExt: <"+pafExt+">");

	    // Write PAF file to the PAF directory
	    String fName = AppConfig.getAppConfig().getPafDirectory();
	    File fDir = new File(fName);
	    String fn = AppConfig.getAppConfig().getPafDirectory()
		+ File.separator + pafName;
	    // The resolved path must lie under the PAF directory. A name such as ../x.mir resolves
	    // outside it, so no file is written or deleted, though the report is still passed to its
	    // handler.
	    boolean inPafDir = isInDirectory(fName, new File(fn));

	    if (inPafDir && fDir.canWrite())
	    {
		// A failed write is ignored, and the report is still passed to its handler.
		try { FileIOUtils.stringToFile(pafText, fn); } catch (IOException ex) {}
	    }

	    if (pafExt.equals("mmr"))
	    {
		// An MMR
		MaskManufacturing.getInstance().receiveReport(pafText);
		System.out.println(">>> GetPAFResult: MMR");
	    }
	    else if (pafExt.equals("mir"))
	    {
		// An MIR
		MaskInsertion.getInstance().receiveReport(pafText);
		System.out.println(">>> GetPAFResult: MIR");
	    }
	    else if (pafExt.equals("mdr"))
	    {
		// An MDR
		System.out.println(">>> GetPAFResult: MDR");
		MaskDiscarding.getInstance().receiveReport(pafText);
	    }
	    else 
	    {
		System.out.println(">>> GetPAFResult: no action");
	    }

            // The copy is removed after the handler returns; a handler exception other than
            // IOException escapes before this step and leaves the file in place.
            File f = new File(fn);
            if (inPafDir && f.exists()) {
	        f.delete();
	    }

	}catch(IOException ioe) {
	    ioe.printStackTrace();
	}
	
    }

    private static boolean isInDirectory(String dir, File f)
    {
	try {
	    // Both paths are made canonical, so .. and links are resolved before comparing. The walk
	    // starts at the file's parent and climbs to the root, and any IOException gives false.
	    File base = new File(dir + File.separator).getCanonicalFile();
	    for (File p = f.getCanonicalFile().getParentFile(); p != null;
		 p = p.getParentFile()) {
		if (p.equals(base)) {
		    return true;
		}
	    }
	} catch (IOException ex) {}
	return false;
    }

    /**
     * Chooses the generator that NextObsBlocks hands each order request to.
     */
    public void setType(MaskActionGenerator generator)
    { //set the correct type of update
        generator_ = generator;
    }

    public MaskActionGenerator getType()
    {
	return generator_;
    }
}
