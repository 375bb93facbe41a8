/*
 * Serializable holder for one entry read from a Paf file: the identifier, its value text and the
 * line number the entry starts on, all filled through setters by the parser that reads the file.
 */
package org.renvivel.ohs.utilities;

import java.io.Serializable;

/** Paf data structure. Contains basic information about each facet of
 * information held in a Paf file.
 */
public class PafData implements Serializable
{
  static final long serialVersionUID = -4899424080046990623L;
   private int lineNumber_;
   private String identifier_;
   private String value_;

   public PafData()
   {

   }

 public int getLineNumber()
 {
   return lineNumber_;
 }
 public String getIdentifier()
 {
   return identifier_;
 }
 public String getValue()
 {
   return value_;
 }

 public void setValue(String value)
 {
   value_ = value;
 }

 public void setIdentifier(String identifier)
 {
   identifier_ = identifier;
 }
 public void setLineNumber(int lineNum)
 {
   lineNumber_ = lineNum;
 }
 public boolean hasValue()
 {
   // A null value and an empty string both count as having no value.
   if(value_ == null || value_.length() <= 0)
   {
     return false;
   }
   return true;
 }
}
