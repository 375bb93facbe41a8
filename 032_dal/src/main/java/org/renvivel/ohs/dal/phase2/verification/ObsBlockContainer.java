package org.renvivel.ohs.dal.phase2.verification;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.SchedEdge;

/**
 * Group of obs blocks under one schedule node; identity is the node id only, so two containers
 * with the same id are equal whatever their contents.
 */
public class ObsBlockContainer {
    
    /** Type of the container. */
    private SchedEdge.ContainerType type;
    
    /** Name.  Can be used to describe the contents of the container. */
    private String name;
    
    /** Database id of the container. */
    private Integer id;    
    
    private SchedRep schedRep;
    
    /** Map of the container children.  Key is the Obs Blk and the value
     * is the edge for the next obs blk.
     */
    private Map<ObsBlock, SchedEdge> children = new LinkedHashMap<ObsBlock, SchedEdge>();
    
    
    private Integer userPriority;

    public ObsBlockContainer(SchedEdge.ContainerType type,Integer nodeId, 
    		String name, SchedRep schedRep){
    	this.type = type;
    	this.id = nodeId;
    	this.name = name;
    	this.schedRep = schedRep;    	
    }
    
    public ObsBlockContainer(SchedEdge.ContainerType type,Integer nodeId, String name){
    	this.type = type;
    	this.id = nodeId;
    	this.name = name;
    }
    
    public ObsBlockContainer(SchedEdge.ContainerType type,Integer nodeId, 
    		String name, SchedRep schedRep, Integer userPriority){
    	this(type, nodeId, name, schedRep);
    	this.userPriority = userPriority;
    }
    
    public ObsBlockContainer(SchedEdge.ContainerType type,Integer nodeId, 
    		String name, Integer userPriority){
    	this(type, nodeId, name);
    	this.userPriority = userPriority;    	
    }
    
    /**
     * Returns the type of the container.
     * @return The type of the container.
     */
    public SchedEdge.ContainerType  getType(){
	return type;
    }
    
    /**
     * Returns the name of the container.
     * @return The description.
     */
    public String getName(){
	return name;
    }
    
    
    /**
     * Returns the database id of this container.
     * @return The database id of this container.
     */
    public Integer getId(){
	return id;
    }    
        
    /**
     * Returns the number of entries in this container.
     * @return The number of children contained within this container.
     */
    public int getNumObsBlocks(){
	return children.size();
    }
    
    
    /**
     * Adds an obs blk to the container.
     */
    public void addChild(ObsBlock childObsBlock, SchedEdge nextEdge){
	children.put(childObsBlock, nextEdge);
    }

    /**
     * Returns the child obs blk at the given index.  The index should be less than
     * the number of obs blks in the container.
     * @param index The index of the obs blk to return.
     * @return The child obs blk at the given index.
     * @see #getNumObsBlocks()
     */
    public ObsBlock  getChild(int index) {
	// Copies the keys on every call, so indexed loops over the children cost quadratic time.
	return (new ArrayList<ObsBlock>(children.keySet())).get(index);
    }
    
    /**
     * Returns all children of this container.
     * @return The children of this container.
     * @see #getChild(int)
     */
    public List<ObsBlock> getChildObsBlocks(){
	return new ArrayList<ObsBlock>(children.keySet());
    }
    
    /**
     * Returns the edge following the obs blk indexed by the given index.
     * @param index The index of the obs blk to retrieve the edge for.
     * @return The edge following the obs blk indexed by the given index.
     */
    public SchedEdge getEdge(int index){
	// Edges share the child order, so index i gives the edge following child i.
	return (new ArrayList<SchedEdge>(children.values())).get(index);
    }
    
    
    @Override
    public String toString(){
	return "ObsBlockContainer["+id+", "+name+"]";
    }

	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final ObsBlockContainer other = (ObsBlockContainer) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
	
	/**
	 * Throws NullPointerException when built by a constructor without a SchedRep and setSchedRep
	 * was never called.
	 */
	public Integer getSchedRepId(){
		return schedRep.getId();
	}
	
	public Integer getRunId(){
		return schedRep.getObsRun().getId();
	}
	

	public SchedRep getSchedRep() {
		return schedRep;
	}
	
	public Integer getUserPriority() {
		return userPriority;
	}
	
	public void setSchedRep(SchedRep schedRep) {
		this.schedRep = schedRep;
	}

}
