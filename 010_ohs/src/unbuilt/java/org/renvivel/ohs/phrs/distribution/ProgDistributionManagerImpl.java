/*
 * Splits observing proposals for one triad selection first among the OPC subpanels of each panel,
 * then among referees inside each subpanel. The constructor loads the panel letters, the subpanel
 * objects and the subpanel numbers, and all later calls read them. distributeToPanels walks every
 * panel and spreads its proposals round robin over the subpanel numbers, moving on when a
 * subpanel's referees are authors of the proposal. distributeAllToReferees or
 * distributeToRefereesByPanel then reads each subpanel's proposals and calls distributeToReferees.
 * That method sets the current subpanel and its referees in instance fields, which assignProposal
 * and its helpers read, so it must run before any assignment.
 */
package org.renvivel.ohs.phrs.distribution;

import java.util.TreeSet;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.EsoUser;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.phrs.common.OpcSubpanel;
import org.renvivel.ohs.phrs.common.ProgrammeContainer;
import org.renvivel.ohs.phrs.common.RefereeContainer;

/**
 * Keeps the subpanel setup for one triad selection plus per-run state: the current subpanel and
 * its referee list, both replaced on each distributeToReferees call.
 */
public class ProgDistributionManagerImpl implements ProgDistributionManager
{
      /**
     * The logging utility.
     */
    private static Category stdlog_ = Category.getInstance(
                              ((ProgDistributionManagerImpl.progDistManagerClass == null ?
                               (progDistManagerClass = loadClass("org.renvivel.ohs.phrs.distribution.ProgDistributionManagerImpl"))
                                     : ProgDistributionManagerImpl.progDistManagerClass)));
              
    /**
     * Upper limit on referees for a normal proposal, checked by both passes of assignNormal;
     * assignLarge does not check it.
     */
    public static final int MAX_REF_NUM = 3;
        
    /**
     * Set once by the constructor and searched by getAlternativePanel, getAllPanelAndOpcMember and
     * distributeAllToReferees.
     */
    private OpcSubpanel[]       opcSubpanelList_ = null;
    /**
     * Null until distributeToReferees runs; the no-argument getOrderedReferees dereferences it, so
     * assignNormal needs that call first.
     */
    private RefereeContainer[]  referees_        = null;
    /**
     * Null until distributeToReferees runs; getAllPanelAndOpcMember and getPrimaryLarge
     * dereference it.
     */
    private OpcSubpanel         opcSubpanel_     = null;          
    /**
     * Panel letters walked one by one in distributeAllToOpcSubpanels.
     */
    private char[]              panelValues_    = null;
    /**
     * Subpanel numbers cycled round robin by distributeProposals, which reads element 0 at once,
     * so it must not be empty when proposals exist.
     */
    private int[]               subpanelValues_ = null;

    public ProgDistributionManagerImpl(String triadSelection) 
                              throws ObjectNotFoundException, ObjectIOException 
    {
         // Each of the three lookups uses the same triadSelection; any exception they throw leaves
         // the object unbuilt.
         panelValues_ = OpcSubpanel.getPanelValues(triadSelection);
         setOpcSubpanelList(OpcSubpanel.getAllSubPanels(triadSelection));
         subpanelValues_ = OpcSubpanel.getSubpanelValues(triadSelection);
   
    }
             
    /**
     * if referee is applicant then pass over it 
     */
    protected boolean checkRefereeAgainstPiCois(RefereeContainer ref, 
                                                ProgrammeContainer prog)
    {
         // Only surnames are compared, ignoring case, so any applicant who shares the referee's
         // surname rejects that referee, even if they are different people.
         String refereeSurname = ref.getReferee().getUser().getSurnameDL();
         EsoUser[] applicants = prog.getApplicants();

         // With an empty applicant array the loop does nothing and the referee is accepted.
         for (int i = 0; i < applicants.length; i++)
         {
             if (refereeSurname.equalsIgnoreCase(applicants[i].getSurnameDL()))
             {
                 stdlog_.debug(refereeSurname +
                                    "referee is applicant:skip");
                 return false;
              }
         }
         return true;             
    }

