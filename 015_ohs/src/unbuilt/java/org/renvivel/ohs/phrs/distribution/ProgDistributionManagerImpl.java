package org.renvivel.ohs.phrs.distribution;

import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.EsoUser;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.dfs.OpcReferee;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.ObjectIOException;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.phrs.common.OpcSubpanel;
import org.renvivel.ohs.phrs.common.ProgrammeContainer;
import org.renvivel.ohs.phrs.common.RefereeContainer;

/**
 * Distributes proposals to OPC subpanels and to the referees of each subpanel.
 */
public class ProgDistributionManagerImpl 
        implements ProgDistributionManager {

  private static Category stdlog_ = Category.getInstance(ProgDistributionManagerImpl.class);

  public static final int MAX_REF_NUM = 3;
  private OpcSubpanel opcSubpanelList_[];
  private RefereeContainer[] referees_;

  private OpcSubpanel opcSubpanel_;

  private char panelValues_[];
  private int subpanelValues_[];

  public ProgDistributionManagerImpl( String period )
          throws ObjectNotFoundException,
          ObjectIOException {

    // all possible panels
    panelValues_ = OpcSubpanel.getPanelValues( period );
    // all possible subpanels
    opcSubpanelList_ = OpcSubpanel.getAllSubPanels( period );

    // get subpanelvalues for all possible subpanels
    subpanelValues_ = OpcSubpanel.getSubpanelValues( period );
  }


/**
 * checks whether the referee's surname matches one of the applicants.
 * @return boolean true if referee not applicant; false otherwise.
 */
protected boolean checkRefereeAgainstPiCois( RefereeContainer ref,
                                             ProgrammeContainer progContainer ) {

    // Compares surnames only, ignoring case, so a referee who merely shares a surname with any
    // applicant is also rejected.
    String refName = ref.getReferee().getUser().getSurnameDL();
    EsoUser[] applicants = progContainer.getApplicants();

    for( int i = 0; i < applicants.length; i++) {
        if( refName.equalsIgnoreCase(applicants[i].getSurnameDL()) ) {
          stdlog_.debug( refName+"referee is applicant:skip");
          return false;
        }
    }
    return true;
}
/**
 * checks if the country code of referee and PI are the same.
 * if yes this is a COI situation so we don't assign it
 */
protected boolean checkCountryCode( RefereeContainer ref,
                                    ProgrammeContainer progContainer ) {
    EsoUser pi = progContainer.getPI();
    String cc_ref = ref.getReferee().getUser().getCountryCode();
    String cc_pi = pi.getCountryCode();
    // A referee with no country code always passes this check, while a null PI code never matches
    // a non-null referee code.
    if( (cc_ref != null) && (cc_ref.equals(cc_pi)) ) {
        stdlog_.debug( cc_ref+" referee country is pi country: skip");
        return false;
    }
    return true;
}

/**
 * Works on referees_, which distributeToReferees rebuilds for each subpanel, leaving it empty when
 * the subpanel has no referees.
 */
protected RefereeContainer[] getOrderedReferees() {
    return getOrderedReferees( referees_, false);
}

/**
 * Returns the referees sorted by ascending assignment count, counting large-programme assignments
 * when isCountLarges is true and all assignments otherwise.
 */
protected RefereeContainer[] getOrderedReferees( RefereeContainer[] list,
                                                boolean isCountLarges ) {

    int numOfRef = list.length;
    int index = 0;
    RefereeContainer[] results = new RefereeContainer[numOfRef];

    Vector ref_v = new Vector();
    for( int j = 0; j < numOfRef; j++) {
        ref_v.addElement(list[j]);
    }

    while( !ref_v.isEmpty() ) {
      // 10000 is the starting minimum, so a referee already holding 10000 or more assignments is
      // never picked and a null slot ends up in the result.
      int min = 10000;
      RefereeContainer refWithMin = null;
      for( int j = 0; j < ref_v.size(); j++) {
        RefereeContainer ref = (RefereeContainer) ref_v.elementAt(j);
        int num = 0;
        if( isCountLarges)
          num = ref.getCurrNumLargeAssigned();
        else
          num = ref.getCurrNumAssigned();

        if( num < min ) {
          min = num;
          refWithMin = ref;
        }
      }
      // Removes the current minimum so each pass picks the next lowest; ties keep list order
      // because only a strictly smaller count replaces the pick.
      ref_v.removeElement( refWithMin );
      results[index] = refWithMin;
      index++;
    }
    return results;
}

/**
 * assigns up to MAX_REF_NUM referees of the current subpanel to a normal
 * proposal, preferring referees with fewest assigned proposals, and picks
 * as primary the one with fewest primary assignments.
 */
protected void assignNormal( ProgrammeContainer progContainer )
          throws ObjectIOException,
                 ObjectNotFoundException {

    RefereeContainer[] sortedReferees = getOrderedReferees();

    // first, add a maximum of 3 referees to the proposal.
    // take care of COI and subpanel refereeship
    for( int i  = 0; i < sortedReferees.length; i++) {
        if( checkRefereeAgainstPiCois( sortedReferees[i], progContainer )) {
            if( checkCountryCode( sortedReferees[i], progContainer) ) {
                if( progContainer.getRefereesNumber() < MAX_REF_NUM)
                    progContainer.addReferee( sortedReferees[i] );
            }
        }
    }

    // if we have still less than MAX_REF_NUM referees assigned, then drop
    // the country code check and retry the assignement.
    if( progContainer.getRefereesNumber() < MAX_REF_NUM) {
        // The list is re-sorted here but no counts change in between, so the order matches the
        // first pass.
        RefereeContainer[] sortedReferees1 = getOrderedReferees();
        for(int i=0; i < sortedReferees1.length; i++) {
          if( progContainer.getRefereesNumber() < MAX_REF_NUM) {
              // Skips referees already added in the first pass so the same referee is not added
              // twice.
              if( ! progContainer.isReferee( sortedReferees1[i] ) ) {
                  if( checkRefereeAgainstPiCois( sortedReferees1[i],
                                                 progContainer) )
                      progContainer.addReferee( sortedReferees1[i] );
              }
          }
        }
    }

    // now, among the local referees, we must find the primary one.
    RefereeContainer[] refs = progContainer.getReferees();
    // Only referees whose country differs from the PI's can become primary; if every assigned
    // referee shares it, the primary is set to null.
    int currVal = 10000;
    RefereeContainer newPrimary=null;

    for( int k = 0; k < refs.length; k++) {
        int num = refs[k].getCurrNumAssignedPrimary();
        // The strict comparison keeps the earliest of several referees with the same primary
        // count.
        if( num < currVal) {
            if( checkCountryCode( refs[k], progContainer) ) {
              currVal = num;
              newPrimary = refs[k];
            }
        }
    }

    progContainer.setPrimaryReferee( newPrimary );
}

/**
 * returns the OPC subpanel with the given panel and subpanel number, or null.
 */
private OpcSubpanel findOpcSubpanel( char panel, int subpanelNo ) {
    for(int n=0; n < opcSubpanelList_.length; n++) {
        OpcSubpanel local = opcSubpanelList_[n];
        if( local.getPanel() == panel)
          if( local.getSubpanel() == subpanelNo)
            return local;
    }
    return null;
}

/**
 * one referee per panel will be added.
 * and primary referee 'll be the one taken from the panel
 * of the current opc subpanel
 */
protected void assignLarge( ProgrammeContainer progContainer)
          throws ObjectIOException, ObjectNotFoundException {

    boolean opcRepresentativeFound = false;

    stdlog_.debug("assignLarge method ");

    // Takes one referee from each panel, using the subpanel with the same number as the current
    // subpanel.
    for( int n=0; n < panelValues_.length; n++) {
        char panel = panelValues_[n];

        // find opc-subpanel corresponding to the panel in question
        OpcSubpanel local = findOpcSubpanel( panel, opcSubpanel_.getSubpanel() );

        // A panel with no matching subpanel number aborts the whole large assignment, while a
        // subpanel with no members is just skipped.
        if( local == null ) {
          throw new ObjectNotFoundException("panel not found");
        }

        OpcReferee[] opcMembers = local.getOpcMembers();
        OpcReferee targetTemp = null;
        if( opcMembers == null || opcMembers.length <= 0)
          continue;

        stdlog_.debug("referees number: "+opcMembers.length);
        // The containers are built fresh from the members, so the large-assignment counts used for
        // ordering come from each new container.
        RefereeContainer[] refs = new RefereeContainer[opcMembers.length];
        for( int k = 0; k < opcMembers.length; k++) {
            refs[k] = new RefereeContainer( opcMembers[k] );
        }
        RefereeContainer[] sortedReferees = getOrderedReferees( refs, true);

        stdlog_.debug("referees ordered number: "+sortedReferees.length);

        // 1st only take a referee and try to add him to the proposal.
        // take care of coi
        for( int i = 0; i < sortedReferees.length; i++) {
            RefereeContainer ref = sortedReferees[i];
            if( checkRefereeAgainstPiCois( ref, progContainer ) ) {
              if( checkCountryCode( ref, progContainer) ) {
                progContainer.addReferee(ref);
                // compare with my referee panel: assign the primary here
                if( (!opcRepresentativeFound) &&
                    (panelValues_[n] == opcSubpanel_.getPanel()) ) {
                    progContainer.setPrimaryReferee( ref );
                    opcRepresentativeFound = true;
                }
                // Stops after the first referee that passes both checks, so each panel contributes
                // at most one.
                break;
              }
            }
        }
    }
}

/**
 * removes the current referees of the proposal, assigns new ones
 * depending on whether it is large or normal, and stores them.
 */
protected void assignProposal( ProgrammeContainer progContainer)
          throws ObjectIOException, ObjectNotFoundException {

    // Clears the old referees first so that redistributing replaces the assignment instead of
    // adding to it.
    progContainer.removeReferees();

    if( progContainer.getProgramme().isLarge() )
         assignLarge( progContainer);
    else
         assignNormal( progContainer);

    // Stores the new assignment, so an exception thrown during assignment leaves the cleared state
    // unsaved.
    progContainer.updateReferees();
}

public void distributeAllToOpcSubpanels( String period,
                                     boolean considerPriority )
          throws ObjectIOException,
                 ObjectNotFoundException {

    // for each panel
    PhrsObjectManager objManager = PhrsObjectManager.getObjectManager();

    // For each panel, normal programmes and large programmes are each spread over the subpanels in
    // turn, each group starting from the first subpanel again.
    for( int m = 0; m < panelValues_.length; m++) {

         // distribute all the normal proposal
         char panelValue = panelValues_[m];
         // create a query
         String where = Phase1SelectStmt.wcProgramme( panelValue, period,
                                                      false, considerPriority );
         String tabs = Phase1SelectStmt.wcProgrammeTables();
         // select normal proposals, register them and create container for them
         StorableObject[] progArray = objManager.register( OpcDbaseMgr.getInstance().
                                      getObj( tabs, where, ObsProgramme.class) );
         // Downcasts every registered object; this relies on the query returning only ObsProgramme
         // objects.
         ObsProgramme[] sourceArray = new ObsProgramme[ progArray.length ];
         for( int i=0; i< progArray.length; i++)
            sourceArray[i] = (ObsProgramme) progArray[i];

         stdlog_.debug("Distribute "+sourceArray.length+" normal programmes");
         ProgrammeContainer[] normalCont = getContainerArray( sourceArray);
         distributeProposals( normalCont);

         // Now, the same for large proposals
         where = Phase1SelectStmt.wcProgramme( panelValue, period,
                                               true, considerPriority);
         progArray = objManager.register( OpcDbaseMgr.getInstance().
                       getObj( tabs, where, ObsProgramme.class) );
         sourceArray = new ObsProgramme[ progArray.length ];

         for( int i=0; i< progArray.length; i++) {
            sourceArray[i] = (ObsProgramme) progArray[i];
         }

         stdlog_.debug("Distribute "+sourceArray.length+" large programmes");
         ProgrammeContainer[] largeCont = getContainerArray( sourceArray);
         distributeProposals( largeCont);
    } // for
}

// assigns the subpanels round robin to the given proposals
private void distributeProposals( ProgrammeContainer[] startCont)
        throws ObjectNotFoundException,
        ObjectIOException {

    // note: method updates DB

    int subpanelIndex = 0;

    // start updating subpanels
    if( startCont != null ) {
        for( int n=0; n<startCont.length; n++) {
            // Round robin: with subpanel values {1,2,3} and five proposals, they get 1,2,3,1,2.
            int subpanelVal = subpanelValues_[subpanelIndex];
            startCont[n].getProgramme().setOpcSubpanel( subpanelVal);
            // Each programme is written to the database at once, so a failure midway leaves the
            // earlier ones updated.
            startCont[n].updateProgramme();
            subpanelIndex++; // subpanelIndex change with step of 1,2,3 ..,n;
            if( subpanelValues_.length <=  subpanelIndex)
                subpanelIndex = 0;
        }
    }
}

public void distributeToRef( String period)
         throws ObjectIOException,
                ObjectNotFoundException{

  distributeAllToReferees( period);
}

/**
 * Runs with priority considered first and then without it; the second run assigns subpanels again
 * to whatever programmes its query returns.
 */
public void distributeToPanels( String period)
          throws ObjectIOException,
                 ObjectNotFoundException {

  stdlog_.debug("distributeToPanels "+period);
  // first considering the priority
  distributeAllToOpcSubpanels( period, true);
  // then without considering it
  distributeAllToOpcSubpanels( period, false);

}

public void distributeAllToReferees( String period )
          throws ObjectIOException,
                 ObjectNotFoundException {

    // for each sub-panel distribute its proposals to the referees

    PhrsObjectManager objManager = PhrsObjectManager.getObjectManager();

    if( opcSubpanelList_ != null ) {
        for( int n=0; n<opcSubpanelList_.length; n++) {
            OpcSubpanel opcSubpanel = opcSubpanelList_[n];
            //build the programmes
            String where = Phase1SelectStmt.wcProgramme( opcSubpanel.getPanel(),
                                                         opcSubpanel.getSubpanel(),
                                                         period);
            // register fetched proposals and create container for them
            StorableObject[] progArray = objManager.register(
                    OpcDbaseMgr.getInstance().getObj( null, where, ObsProgramme.class) );
            // The query has no table list here, unlike the subpanel distribution query, which
            // passes the programme tables.
            ObsProgramme[] sourceArray = new ObsProgramme[ progArray.length ];
            for( int i=0; i< progArray.length; i++) {
                  sourceArray[i] = (ObsProgramme) progArray[i];
            }
            ProgrammeContainer[] contArray = getContainerArray( sourceArray);

            distributeToReferees( opcSubpanel, contArray );
        }
    }
}

/**
 * wraps the programmes in containers; programmes whose container cannot
 * be created are logged and skipped. Returns null for a null or empty array.
 */
ProgrammeContainer[] getContainerArray( ObsProgramme[] sourceArray) {

  Vector src = new Vector();
  ProgrammeContainer[] destArray = null;

  // Returns null for a null or empty input rather than an empty array; distributeProposals accepts
  // null.
  if( sourceArray != null && sourceArray.length > 0) {
      ProgrammeContainer[] dest = new ProgrammeContainer[sourceArray.length] ;
      // create a array of containers.
      for(int k=0; k < sourceArray.length; k++) {
          // A programme whose container cannot be built is logged and left out, so the result can
          // be shorter than the input.
          try {
            src.addElement( new ProgrammeContainer( sourceArray[k]));
          } catch( Exception e) {
            stdlog_.error( " Error in program "+sourceArray[k].getProposalID(), e);
          }
      }
      destArray = new ProgrammeContainer[src.size()];
      src.copyInto( destArray );
  }
  return destArray;
}

/**
 * assigns referees to all given proposals which belong to the given subpanel.
 */
public void distributeToReferees(
       OpcSubpanel opcSubpanel, ProgrammeContainer[] progContainers )
          throws ObjectIOException,
                 ObjectNotFoundException {

  if( opcSubpanel == null ) return;
  if( progContainers == null ) return;

  // Sets opcSubpanel_ for assignLarge; this makes the instance stateful and unsuitable for
  // concurrent distribution.
  opcSubpanel_ = opcSubpanel;

    OpcReferee[] opcReferees = opcSubpanel.getReferees();
    // building some referees LIST, adding some subpanel info.
    if( opcReferees != null && opcReferees.length > 0 ) {
        referees_ = new RefereeContainer[ opcReferees.length] ;
        for( int i=0; i< opcReferees.length; i++) {
            referees_[i] = new RefereeContainer( opcReferees[i]);
        }
    } else {
        referees_ = new RefereeContainer[0];
    }

    char myPanel = opcSubpanel_.getPanel();
    int mySP = opcSubpanel_.getSubpanel();
    int length = progContainers.length;
    stdlog_.debug( " Panel: "+myPanel+" Subpanel: "+mySP);
    stdlog_.debug( "Begin to distribute "+length+" proposals");
    // Only proposals whose panel letter and subpanel match this subpanel are assigned; the others
    // are logged and left untouched.
    for( int i =0; i< length; i++ ) {
        // Uses the first character of the panel string, so an empty panel string throws.
        char propPanel = progContainers[i].getProgramme().getPanel().charAt(0);
        // must check bot panel and subpanel to be correct
        int propSubPanel = progContainers[i].getProgramme().getOpcSubpanel();
        if( (myPanel == propPanel) && (mySP == propSubPanel) ) {
            stdlog_.debug( "assign "+i+" proposal ");
            assignProposal( progContainers[i] );
        }
        else {
            stdlog_.debug( "skip "+i+"proposal: panel "+
              progContainers[i].getProgramme().getPanel().charAt(0)+
            " subpanel: "+
            progContainers[i].getProgramme().getOpcSubpanel() );
        }
    }
    stdlog_.debug( "End distribution to referees");
}

}
