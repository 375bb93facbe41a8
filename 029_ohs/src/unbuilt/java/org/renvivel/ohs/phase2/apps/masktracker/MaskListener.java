/*
 * Connects the instrument command interface to the mask tracker. Requests for the next observation
 * blocks go to whichever mask action generator setType last stored, which produces the order text.
 * Incoming PAF results are copied into the configured PAF directory. They are then routed by the
 * extension of their PAF.NAME to the manufacturing, insertion or discarding report handler. The
 * two status callbacks are accepted and ignored.
 */
package org.renvivel.ohs.phase2.apps.masktracker;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.StringTokenizer;

import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.phase2.icdVcs.EventCmdListener;
import org.renvivel.ohs.phase2.icdVcs.ScriptCmdListener;
import org.renvivel.ohs.utilities.FileIOUtils;
import org.renvivel.ohs.utilities.PafFile;

public class MaskListener implements ScriptCmdListener ,EventCmdListener{

   private MaskActionGenerator generator_ = null;
   private static MaskListener instance_ = null;

   public static MaskListener getInstance() {

      if (instance_ == null)
         instance_ = new MaskListener();
      return instance_;
   }

   /**
    * Returns an empty string unless updateFlag is Boolean.TRUE (null counts as false) and a
    * generator has been set; eventId is passed on as the selection index.
    */
   public String NextObsBlocks(int eventId, Boolean updateFlag){
   	
   	if(!Boolean.TRUE.equals(updateFlag)){
   		return "";
   	}
   	if (generator_ == null){
   		//No mask actions to perform
   		return "";
   	}
   	return generator_.generateOrder(eventId);

   }



   public void ObsBlockStatus(String status, String servername, String servermachine, String icdname){

   }
   public void TemplateStatus(String status, String servername, String servermachine, String icdname){

   }
   /**
    * pafName carries the PAF text itself: it is parsed from a StringReader and written out as the
    * file contents. The extension is the last dot-separated token of PAF.NAME, so a name ending in
    * .mir goes to MaskInsertion; a name with no dots uses the whole name as the extension.
    */
   public void GetPAFResult(String pafName){
   	
     System.out.println(">>> GetPAFResult( '" + pafName + "' )");
     
     try{
    	 PafFile pafFile = new PafFile(new StringReader(pafName));
      
         if  (!pafFile.isPafFile()){
             return;
         }
         
         String paf = pafFile.readLine("PAF.NAME");
         String ext = "";
         StringTokenizer strTok = new StringTokenizer(paf, ".");
         while (strTok.hasMoreTokens())
             ext = strTok.nextToken();

         System.out.println(">>> GetPAFResult: PAF.NAME: <" + paf + ">");
         System.out.println(">>> GetPAFResult: pafExt: <" + ext + ">");
         String pafDir = AppConfig.getAppConfig().getPafDirectory();
         File pafFileDir = new File(pafDir);
         String pafPath = AppConfig.getAppConfig().getPafDirectory() +
            File.separator + paf;
         
         // The copy is written only when the directory is writable and the resolved target stays
         // inside it; a write failure is printed and routing still goes ahead.
         if(pafFileDir.canWrite()){
            try{
            	if (isInsideDir(pafFileDir, new File(pafPath)))
            		FileIOUtils.stringToFile(pafName,pafPath);
            }catch(IOException ie){
            	ie.printStackTrace();
            }
         }
         if (ext.equals("mmr")){//Manufacturing report
            MaskManufacturing.getInstance().receiveReport(pafName);
          	 System.out.println(">>> GetPAFResult: MMR");
         }else if (ext.equals("mir")){//Insertion report
         	 MaskInsertion.getInstance().receiveReport(pafName);
          	 System.out.println(">>> GetPAFResult: MIR");
         }else if (ext.equals("mdr")){//Discarding report
         	System.out.println(">>> GetPAFResult: MDR");
           MaskDiscarding.getInstance().receiveReport(pafName);
         }else{
         	System.out.println(">>> GetPAFResult: no action");
         }
         File file = new File(pafPath);

     }catch(IOException ie){
        ie.printStackTrace();
     }
   	
   	   
   	
   }

   /**
    * Compares canonical paths, so .. segments are resolved first. Appending a separator keeps a
    * directory /data/paf from matching /data/paf2/x.
    */
   private static boolean isInsideDir(File dir, File file) throws IOException {
      String base = dir.getCanonicalPath();
      if (!base.endsWith(File.separator))
         base = base + File.separator;
      return file.getCanonicalPath().startsWith(base);
   }

   public void setType(MaskActionGenerator type){
      this.generator_ = type;
   }
   public MaskActionGenerator getType(){
      return generator_;
   }

}
