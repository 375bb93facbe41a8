/*
 * Holder for the host name and port that tasks put into request URLs.
 */
package org.renvivel.util.archive;

public class NgasHost {
	public String host;
	public int port;

	public NgasHost(String host, int port) {
		this.host = host;
		this.port = port;
	}
}
