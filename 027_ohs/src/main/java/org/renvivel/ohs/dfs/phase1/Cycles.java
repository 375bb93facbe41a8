/*
 * Bean for one cycle record: wrapper-typed scalar fields such as period, submission, step, counter
 * and start and end dates, a label and description, and three raw collections of related
 * programmes and observations. Every field starts null after the sole constructor, and the getters
 * hand back the stored collection objects themselves, so changes made through them are seen by
 * this object.
 */
package org.renvivel.ohs.dfs.phase1;

import java.util.Collection;

public class Cycles {

    private Integer id;

    /**
     * Raw Collection types, so the compiler does not check element types.
     */
    private Collection obsProgrammes;

    private Collection gtoObservations;

    private Short period;

    private Byte submission;

    private String label;

    private String description;

    private Byte stepId;

    private Integer counter;

    private Integer dateStart;

    private Integer dateEnd;

    /**
     * A second observations collection kept separate from gtoObservations; the two are stored and
     * returned independently.
     */
    private Collection gtoObservations_1;

    /** default constructor */
    public Cycles() {
    }

	/**
	 * Delegates to Object, so equality is identity: two Cycles with the same id are not equal, and
	 * hashCode matches that by also using Object's version.
	 */
	public boolean equals(Object value) {
        return super.equals(value);
	}
	public int hashCode() {
        return super.hashCode();
	}
	
  
    public Integer getId() {
        return this.id;
    }
    
    public void setId(Integer value) {
        this.id = value;
    }

    public Collection getObsProgrammes() {
        return this.obsProgrammes;
    }
    
    public void setObsProgrammes(Collection value) {
        this.obsProgrammes = value;
    }

    public Collection getGtoObservations() {
        return this.gtoObservations;
    }
    
    public void setGtoObservations(Collection value) {
        this.gtoObservations = value;
    }

    public Short getPeriod() {
        return this.period;
    }
    
    public void setPeriod(Short value) {
        this.period = value;
    }

    public Byte getSubmission() {
        return this.submission;
    }
    
    public void setSubmission(Byte value) {
        this.submission = value;
    }

    public String getLabel() {
        return this.label;
    }
    
    public void setLabel(String value) {
        this.label = value;
    }

    public String getDescription() {
        return this.description;
    }
    
    public void setDescription(String value) {
        this.description = value;
    }

    public Byte getStepId() {
        return this.stepId;
    }
    
    public void setStepId(Byte value) {
        this.stepId = value;
    }

    public Integer getCounter() {
        return this.counter;
    }
    
    public void setCounter(Integer value) {
        this.counter = value;
    }

    public Integer getDateStart() {
        return this.dateStart;
    }
    
    public void setDateStart(Integer value) {
        this.dateStart = value;
    }

    public Integer getDateEnd() {
        return this.dateEnd;
    }
    
    public void setDateEnd(Integer value) {
        this.dateEnd = value;
    }

    public Collection getGtoObservations_1() {
        return this.gtoObservations_1;
    }
    
    public void setGtoObservations_1(Collection value) {
        this.gtoObservations_1 = value;
    }

}
