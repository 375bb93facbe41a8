/*
 * Remote connection failure with message and cause, a RemoteConnectFailureException subtype
 * callers can catch separately.
 */
package org.renvivel.ohs.dal.exceptions;

import org.springframework.remoting.RemoteConnectFailureException;

public class DownloadObsRunConnException extends RemoteConnectFailureException {

	private static final long serialVersionUID = 3714206966949996222L;

	public DownloadObsRunConnException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
