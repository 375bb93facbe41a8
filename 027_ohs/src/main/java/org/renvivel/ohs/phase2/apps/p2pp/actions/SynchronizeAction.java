/*
 * Copies one property held in the local clipboard onto many objects of a folder grid: either the
 * objects selected in the grid or every object in the folder. The property can be a target,
 * constraint set, template, obs description, finding charts, time intervals or comments.
 * actionPerformedImpl checks the clipboard, the selection, the instrument and sidereal-time
 * support, then asks for confirmation. On Yes it hands an IncrementalSynchronise to
 * P2PPIncrementalActionAutomaton, which calls performStep once per id and then endOfAction. The
 * static error counter, log buffer and finished flag are shared by all instances and are reset at
 * the start of each run.
 */
package org.renvivel.ohs.phase2.apps.p2pp.actions;

import java.awt.Dimension;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.baseaction.IncrementalAction;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.core.utilities.FileIOUtils;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ConstraintSet;
import org.renvivel.ohs.dfs.FCS;
import org.renvivel.ohs.dfs.FindingChart;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservationDescription;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.SimpleStorableObject;
import org.renvivel.ohs.dfs.TIS;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.dfs.TimeInterval;
import org.renvivel.ohs.instruments.ParamFileParameter;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSPersistence;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.p2pp.BOSelection;
import org.renvivel.ohs.phase2.apps.p2pp.FolderGridView;
import org.renvivel.ohs.phase2.apps.p2pp.LocalClipboard;
import org.renvivel.ohs.phase2.apps.p2pp.MainWindow;
import org.renvivel.ohs.phase2.apps.p2pp.MenuGroups;
import org.renvivel.ohs.phase2.apps.p2pp.Persistence;
import org.renvivel.ohs.phase2.apps.p2pp.PropertyClipboard;
import org.renvivel.ohs.p2pp.actions.P2PPIncrementalActionAutomaton;

public class SynchronizeAction extends ActionSuperclass {
	final private static Logger stdlog_ = Logger.getLogger(SynchronizeAction.class);
	private FolderGridView folderView_;
	/**
	 * When true the action works on every object in the folder; when false it works only on the
	 * grid selection.
	 */
	private boolean syncFolder_=false;
    /**
     * These static fields are shared by every SynchronizeAction and its inner steps. nb_errs
     * decides whether the error log is shown at the end, and finished stops any remaining steps
     * once it is set.
     */
    private static int nb_errs=0;
    private static int nb_good=0;
    private static boolean finished=false;
    private static StringBuffer sb_log=null;
	/**
	 * A single log window is shared by all instances; each run clears it and hides it before
	 * starting.
	 */
	private static TextDisplayWidget fileMenu_= new TextDisplayWidget("Paste Action error log");
	/**
	 * Holds the presentable name of the clipboard flavor. Values such as "UserComments",
	 * "InstrumentComments", "TimeIntervals" or "STTimeIntervals" pick what is synchronised, and
	 * the incremental steps read it later.
	 */
	private String syncName_;
	/**
	 *  Creates a new SynchronizeAction object.
	 */
	public SynchronizeAction(FolderGridView folderView, String name, boolean syncFolder) {
	  super(folderView, name);
	  folderView_ = folderView;
	  syncFolder_=syncFolder;
	}

	/**
	 *  This method implements {@link java.awt.event.ActionListener} interface.
	 *
	 * @param  ev  Action triggered.
	 */
	public void actionPerformedImpl(ActionEvent ev) {
		  // The shared static state is reset here; otherwise the error count and log from an
		  // earlier run would show up in this run's final message.
		  nb_errs=0;
		  nb_good=0;
		  finished=false;
		  sb_log=new StringBuffer();
		  fileMenu_.clearTextArea();
	      fileMenu_.setVisible(false);
		  
		  PropertyClipboard c=LocalClipboard.CLIPBOARD;
		  Transferable t=c.getContents(this);
		  Object[] options = {"Yes", "No", "Cancel"};
		  // A null Transferable means nothing was copied, so the user is told which copy commands
		  // fill the clipboard.
		  if (t==null) {
			  JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(), new Object[] {"No object was copied to the clipboard","Select Copy Target, Copy OD, Copy CS or Copy Acquisition ","from the details view if you want to Synchronise data."},"Clipboard is empty",
			          JOptionPane.OK_OPTION);
			  	return;
		  }
		  
