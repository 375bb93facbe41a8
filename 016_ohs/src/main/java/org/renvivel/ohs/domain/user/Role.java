package org.renvivel.ohs.domain.user;

import java.io.Serializable;

public class Role implements Serializable {

	private static final long serialVersionUID = 1L;
}
