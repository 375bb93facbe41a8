package org.renvivel.ohs.phase2.apps.ot.utils.tooltips;

/**
 * The OT's balloon tip: the Java Balloontip library's (net.java.balloontip), under the package its
 * positioners name.
 */
public class BalloonTip extends net.java.balloontip.BalloonTip {
}
