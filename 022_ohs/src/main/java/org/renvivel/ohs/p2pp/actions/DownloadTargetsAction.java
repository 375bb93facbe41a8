package org.renvivel.ohs.p2pp.actions;

import java.awt.event.ActionEvent;

import org.renvivel.ohs.phase2.apps.p2pp.FolderGridView;
import org.renvivel.ohs.phase2.apps.p2pp.MainWindow;
import org.renvivel.ohs.p2pp.ObjectContainer;
import org.renvivel.ohs.persistence.ObjectIOException;
import org.renvivel.ohs.utilities.ErrorMessages;

public class DownloadTargetsAction extends ActionSuperclass {
    private ObjectContainer objCont_;
    private boolean downloadAll_;

    /**
       @param src The container from which we are to download
     */

    public DownloadTargetsAction(ObjectContainer src, boolean downloadAll) {
	super(null, (downloadAll) ? "All Targets for this programme" : "Selected");

	downloadAll_ = downloadAll;

	objCont_ = src;
    }

    public void actionPerformedImpl(ActionEvent evt) {

	try {

	    // we assume that the source object container is a view or
             // a folderview
	    
	    // first we get the container's id list
	    
	    Long[] ll;
	    
	    // Picks either every Target id in the container or only the selected ones.
	    ll = (downloadAll_) ? 
		objCont_.getAll(org.renvivel.ohs.dfs.Target.class) : 
		objCont_.getAllSelected(org.renvivel.ohs.dfs.Target.class);
	    
	    // we get a reference to the folderview
	    
	    FolderGridView fgv = MainWindow.getPrincipalWindow().getFolderView();
	    
	    // now we instruct folder view as to what it should be
             // expecting to receive
	    
	    fgv.setDisplayedObjectClass(org.renvivel.ohs.dfs.ObservationBlock.class);
	    
	    // The returned ids are not kept.
	    fgv.getAllSelected(org.renvivel.ohs.dfs.ObservationBlock.class);
	    
	    // Iterates the target ids without acting on them.
	    for (int i = 0; i < ll.length; i++) {
		long id = ll[i].longValue();
	    }	
	}
	catch (OutOfMemoryError e) {
	    e.printStackTrace();
	    ErrorMessages.announceIOError(null, new ObjectIOException(e));
	    throw e;
	}

    }

}
