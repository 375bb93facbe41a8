/*
 * Stand-in for Spring Rich Client (org.springframework.richclient), which no package registry
 * serves: the members this program calls, reading the program's own Spring context.
 */
package org.springframework.richclient.core;

/**
 * How grave a message is.
 */
public enum Severity {
	/**
	 * A plain Java enum, unlike Spring Rich Client's Severity, which is a coded labelled enum
	 * class.
	 */
	INFO, WARNING, ERROR
}
