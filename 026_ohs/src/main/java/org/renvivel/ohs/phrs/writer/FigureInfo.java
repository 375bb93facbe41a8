/*
 * Holds a figure's name, id and owning proposal id in plain mutable fields. The proposal id starts
 * at 0 and the name at null until set.
 */
package org.renvivel.ohs.phrs.writer;

public class FigureInfo{

  private long proposalId_ = 0;
  private long id_;
  private String name_ = null;

  public void setName(String name){

    this.name_ = name;
  }

  public String getName(){
    return name_;
  }

  public void setId(long id){

    this.id_ = id;
  }
  public long getId(){
    return id_;
  }

  public void setProposalId(long proposalId){

    this.proposalId_ = proposalId;
  }

  public long getProposalId(){
    return proposalId_;
  }

}
