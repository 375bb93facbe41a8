package org.renvivel.ohs.phrs.actions;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.SimpleInputDialog;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.phase1.DbaseHandlerOpcReferee;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.Cycle;
import org.renvivel.ohs.dfs.EsoUser;
import org.renvivel.ohs.dfs.OpcReferee;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phrs.common.RefereesByPanel;
import org.renvivel.ohs.phrs.common.SimpleGuiUtil;

/**
Assigns a selection of referees from a source cycle to a destination cycle.
*/


public class AssignRefToCycle extends ActionSuperclass {

  // a frame to use as a parent to dialog boxes
  private JFrame parentFrame_;
  Vector refereeList_=null;
  private static final String rcsid = "$Id: AssignRefToCycle.java,v 1.9 2004/10/05 13:28:04 asmith Exp $";
  private static Logger stdlog_ = Logger.getLogger(AssignRefToCycle.class);

  public AssignRefToCycle(
    JFrame parentFrame,
    String title) {

    super(parentFrame, title);
    parentFrame_ = parentFrame;
    refereeList_ = new Vector();

  }

  /**
   * Copies the referees selected by the user from a source cycle
   * to a destination cycle.
   */
  public void actionPerformedImpl(ActionEvent event) {

    // set a busy cursor
    Cursor currentCursor = parentFrame_.getCursor();
    parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    try {

      // The selection list is shared with the checkbox listeners, so it is cleared before each run
      // to drop picks from an earlier run.
      refereeList_.removeAllElements();

      // ask for source/destination Cycle
      Cycle sourceCycle_ = SimpleGuiUtil.getCycleViaDialog(parentFrame_, "Cycle source");
      if (sourceCycle_ != null) {
        Cycle destinationCycle_ = SimpleGuiUtil.getCycleViaDialog(parentFrame_, "Cycle destination");

        if (destinationCycle_ != null) {

          stdlog_.debug("Assigning referees from cycle " + sourceCycle_.getLabel() +
          " to cycle " + destinationCycle_.getLabel());

          // read the referee counts of both cycles
          
          String sql = Phase1SelectStmt.selCountReferees(
            sourceCycle_.getCycleId());
          // The counts read here are not kept; only the queries run.
          DBdataHelper.getInstance().readIntValue(sql);

          sql = Phase1SelectStmt.selCountReferees(
            destinationCycle_.getCycleId());
          DBdataHelper.getInstance().readIntValue(sql);

          // An empty array comes back when the user cancels the referee dialog, so the loop below
          // does nothing.
          OpcReferee[] selectedRef_ = getRefereesFromGui( sourceCycle_);

          // for each referee selected from the list, check if the 
          // referee is already present in the destination cycle

          for (int i = 0; i < selectedRef_.length; i++) {
            OpcReferee newRef=selectedRef_[i];
            // The user is taken from the source-cycle referee; its table id with the destination
            // cycle id gives the id looked up next.
            EsoUser usr=newRef.getUser(); // user object from the source cycle
            OpcReferee refFound=null;
          
            // A missing referee shows up as ObjectNotFoundException, which is caught and logged so
            // this referee is still assigned and the loop goes on.
            try{
                 // ask the handler if the referee is already in destination cycle,
		 // try its unique ID
		 
                 refFound=(OpcReferee) OpcDbaseMgr.getInstance().
		                  getObj(Config.getCfg().tableToUniqueId(
		                  DbaseHandlerOpcReferee.idForPhase1Referee(usr.getTableId(),
				  destinationCycle_.getCycleId()),OpcReferee.class),
                               OpcReferee.class);
		
		}
		catch(ObjectNotFoundException e) {
		  stdlog_.info("Referee "+newRef.getRefereeAcronym()+
		                                  " not found in cycle "+destinationCycle_.getLabel());
		}
		if(refFound==null) {
			// check first if there's a valid affiliation for this referee!
			int ir=UpdateAffiliations.updateUserAffiliation(destinationCycle_, usr, true);
			if(ir==0){
			updateReferee(destinationCycle_,newRef);
			}
			else{
			JOptionPane.showMessageDialog(parentFrame_,
			  "Referee "+newRef.getRefereeAcronym()+
			   " not assigned to cycle "+destinationCycle_.getLabel()+":\n missing affiliation ");
			}
		}
		else{
		 JOptionPane.showMessageDialog(parentFrame_,
                        "Referee "+newRef.getRefereeAcronym()+
		        " already assigned in cycle "+destinationCycle_.getLabel());
		}
		
                
          }
	  // Shown after every run, also when no referee was picked or every one was skipped.
	  JOptionPane.showMessageDialog(parentFrame_,
                        "Referee assignement done ");

        }
      }
    }
    catch (ObjectIOException ec) {
      // Errors thrown outside the per-referee lookup stop the whole loop; referees written before
      // stay written.
      stdlog_.error("", ec);
    }
    catch (ObjectNotFoundException en) {
      stdlog_.error("", en);
    }
    finally {
      parentFrame_.setCursor(currentCursor);
    }

  }


