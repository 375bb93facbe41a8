package org.renvivel.ohs.domain.phase2;

import java.io.Serializable;

public class SummaryObsBlock implements Serializable {

	private static final long serialVersionUID = 1L;
}