    /**
     * if programme PI is of the same country as referee then reject it
     */
    protected boolean checkCountryCode(RefereeContainer ref, 
                                       ProgrammeContainer prog)
    {
         // The PI is dereferenced without a null check, so the programme must have one.
         EsoUser pi = prog.getPI();
                  
         String refCountryCode = ref.getReferee().getUser().getCountryCode();
         String piCountryCode = pi.getCountryCode();

         // A referee with no country code always passes; a null PI code also passes, because
         // equals(null) is false.
         if ((refCountryCode != null) && (refCountryCode.equals(piCountryCode)))
         {
              stdlog_.debug(refCountryCode + " referee country is pi country: skip");  
              return false;      
         }
         return true;
    }

    /** 
     * Returns the referees sorted by number of assigned proposals
     */
    protected RefereeContainer[] getOrderedReferees()
    {
        return getOrderedReferees(referees_, false);
    }

    /** 
     * Returns the referees sorted by number of assigned proposals
     */

    protected RefereeContainer[] getOrderedReferees(RefereeContainer[] referees, boolean isLarge)
    {
        // Selection sort by ascending count: each round removes the referee with the smallest
        // count. Ties keep list order because only a strictly smaller count replaces the current
        // pick. Example: counts A=2, B=0, C=2 give B, A, C. Cost is quadratic in the number of
        // referees.
        int length = referees.length;
       
        int index = 0;
        RefereeContainer[] ordered = new RefereeContainer[length];
        
        // Working copy, so removals leave the caller's array untouched.
        Vector originList = new Vector();
        for (int i = 0; i < length; i++)
        {
            originList.addElement(referees[i]);
        } 
  
        while (!originList.isEmpty())
        {
            int min = 10000;
            RefereeContainer minimal = null;

            // find referee with minimum assigned number of proposals
            for (int i = 0; i < originList.size(); i++)
            {
                RefereeContainer ref = (RefereeContainer) originList.elementAt(i);
                int number;
                // isLarge picks the large-proposal count instead of the normal count as the sort
                // key.
                if (isLarge)
                     number = ref.getCurrNumLargeAssigned();
                else
                     number = ref.getCurrNumAssigned();

                if (number < min)
                {
                    min = number;
                    minimal = ref;
                }
            }
            
            // removeElement drops the first element equal to the pick, so each round shrinks the
            // list by one.
            originList.removeElement(minimal);
            // move minimal referee into ordered array
            ordered[index] = minimal;
            index++;
        }
        return ordered;
    }
    
    protected void assignNormal(ProgrammeContainer prog) 
                               throws ObjectIOException, ObjectNotFoundException
    {
    
       // First pass, least-loaded referees first: a referee is taken only if no applicant shares
       // their surname, their country differs from the PI's, and the cap of three is not yet
       // reached.
       RefereeContainer[] ordered = getOrderedReferees();
    
       for (int i = 0; i < ordered.length; i++)
       {
           if ((checkRefereeAgainstPiCois(ordered[i], prog)) && 
               (checkCountryCode(ordered[i], prog)) &&
                 (prog.getRefereesNumber() < MAX_REF_NUM))
           { 
               prog.addReferee(ordered[i]);               
           
           }
       
       }  
       
       // if we do not have 3 referees lets review until we have 3     
       if (prog.getRefereesNumber() < MAX_REF_NUM)
       {          
           // Second pass, reached only when the first left fewer than three: it re-sorts referees_
           // from their current counts and drops the country check. It still skips applicants and
           // referees already on the proposal. Example: with five referees, four sharing the PI's
           // country, the first pass adds one and this pass adds two more.
           ordered = getOrderedReferees();
     
           for (int i = 0; i  < ordered.length; i++)
           {
                if (prog.getRefereesNumber() < MAX_REF_NUM)
                {
                   if (!prog.isReferee(ordered[i]))  
                   {
                         if (checkRefereeAgainstPiCois(ordered[i], prog))
                             prog.addReferee(ordered[i]);
                   }   
                }
           }     
        } 
       
     
       // Primary pick: among the assigned referees, the one with fewest primary assignments whose
       // country differs from the PI's; ties go to the earliest. If every assigned referee shares
       // the PI's country, minimal stays null and null is stored as primary.
       RefereeContainer[] assigned = prog.getReferees();

       int min = 10000;
       RefereeContainer minimal = null; 
       for (int i = 0;  i < assigned.length; i++)
       {
           int primary = assigned[i].getCurrNumAssignedPrimary();
           if (primary < min)
           {
                // if pass the check then assign as primary
                if (checkCountryCode(assigned[i], prog))
                {
                     min = primary;
                     minimal = assigned[i];
                }
           } 
       }
  
       prog.setPrimaryReferee(minimal); 
    }

