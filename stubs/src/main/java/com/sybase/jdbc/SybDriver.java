/*
 * Stand-in for the older Sybase jConnect JDBC driver (com.sybase.jdbc.SybDriver): the same
 * embedded-H2 stand-in as com.sybase.jdbc2.jdbc.SybDriver, under the older class name.
 */
package com.sybase.jdbc;

/**
 * Loading this class registers an instance of the com.sybase.jdbc2 driver, never one of this
 * class, unlike a JDBC driver that registers itself.
 */
public class SybDriver extends com.sybase.jdbc2.jdbc.SybDriver {
}
