/*
 * Stand-in for Spring Rich Client (org.springframework.richclient), which no package registry
 * serves: the members this program calls, reading the program's own Spring context.
 */
package org.springframework.richclient.exceptionhandling;

/**
 * Handles exceptions no one caught.
 */
public interface RegisterableExceptionHandler extends Thread.UncaughtExceptionHandler {
}
