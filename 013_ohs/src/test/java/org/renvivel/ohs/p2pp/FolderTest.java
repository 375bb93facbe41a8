/*
 * Builds chains of DirectoryNode objects, hangs a Folder on each through folderAt, and checks that
 * findObsRun and findRootFolder walk up the parents to the nearest folder holding an ObservingRun,
 * giving null when none does. The last test fills a folder's summary list and checks the look-ups
 * by name and id.
 */
package org.renvivel.ohs.p2pp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;

/** The rules of P2PP's folders: the run a folder belongs to, and the look-ups in its summary list. */
public class FolderTest {

  /**
   * The link runs both ways: the folder knows its local node and the node holds the folder, so a
   * walk up the nodes can reach each ancestor's Folder.
   */
  private static Folder folderAt(DirectoryNode node) {
    Folder f = new Folder();
    f.setMediaNode(Media.LOCAL, node);
    node.setObject(f);
    return f;
  }

  @Test
  public void subFoldersBelongToTheRunOfTheNearestEnclosingRunFolder() {
    DirectoryNode root = new DirectoryNode(1);
    DirectoryNode runNode = new DirectoryNode(root, 2);
    DirectoryNode sub = new DirectoryNode(runNode, 3);
    DirectoryNode subsub = new DirectoryNode(sub, 4);
    folderAt(root);
    Folder runFolder = folderAt(runNode);
    folderAt(sub);
    Folder inner = folderAt(subsub);
    ObservingRun run = new ObservingRun();
    runFolder.setObsRun(run);

    // The inner folder finds the run two levels up, and a folder holding the run counts as its own
    // root folder.
    assertSame(run, inner.findObsRun());
    assertSame(runFolder, inner.findRootFolder());
    assertSame(runFolder, runFolder.findRootFolder());
  }

  @Test
  public void aFolderOutsideAnyRunHasNoRunAndNoRootFolder() {
    DirectoryNode root = new DirectoryNode(1);
    Folder top = folderAt(root);
    Folder child = folderAt(new DirectoryNode(root, 2));

    assertNull(child.findObsRun());
    assertNull(child.findRootFolder());
    assertNull(top.findObsRun());
  }

  @Test
  public void summariesAreFoundByNameAndIdNewestFirst() {
    Folder f = new Folder();
    Summary a = new Summary();
    a.setId(10);
    a.setName("OB-A");
    Summary b = new Summary();
    b.setId(11);
    b.setName("OB-B");
    f.insertSummary(a);
    f.insertSummary(b);

    // The summary inserted last comes first; getId gives -1 and findSummary null for a name or id
    // not in the list.
    assertSame(b, f.getSummaryInformation()[0]);
    assertTrue(f.exists("OB-A"));
    assertFalse(f.exists("OB-C"));
    assertEquals(11, f.getId("OB-B"));
    assertEquals(-1, f.getId("OB-C"));
    assertSame(a, f.findSummary(10));
    assertNull(f.findSummary(12));
  }
}