  /**
   * select a subset of referees from a given phase1 cycle, using a dialog box.
   */
  private OpcReferee[] getRefereesFromGui(Cycle cycle_ ) throws ObjectNotFoundException,ObjectIOException {
    SimpleInputDialog inp = null;
    StorableObject[] refList = null;

      
      // get all the referees in the cycle.
      StorableObject[] allObjects = OpcDbaseMgr.getInstance().getObj(null,
         Phase1SelectStmt.wcRefereesByCycle( cycle_.getCycleId()),
           org.renvivel.ohs.dfs.OpcReferee.class);
           
      OpcReferee[] references =
        new OpcReferee[allObjects.length];
     for ( int i=0; i<allObjects.length; i++) {
        // Every stored object is taken to be an OpcReferee, as the query asks for that class.
        references[i] = (OpcReferee)allObjects[i];
        stdlog_.debug(references[i].getEmail());
      }

      // group them by panel
      RefereesByPanel[] refListByPanel = RefereesByPanel.groupReferees(
         references);

    // create a panel with one checkbox per referee in the cycle
   int numCol = 0;
   int numRow = 0;


    JPanel mainPanel = new JPanel();
    JPanel ppp = new JPanel();
    JPanel ppp1 = new JPanel();
    // One pick-all checkbox per panel, indexed like refListByPanel.
    JCheckBox[] panelPickButton = new JCheckBox[ refListByPanel.length];

    JCheckBox[] refereeButtonList = null;

    Object ob;

    // one row of referee checkboxes per panel
    for (int i = 0; i < refListByPanel.length; i++) {
      // each panel has a pick all checkbox
      refereeButtonList =
        new JCheckBox[ refListByPanel[i].getReferees().length];

      for (int j = 0; j < refereeButtonList.length;  j++) {
        refereeButtonList[j] =
          new JCheckBox(refListByPanel[i].getReferees()[j].getRefereeAcronym());
        // Each listener holds its own referee, so toggling a box adds it to or removes it from
        // refereeList_.
        refereeButtonList[j].addItemListener(
          new RefereeSelectListener(refListByPanel[i].getReferees()[j]));

      }

      panelPickButton[i] =
        new JCheckBox(refListByPanel[i].getName());
      // The pick-all listener gets the array for this panel only; a new array is built each turn
      // of the loop.
      panelPickButton[i].addItemListener(
        new PanelSelectListener(refereeButtonList));
      ob = panelPickButton[i];
      ((JComponent) ob).setBorder(new EtchedBorder());
      // Set on every turn of the loop, but only one border results.
      mainPanel.setBorder(new EtchedBorder());
      JPanel sep = new JPanel();
      JLabel lab = new JLabel(" Panel ");

      sep.add(lab);
      sep.add(panelPickButton[i]);

      mainPanel.add(sep);
      JPanel xxx = new JPanel();
      xxx.setBorder(new EtchedBorder());
      xxx.setBorder(new EtchedBorder());

      for (int index = 0; index < refereeButtonList.length; index++) {
        refereeButtonList[index].setAlignmentX(JComponent.LEFT_ALIGNMENT);
        xxx.add( refereeButtonList[index]);

      }

      ppp1.add(xxx);

    }

    JPanel mm = new JPanel();
    JPanel mm1 = new JPanel();
    mm1.setLayout(new BoxLayout(mm1, BoxLayout.Y_AXIS));
    mm.setLayout(new BoxLayout(mm, BoxLayout.Y_AXIS));
    ppp.setLayout(new BoxLayout(ppp, BoxLayout.X_AXIS));
    ppp.add(mainPanel, "WEST");
    ppp.add(ppp1);
    
    // The layout is set after ppp1 is filled; the boxes stay in the order they were added.
    ppp1.setLayout(new BoxLayout(ppp1, BoxLayout.Y_AXIS));
    mm.add(ppp);
    mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
    stdlog_.debug("SimpleInputDialog ");
    JPanel mx = new JPanel();
    JPanel lab2 = new JPanel();
    mm1.add(mm);
    inp = new SimpleInputDialog(parentFrame_, "Enter RefereeList",
      "Enter data : ", null, new Component[]{mm1});

    inp.show();
    stdlog_.debug("SimpleInputDialog show");
    // choice 0 means the user confirmed the dialog
    if (inp.getUserChoice() == 0) {
      // Order follows the order the boxes were ticked, not panel order.
      refList = (OpcReferee[]) refereeList_.toArray(new OpcReferee[ refereeList_.size()]);
    }
    else {
      refList = new OpcReferee[0];
    }

    return (OpcReferee[]) refList;
  }
  
