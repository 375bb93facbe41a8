/*
 * Describes one administrative action by id, name, path, url and display order, as a serializable
 * bean with getters and setters. Its three constructors fill name and path, one of them also the
 * id. All three leave order and url null until their setters are called.
 */
package org.renvivel.ohs.domain.user;

import java.io.Serializable;

/**
 * An administrative action with its name, path, url and order.
 */
public class AdministrativeAction implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Create an empty administrative action.
	 */
	public AdministrativeAction() {
	}

	public AdministrativeAction(String administrativeActionName, String administrativeActionPath) {
		this.administrativeActionName = administrativeActionName;
		this.administrativeActionPath = administrativeActionPath;
	}

	/**
	 * Same as the two-argument form, but also sets the id.
	 */
	public AdministrativeAction(Integer id, String administrativeActionName, String administrativeActionPath) {
		this.id = id;
		this.administrativeActionName = administrativeActionName;
		this.administrativeActionPath = administrativeActionPath;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getAdministrativeActionName() {
		return administrativeActionName;
	}

	public void setAdministrativeActionName(String administrativeActionName) {
		this.administrativeActionName = administrativeActionName;
	}

	public String getAdministrativeActionPath() {
		return administrativeActionPath;
	}

	public void setAdministrativeActionPath(String administrativeActionPath) {
		this.administrativeActionPath = administrativeActionPath;
	}

	public Integer getAdministrativeActionOrder() {
		return administrativeActionOrder;
	}

	public void setAdministrativeActionOrder(Integer administrativeActionOrder) {
		this.administrativeActionOrder = administrativeActionOrder;
	}

	public String getAdministrativeActionUrl() {
		return administrativeActionUrl;
	}

	public void setAdministrativeActionUrl(String administrativeActionUrl) {
		this.administrativeActionUrl = administrativeActionUrl;
	}

	private Integer id;

	/**
	 * Boxed, so it is null until set; callers that unbox it must check for null first.
	 */
	private Integer administrativeActionOrder;

	private String administrativeActionName;

	private String administrativeActionPath;

	private String administrativeActionUrl;

}