    /**
     * Returns the first subpanel matching both panel letter and number, or null when none matches.
     */
    private OpcSubpanel findOpcSubpanel(char panel, int subpanel)
    {
          
          for (int i = 0;  i < getOpcSubpanelList().length; i++)
          {
              if ((getOpcSubpanelList()[i].getPanel() == panel) &&
                  (getOpcSubpanelList()[i].getSubpanel() == subpanel))
                  return getOpcSubpanelList()[i];
          }
          return null;
    }

    /**
     * Returns the first other subpanel of the same panel in list order, so with three or more
     * subpanels only one of them is ever chosen; null when the panel has a single subpanel.
     */
    private OpcSubpanel getAlternativePanel(OpcSubpanel subpanel)
    {
        for (int i = 0; i < getOpcSubpanelList().length; i++)
        {
            if ((getOpcSubpanelList()[i].getPanel() == subpanel.getPanel()) &&
                 (getOpcSubpanelList()[i].getSubpanel() != subpanel.getSubpanel()))
                 return getOpcSubpanelList()[i];
        }
        return null;
    }
    
    private RefereeContainer[] getAllPanelAndOpcMember()
    {
        // A TreeSet merges entries by natural ordering, so RefereeContainer must be comparable. A
        // person found as OPC member and as subpanel referee is kept once only if the two
        // containers compare equal.
        TreeSet members = new TreeSet();

        /* Collect all OPC members from every subpanel */ 
        for (int i = 0; i < getOpcSubpanelList().length; i++)
        {
              // OPC members of every subpanel in every panel are gathered, not just those of the
              // current panel.
              RefereeContainer[] opcMemb = getOpcSubpanelList()[i].getOpcMembers();
              
              for (int k = 0; k < opcMemb.length; k++)
              {
                  members.add(opcMemb[k]);
              }
        }         

        /* Add current subpanel referees */
        RefereeContainer[] subpanelRef = getCurrentOpcSubpanel().getReferees();
        for (int i = 0 ; i < subpanelRef.length; i++)
             members.add(subpanelRef[i]);

        /* Add referees from alternative subpanel in current panel */
        OpcSubpanel alternative = 
               getAlternativePanel(getCurrentOpcSubpanel());
 
        // When the current panel has no second subpanel, getAlternativePanel returns null and
        // no alternative referees are added.
        subpanelRef = (alternative == null) ? new RefereeContainer[0] : alternative.getReferees();
        for (int i = 0 ; i < subpanelRef.length; i++)
        {
             members.add(subpanelRef[i]);
        }

        // The array comes out in the set's natural order; assignLarge then re-sorts it by
        // large-proposal load.
        return (RefereeContainer[]) members.toArray(new RefereeContainer[members.size()]);

    }
    
    protected void assignLarge(ProgrammeContainer programme) 
                   throws ObjectIOException, ObjectNotFoundException
    {
        // Large proposals get one primary from the current subpanel's OPC members, then every
        // collected referee is added, with no applicant check, country check or cap.
        stdlog_.debug("assignLarge method ");

        // alternative panel
        OpcSubpanel alternative = 
               getAlternativePanel(getCurrentOpcSubpanel());

        // referees from all OPC committees
        RefereeContainer[] refList = getAllPanelAndOpcMember();
       
        RefereeContainer large = this.getPrimaryLarge(); 
    
        // refList is never null here; when it is empty nothing is added and no primary is set.
        if ((refList != null) && (refList.length > 0))
        {
              stdlog_.debug("referees opc members number: " + 
                            refList.length);

              RefereeContainer[] orderedList = 
                    getOrderedReferees(refList, true);

              stdlog_.debug("referees ordered number: " + orderedList.length);
         
              // The primary is set before the loop. As an OPC member of the current subpanel it is
              // also in refList, so it is added as a referee too.
              programme.setPrimaryReferee(large);
              for (int i = 0; i < orderedList.length; i++)
              {
                   stdlog_.debug("referee " + 
                                 orderedList[i].getReferee().getRefereeAcronym() +
                                 " large num " + 
                                 orderedList[i].getCurrNumLargeAssigned());

                   programme.addReferee(orderedList[i]);
              }        
         } 
    }

