/*
 * Abstract base for run scheduling requests. Subclasses supply only getType's one-letter code,
 * while this class holds the program id, run description and free text. It derives the run id
 * through DbaseHandlerObsRun.buildRunId.
 */
package org.renvivel.ohs.phrs.writer;

import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.phase1.DbaseHandlerObsRun;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.BusinessVisitor;

public abstract class RunSchedReq extends BusinessObject{

    private long progId_ = 0;

    private String runDesc_ = "";

    private String text_;

    /**
     * Each subclass shown returns its own constant: P, X or S.
     */
    public abstract String getType();
    
    public Object accept(BusinessVisitor visitor,Object obj){
	return null;
    }

    /**
     * Uses a progId_ of 0 and an empty runDesc_ when the setters were never called.
     */
    public long getRunId() throws ObjectIOException{
	return DbaseHandlerObsRun.buildRunId(progId_, runDesc_);
    }


    /**
     * Setter for property text.
     * @param text New value of property text.
     */
    public void setText(String text){

	this.text_ = text;
    }   

    /** Getter for property text.
     * @return Value of property text.
     */
    public String getText(){

	return text_;
    }    

    public void  setRunDesc(String runDesc){
	this.runDesc_ = runDesc;
    } 

    public String getRunDesc(){
	return runDesc_;
    } 

    public void setProgId(long progId){
	this.progId_ = progId;
    }

    public long getProgId(){
	return progId_;
    }
}
