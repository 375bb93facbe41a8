package org.renvivel.ohs.p2pp;

/**
 * The P2PP's IcdVcs settings under their older name: the selection in the P2PP window's folder
 * view, the CCS server and the modes, as phase2.apps.p2pp.MyIcdVcsCfg gives them.
 */
public class MyIcdVcsCfg extends org.renvivel.ohs.phase2.apps.p2pp.MyIcdVcsCfg {
}
