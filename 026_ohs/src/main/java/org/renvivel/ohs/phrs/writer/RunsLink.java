/*
 * Records a link between two runs of one program, together with a delay and a flag. Both run ids
 * are built from the shared progId_ and each run's own description through
 * DbaseHandlerObsRun.buildRunId. Set the program id and both descriptions before asking for either
 * id.
 */
package org.renvivel.ohs.phrs.writer;

import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.phase1.DbaseHandlerObsRun;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.BusinessVisitor;

/**
 * Class that encapsulates link between two observing run string identifiers.
 */
public class RunsLink extends BusinessObject{

    /**
     * Both descriptions default to null, unlike the empty-string default in RunSchedReq.
     */
    String firstRunDesc_;
    String secondRunDesc_;

    private long progId_;

    /**
     * Stored as given, with no range or value check.
     */
    long delay_;
    String flag_;

    public Object accept(BusinessVisitor visitor,Object obj){
	return null;
    }

    public long getDelay(){
	return delay_;
    }

    /**
     * Shares progId_ with getSecondRunId, so the two runs are always looked up under the same
     * program.
     */
    public long getFirstRunId() throws ObjectIOException{
	return DbaseHandlerObsRun.buildRunId(progId_,
											firstRunDesc_);
    }

    public String getFlag(){
	return flag_;
    }

    public long getSecondRunId() throws ObjectIOException{
	return DbaseHandlerObsRun.buildRunId(progId_,                
											secondRunDesc_);
    }

    public void setDelay(long delay){
	delay_ = delay;
    }

    public void setFirstRunDesc(String firstRunDesc){
	firstRunDesc_ = firstRunDesc;
    }

    public void setFlag(String flag){
	flag_ = flag;
    }

    public void setSecondRunDesc(String secondRunDesc){
	secondRunDesc_ = secondRunDesc;
    }

    public void setProgId(long progId){
	progId_ = progId;
    }

    public long getProgId(){
	return progId_;
    }

    public String getFirstRunDesc(){
	return firstRunDesc_;
    }

    public String getSecondRunDesc(){
	return secondRunDesc_;
    }

    public void postProecess(){
    }
}
