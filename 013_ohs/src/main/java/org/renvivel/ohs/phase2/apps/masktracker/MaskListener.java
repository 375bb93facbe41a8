/*
 * Routes mask-tracker traffic from the protocol processor: order requests go to whichever
 * MaskActionGenerator was last passed to setType, and incoming PAF reports go to the matching mask
 * action. A single shared instance holds that generator, so setType must be called before orders
 * can produce any text. GetPAFResult parses each reply, stores it under the configured PAF
 * directory when possible, and then picks MaskManufacturing, MaskInsertion or MaskDiscarding from
 * the last dot-separated part of PAF.NAME. Observation-block and template status events are
 * accepted and ignored.
 */
package org.renvivel.ohs.phase2.apps.masktracker;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.StringTokenizer;

import org.renvivel.ohs.core.utilities.FileIOUtils;
import org.renvivel.ohs.core.utilities.PafFile;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.phase2.icdVcs.EventCmdListener;
import org.renvivel.ohs.phase2.icdVcs.ScriptCmdListener;

/**
 * MaskListener provides a plugin interface for the main IcdVcs protocol
 * processor; order requests are passed to the current MaskActionGenerator
 * and received reports to the matching mask action.
 *
 */

public class MaskListener implements ScriptCmdListener, EventCmdListener {


    /**
     * Generator that builds order text; it stays null until setType is called, and while it is
     * null every order request returns an empty string.
     */
    private MaskActionGenerator generator_ 
        = null;
    
    private static MaskListener instance_ = null;

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static MaskListener getInstance() {
        if (instance_ == null) {
            instance_ = new MaskListener();
        }
        return instance_;
    }
    /**
     * ScriptCmdListener callback. 
     */
    public String NextObsBlocks(int numOBs, Boolean isOffline)
    {
        // Orders are produced only when isOffline is exactly Boolean.TRUE; false and null both
        // give an empty reply.
        if (! Boolean.TRUE.equals(isOffline) ) {
            return "";
        }
        return ( (generator_ == null)
             ? ""
             : generator_.generateOrder( numOBs ) );
    }

    /**
     * EventCmdListener callbacks 
     */
    public void ObsBlockStatus( String id, String when,
	       String what, String extraInfo )
    {
        // not listened to
    }
    public void TemplateStatus( String id, String when,
	       String what, String extraInfo )
    {
        // not listened to
    }

    /***
     * Receives a report in PAF format, saves it to the PAF directory
     * when that is writable and passes it on according to its extension.
     * This is the callback implemented from EventCmdListener.
     */  
    public void GetPAFResult( String reply )
    {

        System.out.println(">>> GetPAFResult( '"+reply+"' )");
        try {
            // A reply that PafFile does not accept as PAF is dropped with no save, no dispatch and
            // no message beyond the trace line above.
            PafFile paf = new PafFile(new StringReader(reply));
            if (paf.isPafFile()){
                String pafName = paf.readLine("PAF.NAME");
                String pafExt = ""; // e.g. mmr, mir, mdr
                // The extension is the last dot-separated token, so "a.b.mmr" gives "mmr" and a
                // name with no dot gives the whole name.
                StringTokenizer st = new StringTokenizer(pafName,".");
                while (st.hasMoreTokens()) {
                    pafExt = st.nextToken();
                }
                System.out.println(">>> GetPAFResult: PAF.NAME: <"+pafName+">");
                System.out.println(">>> GetPAFResult: pafExt: <"+pafExt+">");
                String directory = AppConfig.getAppConfig().getPafDirectory(); 
                File dir = new File(directory);
                String saveFilename = AppConfig.getAppConfig().getPafDirectory()+File.separator+pafName;            
                // Saving depends on write access to the directory; when it is missing the report
                // is still dispatched below.
                if (dir.canWrite()){
                    try {
                        // The reply is written only when PAF.NAME resolves to a path under the PAF
                        // directory, so a name such as "../x" is refused.
                        if (isInsideDirectory(dir, new File(saveFilename))) {
                            FileIOUtils.stringToFile(reply, saveFilename);
                        } else {
                            System.out.println(">>> GetPAFResult: PAF.NAME outside PAF directory, not saved");
                        }
                    } catch ( IOException e) {
                        e.printStackTrace();
                    }
                }
             // Dispatch uses exact, case-sensitive extension matches; "MMR" or any other extension
             // falls through to "no action".
             if (pafExt.equals("mmr")){
		    MaskManufacturing.getInstance().receiveReport(reply);
                    System.out.println(">>> GetPAFResult: MMR");
                }else{
                    if (pafExt.equals("mir")){
			      MaskInsertion.getInstance().receiveReport(reply);
                        System.out.println(">>> GetPAFResult: MIR");
                    }else if (pafExt.equals("mdr")){
                        System.out.println(">>> GetPAFResult: MDR");
                        MaskDiscarding.getInstance().receiveReport(reply);
                    }else{
                        System.out.println(">>> GetPAFResult: no action");
                    }
                }   
                File savedFile = new File(saveFilename);

                return;
            }
        } catch ( IOException e) {
            e.printStackTrace();
        }
     
    }
    
    /**
     * Compares canonical paths, so ".." parts and symbolic links are resolved before the prefix
     * test.
     */
    private static boolean isInsideDirectory(File dir, File file)
        throws IOException
    {
        String base = dir.getCanonicalPath();
        // Ending the base with a separator keeps a sibling such as "/data/paf2/x" from passing as
        // inside "/data/paf".
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    public void  setType(MaskActionGenerator generator)
    {
        generator_ = generator;
    }
    public MaskActionGenerator getType()
    {
        return generator_;
    }
}
