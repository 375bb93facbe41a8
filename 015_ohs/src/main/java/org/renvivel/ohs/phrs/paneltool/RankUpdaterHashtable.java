package org.renvivel.ohs.phrs.paneltool;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The hashtable is used to organise the ranked runs by the grades they pertainTo.
 * It is used in the context of the RankUpdater class, which initiates the collection
 * and processing of runs to create new rankings.
 */
public class RankUpdaterHashtable extends Hashtable {
    /**
     * Not read by any shown code.
     */
    public static final boolean debug = false;
    private RankUpdater updater_;

    // Only necessary for sorting the vector list
    class SameGradeGroup {
        // Holds a vector consisting of vectors of runs from the same prog
        private int grade_;
        /**
         * Each element is a Vector holding the runs of one programme. Their list order is the
         * order in which ranks are handed out.
         */
        private Vector programmeList_ = new Vector();

        /**
         * public SameGradeGroup
         *
         * @param grade of programme
         */
        public SameGradeGroup(int grade) {
            grade_ = grade;
        }

        /**
         * reorders the programmes according to their ranks.
         */
        private void reorderGroup() {
            // Only the first run whose rank differs from its old rank causes a move, and
            // reorderGroup returns straight after that one move.
            int numElem = programmeList_.size();

            // Loop through all the rank sorted vectors AND position them according
            // to their rank, that is, if any of their ranks have changed
            for (int i = 0; i < numElem; i++) {
                Vector currVector = (Vector) programmeList_.elementAt(i);

                // Compare each rank with the old rank of the run.
                for (int j = 0; j < currVector.size(); j++) {
                    Run run = (Run) currVector.elementAt(j);
                    int rank = run.getRank();
                    int oldRank = run.getOldRank();

                    if (rank < oldRank) {
                        moveProgrammeUp(currVector, rank);

                        return;
                    } else if (rank > oldRank) {
                        moveProgrammeDown(currVector, rank);

                        return;
                    }
                }

                // Nothing has changed rank AND don't need to consolidate
            }
        }

        /**
         *  Removes the programme from the list and inserts it before the first
         *  programme whose rank is greater than or equal to the given rank.
         *  If there is none, the programme is put at the end of the list.
         *  @param progToBeMoved Vector programme to be moved
         *  @param modifyRank <code>int</code> modify rank
         */
        private void moveProgrammeUp(Vector progToBeMoved, int modifyRank) {
            // Remove it from the list AND replace it just before the bigger guy
            if (programmeList_.contains(progToBeMoved)) {
                programmeList_.removeElement(progToBeMoved);
            }

            // Now compare the rank of this programme with the rank of the others
            for (int i = 0; i < programmeList_.size(); i++) {
                Vector currElem = (Vector) programmeList_.elementAt(i);

                // Only the first run's rank stands for the programme, because reassignRanks gives
                // all runs of a programme the same rank.
                if (modifyRank <= ((Run) currElem.firstElement()).getRank()) {
                    programmeList_.insertElementAt(progToBeMoved, i);

                    return;
                }
            }

            // otherwise the programme rank must be bigger than them all
            programmeList_.addElement(progToBeMoved);
        }

        /**
         *  Removes the programme from the list and inserts it before the first
         *  programme whose rank is greater than the given rank.
         *  If there is none, the programme is put at the end of the list.
         */
        private void moveProgrammeDown(Vector progToBeMoved, int newRank) {
            // Remove it from the list AND replace it just before the bigger guy
            if (programmeList_.contains(progToBeMoved)) {
                programmeList_.removeElement(progToBeMoved);
            }

            // Now compare the rank of this programme with the rank of the others
            for (int i = 0; i < programmeList_.size(); i++) {
                Vector currElem = (Vector) programmeList_.elementAt(i);

                // Strict < places a programme moved down after any programme of equal rank. For
                // example, a move to rank 5 lands after the existing 5.
                if (newRank < ((Run) currElem.firstElement()).getRank()) {
                    programmeList_.insertElementAt(progToBeMoved, i);

                    return;
                }
            }

            // otherwise the programme rank must be bigger than them all
            programmeList_.addElement(progToBeMoved);
        }

        /**
         *  @param e run to add.
         */
        public void addElement(Run e) {
            int numProgs = programmeList_.size();
            long ident = e.getProgId();
            int i = 0;

            // Compare the programme ID with that of each vector
            while (i < numProgs) {
                Vector currVector = (Vector) programmeList_.elementAt(i);
                Run currRun = (Run) currVector.firstElement();
                long currID = currRun.getProgId();

                if (currID == ident) {
                    currVector.addElement(e);

                    return;
                }

                // Next
                i++;
            }

            // If get this far, must be new programme ID
            Vector currVector = new Vector();
            currVector.addElement(e);
            programmeList_.addElement(currVector);
        }

