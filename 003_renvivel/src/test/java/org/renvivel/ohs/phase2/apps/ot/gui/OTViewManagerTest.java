/*
 * Checks that asking the shared OTViewManager to show an object that is not a queue leaves the
 * number of open queue views unchanged.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.renvivel.ohs.dfs.ObTargetConstraintInfo;

/**
 * The OT's registry of open views: only queues and mask queues get a view.
 */
public class OTViewManagerTest {

    @Test
    public void anObjectThatIsNoQueueGetsNoView() {
        OTViewManager mgr = OTViewManager.getOTViewMgr();
        int views = mgr.getQueueViews().size();
        mgr.showObject(new ObTargetConstraintInfo(), ObTargetConstraintInfo.class);
        assertEquals(views, mgr.getQueueViews().size());
    }
}
