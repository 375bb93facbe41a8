package org.renvivel.ohs.domain.user;

import java.io.Serializable;

public class Account implements Serializable {

	private static final long serialVersionUID = 1L;
}
