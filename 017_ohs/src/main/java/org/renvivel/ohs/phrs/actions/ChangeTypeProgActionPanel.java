package org.renvivel.ohs.phrs.actions;

import javax.swing.JFrame;

import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

/**
 *  <p>
 *  This class changes the programme type 
 *  </p><p>
 *  Get programme from database and pass it to parent class
 *  NOTE: operates directly with the ObsProgramme db. 
 *  </p>
 *  
 */
public class ChangeTypeProgActionPanel extends ChangeTypeProgAction
{


	/**
		* Constructor needs the parent to define who generated the action
	 */
	public ChangeTypeProgActionPanel ( JFrame parentFrame,
									   DbbView view,
									   String command, String entityDescription )
	{
		super(parentFrame, view, command,entityDescription);
	}


	/**
	 * Retrive programme from database - DB accessed directly 
	 * @throws ObjectIOException 
	 * @throws ObjectNotFoundException 
	 */
	protected ObsProgramme retrieveProgramme( Integer lastChosenId ) throws ObjectNotFoundException, ObjectIOException
	{
        // The chosen id is ten times the table id plus a final digit, which is dropped here, e.g.
        // 12345 gives table id 1234.
        Long tableId = new Long( lastChosenId.longValue()/10);  // retrieve tableid
		// The table id is turned back into the unique id that getObj expects for ObsProgramme.
		ObsProgramme prog = (ObsProgramme) OpcDbaseMgr.getInstance().
            getObj( Config.getCfg().tableToUniqueId( tableId.longValue(), ObsProgramme.class ), ObsProgramme.class );

        return prog;
	}

}