        /**
         *  @param pad_in <code>int</code> pad in
         *  @return int pad out, pad out
         */
        public int reassignRanks(int pad_in) {
            int i;
            int j;

            // First reorder the list according to the ranks that have changed.
            reorderGroup();

            // Ranks run on from pad_in. For example, pad_in 4 with three programmes gives ranks 4,
            // 5 and 6 and returns 7.
            int numElem = programmeList_.size();
            int pad_out = pad_in;

            // all runs of a programme get the same rank, one rank per programme
            for (i = 0; i < numElem; i++) {
                Vector currVector = (Vector) programmeList_.elementAt(i);

                for (j = 0; j < currVector.size(); j++) {
                    Run currProg = (Run) currVector.elementAt(j);
                    currProg.update(pad_out);
                }

                pad_out++;
            }

            return pad_out;
        }

        /**
         *  print
         */
        public void print() {
            int numElem = programmeList_.size();
            System.out.println("programmeList_.size() = " + numElem);

            for (int i = 0; i < numElem; i++) {
                Vector currVector = (Vector) programmeList_.elementAt(i);
                System.out.println("Elem:" + i + "{ ");

                for (int j = 0; j < currVector.size(); j++) {
                    Run currProg = (Run) currVector.elementAt(j);
                    System.out.println("" + currProg);
                }

                System.out.println("}" + "");
            }
        }
    } // End SameGrade

    // ------------------------------------------------------------
    // Inner class for each run programme
    // ------------------------------------------------------------
    class Run {
        private long id_;
        private long progId_;
        private int grade_;
        private int rank_;
        private int oldRank_;

        public Run(long id, long progId, int grade, int rank, int oldRank) {
            id_ = id;
            progId_ = progId;
            grade_ = grade;
            rank_ = rank;
            oldRank_ = oldRank;
        }

        /**
         *  @return long id of the run
         */
        public long getId() {
            return id_;
        }

        /**
         *  @return long getProgId
         */
        public long getProgId() {
            return progId_;
        }

        /**
         *  @return int getRank
         */
        public int getRank() {
            return rank_;
        }

        /**
         *  @return int old rank
         */
        public int getOldRank() {
            return oldRank_;
        }

        /**
         *  update
         *  @param rank <code>int</code> rank
         */
        public void update(int rank) {
            // Check to see if the rank has changed
            if (rank == rank_) {
                return;
            }

            // Get the new rank
            oldRank_ = rank_;
            rank_ = rank;

            // Update the database
            updater_.updateRun(id_, rank);
        }

        /**
         *  toString
         *  @return <code>String</code> readable string value of the run
         */
        public String toString() {
            return new StringBuffer("Prog: ").append(progId_).append(" Run: ")
                  .append(id_).append(" Grade: ").append(grade_)
                  .append(" Rank: ").append(rank_).append(" Old: ")
                  .append(oldRank_).toString();
        } // end toString()
    } // end Run

    /**
     *  RankUpdaterHashtable
     *  @param updater <code>RankUpdater</code> the current updater
     */
    public RankUpdaterHashtable(RankUpdater updater) {
        updater_ = updater;
    }

    /**
     *  putRun
     *  @param id <code>long</code> the run id
     *  @param progId <code>long</code> the programme
     *  @param grade <code>int</code> grade of run
     *  @param rank <code>int</code> rank of a run
     *  @param oldRank <code>int</code> old rank
     */
    public void putRun(long id, long progId, int grade, int rank, int oldRank) {
        Run runObject = new Run(id, progId, grade, rank, oldRank);
        // Runs are grouped only by exact grade value.
        Integer key = new Integer(grade);

        if (containsKey(key)) {
            SameGradeGroup groupObject = (SameGradeGroup) (get(key));
            groupObject.addElement(runObject);
            put(key, groupObject);
        } else { // Must be the first in the grade
            SameGradeGroup groupObject = new SameGradeGroup(grade);
            groupObject.addElement(runObject);
            put(key, groupObject);
        }
    }

    /**
     *  assignRanks
     */
    public void assignRanks() {
        int pad = 1;

        // for each grade hashtable position G 10 .. 50 DO
        for (int i = 10; i < 51; i++) {
            Integer key = new Integer(i);

            if (containsKey(key)) {
                SameGradeGroup currElem = (SameGradeGroup) get(key);
                pad = currElem.reassignRanks(pad);
            }
        }
    }
} // end RankUpdaterHashtable