  private void updateReferee( Cycle cycle, OpcReferee ref)
       throws ObjectIOException,ObjectNotFoundException
  { 
    // The source referee is copied so its cycle fields stay unchanged.
    OpcReferee  newRef=(OpcReferee)ref.copy();
    newRef.setCycleId( cycle.getCycleId());
    newRef.setCycleLabel( cycle.getLabel());
    // get the unique ID for this referee from its user and cycle
    newRef.updateIdFromUserCycle();
    
    // Writes the copy as a new referee of the destination cycle.
    OpcDbaseMgr.getInstance().writeObj(newRef,
      org.renvivel.ohs.dfs.OpcReferee.class);

  }
  
  /**
   * Keeps the list of selected referees in step with a referee checkbox.
   */

  public class RefereeSelectListener
    implements ItemListener {

    OpcReferee referee_ = null;

    public RefereeSelectListener(
      OpcReferee referee_) {

      this.referee_ = referee_;

    }

    /**
     * called when the checkbox of a referee is toggled
     */
    public void itemStateChanged(ItemEvent e) {

      if (e.getStateChange() == ItemEvent.SELECTED) {

        // A referee is added on every SELECTED event, so reselecting the same box adds it again.
        refereeList_.addElement(referee_);
      }
      else if (e.getStateChange() == ItemEvent.DESELECTED) {
        // Every equal entry is tested, but removing at i shifts the next element into i, so the
        // element right after a removed one is not checked.
        for (int i = 0; i < refereeList_.size(); i++) {
          if (((OpcReferee) refereeList_.elementAt(i)).equals(referee_)) {
            refereeList_.removeElementAt(i);
          }
        }
      }
    }
  }

  /**
   * Selects or deselects all referee checkboxes of a panel.
   */

  public class PanelSelectListener
    implements ItemListener {
    JCheckBox[] refereeButtonList_ = null;

    public PanelSelectListener(JCheckBox[] refereeButtonList_) {

      this.refereeButtonList_ = refereeButtonList_;

    }

    /**
     * called when the checkbox of a panel is toggled
     */
    public void itemStateChanged(ItemEvent e) {

      // select All in the panel button is SELECTED
      if (e.getStateChange() == ItemEvent.SELECTED) {

        for (int i = 0; i < refereeButtonList_.length; i++) {

          // modify all the referees checkboxes in the panel
          refereeButtonList_[i].setSelected(true);

        }

      }

      // select All in the panel button is DESELECTED
      else if (e.getStateChange() == ItemEvent.DESELECTED) {

        for (int i = 0; i < refereeButtonList_.length; i++) {

          // modify all the refereecheckboxes in the panel
          refereeButtonList_[i].setSelected(false);
        }

      }

    }
  }

}