		  // The grid's object class is used both in the dialog texts and later to load each id
		  // from persistence.
		  Class objType= folderView_.getDisplayedObjectClass();
		  Long[] idLongs = null;
		  if(!syncFolder_){
			  idLongs = folderView_.getAllSelected ();
		  }else{
			  idLongs=folderView_.getAll();
		  }
		  // An empty id array stops the action before any confirmation; in folder mode this covers
		  // an empty folder.
		  if (idLongs.length==0) {
			  JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(), new Object[] {"There are no selected " + SimpleStorableObject.getDisplayName (objType),"Which objects should be Synchronised?"}, "No " + SimpleStorableObject.getDisplayName (objType)+ " selected",
			          JOptionPane.OK_OPTION);
			  	return;
		  }

		  
		  
		  // The clipboard content is cast to BOSelection; its selected flavor tells what kind of
		  // data was copied.
		  DataFlavor flavor= ((BOSelection) t).getSelectedFlavor();
		  
    	  Object obj=null;

          syncName_=flavor.getHumanPresentableName();
    	  
    	  // If the transfer fails, the exception is only logged and obj stays null, so none of the
    	  // instanceof checks below match.
    	  try { 
    		  obj = t.getTransferData(flavor);
    	  } catch ( IOException e ) {
    		  stdlog_.debug (e);
    	  } catch ( UnsupportedFlavorException e ) {
    		  stdlog_.debug (e);
    	  }
    	  
    	  // Templates, ObsDescs and ConstraintSets must match the destination instrument
		  if((obj instanceof TemplateSignature)||(obj instanceof ObservationDescription)||(obj instanceof ConstraintSet)){
			  // checkInstrument compares the copied object's instrument with the instrument code
			  // of the destination folder's observing run.
			  if(!checkInstrument(obj)){
				  JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(), new Object[] {"The destination observing run ","uses a different instrument."," ","Synchronisation failed."}, "Synchronisation failed",
				          JOptionPane.OK_OPTION);
				  return;
			  }
		  }
    	  // Sidereal time intervals are accepted only when the app configuration says the run's
    	  // instrument uses sidereal time.
    	  if(syncName_.equals("STTimeIntervals")){
    		  ObservingRun obsRun= folderView_.getFolder ().findObsRun();
    		  String instCode= obsRun.getInstCode();
    		  if(!AppConfig.getAppConfig().hasSTTime(instCode)){
    			  JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(), new Object[] {"The destination observing run ","does not use Sidereal Time "," ","Synchronisation failed."}, "Synchronisation failed",
    				          JOptionPane.OK_OPTION);
				  return;
    			  
    		  }
    	  }
    	  
          String boName=null;
          if (obj instanceof BusinessObject) {
              boName=((BusinessObject)obj).getName();
          }
          
		  String msg = getMsgText(objType, obj, boName);

          //Display message
	      int result=JOptionPane.showOptionDialog(folderView_,msg, "Synchronise", 
		  			JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, 
		  			null, options, options[0]) ;
	      // Only Yes starts the work; No and Cancel both leave everything unchanged. The automaton
	      // drives IncrementalSynchronise over the id array, loading each object from LOCAL media.
	      switch (result) {
	      case JOptionPane.YES_OPTION:
	          new P2PPIncrementalActionAutomaton(new IncrementalSynchronise(objType, Media.LOCAL, idLongs,obj), (MenuGroups)folderView_.getTopLevelAncestor(),"Synchronise....");
		      break;
		  case JOptionPane.NO_OPTION:
		      break;
		  case JOptionPane.CANCEL_OPTION:
		      break;
		  
	      }

	}

	/**
	 * Builds the confirmation question from the grid type and the copied object. Later checks
	 * override earlier ones: an obs description label applies to any grid type, and the two
	 * comment flavors override everything. For example, a Target named M31 over an observation
	 * block grid gives "...selected in the grid with Target : M31".
	 */
	private String getMsgText(Class objType, Object obj, String boName) {
		String msg=null;
		if(objType.equals(ObservationBlock.class)){
        	  if(obj instanceof Target ){
        		  msg="Target : "+ boName;
        	  }else if (obj instanceof ConstraintSet ){
        		  msg="ConstraintSet : "+ boName;
        	  }else if( obj instanceof TemplateSignature ){
        		  msg="Acquisiton Template : "+((TemplateSignature)obj).getTemplateName();
        	  }else if( obj instanceof FCS ){
        		  msg="Finding Charts";
       	      }else if( obj instanceof TIS ){
    	        // A TIS carries either kind of interval, so the flavor name decides which label is
    	        // shown.
    	        if(syncName_.equals("STTimeIntervals")){
        		    msg="Sidereal Time Intervals";
    	        }else{
    	        	msg="Time Intervals";
    	        }
    	       }
          }
          if(obj instanceof ObservationDescription ){
    		  msg="ObsDesc : "+ boName;
          }
          
    	  // The comment flavors are checked last, so their labels replace any label set above.
    	  if(syncName_.equals("UserComments")){
    		  msg="Comments";
    	  }
    	  
    	  if(syncName_.equals("InstrumentComments")){
    		  msg="Instrument Comments";
    	  }

		String questMsg = null;
		// Selection mode and folder mode differ only in the wording of the question.
		if(!syncFolder_){
			questMsg="Do you want to synchronise the "+SimpleStorableObject.getDisplayName(objType)+"(s)"+"\nselected in the grid with "+msg+"\n";
		}else{
			questMsg="Do you want to synchronise the "+SimpleStorableObject.getDisplayName(objType)+"(s)"+"\nin this folder with "+msg+"\n";
		}
		return questMsg;
	}
	  
	  // internal class which implements the IncrementalAction interface
	  public class IncrementalSynchronise implements IncrementalAction {
	    /**
	     * The persistence singleton is used to load each target object by id and type.
	     */
	    private Persistence mMgr_=Persistence.getInstance();
	    private Long[] idLongs_;
	    private Class objType_;
	    private Media device_;
	    private Object obj_;
	    /**
	     * Counts the non-null entries of the id array, which are the only ids that performStep
	     * acts on.
	     */
	    private int objCount_;
	    public IncrementalSynchronise (Class objType, Media device, Long[] idLongs, Object obj) {
	        objType_=objType;
	        idLongs_=idLongs;
	        device_=device;
	        obj_=obj;
	        objCount_=0;
	        for (int j=0; j<idLongs.length; j++) {
	            if (idLongs[j]!=null) {
	                objCount_++;
	            }
	        }
	    }
	    /**
	     * Delegates to ObjUtils.howManyNotNull with the id array and the current counter. Returns
	     * 0 once finished is set, for example after an instrument mismatch.
	     */
	    public int getNumStepsRemaining(int counter) {
	        if (!finished) {
	            return ObjUtils.howManyNotNull(idLongs_, counter);
	        } else {
	            return 0;
	        }
	    }
	    /**
	     * counter indexes idLongs_ and null entries are skipped. finished is set after the last
	     * index whatever happened before, so no later call does work.
	     */
	    public void performStep(int counter) {
	            if(!finished) {
	                if(idLongs_[counter]!=null) {
	                    doSynchronisation(idLongs_[counter]);
	                }
	            }
	        if(counter+1==idLongs_.length) {
	            finished=true;
	        }
	    }
	    public void startOfAction() {
	        //Not Used
	    }
	    /**
	     * The final message appears only when errors were counted during the steps.
	     */
	    public void endOfAction() {
	        showFinalMsg();
	    }
	    
	    /**
	     * Loads the object for one id and applies the clipboard data to it. For observation blocks
	     * it handles Target and ConstraintSet properties, the template, finding charts and time
	     * intervals. For observation or calibration blocks it handles user comments or the obs
	     * description. Instrument comments are handled for observation blocks only.
	     */
	    public void doSynchronisation(long id) {
	      try {
	          BusinessObject bo = (BusinessObject) mMgr_.getBusObj (device_, id, objType_);
	          // A checked-in object is left untouched; the refusal is added to the shared log and
	          // counted as an error.
	          if (bo.isCheckedIn ()) {
	              sb_log.append(bo.getName()+": Can not paste, Business Object is locked!\n");
	              nb_errs++;
	              return;
	          }
	          
		      if(objType_.equals(ObservationBlock.class)){
		        	  ObservationBlock obsBlock = (ObservationBlock)bo;
		        	  if(obj_ instanceof BusinessObject ){
		        		  // Only the clipboard object's simple property names are copied, onto the
		        		  // block's existing Target or ConstraintSet instance.
		        		  String[] properties = ((BusinessObject)obj_).simpleProperties();
		        		  if(obj_ instanceof Target){
		        			  ((BusinessObject)obj_).copyProperties (properties, obsBlock.getTarget());
		        		  }else if(obj_ instanceof ConstraintSet){
		        			  //need to check the instrument of the constraintset getting copied...
		        			  String instrument=obsBlock.getOd().getInstrument();
		        			  // The block's obs description instrument must match the destination
		        			  // run. On a mismatch the user is told and finished is set, so the
		        			  // remaining ids are skipped.
		        			  ObservingRun obsRun = folderView_.getFolder().findObsRun();
		        			  if(!instrument.equals(obsRun.getInstCode())){
		        				  JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(), new Object[] {"The destination observing run ","uses a different instrument."," ","Synchronisation failed."},  "Synchronisation failed",
		        				          JOptionPane.OK_OPTION);
		        				  finished=true;
		        				  return;
		        			  }
		        			  ((BusinessObject)obj_).copyProperties (properties, obsBlock.getConstraintSet());
		        		  }
		        	  }else if( obj_ instanceof TemplateSignature ){
		        			// Each block gets a newly constructed TemplateSignature built from the
		        			// clipboard one, not the clipboard object itself.
		        			obsBlock.setTemplateSignature(new TemplateSignature((TemplateSignature)obj_));
		        			//if the template signature is an acquisition template we 
		        			//want to pick the mandatory parameters and also process the template
		        			if (((TemplateSignature)obj_).getTemplateType().equals("acquisition")) {
			        			processTemplate(obsBlock);
		        			}
      	        	  }
			          // The FCS and TIS checks sit outside the BusinessObject and
			          // TemplateSignature chain, so each is tested on its own.
			          if( obj_ instanceof FCS ){
			        	  processFCS(obsBlock);
		        	  }
			          if( obj_ instanceof TIS ){
			        	  processTIS(obsBlock);
		        	  }

		      }
		      // Both observation block and calibration block grids enter this block, and bo is
		      // handled as a CalibrationBlock here.
		      if((objType_.equals(ObservationBlock.class))|(objType_.equals(CalibrationBlock.class))) {
		    	      CalibrationBlock cb = (CalibrationBlock)bo;
			    	  //Look at Comments
			    	  if(syncName_.equals("UserComments")){
			    		   cb. setUserComments(obj_.toString());
				    	   return;
			          }
			    	 // The obs description properties are copied into the block's own obs
			    	 // description, and the execution time is marked out of date.
			    	 if(obj_ instanceof ObservationDescription){
		        		  String[] properties = ((BusinessObject)obj_).simpleProperties();
		        		  ((BusinessObject)obj_).copyProperties (properties, ((CalibrationBlock)bo).getOd());
		        		  ((CalibrationBlock)bo).setExecTimeUpToDate (false);
		        	 }
		      }
		      // Instrument comments apply only to observation blocks with the "InstrumentComments"
		      // flavor; every other case ends here.
		      if(!objType_.equals(ObservationBlock.class)){
	        	return;
	          }
		      	ObservationBlock cb = (ObservationBlock)bo;
		      
		      if(!syncName_.equals("InstrumentComments")){
		        	return;
		      }
		      cb.setInstrumentComments(obj_.toString());
		      
	    	} catch ( ObjectNotFoundException e ) {
	      	  announceNoObject( e);
		    } catch ( ObjectIOException e ) {
		          announceIOError(e);
		    } catch ( IOException e ) {
		    	  announceIOError(e);
		    } catch (IllegalAccessException e) {
					e.printStackTrace();
		    } catch (NoSuchMethodException e) {
					e.printStackTrace();
		    } catch (InvocationTargetException e) {
					e.printStackTrace();
			}
	    }

		/**
		 * The same TIS payload goes to normal or sidereal intervals according to the flavor name;
		 * any other name leaves the block unchanged.
		 */
		private void processTIS(ObservationBlock obsBlock) {
			TIS tis=(TIS)obj_;
			TimeInterval[] timeIntervals=tis.getTIs();
			stdlog_.debug("Syncname "+syncName_);
        	if(syncName_.equals("TimeIntervals")){
        	    obsBlock.setTimeIntervals(timeIntervals);
        	}
        	if(syncName_.equals("STTimeIntervals")){
        	    obsBlock.setSTTimeIntervals(timeIntervals);
        	}
		}
		
		
		/**
		 * When the first chart belongs to a different observing run than the destination, each
		 * image is written to the destination run's root folder as checksum.type. The charts are
		 * then set on the block in every case. This needs at least one chart in the FCS.
		 */
		private void processFCS(ObservationBlock obsBlock) throws ObjectNotFoundException, IOException {
			//If we are coming from another Observing Run we need to take the images with us....
      		FCS fcs=(FCS)obj_;
      		FindingChart[] fCharts=fcs.getFcCharts();
      		ObservingRun obsRun = folderView_.getFolder().findObsRun();
      		OHSPersistence persistence = (OHSPersistence)OHSPersistence.getObjectManager();

      		//Check source and destination ObsRuns are the same
      		if(obsRun.getId()!=fCharts[0].getObsRun().getId()){
          		//Not the same need to copy the images
      			String destFolder = persistence.getRootFolderPath(obsRun);
          		for(int i=0;i<fCharts.length;i++){
            		   // The image bytes are read locally using the FCS root name.
            		   byte[] bdata = fCharts[i].getFcDataLocal(fcs.getRootName());
            		   //Only write the image if no file with the same checksum exists in the destination folder
            		   File f=new File(destFolder+File.separator+fCharts[i].getCheckSum()+"."+fCharts[i].getFcType());
            		   // Because files are named by checksum, an image already present in the
            		   // destination is not written again.
            		   if(!f.exists()){
                		   FileIOUtils.writeBinaryFile(bdata, f);
            		   }
           		}
      		}
    	    obsBlock.setFindingCharts(fCharts);
		}

	  /**
	   * For each "paramfile" parameter, updates the block's Target and then its ConstraintSet, if
	   * there is one. Each update has its own try, so a failure is shown in a dialog without
	   * stopping the other update or later parameters.
	   */
	  private void processTemplate(ObservationBlock obsBlock) {
		    Parameter[] plist = ((TemplateSignature)obj_).getParamList();
		    for (int i = 0; i < plist.length; i++) {
		      if (plist[i].getType().equals("paramfile")) {
		        // A parameter whose type is "paramfile" is cast to ParamFileParameter.
		        ParamFileParameter pfp = (ParamFileParameter) plist[i];
		        try {
		          obsBlock.getTarget().updateFromParamFileParameter(pfp);
		        }
				catch (Exception e) {
				  String name = pfp.getParameterName();
				  String msg="Error while synchronizing paramfile\nattached to parameter "+name+":\n"+
				        e.getMessage()+"\nTarget info was not updated.";
		          JOptionPane.showMessageDialog(MainWindow.getPrincipalWindow(), (Object)msg, "Error in paramfile", JOptionPane.ERROR_MESSAGE);
				}
				//Only do this if there is a ConstraintSet
				try {
				  ConstraintSet cs=obsBlock.getConstraintSet();
				  if(cs!=null){
					  cs.updateFromParamFileParameter(pfp);
				  }
		        }
				catch (Exception e) {
				  String name = pfp.getParameterName();
				  String msg="Error while synchronizing paramfile\nattached to parameter "+name+":\n"+
				        e.getMessage()+"\nConstraint Set info was not updated.";
		          JOptionPane.showMessageDialog(MainWindow.getPrincipalWindow(), (Object)msg, "Error in paramfile", JOptionPane.ERROR_MESSAGE);
				}
		    }
		  }
	  }

	    /**
	     * When errors were counted, fills the shared log window with the collected messages, sizes
	     * it to 600 by 400, shows it and adds an alert dialog. With no errors nothing is shown.
	     */
	    public void showFinalMsg() {
	        if(nb_errs!=0) {
	            fileMenu_.setTextArea(sb_log.toString());
	            fileMenu_.setSize(new Dimension(600,400));
	            fileMenu_.setVisible(true);
	            JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
	                   new Object[] {"Errors have been detected! Please consult\nthe log window for further information."," ",""},
	                   "Paste action",
	                    JOptionPane.OK_OPTION);
	        }
	    }
	  }

		/**
		 * Gets the instrument from the template, the obs description or, for a constraint set, the
		 * obs description found through its clone parent id. Returns whether it equals the
		 * destination run's instrument code. A failed lookup is announced and returns false.
		 */
		private boolean checkInstrument(Object obj) {
			String instrument=null;
			if( obj instanceof TemplateSignature ){
	        	  instrument=((TemplateSignature)obj).getInstrumentName();   
			}
			if( obj instanceof ObservationDescription ){
	        	  instrument=((ObservationDescription)obj).getInstrument();    		   
			}
			if( obj instanceof ConstraintSet ){
				//The clone parent id of a local constraint set is mapped to the id of its ObsDesc
		        ConstraintSet cs=(ConstraintSet)obj;
		        // Example path: clone parent unique id, then table id, then the unique id of the
		        // ObsDesc with that table id. If the ObsDesc lookup fails, the check fails.
		        long id=cs.getCloneParentId();
		        id = Config.getCfg().uniqueToTableId(id);
		        id = Config.getCfg().tableToUniqueId(id, ObservationDescription.class);
		        try {
		          ObjectManager objMgr=ObjectManager.getObjectManager();
		          ObservationDescription od=(ObservationDescription) objMgr.getBusObj(org.renvivel.ohs.persistence.Media.LOCAL, id, ObservationDescription.class);
		          instrument=od.getInstrument();
		        } catch (ObjectNotFoundException e) {
		            e.printStackTrace();
		        	announceNoObject(e);
		        	return false;
		          } catch (ObjectIOException e) {
		            e.printStackTrace();
		        	announceIOError(e);
		        	return false;
		        }

	        	  		   
			}
	    	  // The caller passes only the three types above, so one of them has set instrument
	    	  // before this comparison.
	    	  ObservingRun obsRun= folderView_.getFolder ().findObsRun();
	    	  if(!instrument.equals(obsRun.getInstCode())){
	    		  return false;
	    		  
	    	  }
			return true;
		}
	  
	
}
