/*
 * Returns the superclass's database text cut off before its first colon, which must be present,
 * and reports a data-type length of 3.
 */
package org.renvivel.ohs.core.dbb.client;

public class MoonDistance extends Coordinate{

  public MoonDistance(){   
  }
  
   public String fromDatabaseData(Object obj){
     String str=super.fromDatabaseData(obj);
     int idx=str.indexOf(":");
     str=str.substring(0,idx);
     return str;
   }

   public int getDataTypeLength(){
      return 3;
    }
    
}
