/*
 * Compares two association descriptions stored as XML files and prints whether they match. main
 * parses each file into an AssociationInformation and calls compare, which checks the two
 * input-file maps with compareFileMap and then walks the nested associations recursively. Each
 * nested association is paired with the one in the second tree that has the same type, not the
 * same position. Differences are printed to standard output as they are found. The exit status is
 * 1 for a wrong argument count, -1 when reading or parsing throws and 0 otherwise, whatever the
 * comparison result.
 */
package org.renvivel.calselector;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.renvivel.calselector.domain.AssociationInformation;

public class AssociationsComparator
{

  private static Logger logger = Logger.getLogger(AssociationsComparator.class);

  public static void main(String[] args)
  {
    int exitCode = 0;

    try {

      // System.exit never returns, so this path leaves before the finally block and exits with 1
      // rather than -1.
      if (args.length != 2) {
        System.err.println("Usage: AssociationsComparator <filename1> <filename2>");
        System.exit(1);
      }

      AssociationInformation info1 =
          AssociationInformation.fromXML(FileUtils.readFileToString(new File(args[0])));    
      AssociationInformation info2 =
          AssociationInformation.fromXML(FileUtils.readFileToString(new File(args[1])));
      
      if(compare(info1, info2)) {
        System.out.println("The two associations are the same");
      }
      else {
        System.out.println("The two associations are different");
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      logger.error(e.getMessage());
      exitCode = -1;
    }
    catch( Throwable e) {
      e.printStackTrace();
      exitCode = -1;
    }finally {
      // Runs after success as well, so the status always reaches the calling shell.
      System.exit(exitCode);
    }
    
  }

  /**
   * Collects the result with &= instead of returning at the first mismatch, so every difference in
   * both trees is printed before the combined result comes back.
   */
  private static boolean compare(AssociationInformation info1, AssociationInformation info2)
  {
    boolean status = true;
    status &= compareFileMap(info1.getInputFiles(), info2.getInputFiles());
    
    if(info1.getAssociations().size() != info2.getAssociations().size()) {
      System.out.println("The number of associations is different");
      status = false;
    }
    List<AssociationInformation> assoc1 = info1.getAssociations();
    List<AssociationInformation> assoc2 = info2.getAssociations();
    for(int i = 0; i < assoc1.size() && (assoc2.size() >= i); i++) {
      // The type of an association is the value of the first entry of its sorted input-file map,
      // which is the entry with the smallest key. An association without input files makes next()
      // throw NoSuchElementException, which main reports as a failure.
      String type = assoc1.get(i).getInputFiles().values().iterator().next();
      
      AssociationInformation info = findInfoByType(assoc2, type);
      if(info == null) {
        System.out.println("No Association found for type " + type);
        status = false;
      }
      else {
        status &= compare(assoc1.get(i), info);
      }
    }
    return status;
  }

  /**
   * Returns the first association whose type equals the given one, so later associations of the
   * same type in the list are never matched, or null when none has it.
   */
  private static AssociationInformation findInfoByType(List<AssociationInformation> associations, String type)
  {
    for(AssociationInformation info : associations) {
      if(info.getInputFiles().values().iterator().next().equals(type)) {
        return info;
      }
    }
    return null;
  }

  /**
   * Both maps are sorted by key, so walking their key iterators in step compares them entry by
   * entry. The size check comes first so it2 cannot run out before it1. For example {a=X, b=Y}
   * against {a=X, c=Y} fails on the second pair of keys.
   */
  private static boolean compareFileMap(SortedMap<String, String> m1, SortedMap<String,String> m2)
  {
    if(m1.size() != m2.size()) {
      printMapError(m1,m2);
      return false;
    }
    Iterator<String> it1 = m1.keySet().iterator();
    Iterator<String> it2 = m2.keySet().iterator();
    while(it1.hasNext()) {
      String k1 = it1.next();
      String k2 = it2.next();
      if(!k1.equals(k2)) {
        printMapError(m1,m2);
        return false;
      }
      if(!(m1.get(k1).equals(m2.get(k2)))) {
        printMapError(m1,m2);
        return false;        
      }
    }
    return true;
  }

  /**
   * Prints both maps in full, key by key in sorted order, so the whole context of a mismatch is
   * visible.
   */
  private static void printMapError(SortedMap<String, String> m1, SortedMap<String, String> m2)
  {
    System.out.println("The following maps are different:");
    System.out.println("Map1:");
    for(String s: m1.keySet()) {
      System.out.println(s + " : " + m1.get(s));
    }
    System.out.println("Map2:");
    for(String s: m2.keySet()) {
      System.out.println(s + " : " + m2.get(s));
    }
  }

}
