/*
 * Moves the folder selected in the hierarchy view under the folder picked from this menu.
 * actionPerformed refuses an empty selection, a top-level folder or a target with a different
 * instrument, then moves the directory through Persistence. If the target belongs to another
 * observing run and the folder holds observation blocks, IncrementalMove clears their finding
 * charts one block per step. Lookup and I/O failures are shown in error dialogs on the view's
 * top-level window.
 */
package org.renvivel.ohs.phase2.apps.p2pp;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;

import org.renvivel.ohs.apps.actions.IncrementalAction;
import org.renvivel.ohs.apps.actions.IncrementalActionAutomaton;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.p2pp.Folder;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

public class MoveDirectoryMenuHandler
  extends HierarchicalMenu
{
    /**
     * Source of the selected folder and the parent window for error dialogs.
     */
    HierarchyView hView_;
    private JFrame parentFrame_;

    
    public MoveDirectoryMenuHandler(JFrame parentFrame, Media m,  HierarchyView hView, JMenu dirMenu)
    {
	super(m,dirMenu,hView,"Move");

	hView_ = hView;
	parentFrame_ = parentFrame;
    }

    public void actionPerformed(ActionEvent ev)
    {
	try{
	
	    Object item = null;
	
	    
	    Folder toMove = hView_.getSelectedFolder();


	    if (toMove == null){
	
		JOptionPane.showMessageDialog(
					      parentFrame_,
		                              new Object[]{"There is no selected folder.","Which folder should be moved?" ," ",
					      "Move failed."},
					      "Nothing selected",
					      JOptionPane.ERROR_MESSAGE);
		return;
	    }

	    ObservingRun or = toMove.getObsRun();

	
	    // Observation block ids are collected from the folder's summaries before the move. Each
	    // summary's "Id" property is parsed as a Long, and only ids that Config maps to
	    // ObservationBlock are kept.
	    Summary [] sumArray = toMove.getSummaryInformation();


	    Vector obsBlocks = new Vector();


	    if (sumArray != null) {

		for (int i = 0; i < sumArray.length; i++) {
	    
		    Long id = new Long(sumArray[i].getPropertyValue("Id").toString());
	    
		    Class dbClass =  Config.getCfg().getClassFromId(id);
	    
		    if (dbClass.equals(ObservationBlock.class)) {
			obsBlocks.addElement(id);
		    }
	    	    
		}

	    }	
	
	    DirectoryNode tmpdir =toMove.getNode();
	    DirectoryNode toParent = tmpdir.getParent();

	    // A folder is top-level when it has no parent or its parent has no parent. For example, a
	    // folder directly under the root has the root as parent, and the root's parent is null, so
	    // the move is refused.
	    if(toParent == null || toParent.getParent() == null) {
		JOptionPane.showMessageDialog(parentFrame_,
					      new Object[] {"You cannot move top-level folders", " " ,"Move failed"}, 
					      "Move failed",
					      JOptionPane.ERROR_MESSAGE);
		return;
	    }

	    Persistence tmpPers = Persistence.getInstance();

	
	    // the folder chosen in the menu becomes the new parent
	    DirectoryNode newParentDir = getNodeFromMenuItem(ev.getSource());

	
	    // A false result abandons the move before anything is changed.
	    if(!checkSameInstrument(toParent, newParentDir))
		return;
	
	    tmpPers.moveDirectory(getMedia(),tmpdir, newParentDir);
	
	    // OBs moved to another run lose their finding charts
	    if (!checkSameRun(toParent, newParentDir) && obsBlocks.size() >0) 
                {
		    // Copies the collected ids into an array, the form IncrementalMove takes.
		    Long[] obsBlockIds = new Long[obsBlocks.size()]; 
		    obsBlocks.copyInto(obsBlockIds);
		
		
		    // Hands the chart clearing to an IncrementalActionAutomaton titled "Moving..." on the
		    // parent frame, together with the run read from the folder before the move.
		    IncrementalActionAutomaton iaa = new IncrementalActionAutomaton(new IncrementalMove(obsBlockIds,or),parentFrame_,"Moving...");
		}
	
	}catch(ObjectNotFoundException objEx)
	    {
		ErrorMessages.announceNoObject(hView_.getTopLevelAncestor(),objEx);
	    }
	catch(ObjectIOException e)
	    {
 		ErrorMessages.announceIOError(hView_.getTopLevelAncestor(),e);

	    }

    }





    /**
     * Step-wise action over the block ids. Step i loads block i from LOCAL media and sets its
     * finding charts to null.
     */
    public class IncrementalMove implements IncrementalAction
    {
	private Long[] idLongs_;
	private ObservingRun obsRun;
    
	public IncrementalMove(Long[] longs, ObservingRun or)
	{
	    idLongs_ = longs;
	    obsRun = or;
	
	}
    
	/**
	 * The count of remaining steps comes from ObjUtils.howManyNotNull over the id array and the
	 * available steps.
	 */
	public int getNumStepsRemaining(int stepsAvail)
	{
	    int res = 0;
    
	    res = ObjUtils.howManyNotNull(idLongs_,stepsAvail);
    
	    return res;
	}
    
	public void startOfAction() {}
	
	public void endOfAction() {}
	
	
	public void performStep(int step)
	{
	    // Null ids are skipped, so that step does nothing.
	    if (idLongs_[step] != null) doMove(idLongs_[step]);
	}

    
	/**
	 * The Long from the array is unboxed into objKey. Failures are reported here and not thrown,
	 * so one missing block does not stop the remaining steps.
	 */
	public void doMove(long objKey)
	{
	
	    try {
	    
		ObjectManager om = ObjectManager.getObjectManager();
	    
		Class ipClass = ObservationBlock.class;

		ObservationBlock obBack = (ObservationBlock) om.getBusObj(Media.LOCAL,objKey,ipClass);
		ObservationBlock ob1 = obBack;
	    
		ob1.setFindingCharts(null);
	   		
	    }catch(ObjectNotFoundException objEx)
		{
		    objEx.printStackTrace();
		    ErrorMessages.announceNoObject(parentFrame_,objEx);
		}
	    catch(ObjectIOException e)
		{
		    ErrorMessages.announceIOError(parentFrame_,e);
	    
		}
	
	}
    
    
    }
}
