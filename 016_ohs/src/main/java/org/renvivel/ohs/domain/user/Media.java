package org.renvivel.ohs.domain.user;

import java.io.Serializable;

/**
 * A medium by which a user wants to be reached (e-mail, post, ...).
 */
public class Media implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;

	private String mediaName;

	public Media() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getMediaName() {
		return mediaName;
	}

	public void setMediaName(String mediaName) {
		this.mediaName = mediaName;
	}

	@Override
	public String toString() {
		return mediaName;
	}
}