    /**
     * Picks the current subpanel's OPC member with the fewest large primary assignments; a strict
     * comparison keeps the earliest on ties. Example: counts 1, 0, 0 pick the second member. The
     * subpanel must have at least one OPC member, or reading element 0 throws.
     */
    private RefereeContainer getPrimaryLarge()
    {
         RefereeContainer[] subpanelOpcMembers = 
                    getCurrentOpcSubpanel().getOpcMembers();

         /* select primary */
         RefereeContainer large = subpanelOpcMembers[0];

         for (int i = 0; i < subpanelOpcMembers.length; i++)
         {
              if (large.getCurrNumAssignedLargePrimary() > 
                  subpanelOpcMembers[i].getCurrNumAssignedLargePrimary())
              {
                  large = subpanelOpcMembers[i];
              }
         }
         return large;
    }


    protected void assignProposal(ProgrammeContainer prog) 
                                 throws ObjectIOException, ObjectNotFoundException
    {
        // make sure that no referees are attached
        prog.removeReferees();  
     
        // check if prposal is large
        boolean isLarge  = prog.getProgramme().isLarge();
     
        stdlog_.debug(prog.getProgramme().getProposalCode() + 
                      " assignProposal large " + isLarge);

        // The programme's large flag alone decides which assignment path runs.
        if (isLarge)
            assignLarge(prog);        
        else
            assignNormal(prog);

        // update referees into DB and In-memory list
        prog.updateReferees();
     
    }

   /* In this method proposals are assigned to the SubPanels in every Panel */
    public void distributeAllToOpcSubpanels(String triadSelection, boolean normal) 
                                           throws ObjectIOException, ObjectNotFoundException
    {
       
          // Each panel is fetched in two batches that differ only in the third query argument; the
          // logs call them normal and large. Each batch goes through distributeProposals on its
          // own, so the round robin restarts at the first subpanel for each batch.
          PhrsObjectManager objectManager = PhrsObjectManager.getObjectManager();   

          for (int j = 0; j < panelValues_.length; j++)
          {
               String select = Phase1SelectStmt.wcProgrammeTel(panelValues_[j], 
                                                               triadSelection, 
                                                               false, 
                                                               normal);

               String table = Phase1SelectStmt.wcProgrammeTableTel();
         
               StorableObject[] proposals = objectManager.register(OpcDbaseMgr.getInstance().
                                            getObj(table, select,  
                                            obsProgrammeClass == null ? 
                                                 (obsProgrammeClass = loadClass("org.renvivel.ohs.dfs.ObsProgramme"))
                                                  : obsProgrammeClass));
                 
               // Each registered object is cast to ObsProgramme; an object of another type would
               // throw ClassCastException.
               ObsProgramme[] obsProgrammes = new ObsProgramme[proposals.length];

               for (int i = 0; i < proposals.length; i++)
               {
                   obsProgrammes[i] = (ObsProgramme) proposals[i];
               }
               
               stdlog_.debug("Distribute " + obsProgrammes.length + " normal programmes");

               // getContainerArray returns null for an empty batch, which distributeProposals
               // skips.
               distributeProposals(getContainerArray(obsProgrammes)); 

               select = Phase1SelectStmt.wcProgrammeTel(panelValues_[j], triadSelection, true, normal);
               
               proposals = objectManager.register(OpcDbaseMgr.getInstance().
                                            getObj(table, select,  
                                            obsProgrammeClass == null ? 
                                             (obsProgrammeClass = loadClass("org.renvivel.ohs.dfs.ObsProgramme")) : obsProgrammeClass));
                                              
               obsProgrammes = new ObsProgramme[proposals.length];

               for (int i = 0; i < proposals.length; i++)
               {
                    obsProgrammes[i] = (ObsProgramme) proposals[i];
               }     

               stdlog_.debug("Distribute " + obsProgrammes.length + " large programmes");

               distributeProposals(getContainerArray(obsProgrammes)); 
       
          }     
    }

