/*
 * Recomputes run rankings for one selection of runs. putRun files each run under its grade, and
 * within a grade under its programme, so the runs of one programme stay together in arrival order.
 * assignRanks then walks grades 10 to 50 in ascending order. Each grade group moves at most one
 * changed programme into its new place and numbers its programmes consecutively, carrying the
 * counter on to the next grade. Every run whose rank changes is written back through the
 * RankUpdater given to the constructor, so all putRun calls must come before assignRanks.
 */
package org.renvivel.ohs.phrs.paneltool;

import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Category;

public class RankUpdaterHashtable extends Hashtable {

    public RankUpdaterHashtable(RankUpdater updater) {
        updater_ = updater;
    }


    /**
     * Runs with the same grade share one SameGradeGroup under an Integer key; for example, runs of
     * programmes 7, 7 and 9, all at grade 20, end up as one group holding two programme lists.
     */
    public void putRun(long id,
                       long prog,
                       int grade,
                       int rank,
                       int old_rank) {
        Run run = new Run(id, prog, grade, rank, old_rank);
        Integer key = new Integer(grade);
        
        if(containsKey(key)) {  // Add new run to the existing grade group
            SameGradeGroup programmeGroup = (SameGradeGroup) get(key);
            programmeGroup.addElement(run);
            put(key, programmeGroup);
        } else {  // Create a new grade group to keep the run
            SameGradeGroup programmeGroup = new SameGradeGroup(grade);
            programmeGroup.addElement(run);
            put(key, programmeGroup);
        }
    } 


    public void assignRanks() {
        int new_rank = 1;

        // Grades outside 10 to 50 are stored but never ranked. new_rank carries on between groups,
        // so a grade 10 group with three programmes leaves the first grade 11 programme at rank 4.
        for(int grade=10; grade<51; grade++) {
            Integer key = new Integer(grade);

            if(containsKey(key)) {
                stdlog_.debug("Reassign rank in group " + grade);
                SameGradeGroup programmeGroup = (SameGradeGroup) get(key);
                new_rank = programmeGroup.reassignRanks(new_rank);
            }
        }
    }



    /**
     * Ordered list of programmes with the same grade, each programme being a Vector of its runs;
     * the list order decides the ranks handed out.
     */
    class SameGradeGroup {
        private int grade_;
        private Vector programmeList_;


        public SameGradeGroup(int grade) {
            grade_ = grade;
            programmeList_ = new Vector();
        }

        /**
         * Finds the first run, in list order, whose rank differs from its old rank and moves that
         * run's whole programme, then stops, so at most one programme moves per call. When every
         * rank equals its old rank, the order is left untouched.
         */
        private void reorderGroup() {
            int size = programmeList_.size();

            stdlog_.debug("reorderGroup: " + size);

            for(int i=0; i<size; i++) {
                Vector programme = (Vector) programmeList_.elementAt(i);
                
                // Searches if the programme has any run that has been modified
                for(int j=0; j<programme.size(); j++) {
                    Run run = (Run) programme.elementAt(j);
                    int rank = run.getRank();
                    int old_rank = run.getOldRank();

                    stdlog_.debug(old_rank + " reorderGroup 1: " + rank);

                    if(rank < old_rank) {
                        moveProgrammeUp(programme, rank);
                        return;
                    } else if(rank > old_rank) {
                        stdlog_.debug("down ");
                        moveProgrammeDown(programme, rank);
                        return;
                    }
                }
            }
        }

        

        /**
         * This method moves the programme up meaning that it has been assigned 
         * a better ranking, so it is placed before the first programme in this
         * grade group whose rank is not better.
         */
        private void moveProgrammeUp(Vector programme, int rank) {
            // Only the first run's rank of each other programme is compared. A tie places the
            // moved programme before the equal one: with ranks 1, 2, 3 left after removal and a
            // new rank of 2, it lands between 1 and 2 and is renumbered to rank 2.
            if(programmeList_.contains(programme))
                programmeList_.removeElement(programme);

            stdlog_.debug("=== moveProgramme UP");

            for(int i=0; i<programmeList_.size(); i++) {
                Vector innerProgramme = (Vector) programmeList_.elementAt(i);
                if(rank <= ((Run) (innerProgramme.firstElement())).getRank()) {
                    programmeList_.insertElementAt(programme, i);
                    return;
                }
            }

            // No programme ranked after it: append at the end
            programmeList_.addElement(programme);
        }



