package org.renvivel.ohs.utilities;

/**
 * Known Sybase error codes
 */
public class SybaseErrorCodes {

   /** 
    *  "Login failed." 
    */
   public static final int INVALID_LOGIN = 4002;

   /**
    * "Password incorrect." 
    */
   public static final int INVALID_PASSWORD = 4067;

}