    /**
     * in this method the proposals are assigned to the Opc sub-panels. All the fields of the ProgrammeContainer that are modified, 
     * are written to the corresponding proposals.
     */
    private void distributeProposals(ProgrammeContainer[] proposals) throws ObjectNotFoundException, ObjectIOException
    {
          // index carries the round-robin position from one proposal to the next within this batch
          // only.
          int index = 0;
          int refereeNumberExceptions = 0;

          if(proposals != null)
          {

               for ( int i = 0; i < proposals.length; i++)
               {
                   // numberSubPanel counts subpanels still to try for this proposal. The loop ends
                   // when a subpanel has no conflict or when every subpanel has been tried; the
                   // flag named isConflict means the search is done.
                   int numberSubPanel = subpanelValues_.length;
                   boolean isConflict = false;

                   while(!isConflict)
                   { 
                        ObsProgramme obP = proposals[i].getProgramme();
                        // get the current OPC subpanel in round-robin order
                        int subpanel = subpanelValues_[index];

                        // The first value read is the count the log reports as referees who are
                        // authors of this proposal in the candidate subpanel. The query uses the
                        // proposal's table id and the subpanel number.
                        int[] numberReferees = DBdataHelper.getInstance().readIntArray(
                        Phase1SelectStmt.selCountReferProposal(
                                    Config.getCfg().uniqueToTableId(obP.getId()), 
                                    subpanel)
                                );

                        if(numberReferees[0] > 0)
                        {

                             stdlog_.debug("The proposal " + obP.getProposalID() + " has " + numberReferees[0] + " referees as authors in panel " + obP.getPanel() + " subpanel " + subpanel + ". Go to other subpanel");

                             index++;

                             // Wraps the index to the start once it passes the last subpanel.
                             if (subpanelValues_.length <= index) 
                             {
                                 index = 0;
                             }
                  
                             numberSubPanel = (numberSubPanel - 1);
                        }
                        else
                        {
                             isConflict = true;
                        }
                        // Example with subpanels {1,2} where both conflict and the search starts
                        // at index 0: 1 conflicts, index becomes 1 and the count 1. Then 2
                        // conflicts, index wraps to 0 and the count 0. The log then names subpanel
                        // 2, while the line after the loop stores subpanelValues_[0], which is 1.
                        if (numberSubPanel == 0)
                        {
                             stdlog_.debug("The proposal " + obP.getProposalID() + " cannot be assigned without conflicts. It is assigned to panel " + obP.getPanel() + " subpanel " + subpanel);   
                             isConflict = true;
                        }
                   }

                   int subpanel = subpanelValues_[index];
                   // The subpanel is set on the in-memory programme and then written to the
                   // database.
                   proposals[i].getProgramme().setOpcSubpanel(subpanel);
                           
                   // update record in DB                       
                   proposals[i].updateProgramme();    
                           
                   // Advancing after every stored proposal spreads them evenly. Example: with
                   // three subpanels and no conflicts, proposals go to 1, 2, 3, 1, and so on.
                   index++;

                   if (subpanelValues_.length <= index) 
                   {
                      index = 0;
                   }
               }
          }
    }


    /*
     * This method distributes the proposals selected by the triadSelection
     * to the Subpanels of every Panel.
     */

    public void distributeToPanels(String triadSelection) 
                                       throws ObjectIOException, ObjectNotFoundException
    {
         stdlog_.debug("distributeToPanels " + triadSelection);
 
         // Two full passes over every panel, with the flag true and then false, each handled by
         // distributeAllToOpcSubpanels.
         distributeAllToOpcSubpanels(triadSelection, true);
  
         distributeAllToOpcSubpanels(triadSelection, false);
  

    }

   /* In this method, proposals are distributed to referees.
      For every OPC Subpanel, the method reads proposals according with the
      triadSelection, then it assigns referees to these proposals. */

    public void distributeToRefereesByPanel(String triadSelection, 
                                            OpcSubpanel[] subpanels) 
                                          throws ObjectIOException, ObjectNotFoundException
    {
        PhrsObjectManager objectManager = PhrsObjectManager.getObjectManager();  
         
        StorableObject[] proposals;
        ObsProgramme[] obsProgrammes; 
        
        // A null subpanel array does nothing.
        if (subpanels != null)
        {
             for (int i = 0; i < subpanels.length; i++)
             {

                  // Selects the proposals for this panel, subpanel and triad; a null table name is
                  // passed to getObj here, unlike the subpanel pass.
                  String select = Phase1SelectStmt.wcProgramme(subpanels[i].getPanel(), 
                                                               subpanels[i].getSubpanel(), 
                                                               triadSelection);
                 
                  proposals = objectManager.register(OpcDbaseMgr.getInstance().
                                                            getObj(null, select,  
                                                   obsProgrammeClass == null ? 
                                                    (obsProgrammeClass = loadClass("org.renvivel.ohs.dfs.ObsProgramme"))
                                                      : obsProgrammeClass));
                  
                  obsProgrammes = new ObsProgramme[proposals.length];

                  for (int j = 0; j < proposals.length; j++)
                  {
                      obsProgrammes[j] = (ObsProgramme) proposals[j];
                  }

                  // distributeToReferees checks panel and subpanel again for each proposal, so a
                  // proposal that does not match is only logged.
                  distributeToReferees(subpanels[i], getContainerArray(obsProgrammes));

             }
        }
    }
     
