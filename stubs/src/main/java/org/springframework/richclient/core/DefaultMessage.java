/*
 * Stand-in for Spring Rich Client (org.springframework.richclient), which no package registry
 * serves: the members this program calls, reading the program's own Spring context.
 */
package org.springframework.richclient.core;

/**
 * A message text with its severity.
 */
public class DefaultMessage implements Message {

	private final String message;

	private final Severity severity;

	public DefaultMessage(String message, Severity severity) {
		this.message = message;
		this.severity = severity;
	}

	public String getMessage() {
		return message;
	}

	public Severity getSeverity() {
		return severity;
	}
}
