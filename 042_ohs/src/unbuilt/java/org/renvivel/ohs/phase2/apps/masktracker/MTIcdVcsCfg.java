package org.renvivel.ohs.phase2.apps.masktracker;

import java.awt.Component;

import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.phase2.apps.ot.gui.ExecutionSequenceBView;
import org.renvivel.ohs.phase2.apps.ot.gui.OTViewManager;
import org.renvivel.ohs.phase2.icdVcs.IcdVcsCfg;

/**
 * Extends:
 * org.renvivel.ohs.phase2.icdVcs.IcdVcsCfg 
 */
public class MTIcdVcsCfg extends IcdVcsCfg 
{
	
	protected static Logger stdlog_ = 
        Logger.getLogger(MTIcdVcsCfg.class);
  
  /**
   * Converts the unique id to a table id and asks the execution sequence view for that object's
   * class.
   */
  public Class getObjType(long _fromUniqueId)
          
  {
    long _fromTblId = Config.getCfg().uniqueToTableId(_fromUniqueId);
    
    return ExecutionSequenceBView.getInstance().getView().getClassForId( _fromTblId );
  }
  
    public Class getObjectClassToSend()
    {
		    throw new IllegalArgumentException("Illegal Argument Exception. This method should not be called in OT");
    }
  
  public boolean hasValidSelection()
  {
    stdlog_.debug("ot.MyIcdVcsCfg: Has valid selection ");
    
    return ExecutionSequenceBView.getInstance().isOBSelected();
  }
  	
  /**
   * A missing queue selection is reported by throwing NullPointerException with a message for the
   * user. _numObjectsExpected is not used. The ids of the selected execution-sequence OBs are
   * returned. The cast requires the selected queue view to be a MaskQueueView.
   */
  public long[] getSelections( int _numObjectsExpected )
						throws NullPointerException
  {
    Object m = null;
    MaskQueueView mkQueueView =
        (MaskQueueView)OTViewManager.getOTViewMgr().getSelectedQueueView();
  		if( mkQueueView == null )
  		{
  			throw new NullPointerException("Plaease select a queue in the Open Queues Tab Pane" );
  		}
    mkQueueView.getSelectedExecSequenceOBIds();
    return mkQueueView.getSelectedExecSequenceOBIds();
  }
  
  /**
   * The expected class is ignored. This always returns the id of the selected queue.
   */
  public long getSelection( Class _expectedSelection )    
  {    
    return OTViewManager.getOTViewMgr().getSelectedQueue().getId();
  }
	
  /**
   * No parent component is supplied.
   */
  public Component getContainer()
  {
		return null;
  }


  /**
   * Returns the CCS server from the application configuration.
   */
  public String getCCSServer()  
  {
    return AppConfig.getAppConfig().getCCSServer();
  }




    		/**
		 * Determines if the configuration is Visitor Mode
		 * @return true if the configuration is in visitor mode
		 * false otherwise
		*/
		
		public boolean isInVisitorMode()
		{
			return Config.getCfg().isInVisitorMode();
		}

		/**
		 * Determines if the configuration is Engineering Mode
		 * @return true if the configuration is in Engineering mode
		 * false otherwise
		*/
		
		public boolean isInEngineeringMode()
		{
			return Config.getCfg().isInEngineeringMode();
		}


				/**
		 * Determines if the configuration is Clone Mode
		 * @return true if the configuration is in Clone mode
		 * false otherwise
		*/
		
		public boolean isInCloneMode()
		{
			return Config.getCfg().isInCloneMode();
		}


  /**
   * Returns the user name value held by the configuration.
   */
  public int getUserName()
  {
    return Config.getCfg().getUserName();  
  }
}