        /**
         * This method moves the programme down in ranking. This means that this 
         * programme is placed before the first programme in this grade group
         * whose rank is worse.
         */
        private void moveProgrammeDown(Vector programme, int rank) {
            // Unlike the upward move, the test is strictly greater, so a tie leaves the moved
            // programme after the equal one. Ranks 1, 2, 3, 4 with the rank 1 programme moved to 3
            // become 2, 3, moved, 4, which renumbers to 1, 2, 3, 4 with the moved programme at 3.
            if(programmeList_.contains(programme))
                programmeList_.removeElement(programme);

            stdlog_.debug("=== moveProgramme DOWN");

            for(int i=0; i<programmeList_.size(); i++) {
                Vector innerProgramme = (Vector) programmeList_.elementAt(i);
                if (rank < ((Run) (innerProgramme.firstElement())).getRank()) {
                    programmeList_.insertElementAt(programme, i);
                    return;
                }
            }

            // No programme ranked after it: append at the end
            programmeList_.addElement(programme);
        }



        /**
         * Joins the run to the programme whose first run has the same programme id; otherwise it
         * starts a new programme list at the end, so first appearance fixes the initial order.
         */
        public void addElement(Run run) {
            int size = programmeList_.size();
            long prog = run.getProgId();
            Vector programme;

            // Node attached to a programme already in programmeList_
            for(int i=0; i<size; i++) {

                programme = (Vector) programmeList_.elementAt(i);
                if((((Run) programme.firstElement()).getProgId()) == prog) {
                    programme.addElement(run);
                    return;
                }
            }

            // Programme not in as a node in programmeList_
            // So create a new node for this programme
            programme = new Vector();
            programme.addElement(run);
            programmeList_.addElement(programme);
        }


        /**
         * Every run of a programme gets the same rank, and the counter advances once per
         * programme; starting at 1 with three programmes assigns 1, 2 and 3 and returns 4 for the
         * next grade.
         */
        public int reassignRanks(int start_rank) {
            print();
            reorderGroup();

            int new_rank = start_rank;
            int size = programmeList_.size();

            for(int i=0; i<size; i++) {
                Vector programme = (Vector) programmeList_.elementAt(i);
                
                for(int j=0; j<programme.size(); j++) {
                    Run run = (Run) programme.elementAt(j);
                    stdlog_.debug("***** RUN RANK " + run.getProgId() + " " + run.getRank());
                    run.update(new_rank);  // Reassign rank for the programme
                }
                new_rank++;
            }

            return new_rank;
        }


        /**
         * Dumps the group only when debug logging is enabled.
         */
        public void print() {
            if(stdlog_.isDebugEnabled()) {
                int size = programmeList_.size();
                stdlog_.debug("programmeList_.size() = " + size);

                for(int i=0; i<size; i++) {
                    Vector programme = (Vector) programmeList_.elementAt(i);
                    stdlog_.debug("Elem:" + i + "{ ");
                    
                    for(int j=0; j<programme.size(); j++) {
                        Run run = (Run) programme.elementAt(j);
                        stdlog_.debug(run);
                    }
                    stdlog_.debug("}");
                }
            }
        }
    }



    class Run {
        private long id_;
        private long progId_;
        private int grade_;

        private int rank_;
        private int oldRank_;


        public Run (long id,
                    long prog,
                    int grade,
                    int rank,
                    int old_rank) {
            id_ = id;
            progId_ = prog;
            grade_ = grade;
            rank_ = rank;
            oldRank_ = old_rank;
        }


        public long getId() {
            return id_;
        }

        public long getProgId() {
            return progId_;
        }

        public int getRank() {
            return rank_;
        }

        public int getOldRank() {
            return oldRank_;
        }

        /**
         * An unchanged rank causes no database write; otherwise the previous rank becomes the old
         * rank and the new one is stored through the updater.
         */
        public void update(int new_rank) {
            if(new_rank == rank_) {  // No changes to the original ranking
                return;
            }

            oldRank_ = rank_;
            rank_ = new_rank;
            updater_.updateRun(id_, new_rank);
        }


        
        public String toString() {
            return "Prog: " + progId_ + 
                    " Run: " + id_ + 
                    " Grade: " + grade_ + 
                    " Rank: " + rank_ + 
                    " Old: " + oldRank_;
        }
    }


    /**
     * Receives every rank change made by the Run objects of this table.
     */
    private RankUpdater updater_ = null;
    
    /**
     * The class is looked up by name once and cached in rankUpdaterHashtableClass; a missing class
     * becomes a NoClassDefFoundError.
     */
    private static Category stdlog_ = Category.getInstance(RankUpdaterHashtable.rankUpdaterHashtableClass == null ? (RankUpdaterHashtable.rankUpdaterHashtableClass = classForName("org.renvivel.ohs.phrs.paneltool.RankUpdaterHashtable")) : RankUpdaterHashtable.rankUpdaterHashtableClass);

    // ---------------------------------------------------------------------
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
    // ---------------------------------------------------------------------

    private static Class rankUpdaterHashtableClass;
}