    /*
     * This method do the same for all Panels and Subpanels that have been previously
     * distributed into the DB 
     */

    public void distributeAllToReferees(String triadSelection) 
                                  throws ObjectIOException, ObjectNotFoundException
    {
         // Uses the full subpanel list loaded by the constructor.
         distributeToRefereesByPanel(triadSelection, getOpcSubpanelList());
    }


    ProgrammeContainer[] getContainerArray(ObsProgramme[] obsProgrammes)
    {
        Vector progList = new Vector();
        ProgrammeContainer[] programmeCont = null;

        // Null or empty input returns null, not an empty array; callers either null-check or
        // iterate only non-null results.
        if (obsProgrammes != null && obsProgrammes.length > 0)
        {
              ProgrammeContainer[] progCont = 
                                   new ProgrammeContainer[obsProgrammes.length];

              for (int i = 0; i < obsProgrammes.length; i++)
              {
                    // A programme whose container cannot be built is logged and left out, so the
                    // result can be shorter than the input.
                    try
                    {
                         ProgrammeContainer newProg = new ProgrammeContainer(obsProgrammes[i]);
                         progList.addElement(newProg);
                    }
                    catch(Exception ex)
                    {
                         stdlog_.error(" Error in program " + obsProgrammes[i].getProposalID(), ex);
                    }
              }        
              programmeCont = new ProgrammeContainer[progList.size()];  
              progList.copyInto(programmeCont);      

              return programmeCont;
        }
        return programmeCont;
    }


    public void distributeToReferees(OpcSubpanel subpanel, ProgrammeContainer[] progList) 
                                      throws ObjectIOException, ObjectNotFoundException 
    {
         // An early return leaves the previous subpanel and referee list in place.
         if (subpanel == null || progList == null) return;

         // These two fields must be set before assignProposal, since assignNormal and assignLarge
         // read them.
         setCurrentOpcSubpanel(subpanel);

 	       // get referees for specified Subpanel 
         referees_ = subpanel.getReferees();

         char currPanel = getCurrentOpcSubpanel().getPanel();
         int currSubp   = getCurrentOpcSubpanel().getSubpanel();
 
         int progListSize = progList.length;
 
         stdlog_.debug(" Panel: " + currPanel + " Subpanel: " + currSubp);
   
         stdlog_.debug("Begin to distribute " + progListSize + " proposals");

         for (int i = 0; i < progListSize; i++)
         {
                // Only the first character of the programme's panel string is compared with the
                // subpanel's panel letter.
                if ((currPanel == progList[i].getProgramme().getPanel().charAt(0)) 
                &&  (currSubp == progList[i].getProgramme().getOpcSubpanel())) 
                {
                    stdlog_.debug("assign " + i + " proposal ");
                    assignProposal(progList[i]);
                } 
                else 
                    stdlog_.debug("skip " + i + "proposal: panel " +
                       progList[i].getProgramme().getPanel().charAt(0) +
                       " subpanel: " + progList[i].getProgramme().getOpcSubpanel());
          } 

          stdlog_.debug("End distribution to referees");
    }

    private void setCurrentOpcSubpanel(OpcSubpanel subpanel) 
    {
         opcSubpanel_ = subpanel;
    }

    private OpcSubpanel getCurrentOpcSubpanel() 
    {
         return opcSubpanel_;
    }

    private void setOpcSubpanelList(OpcSubpanel[] list) 
    {
        opcSubpanelList_ = list;
    }

    public OpcSubpanel[] getOpcSubpanelList() 
    {
         return opcSubpanelList_;
    }  
    
    /**
     * Class objects cached on first use by loadClass. Static fields start null, so the logger
     * initializer above sees null and loads the class even though it is declared earlier.
     */
    static Class progDistManagerClass;
    static Class obsProgrammeClass;

    /**
     * Utility method for loading a class by name.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            // Turns the checked ClassNotFoundException into an Error, so callers, including the
            // static logger initializer, need no catch block.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
