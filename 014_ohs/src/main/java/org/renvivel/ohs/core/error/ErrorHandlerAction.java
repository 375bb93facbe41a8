/*
 * Receives one error's details from ErrorHandler.handle, once per error.
 */
package org.renvivel.ohs.core.error;

import java.util.Map;

public interface ErrorHandlerAction {

	void handle(Throwable exception, String ticketNumber, String timeStamp, Map<String, String> additionalInfo);
	
}
