/*
 * Describes the source of OB events: a key, plus the template name, component, hostname, OB status
 * and account id that produced the events. ObEvent links to one of these and reads its register id
 * from the key held here. Apart from the constructors, the class only gets and sets these fields.
 */
package org.renvivel.ohs.domain.phase2;

import java.io.Serializable;

import org.renvivel.ohs.core.utilities.OBStatus;

public class ObEventRegister implements Serializable {

    private ObEventRegisterPK obEventRegisterPK;
    private String templateName;
    private String component;
    private String hostname;
    /**
     * Holds an OBStatus.Status enum value rather than a status code string.
     */
    private OBStatus.Status status;
    private Integer accountId;
    
    public ObEventRegister(){
        
    }

	/**
	 * Sets only the key; the other fields stay null until their setters are called.
	 */
	public ObEventRegister(ObEventRegisterPK objectEventRegisterPK) {
		this.obEventRegisterPK = objectEventRegisterPK;
    }

	/**
	 * Callers must pass arguments in the order hostname, accountId, status, component,
	 * templateName, which differs from the field order, and because hostname, component and
	 * templateName are all Strings, a swapped argument still compiles.
	 */
	public ObEventRegister(
		ObEventRegisterPK obEventRegisterPK, 
		String hostname, 
		Integer accountId, 
		OBStatus.Status status, 
		String component, 
		String templateName) {
		this.obEventRegisterPK = obEventRegisterPK;
		this.hostname = hostname;
		this.component = component;
		this.accountId = accountId;
		this.status = status;
		this.templateName = templateName;
	}

	public ObEventRegisterPK getObEventRegisterPK() {
		return this.obEventRegisterPK;
	}

	public void setObEventRegisterPK(ObEventRegisterPK objectEventRegisterPK) {
		this.obEventRegisterPK = objectEventRegisterPK;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public String getComponent() {
        return component;
    }

    public void setComponent(String component) {
        this.component = component;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public OBStatus.Status getStatus() {
        return status;
    }

    public void setStatus(OBStatus.Status status) {
        this.status = status;
    }

    public Integer getAccountId() {
        return accountId;
    }

    public void setAccountId(Integer accountId) {
        this.accountId = accountId;
    }
}
