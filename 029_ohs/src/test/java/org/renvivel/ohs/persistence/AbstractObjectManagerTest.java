/*
 * Builds StorageManager implementations with java.lang.reflect.Proxy that answer only find and
 * read, and runs PhrsObjectManager over them on Media.LOCAL. OHSPersistenceTest reuses the same
 * fixtures.
 */
package org.renvivel.ohs.persistence;

import static org.junit.Assert.assertSame;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.BusinessVisitor;

/**
 * Two stored objects that refer to each other load as one pair, each holding the other.
 */
public class AbstractObjectManagerTest {

    public static class Node extends BusinessObject {
        private Node peer_;
        public Node getPeer() { return peer_; }
        /**
         * The nested id in the fixture below is filed under "Peer", the property these accessors
         * expose.
         */
        public void setPeer(Node peer) { peer_ = peer; }
        public Object accept(BusinessVisitor visitor, Object data) { return data; }
    }

    /** A storage manager holding node 1 and node 2, each stored with the other as its peer. */
    static StorageManager twoNodesReferringToEachOther() {
        return (StorageManager) Proxy.newProxyInstance(StorageManager.class.getClassLoader(),
                new Class[] { StorageManager.class }, (proxy, method, args) -> {
            if (method.getName().equals("find")) return new DirectoryNode(1);
            // Every method other than find and read answers null.
            if (!method.getName().equals("read")) return null;
            Node node = new Node();
            // args[1] is the requested id. 3 - id makes node 1 point at node 2 and node 2 at node
            // 1.
            node.setId((Long) args[1]);
            StorageManager.UnpackedStorableObject result = new StorageManager.UnpackedStorableObject(node);
            result.addNestedObjId("Peer", 3 - node.getId());
            return result;
        });
    }

    /** A node whose reference getter fails. */
    public static class BrokenNode extends Node {
        /**
         * Only the getter is overridden, so the stored data stays plain and the failure appears
         * when the reference is read.
         */
        public Node getPeer() { throw new IllegalStateException("peer not loaded"); }
    }

    /** A storage manager holding broken node 7, stored without references. */
    static StorageManager oneBrokenNode() {
        return (StorageManager) Proxy.newProxyInstance(StorageManager.class.getClassLoader(),
                new Class[] { StorageManager.class }, (proxy, method, args) -> {
            if (method.getName().equals("find")) return new DirectoryNode(1);
            if (!method.getName().equals("read")) return null;
            BrokenNode node = new BrokenNode();
            node.setId(7);
            return new StorageManager.UnpackedStorableObject(node);
        });
    }

    @Test
    public void objectsReferringToEachOtherLoadWithoutEndlessRecursion() throws Exception {
        AbstractObjectManager manager = new PhrsObjectManager();
        manager.setStorageManager(Media.LOCAL, twoNodesReferringToEachOther());

        Node first = (Node) manager.getBusObj(Media.LOCAL, 1, Node.class);

        // This holds only if loading node 2 reuses the node 1 instance already being loaded
        // instead of reading id 1 again.
        assertSame(first, first.getPeer().getPeer());
    }

    @Test(expected = ObjectIOException.class)
    public void aReferenceGetterThatThrowsFailsTheStore() throws Exception {
        AbstractObjectManager manager = new PhrsObjectManager();
        manager.setStorageManager(Media.LOCAL, oneBrokenNode());

        // The test expects the getter's IllegalStateException to surface as ObjectIOException.
        manager.putBusObj(manager.getBusObj(Media.LOCAL, 7, BrokenNode.class));
    }
}
