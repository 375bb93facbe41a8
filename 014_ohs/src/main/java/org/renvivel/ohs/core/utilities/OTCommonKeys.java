/*
 * Builds two keys through the OHSCommonKeys factory methods. In main, it runs
 * OHSCommonKeys.checkKeys against the OHSConfig singleton, once for this class and once for a
 * plain OHSCommonKeys, printing the key name and report of each OHSKeyWrong returned. It then
 * writes three entries into the same singleton and checks this class again, so that last run sees
 * the written values.
 */
package org.renvivel.ohs.core.utilities;

import java.util.ArrayList;

public class OTCommonKeys extends OHSCommonKeys
{

	public OTCommonKeys()
	{
  }

  /**
   * The key name is secondKey, the same as the field name, and null is passed as the second
   * argument.
   */
  public static OHSKeyString secondKey   = OHSCommonKeys.generateKeyString("secondKey", null);
 
  /**
   * The key name here is THIRD, not the field name, with Integer 1 as the second argument.
   */
  public static OHSKeyInt thirdKey = OHSCommonKeys.generateKeyInt("THIRD", new Integer(1));

	public static void main(String[] args)
	{
    OTCommonKeys checkKeys = new OTCommonKeys();
    OHSCommonKeys commonKeys = new OHSCommonKeys();
		System.out.println("start");
    ArrayList<OHSKeyWrong> keyMissingList = OHSCommonKeys.checkKeys(OHSConfig.getInstance(), checkKeys);
    for (int i = 0; i < keyMissingList.size(); i++)
    {
			OHSKeyWrong keyMissing = keyMissingList.get(i);
      System.out.println("Error: KEY " + keyMissing.getKey().getName() + " reason " + keyMissing.getReport());
    }
    ArrayList<OHSKeyWrong> keyMissingList2 = OHSCommonKeys.checkKeys(OHSConfig.getInstance(), commonKeys);
    for (int i = 0; i < keyMissingList2.size(); i++)
    {
			OHSKeyWrong keyMissing = keyMissingList2.get(i);
      System.out.println("Error: KEY " + keyMissing.getKey().getName() + " reason " + keyMissing.getReport());
    }
    System.out.println("end");
    
    OHSConfig.getInstance().setValue("secondKey", "test");
    // Of the entries thirdKey and THIRD, only THIRD matches the name given to generateKeyInt.
    OHSConfig.getInstance().setValue("thirdKey", "test");
    OHSConfig.getInstance().setValue("THIRD", "test");
    ArrayList<OHSKeyWrong> keyMissingList3 = OHSCommonKeys.checkKeys(OHSConfig.getInstance(), checkKeys);
    for (int i = 0; i < keyMissingList3.size(); i++)
    {
			OHSKeyWrong keyMissing = keyMissingList3.get(i);
      System.out.println("Error: KEY " + keyMissing.getKey().getName() + " reason " + keyMissing.getReport());
    }
    System.out.println("end2");
    
	}
}
