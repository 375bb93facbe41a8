/*
 * Moves the business objects selected in a folder grid view into the directory node picked from a
 * hierarchical "Move" menu. actionPerformed reverses the selection, stops if checkSameInstrument
 * rejects the source and destination nodes, and hands an IncrementalMover to an
 * IncrementalActionAutomaton with a progress message. The mover handles one selected id per step.
 * It walks the object's subtree with a stack, moves each node and resets its observing run through
 * a visitor. Observation blocks that change run have their finding chart files copied into the
 * destination folder.
 */
package org.renvivel.ohs.phase2.apps.p2pp;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Stack;
import java.util.Vector;

import javax.swing.JMenu;

import org.renvivel.ohs.core.gui.baseaction.IncrementalAction;
import org.renvivel.ohs.core.gui.baseaction.IncrementalActionAutomaton;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.FileIOUtils;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.FindingChart;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.VisitorAdaptor;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.p2pp.Folder;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

public class MoveBOMenuHandler extends HierarchicalMenu {
    private FolderGridView folderView_;

    /**
     * "Move" is the label passed to the hierarchical menu base.
     */
    public MoveBOMenuHandler(Media device, FolderGridView folderView, HierarchyView hView, JMenu menuParent) {
        super(device, menuParent, hView, "Move");
        folderView_ = folderView;
    }



    public void actionPerformed(ActionEvent ev){

        Persistence.getInstance();
        DirectoryNode newParent = getNodeFromMenuItem(ev.getSource());

        Long[] idLongs = folderView_.getAllSelected();

        Class objType = folderView_.getDisplayedObjectClass();

        // reverse the order of the selection
        Vector<Long> newLongs = new Vector<Long>();
        // For example, a selection of ids [3, 7, 9] becomes [9, 7, 3] before the move starts.
        for(int i=idLongs.length-1; i >=0; --i){
            newLongs.addElement(idLongs[i]);
        }

        idLongs = new Long[newLongs.size()];
        newLongs.copyInto(idLongs);


        Folder folder = folderView_.getFolder();

        // The move is abandoned silently when the instrument check fails.
        if ( ! checkSameInstrument(folder.getNode(),newParent) ) return;

        // The view's top-level ancestor must be a MenuGroups, or the cast throws. That frame is
        // both the parent for error dialogs and the automaton's owner.
        MenuGroups frm = ((MenuGroups)folderView_.getTopLevelAncestor());
        new IncrementalActionAutomaton( new IncrementalMover(  frm, folder.getMedia(), newParent, objType, idLongs ), frm, "Moving objects..." );

    }

    public class IncrementalMover implements IncrementalAction {
        private Persistence objMgr = Persistence.getInstance();
        private Long[] idLongs_;
        private Class objType_;
        private Media device_;
        private DirectoryNode newParent_;
        private Frame baseFrame_;

        public IncrementalMover(Frame frm, Media device, DirectoryNode newParent, Class objType, Long[] idLongs){
            baseFrame_ = frm;
            device_ = device;
            newParent_ = newParent;
            objType_ = objType;
            idLongs_ = idLongs;
        }


        public int getNumStepsRemaining(int counter) {
            return ObjUtils.howManyNotNull(idLongs_, counter);
        }

        public void startOfAction(){

        }

        public void endOfAction(){


        }



        public void performStep(int counter)  {

            // A null entry at this counter is skipped, so it never triggers a move.
            if(idLongs_[counter] != null ) {
                doMove(idLongs_[counter]);
            }
        }

        public void doMove(long id){
            BusinessObject bo = null;

            try {

                // The destination folder and its run's root path are computed once per selected id
                // and reused for every node in its subtree.
                Folder folder = FolderFactory.getFolder(device_, newParent_);
                String destFolderPath = Persistence.getInstance().getRootFolderPath(folder.findObsRun() );
                bo = (BusinessObject)objMgr.getBusObj(device_,id,objType_);

                // The traversal is depth-first. A popped node's children are pushed before that
                // node is moved. For example, an object with children c1 and c2 is moved first,
                // then c2, then c1.
                Stack<BusinessObject> stk = new Stack<BusinessObject>();
                stk.push(bo);
                CalibrationBlock cb = null;

                while( ! stk.isEmpty() ){
                    BusinessObject busObj = stk.pop();

                    // Children are read before the move, from the object as it is at the source.
                    BusinessObject[] children = busObj.getBusObjChildren();

                    // Each object of the moved tree, children included, is checked for finding charts.
                    if(busObj instanceof  ObservationBlock){

                        ObservationBlock ob = (ObservationBlock)busObj;
                        FindingChart[] fcs = ob.getFindingCharts();

                        String srcFolderPath = Persistence.getInstance().getRootFolderPath( ob.getObsRun() );

                        ObservingRun 	destObsRun= folder.findObsRun();
                        // Chart copying and comment clearing happen only when the source and
                        // destination runs have different ids. A move within the same run skips
                        // both.
                        if ( ob.getObsRun().getId() !=  destObsRun.getId())
                        {
                            Instrument inst = InstrumentList.getInstance().getInstrument(destObsRun.getInstCode(),
                                destObsRun.getIPVersion() );

                            // The destination instrument is looked up by code and version. If it
                            // has no instrument comments, the block's comments are emptied.
                            if ( inst.hasInstComments() == false )
                            {
                                ob.setInstrumentComments( "" );
                            }

                            // copy the finding chart files to the destination folder if not already there
                            for(int i = 0; i < fcs.length; i++){
                                    // Chart bytes are read from the source run's root folder
                                    // before the existence check, so the read happens even when
                                    // the target file is already present.
                                    byte[] bdata = fcs[i].getFcDataLocal(srcFolderPath);

                                    File f = new File(destFolderPath + File.separator + fcs[i].getCheckSum() + "." + fcs[i].getFcType());
                                    if(! f.exists()) {

                                        FileIOUtils.writeBinaryFile(bdata, f);
                                    }

                            }

                        }
                    }

                    for(int i = 0; i < children.length ; i++){
                        stk.push(children[i]);
                    }
                    // Each node is moved by id and runtime class, then read back. The visitor then
                    // sets that node's run to the destination folder's run.
                    objMgr.moveBusObj(device_, busObj.getId(), busObj.getClass(), newParent_);

                    bo= (BusinessObject)objMgr.getBusObj( device_, busObj.getId(), busObj.getClass());

                    bo.accept( new MoveUpdater(), folder.findObsRun() );

                }


            } catch (ObjectNotFoundException e) {
                ErrorMessages.announceNoObject(baseFrame_, e);
            } catch (ObjectIOException e) {
                ErrorMessages.announceIOError(baseFrame_, e);
            } catch (IOException e) {
                ErrorMessages.announceIOError(baseFrame_, e);
            }

        }

        /**
         * Only calibration and observation blocks are updated by this visitor. The argument must
         * be an ObservingRun, or the cast throws.
         */
        public class MoveUpdater extends VisitorAdaptor
        {
            public Object visit( CalibrationBlock cb, Object arg )
            {
                cb.setObsRun( (ObservingRun) arg );
                return null;
            }

            public Object visit( ObservationBlock ob, Object arg )
            {
                ob.setObsRun( (ObservingRun) arg );
                return null;
            }
        }
    }
}
