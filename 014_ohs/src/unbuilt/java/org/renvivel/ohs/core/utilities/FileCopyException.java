/*
 * A package-private IOException subtype that carries only a message, for reporting failed file
 * copies.
 */
package org.renvivel.ohs.core.utilities;

import java.io.IOException;

/**
 * Indicates problems copying files.
 *
 */
class FileCopyException
    extends IOException {
        
	private static final long serialVersionUID = 1L;

	public FileCopyException(String msg){

		super(msg);
	
	}

}
