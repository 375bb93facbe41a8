/*
 * Runs an empty anonymous subclass of OHSPersistence through setDbaseIds and through the Proxy
 * fixtures of AbstractObjectManagerTest. It must therefore show the same load and store results as
 * PhrsObjectManager.
 */
package org.renvivel.ohs.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.dfs.ObservationBlock;

/**
 * After a block is checked in, the ids of its database copy become the database ids of the
 * local block and of its children. Two stored objects that refer to each other load as one pair.
 */
public class OHSPersistenceTest {

    @Test
    public void theDatabaseIdsReachTheChildrenOfTheLocalBlock() throws Exception {
        // Installs a fresh factory. Here createRecursive yields blocks whose getOd() is non-null,
        // so the child ids can be set.
        ObjectFactory.setFactory(new ObjectFactory());
        ObservationBlock local = (ObservationBlock) ObjectFactory.getFactory().createRecursive(ObservationBlock.class);
        local.setId(1);
        local.getOd().setId(2);
        ObservationBlock stored = (ObservationBlock) ObjectFactory.getFactory().createRecursive(ObservationBlock.class);
        stored.setId(41);
        stored.getOd().setId(42);

        // The stored block's ids 41 and 42 must become the database ids of local block 1 and its
        // child 2.
        new OHSPersistence() { }.setDbaseIds(local, stored);

        assertEquals(41, local.getDbaseId());
        assertEquals(42, local.getOd().getDbaseId());
    }

    @Test
    public void objectsReferringToEachOtherLoadWithoutEndlessRecursion() throws Exception {
        OHSPersistence persistence = new OHSPersistence() { };
        // In this storage manager, node 1 and node 2 each name the other as Peer.
        persistence.setStorageManager(Media.LOCAL, AbstractObjectManagerTest.twoNodesReferringToEachOther());

        AbstractObjectManagerTest.Node first =
                (AbstractObjectManagerTest.Node) persistence.getBusObj(Media.LOCAL, 1, AbstractObjectManagerTest.Node.class);

        assertSame(first, first.getPeer().getPeer());
    }

    @Test(expected = ObjectIOException.class)
    public void aReferenceGetterThatThrowsFailsTheStore() throws Exception {
        OHSPersistence persistence = new OHSPersistence() { };
        persistence.setStorageManager(Media.LOCAL, AbstractObjectManagerTest.oneBrokenNode());

        persistence.putBusObj(persistence.getBusObj(Media.LOCAL, 7, AbstractObjectManagerTest.BrokenNode.class));
    }
}
