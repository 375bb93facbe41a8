/*
 * Declares an empty, package-private final class that has no members or behaviour.
 */
package org.renvivel.ohs.dfs;

final class FindingChartCache$1 {}
